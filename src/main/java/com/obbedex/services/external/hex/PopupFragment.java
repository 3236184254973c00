/*
 * Shows a popup as an HTML page in a transparent WebView and finishes its host activity when the
 * popup closes. newInstance stores the page and popup id as arguments, onCreateView loads the
 * page, and the inner web client turns page callbacks into report events, hands every navigated
 * link elsewhere, and may dismiss. The callbacks share popupId and dontShowAgain with dismiss,
 * which queues a hide request for the popup before finishing when the page asked not to show it
 * again.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewSetup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间弹窗
 *
 */
public class PopupFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Kept across onCreateView calls so a recreated view reuses the same inflated layout.
     */
    private View rootView;
    private WebViewEx webView;
    private LoadingView loadingView;

    /**
     * Starts from the id argument, but noMoreDisplay can replace it with the popup_id from the
     * page's payload, which later events and the hide request then use.
     */
    private String popupId;

    /**
     * Set only by noMoreDisplay. When it is true, dismiss queues hidePopup for popupId.
     */
    private boolean dontShowAgain;

    private class PopupWebClient extends com.obbedex.services.view.webview.WebViewCallback {

        @Override
        public boolean onOverrideUrl(WebView view, String url) {
            // block all redirect links
            MultiLaunchHelper.launchUrl(getActivity(), url);
            // Returning true stops the WebView from loading the URL itself once it is handed to
            // MultiLaunchHelper.
            return true;
        }

        @Override
        public void onLoadFinished(WebView view, String url) {
            // Runs after the page finishes, dropping the history entries and swapping the loading
            // indicator shown in onCreateView for the page.
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.hide();
        }

        @Override
        public void closeWindow(String... args) {
            GameEventReporter.reportPopupClick("popup_close", popupId);

            ErrorLogger.debug("close windows");

            dismiss();
        }

        @Override
        public void jumpLink(String... args) {
            // The three reporters put their single argument in different slots of reportPopup: the
            // fourth here, the fifth in onCopy and the third in userCenter; an empty argument
            // sends nothing.
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                GameEventReporter.reportPopup("popup_click", popupId, null, args[0], null);
            }
        }

        @Override
        public void noMoreDisplay(String... args) {
            if (args.length != 0 && !TextUtils.isEmpty(args[0])) {
                ErrorLogger.debug("no more display:" + args[0]);
                try {
                    JSONObject params = new JSONObject(args[0]);
                    // optBoolean gives false when the key is absent, and optString gives an empty
                    // string, which stops dismiss from queuing a hide; malformed JSON is logged
                    // and leaves both fields unchanged.
                    dontShowAgain = params.optBoolean("no_more_display", false);
                    popupId = params.optString("popup_id");

                    GameEventReporter.reportPopupClick("popup_no_more_display", popupId);
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        }

        @Override
        public void onCopy(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                GameEventReporter.reportPopup("popup_click", popupId, null, null, args[0]);
            }
        }

        @Override
        public void userCenter(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                GameEventReporter.reportPopup("popup_click", popupId, args[0], null, null);
            }
        }

        @Override
        public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
            // ignore this error if failingUrl is not a http/https url
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                ErrorLogger.error("receive error,close popup:" + failingUrl);
                // Unlike closeWindow, this path reports no close event before dismissing.
                dismiss();
            }
        }
    }

    /**
     * The keys data and id must match the ones read in onCreateView.
     */
    public static Fragment newInstance(String data, String popupId) {
        Fragment f = new PopupFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("id", popupId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            int webviewLayout = ResourceHelper.getResourceId("layout", "mumu_sdk_activity_web");
            rootView = inflater.inflate(webviewLayout, container, false);
        } else {
            // A view can have only one parent, so the reused root is detached from its old
            // container; endViewTransition first ends any pending transition still holding it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Missing data falls back to an empty page; the server host serves as the base URL so
        // relative links in the page resolve against it.
        String data = getArguments().getString("data", "");
        popupId = getArguments().getString("id");
        WebViewSetup.prepare(getActivity());
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_activity_web_loading"));
        webView = (WebViewEx) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_activity_web"));
        //使WebView透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setDelegate(new PopupWebClient());
        webView.loadDataWithBaseURL(MumuApiClient.getInstance().getServerHost(), data, "text/html", "UTF-8", null);
        loadingView.show();
        return rootView;
    }

    @Override
    public void dismiss() {
        BaseActivityDelegate api = getBaseActivityApi();
        if (api != null) {
            if (dontShowAgain) {
                if (!TextUtils.isEmpty(popupId)) {
                    api.addPendingRunnable(new Runnable() {
                        @Override
                        public void run() {
                            MumuApiClient.getInstance().hidePopup(popupId, new ApiCallback(getActivity()));
                        }
                    });
                }
            }
            // The hide request is queued before finishing; with no activity api neither happens.
            api.finishActivity(mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        GameEventReporter.reportPopupClick("popup_close", popupId);
        dismiss();
        // Returning true consumes the back press after reporting it as a close.
        return true;
    }
}
