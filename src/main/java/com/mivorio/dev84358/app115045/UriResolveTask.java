package com.mivorio.dev84358.app115045;

/**
 * Runnable that passes the uri captured at construction to AudioService.resolveUri when run.
 */
final class UriResolveTask implements Runnable {
    final AudioService service;
    final String uri;

    UriResolveTask(AudioService audioService, String uri) {
        this.service = audioService;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.service.resolveUri(this.uri);
    }
}
