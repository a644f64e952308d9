package com.mivorio.dev84358.app115045;

final class AudioErrorListener implements TrackInfoListener {
    final AudioService service;

    AudioErrorListener(AudioService audioservice) {
        service = audioservice;
    }

    /**
     * Shows an error unless the stream is online and no retry has happened yet. In that case it
     * schedules one retry after 100 ms and resets the player to Stopped.
     */
    @Override
    public final void onPlaybackError(StreamMetadata streammetadata) {
        if(streammetadata != null && streammetadata != StreamMetadata.empty()) {
            if(!streammetadata.isOnline()) {
                AudioService.access$3500(service, service.getString(R.string.shoutcast_stream_offline));
            } else if(!service.retryAttempted) {
                service.handler.postDelayed(service.retryRunnable, 100L);
                service.player.reset();
                service.playbackState = PlaybackState.Stopped;
                AudioService.access$4600(service);
            } else {
                AudioService.access$3500(service, service.getString(R.string.error_accessing_audio_file));
            }
        } else {
            AudioService.access$3500(service, service.getString(R.string.error_accessing_audio_file));
        }
    }
}
