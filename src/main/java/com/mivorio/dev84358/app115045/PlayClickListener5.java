/*
 * Click listener that plays the episode's track in its current playMode, then records a play event
 * with Analytics.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayClickListener5 implements View.OnClickListener {

    final Podcast7411_Episode episode;

    PlayClickListener5(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only selects this constructor overload.
     */
    PlayClickListener5(Podcast7411_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.playTrack(episode.playMode);
        Analytics.trackEvent("Podcast Episode",
                "Play",
                "Podcast7411"
        );
    }
}
