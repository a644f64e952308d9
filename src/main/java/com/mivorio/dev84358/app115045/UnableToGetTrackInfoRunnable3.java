/*
 * Error path for a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable3
        implements Runnable {
    UnableToGetTrackInfoRunnable3(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void run() {
        container.removeDialog(3);

        Toast.makeText(container, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }

    final Podcast7408 container;
}
