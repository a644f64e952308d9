/*
 * Refresh callback that forwards onRefresh to Rss16107.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerD implements FeedRefreshCallback {
    final Rss16107 host;

	FeedRefreshListenerD(Rss16107 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
