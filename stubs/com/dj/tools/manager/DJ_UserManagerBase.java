/*
 * Stand-in for the aggregator framework (com.dj.tools.*) that loads channel adapters such as
 * MuMu_ChannelManager. Only the members the adapter uses, plus what a game needs to fill them.
 */
package com.dj.tools.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dj.tools.utils.DJ_Log;

/**
 * What the framework asks of a channel adapter. The game's calls arrive as the six operations; the
 * framework passes its activity lifecycle on through the hooks, which do nothing here. The user
 * listener starts as one that only logs, until the game sets its own.
 */
public abstract class DJ_UserManagerBase {
    private DJ_UserListener userListener = new DJ_UserListener() {
        @Override
        public void onLogout(int code, String msg) {
            DJ_Log.w("no user listener: onLogout " + code + " " + msg);
        }

        @Override
        public void onSwitchUser(DJ_User user, int code) {
            DJ_Log.w("no user listener: onSwitchUser " + user + " " + code);
        }
    };

    public DJ_UserListener getUserListener() {
        return userListener;
    }

    /**
     * A null listener keeps the current one.
     */
    public void setUserListener(DJ_UserListener listener) {
        if (listener != null) {
            userListener = listener;
        }
    }

    public abstract void appInit(Activity ac, boolean isLandscape, DJ_InitCallback initCallback);

    public abstract void doLogin(Activity ac, DJ_LoginCallBack loginCallBack);

    public abstract void setRoleData(Activity ac, DJ_GameRoleInfo roleInfo);

    public abstract void doLogout(Activity ac, Object extra);

    public abstract void doStartPay(Activity ac, DJ_PayParams payParams, DJ_PayCallBack payCallBack);

    public abstract void doExitQuit(Activity ac, DJ_ExitCallback exitCallback);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart(Activity ac) {
    }

    public void onStop(Activity ac) {
    }

    public void onResume(Activity ac) {
    }

    public void onPause(Activity ac) {
    }

    public void onRestart(Activity ac) {
    }

    public void onDestroy(Activity ac) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity ac, int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions,
                                           int[] grantResults) {
    }
}
