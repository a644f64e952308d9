/*
 * Applies the user's drags of the episode seek bar. The service seeks only when it is on this
 * screen's track, while the time text and the cache's stored progress for the current file update
 * in either case.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast378_Episode episode;

    ProgressSeekListener(Podcast378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code, such as those from the progress updater, arrive with
        // fromUser false and are ignored, so they do not trigger seeks.
        if (fromUser && episode.audioService != null) {
            boolean isServiceTrack = false;
            if (episode.playlist != null) {
                boolean isServicePlaylist = episode.playlist.isSameSource(episode.audioService.getPlaylist());
                if (isServicePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                    isServiceTrack = true;
                }
            }
            if (isServiceTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentFilename(), progress);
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
