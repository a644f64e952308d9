/*
 * Each run flips timeCurrentView between visible and invisible, using the container's initialized
 * field as the phase, so posting it repeatedly makes the view blink. It does nothing while the
 * view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ToggleVisibilityRunnable3
implements Runnable {

    ToggleVisibilityRunnable3(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void run() {
        if (container.timeCurrentView != null) {
            if (container.initialized) {
                container.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                container.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Inverting here makes the next run show the opposite visibility.
            container.initialized = !container.initialized;
        }
    }

    final Podcast7408 container;
}
