/*
 * Draws a scroll bar that reads scroll range, extent and offset from a bound MuMuListView to place
 * its thumb. On a drag it asks the list to scroll by a derived pixel amount. bind registers this
 * bar with the list through setScrollBar and unregisters it from a different earlier list. Both
 * drawing and touch first check canScroll, so with no list, no adapter, or content that fits, the
 * bar draws nothing and declines touches.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scroll bar drawn beside a MuMuListView: a track over the full height and a thumb at the list's
 * scroll position. It draws nothing while the list fits. Dragging it scrolls the list; the scroll
 * rate scales how far the list moves per pixel dragged.
 */
public class MuMuVerticalScrollBar extends View {
    private MuMuListView listView;
    private Drawable track;
    private Drawable thumb;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Multiplier on the drag-to-scroll conversion; at 1 the thumb follows the finger.
     */
    private float scrollRate = 1f;
    /**
     * Y of the previous touch event, so each move scrolls by the change since the last event.
     */
    private float lastY;

    public MuMuVerticalScrollBar(Context context) {
        this(context, null);
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = (int) (4 * density);
        thumbHeight = (int) (40 * density);
        track = new ColorDrawable(0x22000000);
        thumb = new ColorDrawable(0x88000000);
    }

    public void bind(MuMuListView listView) {
        // Unlinks only when a different list is bound, so binding the same list again keeps its
        // link.
        if (this.listView != null && this.listView != listView) {
            this.listView.setScrollBar(null);
        }
        this.listView = listView;
        if (listView != null) {
            listView.setScrollBar(this);
        }
        invalidate();
    }

    public void setStyle(int width, int height, int trackDrawable, int thumbDrawable) {
        if (trackDrawable != 0) {
            // mutate keeps the alpha change below from reaching other users of the same resource
            // drawable.
            track = getResources().getDrawable(trackDrawable).mutate();
            // Alpha 80 out of 255 fades a custom track.
            track.setAlpha(80);
        }
        if (thumbDrawable != 0) {
            thumb = getResources().getDrawable(thumbDrawable);
        }
        setSize(width, height);
    }

    public void setScrollRate(float rate) {
        scrollRate = rate;
    }

    public void setSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
        invalidate();
    }

    private boolean canScroll() {
        // Scrolling is possible only when the total range is larger than the visible extent.
        return listView != null && listView.getAdapter() != null && listView.getScrollRange() > listView.getScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canScroll()) {
            return;
        }
        // Track and thumb share thumbWidth and are centred horizontally in the view.
        int left = (getWidth() - thumbWidth) / 2;
        int trackHeight = getHeight();
        track.setBounds(left, 0, left + thumbWidth, trackHeight);
        track.draw(canvas);
        // Travel is how far the thumb's top can move. A thumb taller than the view gives 0 travel
        // and stays at the top.
        int travel = Math.max(0, trackHeight - thumbHeight);
        int range = listView.getScrollRange() - listView.getScrollExtent();
        // The offset maps linearly onto travel: travel 200, range 1000 and offset 250 give top 50.
        // The long cast keeps travel times offset from overflowing an int.
        int top = range > 0 ? (int) ((long) travel * listView.getScrollOffset() / range) : 0;
        // Clamped in case the offset falls outside 0 to range.
        top = Math.max(0, Math.min(travel, top));
        thumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int travel = Math.max(1, getHeight() - thumbHeight);
                int range = listView.getScrollRange() - listView.getScrollExtent();
                // This inverts the drawing mapping and then applies scrollRate. With range 1000
                // and travel 200, a 10px drag scrolls the list 50px. Travel is floored at 1 to
                // avoid dividing by zero, and the int cast drops fractions.
                int dy = (int) ((event.getY() - lastY) * range / travel * scrollRate);
                // Updated on every move, even when dy rounds to 0, so sub-pixel remainders are
                // dropped rather than added up.
                lastY = event.getY();
                if (dy != 0) {
                    listView.scrollListBy(dy);
                    invalidate();
                }
                return true;
            // Up and cancel are also consumed, so they do not pass to views beneath.
            default:
                return true;
        }
    }
}
