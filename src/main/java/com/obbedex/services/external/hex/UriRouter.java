package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;

import java.util.HashMap;
import java.util.List;

public class UriRouter {
    public static Uri appendFromParam(Uri uri, String str) {
        if (uri == null || str == null) {
            return uri;
        }
        try {
            String queryParameter = uri.getQueryParameter("from");
            if (queryParameter != null && queryParameter.equals(str)) {
                return uri;
            }
            Uri.Builder buildUpon = uri.buildUpon();
            buildUpon.appendQueryParameter("from", str);
            return buildUpon.build();
        } catch (Exception e) {
            e.printStackTrace();
            return uri;
        }
    }

    public static void openAccountCenter(Context context) {
        if (context != null) {
            try {
                String url = MumuApiClient.getInstance().getUserAgreementUrl();
                ErrorLogger.debug(new Object[]{url});
                H5ActivityDelegate.launchUrl(context, url);
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    public static void openStoreLink(Context context, Uri uri, String str) {
        try {
            if (DeviceChecker.isStoreInstalled()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.obbedex.store");
                intent.setFlags(268435456);
                intent.setData(appendFromParam(uri, str));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleWebviewLink(Context context, Uri uri, String str, String str2) {
        if (uri != null && str != null && str.equals("webview")) {
            String url = uri.getQueryParameter("url");
            // Only the SDK server's own pages open in the SDK's web container.
            if (MumuApiClient.getInstance().isSdkPageUrl(url)) {
                openInBrowser(context, url);
            }
        }
    }

    public static void routeByType(Context context, Uri uri, String str, HashMap<String, String> hashMap) {
        if (uri != null && str != null) {
            List<String> pathSegments = uri.getPathSegments();
            String str2 = null;
            if (!(pathSegments == null || pathSegments.isEmpty())) {
                str2 = pathSegments.get(0);
            }
            String queryParameter = uri.getQueryParameter("from");
            if (!(hashMap == null || queryParameter != null)) {
                queryParameter = hashMap.get("from");
            }
            char c = 65535;
            int hashCode = str.hashCode();
            if (hashCode != 113722) {
                if (hashCode != 109770977) {
                    if (hashCode == 1336193813 && str.equals("emulator")) {
                        c = 0;
                    }
                } else if (str.equals("store")) {
                    c = 1;
                }
            } else if (str.equals("sdk")) {
                c = 2;
            }
            switch (c) {
                case 0:
                    routeAction(context, str2, queryParameter);
                    return;
                case 1:
                    break;
                case 2:
                    handleWebviewLink(context, uri, str2, queryParameter);
                    return;
                default:
                    return;
            }
            openStoreLink(context, uri, queryParameter);
        }
    }

    public static void routeUri(Context context, Uri uri, HashMap<String, String> hashMap) {
        if (uri != null) {
            try {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (scheme != null) {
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
                            String queryParameter = uri.getQueryParameter("mumuweb");
                            openUrl(context, uri.toString(), queryParameter);
                            return;
                        case 2:
                            routeByType(context, uri, host, hashMap);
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

    public static void openFeedbackPage(Context context, String str) {
        if (context == null) {
            return;
        }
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
            if (DeviceInfo.getEmulatorVersion().isEmpty()) {
                if (ImeSupport.isImeSupported()) {
                    DeviceChecker.openLinks(new String[]{"https://help.example/sdkhelp"});
                } else {
                    DeviceChecker.openWebPage(context, "https://help.example/sdkhelp");
                }
            } else if (DeviceInfo.isVersionAtLeast("3.8.29", true)) {
                DeviceChecker.openFeedback(context, DeviceChecker.buildFeedbackUrl(str, true), uid, token, vipLevel);
            } else {
                DeviceChecker.openLinks(new String[]{"https://help.example/sdkhelp"});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    public static void openUrl(Context context, String str, String str2) {
        if (context != null && str != null) {
            try {
                Object obj = (str2 == null || "2".equals(str2)) ? 1 : null;
                if (obj == null) {
                    DeviceChecker.openWebPage(context, str);
                } else if (DeviceInfo.getEmulatorVersion().isEmpty()) {
                    if (ImeSupport.isImeSupported()) {
                        DeviceChecker.openLinks(new String[]{str});
                    } else {
                        DeviceChecker.openWebPage(context, str);
                    }
                } else {
                    DeviceChecker.openLinks(new String[]{str});
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    public static void routeUrl(Context context, String str, HashMap<String, String> hashMap) {
        if (str != null) {
            try {
                Uri parse = Uri.parse(str);
                if (parse != null) {
                    routeUri(context, parse, hashMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openInBrowser(Context context, String str) {
        try {
            if (ClientFeatureFlags.isLifecycleViewDisabled()) {
                H5ActivityDelegate.launchUrl(context, str);
            } else {
                LaunchLifecycleView.launch(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void routeAction(Context context, String str, String str2) {
        if (str != null && str.equals("feedback")) {
            openFeedbackPage(context, str2);
        }
    }
}
