package com.mivorio.dev84358.app115045;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tag metadata from an asset file descriptor on an AsyncTask background thread and hands the
 * TrackMetadata to a MetadataCallback on the main thread. A failed read yields the shared
 * TrackMetadata.empty() instance, which MetadataListener compares by identity. Cancelling clears
 * the listener, and onPostExecute also checks isCancelled, so a cancelled task never reports.
 */
public final class IconMetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements CancellableTask {
    private MetadataCallback listener;

    public IconMetadataTask(MetadataCallback listener) {
        this.listener = listener;
    }

    /**
     * Only sources[0] is read, so the array needs at least one element. A null first element
     * returns the empty metadata without reading.
     */
    private static TrackMetadata readMetadata(AssetFileDescriptor... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (sources[0] != null) {
            try {
                AssetFileDescriptor desc = sources[0];
                // The offset and length limit reading to the descriptor's slice, which is how an
                // asset stored inside the package file is addressed.
                retriever.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
                // The album artist stands in for a missing artist.
                return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try {
                    // release runs in finally, so the retriever is freed after both a successful
                    // build and a caught exception; a value returned from try is still returned.
                    retriever.release();
                } catch (java.io.IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Reached when the first source is null or when extraction threw.
        return TrackMetadata.empty();
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor[] sources) {
        return readMetadata(sources);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        // Runs on the main thread; the double check stops delivery after cancellation even if the
        // result had already been computed.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataReady(metadata);
        }
    }
}
