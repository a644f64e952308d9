package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16109" cell. */
public class Rss16109 extends RssScreen {
    public Rss16109() {
        super(16109, R.string.Rss16109_feed_url);
        refreshCallback = new FeedRefreshListenerF(this);
    }
}
