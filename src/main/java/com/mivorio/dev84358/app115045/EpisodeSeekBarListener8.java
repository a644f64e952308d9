/*
 * Seek-bar listener for the episode screen; only user drags act, and the start and stop tracking
 * callbacks are empty.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Podcast7406_Episode episode;

    EpisodeSeekBarListener8(Podcast7406_Episode podcast7406_Episode) {
        this.episode = podcast7406_Episode;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean matching = false;
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist != null) {
                matching = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
            }
            // The player seeks only when it holds this playlist at this track index.
            if (matching && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                this.episode.audioService.seekTo(progress);
            }
            // Time text and cached progress update on every user drag while a player is bound,
            // even when the player did not seek, so a drag on another track stores its position in
            // the cache.
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }
}
