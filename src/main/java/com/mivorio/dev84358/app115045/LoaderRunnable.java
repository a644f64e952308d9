package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Body of ImageLoader's loader thread, which drains the queue front to back. An icon already in
 * the cache is served through a DeliverCachedTask. Otherwise the drawable is decoded from the
 * icons TypedArray, stored in the cache, and delivered through a DeliverDrawableTask. Both
 * deliveries go through the loader's handler, so callbacks run on the handler's thread, not on
 * this one.
 */
final class LoaderRunnable implements Runnable {
    final ImageLoader loader;

    private LoaderRunnable(ImageLoader loader) {
        this.loader = loader;
    }

    LoaderRunnable(ImageLoader loader, byte unused) {
        this(loader);
    }

    @Override
    public final void run() {
        // Synchronizing on this runnable lets only one run drain the queue at a time; run returns
        // once the queue is empty.
        synchronized (this) {
            while (this.loader.queue.size() > 0) {
                LoaderRequest request = (LoaderRequest) this.loader.queue.remove(0);
                if (request != null) {
                    // A cache entry counts only if get also returns non-null. With
                    // LruDrawableCache, get gives null once the context is gone, so the icon is
                    // decoded again.
                    if (!this.loader.cache.contains(request.iconId) || this.loader.cache.get(request.iconId) == null) {
                        Context context = null;
                        if (this.loader.contextRef != null) {
                            context = (Context) this.loader.contextRef.get();
                        }
                        TypedArray array = null;
                        if (this.loader.iconsRef != null) {
                            array = (TypedArray) this.loader.iconsRef.get();
                        }
                        // A collected array is obtained again from the context's resources.
                        // Without a context the request is dropped with no callback.
                        if (array == null && context != null) {
                            this.loader.reloadIcons(context.getResources());
                            if (this.loader.iconsRef != null) {
                                array = (TypedArray) this.loader.iconsRef.get();
                            }
                        }
                        // The id must be non-negative, below 16777215 and below the array length.
                        // For example, with 20 icons, id 20 or -1 is skipped and the callback
                        // never fires.
                        if (context != null && array != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < array.length()) {
                            try {
                                Drawable drawable = array.getDrawable(request.iconId);
                                if (drawable != null) {
                                    this.loader.cache.put(request.iconId, drawable);
                                    this.loader.handler.post(new DeliverDrawableTask(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    } else {
                        this.loader.handler.post(new DeliverCachedTask(this, request));
                    }
                }
            }
        }
    }
}
