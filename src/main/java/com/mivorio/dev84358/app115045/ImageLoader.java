package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the shared state for loading icons from the activity_000_icons typed array. That state is
 * a request queue, a drawable cache, a Handler bound to the constructing thread's looper for
 * delivery, and a loader thread running LoaderRunnable. The context and the TypedArray are held
 * only weakly, so LoaderRunnable calls reloadIcons to get the array again after it is collected.
 */
public final class ImageLoader {
    final Handler handler = new Handler();
    final LoaderRunnable loaderTask = new LoaderRunnable(this, (byte) 0);
    final DrawableCache cache;
    /**
     * Raw list of LoaderRequest objects. LoaderRunnable removes from index 0, so requests are
     * served in the order they were added.
     */
    final ArrayList queue;
    WeakReference contextRef = null;
    WeakReference iconsRef = null;
    private int iconArrayId = 0;
    Thread loaderThread = new Thread(this.loaderTask);

    ImageLoader(DrawableCache drawableCache, Context context) {
        this.cache = drawableCache;
        this.queue = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Does nothing when no array was obtained or the array has already been collected.
     */
    public final void recycleIcons() {
        TypedArray typedArray;
        if (this.iconsRef != null) {
            typedArray = (TypedArray) this.iconsRef.get();
        } else {
            typedArray = null;
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            // Uses iconArrayId, so a reload reads the same resource that the constructor opened.
            this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }
    }
}
