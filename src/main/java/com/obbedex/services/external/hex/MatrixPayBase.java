/*
 * Creates payment orders on a remote order service, polls their status and reports the outcome to
 * the app's callbacks. initConfig must run first, because it stores the SdkConfig and builds both
 * request URLs from its host and app id. createMatrixOrder posts a signed JSON order and then
 * either reports gift-card-only success directly or hands a MatrixOrderResult to the listener.
 * queryMatrixOrder fetches order statuses as ExtraCounter items, and the Qr and Status helper
 * classes call it every five seconds through showQrDialog and startStatusPolling. Every outcome
 * goes through notifyPayResult, which posts the callback to the UI thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MatrixPayBase implements OrderActionHandler {
    /**
     * Set by initConfig. Requests read the host, app id, secret, channel and SDK version from it
     * when they are built and signed.
     */
    protected SdkConfig config;

    /**
     * Contains a {userid} placeholder that createMatrixOrder fills with AppConfig.host. It stays
     * null until initConfig runs.
     */
    private String createOrderUrl;
    /**
     * Ends with a slash so that an order id can be appended directly. It stays null until
     * initConfig runs.
     */
    private String queryOrderUrl;

    /**
     * 半支付生成订单
     *
     * @param context      上下文
     * @param payMethod    支付方式
     * @param appOrder     应用订单号
     * @param payMoney     需要前往支付的金额
     * @param currencyCode 货币码
     * @param productId    道具id
     * @param productName  道具name
     * @param payExtra     扩展支付配置
     * @param callback     支付结果回调
     * @param listener     下单成功回调
     */
    protected void createMatrixOrder(final Context context, final PayChannel payMethod, final String appOrder,
                                     final double payMoney, final String currencyCode, final String productId,
                                     final String productName, final PayExtra payExtra, final ResultCallback callback, final OrderCreatedListener
                                             listener) {
        SdkLog.info("create matrix order...");
        String msg = null;
        // Login is checked first and payExtra second. Either failure skips the request and falls
        // through to the single failure report at the end, carrying its own message.
        if (!isLoggedIn()) {
            SdkLog.verbose("please login first");
            msg = "没有登陆成功";
        } else if (payExtra != null) {
            final JSONObject jsonObjectRequest = new JSONObject();
            String sessionKey;
            try {
                // If the session lookup fails, the error is logged and an empty device id is sent
                // instead of aborting the order.
                sessionKey = UserManager.getInstance().getSessionKey();
            } catch (final Exception ex) {
                ErrorLogger.logError(ex);
                sessionKey = "";
            }
            try {
                String pay_mode = null;
                jsonObjectRequest.put("platform", "ad");
                jsonObjectRequest.put("app_channel", config.getAppChannel());
                jsonObjectRequest.put("sdk_version", config.getSdkVersion());
                jsonObjectRequest.put("deviceid", sessionKey);
                jsonObjectRequest.put("device_name", DeviceInfo.getDeviceName());
                jsonObjectRequest.put("app_orderid", appOrder);
                jsonObjectRequest.put("order_price", payMoney);
                jsonObjectRequest.put("order_currency", currencyCode);

                // gift_cards is added only when present. Together with isGiftCardOnly it also
                // decides pay_method, pay_mode and how success is reported in the response
                // handler.
                final JSONArray giftCards = payExtra.getGiftCards();
                final boolean isGiftCardOnly = payExtra.isGiftCardOnly();
                if (giftCards != null) {
                    jsonObjectRequest.put("gift_cards", giftCards);
                }
                // 仅用礼品卡支付时，支付方式固定为 gift_card / device
                if (giftCards != null && isGiftCardOnly) {
                    jsonObjectRequest.put("pay_method", "gift_card");
                    pay_mode = "device";
                } else {
                    jsonObjectRequest.put("pay_method", PayChannel.getPayMethod(payMethod));
                    pay_mode = this.payModeOf(payMethod);
                }
                // For a channel that payModeOf does not list, the mode is null, and org.json's put
                // with a null value removes the key, so the body has no pay_mode.
                jsonObjectRequest.put("pay_mode", pay_mode);
                jsonObjectRequest.put("productid", productId);
                jsonObjectRequest.put("product_name", productName);
                jsonObjectRequest.put("product_count", payExtra.getProductCount());
                jsonObjectRequest.put("serverid", payExtra.getServerId());
                jsonObjectRequest.put("roleid", payExtra.getRoleId());
                jsonObjectRequest.put("reserved", payExtra.getReserved());
                final String extra = payExtra.getExtra();
                // extra is sent only when it is neither empty nor the literal empty object {}.
                if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                    jsonObjectRequest.put("extra", extra);
                }
                jsonObjectRequest.put("notify_url", payExtra.getNotifyUrl());
                jsonObjectRequest.put("coupons", payExtra.getCoupons());
                final long expiredTime = payExtra.getExpiredTime();
                // An expiry of zero or less is treated as unset and left out of the body.
                if (expiredTime > 0) {
                    jsonObjectRequest.put("expired_time", expiredTime);
                }
                jsonObjectRequest.put("product_type", payExtra.getProductType());
            } catch (final JSONException ex2) {
                SdkLog.verbose("JSONException:" + ex2.getMessage());
                msg = "请检查支付参数";
                // Any error while building the JSON ends the call here with code 0, before any
                // request is sent.
                this.notifyPayResult(context, 0, msg, "", callback);
                return;
            }
            // The {userid} segment is filled with AppConfig.host, which isLoggedIn has already
            // required to be non-empty.
            final String url = this.createOrderUrl.replace("{userid}", AppConfig.host);
            SdkLog.info(String.format("/createMatrixOrder url=%s, body=%s", url, jsonObjectRequest.toString()));
            final HttpClient.RequestBuilder stringPairRequest = HttpClient.newRequest();
            stringPairRequest.method = "POST";
            stringPairRequest.url = url;
            stringPairRequest.async = true;
            stringPairRequest.timeout = 0;
            stringPairRequest.setBody(jsonObjectRequest.toString());
            stringPairRequest.tag = "MATRIX_CREATEORDER_KEY";
            final Map<String, String> header = new HashMap<String, String>();
            try {
                // The signed string is the method, then the URL path after the configured host,
                // then the exact body text. For host h and app id a it starts
                // POST/sdk/apps/a/users/, followed by the AppConfig.host value, /matrix_orders and
                // the JSON. indexOf takes the first occurrence of the host, which here sits right
                // after the scheme.
                String str2sign = "POST" + url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length());
                str2sign += jsonObjectRequest.toString();
                SdkLog.info("str2sign:" + str2sign);
                // The signature is an HMAC-SHA256 of that string keyed with the configured secret,
                // and it is sent as X-Client-Sign.
                final String hmacSHA256Signature = SignUtil.hmacSha256(this.config.getSecret(), str2sign);
                header.put("X-Client-Sign", hmacSHA256Signature);
            } catch (final Exception ex3) {
                // If signing throws, the request is still sent, but without X-Client-Sign.
                SdkLog.info("hmacSHA256Signature exception:" + ex3.getMessage());
            }
            // Here the login token goes in X-Login-Token. The query request sends it under a
            // header named LoginToken instead.
            if (!TextUtils.isEmpty(AppConfig.apiKey)) {
                header.put("X-Login-Token", AppConfig.apiKey);
            }
            stringPairRequest.setHeaders(header);
            // The matcher handles the response body passed in str. It reports failure with code 0
            // for an empty body, a code other than 1000, or JSON that does not parse.
            stringPairRequest.matcher = new StringPairMatcher() {
                @Override
                public boolean matches(final String str, final String str2) {
                    SdkLog.info("/createMatrixOrder result=" + str);
                    if (TextUtils.isEmpty(str)) {
                        final String failMsg = "/createMatrixOrder no response";
                        SdkLog.verbose(failMsg);
                        MatrixPayBase.this.notifyPayResult(context, 0, "create order fail", "", callback);
                        return false;
                    }
                    try {
                        final JSONObject json = new JSONObject(str);
                        final int resultCode = json.optInt("code");
                        // Only code 1000 counts as a created order. Any other code falls through
                        // to the failure report below.
                        if (1000 == resultCode) {
                            final String resultMsg = json.optString("msg");
                            final String matrix_orderid = json.optString("matrix_orderid");
                            final String order_info = json.optString("order_info");
                            // These reads store nothing. The result carries only the app order id,
                            // the returned order id, the order info and the original payExtra.
                            json.optInt("create_time");
                            json.optInt("expired_time");
                            json.optDouble("order_price");
                            json.optString("order_currency");
                            final MatrixOrderResult result = new MatrixOrderResult();
                            result.appOrderId = appOrder;
                            result.orderId = matrix_orderid;
                            result.orderInfo = order_info;
                            result.extra = payExtra;
                            // A gift-card-only order reports success with code 1 and the app order
                            // id right away, and the listener is not called. Every other order
                            // goes to the listener with the MatrixOrderResult.
                            if (payExtra.getGiftCards() != null && payExtra.isGiftCardOnly()) {
                                MatrixPayBase.this.notifyPayResult(context, 1, resultMsg, appOrder, callback);
                            } else {
                                listener.onResult(result);
                            }
                            return false;
                        }
                    } catch (final JSONException ex) {
                        final String failMsg = "/createMatrixOrder fail:" + ex.getMessage();
                        SdkLog.verbose(failMsg);
                    }
                    MatrixPayBase.this.notifyPayResult(context, 0, "create order fail", "", callback);
                    return false;
                }
            };
            // The request is asynchronous, so createMatrixOrder returns before any result arrives.
            // The caller hears about every outcome only through callback or listener.
            HttpClient.forTag("UniMatrixSDK").send(stringPairRequest);
            return;
        } else {
            SdkLog.verbose("payConfig is null");
            msg = "支付相关参数缺失";
        }
        // Reached only when login or payExtra is missing, because the request path returns
        // earlier.
        this.notifyPayResult(context, 0, msg, "", callback);
    }

    /**
     * Maps a channel to the pay_mode string. For example, WEIXINQRPAY gives qrcode and
     * ALISUPERQRPAY gives superqr_new. The Weixin app, Ali app and EPAY channels all give app, and
     * any other channel gives null. A null channel makes the switch throw NullPointerException.
     */
    private String payModeOf(final PayChannel payChannel) {
        switch (payChannel) {
            case WEIXINQRPAY:
                return "qrcode";
            case WEIXINAPPPAY:
                return "app";
            case WEIXINH5PAY:
                return "h5";
            case ALIAPPPAY:
                return "app";
            case ALISUPERQRPAY:
                return "superqr_new";
            case EPAY:
                return "app";
            default:
                return null;
        }
    }

    /**
     * 半支付查询订单状态
     *
     * @param orderQuery 要查询的订单，其订单号拼接在查询url之后
     * @param callback   查询结果回调
     */
    protected void queryMatrixOrder(final OrderQuery orderQuery, final ListResultCallback callback) {
        SdkLog.info("query matrix order...");
        // The order id is appended to the base URL, so order id 42 makes the URL end in
        // /orders/42. initConfig must have run, or the base URL is null.
        final String url = this.queryOrderUrl + orderQuery.orderId;
        SdkLog.info(String.format("/queryMatrixOrder url=%s", url));
        final HttpClient.RequestBuilder stringPairRequest = HttpClient.newRequest();
        stringPairRequest.method = "GET";
        stringPairRequest.url = url;
        stringPairRequest.async = true;
        stringPairRequest.timeout = 0;
        stringPairRequest.tag = "MATRIX_QUERYORDER_KEY";
        final Map<String, String> header = new HashMap<String, String>();
        try {
            // The signed string is GET plus the path after the host, with no body. In the example
            // above that is GET/sdk/apps/, then the app id, then /orders/42.
            final String pathurl = url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length());
            final String body = "GET" + pathurl;
            final String hmacSHA256Signature = SignUtil.hmacSha256(this.config.getSecret(), body);
            header.put("X-Client-Sign", hmacSHA256Signature);
        } catch (final Exception ex2) {
            SdkLog.info("hmacSHA256Signature exception:" + ex2.getMessage());
        }
        if (!TextUtils.isEmpty(AppConfig.apiKey)) {
            header.put("LoginToken", AppConfig.apiKey);
        }
        stringPairRequest.setHeaders(header);
        // Every path through this handler calls callback.onResults exactly once. An empty body, a
        // code other than 1000 or unparsable JSON all give an empty list, so the polling callbacks
        // get an answer every round.
        stringPairRequest.matcher = new StringPairMatcher() {
            @Override
            public boolean matches(final String str, final String str2) {
                final List<ExtraCounter> resuls = new ArrayList<ExtraCounter>();
                SdkLog.info("/queryMatrixOrder result=" + str);
                if (TextUtils.isEmpty(str)) {
                    final String msg = "/queryMatrixOrder no response";
                    SdkLog.verbose(msg);
                    callback.onResults(resuls);
                    return false;
                }
                try {
                    final JSONObject json = new JSONObject(str);
                    final int resultCode = json.optInt("code");
                    if (1000 == resultCode) {
                        final JSONArray resuArray = json.optJSONArray("orders");
                        // With code 1000 but a missing or empty orders array, callback gets the
                        // empty list.
                        if (resuArray != null && resuArray.length() > 0) {
                            for (int i = 0; i < resuArray.length(); ++i) {
                                final JSONObject orderResponse = resuArray.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped rather than
                                // failing the whole list.
                                if (orderResponse != null) {
                                    final String orderid = orderResponse.optString("orderid");
                                    final String appOrderId = orderResponse.optString("app_orderid");
                                    final int status = orderResponse.optInt("status");
                                    // These values are read but not kept.
                                    orderResponse.optInt("create_time");
                                    orderResponse.optDouble("order_price");
                                    orderResponse.optString("order_currency");
                                    final ExtraCounter orderResItem = new ExtraCounter();
                                    orderResItem.appOrderId = appOrderId;
                                    orderResItem.orderId = orderid;
                                    // The order status travels in the count field. The polling
                                    // callbacks compare it with 4, 3, 2 and -1.
                                    orderResItem.count = status;
                                    resuls.add(orderResItem);
                                }
                            }
                        }
                        callback.onResults(resuls);
                        return false;
                    }
                } catch (final JSONException ex) {
                    final String msg2 = "/queryMatrixOrder fail:" + ex.getMessage();
                    SdkLog.verbose(msg2);
                }
                callback.onResults(resuls);
                return false;
            }
        };
        HttpClient.forTag("UniMatrixSDK").send(stringPairRequest);
    }

    protected void showQrDialog(final Context context, final Bitmap qrBitmap,
                                          final MatrixOrderResult orderResult, final ResultCallback callback) {
        // The dialog needs an Activity. Any other context reports failure with code 0 instead.
        if (!(context instanceof Activity)) {
            SdkLog.error("context must be Activity");
            this.notifyPayResult(context, 0, "context must be Activity", "", callback);
            return;
        }
        final Activity activity = (Activity) context;
        // QrDialogRunnable builds and shows the dialog on the UI thread and then starts polling.
        activity.runOnUiThread(new QrDialogRunnable(this, activity, qrBitmap, context, callback, orderResult));
    }

    /**
     * Each call starts one thread, which sleeps five seconds and queries once. A new round begins
     * only while the dialog is showing, so dismissing or cancelling it stops further rounds. A
     * round that has already started still runs its query.
     */
    void pollQrPayment(final QrDialog dialog, final Context context, final MatrixOrderResult orderResult,
                       final ResultCallback callback) {
        if (dialog.isShowing()) {
            final Thread t = new Thread(new QrPollRunnable(this, orderResult, dialog, context, callback));
            t.start();
        }
    }

    /**
     * The validator is checked on every round, including retries from StatusRetryRunnable. Once it
     * reports invalid, no new poll thread starts and nothing more is reported.
     */
    protected void startStatusPolling(final Context context, final MatrixOrderResult orderResult,
                                      final ResultCallback callback, final Validator canQuery) {
        final boolean valid = canQuery.isValid();
        SdkLog.info("canQueryStatus:" + valid);
        if (valid) {
            final Thread t = new Thread(new StatusPollRunnable(this, orderResult, context, callback, canQuery));
            t.start();
        }
    }

    /**
     * Order entry used by ChannelManager.pay. Handlers that take no orders report failure (code 0).
     */
    @Override
    public void createMatrixOrder(final Context context, final PayChannel payChannel, final String appOrder,
                                  final double payMoney, final String currencyCode, final String productId,
                                  final String productName, final PayExtra payExtra, final ResultCallback callback,
                                  final Validator validator) {
        notifyPayResult(context, 0, "不支持的支付方式", callback);
    }

    @Override
    public void onPayCancelled() {

    }

    /**
     * Same as the five-argument form, with an empty app order id.
     */
    public void notifyPayResult(final Context context, final int code, final String msg, final ResultCallback callback) {
        this.notifyPayResult(context, code, msg, "", callback);
    }

    /**
     * Result codes used here are 0 failure, 1 success, 2 unknown and 3 cancelled. The callback is
     * posted to the UI thread: through an Activity context, else through the main looper. A null
     * callback is only logged.
     */
    public void notifyPayResult(final Context context, final int code, final String msg, final String appOrder,
                                final ResultCallback callback) {
        if (callback != null) {
            final Runnable report = new Runnable() {
                @Override
                public void run() {
                    SdkLog.info("pay callback, code:" + code + ",msg:" + msg);
                    callback.onResultReceived(code, msg, appOrder);
                }
            };
            // runOnUiThread runs the report at once if the caller is already on the UI thread.
            // Otherwise both branches queue it on the main thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(report);
            } else {
                new Handler(Looper.getMainLooper()).post(report);
            }
        } else {
            SdkLog.verbose("please set SDKPayCallBack...");
        }
    }

    /**
     * Must be called before orders are created or queried. For host h and app id a, the create URL
     * becomes https, h, /sdk/apps/a/users/{userid}/matrix_orders, and the query base becomes
     * https, h, /sdk/apps/a/orders/.
     */
    public void initConfig(SdkConfig config) {
        SdkLog.info("initConfig:" + config);
        this.config = config;
        this.createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", this.config.getHost(), this.config.getAppId());
        this.queryOrderUrl = String.format("https://%s/sdk/apps/%s/orders/", this.config.getHost(), this.config.getAppId());
    }

    public void startPay(final Context context, final PayChannel payMethod, final ResultCallback payCallBack,
                         final Validator canOperate) {
    }

    @Override
    public void onPayClosed() {
    }

    /**
     * context must be an Activity, and the callback runs on its UI thread.
     */
    public void notifyInitResult(final Context context, final int code, final String msg, final PayChannel[] list,
                                 final InitCallback callback) {
        if (callback != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.info("init callback, code:" + code + ",msg:" + msg);
                    callback.initCallBack(code, msg, list);
                }
            });
        } else {
            SdkLog.verbose("please set SDKInitCallBack...");
        }
    }

    /**
     * Requires both AppConfig.host and AppConfig.apiKey to be non-empty. Without them
     * createMatrixOrder reports failure instead of building an order.
     */
    protected boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppConfig.host) && !TextUtils.isEmpty(AppConfig.apiKey);
    }
}
