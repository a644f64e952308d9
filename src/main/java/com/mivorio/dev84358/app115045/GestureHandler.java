/*
 * Receives GestureDetector callbacks for an ImageViewTouch and forwards them to the view. A double
 * tap computes a new scale, clamps it and stores it in the view's field c. Scrolls and flings pass
 * negated distances or a third of the velocity to the view. A long press and a single tap become
 * the view's long click and click.
 */
package com.mivorio.dev84358.app115045;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
    final ImageViewTouch view;

    GestureHandler(final ImageViewTouch view)
    {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent ev)
    {
        final float scale = this.view.getScale();

        final float targetScale = this.view.a(scale, this.view.getMaxZoom());
        // The value from a is clamped to the range 0.9 to max zoom; with max zoom 3, a result of 4
        // becomes 3 and 0.5 becomes 0.9.
        final float targetScale2 = Math.min(this.view.getMaxZoom(), Math.max(targetScale, 0.9f));
        this.view.c = targetScale2;

        this.view.a(targetScale2, ev.getX(), ev.getY(), 200f);

        view.invalidate();
        return super.onDoubleTap(ev);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // GestureDetector can pass a null first event; returning false reports the scroll as not
        // consumed.
        if (e1 == null || e2 == null)
        {
            return false;
        }
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
        {
            return false;
        }
        if (this.view.t.a())
        {
            return false;
        }
        // Only a scale of exactly 1 (a float equality) skips panning; any other scale, above or
        // below 1, pans.
        if (this.view.getScale() == 1f)
        {
            return false;
        }

        // GestureDetector reports scroll distance as the previous position minus the current one,
        // the reverse of finger movement, so both values are negated.
        this.view.c(-distanceX, -distanceY);
        this.view.invalidate();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e1 == null || e2 == null)
        {
            return false;
        }
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
        {
            return false;
        }
        if (this.view.t.a())
        {
            return false;
        }

        // Velocity is in pixels per second and divided by 3, so a 1500 px/s fling passes 500.
        this.view.e(velocityX / 3, velocityY / 3);
        this.view.invalidate();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {
        super.onLongPress(e);

        // ScaleListener sets f to true on every scale step, so a long press after a pinch is
        // ignored while f stays true.
        if (!this.view.f)
        {
            this.view.performLongClick();
            ImageViewTouch.b();
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e)
    {
        // True means a click listener handled the tap; otherwise the superclass result is
        // returned.
        if (this.view.performClick())
        {
            return true;
        }
        return super.onSingleTapConfirmed(e);
    }
}
