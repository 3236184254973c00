/*
 * Immutable holder that Api builds from a successful login answer and passes to HubAction.onLogin;
 * its fields are set once in the constructor.
 */
package com.netease.yofun.external.data;

/**
 * The logged-in game user: uid is the game user id, token the game user token paired with it.
 */
public class UserInfo {
    private final String uid;
    private final String token;
    private final String nickName;

    public UserInfo(String uid, String token, String nickName) {
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String toString() {
        return "UserInfo{uid='" + uid + "', token='" + token + "', nickName='" + nickName + "'}";
    }
}
