/*
 * Runs as a Runnable, so the view may be collected or hidden between scheduling and running; run
 * checks both before animating.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

// Starts an animation on a weakly held view, unless the view is gone.
final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        if (view != null && animation != null) {
            // 8 is View.GONE, so a gone view is skipped while an invisible one (4) still gets the
            // animation.
            if (view.getVisibility() != 8) {
                view.startAnimation(animation);
            }
        }
    }
}
