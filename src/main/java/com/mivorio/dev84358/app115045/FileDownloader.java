/*
 * Runs download requests one at a time on IntentService's worker thread, while cancels are taken
 * on the main thread. onStartCommand records each uri in queued or passes a CANCEL to cancel.
 * onHandleIntent then skips a dropped uri, or marks it as currentUri and calls download, which
 * opens the response through connect, streams it with copy into the .part file and renames it. The
 * queued lock guards queued, dropped and each change of currentUri; cancelRequested is set by
 * cancel and polled by copy between reads.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Downloads extra.FROM_URI to extra.TO_PATH, one file at a time, and reports through
 * FileDownloader.broadcast.DOWNLOADING (FROM_URI, TO_PATH), PROGRESS (FROM_URI, PROGRESS_BYTES,
 * TOTAL_BYTES, 0 when unknown), DOWNLOADED (FROM_URI, TO_PATH, AUTOPLAY), CANCELLED (FROM_URI) and
 * ERROR (FROM_URI, ERROR_MESSAGE). Extras: ACCEPT_HEADER, AUTOPLAY, OVERWRITE (when false, a file
 * already at TO_PATH is kept and reported as downloaded) and UNACCEPTABLE_MIME_TYPES (responses of
 * those types are errors). The file is written as TO_PATH + ".part" and renamed when complete.
 * Action FileDownloader.action.CANCEL with FROM_URI is handled at once on the main thread: it stops
 * the running download of that uri, or drops it from the queue.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.mivorio.dev84358.app115045.FileDownloader.action.CANCEL";

    private static final String EXTRA_FROM_URI = "com.mivorio.dev84358.app115045.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev84358.app115045.extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev84358.app115045.extra.AUTOPLAY";
    /**
     * connect follows at most 5 redirects, so it opens up to 6 connections; a 3xx on the sixth,
     * with redirects at 5, fails the redirect test and is thrown as an HttpStatusException like
     * any non-2xx code.
     */
    private static final int MAX_REDIRECTS = 5;
    private static final long PROGRESS_INTERVAL_MS = 500;

    /** Uris waiting in the queue, one entry per queued intent; guarded by itself. */
    private final List<String> queued = new ArrayList<String>();
    /** Queued uris cancelled before their turn; guarded by queued. */
    private final List<String> dropped = new ArrayList<String>();
    private volatile String currentUri;
    /**
     * Volatile because cancel sets it on the main thread while the copy loop reads it on the
     * worker thread; onHandleIntent resets it before each download.
     */
    private volatile boolean cancelRequested;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            // Handled here rather than in onHandleIntent, so a cancel takes effect at once instead
            // of waiting behind the download it targets.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancel(uri);
            } else if (uri != null) {
                synchronized (queued) {
                    queued.add(uri);
                }
            }
        }
        // CANCEL is queued too, as a no-op, so that stopSelf(startId) still ends the service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancel(String uri) {
        if (uri == null) {
            return;
        }
        // Pairs with the lock in onHandleIntent, which removes the uri from queued and sets
        // currentUri in one step, so a cancel sees the uri either as queued or as running, never
        // in between.
        synchronized (queued) {
            if (uri.equals(currentUri)) {
                cancelRequested = true; // the worker broadcasts CANCELLED when it stops
                return;
            }
            if (queued.contains(uri)) {
                // dropped gets one entry per cancel, so if the same uri is queued twice only the
                // first of those intents to be handled is skipped; a uri neither running nor
                // queued adds nothing but is still reported.
                dropped.add(uri);
            }
        }
        // Nothing of this uri is running: report it cancelled now, so its status leaves DOWNLOADING.
        sendBroadcast(newBroadcast("CANCELLED", uri));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        if (fromUri == null) {
            return;
        }
        synchronized (queued) {
            queued.remove(fromUri);
            if (dropped.remove(fromUri)) {
                return; // CANCELLED was already broadcast
            }
            currentUri = fromUri;
            // Reset here so a cancel aimed at an earlier download cannot stop this one.
            cancelRequested = false;
        }
        try {
            download(intent, fromUri);
        } finally {
            synchronized (queued) {
                // Cleared under the lock, so a later cancel of this uri takes the drop-or-report
                // path instead of setting cancelRequested.
                currentUri = null;
            }
        }
    }

    private void download(Intent intent, String fromUri) {
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        if (toPath == null || toPath.length() == 0) {
            broadcastError(fromUri, getString(R.string.error_unable_to_access_cache));
            return;
        }
        File target = new File(toPath);
        File part = new File(toPath + ".part");
        Intent downloading = newBroadcast("DOWNLOADING", fromUri);
        downloading.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(downloading);
        // With OVERWRITE false and the file present, DOWNLOADING is followed directly by
        // DOWNLOADED and nothing is fetched.
        if (target.exists()
                && !intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.OVERWRITE", false)) {
            broadcastDownloaded(fromUri, toPath, autoplay);
            return;
        }
        URLConnection connection = null;
        try {
            connection = connect(fromUri,
                    intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ACCEPT_HEADER"));
            String mimeType = connection.getContentType();
            // Parameters are cut and the case is folded: "Audio/MPEG; charset=x" becomes
            // "audio/mpeg". refused.contains compares exactly, so only lower-case entries can
            // match; a missing content type becomes the empty string.
            mimeType = mimeType == null ? "" : mimeType.split(";")[0].trim().toLowerCase(Locale.US);
            ArrayList<String> refused = intent.getStringArrayListExtra(
                    "com.mivorio.dev84358.app115045.extra.UNACCEPTABLE_MIME_TYPES");
            if (refused != null && refused.contains(mimeType)) {
                broadcastError(fromUri, getString(R.string.download_error_mime_type, mimeType));
                return;
            }
            // getContentLength gives -1 when the length is unknown, so total becomes 0, which
            // turns off the incomplete check below and is sent as TOTAL_BYTES 0.
            long total = Math.max(0, connection.getContentLength());
            File folder = part.getParentFile();
            if (folder != null) {
                // The result of mkdirs is not checked; when the folder cannot be made, opening the
                // part file throws FileNotFoundException, an IOException handled below.
                folder.mkdirs();
            }
            long done = copy(connection.getInputStream(), part, fromUri, total);
            // Checked first because copy ends early on a cancel, and the short count would
            // otherwise be reported as an incomplete download.
            if (cancelRequested) {
                part.delete();
                sendBroadcast(newBroadcast("CANCELLED", fromUri));
            } else if (total > 0 && done < total) {
                part.delete();
                broadcastError(fromUri, getString(R.string.download_error_incomplete));
            } else if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                part.delete();
                broadcastError(fromUri, getString(R.string.unable_to_write_file, toPath));
            } else {
                broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } catch (HttpStatusException e) {
            broadcastError(fromUri, getString(R.string.download_error_http, e.code, e.reason));
        } catch (IOException e) {
            // If a cancel arrived while a read was failing, for example by the 30 second read
            // timeout, CANCELLED is sent instead of the error.
            part.delete();
            if (cancelRequested) {
                sendBroadcast(newBroadcast("CANCELLED", fromUri));
            } else {
                String message = e.getMessage();
                broadcastError(fromUri, message != null && message.length() > 0
                        ? message : e.getClass().getSimpleName());
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** Opens the uri, following up to MAX_REDIRECTS redirects, also between http and https. */
    private static URLConnection connect(String uri, String accept) throws IOException {
        URL url = new URL(uri);
        for (int redirects = 0; ; redirects++) {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (accept != null && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }
            if (!(connection instanceof HttpURLConnection)) {
                return connection;
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            // Automatic following is off so every hop passes through this loop, with its own
            // timeouts, Accept header and redirect count.
            http.setInstanceFollowRedirects(false);
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            // A 3xx without a Location header fails this test and is thrown by the next branch.
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                http.disconnect();
                // Location is resolved against the current URL, so a relative value such as "/b"
                // keeps the current scheme and host.
                url = new URL(url, location);
            } else if (code < 200 || code >= 300) {
                String reason = http.getResponseMessage();
                http.disconnect();
                throw new HttpStatusException(code, reason != null ? reason : "");
            } else {
                return http;
            }
        }
    }

    /** Copies the body to the file, broadcasting PROGRESS at most every PROGRESS_INTERVAL_MS. */
    private long copy(InputStream in, File file, String fromUri, long total) throws IOException {
        long done = 0;
        long lastReport = 0;
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16384];
            int count;
            sendProgress(fromUri, 0, total);
            while (!cancelRequested && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                long now = SystemClock.elapsedRealtime();
                // lastReport starts at 0 against time since boot, so the first chunk usually
                // reports at once; the last chunk may fall inside the interval, leaving the final
                // PROGRESS below the true count.
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    sendProgress(fromUri, done, total);
                }
            }
        } finally {
            try {
                // out is closed before in, and in is closed even when closing out throws.
                out.close();
            } finally {
                in.close();
            }
        }
        return done;
    }

    private void sendProgress(String fromUri, long done, long total) {
        Intent progress = newBroadcast("PROGRESS", fromUri);
        progress.putExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", done);
        progress.putExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", total);
        sendBroadcast(progress);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent downloaded = newBroadcast("DOWNLOADED", fromUri);
        downloaded.putExtra(EXTRA_TO_PATH, toPath);
        downloaded.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(downloaded);
    }

    private void broadcastError(String fromUri, String message) {
        Intent error = newBroadcast("ERROR", fromUri);
        error.putExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE", message);
        sendBroadcast(error);
    }

    /** A FileDownloader.broadcast.NAME intent carrying FROM_URI. */
    private static Intent newBroadcast(String name, String fromUri) {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.FileDownloader.broadcast." + name);
        // Every broadcast also carries CATEGORY_DEFAULT, which a receiver's intent filter must
        // list for the broadcast to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        return intent;
    }

    /** A response other than 2xx, with its status code and reason phrase. */
    private static final class HttpStatusException extends IOException {
        final int code;
        final String reason;

        HttpStatusException(int code, String reason) {
            super(code + " " + reason);
            this.code = code;
            this.reason = reason;
        }
    }
}
