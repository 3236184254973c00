/*
 * Runs the coin payment page. onCreateView reads the login session and pay type from the arguments
 * and the amounts from the shared PayFlow, then wires the confirm button. With coinType 2,
 * verifyPassword chains into placeOrder, and the page leaves through a back press once the new
 * order is stored on PayFlow. With coinType 1, the page submits the coin payment, keeps the
 * returned orderId and runs pollTask on the main handler until the status is final. resumed and
 * pollDue are shared between pollTask, onStart and onStop, so polling pauses while stopped and
 * restarts once. All callbacks except the retention ones return early when the fragment is no
 * longer added.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.Const;
import com.obbedex.services.view.ToastUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Coin-balance payment page behind a pay password. coinType picks the path: 2 verifies the
 * password and places an order, 1 submits the coin payment and polls the order until it settles,
 * and any other value closes as cancelled.
 */
public class SdkCoinPayFragment extends BasePayFragment {
    /**
     * Bound to the main Looper, so pollTask and its reposts run on the UI thread whichever thread
     * schedules them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so polling works before any onStop; onStart sets it and onStop clears it.
     */
    private boolean resumed = true;
    /**
     * True while a poll round is queued, or owed because its response came while stopped; onStart
     * then runs it, since onStop removes the queued one.
     */
    private boolean pollDue;
    /**
     * Passed on to PayRetentionFragment; stays null if the arguments hold no LoginSession.
     */
    private LoginSession loginInfo = null;
    private TextView failTipsView;
    private View changePwdButton;
    /**
     * Taken from PayFlow.hasRespondedFlag. When true, checkRetention exits without asking about
     * retention, and every pay report carries it.
     */
    private boolean hasPayRetention;
    /**
     * From the "PAY_TYPE" argument, or 0 when absent. Sent with the retention request and to
     * PayRetentionFragment.
     */
    private int payType;
    /**
     * Set from the coin payment response and read by pollTask. While it is empty, a poll shows the
     * error text and sends no query.
     */
    private String orderId;
    /**
     * Subtracted from payAmount in placeOrder; both are read from PayFlow in readArguments.
     */
    private int coinBalance;
    /**
     * Selects the confirm path. It stays 0 when PayFlow is unavailable, and a click then takes the
     * cancelled branch.
     */
    private int coinType;
    /**
     * Copied from PayParams.amountFen. Also shown as the amount label and passed to the retention
     * page.
     */
    private int payAmount;
    private String goodsName;
    // Polls the order status until the payment succeeds or fails
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Cleared at the start of each round; only the pending branch and a response arriving
            // while stopped set it again.
            pollDue = false;
            if (TextUtils.isEmpty(orderId)) {
                showErrorText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm")));
                return;
            }
            // The reply decides what follows: status 4 shows success, 2 or 3 fail back to the
            // retry button, and anything else polls again.
            MumuApiClient.getInstance().queryOrderStatus(orderId, new ResponseCallback<OrderStatusResponse>(mAc) {
                @Override
                public void onSuccess(OrderStatusResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    // A dropped response schedules no further poll here; onStart reposts it.
                    if (!resumed) {
                        pollDue = true;
                        return;
                    }
                    // A null response or null data ends polling without changing the page.
                    if (response != null) {
                        OrderStatusResponse.OrderStatusData data = response.data;
                        if (data != null) {
                            int status = data.status;
                            if (status == 4) {
                                // 1 marks success in the pay report; the failure branches below
                                // send 0 with the server message.
                                AnalyticsReporter.reportPayApiCall(mAc, 1, "", hasPayRetention);
                                HashMap<String, Object> params = new HashMap<>();
                                PayFlow.PayParams payParam = getPayParam();
                                // The payment order id goes into the event only when PayParams has
                                // a non-empty one; otherwise the event is sent with empty params.
                                if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                                    params.put("payment_order_id", payParam.orderId);
                                }
                                GameEventReporter.trackEventWithParams("funds_with_coin_pay_success", params);
                                if (mAc instanceof FragmentActivity) {
                                    FragmentActivity fa = (FragmentActivity) mAc;
                                    // The top back-stack entry is popped synchronously before the
                                    // result page is entered.
                                    fa.getSupportFragmentManager().popBackStackImmediate();
                                }
                                entry(GamePayResultFragment.createPayResultFragment(Const.PayChannel.SDK_COIN, PayResultState.SUCCESS, response.getMsg()));
                            } else if (status == 3 || status == 2) {
                                ToastUtil.show(response.getMsg());
                                // showErrorText re-enables the confirm button so the user can try
                                // again.
                                showErrorText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm")));
                                AnalyticsReporter.reportPayApiCall(mAc, 0, response.getMsg(), hasPayRetention);
                            } else {
                                // still pending, check again later
                                pollDue = true;
                                // Any status other than 2, 3 or 4 lands here, so an unexpected
                                // status keeps polling every 500 ms.
                                handler.postDelayed(pollTask, 500);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    // An error ends polling; nothing here reposts pollTask.
                    AnalyticsReporter.reportPayApiCall(mAc, 0, errorMsg, hasPayRetention);
                    ToastUtil.show(errorMsg);
                    showErrorText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm")));
                }
            });
        }
    };

    public SdkCoinPayFragment() {
        // payChannel is an inherited field; 1 is this page's channel.
        payChannel = 1;
    }

    public static SdkCoinPayFragment newInstance(LoginSession loginInfo, int payType) {
        // These bundle keys must match the ones readArguments reads back.
        SdkCoinPayFragment fragment = new SdkCoinPayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_login_info", loginInfo);
        bundle.putInt("PAY_TYPE", payType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A negative remainingTimes only clears the password and resets the button text. Zero locks
     * the password and disables the button. The tracking event is sent only when remainingTimes is
     * 0 or more and the password was not locked already (a view rebuilt while locked sends none).
     */
    private void showFailTips(int errorTimes, int remainingTimes) {
        clearPassword();

        confirmButton.setText(mAc.getResources().getString(
        ResourceHelper.getResourceId("string",
                "mumu_sdk_pay_page_btn_content")));

        if (remainingTimes >= 0) {
            // Captured before pwdLocked can change below, so the call that first locks the
            // password still sends the report.
            boolean wasLocked = pwdLocked;
            failTipsView.setVisibility(View.VISIBLE);
            failTipsView.setText(Html.fromHtml(mAc
                    .getResources()
                    .getString(ResourceHelper.getResourceId("string", "mumu_sdk_commit_pay_pws_fial_tips"),
                            remainingTimes)));
            if (remainingTimes == 0) {
                pwdLocked = true;
                disableButton();
            }

            if (!wasLocked && failTipsView.getText() != null) {
            	String msg = failTipsView.getText().toString();
            	if (!TextUtils.isEmpty(msg)){
            		AnalyticsReporter.reportPayApiCall(mAc, 0, msg, hasPayRetention);
            	}else{
            		// Fallback message used when the formatted tip renders empty.
            		AnalyticsReporter.reportPayApiCall(mAc, 0, "平台币支付失败", hasPayRetention);
            	}
            }
        }
    }

    private void showChangePwdButton() {
        changePwdButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void checkRetention() {
        // Falls back to getActivity() when mAc is null. With no activity, or when hasPayRetention is
        // set, the retention request is skipped and the page exits at once.
        Activity activity = mAc != null ? mAc : getActivity();
        if (activity == null || hasPayRetention) {
            exitPay();
            return;
        }
        PayDataSubmitter.submitPayOrder(getPayData(), payType,
                new ResponseCallback<PayRetentionInfo>(activity) {
                    @Override
                    public void onSuccess(PayRetentionInfo data) {
                        handleRetention(data);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        exitPay();
                    }
                });
    }

    private void handleRetention(PayRetentionInfo retentionInfo) {
        // Retention is offered only when the reply is non-null and asks for it; anything else
        // exits the payment page.
        if (retentionInfo != null && retentionInfo.needPayRetention()) {
        	PayRetentionFragment fragment = PayRetentionFragment.newInstance(retentionInfo,
                    loginInfo, payType, payAmount, SdkCoinPayFragment.class.getName());
            show(fragment);
        } else {
            exitPay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is resized to this page's width and height dimensions before the base view
        // is built.
        resizeFragmentContainer(
        getResources().getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_width")),
        getResources().getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_height")));

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills payAmount, goodsName, coinBalance and coinType, which the click handler and the labels
        // below depend on.
        readArguments();

        changePwdButton = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_chage_pws_btn"));
        failTipsView = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_commit_sdk_pay_pws_fail_tips"));

         showChangePwdButton();
        // When pwdLocked is already set, the rebuilt view is put back into the locked state, with
        // zero chances shown and the button disabled.
        if (pwdLocked) {
            showFailTips(5, 0);
        }

        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyFragment.startPayPswChange(mAc, "fragment_tag_goods_info",
                        true);
            }
        });

        setupPasswordInput(mAc.getResources().getString(
        ResourceHelper.getResourceId(
                        "string", "mumu_sdk_sdk_coin_commit_sdk_pay_psw_tips")),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PayFlow orderInfo = getPayData();
                        PayFlow.PayParams payParam = getPayParam();

                        // Without PayFlow data or pay params, the click does nothing.
                        if (orderInfo != null && payParam != null) {

                            // coinType comes from getCoinType in readArguments.
                            if (coinType == 2) {
                                verifyPassword(getPassword(),
                                        payAmount, coinBalance, coinType);
                            } else if (coinType == 1) {
                                // The button is disabled and shows a paying label while the
                                // request is in flight.
                                showStatusText(mAc.getResources().getString(
                                        ResourceHelper.getResourceId(
                                                "string", "mumu_sdk_sdk_coin_paying")));

                                // Sends the coin amount, password, the order's product fields and
                                // the price as a float. Reply code 2102 is handled as a failed
                                // password attempt.
                                MumuApiClient.getInstance().createCoinPayOrder(
                                        payAmount,
                                        getPassword(), payParam.orderId, payParam.productId, payParam.productName,
                                        1,
                                        new BigDecimal(payParam.price)
                                                .floatValue(), payParam.productDesc,
                                        payParam.customData, payParam.callbackUrl, null,
                                        new ResponseCallback<CoinPayOrderResponse>(mAc) {
                                            @Override
                                            public void onSuccess(
                                                    CoinPayOrderResponse response) {
                                                if (!isAdded()) {
                                                    return;
                                                }
                            if (response!=null) {
                                					
                                if (response.getCode()==2102) {
                                    showFailTips(response.errorCount,
                                            response.remainChance);
                                    clearPassword();
                                } else {
                                    // The nested orderId is preferred and the top-level one is the
                                    // fallback. If both are empty, the first poll shows the error
                                    // text.
                                    if (response.data != null && !TextUtils.isEmpty(response.data.orderId)) {
                                        orderId = response.data.orderId;
                                    } else {
                                        orderId = response.orderId;
                                    }
                                    pollDue = true;
                                    // Posted rather than run directly, so the first round goes
                                    // through the main handler like every later one and onStop can
                                    // remove it.
                                    handler.post(pollTask);
                                }
                            }
                            }

                                            @Override
                                            public void onError(
                                                    int errorCode,
                                                    String errorMsg) {
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                // The password is cleared and the button re-enabled
                                                // for another attempt; no poll starts.
                                                ToastUtil.show(errorMsg);
					   							clearPassword();
					   							showErrorText(getString(ResourceHelper
                                                                .getResourceId(
                                                                        "string",
                                                                        "mumu_sdk_alert_confirm")));
                                            }
                                        });

                            } else {
                                // Also reached with coinType 0 when readArguments found no
                                // PayFlow, so such a page closes as cancelled on confirm.
                                ErrorLogger
                                        .error("GoodsInfoFragment",
                                                "sdk coin pay pwd success, but payState is not right");
                                closePay(PayResultState.CANCELED);
                            }
                        }
                    }
                });

        // Sets the confirm button's height from a dimension resource and resets its text after
        // setupPasswordInput.
        ViewGroup.LayoutParams lp = confirmButton.getLayoutParams();
        lp.height = getResources()
        .getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_52"));
        confirmButton.setLayoutParams(lp);
        confirmButton.setText(mAc.getResources().getString(
        ResourceHelper.getResourceId("string", "mumu_sdk_pay_page_btn_content")));
	
        // 处理额外的支付信息
        TextView shouldPayValue = view.findViewById(ResourceHelper
                .getResourceId("id", "mumu_sdk_should_pay_value"));
        shouldPayValue.setVisibility(View.VISIBLE);
        // Shows the raw integer payAmount followed by a space, or 0 if no pay params were found.
        shouldPayValue.setText(payAmount + " ");
        TextView shouldGoodName = view.findViewById(ResourceHelper
                .getResourceId("id", "mumu_sdk_should_goods_name"));
        shouldGoodName.setVisibility(View.VISIBLE);
        shouldGoodName.setText(goodsName);
        return view;
    }

    /**
     * Used while a request is pending: the button is disabled and shows the status label.
     */
    private void showStatusText(String content) {
        disableButton();
        confirmButton.setText(content);
    }

    /**
     * Used after a failure: the button is enabled again so the user can retry.
     */
    private void showErrorText(String content) {
        enableButton();
        confirmButton.setText(content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports once, when the fragment is destroyed, whether a password was entered on this
        // page.
        AnalyticsReporter.reportEnterMuCoinPayPassword(mAc, passwordEntered);
    }

    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        // removeCallbacks first keeps at most one pollTask queued even if one is still pending.
        if (pollDue) {
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A poll response arriving after this point is parked through pollDue rather than acted
        // on.
        resumed = false;
        // Stops the poll loop; onStart restarts it.
        handler.removeCallbacks(pollTask);
    }

    private void verifyPassword(String pwd, final int payAmount,
                                int coinBalance, final int coinType) {
        MumuApiClient.getInstance().verifyPayPassword(pwd, "pay_psw_change",
                new ResponseCallback<MobileStatusResponse>(mAc) {

                    @Override
                    public void onSuccess(MobileStatusResponse data) {
                        if (!isAdded()) {
                            return;
                        }

                        // A null reply does nothing, leaving the page as it was.
                        if (data != null) {
                            int code = data.getCode();
                            if (code == 2102) {
                                showFailTips(data.errorCount, data.remainChance);
                                clearPassword();
                            } else {
                                // 提交订单，获取结果，处理支付结果
                                placeOrder(pwd, payAmount, coinBalance);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (!isAdded()) {
                            return;
                        }

                        ToastUtil.show(errorMsg);
                        clearPassword();
                        showErrorText(getString(ResourceHelper
                                        .getResourceId(
                                                "string",
                                                "mumu_sdk_alert_confirm")));
                    }
                });
    }

    /**
     * Sends the price in hundredths and, as the second amount, payAmount minus coinBalance (as read
     * in readArguments). For example, 100 coins and a balance of 30 give 70. Missing
     * pay params close the page as cancelled.
     */
    private void placeOrder(String pwd, final int payAmount, int coinBalance) {
        PayFlow.PayParams payParam = getPayParam();

        if (payParam != null) {
            // intValue truncates: a price of 6.999 becomes 699.9, then 699.
            int realPayAmount = new BigDecimal(payParam.price).multiply(
                    new BigDecimal(100)).intValue();
            // Shadows the inherited payChannel field with the same value, 1.
            int payChannel = 1;

            MumuApiClient.getInstance().createMixPayOrder(realPayAmount,
                    payAmount - coinBalance, payParam.orderId, payParam.productId,
                    payParam.productName, payChannel,
                    new BigDecimal(payParam.price).floatValue(),
                    payParam.productDesc, payParam.customData, payParam.callbackUrl, "", pwd,
                    new ResponseCallback<PayOrderResponse>(
                            mAc) {
                        @Override
                        public void onSuccess(
                                PayOrderResponse data) {
                            if (!isAdded()) {
                                return;
                            }

                            if (data != null
                                    && data.data != null
                                    && !TextUtils
                                    .isEmpty(data.data.orderId)) {
                                PayFlow orderInfo = getPayData();
                                if (orderInfo != null) {
                                    // The new order is stored on the shared PayFlow before
                                    // leaving through a back press.
                                    orderInfo.setOrder(data.data);
                                }
                                // Leaves through the activity's back press rather than a result
                                // page.
                                mAc.onBackPressed();
                            } else {
                                // A reply without a non-empty data.orderId counts as failed.
                                closePay(PayResultState.FAILED);
                            }
	
                        }

                        @Override
                        public void onError(
                                int errorCode,
                                String errorMsg) {
                            if (!isAdded()) {
                                return;
                            }
                            ToastUtil.show(errorMsg);
                            closePay(PayResultState.FAILED);
                        }
                    });
        } else {
            closePay(PayResultState.CANCELED);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Missing arguments leave loginInfo null and payType 0.
        if (args != null) {
            Serializable data = args
                    .getSerializable("extra_login_info");
            if (data instanceof LoginSession) {
                loginInfo = (LoginSession) data;
            }
            payType = args.getInt("PAY_TYPE");
        }

        // Without an activity or PayFlow, coinBalance, coinType, payAmount and goodsName keep
        // their defaults of 0 or null.
        if (mAc != null) {
            PayFlow orderInfo = getPayData();
            if (orderInfo != null) {
                hasPayRetention = orderInfo.hasRespondedFlag();
                coinBalance = orderInfo.getCoinBalance();
                coinType = orderInfo.getCoinType();
                PayFlow.PayParams param = getPayParam();
                if (param != null) {
                    // When PayParams is missing, payAmount and goodsName stay 0 and null, even
                    // though the balance and coin type were read.
                    payAmount = param.amountFen;
                    goodsName = param.productName;
                }
            }
        }
    }
}
