/*
 * Refresh callback that forwards onRefresh to Rss16108.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerE implements FeedRefreshCallback {
    final Rss16108 host;

	FeedRefreshListenerE(Rss16108 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
