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
 * Retention offer of a time-limited price cut: order price, the saving and what is left to pay.
 * It shows itself only for retention type RETENTION_TYPE_TIME and stays hidden otherwise.
 */
public class PayRetentionTimeLayout extends LinearLayout {

    public PayRetentionTimeLayout(Context context) {
        super(context);
        init();
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
    }

    private void addLine(String format, Object arg, int sizeSp, int color) {
        int formatId = ResourceHelper.getResourceId("string", format);
        TextView line = new TextView(getContext());
        line.setGravity(Gravity.CENTER);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        line.setTextColor(color);
        line.setText(formatId != 0 ? getContext().getString(formatId, arg) : String.valueOf(arg));
        addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fen to yuan with two decimals. */
    private static String yuan(int fen) {
        return String.format(java.util.Locale.US, "%.2f", fen / 100f);
    }

    public void setEnvelope(PayRetentionInfo envelope) {
        removeAllViews();
        if (envelope == null || envelope.retentionType != PayRetentionInfo.RETENTION_TYPE_TIME) {
            setVisibility(GONE);
            return;
        }
        PayRetentionInfo.RetentionOrderInfo order = envelope.orderInfo;
        if (order != null) {
            addLine("mumu_sdk_pay_retention_order_price", yuan(order.orderPrice), 14, 0xFF666666);
            addLine("mumu_sdk_pay_retention_rebate", yuan(order.rebate), 22, 0xFFD93025);
            addLine("mumu_sdk_pay_retention_should_pay", yuan(order.shouldPay), 16, 0xFF333333);
        }
        setVisibility(VISIBLE);
    }
}
