package com.mivorio.dev84358.app115045;

/**
 * Receives the statistics of a live stream's server, read by StreamInfoTask, on the UI thread. A
 * failed read delivers StreamMetadata.empty().
 */
public interface TrackInfoListener {
    void onStreamInfo(StreamMetadata metadata);
}
