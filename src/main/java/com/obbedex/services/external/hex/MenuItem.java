/*
 * A plain Serializable holder of string and int values, reached only through getters and setters
 * that store and return the fields as they are. None of its fields carries Exported or JsonField,
 * so JsonMapper maps none of them. It can be passed wherever a Serializable is accepted, with
 * every field carried as set.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class MenuItem implements Serializable {
	
	private String icon;
	private String action;
	private int actionType;
	private int count;
	private String displayName;
	private String url;
	private String labelUrl;
	private int unreadCount;

	public String getAction() {
		return action;
	}

	public int getActionType() {
		return actionType;
	}

	public int getCount() {
		return count;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIcon() {
		return icon;
	}

	public String getLabelUrl() {
		return labelUrl;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getUrl() {
		return url;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLabelUrl(String labelUrl) {
		this.labelUrl = labelUrl;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
