/*
 * Cancel handler that only clears the container's showingTrackInfo flag, so a dialog dismissed by
 * back or an outside touch counts as no longer shown.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DismissFlagCancelListener
implements DialogInterface.OnCancelListener {
    DismissFlagCancelListener(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        container.showingTrackInfo = false;
    }

    final Podcast7408 container;
}
