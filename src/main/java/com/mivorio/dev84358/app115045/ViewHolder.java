/*
 * Caches a grid row's title, subtitle and thumbnail views for reuse.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView titleView = null;
	TextView subtitleView = null;
	ImageView thumbnailView = null;
	int position = 0;
}
