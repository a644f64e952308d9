/*
 * Runnable that refreshes the episode screen's status display and download menu. Live player state
 * comes first: if the audio service is playing or paused, that state is shown directly. Otherwise,
 * or when no audio service is bound, the cache service's stored status for the current URI is
 * shown. If neither service is available, the status stays as it is, but the download menu is
 * still updated.
 */
package com.mivorio.dev84358.app115045;

final class EpisodePlayStateUpdater implements Runnable {
    final Podcast7404_Episode$AudioCacheServiceReceiver receiver;

    EpisodePlayStateUpdater(Podcast7404_Episode$AudioCacheServiceReceiver episodeAudioCacheServiceReceiver) {
        receiver = episodeAudioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if(receiver.episode.audioService != null) {
            if(receiver.episode.audioService.isPlaying()) {
                Podcast7404_Episode.showStatus(receiver.episode, CacheStatus.PLAYING);
            } else if(receiver.episode.audioService.isPaused()) {
                Podcast7404_Episode.showStatus(receiver.episode, CacheStatus.PAUSED);
            } else if(receiver.episode.audioCacheService != null) {
                Podcast7404_Episode.showStatus(receiver.episode, receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
            }
        } else if(receiver.episode.audioCacheService != null) {
            Podcast7404_Episode.showStatus(receiver.episode, receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
        }

        receiver.episode.updateDownloadMenu();
    }
}
