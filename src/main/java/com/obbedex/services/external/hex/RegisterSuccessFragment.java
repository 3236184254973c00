/*
 * Shows the post-registration screen with the new user id, a copy-to-clipboard action and a finish
 * button. Close, finish and back all end in completeLogin. That method either replays a login
 * response passed in the arguments on a background thread, or hands the activity back to the login
 * module. onCreateView reads the source type and flow flag on every call but inflates only once,
 * keeping the view in rootView. inflateContent looks up views, then scales them, wires clicks and
 * fills in the user id. The page type reported for analytics is derived from the source type and
 * flow flag.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;

import java.io.Serializable;

public class RegisterSuccessFragment extends BaseLoginFragment implements FragmentBackHandler {

    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private TextView subtitleHint = null;
    private View userIdShadow = null;
    private TextView userIdView = null;
    private TextView copyView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;
    private MuMuLoadingButton finishButton = null;


    /**
     * Read from the loginFromKey argument with default 0; only the value 5 changes the page type.
     */
    private int sourceType = 0;

    /**
     * Stays null unless a non-zero "user_id" argument was given, and copyUserId does nothing while
     * it is null.
     */
    private String userId = null;


    /**
     * When non-null, finishing replays this response instead of returning control to the login
     * module.
     */
    private LoginResponse loginEnvelope = null;
    /**
     * Read from the isBindPhoneKey boolean argument, defaulting to false.
     */
    private boolean registerFlow = false;

    /**
     * Four page types come from two inputs: source 5 gives 9 or 13, and any other source gives 10
     * or 14, with the flow flag picking the first value. For example, sourceType 3 with
     * registerFlow false gives 14.
     */
    @Override
    public int getPageType() {
        if (sourceType == 5) {
            return registerFlow ? 9 : 13;
        }
        return registerFlow ? 10 : 14;
    }

    @Override
    public boolean onBackPressed() {
        completeLogin();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are re-read on every view creation, even when the cached rootView is reused.
        Bundle data = getArguments();
        if (data != null) {
            sourceType = data.getInt(loginFromKey, 0);
            registerFlow = data.getBoolean(isBindPhoneKey, false);
        }

        if (rootView != null) {
            // It has already been initialized, but it has been removed from the interface
            final ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }
        } else {
            // If inflation throws, the error is only logged and rootView stays null, so this call
            // returns no view and the next call tries inflating again.
            try {
                rootView = inflateContent(inflater, container);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportPageShown();
    }

    private View inflateContent(LayoutInflater inflater, ViewGroup container) {
        // A null container also yields no view, since the layout is inflated against it without
        // attaching.
        if (inflater == null || container == null) {
            return null;
        }

        // Layout and view ids are resolved by name at run time; a missing id leaves the matching
        // field null, which every later use checks.
        View rootDialogView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_user_id2"), container, false);
        if (rootDialogView == null) {
            return null;
        }

        // title bar
        titleBar = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        // subtitle hint
        subtitleHint = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_hint"));
        // user id
        userIdShadow = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_user_id_shadow"));
        userIdView = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_user_id"));
        copyView = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_copy_view"));

        buttonLayout = rootDialogView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));
        if (buttonLayout != null) {
            finishButton = buttonLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        }

        // restyle based on the user screen
        applyDimensions();

        // title bar
        if (titleBar != null) {
            titleBar.setTitle(ResourceHelper.getResourceId("string", "mumu_sdk_register_success"),
                    ResourceHelper.getResourceId("drawable", "mumu_sdk_tip_success"), -1, -1);
            titleBar.setOnCloseClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    completeLogin();
                    reportPageToast("关闭按钮");
                }
            });

            // When the flag is set the close button is hidden, leaving the finish button and back
            // as the only exits.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
        }

        // copy
        if (copyView != null) {
            ContextUtils.setOnClickCallback(copyView, new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    copyUserId();
                    reportPageToast("复制");
                }
            });
        }

        // finish
        if (finishButton != null) {
            finishButton.setText(ResourceHelper.getResourceId("string", "mumu_sdk_login_finish_space"));
            ContextUtils.setOnClickCallback(finishButton, new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    completeLogin();
                    reportPageToast("完成");
                }
            });
        }

        Bundle args = getArguments();
        if (args != null) {
            // user id
            int uid = args.getInt("user_id");
            if (uid != 0) {
                String userIdStr = uid + "";

                if (userIdView != null) {
                    userIdView.setText(userIdStr);
                }

                userId = userIdStr;
            }

            // Only a LoginResponse instance is kept; any other or missing value leaves
            // loginEnvelope unchanged.
            Serializable loginEnvelope = args.getSerializable("login_envelope");
            if (loginEnvelope instanceof LoginResponse) {
                this.loginEnvelope = (LoginResponse) loginEnvelope;
            }

        }

        return rootDialogView;
    }

    /**
     * Work runs on a new thread. The given response is passed straight to the callback's onFinish,
     * so this method sends no request of its own.
     */
    private void loginWithEnvelope(final LoginResponse loginRes) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                new ResponseCallback<LoginResponse>(mAc) {
                    @Override
                    protected String handleVerify(LoginResponse data) {
                        LoginSession loginAccount = UserManager.getInstance().getLoginAccount();
                        String mobile = "";
                        if (loginAccount != null && loginAccount.isBindMobile()) {
                            mobile = loginAccount.getMobile();
                        }
                        return LoginManager.openVerifyWebView(getActivity(), mobile, data);
                    }

                    @Override
                    public void onSuccess(LoginResponse data) {
                        LoginSession loginAccount = UserManager.getInstance().getLoginAccount();
                        String mobile = "";
                        if (loginAccount != null && loginAccount.isBindMobile()) {
                            mobile = loginAccount.getMobile();
                        }
                        MuMuPrefs.saveEntryUrl(data);

                        if (data != null) {
                            String gameUserId = data.gameUid;
                            GameEventReporter.reportAccountLogin(gameUserId, "login_success_sign");
                        }

                        LoginManager.dispatchLoginResult(RegisterSuccessFragment.this.mAc, mobile, data);
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        ToastUtil.showError(getActivity(), errmsg);
                    }
                }.onFinish(loginRes);
            }
        }.start();
    }

    private void copyUserId() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // With no user id nothing is copied and no toast appears.
        if (userId != null) {
            try {
                ClipData clipData = ClipData.newPlainText("ID", userId);
                Object clipService = context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipService instanceof ClipboardManager) {
                    ClipboardManager clipboardManager = (ClipboardManager) clipService;
                    clipboardManager.setPrimaryClip(clipData);
                }
                // The toast is shown whenever no exception occurs, including when the clipboard
                // service is not a ClipboardManager and nothing was copied.
                ToastUtil.show("已复制ID");
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    private void completeLogin() {
        if (loginEnvelope != null) {
            loginWithEnvelope(loginEnvelope);
        } else {
            LoginHost loginModule = getLoginModule();
            // Without an envelope the activity is handed back to the login module; if there is
            // none, completeLogin has no effect.
            if (loginModule != null) {
                loginModule.attachActivity(mAc);
            }
        }
    }

    private void applyDimensions() {
        // Design sizes are converted to pixels once through UiScale. The 340 width is shared by
        // the id shadow and the button layout so the two line up.
        int density4 = UiScale.scaleToPixels(4);
        int density6 = UiScale.scaleToPixels(6);
        int density8 = UiScale.scaleToPixels(8);
        int density12 = UiScale.scaleToPixels(12);
        int density18 = UiScale.scaleToPixels(18);

        int density20 = UiScale.scaleToPixels(20);
        int density21 = UiScale.scaleToPixels(21);

        int density24 = UiScale.scaleToPixels(24);
        int density32 = UiScale.scaleToPixels(32);
        int density36 = UiScale.scaleToPixels(36);
        int density46 = UiScale.scaleToPixels(46);
        int density58 = UiScale.scaleToPixels(58);

        int density340 = UiScale.scaleToPixels(340);
        int density106 = UiScale.scaleToPixels(106);

        // hint subtitle
        if (subtitleHint != null) {
            ViewGroup.LayoutParams lp = subtitleHint.getLayoutParams();
            // Margins and sizes change only when the params support margins; otherwise the
            // layout's values are kept.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = density18;

                subtitleHint.setLayoutParams(lp);
            }

            subtitleHint.setMinHeight(density24);

            UiScale.setScaledTextSize(subtitleHint, 16);
        }

        // user id shadow
        if (userIdShadow != null) {
            ViewGroup.LayoutParams lp = userIdShadow.getLayoutParams();
            // Width and height are also applied only under this check, so a non-margin parent
            // keeps the layout's size as well.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                lp.width = density340;
                lp.height = density106;
                ((ViewGroup.MarginLayoutParams) lp).topMargin = density24;

                userIdShadow.setLayoutParams(lp);
            }
        }

        // user id
        if (userIdView != null) {
            ViewGroup.LayoutParams lp = userIdView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = density8;
                userIdView.setLayoutParams(lp);
            }

            userIdView.setMinHeight(density58);
            UiScale.setScaledTextSize(userIdView, 40);
        }

        // copy
        if (copyView != null) {
            ViewGroup.LayoutParams lp = copyView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = density8;
                copyView.setLayoutParams(lp);
            }

            copyView.setPadding(density12, density4, density12, density4);
            copyView.setMinHeight(density32);
            copyView.setCompoundDrawablePadding(density6);

            Resources res = copyView.getResources();
            if (res != null) {
                // setCompoundDrawables draws using the drawable's own bounds, so bounds of 20 by
                // 21 scaled units must be set first or the icon would not show at the intended
                // size.
                Drawable drawable = ResourcesCompat.getDrawable(res, ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_copy"), null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, density20, density21);
                    copyView.setCompoundDrawables(drawable, null, null, null);
                }
            }

            UiScale.setScaledTextSize(copyView, 16);
        }

        // button
        if (buttonLayout != null) {
            ViewGroup.LayoutParams lp = buttonLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                lp.width = density340;
                lp.height = density36;
                ((ViewGroup.MarginLayoutParams) lp).topMargin = density46;

                buttonLayout.setLayoutParams(lp);
            }
        }
    }
}
