package com.mivorio.dev84358.app115045;

/**
 * Runnable whose run calls tick on the AudioService it was given.
 */
final class ServiceTickTask implements Runnable {
    final AudioService service;

    ServiceTickTask(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.tick();
    }
}
