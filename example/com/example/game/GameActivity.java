/*
 * Plays a game's side of the SDK. Every public method builds the manager's argument objects from
 * plain values and hands them on, and every callback appends a line to results and prints it.
 * onCreate registers the user listener and then starts init. The other lifecycle methods forward
 * to the manager singleton: super runs first for start-like calls, and the manager runs first for
 * pause, stop and destroy. The runner reads results to tell when each asynchronous call has
 * finished.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dj.game.handle.MuMu_ChannelManager;
import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameRoleInfo;
import com.dj.tools.manager.DJ_InitCallback;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's part: it talks only to the aggregator's manager and prints what comes back. Its
 * buttons are the public methods.
 */
public class GameActivity extends Activity {

    /** What came back to the game, oldest first. */
    public final List<String> results = new ArrayList<String>();
    /**
     * Null until a login succeeds, replaced on an account switch and cleared again by onLogout;
     * nothing in this class reads it.
     */
    public DJ_User user;

    /**
     * Every callback reports through here, so results holds the lines in arrival order.
     */
    private void show(String line) {
        results.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MuMu_ChannelManager.getInstance().onCreate(savedInstanceState);
        // The listener is installed before appInit, so any logout or account switch reported after
        // that point updates user.
        MuMu_ChannelManager.getInstance().setUserListener(new DJ_UserListener() {
            @Override
            public void onLogout(int code, String msg) {
                user = null;
                show("logout: " + code + " " + msg);
            }

            @Override
            public void onSwitchUser(DJ_User newUser, int code) {
                user = newUser;
                show("switch user: " + newUser);
            }
        });
        MuMu_ChannelManager.getInstance().appInit(this, true, new DJ_InitCallback() {
            @Override
            public void onSuccess(String msg) {
                show("init: ok " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                show("init: failed " + code + " " + msg);
            }
        });
    }

    public void login() {
        // On success the user is kept and its token shown; a failure leaves user as it was.
        MuMu_ChannelManager.getInstance().doLogin(this, new DJ_LoginCallBack() {
            @Override
            public void onLoginSuccess(DJ_User newUser) {
                user = newUser;
                show("login: " + newUser + " token " + newUser.getToken());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                show("login: failed " + code + " " + msg);
            }
        });
    }

    /** type 0: the role logged in, 1: the role was created. */
    public void enterGame(int type, String roleId, String roleName, String level) {
        // Only the type, id, name and level vary between calls. VIP, zone, party and balance are
        // the same fixed values every time, and the level is a string, e.g. "1" and then "2" in
        // the runner.
        DJ_GameRoleInfo role = new DJ_GameRoleInfo();
        role.setTypeId(type);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(level);
        role.setVip("1");
        role.setZoneId("s1");
        role.setZoneName("Server 1");
        role.setPartyName("Guild");
        role.setBalance(100);
        MuMu_ChannelManager.getInstance().setRoleData(this, role);
    }

    /**
     * The yuan value is passed to setAmount unchanged, e.g. 6.00 for the runner's 60 gems; the
     * result comes back as a code and message in onPayCallback.
     */
    public void buy(String orderId, String productId, String productName, double yuan) {
        DJ_PayParams params = new DJ_PayParams();
        params.setOrderId(orderId);
        params.setProductId(productId);
        params.setProductName(productName);
        params.setAmount(yuan);
        MuMu_ChannelManager.getInstance().doStartPay(this, params, new DJ_PayCallBack() {
            @Override
            public void onPayCallback(int code, String msg) {
                show("pay: " + code + " " + msg);
            }
        });
    }

    public void logout() {
        // No callback is passed here. The result arrives through the user listener's onLogout,
        // which clears user and adds the "logout" line.
        MuMu_ChannelManager.getInstance().doLogout(this, null);
    }

    public void quit() {
        // Only a confirmed exit is reported: onChannelExit shows the line and then finishes this
        // activity.
        MuMu_ChannelManager.getInstance().doExitQuit(this, new DJ_ExitCallback() {
            @Override
            public void onChannelExit() {
                show("quit: the player left");
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        MuMu_ChannelManager.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MuMu_ChannelManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The manager hears pause, stop and destroy before super, the reverse of the order used
        // for start, resume and restart.
        MuMu_ChannelManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        MuMu_ChannelManager.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MuMu_ChannelManager.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        MuMu_ChannelManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MuMu_ChannelManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MuMu_ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MuMu_ChannelManager.getInstance().onSaveInstanceState(outState);
    }
}
