/*
 * Drives the dialog-style LaunchActivity. Static launch methods build an explicit Intent carrying
 * an integer "launch_type" plus payload extras. handleLaunchIntent reads that type back and routes
 * to auto-login, payment, user center, exit, settings, message center or privacy screens; each
 * screen sizes the dialog window and swaps in one fragment, and unknown or missing types finish
 * the activity. The embedded LoginHost gives login code access to the loginType and loginEnabled
 * fields and to two handlers. onCreate initializes ResourceHelper, which every screen uses to
 * resolve dimen and string ids, and onDestroy tears down the store model and clears pending
 * main-thread callbacks.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.ChangePhoneFragment;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.FeedbackFragment;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.GiftListFragment;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.ModifyPasswordFragment;
import com.obbedex.services.external.hex.PayFlow;
import com.obbedex.services.external.hex.PasswordSettingFragment;
import com.obbedex.services.external.hex.PayGoodsInfoFragment;
import com.obbedex.services.external.hex.PayResultState;
import com.obbedex.services.external.hex.QuitFragment;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.SmsLoginFragment;
import com.obbedex.services.external.hex.StringUtil;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.external.hex.UserCenterSettingsFragment;
import com.obbedex.services.external.hex.UserCenterHomeFragment;
import com.obbedex.services.login.LoginHost;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.login.PrivacyFragment;
import com.obbedex.services.usercenter.coupon.CouponFragment;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.webview.WebViewLauncher;

import java.util.HashMap;

public class LaunchHandler extends BaseActivityDelegate {
   /**
    * Handler bound to the main looper and handed to login code through getCallbackHandler;
    * onDestroy removes all its callbacks and messages so none run after the activity is gone.
    */
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Callback object returned by getLoginHost. Its methods read and write this delegate's fields
    * only when called, so storeModel being declared after it causes no null access during
    * construction.
    */
   private final LoginHost loginHost = new LoginHost() {
      @Override
      public void setLoginType(int loginType) {
         LaunchHandler.this.loginType = loginType;
      }

      // Treats the given activity as a login to abandon: it cancels login with the localized
      // cancel string, then finishes that activity. A null activity is ignored, and any failure,
      // such as getString on an unresolved id of 0, is only logged.
      @Override
      public void attachActivity(Activity activity) {
         if (activity != null) {
            try {
               String message = activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_cancel"));
               LaunchHandler.this.cancelLogin(message, activity);
               activity.finish();
            } catch (Exception e) {
               ErrorLogger.logException(e);
            }

         }
      }

      @Override
      public void setLoginEnabled(boolean enabled) {
         LaunchHandler.this.loginEnabled = enabled;
      }

      @Override
      public boolean isLoginEnabled() {
         return LaunchHandler.this.loginEnabled;
      }

      // Returns the store model's IO handler, not mainHandler; callers that want the main-looper
      // handler use getCallbackHandler.
      @Override
      public Handler getMainHandler() {
         return LaunchHandler.this.storeModel.getIOHandler();
      }

      @Override
      public int getLoginType() {
         return LaunchHandler.this.loginType;
      }

      @Override
      public Handler getCallbackHandler() {
         return LaunchHandler.this.mainHandler;
      }
   };
   private final ActivityStoreModel storeModel = new ActivityStoreModel();
   /**
    * Both fields start cleared and change only through the loginHost setters.
    */
   private boolean loginEnabled = false;
   private int loginType = 0;

   public LaunchHandler(Activity activity) {
      super(activity);
   }

   /**
    * A null activity is ignored here; launchWithTypeAndExtras has no null check of its own.
    */
   public static void launchWithType(Activity activity, int launchType) {
      if (activity != null) {
         launchWithTypeAndExtras(activity, launchType, null);
      }
   }

   /**
    * Extras are added after launch_type, so a launch_type key inside extras replaces the argument:
    * type 3 with extras holding launch_type 7 opens the privacy screen.
    * overridePendingTransition(0, 0) suppresses the window transition animation.
    */
   public static void launchWithTypeAndExtras(Activity activity, int launchType, Bundle extras) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtra("launch_type", launchType);
      if (extras != null) {
         intent.putExtras(extras);
      }

      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   /**
    * Uses the reverse order from launchWithTypeAndExtras: launch_type is written after the bundle,
    * so this always starts auto-login (type 1), whatever the bundle holds.
    */
   public static void launchWithBundle(Activity activity, Bundle extras) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtras(extras);
      intent.putExtra("launch_type", 1);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   public static void launchPrivacy(Activity activity, String privacyContent) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtra("launch_type", 7);
      intent.putExtra("launch_privacy_content", privacyContent);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   /**
    * Starts the payment screen (type 2) with plain startActivity, so no result returns to the
    * caller. launchPaymentWithCoins instead goes through the lifecycle launcher with request code
    * 1.
    */
   public static void launchPayment(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtra("launch_type", 2);
      intent.putExtra("app_order_id", appOrderId);
      intent.putExtra("product_id", productId);
      intent.putExtra("product_name", productName);
      intent.putExtra("price", price);
      intent.putExtra("callback_url", callbackUrl);
      intent.putExtra("custom_data", customData);
      intent.putExtra("server_id", serverId);
      intent.putExtra("role_id", roleId);
      intent.putExtra("pay_type", payType);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   /**
    * Request code 3 identifies the message-center result to the launcher; with a null launcher the
    * error is logged and nothing starts.
    */
   public static void launchMessageCenter(ILifecycleStartActivity launcher, Context context) {
      if (launcher == null) {
         ErrorLogger.logError(new Object[]{"launchMessage fail,launcher is null"});
      } else {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
         intent.putExtra("launch_type", 6);
         launcher.startActivityFromFragment(intent, 3);
      }
   }

   /**
    * Unlike launchMessageCenter and launchSetting, this method does not null-check launcher.
    * coin_balance and custom_recharge_amount are added only when non-empty, so the receiver sees
    * them as absent rather than blank; every other payment extra is always written, even when
    * null.
    */
   public static void launchPaymentWithCoins(ILifecycleStartActivity launcher, Context context, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType, int payCoin, int freeCoin, String coinBalance, String customRechargeAmount, Bundle customOtherData) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtra("launch_type", 2);
      intent.putExtra("app_order_id", appOrderId);
      intent.putExtra("product_id", productId);
      intent.putExtra("product_name", productName);
      intent.putExtra("price", price);
      intent.putExtra("callback_url", callbackUrl);
      intent.putExtra("custom_data", customData);
      intent.putExtra("server_id", serverId);
      intent.putExtra("role_id", roleId);
      intent.putExtra("pay_type", payType);
      intent.putExtra("pay_coin", payCoin);
      intent.putExtra("free_coin", freeCoin);
      intent.putExtra("custom_other_data", customOtherData);
      if (!TextUtils.isEmpty(coinBalance)) {
         intent.putExtra("coin_balance", coinBalance);
      }

      if (!TextUtils.isEmpty(customRechargeAmount)) {
         intent.putExtra("custom_recharge_amount", customRechargeAmount);
      }

      launcher.startActivityFromFragment(intent, 1);
   }

   /**
    * Sets the result code before any branch: customData "from_web" gives RESULT_OK, anything else
    * gives 0. Invalid params cancel at once. Otherwise the goods page opens only when the order's
    * prior session is logged in, the order carries both userId and userToken, and the current
    * account passes the check below.
    */
   private void handlePayIntent(Intent intent, Activity activity) {
      PayFlow order = new PayFlow(intent);
      this.setPayOrder(order);
      if ("from_web".equals(order.getParams().customData)) {
         this.setResultCode(BaseActivityDelegate.RESULT_OK);
      } else {
         this.setResultCode(0);
      }

      // Defaults to 1 when the extra is missing; launchPayment and launchPaymentWithCoins always
      // set it.
      int payType = intent.getIntExtra("pay_type", 1);
      if (!order.isParamsValid()) {
         this.reportPayAndFinish(PayResultState.CANCELED, activity);
      } else {
         LoginSession session = order.getPriorAccount();
         PayFlow.PayParams params = order.getParams();
         if (session != null && session.isLogin() && !StringUtil.isAnyEmpty(params.userId, params.userToken)) {
            LoginSession account = UserManager.getInstance().getLoginAccount();
            // Go straight to the goods page only when the current account is fully filled in
            if (account != null && !StringUtil.isAnyEmpty(account.getToken(), account.getGameUid(), account.userId)) {
               this.replaceFragment(PayGoodsInfoFragment.newInstance(account, payType), activity);
               return;
            }
         }

         // Reached when the prior session is absent or logged out, when the order lacks a user id
         // or token, or when the current account is incomplete.
         this.logout(activity);
      }
   }

   /**
    * Request code 2 marks settings; any failure while building or starting the intent is logged
    * instead of thrown.
    */
   public static void launchSetting(ILifecycleStartActivity launcher, Context context) {
      if (launcher == null) {
         ErrorLogger.logError(new Object[]{"launchSetting fail,fragment is null"});
      } else {
         try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
            intent.putExtra("launch_type", 5);
            launcher.startActivityFromFragment(intent, 2);
         } catch (Exception e) {
            ErrorLogger.logException(e);
         }

      }
   }

   private void showPrivacyDialog(Intent intent, Activity activity) {
      Resources resources = activity.getResources();
      String privacyContent = intent.getStringExtra("launch_privacy_content");
      // In portrait the dialog is 85% by 66% of the display. For example,
      // 1080x1920 gives 918x1267 (1267.2 truncated). Landscape uses fixed dimen resources instead.
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
         int width = (int)(windowManager.getDefaultDisplay().getWidth() * 0.85F);
         setDialogSize(width, (int)(windowManager.getDefaultDisplay().getHeight() * 0.66F), activity);
      } else {
         int width = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_width"));
         int height = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_height"));
         this.setDialogSize(width, height, activity);
      }

      // launch_privacy_content is forwarded as privacy_content in a fresh arguments bundle; a
      // missing extra passes null through.
      Fragment fragment = PrivacyFragment.newInstance();
      Bundle arguments = new Bundle();
      arguments.putString("privacy_content", privacyContent);
      fragment.setArguments(arguments);
      // The result is set to RESULT_FAILED before the fragment appears. showMessageCenter does the
      // same, showSettingDialog uses RESULT_CANCELED, and showUserCenter sets no result code.
      this.setResultCode(BaseActivityDelegate.RESULT_FAILED);
      this.replaceFragment(fragment, activity);
      // Each display reports one privacy_dialog_event carrying the value 1.
      HashMap<String, Object> eventParams = new HashMap<>();
      eventParams.put("privacy_dialog_event", 1);
      GameEventReporter.trackEventWithParams("privacy_dialog_event", eventParams);
   }

   /**
    * Maps launch_action to a user-center fragment. The coupon, wallet and coin_recharge actions
    * share CouponFragment and differ only in the string passed to it; only coupon also reports a
    * usercenter_bubble event.
    */
   private void showUserCenter(Intent intent, Activity activity) {
      Resources resources = activity.getResources();
      int width = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new"));
      int height = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new"));
      this.setDialogSize(width, height, activity);
      String action = intent.getStringExtra("launch_action");
      BaseFragment fragment;
      if ("user_center".equals(action)) {
         fragment = UserCenterHomeFragment.newInstance();
      } else if ("set_psw".equals(action)) {
         fragment = PasswordSettingFragment.newInstance();
      } else if ("change_psw".equals(action)) {
         fragment = ModifyPasswordFragment.newInstance();
      } else if ("change_mobile".equals(action)) {
         fragment = ChangePhoneFragment.newInstance();
      } else if ("feedback".equals(action)) {
         fragment = FeedbackFragment.newInstance();
      } else if ("my_message".equals(action)) {
         fragment = MessageFragment.newInstance();
      } else if ("coupon".equals(action)) {
         GameEventReporter.trackEvent("usercenter_bubble");
         fragment = CouponFragment.newInstance("coupon");
      } else if ("gift".equals(action)) {
         fragment = GiftListFragment.newInstance();
      } else if ("wallet".equals(action)) {
         fragment = CouponFragment.newInstance("wallet");
      } else if ("coin_recharge".equals(action)) {
         fragment = CouponFragment.newInstance("coin_recharge");
      } else {
         fragment = null;
      }

      // An unknown or missing action leaves the window sized but replaces no fragment, and the
      // runnable below is still queued.
      if (fragment != null) {
         this.replaceFragment(fragment, activity);
      }

      // Queued through addPendingRunnable rather than run now; when it runs, it clears the
      // floating ball manager's activity reference.
      this.addPendingRunnable(new Runnable() {
         @Override
         public void run() {
            FloatingBallManager.getInstance().setActivity(null);
         }
      });
   }

   /**
    * Queues the logout notification with code 205, which is not run here, and then reports the
    * payment as canceled.
    */
   private void logout(Activity activity) {
      this.addPendingRunnable(new Runnable() {
         @Override
         public void run() {
            MuMuApiImpl.getInstance().getHandler().onLogout(205);
         }
      });
      this.reportPayAndFinish(PayResultState.CANCELED, activity);
   }

   /**
    * Sizes the dialog through UiScale, so handleLaunchIntent must refresh the scale first; then it
    * registers the login callback. Three cases go to the login fragment with no network call: no
    * stored accounts, no prior account, or a prior account with an empty token or not logged in.
    * Otherwise it logs in by token behind a loading dialog.
    */
   private void autoLogin(final Activity activity) {
      this.setDialogSize(UiScale.scaleToPixels(640), UiScale.scaleToPixels(420), true, activity);
      MuMuApiImpl.getInstance().registerLoginCallback();
      if (!UserManager.getInstance().hasNoAccounts()) {
         LoginSession account = UserManager.getInstance().getPriorAccount();
         if (account != null) {
            if (TextUtils.isEmpty(account.getToken()) || !account.isLogin()) {
               this.showMainFragment(activity);
               return;
            }

            String loadingText = activity.getString(ResourceHelper.getResourceId("string", "mumu_sdk_login_loading"));
            final LoadingDialog loadingDialog = LoadingDialog.show(activity, loadingText);
            // Every outcome dismisses the loading dialog first. Success passes the info to
            // notifyLoginSuccess; error and cancel both fall back to the login fragment and ignore
            // the message.
            LoginManager.loginByToken(activity, account.getToken(), new LoginManager.LoginCallback() {
               @Override
               public void onLoginSuccess(MuMuLoginInfo info) {
                  loadingDialog.dismiss();
                  LaunchHandler.this.notifyLoginSuccess(info, activity);
               }

               @Override
               public void onLoginError(String message) {
                  loadingDialog.dismiss();
                  LaunchHandler.this.showMainFragment(activity);
               }

               @Override
               public void onLoginCancel(String message) {
                  loadingDialog.dismiss();
                  LaunchHandler.this.showMainFragment(activity);
               }
            });
            // This return keeps the trailing showMainFragment from running while the token login
            // is in flight.
            return;
         }
      }

      this.showMainFragment(activity);
   }

   /**
    * Unlike the my_message route in showUserCenter, this path passes from = 1 to MessageFragment
    * and records RESULT_FAILED.
    */
   private void showMessageCenter(Activity activity) {
      Resources resources = activity.getResources();
      int width = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new"));
      int height = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new"));
      this.setDialogSize(width, height, activity);
      Fragment fragment = MessageFragment.newInstance();
      Bundle arguments = new Bundle();
      arguments.putInt("from", 1);
      fragment.setArguments(arguments);
      this.setResultCode(BaseActivityDelegate.RESULT_FAILED);
      this.replaceFragment(fragment, activity);
   }

   /**
    * The exit dialog gets no arguments and sets no result code.
    */
   private void showExitDialog(Activity activity) {
      Resources resources = activity.getResources();
      int width = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_exit_dialog_width"));
      int height = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_exit_dialog_height"));
      this.setDialogSize(width, height, activity);
      Fragment fragment = QuitFragment.newInstance();
      this.replaceFragment(fragment, activity);
   }

   /**
    * Uses the same dialog dimens as the user center and message center, passes from = 1, and
    * records RESULT_CANCELED.
    */
   private void showSettingDialog(Activity activity) {
      Resources resources = activity.getResources();
      int width = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new"));
      int height = resources.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new"));
      this.setDialogSize(width, height, activity);
      Fragment fragment = UserCenterSettingsFragment.newInstance();
      Bundle arguments = new Bundle();
      arguments.putInt("from", 1);
      fragment.setArguments(arguments);
      this.setResultCode(BaseActivityDelegate.RESULT_CANCELED);
      this.replaceFragment(fragment, activity);
   }

   /**
    * Uses plain startActivity, so no result returns to the caller; the dialog is handled as
    * launch_type 4.
    */
   public static void launchExitDialog(Activity activity) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
      intent.putExtra("launch_type", 4);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   /**
    * Chooses ShareLoginFragment when ShareLoginManager reports saved logins, and SmsLoginFragment
    * otherwise. Both receive the activity intent's extras, but only the share path replaces a null
    * bundle and sets EXTRA_FROM to 0, so SmsLoginFragment may get null arguments.
    */
   private void showMainFragment(Activity activity) {
      boolean hasShareLogins = ShareLoginManager.INSTANCE.hasLogins();
      this.animateContent(true, 300);
      Fragment fragment;
      Bundle extras;
      if (hasShareLogins) {
         fragment = new ShareLoginFragment();
         extras = activity.getIntent().getExtras();
         if (extras == null) {
            extras = new Bundle();
         }

         extras.putInt(BaseFragment.EXTRA_FROM, 0);
      } else {
         fragment = new SmsLoginFragment();
         extras = activity.getIntent().getExtras();
      }

      fragment.setArguments(extras);
      this.replaceFragment(fragment, activity);
   }

   @Override
   public void handleLaunchIntent(Intent intent, Activity activity) {
      if (activity != null) {
         UiScale.updateScaleFromContext(activity);
         int launchType = intent.getIntExtra("launch_type", -1);
         // break and return have the same effect in this switch, since nothing follows it.
         switch(launchType) {
         case 1:
            this.autoLogin(activity);
            break;
         case 2:
            this.handlePayIntent(intent, activity);
            break;
         case 3:
            this.showUserCenter(intent, activity);
            break;
         case 4:
            this.showExitDialog(activity);
            return;
         case 5:
            this.showSettingDialog(activity);
            return;
         case 6:
            this.showMessageCenter(activity);
            return;
         case 7:
            this.showPrivacyDialog(intent, activity);
            return;
         default:
            this.completeFinish(activity);
         }

      }
   }

   /**
    * Returns the same LoginHost instance for the whole life of this delegate.
    */
   public LoginHost getLoginHost() {
      return this.loginHost;
   }

   @Override
   public void onCreate(Bundle savedInstanceState, Activity activity) {
      super.onCreate(savedInstanceState, activity);
      ResourceHelper.init(activity);
      this.setKeyboardAdjust(true, activity);
      this.storeModel.onActivityCreated();
   }

   @Override
   public void onDestroy(Activity activity) {
      super.onDestroy(activity);
      ActivityRegistry.getInstance().unregister(this);
      ErrorLogger.logInfo(new Object[]{"LaunchActivity onDestroy"});
      this.setKeyboardAdjust(false, activity);

      try {
         this.storeModel.onActivityDestroyed();
         this.mainHandler.removeCallbacksAndMessages(null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onLowMemory(Activity activity) {
      super.onLowMemory(activity);
      WebViewLauncher.clearCache();
   }
}
