/*
 * Tests the M3U, PLS, ASX and XSPF loaders through one parse helper. Each test checks success, the
 * playlist title, and each resulting AudioItem's address, title, description, duration in seconds
 * and track type. Relative addresses must resolve against the source URL's folder. The "Label"
 * passed to parse is the title a playlist keeps when the document names none, as the PLS case
 * shows.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The rules of the four playlist formats, each parsed as if fetched from http://host/lists/. */
public class PlaylistParserTest {
    private static LoadResult parse(PlaylistLoader loader, byte[] body, String encoding) {
        return loader.parse(new ByteArrayInputStream(body), "http://host/lists/extras", "Label", "", PlaylistItem.URI, encoding);
    }

    private static LoadResult parse(PlaylistLoader loader, String body) {
        // Text bodies go in as UTF-8 bytes with no encoding named.
        return parse(loader, body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void assertTrack(Object track, String uri, String title, String description, int seconds) {
        AudioItem item = (AudioItem) track;
        assertEquals(uri, item.getUri());
        assertEquals(title, item.getTitle());
        assertEquals(description, item.getDescription());
        // Durations are compared in whole seconds, whatever unit the format writes them in.
        assertEquals(seconds, item.getDuration());
        assertEquals(PlaylistItem.URI, item.getTrackType());
    }

    @Test
    public void m3uDescribesOnlyTheNextAddressAndSkipsComments() {
        M3uPlaylist loader = new M3uPlaylist();
        // The body starts with a byte-order mark before #EXTM3U, mixes \n and \r\n line ends and
        // contains a blank line. #PLAYLIST gives the title, and "# a comment" must be skipped.
        LoadResult result = parse(loader, "\uFEFF#EXTM3U\n#PLAYLIST:Mix\n# a comment\n#EXTINF:65,One\none.mp3\n\n"
                + "http://other/two.mp3\r\n#EXTINF:-1 logo=\"x.png\",Live\nhttp://radio/live\n");
        assertTrue(result.success);
        assertEquals("Mix", result.playlist.title);
        List<?> tracks = result.tracks;
        // Three tracks are expected. "#EXTINF:65,One" describes only one.mp3, so two.mp3 gets no
        // title and 0 s. A -1 duration with attributes before the comma still yields the title
        // "Live" and 0 s.
        assertEquals(3, tracks.size());
        assertTrack(tracks.get(0), "http://host/lists/one.mp3", "One", "", 65);
        assertTrack(tracks.get(1), "http://other/two.mp3", "", "", 0);
        assertTrack(tracks.get(2), "http://radio/live", "Live", "", 0);

        // After cancel, the same loader reports failure for a valid body, while hasMore still
        // reports true.
        loader.cancel();
        assertFalse(parse(loader, "one.mp3\n").success);
        assertTrue(loader.hasMore());
    }

    @Test
    public void plsTakesEntriesInNumberOrderWithKeysInAnyCase() {
        // Keys come in mixed case (FILE1, title2, Title1) and out of number order. Title3 has no
        // File3, so only two tracks remain. Length1=-1 becomes 0 and Length2=30 stays 30.
        String body = "[playlist]\nNumberOfEntries=3\ntitle2=Caf\u00e9\nFile2=b.mp3\nFILE1=http://host/a.mp3\n"
                + "Title1=First\nLength1=-1\nLength2=30\nTitle3=No file\nVersion=2\n";
        // The bytes are ISO-8859-1 and named as such, so "Café" reads back correctly only if the
        // loader decodes with the encoding it is given.
        LoadResult result = parse(new PlsPlaylist(), body.getBytes(StandardCharsets.ISO_8859_1), "ISO-8859-1");
        assertTrue(result.success);
        // The PLS body names no playlist title, so the "Label" argument stands.
        assertEquals("Label", result.playlist.title);
        assertEquals(2, result.tracks.size());
        assertTrack(result.tracks.get(0), "http://host/a.mp3", "First", "", 0);
        assertTrack(result.tracks.get(1), "http://host/lists/b.mp3", "Caf\u00e9", "", 30);
    }

    @Test
    public void asxIgnoresCaseAndTakesTheFirstRefOfAnEntry() {
        // Tag and attribute names vary in case. The entry has two refs and only the first counts,
        // and the second entry has no ref and is dropped. Its duration 01:02:03.5 is 3600 + 120 +
        // 3 = 3723 s, with the half second dropped. The bare "&" must survive into the title.
        LoadResult result = parse(new AsxPlaylist(), "<ASX version=\"3.0\"><TITLE>Show</TITLE>"
                + "<Entry><Title>One & Two</Title><Abstract>About</Abstract><Ref href=\"one.mp3\"/>"
                + "<REF HREF=\"backup.mp3\"/><Duration value=\"01:02:03.5\"/></Entry>"
                + "<ENTRY><TITLE>No ref</TITLE></ENTRY></ASX>");
        assertTrue(result.success);
        assertEquals("Show", result.playlist.title);
        assertEquals(1, result.tracks.size());
        assertTrack(result.tracks.get(0), "http://host/lists/one.mp3", "One & Two", "About", 3723);
    }

    @Test
    public void xspfReadsTracksOfTheTrackListAndFailsWithoutOne() {
        // The first track has two locations and only the first is used. Its 61500 ms duration
        // becomes 61 s. The second track has no location and is dropped.
        LoadResult result = parse(new XspfPlaylist(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><title>Mix</title><trackList>"
                + "<track><location>http://host/one.mp3</location><location>http://host/alt.mp3</location>"
                + "<title>One</title><annotation>Note</annotation><duration>61500</duration></track>"
                + "<track><title>No location</title></track></trackList></playlist>");
        assertTrue(result.success);
        assertEquals("Mix", result.playlist.title);
        assertEquals(1, result.tracks.size());
        assertTrack(result.tracks.get(0), "http://host/one.mp3", "One", "Note", 61);

        // An HTML page has no playlist trackList, so the parse must report failure.
        assertFalse(parse(new XspfPlaylist(), "<html><body>Not found</body></html>").success);
    }
}
