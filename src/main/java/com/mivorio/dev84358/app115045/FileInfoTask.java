package com.mivorio.dev84358.app115045;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the tags of an audio file in the background, executed with the track's uri: an http(s)
 * URL is read over the network, anything else as a local path (a "file://" uri is turned into
 * its path). The result reaches the listener on the UI thread, TrackMetadata.empty() when the
 * file cannot be read; nothing is delivered once the task has been cancelled.
 */
public final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata> implements CancellableTask {
    private MetadataCallback listener;

    public FileInfoTask(MetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        if (uris == null || uris.length == 0 || uris[0] == null || uris[0].length() == 0) {
            return TrackMetadata.empty();
        }
        String uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String lower = uri.toLowerCase(Locale.US);
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else if (lower.startsWith("file://")) {
                retriever.setDataSource(Uri.parse(uri).getPath());
            } else {
                retriever.setDataSource(uri);
            }
            // Artist falls back to the album artist, as in IconMetadataTask.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist)
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException (or another RuntimeException) for a
            // file it cannot open or parse.
            return TrackMetadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing more to free.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataReady(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        // No callback may follow a cancel.
        listener = null;
    }
}
