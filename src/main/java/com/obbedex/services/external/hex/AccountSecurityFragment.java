/*
 * Shows an account-and-security menu with four rows: mobile, WeChat, login password and pay
 * password. onCreateView first fills the static menuTips from the current uid's profile, then
 * inflates the layout and wires the list. The adapter takes each row's title from menuTitleIds and
 * its status text from menuTips by the same position, so the two arrays must stay parallel. A
 * click is dispatched by item id to a per-row handler, which picks the next screen from the user's
 * binding flags. WeChat unbinding runs through a confirm dialog and a server call, then updates
 * the cached session, the profile and the row tip.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class AccountSecurityFragment extends BaseFragment {
    /**
     * Status text for each row, indexed like menuTitleIds. It is static, so all instances share it
     * and it keeps its values between views. refreshSecurityStatus rewrites all four entries, and
     * the unbind success path rewrites entry 1.
     */
    private static final String[] menuTips = {"未绑定", "未绑定", "未设置", "未设置"};
    /**
     * This order sets both the displayed row order and the index into menuTips: 0 mobile, 1
     * WeChat, 2 login password, 3 pay password. The resource ids are resolved once, when the class
     * is initialized.
     */
    private static final int[] menuTitleIds = {ResourceHelper.getResourceId("string", "mumu_sdk_user_center_account_mobile"), ResourceHelper.getResourceId("string", "mumu_sdk_user_center_account_wechat"), ResourceHelper.getResourceId("string", "mumu_sdk_login_pwd_set"), ResourceHelper.getResourceId("string", "mumu_sdk_pay_pwd_set")};
    /**
     * Kept so the unbind callback can redraw after changing menuTips. It is assigned in initViews,
     * so it is null until the view has been created.
     */
    private MenuAdapter menuAdapter;

    /**
     * Fixed-size adapter over the two static arrays. It holds no data of its own, so any change to
     * menuTips shows after notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {
        MenuAdapter() {
        }

        @Override
        public int getCount() {
            return AccountSecurityFragment.menuTitleIds.length;
        }

        @Override
        public Integer getItem(int position) {
            return AccountSecurityFragment.menuTitleIds[position];
        }

        @Override
        public long getItemId(int position) {
            // Using the title's resource id as the row id makes click dispatch independent of
            // position. Reordering menuTitleIds therefore still routes each row to the right
            // handler.
            return AccountSecurityFragment.menuTitleIds[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflation happens only when there is no recycled row. Both texts are set on every
            // call, so a recycled row never keeps another row's title or tip.
            if (view == null) {
                view = LayoutInflater.from(AccountSecurityFragment.this.getActivity()).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_menu_item"), viewGroup, false);
            }
            ((TextView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title"))).setText(getItem(position).intValue());
            ((TextView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_menu_tip"))).setText(AccountSecurityFragment.menuTips[position]);
            return view;
        }
    }

    private void initViews(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        // The second argument is the text shown in the title bar next to the back action.
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSecurityFragment.this.back();
            }
        }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password")));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close finishes the host activity held in mAc, not only this fragment.
                AccountSecurityFragment.this.mAc.finish();
            }
        });
        ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_message_list"));
        MenuAdapter adapter = new MenuAdapter();
        this.menuAdapter = adapter;
        listView.setAdapter(adapter);
        // The item id is the title's string resource id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Narrowing back to int loses nothing because getItemId widened an int resource
                // id. An id matching none of the four titles falls through every branch, and the
                // click is ignored.
                int titleRes = (int) id;
                if (titleRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_account_mobile")) {
                    AnalyticsReporter.reportFunctionButtonClick("账号与安全", "点击手机号码");
                    AccountSecurityFragment.this.onMobileClick();
                } else if (titleRes == ResourceHelper.getResourceId("string", "mumu_sdk_user_center_account_wechat")) {
                    AnalyticsReporter.reportFunctionButtonClick("账号与安全", "点击微信账号");
                    AccountSecurityFragment.this.onWechatClick();
                } else if (titleRes == ResourceHelper.getResourceId("string", "mumu_sdk_login_pwd_set")) {
                    AnalyticsReporter.reportFunctionButtonClick("账号与安全", "点击登录密码");
                    AccountSecurityFragment.this.onLoginPasswordClick();
                } else if (titleRes == ResourceHelper.getResourceId("string", "mumu_sdk_pay_pwd_set")) {
                    AnalyticsReporter.reportFunctionButtonClick("账号与安全", "点击支付密码");
                    AccountSecurityFragment.this.onPayPasswordClick();
                }
            }
        });
    }

    /**
     * Opens WechatLoginFragment as a verification step with from set to 3. verify_type is
     * "mobi_bind" when called from onMobileClick and "psw_change" when called from
     * onLoginPasswordClick. entry adds the fragment under the tag "WechatQrcodeFragment".
     */
    private void openVerifyFragment(String from) {
        Fragment fragment = new WechatLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putString("verify_type", from);
        fragment.setArguments(bundle);
        entry(fragment, true, "WechatQrcodeFragment");
    }

    /**
     * The loading dialog stays up until either callback dismisses it. On success the WeChat flag
     * is cleared in both the login session and the pay-user profile. Later refreshes and click
     * routing then see the account as unbound.
     */
    private void unbindWechat(String accessToken) {
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResourceHelper.getResourceId("string", "mumu_sdk_user_center_wechat_unbind_ing"));
        MumuApiClient.getInstance().unbindWechat(accessToken, new ActivityResultCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse rsp) {
                GameEventReporter.trackEvent("account_wechat_unbind_success");
                loadingDialog.dismiss();
                AnalyticsReporter.reportFunctionButtonClick("微信账号", "微信账号-完成微信账号解绑");
                ToastUtil.showSuccess("解绑成功");
                LoginSession account = UserManager.getInstance().getLoginAccount();
                if (account != null) {
                    account.setBindWechat(false);
                    UserManager.getInstance().saveAccount(account);
                }
                UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                if (user != null) {
                    user.setBindWechat(false);
                    UserManager.getInstance().setPayUser(user);
                }
                // Only the WeChat entry is reset here, without calling refreshSecurityStatus. The
                // adapter then redraws from the changed array.
                AccountSecurityFragment.menuTips[1] = "未绑定";
                AccountSecurityFragment.this.menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                GameEventReporter.trackEvent("account_wechat_unbind_fail");
                loadingDialog.dismiss();
                ToastUtil.showError(errorMsg);
            }
        });
    }

    /**
     * Acts only when the fragment is attached and the host is a FragmentActivity, which both
     * dialogs need. In any other state the click does nothing.
     */
    private void confirmUnbindWechat() {
        if (isAdded()) {
            Activity ac = this.mAc;
            FragmentActivity activity = null;
            if (ac instanceof FragmentActivity) {
                activity = (FragmentActivity) ac;
            }
            if (activity != null) {
                UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                // Unbinding is refused when WeChat is the only way to log in.
                if (user == null || user.isSetPsw() || user.isBindMobile()) {
                    // A null profile is not blocked here. The dialog is shown, and the token is
                    // then taken from the login session.
                    ConfirmDialogHelper.show(activity, new ConfirmDialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            LoginSession account = UserManager.getInstance().getLoginAccount();
                            if (account != null) {
                                String accessToken = account.getToken();
                                AccountSecurityFragment.this.unbindWechat(accessToken);
                                return;
                            }
                            // With no login session at confirm time, the unbind is reported as
                            // failed and the server is never called.
                            GameEventReporter.trackEvent("account_wechat_unbind_fail");
                            ToastUtil.showError("解绑失败，请稍后重试");
                        }
                    });
                } else {
                    // This warning is the only outcome when the profile has neither a login
                    // password nor a bound mobile.
                    DialogHelper.showWarning(activity, ResourceHelper.getResourceId("string", "mumu_sdk_unbind_wechat_without_psw_warn"));
                }
            }
        }
    }

    /**
     * Each profile flag maps to one tip, and a null profile gives the unset text for all four
     * rows. Example: mobile bound, WeChat not, password set, pay password not gives the mobile
     * number, "未绑定", "更改", "未设置".
     */
    private void refreshSecurityStatus() {
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (user == null || !user.isBindMobile()) {
            menuTips[0] = "未绑定";
        } else {
            menuTips[0] = user.getMobile();
        }
        if (user == null || !user.isBindWechat()) {
            menuTips[1] = "未绑定";
        } else {
            menuTips[1] = "已绑定";
        }
        if (user == null || !user.isSetPsw()) {
            menuTips[2] = "未设置";
        } else {
            menuTips[2] = "更改";
        }
        if (user == null || !user.isSetPayPsw()) {
            menuTips[3] = "未设置";
        } else {
            menuTips[3] = "更改";
        }
    }

    /**
     * The first true flag wins. A bound mobile opens the change-mobile screen; otherwise a login
     * password starts phone binding; otherwise a bound WeChat goes through WeChat verification.
     * With no profile, or no flag set, nothing happens.
     */
    private void onMobileClick() {
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (user != null) {
            if (user.isBindMobile()) {
                entry(new ChangeMobileFragment(), true, "AccountMobileFragment");
            } else if (user.isSetPsw()) {
                IdentifyFragment.startBindPhone(this.mAc);
            } else if (user.isBindWechat()) {
                openVerifyFragment("mobi_bind");
            }
        }
    }

    /**
     * The current WeChat state decides the action: bound leads to unbind confirmation, unbound
     * starts binding. Each branch tracks its click event first.
     */
    private void onWechatClick() {
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (user != null) {
            if (user.isBindWechat()) {
                GameEventReporter.trackEvent("account_wechat_unbind_click");
                confirmUnbindWechat();
            } else {
                GameEventReporter.trackEvent("account_wechat_bind_click");
                IdentifyFragment.startWechatBind(this.mAc);
            }
        }
    }

    private void onPayPasswordClick() {
        // Unlike the other rows, this one reads no profile, so it always opens the pay-password
        // change flow.
        IdentifyFragment.startPayPswChange(this.mAc, "AccountManageFragment", false);
    }

    private void onLoginPasswordClick() {
        UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (user == null) {
            return;
        }
        // A mobile or an existing password lets IdentifyFragment handle verification. A
        // WeChat-only account verifies through WeChat first, and an account with no flag set does
        // nothing.
        if (user.isBindMobile() || user.isSetPsw()) {
            IdentifyFragment.startSetPassword(this.mAc);
        } else if (user.isBindWechat()) {
            openVerifyFragment("psw_change");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before initViews so the adapter's first draw already uses the current tips.
        refreshSecurityStatus();
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_account_manage"), container, false);
        AnalyticsReporter.reportFunctionPageView("账号与安全");
        initViews(view);
        return view;
    }
}
