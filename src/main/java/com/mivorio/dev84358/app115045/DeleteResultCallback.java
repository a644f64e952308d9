package com.mivorio.dev84358.app115045;

/**
 * Finishes a file deletion for AudioCacheService. On success the path is marked as not cached, its
 * status is reset to READY and a deletion broadcast is sent with the name. On failure an error
 * message naming the file is broadcast instead.
 */
final class DeleteResultCallback implements FileDeleteCallback {
    final String name;
    final String path;
    final AudioCacheService service;

    DeleteResultCallback(AudioCacheService audioCacheService, String path, String name) {
        this.service = audioCacheService;
        this.path = path;
        this.name = name;
    }

    @Override
    public final void onFileDeleted(boolean success) {
        if (success) {
            this.service.cache.setCached(this.path, false);
            this.service.cache.setStatus(this.path, CacheStatus.READY);
            this.service.broadcastDeleted(this.path, this.name);
            return;
        }
        this.service.broadcastErrorMessage(this.path, this.service.getString(R.string.unable_to_delete_file, this.name));
    }
}
