package com.mivorio.dev84358.app115045;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A M3U playlist (.m3u, .m3u8): one address a line; lines starting with # are comments, except
 * "#EXTINF:seconds,title", which describes the address on the next line, and "#PLAYLIST:title".
 */
final class M3uPlaylist extends PlaylistParser {
    /**
     * The MIME types a server sends for a M3U playlist. A response of one of these types is a list
     * of stream addresses, not audio.
     */
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    @Override
    void read(InputStream content, String encoding, String sourceUrl, PlaylistItem type, PlaylistInfo playlist)
            throws IOException {
        BufferedReader reader = lines(content, encoding);
        String title = "";
        int seconds = 0;
        for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
            line = (line.startsWith("\uFEFF") ? line.substring(1) : line).trim();
            if (line.startsWith("#EXTINF:")) {
                // "#EXTINF:123,Title"; attributes may follow the duration: "#EXTINF:-1 logo=x,Title"
                int comma = line.indexOf(',');
                String duration = line.substring(8, comma < 0 ? line.length() : comma).trim().split("\\s")[0];
                seconds = seconds(duration);
                title = comma < 0 ? "" : line.substring(comma + 1);
            } else if (line.startsWith("#PLAYLIST:")) {
                playlist.title = line.substring(10).trim();
            } else if (line.length() > 0 && !line.startsWith("#")) {
                addTrack(sourceUrl, line, title, "", seconds, type);
                title = "";
                seconds = 0;
            }
        }
    }
}
