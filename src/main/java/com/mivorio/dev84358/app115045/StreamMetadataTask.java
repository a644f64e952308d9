/*
 * Background task that opens an audio stream with Icy-MetaData requested and takes the station
 * name from the icy-name header. It gets the metadata interval from icy-metaint, either from the
 * header map or by scanning the raw response, then skips that many bytes and reads one metadata
 * block to extract StreamTitle. doInBackground runs the fetch, and onPostExecute passes the title
 * and station name to the listener unless the task was cancelled. A playlist content type, a
 * missing interval or a raw-scan timeout ends the fetch early with aborted set.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask
{
    /**
     * Set to null by clearListener and onCancelled; after that, no result is delivered.
     */
    private MetadataListener2 listener;
    /**
     * Stamped when the audio bytes start being counted, and reset to 0 on cancel.
     */
    private long firstDataTime;
    private long startTime;
    /**
     * Limits only the raw header scan, and is checked there once every 32770 bytes.
     */
    private long timeoutMillis;
    private String url;
    private boolean aborted = false;

    public StreamMetadataTask(MetadataListener2 metadataListener, long timeoutMillis)
    {
        this.listener = metadataListener;
        this.timeoutMillis = timeoutMillis;
    }

    private MetadataResult fetchMetadata(String... urls)
    {
        MetadataResult result = new MetadataResult();

        StringBuilder mdb;
        int metaIntValue, cnt;
        URL streamUrl;
        Map metadata;
        Map<String, List<String>> headers = null;
        URLConnection con;
        InputStream in = null;

        try
        {
            // Only the first URL is used. An empty array throws ArrayIndexOutOfBoundsException,
            // which none of the catches below handle.
            this.url = urls[0];
            this.startTime = System.currentTimeMillis();
            streamUrl = new URL(this.url);
            con = streamUrl.openConnection();
            // Icy-MetaData: 1 asks an Icecast or SHOUTcast server to interleave metadata blocks in
            // the audio and to announce their spacing in icy-metaint.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            con.connect();
            headers = con.getHeaderFields();
            in = new BufferedInputStream(con.getInputStream());

            if (headers.containsKey("icy-name"))
            {
                // Only the first value of a repeated header is used.
                result.stationName = headers.get("icy-name").get(0);
            }

            if (headers.containsKey("icy-metaint"))
            {
                // A non-numeric value raises NumberFormatException, which none of the catches
                // below handle.
                metaIntValue = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else
            {
                // No icy-metaint header field: look for it in the raw response instead
                int capacity = M3uPlaylist.contentTypes.size() + PlsPlaylist.contentTypes.size()
                        + AsxPlaylist.contentTypes.size() + XspfPlaylist.contentTypes.size();
                List triggerstrings = new ArrayList(capacity);
                triggerstrings.addAll(M3uPlaylist.contentTypes);
                triggerstrings.addAll(PlsPlaylist.contentTypes);
                triggerstrings.addAll(AsxPlaylist.contentTypes);
                triggerstrings.addAll(XspfPlaylist.contentTypes);
                // When the connection's content type matches any playlist type, no metadata is
                // read and the fetch ends with aborted set.
                if (ContentTypeMatcher.matches(con, triggerstrings))
                {
                    aborted = true;
                    return result;
                }
                // Holds up to 4096 chars of the raw response. Reading stops once endsWith
                // reports the header terminator, or at end of stream.
                CharRingBuffer queue = new CharRingBuffer(4096);
                // The timeout clock for the raw scan starts here, not at startTime.
                long msStart = System.currentTimeMillis();
                int cycles = 0;
                metaIntValue = -1;
                while (true)
                {
                    // Bytes are read one at a time and cast to char, so each byte maps to the
                    // Latin-1 code point of the same value.
                    cnt = in.read();
                    if (cnt != -1)
                    {
                        queue.addLast((char) cnt);
                        // A blank line (CRLF CRLF) ends an HTTP-style header block, leaving the
                        // stream at the first body byte.
                        if (queue.endsWith("\r\n\r\n"))
                        {
                            break;
                        }
                    } else
                    {
                        break;
                    }
                    // Cancellation returns the partial result with aborted left false.
                    if (this.isCancelled())
                    {
                        return result;
                    }
                    // cycles++ compares the old value, so the clock is read once every 32770
                    // bytes; a negative elapsed time, from a clock change, also counts as a
                    // timeout.
                    if (cycles++ > 32768)
                    {
                        cycles = 0;
                        long elapsed = System.currentTimeMillis() - msStart;
                        if (elapsed < 0 || elapsed >= timeoutMillis)
                        {
                            aborted = true;
                            return result;
                        }
                    }
                }
                // The pattern finds an icy-metaint line that follows a CRLF; because '.' does not
                // match '\r', the value stops at the next line end.
                Pattern httpheader = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher matcher = httpheader.matcher(queue.toString());
                // Without a match, metaIntValue stays -1 and the check below ends the fetch.
                if (matcher.find())
                {
                    metaIntValue = Integer.parseInt(matcher.group(2));
                }
            }

            if (metaIntValue == -1)
            {
                aborted = true;
                return result;
            }

            this.firstDataTime = System.currentTimeMillis();
            // 4080 is 255 * 16, the largest block that one length byte can announce.
            mdb = new StringBuilder(4080);
            cnt = 0;
            int metaDataLength = 4080; // 4080 is the max length

            // Stream position should be either at the beginning or right after headers
            while (true)
            {
                int b = in.read();
                if (b != -1)
                {
                    // cnt counts bytes since the audio began; byte metaIntValue + 1 is the length
                    // byte.
                    cnt++;

                    if (cnt == (metaIntValue + 1))
                    {
                        // The length byte counts 16-byte units, so 2 means 32 metadata bytes.
                        metaDataLength = b * 16; // 0 means no metadata
                    }

                    // With metaIntValue 8000 and length byte 2, bytes 8002 to 8033 are metadata;
                    // the test below stops the loop after byte 8033.
                    boolean inData = cnt > (metaIntValue + 1) &&
                            cnt <= (metaIntValue + 1 + metaDataLength);
                    // Length of the metadata follows the audio data
                    if (inData)
                    {
                        // Skip the null padding of the metadata block
                        if (b != 0)
                        {
                            mdb.append((char) b);
                        }

                    }

                    // Keep reading until all the metadata has been read
                    if (cnt <= (metaIntValue + metaDataLength) && !isCancelled())
                    {
                        continue;
                    }
                }

                // Reached after the last metadata byte, at end of stream or on cancel; with a
                // length byte of 0, it is reached right after that byte with mdb empty.
                String metaString = mdb.toString();
                metadata = parseMetadata(metaString);
                if (metadata.containsKey("StreamTitle"))
                {
                    // The title keeps its empty default when the block has no StreamTitle field.
                    result.title = (String) metadata.get("StreamTitle");
                    result.title = result.title.trim();
                }

                // Lets stop the loop as we have got the metadata
                break;
            }
        } catch (MalformedURLException e)
        {
            // the partial result is returned
        } catch (IOException e)
        {
            // the partial result is returned
        } finally
        {
            // in is still null when connecting or opening the stream failed.
            if (in != null)
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * Splits the block on ';' and keeps each part of the form key='value' with a letters-only key,
     * so StreamTitle='Artist - Song';StreamUrl=''; gives StreamTitle mapped to "Artist - Song" and
     * StreamUrl mapped to "". A value containing ';' is split, fails the pattern and is dropped,
     * and a repeated key keeps its last value.
     */
    private static Map parseMetadata(String metaString)
    {
        Map<String, String> metadata = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        final Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Matcher matcher;
        for (int i = 0; i < metaParts.length; i++)
        {
            matcher = pattern.matcher(metaParts[i]);
            if (matcher.find())
            {
                metadata.put(matcher.group(1), matcher.group(2));
            }
        }
        return metadata;
    }

    /**
     * Detaches the listener so the result is reported to no one; the background fetch still runs.
     */
    public final void clearListener()
    {
        this.listener = null;
    }

    /**
     * The first URL once the fetch has started; an empty string before that and after a cancel.
     */
    public final String getUrl()
    {
        return this.url != null ? this.url : "";
    }

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        // The arguments must be a String array, because the first element is the stream URL.
        return fetchMetadata((String[])objects);
    }

    @Override
    protected final void onPostExecute(Object metadata)
    {
        // Runs on the main thread; a null result is reported as two empty strings.
        final MetadataResult result = (MetadataResult) metadata;
        if (!this.isCancelled())
        {
            if (listener != null)
            {
                if (result != null)
                {
                    listener.onMetadata(result.title, result.stationName);
                } else
                {
                    listener.onMetadata("", "");
                }
            }
        }
    }

    @Override
    protected final void onCancelled()
    {
        // AsyncTask calls this on the main thread instead of onPostExecute; afterwards the
        // listener is gone and getUrl returns an empty string.
        this.listener = null;
        this.url = "";
        this.firstDataTime = 0;
    }
}
