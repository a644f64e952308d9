package com.mivorio.dev84358.app115045;

/**
 * Broadcasts each cache state change from AudioCacheService, then passes it to the service's
 * listener if one is set. The broadcast happens even when there is no listener.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onStateChanged(String path, CacheStatus state) {
        this.service.broadcastStatusChange(path, state);
        if (this.service.listener != null) {
            this.service.listener.onStateChanged(path, state);
        }
    }
}
