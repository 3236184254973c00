/*
 * Static helpers that dim or undim a TextView by passing a fixed alpha, 0.2 or 0, to one shared
 * private setAlpha.
 */
package com.obbedex.services.external.hex;

import android.widget.TextView;

/**
 * 稀释文本
 */
public class TextAlphaUtil {
	public static void dim(TextView view) {
		setAlpha(view, 0.2f);
	}
	
	/**
	 * 目前不改变透明度
	 * */
	private static void setAlpha(TextView view, float alpha) {
	}
	
	
	/**
	 * 去掉稀释效果
	 * @param unfocusedView 关联的TextView
	 * */
	public static void undim(TextView unfocusedView) {
		setAlpha(unfocusedView,0.f);
	}
}
