/*
 * Both constructors install the shared LinkMovementMethod. Without it, link spans in the text
 * would show but would not react to taps.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for HTML text whose links can be tapped.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
