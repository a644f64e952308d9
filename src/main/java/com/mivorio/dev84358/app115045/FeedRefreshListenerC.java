/*
 * Refresh callback that forwards onRefresh to Rss16103.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerC implements FeedRefreshCallback {
    final Rss16103 host;

	FeedRefreshListenerC(Rss16103 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
