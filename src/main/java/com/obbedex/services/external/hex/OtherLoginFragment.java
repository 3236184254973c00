/*
 * Login screen with two tabbed panels, password input and WeChat QR code, swapped by sliding
 * animations inside one cached root view. Tab clicks call switchToPasswordLayout or
 * switchToWechatLayout, which update currentPage; getPageType returns it, and the WeChat paths
 * check it for 3 before acting. Password login runs onVerifyStarted, then PasswordLoginCallback,
 * then PasswordLoginResultCallback, which report back through handleFailure. WeChat login runs
 * onReset for the QR code, onStateChanged for a delayed ticket check, then WechatAuthRunnable back
 * into onWechatAuthResult. The back key and the right title button both push SmsLoginFragment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.login.optimize.view.MuMuWechatLoginLayout;
import com.obbedex.services.view.DialogUtils;
import com.obbedex.services.view.TitleBarView2;

public class OtherLoginFragment extends AbstractLoginFragment implements FragmentBackHandler {
    /**
     * Kept across onCreateView calls so the same view tree is reused; onCreateView detaches it
     * from its old parent before returning it again.
     */
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private MuMuLoginInputLayout loginInputLayout = null;
    private MuMuWechatLoginLayout wechatLayout = null;
    // 0 = no page shown yet, 2 = password page, 3 = WeChat page
    private int currentPage = 0;
    /**
     * Read from the arguments under fromKey in onCreateView; only used to decide back-button
     * visibility in onViewCreated.
     */
    private int pageType = 0;
    /**
     * Makes the loading toast report fire once per view creation; reset in onViewCreated.
     */
    private boolean passwordHintShown = false;

    private View createView(final LayoutInflater inflater, ViewGroup container) {
        // Without an inflater or container this returns null, and onCreateView then returns null
        // too.
        if (inflater == null || container == null) return null;
        final View root = inflater.inflate(
                ResourceHelper.getResourceId("layout", "mumu_sdk_other_login"),
                container, false);
        if (root == null) return null;

        titleBar = root.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        loginInputLayout = root.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_login_input_layout"));
        wechatLayout = root.findViewById(
                ResourceHelper.getResourceId("id", "mumu_sdk_wechat_layout"));

        // Tapping anywhere on the root hides the soft keyboard when the focused view is a text
        // view.
        ContextUtils.setOnClickCallback(root, new ContextUtils.ClickCallback() {
            @Override
            public void onClick() {
                View focus = root.findFocus();
                if (focus instanceof TextView) {
                    TextView focusView = (TextView)focus;
                    ContextUtils.hideKeyboard(focusView);
                }
            }
        });
        if (titleBar != null) {
            titleBar.setTabs(
                    ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_password"),
                    ResourceHelper.getResourceId("drawable", "mumu_sdk_psw_selector"),
                    ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_with_wechat"),
                    ResourceHelper.getResourceId("drawable", "mumu_sdk_wechat_selector"));
            // The title bar's back action hands mAc to the login module through attachActivity.
            titleBar.setOnBackClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    LoginHost loginHost = getLoginModule();
                    if (loginHost != null) {
                        loginHost.attachActivity(mAc);
                    }
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
            titleBar.setRightClickListener(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    openSubPage();
                }
            });
            // The left tab always switches and returns true; the right tab returns the result of
            // onWechatTabSelected, which is false whenever a dialog is shown first.
            titleBar.setTabListeners(
                    new TitleBarView2.LeftCallback() {
                        @Override
                        public boolean onClick() {
                            switchToPasswordLayout();
                            return true;
                        }
                    },
                    new TitleBarView2.RightCallback() {
                        @Override
                        public boolean onClick() {
                            return onWechatTabSelected();
                        }
                    }
            );
        }
        if (loginInputLayout != null) {
            loginInputLayout.setLoginPageView(this);
            // Forgot-password opens a reset page for the typed identity in the H5 activity; any
            // exception while building or launching it is only logged.
            loginInputLayout.setPswCodeType(new MuMuLoginInputLayout.ForgetPasswordListener() {
                @Override
                public void onForgetPassword(String userIdentity) {
                    try {
                        MumuApiClient client = MumuApiClient.getInstance();
                        String url = client.getPasswordResetUrl(userIdentity);
                        H5ActivityDelegate.launchUrl(getContext(), url);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
            });
            wechatLayout.setLoginPageView(this);
        }

        return root;
    }

    /**
     * Shows the WeChat panel and hides the password panel: from the password page both slide left
     * by one width, otherwise the swap is instant. selectedFromOtherTab is passed straight to
     * showLayout.
     */
    private void switchToWechatLayout(boolean selectedFromOtherTab) {
        if (this.loginInputLayout == null || this.wechatLayout == null) return;

        final int prevPage = this.currentPage;
        ContextUtils.setViewVisibility(this.wechatLayout, View.VISIBLE);
        // Already on the WeChat page: only resets the offset and hides the password panel, without
        // updating currentPage or calling reportPageShown again.
        if (prevPage == 3) {
            wechatLayout.setTranslationX(0);
            ContextUtils.setViewVisibility(loginInputLayout, View.GONE);
        } else {
            if (prevPage == 0) {
                wechatLayout.setTranslationX(0);
                ContextUtils.setViewVisibility(loginInputLayout, View.GONE);
            } else {
                // Slide distance is the root width, or the password panel's width with no cached
                // root; for example, a 1080-pixel root starts WeChat at x=1080 and moves both
                // panels by -1080.
                float translation = 0;
                if (rootView != null) {
                    translation = rootView.getWidth();
                } else {
                    translation = loginInputLayout.getWidth();
                }
                // Width is 0 before the first layout pass, so no animation runs and the password
                // panel is hidden at once.
                if (translation > 0) {
                    ContextUtils.setViewVisibility(wechatLayout, View.VISIBLE);
                    wechatLayout.setTranslationX(translation);
                    wechatLayout.animate().translationXBy(-translation).start();
                    // After sliding off, the password panel is hidden and its offset reset to 0,
                    // so a later switch back starts from a clean position.
                    loginInputLayout.animate().translationXBy(-translation).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.setViewVisibility(loginInputLayout, View.GONE);
                            OtherLoginFragment.this.loginInputLayout.setTranslationX(0);
                        }
                    }).start();
                } else {
                    ContextUtils.setViewVisibility(loginInputLayout, View.GONE);
                }
            }
            currentPage = 3;
            reportPageShown();
        }
        this.wechatLayout.showLayout(this, selectedFromOtherTab, getPageType());
    }

    /**
     * Pushes SmsLoginFragment with the current page value under fromKey; nothing happens when no
     * base activity delegate is available.
     */
    private void openSubPage() {
        Bundle bundle = new Bundle();
        int fromValue = getPageType();
        bundle.putInt(fromKey, fromValue);

        Fragment fragment = new SmsLoginFragment();
        fragment.setArguments(bundle);
        BaseActivityDelegate baseApi = getBaseActivityApi();
        if (baseApi != null) {
            baseApi.pushFragmentFromLeft(fragment, mAc);
        }
    }

    /**
     * Mirror of switchToWechatLayout: from the WeChat page the password panel enters from -width
     * while the WeChat panel slides right, then is hidden and reset. Always ends by attaching this
     * page to the input layout.
     */
    private void switchToPasswordLayout() {
        if (this.loginInputLayout == null || this.wechatLayout == null) return;

        final int prevPage = this.currentPage;
        ContextUtils.setViewVisibility(this.loginInputLayout, View.VISIBLE);
        if (prevPage == 2) {
            loginInputLayout.setTranslationX(0);
            ContextUtils.setViewVisibility(wechatLayout, View.GONE);
        } else {
            if (prevPage == 0) {
                loginInputLayout.setTranslationX(0);
                ContextUtils.setViewVisibility(wechatLayout, View.GONE);
            } else {
                float translation = 0;
                if (rootView != null) {
                    translation = rootView.getWidth();
                } else {
                    translation = wechatLayout.getWidth();
                }
                if (translation > 0) {
                    loginInputLayout.setTranslationX(-translation);
                    loginInputLayout.animate().translationXBy(translation).start();
                    wechatLayout.animate().translationXBy(translation).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.setViewVisibility(wechatLayout, View.GONE);
                            OtherLoginFragment.this.wechatLayout.setTranslationX(0);
                        }
                    }).start();
                } else {
                    ContextUtils.setViewVisibility(wechatLayout, View.GONE);
                }
            }
            currentPage = 2;
            reportPageShown();
        }
        this.loginInputLayout.attachLoginPage(this);
    }

    /**
     * Returns false with no login host. When login is enabled it switches at once and returns
     * true; otherwise it shows a dialog and returns false, and only the confirm action calls
     * setTabEnabled(false) and switches with selectedFromOtherTab true.
     */
    private boolean onWechatTabSelected() {
        LoginHost loginHost = getLoginModule();
        if (loginHost == null) return false;

        if (loginHost.isLoginEnabled()) {
            switchToWechatLayout(false);
            return true;
        }
        DialogUtils.showDialog(
            getContext(), loginHost, new DialogUtils.DialogAction() {
                @Override
                public void onConfirm() {
                    if (titleBar != null) {
                        titleBar.setTabEnabled(false);
                    }
                    switchToWechatLayout(true);
                }
            });
        return false;
    }

    /**
     * After the base handling, the message is also shown in the password panel, but only while the
     * title bar reports the password tab as showing.
     */
    @Override
    public void handleFailure(int errorCode, String errorMessage,
                                 boolean fromPasswordLoginLayout) {
        super.handleFailure(errorCode, errorMessage, fromPasswordLoginLayout);
        if (titleBar != null && titleBar.isPasswordTabShowing()) {
            loginInputLayout.showError(errorMessage);
        }
    }

    /**
     * Both WeChat result methods forward to the WeChat layout and are ignored while that layout is
     * null.
     */
    public void onWechatAuthResult(LoginResponse response,
            int errcode, String errmsg, boolean fromPasswordLoginLayout) {
        if (wechatLayout != null) {
            wechatLayout.handleAuthResult(response, errcode, errmsg, fromPasswordLoginLayout);
        }
    }

    public void onWechatResult(WechatTicketResponse response, String errmsg) {
        if (wechatLayout != null) {
            wechatLayout.handleResult(response, errmsg);
        }
    }

    /**
     * Schedules WechatAuthRunnable 5000 ms later on the login handler, only on the WeChat page.
     * The runnable checks the page again when it fires, so leaving the page in between drops the
     * ticket.
     */
    @Override
    public void onStateChanged(String ticket, boolean fromPasswordLoginLayout) {
        if (getPageType() != 3) return;

        Handler handler = getLoginHandler();
        if (handler != null) {
            handler.postDelayed(
                new WechatAuthRunnable(this, ticket, fromPasswordLoginLayout),
                5000);
        }
    }

    /**
     * The first loading start after view creation reports a page toast once, before the base class
     * handles the change.
     */
    @Override
    public void onLoadingChanged(boolean waiting) {
        if (waiting && !passwordHintShown) {
            reportPageToast("输入密码输入框");
            passwordHintShown = true;
        }
        super.onLoadingChanged(waiting);
    }

    /**
     * Falls back from mAc to getActivity and returns silently with neither; otherwise
     * PasswordLoginCallback sends the credentials once a device id is ready.
     */
    @Override
    public void onVerifyStarted(final String account, final String password,
                                    final boolean fromPasswordLoginLayout) {
        Activity activity = mAc;
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null) return;
        LoginManager.ensureDeviceId(activity, new PasswordLoginCallback(
            this, account, password, activity, fromPasswordLoginLayout));
    }

    /**
     * Returns currentPage, not the pageType field read from the arguments.
     */
    @Override
    public int getPageType() {
        return currentPage;
    }

    /**
     * Fetches a new WeChat QR code once a device id is ready. A missing activity, a page other
     * than WeChat, a device error and a request error are all reported through onWechatResult with
     * a null response.
     */
    @Override
    public void onReset() {
        Activity activity = mAc;
        if (activity == null) {
            activity = getActivity();
        }
        int pageType = getPageType();
        if (activity == null || pageType != 3) {
            onWechatResult(null, "当前页面已经销毁");
            return;
        }
        final Activity finalActivity = activity;
        LoginManager.ensureDeviceId(activity, new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceError(int errcode, String errmsg) {
                onWechatResult(null, errmsg);
            }

            @Override
            public void onDeviceReady(String userId) {
                MumuApiClient client = MumuApiClient.getInstance();
                final ResponseCallback<WechatTicketResponse> callback =
                    new ResponseCallback<WechatTicketResponse>(finalActivity) {
                    @Override
                    public void onSuccess(WechatTicketResponse result) {
                        onWechatResult(result, null);
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {
                        onWechatResult(null, errmsg);
                    }
                };
                client.fetchWechatLoginQrCode(callback);
            }
        });
    }

    /**
     * Always returns true after pushing the SMS login page.
     */
    @Override
    public boolean onBackPressed() {
        openSubPage();
        return true;
    }

    /**
     * pageType is re-read on every call. Only the first call inflates; later calls end any pending
     * transition on the cached root and remove it from its old parent so it can be added again.
     * Inflation errors are logged and leave a null view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt(AbstractLoginFragment.fromKey, 0);
        }
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }
        } else {
            try {
                rootView = createView(inflater, container);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
        return rootView;
    }

    /**
     * Stops key handling and releases the WeChat layout; rootView and the panel fields stay set
     * for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loginInputLayout != null) {
            loginInputLayout.disableKeyHandling();
        }
        if (wechatLayout != null) {
            wechatLayout.release();
        }
    }

    /**
     * A nonzero user id in the arguments is filled into the account field, then removed from the
     * bundle so a recreated view does not fill it again; 0 means none.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordHintShown = false;
        Bundle bundle = getArguments();
        int lastLoginUserId = 0;
        if (bundle != null) {
            lastLoginUserId = bundle.getInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID);
        }
        if (lastLoginUserId != 0) {
            if (loginInputLayout != null) {
                loginInputLayout.fillAccount("" + lastLoginUserId);
            }
            bundle.remove(BaseFragment.EXTRA_SHARED_PAGE_USER_ID);
        }
        // The back button is hidden when the argument page type is 8 or 5.
        if (titleBar != null) {
            titleBar.setBackVisible(pageType != 8 &&
                pageType != 5);
        }
    }
}
