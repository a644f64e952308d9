package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;

/**
 * Posted to ImageLoader's handler when a requested icon is already cached. When run, it reads the
 * cache again by icon id and hands the drawable to the request's callback. Nothing is delivered if
 * the callback is null or if the cache now returns null, for example when LruDrawableCache has
 * lost its context.
 */
final class DeliverCachedTask implements Runnable {
    final LoaderRunnable loaderTask;
    final LoaderRequest request;

    DeliverCachedTask(LoaderRunnable loaderRunnable, LoaderRequest request) {
        this.loaderTask = loaderRunnable;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable drawable = this.loaderTask.loader.cache.get(this.request.iconId);
            if (drawable != null) {
                this.request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
