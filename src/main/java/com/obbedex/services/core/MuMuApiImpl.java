/*
 * Implements the SDK's public interface as a singleton that sequences initialization, login,
 * payment, logout, quit and game-event reporting. Initialization first asks the server for a user
 * agreement and may show a privacy page. Only after that page is accepted, or when none is due,
 * does initReal validate credentials and start the API client, trackers, screen-time and heartbeat
 * managers, and the upgrade check. Results reach the game through callbacks registered on the
 * shared MuMuApiCallbackHandler, and the login relay forwards events to the game's stored login
 * callback. The login activity, its callback and a lifecycle listener are kept in fields that are
 * cleared when that activity is destroyed, while kill tears down services and clears the
 * Application so isExited reports true.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.activity.ActivityInitializer;
import com.obbedex.services.activity.ActivityNavigator;
import com.obbedex.services.activity.DialogLauncher;
import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.lifecycle.LifecycleViewStack;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.UpgradeChecker;
import com.obbedex.services.external.hex.DeviceChecker;
import com.obbedex.services.external.hex.UserInfoResponse;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.OnlineCounter;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.PayloadCodec;
import com.obbedex.services.external.hex.PopupData;
import com.obbedex.services.external.hex.ConfigResponse;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.ScreenTimeManager;
import com.obbedex.services.external.hex.MuMuPrefs;
import com.obbedex.services.external.hex.ServiceConfigLoader;
import com.obbedex.services.external.hex.UpgradeEnvelope;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.DeviceInfo;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.DynamicSuperPropertiesProvider;
import com.obbedex.services.external.hex.UserProfile;
import com.obbedex.services.external.hex.WebViewManager;
import com.obbedex.services.external.hex.TrackerFacade;
import com.obbedex.services.external.hex.AnalyticsProxy;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.AnalyticsReporter;
import com.obbedex.services.external.hex.InitCallback;
import com.obbedex.services.external.hex.ChannelUtils;
import com.obbedex.services.external.hex.SdkConfig;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.webview.WebViewLauncher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MuMuApiImpl implements MuMuApiInterface {
    public static final String YOFUN_SP_FILE = "yofun_sp";
    public static final String SUB_CHANNEL = "mumu.sdk.app_channel";
    private static final String TAG = "MuMuApiImpl";
    /**
     * Manifest meta-data keys that the two-argument init reads to obtain the app id and key.
     */
    private static final String APP_ID_FLAG = "mumu.sdk.app_id";
    private static final String APP_KEY_FLAG = "mumu.sdk.app_key";
    public static final String YOFUN_CHANNEL = "yofun_mumu_channel";
    /**
     * Shared registry for pay, quit, privacy, login and global-event callbacks; getHandler exposes
     * it, realLogout notifies it, and kill destroys it.
     */
    private final MuMuApiCallbackHandler mCallbackHandler;

    /**
     * Tracks the activity attached at login; it is detached when that activity is destroyed and
     * destroyed outright when quit is confirmed.
     */
    private final LifecycleViewStack mViewStack;
    /**
     * Returned as-is by clientFeature, so callers read and can change this same map; nothing in
     * this class fills it.
     */
    private final HashMap<String, String> mClientFeature;
    /**
     * Activity from the most recent login call; the floating ball, popups and the user-info fetch
     * all use it, and it is reset to null when that activity is destroyed.
     */
    Activity mFloatingBallActivity;
    /**
     * Game callback that the relay in registerLoginCallback forwards every login event to; it is
     * cleared together with mFloatingBallActivity.
     */
    MuMuLoginCallback mLoginCallback;
    /**
     * Set by init or setApplication and cleared by kill; null therefore means not yet initialized
     * or already exited.
     */
    private Application mApplication;
    /**
     * Created once by initReal and reused on later inits until kill stops it and sets it back to
     * null.
     */
    private OnlineCounter mOnlineCounter;
    /**
     * Listener added by login; it is kept so that the next login can unregister it before adding a
     * new one.
     */
    private Application.ActivityLifecycleCallbacks mLoginLifecycleCallbacks;

    /**
     * Private so the only instance is the one built by the holder class at the end of the file.
     */
    private MuMuApiImpl() {
        mCallbackHandler = new MuMuApiCallbackHandler();
        mViewStack = new LifecycleViewStack();
        mClientFeature = new HashMap<>();
    }

    /**
     * Shows the upgrade dialog on the same activity whenever the checker hands back an envelope.
     */
    private void checkUpgrade(final Activity activity) {
        UpgradeChecker.INSTANCE.check(activity, new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onHandle(UpgradeEnvelope data) {
                DialogLauncher.launchUpgrade(activity, data);
            }
        });
    }

    /**
     * Does nothing for a finishing activity, because the popup dialog would be shown on it.
     */
    private void fetchPopupDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        MumuApiClient.getInstance().fetchPopups(new ResponseCallback<PopupData>(activity) {
            @Override
            public void onError(int code, String msg) {
                ErrorLogger.warn(msg);
            }

            @Override
            public void onSuccess(PopupData data) {
                String content = data.getContent();
                // Content that is empty or lacks the MumuSDKJsBridge marker is rejected with a
                // warning and never shown.
                if (TextUtils.isEmpty(content) || !content.contains("MumuSDKJsBridge")) {
                    ErrorLogger.warn("Illegal popup dialog content,skip");
                    return;
                }
                String id = data.getId();
                DialogLauncher.launchPopup(activity, content, id);
                // The display event is reported only for popups that carry an id; a popup without
                // one is still shown.
                if (!TextUtils.isEmpty(id)) GameEventReporter.reportPopupClick("popup_display", id);
            }
        });
    }

    /**
     * Returns null and logs an error when called before init or after kill.
     */
    public static Application getApplication() {
        Application application = getInstance().mApplication;
        if (application == null) {
            Log.e(TAG, "getApplication == null, please call this function after init");
        }

        return application;
    }

    /**
     * The holder class creates the instance on first access to MuMuApiImplInstance; the
     * synchronized keyword adds a lock around a read that is already single-instance.
     */
    public static synchronized MuMuApiImpl getInstance() {
        return MuMuApiImplInstance.instance;
    }

    /**
     * Returns null when the package lookup fails (the error is logged), when there is no meta-data
     * bundle, or when the key is missing. A purely numeric manifest value is stored as a number,
     * so getString also yields null for it.
     */
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            value = metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logError(e);
        }
        return value;
    }

    public static LifecycleViewStack getStack() {
        return getInstance().mViewStack;
    }

    private void initExternalLog() {
        // The marker path is the external base directory string with ".mumulog" appended directly.
        String path = PayloadCodec.StorageDirs.getExternalBaseDir(getApplication()) + ".mumulog";
        boolean exists = new File(path).exists();
        ErrorLogger.log(TAG, "check", path, exists);
        // The marker can only turn logging on; its absence leaves the current setting unchanged.
        if (exists) {
            ErrorLogger.setEnabled(true);
        }
    }

    /**
     * Stores the Application and SDK settings early so the agreement request can be made, and
     * configures the tracker with the literal channel "appChannel"; initReal configures it again
     * with the real channel. A failed agreement request reports onFailed.
     */
    private void initInterceptor(final Activity activity, final String appId, final String appKey,
                                 final boolean usingDebugService, final MuMuInitCallback callback) {
        mApplication = activity.getApplication();
        UserManager.saveSdkSettings(usingDebugService, appId, appKey);
        ActivityInitializer.initialize();
        GameEventReporter.configureTracker(appId, "appChannel", usingDebugService, true);
        MumuApiClient.getInstance().fetchUserAgreement(new ResponseCallback<ConfigResponse>(activity) {
            @Override
            public void onError(int code, String msg) {
                callback.onFailed();
            }

            @Override
            public void onSuccess(final ConfigResponse privacyDialogInfo) {
                // The privacy page is due only when the server time is positive, newer than the
                // stored one, and a privacy URL exists. Example: stored time 100 and server time
                // 200 shows the page; once accepted, 200 is stored, so a later init that receives
                // 200 skips it.
                if (privacyDialogInfo != null && privacyDialogInfo.lastShowTime > 0
                        && MuMuPrefs.getLastShowPrivacyDialogTime() < privacyDialogInfo.lastShowTime
                        && !TextUtils.isEmpty(privacyDialogInfo.privacyUrl)) {
                    // The result callback is registered before the page is launched so the page's
                    // answer has a receiver. On reject, only onPrivacyResult(false) is sent, and
                    // neither onSuccess nor onFailed follows.
                    getInstance().getHandler().register(new WebPrivacyResultCallback() {
                        @Override
                        public void onConform(String json) {
                            callback.onPrivacyResult(true);
                            MuMuPrefs.setLastShowPrivacyDialogTime(privacyDialogInfo.lastShowTime);
                            initReal(activity, appId, appKey, usingDebugService, callback);
                        }

                        @Override
                        public void onReject(String data) {
                            callback.onPrivacyResult(false);
                        }
                    });
                    LaunchHandler.launchPrivacy(activity, privacyDialogInfo.content);
                } else {
                    initReal(activity, appId, appKey, usingDebugService, callback);
                }
            }
        });
    }

    /**
     * Runs once the privacy step is settled. Analytics is set up before the credential checks, so
     * even an init that fails still initializes it.
     */
    private void initReal(final Activity activity, final String appId, final String appKey,
                          final boolean usingDebugService, MuMuInitCallback callback) {
        initExternalLog();
        String channel = ChannelUtils.getChannel(activity);
        initSensorsDataAPI(activity, channel, appId);

        // These early returns report onFailed to the caller.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            ErrorLogger.warn("AppId or AppKey is Empty!Please check your params!");
            callback.onFailed();
            return;
        }
        // The channel is read again from the activity; an empty channel fails init after analytics
        // has already started.
        String appChannel = ChannelUtils.getChannel(activity);

        if (TextUtils.isEmpty(appChannel)) {
            ErrorLogger.warn("AppChannel is Empty!Please check your params!");
            callback.onFailed();
            return;
        }
        ErrorLogger.log("tag: 98bd3be78eb6473964816c86d155b13fc81896a9");
        mApplication = activity.getApplication();
        UserManager.saveSdkSettings(usingDebugService, appId, appKey);
        // Session info for API calls combines the app id, the client id held by UserManager, and
        // the channel.
        MumuApiClient.getInstance().setSessionInfo(appId, UserManager.getInstance().getClientId(), appChannel);
        GameEventReporter.configureTracker(appId, appChannel, usingDebugService, false);
        GameEventReporter.reportSdkInit();

        // Repeated init calls reuse the existing counter, so only the first activity and app id
        // passed in are bound to it.
        if (mOnlineCounter == null) {
            mOnlineCounter = new OnlineCounter(activity, appId);
        }
        ScreenTimeManager.instance.start(appId, activity);
        HeartBeatManager.getInstance().setActivity(activity);
        ShareLoginManager.INSTANCE.init(activity);
        SdkConfig sdkConfig = new SdkConfig();
        // The debug flag selects the test host; otherwise the production host is used.
        sdkConfig.setHost(usingDebugService ? "sdktest.service.example" : "sdk.service.example");
        sdkConfig.setAppId(appId);
        sdkConfig.setAppKey(appKey);
        sdkConfig.setChannel(appChannel);
        sdkConfig.setSdkVersion("1.0");
        // The dispatch result, including the supported payment channels, is ignored by the empty
        // callback.
        TrackerFacade.getInstance().dispatch(activity, sdkConfig, new InitCallback() {
            @Override
            public void initCallBack(int code, String msg, PayChannel[] supportPaymentMethods) {
            }
        });
        checkUpgrade(activity);
        // onSuccess is sent right after the upgrade check starts, before the device check,
        // web-cache clearing and service-config fetch that follow.
        callback.onSuccess();
        DeviceChecker.check();
        WebViewManager.getInstance().clearWebCache(activity.getApplicationContext(), MuMuPrefs.getEntryUrl());
        ServiceConfigLoader.fetchServiceConfig(activity, null);
    }

    /**
     * 初始化神策sdk
     */
    private void initSensorsDataAPI(Activity activity, String subChannel, String appId) {
        // Points the analytics proxy at its endpoint and initializes it before any properties are
        // registered.
        AnalyticsProxy.getInstance().openUrl(activity, "https://analytics.service.example/sa?project=production");
        AnalyticsProxy.getInstance().initialize(activity);
        // Static properties: sub_channel and app_id are added only when non-empty, followed by
        // fixed SDK version fields.
        JSONObject jsonObject = new JSONObject();
        try {

            if (!TextUtils.isEmpty(subChannel)) {
                jsonObject.put("sub_channel", subChannel);
            }
            if (!TextUtils.isEmpty(appId)) {
                jsonObject.put("app_id", appId);
            }
            jsonObject.put("current_mumu_sdk_version", "3.2.44");
            jsonObject.put("mumu_sdk_code", 388);
            // Reads three player properties through the hidden SystemProperties.get by reflection.
            // Any failure is swallowed, and the properties added so far are still sent. Example:
            // if loadClass throws, sub_channel, app_id and the version fields are sent, while
            // is_emulator_running and the player fields are absent.
            Class systemPropertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            String player_uuid = DeviceInfo.getPlayerUuid();
            // get is static, so the class object passed as the receiver is ignored by invoke.
            Object player_channel = getMethod.invoke(systemPropertiesClass, new Object[]{"nemud.player_channel"});
            Object player_engine = getMethod.invoke(systemPropertiesClass, new Object[]{"nemud.player_engine"});
            Object player_version = getMethod.invoke(systemPropertiesClass, new Object[]{"nemud.player_version"});
            // is_emulator_running is true exactly when DeviceInfo returns a non-empty player uuid,
            // and the uuid is then sent as well.
            if (player_uuid != null && !player_uuid.isEmpty()) {
                jsonObject.put("player_uuid", player_uuid);
                jsonObject.put("is_emulator_running", true);
            } else {
                jsonObject.put("is_emulator_running", false);
            }
            // Each property value is added only when reflection returned a non-empty String.
            if (player_channel instanceof String && !TextUtils.isEmpty((String) player_channel)) {
                jsonObject.put("player_channel", player_channel);
            }
            if (player_engine instanceof String && !TextUtils.isEmpty((String) player_engine)) {
                jsonObject.put("player_engine", player_engine);
            }
            if (player_version instanceof String && !TextUtils.isEmpty((String) player_version)) {
                jsonObject.put("player_version", player_version);
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (Throwable e) {
        }

        // Registers the static set built above, including whatever part of it was filled before an
        // exception.
        AnalyticsProxy.getInstance().onMessage(jsonObject);
        // Dynamic properties are rebuilt from UserManager on each call, so they follow the current
        // login. vip_level and current_user_id require a pay user, and game_user_id requires a
        // login session with a game uid.
        AnalyticsProxy.getInstance().handleEvent(new DynamicSuperPropertiesProvider() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject jsonObject = new JSONObject();
                try {
                    UserProfile userInfo2 = null;
                    userInfo2 = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
                    if (userInfo2 != null && userInfo2.getVipInfo() != null) {
                        jsonObject.put("vip_level", userInfo2.getVipInfo().getLevel());
                    }
                    if (userInfo2 != null) {
                        jsonObject.put("current_user_id", userInfo2.getUid());
                    }
                    if (!TextUtils.isEmpty(UserManager.getInstance().getSessionKey())) {
                        jsonObject.put("mumu_device_id", UserManager.getInstance().getSessionKey());
                    }
                    if (UserManager.getInstance().getLoginAccount() != null && !TextUtils.isEmpty(UserManager.getInstance().getLoginAccount().getGameUid())) {
                        jsonObject.put("game_user_id", UserManager.getInstance().getLoginAccount().getGameUid());
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    // On any exception, null is returned rather than a partially filled object.
                    jsonObject = null;
                }
                return jsonObject;
            }
        });
        AnalyticsProxy.getInstance().removeCallback("GameLaunch");
    }

    /**
     * Fills the Application only when none is stored; init, by contrast, overwrites it
     * unconditionally.
     */
    public static void setApplication(Application application) {
        ErrorLogger.log(TAG, "setApplication: application = " + application);
        if (getInstance().mApplication == null) {
            getInstance().mApplication = application;
        }
    }

    @Override
    public HashMap<String, String> clientFeature() {
        return mClientFeature;
    }

    /**
     * Does nothing; teardown happens in kill and quit.
     */
    @Override
    public void exit() {
    }

    public MuMuApiCallbackHandler getHandler() {
        return mCallbackHandler;
    }

    /**
     * Null before the first successful initReal and after kill.
     */
    public OnlineCounter getOnlineCounter() {
        return mOnlineCounter;
    }

    /**
     * Both values come from manifest meta-data, and each one is checked separately so the warning
     * names the missing value.
     */
    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        String appId = getMetaData(activity, APP_ID_FLAG);
        String appKey = getMetaData(activity, APP_KEY_FLAG);

        // The two-argument overload always uses the release service. On missing meta-data it
        // reports onFailed.
        if (TextUtils.isEmpty(appId)) {
            ErrorLogger.warn("AppId is Empty!Please check your params!");
            callback.onFailed();
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            ErrorLogger.warn("AppKey is Empty!Please check your params!");
            callback.onFailed();
            return;
        }
        init(activity, appId, appKey, false, callback);
    }

    /**
     * Results arrive asynchronously through callback rather than by return, once the agreement
     * step and initReal have run.
     */
    @Override
    public void init(Activity activity, String appId, String appKey, boolean usingDebugService,
                     MuMuInitCallback callback) {
        //初始化资源文件
        try {
            // A failure here is logged and init continues.
            ResourceHelper.init(activity);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        initInterceptor(activity, appId, appKey, usingDebugService, callback);
    }

    /**
     * Delegates with a null activity; the result is the same because the activity is never read.
     */
    public boolean isEnableSharedLibraryInner(int sdkCode, String packageName) {
        return isEnableSharedLibraryInner(null, sdkCode, packageName);
    }

    /**
     * Returns true when LaunchActivity is a subclass of the support-library FragmentActivity. If
     * either class cannot be loaded, the error is printed and false is returned. Example: with
     * sdkCode 388 and the support library present, the result depends only on that class
     * relationship.
     */
    public boolean isEnableSharedLibraryInner(Activity activity, int sdkCode, String packageName) {
        boolean enable = false;
        // SDK codes below 385 return false without any class lookup. The activity and packageName
        // parameters are never read.
        if (sdkCode < 385) {
            return enable;
        }
        try {
            Class fragmentSuperClz = Class.forName("android.support.v4.app.FragmentActivity");
            Class baseSuperClz = Class.forName("com.obbedex.services.activity.LaunchActivity");
            //LaunchActivity 是否继承自 FragmentActivity
            enable = fragmentSuperClz.isAssignableFrom(baseSuperClz);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return enable;
    }

    /**
     * True before init as well as after kill, since both leave mApplication null.
     */
    public boolean isExited() {
        return mApplication == null;
    }

    /**
     * Shuts down the tracker facade, resources, callback handler, event tracker, screen time,
     * heartbeat and online counter, then marks the SDK as exited. A later init is needed before it
     * can be used again.
     */
    @Override
    public void kill() {
        ErrorLogger.log(TAG, "kill: ");
        TrackerFacade.getInstance().destroy();
        try {
            //低版本可能不存在
            ResourceHelper.reset();
        } catch (NoClassDefFoundError e) {
        }
        getHandler().destroy();

        GameEventReporter.destroyTracker();

        ScreenTimeManager.instance.onDestroy();

        HeartBeatManager.getInstance().destroy(false);

        if (mOnlineCounter != null) {
            mOnlineCounter.stop();
        }
        // Cleared so that the next initReal builds a fresh counter.
        mOnlineCounter = null;

        mApplication = null;
    }

    /**
     * Records the activity and game callback and attaches the activity to the view stack. It then
     * swaps in a new lifecycle listener and registers the login relay, and only then starts
     * auto-login. The relay is therefore already in the handler when a login result arrives.
     */
    @Override
    public void login(Activity activity, MuMuLoginCallback callback) {
        ErrorLogger.log("[app --> sdk] login");
        mFloatingBallActivity = activity;
        mLoginCallback = callback;
        mViewStack.attachActivity(mFloatingBallActivity);

        // Each login call replaces the lifecycle callback of the call before. It compares against
        // the current mFloatingBallActivity field, not the activity passed in this call.
        if (mLoginLifecycleCallbacks != null) {
            mFloatingBallActivity.getApplication().unregisterActivityLifecycleCallbacks(mLoginLifecycleCallbacks);
        }
        mLoginLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Every resume of the login activity shows the web view launcher again; resumes of
            // other activities are ignored.
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == mFloatingBallActivity) {
                    WebViewLauncher.show(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destruction of the login activity triggers cleanup. The listener then
                // removes itself and clears the field, so the next login starts from scratch.
                if (activity == mFloatingBallActivity) {
                    mViewStack.detachActivity(activity);
                    mFloatingBallActivity = null;
                    mLoginCallback = null;
                    WebViewLauncher.release();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    mLoginLifecycleCallbacks = null;
                }
            }
        };
        mFloatingBallActivity.getApplication().registerActivityLifecycleCallbacks(mLoginLifecycleCallbacks);
        registerLoginCallback();

        LoginManager.autoLogin(activity);
        GameEventReporter.trackEvent("login_request");
    }

    /**
     * Logout from the game passes code 201 to the handler's onLogout.
     */
    @Override
    public void logout(Activity activity) {
        realLogout(activity, 201);
    }

    /**
     * Logs every argument, registers the pay callback, opens the payment screen, and reports the
     * request in CNY with the price string unchanged.
     */
    @Override
    public void pay(Activity activity, String gameOrderId, String gameProductId, String gameProductName,
                    String productPriceRMB, String gameOrderNotifyUrl, String gameExtendInfo,
                    String gameServerId, String gameRoleId, MuMuPayCallback callback) {
        ErrorLogger.log(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]",
                gameOrderId, gameProductId, gameProductName, productPriceRMB, gameOrderNotifyUrl, gameExtendInfo,
                gameServerId, gameRoleId));
        getHandler().register(callback);
        LaunchHandler.launchPayment(activity, gameOrderId, gameProductId, gameProductName,
                productPriceRMB, gameOrderNotifyUrl, gameExtendInfo, gameServerId, gameRoleId, 1);
        GameEventReporter.reportPaymentRequest(productPriceRMB, "CNY", gameOrderId, gameProductId,
                gameProductName, gameServerId, gameRoleId);
    }

    /**
     * Wraps the game's quit callback. Cancel is simply forwarded, while confirm first hides the
     * ball and stops screen time, the heartbeat and the view stack. mApplication is not cleared,
     * so isExited stays false after quit.
     */
    @Override
    public void quit(Activity activity, final MuMuQuitCallback callback) {
        ErrorLogger.log("[app --> sdk] quit");
        getHandler().register(new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onConfirm() {
                FloatingBallManager.getInstance().hide();
                ScreenTimeManager.instance.onDestroy();
                HeartBeatManager.getInstance().destroy(true);
                mViewStack.destroy();
                callback.onConfirm();
            }
        });
        LaunchHandler.launchExitDialog(activity);
    }

    /**
     * When a session exists, it is marked logged-out and saved. In every case the ball is hidden,
     * H5LaunchActivity instances are finished, the handler is notified with code, and screen time
     * and the heartbeat are reset. Example: logout() arrives here with code 201.
     */
    public void realLogout(Activity activity, int code) {
        LoginSession accountSession = UserManager.getInstance().getLoginAccount();
        if (accountSession != null) {
            accountSession.setLogin(false);
            AnalyticsReporter.reportGameLogout();
            UserManager.getInstance().saveAccount(accountSession);
        }

        FloatingBallManager.getInstance().hide();
        ActivityNavigator.finishActivities("com.obbedex.services.activity.H5LaunchActivity");

        MuMuApiImpl.getInstance().getHandler().onLogout(code);
        GameEventReporter.reportLogout();
        ScreenTimeManager.instance.reset();
        HeartBeatManager.getInstance().destroy(false);
    }

    /**
     * Registers a relay that forwards login events to the game callback and, on success, starts
     * post-login services. It needs login to have set mFloatingBallActivity first; otherwise it
     * warns and registers nothing.
     */
    @Override
    public void registerLoginCallback() {
        if (mFloatingBallActivity == null) {
            ErrorLogger.warn(TAG, "mFloatingBallActivity is null,please check");
            return;
        }
        getHandler().register(new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                // Events that arrive after the login activity is destroyed are dropped before
                // reaching the game.
                if (mFloatingBallActivity == null) {
                    ErrorLogger.warn(TAG, "mFloatingBallActivity is null,please check..");
                    return;
                }
                if (mLoginCallback != null) {
                    mLoginCallback.onEvent(info);
                }

                // Code 0 is treated as success; a null info or any other code only hides the
                // floating ball.
                if (info != null && info.getCode() == 0) {
                    ScreenTimeManager.instance.onLogin(info);
                    ScreenTimeManager.instance.setChildDefendEnabled(true);
                    // The heartbeat is keyed to the uid and game token of this login event.
                    HeartBeatManager.getInstance().start(info.getUid(), info.getGameUserToken());
                    FloatingBallManager.getInstance().attach(mFloatingBallActivity);
                    FloatingBallManager.getInstance().show(mFloatingBallActivity);
                    fetchPopupDialog(mFloatingBallActivity);
                    // Loads the pay user as the native user center does; a failure leaves it unset.
                    MumuApiClient.getInstance().fetchUserInfo(0, new ResponseCallback<UserInfoResponse>(mFloatingBallActivity) {
                        @Override
                        public void onError(int code, String msg) {
                        }

                        @Override
                        public void onSuccess(UserInfoResponse response) {
                            UserManager.getInstance().setPayUser(UserProfile.convert(response));
                        }
                    });
                    GameEventReporter.reportAccountLogin(info.getUid(), "login_success");
                } else {
                    ErrorLogger.log("handleLogin onEvent:fail");
                    FloatingBallManager.getInstance().hide();
                }
            }
        });
    }

    @Override
    public void setAllowWebViewPreload(boolean allowWebViewPreload) {
        WebViewLauncher.setAllowPreload(allowWebViewPreload);
    }

    /**
     * The debug flag switches logging and tracking, after which the marker file can switch logging
     * back on. Example: setDebugMode(false) still leaves logging enabled when ".mumulog" exists.
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        ErrorLogger.setEnabled(isDebug);
        TrackerFacade.getInstance().setDebug(isDebug);
        GameEventReporter.setTrackingEnabled(isDebug);
        initExternalLog();
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        getHandler().register(callback);
    }

    /**
     * Shows a full-screen, white, non-cancelable dialog for 3000 ms; the ticks every 1000 ms do
     * nothing.
     */
    @Override
    public void splash(final Activity activity) {
        final Dialog splashDialog = new Dialog(activity,
                ResourceHelper.getResourceId("style", "MuMuSdkSplashDialog"));
        splashDialog.setContentView(
                ResourceHelper.getResourceId("layout", "mumu_sdk_splash_view"));
        Window window = splashDialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        }
        splashDialog.setCancelable(false);
        splashDialog.setCanceledOnTouchOutside(false);
        splashDialog.show();

        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // If the activity is finishing when the timer ends, dismiss is skipped.
                if (!activity.isFinishing()) {
                    splashDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Creates the sync manager, enables cookies and sets each string for url. A null or empty list
     * sets nothing, but stored cookies are still synced.
     */
    public void syncCookie(Context context, String url, ArrayList<String> cookieStringArray) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (cookieStringArray != null && cookieStringArray.size() > 0) {
            for (String cookieStr : cookieStringArray) {
                cookieManager.setCookie(url, cookieStr);
            }
        }

        // The returned cookie string is discarded.
        cookieManager.getCookie(url);
        // Uses CookieSyncManager.sync on APIs below Lollipop and CookieManager.flush on Lollipop
        // and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * Returns silently when there is no login session; otherwise the session's game uid, as a
     * string, is reported with the role data.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String roleId,
                                String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName,
                                long powerNum, long gameVipLevel, long gameMoney) {
        LoginSession accountSession = UserManager.getInstance().getLoginAccount();
        if (accountSession == null) return;
        GameEventReporter.reportRoleEvent(gameEventType, String.valueOf(accountSession.getGameUid()), roleId,
                roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, gameVipLevel, gameMoney);
        ErrorLogger.log("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    /**
     * The same guard applies; this overload takes the level as a string and uses the counter-based
     * report.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String roleId,
                                String roleName, String roleLevel, String serverId, String serverName) {
        LoginSession accountSession = UserManager.getInstance().getLoginAccount();
        if (accountSession == null) return;
        GameEventReporter.reportRoleEventWithCounter(gameEventType, String.valueOf(accountSession.getGameUid()), roleId,
                roleName, roleLevel, serverId, serverName);
        ErrorLogger.log("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
    }

    /**
     * The same guard applies; account_id is written into the caller's map, replacing any existing
     * entry, before the map is reported.
     */
    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> hashMap) {
        LoginSession accountSession = UserManager.getInstance().getLoginAccount();
        if (accountSession == null) return;

        hashMap.put("account_id", String.valueOf(accountSession.getGameUid()));
        GameEventReporter.reportEventMap(hashMap);
        ErrorLogger.log("[app <-- sdk] uploadGameEvent success");
    }

    /**
     * Holder class, initialized on first use, that creates the single instance.
     */
    private static class MuMuApiImplInstance {
        private static final MuMuApiImpl instance = new MuMuApiImpl();
    }
}
