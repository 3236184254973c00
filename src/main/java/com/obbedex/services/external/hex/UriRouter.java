/*
 * Turns URLs and URIs into navigation. routeUrl parses a string; routeUri then sends http and
 * https to openUrl, and the "mumu" scheme to routeByType with the host as type. routeByType sends
 * "emulator" to routeAction, "store" to the store app and "sdk" to the webview handler. The
 * feedback path gathers login credentials before opening a page. Nearly every entry point catches
 * all exceptions and logs them, so a bad link ends silently.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;

import java.util.HashMap;
import java.util.List;

public class UriRouter {
    /**
     * Adds from unless the URI already has exactly that value. A different existing value is kept
     * and a second one appended. Example: "x?from=a" with "b" becomes "x?from=a&from=b".
     */
    public static Uri appendFromParam(Uri uri, String from) {
        if (uri == null || from == null) {
            return uri;
        }
        try {
            String queryParameter = uri.getQueryParameter("from");
            if (queryParameter != null && queryParameter.equals(from)) {
                return uri;
            }
            Uri.Builder buildUpon = uri.buildUpon();
            buildUpon.appendQueryParameter("from", from);
            return buildUpon.build();
        } catch (Exception e) {
            e.printStackTrace();
            return uri;
        }
    }

    public static void openAccountCenter(Context context) {
        if (context != null) {
            try {
                // Failures in getting the URL or launching it are logged, not thrown.
                String url = MumuApiClient.getInstance().getUserAgreementUrl();
                ErrorLogger.debug(new Object[]{url});
                H5ActivityDelegate.launchUrl(context, url);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    public static void openStoreLink(Context context, Uri uri, String from) {
        try {
            // Does nothing when the store app is absent. The intent is pinned to that package, and
            // it needs FLAG_ACTIVITY_NEW_TASK when context is not an Activity.
            if (DeviceChecker.isStoreInstalled()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.obbedex.store");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(appendFromParam(uri, from));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleWebviewLink(Context context, Uri uri, String path, String from) {
        if (uri != null && path != null && path.equals("webview")) {
            String url = uri.getQueryParameter("url");
            // Only the SDK server's own pages open in the SDK's web container.
            if (MumuApiClient.getInstance().isSdkPageUrl(url)) {
                openInBrowser(context, url);
            }
        }
    }

    public static void routeByType(Context context, Uri uri, String type, HashMap<String, String> params) {
        if (uri != null && type != null) {
            List<String> pathSegments = uri.getPathSegments();
            String path = null;
            if (!(pathSegments == null || pathSegments.isEmpty())) {
                path = pathSegments.get(0);
            }
            String queryParameter = uri.getQueryParameter("from");
            // The URI's own from value wins, and params only fills in when the URI has none.
            if (!(params == null || queryParameter != null)) {
                queryParameter = params.get("from");
            }
            // c starts at a value no case matches. Each hash constant is paired with an equals
            // check on a literal, so only an exact type string selects a branch.
            char c = 65535;
            int hashCode = type.hashCode();
            if (hashCode != 113722) {
                if (hashCode != 109770977) {
                    if (hashCode == 1336193813 && type.equals("emulator")) {
                        c = 0;
                    }
                } else if (type.equals("store")) {
                    c = 1;
                }
            } else if (type.equals("sdk")) {
                c = 2;
            }
            switch (c) {
                case 0:
                    routeAction(context, path, queryParameter);
                    return;
                case 1:
                    // "store" leaves the switch and reaches openStoreLink below; every other case
                    // returns.
                    break;
                case 2:
                    handleWebviewLink(context, uri, path, queryParameter);
                    return;
                default:
                    return;
            }
            openStoreLink(context, uri, queryParameter);
        }
    }

    public static void routeUri(Context context, Uri uri, HashMap<String, String> params) {
        if (uri != null) {
            try {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (scheme != null) {
                    // Same hash-then-equals dispatch as routeByType. An unknown scheme, or a null
                    // one, does nothing.
                    char c = 65535;
                    int hashCode = scheme.hashCode();
                    if (hashCode != 3213448) {
                        if (hashCode != 3363152) {
                            if (hashCode == 99617003 && scheme.equals("https")) {
                                c = 1;
                            }
                        } else if (scheme.equals("mumu")) {
                            c = 2;
                        }
                    } else if (scheme.equals("http")) {
                        c = 0;
                    }
                    switch (c) {
                        case 0:
                        case 1:
                            // The "mumuweb" query value becomes openUrl's open mode.
                            String queryParameter = uri.getQueryParameter("mumuweb");
                            openUrl(context, uri.toString(), queryParameter);
                            return;
                        case 2:
                            routeByType(context, uri, host, params);
                            return;
                        default:
                            return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openFeedbackPage(Context context, String from) {
        if (context == null) {
            return;
        }
        // Defaults of uid 0, null token and VIP level -1 are sent when there is no login session
        // or no profile.
        int uid = 0;
        try {
            int vipLevel = -1;
            String token = null;
            LoginSession account = UserManager.getInstance().getLoginAccount();
            if (account != null) {
                int accountUid = account.getUid();
                uid = account.getUid();
                try {
                    String platformToken = account.getPlatformToken();
                    // When the session has no platform token, the shared-login record for the same
                    // uid is tried. Errors here are logged and do not stop the page from opening.
                    if (platformToken == null) {
                        LoginAccount loginAccount = ShareLoginManager.INSTANCE.getByUserId(uid);
                        if (loginAccount != null) {
                            platformToken = loginAccount.getPlatformToken();
                        }
                    }
                    if (platformToken != null) {
                        token = new TokenCipher().encrypt(platformToken);
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
                UserProfile user = UserManager.getInstance().getPayUserByUid(accountUid);
                if (user != null) {
                    VipInfo info = user.getVipInfo();
                    if (info != null) {
                        vipLevel = info.getLevel();
                    }
                }
            }
            // An empty emulator version sends the user to the help page, via openLinks or
            // openWebPage depending on ImeSupport. An emulator host at or above "3.8.29" gets the
            // feedback page with uid, token and VIP level. Older hosts get only the help link.
            if (DeviceInfo.getEmulatorVersion().isEmpty()) {
                if (ImeSupport.isImeSupported()) {
                    DeviceChecker.openLinks(new String[]{"https://help.example/sdkhelp"});
                } else {
                    DeviceChecker.openWebPage(context, "https://help.example/sdkhelp");
                }
            } else if (DeviceInfo.isVersionAtLeast("3.8.29", true)) {
                DeviceChecker.openFeedback(context, DeviceChecker.buildFeedbackUrl(from, true), uid, token, vipLevel);
            } else {
                DeviceChecker.openLinks(new String[]{"https://help.example/sdkhelp"});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    public static void openUrl(Context context, String url, String openMode) {
        if (context != null && url != null) {
            try {
                // defaultMode is non-null only for a null or "2" mode. Example: "?mumuweb=1" goes
                // straight to openWebPage, while no parameter uses the host-dependent choice
                // below.
                Object defaultMode = (openMode == null || "2".equals(openMode)) ? 1 : null;
                if (defaultMode == null) {
                    DeviceChecker.openWebPage(context, url);
                } else if (DeviceInfo.getEmulatorVersion().isEmpty()) {
                    if (ImeSupport.isImeSupported()) {
                        DeviceChecker.openLinks(new String[]{url});
                    } else {
                        DeviceChecker.openWebPage(context, url);
                    }
                } else {
                    DeviceChecker.openLinks(new String[]{url});
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    public static void routeUrl(Context context, String url, HashMap<String, String> params) {
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    routeUri(context, uri, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openInBrowser(Context context, String url) {
        try {
            // The feature flag picks the H5 activity, which takes the context, or
            // LaunchLifecycleView, which takes only the URL.
            if (ClientFeatureFlags.isLifecycleViewDisabled()) {
                H5ActivityDelegate.launchUrl(context, url);
            } else {
                LaunchLifecycleView.launch(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void routeAction(Context context, String action, String from) {
        // Only "feedback" is recognized; any other action, including null, is ignored.
        if (action != null && action.equals("feedback")) {
            openFeedbackPage(context, from);
        }
    }
}
