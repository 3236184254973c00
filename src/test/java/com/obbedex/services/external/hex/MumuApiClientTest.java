/*
 * Calls MumuApiClient against the local SdkServer and checks what ActivityResultCallback hands on
 * for each kind of answer. setUp initialises the SDK and waits for a device session, so every
 * request carries one. Recorder is the callback for most requests: it stores the success, error or
 * re-init signal and the thread it came on, and await polls until an answer arrives. dispatch
 * feeds hand-made responses straight into onFinish to check the code table without the network,
 * while other tests redirect ServerConfig.SERVER_PROPERTY to a closed port to make the transport
 * fail.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.TestEnv;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.login.LoginManager;
import com.obbedex.standin.SdkServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MumuApiClient → UserApi → HttpClient → the SDK server stand-in, answers through ActivityResultCallback. */
@RunWith(RobolectricTestRunner.class)
public class MumuApiClientTest {

    /** Records what ActivityResultCallback hands on, and whether it came on the main thread. */
    static class Recorder<T extends BaseResponse> extends ResponseCallback<T> {
        /**
         * Each field holds the last answer of its kind; outcome reads them in the order success,
         * init, error.
         */
        T result;
        Integer errorCode;
        String message;
        boolean needInit;
        boolean onMainThread;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onNeedInit() {
            needInit = true;
        }

        String outcome() {
            // Formats the answer for one-line comparison, for example errorCode 4010 with an empty
            // message gives "4010 " and an error with code 0 gives "0 " plus the message.
            return result != null ? "success" : needInit ? "init" : errorCode + " " + message;
        }

        Recorder<T> await() {
            // Ends on a success or an error but not on a re-init request, which is why dispatch
            // idles instead of awaiting.
            TestEnv.waitFor("an answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null || errorCode != null;
                }
            });
            // Every success or error must arrive on the main looper; the check runs after the wait
            // so a wrong-thread answer fails the test.
            assertTrue(onMainThread);
            return this;
        }
    }

    private Activity mGame;
    private SdkServer mServer;
    private MumuApiClient mClient;

    @Before
    public void setUp() {
        mGame = TestEnv.initSdk();
        mServer = TestEnv.sdk();
        mClient = MumuApiClient.getInstance();
        final String[] device = new String[1];
        // ensureDeviceId answers through a callback; the error path also fills the slot so the
        // wait ends and the comparison below shows the error text.
        LoginManager.ensureDeviceId(mGame, new LoginManager.DeviceCallback() {
            @Override
            public void onDeviceReady(String deviceId) {
                device[0] = deviceId;
            }

            @Override
            public void onDeviceError(int errCode, String msg) {
                device[0] = "error " + errCode + " " + msg;
            }
        });
        TestEnv.waitFor("device_init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device[0] != null;
            }
        });
        assertEquals(device[0], UserManager.getInstance().getSessionKey());
    }

    private LoginResponse login(String account, String password) {
        Recorder<LoginResponse> rec = new Recorder<LoginResponse>(mGame);
        mClient.loginByPassword(account, password, rec);
        return rec.await().result;
    }

    /** A new user logged in and kept as the SDK keeps a login. */
    private int loginNewUser() {
        int uid = mServer.createUser(null, "pw1234");
        // buildUserInfo keeps the login response the way the SDK stores a login, so later
        // fetchUserInfo calls run as that user.
        LoginManager.buildUserInfo(mGame, "", login(String.valueOf(uid), "pw1234"));
        return uid;
    }

    @Test
    public void loginByPasswordRightAndWrong() {
        // The password contains a space and an &; the wrong one is the same text cut at the &, so
        // the two differ only if the full value reaches the server.
        int uid = mServer.createUser(null, "right pw&1");

        LoginResponse ok = login(String.valueOf(uid), "right pw&1");
        assertEquals(uid, ok.uid);
        assertEquals(uid, mServer.uidOfToken(ok.userToken));

        Recorder<LoginResponse> wrong = new Recorder<LoginResponse>(mGame);
        mClient.loginByPassword(String.valueOf(uid), "right pw", wrong);
        assertEquals("0 账号或密码错误", wrong.await().outcome());
    }

    @Test
    public void secondVerifyReplacesTheAnswerOrEndsInAnError() {
        final int uid = mServer.createUser(null, "pw1234");
        mServer.setSecondVerify(uid, true, true);
        final boolean[] offMainThread = new boolean[1];
        Recorder<LoginResponse> verified = new Recorder<LoginResponse>(mGame) {
            @Override
            protected String handleVerify(LoginResponse state) {
                // Waits for the page (here played at once), so never on the main thread.
                offMainThread[0] = Looper.myLooper() != Looper.getMainLooper();
                // The value returned here replaces the login answer; the assertion below checks it
                // is a token for the same uid.
                return mServer.submitSecondVerify(state.ticket, "pw1234");
            }
        };
        mClient.loginByPassword(String.valueOf(uid), "pw1234", verified);
        assertEquals(uid, mServer.uidOfToken(verified.await().result.userToken));
        assertTrue(offMainThread[0]);

        mServer.setSecondVerify(uid, true, true);
        Recorder<LoginResponse> cancelled = new Recorder<LoginResponse>(mGame);
        mClient.loginByPassword(String.valueOf(uid), "pw1234", cancelled);
        // Without a handleVerify override the login ends as an error carrying the cancel text.
        assertEquals("0 " + text("mumu_sdk_webview_verify_cancel_confirm"), cancelled.await().outcome());
    }

    @Test
    public void invalidTokenAsksToLogInAgainThenLogsOut() {
        loginNewUser();
        // The server drops the session (as when the account logs out elsewhere); the SDK still holds it.
        Recorder<BaseResponse> elsewhere = new Recorder<BaseResponse>(mGame);
        mClient.logout(elsewhere);
        assertEquals("success", elsewhere.await().outcome());
        final int[] logout = new int[1];
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
            }

            @Override
            public void onLogout(int code) {
                logout[0] = code;
            }
        });

        Recorder<UserInfoResponse> info = new Recorder<UserInfoResponse>(mGame);
        mClient.fetchUserInfo(1, info);
        TestEnv.waitFor("the relogin dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Confirming the relogin dialog triggers the logout; idle lets the resulting work run
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        // The original request gets neither a success nor an error, only the relogin path.
        assertNull(info.result);
        assertNull(info.errorCode);
        assertEquals(205, logout[0]);
        assertTrue(TextUtils.isEmpty(UserManager.getInstance().getAccessToken()));
        Intent next = TestEnv.nextStarted();
        assertEquals("com.obbedex.services.activity.LaunchActivity", next.getComponent().getClassName());
        // The logout clears the access token and starts LaunchActivity with launch_type 1.
        assertEquals(1, next.getIntExtra("launch_type", 0));
    }

    private String dispatch(int code, String msg) {
        Recorder<BaseResponse> rec = new Recorder<BaseResponse>(mGame);
        // Bypasses the network: the parsed response goes straight to onFinish; msg is spliced into
        // the JSON unescaped, so callers pass plain text without quotes or backslashes.
        rec.onFinish(JsonMapper.fromJson("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}", BaseResponse.class));
        TestEnv.idle();
        return rec.outcome();
    }

    private String text(String name) {
        return mGame.getString(ResourceHelper.getResourceId("string", name));
    }

    private static void setReinitCount(int count) throws Exception {
        // sReInitTimes is a private static counter reached by reflection; being static, it carries
        // over between calls in the same process.
        Field field = ActivityResultCallback.class.getDeclaredField("sReInitTimes");
        field.setAccessible(true);
        field.setInt(null, count);
    }

    @Test
    public void activityResultCallbackCodeTable() throws Exception {
        // These codes count as success; the next group ends in onError with code 0 and the
        // server's message.
        for (int code : new int[]{0, 1302, 2101, 2102, 3002}) {
            assertEquals("success", dispatch(code, "m"));
        }
        for (int code : new int[]{1001, 1002, 5001, 5006, 2001, 4011}) {
            assertEquals(code + "", "0 m", dispatch(code, "m"));
        }
        // 1301 and 4012 keep their own code; 4010 keeps its code but drops the message; an unknown
        // code with an empty message falls back to mumu_sdk_unknown_error.
        assertEquals("1301 m", dispatch(1301, "m"));
        assertEquals("4010 ", dispatch(4010, "m"));
        assertEquals("4012 m", dispatch(4012, "m"));
        assertEquals("0 " + text("mumu_sdk_unknown_error"), dispatch(1234, ""));
        // No server answers: the transport's failure reaches onError too.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            Recorder<ConfigResponse> failed = new Recorder<ConfigResponse>(mGame);
            mClient.fetchUserAgreement(failed);
            assertEquals("0 " + text("mumu_sdk_login_error_connect_server_fialed"), failed.await().outcome());
        } finally {
            System.setProperty(ServerConfig.SERVER_PROPERTY, mServer.origin());
        }

        // 1006-1008 drop the device session and ask for a new init, at most 3 times a process;
        // 1007 and 1008 also make a new client id, which the client sends from then on.
        setReinitCount(0);
        try {
            String ci = UserManager.getInstance().getClientId();
            // First re-init: the session key is gone and a new client id appears in the common
            // query string.
            assertEquals("init", dispatch(1007, "m"));
            assertNull(UserManager.getInstance().getSessionKey());
            String newCi = UserManager.getInstance().getClientId();
            assertNotEquals(ci, newCi);
            assertTrue(mClient.getCommonQueryString().contains("&ci=" + newCi + "&"));
            assertEquals("init", dispatch(1006, "m"));
            assertEquals("init", dispatch(1008, "m"));
            // The fourth request finds the three allowed re-inits used and falls back to a plain
            // error with code 0.
            assertEquals("0 m", dispatch(1006, "m"));
        } finally {
            setReinitCount(0);
        }
    }

    @Test
    public void apiCallbackHandsOnOnlyCodeZeroOnTheUiThread() {
        final Object[] got = new Object[2];
        // Not logged in: user/info answers 4001, which ApiCallback shows as a toast.
        UserManager.getInstance().logoutAll();
        ApiCallback<UserInfoResponse> callback = new ApiCallback<UserInfoResponse>(mGame) {
            @Override
            public void handleResult(UserInfoResponse result) {
                got[0] = result;
                got[1] = Looper.myLooper();
            }
        };
        // handleResult is not called for the failed request; the toast text below is all the
        // player sees.
        mClient.fetchUserInfo(1, callback);
        TestEnv.waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);

        int uid = loginNewUser();
        // The same callback object is reused once a user is logged in, and this time handleResult
        // runs on the main looper with that user's info.
        mClient.fetchUserInfo(1, callback);
        TestEnv.waitFor("user/info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertEquals(uid, ((UserInfoResponse) got[0]).getUid());
        assertSame(Looper.getMainLooper(), got[1]);
    }

    @Test
    public void initStoresTheServiceConfigOnceADeviceSessionExists() {
        mServer.setServiceConfig(120, 30, "QQ 12345", "link", "http://help.example/cs");
        try {
            TestEnv.initSdk();
            TestEnv.waitFor("the stored config", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The init request fetches the service config; polling for the stored upload
                    // interval shows when it has been saved.
                    return MuMuPrefs.getUploadInterval(TestEnv.APP_ID) == 120L;
                }
            });
            assertEquals("QQ 12345", ServiceConfigLoader.getFooterHelpInfo());
            assertEquals("http://help.example/cs", ServiceConfigLoader.getCustomerServiceInfo());
            // The event report interval of 30 is stored as 30000, that is multiplied by 1000.
            assertEquals(30000L, MuMuPrefs.getEventReportInterval(TestEnv.APP_ID));
        } finally {
            // Reset in finally, even when an assertion fails, so later inits do not pick up these
            // values.
            mServer.setServiceConfig(300, 60, "", "", "");
        }
    }
}
