/*
 * Process-wide singleton for the SDK's account state: saved logins through LoginCache, the device
 * session through SessionStoreHolder, a client id through ClientIdStore, and in-memory pay and
 * active users set by callers. Static helpers read and write the app id, app key and debug flag in
 * the "mumu_sdk_setting" preferences. The constructor refuses an empty app id, so saveSdkSettings
 * has to have stored one before the first getInstance. The current account is the prior-login
 * entry only when it has a token and is marked logged in, and uid, token, mobile and session
 * fields all derive from it.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.ExternalRepository;

import java.util.ArrayList;

public class UserManager {

  private static volatile UserManager instance;
  private String clientId;
  private LoginCache accountStore;
  private ClientIdStore clientIdStore;
  private SessionInfo session;
  private SessionStoreHolder sessionStore;
  private UserProfile payUser;
  private UserMessageList activeUser;

  private UserManager() {
    Application application = MuMuApiImpl.getApplication();
    accountStore = new LoginCache(application);
    sessionStore = new SessionStoreHolder(application);
    // The throw leaves instance null, so a later getInstance tries construction again.
    if (TextUtils.isEmpty(getAppId())) {
      throw new RuntimeException("AppId can't be empty!");
    }
    clientIdStore = new ClientIdStore(application);
  }

  public static void saveSdkSettings(boolean debugService, String appId, String appKey) {
    SharedPreferences.Editor editor = MuMuApiImpl.getApplication()
        .getSharedPreferences("mumu_sdk_setting",Context.MODE_PRIVATE).edit();
    editor.putBoolean("mumu_debug_service", debugService);
    editor.putString("mumu_app_id", appId);
    editor.putString("mumu_app_key", appKey);
    editor.apply();
  }

  public static String getAppId() {
    return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting",Context.MODE_PRIVATE)
        .getString("mumu_app_id", "");
  }

  /**
   * Double-checked locking: the outer check skips the lock once the instance exists, and the inner
   * check, with the volatile field, stops two threads from each building one.
   */
  public static UserManager getInstance() {
    if (instance == null) {
      synchronized (UserManager.class) {
        if (instance == null) {
          instance = new UserManager();
        }
      }
    }

    return instance;
  }

  public static boolean isDebugService() {
    // The pre-release check wins over the stored flag: debug is reported false there whatever was
    // saved.
    if (ExternalRepository.isUsingPreReleaseService(null)) {
      return false;
    }

    return MuMuApiImpl.getApplication()
        .getSharedPreferences("mumu_sdk_setting",Context.MODE_PRIVATE)
        .getBoolean("mumu_debug_service", false);
  }

  public UserMessageList getUserByUid(int uid) {
    // Returns the cached user only on a uid match, else null; the pay-user lookup below follows
    // the same rule.
    return this.activeUser != null && uid == this.activeUser.getUid() ? this.activeUser : null;
  }

  public void clearCache() {
    clientIdStore.clearClientId();
    clientId = null;
  }

  public void removeAccount(LoginSession login) {
    // The prior account is read before deletion so the code can tell whether the removed login was
    // the prior one. If it was and others remain, the first remaining login is promoted.
    LoginSession account = getPriorAccount();
    accountStore.deleteUser(login);
    ArrayList<LoginSession> accounts = getAccounts();
    if (account != null && account.getUid() == login.getUid() && accounts.size() > 0) {
      LoginSession firstLogin = accounts.get(0);
      firstLogin.setPriorLogin(true);
      saveAccount(firstLogin);
    }
  }

  public void setActiveUser(UserMessageList user) {
    activeUser = user;
  }

  public void setPayUser(UserProfile user) {
    payUser = user;
  }

  public void createSession(String deviceId, String deviceKey) {
    // Clears the stored session before saving the new one.
    clearSession();
    this.session = new SessionInfo(deviceId, deviceKey);
    sessionStore.saveSession(this.session);
  }

  public UserProfile getPayUserByUid(int uid) {
    return this.payUser != null && uid == this.payUser.getUid() ? this.payUser : null;
  }

  public void clearSession() {
    sessionStore.clearSession();
    this.session = null;
  }

  public void saveAccount(LoginSession login) {
    accountStore.saveUser(login);
    // Only logged-in accounts are passed to ShareLoginManager; all are persisted.
    if (login.isLogin()) {
      ShareLoginManager.INSTANCE.addLoginInfo(login);
    }
  }

  public void logoutAll() {
    ArrayList<LoginSession> allLogins = accountStore.getAllLogins();
    if (allLogins.isEmpty()) {
      return;
    }
    // Each account stays in the store but loses its login mark and both tokens, and one logout
    // event is reported per account. Because isLogin is now false, saveAccount does not register
    // it again.
    for (LoginSession login : allLogins){
      login.setLogin(false);
      AnalyticsReporter.reportGameLogout();
      login.setToken(null);
      login.setPlatformToken(null);
      saveAccount(login);
    }
  }

  public void setPriorAccount(LoginSession priorLogin) {
    LoginSession account = getPriorAccount();
    if (account != null) {
      // Returns early when that uid is already prior; otherwise the old prior loses its flag
      // before the new one gains it.
      if (account.getUid() == priorLogin.getUid()) {
        return;
      }
      account.setPriorLogin(false);
      saveAccount(account);
    }
    priorLogin.setPriorLogin(true);
    saveAccount(priorLogin);
  }

  public void refreshClientId() {
    clientId = CipherUtil.generateClientId();
    clientIdStore.saveClientId(clientId);
  }

  public ArrayList<LoginSession> getAccounts() {
    return accountStore.getAllLogins();
  }

  /**
   * Lookup order is memory, then store, then a newly generated id; generating a new one also
   * clears the session first.
   */
  public String getClientId() {
    if (!TextUtils.isEmpty(clientId)) {
      return clientId;
    }
    clientId = clientIdStore.getClientId();
    if (!TextUtils.isEmpty(clientId)) {
      return clientId;
    }
    clearSession();
    refreshClientId();
    return clientId;
  }

  public LoginSession getLoginAccount() {
    LoginSession priorLogin = accountStore.getPriorLogin();
    // Requires a prior login with a non-empty token that is marked logged in; anything else yields
    // null, which makes getUid return 0 and the token and mobile getters return "".
    return priorLogin != null && !TextUtils.isEmpty(priorLogin.getToken()) && priorLogin.isLogin()
        ? priorLogin : null;
  }

  public String getSessionKey() {
    // Loads through getSession, which also refreshes uid and token from the current login.
    if (this.session == null) {
      this.session = getSession();
    }
    return this.session != null ? this.session.key : null;
  }

  public SessionInfo getSession() {
    if (session == null) {
      session = sessionStore.loadSession();
    }
    // The session carries the signed-in account's uid and user token (read by PayFlow).
    LoginSession login = getLoginAccount();
    if (session != null) {
      session.uid = login != null ? login.userId : null;
      session.token = login != null ? login.getToken() : null;
    }
    return session;
  }

  public String getMobile() {
    LoginSession currentLogin = getLoginAccount();
    String mobile = "";

    if (null != currentLogin) {
      mobile = currentLogin.getMobile();
    }

    return mobile;
  }

  public LoginSession getPriorAccount() {
    return accountStore.getPriorLogin();
  }

  public int getSceneType() {
    // Always 0 when MPayBridgeImpl supports it. A stored 0 or 1 is reused; otherwise the value
    // comes from IME support and is saved. For example, with the default -1 and IME supported, 1
    // is stored and returned.
    if (MPayBridgeImpl.isSupport()) {
      return 0;
    }

    SharedPreferences sharedPreferences = MuMuApiImpl.getApplication()
        .getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE);
    int sceneType = sharedPreferences.getInt("mumu_scene_type", -1);

    if (sceneType == 0 || sceneType == 1) {
      return sceneType;
    }

    if (ImeSupport.isImeSupported()) {
      sceneType = 1;
    } else {
      sceneType = 0;
    }

    sharedPreferences.edit().putInt("mumu_scene_type", sceneType).apply();
    return sceneType;
  }

  public String getAccessToken() {
    LoginSession currentLogin = getLoginAccount();
    String accessToken = "";

    if (null != currentLogin) {
      accessToken = currentLogin.getToken();
    }

    return accessToken;
  }

  public int getUid() {
    LoginSession currentLogin = getLoginAccount();
    int uid = 0;

    if (null != currentLogin) {
      uid = currentLogin.getUid();
    }

    return uid;
  }

  public boolean isLoggedIn() {
    LoginSession currentLogin = getLoginAccount();
    boolean isLoggedIn = false;

    if (null != currentLogin) {
      isLoggedIn = currentLogin.isLogin();
    }

    return isLoggedIn;
  }

  public boolean hasNoAccounts() {
    return getAccounts().isEmpty();
  }
}
