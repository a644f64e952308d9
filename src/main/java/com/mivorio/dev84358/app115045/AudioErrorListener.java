/*
 * Turns stream metadata into a playback outcome for the owning AudioService. Missing metadata
 * reports an access error, status 0 reports the stream as offline, and any other status schedules
 * retryRunnable and resets the player to Stopped, unless the service's retryAttempted flag is
 * already set, which reports an access error instead.
 */
package com.mivorio.dev84358.app115045;

final class AudioErrorListener implements TrackInfoListener {
    final AudioService service;

    AudioErrorListener(AudioService audioservice) {
        service = audioservice;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata) {
        // The comparison is by identity, so only the shared StreamMetadata.empty() instance counts
        // as empty, not an equal copy.
        if(streammetadata != null && streammetadata != StreamMetadata.empty()) {
            if(streammetadata.getStatus() == 0) {
                service.reportError(service.getString(R.string.shoutcast_stream_offline));
            } else if(!service.retryAttempted) {
                service.handler.postDelayed(service.retryRunnable, 100L);
                service.player.reset();
                service.playbackState = PlaybackState.Stopped;
                service.onStateChanged();
            } else {
                service.reportError(service.getString(R.string.error_accessing_audio_file));
            }
        } else {
            service.reportError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
