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
 * Retention offer for a time-limited coupon the account already holds: the coupon, its value and what the order costs with it.
 * It shows itself only for retention type RETENTION_TYPE_OLD_COUPON and stays hidden otherwise.
 */
public class PayRetentionOldCouponLayout extends LinearLayout {

    public PayRetentionOldCouponLayout(Context context) {
        super(context);
        init();
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs) {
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
        if (envelope == null || envelope.retentionType != PayRetentionInfo.RETENTION_TYPE_OLD_COUPON) {
            setVisibility(GONE);
            return;
        }
        PayRetentionInfo.CouponInfo coupon = envelope.couponInfo;
        if (coupon != null) {
            addLine("mumu_sdk_pay_retention_coupon_name", coupon.couponName, 16, 0xFF333333);
            addLine("mumu_sdk_pay_retention_coupon_par", yuan(coupon.parValue), 22, 0xFFD93025);
        }
        if (envelope.orderInfo != null) {
            addLine("mumu_sdk_pay_retention_should_pay", yuan(envelope.orderInfo.shouldPay), 14, 0xFF666666);
        }
        setVisibility(VISIBLE);
    }
}
