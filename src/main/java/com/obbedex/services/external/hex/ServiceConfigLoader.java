/*
 * Fetches the service configuration from the server when a session exists and writes it to the
 * preference store off the main thread. The two getters read back the stored help and
 * customer-service text for the current app id. A successful reply is applied on the store model's
 * postIO runner when a model is given, and otherwise on a new thread. Requests with no session,
 * error replies and replies without a config block change nothing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.ActivityInitializer;
import com.obbedex.services.core.ActivityStoreModel;

public class ServiceConfigLoader {
    public static String getFooterHelpInfo() {
        return MuMuPrefs.getFooterHelpInfo(UserManager.getAppId());
    }

    public static String getCustomerServiceInfo() {
        return MuMuPrefs.getCustomerServiceInfo(UserManager.getAppId());
    }

    public static void fetchServiceConfig(Activity activity, ActivityStoreModel storeModel) {
        // Without a session key no request is sent and the stored values stay as they are.
        if (UserManager.getInstance().getSessionKey() == null) {

        } else {
            MumuApiClient.getInstance().fetchServiceConfig(new ResponseCallback<ServiceConfigResponse>(activity) {
                // Errors are ignored, so the previously stored configuration stays in effect.
                public void onError(int code, String message) {
                }

                public void onSuccess(final ServiceConfigResponse response) {
                    if (response != null && response.config != null) {
                        if (storeModel != null) {
                            storeModel.postIO(new Runnable() {
                                public void run() {
                                    ServiceConfigLoader.applyServiceConfig(response);
                                }
                            });
                        } else {
                            new Thread() {
                                public void run() {
                                    ServiceConfigLoader.applyServiceConfig(response);
                                }
                            }.start();
                        }

                    }
                }
            });
        }

    }

    private static void applyServiceConfig(ServiceConfigResponse response) {
        if (response != null && response.config != null) {
            try {
                // The app id is read when the config is applied, so the values are stored under
                // whichever app id is current at that moment.
                String appId = UserManager.getAppId();
                String customerService = null;
                long interval = 0L;
                if (response.config != null) {
                    MuMuPrefs.setFooterHelpInfo(appId, response.config.contacts);
                    if (response.config.feedback != null) {
                        customerService = response.config.feedback.content;
                    }
                    // Converted to milliseconds in long arithmetic, so a large value does not
                    // overflow int; for example 30 becomes 30000.
                    interval = response.config.eventReportInterval * 1000L;
                }

                // When the reply has no feedback content, the fixed default address below is
                // stored in its place.
                if (customerService != null) {
                    MuMuPrefs.setCustomerServiceInfo(appId, customerService);
                } else {
                    MuMuPrefs.setCustomerServiceInfo(appId, "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&wp=1");
                }

                // A zero or negative interval leaves both the stored value and
                // ActivityInitializer's setting unchanged.
                if (interval > 0) {
                    MuMuPrefs.setEventReportInterval(appId, interval);
                    ActivityInitializer.setEventReportInterval(interval);
                }
                // Stored exactly as received, with no unit conversion, and written even when it is
                // 0.
                MuMuPrefs.setUploadInterval(appId, response.onlineInterval);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }
}
