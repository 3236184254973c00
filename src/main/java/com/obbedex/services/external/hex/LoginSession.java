/*
 * Mutable, serializable state of one account: LoginCache writes every field to a row and reads it
 * back, and convert turns it into the info object handed to the game. uid and userId are kept in
 * step only through setUid. login and priorLogin are flags that LoginCache uses for the login time
 * and for the single prior account.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuLoginInfo;

import java.io.Serializable;

/**
 * One signed-in account as stored by LoginCache and passed between screens in Bundles. uid is the
 * platform user id; gameUid and gameToken identify the user towards the game.
 */
public class LoginSession implements Serializable {
    /**
     * Pinned so serialized sessions in Bundles do not depend on a UID derived from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String gameUid;
    private String gameToken;
    private String token;
    private String platformToken;
    private String username;
    private String mobile;
    private boolean register;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean bindWechat;
    /**
     * LoginCache keeps this true on at most one stored row.
     */
    private boolean priorLogin;
    /**
     * When true, LoginCache.saveUser stamps login_time.
     */
    private boolean login;
    private boolean lastSignInWithPassword;
    /**
     * Public and set directly by LoginCache rather than through a setter.
     */
    public String matrixToken;
    /** The uid as a String, kept in step by setUid. */
    public String userId;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
        // Assigning uid any other way would leave userId stale; e.g. setUid(42) sets 42 and "42".
        this.userId = String.valueOf(uid);
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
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

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    /**
     * The successful login result handed to the game: code 0, the given source, the game uid and
     * game token, the user token, nickname and the four flags.
     */
    public MuMuLoginInfo convert(int source) {
        // The platform uid, platformToken, matrixToken and mobile are not passed on; the nickname
        // comes from username.
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setSource(source);
        info.setCode(0);
        // The game sees gameUid as its uid, not the platform uid.
        info.setUid(gameUid);
        info.setGameUserToken(gameToken);
        info.setUserToken(token);
        info.setNickName(username);
        info.setBindMobile(bindMobile);
        info.setSetPsw(setPsw);
        info.setRegister(register);
        info.setBindWechat(bindWechat);
        return info;
    }
}
