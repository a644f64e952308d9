package com.mivorio.dev84358.app115045;

final class MetadataListener implements MetadataCallback {
    final AudioService service;

    MetadataListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        // Identity check against the shared empty instance returned on read failure. A tag title
        // replaces the item's title; an untitled file keeps it.
        if (!(metadata == null || metadata == TrackMetadata.empty()) && metadata.getTitle().length() > 0) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.title = metadata.getTitle();
            this.service.currentItem = builder.build();
            this.service.setMetadata(this.service.buildMetadata());
            this.service.broadcastMetadata();
        }
        // Runs whether or not the metadata was applied.
        this.service.onTrackMetadataDone();
    }
}
