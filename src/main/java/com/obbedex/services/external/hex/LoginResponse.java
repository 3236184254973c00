/*
 * Holds the fields JsonMapper fills from a login or register answer; each public field pairs
 * Exported with its JSON key in JsonField. The nested WebUrlMapEnvelope carries the account's web
 * links, and the two empty subclasses only retype the same fields.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The answer of every login and register call. With code 3001 it carries the verify page (url),
 * its ticket and whether the check may be cancelled; with code 3002 the ticket and uid of a new
 * WeChat user that still has to bind a mobile.
 */
public class LoginResponse extends BaseResponse {
    @Exported
    @JsonField("ticket")
    public String ticket;

    @Exported
    @JsonField("cancelable")
    public boolean cancelable;

    @Exported
    @JsonField("user_token")
    public String userToken;

    @Exported
    @JsonField("platform_token")
    public String platformToken;

    @Exported
    @JsonField("game_token")
    public String gameToken;

    @Exported
    @JsonField("game_uid")
    public String gameUid;

    @Exported
    @JsonField("nick_name")
    public String nickName;

    /**
     * Left at 0 when not filled; LoginBindPhoneFragment then keeps the uid it had before binding.
     */
    @Exported
    @JsonField("uid")
    public int uid;

    @Exported
    @JsonField("register")
    public boolean register;

    @Exported
    @JsonField("bind_mobile")
    public boolean bindMobile;

    /**
     * LoginBindPhoneFragment reads this to choose its tip after binding.
     */
    @Exported
    @JsonField("set_psw")
    public boolean setPsw;

    @Exported
    @JsonField("bind_wechat")
    public boolean isBindWechat;

    @Exported
    @JsonField("matrix_token")
    public String matrixToken;

    /**
     * Null when the answer has no web_url_map object.
     */
    @Exported
    @JsonField("web_url_map")
    public WebUrlMapEnvelope webUrlMapEnvelope;

    /**
     * The web pages of the account, saved at each login.
     */
    public static class WebUrlMapEnvelope implements Serializable {
        @Exported
        @JsonField("entry_url")
        public String entryUrl;

        @Exported
        @JsonField("wallet_url")
        public String walletUrl;

        @Exported
        @JsonField("vip_url")
        public String vipUrl;

        @Exported
        @JsonField("coupon_url")
        public String couponUrl;

        @Exported
        @JsonField("gift_url")
        public String giftUrl;
    }

    /**
     * The answer of login/to_game (logging a stored account into the game).
     */
    public static class LoginState extends LoginResponse {
    }

    /**
     * The type UserApi.loginToGame declares; a LoginState, so it reaches LoginState callbacks.
     */
    public static class State extends LoginState {
    }
}
