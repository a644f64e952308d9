/*
 * Scrolls the given ScrollView vertically to the container's scrollY, reading the value when the
 * runnable runs rather than when it is built.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
implements Runnable {
    ScrollToPositionRunnable7(final Podcast7408 container, final ScrollView view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, container.scrollY);
    }

    final ScrollView view;
    final Podcast7408 container;
}
