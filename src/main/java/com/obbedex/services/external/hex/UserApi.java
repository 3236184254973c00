package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * Every method sends the same client fields (cv, ci, app_id, sub_channel, device_id), but their
 * order differs between methods. Some put device_id before sub_channel and others after it. All of
 * them are Strings, so a swapped positional argument still compiles and goes out under the wrong
 * name. Match arguments to parameters by name, not by position.
 */
public interface UserApi {
    /**
     * concisely comes first here, ahead of the shared client fields. No other method in this
     * interface does that.
     */
    @g("user/info")
    i1<IdResponse> getUserInfo(@j("concisely") int concisely, @j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    @g("other/user_agreement/config")
    i1<ConfigResponse> getUserAgreement(@j("cv") String cv);

    /**
     * device_id comes before sub_channel here, the opposite of getUserInfo and loginToGame.
     */
    @g("other/get_configs")
    i1<ServiceConfigResponse> getConfigs(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel);

    @g("other/check_update")
    i1<UpgradeEnvelope> checkUpdate(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("game_version_code") int gameVersionCode, @j("pkg_name") String pkgName, @j("pkg_sign") String pkgSign);

    /**
     * Returns LoginResponse.State, not LoginResponse as the other login and register calls do.
     * Callers must expect the nested type.
     */
    @i("login/to_game")
    i1<LoginResponse.State> loginToGame(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    /**
     * order_price is a double here, while every other order_price in this interface is an int.
     * Convert to match the method being called.
     */
    @i("wallet/coin/recharge/order/create")
    i1<PayOrderResponse2> createRechargeOrder(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("order_price") double orderPrice, @j("coin") int coin, @j("choice_id") int choiceId);

    @g("get_pay_methods")
    i1<PayChannelList> getPayMethods(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("scene_type") int sceneType, @j("pay_type") int payType);

    @g("coupons/order_choice")
    i1<CouponOrderResponse> getOrderCouponChoice(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("order_price") int orderPrice, @j("scene_type") int sceneType, @j("pay_type") int payType);

    @i("wallet/coin/mix/pay/order/create")
    i1<PayOrderResponse> createMixPayOrder(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("order_price") int orderPrice, @j("recharge_price") int rechargePrice, @j("app_orderid") String appOrderId, @j("productid") String productId, @j("product_name") String productName, @j("product_count") int productCount, @j("product_price") float productPrice, @j("notify_url") String notifyUrl, @j("serverid") String serverId, @j("roleid") String roleId, @j("reserved") String reserved, @f("pay_password") String payPassword);

    @g("coupons/order_choice_list")
    i1<NameResponse> getCouponChoiceList(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("order_price") int orderPrice, @j("checked_coupon_id") String checkedCouponId, @j("scene_type") int sceneType);

    @i("register/quick/with_psw")
    i1<LoginResponse> registerQuickWithPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @f("password") String password, @j("timestamp") int timestamp, @j("sign") String sign, @j("mumu_uuid") String mumuUuid);

    /**
     * Takes the same product fields as createMixPayOrder in a different order. Here pay_password
     * comes right after order_price, while in createMixPayOrder it is last.
     */
    @i("wallet/coin/pay/order/create")
    i1<SubmitEventResponse> createCoinPayOrder(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("order_price") int orderPrice, @f("pay_password") String payPassword, @j("app_orderid") String appOrderId, @j("productid") String productId, @j("product_name") String productName, @j("product_count") int productCount, @j("product_price") float productPrice, @j("notify_url") String notifyUrl, @j("serverid") String serverId, @j("roleid") String roleId, @j("reserved") String reserved);

    @i("exchange_code/exchange")
    i1<CouponResponse> exchangeCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("exchange_code") String exchangeCode);

    @i("screen_time/update")
    i1<ScreenTimeResponse> updateScreenTime(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("update_sn") String updateSn, @j("screen_time") int screenTime);

    @i("gift_card/order_choice_list")
    i1<GiftCardResponse> getGiftCardChoiceList(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @h("app_orderid") String appOrderId, @h("order_price") int orderPrice, @h("scene_type") int sceneType, @h("pay_type") int payType);

    @i("order/payment/close")
    i1<BaseResponse> closePayment(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("app_orderid") String appOrderId, @h("scene_type") int sceneType, @h("pay_type") int payType, @h("order_price") int orderPrice, @h("user_coupon_id") int userCouponId, @h("gift_card_list") JSONArray giftCardList);

    @i("user/password/change_by_old")
    i1<BaseResponse> changePasswordByOld(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @f("old_password") String oldPassword, @f("new_password") String newPassword, @j("user_token") String userToken);

    @i("order/payment/retention")
    i1<PayRetentionInfo> retainPayment(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @f("app_orderid") String appOrderId, @f("user_coupon_id") String userCouponId, @f("order_price") int orderPrice, @f("scene_type") int sceneType, @f("pay_type") int payType, @f("pay_method") String payMethod, @f("gift_card_list") String giftCardList);

    /**
     * Sends two separate tokens: the SDK user_token and a game_user_token, together with
     * game_user_id and session_id.
     */
    @g("user/game/heartbeat")
    i1<HeartBeatResponse> sendHeartbeat(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("game_user_id") String gameUserId, @j("game_user_token") String gameUserToken, @j("session_id") String sessionId);

    /**
     * Sends no user_token. genWeixinQrCode and genWeixinBindQrCode take one, and genWeixinQrCode
     * also takes a type.
     */
    @i("login/with_weixin/get_qr_code")
    i1<WechatTicketResponse> getWeixinQrCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId);

    @i("login/get_web_token")
    i1<CookieListResponse> getWebToken(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    /**
     * Paged by from_id and fetch_type, not by the current_page and page_size pair used by the
     * history calls.
     */
    @g("user/messages")
    i1<MessageListResponse> getUserMessages(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("from_id") int fromId, @j("fetch_type") int fetchType);

    @i("user/password/set")
    i1<BaseResponse> setPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @f("password") String password);

    /**
     * Same order fields and annotations as closePayment, in a different order: here user_coupon_id
     * comes straight after app_orderid.
     */
    @i("gift_card/cal_usage")
    i1<BatchUploadResponse> calculateGiftCardUsage(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @h("app_orderid") String appOrderId, @h("user_coupon_id") int userCouponId, @h("order_price") int orderPrice, @h("scene_type") int sceneType, @h("pay_type") int payType, @h("gift_card_list") JSONArray giftCardList);

    @i("login/by_psw")
    i1<LoginResponse> loginByPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("account") String account, @f("password") String password, @j("mumu_uuid") String mumuUuid);

    /**
     * Same parameters in the same order as changeMobile; only the path differs.
     */
    @i("user/mobile_bind")
    i1<BaseResponse> bindMobile(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("code") String code, @j("ticket") String ticket, @j("user_token") String userToken);

    @g("other/feedback/link")
    i1<FeedbackRequest> getFeedbackLink(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    /**
     * Paged by current_page and page_size. getOrderHistory takes the same pair but uses a
     * different path and response type.
     */
    @g("wallet/coin/order/history")
    i1<SummaryResponse> getCoinOrderHistory(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("current_page") int currentPage, @j("page_size") int pageSize);

    @g("user/weixin/bind/result/get")
    i1<BaseResponse> getWeixinBindResult(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("ticket") String ticket);

    @i("user/pay_password/change")
    i1<BaseResponse> changePayPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("ticket") String ticket, @f("new_password") String newPassword);

    @i("user/mobile_change")
    i1<BaseResponse> changeMobile(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("code") String code, @j("ticket") String ticket, @j("user_token") String userToken);

    @g("popups/info")
    i1<PopupData> getPopupsInfo(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken);

    @g("screen_time/consume")
    i1<ConsumeLimitResponse> consumeScreenTime(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("order_price") int orderPrice, @j("pay_type") int payType);

    @i("user/mobile/verify")
    i1<TicketResponse2> verifyMobile(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("code") String code);

    @i("login/by_mobile")
    i1<LoginResponse> loginByMobile(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("code") String code, @j("mumu_uuid") String mumuUuid);

    @i("register/mobile_bind")
    i1<LoginResponse> registerByMobileBind(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("ticket") String ticket, @j("mobile") String mobile, @j("code") String code, @j("mumu_uuid") String mumuUuid);

    @i("login/log_out")
    i1<BaseResponse> logOut(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    @g("wallet/order/history")
    i1<CouponListResponse> getOrderHistory(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("current_page") int currentPage, @j("page_size") int pageSize);

    @i("user/weixin/verify/ticket/get")
    i1<PairResponse> getWeixinVerifyTicket(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("ticket") String ticket);

    /**
     * The path starts with login/, and this method takes a mobile but no user_token.
     * resetPasswordByMobileCode uses the user/ path with a user_token and no mobile.
     */
    @i("login/password/change_by_mobile_code")
    i1<BaseResponse> changePasswordByMobileCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("code") String code, @f("new_password") String newPassword);

    /**
     * Sends no device_id. It takes device_info and player_uuid instead.
     */
    @i("device_init")
    i1<DeviceInfo2> initDevice(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_info") String deviceInfo, @j("player_uuid") String playerUuid);

    @g("user/gifts")
    i1<GiftListResponse> getGifts(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("status") String status);

    @i("user/password/change_by_ticket")
    i1<BaseResponse> changePasswordByTicket(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("ticket") String ticket, @j("new_password") String newPassword);

    @i("user/weixin/bind/qrcode/gen")
    i1<WechatTicketResponse> genWeixinBindQrCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    @i("user/weixin/qrcode/gen")
    i1<WechatTicketResponse> genWeixinQrCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("type") String type);

    /**
     * Needs a user_token but no mobile, unlike changePasswordByMobileCode.
     */
    @i("user/password/change_by_mobile_code")
    i1<BaseResponse> resetPasswordByMobileCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("code") String code, @f("new_password") String newPassword, @j("user_token") String userToken);

    @g("other/get_ads")
    i1<ProfileResponse> getAds(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    @g("wallet/coin/pay/order/status")
    i1<OrderStatusResponse> getCoinPayOrderStatus(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("orderid") String orderId);

    @i("user/password/check")
    i1<TicketResponse2> checkPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @f("password") String password, @j("user_token") String userToken, @j("type") String type);

    @g("user/notifications")
    i1<TicketResponse> getNotifications(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    @i("login/with_weixin")
    i1<LoginResponse> loginWithWeixin(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mumu_uuid") String mumuUuid, @j("ticket") String ticket);

    /**
     * Returns MobileStatusResponse, while checkPassword returns TicketResponse2, even though both
     * send password and type.
     */
    @i("user/pay_password/check")
    i1<MobileStatusResponse> checkPayPassword(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @f("password") String password, @j("type") String type);

    @i("register/mobile_bind/skip")
    i1<LoginResponse> skipMobileBind(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("ticket") String ticket);

    @i("popups/not_show")
    i1<BaseResponse> hidePopup(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("popup_id") String popupId);

    @i("other/feedback")
    i1<BaseResponse> submitFeedback(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("content") String content, @j("mobile") String mobile, @j("user_token") String userToken);

    @i("user/weixin/unbind")
    i1<BaseResponse> unbindWeixin(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken);

    /**
     * Takes the mobile number and no user_token. sendMobileCode takes a user_token and no mobile.
     */
    @i("mibao/mobile/code")
    i1<BaseResponse> sendMibaoMobileCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("type") String type);

    @g("wallet/coin/choices")
    i1<CoinRechargeResponse> getCoinChoices(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken);

    @g("user/coupons")
    i1<TicketListResponse> getUserCoupons(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken, @j("coupon_status") String couponStatus);

    @g("wallet/configs")
    i1<AccountResponse> getWalletConfigs(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("device_id") String deviceId, @j("sub_channel") String subChannel, @j("user_token") String userToken);

    @i("mibao/mobile/verify")
    i1<TicketResponse2> verifyMibaoMobile(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("mobile") String mobile, @j("code") String code);

    @i("login/by_pa_token")
    i1<LoginResponse> loginByPaToken(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @f("pa_token") String paToken, @j("mumu_uuid") String mumuUuid);

    @i("user/mobile/code")
    i1<TicketResponse2> sendMobileCode(@j("cv") String cv, @j("ci") String ci, @j("app_id") String appId, @j("sub_channel") String subChannel, @j("device_id") String deviceId, @j("user_token") String userToken, @j("type") String type);
}
