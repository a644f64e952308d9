/*
 * Turns each pinch factor into a scale for ImageViewTouch. It multiplies the view's field c by the
 * factor, clamps the result to the range 0.9 to max zoom, passes it with the pinch centre to a,
 * and stores it back in c.
 */
package com.mivorio.dev84358.app115045;

final class ScaleListener implements OnScaleListener
{
    final ImageViewTouch view;

    ScaleListener(final ImageViewTouch view)
    {
        this.view = view;
    }

    @Override
    public final boolean onScale(float scale, float centerX, float centerY)
    {
        this.view.f = true;

        // For example, c 2 and factor 1.5 give 3, which max zoom may then cap.
        float w = this.view.c * scale;
        float targetScale = Math.min(view.getMaxZoom(), Math.max(w, 0.9f));
        this.view.a(targetScale, centerX, centerY);
        this.view.c = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9f));
        this.view.e = 1;

        view.invalidate();
        return true;
    }
}
