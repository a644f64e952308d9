/*
 * Click handler that pauses the episode's playback; the byte constructor ignores its argument and
 * delegates to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ControlClickListener2 implements View.OnClickListener {
    final Podcast7406_Episode episode;

    private ControlClickListener2(Podcast7406_Episode podcast7406_Episode) {
        this.episode = podcast7406_Episode;
    }

    ControlClickListener2(Podcast7406_Episode podcast7406_Episode, byte unused) {
        this(podcast7406_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
