/*
 * Refresh callback that forwards onRefresh to Rss16109.refresh(true).
 */
package com.mivorio.dev84358.app115045;

final class FeedRefreshListenerF implements FeedRefreshCallback {
    final Rss16109 host;

	FeedRefreshListenerF(Rss16109 host) {
		this.host = host;
	}

	@Override
	public final void onRefresh() {
		host.refresh(true);
	}

}
