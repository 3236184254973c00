/*
 * Holds the state of one payment attempt. Construction parses the order from an Intent into
 * PayParams and fills user id and token from the current session. Callers then feed in server
 * results (issued order, coupons, gift cards, coin info, retention offer) and the chosen pay mode
 * through setters, and read back derived flags and labels. sync copies an order stored by setOrder
 * over the intent-derived params. Pay modes are the int constants 0 to 3; payMode starts at -1,
 * which matches none of them.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayFlow {

    private static final int PAY_MODE_COUPON = 0;
    private static final int PAY_MODE_COIN = 1;
    private static final int PAY_MODE_NONE = 2;
    private static final int PAY_MODE_GIFT_CARD = 3;

    /**
     * One set of fields serves two purposes: parameters read from the launch Intent, and the
     * smaller copy built from a server order by setOrder.
     */
    public static class PayParams {
        public String orderId;
        public String appOrderId;
        public String productId;
        public String productName;
        public String price;
        public int amountFen;
        public String callbackUrl;
        public String customData;
        public String payResultContent;
        public String userId;
        public String serverId;
        public String roleId;
        public String goodsType = "game_product";
        public String userToken;
        public int payCoin;
        public int freeCoin;
        public int coinBalance;
        public int customRechargeAmount;
        public String productDesc;
        public int productCount = 1;
        public String screenName;
        public String goodsName;
        public String appId;
        public String channelId;
        public String subChannel;
        public String extraData;
        public String rechargeChoiceId;
        /**
         * A null array, or any null or empty element, counts as empty.
         */
        private boolean isAnyEmpty(String... strArr) {
            if (strArr == null) {
                return true;
            } else {
                for (String str : strArr) {
                    if (TextUtils.isEmpty(str)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Fills this instance and returns it for chaining. orderId starts equal to app_order_id
         * until sync replaces it. Missing int extras default to 0, and coin balance and custom
         * recharge amount come as strings that are parsed only when non-empty.
         */
        PayParams fromIntent(Intent intent) {
            appOrderId = intent.getStringExtra("app_order_id");
            orderId = appOrderId;
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            price = intent.getStringExtra("price");
            callbackUrl = intent.getStringExtra("callback_url");
            customData = intent.getStringExtra("custom_data");
            serverId = intent.getStringExtra("server_id");
            roleId = intent.getStringExtra("role_id");
            payCoin = intent.getIntExtra("pay_coin", 0);
            freeCoin = intent.getIntExtra("free_coin", 0);
            String coinBalanceStrn =  intent.getStringExtra("coin_balance");
            String customRechargeAmountStrn =  intent.getStringExtra("custom_recharge_amount");
            // Both parses share one try. If coin_balance fails to parse, the exception is logged
            // and custom_recharge_amount is left at 0 too.
            try {
                if (!TextUtils.isEmpty(coinBalanceStrn)) {
                    coinBalance = Integer.parseInt(coinBalanceStrn);
                }
                if (!TextUtils.isEmpty(customRechargeAmountStrn)) {
                    customRechargeAmount = Integer.parseInt(customRechargeAmountStrn);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            try {
                if (price != null && !price.isEmpty()) {
                    // price comes in yuan, stored in fen
                    BigDecimal priceFen = new BigDecimal(price);
                    // intValue truncates toward zero. For example, "6.00" becomes 600 and "12.345"
                    // becomes 1234.
                    amountFen = priceFen.multiply(new BigDecimal(100)).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = intent.getBundleExtra("custom_other_data");
            if (bundle != null) {
                bundle.getString("pay_result_title");
                payResultContent = bundle.getString("pay_result_content");
                // goods_type falls back to the current value, so a bundle without it keeps
                // "game_product".
                goodsType = bundle.getString("goods_type", goodsType);
            }
            return this;
        }

        boolean isValid() {
            // These are the five fields that sync later overwrites from the server order.
            return !isAnyEmpty(orderId, productId, productName, price, callbackUrl);
        }
    }


    public PayFlow(Intent intent) {
        this(new PayParams().fromIntent(intent));
    }

    /**
     * Without a session, userId and userToken stay null. pending, remark and payInfo start
     * cleared.
     */
    private PayFlow(PayParams params) {
        this.params = params;
        SessionInfo session = UserManager.getInstance().getSession();
        this.params.userId = session != null ? session.uid : null;
        this.params.userToken = session != null ? session.token : null;
        priorAccount = UserManager.getInstance().getPriorAccount();
        pending =false;
        setRemark(null);
        setPayInfo(null);
    }


    public void clearOrder(){
        orderParams = null;
    }

    void resetPending(){
        pending = false;
    }

    /**
     * Requires setOrder first. After clearOrder, or before any order is set, orderParams is null
     * and this throws. Returns the same params object, now mutated.
     */
    public PayParams sync() {
        params.orderId = orderParams.orderId;
        params.productId = orderParams.productId;
        params.productName = orderParams.productName;
        params.price = orderParams.price;
        params.callbackUrl = orderParams.callbackUrl;
        return params;
    }


    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setGiftCardData(GiftCardUsageResponse card) {
        this.giftCardData = card;
    }

    public void setOrder(PayOrderResponse.OrderData order) {
        orderParams = new PayParams();
        orderParams.orderId = order.orderId;
        orderParams.productId = String.valueOf(order.productId);
        orderParams.productName = order.productName;
        orderParams.price = String.valueOf(order.productPrice);
        orderParams.callbackUrl = order.notifyUrl;
    }

    /**
     * hasResponded is set before any check, so it reports that a retention reply arrived even when
     * nothing is applied. Only the two coupon retention types with both coupon and order info take
     * effect. A null coupon id, or one equal to the current coupon's id, changes nothing.
     * Otherwise the offer is copied into a new coupon, the mode switches to coupon and the remark
     * is cleared.
     */
    public void applyRetention(PayRetentionInfo payRetentionInfo) {
        PayRetentionInfo.RetentionOrderInfo orderInfo;
        PayRetentionInfo.CouponInfo couponInfo;
        hasResponded = true;
        // A retention offer never overrides coin mode.
        if (payRetentionInfo == null || payMode == PAY_MODE_COIN) {
            return;
        }
        if ((payRetentionInfo.retentionType == PayRetentionInfo.RETENTION_TYPE_OLD_COUPON || payRetentionInfo.retentionType == PayRetentionInfo.RETENTION_TYPE_NEW_COUPON) && (couponInfo = payRetentionInfo.couponInfo) != null && (orderInfo = payRetentionInfo.orderInfo) != null) {
            String couponId = couponInfo.userCouponId;
            if (couponId == null) {
                return;
            }
            CouponOrderResponse.CouponOrderInfo couponOrderInfo = getCoupon();
            if (couponOrderInfo != null && couponId.equals(couponOrderInfo.getCouponId())) {
                return;
            }
            CouponOrderResponse.CouponOrderInfo retentionCoupon = new CouponOrderResponse.CouponOrderInfo();
            retentionCoupon.setCouponId(couponInfo.userCouponId);
            retentionCoupon.setCouponName(couponInfo.couponName);
            retentionCoupon.setCouponPar(couponInfo.parValue);
            retentionCoupon.setOrderPrice(orderInfo.orderPrice);
            retentionCoupon.setDeductPrice(orderInfo.rebate);
            retentionCoupon.setShouldPay(orderInfo.shouldPay);
            setCoupon(retentionCoupon);
            setPayMode(PAY_MODE_COUPON);
            setRemark(null);
        }
    }

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    public void setSelectedCoupon(CouponOrderResponse.CouponOrderInfo couponOrderInfo) {
        this.selectedCoupon = couponOrderInfo;
    }

    public void setPayInfo(PayChannel paymentMethod) {
        payInfo = paymentMethod;
    }


    /**
     * A null response clears all three gift-card fields. A non-null one always replaces
     * giftCardData and the envelopes. rebateGiftCardData is set only when the list is non-empty
     * and the total is positive; otherwise it keeps its previous value.
     */
    public void setGiftCards(GiftCardResponse response) {
        boolean hasUnusableGiftCards = false;
        if (response != null) {
            giftCardEnvelopes = response.getGiftCardEnvelopeList();
            ArrayList<CardInfo> sourceList = response.getGiftCardDataList();
            int total = response.getTotalRebateInt();
            GiftCardUsageResponse cardData = new GiftCardUsageResponse();
            cardData.setGiftCardDataList(sourceList);
            cardData.setTotalRebateInt(total);
            giftCardData = cardData;
            if (sourceList != null && !sourceList.isEmpty() && total > 0) {
                rebateGiftCardData = cardData;
            }
            hasUnusableGiftCards = response.isHasUnusableGiftCards();
        } else {
            rebateGiftCardData = null;
            giftCardData = null;
            giftCardEnvelopes = null;
        }
        this.hasUnusableGiftCards = hasUnusableGiftCards;
    }

    public void setPayTag(String tag){
        this.payTag = tag;
    }

    /**
     * A coupon object with an empty id does not count.
     */
    public boolean hasCoupon() {
        return coupon != null && !TextUtils.isEmpty(coupon.getCouponId());
    }

    void setCoupon(CouponOrderResponse.CouponOrderInfo couponOrderInfo) {
        coupon = couponOrderInfo;
    }

    public void setRemark(String str) {
        remark = str;
    }

    public boolean hasGiftCardRebate() {
        return giftCardData != null && giftCardData.getTotalRebateInt() > 0;
    }

    public boolean hasCoinBalance() {
        return coinInfo != null && coinInfo.isAvailable() && coinInfo.getBalance() > 0;
    }

    public CouponOrderResponse.CouponOrderInfo getSelectedCoupon() {
        return selectedCoupon;
    }

    /**
     * Reads selectedCoupon, not the coupon set by applyRetention.
     */
    public int getDeductPrice() {
        return selectedCoupon != null ? selectedCoupon.getDeductPrice() : 0;
    }

    /**
     * Reads rebateGiftCardData, while getGiftCardTotal reads giftCardData. The two can differ
     * after setGiftCards, for example when the total is 0.
     */
    public int getGiftCardRebate() {
        return rebateGiftCardData != null ? rebateGiftCardData.getTotalRebateInt() : 0;
    }

    public GiftCardUsageResponse getRebateGiftCardData() {
        return rebateGiftCardData;
    }

    public int getCoinBalance() {
        return coinInfo != null ? coinInfo.getBalance() : 0;
    }

    public CouponOrderResponse.CouponOrderInfo getCoupon() {
        return coupon;
    }

    public int getGiftCardTotal() {
        return giftCardData != null ? giftCardData.getTotalRebateInt() : 0;
    }

    public List<GiftCard> getGiftCardEnvelopes() {
        return giftCardEnvelopes;
    }

    public GiftCardUsageResponse getGiftCardData() {
        return giftCardData;
    }

    public PayParams getOrderParams() {
        return orderParams;
    }

    public String getPayTag(){
        return payTag;
    }

    public void setPayMethodKey(String key) {
        payMethodKey = key;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public int getPayMode() {
        return payMode;
    }

    /**
     * Gift-card mode (3) and the initial -1 both fall through to "empty".
     */
    public String getPayModeName() {
        if (payMode == PAY_MODE_COUPON) {
            return "mode_coupon";
        } else if (payMode == PAY_MODE_COIN) {
            return "mode_sdk_coin";
        }else if (payMode == PAY_MODE_NONE) {
            return "mode_nothing";
        }else {
            return "empty";
        }
    }

    public PayParams getParams() {
        return params;
    }

    public String getPayMethodName() {
        if (payMode == PAY_MODE_COIN) {
            // In coin mode, coin type 2 is labelled "mix" and any other type "coin". Other modes
            // ask PayChannel to name the method from payInfo.
            return getCoinType() == 2 ? "mix" : "coin";
        }else {
            return PayChannel.getPayMethod(payInfo);
        }
    }

    public int getCoinType() {
        if (coinInfo != null){
            return coinInfo.getCoinType();
        }else {
            return 0;
        }
    }

    public LoginSession getPriorAccount() {
        return priorAccount;
    }

    /**
     * Only in gift-card mode. For example, amountFen 600 against a gift-card total of 800 gives
     * true, and 900 against 800 gives false.
     */
    public boolean canPayWithRebate() {
        if (payMode == PAY_MODE_GIFT_CARD && params != null) {
            int totalRebateInt = getGiftCardTotal();
            if (params.amountFen <= totalRebateInt) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRespondedFlag() {
        return hasResponded;
    }

    public boolean hasUnusableCards() {
        return hasUnusableGiftCards;
    }

    public boolean hasAnyCoupon() {
        return hasCoupon() || selectedCoupon != null;
    }

    /**
     * rebateGiftCardData may still be set from an earlier setGiftCards call even when the current
     * giftCardData has no rebate.
     */
    public boolean hasAnyGiftCard() {
        return hasGiftCardRebate() || rebateGiftCardData != null;
    }

    public boolean isParamsValid() {
        return params != null && params.isValid();
    }

    private final PayParams params;
    private final LoginSession priorAccount;
    /**
     * Package-visible. It is cleared by the constructor and by resetPending; no code here sets it
     * to true.
     */
    boolean pending;


    private CouponOrderResponse.CouponOrderInfo coupon = null;
    private CouponOrderResponse.CouponOrderInfo selectedCoupon = null;
    private List<GiftCard> giftCardEnvelopes = null;
    private GiftCardUsageResponse giftCardData = null;
    private GiftCardUsageResponse rebateGiftCardData = null;
    private boolean hasUnusableGiftCards = false;
    private CoinInfo coinInfo = null;
    private String payTag = "";
    private String payMethodKey;


    private PayParams orderParams;


    /**
     * -1 is none of the pay-mode constants until setPayMode or applyRetention assigns one.
     */
    private int payMode = -1;
     public PayChannel payInfo = null;
    public String remark = null;
    private boolean hasResponded = false;

}
