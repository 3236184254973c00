/*
 * Routes lightweight screens through MultiLaunchActivity. Each static launcher writes an integer
 * "type" and its payload into an explicit Intent, and handleLaunchIntent maps that type back to
 * one fragment: 0 web page, 1 web verification, 2 popup, 3 upgrade, 4 warning, 5 web result. When
 * the payload is missing or the type is unknown, no fragment is built and the activity finishes.
 * onCreate turns on the base class's animated finish.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obbedex.services.external.hex.H5Fragment;
import com.obbedex.services.external.hex.PopupFragment;
import com.obbedex.services.external.hex.UpgradeEnvelope;
import com.obbedex.services.external.hex.UpgradeFragment;
import com.obbedex.services.external.hex.WarningFragment;
import com.obbedex.services.external.hex.WebResultFragment;
import com.obbedex.services.login.WebVerifyFragment;

import java.io.Serializable;

public class MultiLaunchHelper extends BaseActivityDelegate {

   public MultiLaunchHelper(Activity activity) {
      super(activity);
   }

   /**
    * The only launcher that starts for a result, so it needs an Activity rather than a Context;
    * the result comes back with requestCode.
    */
   public static void launchUrlForResult(Activity activity, String url, int requestCode) {
      if(!TextUtils.isEmpty(url)) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.MultiLaunchActivity"));
         intent.putExtra("type", 5);
         intent.putExtra("url", url);
         // Returns without doing anything when url is null or empty. launchUrl, launchPopup and
         // launchWebVerify behave the same way for their url or data argument.
         activity.startActivityForResult(intent, requestCode);
      }
   }

   /**
    * data is not checked here; a null value fails the instanceof test in handleLaunchIntent, and
    * the activity then finishes.
    */
   public static void launchUpgrade(Context context, UpgradeEnvelope data) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
      intent.putExtra("type", 3);
      intent.putExtra("data", data);
      context.startActivity(intent);
   }

   public static void launchUrl(Context context, String url) {
      if(!TextUtils.isEmpty(url)) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
         intent.putExtra("type", 0);
         intent.putExtra("url", url);
         context.startActivity(intent);
      }
   }

   /**
    * id is not checked and may be passed on as null.
    */
   public static void launchPopup(Context context, String data, String id) {
      if(!TextUtils.isEmpty(data)) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
         intent.putExtra("type", 2);
         intent.putExtra("data", data);
         intent.putExtra("id", id);
         context.startActivity(intent);
      }
   }

   public static void launchWebVerify(Context context, String url, boolean cancelable) {
      if(!TextUtils.isEmpty(url)) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
         intent.putExtra("type", 1);
         intent.putExtra("url", url);
         intent.putExtra("cancelable", cancelable);
         context.startActivity(intent);
      }
   }

   /**
    * The flag is stored inverted as cancelable and inverted again on read: nonCancelable true
    * stores false, and handleLaunchIntent then passes true to WarningFragment.
    */
   public static void launchWarning(Context context, String data, boolean nonCancelable) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
      intent.putExtra("type", 4);
      intent.putExtra("data", data);
      intent.putExtra("cancelable", !nonCancelable);
      context.startActivity(intent);
   }

   @Override
   public void handleLaunchIntent(Intent intent, Activity activity) {
      // A missing type defaults to 0, the H5 page, which still finishes if url is absent.
      int type = intent.getIntExtra("type", 0);
      String url = intent.getStringExtra("url");
      Fragment fragment = null;
      switch(type) {
         case 0:
            if(url != null && !TextUtils.isEmpty(url)) {
               fragment = H5Fragment.newInstance(url);
            }
            break;
         case 1:
            if(url != null && !TextUtils.isEmpty(url)) {
               boolean cancelable = intent.getBooleanExtra("cancelable", true);
               fragment = WebVerifyFragment.newInstance(url, cancelable);
            }
            break;
         case 2: {
            String data = intent.getStringExtra("data");
            String id = intent.getStringExtra("id");
            if(data != null && !TextUtils.isEmpty(data)) {
               fragment = PopupFragment.newInstance(data, id);
            }
            break;
         }
         case 3: {
            Serializable data = intent.getSerializableExtra("data");
            if(data instanceof UpgradeEnvelope) {
               fragment = UpgradeFragment.newInstance((UpgradeEnvelope)data);
            }
            break;
         }
         // The only case that builds a fragment without checking its payload, so a warning opens
         // even with null data. A missing cancelable flag reads as true and becomes false for
         // WarningFragment.
         case 4: {
            String data = intent.getStringExtra("data");
            boolean cancelable = intent.getBooleanExtra("cancelable", true);
            fragment = WarningFragment.newInstance(data, !cancelable);
            break;
         }
         case 5:
            if(url != null && !TextUtils.isEmpty(url)) {
               fragment = WebResultFragment.newInstance(url);
            }
            break;
      }

      // A type outside 0 to 5, or a missing payload, leaves fragment null, and the activity
      // finishes.
      if(fragment == null) {
         this.completeFinish(activity);
      } else {
         this.replaceFragment(fragment, activity);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState, Activity activity) {
      super.onCreate(savedInstanceState, activity);
      // finishAnimated is a base-class field; this delegate turns it on, while LaunchHandler
      // leaves it unset.
      this.finishAnimated = true;
   }
}
