/*
 * Opens the H5 launch activity with either a URL or a named action, and shows the matching page in
 * a full-screen web fragment. launchUrl sends launch_type 0 and launchAction sends launch_type 3.
 * handleLaunchIntent reads these back in onCreate and onNewIntent. It finishes the activity at
 * once when a type-0 intent has no URL or when the type is any other value.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.external.hex.H5FullWebFragment;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.webview.WebViewLauncher;

/**
 * H5ActivityDelegate - H5 Activity Delegate
 * H5页面Activity代理，继承自BaseActivityDelegate
 *
 */
public class H5ActivityDelegate extends BaseActivityDelegate {
    public H5ActivityDelegate(Activity activity) {
        super(activity);
    }

    /** 启动H5 Action */
    public static void launchAction(Activity fromActivity, String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(fromActivity, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", action);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(0, 0);
    }

    /** 启动H5 URL */
    public static void launchUrl(Context fromActivity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(fromActivity, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        fromActivity.startActivity(intent);
    }

    /**
     * Each known action loads its URL from MuMuPrefs; "wallet" and "coin_recharge" share one page,
     * and an unrecognised action replaces no fragment. In every case a runnable is queued that
     * clears the floating ball manager's activity when finish(Activity) drains the queue.
     */
    private void handleAction(Intent intent, Activity activity) {
        String action = intent.getStringExtra("launch_action");
        if("user_center".equals(action)) {
            String entryUrl = MuMuPrefs.getEntryUrl();
            replaceFragment(H5FullWebFragment.createWithUrl(entryUrl), activity);
        } else if ("coupon".equals(action)) {
            String url = MuMuPrefs.getCouponUrl();
            replaceFragment(H5FullWebFragment.createWithUrl(url), activity);
        } else if ("gift".equals(action)) {
            String url = MuMuPrefs.getGiftUrl();
            replaceFragment(H5FullWebFragment.createWithUrl(url), activity);
        } else if ("wallet".equals(action) || "coin_recharge".equals(action)) {
            String url = MuMuPrefs.getWalletUrl();
            replaceFragment(H5FullWebFragment.createWithUrl(url), activity);
        }
        addPendingRunnable(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().setActivity(null);
            }
        });
    }

    @Override
    public void handleLaunchIntent(Intent intent, Activity activity) {
        boolean handled = false;
        int launchType = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        boolean showClose = intent.getBooleanExtra("cancelable", true);
        if (launchType == 0) {
            if (url != null && !TextUtils.isEmpty(url)) {
                handled = true;
                replaceFragment(H5FullWebFragment.create(url, showClose), activity);
            }
        } else if (launchType == 3) {
            handled = true;
            handleAction(intent, activity);
        }
        if (!handled) {
            completeFinish(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // The opening animation runs in super. Setting the flag afterwards makes closing animate
        // even when super skipped that animation.
        super.onCreate(savedInstanceState, activity);
        //关闭时执行退出动画
        finishAnimated = true;
        WebViewLauncher.launch(activity, 0L);
    }
}
