/*
 * Runnable that moves a view by targetX and targetY over 500 ms, eased by Easing.easeOutCubic.
 * Each frame passes the view's d only the change since the previous frame, then posts itself to
 * view.k. On the last frame, it reads getCenter$70520eee and passes that rect's left and top to c
 * if either is non-zero.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.RectF;

final class ZoomAnimation implements Runnable
{
    final ImageViewTouchBase view;
    final float DURATION;
    final long startTime;
    final float targetX;
    final float targetY;
    float lastX;
    float lastY;

    ZoomAnimation(final ImageViewTouchBase view,
                  final long startTime,
                  final float targetX,
                  final float targetY)
    {
        this.view = view;
        this.DURATION = 500;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        // Starting at 0 makes the first frame's move equal to the whole eased offset so far.
        this.lastX = 0;
        this.lastY = 0;
    }

    @Override
    public final void run()
    {
        long now = System.currentTimeMillis();
        // Capping at DURATION makes the last frame use exactly 500 ms.
        final float currentMs = Math.min(DURATION, now - startTime);
        float currentX = Easing.easeOutCubic(currentMs, this.targetX, DURATION);
        float currentY = Easing.easeOutCubic(currentMs, this.targetY, DURATION);
        // The eased values are cumulative, and only their change is passed, so the moves add up to
        // the final eased value; offsets of 30 then 55 give moves of 30 and 25.
        view.d(currentX - this.lastX, currentY - this.lastY);
        this.lastX = currentX;
        this.lastY = currentY;

        if (currentMs < DURATION)
        {
            view.k.post(this);
        } else
        {
            final RectF centerRect = view.getCenter$70520eee();
            // After the move, a non-zero left or top from the centre rect leads to one more call
            // to c with those values.
            if (centerRect.left != 0 || centerRect.top != 0)
            {
                view.c(centerRect.left, centerRect.top);
            }
        }
    }
}
