package com.mivorio.dev84358.app115045;

/**
 * Relays cache state changes for the service's loader receiver. Each change is broadcast through
 * the receiver's AudioCacheService and then passed to that service's listener, if one is set. The
 * effect is the same as ServiceCacheListener.
 */
final class ReceiverCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        this.receiver = audioCacheLoaderReceiver;
    }

    @Override
    public final void onStateChanged(String path, CacheStatus state) {
        this.receiver.service.broadcastStatusChange(path, state);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onStateChanged(path, state);
        }
    }
}
