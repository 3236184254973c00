/*
 * Keeps at most one floating ball for the whole process and moves it to whichever activity last
 * called attach or show. attach builds a full-screen container holding a hidden ball and adds it
 * to the activity's content view, show makes the ball visible, and hide removes it.
 * FloatingView.dismiss clears the manager's mFloatingView itself, because the inner class shares
 * the manager's state. A click records the activity in mOpenedFrom and opens the user-center page,
 * and later clicks do nothing until setActivity(null) or hide clears that field.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.H5ActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.ErrorLogger;

/**
 * The floating ball over the game activity after login. A click opens the user center
 * (H5LaunchActivity, action "user_center"); the ball ignores clicks while a page it opened is
 * up, until that page clears it with setActivity(null).
 */
public class FloatingBallManager {

    /**
     * Ball side in dp; the constructor multiplies it by the display density, so at density 2.0 the
     * ball is 96 by 96 pixels.
     */
    private static final int BALL_SIZE_DP = 48;

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile FloatingBallManager sInstance;

    private FloatingView mFloatingView;
    /**
     * Set on a ball click before the page launches; while it is non-null, onBallClick returns at
     * once.
     */
    private Activity mOpenedFrom;

    public static FloatingBallManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatingBallManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingBallManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Puts a (hidden) ball into the activity's content, replacing a ball in another activity.
     */
    public void attach(Activity activity) {
        // A ball already inside this same activity and still attached is kept as it is. Any other
        // ball is dismissed first, which also sets mFloatingView to null, so a failure below
        // leaves no ball at all.
        if (activity == null) {
            return;
        }
        if (mFloatingView != null) {
            if (mFloatingView.getContainer().getContext() == activity && mFloatingView.getContainer().getParent() != null) {
                return;
            }
            mFloatingView.dismiss();
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            ErrorLogger.warn("FloatingBallManager", "no content view to attach the ball to");
            return;
        }
        FloatingView view = new FloatingView(activity);
        // The container fills the content view but has no click listener, so touches outside the
        // ball reach the views underneath.
        content.addView(view.getContainer(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFloatingView = view;
    }

    public void show(Activity activity) {
        // Goes through attach, so calling show twice on one activity reuses the same ball. If
        // attach found no content view, mFloatingView stays null and nothing is shown.
        attach(activity);
        if (mFloatingView != null) {
            mFloatingView.getView().setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mFloatingView != null) {
            mFloatingView.dismiss();
        }
        // Cleared here too, so a ball shown again later answers clicks even if the page never
        // called setActivity(null).
        mOpenedFrom = null;
    }

    /**
     * The activity a page was opened from by the ball; null once that page is gone.
     */
    public void setActivity(Activity activity) {
        mOpenedFrom = activity;
    }

    public FloatingView getFloatingView() {
        return mFloatingView;
    }

    private void onBallClick(Activity activity) {
        if (mOpenedFrom != null) {
            return;
        }
        // Recorded before the launch, so a second tap that arrives before the page opens is
        // already ignored.
        mOpenedFrom = activity;
        H5ActivityDelegate.launchAction(activity, "user_center");
    }

    /**
     * Non-static inner class, so it reads and clears the enclosing manager's mFloatingView.
     */
    public class FloatingView {
        private final RelativeLayout mContainer;
        private final ImageView mBall;

        FloatingView(final Activity activity) {
            mContainer = new RelativeLayout(activity);
            mBall = new ImageView(activity);
            int size = (int) (BALL_SIZE_DP * activity.getResources().getDisplayMetrics().density);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(Color.WHITE);
            mBall.setBackgroundDrawable(background);
            // With no such drawable the id is 0 and the ball stays a plain white circle.
            int logo = ResourceHelper.getResourceId("drawable", "mumu_sdk_logo2");
            if (logo != 0) {
                mBall.setImageResource(logo);
            }
            mBall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Starts hidden; only show makes it visible.
            mBall.setVisibility(View.GONE);
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBallClick(activity);
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            // Pinned to the left edge of the screen-sized container and centered vertically.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mContainer.addView(mBall, params);
        }

        public RelativeLayout getContainer() {
            return mContainer;
        }

        public View getView() {
            return mBall;
        }

        /**
         * Removes the ball from its activity; the manager forgets it.
         */
        public void dismiss() {
            ViewParent parent = mContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mContainer);
            }
            // Only clears the manager's reference while it still points to this view, so
            // dismissing an old, replaced ball leaves the current one tracked.
            if (mFloatingView == this) {
                mFloatingView = null;
            }
        }
    }
}
