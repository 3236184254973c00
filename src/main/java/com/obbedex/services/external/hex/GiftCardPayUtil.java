/*
 * Turns a PayFlow order into PayDummyActivity.PayParams and then into a PayExtra rebate request
 * whose attached JSON depends on payType and payMode. Pay mode 0 attaches a coupon and pay mode 3
 * attaches gift cards. Also formats rebate amounts and expiry dates, collects the order's gift
 * cards that appear in the rebate data, and sends a closePayment request whose result is ignored.
 * buildRebateRequest chains buildPayParams into toRebateRequest, and JSON errors are caught and
 * printed so the request is returned without that array.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.PayDummyActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼品卡支付工具类
 */
public class GiftCardPayUtil {

    /**
     * 构建支付参数
     *
     * @param payType   支付渠道类型
     * @param channel   支付渠道
     * @param orderInfo 订单信息
     * @return 支付参数
     */
    public static PayDummyActivity.PayParams buildPayParams(
            int payType, PayChannel channel, PayFlow orderInfo) {
        // Returned even when the order or its goods info is null, with every field left at its
        // default.
        PayDummyActivity.PayParams params = new PayDummyActivity.PayParams();
        PayFlow.PayParams goodsInfo = orderInfo != null ? orderInfo.getParams() : null;
        if (orderInfo != null && goodsInfo != null) {
            CouponOrderResponse.CouponOrderInfo coupon = orderInfo.getCoupon();
            params.channel = channel;
            params.appId = goodsInfo.appId;
            params.channelId = goodsInfo.channelId;
            params.subChannel = goodsInfo.subChannel;
            params.amount = goodsInfo.price;
            params.goodsName = goodsInfo.goodsName;
            params.extraData = goodsInfo.extraData;
            params.price = goodsInfo.amountFen;
            params.productId = goodsInfo.productId;
            params.productDesc = goodsInfo.productDesc;
            params.orderId = goodsInfo.orderId;
            params.itemName = goodsInfo.productName;
            params.couponId = coupon != null ? coupon.getCouponId() : null;
            // With no coupon, couponId is null and the deducted price is 0, which toRebateRequest
            // treats as no coupon.
            params.couponDeductPrice = coupon != null ? coupon.getDeductPrice() : 0;
            params.payType = payType;
            params.payMode = orderInfo.getPayMode();
            params.giftCardData = orderInfo.getGiftCardData();
            // These fixed key strings are set identically for every order.
            params.resultCodeKey = "pay_result_code";
            params.resultMsgKey = "pay_result_msg";
            params.resultChannelKey = "pay_result_channel";

        }
        return params;
    }

    /**
     * 转换为返利请求
     *
     * @param params 支付参数
     * @return 返利请求
     */
    public static PayExtra toRebateRequest(PayDummyActivity.PayParams params) {
        PayExtra rebateRequest = new PayExtra();
        // Mode 1 is set before the null check, so a null params still yields a request with mode 1
        // and nothing else.
        rebateRequest.setMode(1);
        if (params == null) {
            return rebateRequest;
        }
        int payType = params.payType;
        int payMode = params.payMode;
        rebateRequest.setChannelId(params.channelId);
        rebateRequest.setSubChannel(params.subChannel);
        rebateRequest.setAppId(params.appId);
        rebateRequest.setAmount(params.amount);
        // Example: payType 2 gives tag "point", and payType 1 with payMode 0 gives "".
        rebateRequest.setPayTag(getRewardUnit(payType, payMode));
        // payType 2 attaches neither coupon nor card data, whatever payMode is.
        if (payType != 2) {
            if (payMode == 0) {
                // Mode 0 without a coupon id returns with no coupon array.
                if (params.couponId == null || params.couponId.isEmpty()) {
                    return rebateRequest;
                }
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject couponJson = new JSONObject();
                    couponJson.put("user_coupon_id", params.couponId);
                    couponJson.put("coupon_rebate", params.couponDeductPrice);
                    jsonArray.put(couponJson);
                    rebateRequest.setCouponArray(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (payMode == 3) {
                GiftCardUsageResponse batchUploadResponse = params.giftCardData;
                int totalRebateInt = 0;
                // Missing gift card data leaves totalRebateInt at 0 and returns with no card
                // array.
                List<CardInfo> giftCardDataList = batchUploadResponse != null ? batchUploadResponse.getGiftCardDataList() : null;
                if (batchUploadResponse != null) {
                    totalRebateInt = batchUploadResponse.getTotalRebateInt();
                }
                if (giftCardDataList == null) {
                    return rebateRequest;
                }
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (CardInfo cardInfo : giftCardDataList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("card_no", cardInfo.getCardId());
                        jsonObject.put("rebate", cardInfo.getCardRebateInt());
                        jsonArray.put(jsonObject);
                    }
                    // The flag is true when the order amount in fen is no more than the cards'
                    // total rebate: price 500 with a total rebate of 600 passes true, and 700
                    // passes false.
                    rebateRequest.setCardArray(jsonArray, params.price <= totalRebateInt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rebateRequest;
    }

    /**
     * 格式化返利金额
     *
     * @param rawRebate 原始返利金额
     * @return 格式化后的返利金额
     */
    public static String formatRebateAmount(int rawRebate) {
        // The value in cents is divided by 100 to two places, and the "0.##" pattern drops
        // trailing zeros: 1234 gives "12.34", 1200 gives "12", and 5 gives "0.05". Because the
        // input is an integer, HALF_UP never has a remainder to round.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat.format(new BigDecimal(rawRebate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
    }


    /**
     * payType 2 or payMode 1 yields "point"; every other combination yields an empty tag.
     */
    private static String getRewardUnit(int payType, int payMode) {
        if (payType == 2) {
            return "point";
        }
        if (payMode == 1) {
            return "point";
        }
        return "";
    }

    /**
     * 格式化到期日期
     *
     * @param expireDateMs 到期日期毫秒数
     * @return 格式化后的到期日期
     */
    public static String formatExpireDate(long expireDateMs) {
        // The pattern uses device locale and time zone, unpadded month and day, and a 24-hour
        // clock; the result gets the " 到期" suffix.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(new Date(expireDateMs)) + " 到期";
    }

    /**
     * 获取匹配的卡片JSON数组（用于提交支付请求）
     *
     * @param orderInfo 订单信息
     * @return 匹配的卡片JSON数组
     */
    public static JSONArray getMatchedCardsJson(PayFlow orderInfo) {
        // Each missing link returns null, so submitPayment then sends no card array.
        if (orderInfo == null) {
            return null;
        }

        GiftCardUsageResponse batchUploadResponse = orderInfo.getGiftCardData();
        if (batchUploadResponse == null) {
            return null;
        }

        List<CardInfo> giftCardDataList = batchUploadResponse.getGiftCardDataList();
        if (giftCardDataList == null) {
            return null;
        }

        List<GiftCard> giftCardEnvelopes = orderInfo.getGiftCardEnvelopes();
        if (giftCardEnvelopes == null) {
            return null;
        }

        // 收集返利卡片的ID
        ArrayList<String> cardIds = new ArrayList<>();
        for (CardInfo cardInfo : giftCardDataList) {
            cardIds.add(cardInfo.getCardId());
        }

        // 匹配用户卡片
        ArrayList<GiftCard> matchedCards = new ArrayList<>(cardIds.size());
        for (GiftCard giftCard : giftCardEnvelopes) {
            String cardId = giftCard.getCardId();
            // The output keeps the envelope order; envelopes with a null id, or with an id missing
            // from the rebate data, are dropped. contains is a linear scan per envelope.
            if (cardId != null && cardIds.contains(cardId)) {
                matchedCards.add(giftCard);
            }
        }

        return toCardJsonArray(matchedCards);
    }

    /**
     * 将卡片列表转换为JSON数组
     *
     * @param matchedCards 匹配的卡片列表
     * @return 卡片JSON数组
     */
    public static JSONArray toCardJsonArray(List<GiftCard> matchedCards) {
        JSONArray ja = new JSONArray();
        // A null or empty list gives an empty array, not null, unlike getMatchedCardsJson.
        if (matchedCards != null && !matchedCards.isEmpty()) {
            try {
                for (GiftCard giftCard : matchedCards) {
                    JSONObject giftCardJSON = new JSONObject();
                    giftCardJSON.put("card_no", giftCard.getCardId());
                    giftCardJSON.put("face_value_minor", giftCard.getFaceValueMinor());
                    giftCardJSON.put("balance_minor", giftCard.getCardBalanceValue());
                    giftCardJSON.put("valid_start_time", giftCard.getValidStartTimeFormat());
                    giftCardJSON.put("valid_end_time", giftCard.getValidEndTimeFormat());
                    ja.put(giftCardJSON);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ja;
    }

    /**
     * 提交支付信息到后台
     *
     * @param activity 活动上下文
     * @param payType  支付渠道类型
     * @param params   支付参数
     */
    public static void submitPayment(Activity activity, int payType, PayFlow params) {
        if (activity == null || params == null) {
            return;
        }
        PayFlow.PayParams goodsInfo = params.getParams();
        if (goodsInfo == null) {
            return;
        }
        String name = goodsInfo.goodsName;

        // rewardId stays 0 unless mode 0 has a numeric coupon id; a non-numeric id prints the
        // exception and keeps 0.
        int rewardId = 0;

        // 红包/礼品卡/积分
        int rewardType = params.getPayMode();
        JSONArray matchedCardsJson = null;
        // 红包
        if (rewardType == 0) {
            CouponOrderResponse.CouponOrderInfo coupon = params.getCoupon();

            if (coupon != null) {

                String couponId = coupon.getCouponId();
                if (couponId != null) {
                    try {
                        rewardId = Integer.parseInt(couponId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 礼品卡
        } else if (rewardType == 3) {
            // Only mode 3 sends a card array; every other mode sends null.
            matchedCardsJson = getMatchedCardsJson(params);
        }

        // 提交支付信息
        MumuApiClient.getInstance().closePayment(payType, name, goodsInfo.amountFen, rewardId, matchedCardsJson, new ResponseCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse data) {
                // 静默处理成功
            }

            @Override
            public void onError(int code, String message) {
                // 静默处理错误
            }
        });
    }

    /**
     * 构建返利请求
     *
     * @param payType   支付渠道类型
     * @param channel   支付渠道
     * @param orderInfo 订单信息
     * @return 返利请求
     */
    public static PayExtra buildRebateRequest(int payType, PayChannel channel, PayFlow orderInfo) {
        return toRebateRequest(buildPayParams(payType, channel, orderInfo));
    }
}
