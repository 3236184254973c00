/*
 * Every public form passes into post, which drops empty text and any case with no resolvable
 * context before building the toast inside a Runnable. That Runnable runs inline when the caller
 * is already on the main looper. Styled toasts replace the view with a padded, rounded TextView
 * and centre it, while plain ones keep the system look and position. Failures while building or
 * showing are sent to ErrorLogger rather than thrown.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ErrorLogger;

/**
 * Short toasts. Callers run on any thread (network callbacks included), so the toast is posted to
 * the main looper. The context-less forms use the last context given to any form, else the current
 * application. Error and success toasts differ from plain ones only in their colour.
 */
public class ToastUtil {
    /**
     * The style matters only in the branch at post time: PLAIN skips the custom view.
     */
    private static final int STYLE_PLAIN = 0;
    private static final int STYLE_ERROR = 1;
    private static final int STYLE_SUCCESS = 2;

    /**
     * Holds an application context whenever one is available, so keeping it in a static field does
     * not hold on to an activity.
     */
    private static Context sContext;
    /**
     * Created at class load against the main looper, so any thread can post through it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        // Resource forms resolve the string on the calling thread. A 0 id or a failed lookup gives
        // null, which post then drops without showing anything.
        show(null, getText(null, resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        post(context, text, duration, STYLE_PLAIN);
    }

    public static void showError(String text) {
        post(null, text, Toast.LENGTH_SHORT, STYLE_ERROR);
    }

    public static void showError(int resId) {
        post(null, getText(null, resId), Toast.LENGTH_SHORT, STYLE_ERROR);
    }

    public static void showError(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT, STYLE_ERROR);
    }

    public static void showSuccess(String text) {
        post(null, text, Toast.LENGTH_SHORT, STYLE_SUCCESS);
    }

    public static void showSuccess(int resId) {
        post(null, getText(null, resId), Toast.LENGTH_SHORT, STYLE_SUCCESS);
    }

    public static void showSuccess(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT, STYLE_SUCCESS);
    }

    private static String getText(Context context, int resId) {
        Context ctx = getContext(context);
        if (ctx == null || resId == 0) {
            return null;
        }
        try {
            return ctx.getString(resId);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    private static Context getContext(Context context) {
        if (context != null) {
            // Each explicit context overwrites the stored one, so the latest caller's application
            // context is the one kept.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return sContext;
        }
        if (sContext == null) {
            try {
                // Calls the platform's ActivityThread.currentApplication through reflection to get
                // the running application when no context was ever passed. Any failure is logged
                // and leaves sContext null, so the toast is skipped.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return sContext;
    }

    private static void post(Context context, final String text, final int duration, final int style) {
        // Null or empty text returns before any context work, so no context is stored either.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context ctx = getContext(context);
        if (ctx == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(ctx, text, duration);
                    if (style != STYLE_PLAIN) {
                        TextView view = new TextView(ctx);
                        view.setText(text);
                        view.setTextColor(Color.WHITE);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // The 12dp padding is converted by hand from density, with half that
                        // vertically, and the corner radius is half the padding. At density 3 this
                        // gives 36px sides, 18px top and bottom, and an 18px radius.
                        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
                        view.setPadding(pad, pad / 2, pad, pad / 2);
                        GradientDrawable bg = new GradientDrawable();
                        bg.setCornerRadius(pad / 2f);
                        // A named colour resource is used when found; the literal is only the
                        // fallback for a missing name.
                        bg.setColor(getColor(ctx, style == STYLE_ERROR ? "mumu_sdk_global_scarlet" : "mumu_sdk_global_brand",
                                style == STYLE_ERROR ? 0xFFD93025 : 0xFF1E8E3E));
                        view.setBackgroundDrawable(bg);
                        // setView replaces the standard toast layout, which is why text, colour
                        // and background are all set here.
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        };
        // On the main thread the toast shows at once instead of waiting in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    private static int getColor(Context ctx, String name, int fallback) {
        int id = ResourceHelper.getResourceId("color", name);
        // ResourceHelper returns 0 for an unknown name, and the fallback colour is used in that
        // case.
        if (id == 0) {
            return fallback;
        }
        return ctx.getResources().getColor(id);
    }
}
