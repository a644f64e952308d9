package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the statistics of a live stream's server in the background, executed with the stream's
 * URL. It asks the Shoutcast-style server at the stream's host and port for its "/7.html" summary,
 * whose body is one comma-separated line: current listeners, stream status, peak listeners, max
 * listeners, unique listeners, bitrate, song title (the title may itself hold commas). The result
 * reaches the listener on the UI thread, StreamMetadata.empty() when the server or its answer is
 * unusable; nothing is delivered once the task has been cancelled.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamMetadata> implements CancellableTask {
    private static final int TIMEOUT_MILLIS = 10000;
    /** The summary is one short line; a longer answer (such as the audio itself) is not read on. */
    private static final int MAX_BYTES = 16 * 1024;
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)(</body>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    private TrackInfoListener listener;

    public StreamInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return StreamMetadata.empty();
        }
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(urls[0].trim());
            String scheme = stream.getProtocol().toLowerCase(Locale.US);
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                return StreamMetadata.empty();
            }
            URL summary = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) summary.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Shoutcast 1.x servers answer a non-browser user agent with the audio stream instead
            // of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; StreamInfoTask)");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || isCancelled()) {
                return StreamMetadata.empty();
            }
            String page = readPage(connection);
            return page == null ? StreamMetadata.empty() : parseSummary(page);
        } catch (IOException | RuntimeException e) {
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        // No callback may follow a cancel.
        listener = null;
    }

    /** The page text, or null when cancelled while reading. */
    private String readPage(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while (bytes.size() < MAX_BYTES && (count = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        String charset = "UTF-8";
        String contentType = connection.getContentType();
        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }
        return bytes.toString(charset);
    }

    /** Parses the "/7.html" page; empty() unless its six numbers are all there. */
    @SuppressWarnings("deprecation")
    private static StreamMetadata parseSummary(String page) {
        Matcher body = BODY.matcher(page);
        String line = body.find() ? body.group(1) : page;
        String[] fields = line.trim().split(",", 7);
        if (fields.length < 6) {
            return StreamMetadata.empty();
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
        // The song title may carry HTML entities such as &amp;.
        String songTitle = fields.length == 7 ? Html.fromHtml(fields[6]).toString().trim() : "";
        return new StreamMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], songTitle);
    }
}
