/*
 * Shows one URL in a WebViewEx under a title bar, and puts a refresh panel in place of the page
 * when that URL fails to load. newInstance stores the URL in the fragment arguments, and
 * onCreateView reads it back. onCreateView reuses an earlier root view if there is one, wires the
 * title bar, WebView and refresh button, then starts the load. The title-bar back button first
 * walks the WebView history and otherwise leaves via back(). History is cleared whenever the main
 * URL finishes or fails, so the page never steps back past it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.WebViewCallback;
import com.obbedex.services.view.webview.WebViewEx;

public class WebLinkFragment extends BaseFragment implements FragmentBackHandler {
    private View refreshLayout;
    private View rootView;
    private TitleBarView titleBar;
    private String url;
    private WebViewEx webView;

    public static WebLinkFragment newInstance(String url) {
        WebLinkFragment fragment = new WebLinkFragment();
        // url is kept in the arguments too, so a fragment the system recreates still has it.
        fragment.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.url = getArguments().getString("url");
        View view = this.rootView;
        // A reused root view must first leave its old parent, since Android does not let a view be
        // added to a second parent. endViewTransition stops a pending removal animation from
        // keeping it attached.
        if (view == null) {
            this.rootView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_web_link"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }
        this.titleBar = (TitleBarView) this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        this.titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLinkFragment.this.close();
            }
        });
        // Until the page reports a title, back simply leaves the fragment.
        this.titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLinkFragment.this.back();
            }
        }, (String) null);
        this.webView = (WebViewEx) this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_webview"));
        this.webView.setBackgroundColor(0);
        this.webView.setDelegate(new WebViewCallback() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each new title replaces the back listener with one that steps back in the
                // WebView while it is visible and has history.
                WebLinkFragment.this.titleBar.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 is View.VISIBLE, so a hidden WebView, as after a load error, always
                        // leaves rather than going back.
                        if (WebLinkFragment.this.webView.getVisibility() != 0 || !WebLinkFragment.this.webView.canGoBack()) {
                            if (!WebLinkFragment.this.mAc.isFinishing()) {
                                WebLinkFragment.this.back();
                            }
                        } else {
                            WebLinkFragment.this.webView.goBack();
                        }
                    }
                }, title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main URL swaps in the refresh panel; errors for other URLs
                // leave the view as it is. refreshLayout is found further down, but this runs
                // after loadUrl, by which time it is set.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(WebLinkFragment.this.url)) {
                    WebLinkFragment.this.webView.clearHistory();
                    WebLinkFragment.this.webView.setVisibility(View.GONE);
                    WebLinkFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing history once the main URL finishes makes canGoBack false there, so back
                // leaves instead of returning to a previous page.
                if (!TextUtils.isEmpty(url) && url.equals(WebLinkFragment.this.url)) {
                    WebLinkFragment.this.webView.clearHistory();
                }
            }
        });
        this.refreshLayout = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_webview_refresh_layout"));
        this.refreshLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_webview_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh restores the WebView and reloads the main URL with fresh history.
                WebLinkFragment.this.refreshLayout.setVisibility(View.GONE);
                WebLinkFragment.this.webView.setVisibility(View.VISIBLE);
                WebLinkFragment.this.webView.clearHistory();
                WebLinkFragment.this.webView.loadUrl(WebLinkFragment.this.url);
            }
        });
        this.webView.loadUrl(this.url);
        return this.rootView;
    }
}
