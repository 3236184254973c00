/*
 * Turns typed calls into HTTP requests for the SDK server. Each public method collects its
 * arguments plus session and device values, calls the matching UserApi method on a dynamic proxy,
 * and passes the returned ApiCall to enqueue, which runs it on a shared pool. The proxy builds
 * each request from an ApiServiceMethod cached per Method and tied to the ServerConfig of the
 * current host, and a change of host empties that cache. The page URL builders use the same origin
 * and common fields, so in-app pages and API calls always point at one server.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK server's client. Each call adds the common fields (cv, ci, app_id, sub_channel,
 * device_id and, where the endpoint takes one, user_token), all read on the calling thread, builds
 * the UserApi request and runs it in the background. The callback gets onFinish with the parsed
 * answer, or onException when the connection fails, the status is not 2xx or the body does not
 * parse; both on the background thread.
 */
public class MumuApiClient {

    /**
     * Sent as cv on every request and in every page query string, through cv().
     */
    public static final String SDK_VERSION = "3.2.44";

    /**
     * serverConfig chooses between these two hosts on each call, using
     * UserManager.isDebugService().
     */
    private static final String HOST = "sdk.service.example";
    private static final String DEBUG_HOST = "sdktest.service.example";
    /**
     * origin() removes this suffix from the config's base URL to get the page origin.
     */
    private static final String API_PATH = "api/v1/";
    /**
     * Starts with "/" because origin() returns its result without a trailing slash.
     */
    private static final String PASSWORD_RESET_PATH = "/h5/password/reset";
    /**
     * Turns the sign input and the app key into bytes for the HMAC.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built client.
     */
    private static volatile MumuApiClient sInstance;
    /**
     * Created on first use inside runOnMainThread's lock. The post after the lock runs on the same
     * thread, so it always sees the handler that thread made or found.
     */
    private static Handler sMainHandler;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so requests run
     * side by side and never queue behind each other. Daemon threads do not keep the JVM from
     * exiting.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        // Numbers the threads for their names; incrementAndGet makes them mumu-api-1, mumu-api-2
        // and so on.
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mumu-api-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Calls on this proxy do no I/O; they only return an ApiCall holding the built request.
     */
    private final UserApi mApi;
    /**
     * Cache of UserApi methods already parsed for the current host. This map is also the lock for
     * itself, mServerConfig and mServerHost.
     */
    private final HashMap<Method, ApiServiceMethod> mServiceMethods = new HashMap<Method, ApiServiceMethod>();
    private ServerConfig mServerConfig;
    /**
     * The host mServerConfig was built for; comparing against it is how a host switch is noticed.
     */
    private String mServerHost;

    /**
     * Volatile, so values set by setSessionInfo on one thread are seen by requests built on
     * another.
     */
    private volatile String mAppId;
    private volatile String mClientId;
    private volatile String mSubChannel;

    private MumuApiClient() {
        // Every UserApi method returns an ApiCall made here, which enqueue later casts back to
        // reach the request.
        mApi = (UserApi) Proxy.newProxyInstance(UserApi.class.getClassLoader(),
                new Class<?>[]{UserApi.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Methods declared by Object, such as toString, equals and hashCode, are
                        // not API calls; they run on the handler itself instead of building a
                        // request.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // The method's annotations are parsed once per host and cached;
                        // buildRequest then fills in this call's arguments.
                        return new ApiCall<Object>(serviceMethod(method).buildRequest(args));
                    }
                });
    }

    public static MumuApiClient getInstance() {
        // Double-checked: only the first caller that still finds null inside the lock creates the
        // client, and later callers return without locking.
        if (sInstance == null) {
            synchronized (MumuApiClient.class) {
                if (sInstance == null) {
                    sInstance = new MumuApiClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * The runnable is posted to the main looper's queue, so it always runs later, even when this
     * is called from the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        synchronized (MumuApiClient.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        // Shares the pool that enqueue uses for requests.
        sExecutor.execute(runnable);
    }

    /**
     * @param appId      the game's app id
     * @param ci         the client id
     * @param subChannel the game's channel
     */
    public void setSessionInfo(String appId, String ci, String subChannel) {
        mAppId = appId;
        mClientId = ci;
        mSubChannel = subChannel;
    }

    public void setClientId(String ci) {
        // Changes only ci; the app id and sub channel stay as last set.
        mClientId = ci;
    }

    // ---- app and device ----

    public void fetchUserAgreement(Callback<? super ConfigResponse> callback) {
        // Only cv is sent, with none of the session or device fields.
        enqueue(mApi.getUserAgreement(cv()), callback);
    }

    public void fetchPopups(Callback<? super PopupData> callback) {
        enqueue(mApi.getPopupsInfo(cv(), ci(), appId(), deviceId(), subChannel(), userToken()), callback);
    }

    public void fetchServiceConfig(Callback<? super ServiceConfigResponse> callback) {
        // Unlike fetchPopups, no user_token is sent.
        enqueue(mApi.getConfigs(cv(), ci(), appId(), deviceId(), subChannel()), callback);
    }

    public void initDevice(Callback<? super DeviceInitResponse> callback) {
        // Sends the device description and the player uuid but no device_id.
        enqueue(mApi.initDevice(cv(), ci(), appId(), subChannel(), deviceInfo(), mumuUuid()), callback);
    }

    public void fetchAds(Callback<? super QuitAdsResponse> callback) {
        enqueue(mApi.getAds(cv(), ci(), appId(), subChannel(), deviceId(), userToken()), callback);
    }

    /**
     * Stops a popup from being shown again.
     */
    public void hidePopup(String popupId, Callback<? super BaseResponse> callback) {
        enqueue(mApi.hidePopup(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), popupId), callback);
    }

    /**
     * Sends feedback; a null mobile is sent as "".
     */
    public void submitFeedback(String content, String mobile, Callback<? super BaseResponse> callback) {
        enqueue(mApi.submitFeedback(cv(), ci(), appId(), subChannel(), deviceId(), content, nullToEmpty(mobile), userToken()), callback);
    }

    /**
     * Asks whether a newer game package is published for this app's version.
     */
    public void checkUpdate(Callback<? super UpgradeEnvelope> callback) {
        Application application = MuMuApiImpl.getApplication();
        int versionCode = 0;
        try {
            // If the package lookup throws, versionCode stays 0 and the request still goes out
            // with that value.
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        enqueue(mApi.checkUpdate(cv(), ci(), appId(), deviceId(), subChannel(), versionCode, application.getPackageName(),
                nullToEmpty(SignUtils.getLocalSign())), callback);
    }

    // ---- login and register ----

    public void fetchLoginState(String deviceId, String userToken, Callback<? super LoginResponse.State> callback) {
        // deviceId and userToken come from the caller rather than from UserManager, and a null for
        // either is sent as "".
        enqueue(mApi.loginToGame(cv(), ci(), appId(), subChannel(), nullToEmpty(deviceId), nullToEmpty(userToken)), callback);
    }

    /**
     * Logs in with an account (uid or mobile) and its password.
     */
    public void loginByPassword(String account, String password, Callback<? super LoginResponse> callback) {
        enqueue(mApi.loginByPassword(cv(), ci(), appId(), subChannel(), deviceId(), account, password, mumuUuid()), callback);
    }

    /**
     * Logs in with a platform token (a stored or shared account).
     */
    public void loginByPaToken(String paToken, Callback<? super LoginResponse> callback) {
        enqueue(mApi.loginByPaToken(cv(), ci(), appId(), subChannel(), deviceId(), paToken, mumuUuid()), callback);
    }

    /**
     * Logs in with a mobile number and its SMS code.
     */
    public void loginByMobile(String mobile, String code, Callback<? super LoginResponse> callback) {
        enqueue(mApi.loginByMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, mumuUuid()), callback);
    }

    /**
     * Registers a new account with only a password.
     */
    public void signUpWithPassword(String password, Callback<? super LoginResponse> callback) {
        // Seconds since the epoch, truncated: e.g. 1,234,567 ms gives 1234. The same value is both
        // sent and signed.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        // The app id and uuid are read once, so the sign and the sent fields are built from
        // identical values even if either changes meanwhile.
        String appId = appId();
        String mumuUuid = mumuUuid();
        enqueue(mApi.registerQuickWithPassword(cv(), ci(), appId, subChannel(), deviceId(), password, timestamp,
                sign(appId, timestamp, mumuUuid), mumuUuid), callback);
    }

    /**
     * Binds a mobile to a fresh account (register or WeChat ticket) and logs in.
     */
    public void registerByMobileBind(String ticket, String mobile, String code, Callback<? super LoginResponse> callback) {
        enqueue(mApi.registerByMobileBind(cv(), ci(), appId(), subChannel(), deviceId(), ticket, mobile, code, mumuUuid()), callback);
    }

    /**
     * Skips binding a mobile after registering and logs in.
     */
    public void skipMobileBind(String ticket, Callback<? super LoginResponse> callback) {
        enqueue(mApi.skipMobileBind(cv(), ci(), appId(), subChannel(), deviceId(), ticket), callback);
    }

    public void logout(Callback<? super BaseResponse> callback) {
        enqueue(mApi.logOut(cv(), ci(), appId(), subChannel(), deviceId(), userToken()), callback);
    }

    // ---- SMS codes and verification ----

    public void sendCaptcha(String mobile, String type, Callback<? super BaseResponse> callback) {
        // The mobile is passed through as given; unlike most string arguments here, a null is not
        // turned into "".
        enqueue(mApi.sendMibaoMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), mobile, type), callback);
    }

    /**
     * Sends a code to the logged-in user's own mobile.
     */
    public void sendPhoneCode(String type, Callback<? super VerifyTicketResponse> callback) {
        // No mobile is sent; the stored user token is the only account field.
        enqueue(mApi.sendMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), type), callback);
    }

    /**
     * Checks the code sent to a mobile (the old one, before a change) and returns a ticket.
     */
    public void verifyMibaoMobile(String mobile, String code, Callback<? super VerifyTicketResponse> callback) {
        enqueue(mApi.verifyMibaoMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code), callback);
    }

    /**
     * Checks the code sent to the user's own mobile and returns a ticket.
     */
    public void verifyCaptcha(String code, Callback<? super VerifyTicketResponse> callback) {
        enqueue(mApi.verifyMobile(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), code), callback);
    }

    /**
     * Checks the login password and returns a ticket for type.
     */
    public void verifyPassword(String password, String type, Callback<? super VerifyTicketResponse> callback) {
        enqueue(mApi.checkPassword(cv(), ci(), appId(), subChannel(), deviceId(), password, userToken(), type), callback);
    }

    /**
     * Checks the pay password.
     */
    public void verifyPayPassword(String password, String type, Callback<? super MobileStatusResponse> callback) {
        enqueue(mApi.checkPayPassword(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), password, type), callback);
    }

    // ---- passwords and mobile ----

    /**
     * Changes the password given the old one.
     */
    public void changePasswordByOld(String oldPassword, String newPassword, Callback<? super BaseResponse> callback) {
        enqueue(mApi.changePasswordByOld(cv(), ci(), appId(), subChannel(), deviceId(), oldPassword, newPassword, userToken()), callback);
    }

    /**
     * Sets the password given a code sent to the user's mobile.
     */
    public void modifyPasswordByCaptcha(String code, String newPassword, Callback<? super BaseResponse> callback) {
        // As in sendPhoneCode, the account is given only by the stored user token, not by a
        // mobile.
        enqueue(mApi.resetPasswordByMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), code, newPassword, userToken()), callback);
    }

    /**
     * Resets the password of the account of a mobile, not logged in, given its code.
     */
    public void changePasswordByMobileCode(String mobile, String code, String newPassword, Callback<? super BaseResponse> callback) {
        enqueue(mApi.changePasswordByMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, newPassword), callback);
    }

    /**
     * Sets the password given a verify ticket.
     */
    public void changePasswordByTicket(String userToken, String ticket, String newPassword, Callback<? super BaseResponse> callback) {
        // Takes the user token as an argument instead of the stored one; a null is sent as "".
        enqueue(mApi.changePasswordByTicket(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken), ticket, newPassword), callback);
    }

    /**
     * Sets the pay password given a verify ticket.
     */
    public void changePayPassword(String ticket, String newPayPassword, Callback<? super BaseResponse> callback) {
        enqueue(mApi.changePayPassword(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), ticket, newPayPassword), callback);
    }

    public void setPassword(String userToken, String password, Callback<? super BaseResponse> callback) {
        enqueue(mApi.setPassword(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken), password), callback);
    }

    /**
     * Binds a mobile to the logged-in account.
     */
    public void bindMobile(String mobile, String code, String ticket, Callback<? super BaseResponse> callback) {
        enqueue(mApi.bindMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, nullToEmpty(ticket), userToken()), callback);
    }

    /**
     * Changes the account's mobile.
     */
    public void changeMobile(String mobile, String code, String ticket, Callback<? super BaseResponse> callback) {
        enqueue(mApi.changeMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, nullToEmpty(ticket), userToken()), callback);
    }

    // ---- user center ----

    public void fetchUserInfo(int concisely, Callback<? super UserInfoResponse> callback) {
        enqueue(mApi.getUserInfo(concisely, cv(), ci(), appId(), subChannel(), deviceId(), userToken()), callback);
    }

    public void fetchMessageList(int fromId, int fetchType, Callback<? super MessageListResponse> callback) {
        enqueue(mApi.getUserMessages(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), fromId, fetchType), callback);
    }

    /**
     * The user's gifts, unused and expired.
     */
    public void fetchGifts(Callback<? super GiftListResponse> callback) {
        enqueue(mApi.getGifts(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), "UNUSED,EXPIRED"), callback);
    }

    /**
     * The user's coupons; couponStatus "" for all.
     */
    public void fetchUserCoupons(String couponStatus, Callback<? super TicketListResponse> callback) {
        enqueue(mApi.getUserCoupons(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), nullToEmpty(couponStatus)), callback);
    }

    /**
     * Exchanges a code for a coupon.
     */
    public void exchangeCode(String code, Callback<? super CouponResponse> callback) {
        enqueue(mApi.exchangeCode(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), nullToEmpty(code)), callback);
    }

    public void fetchCoinChoices(Callback<? super CoinRechargeResponse> callback) {
        enqueue(mApi.getCoinChoices(cv(), ci(), appId(), deviceId(), subChannel(), userToken()), callback);
    }

    /**
     * A page (from 1) of the coin order history.
     */
    public void fetchCoinOrderHistory(int page, int pageSize, Callback<? super CoinOrderHistoryResponse> callback) {
        enqueue(mApi.getCoinOrderHistory(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), page, pageSize), callback);
    }

    /**
     * A page (from 1) of the other order history.
     */
    public void fetchOrderHistory(int page, int pageSize, Callback<? super OrderHistoryResponse> callback) {
        enqueue(mApi.getOrderHistory(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), page, pageSize), callback);
    }

    // ---- WeChat ----

    /**
     * Unbinds WeChat from the account.
     */
    public void unbindWechat(String userToken, Callback<? super BaseResponse> callback) {
        enqueue(mApi.unbindWeixin(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken)), callback);
    }

    /**
     * The QR code to log in with WeChat.
     */
    public void fetchWechatLoginQrCode(Callback<? super WechatTicketResponse> callback) {
        enqueue(mApi.getWeixinQrCode(cv(), ci(), appId(), subChannel(), deviceId()), callback);
    }

    /**
     * The QR code to bind WeChat to the account.
     */
    public void fetchWechatBindQrCode(String userToken, Callback<? super WechatTicketResponse> callback) {
        enqueue(mApi.genWeixinBindQrCode(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken)), callback);
    }

    /**
     * The QR code to verify the user through WeChat, for type.
     */
    public void fetchWechatVerifyQrCode(String userToken, String type, Callback<? super WechatTicketResponse> callback) {
        enqueue(mApi.genWeixinQrCode(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken), type), callback);
    }

    /**
     * Polls the WeChat login of a QR ticket.
     */
    public void loginByWechat(String wechatTicket, Callback<? super LoginResponse> callback) {
        enqueue(mApi.loginWithWeixin(cv(), ci(), appId(), subChannel(), deviceId(), mumuUuid(), wechatTicket), callback);
    }

    /**
     * Polls the WeChat bind of a QR ticket.
     */
    public void fetchWechatBindResult(String userToken, String wechatTicket, Callback<? super BaseResponse> callback) {
        enqueue(mApi.getWeixinBindResult(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken), wechatTicket), callback);
    }

    /**
     * Polls the WeChat verification of a QR ticket.
     */
    public void fetchWechatVerifyTicket(String userToken, String wechatTicket, Callback<? super WechatVerifyResponse> callback) {
        enqueue(mApi.getWeixinVerifyTicket(cv(), ci(), appId(), subChannel(), deviceId(), nullToEmpty(userToken), wechatTicket), callback);
    }

    // ---- game session and minors ----

    public void sendHeartbeat(String gameUserId, String gameUserToken, String sessionId, Callback<? super HeartBeatResponse> callback) {
        enqueue(mApi.sendHeartbeat(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), nullToEmpty(gameUserId), nullToEmpty(gameUserToken), nullToEmpty(sessionId)), callback);
    }

    /**
     * Uploads the screen time played since the last upload, in ms.
     */
    public void updateScreenTime(String userToken, String updateSn, long screenTime, Callback<? super ScreenTimeResponse> callback) {
        // The cast keeps only the low 32 bits; values up to 2,147,483,647 ms pass unchanged.
        enqueue(mApi.updateScreenTime(cv(), ci(), appId(), deviceId(), subChannel(), nullToEmpty(userToken), updateSn, (int) screenTime), callback);
    }

    /**
     * Asks whether a minor may pay priceText (yuan); it is sent in fen.
     */
    public void checkConsumeLimit(String userToken, String priceText, int payType, Callback<? super ConsumeLimitResponse> callback) {
        // The price text becomes fen through toFen, so text that does not parse is sent as 0.
        enqueue(mApi.consumeScreenTime(cv(), ci(), appId(), deviceId(), subChannel(), nullToEmpty(userToken), toFen(priceText), payType), callback);
    }

    // ---- checkout ----

    /**
     * The gift cards that can pay an order.
     */
    public void fetchGiftCardChoices(String appOrderId, int price, int payType, Callback<? super GiftCardResponse> callback) {
        // The scene type is read from UserManager on each call; the caller does not pass it.
        enqueue(mApi.getGiftCardChoiceList(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), appOrderId, price,
                sceneType(), payType), callback);
    }

    /**
     * The best coupon for an order price.
     */
    public void fetchOrderCouponChoice(int price, int payType, Callback<? super CouponOrderResponse> callback) {
        enqueue(mApi.getOrderCouponChoice(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), price, sceneType(), payType), callback);
    }

    /**
     * The pay methods offered.
     */
    public void fetchPayMethods(int payType, Callback<? super PayChannelList> callback) {
        enqueue(mApi.getPayMethods(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), sceneType(), payType), callback);
    }

    /**
     * How the chosen gift cards split an order price.
     */
    public void calculateGiftCardUsage(String appOrderId, int couponId, int price, int payType, JSONArray cards,
                            Callback<? super GiftCardUsageResponse> callback) {
        enqueue(mApi.calculateGiftCardUsage(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), appOrderId, couponId,
                price, sceneType(), payType, cards), callback);
    }

    /**
     * Closes an unpaid order, releasing its coupon and gift cards. cards may be null.
     */
    public void closePayment(int payType, String appOrderId, int price, int couponId, JSONArray cards,
                            Callback<? super BaseResponse> callback) {
        enqueue(mApi.closePayment(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), nullToEmpty(appOrderId), sceneType(),
                payType, price, couponId, cards), callback);
    }

    /**
     * Asks whether to offer the user something to keep a payment going.
     */
    public void fetchPayRetention(String appOrderId, String couponId, int price, int payType, String payMethod, String cardsJson,
                            Callback<? super PayRetentionInfo> callback) {
        enqueue(mApi.retainPayment(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), nullToEmpty(appOrderId), nullToEmpty(couponId),
                price, sceneType(), payType, nullToEmpty(payMethod), nullToEmpty(cardsJson)), callback);
    }

    /**
     * The coupons that can be chosen for an order price.
     */
    public void getCouponChoiceList(int price, String checkedCouponId, Callback<? super CouponChoiceResponse> callback) {
        enqueue(mApi.getCouponChoiceList(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), price, nullToEmpty(checkedCouponId),
                sceneType()), callback);
    }

    /**
     * A coin recharge order; price in yuan.
     */
    public void createRechargeOrder(double price, int coin, int choiceId, Callback<? super RechargeOrderResponse> callback) {
        // Unlike the other order calls, the price is a double in yuan and is passed without
        // conversion.
        enqueue(mApi.createRechargeOrder(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), price, coin, choiceId), callback);
    }

    /**
     * An order paid with coins; price in fen. productDesc and the last argument are not sent;
     * gameExtra goes out as reserved.
     */
    public void createCoinPayOrder(int price, String payPassword, String appOrderId, String productId, String productName,
                            int productCount, float productPrice, String productDesc, String gameExtra, String notifyUrl,
                            String unused, Callback<? super CoinPayOrderResponse> callback) {
        // The two "" literals fill the parameters between notifyUrl and gameExtra in the UserApi
        // call.
        enqueue(mApi.createCoinPayOrder(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), price, nullToEmpty(payPassword),
                nullToEmpty(appOrderId), nullToEmpty(productId), nullToEmpty(productName), productCount, productPrice, nullToEmpty(notifyUrl), "", "",
                nullToEmpty(gameExtra)), callback);
    }

    /**
     * An order paid partly with coins and partly by a recharge of rechargePrice; prices in fen.
     * productDesc and the argument after notifyUrl are not sent; gameExtra goes out as reserved.
     */
    public void createMixPayOrder(int price, int rechargePrice, String appOrderId, String productId, String productName,
                             int productCount, float productPrice, String productDesc, String gameExtra, String notifyUrl,
                             String unused, String payPassword, Callback<? super PayOrderResponse> callback) {
        // Same argument layout as createCoinPayOrder, with rechargePrice after price and the pay
        // password moved to the end.
        enqueue(mApi.createMixPayOrder(cv(), ci(), appId(), subChannel(), deviceId(), userToken(), price, rechargePrice,
                nullToEmpty(appOrderId), nullToEmpty(productId), nullToEmpty(productName), productCount, productPrice, nullToEmpty(notifyUrl), "", "",
                nullToEmpty(gameExtra), nullToEmpty(payPassword)), callback);
    }

    public void queryOrderStatus(String orderId, Callback<? super OrderStatusResponse> callback) {
        enqueue(mApi.getCoinPayOrderStatus(cv(), ci(), appId(), deviceId(), subChannel(), userToken(), nullToEmpty(orderId)), callback);
    }

    // ---- web pages ----

    /**
     * The second-verification page: url with the ticket and the common fields. null for an empty
     * url.
     */
    public String getTicketUrl(String url, String ticket) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The separator depends on whether url already has a query: e.g. "p?x=1" becomes
        // "p?x=1&ticket=t&cv=…" and "p" becomes "p?ticket=t&cv=…". A null ticket gives "ticket=".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "ticket=" + encode(ticket) + "&" + getCommonQueryString();
    }

    public String getPasswordResetUrl(String account) {
        // A null account is encoded as "" and gives "account=" with nothing after it.
        return origin() + PASSWORD_RESET_PATH + "?account=" + encode(account) + "&" + getCommonQueryString();
    }

    public boolean isPasswordResetUrl(String url) {
        // A prefix test, so the same page with any query string also matches; null gives false.
        return url != null && url.startsWith(origin() + PASSWORD_RESET_PATH);
    }

    /**
     * True for a page of the SDK's own server (its scheme and host, as the other page URLs use).
     */
    public boolean isSdkPageUrl(String url) {
        return url != null && url.startsWith(origin() + "/");
    }

    public String getMessagesUrl(int id) {
        return origin() + "/h5/message?id=" + id + "&" + getCommonQueryString();
    }

    public String getUserAgreementUrl() {
        return origin() + "/h5/user_agreement?" + getCommonQueryString();
    }

    /**
     * cv, ci, app_id, sub_channel, device_id and user_token, URL-encoded, without a leading "?".
     */
    public String getCommonQueryString() {
        // Each value goes through encode, so a missing value appears as an empty parameter, such
        // as "user_token=" when no token is stored.
        return "cv=" + encode(cv())
                + "&ci=" + encode(ci())
                + "&app_id=" + encode(appId())
                + "&sub_channel=" + encode(subChannel())
                + "&device_id=" + encode(deviceId())
                + "&user_token=" + encode(userToken());
    }

    /**
     * The server's origin with a trailing "/".
     */
    public String getServerHost() {
        return origin() + "/";
    }

    // ---- internals ----

    /**
     * A UserApi call: the request built from the method's annotations and arguments.
     */
    private static final class ApiCall<T> implements ResponseMarker<T> {
        /**
         * Set once in the constructor and read by enqueue on the calling thread, before the task
         * is queued.
         */
        final ApiRequest request;

        ApiCall(ApiRequest request) {
            this.request = request;
        }
    }

    private <T> void enqueue(ResponseMarker<T> call, final Callback<? super T> callback) {
        // The cast holds only for markers created by mApi's proxy. The request is taken out here,
        // before the background task starts.
        final ApiRequest request = ((ApiCall<T>) call).request;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // Requests with a JSON body get the JSON content type; all others get the form
                    // type.
                    HttpClient.Response response = HttpClient.execute(request.getHttpMethod(), request.getFullUrl(),
                            request.getBody(), request.isJsonBody() ? HttpClient.CONTENT_TYPE_JSON : HttpClient.CONTENT_TYPE_FORM,
                            null, 0);
                    // Failures are raised as IOException so that every failure path, including the
                    // mapper's, ends in the one catch below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code + " for " + request.getFullUrl());
                    }
                    result = JsonMapper.fromJson(response.body, request.getResultClass());
                    // A body that the mapper turns into null counts as a failure rather than a
                    // null result.
                    if (result == null) {
                        throw new IOException("unreadable answer from " + request.getFullUrl());
                    }
                } catch (Exception e) {
                    // The error is logged first, then reported. The task returns, so onFinish is
                    // never called after onException.
                    ErrorLogger.logException(e);
                    callback.onException(e);
                    return;
                }
                // Called outside the try, so an exception from the callback's own onFinish is not
                // turned into onException; it escapes on the pool thread.
                callback.onFinish(result);
            }
        });
    }

    private ApiServiceMethod serviceMethod(Method method) {
        synchronized (mServiceMethods) {
            // serverConfig() runs first inside the same lock, which Java lets a thread re-enter. A
            // host switch therefore clears the cache before the lookup, and the method is rebuilt
            // for the new config.
            ServerConfig config = serverConfig();
            ApiServiceMethod serviceMethod = mServiceMethods.get(method);
            if (serviceMethod == null) {
                serviceMethod = new ApiServiceMethod.ServiceMethodBuilder(config, method).build();
                mServiceMethods.put(method, serviceMethod);
            }
            return serviceMethod;
        }
    }

    /**
     * The debug or the release server, as the settings say now. A switch drops the built
     * methods, which hold the config.
     */
    private ServerConfig serverConfig() {
        synchronized (mServiceMethods) {
            // Read anew on every call, so flipping the debug setting takes effect on the next
            // request built.
            String host = UserManager.isDebugService() ? DEBUG_HOST : HOST;
            // A config is built on first use and again whenever the chosen host differs from the
            // one it was made for.
            if (mServerConfig == null || !host.equals(mServerHost)) {
                mServerConfig = new ServerConfig(host);
                mServerHost = host;
                mServiceMethods.clear();
            }
            return mServerConfig;
        }
    }

    /**
     * The scheme and host of the API, without a trailing "/".
     */
    private String origin() {
        String base = serverConfig().getBaseUrl();
        if (base.endsWith(API_PATH)) {
            base = base.substring(0, base.length() - API_PATH.length());
        }
        // A loop, so every trailing slash is removed, not just one.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private String cv() {
        return SDK_VERSION;
    }

    private String ci() {
        // A missing client id is sent as "".
        return nullToEmpty(mClientId);
    }

    private String appId() {
        String appId = mAppId;
        // An empty or null stored app id falls back to UserManager.getAppId(), and a null fallback
        // becomes "".
        return TextUtils.isEmpty(appId) ? nullToEmpty(UserManager.getAppId()) : appId;
    }

    private String subChannel() {
        return nullToEmpty(mSubChannel);
    }

    private String deviceId() {
        // The device_id field carries UserManager's session key.
        return nullToEmpty(UserManager.getInstance().getSessionKey());
    }

    private String userToken() {
        return nullToEmpty(UserManager.getInstance().getAccessToken());
    }

    private int sceneType() {
        // An int passed straight through, so requests carry whatever UserManager holds at call
        // time.
        return UserManager.getInstance().getSceneType();
    }

    private String mumuUuid() {
        return nullToEmpty(DeviceInfo.getPlayerUuid());
    }

    /**
     * What device_init learns of the device.
     */
    private String deviceInfo() {
        // Each value passes through nullToEmpty, so a missing device detail is sent as "" rather
        // than left out.
        JSONObject json = new JSONObject();
        try {
            json.put("device_name", nullToEmpty(DeviceInfo.getDeviceName()));
            json.put("os_version", nullToEmpty(Build.VERSION.RELEASE));
            json.put("android_id", nullToEmpty(DeviceInfo.getAndroidId(MuMuApiImpl.getApplication())));
            json.put("app_version", nullToEmpty(DeviceInfo.getAppVersion()));
            json.put("emulator_version", nullToEmpty(DeviceInfo.getEmulatorVersion()));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return json.toString();
    }

    /**
     * The register sign: hex HMAC-SHA1 of app id + timestamp + mumu uuid under the app key; "" when
     * no app key is stored.
     */
    private static String sign(String appId, int timestamp, String mumuUuid) {
        // The key is read from preferences on every call, so a key stored later is used by the
        // next registration.
        String appKey = MuMuApiImpl.getApplication()
                .getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE)
                .getString("mumu_app_key", "");
        if (TextUtils.isEmpty(appKey)) {
            return "";
        }
        // The three values are joined with no separator: e.g. app id "12", timestamp 345 and uuid
        // "u" make "12345u", which is hashed and written as hex.
        return ByteCodec.toHex(ByteCodec.hmacSha1((appId + timestamp + mumuUuid).getBytes(UTF_8), appKey.getBytes(UTF_8)));
    }

    /**
     * "6.00" gives 600; text that is not a number gives 0.
     */
    private static int toFen(String priceText) {
        try {
            // Surrounding spaces are trimmed first. intValue drops any fraction after scaling:
            // e.g. "6.005" gives 600.5 and then 600. A null text throws inside the try and also
            // gives 0.
            return new BigDecimal(priceText.trim()).multiply(new BigDecimal(100)).intValue();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+"; a null value is encoded as
            // "".
            return URLEncoder.encode(nullToEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not reached in practice.
            return "";
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
