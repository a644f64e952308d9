package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;

/**
 * Posted to ImageLoader's handler after the loader thread decodes an icon. This way the new
 * drawable reaches the request's callback on the handler's thread rather than the loader thread. A
 * null callback drops the result.
 */
final class DeliverDrawableTask implements Runnable {
    final Drawable drawable;
    final LoaderRunnable loaderTask;
    final LoaderRequest request;

    DeliverDrawableTask(LoaderRunnable loaderRunnable, LoaderRequest request, Drawable drawable) {
        this.loaderTask = loaderRunnable;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
