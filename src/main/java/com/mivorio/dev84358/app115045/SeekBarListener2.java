/*
 * Seek bar listener for the episode screen that reacts only to user drags and only while an audio
 * service is bound.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class SeekBarListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Podcast7407_Episode episode;

    SeekBarListener2(Podcast7407_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
			boolean processed = false;
			if (episode.playlist != null) {
				processed = episode.playlist.isSameSource(episode.audioService.getPlaylist());
			}
			// The service seeks only when it plays this episode's playlist at the same track;
			// otherwise only the time text and the stored progress change.
			if (processed && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
				episode.audioService.seekTo(progress);
            }
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			// The progress is also stored for the current URL in the cache service, so it is kept
			// even when the service is playing something else.
			if (episode.cacheService != null) {
				episode.cacheService.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
