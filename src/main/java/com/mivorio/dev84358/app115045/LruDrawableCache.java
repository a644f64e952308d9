package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * DrawableCache backed by Picasso's LruCache of bitmaps, keyed by the decimal string of the icon
 * id. put turns any drawable into a bitmap, and get wraps the stored bitmap in a new
 * BitmapDrawable, so each get returns a new Drawable. The context is held weakly; once it is
 * collected, get returns null even for stored ids, while contains still reports them.
 */
public final class LruDrawableCache implements DrawableCache {
    private final LruCache lru;
    private WeakReference contextRef = null;

    public LruDrawableCache(Context context) {
        this.lru = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int id) {
        Drawable drawable = null;
        // The key for id 42 is "42".
        Bitmap bitmap = this.lru.get(Integer.toString(id));
        Context context = null;
        if (this.contextRef != null) {
            context = (Context) this.contextRef.get();
        }
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        // A stored bitmap and live resources are both needed; if either is missing, get returns
        // null.
        if (!(bitmap == null || resources == null)) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    public final void put(int id, Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is stored as-is.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as a ColorDrawable, report -1. Clamping to
            // 1 keeps createBitmap from rejecting the size, so they become a 1x1 bitmap.
            if (w <= 0) {
                w = 1;
            }
            int h = drawable.getIntrinsicHeight();
            if (h <= 0) {
                h = 1;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable is stretched to the bitmap's full size before it is drawn into it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            this.lru.set(Integer.toString(id), bitmap);
        }
    }

    @Override
    public final boolean contains(int id) {
        return this.lru.get(Integer.toString(id)) != null;
    }
}
