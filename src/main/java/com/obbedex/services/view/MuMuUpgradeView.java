/*
 * A vertical layout built in code that puts a horizontal progress bar on a 0 to 100 scale above a
 * line of text. setState decides whether the bar is visible from an UpgradeFragment.UpgradeState.
 * setProgress and setProgressText update the number and text on their own, whatever the current
 * state is.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.external.hex.UpgradeFragment;

/**
 * Download progress of an upgrade: a bar and a line of text. The bar shows while downloading or
 * paused, and is full when done.
 */
public class MuMuUpgradeView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView progressText;

    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets setProgress take a percentage directly.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressText = new TextView(context);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        progressText.setTextColor(0xFF333333);
        addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(UpgradeFragment.UpgradeState state) {
        // A null state leaves the bar exactly as it was.
        if (state == null) {
            return;
        }
        switch (state) {
            case DOWNLOAD:
            case PAUSE:
                progressBar.setVisibility(VISIBLE);
                break;
            // DONE forces the bar full, whatever percent was last given.
            case DONE:
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                break;
            // Any other state hides the bar with GONE, so the text line moves up into its space.
            default:
                progressBar.setVisibility(GONE);
                break;
        }
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    /**
     * The percent is measured against the bar's max of 100. The text is replaced even while the
     * bar is hidden.
     */
    public void setProgress(int percent, String text) {
        progressBar.setProgress(percent);
        progressText.setText(text);
    }
}
