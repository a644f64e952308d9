package com.mivorio.dev84358.app115045;

import android.content.Context;

/**
 * The state of one track in the audio cache and in the player. name() travels in the
 * STATUS_CHANGE broadcast, so receivers rebuild it with valueOf.
 */
public enum CacheStatus {
    NONE(0),
    READY(R.string.status_ready),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error),
    STREAMING(R.string.status_streaming),
    PLAYING(R.string.status_playing),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped);

    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    /** The text shown for the status; empty for NONE. */
    public String getLabel(Context context) {
        return labelId == 0 ? "" : context.getString(labelId);
    }
}
