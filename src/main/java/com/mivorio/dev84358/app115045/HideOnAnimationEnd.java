/*
 * Animation listener that sets a view to GONE when the animation ends; start and repeat do
 * nothing.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideOnAnimationEnd implements Animation.AnimationListener
{
	/**
	 * The view is held weakly so the listener does not keep it alive; if the view has been
	 * collected, onAnimationEnd does nothing.
	 */
	final WeakReference viewRef;
	final int endVisibility; 
	
	public HideOnAnimationEnd(View viewToHide) {
		viewRef = new WeakReference(viewToHide);
		endVisibility = View.GONE;
	}
	
	@Override
	public final void onAnimationEnd(Animation unused) {
		View v = (View)viewRef.get();
		if (v != null) {
			v.setVisibility(endVisibility);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation unused) {
	}

	@Override
	public final void onAnimationStart(Animation unused) {
	}
}
