/*
 * Holds the user/info answer: identity and flag fields read through getters, plus a nested Vip
 * block and a list of Item menu entries whose values are public fields. UserProfile.convert copies
 * every value out of this object one by one, so a key added here reaches the profile only if
 * convert also copies it. Each field carries the key it pairs with in its JsonField annotation.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's account (user/info): identity, what is bound or set, unread messages, and, when not
 * asked concisely, the VIP state and the user-center menu.
 */
public class UserInfoResponse extends BaseResponse {
    /**
     * Java defaults apply to any field never assigned: 0 for the ints, false for the flags, and
     * null for the strings, the list and vip.
     */
    @Exported
    @JsonField("uid")
    private int uid;

    @Exported
    @JsonField("nick_name")
    private String nickName;

    @Exported
    @JsonField("mobile")
    private String mobile;

    @Exported
    @JsonField("bind_mobile")
    private boolean bindMobile;

    @Exported
    @JsonField("bind_wechat")
    private boolean bindWechat;

    @Exported
    @JsonField("set_psw")
    private boolean setPsw;

    @Exported
    @JsonField("set_pay_psw")
    private boolean setPayPsw;

    @Exported
    @JsonField("bind_mobile_after_pay")
    private boolean bindMobileAfterPay;

    @Exported
    @JsonField("unread_msg_count")
    private int unreadMsgCount;

    /**
     * UserProfile.convert checks this for null, and in that case leaves its own vipInfo unset.
     */
    @Exported
    @JsonField("vip_info")
    private Vip vip;

    /**
     * UserProfile.convert skips null entries of this list, and a null list leaves the profile's
     * items null as well.
     */
    @Exported
    @JsonField("items")
    private ArrayList<Item> items;

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /**
     * null when the answer has none.
     */
    public Vip getVip() {
        return vip;
    }

    /**
     * null when the answer has none.
     */
    public ArrayList<Item> getItems() {
        // Returns the field itself, so a caller's change to the list also changes this response.
        return items;
    }

    /**
     * Has public fields and no getters; UserProfile.convert reads each field directly into a
     * VipInfo. expiredAt and nextLevelDistance are kept as text, and nothing here parses them.
     */
    public static class Vip implements Serializable {
        @Exported
        @JsonField("level")
        public int level;

        @Exported
        @JsonField("level_name")
        public String levelName;

        @Exported
        @JsonField("current_exp")
        public int currentExp;

        @Exported
        @JsonField("exp_promotion")
        public int expPromotion;

        @Exported
        @JsonField("expired_at")
        public String expiredAt;

        @Exported
        @JsonField("next_level_distance")
        public String nextLevelDistance;

        @Exported
        @JsonField("url")
        public String url;

        @Exported
        @JsonField("promotion_progress")
        public int promotionProgress;
    }

    /**
     * One entry of the user-center menu.
     */
    public static class Item implements Serializable {
        /**
         * Public fields read directly by UserProfile.convert into a MenuItem. Nothing here relates
         * count to unreadCount.
         */
        @Exported
        @JsonField("icon")
        public String icon;

        @Exported
        @JsonField("action")
        public String action;

        @Exported
        @JsonField("action_type")
        public int actionType;

        @Exported
        @JsonField("count")
        public int count;

        @Exported
        @JsonField("display_name")
        public String displayName;

        @Exported
        @JsonField("url")
        public String url;

        @Exported
        @JsonField("label_url")
        public String labelUrl;

        @Exported
        @JsonField("unread_count")
        public int unreadCount;
    }
}
