/*
 * Base of the retention offer views. setEnvelope clears the old lines and compares the envelope's
 * retention type with the subclass's retentionType. Only on a match does it let fill add TextViews
 * through addLine and then show the layout. Each subclass therefore shows for exactly one type and
 * stays gone for any other type or for null.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.PayRetentionInfo;

/**
 * A retention offer's lines. Each kind shows itself only for its own retention type and stays
 * hidden otherwise.
 */
public abstract class PayRetentionLayout extends LinearLayout {

    public PayRetentionLayout(Context context) {
        super(context);
        init();
    }

    public PayRetentionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts hidden, so a layout that is never given a matching envelope is never seen.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
    }

    /**
     * Looks the format up as a string resource by name; when none exists (id 0) the line shows the
     * bare argument instead of failing.
     */
    protected void addLine(String format, Object arg, int sizeSp, int color) {
        int formatId = ResourceHelper.getResourceId("string", format);
        TextView line = new TextView(getContext());
        line.setGravity(Gravity.CENTER);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        line.setTextColor(color);
        line.setText(formatId != 0 ? getContext().getString(formatId, arg) : String.valueOf(arg));
        addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fen to yuan with two decimals. */
    protected static String yuan(int fen) {
        // Locale.US keeps the decimal separator a dot; for example 1999 fen gives "19.99" and 5
        // gives "0.05".
        return String.format(java.util.Locale.US, "%.2f", fen / 100f);
    }

    /** The retention type this layout shows. */
    protected abstract int retentionType();

    /** Adds the offer's lines. */
    protected abstract void fill(PayRetentionInfo envelope);

    public void setEnvelope(PayRetentionInfo envelope) {
        // Cleared first so that calling this again replaces the lines rather than adding to them.
        removeAllViews();
        if (envelope == null || envelope.retentionType != retentionType()) {
            setVisibility(GONE);
            return;
        }
        fill(envelope);
        setVisibility(VISIBLE);
    }
}
