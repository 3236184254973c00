/*
 * Mutable holder filled through its setters. getExtra writes only the mode, channel, sub channel,
 * app, amount and pay tag into JSON. Coupons, gift cards and the other fields are read through
 * getters. toString joins the extra JSON with the coupon, card and count fields.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra data for a matrix order: the coupon or gift cards that reduce the price, and the values
 * sent to the matrix server as the order's "extra" object (mode, channel, app, amount, pay tag).
 */
public class PayExtra {
    private int mode;
    private String channelId;
    private String subChannel;
    private String appId;
    private String amount;
    private String payTag;
    private JSONArray coupons;
    private JSONArray giftCards;
    private boolean giftCardOnly;
    /**
     * Defaults to one product per order.
     */
    private int productCount = 1;
    private String serverId;
    private String roleId;
    private String reserved;
    private String notifyUrl;
    private long expiredTime;
    private String productType;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPayTag(String payTag) {
        this.payTag = payTag;
    }

    public void setCouponArray(JSONArray coupons) {
        this.coupons = coupons;
    }

    /**
     * coversPrice: the cards pay the whole order, so no other pay method is needed.
     */
    public void setCardArray(JSONArray cards, boolean coversPrice) {
        this.giftCards = cards;
        // A single flag set together with the cards, so it always matches the last array passed
        // here.
        this.giftCardOnly = coversPrice;
    }

    public JSONArray getGiftCards() {
        return giftCards;
    }

    public boolean isGiftCardOnly() {
        return giftCardOnly;
    }

    public JSONArray getCoupons() {
        return coupons;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getReserved() {
        return reserved;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * The set values as a JSON object text; "{}" when none is set. Empty values are left out.
     */
    public String getExtra() {
        JSONObject json = new JSONObject();
        try {
            // Zero is treated as unset and leaves no key.
            if (mode != 0) {
                json.put("mode", mode);
            }
            // org.json removes a key when put is given null, so null or empty strings leave no
            // key. Example: channelId "" and amount "6" give {"amount":"6"}.
            json.put("channel_id", emptyToNull(channelId));
            json.put("sub_channel", emptyToNull(subChannel));
            json.put("app_id", emptyToNull(appId));
            json.put("amount", emptyToNull(amount));
            json.put("pay_tag", emptyToNull(payTag));
        } catch (JSONException e) {
            // Keys put before the exception are kept, and the partial object is still returned.
            ErrorLogger.logException(e);
        }
        return json.toString();
    }

    private static String emptyToNull(String value) {
        // Both null and "" become null, so both are left out.
        return value == null || value.isEmpty() ? null : value;
    }

    @Override
    public String toString() {
        return "PayExtra{extra=" + getExtra() + ", coupons=" + coupons + ", giftCards=" + giftCards
                + ", giftCardOnly=" + giftCardOnly + ", productCount=" + productCount + "}";
    }
}
