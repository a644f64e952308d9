/*
 * A bitmap store keyed by string, which ImageLoader2 and its worker read and fill by URL.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;

public interface ImageCache
{
    Bitmap get2(final String id);

    void put(final String id, final Bitmap bitmap);

    boolean contains(final String id);
}
