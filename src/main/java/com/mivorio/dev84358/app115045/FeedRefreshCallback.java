package com.mivorio.dev84358.app115045;

/** A request to refresh a feed screen. */
interface FeedRefreshCallback {
    void onRefresh();
}
