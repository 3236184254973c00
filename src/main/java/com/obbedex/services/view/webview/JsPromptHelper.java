/*
 * Serves the JavaScript bridge over prompt(). handle ignores any prompt whose message is not the
 * bridge name, parses the default value as a JSON call and turns every argument into a string. It
 * then routes the method name either to hostPay or to dispatch, which maps names onto
 * WebViewCallback members. Every bridge call is consumed and, except when hostPay takes over,
 * answered here with 0 or -1, so the page's prompt() always gets a value.
 */
package com.obbedex.services.view.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.PayParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The MumuSDKJsBridge bridge. A page calls
 * {@code prompt("MumuSDKJsBridge", JSON.stringify({method: name, args: [...]}))}; the call goes to
 * the WebViewCallback member of that name. The prompt answers "0" for a call handed on and "-1"
 * for an unknown or malformed one; hostPay answers itself.
 */
public class JsPromptHelper {

    public static final String BRIDGE_NAME = "MumuSDKJsBridge";

    /**
     * A null result is skipped, so callers can pass one through unchecked.
     */
    public static void confirm(JsPromptResult result, int code) {
        if (result != null) {
            result.confirm(String.valueOf(code));
        }
    }

    /**
     * Returns false when the prompt is not a bridge call, so the WebView shows it as usual.
     */
    public static boolean handle(WebView view, WebViewCallback callback, String message, String defaultValue, JsPromptResult result) {
        // Any other message returns false, so the WebView's normal prompt handling runs.
        if (!BRIDGE_NAME.equals(message)) {
            return false;
        }
        String method;
        String[] args;
        try {
            JSONObject call = new JSONObject(defaultValue);
            // A missing method becomes "", which no branch matches, so the call is answered -1.
            method = call.optString("method");
            JSONArray array = call.optJSONArray("args");
            int n = array == null ? 0 : array.length();
            args = new String[n];
            for (int i = 0; i < n; i++) {
                Object arg = array.opt(i);
                // Each element is stringified: a number 5 becomes "5", true becomes "true", a
                // nested object becomes its JSON text, and null or JSON null becomes "". Callbacks
                // therefore never see null entries.
                args[i] = arg == null || arg == JSONObject.NULL ? "" : String.valueOf(arg);
            }
        } catch (Exception e) {
            ErrorLogger.warn("JsPromptHelper", "bad bridge call: " + defaultValue);
            confirm(result, -1);
            return true;
        }
        ErrorLogger.debug("JsPromptHelper", "bridge call " + method);
        try {
            if ("hostPay".equals(method)) {
                PayParams params = toPayParams(args.length > 0 ? args[0] : "");
                // When hostPay returns true the callback owns the answer and must confirm the
                // result itself; only missing params or a false return get -1 here. Returning
                // before the final confirm keeps the result from being answered twice.
                if (params == null || !callback.hostPay(params, result)) {
                    confirm(result, -1);
                }
                return true;
            }
            // dispatch returns false only for a method name it does not know.
            if (!dispatch(view, callback, method, args)) {
                confirm(result, -1);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            confirm(result, -1);
            return true;
        }
        confirm(result, 0);
        return true;
    }

    private static boolean dispatch(WebView view, WebViewCallback callback, String method, String[] args) {
        if ("closeWindow".equals(method)) {
            callback.closeWindow(args);
        } else if ("jumpLink".equals(method)) {
            callback.jumpLink(args);
        } else if ("noMoreDisplay".equals(method)) {
            callback.noMoreDisplay(args);
        } else if ("onCopy".equals(method)) {
            // The text is copied before the callback runs, so the callback finds it already on the
            // clipboard; empty text skips the copy but still reaches onCopy.
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                copy(view.getContext(), args[0]);
            }
            callback.onCopy(args);
        } else if ("userCenter".equals(method)) {
            callback.userCenter(args);
        } else if ("toast".equals(method)) {
            callback.toast(args);
        } else if ("onHandleUri".equals(method)) {
            callback.onHandleUri(args);
        } else if ("onVerify".equals(method)) {
            callback.onVerify(args);
        } else if ("goToFeedbackPage".equals(method)) {
            callback.goToFeedbackPage(args.length > 0 ? args[0] : "");
        } else if ("goToSettingPage".equals(method)) {
            callback.goToSettingPage();
        } else if ("goToMessagePage".equals(method)) {
            callback.goToMessagePage();
        } else {
            return false;
        }
        return true;
    }

    private static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The text also serves as the clip's label.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * Reads the hostPay argument. Its keys are those of the pay screen's launch intent, and each
     * fills the PayParams field that H5FullWebFragment hands on in that intent slot: app_order_id,
     * product_id, product_name, price (to productDesc), callback_url (to notifyUrl), pay_type (to
     * price), pay_coin (to amount), free_coin (to coins), coin_balance (to extraInfo),
     * custom_recharge_amount (to extraData) and custom_other_data (an object of strings).
     */
    private static PayParams toPayParams(String json) {
        // Empty input gives null, which handle turns into -1.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject payJson = new JSONObject(json);
            PayParams params = new PayParams();
            // optString gives "" for absent keys, so every field is non-null even for a sparse
            // argument.
            params.orderId = payJson.optString("app_order_id");
            params.productId = payJson.optString("product_id");
            params.productName = payJson.optString("product_name");
            params.productDesc = payJson.optString("price");
            params.notifyUrl = payJson.optString("callback_url");
            params.price = payJson.optString("pay_type");
            params.amount = payJson.optString("pay_coin");
            params.coins = payJson.optString("free_coin");
            params.extraInfo = payJson.optString("coin_balance");
            params.extraData = payJson.optString("custom_recharge_amount");
            Bundle extra = new Bundle();
            // Each value is stored with optString, so non-string values arrive as their text; a
            // missing or non-object entry leaves the Bundle empty rather than null.
            JSONObject extraParam = payJson.optJSONObject("custom_other_data");
            if (extraParam != null) {
                Iterator<String> keys = extraParam.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extra.putString(key, extraParam.optString(key));
                }
            }
            params.extraParam = extra;
            return params;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
