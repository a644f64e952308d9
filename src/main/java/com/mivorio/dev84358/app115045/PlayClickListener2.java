/*
 * Click handler that starts playback in the episode's current playbackMode and logs a play event.
 * The byte constructor argument is ignored and only forwards to the private constructor.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayClickListener2 implements View.OnClickListener {
    final Podcast378_Episode episode;

    private PlayClickListener2(Podcast378_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener2(Podcast378_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.playMode(episode.playbackMode);
        Analytics.trackEvent(
                "Podcast Episode",
                "Play",
                "Podcast378");
    }
}
