/*
 * Dialog button handler that only clears the container's showingTrackInfo flag, ignoring which
 * button was pressed, so the track info counts as no longer shown.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ClearFlagClickListener
implements DialogInterface.OnClickListener {
    ClearFlagClickListener(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        container.showingTrackInfo = false;
    }

    final Podcast7408 container;
}
