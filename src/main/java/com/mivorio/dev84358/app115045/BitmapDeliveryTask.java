/*
 * Runnable that LoadWorker posts to the loader's Handler after a download succeeds; it hands the
 * bitmap to the request's callback as a BitmapDrawable.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapDeliveryTask implements Runnable
{
    final LoadWorker worker;
    final LoadRequest request;
    final Bitmap bitmap;

    BitmapDeliveryTask(final LoadWorker worker, final LoadRequest request, final Bitmap bitmap)
    {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        // A request without a callback is dropped, though the worker has already cached the
        // bitmap.
        if (this.request.callback != null)
        {
            this.request.callback.onDrawableLoaded(new BitmapDrawable(this.bitmap));
        }
    }
}
