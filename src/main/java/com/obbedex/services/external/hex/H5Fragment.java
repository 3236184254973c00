/*
 * Shows the page at a URL, passed in through newInstance's arguments, inside a WebViewEx with a
 * title bar, a rotating loading image and a refresh panel. onCreateView wires the back, close and
 * refresh buttons and a web callback, then loads the URL. The callback hides the spinner when a
 * page finishes and copies page titles into the title bar. When the main URL fails to load, it
 * swaps the web view for the refresh panel. Back steps through web history while the refresh panel
 * is hidden and history exists; otherwise it closes the hosting activity.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.webview.WebViewCallback;
import com.obbedex.services.view.webview.WebViewEx;

public class H5Fragment extends BaseFragment implements FragmentBackHandler {

	private String url;
	private WebViewEx webView;
	private View refreshContainer;
	private TextView titleView;
	private ImageView loadingView;
	private View rootView;

	public static Fragment newInstance(String url) {
		Fragment fragment = new H5Fragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * History is cleared before the load and again in onPageFinished for the main URL, which keeps
	 * the main page at the bottom of the back stack, so back from it dismisses instead of
	 * returning to earlier pages. The refresh button also calls this to recover from the error
	 * panel.
	 */
	private void loadUrl(String url) {
		webView.clearHistory();
		webView.loadUrl(url);

		showLoading();
		refreshContainer.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		// The image is looked up by resource name, so it is null when the layout lacks that id,
		// and loading then runs without a spinner.
		if (loadingView == null) {
			return;
		}

		Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getResourceId("anim", "mumu_sdk_rotate"));
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(anim);
	}

	private void hideLoading() {
		if (loadingView == null) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void dismiss() {
		BaseActivityDelegate api = getBaseActivityApi();
		if (api != null) {
			api.finishActivity(mAc);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean retCode = true;
		// Example: after a load error the refresh panel is visible, so back dismisses even if the
		// web view has history. The method always returns true, so the press is never passed on.
		if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();
		}
		return retCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across onCreateView calls. A reused root is detached from its old
		// parent first, because Android refuses to add a view that still has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_h5"), container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}
		}

		Bundle bundle = getArguments();
		// Arguments must be present, as newInstance sets them; a missing url key gives an empty
		// string.
		url = bundle.getString("url", "");
		ErrorLogger.log("WebView-h5:" + url);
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

		loadingView = (ImageView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_h5_loading"));
		titleView = (TextView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title"));
		webView = (WebViewEx) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_webverify_webview"));
		refreshContainer = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_refresh_container"));

		webView.setBackgroundColor(0);

		webView.setDelegate(new WebViewCallback() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only a failure of the fragment's own http(s) URL shows the panel; errors for
				// other pages or resources leave the web view on screen.
				if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
					refreshContainer.setVisibility(View.VISIBLE);
					refreshContainer.bringToFront();
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!TextUtils.isEmpty(url) && url.equals(H5Fragment.this.url)) {
					webView.clearHistory();
				}

				hideLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});

		loadUrl(url);
		return rootView;
	}
}
