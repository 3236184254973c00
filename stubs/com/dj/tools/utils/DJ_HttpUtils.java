/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dj.tools.manager.DJ_PayParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form posts to the aggregator server. The request runs on its own thread; the callbacks run on
 * the main thread.
 */
public class DJ_HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DJ_HttpUtils() {
    }

    /**
     * Exchanges a channel login for an aggregator user.
     */
    public static Map<String, String> getLoginInfoRequest(DJ_UserInfoVo userInfo) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("channelUserId", valueOf(userInfo.getChannelUserId()));
        map.put("channelToken", valueOf(userInfo.getChannelToken()));
        map.put("channelUserName", valueOf(userInfo.getChannelUserName()));
        return map;
    }

    /**
     * Asks for an order for the logged-in aggregator user; amount in yuan, e.g. "6.00".
     */
    public static Map<String, String> getPayInfoRequest(DJ_PayParams payParams, DJ_UserInfoVo userInfo) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("userId", valueOf(userInfo.getUserId()));
        map.put("token", valueOf(userInfo.getToken()));
        map.put("orderId", valueOf(payParams.getOrderId()));
        map.put("productId", valueOf(payParams.getProductId()));
        map.put("productName", valueOf(payParams.getProductName()));
        map.put("amount", BigDecimal.valueOf(payParams.getAmount()).setScale(2, RoundingMode.HALF_UP)
                .toPlainString());
        return map;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Calls urlRequestStart at once, then posts the form. A 2xx answer parsed by the parser goes to
     * urlRequestEnd in result.obj; anything else (network error, other status, unparsable body)
     * goes to urlRequestException with url, param and backString (the body or the error).
     */
    public void doPost(Context context, final String url, Map<String, String> params,
                       final UrlRequestCallBack callBack, final DJ_ResultJsonParse parser) {
        final DJ_CallBackResult result = new DJ_CallBackResult();
        result.url = url;
        result.param = encode(params);
        callBack.urlRequestStart(result);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = post(url, result.param);
                    result.backString = body;
                    result.obj = parser.parse(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.urlRequestEnd(result);
                        }
                    });
                } catch (Exception e) {
                    DJ_Log.e("doPost " + url + ": " + e);
                    if (result.backString == null) {
                        result.backString = String.valueOf(e);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.urlRequestException(result);
                        }
                    });
                }
            }
        }, "DJ_HttpUtils").start();
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = form.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
