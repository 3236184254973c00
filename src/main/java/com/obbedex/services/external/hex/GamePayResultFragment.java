/*
 * Shows the outcome of a payment and decides what happens when the player leaves the screen. The
 * result state arrives through the factory, is stored in the arguments, and is read back in
 * onCreateView. onCreateView sets the icon and text, wires the title-bar arrow and the close
 * button to returnToGame, and may replace the success text with the pay parameters' message.
 * returnToGame may first push a phone-binding identity check, then reports the result to the
 * activity delegate, while the system back press reports and finishes at once.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.NewTitleBarView;

/**
 * 功能：支付结果页面
 *
 */
public class GamePayResultFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Null on a system-re-created instance until onCreateView restores it from the arguments.
     */
    private PayResultState payResult;

    /**
     * Only payResult is kept on the new fragment, also in its arguments, which onCreateView reads
     * back when the system re-creates the fragment. It must be non-null, because switching on a
     * null enum throws NullPointerException.
     */
    public static GamePayResultFragment createPayResultFragment(Const.PayChannel payChannel, PayResultState payResult, String msg) {
        final GamePayResultFragment fragment = new GamePayResultFragment();
        fragment.payResult = payResult;
        final Bundle arguments = new Bundle();
        // PayResultState goes in as a Serializable, the form getSerializable reads back in
        // onCreateView.
        arguments.putSerializable("pay_result", payResult);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Decides whether the pay flow ends here or continues into a forced phone-binding step. The
     * bind screen is pushed before notifyPayResult, which is then told not to close (false)
     * whenever that screen was pushed.
     */
    private void returnToGame() {
        // Records whether the bind screen was pushed; notifyPayResult receives the opposite as its
        // second argument.
        boolean consumed = false;
        final BaseActivityDelegate activityApi = getBaseActivityApi();
        if (payResult == PayResultState.SUCCESS) {
            // Looks up the pay-user record of the current uid; a null result skips the binding
            // step.
            final UserProfile payUser = UserManager.getInstance().getPayUserByUid(
                    UserManager.getInstance().getUid()
            );
            if (payUser != null && payUser.isBindMobileAfterPay() && !payUser.isBindMobile()) {
                // This is set even when activityApi is null. In that case notifyPayResult is
                // skipped as well, so nothing happens.
                consumed = true;
                // 强制绑定手机
                Bundle bundleToNext = new Bundle();
                // The title is passed as a resource id that is resolved by name at run time.
                bundleToNext.putInt("title", ResourceHelper.getResourceId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety"));
                // identify_type 1 makes IdentifyFragment show its password layout, not the SMS
                // captcha layout.
                bundleToNext.putInt("identify_type", 1);
                bundleToNext.putString("next_fragment", BindPhoneFragment.class.getName());
                bundleToNext.putInt("bind_type", 3);
                IdentifyFragment fragmentNext = new IdentifyFragment();
                fragmentNext.setArguments(bundleToNext);

                if (activityApi != null) {
                    activityApi.pushFragment(fragmentNext, true, "IdentifyUserFragment", mAc);
                }
            }
        }

        if (activityApi != null) {
            // FAILED, or SUCCESS for a user who needs no binding, gives notifyPayResult(result,
            // true); SUCCESS for an unbound user who must bind after paying gives false.
            activityApi.notifyPayResult(payResult, !consumed, mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the close button, back goes through reportPayAndFinish and so never starts the
        // phone-binding step.
        final BaseActivityDelegate activityApi = getBaseActivityApi();
        if (activityApi != null) {
            activityApi.reportPayAndFinish(payResult, mAc);
        }
        // Always consumes the back press and reports the result, whatever state payResult is in.
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_pay_result"), container, false);
        // Arguments win over the field, so a re-created fragment gets its state back; a fragment
        // built without the factory has none, and payResult stays null.
        if (getArguments() != null) {
            payResult = (PayResultState) getArguments().getSerializable("pay_result");
        }
        //标题
        final NewTitleBarView titleBarView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back arrow does nothing for states other than SUCCESS and FAILED,
                // while the close button below always calls returnToGame.
                if (payResult == PayResultState.SUCCESS || payResult == PayResultState.FAILED) {
                    returnToGame();
                }
            }
        });

        // 支付结果
        final ImageView image = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_result_icon"));
        final TextView msg = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_result_msg"));
        // Only SUCCESS and FAILED set the icon and text. Any other state keeps the layout's
        // defaults.
        switch (payResult) {
            case SUCCESS:
                image.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_result_success"));
                msg.setText(ResourceHelper.getResourceId("string", "mumu_sdk_pay_success"));
                break;
            case FAILED:
                image.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_result_failed"));
                msg.setText(ResourceHelper.getResourceId("string", "mumu_sdk_pay_failure"));
                break;
        }
        // 关闭按钮
        final View closeButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_return_game"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToGame();
            }
        });

        // 支付成功时，若支付参数带有提示信息则显示该信息
        if (payResult == PayResultState.SUCCESS) {
            // This runs after the switch, so a non-empty goods message replaces the stock success
            // text.
            final PayFlow.PayParams goodsInfo = getPayParam();
            if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.payResultContent)) {
                msg.setText(goodsInfo.payResultContent);
            }
        }

        return view;
    }
}
