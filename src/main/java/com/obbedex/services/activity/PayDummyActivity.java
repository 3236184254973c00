/*
 * Reads PayParams from its intent, checks the amount and channel, then asks TrackerFacade to run
 * the payment. It passes a callback that ends the activity and a validator that reports whether a
 * result is still awaited. Every outcome, including bad input and back presses, goes through
 * finishWithResult, whose done flag lets only the first result through.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obbedex.services.external.hex.GiftCardUsageResponse;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.GiftCardPayUtil;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.ResultCallback;
import com.obbedex.services.external.hex.TrackerFacade;
import com.obbedex.services.external.hex.Validator;

import java.io.Serializable;

/**
 * Window-less activity that runs one app or H5 payment through the matrix order service and
 * returns its result (RESULT_OK with the code, message and channel under the keys of the params).
 * Codes: 0 failed, 1 paid, 2 unknown, 3 cancelled (also on back).
 */
public class PayDummyActivity extends Activity {
    /**
     * The intent key for the Serializable PayParams; start and onCreate must use the same key.
     */
    private static final String EXTRA_PARAMS = "pay_params";

    private PayParams params;
    /**
     * Set by the first finishWithResult, so a later pay callback or back press after a result is
     * ignored.
     */
    private boolean done;

    /**
     * Travels as one Serializable extra, so every field type, including GiftCardUsageResponse and
     * PayChannel, must be serializable for the extra to be written.
     */
    public static class PayParams implements Serializable {
        public PayChannel channel;
        public String appId;
        public String channelId;
        public String subChannel;
        /** Price to pay, in yuan. */
        public String amount;
        public String goodsName;
        public String extraData;
        public String productId;
        public String productDesc;
        public String couponId;
        public String callbackInfo;
        public String orderId;
        public String priceText;
        public String screenName;
        public String itemName;
        /** Price in fen. */
        public int price;
        public int couponDeductPrice;
        public int payType;
        public int payMode;
        public int productCount;
        public GiftCardUsageResponse giftCardData;
        /**
         * When a key is null, finishWithResult uses "pay_result_code", "pay_result_msg" or
         * "pay_result_channel" instead.
         */
        public String resultCodeKey;
        public String resultMsgKey;
        public String resultChannelKey;
    }

    public static void start(Fragment fragment, int requestCode, PayParams params) {
        Intent intent = new Intent(fragment.getActivity(), PayDummyActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        // Started from the fragment, so the result comes back to that fragment's onActivityResult
        // with this requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(EXTRA_PARAMS);
        // A missing or foreign extra gives empty params; amount is then null, parsing fails below,
        // and the activity ends with code 0.
        params = extra instanceof PayParams ? (PayParams) extra : new PayParams();
        double price;
        try {
            // For example "6.00" gives 6.0. A null or non-numeric amount throws, is logged, and
            // ends with code 0 before any pay request.
            price = Double.parseDouble(params.amount);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            finishWithResult(0, "支付参数错误");
            return;
        }
        if (params.channel == null) {
            finishWithResult(0, "支付参数错误");
            return;
        }
        TrackerFacade.getInstance().requestWithCallback(this, params.channel, params.orderId, price, "CNY",
                params.productId, params.itemName, GiftCardPayUtil.toRebateRequest(params),
                new ResultCallback() {
                    @Override
                    public void onResultReceived(int code, String msg, String channelOrderNo) {
                        finishWithResult(code, msg);
                    }
                },
                new Validator() {
                    @Override
                    public boolean isValid() {
                        // Becomes false once a result has been sent or the activity is finishing.
                        return !done && !isFinishing();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finishWithResult(3, "取消支付");
    }

    private void finishWithResult(int code, String msg) {
        if (done) {
            return;
        }
        done = true;
        Intent data = new Intent();
        // The result is always RESULT_OK, even on failure or cancel; the code extra carries the
        // outcome.
        data.putExtra(params.resultCodeKey != null ? params.resultCodeKey : "pay_result_code", code);
        data.putExtra(params.resultMsgKey != null ? params.resultMsgKey : "pay_result_msg", msg);
        data.putExtra(params.resultChannelKey != null ? params.resultChannelKey : "pay_result_channel", params.channel);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
