/*
 * Screen for setting an account password. The user types a password and submits it with the stored
 * access token, and the screen closes on success. onCreateView wires close and back on the title
 * bar, a submit button that is replaced by a loading view during the request, and the inherited
 * edit-text helper for the clear and show-password icons. On error the button comes back and the
 * server's message is shown as a toast.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class PasswordSettingFragment extends BaseFragment {

    /**
     * Assigned near the end of onCreateView, after the submit listener is attached. The listener
     * reads it only at click time, by which point it is set.
     */
    private EditText passwordInput;

    private LoadingView loadingView;

    private Button submitButton;


    public PasswordSettingFragment() {
    }

    public static PasswordSettingFragment newInstance() {
        return new PasswordSettingFragment();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_password_setting"), container, false);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_modify_pw_title")));

        submitButton = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_uc_password_setting_button"));
        loadingView = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_uc_password_setting_bar_view"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password stops here with a toast, and no request is sent.
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_error_password_null")));
                    return;
                }
                // The button is hidden while the request is running so it cannot be pressed again;
                // onError restores it.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApiClient.getInstance().setPassword(UserManager.getInstance().getAccessToken(), password, new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtil.show(getActivity(), getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_set_pw_success")));
                        // Success closes the screen without bringing back the button or hiding the
                        // loading view.
                        close();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
            }
        });

        passwordInput = (EditText) view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_uc_password_setting"));
        ImageView password_setting_clean = (ImageView) view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_uc_password_setting_clean"));
        ImageView imageView = (ImageView) view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_uc_password_setting_show_pwd"));
        // initEditText gets the input, its clear icon and its show-password icon, in that order.
        initEditText(passwordInput, password_setting_clean, imageView);

        return view;
    }

}
