/*
 * Delivers a loaded drawable into an ImageView held through a SoftReference. The drawable is set
 * only when the view's tag is null or equals the constructor's tag, ignoring case, so a view
 * retagged for another image is left untouched.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements DrawableCallback2
{
    private final SoftReference viewRef;
    private final String tag;

    public ImageViewCallback(final ImageView view, String tag)
    {
        this.viewRef = new SoftReference(view);
        this.tag = tag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable)
    {
        // If the view has been garbage collected, the drawable is dropped.
        final ImageView imageView = (ImageView) this.viewRef.get();
        if (imageView != null)
        {
            final String urlTag = (String) imageView.getTag();
            if (urlTag == null || urlTag.equalsIgnoreCase(this.tag))
            {
                imageView.setImageDrawable(drawable);
                // Clearing the tag means that a later callback with any tag is also accepted for
                // this view.
                imageView.setTag(null);
            }
        }
    }
}
