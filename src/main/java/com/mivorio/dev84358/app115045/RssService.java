/*
 * refresh passes the feed id, force flag and url to a background intent, and onHandleIntent
 * downloads the whole feed into memory. It reads the first tag once to choose the rules, then
 * parses the same bytes again with them. One FeedEntry lasts the whole parse: the text rules fill
 * its fields, the subclass of b in store clears it when an item element opens, and save writes it
 * when that element closes. An IOException or XmlPullParserException ends the refresh, and items
 * saved before the failure stay stored.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches a feed for the feed screens (see refresh) and stores its entries in FeedProvider under
 * the screen's feed id. RSS 2.0 and Atom, told apart by the root element. An entry already stored
 * (the same guid, or the same link where it has no guid) is rewritten only by a forced refresh.
 * A fetch that fails is told by a toast.
 */
public class RssService extends IntentService {
    static final String ACTION_REFRESH = "com.mivorio.dev84358.app115045.RssService.action.REFRESH";
    static final String EXTRA_FEED_ID = "com.mivorio.dev84358.app115045.extra.FEED_ID";
    static final String EXTRA_FORCE = "com.mivorio.dev84358.app115045.extra.FORCE";
    private static final String ATOM = "http://www.w3.org/2005/Atom";

    /**
     * onHandleIntent runs on a worker thread, so the toast is posted through this handler, which
     * onCreate ties to the main looper.
     */
    private Handler handler;

    public RssService() {
        super("RssService");
    }

    /** Fetches the feed at url into the entries of feedId. */
    static void refresh(Context context, long feedId, String url, boolean force) {
        // The url travels as the intent's data and comes back through getDataString; the feed id
        // and force flag go as extras.
        context.startService(new Intent(ACTION_REFRESH, Uri.parse(url), context, RssService.class)
                .putExtra(EXTRA_FEED_ID, feedId)
                .putExtra(EXTRA_FORCE, force));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing feed id extra reads as 0, and a missing force flag reads as false.
        FeedEntry entry = new FeedEntry(getContentResolver(), intent.getLongExtra(EXTRA_FEED_ID, 0),
                intent.getBooleanExtra(EXTRA_FORCE, false), false);
        try {
            // The body is held as bytes so it can be read twice, once by isAtom and once by store.
            byte[] feed = download(intent.getDataString());
            // Any root other than an Atom feed element gets the RSS 2.0 rules.
            store(feed, isAtom(feed) ? new BaseFeedRules() : new Rss20EntryRules(true), entry);
        } catch (IOException | XmlPullParserException e) {
            handler.post(new ToastRunnable(this, getString(R.string.rss_unable_to_refresh)));
        }
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static boolean isAtom(byte[] feed) throws XmlPullParserException, IOException {
        XmlPullParser xpp = Xml.newPullParser();
        // Without namespace processing getNamespace returns an empty string, so no feed would ever
        // be seen as Atom.
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take the encoding from the document itself.
        xpp.setInput(new ByteArrayInputStream(feed), null);
        // nextTag moves to the root start tag and throws XmlPullParserException if non-whitespace
        // text comes before it.
        xpp.nextTag();
        return ATOM.equals(xpp.getNamespace()) && "feed".equals(xpp.getName());
    }

    /** Parses feed with the rules of its format: entry is reset at each item's start and saved at its end. */
    private static void store(byte[] feed, BaseEntryRules format, final FeedEntry entry)
            throws XmlPullParserException, IOException {
        Map fields = format.getFieldPaths();
        // ITEM is taken out so it does not become a text rule; its value is the path of the
        // element that bounds one entry.
        final String itemPath = (String) fields.remove("ITEM");
        ArrayList rules = new ArrayList();
        for (Object field : fields.entrySet()) {
            // The keys go on as they are: setField compares them by reference.
            RuleListHelper.addTextRule(rules, (String) ((Map.Entry) field).getKey(), (String) ((Map.Entry) field).getValue());
        }
        format.addExtraRules(rules);
        format.addThumbnailRules(rules, true, true);
        format.addGroupRules(rules);
        new b(rules) {
            @Override
            protected void startElement(String path, Object target) {
                // startElement is called for every element, so only the item path clears the
                // entry.
                if (path.equals(itemPath)) {
                    entry.reset();
                }
            }

            @Override
            protected void endElement(String path, Object target) {
                if (path.equals(itemPath)) {
                    save(entry);
                }
            }
        }.parse(new ByteArrayInputStream(feed), entry);
    }

    private static void save(FeedEntry entry) {
        entry.extractThumbnail(entry.description);
        entry.extractThumbnail(entry.encoded);
        entry.extractThumbnail(entry.content);
        ContentValues values = new ContentValues();
        values.put("feed_id", entry.id);
        values.put("title", entry.title);
        values.put("guid", entry.guid);
        values.put("link", entry.link);
        values.put("media_link", entry.mediaLink);
        values.put("description", entry.description);
        values.put("content", entry.content);
        values.put("encoded", entry.encoded);
        values.put("pubdate", entry.pubDate);
        values.put("updated", entry.updatedDate);
        values.put("thumb", entry.thumbUrl);
        values.put("channel_image", entry.channelImage);
        // An empty guid switches the match to the link. For example, guid "" and link L give
        // "feed_id = ? AND link = ?" with args {feed id, L}.
        boolean byGuid = entry.guid.length() > 0;
        String where = "feed_id = ? AND " + (byGuid ? "guid" : "link") + " = ?";
        String[] args = {Long.toString(entry.id), byGuid ? entry.guid : entry.link};
        Cursor stored = entry.resolver.query(FeedProvider.ENTRIES_URI, new String[] {"_id"}, where, args, null);
        // One or more matching rows means the entry is already stored.
        boolean known = stored.getCount() > 0;
        stored.close();
        if (!known) {
            entry.resolver.insert(FeedProvider.ENTRIES_URI, values);
        } else if (entry.forceUpdate) {
            entry.resolver.update(FeedProvider.ENTRIES_URI, values, where, args);
        }
    }
}
