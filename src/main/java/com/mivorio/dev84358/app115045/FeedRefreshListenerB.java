/*
 * Refresh callback that forwards onRefresh to Rss16101.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerB implements FeedRefreshCallback {
    final Rss16101 host;

	FeedRefreshListenerB(Rss16101 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
