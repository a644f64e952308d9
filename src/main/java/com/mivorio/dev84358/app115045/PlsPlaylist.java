package com.mivorio.dev84358.app115045;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A PLS playlist (.pls): "key=value" lines under [playlist], FileN, TitleN and LengthN (seconds, -1
 * for a stream) describing entry N. Keys ignore case, entries are taken in the order of their
 * numbers, and an entry without FileN is left out.
 */
final class PlsPlaylist extends PlaylistParser {
    /**
     * The MIME types a server sends for a PLS playlist. A response of one of these types is a list
     * of stream addresses, not audio.
     */
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-scpls", "audio/scpls"));

    private static final List<String> FIELDS = Arrays.asList("file", "title", "length");

    @Override
    void read(InputStream content, String encoding, String sourceUrl, PlaylistItem type, PlaylistInfo playlist)
            throws IOException {
        BufferedReader reader = lines(content, encoding);
        Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
        for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
            int equals = line.indexOf('=');
            String key = equals < 0 ? "" : line.substring(0, equals).trim().toLowerCase(Locale.US);
            String name = key.replaceFirst("\\d+$", "");
            int field = FIELDS.indexOf(name);
            if (field < 0 || name.length() == key.length()) {
                continue;
            }
            Integer number;
            try {
                number = Integer.valueOf(key.substring(name.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            String[] entry = entries.get(number);
            if (entry == null) {
                entry = new String[FIELDS.size()];
                entries.put(number, entry);
            }
            entry[field] = line.substring(equals + 1).trim();
        }
        for (String[] entry : entries.values()) {
            if (isCancelled()) {
                return;
            }
            addTrack(sourceUrl, entry[0], entry[1], "", seconds(entry[2]), type);
        }
    }
}
