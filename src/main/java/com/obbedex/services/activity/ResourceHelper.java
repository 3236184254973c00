/*
 * Looks up resource ids by type and name in the application's package, using static state. init
 * stores the application context and package name the first time it gets a non-null context. Later
 * calls keep those values until reset clears them.
 */
package com.obbedex.services.activity;

import android.content.Context;

import com.obbedex.services.external.hex.ErrorLogger;

/*
   #ResourceHelper
   this class help find resource id
*/
public class ResourceHelper {

    private static Context appContext;

    private static String packageName;

    private static ResourceHelper instance;


    private ResourceHelper(Context context) {
        if(context == null) {
            return;
        } else {
            this.initContext(context);
        }
    }

    /**
     * Not synchronized with init or reset. Before init, or after reset, appContext is null; the
     * resulting exception is logged and 0 is returned, the same value getIdentifier gives for an
     * unknown name.
     */
    public static final int getResourceId(String type, String name) {
        try {
            return appContext.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 0;
        }
    }

    public static void reset() {
        synchronized(ResourceHelper.class) {
            instance = null;
            appContext = null;
            packageName = null;
        }
    }

    public static void init(Context context) {
        synchronized(ResourceHelper.class) {
            if(instance == null) {
                instance = new ResourceHelper(context);
            } else {
                instance.initContext(context);
            }
        }
    }

    /**
     * The first non-null context wins: once both fields are set, later contexts are ignored. Only
     * the application context is stored, never the caller's own context.
     */
    private void initContext(Context context) {
        if(context == null) {
            return;
        } else if(appContext != null && packageName != null) {
            return;
        } else {
            appContext = context.getApplicationContext();
            packageName = context.getPackageName();
        }
    }
}
