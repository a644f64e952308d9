package com.mivorio.dev84358.app115045;

final class MetadataListener implements MetadataCallback {
    final AudioService service;

    MetadataListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        // Identity check against the shared empty instance returned on read failure. The title is
        // stored in the item's uri field.
        if (!(metadata == null || metadata == TrackMetadata.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.uri = metadata.getTitle();
            this.service.currentItem = builder.build();
            this.service.setMetadata(this.service.buildMetadata());
            this.service.broadcastMetadata();
        }
        // Runs whether or not the metadata was applied.
        this.service.onTrackMetadataDone();
    }
}
