/*
 * Stand-in for the device-provided shared MuMu service library (com.obbedex.shared.services), which
 * this machine does not have. The library reports itself not installed, so bridge proxies take the
 * local path.
 */
package com.obbedex.shared.services.external;

/**
 * The shared side's login result, read field by field into the local MuMuLoginInfo.
 */
public class MuMuLoginInfo {
    private int source;
    private int code;
    private String msg;
    private String uid;
    private String gameUserToken;
    private String nickName;
    private String userToken;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean bindWechat;

    public int getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }
}
