package com.mivorio.dev84358.app115045;

/** A feed screen (see RssScreen): the dashboard's "RSS 16103" cell. */
public class Rss16103 extends RssScreen {
    public Rss16103() {
        super(16103, R.string.Rss16103_feed_url);
        refreshCallback = new FeedRefreshListenerC(this);
    }
}
