/*
 * Reads the product id, count and pay-method name from a PayFlow, adds a coupon id or gift-card
 * JSON depending on the pay mode, and passes them with the caller's callback to the API client's
 * pay-retention fetch.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * Builds the order report from PayFlow and sends it. The callback goes either to fetchPayRetention or
 * to onException, never both.
 */
public class PayDataSubmitter {

    public static void submitPayOrder(PayFlow payData, int channelId, Callback<PayRetentionInfo> callback) {
        if (payData != null) {
            // Runs before any order field is read from the flow.
            payData.resetPending();
            int productCount;
            String productId;
            String couponId;
            PayFlow.PayParams payParams = payData.getParams();
            int payMode = payData.getPayMode();
            // Missing values turn into empty strings and a missing params object into a count of
            // 0, so the product id and pay method sent are never null.
            productId = null;
            couponId = "";
            String cardsJson = "";
            if (payParams != null) {
                productId = payParams.productId;
                productCount = payParams.productCount;
            } else {
                productCount = 0;
            }
            if (productId == null) {
                productId = "";
            }
            String payMethod = payData.getPayMethodName();
            if (payMethod == null) {
                payMethod = "";
            }
            // Mode 0 adds the chosen coupon's id, and mode 3 adds the matched gift cards as a JSON
            // array string; any other mode sends both as empty strings.
            if (payMode == 0) {
                CouponOrderResponse.CouponOrderInfo coupon = payData.getCoupon();
                if (coupon != null) {
                    couponId = coupon.getCouponId();
                }
            } else if (payMode == 3) {
                JSONArray jsonArray = GiftCardPayUtil.getMatchedCardsJson(payData);
                if (jsonArray != null) {
                    cardsJson = jsonArray.toString();
                }
            }
            MumuApiClient.getInstance().fetchPayRetention(productId, couponId, productCount, channelId, payMethod, cardsJson, callback);
            return;
        }
        // A null flow with a null callback returns without doing anything.
        if (callback != null) {
            callback.onException(new Exception("payData is null"));
        }
    }

}
