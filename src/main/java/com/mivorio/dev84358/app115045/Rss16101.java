package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16101" cell. */
public class Rss16101 extends RssScreen {
    public Rss16101() {
        super(16101, R.string.Rss16101_feed_url);
        refreshCallback = new FeedRefreshListenerB(this);
    }
}
