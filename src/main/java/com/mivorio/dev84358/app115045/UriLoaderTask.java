package com.mivorio.dev84358.app115045;

/**
 * Runnable that passes the uri captured at construction to AudioService.loadUri when run.
 */
final class UriLoaderTask implements Runnable {
    final AudioService service;
    final String uri;

    UriLoaderTask(AudioService audioService, String uri) {
        this.service = audioService;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.service.loadUri(this.uri);
    }
}
