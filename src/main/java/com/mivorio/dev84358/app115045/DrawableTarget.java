package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Puts a loaded icon into an ImageView only if the view is still reachable and its tag still holds
 * the same icon id. A view that was retagged for another icon in the meantime is left alone. The
 * tag is cleared once the drawable is set.
 */
public final class DrawableTarget implements DrawableCallback {
    private final SoftReference viewRef;
    private final int iconId;

    public DrawableTarget(ImageView imageView, int iconId) {
        this.viewRef = new SoftReference(imageView);
        this.iconId = iconId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) this.viewRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            // For example, if the view was retagged 7 after requesting icon 3, the icon-3 result
            // is dropped.
            if (tag != null && (tag instanceof Integer) && ((Integer) tag).intValue() == this.iconId) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
