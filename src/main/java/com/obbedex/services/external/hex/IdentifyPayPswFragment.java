/*
 * Runs the pay-password check for a password change. The base fragment supplies the password input
 * and the confirm button, and verifyPassword sends the entry to the server. The answer either
 * shows the remaining tries or forwards a ticket, plus the caller's arguments, to the reset
 * screen.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.ToastUtil;

/**
 * First step of changing the pay password: the current pay password is checked, and the ticket
 * the server returns opens PasswordResetFragment for the new one. Arguments (from
 * IdentifyFragment.startPayPswChange): from_tag, theme, center_title_id, type.
 */
public class IdentifyPayPswFragment extends BasePayFragment {
    /**
     * Null when the layout lacks the tips view; showFailTips then does nothing.
     */
    private TextView failTipsView;

    public IdentifyPayPswFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        failTipsView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_commit_sdk_pay_pws_fail_tips"));
        setupPasswordInput(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPassword is read when the button is tapped, not when the listener is
                        // made.
                        verifyPassword(getPassword());
                    }
                });
        confirmButton.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_alert_confirm")));
        return view;
    }

    private void verifyPassword(String pwd) {
        disableButton();
        MumuApiClient.getInstance().verifyPayPassword(pwd, "pay_psw_change", new ResponseCallback<MobileStatusResponse>(mAc) {
            @Override
            public void onSuccess(MobileStatusResponse data) {
                // Callbacks can arrive after the fragment is detached, hence the isAdded checks;
                // getString and UI calls on a detached fragment would fail.
                if (!isAdded() || data == null) {
                    return;
                }
                // A wrong password comes back through onSuccess with this code; any other code is
                // taken as a pass, and its ticket is forwarded.
                if (data.getCode() == ActivityResultCallback.API_ERROR_CODE_PWS_PAY_FAIL) {
                    clearPassword();
                    showFailTips(data.remainChance);
                } else {
                    openPasswordReset(data.ticket);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                // The password is cleared after any request error, so the next attempt starts
                // empty.
                ToastUtil.show(msg);
                clearPassword();
            }
        });
    }

    private void showFailTips(int remainingTimes) {
        if (failTipsView == null || remainingTimes < 0) {
            return;
        }
        failTipsView.setVisibility(View.VISIBLE);
        failTipsView.setText(Html.fromHtml(getString(
                ResourceHelper.getResourceId("string", "mumu_sdk_commit_pay_pws_fial_tips"), remainingTimes)));
        // With remainingTimes 2 the tip shows 2 and input continues; at 0 the tip shows, and
        // pwdLocked plus a disabled button end further tries.
        if (remainingTimes == 0) {
            pwdLocked = true;
            disableButton();
        }
    }

    private void openPasswordReset(String ticket) {
        // Missing arguments leave only the ticket; a missing int key reads as 0 through getInt.
        Bundle args = getArguments();
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putString(FROM_TAG, args.getString(FROM_TAG));
            bundle.putInt("theme", args.getInt("theme"));
            bundle.putInt("center_title_id", args.getInt("center_title_id"));
            bundle.putString("type", args.getString("type"));
        }
        bundle.putString("ticket", ticket);
        PasswordResetFragment fragment = new PasswordResetFragment();
        fragment.setArguments(bundle);
        entry(fragment, true);
    }

    @Override
    protected void checkRetention() {
        back();
    }
}
