package com.mivorio.dev84358.app115045;

/**
 * Handles stream info for AudioService's current stream. A non-empty song title that differs from
 * the current title replaces it, and the session metadata is then rebuilt and broadcast. After
 * that, another load of the item's uri is scheduled, sooner on a fast connection. Missing metadata
 * or an empty title instead resolves the stream source's URL again.
 */
final class TrackResolverListener implements TrackInfoListener {
    final AudioService service;

    TrackResolverListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        // The pending request is finished before any outcome is handled, so it is closed on every
        // path.
        this.service.finishMetadataRequest();
        // Empty metadata is detected by identity with the shared StreamMetadata.empty() instance.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String title = metadata.getSongTitle();
            if (title != null && !"".equals(title)) {
                // Only a changed title rebuilds currentItem and rebroadcasts. The song title
                // replaces the item's title; its uri stays the stream's address.
                if (this.service.currentItem == null || !title.equals(this.service.currentItem.getTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.title = title;
                    this.service.currentItem = builder.build();
                    this.service.setMetadata(this.service.buildMetadata());
                    this.service.broadcastMetadata();
                }
                long delay;
                if (ConnectionHelper.isFastConnection(this.service)) {
                    delay = AudioService.FAST_LOAD_DELAY;
                } else {
                    delay = AudioService.SLOW_LOAD_DELAY;
                }
                // The item's uri stays the stream address, so the same stream is loaded again
                // after the delay.
                this.service.scheduleLoadUri(this.service.currentItem.getUri(), delay);
                return;
            }
        }
        // With no streamSource set, nothing further is scheduled.
        if (this.service.streamSource != null) {
            this.service.resolveUri(this.service.streamSource.getUrl());
        }
    }
}
