/*
 * Click handler that starts playback in the episode's current playMode and then logs a play event
 * to Analytics; the byte constructor ignores its argument.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayClickListener4 implements View.OnClickListener {
    final Podcast7406_Episode episode;

    private PlayClickListener4(Podcast7406_Episode podcast7406_Episode) {
        this.episode = podcast7406_Episode;
    }

    PlayClickListener4(Podcast7406_Episode podcast7406_Episode, byte unused) {
        this(podcast7406_Episode);
    }

    @Override
    public final void onClick(View view) {
        Podcast7406_Episode.playInMode(this.episode, this.episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast7406");
    }
}
