package com.mivorio.dev84358.app115045;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ASX playlist (.asx, .wax): XML whose tag and attribute names ignore case, often not well
 * formed. Each ENTRY of the ASX root is a track: the first of its REF HREF addresses (the others
 * are fallbacks), its TITLE, its ABSTRACT as the description and its DURATION VALUE
 * ("[[hh:]mm:]ss[.ff]").
 */
final class AsxPlaylist extends PlaylistParser {
    /**
     * The MIME types a server sends for a ASX playlist. A response of one of these types is a list
     * of stream addresses, not audio.
     */
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "audio/x-ms-wax"));

    @Override
    void read(InputStream content, String encoding, String sourceUrl, PlaylistItem type, PlaylistInfo playlist)
            throws IOException {
        // htmlDefault settings lower-case the tag and attribute names
        Document document = Jsoup.parse(content, encoding, sourceUrl, Parser.xmlParser().settings(ParseSettings.htmlDefault));
        Element title = document.selectFirst("asx > title");
        if (title != null && title.text().length() > 0) {
            playlist.title = title.text();
        }
        for (Element entry : document.select("asx > entry")) {
            if (isCancelled()) {
                return;
            }
            Element ref = entry.selectFirst("> ref[href]");
            Element duration = entry.selectFirst("> duration[value]");
            int seconds = 0;
            for (String part : duration == null ? new String[0] : duration.attr("value").split(":")) {
                seconds = seconds * 60 + seconds(part);
            }
            addTrack(sourceUrl, ref == null ? null : ref.attr("href"), text(entry, "title"), text(entry, "abstract"), seconds, type);
        }
    }
}
