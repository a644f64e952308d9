/*
 * Runnable that changes a view's scale linearly from startScale over duration milliseconds. Each
 * frame passes the current scale and the fixed centre to the view's a, then posts itself to view.k
 * until the elapsed time reaches duration.
 */
package com.mivorio.dev84358.app115045;

final class ScaleAnimation implements Runnable
{
    final ImageViewTouchBase view;
    final float duration;
    final long startTime;
    final float startScale;
    final float deltaScale;
    final float centerX;
    final float centerY;

    ScaleAnimation(final ImageViewTouchBase view,
                   final float duration,
                   final long startTime,
                   final float startScale,
                   final float deltaScale,
                   final float centerX,
                   final float centerY)
    {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void run()
    {
        // Elapsed time is capped at duration, so the last frame lands exactly on startScale +
        // deltaScale * duration.
        final float currentMs = Math.min(
                duration,
                System.currentTimeMillis() - this.startTime);

        // deltaScale is a per-millisecond rate; start 1, delta 0.005 and duration 200 give 1.5 at
        // 100 ms and 2 at the end.
        final float newScale = (this.startScale + this.deltaScale * currentMs);
        view.a(newScale, this.centerX, this.centerY);

        // The frame where currentMs equals duration is not reposted, which ends the animation.
        if (currentMs < duration)
        {
            view.k.post(this);
        }
    }
}
