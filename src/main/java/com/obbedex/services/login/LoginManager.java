/*
 * Runs the SDK's automatic and explicit login flows against MumuApiClient. autoLogin picks a path:
 * with no local accounts it tries the first shared account's platform token through
 * loginWithAccount, otherwise it reuses the prior account's token through loginByToken. Any
 * failure falls back to LaunchHandler.launchWithType. Both login paths call ensureDeviceId first,
 * then post the request and report through LoginCallback. buildUserInfo turns a LoginResponse into
 * a saved LoginSession set as the prior account, and UserManager is the shared state that the
 * error handlers also update by marking the prior account logged out.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.services.external.hex.DeviceInitResponse;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.LoginAccount;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.TrackerFacade;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastUtil;
import com.obbedex.services.view.webview.WebViewLoader;

import java.util.ArrayList;

public class LoginManager {
  /**
   * Shows a loading dialog before the asynchronous login. Every callback dismisses it; success
   * hands the login info to the SDK handler, while error and cancel both fall back to
   * launchWithType(activity, 1).
   */
  public static void autoLogin(final Activity activity) {
    // With no local accounts, the first entry from the shared store is tried, but only if
    // hasStoredLogins is true and that entry has a non-empty platform token.
    if (UserManager.getInstance().hasNoAccounts()) {
      ArrayList<LoginAccount> accounts = null;
      LoginAccount loginAccount = null;
      accounts = ShareLoginManager.INSTANCE.queryAll();
      if (accounts != null && accounts.size() > 0) {
        loginAccount = accounts.get(0);
      }
      if (ShareLoginManager.INSTANCE.hasStoredLogins() && loginAccount != null &&
          !TextUtils.isEmpty(loginAccount.getPlatformToken())) {
        String loadingMsg = activity.getResources().getString(ResourceHelper.getResourceId("string", "mumu_sdk_loading"));
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, loadingMsg);
        loginWithAccount(activity, loginAccount, new LoginCallback() {
          @Override
          public void onLoginSuccess(MuMuLoginInfo state) {
            loadingDialog.dismiss();
            MuMuApiImpl.getInstance().getHandler().onLogin(state);
          }

          @Override
          public void onLoginError(String error) {
            loadingDialog.dismiss();
            LaunchHandler.launchWithType(activity, 1);
          }

          @Override
          public void onLoginCancel(String reason) {
            loadingDialog.dismiss();
            LaunchHandler.launchWithType(activity, 1);
          }
        });
      } else {
        LaunchHandler.launchWithType(activity, 1);
      }

    } else {
      // The prior account is reused only when it has a token and is still marked logged in;
      // otherwise the flow goes straight to launchWithType.
      LoginSession currentAccount = UserManager.getInstance().getPriorAccount();
      if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getToken()) && currentAccount.isLogin()) {
        String message = activity.getResources().getString(ResourceHelper.getResourceId("string", "mumu_sdk_loading"));
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, message);
        loginByToken(activity, currentAccount.getToken(), new LoginCallback() {
          @Override
          public void onLoginSuccess(MuMuLoginInfo state) {
            loadingDialog.dismiss();
            MuMuApiImpl.getInstance().getHandler().onLogin(state);
          }

          @Override
          public void onLoginError(String error) {
            loadingDialog.dismiss();
            LaunchHandler.launchWithType(activity, 1);
          }

          @Override
          public void onLoginCancel(String reason) {
            loadingDialog.dismiss();
            LaunchHandler.launchWithType(activity, 1);
          }
        });
      } else {
        LaunchHandler.launchWithType(activity, 1);
      }
    }
  }

  /**
   * Trades a shared account's platform token for a session once ensureDeviceId succeeds; the
   * result goes through buildUserInfo and then the callback.
   */
  public static void loginWithAccount(final Activity activity, final LoginAccount account, final LoginCallback callback) {
    ensureDeviceId(activity,new DeviceCallback() {
      @Override
      public void onDeviceReady(String deviceId) {
          // Holds the platform token, not a name; onSuccess also uses it to fill in a missing
          // platform token.
          String accountName = account.getPlatformToken();
          MumuApiClient.getInstance().loginByPaToken(accountName,new ResponseCallback<LoginResponse>(activity) {
            // Builds the ticket URL and returns the web view result. When the page cannot be
            // cancelled and a user token has already come back, the session is saved before the
            // page opens.
            @Override
            public String handleVerify(LoginResponse state) {
              String url= MumuApiClient.getInstance().getTicketUrl(state.getUrl(), state.ticket);
              if(!state.cancelable&&!TextUtils.isEmpty(state.userToken)) {
                LoginManager.buildUserInfo(activity, "",state);
              }
              return WebViewLoader.load(activity, url, state.cancelable);
            }

            @Override
            public void onSuccess(LoginResponse state) {
              String pToken=state.platformToken;
              // Fills a null or empty platform token with the one that was sent, so the session
              // built next always carries the token used for this login.
              if(pToken==null|| pToken.isEmpty()) {
                state.platformToken=accountName;
              }
              MuMuPrefs.saveEntryUrl(state);
              LoginSession userInfo=LoginManager.buildUserInfo(activity, "", state);
              callback.onLoginSuccess(userInfo.convert(102));
              MuMuPrefs.markShareLogin();
            }

            @Override
            public void onError(int errCode, String msg) {
              // Marks the prior account logged out and saves it before the toast and error
              // callback, so a later autoLogin that reads it back skips the token path.
              LoginSession priorAccount = UserManager.getInstance().getPriorAccount();
              if(priorAccount!=null) {
                priorAccount.setLogin(false);
                AnalyticsReporter.reportGameLogout();
                UserManager.getInstance().saveAccount(priorAccount);
              }
              ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
              callback.onLoginError(msg);
              // For error code 4012 the shared account is also removed from ShareLoginManager,
              // after the caller has already been told of the error.
              if(errCode==4012) {
                ShareLoginManager.INSTANCE.removeLoginInfo(account);
              }
            }

            // Starts a fresh device lookup with empty callbacks and reports failure at once with
            // an empty message, without waiting for the lookup or retrying the login.
            @Override
            public void onNeedInit() {
              LoginManager.ensureDeviceId(activity, new DeviceCallback() {
                @Override
                public void onDeviceReady(String deviceId) {
                }

                @Override
                public void onDeviceError(int errCode, String msg) {
                }
              });
              callback.onLoginError("");
            }
          });
      }

      // A device failure ends the attempt here, and the login request is never sent.
      @Override
      public void onDeviceError(int errCode, String msg) {
        ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
        callback.onLoginError(msg);
      }
    });
  }

  /**
   * Reuses a stored session key when present and passes that key, not a fetched device id, to
   * onDeviceReady. Otherwise it fetches device info, creates the session from it and passes the
   * device id. Fetch failures reach only onDeviceError.
   */
  public static void ensureDeviceId(final Activity activity, final DeviceCallback callback) {
    String sessionKey = UserManager.getInstance().getSessionKey();
    if (!TextUtils.isEmpty(sessionKey)) {
      callback.onDeviceReady(sessionKey);
    } else {
      MumuApiClient.getInstance().initDevice(new ResponseCallback<DeviceInitResponse>(activity) {
        @Override
        public void onSuccess(DeviceInitResponse state) {
          UserManager.getInstance().createSession(state.getDeviceId(), state.getDeviceKey());
          callback.onDeviceReady(state.getDeviceId());
        }

        @Override
        public void onError(int errCode, String msg) {
          callback.onDeviceError(errCode, msg);
        }
      });
    }
  }


  /**
   * The session is built, saved and passed to notifyLoginSuccess only when the activity has a
   * registered delegate; otherwise nothing is stored.
   */
  public static void dispatchLoginResult(Activity activity, String mobile, LoginResponse state) {
    BaseActivityDelegate delegate = ActivityRegistry.getInstance().getActivityApi(activity);
    if (delegate != null) {
      delegate.notifyLoginSuccess(buildUserInfo(activity, mobile,state).convert(101), activity);
    }

  }

  /**
   * Resumes a stored session: the id from ensureDeviceId and the saved token go to
   * fetchLoginState, and the result updates the prior account in place instead of building a new
   * session.
   */
  public static void loginByToken(final Activity activity, String token, final LoginCallback callback) {
    ensureDeviceId(activity,new DeviceCallback() {
      @Override
      public void onDeviceReady(String deviceId) {
        MumuApiClient.getInstance().fetchLoginState(deviceId,token, new ResponseCallback<LoginResponse.LoginState>(activity) {
          // Unlike the share-login path, it saves nothing before opening the verify page.
          @Override
          public String handleVerify(LoginResponse.LoginState state) {
            String url= MumuApiClient.getInstance().getTicketUrl(state.getUrl(), state.ticket);
            return WebViewLoader.load(activity, url, state.cancelable);
          }

          @Override
          public void onSuccess(LoginResponse.LoginState state) {
            GameEventReporter.trackEvent("login_by_token");
            MuMuPrefs.saveEntryUrl(state);
            // An existing prior account is needed to update; without one the login reports an
            // error with an empty message even though the server accepted the token.
            LoginSession priorAccount = UserManager.getInstance().getPriorAccount();
            if(priorAccount!=null) {
              priorAccount.setPriorLogin(true);
              priorAccount.setLogin(true);
              priorAccount.setGameToken(state.gameToken);
              priorAccount.setGameUid(state.gameUid);
              priorAccount.matrixToken=state.matrixToken;
              UserManager.getInstance().saveAccount(priorAccount);
              ErrorLogger.log("[app <-- sdk] gameInfo");
              callback.onLoginSuccess(priorAccount.convert(102));
            } else {
                callback.onLoginError("");
            }
          }

          @Override
          public void onError(int errCode, String msg) {
            LoginSession priorAccount = UserManager.getInstance().getPriorAccount();
            if(priorAccount!=null) {
              priorAccount.setLogin(false);
              AnalyticsReporter.reportGameLogout();
              UserManager.getInstance().saveAccount(priorAccount);
            }
            ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            callback.onLoginError(msg);
          }

          @Override
          public void onNeedInit() {
            LoginManager.ensureDeviceId(activity, new DeviceCallback() {
              @Override
              public void onDeviceReady(String deviceId) {
              }

              @Override
              public void onDeviceError(int errCode, String msg) {
              }
            });
            callback.onLoginError("");
          }

          // A server-side logout removes the prior account, reports a cancel rather than an error,
          // and returns true to the response callback.
          @Override
          public boolean onUserLogout(String reason) {
            ToastUtil.show(activity, reason, Toast.LENGTH_SHORT);
            LoginSession priorAccount = UserManager.getInstance().getPriorAccount();
            UserManager.getInstance().removeAccount(priorAccount);
            callback.onLoginCancel(reason);
            return true;
          }
        });
      }

      @Override
      public void onDeviceError(int errCode, String msg) {
        ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
        callback.onLoginError(msg);
      }
    });
  }

  /**
   * Same flow as handleVerify in loginWithAccount, but the early save also needs a non-empty
   * mobile number, which is stored on the session.
   */
  public static String openVerifyWebView(Activity activity, String mobile, LoginResponse state) {
    String verifyUrl= MumuApiClient.getInstance().getTicketUrl(state.getUrl(), state.ticket);
    if(!TextUtils.isEmpty(mobile)&&!state.cancelable&&!TextUtils.isEmpty(state.userToken)) {
      LoginManager.buildUserInfo(activity, mobile,state);
    }
    return WebViewLoader.load(activity, verifyUrl, state.cancelable);
  }

    /**
     * Copies the response into a new LoginSession marked logged in and prior, saves it, sets it as
     * the prior account and passes the uid and tokens to the trackers. mobile is stored as given;
     * the share-login path passes an empty string.
     */
    public static LoginSession buildUserInfo(Activity activity, String mobile, LoginResponse state) {
        LoginSession info = new LoginSession();
        info.setGameToken(state.gameToken);
        info.setGameUid(state.gameUid);
        info.setToken(state.userToken);
        info.setPlatformToken(state.platformToken);
        info.setUsername(state.nickName);
        info.setUid(state.uid);
        info.setMobile(mobile);
        info.setRegister(state.register);
        info.setBindMobile(state.bindMobile);
        info.setSetPsw(state.setPsw);
        info.setPriorLogin(true);
        info.setLogin(true);
        info.setBindWechat(state.isBindWechat);
        info.matrixToken=state.matrixToken;
        UserManager.getInstance().saveAccount(info);
        UserManager.getInstance().setPriorAccount(info);
        TrackerFacade.getInstance().dispatch(activity, state.gameUid, state.matrixToken);
        AnalyticsProxy.getInstance().onEvent(String.valueOf(state.uid));
        return info;
    }

  public static class ResultCode {
    public final int code;

    public ResultCode(int code) {
      this.code = code;
    }
  }

  /**
   * Outcome of loginWithAccount and loginByToken; autoLogin treats error and cancel alike.
   */
  public interface LoginCallback {
    void onLoginSuccess(MuMuLoginInfo info);

    void onLoginError(String message);

    void onLoginCancel(String reason);
  }

  /**
   * Result of ensureDeviceId; both login methods send their request only from onDeviceReady.
   */
  public interface DeviceCallback {
    void onDeviceReady(String deviceId);

    void onDeviceError(int errCode, String msg);
  }
}
