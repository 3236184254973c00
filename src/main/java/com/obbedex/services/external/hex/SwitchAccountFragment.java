/*
 * Shows the saved accounts in a grid and switches to a tapped account by token login, with
 * title-bar back and close and an add-account button. A switch first marks the current account
 * logged out, saves it and fires the logout callback. It then closes the H5 launch activity,
 * records the chosen account as prior and logs in by its token. A cancelled token login removes
 * that account from both the shown list and UserManager, then opens the login page prefilled with
 * its mobile or username. accountList is the same list the adapter displays, so removals from it
 * appear after notifyDataSetChanged.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.activity.ActivityNavigator;
import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.util.ArrayList;

/**
 * switch account page
 */
public class SwitchAccountFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Filled from UserManager in onCreateView and also backs the adapter, so logoutAccount edits
     * what the grid shows.
     */
    private ArrayList<LoginSession> accountList;// account list
    private ViewHolderAdapter<LoginSession> accountAdapter;// account list adapter

    @Override
    public boolean onBackPressed() {
    	back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_uc_switch_account"), container, false);

        TitleBarView titleBar = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setBackListener(new View.OnClickListener() {// back

            @Override
            public void onClick(View v) {
                back();
            }
        },getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_switch_account")));
        titleBar.setCloseListener(new View.OnClickListener() {// close

            @Override
            public void onClick(View v) {
            	// Close ends the hosting activity instead of going back.
            	mAc.finish();
            }
        });

        // add account button
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_add_account_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            // The launch target is the activity that owns the floating view. If there is none,
	            // the logout still happens but no login page is opened.
	            FloatingBallManager.FloatingView floatingView = FloatingBallManager.getInstance().getFloatingView();
	            Activity floatingViewActivity = null;
				if (floatingView != null && floatingView.getView() != null && floatingView.getView().getContext() instanceof Activity) {
					floatingViewActivity = (Activity) floatingView.getView().getContext();
				}
				// Logging out with code 203 comes before the launch, so the new login page starts
				// with no active session. The "default_account" flag is sent as false.
				MuMuApiImpl.getInstance().realLogout(mAc, 203);
				Bundle args = new Bundle();
				args.putBoolean("default_account", false);

	            if (floatingViewActivity != null) {
		            LaunchHandler.launchWithTypeAndExtras(floatingViewActivity, 1, args);
	            }
            }
        });

        GridView messageListView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_message_list"));
        accountList = UserManager.getInstance().getAccounts();
        accountAdapter = new ViewHolderAdapter<LoginSession>(accountList, ResourceHelper.getResourceId("layout", "mumu_sdk_share_login_item")) {
            @Override
            public void convert(ViewHolder holder, LoginSession item) {
                holder.setText(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_name"), item.getUsername() + "  >");
            }
        };
        messageListView.setAdapter(accountAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// list item click

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsReporter.reportFunctionButtonClick("切换账号", "点击账号并执行切换账号");
                // The adapter item is cast straight to LoginSession, and its uid is reported
                // before the switch starts.
                LoginSession account = (LoginSession) accountAdapter.getItem(position);
                AnalyticsReporter.reportHistoryAccountClick(account.getUid());

                switchAccount(account);
            }
        });

        AnalyticsReporter.reportFunctionPageView("切换账号");
        return view;
    }

    // switch account
    private void switchAccount(final LoginSession account) {
        // The old account is saved with its login flag cleared before the new login, so it is
        // stored as logged out even if the token login fails.
        LoginSession oldAccount = UserManager.getInstance().getLoginAccount();
        if (oldAccount != null) {
            oldAccount.setLogin(false);
            AnalyticsReporter.reportGameLogout();
            UserManager.getInstance().saveAccount(oldAccount);
        }
        // Call back event
        MuMuApiImpl.getInstance().getHandler().onLogout(203);
        ActivityNavigator.finishActivities("com.obbedex.services.activity.H5LaunchActivity");

        // The chosen account is recorded as prior before the token login, whatever the result.
        UserManager.getInstance().setPriorAccount(account);
        LoginManager.loginByToken(getActivity(), account.getToken(), new LoginManager.LoginCallback() {

            @Override
            public void onLoginSuccess(MuMuLoginInfo info) {
                // On success the launch activity is closed and the source is set to 103 before the
                // host's onLogin callback receives the info.
                ActivityNavigator.finishActivities("com.obbedex.services.activity.LaunchActivity");

                // callback
                info.setSource(103);
                MuMuApi.getInstance().registerLoginCallback();
                MuMuApiImpl.getInstance().getHandler().onLogin(info);
                AnalyticsProxy.getInstance().onEvent(String.valueOf(account.getUid()));
                // success message
                ToastUtil.show(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_switch_account_already"));
            }

            @Override
            public void onLoginError(String msg) {
                ToastUtil.showError(msg);
            }

            @Override
            public void onLoginCancel(String msg) {
            	// A cancelled token login goes through the switch path: the account is removed
            	// locally with no server logout, then the login page opens.
            	logoutAccount(account, true);
            }
        });
    }

    /**
     * logout
     * @param account
     * @param isSwitch
     */
    private void logoutAccount(LoginSession account, boolean isSwitch){
        // A null account is ignored, leaving the list and UserManager as they are.
        if(account == null){
            return ;
        }
        // server logout
        if(!isSwitch){
        	MumuApiClient.getInstance().logout(new ResponseCallback<BaseResponse>(getActivity()){
	            @Override
	            public void onSuccess(BaseResponse data) {
	            }
	            @Override
	            public void onError(int errno, String errmsg) {
	            	ErrorLogger.log("logout result: "+errmsg);
	            }

	        });
        }
        // remove account
        for (LoginSession session : accountList) {
            if(session.getUid() == account.getUid()){
            	accountList.remove(session);
            	break;
            }
        }

        accountAdapter.notifyDataSetChanged();// update UI

        UserManager.getInstance().removeAccount(account); 

        // switch account page
        if(isSwitch){
            Bundle args = new Bundle();
            String mobile = account.getMobile();
            String username = account.getUsername();

            // A non-empty mobile is preferred as the prefill; the username is used only when the
            // mobile is empty, and with neither the login page opens with empty args.
            if(!TextUtils.isEmpty(mobile)){
            	args.putString("prefer_mobile", mobile);
            }else if(!TextUtils.isEmpty(username)) {
            	args.putString("prefer_id", username);
            }

            LaunchHandler.launchWithBundle(mAc, args);
        }
    }
}
