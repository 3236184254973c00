/*
 * Shows a guide screen for setting a payment password, with a title bar and one action button. The
 * back button hands over to mAc's onBackPressed. The right button finishes mAc unless
 * closeWithCheckPayStatus returns true. The set button starts the password change flow through
 * IdentifyFragment with the "fragment_tag_goods_info" tag and false.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

public class PayPswGuideFragment extends BaseFragment {

    public static PayPswGuideFragment newInstance() {
        return new PayPswGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View  root = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_set_psw_guide_page"), viewGroup, false);
        NewTitleBarView titleBarView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_psw_title_bar_view"));

        titleBarView.setBackButton(true, new View.OnClickListener() {
            public void onClick(View view) {
                mAc.onBackPressed();
            }
        });
        titleBarView.setTitle(true, getString(ResourceHelper.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content")));
        titleBarView.setRightButton(true, new View.OnClickListener() {
            public void onClick(View view) {
                // A true result from closeWithCheckPayStatus means the close was handled there, so
                // mAc is finished only on false.
                if (!closeWithCheckPayStatus()) {
                    mAc.finish();
                }
            }
        });

        root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_psw_set_btn")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IdentifyFragment.startPayPswChange(mAc, "fragment_tag_goods_info", false);
            }
        });


        return root;
    }
}
