/*
 * Self-rescheduling runnable that copies the audio service position to the Podcast7407 seek bar
 * and time text, posting podcast.pendingRunnable again one second later while the service is
 * playing.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdater3 implements Runnable {
    final Podcast7407 podcast;

    ProgressUpdater3(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int audio_service_seek_position = podcast.audioService.getPosition();
                // A position of -1 shows "0:00"; any other value, including 0, is formatted with
                // TimeFormatter.formatMillis.
                if (audio_service_seek_position != -1) {
                    podcast.seekBar.setProgress(audio_service_seek_position);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(audio_service_seek_position));
                } else {
                    podcast.seekBar.setProgress(audio_service_seek_position);
                    podcast.setCurrentTimeText("0:00");
                }
				// Once the service stops playing there is no repost, so updates end until the
				// runnable is posted again.
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000L);
                }
            }
        }
    }
}
