/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

import android.text.TextUtils;

/**
 * The channel account (id, token, name) and, once the aggregator server has answered, the
 * aggregator user id and token.
 */
public class DJ_UserInfoVo {
    private String channelUserId;
    private String channelToken;
    private String channelUserName;
    private String userId;
    private String token;

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * True once the aggregator user id and token are both there.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
    }

    @Override
    public String toString() {
        return "DJ_UserInfoVo{channelUserId='" + channelUserId + "', channelUserName='" + channelUserName
                + "', userId='" + userId + "'}";
    }
}
