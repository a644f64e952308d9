package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The form the feed screens (Rss16100 to Rss16110) share: the entries RssService keeps for the
 * screen's feed, newest first, each with its title, its date and, where it has one, its thumbnail
 * (through ImageLoader2). The list follows FeedProvider's changes. Opening the screen fetches the
 * feed; the refresh item calls the screen's FeedRefreshCallback, which forces a fetch. A subclass
 * names its feed id, its feed URL resource and its callback.
 */
abstract class RssScreen extends SherlockListActivity {
    private static final ThemeHelper styleHelper = new ThemeHelper();
    private static final String[] COLUMNS = {"_id", "title", "pubdate", "thumb"};

    private final long feedId;
    private final int feedUrlId;
    /** Set by the subclass: its FeedRefreshListener. */
    FeedRefreshCallback refreshCallback;
    private ImageLoader2 imageLoader;
    private ResourceCursorAdapter adapter;

    private final ContentObserver entriesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            adapter.changeCursor(queryEntries());
        }
    };

    RssScreen(long feedId, int feedUrlId) {
        this.feedId = feedId;
        this.feedUrlId = feedUrlId;
    }

    /** Has RssService fetch the feed again; force rewrites the entries already kept. */
    void refresh(boolean force) {
        RssService.refresh(this, feedId, getString(feedUrlId), force);
    }

    private Cursor queryEntries() {
        return getContentResolver().query(FeedProvider.ENTRIES_URI, COLUMNS, "feed_id = ?",
                new String[] {Long.toString(feedId)}, "pubdate DESC, _id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list);
        Analytics.init(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, styleHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getActivityIndex(this));
        }

        imageLoader = ImageLoader2.create();
        adapter = new ResourceCursorAdapter(this, R.layout.rss_list_row, queryEntries(), 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.title_text)).setText(cursor.getString(1));
                ((TextView) view.findViewById(R.id.date_text)).setText(DateUtils.formatDateTime(context,
                        DateParser.parse(cursor.getString(2)).getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
                String thumb = cursor.getString(3);
                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                // The tag is the URL this row waits for ("" for none), so that ImageViewCallback drops
                // an image meant for a row the recycled view showed before.
                thumbnail.setTag(thumb == null ? "" : thumb);
                boolean hasThumb = thumb != null && thumb.length() > 0;
                thumbnail.setImageDrawable(hasThumb ? imageLoader.loadDrawable(thumb, new ImageViewCallback(thumbnail, thumb)) : null);
                thumbnail.setVisibility(hasThumb ? View.VISIBLE : View.GONE);
            }
        };
        setListAdapter(adapter);
        getContentResolver().registerContentObserver(FeedProvider.ENTRIES_URI, true, entriesObserver);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);

        if (savedInstanceState == null) {
            refresh(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshCallback.onRefresh();
            Analytics.trackEvent("Rss", "Refresh", getClass().getSimpleName());
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        Analytics.startSession(this, "Rss");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        getContentResolver().unregisterContentObserver(entriesObserver);
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }
}
