package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

/**
 * One pay method row of the goods page. Its icon (mumu_sdk_pay_methods_icon) and name
 * (mumu_sdk_pay_methods_name) are children in the layout; the row adds a promotion label and a
 * selection mark at its end.
 */
public class PayMethodView extends LinearLayout {
    private String payMethodKey;
    private TextView promotionView;
    private ImageView selectView;

    public PayMethodView(Context context) {
        super(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        promotionView = new TextView(getContext());
        promotionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        promotionView.setTextColor(0xFFD93025);
        promotionView.setVisibility(GONE);
        LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        labelParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(promotionView, labelParams);
        selectView = new ImageView(getContext());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        addView(selectView, new LayoutParams(size, size));
        markUnselected();
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String key) {
        this.payMethodKey = key;
    }

    /** A null or empty label hides it. */
    public void setPromotionLabel(String label) {
        if (promotionView == null) {
            return;
        }
        promotionView.setText(label);
        promotionView.setVisibility(TextUtils.isEmpty(label) ? INVISIBLE : VISIBLE);
    }

    public void markSelected() {
        setSelected(true);
        setMark("mumu_sdk_icon_pay_selected");
    }

    public void markUnselected() {
        setSelected(false);
        setMark("mumu_sdk_icon_pay_no_selected");
    }

    private void setMark(String drawableName) {
        if (selectView == null) {
            return;
        }
        int id = ResourceHelper.getResourceId("drawable", drawableName);
        if (id != 0) {
            selectView.setImageResource(id);
        }
    }
}
