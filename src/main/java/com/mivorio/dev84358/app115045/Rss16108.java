package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16108" cell. */
public class Rss16108 extends RssScreen {
    public Rss16108() {
        super(16108, R.string.Rss16108_feed_url);
        refreshCallback = new FeedRefreshListenerE(this);
    }
}
