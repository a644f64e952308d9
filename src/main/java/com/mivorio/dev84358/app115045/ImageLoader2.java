package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Returns a cached drawable at once, or queues the URL for one background worker that delivers
 * through the callback on the handler's thread.
 */
public class ImageLoader2
{
    public static ImageLoader2 create()
    {
        return new ImageLoader2(new MemoryImageCache());
    }

    final ImageCache cache;
    /**
     * Handler() binds to the looper of the thread that constructs the loader.
     */
    final Handler mainHandler = new Handler();
    final ArrayList<LoadRequest> pendingRequests;
    /** Whether a worker will still take requests from the list; both are guarded by the list. */
    boolean draining;
    private final LoadWorker loaderWorker = new LoadWorker(this);
    private Thread workerThread;

    private static final String TAG = ImageLoader2.class.getName();

    private ImageLoader2(ImageCache cache)
    {
        this.workerThread = new Thread(this.loaderWorker);
        this.cache = cache;
        this.pendingRequests = new ArrayList<LoadRequest>();
    }

    /**
     * Returns null when the bitmap is not cached or has been reclaimed; the callback receives it
     * later instead.
     */
    public final Drawable loadDrawable(String url, DrawableCallback2 cb)
    {
        if (this.cache.contains(url))
        {
            final Bitmap bitmap = this.cache.get2(url);
            if (bitmap != null)
            {
                return new BitmapDrawable(bitmap);
            }
        }

        final LoadRequest request = new LoadRequest(this);
        request.url = url;
        request.callback = cb;
        synchronized (this.pendingRequests)
        {
            this.pendingRequests.add(request);

            // A Thread can be started only once, so a finished worker is replaced by a new Thread
            // over the same runnable. A draining worker picks up the request from the shared list;
            // one that found the list empty takes no more, even while its thread is still ending.
            if (!this.draining)
            {
                this.draining = true;
                if (this.workerThread.getState() != Thread.State.NEW)
                {
                    this.workerThread = new Thread(this.loaderWorker);
                }
                this.workerThread.start();
            }
        }
        return null;
    }
}
