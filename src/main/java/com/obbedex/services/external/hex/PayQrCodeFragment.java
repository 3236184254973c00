/*
 * Shows a payment QR code for the two QR channels and carries the payment through to a result
 * page. onCreateView sizes the container, shows the loading layout, loads the pay type, session,
 * price, channel and isPaying from the arguments and PayFlow, and then calls requestQrCode. That
 * method either reuses the URL already stored in PayFlow.remark or starts a new order through
 * TrackerFacade. Callback code 4 hands the URL to onQrCodeUrlReceived, which encodes it into a
 * bitmap on an AsyncTask, and every other code goes to onPayResult. PayFlow.pending is shared
 * state: it is set true before each request, and the result callback and the validator act only
 * while it is still true. Leaving the page goes through queryPayRetention, which either shows
 * PayRetentionFragment or calls cancelPay.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/************************************************
 * 支付宝、微信二维码支付Fragment
 */
public class PayQrCodeFragment extends BaseFragment implements FragmentBackHandler {

    // 二维码支付类型：支付宝
    private static final String QR_TYPE_ALI = "payment_qrcoe_ali";
    // 二维码支付类型：微信
    private static final String QR_TYPE_WECHAT = "payment_qrcoe_wechat";

    /**
     * qrCodeView and msgText live inside loadedLayout. The three layouts below are switched by
     * showQrCode and showLoadError so that only one of them is visible at a time.
     */
    private ImageView qrCodeView;
    private TextView msgText;
    private View loadingLayout;
    private View loadedLayout;
    private View loadErrorLayout;
    private TextView loadingText;

    /**
     * The value 2 is branched on in readArguments and onPayResult, and payType is also passed to
     * the retention, submission and rebate helpers.
     */
    private int payType; // 充值类型：游币 OR 游戏内
    private Const.PayChannel payChannel;
    private LoginSession loginInfo;
    /**
     * This price comes from the arguments and is only forwarded to PayRetentionFragment; the
     * amount actually charged is parsed from PayParams.price in requestQrCode.
     */
    private int payPrice;// 支付金额

    /**
     * Copied from PayFlow.hasRespondedFlag() in readArguments. When true, requestQrCode reuses the
     * stored URL instead of creating an order, and queryPayRetention cancels without asking the
     * server.
     */
    private boolean isPaying;

    /**
     * Holds at most one encoding task. A previous task is cancelled before a new one starts, and
     * the task is cancelled again in onDestroy.
     */
    private AsyncTask<Void, Void, Bitmap> codeTask;

    /**
     * The argument keys written here must match the ones readArguments reads. A missing int reads
     * back as 0.
     */
    public static PayQrCodeFragment newInstance(LoginSession loginInfo, Const.PayChannel channel, int payType, int price) {
        PayQrCodeFragment fragment = new PayQrCodeFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("extra_login_info", loginInfo);// 登录信息
        arguments.putInt("PAY_TYPE", payType);// 充值类型：游币or游戏内
        arguments.putInt("pay_price_int", price);// 支付金额
        arguments.putSerializable("pay_channel", channel);// 支付渠道
        fragment.setArguments(arguments);
        // The channel is also kept in the arguments, so a fragment the system re-creates from
        // them reads it back in readArguments.
        fragment.payChannel = channel;
        return fragment;
    }

    /**
     * 显示微信支付、支付宝二维码
     *
     * @param qrCodeBitmap ：二维码Bitmap
     */
    private void showQrCode(Bitmap qrCodeBitmap) {
        // getResources throws when the fragment is not attached to a context; the catch prints the
        // error and leaves the layouts as they were.
        try {
            Resources resources = getResources();
            qrCodeView.setImageBitmap(qrCodeBitmap);
            msgText.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_pay_scan_open_app"), payChannel.getName()));
            msgText.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_pay_scan_open_app"), payChannel.getName()));
            Drawable scanIconDrawable = resources.getDrawable(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_scan"));
            if (scanIconDrawable != null) {
                int qrIconSize = resources.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_24"));
                // Explicit bounds are required because setCompoundDrawablesRelative draws with the
                // drawable's current bounds; the icon becomes a square of the dimen's pixel size.
                scanIconDrawable.setBounds(0, 0, qrIconSize, qrIconSize);
                msgText.setCompoundDrawablesRelative(scanIconDrawable, null, null, null);
            }
            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.VISIBLE);
            loadErrorLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要支付挽留时展示挽留页面，否则取消支付
     *
     * @param response :支付挽留信息
     */
    private void handlePayRetention(PayRetentionInfo response) {
        // The retention page is shown only when PayParams exist and the response asks for
        // retention. If the delegate is null in that case, nothing happens at all and the payment
        // is not cancelled. PayRetentionFragment receives this class's name.
        if(getPayParam() != null && response != null && response.needPayRetention()) { // 需要支付挽留
            PayRetentionFragment payRetentionFragment = PayRetentionFragment.newInstance(response, loginInfo, payType, payPrice, PayQrCodeFragment.class.getName());
            BaseActivityDelegate baseActivityApi = getBaseActivityApi();
            if(baseActivityApi != null) {
                baseActivityApi.replaceFragment(payRetentionFragment, mAc);
            }
        } else { // 不需要支付挽留
            cancelPay();
        }
    }

    /**
     * 完成支付结果展示
     *
     * @param payResultState ：支付/充值结果
     */
    private void finishWithStatus(PayResultState payResultState) {
        // Without a delegate or mAc, no result is reported and the page stays open.
        BaseActivityDelegate baseActivityApi = getBaseActivityApi();
        if(baseActivityApi != null && mAc != null) {
            baseActivityApi.reportPayAndFinish(payResultState, mAc);
        }
    }

    /**
     * 获取到二维码支付链接，直接生成二维码展示
     *
     * @param url :二维码链接
     */
    private void onQrCodeUrlReceived(final String url) {
        ErrorLogger.logWithTag("PAY_QR_CODE", " : onGetQrCodeUrl  = " + url + "    mPayChannel = " + payChannel);
        // An empty or null URL goes straight to the error layout, and nothing is stored.
        if (TextUtils.isEmpty(url)) {
            showLoadError();
            return;
        }
        // The URL is saved as PayFlow.remark before the channel check. On a later entry with
        // isPaying true, requestQrCode reads that remark and skips creating a new order.
        if(mAc != null) {
            PayFlow payFlow = getPayData();
            if(payFlow != null) {
                payFlow.setRemark(url);
            }
        }
        // Only WEIXIN_QR_CODE and ALIPAY_QR_CODE can render; any other channel shows the error
        // layout.
        if (payChannel != Const.PayChannel.WEIXIN_QR_CODE && payChannel != Const.PayChannel.ALIPAY_QR_CODE) {
            showLoadError();
            return;
        }

        // The size is read on the main thread before the task starts, because getResources needs
        // an attached fragment. The same value is used for width and height, so the code is
        // square.
        final int qrSize = getResources().getDimensionPixelSize(
                ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_qr_code_size"));
        if (codeTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older URL cannot overwrite
            // the newer code.
            codeTask.cancel(true);
        }
        ErrorLogger.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  start");
        // 耗时任务，生成二维码，放异步线程
        codeTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Encoding runs off the main thread. A null result leads to showLoadError in
                // onPostExecute.
                return QrCodeEncoder.encode(url, qrSize, qrSize);
            }

            @Override
            protected void onPostExecute(Bitmap codeBitmap) {
                ErrorLogger.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  end");
                String qrFlag;// 二维码付款标识
                // Any channel other than WEIXIN_QR_CODE maps to the Ali flag; only the two QR
                // channels reach this point.
                if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    qrFlag = QR_TYPE_WECHAT;
                } else {
                    qrFlag = QR_TYPE_ALI;
                }
                // Success and failure both report to AnalyticsReporter with the same flag. Only
                // success also fires the GameEventReporter event.
                if (codeBitmap != null) {
                    GameEventReporter.trackEvent(qrFlag);
                    showQrCode(codeBitmap);
                    AnalyticsReporter.reportQrCodeLoading(mAc, true, qrFlag);
                } else {
                    showLoadError();
                    AnalyticsReporter.reportQrCodeLoading(mAc, false, qrFlag);
                }
            }
        };
        codeTask.execute();
    }

    /**
     * 加载二维码出现异常，页面上显示相关提示内容
     */
    private void showLoadError() {
        try {
            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 装配页面，赋值相关数据
     */
    private void readArguments() {
        // If the arguments are null, every field keeps its old value, including the payChannel
        // that newInstance assigned directly.
        Bundle arguments = getArguments();
        if (arguments != null) {
            payType = arguments.getInt("PAY_TYPE");
            Serializable info = arguments.getSerializable("extra_login_info");
            // 判断是否传递有LoginInfo，有直接赋值使用，没有取AccountManager里面的
            loginInfo = info instanceof LoginSession ? (LoginSession) info : UserManager.getInstance().getLoginAccount();
            payPrice = arguments.getInt("pay_price_int");// 支付金额
            // This overwrites payChannel from the arguments, so a re-created fragment regains the
            // channel here.
            payChannel = (Const.PayChannel) arguments.getSerializable("pay_channel");// 支付渠道
        }
        // The gift-card loading text is set only when payType is not 2, payMode is 3 and a rebate
        // is allowed. It needs loadingText, so this method must run after onCreateView binds that
        // view.
        if(mAc != null) {
            PayFlow payFlow = getPayData();
            if(payFlow != null) {
                isPaying = payFlow.hasRespondedFlag();
                if(payFlow.getParams() != null) {
                    int payMode = payFlow.getPayMode();
                    if(payType != 2 && payMode == 3
                            && payFlow.canPayWithRebate() && loadingText != null) { // 礼卡支付
                        loadingText.setText(ResourceHelper.getResourceId("string", "mumu_sdk_pay_qrcode_loading_with_gift_card"));
                    }
                }
            }
        }
    }

    /**
     * 关闭支付页前请求支付挽留信息
     */
    private void queryPayRetention() {
        PayFlow payFlow = getPayData();
        // With no activity, an order that has already responded, or no PayFlow, the page cancels
        // without asking about retention. Otherwise the server response decides, and a request
        // error also cancels.
        if (mAc == null || isPaying || payFlow == null) {
            // 条件不满足时直接取消支付
            cancelPay();
        } else {
            PayDataSubmitter.submitPayOrder(payFlow, payType, new ResponseCallback<PayRetentionInfo>(mAc) {
                @Override
                public void onSuccess(PayRetentionInfo response) {
                    handlePayRetention(response); // 支付挽留处理
                }
                @Override
                public void onError(int errorCode, String msg) {
                    cancelPay();
                }
            });
        }
    }

    /**
     * 二维码支付取消支付
     */
    private void cancelPay() {
        // submitPayment runs only when PayParams exist, and resetPending runs whenever a PayFlow
        // exists. finishWithStatus(CANCELED) is always called, although without mAc it does
        // nothing.
        if(mAc != null) {
            PayFlow payFlow = getPayData();
            if(payFlow != null) {
                if(getPayParam() != null) {
                    GiftCardPayUtil.submitPayment(mAc, payType, payFlow);
                }
                payFlow.resetPending();
            }
        }
        finishWithStatus(PayResultState.CANCELED);
    }

    /**
     * 二维码支付，请求url链接，生成二维码用于展示
     *
     * @param channel ：支付渠道，本项目支付宝，微信
     * @param callBack ：二维码链接请求回调处理
     */
    public void requestQrCode(final Const.PayChannel channel, final Const.QrCodeCallBack callBack) {
        // The flow is null when mAc is null, so the missing-activity case also ends in cancelPay.
        PayFlow flow = mAc != null ? getPayData() : null;
        if(flow == null || !flow.isParamsValid()) { // 支付缺少相关参数
            cancelPay();
            return;
        }
        // 支付回调自定义Callback处理
        ResultCallback payCallBack = new ResultCallback() {
            @Override
            public void onResultReceived(int code, String msg, String extra) {
                ErrorLogger.logWithTag("PAY_QR_CODE", " : payCallBack  = " + flow.pending);
                // Once pending has been cleared, late callbacks are ignored. Code 4 carries the QR
                // URL in extra, and codes 0 to 3 and any unknown code go to onPayResult.
                if(flow.pending) {
                    if (code == 4) { // 获取到二维码支付链接
                        ErrorLogger.logWithTag("PAY_QR_CODE", " : " + extra);
                        callBack.onSuccess(extra);
                    } else {
                        ErrorLogger.log(new Object[]{"other pay code: " + code});
                        onPayResult(Const.toSDKChannel(channel), code, msg); // 二维码支付结果回调
                    }
                }
            }
        };
        // 支付Validator验证处理
        Validator validator = new Validator() {
            @Override
            public boolean isValid() {
                try {
                    ErrorLogger.log(new Object[]{"canQueryStatus : " + flow.pending + " " + isAdded()});
                    // Status polling is allowed only while the flow is pending and the fragment is
                    // still added; any exception counts as invalid.
                    return flow.pending && isAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };

        // 若已经生成过支付链接，不需要重新生成订单，直接轮询，等待支付结果
        String remark = flow.remark;
        // Reuse path: callBack.onSuccess shows the stored code at once, and TrackerFacade.request
        // then waits on the existing order with the same callback and validator.
        if (isPaying && remark != null && !remark.isEmpty()) {
            flow.pending = true;
            callBack.onSuccess(remark);

            TrackerFacade.getInstance().request(getActivity(),
                    Const.toSDKChannel(channel),
                    payCallBack,
                    validator);
            return;
        }

        // 初始化支付信息
        final PayFlow.PayParams params = getPayParam();
        LoginSession user = UserManager.getInstance().getLoginAccount();
        if (user == null) {
            cancelPay();// 登录信息为空
            return;
        }
        // 设置支付用户信息
        TrackerFacade.getInstance().dispatch(getActivity(), user.getGameUid(), user.matrixToken);
        PayExtra extra = GiftCardPayUtil.buildRebateRequest(payType, Const.toSDKChannel(channel), flow);

        // pending must be true before the request starts, or payCallBack would drop the URL
        // callback.
        flow.pending = true;
        ErrorLogger.logWithTag("PAY_QR_CODE ", ": call pay func");
        // Matrix SDK充值入口
        TrackerFacade.getInstance()
                .requestWithCallback(getActivity(),
                Const.toSDKChannel(channel),
                params.orderId,
                Double.parseDouble(params.price),
                "CNY",
                params.productName,
                params.productDesc,
                extra,
                payCallBack,
                validator);
    }

    /**
     * 二维码支付结果回调处理
     */
    public void onPayResult(PayChannel channel, int code, String msg) {
        ErrorLogger.log(new Object[]{String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg)});

        // This local variable shadows the field. It is converted from the SDK channel for the
        // result pages, while the event flag below still reads this.payChannel.
        Const.PayChannel payChannel = Const.toLocalChannel(channel);

        AnalyticsReporter.reportPayApiCall(mAc, code, msg, isPaying);

        BaseActivityDelegate baseActivityApi = getBaseActivityApi();
        switch (code) {
            case 0: // 支付失败
                // Codes 0 and 1 need the delegate; without one, no state is set and no page is
                // pushed.
                if(baseActivityApi != null) { // 失败，设置结果，展示页面
                    baseActivityApi.setPayState(LoginState.FAILED);
                    baseActivityApi.pushFragment(GamePayResultFragment.createPayResultFragment(payChannel, PayResultState.FAILED, msg), mAc);
                }
                break;
            case 1: // 支付成功
                if(baseActivityApi != null) {
                    baseActivityApi.setPayState(LoginState.SUCCESS);
                    PayFlow payFlow = getPayData();
                    PayFlow.PayParams params = getPayParam();
                    // This event's map gets the order id only when it is non-empty, while the map
                    // built afterwards adds it whenever both PayFlow and PayParams exist.
                    if(payType == 2) {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        // 游币充值
                        if(payFlow != null && params != null) {
                            if(!TextUtils.isEmpty(params.orderId)) {
                                eventMap.put("payment_order_id", params.orderId);
                            }
                        }
                        GameEventReporter.trackEventWithParams("buy_coin_success", eventMap);
                        UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                        // The boolean tells PayResultFragment whether the paying user has set a
                        // pay password, and is false when no such user is found.
                        baseActivityApi.pushFragment(PayResultFragment.newInstance(payUser != null && payUser.isSetPayPsw()), true, mAc); // 充值成功
                    } else {
                        baseActivityApi.pushFragment(GamePayResultFragment.createPayResultFragment(payChannel, PayResultState.SUCCESS, msg), mAc);
                    }

                    HashMap<String, Object> eventMap = new HashMap<>();
                    if(payFlow != null && params != null) {
                        eventMap.put("payment_order_id", params.orderId);
                    }
                    String qrCodeFlag;
                    if(this.payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                        qrCodeFlag = "payment_alipay_qrcode";
                    } else if(this.payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                        qrCodeFlag = "payment_weixin_qrcode";
                    } else {
                        // This break leaves the whole switch, but only after the pay state and
                        // result page are already set, so it skips just the channel event.
                        break;
                    }
                    GameEventReporter.trackEventWithParams(qrCodeFlag, eventMap);
                }
                break;
            case 2: // 充值过程中，结束当前流程
                finishWithStatus(PayResultState.PAYING); // 展示当前结果
                break;
            case 3: // 取消支付
                cancelPay();
                break;
            default:
                ErrorLogger.logError("pay code not supported");
        }
    }

    /**
     * 点击Back时弹出确认框，确认后关闭支付页
     */
    @Override
    public boolean onBackPressed() {
        // The negative button has no listener, so it only dismisses the dialog.
        new ConfirmDialogBuilder(getActivity())
                .setMessage(getString(ResourceHelper.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceHelper.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                queryPayRetention();
                            }
                        })
                .setNegativeButton(ResourceHelper.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        // Returning true consumes Back; only the dialog's positive button leads to queryPayRetention.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorLogger.logWithTag("PAY_QR_CODE", ": enter into pay page");
        // 动态资源充值宽、高赋值
        int width = getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_width"));
        int height = getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_height"));
        // The container is resized before the layout is inflated.
        resizeFragmentContainer(width, height);
        // 加载扫码支付布局
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_scan_pay"), container, false);
        NewTitleBarView titleBarView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar back button skips the confirm dialog and goes straight to
                // queryPayRetention.
                queryPayRetention();
            }
        });

        qrCodeView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode"));
        loadingLayout = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode_loading_layout"));
        loadedLayout = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode_loaded_layout"));
        loadErrorLayout = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode_load_error_layout"));
        msgText = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode_msg"));

        loadingText = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_qrcode_loading_text_view"));
        // Null checks are used here, while showQrCode and showLoadError rely on try/catch instead.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadedLayout != null) {
            loadedLayout.setVisibility(View.GONE);
        }
        if (loadErrorLayout != null) {
            loadErrorLayout.setVisibility(View.GONE);
        }
        // readArguments must run before requestQrCode, because it sets payChannel, payType and
        // isPaying, which the request reads.
        readArguments();
        // The callback sends the URL through onQrCodeUrlReceived; onFailed shows the error layout.
        requestQrCode(payChannel, new Const.QrCodeCallBack() {
            @Override
            public void onFailed() {
                showLoadError();
            }

            @Override
            public void onSuccess(String url) {
                onQrCodeUrlReceived(url); // 获取二维码链接，页面处理
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any encoding still running, so no result is delivered after destroy.
        if (codeTask != null) {
            // 耗时任务，生成二维码，放异步线程，结束：任务取消
            codeTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The SDK payment request for the channel is cancelled when the view goes away. It is
        // skipped when payChannel is null, and any exception is printed and ignored.
        try {
            // 二维码关闭页面时，主动取消支付请求
            if(payChannel != null) {
                TrackerFacade.getInstance().cancel(Const.toSDKChannel(payChannel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
