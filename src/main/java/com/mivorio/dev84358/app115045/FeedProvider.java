/*
 * Serves one SQLite table, entries in feeds.db, through the ContentProvider calls. The helper made
 * in onCreate opens or creates the database when it is first used. query, insert, update and
 * delete hand their arguments straight to that table whatever the uri. Each write calls
 * notifyChange on the uri it was given, which the cursors returned by query watch through
 * setNotificationUri.
 */
package com.mivorio.dev84358.app115045;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed entries RssService stores, for the feed screens to read: ENTRIES_URI, one row an entry,
 * with the columns _id, feed_id, title, guid, link, media_link, description, content, encoded,
 * pubdate and updated (ISO 8601 UTC text, see DateParser.NOW_PATTERN), thumb and channel_image.
 * Selections take their values as arguments.
 */
public class FeedProvider extends ContentProvider {
    static final String AUTHORITY = "com.mivorio.dev84358.app115045.feeds";
    static final Uri ENTRIES_URI = Uri.parse("content://" + AUTHORITY + "/entries");
    private static final String TABLE = "entries";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1: the table is created in this helper's onCreate only when the database file
        // does not exist yet, and onUpgrade is not reached while the version stays 1.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " feed_id INTEGER NOT NULL, title TEXT, guid TEXT, link TEXT, media_link TEXT,"
                        + " description TEXT, content TEXT, encoded TEXT, pubdate TEXT, updated TEXT,"
                        + " thumb TEXT, channel_image TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert returns -1 when the row cannot be added; the returned uri then ends in -1, and
        // observers are still notified.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Built on ENTRIES_URI, not on the uri passed in.
        return ContentUris.withAppendedId(ENTRIES_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // With a null selection every row is changed, here and in delete; the count is the number
        // of rows affected.
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for any uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".entry";
    }
}
