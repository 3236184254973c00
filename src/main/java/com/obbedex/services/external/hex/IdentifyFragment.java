/*
 * Shows a one-field identity check, either the login password or a code from a captcha button, and
 * holds static starters that choose which check and which follow-up screen to use. Each starter
 * reads the current user's profile, fills a Bundle with keys such as identify_type, identify_aim,
 * next_fragment, theme and title_hint, and pushes a fragment through the activity's
 * BaseActivityDelegate. onCreateView reads those arguments, builds one of the two layouts, and
 * wires the confirm button to submitPassword or submitCaptcha. A successful check returns a
 * ticket, which navigateToModifyPsw adds to the same arguments bundle before opening the fragment
 * named by next_fragment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtil;

/**
 * 功能：验证页面
 */
public class IdentifyFragment extends FragmentInputLayout {

    /**
     * Input of the second edit-text layout, which is the only visible field in both modes;
     * onCreateView sets it, and both submit methods read it.
     */
    private EditText inputEdit;
    /**
     * Confirm button; it is enabled only while inputEdit holds text and shows loading while a
     * verification request runs.
     */
    private MuMuLoadingButton submitButton;

    /**
     * Taken from the identify_aim argument in onCreateView. submitPassword sends it to
     * verifyPassword, and setupCaptchaLayout compares it to choose the captcha button's aim, so it
     * must be set before either runs.
     */
    private String identifyAim;

    /**
     * Uses the password check when the user has no stored mobile (identify_type 1) and the code
     * check otherwise (identify_type 0). Either way next_fragment is BindPhoneFragment, which
     * navigateToModifyPsw enters without clearing this screen. If there is no delegate, nothing is
     * pushed.
     */
    static void startBindPhone(Activity activity) {
        final UserProfile payUser = UserManager.getInstance().getPayUserByUid(
                UserManager.getInstance().getUid());
        String phone = "";
        if (payUser != null
                && payUser.getMobile() != null) {
            phone = payUser.getMobile();
        }
        Bundle bundle = new Bundle();
        // A null profile or null mobile leaves phone as "", so this picks the password branch.
        if (TextUtils.isEmpty(phone)) {
            bundle.putInt("identify_type", 1);
            bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_input_bind_phone"));
            bundle.putString("title_hint", activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_identify_bind_phone_hint")));
        } else {
            bundle.putInt("identify_type", 0);
            bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_go_to_change_phone"));
            // The hint is the identify string followed by the full-width comma and the number.
            bundle.putString("title_hint", activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_identify_yourself")) + "，" + phone);
            bundle.putString(FROM_TAG, "AccountMobileFragment");
        }

        bundle.putInt("bind_type", 2);
        bundle.putInt("theme", 2);
        bundle.putString("next_fragment", BindPhoneFragment.class.getName());
        // An empty aim makes setupCaptchaLayout fall through to the "mobi_change" captcha aim.
        bundle.putString("identify_aim", "");
        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(bundle);
        final BaseActivityDelegate activityApi = ActivityRegistry.getInstance().getActivityApi(activity);
        if (activityApi != null) {
            activityApi.pushFragment(fragment, true, "IdentifyUserFragment", activity);
        }
    }


    /**
     * Picks one of four outcomes. If force is false and a pay password exists,
     * IdentifyPayPswFragment opens. Otherwise a bound mobile or a login password opens this
     * fragment. Failing that, isBindWechat opens WechatLoginFragment directly. If none of these
     * hold, nothing is pushed. For example, force=true with only a login password set gives this
     * fragment in password mode (identify_type 1).
     */
    public static void startPayPswChange(Activity activity, String tag, boolean force) {
        final BaseActivityDelegate activityApi = ActivityRegistry.getInstance().getActivityApi(activity);
        if (activityApi == null) {
            return;
        }

        final UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (payUser == null) {
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putString(FROM_TAG, tag);
        // Only the "fragment_tag_goods_info" caller gets theme 3; every other tag, null included,
        // gets theme 2.
        if (tag != null && tag.equals("fragment_tag_goods_info")) {
            bundle.putInt("theme", 3);
        } else {
            bundle.putInt("theme", 2);
        }
        bundle.putInt("center_title_id", payUser.isSetPayPsw() ? ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_pay_password") : ResourceHelper.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
        final Fragment fragmentToENtry;
        final String tagToEntry;
        if (!force && payUser.isSetPayPsw()) { // 如果不强制要求验证类型 并且 设置了支付密码
            bundle.putString("type", "type_update_pay_psw");
            fragmentToENtry = new IdentifyPayPswFragment();
            fragmentToENtry.setArguments(bundle);
            tagToEntry = "IdentifyPayPswFragment";
        } else {
            String phone = "";
            if (payUser.isBindMobile() || payUser.isSetPsw()) { // 设置手机号 或者 登陆密码 走手机 密码找回流程
                String titleHint = activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_identify_yourself"));
                if (payUser.getMobile() != null) {
                    phone = payUser.getMobile();
                    titleHint += "，" + phone;
                }
                // A login password with no mobile means phone stays "" here, so the password check
                // is used instead of the code check.
                if (TextUtils.isEmpty(phone)) {
                    bundle.putString("title_hint", activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
                    bundle.putInt("identify_type", 1);
                } else {
                    bundle.putString("title_hint", titleHint);
                    bundle.putInt("identify_type", 0);
                }
                bundle.putString("type", "type_update_pay_psw");
                bundle.putInt("center_title_id", payUser.isSetPayPsw() ? ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_pay_password") : ResourceHelper.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                bundle.putString("identify_aim", "pay_psw_change");
                // After verification, navigateToModifyPsw builds PasswordResetFragment directly
                // and hands it the ticket.
                bundle.putString("next_fragment", PasswordResetFragment.class.getName());
                fragmentToENtry = new IdentifyFragment();
                fragmentToENtry.setArguments(bundle);

                tagToEntry = "IdentifyUserFragment";
            } else if (payUser.isBindWechat()) { // 微信绑定 走扫码验证
                // This branch pushes at once with its own tag and returns, skipping the shared
                // push at the end of the method.
                final Fragment fragment = new WechatLoginFragment();
                bundle.putString(FROM_TAG, tag);
                // from is 3 here and 2 in startWechatBind.
                bundle.putInt("from", 3);
                bundle.putString("verify_type", "pay_psw_change");
                fragment.setArguments(bundle);
                activityApi.pushFragment(fragment, true, "WechatQrcodeFragment", activity);
                return;
            } else { // 微信、手机、本人密码都没有设置算为异常数据
                return;
            }
        }
        activityApi.pushFragment(fragmentToENtry, true, tagToEntry, activity);
    }

    /**
     * Asks for identity before binding with WechatLoginFragment as next_fragment. A bound mobile
     * selects the code check. If only a login password is set, the password check is used. If
     * neither is set, identify_type is never put, getInt returns 0, and the code check is used.
     */
    static void startWechatBind(Activity activity) {
        final BaseActivityDelegate activityApi = ActivityRegistry.getInstance().getActivityApi(activity);
        if (activityApi == null) {
            return;
        }
        final UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (payUser == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_wechat_title"));
        bundle.putString("identify_aim", "weixin_bind");
        bundle.putString("title_hint", activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_identify_bind_wechat_hint")));
        bundle.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
        bundle.putString("next_fragment", WechatLoginFragment.class.getName());
        bundle.putInt("from", 2);

        if (payUser.isBindMobile()) {
            bundle.putInt("identify_type", 0);
        } else if (payUser.isSetPsw()) {
            bundle.putInt("identify_type", 1);
        }
        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(bundle);
        activityApi.pushFragment(fragment, true, "IdentifyUserFragment", activity);
    }

    /**
     * With a non-empty mobile, SetPasswordFragment opens directly with no identity step. Otherwise
     * this fragment runs the password check first and then goes to PasswordResetFragment. The
     * update_psw flag records whether a login password already exists.
     */
    static void startSetPassword(Activity activity) {
        final BaseActivityDelegate activityApi = ActivityRegistry.getInstance().getActivityApi(activity);
        if (activityApi == null) {
            return;
        }
        final UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        final Bundle bundle = new Bundle();

        if (payUser != null && payUser.isSetPsw()) { //设置过密码的修改密码
            // "title" is the key onCreateView reads for the subtitle. Among these starters only
            // this one supplies it, so the other screens hide the subtitle unless title is given.
            bundle.putInt("title", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_password"));
            bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_password"));
            bundle.putBoolean("update_psw", true);
        } else {
            bundle.putInt("title", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_set_pw_title"));
            bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_set_pw_title"));
            bundle.putBoolean("update_psw", false);
        }

        final Fragment nextFragment;
        final String nextTag;

        if (payUser != null
                && !TextUtils.isEmpty(payUser.getMobile())) {
            bundle.putInt("theme", 2);
            nextFragment = new SetPasswordFragment();
            nextFragment.setArguments(bundle);
            nextTag = "SetPasswordWithSmsCodeFragment";
        } else {
            bundle.putInt("theme", 2);
            bundle.putInt("identify_type", 1);
            bundle.putString("title_hint", activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
            bundle.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
            bundle.putString("next_fragment", PasswordResetFragment.class.getName());
            bundle.putString("type", "type_update_psw_by_psw");
            // Overrides the center_title_id put above, so the no-mobile path always shows the
            // modify-password title even when no password is set yet.
            bundle.putInt("center_title_id", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_password"));

            nextFragment = new IdentifyFragment();
            nextFragment.setArguments(bundle);
            nextTag = "IdentifyUserFragment";
        }
        activityApi.pushFragment(nextFragment, true, nextTag, activity);
    }

    /**
     * Builds password mode: it hides the first input and turns the second into a password field.
     * It reads FROM_TAG from the bundle, so it expects non-null arguments.
     */
    void setupPasswordLayout(Bundle bundle) {
        final String formTag = bundle.getString(BaseFragment.FROM_TAG, "");
        adjustFirstEditText();
        adjustEditTextLayouts();
        bindCloseAction(rootView);

        // onCreateView runs later and calls setSubtitle again when a "title" argument exists, so
        // for startSetPassword the subtitle hidden here is shown again.
        if (formTag.equals("AccountManageFragment")) {
            hideSubtitle();
        }

        final MuMuEditTextLayout etl0 = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        etl0.setVisibility(View.GONE);
        final MuMuEditTextLayout etl = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        final EditText editText = etl.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        editText.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_input_pswd_to_identify"));

        etl.applyPasswordStyle();
    }

    /**
     * oldPsw is null on the code path. The arguments bundle is changed and then passed on to the
     * next fragment, so both fragments share one Bundle.
     */
    void navigateToModifyPsw(String oldPsw, String ticket) {
        final Bundle arguments = getArguments();

        String className = null;
        String tagToEntry = null;
        Fragment fragment;
        if (arguments != null) {
            className = arguments.getString("next_fragment");
        }

        if (!TextUtils.isEmpty(className)) {
            // 有跳转的下一个Fragment
            Class fragmentClass = null;
            try {
                // An unknown class name is logged, fragment becomes null, and nothing is entered;
                // the loading button is not stopped.
                fragmentClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                ErrorLogger.log(e);
            }
            Fragment nextFragment = null;
            if (fragmentClass != null) {
                try {
                    if (className.equals(PasswordResetFragment.class.getName())) {
                        nextFragment = new PasswordResetFragment();
                        // The second put of "theme" replaces this one, so the new fragment gets
                        // this fragment's current theme.
                        arguments.putInt("theme", 2);
                        arguments.putString("ticket", ticket);
                        arguments.putString("old_psw", oldPsw);
                        arguments.putInt("theme", theme);
                        nextFragment.setArguments(arguments);
                        tagToEntry = "ModifyPswFragment";
                        fragment = nextFragment;
                    } else if (className.equals(IdentifyPayPswFragment.class.getName())) {
                        tagToEntry = "IdentifyPayPswFragment";
                        fragment = (IdentifyPayPswFragment) fragmentClass.newInstance();
                    } else {
                        fragment = (Fragment) fragmentClass.newInstance();
                    }


                } catch (java.lang.InstantiationException e) {
                    ErrorLogger.log(e);
                    fragment = nextFragment;
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                    fragment = nextFragment;
                } catch (ClassCastException e) {
                    ErrorLogger.log(e);
                    fragment = nextFragment;
                }
            } else {
                fragment = null;
            }
            if (fragment != null) {
                if (!(fragment instanceof PasswordResetFragment)) {
                    // The old password is stored under both "old_pswd" and "old_psw". The type is
                    // forced to type_update_psw_by_psw for every fragment except
                    // PasswordResetFragment, which already received its keys above.
                    arguments.putString("old_pswd", oldPsw);
                    arguments.putString("old_psw", oldPsw);
                    arguments.putString("type", "type_update_psw_by_psw");
                    arguments.putString("ticket", ticket);
                    fragment.setArguments(arguments);
                }

                if (!(fragment instanceof PasswordResetFragment)) {
                    // BindPhoneFragment is entered with a fixed tag and keeps this screen on the
                    // stack. Other fragments, except IdentifyPayPswFragment and
                    // WechatLoginFragment, first clear "IdentifyUserFragment".
                    if (fragment instanceof BindPhoneFragment) {
                        entry(fragment, true, "BindPhoneFragment");
                        return;
                    } else {
                        if (!(fragment instanceof IdentifyPayPswFragment) && !(fragment instanceof WechatLoginFragment)) {
                            clear("IdentifyUserFragment");
                        }
                    }
                }
                entry(fragment, true, tagToEntry);
            }
        }
    }

    /**
     * Builds code mode: it hides the first input, shows the captcha button on the second, and
     * makes room for the button on the right of the field. The subtitle hint built here is later
     * replaced by onCreateView's setSubtitleHint call.
     */
    void setupCaptchaLayout(Bundle bundle) {
        bindCloseAction(rootView);
        adjustFirstEditText();
        //隐藏第一输入框
        final MuMuEditTextLayout etl0 = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        etl0.setVisibility(View.GONE);
        String subtitleHint = getString(ResourceHelper.getResourceId("string", "mumu_sdk_identify_yourself"));
        final UserProfile payUser = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
        if (payUser != null && payUser.getMobile() != null) {
            subtitleHint += "，" + payUser.getMobile();
        }
        setSubtitleHint(subtitleHint);
        adjustEditTextLayouts();

        final MuMuEditTextLayout etl = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        final EditText editText = etl.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        editText.setHint(ResourceHelper.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        etl.applyCaptchaStyle();
        final MuMuCaptchaButton button = etl.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
        button.setVisibility(View.VISIBLE);
        padEditTextRightWithCaptcha(editText);
        // The button's aim follows identifyAim: "pay_psw_change" and "weixin_bind" pass through,
        // and any other value, "" included, becomes "mobi_change". A null identifyAim throws here.
        if (identifyAim.equals("pay_psw_change")) {
            button.setAim("pay_psw_change");
        } else if (identifyAim.equals("weixin_bind")) {
            button.setAim("weixin_bind");
        } else {
            button.setAim("mobi_change");
        }
    }

    /**
     * An empty or null input shows a toast and sends no request. On success the button stays
     * loading while navigateToModifyPsw opens the next screen. On error loading stops and the
     * server message is shown.
     */
    void submitPassword() {
        final String password;
        Editable editable = inputEdit.getText();
        if (editable != null) {
            password = editable.toString();
        } else {
            password = null;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
            return;
        }

        submitButton.startLoading();
        //请求接口
        MumuApiClient.getInstance().verifyPassword(password, identifyAim, new ResponseCallback<TicketResponse>(mAc) {
            @Override
            public void onSuccess(TicketResponse result) {
                navigateToModifyPsw(password, result.ticket);
            }

            @Override
            public void onError(int errorCode, String message) {
                submitButton.stopLoading();
                ToastUtil.show(mAc, message);
            }
        });
    }

    /**
     * verifyCaptcha is not given identifyAim; the aim reaches the server only through the captcha
     * button set up in setupCaptchaLayout.
     */
    void submitCaptcha() {
        final String captcha;
        Editable editable = inputEdit.getText();
        if (editable != null) {
            captcha = editable.toString();
        } else {
            captcha = "";
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_captcha_null"));
            return;
        }
        submitButton.startLoading();
        //提交验证码
        MumuApiClient.getInstance().verifyCaptcha(captcha, new ResponseCallback<TicketResponse>(getActivity()) {
            @Override
            public void onSuccess(TicketResponse result) {
                // No old password exists on this path, so null is passed; non-reset fragments
                // receive null under the old_psw keys.
                navigateToModifyPsw(null, result.ticket);
            }

            @Override
            public void onError(int errorCode, String message) {
                submitButton.stopLoading();
                ToastUtil.show(getActivity(), message);
            }
        });
    }


    /**
     * The super call creates rootView, which the layout setup methods look up, so it must come
     * first. Missing arguments leave identifyType 0, so the code mode is used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final Bundle arguments = getArguments();
        String hint = "";
        int identifyType = 0;
        int centerTitle = -1;
        if (arguments != null) {
            // identifyAim is assigned before the switch because setupCaptchaLayout reads it.
            identifyAim = arguments.getString("identify_aim");
            identifyType = arguments.getInt("identify_type");
            centerTitle = arguments.getInt("title", -1);
            hint = arguments.getString("title_hint", "");
        }
        // identify_type 为 1 时用密码验证，其余用短信验证码验证
        switch (identifyType) {
            case 1:
                setupPasswordLayout(arguments);
                break;
            default:
                setupCaptchaLayout(arguments);
                break;
        }
        // centerTitle stays -1 unless a "title" argument exists, and -1 hides the subtitle.
        if (centerTitle != -1) {
            setSubtitle(centerTitle);
        } else {
            hideSubtitle();
        }

        // Runs after the layout setup, so title_hint replaces any hint set there; a missing hint
        // gives "".
        setSubtitleHint(hint);

        // etl1 and editText1 are looked up but not used further in this method.
        final MuMuEditTextLayout etl1 = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        final EditText editText1 = etl1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));

        final MuMuEditTextLayout etl2 = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        inputEdit = etl2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));

        submitButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
        int stringId = ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm");
        submitButton.setText(stringId);
        // The button starts disabled; the watcher below turns it on once the field holds text.
        submitButton.setEnabled(false);


        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is re-evaluated after every edit, so clearing the field disables it
                // again.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // Copied into a final local so the click listener can read it. Any value other than 1
        // submits as a captcha, matching the switch above.
        final int type = identifyType;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 1) {
                    AnalyticsReporter.reportFunctionButtonClick("手机号码", "手机号码-更改手机号码-验证码验证");
                    submitCaptcha();
                } else {
                    submitPassword();
                }
            }
        });


        AnalyticsReporter.reportFunctionPageView("手机号码认证");

        return view;
    }
}
