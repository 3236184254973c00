/*
 * Copies the user/info answer into a serializable profile. convert reads every getter of
 * UserInfoResponse, rebuilds the vip block as a VipInfo and the menu as MenuItem objects, and
 * leaves either one null when the answer lacks it. After convert, only the WeChat, password and
 * pay-password flags can change, through their setters. All other fields have getters only.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile as used by the user center and the pay screens (bindings, password
 * flags, vip data and menu items). Built from the user/info answer by convert and kept in
 * UserManager as the pay user.
 */
public class UserProfile implements Serializable {
    /**
     * Java serialization checks this value when it reads a stored profile, so changing it makes
     * copies stored earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String mobile;
    private String nickName;
    private boolean bindMobile;
    private boolean bindWechat;
    private boolean setPsw;
    private boolean setPayPsw;
    private boolean bindMobileAfterPay;
    private int unreadMsgCount;
    /**
     * Null when the answer had no vip block.
     */
    private VipInfo vipInfo;
    /**
     * Null when the answer had no item list. Otherwise it is an ArrayList with no null entries.
     */
    private List<MenuItem> items;

    /**
     * Returns null for a null response. Vip data and menu items are copied into VipInfo and
     * MenuItem.
     */
    public static UserProfile convert(UserInfoResponse response) {
        if (response == null) {
            return null;
        }
        // Fields are assigned directly instead of through setters, because most of them have no
        // setter.
        UserProfile info = new UserProfile();
        info.uid = response.getUid();
        info.mobile = response.getMobile();
        info.nickName = response.getNickName();
        info.bindMobile = response.isBindMobile();
        info.bindWechat = response.isBindWechat();
        info.setPsw = response.isSetPsw();
        info.setPayPsw = response.isSetPayPsw();
        info.bindMobileAfterPay = response.isBindMobileAfterPay();
        info.unreadMsgCount = response.getUnreadMsgCount();
        UserInfoResponse.Vip vip = response.getVip();
        // Without a vip block vipInfo stays null, so callers of getVipInfo must check for null.
        if (vip != null) {
            VipInfo vipInfo = new VipInfo();
            vipInfo.setLevel(vip.level);
            vipInfo.setLevelName(vip.levelName);
            vipInfo.setCurrentExp(vip.currentExp);
            vipInfo.setExpPromotion(vip.expPromotion);
            vipInfo.setExpiredAt(vip.expiredAt);
            vipInfo.setNextLevelDistance(vip.nextLevelDistance);
            vipInfo.setUrl(vip.url);
            vipInfo.setPromotionProgress(vip.promotionProgress);
            info.vipInfo = vipInfo;
        }
        ArrayList<UserInfoResponse.Item> list = response.getItems();
        // A null list leaves items null, but an empty list gives an empty menu. Example: entries
        // [a, null, b] give two MenuItems, for a and b, in that order.
        if (list != null) {
            ArrayList<MenuItem> menu = new ArrayList<MenuItem>();
            for (UserInfoResponse.Item it : list) {
                // A null entry is dropped, so it cannot cause a NullPointerException when its
                // fields are read.
                if (it == null) {
                    continue;
                }
                MenuItem item = new MenuItem();
                item.setIcon(it.icon);
                item.setAction(it.action);
                item.setActionType(it.actionType);
                item.setCount(it.count);
                item.setDisplayName(it.displayName);
                item.setUrl(it.url);
                item.setLabelUrl(it.labelUrl);
                item.setUnreadCount(it.unreadCount);
                menu.add(item);
            }
            info.items = menu;
        }
        return info;
    }

    public int getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    /**
     * The three setters are the only way to change a profile once convert has built it.
     */
    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public List<MenuItem> getItems() {
        // Returns the stored list itself, so a change made by a caller also changes this profile.
        return items;
    }
}
