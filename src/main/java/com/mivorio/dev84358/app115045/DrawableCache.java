package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;

/**
 * Store of drawables keyed by an int icon id, used by ImageLoader and LoaderRunnable.
 */
public interface DrawableCache {
    boolean contains(int i);

    Drawable get(int i);

    void put(int i, Drawable drawable);
}
