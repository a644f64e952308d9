/*
 * Applies the user's drags on the episode seek bar. The new position is sent to the audio service
 * only when it is playing this screen's track from the same playlist. The time label and the
 * cache's saved progress update for any user change.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3
implements SeekBar.OnSeekBarChangeListener {
    final Podcast10528_Episode episode;

    EpisodeSeekBarListener3(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes are ignored. With no audio service bound, neither the label nor the
        // cache progress is updated.
        if (fromUser && this.episode.audioService != null) {
            boolean isCurrentTrack = this.episode.playlist != null && this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
