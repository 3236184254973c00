/*
 * Shows the result screen after a payment. Whether a pay password is already set arrives through
 * fragment arguments and decides whether the password setup prompt and its button appear.
 * onCreateView must read the arguments before wiring the views, because initViews reads
 * hasPayPassword.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends BaseFragment {

  private boolean hasPayPassword = false;

  public static PayResultFragment newInstance(boolean hasRechargePwd) {
    PayResultFragment fragment = new PayResultFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("extra_has_set_pay_psw", hasRechargePwd);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void initViews(View view) {
    if (view == null) {
      return;
    }
    NewTitleBarView title =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
    View setPswButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_psw_set_btn"));
    View rechargePswLayout =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_recharge_psw_guide_layout"));
    View changePswButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_chage_pws_btn"));
    title.setRightButton(true,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // A true result means closeWithCheckPayStatus has handled the exit itself, so close is
            // skipped.
            if (closeWithCheckPayStatus()) {
              return;
            }
            close();
          }
        });
    setPswButton.setVisibility(hasPayPassword ? View.GONE : View.VISIBLE);
    rechargePswLayout.setVisibility(hasPayPassword ? View.GONE : View.VISIBLE);
    // The click handlers are attached only when no password is set, matching when the two controls
    // are visible.
    if (!hasPayPassword) {
      setPswButton.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              IdentifyFragment.startPayPswChange(mAc, "fragment_tag_goods_info", false);
            }
          });
      changePswButton.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              // This button ends the payment flow with a SUCCESS result.
              closePay(PayResultState.SUCCESS);
            }
          });
    }
  }

  private void readArguments() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      hasPayPassword = bundle.getBoolean("extra_has_set_pay_psw");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // The container only supplies layout parameters; the fragment manager attaches the returned
    // view.
    View view =
        LayoutInflater.from(getContext())
            .inflate(
                ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_pay_result_by_sdk_coin"),
                container,
                false);
    readArguments();
    initViews(view);
    return view;
  }
}
