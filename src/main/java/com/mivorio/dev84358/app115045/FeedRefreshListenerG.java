/*
 * Refresh callback that forwards onRefresh to Rss16110.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerG implements FeedRefreshCallback {
    final Rss16110 host;

	FeedRefreshListenerG(Rss16110 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
