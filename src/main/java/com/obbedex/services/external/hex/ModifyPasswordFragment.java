/*
 * Builds the change-password screen. The title bar's close and back buttons both call close(), and
 * the footer action enters ModifyPasswordByCodeFragment. The two password fields are set up
 * through initEditText. The modify button checks that both fields are non-empty, shows the
 * matching hint as a toast if not, and then swaps itself for a loading bar while
 * MumuApiClient.getInstance().changePasswordByOld runs. On error the button comes back and the
 * server message is shown as a toast; on success a toast is shown and the page closes.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/************************************************
 * 用户中心修改密码二级页面具体实现
 */
public class ModifyPasswordFragment extends BaseFragment {

    /**
     * Kept as fields so the click listener reads whatever text the fields hold at the moment of
     * the tap, not at view creation.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;

    /**
     * loadingBar and modifyButton are toggled as a pair, so exactly one of them is visible: the
     * button before and after a failed request, the bar while a request is in flight.
     */
    private LoadingView loadingBar;
    private Button modifyButton;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every layout, view id and string here is looked up by type and name through
        // ResourceHelper.getResourceId, so each name must match a resource that exists.
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_pw_modify_password"), container, false);
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() { // 关闭按钮
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The back listener also calls close(), so back and close act the same; the second
        // argument supplies the title text shown on the bar.
        titleBarView.setBackListener(new View.OnClickListener() { // 关闭按钮
            @Override
            public void onClick(View v) {
                close();
            }
        }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_pw_title")));


        FooterView footerView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_pw_modify_pw_footer"));
        footerView.setAction(new View.OnClickListener() { // 通过验证码修改密码
            @Override
            public void onClick(View v) {
                entry(ModifyPasswordByCodeFragment.newInstance());
            }
        }, ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_by_code"));

        // 原密码输入框
        oldPasswordInput = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_old"));
        initEditText(
                oldPasswordInput,
                view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_old_clean")));
        // 新密码输入框
        newPasswordInput = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new"));
        // Unlike the old-password field, the new-password field gets a third view, the
        // show-password toggle, which uses the three-view form of initEditText.
        initEditText(
                newPasswordInput,
                view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new_clean")),
                view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_modify_pw_new_show_pwd")));
        modifyButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_modify_password_button"));
        loadingBar = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_modify_password_button_bar_view"));
        modifyButton.setOnClickListener(new View.OnClickListener() { // 修改密码按钮
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects null or zero-length text, so a password of spaces
                // passes. The old field is checked first, so with both fields empty only the
                // old-password hint appears.
                String oldPassword = oldPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_original_hint")));
                    return;
                }
                String newPassword = newPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_new_hint")));
                    return;
                }
                // Hiding the button before the call means it can't be tapped again, so a second
                // request cannot start while the first is pending.
                loadingBar.setVisibility(View.VISIBLE);
                modifyButton.setVisibility(View.GONE);
                MumuApiClient.getInstance().changePasswordByOld(oldPassword, newPassword, new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onError(int code, String msg) {
                        // The error path must restore the button, or the page would stay stuck on
                        // the loading bar with no way to retry.
                        loadingBar.setVisibility(View.GONE);
                        modifyButton.setVisibility(View.VISIBLE);
                        ToastUtil.show(getActivity(), msg); // 请求失败展示Toast
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // The success path leaves the loading bar showing, because close() follows
                        // right away.
                        ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
                        close();
                    }
                });
            }
        });

        return view;
    }
}
