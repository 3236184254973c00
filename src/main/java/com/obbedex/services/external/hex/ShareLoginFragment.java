/*
 * Login screen that lists accounts saved for shared login and lets the user sign in with one tap,
 * delete an entry, or go to another login page. onCreateView inflates once and reuses the root
 * view on later calls. loadAccountList then reads the accounts on the login handler and fills the
 * adapter on the main handler. Picking an account shows a status line, makes sure a device id
 * exists, then logs in with the account name through loginByPaToken; on success a LoginSession is
 * built, saved and passed to the activity delegate. A failure shows a dialog whose checkbox
 * callback clears the selection, may remove the account, and opens SMS or other login with the
 * account's details.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.optimize.view.AccountListAdapter;
import com.obbedex.services.login.optimize.view.AccountListCallbacks;
import com.obbedex.services.view.DialogUtils;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.webview.WebViewLoader;

import java.util.ArrayList;

public class ShareLoginFragment extends BaseLoginFragment implements FragmentBackHandler {


    /**
     * Kept across view re-creation so the inflated layout and its list are reused. onCreateView
     * detaches it from any old parent before returning it.
     */
    private View rootView = null;

    private MuMuListView accountListView = null;

    private MuMuVerticalScrollBar listScrollBar = null;

    private MuMuSdkLoginOptionTv loginOptionView = null;

    private TextView statusText = null;

    /**
     * Account whose login is in progress. selectAccount sets it, and a successful login or
     * resetSelection clears it. The failure path reads it to decide which entry to update and
     * which page to open.
     */
    private LoginAccount selectedAccount = null;

    /**
     * Returns null when the inflater or the container is missing, and onCreateView then returns
     * that null. Sizes are applied right after the views are found, before the listeners and the
     * adapter are attached.
     */
    private View inflateContentView(LayoutInflater layoutInflater, ViewGroup container) {
        if (layoutInflater == null || container == null) {
            return null;
        }
        View view = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_share_login"), container, false);
        TitleBarView2 titleBarView2 = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_title_bar_view"));
        this.accountListView = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_share_login_list"));
        this.listScrollBar = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_share_login_scrollbar"));
        this.loginOptionView = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_login_option"));
        this.statusText = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_sign_ing"));
        applyLayoutSizes();
        if (titleBarView2 != null) {
            // Back in the title bar hands the activity to the login host, as onBackPressed does.
            // Any exception is logged instead of thrown.
            titleBarView2.setOnBackClick(new ContextUtils.ClickCallback() {
                @Override
                public void onClick() {
                    try {
                        LoginHost loginHost = getLoginModule();
                        if (loginHost != null) {
                            loginHost.attachActivity(mAc);
                            reportClick("");
                        }
                    } catch (Exception exception) {
                        ErrorLogger.logException(exception);
                    }
                }
            });
            // A client feature flag can hide the close button.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView2.hideCloseButton();
            }
            titleBarView2.setTitle(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_title"), ResourceHelper.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
        }
        if (this.accountListView != null) {
            // Selecting a row starts a login; deleting a row goes through a confirm dialog first.
            this.accountListView.setAdapter(new AccountListAdapter(this.listScrollBar, new AccountListCallbacks.SelectListener() {
                @Override
                public void onSelect(LoginAccount loginInfo) {
                    ShareLoginFragment.this.selectAccount(loginInfo);
                }
            }, new AccountListCallbacks.DeleteListener() {
                @Override
                public void onDelete(LoginAccount loginInfo) {
                    ShareLoginFragment.this.showConfirmDialog(loginInfo);
                }
            }));
        }
        if (this.loginOptionView != null) {
            // The option row opens the SMS login page with no account.
            this.loginOptionView.setOption(true, new MuMuSdkLoginOptionTv.OptionCallback() {

                @Override
                public void onClick() {
                    openAccountPage(null, false);
                    reportClick("登录其他账号");
                }
            });
        }
        return view;
    }

    /**
     * Builds the session and posts saving it as both the current and the prior account to the
     * login handler, rather than saving it inline. The tracker and analytics are notified at once.
     * If there is no login handler, the session is still returned but not saved.
     */
    private LoginSession loginWithResponse(Activity activity, LoginResponse response, final String accountName) {
        final LoginSession user = buildLoginUser(response, accountName);

        Handler accountHandler = getLoginHandler();
        if (accountHandler != null) {
            accountHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserManager.getInstance().saveAccount(user);
                    UserManager.getInstance().setPriorAccount(user);
                }
            });
        }
        TrackerFacade.getInstance().dispatch(activity, response.gameUid, response.matrixToken);
        AnalyticsProxy.getInstance().onEvent(response.uid + "");
        return user;
    }

    /**
     * Maps the response onto a new session marked as logged in, prior login and last signed in
     * with a password. The platform token falls back to the account name when the response has
     * none or an empty one. The mobile is always set to empty.
     */
    private static LoginSession buildLoginUser(LoginResponse response, String accountName) {
        LoginSession user = new LoginSession();
        user.setGameToken(response.gameToken);
        user.setGameUid(response.gameUid);
        user.setToken(response.userToken);
        if (response.platformToken != null && !response.platformToken.isEmpty()) {
            user.setPlatformToken(response.platformToken);
        } else {
            user.setPlatformToken(accountName);
        }
        user.setUsername(response.nickName);
        user.setUid(response.uid);
        user.setMobile("");
        user.setRegister(response.register);
        user.setBindMobile(response.bindMobile);
        user.setSetPsw(response.setPsw);
        user.setBindWechat(response.isBindWechat);
        user.setPriorLogin(true);
        user.setLogin(true);
        user.setLastSignInWithPassword(true);
        user.matrixToken = response.matrixToken;
        return user;
    }

    /**
     * Completion path for a good response. It saves the entry URL, builds and stores the session,
     * reports the login, tells the activity delegate, marks that shared login was used, then
     * clears the selection and the loading state. An exception anywhere in this chain is logged,
     * and the steps after it are skipped.
     */
    private void handleLoginResult(LoginResponse response, LoginAccount loginInfo) {
        try {
            MuMuPrefs.saveEntryUrl(response);
            LoginSession user = loginWithResponse(getActivity(), response, loginInfo.getAccountName());
            GameEventReporter.reportAccountLogin(response.gameUid, "login_success_pa_token");
            BaseActivityDelegate baseActivityApi = getBaseActivityApi();
            if (baseActivityApi != null) {
                baseActivityApi.notifyLoginSuccess(user.convert(101), mAc);
            }
            MuMuPrefs.markShareLogin();
            selectedAccount = null;
            reportLoadingState(false);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * Uses the stored activity and falls back to getActivity; nothing is sent without an activity
     * or an account. A null success response becomes a failure with code -1 and no message, which
     * shows the default failure text.
     */
    private void verifyAndLogin(final LoginAccount loginInfo) {
        final Activity currentActivity = mAc == null ? getActivity() : mAc;
        if (currentActivity == null || loginInfo == null) {
            return;
        }
        final String accountName = loginInfo.getAccountName();
        ResponseCallback<LoginResponse> loginCallback = new ResponseCallback<LoginResponse>(currentActivity) {
            @Override
            public void onSuccess(LoginResponse response) {
                if (response == null) {
                    handleFailure(-1, null, false);
                    return;
                }
                handleLoginResult(response, loginInfo);
            }

            // Builds a ticket URL from the response's URL and ticket, using an empty string when
            // none comes back, and returns the web view loader's result. When the response is not
            // cancelable but already carries a user token, the session is built and saved before
            // the web view opens.
            @Override
            protected String handleVerify(LoginResponse response) {
                if (response == null) {
                    return "";
                }
                String ticketUrl = MumuApiClient.getInstance().getTicketUrl(response.getUrl(), response.ticket);
                if (ticketUrl == null) {
                    ticketUrl = "";
                }
                if (!response.cancelable && !TextUtils.isEmpty(response.userToken)) {
                    loginWithResponse(currentActivity, response, accountName);
                }
                return WebViewLoader.load(currentActivity, ticketUrl, response.cancelable);
            }

            @Override
            public void onError(int code, String message) {
                handleFailure(code, message, false);
            }

        };
        MumuApiClient.getInstance().loginByPaToken(accountName, loginCallback);
    }

    /**
     * Chooses the next login page. For a selected account whose mobile is present and contains no
     * '*', SMS login gets the number. A masked or missing number sends the user id to the other
     * login page instead. With no selection, SMS login opens with only the page type under
     * fromKey. The page is pushed through the activity delegate, so nothing opens when there is no
     * delegate.
     */
    private void openAccountPage(LoginAccount loginInfo, boolean isSelected) {
        Bundle args = new Bundle();
        args.putInt(fromKey, getPageType());
        Fragment targetFragment;
        if (isSelected && loginInfo != null) {
            String mobile = loginInfo.getMobile();
            int userId = loginInfo.getUserId();
            if (mobile != null && !mobile.isEmpty() && !mobile.contains("*")) {
                args.putString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE, mobile);
                targetFragment = new SmsLoginFragment();
            } else {
                args.putInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID, userId);
                targetFragment = new OtherLoginFragment();
            }
        } else {
            targetFragment = new SmsLoginFragment();
        }
        targetFragment.setArguments(args);
        BaseActivityDelegate baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.pushFragment(targetFragment, mAc);
        }
    }

    /**
     * Removes the account from the adapter and reports the new count to the login host. It then
     * deletes the stored entry if removeSession is set, and refreshes the empty state. syncList
     * decides whether an emptied list also opens the login page.
     */
    private void updateAccountList(LoginAccount loginAccount, boolean syncList, boolean removeSession) {
        if (accountListView == null || loginAccount == null) {
            return;
        }
        Adapter adapter = accountListView.getAdapter();
        if (adapter instanceof AccountListAdapter) {
            ((AccountListAdapter) adapter).removeAccount(loginAccount);
            LoginHost loginHost = getLoginModule();
            if (loginHost != null) {
                loginHost.setLoginType(adapter.getCount());
            }
        }
        if (removeSession) {
            removeAccountEntry(loginAccount);
        }
        refreshEmptyState(syncList);
    }

    /**
     * Deletion from the shared store runs on the login handler; with no handler the stored entry
     * stays.
     */
    private void removeAccountEntry(final LoginAccount loginInfo) {
        if (loginInfo == null) {
            return;
        }
        Handler accountHandler = getLoginHandler();
        if (accountHandler == null) {
            return;
        }
        accountHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareLoginManager.INSTANCE.removeLoginInfo(loginInfo);
                } catch (Exception exception) {
                    ErrorLogger.logException(exception);
                }
            }
        });
    }

    /**
     * Called after a failed login. It drops the account from the list when asked, then opens the
     * account page with the account marked as selected, so SMS or other login gets its details.
     * Passing false for syncList keeps refreshEmptyState from opening a second page when the list
     * becomes empty. selectedAccount is read before it is cleared.
     */
    private void resetSelection(boolean removeThisAccount) {
        try {
            LoginAccount loginAccount = selectedAccount;
            if (loginAccount != null) {
                updateAccountList(loginAccount, false, removeThisAccount);
            }
            openAccountPage(selectedAccount, true);
            selectedAccount = null;
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * The status line uses the nickname, or else a positive user id as text, or else an empty
     * string, followed by the in-progress string; showing it hides the list. Login waits for the
     * device id. A device error goes to handleFailure, which clears the status.
     */
    private void selectAccount(final LoginAccount loginInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        selectedAccount = loginInfo;
        String nickname = loginInfo.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = loginInfo.getUserId() > 0 ? (loginInfo.getUserId() + "") : "";
        }
        showStatus(nickname + context.getString(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_ing")));
        Activity activity = mAc == null ? getActivity() : mAc;
        if (activity == null) {
            return;
        }
        LoginManager.ensureDeviceId(activity, new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceError(int code, String str) {
                handleFailure(code, str, false);
            }

            @Override
            public void onDeviceReady(String deviceId) {
                verifyAndLogin(loginInfo);
            }
        });
        reportClick("已有账号点击任意账号进行登录");
    }

    /**
     * Confirming removes the account from both the list and storage and, if that empties the list,
     * opens the login page. Cancel does nothing.
     */
    private void showConfirmDialog(final LoginAccount loginInfo) {
        if (loginInfo == null) {
            return;
        }
        DialogUtils.showDialog(getContext(), 344, "", new DialogUtils.DialogAction() {
            @Override
            public void onConfirm() {
                try {
                    updateAccountList(loginInfo, true, true);
                } catch (Exception exception) {
                    ErrorLogger.logException(exception);
                }
            }
        }, new DialogUtils.DialogCancelAction() {
            @Override
            public void onCancel() {
            }
        }, null, null, null, -1, -1);
        reportClick("");
    }

    /**
     * A non-empty message shows the status text and makes the list invisible while it keeps its
     * space. A null or empty message hides the text and shows the list.
     */
    private void showStatus(String message) {
        boolean hasText = !TextUtils.isEmpty(message);
        ContextUtils.setViewVisibility(statusText, hasText ? View.VISIBLE : View.GONE);
        ContextUtils.setViewVisibility(accountListView, hasText ? View.INVISIBLE : View.VISIBLE);
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * An empty adapter shows the empty-list text; otherwise the status is cleared. When update is
     * set and no accounts are left, it moves on to the login page.
     */
    private void refreshEmptyState(boolean update) {
        if (accountListView == null) {
            return;
        }
        Adapter adapter = accountListView.getAdapter();
        if (adapter instanceof AccountListAdapter) {
            int count = adapter.getCount();
            Context context = getContext();
            String emptyText = null;
            if (count <= 0 && context != null) {
                emptyText = context.getString(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_empty"));
            }
            showStatus(emptyText);
            if (update && count <= 0) {
                openAccountPage(selectedAccount, false);
            }
        }
    }

    /**
     * Every size goes through UiScale.scaleToPixels. The list gets a fixed width and height and a
     * top margin. The value named topBarSpacingPx is used as the list's right padding, and
     * paddingRightPx as its divider height. The scroll bar's layout height matches the list, while
     * its drawn size uses the shorter scrollbarHeightPx.
     */
    private void applyLayoutSizes() {
        int scrollbarWidthPx = UiScale.scaleToPixels(8);
        int paddingRightPx = UiScale.scaleToPixels(16);
        int topBarSpacingPx = UiScale.scaleToPixels(20);
        int bottomPaddingPx = UiScale.scaleToPixels(23);
        int listTopMarginPx = UiScale.scaleToPixels(44);
        int scrollbarHeightPx = UiScale.scaleToPixels(118);
        int listWidthPx = UiScale.scaleToPixels(360);
        int listHeightPx = UiScale.scaleToPixels(200);

        if (accountListView != null) {
            ViewGroup.LayoutParams listParams = accountListView.getLayoutParams();
            if (listParams instanceof ViewGroup.MarginLayoutParams) {
                listParams.width = listWidthPx;
                listParams.height = listHeightPx;
                ((ViewGroup.MarginLayoutParams) listParams).topMargin = listTopMarginPx;
                accountListView.setLayoutParams(listParams);
            }
            accountListView.setPadding(0, 0, topBarSpacingPx, 0);
            accountListView.setDividerHeight(paddingRightPx);
        }
        if (listScrollBar != null) {
            ViewGroup.LayoutParams scrollbarParams = listScrollBar.getLayoutParams();
            if (scrollbarParams != null) {
                scrollbarParams.width = scrollbarWidthPx;
                scrollbarParams.height = listHeightPx;
                listScrollBar.setLayoutParams(scrollbarParams);
            }
            listScrollBar.setSize(scrollbarWidthPx, scrollbarHeightPx);
        }
        if (loginOptionView != null) {
            ViewGroup.LayoutParams optionParams = loginOptionView.getLayoutParams();
            if (optionParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) optionParams).topMargin = bottomPaddingPx;
                loginOptionView.setLayoutParams(optionParams);
            }
        }
        if (statusText != null) {
            UiScale.setScaledTextSize(statusText, 16);
        }
    }

    /**
     * Queries all shared accounts on the login handler, then moves to the main handler to update
     * the views; each stage logs its own exceptions. The scroll bar is bound after the adapter has
     * the accounts. refreshEmptyState(true) opens the login page when no accounts are stored.
     */
    private void loadAccountList() {
        Handler accountHandler = getLoginHandler();
        if (accountHandler == null) {
            return;
        }
        accountHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList accounts = ShareLoginManager.INSTANCE.queryAll();
                    Handler mainHandler = getMainHandler();
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (accountListView == null) {
                                    return;
                                }
                                Adapter adapter = accountListView.getAdapter();
                                if (adapter instanceof AccountListAdapter) {
                                    ((AccountListAdapter) adapter).setAccounts(accounts);
                                    LoginHost loginHost = getLoginModule();
                                    if (loginHost != null) {
                                        loginHost.setLoginType(adapter.getCount());
                                    }
                                }
                                if (listScrollBar != null) {
                                    listScrollBar.bind(accountListView);
                                }
                                refreshEmptyState(true);
                            } catch (Exception exception) {
                                ErrorLogger.logException(exception);
                            }
                        }
                    });
                } catch (Exception exception2) {
                    ErrorLogger.logException(exception2);
                }
            }
        });
    }

    /**
     * Clears the status line and shows a failure dialog with the server's message or, when that is
     * empty, the default failure text. Confirm does nothing. Only the checkbox callback acts: it
     * calls resetSelection, and a null message never removes the account.
     */
    @Override
    public void handleFailure(int errorCode, final String message, boolean handled) {
        super.handleFailure(errorCode, message, handled);
        showStatus(null);
        Context cxt = getContext();
        DialogUtils.showDialog(cxt, 344, TextUtils.isEmpty(message) && cxt != null ? cxt.getString(ResourceHelper.getResourceId("string", "mumu_sdk_share_login_fail_tips")) : message, new DialogUtils.DialogAction() {
            @Override
            public void onConfirm() {
            }
        }, null, new DialogUtils.DialogCheckAction() {

            @Override
            public void onCheckChanged(boolean doRemove) {
                boolean removeThisAccount = doRemove && message != null && message.contains("");

                resetSelection(removeThisAccount);
            }
        }, null, null, -1, -1);

        AnalyticsReporter.reportLoginPageView(6, BaseLoginFragment.describePage(6));

    }

    /**
     * Page type stored under fromKey when this page opens another login page.
     */
    @Override
    public int getPageType() {
        return 4;
    }

    /**
     * Hands the activity to the login host and consumes the press; without a host the press is not
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        LoginHost loginHost = getLoginModule();
        if (loginHost != null) {
            loginHost.attachActivity(mAc);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained root view may still be attached to its previous container. Any pending
        // transition is ended and the view is removed, so it can be returned again.
        if(rootView != null) {
            ViewParent viewParent = rootView.getParent();
            if(viewParent  instanceof ViewGroup){
                ((ViewGroup)viewParent).endViewTransition(rootView);
                ((ViewGroup)viewParent).removeView(rootView);
            }
        }else{
            try {
                rootView = inflateContentView(layoutInflater, container);
            } catch (Exception exception) {
                ErrorLogger.logException(exception);
            }
        }

        // The account list reloads each time the view is created, including when the root view is
        // reused.
        loadAccountList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportPageShown();
    }
}
