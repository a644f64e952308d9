/*
 * Seek bar listener for an episode that acts only on user drags and only while an audio service is
 * bound. It seeks the service when the service is on this episode's track and always updates the
 * time text. It also stores the new position in the cache service as progress for the current URL.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Podcast7411_Episode episode;

    EpisodeSeekListener(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            if (episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack) {
                // Playing on the same track as the user is seeking
                episode.audioService.seekTo(progress);
            }
            // Set current time if seeking, even if not playing
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
