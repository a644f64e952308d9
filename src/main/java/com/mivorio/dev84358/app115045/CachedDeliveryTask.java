/*
 * Runnable that LoadWorker posts when a request's URL is already cached; when run, it reads the
 * bitmap from the loader's cache again and passes it to the callback as a BitmapDrawable.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDeliveryTask implements Runnable
{
    final LoadWorker worker;
    final LoadRequest request;

    CachedDeliveryTask(final LoadWorker worker, final LoadRequest request)
    {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run()
    {
        if (this.request.callback != null)
        {
            final Bitmap bitmap = this.worker.loader.cache.get2(this.request.url);
            // get2 can return null here even though the worker saw a bitmap, for example when
            // MemoryImageCache's soft reference was cleared in between; then nothing is delivered.
            if (bitmap != null)
            {
                this.request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
            }
        }
    }
}
