/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

/**
 * The aggregator server's answer. Login answers fill userId, token and maybe notice (a page url to
 * show); pay answers fill orderId.
 */
public class DJ_ResponseResultVO {
    public String transType;
    public int code;
    public String msg;
    public String userId;
    public String token;
    public String notice;
    public String orderId;

    @Override
    public String toString() {
        return "DJ_ResponseResultVO{transType='" + transType + "', code=" + code + ", msg='" + msg
                + "', userId='" + userId + "', orderId='" + orderId + "', notice='" + notice + "'}";
    }
}
