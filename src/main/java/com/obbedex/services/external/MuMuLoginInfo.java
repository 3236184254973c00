/*
 * Plain mutable holder for one login result, filled through setters and read by the game through
 * getters. The no-argument constructor leaves numbers at 0, flags false and strings null, so an
 * unset code already reads as success.
 */
package com.obbedex.services.external;

/**
 * Login result handed to the game. source: 101 from a login screen (also a cancel), 102 token or
 * shared-account login, 103 account switch. code 0 is success. uid is the game user id and
 * gameUserToken its token.
 */
public class MuMuLoginInfo {
    /**
     * One of the source codes listed on the class. setSource accepts any int without checking it.
     */
    private int source;
    /**
     * Any non-zero value is a failure. setCode does not check the range.
     */
    private int code;
    private String msg;
    private String uid;
    private String gameUserToken;
    private String nickName;
    /**
     * Kept apart from gameUserToken. Neither token appears in toString.
     */
    private String userToken;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean bindWechat;

    public MuMuLoginInfo() {
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    @Override
    public String toString() {
        // Leaves out gameUserToken and userToken, so logging the object does not print them. A
        // null string prints as null inside the quotes.
        return "MuMuLoginInfo{source=" + source + ", code=" + code + ", msg='" + msg + "', uid='" + uid
                + "', nickName='" + nickName + "', bindMobile=" + bindMobile + ", setPsw=" + setPsw
                + ", register=" + register + ", bindWechat=" + bindWechat + "}";
    }
}
