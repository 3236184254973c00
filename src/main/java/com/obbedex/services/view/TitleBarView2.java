/*
 * Extends TitleBarBase for UiScale-sized bars and offers two modes for the centre: a title with an
 * optional logo, or a pair of tabs. setTitle and setTabs each hide the other mode. Tab taps go
 * through LeftCallback or RightCallback, whose boolean answer decides whether the selection moves;
 * setTabEnabled is the one place that changes selection and tab colours. At the end edge, a phone
 * sign-in link and a close button share one row, each shown by passing a callback and hidden by
 * passing null, and wrap adapts ContextUtils.ClickCallback into click listeners.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.UiScale;

/**
 * Title bar of the login pages: back on the left, a title with a logo or two tabs in the middle, a
 * link to the phone sign-in page and a close button on the right. Buttons show once a callback is
 * given; a null back callback hides back.
 */
public class TitleBarView2 extends TitleBarBase {
    private LinearLayout tabsView;
    private TextView leftTab;
    private TextView rightTab;
    private TextView rightView;
    private TextView closeView;
    private LeftCallback leftCallback;
    private RightCallback rightCallback;

    public TitleBarView2(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Sized by UiScale like the card the bar sits in (the dialog and its form take UiScale
        // units), so that the bar leaves the form its room on every screen.
        setMinimumHeight(UiScale.scaleToPixels(56));
        UiScale.setScaledTextSize(titleView, 22);
        titleView.setCompoundDrawablePadding(UiScale.scaleToPixels(8));
        // Restyles the back button with UiScale padding and text size to match the rest of this
        // bar, replacing the dp padding set by makeButton.
        scale(backView, 18);

        tabsView = new LinearLayout(context);
        tabsView.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until setTabs is called; the title shows by default.
        tabsView.setVisibility(GONE);
        leftTab = makeTab(context);
        rightTab = makeTab(context);
        tabsView.addView(leftTab);
        tabsView.addView(rightTab);
        addView(tabsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already selected does nothing and skips the callback.
                // Otherwise the callback can refuse by returning false, and with no callback the
                // tab switches directly.
                if (!leftTab.isSelected() && (leftCallback == null || leftCallback.onClick())) {
                    setTabEnabled(true);
                }
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightTab.isSelected() && (rightCallback == null || rightCallback.onClick())) {
                    setTabEnabled(false);
                }
            }
        });

        // The link sits left of close, and takes its place while close is hidden.
        LinearLayout rightButtons = new LinearLayout(context);
        rightButtons.setOrientation(LinearLayout.HORIZONTAL);
        rightView = makeButton(context, "mumu_sdk_sign_in_with_phone");
        closeView = makeButton(context, "mumu_sdk_title_close");
        scale(rightView, 18);
        scale(closeView, 18);
        rightButtons.addView(rightView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightButtons.addView(closeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rightButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private static void scale(TextView view, int textSize) {
        // UiScale padding of 12 on both sides replaces the dp padding set by makeButton.
        view.setPadding(UiScale.scaleToPixels(12), 0, UiScale.scaleToPixels(12), 0);
        UiScale.setScaledTextSize(view, textSize);
    }

    private TextView makeTab(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        scale(tab, 20);
        tab.setCompoundDrawablePadding(UiScale.scaleToPixels(6));
        return tab;
    }

    /**
     * The callback is captured as given; every caller below checks for null before wrapping.
     */
    private static View.OnClickListener wrap(final ContextUtils.ClickCallback callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        };
    }

    /**
     * Title text with a logo on its left; width and height size the logo in pixels, -1 keeps its
     * own size.
     */
    public void setTitle(int stringRes, int drawableRes, int width, int height) {
        tabsView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        // Both 0 and -1 mean keep the current text. The same values for drawableRes leave logo
        // null, which clears the logo.
        if (stringRes != 0 && stringRes != -1) {
            titleView.setText(stringRes);
        }
        Drawable logo = null;
        if (drawableRes != 0 && drawableRes != -1) {
            logo = getResources().getDrawable(drawableRes);
            // Each side falls back to the intrinsic size on its own. For example, width 48 and
            // height -1 on a 64x32 logo give a 48x32 box.
            logo.setBounds(0, 0, width != -1 ? width : logo.getIntrinsicWidth(),
                    height != -1 ? height : logo.getIntrinsicHeight());
        }
        // Passing null here removes a logo left from an earlier call.
        titleView.setCompoundDrawables(logo, null, null, null);
    }

    public void setOnCloseClick(ContextUtils.ClickCallback callback) {
        if (callback == null) {
            closeView.setVisibility(GONE);
            return;
        }
        closeView.setOnClickListener(wrap(callback));
        closeView.setVisibility(VISIBLE);
    }

    /**
     * Hides close but keeps its listener, so setOnCloseClick with a callback can show it again.
     */
    public void hideCloseButton() {
        closeView.setVisibility(GONE);
    }

    public void setOnBackClick(ContextUtils.ClickCallback callback) {
        if (callback == null) {
            backView.setVisibility(GONE);
            return;
        }
        backView.setOnClickListener(wrap(callback));
        backView.setVisibility(VISIBLE);
    }

    /**
     * Only visibility changes; the listener stays whatever setOnBackClick last set.
     */
    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces the title with two tabs (an icon whose state list follows selection, then the text).
     */
    public void setTabs(int leftText, int leftDrawable, int rightText, int rightDrawable) {
        // Tabs take the title's place; the title text is kept for a later setTitle.
        titleView.setVisibility(GONE);
        tabsView.setVisibility(VISIBLE);
        leftTab.setText(leftText);
        rightTab.setText(rightText);
        setTabIcon(leftTab, leftDrawable);
        setTabIcon(rightTab, rightDrawable);
        // Selects the left tab without calling any callback, so a page that calls setTabs starts
        // on the left tab.
        setTabEnabled(true);
    }

    private void setTabIcon(TextView tab, int drawableRes) {
        // A 0 resource clears the tab's icon. Icons are drawn as 24 UiScale units square.
        Drawable icon = drawableRes != 0 ? getResources().getDrawable(drawableRes) : null;
        if (icon != null) {
            icon.setBounds(0, 0, UiScale.scaleToPixels(24), UiScale.scaleToPixels(24));
        }
        tab.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * A tap on a tab asks its callback; a false answer keeps the current tab. The left (password)
     * tab is opened at once through its callback.
     */
    public void setTabListeners(LeftCallback left, RightCallback right) {
        leftCallback = left;
        rightCallback = right;
        // Unlike a tap, registering runs the left callback at once, even when the left tab is
        // already selected. A false answer leaves the selection as it was.
        if (left == null || left.onClick()) {
            setTabEnabled(true);
        }
    }

    /**
     * Marks the left (password) tab selected when true, the right tab when false, without asking
     * the callbacks: a page calls this once it has switched itself.
     */
    public void setTabEnabled(boolean leftSelected) {
        leftTab.setSelected(leftSelected);
        rightTab.setSelected(!leftSelected);
        // Text colour marks the selected tab, while icons follow the selected state, so their
        // drawables can be state lists.
        leftTab.setTextColor(leftSelected ? 0xFF1A73E8 : 0xFF666666);
        rightTab.setTextColor(leftSelected ? 0xFF666666 : 0xFF1A73E8);
    }

    public boolean isPasswordTabShowing() {
        // Tabs must be showing, so a bar in title mode answers false even if the left tab was
        // selected earlier.
        return tabsView.getVisibility() == VISIBLE && leftTab.isSelected();
    }

    public void setRightClickListener(ContextUtils.ClickCallback callback) {
        // Null hides the link but leaves its old listener attached. A callback replaces the
        // listener and shows the link.
        if (callback == null) {
            rightView.setVisibility(GONE);
            return;
        }
        rightView.setOnClickListener(wrap(callback));
        rightView.setVisibility(VISIBLE);
    }

    public interface LeftCallback {
        boolean onClick();
    }

    public interface RightCallback {
        boolean onClick();
    }
}
