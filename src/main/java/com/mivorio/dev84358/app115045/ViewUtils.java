/*
 * replaceView swaps a view for a fresh inflation of layoutId at the same child index in the same
 * parent and returns the new view. It returns null if the view, the inflater or the parent is
 * missing.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

	public final class ViewUtils {

		/**
		 * Replaces a view in its parent by re-inflating the specified layout resource 
		 */
		public static View replaceView(View v, int layoutId) {
			if (v == null) return null;

			LayoutInflater vi = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi == null) return null;

			ViewGroup vg = (ViewGroup)v.getParent();
			if (vg == null) return null;

			int idx = vg.indexOfChild(v);
			vg.removeView(v);

			// Passing the parent with attach false applies the parent's layout params without
			// adding the view; addView at idx then keeps the sibling order.
			View newView = vi.inflate(layoutId, vg, false);
			vg.addView(newView, idx);

			return newView;
		}
	}
