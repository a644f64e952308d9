/*
 * Holds a bitmap with its source size, and computes the width and height of the bounding box the
 * bitmap covers after rotating it by rotation degrees.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class ThumbnailScaler {
	Bitmap bitmap;
	
	int sourceWidth;
	int sourceHeight;
	int scaledWidth;
	int scaledHeight;
	
	int rotation = 0;
	
	public ThumbnailScaler() {
		setBitmap(null);
	}
	
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		
		// A null bitmap leaves the previous sizes in place, including the zeros left from
		// construction.
		if (this.bitmap != null) {
	        sourceWidth = bitmap.getWidth();
	        sourceHeight = bitmap.getHeight();
			recalculateBounds();
		}
	}
	
	final void recalculateBounds() {
        Matrix rotate = new Matrix();
        rotate.preTranslate(-sourceWidth/2, -sourceHeight/2);
        rotate.postRotate(rotation);
        rotate.postTranslate(sourceWidth/2, sourceWidth/2);

        RectF bounds = new RectF(0, 0, sourceWidth, sourceHeight);
        rotate.mapRect(bounds);

        // The sizes are truncated to int. With rotation 0, a 200x100 bitmap gives 200 by 100; at
        // 90 degrees it would give 100 by 200.
        scaledWidth = (int) bounds.width();
        scaledHeight = (int) bounds.height();
	}
}
