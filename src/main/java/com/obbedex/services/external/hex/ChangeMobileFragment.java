/*
 * Shows the current user's mobile number with a button that leads to the bind-phone flow.
 * onCreateView inflates the layout, bindViews wires the title bar, number text and button, and
 * then a page view is reported. The user is looked up once in bindViews, and the button's click
 * handler reuses that same object.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class ChangeMobileFragment extends BaseFragment {
   private void bindViews(View root) {
      TitleBarView titleBar = (TitleBarView)root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
      titleBar.setBackListener(new View.OnClickListener() {
         public void onClick(View view) {
            ChangeMobileFragment.this.back();
         }
      }, this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_account_mobile")));
      titleBar.setCloseListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Close finishes mAc rather than calling back() as the back button does.
            ChangeMobileFragment.this.mAc.finish();
         }
      });
      // May be null; then the number view keeps its layout text and the click skips the unbind
      // report.
      UserProfile user = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
      if (user != null) {
         String mobile = user.getMobile();
         ((TextView)root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_current_mobile"))).setText(mobile);
      }

      Button button = (MuMuLoadingButton)root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
      // Passes a resource id, so the int overload of setText resolves the string.
      button.setText(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_go_to_change_phone"));
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            AnalyticsReporter.reportFunctionButtonClick("手机号码", "手机号码-更改手机号码");
            if (user != null) {
               AnalyticsReporter.reportUnbindPhoneNumber(user.getMobile());
            }

            // Runs whether or not a user was found.
            IdentifyFragment.startBindPhone(ChangeMobileFragment.this.mAc);
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_account_mobile"), container, false);
      this.bindViews(view);
      AnalyticsReporter.reportFunctionPageView("手机号码绑定");
      return view;
   }
}
