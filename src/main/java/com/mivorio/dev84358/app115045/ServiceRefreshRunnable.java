/*
 * Refreshes the owner's state and then its views, in that order, so the views draw the updated
 * state.
 */
package com.mivorio.dev84358.app115045;

final class ServiceRefreshRunnable implements Runnable {
	final PodcastHost host;

	ServiceRefreshRunnable(PodcastHost podcastHost)
	{
		this.host = podcastHost;
	}

	@Override
	public final void run() 
	{
		this.host.owner.updateState();
		this.host.owner.updateViews();
	}
}
