package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * 
 * Sets the BASE URL for the entries to be the same as the <xml:base> attribute in the containing element
 */
final class FeedXmlBaseRule extends a {

	final BaseFeedRules owner;	
	
    FeedXmlBaseRule(BaseFeedRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	// Only index 0 is acted on. A null value leaves the entry's xml base unchanged, and other
    	// indices are ignored.
    	switch (attrInd) {
			case 0: {
				if (value != null) {
					((FeedEntry)dest).setField("xmlbase", value);
				}
				break;
			}
		}
    }
}
