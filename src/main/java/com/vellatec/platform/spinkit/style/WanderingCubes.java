/*
 * Draws two squares that travel clockwise around the edges of the bounds, half a lap apart. A
 * repeating 0-to-1 animator with a linear interpolator drives them, and each of its updates
 * invalidates the drawable so that draw runs again. draw reads the animator's fraction and passes
 * it to drawCube twice: once as it is and once shifted by 0.5 modulo 1. drawCube maps the fraction
 * onto one of the four edges. start, stop and isRunning act on the same animator, so the squares
 * only move after start.
 */
package com.vellatec.platform.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Loading spinner: two small squares wander around the edges of the bounds, opposite each other.
 */
public class WanderingCubes extends Drawable implements Animatable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * draw reads this animator's fraction, and start, stop and isRunning also act on it. One run
     * sweeps from 0 to 1 in 1800 ms, which is one lap.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);

    public WanderingCubes() {
        mPaint.setColor(0xFF1E88E5);
        mAnimator.setDuration(1800);
        // The animator repeats until stop cancels it. The linear interpolator keeps the speed
        // constant along every edge.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every animation frame requests a redraw. Without this call, draw would only run
                // when something else invalidates the drawable.
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Each square's side is a quarter of the shorter bound. For example, 100x80 bounds give
        // squares of 20.
        float size = Math.min(bounds.width(), bounds.height()) / 4f;
        float fraction = mAnimator.getAnimatedFraction();
        drawCube(canvas, bounds, size, fraction);
        // The second square stays half a lap ahead, so it is on the opposite edge. For example, a
        // fraction of 0.7 places it at 0.2.
        drawCube(canvas, bounds, size, (fraction + 0.5f) % 1f);
    }

    /**
     * One lap is the four edges, clockwise from the top left corner.
     */
    private void drawCube(Canvas canvas, Rect bounds, float size, float fraction) {
        // travelX and travelY are how far the square's top left corner can move while the whole
        // square stays inside the bounds.
        float travelX = bounds.width() - size;
        float travelY = bounds.height() - size;
        // edge runs from 0 to 4: the whole part picks the side and the fractional part gives the
        // progress along it. For example, a fraction of 0.6 gives edge 2.4, on the bottom side,
        // with x = 0.6 * travelX.
        float edge = fraction * 4;
        float x;
        float y;
        if (edge < 1) {
            x = edge * travelX;
            y = 0;
        } else if (edge < 2) {
            x = travelX;
            y = (edge - 1) * travelY;
        } else if (edge < 3) {
            // The bottom and left edges count down (3 - edge, 4 - edge). This keeps the motion
            // clockwise, with each edge ending at the corner where the next one begins.
            x = (3 - edge) * travelX;
            y = travelY;
        } else {
            x = 0;
            y = (4 - edge) * travelY;
        }
        canvas.drawRect(bounds.left + x, bounds.top + y, bounds.left + x + size, bounds.top + y + size, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The squares cover only part of the bounds, and setAlpha can lower their alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The check lets start be called repeatedly without touching an animator that is already
        // started.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling ends the update callbacks, so no further redraws are requested.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
