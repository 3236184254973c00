/*
 * Declares the server endpoints as annotated methods. Each pairs @GET or @POST and a relative path
 * with parameters named through @ParamAlias, @Field or @Body, and returns a ResponseMarker typed
 * with its response class. Most methods open with cv, ci and app_id, followed by sub_channel and
 * device_id in either order, and user_token where a user is involved. Because nearly all of these
 * are Strings passed by position, a swapped argument still compiles, so each call site must follow
 * that method's own order.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * Some method names differ from their path, for example retainPayment posts to
 * order/payment/retention, so match server routes by the annotation string.
 */
public interface UserApi {
    /**
     * The int concisely comes first, before cv; sub_channel precedes device_id, and user_token is
     * last.
     */
    @GET("user/info")
    ResponseMarker<UserInfoResponse> getUserInfo(@ParamAlias("concisely") int concisely, @ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * Takes only cv, with no device, app or token parameters, so nothing about the session or user
     * is needed to build the call.
     */
    @GET("other/user_agreement/config")
    ResponseMarker<ConfigResponse> getUserAgreement(@ParamAlias("cv") String cv);

    /**
     * Here device_id precedes sub_channel, the reverse of getUserInfo, and no user_token is sent.
     * Returns ServiceConfigResponse, which is distinct from getUserAgreement's ConfigResponse.
     */
    @GET("other/get_configs")
    ResponseMarker<ServiceConfigResponse> getConfigs(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel);

    /**
     * After the common parameters come the int game_version_code and the Strings pkg_name and
     * pkg_sign; no user_token is sent.
     */
    @GET("other/check_update")
    ResponseMarker<UpgradeEnvelope> checkUpdate(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("game_version_code") int gameVersionCode, @ParamAlias("pkg_name") String pkgName, @ParamAlias("pkg_sign") String pkgSign);

    /**
     * Returns the nested LoginResponse.State, not LoginResponse as the other login calls do;
     * user_token is last.
     */
    @POST("login/to_game")
    ResponseMarker<LoginResponse.State> loginToGame(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * order_price is a double here, while the other order and coupon endpoints take it as an int;
     * coin and choice_id follow it.
     */
    @POST("wallet/coin/recharge/order/create")
    ResponseMarker<RechargeOrderResponse> createRechargeOrder(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") double orderPrice, @ParamAlias("coin") int coin, @ParamAlias("choice_id") int choiceId);

    /**
     * scene_type then pay_type, both ints, follow user_token, and swapping them compiles. Returns
     * PayChannelList. The same two ints recur in the coupon, gift-card and payment-close calls.
     */
    @GET("get_pay_methods")
    ResponseMarker<PayChannelList> getPayMethods(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("scene_type") int sceneType, @ParamAlias("pay_type") int payType);

    /**
     * device_id precedes sub_channel. order_price, scene_type and pay_type are all ints in that
     * order, so a reordering compiles unnoticed.
     */
    @GET("coupons/order_choice")
    ResponseMarker<CouponOrderResponse> getOrderCouponChoice(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") int orderPrice, @ParamAlias("scene_type") int sceneType, @ParamAlias("pay_type") int payType);

    @POST("wallet/coin/mix/pay/order/create")
    ResponseMarker<PayOrderResponse> createMixPayOrder(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") int orderPrice, @ParamAlias("recharge_price") int rechargePrice, @ParamAlias("app_orderid") String appOrderId, @ParamAlias("productid") String productId, @ParamAlias("product_name") String productName, @ParamAlias("product_count") int productCount, @ParamAlias("product_price") float productPrice, @ParamAlias("notify_url") String notifyUrl, @ParamAlias("serverid") String serverId, @ParamAlias("roleid") String roleId, @ParamAlias("reserved") String reserved, @Field("pay_password") String payPassword);

    /**
     * checked_coupon_id sits between order_price and scene_type, and there is no pay_type, unlike
     * getOrderCouponChoice.
     */
    @GET("coupons/order_choice_list")
    ResponseMarker<CouponChoiceResponse> getCouponChoiceList(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") int orderPrice, @ParamAlias("checked_coupon_id") String checkedCouponId, @ParamAlias("scene_type") int sceneType);

    @POST("register/quick/with_psw")
    ResponseMarker<LoginResponse> registerQuickWithPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @Field("password") String password, @ParamAlias("timestamp") int timestamp, @ParamAlias("sign") String sign, @ParamAlias("mumu_uuid") String mumuUuid);

    /**
     * Like createMixPayOrder without recharge_price, but device_id precedes sub_channel, and
     * pay_password follows order_price instead of coming last.
     */
    @POST("wallet/coin/pay/order/create")
    ResponseMarker<CoinPayOrderResponse> createCoinPayOrder(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") int orderPrice, @Field("pay_password") String payPassword, @ParamAlias("app_orderid") String appOrderId, @ParamAlias("productid") String productId, @ParamAlias("product_name") String productName, @ParamAlias("product_count") int productCount, @ParamAlias("product_price") float productPrice, @ParamAlias("notify_url") String notifyUrl, @ParamAlias("serverid") String serverId, @ParamAlias("roleid") String roleId, @ParamAlias("reserved") String reserved);

    /**
     * exchange_code is the only extra parameter, placed after user_token; the reply is a
     * CouponResponse.
     */
    @POST("exchange_code/exchange")
    ResponseMarker<CouponResponse> exchangeCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("exchange_code") String exchangeCode);

    /**
     * The String update_sn and the int screen_time follow user_token. Returns ScreenTimeResponse,
     * while consumeScreenTime returns ConsumeLimitResponse.
     */
    @POST("screen_time/update")
    ResponseMarker<ScreenTimeResponse> updateScreenTime(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("update_sn") String updateSn, @ParamAlias("screen_time") int screenTime);

    @POST("gift_card/order_choice_list")
    ResponseMarker<GiftCardResponse> getGiftCardChoiceList(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @Body("app_orderid") String appOrderId, @Body("order_price") int orderPrice, @Body("scene_type") int sceneType, @Body("pay_type") int payType);

    @POST("order/payment/close")
    ResponseMarker<BaseResponse> closePayment(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("app_orderid") String appOrderId, @Body("scene_type") int sceneType, @Body("pay_type") int payType, @Body("order_price") int orderPrice, @Body("user_coupon_id") int userCouponId, @Body("gift_card_list") JSONArray giftCardList);

    @POST("user/password/change_by_old")
    ResponseMarker<BaseResponse> changePasswordByOld(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @Field("old_password") String oldPassword, @Field("new_password") String newPassword, @ParamAlias("user_token") String userToken);

    @POST("order/payment/retention")
    ResponseMarker<PayRetentionInfo> retainPayment(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @Field("app_orderid") String appOrderId, @Field("user_coupon_id") String userCouponId, @Field("order_price") int orderPrice, @Field("scene_type") int sceneType, @Field("pay_type") int payType, @Field("pay_method") String payMethod, @Field("gift_card_list") String giftCardList);

    /**
     * game_user_id, game_user_token and session_id follow user_token, so user_token and
     * game_user_token are separate Strings that must not be swapped.
     */
    @GET("user/game/heartbeat")
    ResponseMarker<HeartBeatResponse> sendHeartbeat(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("game_user_id") String gameUserId, @ParamAlias("game_user_token") String gameUserToken, @ParamAlias("session_id") String sessionId);

    /**
     * Takes no user_token. genWeixinQrCode and genWeixinBindQrCode return the same
     * WechatTicketResponse type but do need one.
     */
    @POST("login/with_weixin/get_qr_code")
    ResponseMarker<WechatTicketResponse> getWeixinQrCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId);

    /**
     * Common parameters plus user_token; the reply type is CookieListResponse.
     */
    @POST("login/get_web_token")
    ResponseMarker<CookieListResponse> getWebToken(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * from_id and fetch_type are plain ints after user_token, so passing them reversed compiles.
     */
    @GET("user/messages")
    ResponseMarker<MessageListResponse> getUserMessages(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("from_id") int fromId, @ParamAlias("fetch_type") int fetchType);

    @POST("user/password/set")
    ResponseMarker<BaseResponse> setPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @Field("password") String password);

    @POST("gift_card/cal_usage")
    ResponseMarker<GiftCardUsageResponse> calculateGiftCardUsage(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @Body("app_orderid") String appOrderId, @Body("user_coupon_id") int userCouponId, @Body("order_price") int orderPrice, @Body("scene_type") int sceneType, @Body("pay_type") int payType, @Body("gift_card_list") JSONArray giftCardList);

    @POST("login/by_psw")
    ResponseMarker<LoginResponse> loginByPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("account") String account, @Field("password") String password, @ParamAlias("mumu_uuid") String mumuUuid);

    /**
     * mobile, code and ticket precede user_token; changeMobile has the identical parameter list.
     */
    @POST("user/mobile_bind")
    ResponseMarker<BaseResponse> bindMobile(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code, @ParamAlias("ticket") String ticket, @ParamAlias("user_token") String userToken);

    /**
     * Common parameters plus user_token only. The returned FeedbackLinkResponse is separate from
     * submitFeedback, which posts content and mobile.
     */
    @GET("other/feedback/link")
    ResponseMarker<FeedbackLinkResponse> getFeedbackLink(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * current_page and page_size are ints in that order; getOrderHistory has the same parameters
     * at a different path.
     */
    @GET("wallet/coin/order/history")
    ResponseMarker<CoinOrderHistoryResponse> getCoinOrderHistory(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("current_page") int currentPage, @ParamAlias("page_size") int pageSize);

    /**
     * A GET whose ticket follows user_token, replying only with a BaseResponse.
     */
    @GET("user/weixin/bind/result/get")
    ResponseMarker<BaseResponse> getWeixinBindResult(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("ticket") String ticket);

    @POST("user/pay_password/change")
    ResponseMarker<BaseResponse> changePayPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("ticket") String ticket, @Field("new_password") String newPassword);

    /**
     * Same parameters and order as bindMobile at a different path, so a call aimed at the wrong
     * one still compiles.
     */
    @POST("user/mobile_change")
    ResponseMarker<BaseResponse> changeMobile(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code, @ParamAlias("ticket") String ticket, @ParamAlias("user_token") String userToken);

    /**
     * Returns PopupData; hidePopup takes a popup_id.
     */
    @GET("popups/info")
    ResponseMarker<PopupData> getPopupsInfo(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken);

    /**
     * A GET carrying order_price and pay_type, both ints, after user_token; device_id precedes
     * sub_channel.
     */
    @GET("screen_time/consume")
    ResponseMarker<ConsumeLimitResponse> consumeScreenTime(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("order_price") int orderPrice, @ParamAlias("pay_type") int payType);

    /**
     * Sends only code beyond the common parameters and user_token, with no mobile; returns
     * VerifyTicketResponse.
     */
    @POST("user/mobile/verify")
    ResponseMarker<VerifyTicketResponse> verifyMobile(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("code") String code);

    /**
     * mobile, code, then mumu_uuid, all Strings; no user_token is sent.
     */
    @POST("login/by_mobile")
    ResponseMarker<LoginResponse> loginByMobile(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code, @ParamAlias("mumu_uuid") String mumuUuid);

    /**
     * ticket comes before mobile and code here, unlike bindMobile, where it follows them; no
     * user_token is sent.
     */
    @POST("register/mobile_bind")
    ResponseMarker<LoginResponse> registerByMobileBind(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("ticket") String ticket, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code, @ParamAlias("mumu_uuid") String mumuUuid);

    /**
     * Common parameters plus user_token. Replies with a plain BaseResponse, which ApiCallback
     * judges by its code alone.
     */
    @POST("login/log_out")
    ResponseMarker<BaseResponse> logOut(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * Pairs with getCoinOrderHistory: same parameters, but answers with OrderHistoryResponse.
     */
    @GET("wallet/order/history")
    ResponseMarker<OrderHistoryResponse> getOrderHistory(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("current_page") int currentPage, @ParamAlias("page_size") int pageSize);

    /**
     * A POST whose parameter list matches getWeixinBindResult, which sends it by GET.
     */
    @POST("user/weixin/verify/ticket/get")
    ResponseMarker<WechatVerifyResponse> getWeixinVerifyTicket(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("ticket") String ticket);

    /**
     * Lives under login/ rather than user/. It takes mobile and code but no user_token, whereas
     * resetPasswordByMobileCode takes a token and no mobile.
     */
    @POST("login/password/change_by_mobile_code")
    ResponseMarker<BaseResponse> changePasswordByMobileCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code, @Field("new_password") String newPassword);

    /**
     * Sends device_info and player_uuid in place of device_id, and no user_token. getUserAgreement
     * is the other call with no device_id.
     */
    @POST("device_init")
    ResponseMarker<DeviceInitResponse> initDevice(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_info") String deviceInfo, @ParamAlias("player_uuid") String playerUuid);

    /**
     * status is a String after user_token; device_id precedes sub_channel.
     */
    @GET("user/gifts")
    ResponseMarker<GiftListResponse> getGifts(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("status") String status);

    @POST("user/password/change_by_ticket")
    ResponseMarker<BaseResponse> changePasswordByTicket(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("ticket") String ticket, @Field("new_password") String newPassword);

    /**
     * Takes user_token and no type, unlike genWeixinQrCode; sub_channel precedes device_id in
     * both.
     */
    @POST("user/weixin/bind/qrcode/gen")
    ResponseMarker<WechatTicketResponse> genWeixinBindQrCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * Adds a type String after user_token; genWeixinBindQrCode is the same call without type, at a
     * different path.
     */
    @POST("user/weixin/qrcode/gen")
    ResponseMarker<WechatTicketResponse> genWeixinQrCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("type") String type);

    @POST("user/password/change_by_mobile_code")
    ResponseMarker<BaseResponse> resetPasswordByMobileCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("code") String code, @Field("new_password") String newPassword, @ParamAlias("user_token") String userToken);

    /**
     * Common parameters plus user_token; replies with QuitAdsResponse.
     */
    @GET("other/get_ads")
    ResponseMarker<QuitAdsResponse> getAds(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * orderid, a String, follows user_token. The reply is OrderStatusResponse, and the same
     * orderid key appears in PayOrderResponse data.
     */
    @GET("wallet/coin/pay/order/status")
    ResponseMarker<OrderStatusResponse> getCoinPayOrderStatus(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("orderid") String orderId);

    @POST("user/password/check")
    ResponseMarker<VerifyTicketResponse> checkPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @Field("password") String password, @ParamAlias("user_token") String userToken, @ParamAlias("type") String type);

    /**
     * Replies with TicketResponse, while getUserCoupons replies with TicketListResponse.
     */
    @GET("user/notifications")
    ResponseMarker<TicketResponse> getNotifications(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * mumu_uuid precedes ticket, both Strings; no user_token is sent.
     */
    @POST("login/with_weixin")
    ResponseMarker<LoginResponse> loginWithWeixin(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mumu_uuid") String mumuUuid, @ParamAlias("ticket") String ticket);

    /**
     * Returns MobileStatusResponse, while checkPassword returns VerifyTicketResponse, even though both
     * send password and type.
     */
    @POST("user/pay_password/check")
    ResponseMarker<MobileStatusResponse> checkPayPassword(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @Field("password") String password, @ParamAlias("type") String type);

    /**
     * Only ticket beyond the common parameters, and no user_token. Replies with LoginResponse,
     * like registerByMobileBind, which takes the same ticket first.
     */
    @POST("register/mobile_bind/skip")
    ResponseMarker<LoginResponse> skipMobileBind(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("ticket") String ticket);

    /**
     * popup_id, a String, follows user_token; device_id precedes sub_channel.
     */
    @POST("popups/not_show")
    ResponseMarker<BaseResponse> hidePopup(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("popup_id") String popupId);

    /**
     * content and mobile precede user_token, which is last. All three are Strings, so their order
     * must be kept at call sites.
     */
    @POST("other/feedback")
    ResponseMarker<BaseResponse> submitFeedback(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("content") String content, @ParamAlias("mobile") String mobile, @ParamAlias("user_token") String userToken);

    /**
     * Only the common parameters and user_token; returns a plain BaseResponse.
     */
    @POST("user/weixin/unbind")
    ResponseMarker<BaseResponse> unbindWeixin(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken);

    /**
     * Takes mobile and type, with no user_token. Replies with BaseResponse, while sendMobileCode
     * replies with VerifyTicketResponse.
     */
    @POST("mibao/mobile/code")
    ResponseMarker<BaseResponse> sendMibaoMobileCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("type") String type);

    /**
     * Common parameters plus user_token; device_id precedes sub_channel.
     */
    @GET("wallet/coin/choices")
    ResponseMarker<CoinRechargeResponse> getCoinChoices(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken);

    /**
     * coupon_status is a String, not an int, after user_token.
     */
    @GET("user/coupons")
    ResponseMarker<TicketListResponse> getUserCoupons(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken, @ParamAlias("coupon_status") String couponStatus);

    /**
     * device_id precedes sub_channel; there are no extra parameters beyond user_token.
     */
    @GET("wallet/configs")
    ResponseMarker<WalletConfigResponse> getWalletConfigs(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("device_id") String deviceId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("user_token") String userToken);

    /**
     * Takes mobile and code with no user_token, and replies with VerifyTicketResponse like
     * verifyMobile, which instead takes user_token and no mobile.
     */
    @POST("mibao/mobile/verify")
    ResponseMarker<VerifyTicketResponse> verifyMibaoMobile(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("mobile") String mobile, @ParamAlias("code") String code);

    @POST("login/by_pa_token")
    ResponseMarker<LoginResponse> loginByPaToken(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @Field("pa_token") String paToken, @ParamAlias("mumu_uuid") String mumuUuid);

    /**
     * Takes user_token and type but no mobile, unlike sendMibaoMobileCode, which takes a mobile
     * and no token; replies with VerifyTicketResponse.
     */
    @POST("user/mobile/code")
    ResponseMarker<VerifyTicketResponse> sendMobileCode(@ParamAlias("cv") String cv, @ParamAlias("ci") String ci, @ParamAlias("app_id") String appId, @ParamAlias("sub_channel") String subChannel, @ParamAlias("device_id") String deviceId, @ParamAlias("user_token") String userToken, @ParamAlias("type") String type);
}
