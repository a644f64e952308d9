package com.mivorio.dev84358.app115045;

/**
 * One queued icon request: the icon id to load and the callback that receives it. callback stays
 * null and iconId stays 0 until the caller sets them.
 */
final class LoaderRequest {
    public DrawableCallback callback;
    public int iconId;
    final ImageLoader loader;

    private LoaderRequest(ImageLoader loader) {
        this.loader = loader;
    }

    LoaderRequest(ImageLoader loader, byte unused) {
        this(loader);
    }
}
