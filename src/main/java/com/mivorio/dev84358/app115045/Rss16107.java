package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16107" cell. */
public class Rss16107 extends RssScreen {
    public Rss16107() {
        super(16107, R.string.Rss16107_feed_url);
        refreshCallback = new FeedRefreshListenerD(this);
    }
}
