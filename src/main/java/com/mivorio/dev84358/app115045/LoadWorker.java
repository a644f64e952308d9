/*
 * Runnable that drains ImageLoader2's pending list on a background thread, oldest request first. A
 * cached URL gets a CachedDeliveryTask; any other URL is downloaded, cached and delivered through
 * a BitmapDeliveryTask posted to the loader's Handler. When the list is empty, it clears the
 * loader's draining flag under the list lock and ends.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;

final class LoadWorker implements Runnable
{
    final ImageLoader2 loader;

    LoadWorker(final ImageLoader2 loader)
    {
        this.loader = loader;
    }

    @Override
    public final void run()
    {
        synchronized (this)
        {
            while (true)
            {
                final LoadRequest request;
                synchronized (loader.pendingRequests)
                {
                    // draining is cleared inside the same lock that loadDrawable holds while
                    // adding, so a request added afterwards starts a new thread instead of waiting
                    // unseen.
                    if (loader.pendingRequests.isEmpty())
                    {
                        loader.draining = false;
                        break;
                    }
                    request = loader.pendingRequests.remove(0);
                }
                // The request is handled outside the list lock, so loadDrawable can keep queueing
                // while a download runs.
                if (loader.cache.contains(request.url) && loader.cache.get2(request.url) != null)
                {
                    loader.mainHandler.post(new CachedDeliveryTask(this, request));
                } else
                {
                    final Bitmap bitmap = BitmapDownloader.download(request.url);
                    // When download gives null, nothing is cached and the callback is never
                    // called.
                    if (bitmap != null)
                    {
                        loader.cache.put(request.url, bitmap);
                        loader.mainHandler.post(new BitmapDeliveryTask(this, request, bitmap));
                    }
                }
            }
        }
    }
}
