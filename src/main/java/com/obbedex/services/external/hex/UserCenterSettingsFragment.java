/*
 * Shows the settings list and routes each row to account switching, account security, feedback or
 * logout. onCreateView builds the title bar and a MenuAdapter over one of two fixed
 * string-resource arrays, chosen by ClientFeatureFlags.isSwitchAccountDisabled(), and the click
 * listener dispatches on the item id. Logout goes through confirmLogout, which shows LogoutDialog,
 * and then performLogout, which edits the stored accounts, opens the login screen with a hint and
 * signs out both on the server and locally. Analytics page views and button clicks are reported
 * alongside each step.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.util.ArrayList;

/**
 * Settings menu page. The back key and the title-bar back both call back(); close finishes the
 * whole host activity.
 */
public class UserCenterSettingsFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Resource ids are resolved once at class load. Array order is the order shown in the list.
     */
    private static final int[] menuItemRes = new int[]{
            ResourceHelper.getResourceId("string", "mumu_sdk_user_center_switch_account"),
            ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
            ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_title"),
            ResourceHelper.getResourceId("string", "mumu_sdk_exit_login"),
    };
    /**
     * Same menu without switch account, used when ClientFeatureFlags.isSwitchAccountDisabled() is
     * true.
     */
    private static final int[] menuItemResReduced = new int[]{
        ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
        ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_title"),
        ResourceHelper.getResourceId("string", "mumu_sdk_exit_login"),
    };

    private MenuAdapter adapter;

    public static UserCenterSettingsFragment newInstance() {
        return new UserCenterSettingsFragment();
    }

    @Override
    public boolean onBackPressed() {
        this.back();
        // Returning true consumes the back press so the host does not handle it as well.
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_menu"), container, false);
        Bundle args = this.getArguments();
        if (args != null) {
            args.getInt("from", 0);
        }

        TitleBarView titleBarView = (TitleBarView) layout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        // This setBackListener overload also takes the title text, so the title is set together
        // with the listener.
        titleBarView.setBackListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserCenterSettingsFragment.this.back();
            }
        }, this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_setting")));
        titleBarView.setCloseListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserCenterSettingsFragment.this.mAc.finish();
            }
        });
        titleBarView.setup();
        ListView listView = (ListView) layout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_message_list"));
        // The adapter is rebuilt on every onCreateView, so the flag is read again each time the
        // view is created.
        adapter = new MenuAdapter(ClientFeatureFlags.isSwitchAccountDisabled() ? menuItemResReduced : menuItemRes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MenuAdapter returns the string resource id as the item id. Dispatch therefore
                // matches ids, not positions, and works for either menu array in any order.
                final int menuRes = (int) id;
                // The ids compared here are resolved with the same getResourceId calls as the menu
                // arrays, so they equal the array entries passed back as item ids.
                if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_switch_account")) {
                    AnalyticsReporter.reportFunctionButtonClick("设置","切换账号");
                    UserCenterSettingsFragment.this.entry(new SwitchAccountFragment(), true);
                } else if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_change_phone")) {
                    UserCenterSettingsFragment.this.entry(ChangePhoneFragment.newInstance(), true);
                } else if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password")) {
                    AnalyticsReporter.reportFunctionButtonClick("设置","账号与安全");
                    UserCenterSettingsFragment.this.entry(new AccountSecurityFragment(), true, "AccountManageFragment");
                } else if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_wechat_title")) {
                    UserProfile accountInfo = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                    if (accountInfo != null && accountInfo.isBindWechat()) {
                        ToastUtil.show("已经绑定微信了，解绑页面待完成");
                    } else {
                        WechatLoginFragment fragment = new WechatLoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from",2);
                        fragment.setArguments(bundle);
                        UserCenterSettingsFragment.this.entry(fragment,true);
                    }
                } else if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_feedback_title")) {
                    try{
                        // The activity is finished and the click reported only if openFeedback
                        // does not throw. On an exception the page stays open.
                        DeviceChecker.openFeedback(UserCenterSettingsFragment.this.getActivity(),"SDK个人中心设置页");
                        UserCenterSettingsFragment.this.mAc.finish();
                        AnalyticsReporter.reportFunctionButtonClick("设置","意见反馈");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (menuRes == ResourceHelper.getResourceId("string", "mumu_sdk_exit_login")) {
                    AnalyticsReporter.reportFunctionButtonClick("设置","退出登录");
                    // Only the confirmation dialog opens here. The logout itself runs from the
                    // dialog's onConfirm.
                    UserCenterSettingsFragment.this.confirmLogout();
                }

            }
        });
        AnalyticsReporter.reportFunctionPageView("设置");
        return layout;
    }

    /**
     * Reports the logout page view when the dialog opens. The dialog's keepAccount choice is
     * passed straight to performLogout.
     */
    private void confirmLogout() {
        AnalyticsReporter.reportFunctionPageView("退出登录");

        LogoutDialog.show(mAc, new LogoutDialog.LogoutDialogListener() {
            @Override
            public void onConfirm(boolean keepAccount) {
                AnalyticsReporter.reportFunctionButtonClick("退出登录","点击退出登录");
                performLogout(keepAccount);
            }
        });
    }

    /**
     * Order matters. The current account is removed from the list, its mobile or uid hint is
     * captured, and the login screen is launched with that hint. Only then is realLogout(204)
     * called and the account added back. When keepAccount is false, the account is also removed
     * from ShareLoginManager.
     */
    private void performLogout(boolean keepAccount) {
        // Null when no account is logged in. The list edit is then skipped, but the login screen
        // is still launched and realLogout still runs.
        LoginSession account = UserManager.getInstance().getLoginAccount();
        if (account != null) {
            // Only the first entry with a matching uid is removed, so a second entry with the same
            // uid stays in the list.
            ArrayList<LoginSession> accounts = UserManager.getInstance().getAccounts();
            for (LoginSession l : accounts) {
                // The loop breaks right after remove(). Continuing a for-each over a list that was
                // just modified would throw ConcurrentModificationException.
                if (l.getUid() == account.getUid()) {
                    accounts.remove(l);
                    break;
                }
            }
        }
        // Captured before realLogout runs.
        int uid = UserManager.getInstance().getUid();
        // For example, an account with a bound mobile passes that mobile, while an unbound account
        // with uid 1234 passes prefer_id 1234 instead.
        String preferMobile = "";
        if (account != null && account.isBindMobile()) {
            preferMobile = account.getMobile();
        }

        Bundle bundle = new Bundle();
        // A bound mobile number takes priority over the uid. A uid of 0 means no hint is passed.
        if (!TextUtils.isEmpty(preferMobile)) {
            bundle.putString("prefer_mobile", preferMobile);
        } else if (uid != 0) {
            bundle.putInt("prefer_id", uid);
        }
        // Launched with the hint bundle as extras, before the server logout request and
        // realLogout.
        LaunchHandler.launchWithTypeAndExtras(mAc, 1, bundle);

        // Only a failure is logged. The outcome has no effect on the rest of the logout.
        MumuApiClient.getInstance().logout(new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String message) {
                ErrorLogger.logError(new Object[]{"logout result: " + message});
            }

            @Override
            public void onSuccess(BaseResponse res) {
            }
        });
        // The local logout runs right after the request is sent, without waiting for its callback.
        MuMuApiImpl.getInstance().realLogout(mAc, 204);
        // account may be null here when getLoginAccount returned null. It is passed on as-is.
        UserManager.getInstance().removeAccount(account);

        if (!keepAccount) {
            ShareLoginManager.INSTANCE.removeUser(account);
        }
    }

    /**
     * Item ids are string resource ids, which the click listener relies on.
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * Held by reference, so every adapter built from the same static array shares it.
         */
        private final int[] itemRes;

        MenuAdapter (int[] itemRes) {
            this.itemRes = itemRes;
        }

        @Override
        public int getCount() {
            return itemRes.length;
        }

        @Override
        public Integer getItem(int position) {
            // Returns the resource id boxed as an Integer, which getView unboxes before passing it
            // to setText.
            return itemRes[position];
        }

        @Override
        public long getItemId(int position) {
            return itemRes[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; a row is inflated only when no recycled view is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_menu_item"), parent, false);
            }

            int res = this.getItem(position);
            TextView titleView = (TextView)convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title"));
            // setText(int) treats the value as a string resource id.
            titleView.setText(res);
            return convertView;
        }
    }
}
