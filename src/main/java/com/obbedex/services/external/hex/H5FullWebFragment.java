/*
 * Shows a full-screen web page inside a lifecycle fragment, loading the URL passed in the fragment
 * arguments into a WebViewEx that comes either from the shared stack or from a new creation.
 * onCreateView inflates or reuses the layout and installs a WebViewCallback. That callback shows a
 * refresh panel when the main URL fails, reveals the web view when a page finishes, and turns page
 * requests (payment, settings, messages, feedback) into launched screens. Launching one of those
 * screens hides the root view, and onActivityResult shows it again; for a pending payment it also
 * reports the outcome back to the page through a JS call. onDestroyView unregisters from the event
 * bus and either releases the web view for reuse or destroys it.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.login.LoginManager.ResultCode;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtil;
import com.obbedex.services.view.webview.JsPromptHelper;
import com.obbedex.services.view.webview.WebViewCallback;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewRecycler;

public class H5FullWebFragment extends LifecycleViewProvider {
    /**
     * When false, onBackPressed consumes every back press without closing the page.
     */
    private boolean cancelable;
    private View fragmentView;
    /**
     * Error panel with a retry button; while it is visible, back closes the page instead of
     * navigating the web view.
     */
    private View refreshContainer;
    private LoadingView loadingView;
    private WebViewEx webView;
    /**
     * Set only when a page-initiated payment is launched; onActivityResult forwards a result to
     * the page only while this is true, then clears it.
     */
    private boolean payPending = false;
    /**
     * Main page URL from the arguments; load errors and finished loads are compared against it.
     */
    private String url;


    /**
     * The cancelable flag is stored with the URL and read back in onCreateView.
     */
    public static Fragment create(String url, boolean cancelable) {
        Tracker.getInstance().startTrace();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("cancelable", cancelable);
        return GeneralLifecycleFragment.newInstance(H5FullWebFragment.class, args);
    }

    private void handleHostPay(final PayParams payParams, JsPromptResult result) {
        // Every listed field must be non-empty and price (the pay type) a number, or the page gets
        // -1 and no payment starts.
        if (!TextUtils.isEmpty(payParams.orderId) && !TextUtils.isEmpty(payParams.productId) && !TextUtils.isEmpty(payParams.productName)
                && !TextUtils.isEmpty(payParams.productDesc) && !TextUtils.isEmpty(payParams.notifyUrl) && !TextUtils.isEmpty(payParams.price)
                && TextUtils.isDigitsOnly(payParams.price)) {
            // Must be set before the payment screen launches so that onActivityResult recognises
            // the returning result as a payment.
            payPending = true;
            getRootView().setVisibility(View.GONE);
            // Answers the JS prompt with 0 (accepted) straight away; the real outcome arrives
            // later through the onPayResult JS call.
            JsPromptHelper.confirm(result, 0);
            // amount and coins fall back to 0 when missing or non-numeric, e.g. coins "abc" logs
            // the parse error and passes 0, while price has already been checked as digits only.
            int amount = 0;
            int coins = 0;
            try {
                amount = Integer.parseInt(payParams.amount);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
            try {
                coins = Integer.parseInt(payParams.coins);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
            LaunchHandler.launchPaymentWithCoins(this, getActivity(), payParams.orderId, payParams.productId, payParams.productName,
                    payParams.productDesc, payParams.notifyUrl, "from_web",
                    "", "", Integer.parseInt(payParams.price), amount, coins,
                    payParams.extraInfo, payParams.extraData, payParams.extraParam);
        } else {
            JsPromptHelper.confirm(result, -1);
        }
    }

    /**
     * Hides the web view and clears history so back cannot return to an earlier page;
     * onPageFinished later shows the web view again and hides the loader.
     */
    private void loadPage(String url) {
        setWebViewVisible(false);
        Tracker.getInstance().trace("load", url);
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.show();
        refreshContainer.setVisibility(View.GONE);
    }

    public void onUserVisibilityChanged(boolean visible) {
    }

    /**
     * Changes visibility only when it differs, and does nothing before onCreateView has set the
     * web view.
     */
    private void setWebViewVisible(boolean show) {
        if (webView == null) {
            return;
        }
        if (show && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        } else if (!show && webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Account-change event: closes the page and, in lifecycle mode, also clears the stack's web
     * view cache.
     */
    @OnEvent("account change")
    public void on(ResultCode resultCode) {
        dismiss();
        if (isInLifecycleMode()) {
            MuMuApiImpl.getStack().removeWebViewCache();
        }
        ErrorLogger.debug("H5FullWebFragment", "logout called,dismiss this page," + resultCode.code);
    }


    /**
     * No cancelable flag is stored, so onCreateView defaults it to true.
     */
    public static Fragment createWithUrl(String url) {
        Tracker.getInstance().startTrace();
        Bundle args = new Bundle();
        args.putString("url", url);
        return GeneralLifecycleFragment.newInstance(H5FullWebFragment.class, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ErrorLogger.debug("H5FullWebFragment", "onActivityResult: requestCode = "
                + requestCode + "  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pending payment with RESULT_OK is reported; settings or message-center results
        // just restore the root view below.
        if (payPending && resultCode == BaseActivityDelegate.RESULT_OK) {
            String orderId = data.getStringExtra("app_order_id");
            // A result with no PayResult extra is reported as FAILED.
            int payResult = data.getIntExtra("PayResult", PayResultState.FAILED.getCode());
            PayResultResponse payResultResponse = new PayResultResponse();
            payResultResponse.orderId = orderId;
            payResultResponse.payResult = payResult;
            webView.callJs("onPayResult", null, JsonMapper.toJson(payResultResponse));
            // When the result is a coin charge, the page switches to the wallet URL through
            // loadPage, which also clears history.
            if (payResult == PayResultState.CHARGE_SDK_COIN.getCode()) {
                loadPage(MuMuPrefs.getWalletUrl());
            }
        }
        // Cleared on every result so that a later, unrelated result is never forwarded to the
        // page.
        payPending = false;
        View root = getRootView();
        if (root != null) {
            if (root.getVisibility() != View.VISIBLE) {
                root.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!cancelable) {
            return true;
        }
        try {
            // Closes when the error panel is showing, when there is no history, or when handleBack
            // declines; otherwise the web view handled the back itself.
            if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack() || !webView.handleBack()) {
                dismiss();
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.error("H5FullWebFragment", e);
        }
        // Reached only if an exception occurred, which leaves the back press to the host.
        return false;
    }

    /**
     * Unlike loadPage, this keeps history and leaves the loading and refresh views untouched.
     */
    public void loadUrl(String url) {
        try {
            webView.loadUrl(url);
            Tracker.getInstance().trace("load", url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Tracker.getInstance().trace("onCreateView", "");
        // fragmentView survives view recreation; a reused view is detached from its old parent,
        // and endViewTransition runs first so a pending transition no longer holds it.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_full_web"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.endViewTransition(fragmentView);
                parent.removeView(fragmentView);
            }
        }
        Bundle args = getArguments();
        // Arguments are re-read on each view creation; cancelable defaults to true.
        url = args.getString("url", "");
        cancelable = args.getBoolean("cancelable", true);
        Tracker.getInstance().trace("onCreateView", url);
        ErrorLogger.debug("WebView-h5:" + url);

        View button = fragmentView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_full_refresh_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(url);
            }
        });

        loadingView = (LoadingView) fragmentView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_activity_full_web_loading"));

        // In lifecycle mode the web view is taken from the shared stack; otherwise a new one is
        // created.
        if (isInLifecycleMode()) {
            webView = MuMuApiImpl.getStack().acquireWebView(fragmentView.getContext());
        } else {
            webView = WebViewManager.getInstance().createWebView(fragmentView.getContext());
        }

        if (fragmentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) fragmentView;
            // Inserted at index 0 so it is drawn beneath the layout's loading and refresh views.
            vg.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (getActivity() != null) {
            AnalyticsProxy.getInstance().attachWebView(getActivity(), webView, true);
        }
        refreshContainer = fragmentView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_full_refresh_container"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewCallback() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures of the main http(s) URL show the panel, so errors from other
                // resources or redirected URLs are ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    refreshContainer.bringToFront();
                    setWebViewVisible(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // The parameter url shadows the field, hence the qualified name; history is
                // cleared when the main page finishes so that back from it closes the page.
                if (!TextUtils.isEmpty(url) && url.equals(H5FullWebFragment.this.url)) {
                    webView.clearHistory();
                }
                setWebViewVisible(true);
                loadingView.hide();
                if (MumuApiClient.getInstance().isPasswordResetUrl(url)) {
                    webView.requestFocus();
                }
            }

            @Override
            public void goToFeedbackPage(String params) {
                DeviceChecker.openFeedback(getActivity(), params);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // DeviceChecker gets first chance at every navigation; unhandled URLs fall through
                // to the default handling.
                if (DeviceChecker.handleUrl(getActivity(), url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void toast(String... params) {
                // Only the first parameter is shown; an empty call does nothing.
                if (params == null || params.length == 0) {
                    return;
                }
                ToastUtil.show(getActivity(), params[0], Toast.LENGTH_SHORT);
            }

            @Override
            public void goToSettingPage() {
                // The root is hidden while the settings screen is up and made visible again in
                // onActivityResult.
                getRootView().setVisibility(View.GONE);
                LaunchHandler.launchSetting(H5FullWebFragment.this, getActivity());
            }

            @Override
            public void onHandleUri(String... params) {
                DeviceChecker.handleUri(getActivity(), params);
            }

            @Override
            public boolean hostPay(PayParams params, JsPromptResult result) {
                // Always returns true, so the page's prompt is always answered here, with either 0
                // or -1.
                handleHostPay(params, result);
                return true;
            }

            @Override
            public void goToMessagePage() {
                // Same hide-then-restore pattern as the settings page.
                getRootView().setVisibility(View.GONE);
                LaunchHandler.launchMessageCenter(H5FullWebFragment.this, getActivity());
            }

            @Override
            public void closeWindow(String... params) {
                ErrorLogger.info("close windows");
                closeAll();
            }
        });
        loadPage(url);

        // register events.
        EventBus.DEFAULT.unregister(this);
        EventBus.DEFAULT.register(this);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister events.
        EventBus.DEFAULT.unregister(this);
        // The web view goes back to the recycler only in lifecycle mode with reuse enabled;
        // otherwise it is destroyed.
        if (isInLifecycleMode() && !ClientFeatureFlags.isGameWebviewReuseDisabled()) {
            WebViewRecycler.release(webView);
        } else {
            WebViewRecycler.destroy(webView);
        }
    }
}
