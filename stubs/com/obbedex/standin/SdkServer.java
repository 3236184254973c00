/*
 * Stands in for the SDK's own server: sign-in, accounts, billing, config and the user-center web
 * pages under <origin>/api/v1/ and <origin>/h5/, the pay-order service under <origin>/sdk/apps/,
 * and the files it hands out (WeChat QR codes, ad images, menu icons, the update package).
 * Every answer is computed from the request and the server's own state. Orders stay unpaid until
 * a test calls markOrderPaid (or markOrderFailed / markOrderExpired).
 * The SDK reaches it through the system property mumu.sdk.server = origin().
 */
package com.obbedex.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbedex.services.external.hex.ErrorLogger;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SdkServer extends LoopbackServer {

    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PAID = 4;

    private static final String API = "/api/v1/";
    private static final int PAY_PSW_CHANCES = 5;
    private static final int MESSAGE_PAGE = 4;
    private static final int MATRIX_OK = 1000;
    /** VIP levels by the total paid, in yuan. */
    private static final int[] VIP_STEPS = {0, 6, 100, 500, 2000, 5000};
    private static final String[] PAY_KEYS = {"payment_alipay_app", "payment_alipay_qrcode",
            "payment_weixin_qrcode", "payment_weixin_h5", "payment_sdk_coin"};
    private static final String[] PAY_NAMES = {"支付宝", "支付宝扫码", "微信扫码", "微信支付", "平台币"};
    private static final String BRIDGE_JS = "<script>function callSdk(m){var a=[];"
            + "for(var i=1;i<arguments.length;i++){a.push(arguments[i]);}"
            + "return prompt('MumuSDKJsBridge',JSON.stringify({method:m,args:a}));}</script>";

    private final SecureRandom mRandom = new SecureRandom();
    private final Object mLock = new Object();

    private final Map<String, String> mApps = new HashMap<>();
    private final Map<String, Device> mDevices = new HashMap<>();
    private final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Ticket> mTickets = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<String, WxQr> mQrs = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, ExchangeCode> mExchangeCodes = new HashMap<>();
    private final List<Popup> mPopups = new ArrayList<>();
    private final List<String> mAdLinks = new ArrayList<>();
    private final List<String> mFeedbacks = new ArrayList<>();
    private final List<int[]> mCoinChoices = new ArrayList<>();
    private final Set<String> mDisabledPayKeys = new HashSet<>();

    private int mNextUid = 10001;
    private int mNextId = 1;
    private int mNextMessageId = 1;
    private String mLastQrTicket;
    private String mLastOrderId;
    private String mLastTicket;

    private int mHeartbeatTtl = 120;
    private long mAgreementTime;
    private String mAgreementText = "";
    private int mOnlineInterval = 300;
    private int mEventReportInterval = 60;
    private String mContacts = "";
    private String mFeedbackType = "";
    private String mFeedbackContent = "";
    private int mExchangeRate = 100;
    private int mCustomChoiceId = 99;
    private String mRechargeTips = "";
    private String mDefaultPayKey = "payment_alipay_qrcode";
    private boolean mRechargeActivity;
    private Update mUpdate;
    private Retention mRetention;

    private SdkServer() throws IOException {
        // The recharge choices: {choice_id, coin, price in fen}.
        int[] prices = {600, 3000, 6800, 12800, 32800, 64800};
        for (int i = 0; i < prices.length; i++) {
            mCoinChoices.add(new int[]{i + 1, prices[i] * mExchangeRate / 100, prices[i]});
        }
    }

    // ------------------------------------------------------------------ test-facing API

    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer();
            server.listen(server.new RootHandler());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1", e);
        }
    }

    /** Registers an app; calls naming another app_id are refused with 1001. */
    public void addApp(String appId, String appKey) {
        synchronized (mLock) {
            mApps.put(appId, appKey);
        }
    }

    /** The last SMS code the server sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (mLock) {
            return mSmsCodes.get(mobile);
        }
    }

    /** Creates an account as a registration would; returns its uid. mobile or password may be null. */
    public int createUser(String mobile, String password) {
        synchronized (mLock) {
            Account a = newAccount();
            a.mobile = mobile == null ? "" : mobile;
            a.password = password == null ? "" : password;
            return a.uid;
        }
    }

    /** The uid behind a user_token or game_token the server minted, or 0. */
    public int uidOfToken(String token) {
        synchronized (mLock) {
            for (Session s : mSessions.values()) {
                if (s.token.equals(token) || s.gameToken.equals(token)) {
                    return s.uid;
                }
            }
            return 0;
        }
    }

    /** The uid behind a mobile number, or 0. */
    public int uidOfMobile(String mobile) {
        synchronized (mLock) {
            Account a = byMobile(mobile);
            return a == null ? 0 : a.uid;
        }
    }

    public String platformToken(int uid) {
        synchronized (mLock) {
            return account(uid).platformToken;
        }
    }

    public boolean isLoggedIn(int uid) {
        synchronized (mLock) {
            for (Session s : mSessions.values()) {
                if (s.uid == uid) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setCoins(int uid, int coins) {
        synchronized (mLock) {
            account(uid).coins = coins;
        }
    }

    public int coins(int uid) {
        synchronized (mLock) {
            return account(uid).coins;
        }
    }

    public void setPayPassword(int uid, String payPassword) {
        synchronized (mLock) {
            Account a = account(uid);
            a.payPassword = payPassword == null ? "" : payPassword;
            a.payErrors = 0;
        }
    }

    public String password(int uid) {
        synchronized (mLock) {
            return account(uid).password;
        }
    }

    public String mobile(int uid) {
        synchronized (mLock) {
            return account(uid).mobile;
        }
    }

    public String wechatId(int uid) {
        synchronized (mLock) {
            return account(uid).wxId;
        }
    }

    /** Binds a WeChat id to an account, as a finished WeChat bind would. */
    public void bindWechat(int uid, String wxId) {
        synchronized (mLock) {
            account(uid).wxId = wxId == null ? "" : wxId;
        }
    }

    /** Logins of this account from a device it has not verified on answer 3001 (second verify). */
    public void setSecondVerify(int uid, boolean required, boolean cancelable) {
        synchronized (mLock) {
            Account a = account(uid);
            a.secondVerify = required;
            a.verifyCancelable = cancelable;
            a.trustedDevices.clear();
        }
    }

    /**
     * Does what the second-verify page does when the user confirms: proof is the SMS code sent to
     * the account's mobile (see sendSecondVerifyCode), or the password for an account without one.
     * Returns the JSON the page hands to the bridge's onVerify: the login answer, or an error.
     */
    public String submitSecondVerify(String ticket, String proof) {
        synchronized (mLock) {
            return completeVerify(ticket, proof).toString();
        }
    }

    /** What the second-verify page's "send code" button does; returns the code sent. */
    public String sendSecondVerifyCode(String ticket) {
        synchronized (mLock) {
            Ticket t = mTickets.get(ticket);
            if (t == null || !"second_verify".equals(t.purpose)) {
                return null;
            }
            Account a = account(t.uid);
            return a.mobile.isEmpty() ? null : issueCode(a.mobile);
        }
    }

    /** The last ticket the server issued (register, verify or second-verify). */
    public String lastTicket() {
        synchronized (mLock) {
            return mLastTicket;
        }
    }

    /** The last WeChat QR ticket the server issued. */
    public String lastQrTicket() {
        synchronized (mLock) {
            return mLastQrTicket;
        }
    }

    /** Marks a WeChat QR ticket scanned and confirmed by the WeChat user wxId. */
    public boolean confirmQrScan(String ticket, String wxId) {
        synchronized (mLock) {
            WxQr q = mQrs.get(ticket);
            if (q == null || q.expired || wxId == null || wxId.isEmpty()) {
                return false;
            }
            q.wxId = wxId;
            return true;
        }
    }

    public void expireQr(String ticket) {
        synchronized (mLock) {
            WxQr q = mQrs.get(ticket);
            if (q != null) {
                q.expired = true;
            }
        }
    }

    public String lastOrderId() {
        synchronized (mLock) {
            return mLastOrderId;
        }
    }

    /** The id of the newest order (of any kind) carrying this app_orderid, or null. */
    public String orderIdByAppOrderId(String appOrderId) {
        synchronized (mLock) {
            String found = null;
            for (Order o : mOrders.values()) {
                if (appOrderId != null && appOrderId.equals(o.appOrderId)) {
                    found = o.id;
                }
            }
            return found;
        }
    }

    /** 1 unpaid, 2 expired, 3 failed, 4 paid; 0 for an unknown order. */
    public int orderStatus(String orderId) {
        synchronized (mLock) {
            Order o = mOrders.get(orderId);
            return o == null ? 0 : o.status;
        }
    }

    public boolean markOrderPaid(String orderId) {
        return setOrderStatus(orderId, STATUS_PAID);
    }

    public boolean markOrderFailed(String orderId) {
        return setOrderStatus(orderId, STATUS_FAILED);
    }

    public boolean markOrderExpired(String orderId) {
        return setOrderStatus(orderId, STATUS_EXPIRED);
    }

    /** The answer of other/check_update for game_version_code below versionCode. */
    public void setUpdate(String versionName, long versionCode, String tips, byte[] apk) {
        synchronized (mLock) {
            if (apk == null) {
                mUpdate = null;
                return;
            }
            Update u = new Update();
            u.versionName = versionName;
            u.versionCode = versionCode;
            u.tips = tips == null ? "" : tips;
            u.bytes = apk.clone();
            u.md5 = hex(digest("MD5", u.bytes));
            mUpdate = u;
        }
    }

    /** A privacy agreement newer than what the client saw: last_show_time (ms) and its text. */
    public void setAgreement(long lastShowTime, String text) {
        synchronized (mLock) {
            mAgreementTime = lastShowTime;
            mAgreementText = text == null ? "" : text;
        }
    }

    public void setServiceConfig(int onlineInterval, int eventReportInterval, String contacts,
                                 String feedbackType, String feedbackContent) {
        synchronized (mLock) {
            mOnlineInterval = onlineInterval;
            mEventReportInterval = eventReportInterval;
            mContacts = contacts == null ? "" : contacts;
            mFeedbackType = feedbackType == null ? "" : feedbackType;
            mFeedbackContent = feedbackContent == null ? "" : feedbackContent;
        }
    }

    public void setHeartbeatTtl(int seconds) {
        synchronized (mLock) {
            mHeartbeatTtl = seconds;
        }
    }

    /** The pay method picked first on the pay page, and whether a method is offered. */
    public void setDefaultPayMethod(String key) {
        synchronized (mLock) {
            mDefaultPayKey = key;
        }
    }

    public void setPayMethodEnabled(String key, boolean enabled) {
        synchronized (mLock) {
            if (enabled) {
                mDisabledPayKeys.remove(key);
            } else {
                mDisabledPayKeys.add(key);
            }
        }
    }

    /** Makes the account a minor: minutes of play a day, caps per order and per month (fen). */
    public void setMinor(int uid, int dailyMinutes, int perOrderCap, int monthCap) {
        synchronized (mLock) {
            Account a = account(uid);
            a.minorDailyMinutes = dailyMinutes;
            a.minorOrderCap = perOrderCap;
            a.minorMonthCap = monthCap;
        }
    }

    public long playedMillisToday(int uid) {
        synchronized (mLock) {
            Account a = account(uid);
            return today().equals(a.playDay) ? a.playedMs : 0;
        }
    }

    /** Adds an unread message; returns its id. */
    public int addMessage(int uid, String title, String content, int msgType) {
        synchronized (mLock) {
            Message m = new Message();
            m.id = mNextMessageId++;
            m.title = title;
            m.content = content == null ? "" : content;
            m.type = msgType;
            m.created = now();
            account(uid).messages.add(m);
            return m.id;
        }
    }

    public boolean isMessageRead(int uid, int id) {
        synchronized (mLock) {
            for (Message m : account(uid).messages) {
                if (m.id == id) {
                    return m.read;
                }
            }
            return false;
        }
    }

    /** Gives the account a gift pack; returns its redeem code (sn). Times in seconds. */
    public String addGift(int uid, String name, String content, String instructions,
                          long beginUseTime, long expiredTime) {
        synchronized (mLock) {
            Gift g = new Gift();
            g.id = "G" + (mNextId++);
            g.name = name;
            g.content = content == null ? "" : content;
            g.instructions = instructions == null ? "" : instructions;
            g.begin = beginUseTime;
            g.expired = expiredTime;
            g.sn = randomCode(12);
            account(uid).gifts.add(g);
            return g.sn;
        }
    }

    /** Gives the account a coupon (amounts in fen, expiry in seconds); returns user_coupon_id. */
    public String addCoupon(int uid, String name, int par, int threshold, long expiredTime) {
        synchronized (mLock) {
            return newCoupon(account(uid), name, par, threshold, expiredTime).id;
        }
    }

    public int couponStatus(int uid, String couponId) {
        synchronized (mLock) {
            Coupon c = coupon(account(uid), couponId);
            return c == null ? 0 : c.status();
        }
    }

    /** An exchange code that turns into such a coupon once. */
    public void addExchangeCode(String code, String name, int par, int threshold, long expiredTime) {
        synchronized (mLock) {
            ExchangeCode e = new ExchangeCode();
            e.name = name;
            e.par = par;
            e.threshold = threshold;
            e.expired = expiredTime;
            mExchangeCodes.put(code, e);
        }
    }

    /** Gives the account a gift card (fen, seconds); returns card_no. */
    public String addGiftCard(int uid, String name, int faceValue, int balance, long validStart,
                              long validEnd) {
        synchronized (mLock) {
            GiftCard c = new GiftCard();
            c.cardNo = "GC" + (mNextId++) + randomCode(6);
            c.name = name;
            c.face = faceValue;
            c.balance = balance;
            c.start = validStart;
            c.end = validEnd;
            account(uid).cards.add(c);
            return c.cardNo;
        }
    }

    public int giftCardBalance(int uid, String cardNo) {
        synchronized (mLock) {
            GiftCard c = card(account(uid), cardNo);
            return c == null ? -1 : c.balance;
        }
    }

    /** A popup page (shown by popups/info until the user opts out); returns its id. */
    public String addPopup(String title, String text, String link) {
        synchronized (mLock) {
            Popup p = new Popup();
            p.id = "P" + (mNextId++);
            p.title = title;
            p.text = text == null ? "" : text;
            p.link = link == null ? "" : link;
            mPopups.add(p);
            return p.id;
        }
    }

    /** Takes a popup down for everyone (a test's clean-up: later logins see no popup). */
    public void removePopup(String popupId) {
        synchronized (mLock) {
            for (Iterator<Popup> it = mPopups.iterator(); it.hasNext(); ) {
                if (it.next().id.equals(popupId)) {
                    it.remove();
                }
            }
        }
    }

    public boolean isPopupHidden(int uid, String popupId) {
        synchronized (mLock) {
            return account(uid).hiddenPopups.contains(popupId);
        }
    }

    /** An ad for the quit dialog, linking to link; its image is served by this server. */
    public void addAd(String link) {
        synchronized (mLock) {
            mAdLinks.add(link);
        }
    }

    /** The next pay-cancel retention answer: type 1/2 coupon, 3 time; prices in fen. */
    public void setRetentionOffer(int type, String title, String couponName, int par, double discount,
                                  int orderPrice) {
        synchronized (mLock) {
            Retention r = new Retention();
            r.type = type;
            r.title = title;
            r.couponName = couponName;
            r.par = par;
            r.discount = discount;
            r.orderPrice = orderPrice;
            mRetention = r;
        }
    }

    /** Takes the retention offer down: later cancels get none. */
    public void clearRetentionOffer() {
        synchronized (mLock) {
            mRetention = null;
        }
    }

    /** Feedback received, each as "uid|mobile|content". */
    public List<String> feedbacks() {
        synchronized (mLock) {
            return new ArrayList<>(mFeedbacks);
        }
    }

    // ------------------------------------------------------------------ state

    private static class Device {
        String id;
        String appId;
        String ci;
        String key;
    }

    private static class Account {
        int uid;
        String nick;
        String mobile = "";
        String password = "";
        String payPassword = "";
        int payErrors;
        String wxId = "";
        int coins;
        String platformToken;
        boolean secondVerify;
        boolean verifyCancelable = true;
        final Set<String> trustedDevices = new HashSet<>();
        int minorDailyMinutes = -1;
        int minorOrderCap;
        int minorMonthCap;
        String playDay = "";
        long playedMs;
        final Set<String> seenSn = new HashSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<GiftCard> cards = new ArrayList<>();
        final List<Gift> gifts = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Set<String> hiddenPopups = new HashSet<>();
        boolean retentionUsed;
    }

    private static class Session {
        String token;
        int uid;
        String appId;
        String deviceId;
        String gameUid;
        String gameToken;
        String matrixToken;
        final Map<String, Long> beats = new HashMap<>();
    }

    private static class Ticket {
        String id;
        String purpose;
        int uid;
        String mobile = "";
        boolean register;
        String appId;
        String deviceId;
        String sessionToken;
        boolean refreshGame;
    }

    private static class WxQr {
        String ticket;
        String purpose;
        String type = "";
        int uid;
        String wxId;
        boolean expired;
        boolean used;
    }

    private static class Order {
        String id;
        String kind;
        int uid;
        String appId;
        String appOrderId = "";
        String productId = "";
        String productName = "";
        int productCount = 1;
        double productPrice;
        int priceFen;
        int coins;
        int recharge;
        int status = STATUS_UNPAID;
        long created;
        String payMethod = "";
        String payMode = "";
        String notifyUrl = "";
        String currency = "CNY";
        String orderInfo = "";
        JSONArray giftCards;
        List<String> couponIds = new ArrayList<>();
    }

    private static class Coupon {
        String id;
        String name;
        int par;
        int threshold;
        long expired;
        boolean used;

        int status() {
            if (used) {
                return 2;
            }
            return expired > 0 && expired < now() ? 3 : 1;
        }
    }

    private static class ExchangeCode {
        String name;
        int par;
        int threshold;
        long expired;
        boolean used;
    }

    private static class GiftCard {
        String cardNo;
        String name;
        int face;
        int balance;
        long start;
        long end;

        boolean usable() {
            long t = now();
            return balance > 0 && start <= t && (end == 0 || t <= end);
        }
    }

    private static class Gift {
        String id;
        String name;
        String sn;
        String instructions;
        String content;
        long begin;
        long expired;
        boolean seen;
    }

    private static class Message {
        int id;
        String title;
        String content;
        int type;
        long created;
        boolean read;
    }

    private static class Popup {
        String id;
        String title;
        String text;
        String link;
    }

    private static class Update {
        String versionName;
        long versionCode;
        String tips;
        byte[] bytes;
        String md5;
    }

    private static class Retention {
        int type;
        String title;
        String couponName;
        int par;
        double discount;
        int orderPrice;
    }

    /** An early answer with an error code. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: query, form or JSON body merged into params. */
    private static class Req {
        String method;
        String path;
        String body = "";
        Headers headers;
        JSONObject json;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int integer(String key) {
            return (int) dbl(key);
        }

        double dbl(String key) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JSONArray array(String key) {
            if (json != null && json.optJSONArray(key) != null) {
                return json.optJSONArray(key);
            }
            String v = str(key).trim();
            if (v.startsWith("[")) {
                try {
                    return new JSONArray(v);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }
    }

    // ------------------------------------------------------------------ transport

    private class RootHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Req r = read(ex);
                if (r.path.startsWith(API)) {
                    JSONObject answer;
                    synchronized (mLock) {
                        answer = api(r);
                    }
                    send(ex, 200, "application/json; charset=utf-8", answer.toString());
                } else if (r.path.startsWith("/sdk/apps/")) {
                    JSONObject answer;
                    synchronized (mLock) {
                        answer = matrix(r);
                    }
                    send(ex, 200, "application/json; charset=utf-8", answer.toString());
                } else if (r.path.startsWith("/files/")) {
                    file(ex, r);
                } else {
                    String html;
                    synchronized (mLock) {
                        html = page(r);
                    }
                    if (html == null) {
                        send(ex, 404, "text/plain; charset=utf-8", "not found: " + r.path);
                    } else if (html.startsWith("{")) {
                        send(ex, 200, "application/json; charset=utf-8", html);
                    } else {
                        send(ex, 200, "text/html; charset=utf-8", html);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
            } finally {
                ex.close();
            }
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.headers = ex.getRequestHeaders();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        r.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = r.header("Content-Type").toLowerCase(Locale.ROOT);
        if (!r.body.isEmpty()) {
            if (type.contains("json") || r.body.trim().startsWith("{")) {
                try {
                    r.json = new JSONObject(r.body);
                    Iterator<String> keys = r.json.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        Object v = r.json.opt(k);
                        if (v != null && v != JSONObject.NULL) {
                            r.params.put(k, String.valueOf(v));
                        }
                    }
                } catch (JSONException e) {
                    r.json = null;
                }
            } else {
                parseForm(r.body, r.params);
            }
        }
        String cookie = r.header("Cookie");
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ------------------------------------------------------------------ API dispatch

    private JSONObject api(Req r) {
        String p = r.path.substring(API.length());
        try {
            switch (p) {
                case "other/user_agreement/config":
                    return agreementConfig();
                case "device_init":
                    return deviceInit(r);
                case "user/info":
                    return userInfo(r);
                case "other/get_configs":
                    return configs(r);
                case "other/check_update":
                    return checkUpdate(r);
                case "login/to_game":
                    return loginToGame(r);
                case "login/by_psw":
                    return loginByPassword(r);
                case "login/by_pa_token":
                    return loginByPaToken(r);
                case "login/by_mobile":
                    return loginByMobile(r);
                case "register/quick/with_psw":
                    return registerQuick(r);
                case "register/mobile_bind":
                    return registerMobileBind(r);
                case "register/mobile_bind/skip":
                    return skipMobileBind(r);
                case "login/log_out":
                    return logOut(r);
                case "login/with_weixin/get_qr_code":
                    client(r);
                    return qrAnswer(newQr("login", "", 0));
                case "login/with_weixin":
                    return loginWithWeixin(r);
                case "login/get_web_token":
                    return webToken(r);
                case "login/password/change_by_mobile_code":
                    return passwordByMobile(r);
                case "mibao/mobile/code":
                    return mibaoCode(r);
                case "mibao/mobile/verify":
                    return mibaoVerify(r);
                case "user/mobile/code":
                    return userMobileCode(r);
                case "user/mobile/verify":
                    return userMobileVerify(r);
                case "user/mobile_bind":
                    return userMobileBind(r);
                case "user/mobile_change":
                    return userMobileChange(r);
                case "user/password/check":
                    return passwordCheck(r);
                case "user/password/set":
                    return passwordSet(r);
                case "user/password/change_by_old":
                    return passwordByOld(r);
                case "user/password/change_by_mobile_code":
                    return passwordByUserCode(r);
                case "user/password/change_by_ticket":
                    return passwordByTicket(r);
                case "user/pay_password/check":
                    return payPasswordCheck(r);
                case "user/pay_password/change":
                    return payPasswordChange(r);
                case "user/weixin/bind/qrcode/gen":
                    return wxBindQr(r);
                case "user/weixin/bind/result/get":
                    return wxBindResult(r);
                case "user/weixin/qrcode/gen":
                    return wxVerifyQr(r);
                case "user/weixin/verify/ticket/get":
                    return wxVerifyTicket(r);
                case "user/weixin/unbind":
                    return wxUnbind(r);
                case "user/messages":
                    return messages(r);
                case "user/gifts":
                    return gifts(r);
                case "user/coupons":
                    return coupons(r);
                case "user/notifications":
                    return notifications(r);
                case "user/game/heartbeat":
                    return heartbeat(r);
                case "screen_time/update":
                    return screenTimeUpdate(r);
                case "screen_time/consume":
                    return screenTimeConsume(r);
                case "popups/info":
                    return popupInfo(r);
                case "popups/not_show":
                    return popupHide(r);
                case "other/get_ads":
                    return ads(r);
                case "other/feedback":
                    return feedback(r);
                case "other/feedback/link":
                    session(r);
                    return put(reply(0, "ok"), "type", mFeedbackType);
                case "exchange_code/exchange":
                    return exchangeCode(r);
                case "get_pay_methods":
                    return payMethods(r);
                case "coupons/order_choice":
                    return couponChoice(r);
                case "coupons/order_choice_list":
                    return couponChoiceList(r);
                case "gift_card/order_choice_list":
                    return giftCardChoice(r);
                case "gift_card/cal_usage":
                    return giftCardUsage(r);
                case "order/payment/close":
                    session(r);
                    return reply(0, "ok");
                case "order/payment/retention":
                    return retention(r);
                case "wallet/coin/choices":
                    return coinChoices(r);
                case "wallet/configs":
                    return walletConfigs(r);
                case "wallet/coin/recharge/order/create":
                    return rechargeOrder(r);
                case "wallet/coin/pay/order/create":
                    return coinPayOrder(r);
                case "wallet/coin/mix/pay/order/create":
                    return mixPayOrder(r);
                case "wallet/coin/pay/order/status":
                    return coinOrderStatus(r);
                case "wallet/coin/order/history":
                    return history(r, true);
                case "wallet/order/history":
                    return history(r, false);
                default:
                    return reply(1001, "unknown path " + p);
            }
        } catch (Refusal e) {
            return reply(e.code, e.getMessage());
        }
    }

    // ------------------------------------------------------------------ common checks

    private String checkApp(Req r) {
        String appId = r.str("app_id");
        if (appId.isEmpty() || !mApps.containsKey(appId)) {
            throw new Refusal(1001, "app_id 无效");
        }
        return appId;
    }

    /** app_id known, device_id issued by device_init, ci the one the device was bound with. */
    private Device client(Req r) {
        checkApp(r);
        Device d = mDevices.get(r.str("device_id"));
        if (d == null || !d.appId.equals(r.str("app_id"))) {
            throw new Refusal(1008, "设备未初始化");
        }
        if (!d.ci.equals(r.str("ci"))) {
            throw new Refusal(1006, "客户端标识已变更");
        }
        return d;
    }

    private Session session(Req r) {
        client(r);
        Session s = mSessions.get(r.str("user_token"));
        if (s == null || !s.appId.equals(r.str("app_id"))) {
            throw new Refusal(4001, "登录已失效，请重新登录");
        }
        return s;
    }

    private Account account(int uid) {
        Account a = mAccounts.get(uid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        return a;
    }

    private Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Account a : mAccounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byWx(String wxId) {
        for (Account a : mAccounts.values()) {
            if (!a.wxId.isEmpty() && a.wxId.equals(wxId)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = mNextUid++;
        a.nick = "玩家" + a.uid;
        a.platformToken = token();
        mAccounts.put(a.uid, a);
        return a;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private String issueCode(String mobile) {
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(mobile, code);
        return code;
    }

    /** The code must be the last one sent to the mobile; a used code is gone. */
    private void takeCode(String mobile, String code) {
        String sent = mSmsCodes.get(mobile);
        if (code.isEmpty() || sent == null || !sent.equals(code)) {
            throw new Refusal(1001, "验证码错误");
        }
        mSmsCodes.remove(mobile);
    }

    private Ticket newTicket(String purpose, int uid) {
        Ticket t = new Ticket();
        t.id = token();
        t.purpose = purpose;
        t.uid = uid;
        mTickets.put(t.id, t);
        mLastTicket = t.id;
        return t;
    }

    /** A ticket of this purpose (or purpose prefix) for this uid, used up. */
    private Ticket takeTicket(String id, String purposePrefix, int uid) {
        Ticket t = mTickets.get(id);
        if (t == null || !t.purpose.startsWith(purposePrefix) || (uid != 0 && t.uid != uid)) {
            throw new Refusal(1001, "凭证无效或已过期");
        }
        mTickets.remove(id);
        return t;
    }

    // ------------------------------------------------------------------ config, device

    private JSONObject agreementConfig() {
        JSONObject o = reply(0, "ok");
        put(o, "last_show_time", mAgreementTime);
        put(o, "privacy_url", mOrigin + "/h5/user_agreement");
        put(o, "content", "<p>" + esc(mAgreementText) + "</p>");
        return o;
    }

    private JSONObject deviceInit(Req r) {
        String appId = checkApp(r);
        String ci = r.str("ci");
        if (ci.isEmpty()) {
            throw new Refusal(1007, "缺少客户端标识");
        }
        String id = "d" + hex(digest("SHA-1", (appId + "|" + r.str("device_info") + "|"
                + r.str("player_uuid")).getBytes(StandardCharsets.UTF_8))).substring(0, 20);
        Device d = mDevices.get(id);
        if (d == null) {
            d = new Device();
            d.id = id;
            d.appId = appId;
            d.key = token();
            mDevices.put(id, d);
        }
        d.ci = ci;
        JSONObject o = reply(0, "ok");
        put(o, "device_id", d.id);
        put(o, "device_key", d.key);
        return o;
    }

    private JSONObject configs(Req r) {
        client(r);
        JSONObject o = reply(0, "ok");
        put(o, "online_interval", mOnlineInterval);
        JSONObject config = new JSONObject();
        put(config, "feedback", obj("type", mFeedbackType, "content", mFeedbackContent));
        put(config, "contacts", mContacts);
        put(config, "event_report_interval", mEventReportInterval);
        put(o, "config", config);
        return o;
    }

    /** Needs only a known app: the client asks at init, before it has a device id. */
    private JSONObject checkUpdate(Req r) {
        checkApp(r);
        JSONObject o = reply(0, "ok");
        Update u = mUpdate;
        if (u == null || u.versionCode <= r.dbl("game_version_code")) {
            put(o, "need_update", false);
            return o;
        }
        put(o, "need_update", true);
        JSONObject info = new JSONObject();
        put(info, "url", mOrigin + "/files/update/" + u.versionCode + ".apk");
        put(info, "md5", u.md5);
        put(info, "tips", u.tips);
        put(info, "version_name", u.versionName);
        put(info, "version_code", u.versionCode);
        put(info, "size", (long) u.bytes.length);
        put(o, "update_info", info);
        return o;
    }

    // ------------------------------------------------------------------ login

    private Session newSession(Account a, String appId, String deviceId) {
        Session s = new Session();
        s.token = token();
        s.uid = a.uid;
        s.appId = appId;
        s.deviceId = deviceId;
        s.gameUid = "G" + a.uid;
        s.gameToken = token();
        s.matrixToken = token();
        mSessions.put(s.token, s);
        return s;
    }

    /** The login answer, or 3001 when the account must verify on this device first. */
    private JSONObject finishLogin(Account a, Req r, boolean register, Session keep) {
        String appId = r.str("app_id");
        String deviceId = r.str("device_id");
        if (a.secondVerify && !a.trustedDevices.contains(deviceId)) {
            Ticket t = newTicket("second_verify", a.uid);
            t.register = register;
            t.appId = appId;
            t.deviceId = deviceId;
            JSONObject o;
            if (!a.verifyCancelable) {
                // Not cancelable: the session exists already and the answer carries it.
                Session s = keep != null ? keep : newSession(a, appId, deviceId);
                if (keep != null) {
                    keep.gameToken = token();
                }
                t.sessionToken = s.token;
                o = loginAnswer(3001, "请完成身份验证", a, s, register);
            } else {
                t.sessionToken = keep == null ? null : keep.token;
                t.refreshGame = keep != null;
                o = reply(3001, "请完成身份验证");
            }
            put(o, "url", mOrigin + "/h5/verify");
            put(o, "ticket", t.id);
            put(o, "cancelable", a.verifyCancelable);
            return o;
        }
        Session s = keep != null ? keep : newSession(a, appId, deviceId);
        if (keep != null) {
            keep.gameToken = token();
        }
        return loginAnswer(0, "登录成功", a, s, register);
    }

    private JSONObject loginAnswer(int code, String msg, Account a, Session s, boolean register) {
        JSONObject o = reply(code, msg);
        put(o, "uid", a.uid);
        put(o, "nick_name", a.nick);
        put(o, "user_token", s.token);
        put(o, "platform_token", a.platformToken);
        put(o, "game_token", s.gameToken);
        put(o, "game_uid", s.gameUid);
        put(o, "matrix_token", s.matrixToken);
        put(o, "register", register);
        put(o, "bind_mobile", !a.mobile.isEmpty());
        put(o, "set_psw", !a.password.isEmpty());
        put(o, "bind_wechat", !a.wxId.isEmpty());
        String q = "?user_token=" + encode(s.token);
        JSONObject urls = new JSONObject();
        put(urls, "entry_url", mOrigin + "/h5/entry" + q);
        put(urls, "wallet_url", mOrigin + "/h5/wallet" + q);
        put(urls, "vip_url", mOrigin + "/h5/vip" + q);
        put(urls, "coupon_url", mOrigin + "/h5/coupon" + q);
        put(urls, "gift_url", mOrigin + "/h5/gift" + q);
        put(o, "web_url_map", urls);
        return o;
    }

    /** The second-verify page's confirm: proof is the SMS code, or the password without a mobile. */
    private JSONObject completeVerify(String ticketId, String proof) {
        Ticket t = mTickets.get(ticketId);
        if (t == null || !"second_verify".equals(t.purpose)) {
            return reply(1001, "凭证无效或已过期");
        }
        Account a = account(t.uid);
        proof = proof == null ? "" : proof;
        if (!a.mobile.isEmpty()) {
            String sent = mSmsCodes.get(a.mobile);
            if (sent == null || !sent.equals(proof)) {
                return reply(1001, "验证码错误");
            }
            mSmsCodes.remove(a.mobile);
        } else if (!a.password.isEmpty() && !a.password.equals(proof)) {
            return reply(1001, "密码错误");
        }
        mTickets.remove(ticketId);
        a.trustedDevices.add(t.deviceId);
        Session s = t.sessionToken == null ? null : mSessions.get(t.sessionToken);
        if (s == null) {
            s = newSession(a, t.appId, t.deviceId);
        } else if (t.refreshGame) {
            s.gameToken = token();
        }
        return loginAnswer(0, "验证成功", a, s, t.register);
    }

    private JSONObject loginToGame(Req r) {
        Session s = session(r);
        return finishLogin(account(s.uid), r, false, s);
    }

    private JSONObject loginByPassword(Req r) {
        client(r);
        String account = r.str("account").trim();
        Account a = isMobile(account) ? byMobile(account) : null;
        if (a == null && account.matches("\\d+")) {
            try {
                a = mAccounts.get(Integer.parseInt(account));
            } catch (NumberFormatException e) {
                a = null;
            }
        }
        if (a == null || a.password.isEmpty() || !a.password.equals(r.str("password"))) {
            throw new Refusal(1001, "账号或密码错误");
        }
        return finishLogin(a, r, false, null);
    }

    private JSONObject loginByPaToken(Req r) {
        client(r);
        String pa = r.str("pa_token");
        for (Account a : mAccounts.values()) {
            if (!pa.isEmpty() && pa.equals(a.platformToken)) {
                return finishLogin(a, r, false, null);
            }
        }
        throw new Refusal(4012, "登录凭证已失效");
    }

    private JSONObject loginByMobile(Req r) {
        client(r);
        String mobile = r.str("mobile");
        if (!isMobile(mobile)) {
            throw new Refusal(1001, "手机号格式错误");
        }
        takeCode(mobile, r.str("code"));
        Account a = byMobile(mobile);
        boolean register = a == null;
        if (register) {
            a = newAccount();
            a.mobile = mobile;
        }
        return finishLogin(a, r, register, null);
    }

    private JSONObject registerQuick(Req r) {
        String appId = checkApp(r);
        client(r);
        String expected = hex(hmac("HmacSHA1", mApps.get(appId),
                appId + r.str("timestamp") + r.str("mumu_uuid")));
        if (!expected.equalsIgnoreCase(r.str("sign"))) {
            throw new Refusal(1001, "签名错误");
        }
        String password = r.str("password");
        if (password.length() < 6) {
            throw new Refusal(1001, "密码至少6位");
        }
        Account a = newAccount();
        a.password = password;
        Ticket t = newTicket("register", a.uid);
        JSONObject o = reply(0, "注册成功");
        put(o, "ticket", t.id);
        put(o, "uid", a.uid);
        put(o, "nick_name", a.nick);
        put(o, "register", true);
        put(o, "set_psw", true);
        put(o, "bind_mobile", false);
        put(o, "bind_wechat", false);
        return o;
    }

    /** A register ticket (quick register, or a new WeChat user) plus a mobile and its code. */
    private JSONObject registerMobileBind(Req r) {
        client(r);
        Ticket t = mTickets.get(r.str("ticket"));
        if (t == null || !"register".equals(t.purpose)) {
            throw new Refusal(1001, "凭证无效或已过期");
        }
        String mobile = r.str("mobile");
        if (!isMobile(mobile)) {
            throw new Refusal(1001, "手机号格式错误");
        }
        takeCode(mobile, r.str("code"));
        mTickets.remove(t.id);
        Account a = account(t.uid);
        Account owner = byMobile(mobile);
        boolean register = true;
        if (owner != null && owner != a) {
            // The mobile has an account already: the WeChat id moves to it and it logs in.
            if (!a.wxId.isEmpty() && owner.wxId.isEmpty()) {
                owner.wxId = a.wxId;
                a.wxId = "";
            }
            if (a.password.isEmpty() && a.mobile.isEmpty() && a.wxId.isEmpty()) {
                mAccounts.remove(a.uid);
            }
            a = owner;
            register = false;
        } else {
            a.mobile = mobile;
        }
        return finishLogin(a, r, register, null);
    }

    private JSONObject skipMobileBind(Req r) {
        client(r);
        Ticket t = mTickets.get(r.str("ticket"));
        if (t == null || !"register".equals(t.purpose)) {
            throw new Refusal(1001, "凭证无效或已过期");
        }
        mTickets.remove(t.id);
        return finishLogin(account(t.uid), r, true, null);
    }

    private JSONObject logOut(Req r) {
        Session s = session(r);
        mSessions.remove(s.token);
        return reply(0, "已退出登录");
    }

    private JSONObject webToken(Req r) {
        Session s = session(r);
        JSONObject o = reply(0, "ok");
        JSONArray cookies = new JSONArray();
        cookies.put(obj("value", "user_token=" + s.token, "domain", "127.0.0.1"));
        put(o, "cookies", cookies);
        return o;
    }

    // ------------------------------------------------------------------ WeChat QR

    private WxQr newQr(String purpose, String type, int uid) {
        WxQr q = new WxQr();
        q.ticket = "wx" + token();
        q.purpose = purpose;
        q.type = type;
        q.uid = uid;
        mQrs.put(q.ticket, q);
        mLastQrTicket = q.ticket;
        return q;
    }

    private JSONObject qrAnswer(WxQr q) {
        JSONObject o = reply(0, "ok");
        put(o, "data", obj("url", mOrigin + "/files/qr/" + q.ticket + ".png", "ticket", q.ticket));
        return o;
    }

    /** A QR of this purpose: unknown or expired 1301, not yet scanned 1302, else the QR. */
    private WxQr scanned(String ticket, String purpose, int uid) {
        WxQr q = mQrs.get(ticket);
        if (q == null || !q.purpose.equals(purpose) || (uid != 0 && q.uid != uid) || q.expired || q.used) {
            throw new Refusal(1301, "二维码已过期，请刷新");
        }
        if (q.wxId == null) {
            throw new Refusal(1302, "等待扫码确认");
        }
        q.used = true;
        return q;
    }

    private JSONObject loginWithWeixin(Req r) {
        client(r);
        WxQr q = scanned(r.str("ticket"), "login", 0);
        Account a = byWx(q.wxId);
        if (a != null) {
            return finishLogin(a, r, false, null);
        }
        a = newAccount();
        a.wxId = q.wxId;
        Ticket t = newTicket("register", a.uid);
        JSONObject o = reply(3002, "请绑定手机号");
        put(o, "ticket", t.id);
        put(o, "uid", a.uid);
        return o;
    }

    private JSONObject wxBindQr(Req r) {
        Session s = session(r);
        if (!account(s.uid).wxId.isEmpty()) {
            throw new Refusal(1001, "已绑定微信");
        }
        return qrAnswer(newQr("bind", "", s.uid));
    }

    private JSONObject wxBindResult(Req r) {
        Session s = session(r);
        WxQr q = scanned(r.str("ticket"), "bind", s.uid);
        Account other = byWx(q.wxId);
        if (other != null && other.uid != s.uid) {
            throw new Refusal(1001, "该微信已绑定其他账号");
        }
        account(s.uid).wxId = q.wxId;
        return reply(0, "绑定成功");
    }

    private JSONObject wxVerifyQr(Req r) {
        Session s = session(r);
        if (account(s.uid).wxId.isEmpty()) {
            throw new Refusal(1001, "未绑定微信");
        }
        return qrAnswer(newQr("verify", r.str("type"), s.uid));
    }

    private JSONObject wxVerifyTicket(Req r) {
        Session s = session(r);
        WxQr q = scanned(r.str("ticket"), "verify", s.uid);
        Account a = account(s.uid);
        if (!q.wxId.equals(a.wxId)) {
            throw new Refusal(1001, "请使用已绑定的微信扫码");
        }
        Ticket t = newTicket("verify:" + q.type, s.uid);
        t.mobile = a.mobile;
        return put(reply(0, "验证成功"), "ticket", t.id);
    }

    private JSONObject wxUnbind(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.wxId.isEmpty()) {
            throw new Refusal(1001, "未绑定微信");
        }
        if (a.password.isEmpty() && a.mobile.isEmpty()) {
            throw new Refusal(1001, "请先绑定手机或设置密码");
        }
        a.wxId = "";
        return reply(0, "解绑成功");
    }

    // ------------------------------------------------------------------ mobile and passwords

    private JSONObject mibaoCode(Req r) {
        client(r);
        String mobile = r.str("mobile");
        if (!isMobile(mobile)) {
            throw new Refusal(1001, "手机号格式错误");
        }
        issueCode(mobile);
        return reply(0, "验证码已发送");
    }

    private JSONObject mibaoVerify(Req r) {
        client(r);
        String mobile = r.str("mobile");
        Account a = byMobile(mobile);
        if (a == null) {
            throw new Refusal(1001, "手机号未绑定账号");
        }
        takeCode(mobile, r.str("code"));
        Ticket t = newTicket("mibao", a.uid);
        t.mobile = mobile;
        return put(reply(0, "验证成功"), "ticket", t.id);
    }

    private JSONObject userMobileCode(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.mobile.isEmpty()) {
            throw new Refusal(1001, "未绑定手机");
        }
        issueCode(a.mobile);
        return reply(0, "验证码已发送");
    }

    private JSONObject userMobileVerify(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.mobile.isEmpty()) {
            throw new Refusal(1001, "未绑定手机");
        }
        takeCode(a.mobile, r.str("code"));
        Ticket t = newTicket("verify:", s.uid);
        t.mobile = a.mobile;
        return put(reply(0, "验证成功"), "ticket", t.id);
    }

    private JSONObject userMobileBind(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        String mobile = r.str("mobile");
        if (!a.mobile.isEmpty()) {
            throw new Refusal(1001, "已绑定手机");
        }
        if (!r.str("ticket").isEmpty()) {
            // Checked here, used up only once the code is right.
            mTickets.put(r.str("ticket"), takeTicket(r.str("ticket"), "verify:", s.uid));
        }
        bindNewMobile(a, mobile, r.str("code"));
        mTickets.remove(r.str("ticket"));
        return reply(0, "绑定成功");
    }

    private JSONObject userMobileChange(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        Ticket t = mTickets.get(r.str("ticket"));
        if (t == null || t.uid != s.uid || !(t.purpose.equals("mibao") || t.purpose.startsWith("verify:"))) {
            throw new Refusal(1001, "凭证无效或已过期");
        }
        bindNewMobile(a, r.str("mobile"), r.str("code"));
        mTickets.remove(t.id);
        return reply(0, "更换成功");
    }

    private void bindNewMobile(Account a, String mobile, String code) {
        if (!isMobile(mobile)) {
            throw new Refusal(1001, "手机号格式错误");
        }
        Account owner = byMobile(mobile);
        if (owner != null && owner != a) {
            throw new Refusal(1001, "该手机号已绑定其他账号");
        }
        takeCode(mobile, code);
        a.mobile = mobile;
    }

    private JSONObject passwordCheck(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.password.isEmpty() || !a.password.equals(r.str("password"))) {
            throw new Refusal(1001, "密码错误");
        }
        Ticket t = newTicket("verify:" + r.str("type"), s.uid);
        t.mobile = a.mobile;
        return put(reply(0, "验证成功"), "ticket", t.id);
    }

    private JSONObject passwordSet(Req r) {
        Session s = session(r);
        String password = r.str("password");
        if (password.length() < 6) {
            throw new Refusal(1001, "密码至少6位");
        }
        account(s.uid).password = password;
        return reply(0, "设置成功");
    }

    private JSONObject passwordByOld(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.password.isEmpty() || !a.password.equals(r.str("old_password"))) {
            throw new Refusal(1001, "原密码错误");
        }
        return setPassword(a, r.str("new_password"));
    }

    private JSONObject passwordByUserCode(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.mobile.isEmpty()) {
            throw new Refusal(1001, "未绑定手机");
        }
        takeCode(a.mobile, r.str("code"));
        return setPassword(a, r.str("new_password"));
    }

    private JSONObject passwordByMobile(Req r) {
        client(r);
        Account a = byMobile(r.str("mobile"));
        if (a == null) {
            throw new Refusal(1001, "手机号未绑定账号");
        }
        takeCode(a.mobile, r.str("code"));
        return setPassword(a, r.str("new_password"));
    }

    private JSONObject passwordByTicket(Req r) {
        Session s = session(r);
        takeTicket(r.str("ticket"), "verify:", s.uid);
        return setPassword(account(s.uid), r.str("new_password"));
    }

    private JSONObject setPassword(Account a, String password) {
        if (password.length() < 6) {
            throw new Refusal(1001, "密码至少6位");
        }
        a.password = password;
        return reply(0, "修改成功");
    }

    /** Pay password: unset 2101, wrong or locked 2102 with the counts, else a verify ticket. */
    private JSONObject checkPayPassword(Account a, String password) {
        if (a.payPassword.isEmpty()) {
            throw new Refusal(2101, "未设置支付密码");
        }
        if (a.payErrors >= PAY_PSW_CHANCES || !a.payPassword.equals(password)) {
            if (a.payErrors < PAY_PSW_CHANCES) {
                a.payErrors++;
            }
            JSONObject o = reply(2102, a.payErrors >= PAY_PSW_CHANCES ? "支付密码已锁定" : "支付密码错误");
            put(o, "error_count", a.payErrors);
            put(o, "remain_chance", PAY_PSW_CHANCES - a.payErrors);
            return o;
        }
        a.payErrors = 0;
        return null;
    }

    private JSONObject payPasswordCheck(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject wrong = checkPayPassword(a, r.str("password"));
        if (wrong != null) {
            return wrong;
        }
        Ticket t = newTicket("verify:" + r.str("type"), s.uid);
        JSONObject o = reply(0, "验证成功");
        put(o, "error_count", 0);
        put(o, "remain_chance", PAY_PSW_CHANCES);
        put(o, "ticket", t.id);
        return o;
    }

    private JSONObject payPasswordChange(Req r) {
        Session s = session(r);
        takeTicket(r.str("ticket"), "verify:", s.uid);
        String password = r.str("new_password");
        if (!password.matches("\\d{6}")) {
            throw new Refusal(1001, "支付密码为6位数字");
        }
        Account a = account(s.uid);
        a.payPassword = password;
        a.payErrors = 0;
        return reply(0, "设置成功");
    }

    // ------------------------------------------------------------------ user center

    private JSONObject userInfo(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject o = reply(0, "ok");
        put(o, "uid", a.uid);
        put(o, "nick_name", a.nick);
        put(o, "mobile", a.mobile);
        put(o, "bind_mobile", !a.mobile.isEmpty());
        put(o, "bind_wechat", !a.wxId.isEmpty());
        put(o, "set_psw", !a.password.isEmpty());
        put(o, "set_pay_psw", !a.payPassword.isEmpty());
        put(o, "bind_mobile_after_pay", a.mobile.isEmpty() && paidYuan(a) > 0);
        put(o, "unread_msg_count", unread(a));
        if (r.integer("concisely") == 0) {
            put(o, "vip_info", vip(a, s));
            put(o, "items", menu(a));
        }
        return o;
    }

    private int unread(Account a) {
        int n = 0;
        for (Message m : a.messages) {
            if (!m.read) {
                n++;
            }
        }
        return n;
    }

    private int paidYuan(Account a) {
        int fen = 0;
        for (Order o : mOrders.values()) {
            if (o.uid == a.uid && o.status == STATUS_PAID && "matrix".equals(o.kind)) {
                fen += o.priceFen;
            }
        }
        return fen / 100;
    }

    private JSONObject vip(Account a, Session s) {
        int exp = paidYuan(a);
        int level = 0;
        while (level + 1 < VIP_STEPS.length && exp >= VIP_STEPS[level + 1]) {
            level++;
        }
        boolean top = level + 1 >= VIP_STEPS.length;
        int next = top ? VIP_STEPS[level] : VIP_STEPS[level + 1];
        int from = VIP_STEPS[level];
        JSONObject v = new JSONObject();
        put(v, "level", level);
        put(v, "level_name", "V" + level);
        put(v, "current_exp", exp);
        put(v, "exp_promotion", next);
        put(v, "next_level_distance", String.valueOf(top ? 0 : next - exp));
        put(v, "promotion_progress", top ? 100 : (exp - from) * 100 / Math.max(1, next - from));
        long lastPaid = 0;
        for (Order o : mOrders.values()) {
            if (o.uid == a.uid && o.status == STATUS_PAID) {
                lastPaid = Math.max(lastPaid, o.created);
            }
        }
        put(v, "expired_at", level == 0 ? "" : day((lastPaid + 365L * 86400L) * 1000L));
        put(v, "url", mOrigin + "/h5/vip?user_token=" + encode(s.token));
        return v;
    }

    private JSONArray menu(Account a) {
        JSONArray items = new JSONArray();
        int usableCoupons = 0;
        for (Coupon c : a.coupons) {
            if (c.status() == 1) {
                usableCoupons++;
            }
        }
        int unusedGifts = 0;
        int newGifts = 0;
        for (Gift g : a.gifts) {
            if (g.expired == 0 || g.expired >= now()) {
                unusedGifts++;
                if (!g.seen) {
                    newGifts++;
                }
            }
        }
        items.put(menuItem(a.password.isEmpty() ? "set_psw" : "change_psw",
                a.password.isEmpty() ? "设置密码" : "修改密码", 0, 0));
        if (!a.mobile.isEmpty()) {
            items.put(menuItem("change_mobile", "更换手机", 0, 0));
        }
        items.put(menuItem("my_message", "我的消息", a.messages.size(), unread(a)));
        items.put(menuItem("wallet", "我的钱包", a.coins, 0));
        items.put(menuItem("coupon", "优惠券", usableCoupons, 0));
        items.put(menuItem("gift", "我的礼包", unusedGifts, newGifts));
        items.put(menuItem("feedback", "意见反馈", 0, 0));
        return items;
    }

    private JSONObject menuItem(String action, String name, int count, int unread) {
        JSONObject m = new JSONObject();
        put(m, "icon", mOrigin + "/files/icon/" + action + ".png");
        put(m, "action", action);
        put(m, "action_type", 1);
        put(m, "count", count);
        put(m, "display_name", name);
        put(m, "url", "");
        put(m, "label_url", "");
        put(m, "unread_count", unread);
        return m;
    }

    /** fetch_type 1: newer than from_id, newest first (flush when from_id is 0); 2: a page older. */
    private JSONObject messages(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        int fromId = r.integer("from_id");
        List<Message> sorted = new ArrayList<>(a.messages);
        Collections.sort(sorted, new Comparator<Message>() {
            @Override
            public int compare(Message x, Message y) {
                return y.id - x.id;
            }
        });
        JSONArray items = new JSONArray();
        boolean older = r.integer("fetch_type") == 2;
        for (Message m : sorted) {
            if (older ? m.id < fromId : m.id > fromId) {
                if (older && items.length() >= MESSAGE_PAGE) {
                    break;
                }
                JSONObject item = new JSONObject();
                put(item, "id", m.id);
                put(item, "title", m.title);
                put(item, "msg_type", m.type);
                put(item, "created_time", m.created);
                put(item, "redot", m.read ? 1 : 2);
                items.put(item);
            }
        }
        JSONObject o = reply(0, "ok");
        put(o, "items", items);
        put(o, "flush", !older && fromId == 0 ? 1 : 0);
        return o;
    }

    private JSONObject gifts(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        String status = r.str("status");
        boolean all = status.isEmpty();
        JSONArray unused = new JSONArray();
        JSONArray expired = new JSONArray();
        for (Gift g : a.gifts) {
            JSONObject item = new JSONObject();
            put(item, "gift_code_id", g.id);
            put(item, "name", g.name);
            put(item, "sn", g.sn);
            put(item, "instructions", g.instructions);
            put(item, "content", g.content);
            put(item, "show_redot", g.seen ? 0 : 1);
            put(item, "expired_time", g.expired);
            put(item, "begin_use_time", g.begin);
            if (g.expired > 0 && g.expired < now()) {
                expired.put(item);
            } else {
                unused.put(item);
            }
            g.seen = true;
        }
        JSONObject groups = new JSONObject();
        if (all || status.contains("UNUSED")) {
            put(groups, "UNUSED", unused);
        }
        if (all || status.contains("EXPIRED")) {
            put(groups, "EXPIRED", expired);
        }
        return put(reply(0, "ok"), "gifts", groups);
    }

    private JSONObject couponJson(Coupon c) {
        JSONObject o = new JSONObject();
        put(o, "user_coupon_id", c.id);
        put(o, "coupon_name", c.name);
        put(o, "coupon_par", c.par);
        put(o, "threshold", c.threshold);
        put(o, "status", c.status());
        put(o, "expired_time", c.expired);
        return o;
    }

    /** coupon_status: empty for all, else the statuses named (1 unused, 2 used, 3 expired). */
    private JSONObject coupons(Req r) {
        Session s = session(r);
        String wanted = r.str("coupon_status");
        JSONArray items = new JSONArray();
        for (Coupon c : account(s.uid).coupons) {
            if (wanted.isEmpty() || wanted.contains(String.valueOf(c.status()))) {
                items.put(couponJson(c));
            }
        }
        JSONObject o = reply(0, "ok");
        put(o, "items", items);
        put(o, "total", items.length());
        return o;
    }

    private Coupon newCoupon(Account a, String name, int par, int threshold, long expired) {
        Coupon c = new Coupon();
        c.id = "C" + (mNextId++);
        c.name = name;
        c.par = par;
        c.threshold = threshold;
        c.expired = expired;
        a.coupons.add(c);
        return c;
    }

    private static Coupon coupon(Account a, String id) {
        for (Coupon c : a.coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject exchangeCode(Req r) {
        Session s = session(r);
        ExchangeCode e = mExchangeCodes.get(r.str("exchange_code").trim());
        if (e == null || e.used || (e.expired > 0 && e.expired < now())) {
            throw new Refusal(1001, "兑换码无效");
        }
        e.used = true;
        Coupon c = newCoupon(account(s.uid), e.name, e.par, e.threshold, e.expired);
        return put(reply(0, "兑换成功"), "coupon", couponJson(c));
    }

    private JSONObject notifications(Req r) {
        Session s = session(r);
        return put(reply(0, "ok"), "unread_msg_count", unread(account(s.uid)));
    }

    private JSONObject popupInfo(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject o = reply(0, "ok");
        for (Popup p : mPopups) {
            if (!a.hiddenPopups.contains(p.id)) {
                JSONObject item = new JSONObject();
                put(item, "id", p.id);
                put(item, "url", p.link);
                put(item, "content", popupHtml(p));
                put(o, "popup", item);
                break;
            }
        }
        return o;
    }

    private String popupHtml(Popup p) {
        return "<html><head><meta charset=\"utf-8\">" + BRIDGE_JS + "</head><body>"
                + "<h3>" + esc(p.title) + "</h3><p>" + esc(p.text) + "</p>"
                + (p.link.isEmpty() ? "" : "<p><a href=\"javascript:void(0)\" onclick=\"callSdk('jumpLink','"
                + jsStr(p.link) + "')\">查看详情</a></p>")
                + "<p><label><input type=\"checkbox\" id=\"nm\">不再显示</label></p>"
                + "<button onclick=\"callSdk('noMoreDisplay',JSON.stringify({no_more_display:"
                + "document.getElementById('nm').checked,popup_id:'" + jsStr(p.id) + "'}));"
                + "callSdk('closeWindow')\">关闭</button></body></html>";
    }

    private JSONObject popupHide(Req r) {
        Session s = session(r);
        String id = r.str("popup_id");
        for (Popup p : mPopups) {
            if (p.id.equals(id)) {
                account(s.uid).hiddenPopups.add(id);
                return reply(0, "ok");
            }
        }
        throw new Refusal(1001, "弹窗不存在");
    }

    private JSONObject ads(Req r) {
        session(r);
        JSONArray ads = new JSONArray();
        for (int i = 0; i < mAdLinks.size(); i++) {
            ads.put(obj("url", mAdLinks.get(i), "image", mOrigin + "/files/ad/" + i + ".png"));
        }
        return put(reply(0, "ok"), "ads", ads);
    }

    private JSONObject feedback(Req r) {
        Session s = session(r);
        String content = r.str("content").trim();
        if (content.isEmpty()) {
            throw new Refusal(1001, "请填写反馈内容");
        }
        mFeedbacks.add(s.uid + "|" + r.str("mobile") + "|" + content);
        return reply(0, "感谢您的反馈");
    }

    // ------------------------------------------------------------------ heartbeat, anti-addiction

    private JSONObject heartbeat(Req r) {
        Session s = session(r);
        String gameUser = r.str("game_user_id");
        if (!s.gameToken.equals(r.str("game_user_token"))
                || !(gameUser.equals(s.gameUid) || gameUser.equals(String.valueOf(s.uid)))) {
            throw new Refusal(4002, "游戏登录已失效");
        }
        s.beats.put(r.str("session_id"), now());
        return put(reply(0, "ok"), "data", obj("ttl", mHeartbeatTtl));
    }

    private JSONObject screenTimeUpdate(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.minorDailyMinutes < 0) {
            throw new Refusal(4010, "未开启防沉迷");
        }
        String today = today();
        if (!today.equals(a.playDay)) {
            a.playDay = today;
            a.playedMs = 0;
            a.seenSn.clear();
        }
        String sn = r.str("update_sn");
        if (!sn.isEmpty() && a.seenSn.add(sn)) {
            a.playedMs += Math.max(0, r.integer("screen_time"));
        }
        long remain = Math.max(0, a.minorDailyMinutes - a.playedMs / 60000L);
        String notice = "";
        if (remain == 0) {
            notice = "<p>您今日的游戏时间已用完，请注意休息。</p>";
        } else if (remain <= 15) {
            notice = "<p>您今日的游戏时间还剩 <b>" + remain + "</b> 分钟。</p>";
        }
        return put(reply(0, "ok"), "data", obj("remain_time", remain, "notice", notice));
    }

    private JSONObject screenTimeConsume(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        if (a.minorDailyMinutes < 0) {
            throw new Refusal(4010, "未开启防沉迷");
        }
        int price = r.integer("order_price");
        String month = new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date());
        int spent = 0;
        for (Order o : mOrders.values()) {
            if (o.uid == a.uid && o.status == STATUS_PAID && "matrix".equals(o.kind)
                    && month.equals(new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date(o.created * 1000L)))) {
                spent += o.priceFen;
            }
        }
        String notice = "";
        if (a.minorOrderCap > 0 && price > a.minorOrderCap) {
            notice = "<p>未成年人单笔充值不得超过 " + yuan(a.minorOrderCap) + " 元。</p>";
        } else if (a.minorMonthCap > 0 && spent + price > a.minorMonthCap) {
            notice = "<p>未成年人每月充值不得超过 " + yuan(a.minorMonthCap) + " 元，本月已充值 "
                    + yuan(spent) + " 元。</p>";
        }
        return put(reply(0, "ok"), "data", obj("notice", notice));
    }

    // ------------------------------------------------------------------ pay page lists

    private JSONObject payMethods(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject o = reply(0, "ok");
        put(o, "default_method_key", mDefaultPayKey);
        put(o, "coin_balance", a.coins);
        put(o, "has_recharge_activity", mRechargeActivity);
        JSONArray items = new JSONArray();
        for (int i = 0; i < PAY_KEYS.length; i++) {
            String key = PAY_KEYS[i];
            boolean offered = !mDisabledPayKeys.contains(key);
            boolean enabled = offered && (!"payment_sdk_coin".equals(key) || a.coins > 0);
            JSONObject item = new JSONObject();
            put(item, "enabled", enabled);
            put(item, "key", key);
            put(item, "label", "payment_sdk_coin".equals(key) ? "余额 " + a.coins : "");
            put(item, "name", PAY_NAMES[i]);
            put(item, "reason", enabled ? "" : offered ? "余额不足" : "暂不可用");
            items.put(item);
        }
        put(o, "items", items);
        return o;
    }

    /** The usable coupon giving the biggest rebate on this price, or null. */
    private Coupon bestCoupon(Account a, int price) {
        Coupon best = null;
        for (Coupon c : a.coupons) {
            if (c.status() == 1 && c.threshold <= price
                    && (best == null || Math.min(c.par, price) > Math.min(best.par, price))) {
                best = c;
            }
        }
        return best;
    }

    private JSONObject couponOrderInfo(int price, Coupon c) {
        int rebate = c == null ? 0 : Math.min(c.par, price);
        JSONObject info = new JSONObject();
        put(info, "order_price", price);
        put(info, "should_pay", c == null ? price : Math.max(price - rebate, 1));
        put(info, "user_coupon_id", c == null ? "" : c.id);
        put(info, "coupon_par", c == null ? 0 : c.par);
        put(info, "coupon_rebate", rebate);
        put(info, "coupon_name", c == null ? "" : c.name);
        return info;
    }

    private JSONObject couponChoice(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        int price = r.integer("order_price");
        int usable = 0;
        for (Coupon c : a.coupons) {
            if (c.status() == 1 && c.threshold <= price) {
                usable++;
            }
        }
        JSONObject o = reply(0, "ok");
        put(o, "order_info", couponOrderInfo(price, bestCoupon(a, price)));
        put(o, "usable_coupon_cnt", usable);
        return o;
    }

    /** Every usable coupon for this price (checked one first), each as its order info. */
    private JSONObject couponChoiceList(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        int price = r.integer("order_price");
        String checked = r.str("checked_coupon_id");
        JSONArray items = new JSONArray();
        Coupon first = coupon(a, checked);
        if (first != null && first.status() == 1 && first.threshold <= price) {
            items.put(couponOrderInfo(price, first));
        }
        for (Coupon c : a.coupons) {
            if (c != first && c.status() == 1 && c.threshold <= price) {
                items.put(couponOrderInfo(price, c));
            }
        }
        JSONObject o = reply(0, "ok");
        put(o, "items", items);
        put(o, "total", items.length());
        return o;
    }

    private static GiftCard card(Account a, String cardNo) {
        for (GiftCard c : a.cards) {
            if (c.cardNo.equals(cardNo)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject cardJson(GiftCard c) {
        JSONObject o = new JSONObject();
        put(o, "card_no", c.cardNo);
        put(o, "balance_minor", c.balance);
        put(o, "gift_card_name", c.name);
        put(o, "face_value_minor", c.face);
        put(o, "valid_start_time", day(c.start * 1000L));
        put(o, "valid_end_time", c.end == 0 ? "" : day(c.end * 1000L));
        put(o, "valid_end_time_ts", c.end);
        return o;
    }

    /** Usable cards, and a proposed use: soonest-ending first, until the price is covered. */
    private JSONObject giftCardChoice(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        int remaining = r.integer("order_price");
        List<GiftCard> usable = new ArrayList<>();
        boolean unusable = false;
        for (GiftCard c : a.cards) {
            if (c.usable()) {
                usable.add(c);
            } else {
                unusable = true;
            }
        }
        Collections.sort(usable, new Comparator<GiftCard>() {
            @Override
            public int compare(GiftCard x, GiftCard y) {
                long ex = x.end == 0 ? Long.MAX_VALUE : x.end;
                long ey = y.end == 0 ? Long.MAX_VALUE : y.end;
                return ex < ey ? -1 : ex > ey ? 1 : 0;
            }
        });
        JSONArray list = new JSONArray();
        JSONArray usages = new JSONArray();
        int total = 0;
        for (GiftCard c : usable) {
            list.put(cardJson(c));
            int use = Math.min(c.balance, remaining);
            if (use > 0) {
                usages.put(obj("rebate", use, "card_no", c.cardNo));
                remaining -= use;
                total += use;
            }
        }
        JSONObject o = reply(0, "ok");
        put(o, "total_rebate", total);
        put(o, "gift_card_usages", usages);
        put(o, "has_unusable_gift_cards", unusable);
        put(o, "usable_gift_card_list", list);
        return o;
    }

    /** The use of the cards picked, in the order given. */
    private JSONObject giftCardUsage(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        int remaining = r.integer("order_price");
        JSONArray picked = r.array("gift_card_list");
        JSONArray usages = new JSONArray();
        int total = 0;
        for (int i = 0; picked != null && i < picked.length(); i++) {
            JSONObject item = picked.optJSONObject(i);
            String cardNo = item != null ? item.optString("card_no") : picked.optString(i);
            GiftCard c = card(a, cardNo);
            if (c == null || !c.usable()) {
                throw new Refusal(1001, "礼品卡不可用");
            }
            int use = Math.min(c.balance, remaining);
            usages.put(obj("rebate", use, "card_no", c.cardNo));
            remaining -= use;
            total += use;
        }
        JSONObject o = reply(0, "ok");
        put(o, "total_rebate", total);
        put(o, "gift_card_usages", usages);
        return o;
    }

    /** A retention offer only when a test set one, once per account; a coupon offer grants it. */
    private JSONObject retention(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        Retention offer = mRetention;
        JSONObject o = reply(0, "ok");
        if (offer == null || a.retentionUsed) {
            put(o, "need_retention", false);
            return o;
        }
        a.retentionUsed = true;
        put(o, "need_retention", true);
        put(o, "retention_type", offer.type);
        put(o, "retention_title", offer.title);
        int rebate = 0;
        if (offer.type == 1 || offer.type == 2) {
            Coupon c = newCoupon(a, offer.couponName, offer.par, 0, now() + 7L * 86400L);
            rebate = Math.min(offer.par, offer.orderPrice);
            JSONObject info = new JSONObject();
            put(info, "user_coupon_id", c.id);
            put(info, "coupon_name", c.name);
            put(info, "par_value", c.par);
            put(info, "discount", offer.discount);
            put(o, "coupon_info", info);
        }
        put(o, "order_info", obj("order_price", offer.orderPrice, "rebate", rebate,
                "should_pay", Math.max(offer.orderPrice - rebate, 0)));
        return o;
    }

    // ------------------------------------------------------------------ coins and orders

    private JSONObject coinChoices(Req r) {
        Session s = session(r);
        JSONObject data = new JSONObject();
        put(data, "coin_balance", account(s.uid).coins);
        put(data, "custom_choice_id", mCustomChoiceId);
        put(data, "exchange_rate", mExchangeRate);
        JSONArray choices = new JSONArray();
        for (int[] c : mCoinChoices) {
            choices.put(obj("choice_id", c[0], "coin", c[1], "label", yuan(c[2]) + "元", "price", c[2] / 100.0));
        }
        // The custom-amount entry: the player types the amount (recharge/order/create checks it).
        choices.put(obj("choice_id", mCustomChoiceId, "coin", 0, "label", "", "price", 0));
        put(data, "choices", choices);
        put(data, "recharge_tips", mRechargeTips.isEmpty() ? "1元 = " + mExchangeRate + " 平台币" : mRechargeTips);
        return put(reply(0, "ok"), "data", data);
    }

    private JSONObject walletConfigs(Req r) {
        Session s = session(r);
        JSONObject o = reply(0, "ok");
        put(o, "coin_balance", account(s.uid).coins);
        put(o, "exchange_rate", mExchangeRate);
        put(o, "set_pay_psw", !account(s.uid).payPassword.isEmpty());
        return o;
    }

    private Order newOrder(String kind, Session s) {
        Order o = new Order();
        o.id = "O" + System.currentTimeMillis() + (mNextId++);
        o.kind = kind;
        o.uid = s.uid;
        o.appId = s.appId;
        o.created = now();
        mOrders.put(o.id, o);
        mLastOrderId = o.id;
        return o;
    }

    private void readProduct(Order o, Req r) {
        o.appOrderId = r.str("app_orderid");
        o.productId = r.str("productid");
        o.productName = r.str("product_name");
        o.productCount = Math.max(1, r.integer("product_count"));
        o.productPrice = r.dbl("product_price");
        o.notifyUrl = r.str("notify_url");
    }

    private JSONObject orderData(Order o) {
        JSONObject d = new JSONObject();
        put(d, "orderid", o.id);
        put(d, "notify_url", o.notifyUrl);
        put(d, "product_count", o.productCount);
        if (o.productId.matches("\\d{1,9}")) {
            put(d, "productid", Integer.parseInt(o.productId));
        }
        put(d, "product_name", o.productName);
        put(d, "product_price", o.productPrice);
        return d;
    }

    /** A recharge: a listed choice (price and coins must match) or a custom amount at the rate. */
    private JSONObject rechargeOrder(Req r) {
        Session s = session(r);
        int choiceId = r.integer("choice_id");
        int coin = r.integer("coin");
        int priceFen = (int) Math.round(r.dbl("order_price") * 100);
        if (choiceId == mCustomChoiceId) {
            if (coin <= 0 || coin != priceFen * mExchangeRate / 100) {
                throw new Refusal(1001, "充值金额错误");
            }
        } else {
            int[] choice = null;
            for (int[] c : mCoinChoices) {
                if (c[0] == choiceId) {
                    choice = c;
                }
            }
            if (choice == null || choice[1] != coin || choice[2] != priceFen) {
                throw new Refusal(1001, "充值档位错误");
            }
        }
        Order o = newOrder("recharge", s);
        o.coins = coin;
        o.priceFen = priceFen;
        o.productId = String.valueOf(choiceId);
        o.productName = coin + "平台币";
        o.productPrice = priceFen / 100.0;
        o.notifyUrl = mOrigin + "/notify/recharge";
        return put(reply(0, "ok"), "data", orderData(o));
    }

    private JSONObject coinPayOrder(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject wrong = checkPayPassword(a, r.str("pay_password"));
        if (wrong != null) {
            return wrong;
        }
        int coins = r.integer("order_price");
        if (coins <= 0) {
            throw new Refusal(1001, "订单金额错误");
        }
        if (a.coins < coins) {
            throw new Refusal(1201, "平台币余额不足");
        }
        Order o = newOrder("coin", s);
        readProduct(o, r);
        o.coins = coins;
        o.priceFen = coins * 100 / mExchangeRate;
        JSONObject answer = reply(0, "下单成功");
        put(answer, "data", obj("orderid", o.id));
        put(answer, "orderid", o.id);
        put(answer, "error_count", 0);
        put(answer, "remain_chance", PAY_PSW_CHANCES);
        return answer;
    }

    /** Coins plus cash: the whole balance now, the rest as a cash order to pay. */
    private JSONObject mixPayOrder(Req r) {
        Session s = session(r);
        Account a = account(s.uid);
        JSONObject wrong = checkPayPassword(a, r.str("pay_password"));
        if (wrong != null) {
            return wrong;
        }
        int recharge = r.integer("recharge_price");
        if (recharge <= 0) {
            throw new Refusal(1211, "混合支付下单失败");
        }
        Order o = newOrder("mix", s);
        readProduct(o, r);
        o.priceFen = r.integer("order_price");
        o.recharge = recharge;
        o.coins = a.coins + recharge;
        o.productPrice = Math.ceil(recharge * 100.0 / mExchangeRate) / 100.0;
        return put(reply(0, "下单成功"), "data", orderData(o));
    }

    private JSONObject coinOrderStatus(Req r) {
        Session s = session(r);
        Order o = mOrders.get(r.str("orderid"));
        if (o == null || o.uid != s.uid) {
            throw new Refusal(1001, "订单不存在");
        }
        String msg = o.status == STATUS_PAID ? "支付成功" : o.status == STATUS_FAILED ? "支付失败"
                : o.status == STATUS_EXPIRED ? "订单已超时" : "等待支付";
        return put(reply(0, msg), "data", obj("orderid", o.id, "status", o.status));
    }

    /** Coin orders (paid with coins, recharges, mixed) or the other (cash) orders, newest first. */
    private JSONObject history(Req r, boolean coin) {
        Session s = session(r);
        int page = Math.max(1, r.integer("current_page"));
        int size = Math.max(1, r.integer("page_size"));
        List<Order> rows = new ArrayList<>();
        for (Order o : mOrders.values()) {
            if (o.uid == s.uid && coin == !"matrix".equals(o.kind)) {
                rows.add(0, o);
            }
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            Order o = rows.get(i);
            JSONObject item = new JSONObject();
            put(item, "occurred_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                    .format(new Date(o.created * 1000L)));
            put(item, "product_name", o.productName);
            put(item, "pay_method", "matrix".equals(o.kind) ? o.payMethod : o.kind);
            put(item, "order_price", o.priceFen / 100.0);
            put(item, "coin", o.coins);
            // BillAdapter reads status 1 paid / 0 not, order_type 0 recharge, order_pay_type 1 coin / 0 cash.
            put(item, "status", o.status == STATUS_PAID ? 1 : 0);
            put(item, "order_type", "recharge".equals(o.kind) ? 0 : 1);
            put(item, "order_pay_type", "coin".equals(o.kind) ? 1 : 0);
            items.put(item);
        }
        JSONObject o = reply(0, "ok");
        put(o, "items", items);
        put(o, "total", rows.size());
        return o;
    }

    private boolean setOrderStatus(String orderId, int status) {
        synchronized (mLock) {
            Order o = mOrders.get(orderId);
            if (o == null || o.status == STATUS_PAID || o.status == status) {
                return false;
            }
            Account a = account(o.uid);
            if (status == STATUS_PAID) {
                if ("coin".equals(o.kind)) {
                    if (a.coins < o.coins) {
                        o.status = STATUS_FAILED;
                        return false;
                    }
                    a.coins -= o.coins;
                } else if ("recharge".equals(o.kind)) {
                    a.coins += o.coins;
                } else if ("mix".equals(o.kind)) {
                    a.coins = Math.max(0, a.coins + o.recharge - o.coins);
                } else if ("matrix".equals(o.kind)) {
                    spendGiftCards(a, o.giftCards);
                    spendCoupons(a, o);
                }
            }
            o.status = status;
            if ("matrix".equals(o.kind)) {
                // A cash order paying for a recharge or a mixed order settles that order too.
                Order held = mOrders.get(o.appOrderId);
                if (held != null && held.uid == o.uid && !"matrix".equals(held.kind)) {
                    setOrderStatus(held.id, status);
                }
            }
            return true;
        }
    }

    private void spendGiftCards(Account a, JSONArray cards) {
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject item = cards.optJSONObject(i);
            if (item == null) {
                continue;
            }
            GiftCard c = card(a, item.optString("card_no"));
            if (c != null) {
                int use = item.has("rebate") ? item.optInt("rebate") : item.optInt("amount", c.balance);
                c.balance = Math.max(0, c.balance - use);
            }
        }
    }

    private void spendCoupons(Account a, Order o) {
        for (String id : o.couponIds) {
            Coupon c = coupon(a, id);
            if (c != null) {
                c.used = true;
            }
        }
    }

    /** The coupon ids a pay order names: an array of ids or of objects, or ids joined by commas. */
    private static List<String> couponIds(Object value) {
        List<String> ids = new ArrayList<>();
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.startsWith("[")) {
                try {
                    value = new JSONArray(text);
                } catch (JSONException e) {
                    return ids;
                }
            } else {
                for (String id : text.split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
                return ids;
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String id = item != null ? item.optString("user_coupon_id", item.optString("coupon_id"))
                        : array.optString(i);
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ matrix order service

    private JSONObject matrix(Req r) {
        String[] seg = r.path.substring(1).split("/");
        if (seg.length < 5) {
            return reply(1400, "bad path");
        }
        String appId = decode(seg[2]);
        String key = mApps.get(appId);
        if (key == null) {
            return reply(1400, "unknown app");
        }
        boolean create = "POST".equals(r.method) && seg.length == 6 && "users".equals(seg[3])
                && "matrix_orders".equals(seg[5]);
        boolean query = "GET".equals(r.method) && seg.length == 5 && "orders".equals(seg[3]);
        if (!create && !query) {
            return reply(1400, "bad path");
        }
        byte[] mac = hmac("HmacSHA256", key, r.method + r.path + (create ? r.body : ""));
        String sign = r.header("X-Client-Sign").trim();
        if (!sign.equalsIgnoreCase(hex(mac)) && !sign.equals(Base64.getEncoder().encodeToString(mac))) {
            return reply(1401, "签名错误");
        }
        String loginToken = create ? r.header("X-Login-Token") : r.header("LoginToken");
        Session s = null;
        for (Session each : mSessions.values()) {
            if (each.matrixToken.equals(loginToken) && each.appId.equals(appId)) {
                s = each;
            }
        }
        if (s == null || (create && !s.gameUid.equals(decode(seg[4])))) {
            return reply(1403, "登录已失效");
        }
        return create ? matrixCreate(r, s) : matrixQuery(decode(seg[4]), s);
    }

    private JSONObject matrixCreate(Req r, Session s) {
        if (r.json == null) {
            return reply(1400, "参数错误");
        }
        double price = r.json.optDouble("order_price", 0);
        if (!(price > 0) || r.str("app_orderid").isEmpty()) {
            return reply(1400, "参数错误");
        }
        Account a = account(s.uid);
        Order o = newOrder("matrix", s);
        readProduct(o, r);
        o.priceFen = (int) Math.round(price * 100);
        o.currency = r.json.optString("order_currency", "CNY");
        o.payMethod = r.json.optString("pay_method", "qqpay");
        o.payMode = r.json.optString("pay_mode", "");
        o.giftCards = r.json.optJSONArray("gift_cards");
        o.couponIds = couponIds(r.json.opt("coupons"));
        for (String id : o.couponIds) {
            Coupon c = coupon(a, id);
            if (c == null || c.status() != 1 || c.threshold > o.priceFen) {
                mOrders.remove(o.id);
                return reply(1400, "优惠券不可用");
            }
        }
        o.productPrice = price;
        int cardTotal = 0;
        for (int i = 0; o.giftCards != null && i < o.giftCards.length(); i++) {
            JSONObject item = o.giftCards.optJSONObject(i);
            GiftCard c = item == null ? null : card(a, item.optString("card_no"));
            if (c == null || !c.usable()) {
                mOrders.remove(o.id);
                return reply(1400, "礼品卡不可用");
            }
            cardTotal += item.has("rebate") ? item.optInt("rebate") : c.balance;
        }
        o.orderInfo = orderInfo(o, mApps.get(s.appId));
        if ("gift_card".equals(o.payMethod)) {
            if (cardTotal < o.priceFen) {
                mOrders.remove(o.id);
                return reply(1400, "礼品卡余额不足");
            }
        }
        JSONObject answer = reply(MATRIX_OK, "ok");
        put(answer, "matrix_orderid", o.id);
        put(answer, "order_info", o.orderInfo);
        put(answer, "create_time", (int) o.created);
        long expired = r.json.optLong("expired_time", 0);
        put(answer, "expired_time", (int) (expired > o.created ? expired : o.created + (expired > 0 ? expired : 1800)));
        put(answer, "order_price", price);
        put(answer, "order_currency", o.currency);
        return answer;
    }

    /**
     * What the client opens for this order: the QR link for QR modes, the QQ wallet's query
     * string for QQ (no pay_method), none for gift cards alone, else the pay page's link.
     */
    private String orderInfo(Order o, String appKey) {
        if ("gift_card".equals(o.payMethod)) {
            return "";
        }
        if ("qrcode".equals(o.payMode) || "superqr_new".equals(o.payMode)) {
            return mOrigin + "/pay/qr/" + o.id;
        }
        if (!"qqpay".equals(o.payMethod)) {
            return mOrigin + "/pay/h5/" + o.id;
        }
        String nonce = randomCode(16);
        String q = "appId=" + encode(o.appId) + "&serialNumber=" + o.id + "&callbackScheme=qwallet"
                + encode(o.appId) + "&tokenId=" + o.id + nonce + "&pubAcc=&pubAccHint=&nonce=" + nonce
                + "&timeStamp=" + now() + "&bargainorId=standin";
        return q + "&sig=" + hex(hmac("HmacSHA256", appKey, q)) + "&sigType=HMAC-SHA256";
    }

    private JSONObject matrixQuery(String orderId, Session s) {
        Order o = mOrders.get(orderId);
        if (o == null || o.uid != s.uid || !"matrix".equals(o.kind)) {
            return reply(1404, "订单不存在");
        }
        JSONObject item = new JSONObject();
        put(item, "orderid", o.id);
        put(item, "app_orderid", o.appOrderId);
        put(item, "status", o.status);
        put(item, "create_time", (int) o.created);
        put(item, "order_price", o.priceFen / 100.0);
        put(item, "order_currency", o.currency);
        JSONArray orders = new JSONArray();
        orders.put(item);
        return put(reply(MATRIX_OK, "ok"), "orders", orders);
    }

    // ------------------------------------------------------------------ web pages

    private Account pageUser(Req r) {
        String token = r.str("user_token");
        if (token.isEmpty()) {
            token = r.cookies.containsKey("user_token") ? r.cookies.get("user_token") : "";
        }
        Session s = mSessions.get(token);
        return s == null ? null : account(s.uid);
    }

    private String page(Req r) {
        String p = r.path;
        if (p.equals("/h5/verify")) {
            return verifyPage(r);
        }
        if (p.equals("/h5/verify/code")) {
            String code = sendSecondVerifyCode(r.str("ticket"));
            return (code == null ? reply(1001, "无法发送验证码") : reply(0, "验证码已发送")).toString();
        }
        if (p.equals("/h5/verify/confirm")) {
            return completeVerify(r.str("ticket"), r.str("proof")).toString();
        }
        if (p.equals("/h5/user_agreement")) {
            return html("用户协议", "<p>" + esc(mAgreementText) + "</p>"
                    + "<button onclick=\"callSdk('closeWindow')\">关闭</button>");
        }
        if (p.equals("/h5/password/reset")) {
            return passwordResetPage(r);
        }
        if (p.equals("/h5/message") || p.startsWith("/h5/messages/")) {
            return messagePage(r);
        }
        if (p.startsWith("/pay/qr/") || p.startsWith("/pay/h5/")) {
            Order o = mOrders.get(p.substring(p.lastIndexOf('/') + 1));
            if (o == null) {
                return null;
            }
            return html("订单支付", "<p>订单 " + esc(o.id) + "</p><p>" + esc(o.productName) + " ￥"
                    + yuan(o.priceFen) + "</p><p>状态：" + (o.status == STATUS_PAID ? "已支付" : "待支付")
                    + "</p>");
        }
        if (p.equals("/wx/qr")) {
            WxQr q = mQrs.get(r.str("ticket"));
            return q == null ? null : html("微信扫码", "<p>请在微信中确认。</p>");
        }
        if (!p.startsWith("/h5/")) {
            return null;
        }
        Account a = pageUser(r);
        if (a == null) {
            return html("请先登录", "<p>登录已失效，请重新登录。</p>"
                    + "<button onclick=\"callSdk('closeWindow')\">关闭</button>");
        }
        String token = r.str("user_token").isEmpty() ? r.cookies.get("user_token") : r.str("user_token");
        switch (p) {
            case "/h5/entry":
                return entryPage(a, token);
            case "/h5/wallet":
                return walletPage(a, token);
            case "/h5/wallet/order":
                return walletOrder(a, token, r.integer("choice_id")).toString();
            case "/h5/coupon":
                return couponPage(a, token, null);
            case "/h5/coupon/exchange":
                return couponPage(a, token, r.str("exchange_code"));
            case "/h5/gift":
                return giftPage(a);
            case "/h5/vip":
                return vipPage(a, token);
            case "/h5/popup":
                for (Popup each : mPopups) {
                    if (each.id.equals(r.str("id"))) {
                        return popupHtml(each);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + BRIDGE_JS + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private String verifyPage(Req r) {
        Ticket t = mTickets.get(r.str("ticket"));
        if (t == null || !"second_verify".equals(t.purpose)) {
            return html("身份验证", "<p>验证已失效。</p><button onclick=\"callSdk('closeWindow')\">关闭</button>");
        }
        Account a = account(t.uid);
        String ticket = jsStr(t.id);
        String how = a.mobile.isEmpty() ? "<p>请输入账号 " + a.uid + " 的密码</p>"
                : "<p>验证码将发送至 " + esc(maskMobile(a.mobile)) + "</p>"
                + "<button onclick=\"post('/h5/verify/code?ticket=" + ticket + "',function(){})\">获取验证码</button>";
        return html("身份验证", how
                + "<p><input id=\"proof\" type=\"" + (a.mobile.isEmpty() ? "password" : "text") + "\"></p>"
                + "<button onclick=\"post('/h5/verify/confirm?ticket=" + ticket + "&proof='+encodeURIComponent("
                + "document.getElementById('proof').value),function(t){var o=JSON.parse(t);"
                + "if(o.code==0){callSdk('onVerify',t);}else{callSdk('toast',o.msg);}})\">确认</button>"
                + "<script>function post(u,cb){var x=new XMLHttpRequest();x.open('POST',u);"
                + "x.onload=function(){cb(x.responseText);};x.send();}</script>");
    }

    private String passwordResetPage(Req r) {
        String mobile = r.str("mobile");
        String account = r.str("account");
        String result = "";
        if ("POST".equals(r.method)) {
            if (!r.str("new_password").isEmpty()) {
                try {
                    Account a = byMobile(mobile);
                    if (a == null) {
                        throw new Refusal(1001, "手机号未绑定账号");
                    }
                    takeCode(mobile, r.str("code"));
                    setPassword(a, r.str("new_password"));
                    return html("找回密码", "<p>密码已重置，请使用新密码登录。</p>"
                            + "<button onclick=\"callSdk('closeWindow')\">完成</button>");
                } catch (Refusal e) {
                    result = "<p>" + esc(e.getMessage()) + "</p>";
                }
            } else if (isMobile(mobile) && byMobile(mobile) != null) {
                issueCode(mobile);
                result = "<p>验证码已发送</p>";
            } else {
                result = "<p>手机号未绑定账号</p>";
            }
        }
        if (mobile.isEmpty() && isMobile(account)) {
            mobile = account;
        }
        return html("找回密码", result + "<form method=\"post\"><p>手机号 <input name=\"mobile\" value=\""
                + esc(mobile) + "\"></p><button type=\"submit\">获取验证码</button></form>"
                + "<form method=\"post\"><input type=\"hidden\" name=\"mobile\" value=\"" + esc(mobile) + "\">"
                + "<p>验证码 <input name=\"code\"></p><p>新密码 <input name=\"new_password\" type=\"password\"></p>"
                + "<button type=\"submit\">重置密码</button></form>");
    }

    private String messagePage(Req r) {
        Account a = pageUser(r);
        String id = r.path.startsWith("/h5/messages/") ? r.path.substring("/h5/messages/".length()) : r.str("id");
        if (a != null) {
            for (Message m : a.messages) {
                if (String.valueOf(m.id).equals(id)) {
                    m.read = true;
                    return html(m.title, "<p>" + esc(day(m.created * 1000L)) + "</p><div>" + esc(m.content) + "</div>");
                }
            }
        }
        return html("消息", "<p>消息不存在或登录已失效。</p>");
    }

    private String entryPage(Account a, String token) {
        String q = "?user_token=" + encode(token);
        return html("个人中心", "<p>" + esc(a.nick) + "（ID " + a.uid + "）</p>"
                + "<p>" + (a.mobile.isEmpty() ? "未绑定手机" : esc(maskMobile(a.mobile))) + "</p>"
                + "<p><a href=\"/h5/wallet" + q + "\">我的钱包（" + a.coins + "）</a></p>"
                + "<p><a href=\"/h5/coupon" + q + "\">优惠券</a></p>"
                + "<p><a href=\"/h5/gift" + q + "\">我的礼包</a></p>"
                + "<p><a href=\"/h5/vip" + q + "\">会员等级</a></p>"
                + "<p><button onclick=\"callSdk('goToMessagePage')\">消息（" + unread(a) + "）</button>"
                + "<button onclick=\"callSdk('goToSettingPage')\">设置</button>"
                + "<button onclick=\"callSdk('goToFeedbackPage','个人中心')\">反馈</button>"
                + "<button onclick=\"callSdk('closeWindow')\">关闭</button></p>");
    }

    private String walletPage(Account a, String token) {
        StringBuilder b = new StringBuilder();
        b.append("<p>平台币余额：").append(a.coins).append("</p>");
        for (int[] c : mCoinChoices) {
            b.append("<button onclick=\"buy(").append(c[0]).append(")\">").append(c[1]).append("平台币 ￥")
                    .append(yuan(c[2])).append("</button> ");
        }
        b.append("<script>function buy(id){var x=new XMLHttpRequest();x.open('POST','/h5/wallet/order?user_token=")
                .append(jsStr(encode(token))).append("&choice_id='+id);x.onload=function(){var o=JSON.parse(x.responseText);")
                .append("if(o.code==0){callSdk('hostPay',JSON.stringify(o.pay));}else{callSdk('toast',o.msg);}};x.send();}")
                .append("function onPayResult(r){location.reload();}</script>");
        return html("我的钱包", b.toString());
    }

    /** The wallet page's buy button: a recharge order and what hostPay needs for it. */
    private JSONObject walletOrder(Account a, String token, int choiceId) {
        int[] choice = null;
        for (int[] c : mCoinChoices) {
            if (c[0] == choiceId) {
                choice = c;
            }
        }
        Session s = mSessions.get(token);
        if (choice == null || s == null) {
            return reply(1001, "充值档位错误");
        }
        Order o = newOrder("recharge", s);
        o.coins = choice[1];
        o.priceFen = choice[2];
        o.productId = String.valueOf(choiceId);
        o.productName = choice[1] + "平台币";
        o.productPrice = choice[2] / 100.0;
        o.notifyUrl = mOrigin + "/notify/recharge";
        // The keys of the pay screen's launch intent; pay_type 2 buys coins.
        JSONObject pay = new JSONObject();
        put(pay, "app_order_id", o.id);
        put(pay, "product_id", o.productId);
        put(pay, "product_name", o.productName);
        put(pay, "price", yuan(o.priceFen));
        put(pay, "callback_url", o.notifyUrl);
        put(pay, "pay_type", "2");
        put(pay, "pay_coin", String.valueOf(o.coins));
        put(pay, "free_coin", "0");
        put(pay, "coin_balance", String.valueOf(a.coins));
        return put(reply(0, "ok"), "pay", pay);
    }

    private String couponPage(Account a, String token, String exchange) {
        StringBuilder b = new StringBuilder();
        if (exchange != null) {
            ExchangeCode e = mExchangeCodes.get(exchange.trim());
            if (e == null || e.used || (e.expired > 0 && e.expired < now())) {
                b.append("<p>兑换码无效</p>");
            } else {
                e.used = true;
                newCoupon(a, e.name, e.par, e.threshold, e.expired);
                b.append("<p>兑换成功</p>");
            }
        }
        for (Coupon c : a.coupons) {
            b.append("<p>").append(esc(c.name)).append(" 减").append(yuan(c.par)).append("元")
                    .append(c.threshold > 0 ? "（满" + yuan(c.threshold) + "元可用）" : "")
                    .append(c.status() == 1 ? "" : c.status() == 2 ? " 已使用" : " 已过期").append("</p>");
        }
        b.append("<form method=\"post\" action=\"/h5/coupon/exchange?user_token=").append(esc(encode(token)))
                .append("\"><input name=\"exchange_code\"><button type=\"submit\">兑换</button></form>");
        return html("优惠券", b.toString());
    }

    private String giftPage(Account a) {
        StringBuilder b = new StringBuilder();
        for (Gift g : a.gifts) {
            boolean expired = g.expired > 0 && g.expired < now();
            b.append("<div><p><b>").append(esc(g.name)).append("</b>").append(expired ? " 已过期" : "")
                    .append("</p><p>").append(esc(g.content)).append("</p><p>兑换码：").append(esc(g.sn))
                    .append("</p><p>").append(esc(g.instructions)).append("</p></div>");
        }
        return html("我的礼包", b.length() == 0 ? "<p>暂无礼包</p>" : b.toString());
    }

    private String vipPage(Account a, String token) {
        Session s = mSessions.get(token);
        JSONObject v = vip(a, s);
        return html("会员等级", "<p>" + esc(v.optString("level_name")) + "</p><p>成长值 " + v.optInt("current_exp")
                + "，距下一级还差 " + esc(v.optString("next_level_distance")) + "</p>"
                + "<button onclick=\"callSdk('closeWindow')\">关闭</button>");
    }

    // ------------------------------------------------------------------ files

    private void file(HttpExchange ex, Req r) throws IOException {
        String p = r.path;
        byte[] body = null;
        String type = "image/png";
        synchronized (mLock) {
            if (p.startsWith("/files/qr/") && p.endsWith(".png")) {
                WxQr q = mQrs.get(p.substring("/files/qr/".length(), p.length() - 4));
                if (q != null) {
                    body = qrPng(mOrigin + "/wx/qr?ticket=" + q.ticket);
                }
            } else if (p.startsWith("/files/ad/") && p.endsWith(".png")) {
                try {
                    int i = Integer.parseInt(p.substring("/files/ad/".length(), p.length() - 4));
                    if (i >= 0 && i < mAdLinks.size()) {
                        body = png(600, 300, mAdLinks.get(i).hashCode() | 0xff000000);
                    }
                } catch (NumberFormatException e) {
                    body = null;
                }
            } else if (p.startsWith("/files/icon/") && p.endsWith(".png")) {
                body = png(96, 96, p.hashCode() | 0xff000000);
            } else if (p.startsWith("/files/update/") && mUpdate != null
                    && p.equals("/files/update/" + mUpdate.versionCode + ".apk")) {
                body = mUpdate.bytes;
                type = "application/vnd.android.package-archive";
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found: " + p);
        } else {
            send(ex, 200, type, body);
        }
    }

    private static byte[] qrPng(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return encodePng(img);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** A plain image: a colour field with a white frame. */
    private static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                img.setRGB(x, y, frame ? 0xffffff : argb & 0xffffff);
            }
        }
        return encodePng(img);
    }

    private static byte[] encodePng(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject reply(int code, String msg) {
        JSONObject o = new JSONObject();
        put(o, "code", code);
        put(o, "msg", msg == null ? "" : msg);
        return o;
    }

    /** Puts a value; a null value leaves the key out (the client must never read null). */
    private static JSONObject put(JSONObject o, String key, Object value) {
        if (value == null) {
            return o;
        }
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return o;
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private String token() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        return hex(b);
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String today() {
        return day(System.currentTimeMillis());
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    private static String yuan(int fen) {
        return String.format(Locale.ROOT, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    private static String maskMobile(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return b.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsStr(String s) {
        return esc(s.replace("\\", "\\\\").replace("'", "\\'"));
    }
}
