package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16110" cell. */
public class Rss16110 extends RssScreen {
    public Rss16110() {
        super(16110, R.string.Rss16110_feed_url);
        refreshCallback = new FeedRefreshListenerG(this);
    }
}
