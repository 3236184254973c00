/*
 * Static helpers shared by the account screens, with no state beyond constants. Sizes go through
 * getScaledDimension, which prepares UiScale and turns a design size into pixels;
 * setupEditTextLayout uses it to size an input row, its text and its code button. Click helpers
 * wrap a plain view listener around a callback, and the debounced ones compare the elapsed time
 * with a time the listener supplies. Most helpers that take a view return quietly when it is null.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.MuMuEditTextLayout;

/**
 * Static UI helpers for the login and account screens: context and screen size, sizes scaled by
 * UiScale, layout params, visibility, clicks, keyboard and input listeners.
 */
public class ContextUtils {

    /** Design sizes in UiScale units; getScaledDimension turns them into pixels. */
    public static final int INPUT_HEIGHT = 36;
    public static final int TEXT_SIZE = 14;
    public static final int CAPTCHA_BUTTON_WIDTH = 100;
    public static final int SMS_BUTTON_WIDTH = 100;
    public static final int BUTTON_TOP_PADDING = 20;
    public static final int BUTTON_PADDING_TOP = 20;
    public static final int INPUT_MARGIN_TOP = 11;
    public static final int INPUT_TEXT_SIZE = 14;
    public static final int INPUT_PADDING_LEFT = 12;

    /** Clicks sooner than this after the reference time are ignored. */
    private static final long CLICK_GUARD_MS = 500L;

    private ContextUtils() {
    }

    /**
     * Used by setOnClickCallback. It receives no view, so one callback can serve several views.
     */
    public interface ClickCallback {
        void onClick();
    }

    /**
     * Carries no text, so implementations read the field themselves when they need its value.
     */
    public interface OnInputChangedListener {
        void onInputChanged();
    }

    /**
     * A click that only counts once the guard time has passed since a reference time (the
     * creation of the screen). Subclasses override the pair they use: onDebouncedClick with
     * getLastClickTime, or onJump with getStartTime.
     */
    public abstract static class DebouncedClickListener {
        /**
         * The default does nothing, so a subclass that only overrides onJump ignores debounced
         * clicks.
         */
        public void onDebouncedClick() {
        }

        /**
         * Must be in SystemClock.elapsedRealtime units. The default 0 lets every click through
         * once the device has been up longer than the guard.
         */
        public long getLastClickTime() {
            return 0L;
        }

        public void onJump() {
        }

        /**
         * Same time base as getLastClickTime. It is read by setupJumpLink, not by
         * setDebouncedClickListener.
         */
        public long getStartTime() {
            return 0L;
        }
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        // Walks the chain of wrappers; for example, a themed wrapper around an activity returns
        // that activity.
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (current instanceof ContextWrapper) {
                Context base = ((ContextWrapper) current).getBaseContext();
                // A wrapper whose base is itself would loop forever, so the walk stops there.
                if (base == current) {
                    return null;
                }
                current = base;
            } else {
                // A context that is neither an activity nor a wrapper ends the search with null.
                return null;
            }
        }
        return null;
    }

    public static int getScreenWidth(Context context) {
        // Read from the resources' current display metrics, so the value follows the current
        // orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * A design size in pixels. compact selects the smaller variant (nine tenths) used by the
     * compact layouts.
     */
    public static int getScaledDimension(Context context, int size, boolean compact) {
        // Called every time so the scale is ready before scaleToPixels, whichever helper runs
        // first.
        UiScale.initScale(context);
        // Example: size 14 with compact gives round(12.6) = 13 design units, and size 36 gives
        // round(32.4) = 32.
        int design = compact ? Math.round(size * 0.9F) : size;
        return UiScale.scaleToPixels(design);
    }

    /**
     * Sets the size on the view's existing params (new ones if it has none) and returns them.
     */
    public static ViewGroup.LayoutParams applyLayoutParams(View view, int width, int height) {
        // Existing params keep their subclass and margins; only the width and height change.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params again is what makes the view lay itself out at the new size.
        view.setLayoutParams(params);
        return params;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setOnClickCallback(View view, final ClickCallback callback) {
        if (view == null) {
            return;
        }
        // Replaces any click listener already on the view. A null callback leaves the view
        // clickable but doing nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    public static void resetClickable(View view) {
        if (view != null) {
            view.setClickable(true);
        }
    }

    public static void setDebouncedClickListener(View view, final DebouncedClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // The helper never records click times. The subclass must update what getLastClickTime
        // returns; otherwise the guard is always measured from the same moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with a reference of 10000 ms, a click at 10300 is ignored and a click
                // at 10500 passes.
                if (SystemClock.elapsedRealtime() - listener.getLastClickTime() >= CLICK_GUARD_MS) {
                    listener.onDebouncedClick();
                }
            }
        });
    }

    public static void setupJumpLink(TextView view, final DebouncedClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within half a second of getStartTime are dropped. Later taps pass for as
                // long as the start time stays the same.
                if (SystemClock.elapsedRealtime() - listener.getStartTime() >= CLICK_GUARD_MS) {
                    listener.onJump();
                }
            }
        });
    }

    public static void hideKeyboard(TextView view) {
        if (view == null) {
            return;
        }
        // Uses the view's window token, so it closes the keyboard only for the window the view is
        // attached to.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void clearFocus(TextView view) {
        if (view == null) {
            return;
        }
        // clearFocus alone does not close the keyboard, so the keyboard is hidden as a separate
        // step after focus is dropped.
        view.clearFocus();
        hideKeyboard(view);
    }

    public static void addInputListener(EditText editText, final OnInputChangedListener listener) {
        if (editText == null || listener == null) {
            return;
        }
        // Each call adds another watcher, so calling this twice on one field fires the listener
        // twice per edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including text set from code, not only after typing.
                listener.onInputChanged();
            }
        });
    }

    /**
     * Scaled height for the field row and text size for its input; a captcha row also gets the
     * scaled width of its code button.
     */
    public static void setupEditTextLayout(MuMuEditTextLayout layout, Context context, boolean isCaptcha) {
        if (layout == null || context == null) {
            return;
        }
        // Always the full-size variant; compact is never used for input rows.
        int height = getScaledDimension(context, INPUT_HEIGHT, false);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Without params, the row's height is left unchanged while the text and button are still
        // sized.
        if (params != null) {
            params.height = height;
            layout.setLayoutParams(params);
        }
        View input = layout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
        // Uses COMPLEX_UNIT_PX because the scaled value is already in pixels; the default sp unit
        // would scale it a second time.
        if (input instanceof TextView) {
            ((TextView) input).setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimension(context, INPUT_TEXT_SIZE, false));
        }
        if (isCaptcha) {
            View button = layout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
            if (button != null) {
                // Only the width is scaled. The button keeps its own height, or fills the row when
                // it has no params.
                applyLayoutParams(button, getScaledDimension(context, SMS_BUTTON_WIDTH, false), button.getLayoutParams() != null
                        ? button.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
