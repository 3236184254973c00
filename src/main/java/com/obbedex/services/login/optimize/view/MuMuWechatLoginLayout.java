/*
 * Builds its views in code: a square box that stacks the QR image, a loading spinner and a result
 * icon, with a tip line and a refresh link below it. requestCode clears the ticket and asks the
 * page for a code through onReset. handleResult loads the QR image and, once the image shows,
 * calls page.onStateChanged. handleAuthResult handles each poll answer and calls onStateChanged
 * again while the code is 1302. The ticket field ties image loads to the code now shown, and the
 * released flag drops every answer after release.
 */
package com.obbedex.services.login.optimize.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AbstractLoginFragment;
import com.obbedex.services.external.hex.LoginBindPhoneFragment;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.WechatTicketResponse;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.LoadingView;

/**
 * WeChat tab of the login page: shows the QR code the page fetched and follows the scan. Each
 * answer of the page's status poll either polls again (not scanned yet), logs in, asks to bind a
 * phone, or shows a failure or "expired" warning with a refresh link that fetches a new code.
 */
public class MuMuWechatLoginLayout extends FrameLayout {
    /**
     * Poll codes: 1302 calls onStateChanged again and 3002 opens phone binding. 1301 counts only
     * with a null response, where it shows the warning icon. A code of 0 logs in, and any other
     * code fails.
     */
    private static final int CODE_WAITING = 1302;
    private static final int CODE_BIND_MOBILE = 3002;
    private static final int CODE_EXPIRED = 1301;

    private ImageView qrcodeView;
    private TextView tipView;
    private LoadingView loadingView;
    private ImageView resultView;
    private TextView refreshView;

    private AbstractLoginFragment page;
    /**
     * Passed to the page by the image loader's onStateChanged call. The poll path uses the
     * fromOtherTab flag of its own answer instead.
     */
    private boolean fromOtherTab;
    /**
     * Ticket of the code now shown; null while a new code is fetched and after release. Image
     * callbacks compare against it to drop stale loads.
     */
    private String ticket;
    /**
     * Set by release and cleared by showLayout. Every callback checks it first.
     */
    private boolean released = false;

    public MuMuWechatLoginLayout(Context context) {
        super(context);
        init(context);
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Sizes in UiScale units, like the dialog and the form of the other tab. */
    private void init(Context context) {
        // 220 UiScale units. The box and the image share this size, so the image fills the box.
        int codeSize = UiScale.scaleToPixels(220);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout codeBox = new FrameLayout(context);
        qrcodeView = new ImageView(context);
        qrcodeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        codeBox.addView(qrcodeView, new LayoutParams(codeSize, codeSize, Gravity.CENTER));
        loadingView = new LoadingView(context);
        loadingView.setVisibility(GONE);
        // The spinner and the result icon are centered above the image, because later children of
        // a FrameLayout draw on top of earlier ones.
        codeBox.addView(loadingView, new LayoutParams(UiScale.scaleToPixels(40), UiScale.scaleToPixels(40), Gravity.CENTER));
        resultView = new ImageView(context);
        resultView.setVisibility(GONE);
        codeBox.addView(resultView, new LayoutParams(UiScale.scaleToPixels(48), UiScale.scaleToPixels(48), Gravity.CENTER));
        column.addView(codeBox, new LinearLayout.LayoutParams(codeSize, codeSize));

        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        UiScale.setScaledTextSize(tipView, 16);
        tipView.setTextColor(0xFF333333);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = UiScale.scaleToPixels(8);
        column.addView(tipView, tipParams);

        refreshView = new TextView(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setTextColor(0xFF1A73E8);
        UiScale.setScaledTextSize(refreshView, 16);
        refreshView.setCompoundDrawablePadding(UiScale.scaleToPixels(4));
        int refreshText = ResourceHelper.getResourceId("string", "mumu_sdk_wechat_refresh");
        if (refreshText != 0) {
            refreshView.setText(refreshText);
        }
        int refreshIcon = ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_qrcode_refresh");
        if (refreshIcon != 0) {
            refreshView.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, 0, 0, 0);
        }
        refreshView.setVisibility(GONE);
        // The refresh link fetches a new code the same way showLayout does, keeping the current
        // page and fromOtherTab.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        column.addView(refreshView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Stores the page without fetching a code.
     */
    public void setLoginPageView(AbstractLoginFragment page) {
        this.page = page;
    }

    /**
     * Shows the tab and asks the page for a new QR code; its answer comes back through
     * handleResult.
     */
    public void showLayout(AbstractLoginFragment page, boolean fromOtherTab, int pageType) {
        this.page = page;
        this.fromOtherTab = fromOtherTab;
        // Clears an earlier release, so a reopened tab handles answers again.
        released = false;
        requestCode();
    }

    private void requestCode() {
        // Without a page there is nothing to ask, so the tab keeps its current state.
        if (page == null) {
            return;
        }
        // Clearing the ticket first makes any image still loading for the old code drop its result
        // in onLoaded.
        ticket = null;
        qrcodeView.setImageDrawable(null);
        showLoading();
        page.onReset();
    }

    private void showLoading() {
        loadingView.show();
        resultView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
        tipView.setText(null);
    }

    private void showResult(String drawableName, String tip, boolean canRefresh) {
        loadingView.hide();
        int drawableId = ResourceHelper.getResourceId("drawable", drawableName);
        // An unknown drawable name keeps the previous icon, but the view is still shown.
        if (drawableId != 0) {
            resultView.setImageResource(drawableId);
        }
        resultView.setVisibility(VISIBLE);
        tipView.setText(tip);
        // Refresh is offered for failures and the warning, but hidden on success.
        refreshView.setVisibility(canRefresh ? VISIBLE : GONE);
    }

    /**
     * A QR code to show, or null with the reason it could not be fetched.
     */
    public void handleResult(WechatTicketResponse response, String errmsg) {
        if (released) {
            return;
        }
        // Example: a response with a QR url but an empty ticket counts as a failure and shows
        // errmsg with the refresh link.
        if (response == null || TextUtils.isEmpty(response.getQrcodeUrl()) || TextUtils.isEmpty(response.getWechatTicket())) {
            showResult("mumu_sdk_wechat_login_failed", errmsg, true);
            return;
        }
        // Kept in a final local so the callback can compare it with the field later. If a refresh
        // ran meanwhile, ticket has changed or is null, and this load is ignored.
        final String newTicket = response.getWechatTicket();
        ticket = newTicket;
        // A new ImageLoader for each answer. Its callback may run after the tab was released or
        // refreshed, hence the checks inside.
        new ImageLoader(getContext()).load(response.getQrcodeUrl(), new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (released || !newTicket.equals(ticket)) {
                    return;
                }
                loadingView.hide();
                qrcodeView.setImageBitmap(bitmap);
                int tipId = ResourceHelper.getResourceId("string", "mumu_sdk_wechat_scan_tip");
                if (tipId != 0) {
                    tipView.setText(tipId);
                }
                if (page != null) {
                    // onStateChanged is first called only here, after the code is visible.
                    page.onStateChanged(newTicket, fromOtherTab);
                }
            }

            @Override
            public void onFailed() {
                if (!released) {
                    showResult("mumu_sdk_wechat_login_failed", null, true);
                }
            }
        });
    }

    /**
     * One answer of the scan-status poll: a response, or null with the error code and message.
     */
    public void handleAuthResult(LoginResponse response, int errcode, String errmsg, boolean fromOtherTab) {
        // Without a page nothing can be polled or dispatched, so the answer is dropped.
        if (released || page == null) {
            return;
        }
        if (response == null) {
            // A null response with 1301 shows the warning icon; any other error shows the failure
            // icon. Both offer refresh.
            if (errcode == CODE_EXPIRED) {
                showResult("mumu_sdk_wechat_login_warn", errmsg, true);
            } else {
                showResult("mumu_sdk_wechat_login_failed", errmsg, true);
            }
            return;
        }
        Activity activity = page.getActivity();
        switch (response.code) {
            case CODE_WAITING:
                // Polls again with the current ticket and this answer's fromOtherTab (the
                // parameter, not the field). After a refresh or release, ticket is null and no
                // further poll is asked for.
                if (ticket != null) {
                    page.onStateChanged(ticket, fromOtherTab);
                }
                break;
            case CODE_BIND_MOBILE:
                // Refresh is hidden, since the flow goes on in the bind-phone page.
                showResult("mumu_sdk_wechat_login_success", response.msg, false);
                openBindPhone(activity, response);
                break;
            case 0:
                showResult("mumu_sdk_wechat_login_success", response.msg, false);
                MuMuPrefs.saveEntryUrl(response);
                // On a page with no activity the entry url is still saved, but no login result is
                // dispatched.
                if (activity != null) {
                    LoginManager.dispatchLoginResult(activity, "", response);
                }
                break;
            default:
                showResult("mumu_sdk_wechat_login_failed", response.msg, true);
                break;
        }
    }

    private void openBindPhone(Activity activity, LoginResponse response) {
        if (activity == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(AbstractLoginFragment.fromKey, 3);
            bundle.putInt(AbstractLoginFragment.loginFromKey, 3);
            // The bind page gets the ticket and uid of this response, not the ticket field of the
            // QR code.
            bundle.putString("ticket", response.ticket);
            bundle.putInt("user_id", response.uid);
            LoginBindPhoneFragment fragment = new LoginBindPhoneFragment();
            fragment.setArguments(bundle);
            BaseActivityDelegate delegate = page.getBaseActivityApi();
            // Without a delegate nothing is pushed, and the success icon stays shown.
            if (delegate != null) {
                delegate.pushFragment(fragment, true, "BindPhoneFragment2", activity);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /** The page is going away: later answers are ignored, so polling stops. */
    public void release() {
        released = true;
        // Clearing the ticket also makes a pending image load fail its comparison in onLoaded.
        ticket = null;
        loadingView.hide();
    }
}
