/*
 * A clickable text option whose text size is set through UiScale at 16 in both constructors.
 * setOption then adds or removes a right-hand chevron and maps a no-argument callback onto the
 * view's click listener. The chevron is a private Drawable that strokes two lines in the text
 * colour read when setOption runs, so a later text colour change does not recolour an arrow
 * already attached.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.external.hex.UiScale;

/**
 * A text link under the login form ("other ways to sign in", "skip", ...) with an optional arrow
 * on its right. A tap runs its callback. Its text takes UiScale units, like the login card it sits in.
 */
public class MuMuSdkLoginOptionTv extends TextView {

    public MuMuSdkLoginOptionTv(Context context) {
        super(context);
        UiScale.setScaledTextSize(this, 16);
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs) {
        super(context, attrs);
        UiScale.setScaledTextSize(this, 16);
    }

    public void setOption(boolean showArrow, final OptionCallback callback) {
        if (showArrow) {
            Drawable arrow = new ArrowDrawable(getCurrentTextColor());
            // The arrow is 60% of the text size in pixels. For example, 40px text gives a 24px
            // square with 12px padding between the text and the arrow.
            int size = (int) (getTextSize() * 0.6f);
            arrow.setBounds(0, 0, size, size);
            setCompoundDrawablePadding(size / 2);
            // setCompoundDrawables uses the bounds already on the drawable, which is why they are
            // set just above.
            setCompoundDrawables(null, null, arrow, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
        // A null callback clears any listener from an earlier call, so taps then run nothing.
        if (callback == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }

    public interface OptionCallback {
        void onClick();
    }

    /** A right-pointing chevron drawn in the text colour. */
    private static class ArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ArrowDrawable(int color) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            // The stroke is a sixth of the box width but never under 1px, so a 24px box gets a 4px
            // stroke.
            paint.setStrokeWidth(Math.max(1f, w / 6f));
            // The three points form a right-pointing chevron: 30% across near the top, 70% across
            // at mid height, then 30% across near the bottom, all offset from the bounds' top-left
            // corner.
            Path path = new Path();
            path.moveTo(getBounds().left + w * 0.3f, getBounds().top + h * 0.1f);
            path.lineTo(getBounds().left + w * 0.7f, getBounds().top + h * 0.5f);
            path.lineTo(getBounds().left + w * 0.3f, getBounds().top + h * 0.9f);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the stroke is painted and the rest of the
            // bounds stays clear.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
