/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

/**
 * The user handed to the game: the aggregator user id and token, and the channel account behind
 * them.
 */
public class DJ_User {
    private final String userId;
    private final String token;
    private final String channelUserId;
    private final String channelUserName;
    private final String channelToken;

    public DJ_User(String userId, String token, String channelUserId, String channelUserName,
                   String channelToken) {
        this.userId = userId;
        this.token = token;
        this.channelUserId = channelUserId;
        this.channelUserName = channelUserName;
        this.channelToken = channelToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public String getChannelToken() {
        return channelToken;
    }

    @Override
    public String toString() {
        return "DJ_User{userId='" + userId + "', channelUserId='" + channelUserId
                + "', channelUserName='" + channelUserName + "'}";
    }
}
