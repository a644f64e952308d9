package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;

/**
 * Receives the drawable produced for an ImageLoader request.
 */
public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
