/*
 * Refresh callback that forwards onRefresh to Rss16100.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerA implements FeedRefreshCallback {
    final Rss16100 host;

	FeedRefreshListenerA(Rss16100 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
