/*
 * Exposes the ListView's protected scroll measures to a MuMuVerticalScrollBar in the same package,
 * and asks that bar to redraw whenever the list scrolls or lays out its rows.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that keeps a bound MuMuVerticalScrollBar in step with its scroll position.
 */
public class MuMuListView extends ListView {
    private MuMuVerticalScrollBar scrollBar;

    public MuMuListView(Context context) {
        super(context);
    }

    public MuMuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setScrollBar(MuMuVerticalScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        // The built-in bar is off while a custom bar is bound, and it comes back when the bar is
        // unbound with null.
        setVerticalScrollBarEnabled(scrollBar == null);
    }

    /**
     * Package-private so the bound scroll bar can read the list's protected offset, range and
     * extent.
     */
    int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    int getScrollRange() {
        return computeVerticalScrollRange();
    }

    int getScrollExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollBar != null) {
            scrollBar.invalidate();
        }
    }

    @Override
    protected void layoutChildren() {
        // Redraws after layout as well, because adding or removing rows changes the range without
        // any scroll.
        super.layoutChildren();
        if (scrollBar != null) {
            scrollBar.invalidate();
        }
    }
}
