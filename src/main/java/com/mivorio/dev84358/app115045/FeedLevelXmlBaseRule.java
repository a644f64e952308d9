package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * 
 * Sets the feed level BASE URL to be the same as the <xml:base> attribute in the containing element
 */
final class FeedLevelXmlBaseRule extends a {

	final BaseFeedRules owner;	
	
    FeedLevelXmlBaseRule(BaseFeedRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	// Only index 0 is acted on. Its non-null value becomes the feed-level base, which
    	// FeedEntry keeps across reset() calls.
    	switch (attrInd) {
			case 0: {
				if (value != null) {
					((FeedEntry)dest).setField("feed_xmlbase", value);
				}
				break;
			}
		}
    }
}
