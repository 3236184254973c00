/*
 * Hosts a web page used for a verification step and reports its outcome to the handler held by
 * MuMuApiImpl. newInstance packs the url and cancelable flag into arguments; onCreateView reads
 * them on every call, wires the back, close and refresh buttons and a WebViewEx delegate, then
 * loads the url. The page ends verification by calling onVerify on the delegate, which reports
 * success with the first parameter. Close, and back when there is no history or the error view is
 * showing, report failure with null. When cancelable is false the title bar is hidden and back is
 * swallowed.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.WindowHelper;
import com.obbedex.services.view.webview.WebViewCallback;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * H5验证页面
 */
public class WebVerifyFragment extends BaseFragment implements FragmentBackHandler {
    private View rootView;
    private WebViewEx webView;

    /**
     * Initial verification page; refresh reloads this rather than the page currently shown, and
     * load errors only count when they are for this url.
     */
    private String url;

    private TextView titleView;
    private ImageView loadingView;
    private View refreshContainer;
    /**
     * Read from arguments with a default of true, so a fragment built without the flag can be
     * dismissed.
     */
    private boolean cancelable;

    public static Fragment newInstance(String url,boolean cancelable) {
        Fragment fragment = new WebVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView;
        if(this.rootView == null) {
            convertView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_h5"), container, false);
            rootView = convertView;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Arguments are re-read on every onCreateView, the click listeners are set again,
        // replacing earlier ones, and the page is reloaded from url each time, even when the
        // cached view is reused.
        Bundle arguments = getArguments();
        url = arguments.getString("url","");
        cancelable = arguments.getBoolean("cancelable", true);
        ErrorLogger.log(new Object[]{"WebView-VerifyUrl:" + url + cancelable});

        rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_h5_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_refresh_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
        View viewTitleBar = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_h5_title_bar"));

        viewTitleBar.setVisibility(cancelable ? View.VISIBLE : View.GONE);

        loadingView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_h5_loading"));

        titleView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title"));

        webView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_webverify_webview"));
        refreshContainer = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_refresh_container"));

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewCallback() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                titleView.setText(title);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Clearing history once the initial url has finished means back cannot return to
                // pages visited before it; hideLoading runs for every finished page.
                if (!TextUtils.isEmpty(url) && url.equals(WebVerifyFragment.this.url)) {
                    //页面加载完成 清除历史记录
                    WebVerifyFragment.this.webView.clearHistory();
                }
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only an error for the initial url, when it starts with "http" (so https too),
                // swaps the WebView for the refresh view; errors with no url or for any other
                // address are ignored.
                if (TextUtils.isEmpty(failingUrl))return;
                if (failingUrl.startsWith("http") && failingUrl.equals(WebVerifyFragment.this.url)) {
                    refreshContainer.setVisibility( View.VISIBLE);
                    WebVerifyFragment.this.webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onVerify(String... params) {
                // Only the first parameter is forwarded; a call with no parameters is ignored and
                // leaves the page open.
                if (params.length > 0) {
                    finishVerify(params[0]);
                }
            }
        });
        loadUrl(this.url);
        return rootView;
    }

    /**
     * Clears history before loading, starts the spinner, and shows the WebView in place of the
     * refresh view; the spinner is stopped again by onPageFinished.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WindowHelper.setup(activity);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Non-cancelable pages swallow back entirely. Otherwise back navigates inside the page
        // while there is history and no error is showing, and dismisses with a failure result in
        // every other case; true is always returned so the host never pops this fragment itself.
        if (!cancelable)return true;
        boolean refreshVisible = refreshContainer.getVisibility() == View.VISIBLE;
        if (!refreshVisible && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
        return true;
    }

    /**
     * Reports success with the value from the page, then closes; dismiss is the failure
     * counterpart.
     */
    private void finishVerify(String s) {
        MuMuApiImpl.getInstance().getHandler().onVerify(true, s);
        close();
    }

    @Override
    public void dismiss() {
        MuMuApiImpl.getInstance().getHandler().onVerify(false, null);
        close();
    }


    private void hideLoading() {
        // Guards calls made before loadingView has been looked up.
        if (loadingView == null)return;
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingView == null)return;
        Context context = getContext();
        // A fresh rotation animation is loaded on each show, and the linear interpolator keeps the
        // spin at a constant speed.
        Animation anim = AnimationUtils.loadAnimation(context, ResourceHelper.getResourceId("anim", "mumu_sdk_rotate"));
        anim.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(anim);
    }

}
