package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16100" cell. */
public class Rss16100 extends RssScreen {
    public Rss16100() {
        super(16100, R.string.Rss16100_feed_url);
        refreshCallback = new FeedRefreshListenerA(this);
    }
}
