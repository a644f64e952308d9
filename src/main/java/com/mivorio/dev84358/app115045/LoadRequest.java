/*
 * One pending image load: the URL to fetch, the callback to notify and the owning loader.
 */
package com.mivorio.dev84358.app115045;

final class LoadRequest
{
    public String url;
    public DrawableCallback2 callback;
    final ImageLoader2 loader;

    LoadRequest(final ImageLoader2 loader)
    {
        this.loader = loader;
    }
}
