package com.mivorio.dev84358.app115045;

/**
 * Receives the tag metadata of a file or asset, read by FileInfoTask or IconMetadataTask, on the
 * UI thread. A failed read delivers TrackMetadata.empty().
 */
public interface MetadataCallback {
    void onMetadataReady(TrackMetadata metadata);
}
