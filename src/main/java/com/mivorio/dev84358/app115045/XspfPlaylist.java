package com.mivorio.dev84358.app115045;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A XSPF playlist (.xspf): the playlist's title, then one track element under trackList for each
 * track, with its first location, its title, its annotation as the description and its duration in
 * milliseconds.
 */
final class XspfPlaylist extends PlaylistParser {
    /**
     * The MIME types a server sends for a XSPF playlist. A response of one of these types is a list
     * of stream addresses, not audio.
     */
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("application/xspf+xml"));

    @Override
    void read(InputStream content, String encoding, String sourceUrl, PlaylistItem type, PlaylistInfo playlist)
            throws IOException {
        Document document = Jsoup.parse(content, encoding, sourceUrl, Parser.xmlParser());
        Element title = document.selectFirst("playlist > title");
        if (title != null && title.text().length() > 0) {
            playlist.title = title.text();
        }
        for (Element track : document.select("playlist > trackList > track")) {
            if (isCancelled()) {
                return;
            }
            int milliseconds = seconds(text(track, "duration"));
            addTrack(sourceUrl, text(track, "location"), text(track, "title"),
                    text(track, "annotation"), milliseconds / 1000, type);
        }
    }
}
