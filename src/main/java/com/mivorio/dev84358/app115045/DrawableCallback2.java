/*
 * Receives an image loaded by ImageLoader2, delivered through the loader's Handler.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;

public interface DrawableCallback2
{
    void onDrawableLoaded(Drawable drawable);
}
