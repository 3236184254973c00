/*
 * Turns UI and payment moments into analytics events. Each method fills a JSONObject with fixed
 * keys and sends it under a fixed event name, mostly through AnalyticsProxy.onEventWithData. A few
 * also send the same keys to GameEventReporter in a HashMap, and reportGameLogout uses sendMessage
 * instead. Pay events take goods_type and related fields from the PayFlow passed in, or from the
 * pay order of the activity's registered delegate. No state is kept between calls.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.BaseActivityDelegate;

/**
 * Static helpers that build one JSON payload per analytics event and send it through
 * AnalyticsProxy. Each method catches and logs its own errors, so a failed report does not throw
 * into the caller's UI or payment flow.
 */
public class AnalyticsReporter {
    /**
     * Sends only the event name, with no payload, through dispatchEvent.
     */
    public static void reportScreenTimeLogout() {
        AnalyticsProxy.getInstance().dispatchEvent("ScreenTimeLogout");
    }

    /**
     * The interval is sent as given, with no unit conversion.
     */
    public static void reportHeartbeat(int interval) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("trigger_interval", interval);
            AnalyticsProxy.getInstance().onEventWithData("heartbeat", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportLoginPageView(int i, String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            // Page type and title are written exactly as passed.
            jSONObject.put("page_type", i);
            jSONObject.put("page_title", str);
            // reportEvent also catches any Exception raised by the proxy, not only JSONException.
            reportEvent("LoginPageView", jSONObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * error_code and login_failure_reason are added only when success is false, so errorCode and
     * failureReason are ignored on success. is_privacy_agree_again is sent either way.
     */
    public static void reportLoginResult(int loginMethod, boolean success, int errorCode, String failureReason, boolean privacyAgreeAgain) {
        // For example, a failed login with method 2, code 1001 and reason "timeout" sends
        // login_method 2, is_login_success false, is_privacy_agree_again as passed, error_code
        // 1001 and login_failure_reason "timeout". A successful one sends only the first three
        // keys.
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("login_method", loginMethod);
            jSONObject.put("is_login_success", success);
            jSONObject.put("is_privacy_agree_again", privacyAgreeAgain);
            if (!success) {
                jSONObject.put("error_code", errorCode);
                jSONObject.put("login_failure_reason", failureReason);
            }
            reportEvent("ReturnLoginResult", jSONObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Both values are put as longs exactly as passed. Nothing here converts units or checks that
     * remainTime is non-negative.
     */
    public static void reportScreenTimeUpdate(long screenTime, long remainTime) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("screen_time", screenTime);
            jSONObject.put("remain_time", remainTime);
            AnalyticsProxy.getInstance().onEventWithData("ScreenTimeUpdate", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Maps result code i to a success flag and a reason. Codes 1 to 3 replace str with a fixed
     * message. Code 0 and unknown codes pass str through as the reason, and unknown codes also log
     * a warning. Only code 1 counts as success.
     */
    public static void reportPayApiCall(Activity activity, int i, String str, boolean z) {
        String str2;
        boolean z2;
        // For example, i 3 with str "x" sends is_call_successful false and the fixed cancel
        // message, while i 0 with str "x" sends false with "x" as call_fail_reason.
        switch (i) {
            case 0:
                str2 = str;
                z2 = false;
                break;
            case 1:
                str2 = "支付成功";
                z2 = true;
                break;
            case 2:
                str2 = "用户没有点击确认支付按钮";
                z2 = false;
                break;
            case 3:
                str2 = "用户取消支付";
                z2 = false;
                break;
            default:
                ErrorLogger.warn("pay code not supported");
                z2 = false;
                str2 = str;
                break;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            // goods_type and the gift-card fields are added only when the activity has a
            // registered delegate with a current pay order. Otherwise the event is still sent
            // without them.
            BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(activity);
            if (delegate != null) {
                PayFlow payOrder = delegate.getPayOrder();
                if (payOrder != null) {
                    // getParams must be non-null whenever a pay order is set. A null would throw a
                    // NullPointerException, which the JSONException handler does not catch.
                    jSONObject.put("goods_type", payOrder.getParams().goodsType);
                    int payMode = payOrder.getPayMode();
                    int giftCardTotal = payOrder.getGiftCardTotal();
                    // A gift card counts only in pay mode 3 with a positive total. In every other
                    // case has_selected_gift_card is false and no rebate price is sent.
                    if (payMode == 3 && giftCardTotal > 0) {
                        // For example, pay mode 3 with a total of 500 sends true and 500, while
                        // pay mode 3 with 0, or pay mode 1 with 500, sends only false.
                        jSONObject.put("has_selected_gift_card", true);
                        jSONObject.put("gift_card_rebate_price", giftCardTotal);
                    } else {
                        jSONObject.put("has_selected_gift_card", false);
                    }
                }
            }
            // These three keys are always written, after any order fields.
            jSONObject.put("is_call_successful", z2);
            jSONObject.put("call_fail_reason", str2);
            jSONObject.put("has_pay_retention", z);
            AnalyticsProxy.getInstance().onEventWithData("PayApiCall", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportMuCoinRecharge(Activity activity, PayFlow payFlow) {
        // Nothing is reported when the flow or its params are null. activity is not used.
        if (payFlow == null) {
            return;
        }
        PayFlow.PayParams params = payFlow.getParams();
        if (params == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("goods_type", params.goodsType);
            // Written under recharge_order_id here, while the order events write the same params
            // field as order_id.
            jSONObject.put("recharge_order_id", params.orderId);
            // The name embeds both amounts. For example, rechargeCoin 100 and giftCoin 10 give
            // "充值100Mu币送10Mu币".
            jSONObject.put("activity_name", "充值" + params.payCoin + "Mu币送" + params.freeCoin + "Mu币");
            jSONObject.put("total_coin", params.payCoin + params.freeCoin);
            jSONObject.put("free_coin", params.freeCoin);
            // The choice id, balance and custom amount are copied from params without change.
            jSONObject.put("recharge_choice_id", params.rechargeChoiceId);
            jSONObject.put("coin_balance", params.coinBalance);
            jSONObject.put("custom_recharge_amount", params.customRechargeAmount);
            // Boxed as Double so the amount is stored as a JSON number.
            jSONObject.put("sum_recharge_amount", Double.valueOf(params.price));
            AnalyticsProxy.getInstance().onEventWithData("MuCoinRecharge", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportPayPageView(Activity activity, String str, String str2) {
        try {
            JSONObject jSONObject = new JSONObject();
            // Only JSONException is caught here. A failure in the registry lookup or in getParams
            // reaches the caller.
            BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(activity);
            // goods_type is optional and is added only when a pay order is registered for the
            // activity.
            if (delegate != null) {
                PayFlow payOrder = delegate.getPayOrder();
                if (payOrder != null) {
                    jSONObject.put("goods_type", payOrder.getParams().goodsType);
                }
            }
            jSONObject.put("product_id", str);
            jSONObject.put("product_name", str2);
            AnalyticsProxy.getInstance().onEventWithData("PayPageView", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportEnterMuCoinPayPassword(Activity activity, boolean z) {
        try {
            JSONObject jSONObject = new JSONObject();
            BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(activity);
            // Same optional goods_type lookup as reportPayPageView.
            if (delegate != null) {
                PayFlow payOrder = delegate.getPayOrder();
                if (payOrder != null) {
                    jSONObject.put("goods_type", payOrder.getParams().goodsType);
                }
            }
            // The flag is sent as given, whether or not a pay order was found.
            jSONObject.put("is_input_password", z);
            AnalyticsProxy.getInstance().onEventWithData("EnterMuCoinPayPassword", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportQrCodeLoading(Activity activity, boolean z, String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(activity);
            // Same optional goods_type lookup as reportPayPageView.
            if (delegate != null) {
                PayFlow payOrder = delegate.getPayOrder();
                if (payOrder != null) {
                    jSONObject.put("goods_type", payOrder.getParams().goodsType);
                }
            }
            // The load flag and QR type are sent as given, whether or not a pay order was found.
            jSONObject.put("is_load_qr_success", z);
            jSONObject.put("qr_type", str);
            AnalyticsProxy.getInstance().onEventWithData("QRCodeLoading", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportCancelPayRetention(PayRetentionInfo payRetentionInfo) {
        // A null info reports to neither sink. The event goes to AnalyticsProxy first, then
        // GameEventReporter. Any exception is only printed, so a failure in the second sink leaves
        // the first report in place.
        if (payRetentionInfo == null) {
            return;
        }
        try {
            // The same key and value are built twice, because AnalyticsProxy takes a JSONObject
            // and GameEventReporter takes a raw HashMap.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("pay_retention_type", payRetentionInfo.retentionType);
            AnalyticsProxy.getInstance().onEventWithData("CancelPayRetention", jSONObject);
            HashMap hashMap = new HashMap();
            hashMap.put("pay_retention_type", payRetentionInfo.retentionType);
            GameEventReporter.trackEventWithParams("CancelPayRetention", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportCloseGoodsInfoPage(PayFlow payFlow) {
        // Same two-sink pattern as reportCancelPayRetention. A null flow or null params report
        // nothing.
        if (payFlow == null) {
            return;
        }
        PayFlow.PayParams params = payFlow.getParams();
        if (params == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("goods_type", params.goodsType);
            AnalyticsProxy.getInstance().onEventWithData("CloseGoodsInfoPage", jSONObject);
            HashMap hashMap = new HashMap();
            hashMap.put("goods_type", params.goodsType);
            GameEventReporter.trackEventWithParams("CloseGoodsInfoPage", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportInGameMixPaymentOrder(PayFlow payFlow, PayChannel payChannel, int payType) {
        // Skipped when the flow is null or payType is 2. payChannel must not be null, because getName
        // is called on it and a NullPointerException is not caught by the JSONException handler.
        if (payFlow != null && payType != 2) {
            PayFlow.PayParams params = payFlow.getParams();
            if (params == null) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("goods_type", params.goodsType);
                jSONObject.put("order_id", params.orderId);
                // A fixed label that marks this event as the cash part of a mixed payment.
                jSONObject.put("product_type", "混合支付现金支付");
                // For the cash part of a mixed payment, both amounts are the full
                // sumRechargeAmount and is_coupon is always false.
                jSONObject.put("pay_sum_money", Double.valueOf(params.price));
                // For example, a price of 12.5 sends 12.5 as both pay_sum_money and pay_money.
                jSONObject.put("pay_money", Double.valueOf(params.price));
                jSONObject.put("is_coupon", false);
                jSONObject.put("payment_method", payChannel.getName());
                AnalyticsProxy.getInstance().onEventWithData("InGameMixPaymentOrder", jSONObject);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    public static void reportInGamePaymentOrder(PayFlow payFlow, PayChannel payChannel, int payType, String payModeName, String coinState) {
        // Skipped when the flow is null or payType is 2. payChannel must not be null, because getName is
        // called on it below.
        if (payFlow != null && payType != 2) {
            PayFlow.PayParams params = payFlow.getParams();
            if (params == null) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("goods_type", params.goodsType);
                jSONObject.put("order_id", params.orderId);
                if (payType == 2) {
                    jSONObject.put("product_type", "平台币充值");
                } else {
                    jSONObject.put("product_type", "新版本消费默认值,包含平台币消费");
                    jSONObject.put("use_pay_mode", payModeName);
                }
                jSONObject.put("pay_sum_money", Double.valueOf(params.price));
                // Read once and reused for both the coupon rule and the gift-card rule below.
                int payMode = payFlow.getPayMode();
                CouponOrderResponse.CouponOrderInfo coupon = payFlow.getCoupon();
                // Coupon fields apply only in pay mode 0, on a channel other than SDKCOINPAY, and
                // with a coupon of non-zero par. Otherwise pay_money is the full sum and is_coupon
                // is false.
                if (payMode == 0 && PayChannel.SDKCOINPAY != payChannel && coupon != null && coupon.getCouponPar() != 0) {
                    // Coupon amounts are divided by 100 to two decimals, rounding mode 4 (half
                    // up). For example, 1250 becomes 12.50 and 1 becomes 0.01.
                    jSONObject.put("pay_free_money", new BigDecimal(payFlow.getCoupon().getDeductPrice()).divide(new BigDecimal(100), 2, 4));
                    // For example, deductPrice 300, shouldPay 700 and par 300 send pay_free_money
                    // 3.00, pay_money 7.00 and par_value 3.00, while pay_sum_money stays the full
                    // price.
                    jSONObject.put("pay_money", new BigDecimal(payFlow.getCoupon().getShouldPay()).divide(new BigDecimal(100), 2, 4));
                    jSONObject.put("is_coupon", true);
                    jSONObject.put("coupon_name", payFlow.getCoupon().getCouponName());
                    jSONObject.put("coupon_id", payFlow.getCoupon().getCouponId());
                    jSONObject.put("par_value", new BigDecimal(payFlow.getCoupon().getCouponPar()).divide(new BigDecimal(100), 2, 4));
                } else {
                    jSONObject.put("pay_money", Double.valueOf(params.price));
                    jSONObject.put("is_coupon", false);
                }
                // has_valid_coupon reflects whether any coupon is available, independent of
                // whether one was applied above. If coupon_id was already written, it is
                // overwritten with the same id.
                boolean hasAnyCoupon = payFlow.hasAnyCoupon();
                // For example, pay mode 1 with coupons available sends is_coupon false but
                // has_valid_coupon true, plus coupon_id when getCoupon is set.
                jSONObject.put("has_valid_coupon", hasAnyCoupon);
                if (hasAnyCoupon && payFlow.getCoupon() != null) {
                    jSONObject.put("coupon_id", payFlow.getCoupon().getCouponId());
                }
                // coinState and payModeName come from the caller and are sent unchanged.
                jSONObject.put("current_sdk_coin_state", coinState);
                jSONObject.put("payment_method", payChannel.getName());
                int giftCardTotal = payFlow.getGiftCardTotal();
                // Same gift-card rule as reportPayApiCall.
                if (payMode == 3 && giftCardTotal > 0) {
                    jSONObject.put("has_selected_gift_card", true);
                    jSONObject.put("gift_card_rebate_price", giftCardTotal);
                } else {
                    jSONObject.put("has_selected_gift_card", false);
                }
                AnalyticsProxy.getInstance().onEventWithData("InGamePaymentOrder", jSONObject);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Reports to both sinks, like reportCancelPayRetention, with goods_type and the retention
     * flag. A null flow or null params send nothing.
     */
    public static void reportConfirmPayGoodsInfo(PayFlow payFlow, boolean z) {
        if (payFlow == null) {
            return;
        }
        PayFlow.PayParams params = payFlow.getParams();
        if (params == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("goods_type", params.goodsType);
            jSONObject.put("has_pay_retention", z);
            AnalyticsProxy.getInstance().onEventWithData("ConfirmPayGoodsInfo", jSONObject);
            HashMap hashMap = new HashMap();
            hashMap.put("goods_type", params.goodsType);
            hashMap.put("has_pay_retention", Boolean.valueOf(z));
            GameEventReporter.trackEventWithParams("ConfirmPayGoodsInfo", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportWechatVerificationCodeResult(Boolean bool, String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("is_load_success", bool);
            // bool must not be null, because it is unboxed here and a NullPointerException escapes
            // the JSONException handler. A reason is added only on failure with a non-empty str.
            if (!bool.booleanValue() && !TextUtils.isEmpty(str)) {
                // For example, false with "timeout" sends both keys, false with an empty string
                // sends only is_load_success, and true never sends a reason.
                jSONObject.put("load_failure_reason", str);
            }
            AnalyticsProxy.getInstance().onEventWithData("ObtainWechatVerificationCode", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportVerificationFlush(String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            // Only the five known types pass through, and any other value is reported as
            // "unknown". A null str throws from the string switch and is not caught.
            switch (str) {
                // Each known type is written as the same literal, so the switch only filters
                // values down to the known set.
                case "weixin_bind":
                    jSONObject.put("verification_code_type", "weixin_bind");
                    break;
                case "psw_change":
                    jSONObject.put("verification_code_type", "psw_change");
                    break;
                case "login":
                    jSONObject.put("verification_code_type", "login");
                    break;
                case "pay_psw_change":
                    jSONObject.put("verification_code_type", "pay_psw_change");
                    break;
                case "mobi_change":
                    jSONObject.put("verification_code_type", "mobi_change");
                    break;
                default:
                    // For example, any type outside the five cases, such as "email_bind", is sent
                    // as unknown.
                    jSONObject.put("verification_code_type", "unknown");
                    break;
            }
            // Validity is always sent as the string "120", not as a number.
            jSONObject.put("verification_code_validity", "120");
            AnalyticsProxy.getInstance().onEventWithData("VerificationFlush", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportPasswordInput(String str, int i) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("password_type", str);
            // Only the type label and the length are sent.
            jSONObject.put("password_length", i);
            AnalyticsProxy.getInstance().onEventWithData("PasswordInput", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportFeedBackEntryClick(String str, int i, String str2) {
        try {
            JSONObject jSONObject = new JSONObject();
            // str, i and str2 go out as fb_entry, vip_level and type respectively.
            jSONObject.put("fb_entry", str);
            jSONObject.put("vip_level", i);
            jSONObject.put("type", str2);
            AnalyticsProxy.getInstance().onEventWithData("FeedBackEntryClick", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportFunctionButtonClick(String str, String str2) {
        try {
            JSONObject jSONObject = new JSONObject();
            // str is sent as the page type and str2 as the button type.
            jSONObject.put("button_page_type", str);
            jSONObject.put("button_type", str2);
            AnalyticsProxy.getInstance().onEventWithData("FunctionButtonClick", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportGameEventInfo(String str, String str2, String str3, String str4, long j, String str5, String str6, String str7, String str8, long j2, long j3, long j4) {
        try {
            JSONObject jSONObject = new JSONObject();
            // Arguments map by position to the keys below. The role level and the three trailing
            // longs are sent as numbers, and the rest as strings.
            jSONObject.put("event_type", str);
            jSONObject.put("account_id", str2);
            jSONObject.put("role_id", str3);
            jSONObject.put("role_name", str4);
            jSONObject.put("role_level", j);
            jSONObject.put("server_id", str5);
            jSONObject.put("server_name", str6);
            jSONObject.put("role_type", str7);
            jSONObject.put("party_name", str8);
            jSONObject.put("power_num", j2);
            jSONObject.put("game_vip_level", j3);
            jSONObject.put("game_money", j4);
            AnalyticsProxy.getInstance().onEventWithData("GameEventInfo", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportResourceButtonClick(String str, String str2, boolean z) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("resource", str);
            jSONObject.put("button_type", str2);
            jSONObject.put("is_remember_account", z);
            // Shares the FunctionButtonClick event name with reportFunctionButtonClick, but uses
            // different keys.
            reportEvent("FunctionButtonClick", jSONObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportEvent(String str, JSONObject jSONObject) {
        try {
            // Callers use this when any proxy failure should be logged rather than thrown.
            // Building the JSON stays the caller's job to guard.
            AnalyticsProxy.getInstance().onEventWithData(str, jSONObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends the caller's payload unchanged. Catching Throwable keeps any error from escaping.
     */
    public static void reportGameEvent(JSONObject jSONObject) {
        try {
            AnalyticsProxy.getInstance().onEventWithData("GameEventInfo", jSONObject);
        } catch (Throwable th) {
            ErrorLogger.logException(th);
        }
    }

    public static void reportGameLogout() {
        try {
            JSONObject jSONObject = new JSONObject();
            // logout_type is always an empty string here.
            jSONObject.put("logout_type", "");
            // vip_level and current_user_id are sent only when a pay user exists for the current
            // uid. game_user_id is sent only when the login account has a non-empty game uid.
            UserProfile payUserByUid = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
            // The VIP level needs both a pay user and its VIP info. A pay user without VIP info
            // still yields current_user_id.
            if (payUserByUid != null && payUserByUid.getVipInfo() != null) {
                jSONObject.put("vip_level", payUserByUid.getVipInfo().getLevel());
            }
            if (payUserByUid != null) {
                jSONObject.put("current_user_id", payUserByUid.getUid());
            }
            if (UserManager.getInstance().getLoginAccount() != null && !TextUtils.isEmpty(UserManager.getInstance().getLoginAccount().getGameUid())) {
                jSONObject.put("game_user_id", UserManager.getInstance().getLoginAccount().getGameUid());
            }
            // Sent with sendMessage rather than onEventWithData.
            AnalyticsProxy.getInstance().sendMessage("GameLogout", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportHistoryAccountClick(int i) {
        try {
            JSONObject jSONObject = new JSONObject();
            // The id is sent as switch_user_id with no lookup or check.
            jSONObject.put("switch_user_id", Integer.valueOf(i));
            AnalyticsProxy.getInstance().onEventWithData("HistoryAccountClick", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportConfirmPayRetention(PayRetentionInfo payRetentionInfo) {
        // Same two-sink pattern as reportCancelPayRetention.
        if (payRetentionInfo == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("pay_retention_type", payRetentionInfo.retentionType);
            AnalyticsProxy.getInstance().onEventWithData("ConfirmPayRetention", jSONObject);
            HashMap hashMap = new HashMap();
            hashMap.put("pay_retention_type", payRetentionInfo.retentionType);
            GameEventReporter.trackEventWithParams("ConfirmPayRetention", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUnbindPhoneNumber(String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("original_mobile", str);
            AnalyticsProxy.getInstance().onEventWithData("UnbindPhoneNumber", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void reportButtonClick(String str, String str2) {
        // Shorthand that always reports is_remember_account as true.
        reportResourceButtonClick(str, str2, true);
    }

    public static void reportShowPayRetentionPage(PayRetentionInfo payRetentionInfo) {
        // Same two-sink pattern as reportCancelPayRetention.
        if (payRetentionInfo == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("pay_retention_type", payRetentionInfo.retentionType);
            AnalyticsProxy.getInstance().onEventWithData("ShowPayRetentionPage", jSONObject);
            HashMap hashMap = new HashMap();
            hashMap.put("pay_retention_type", payRetentionInfo.retentionType);
            GameEventReporter.trackEventWithParams("ShowPayRetentionPage", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportFunctionPageView(String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            // str is sent unchanged as function_page_type.
            jSONObject.put("function_page_type", str);
            AnalyticsProxy.getInstance().onEventWithData("FunctionPageView", jSONObject);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }
}
