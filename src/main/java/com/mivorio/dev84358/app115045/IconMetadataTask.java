package com.mivorio.dev84358.app115045;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads tag metadata from an asset on the background thread and hands it to the listener on the UI
 * thread, unless the task was cancelled.
 */
public final class IconMetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements CancellableTask {
    private MetadataCallback listener;

    public IconMetadataTask(MetadataCallback listener) {
        this.listener = listener;
    }

    private static TrackMetadata readMetadata(AssetFileDescriptor... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read. A null first entry yields the empty metadata.
        if (sources[0] != null) {
            try {
                AssetFileDescriptor desc = sources[0];
                retriever.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
                // MediaMetadataRetriever keys: 7 title, 2 artist with 13 album artist as fallback,
                // 1 album, 8 year, 9 duration, 6 genre.
                return new TrackMetadataBuilder().title(retriever.extractMetadata(7)).artist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13)).album(retriever.extractMetadata(1)).year(retriever.extractMetadata(8)).duration(retriever.extractMetadata(9)).genre(retriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // Release runs on success and on failure, even after the return value is built.
                try {
                    retriever.release();
                } catch (java.io.IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Failures fall through to the shared empty instance, which MetadataListener compares by
        // identity.
        return TrackMetadata.empty();
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor[] sources) {
        return readMetadata(sources);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a late onPostExecute delivers nothing.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataReady(metadata);
        }
    }
}
