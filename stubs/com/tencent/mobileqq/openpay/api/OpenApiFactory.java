// Stand-in for the QQ wallet pay app SDK (com.tencent.mobileqq.openpay): the factory of the API
// object. The stand-in API looks for an installed QQ app and, if one is there, starts it with the
// pay request; it never throws at SDK init.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite"};

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return "pay".equals(apiName) && findQqPackage() != null;
            }

            @Override
            public boolean execApi(PayApi api) {
                String pkg = findQqPackage();
                if (pkg == null || api == null || !api.checkParams()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://wallet/open_pay?" + api.toQuery()));
                intent.setPackage(pkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            private String findQqPackage() {
                if (context == null) {
                    return null;
                }
                PackageManager pm = context.getPackageManager();
                for (String pkg : QQ_PACKAGES) {
                    try {
                        pm.getPackageInfo(pkg, 0);
                        return pkg;
                    } catch (Exception e) {
                        // not installed
                    }
                }
                return null;
            }
        };
    }
}
