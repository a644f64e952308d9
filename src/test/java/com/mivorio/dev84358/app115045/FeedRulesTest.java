/*
 * Checks the branches of Rss20EntryRules and BaseFeedRules by parsing small RSS and Atom documents
 * into a FeedEntry and reading its fields back. parse hands the rule list and a new FeedEntry to
 * b. rssItem wraps an item in an rss channel with only the thumbnail rules added. atom wraps
 * entries in a feed element of the Atom namespace, with optional attributes spliced onto the feed
 * tag.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;

import com.a.a.a.b;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules' branches, through the parser that drives them. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    /**
     * The tag is left open, with no closing '>', so atom can append feed attributes such as
     * xml:base before closing it.
     */
    private static final String ATOM = "<feed xmlns='http://www.w3.org/2005/Atom'";

    /**
     * Each call gets a fresh FeedEntry, so fields set by one document never carry over into the
     * next assertion.
     */
    private static FeedEntry parse(ArrayList rules, String xml) throws Exception {
        FeedEntry entry = new FeedEntry(null, 1, false, false);
        new b(rules).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), entry);
        return entry;
    }

    private static FeedEntry rssItem(String item) throws Exception {
        ArrayList rules = new ArrayList();
        // Only the thumbnail rules are added, so the enclosure's url can reach thumbUrl only
        // through them.
        new Rss20EntryRules(false).addThumbnailRules(rules, false, false);
        return parse(rules, "<rss><channel><item>" + item + "</item></channel></rss>");
    }

    private static FeedEntry atom(String feedAttributes, String entry) throws Exception {
        ArrayList rules = new ArrayList();
        new BaseFeedRules().addExtraRules(rules);
        return parse(rules, ATOM + feedAttributes + ">" + entry + "</feed>");
    }

    @Test
    public void attributesComeInTheRulesOrderNotTheDocuments() throws Exception {
        // The attributes appear in an order unlike the rules' own (length before url, with type
        // last), yet url still lands in thumbUrl and href in link.
        assertEquals("http://h/e.jpg", rssItem("<enclosure length='1' url='http://h/e.jpg' type='image/jpeg'/>").thumbUrl);
        assertEquals("http://h/p.html", atom("", "<entry><link href='http://h/p.html' type='text/html' rel='alternate'/></entry>").link);
    }

    @Test
    public void aMissingAttributeComesAsNull() throws Exception {
        // An enclosure that has a url but no type leaves thumbUrl as "", not the url.
        assertEquals("", rssItem("<enclosure url='http://h/e.jpg'/>").thumbUrl);
        // The second link has no rel or type (the defaults, not the first link's); the third no href.
        FeedEntry entry = atom("", "<entry><link rel='enclosure' type='image/png' href='http://h/i.png'/>"
                + "<link href='http://h/p.html'/><link rel='alternate'/></entry>");
        // The enclosure link fills both mediaLink and thumbUrl, while link comes from the bare
        // second link; the href-less third link does not overwrite it.
        assertEquals("http://h/i.png", entry.mediaLink);
        assertEquals("http://h/i.png", entry.thumbUrl);
        assertEquals("http://h/p.html", entry.link);
    }

    @Test
    public void xmlBaseJoinsTheFeedsLevelAndTheEntrysLevel() throws Exception {
        String entry = "<entry xml:base='2024/'><link href='post.html'/></entry>";
        assertEquals("http://h/blog/2024/post.html", atom(" xml:base='http://h/blog/'", entry).link);
        assertEquals("http://h/blog/2024/post.html", atom(" xml:base='http://h/blog/index.xml'", entry).link);
        assertEquals("2024/post.html", atom("", entry).link);
        assertEquals("http://h.example/2024/post.html", atom(" xml:base='http://h.example'", entry).link);
        assertEquals("https://h/p.html", atom(" xml:base='http://h/blog/'", "<entry xml:base='2024/'><link href='https://h/p.html'/></entry>").link);
    }
}
