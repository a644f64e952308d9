package com.mivorio.dev84358.app115045;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache as data: a map from source uri to {@link CacheItem}, plus the folder that
 * downloaded files go to. AudioCacheService holds one, AudioCacheSaver and AudioCacheLoader move it
 * between the service and a private file (as parcel and as JSON). Every status write is reported to
 * the listener. Thread-safe, because the CacheRefreshTask family writes from background threads.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /** A placeholder map, compared by identity; AudioCacheService replaces it with a real one. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private static final int FILE_VERSION = 1;

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private final String folder;
    private CacheListener listener;

    /** An empty cache whose files go to this app's folder on the external storage. */
    public AudioCacheMap() {
        folder = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev84358.app115045/files/audio_cache").getPath();
    }

    AudioCacheMap(Parcel parcel, byte unused) {
        folder = parcel.readString();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            String uri = parcel.readString();
            items.put(uri, new CacheItem(parcel));
        }
    }

    /** Reads what {@link #toJson()} wrote; entries with an unknown status come back as NONE. */
    static AudioCacheMap fromJson(String json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONObject entries = new JSONObject(json).getJSONObject("items");
        Iterator<?> uris = entries.keys();
        while (uris.hasNext()) {
            String uri = (String) uris.next();
            JSONObject entry = entries.getJSONObject(uri);
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.id = entry.optInt("progress", 0);
            builder.title = entry.optString("path", "");
            builder.flag = entry.optBoolean("cached", false);
            try {
                builder.type = CacheStatus.valueOf(entry.optString("status", "NONE"));
            } catch (IllegalArgumentException e) {
                builder.type = CacheStatus.NONE;
            }
            map.items.put(uri, builder.build());
        }
        return map;
    }

    /** The entries as JSON, for the cache file. */
    synchronized String toJson() throws JSONException {
        JSONObject entries = new JSONObject();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            entries.put(e.getKey(), new JSONObject()
                    .put("progress", item.id)
                    .put("path", item.title)
                    .put("status", item.type.name())
                    .put("cached", item.flag));
        }
        return new JSONObject().put("version", FILE_VERSION).put("items", entries).toString();
    }

    /** Sets the single listener; null removes it. */
    @Override
    public synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    /** A new path in the cache folder: a hash of the uri (so equal names don't clash) and its file name. */
    @Override
    public String generateFilePath(String uri) {
        String name = getDisplayName(uri).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() > 100) {
            name = name.substring(name.length() - 100);
        }
        return folder + "/" + Integer.toHexString(uri != null ? uri.hashCode() : 0) + "_" + name;
    }

    /** The file name the uri ends with, decoded; "audio" when the uri has none. */
    @Override
    public String getDisplayName(String uri) {
        String name = uri != null ? Uri.parse(uri).getLastPathSegment() : null;
        return name != null && name.trim().length() > 0 ? name.trim() : "audio";
    }

    /** The path of the cached file; empty for an unknown uri. */
    @Override
    public synchronized String getFilePath(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.title : "";
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    /** The cache folder. */
    @Override
    public String getName() {
        return folder;
    }

    /** The saved playback position in ms; -1 for an unknown uri. */
    @Override
    public synchronized int getProgress(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.id : -1;
    }

    @Override
    public synchronized CacheStatus getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.type : CacheStatus.NONE;
    }

    @Override
    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.flag;
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        if (uri != null) {
            CacheItemBuilder builder = builderFor(uri);
            builder.flag = cached;
            items.put(uri, builder.build());
        }
    }

    @Override
    public synchronized void setFilePath(String uri, String filePath) {
        if (uri != null) {
            CacheItemBuilder builder = builderFor(uri);
            builder.title = filePath;
            items.put(uri, builder.build());
        }
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        if (uri != null) {
            CacheItemBuilder builder = builderFor(uri);
            builder.id = progress;
            items.put(uri, builder.build());
        }
    }

    @Override
    public void setProgressAndStatus(String uri, int progress, CacheStatus status) {
        if (uri == null || status == null) {
            return;
        }
        CacheListener target;
        synchronized (this) {
            CacheItemBuilder builder = builderFor(uri);
            builder.id = progress;
            builder.type = status;
            items.put(uri, builder.build());
            target = listener;
        }
        if (target != null) {
            target.onStateChanged(uri, status);
        }
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        if (uri == null || status == null) {
            return;
        }
        CacheListener target;
        synchronized (this) {
            CacheItemBuilder builder = builderFor(uri);
            builder.type = status;
            items.put(uri, builder.build());
            target = listener;
        }
        if (target != null) {
            target.onStateChanged(uri, status);
        }
    }

    private CacheItemBuilder builderFor(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(folder);
        parcel.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            parcel.writeString(e.getKey());
            e.getValue().writeToParcel(parcel, flags);
        }
    }
}
