/*
 * Reads three attribute values in index order (rel, type, then the link value) and writes to the
 * FeedEntry passed as dest. A null or text/html type with a null, self or alternate rel sets link.
 * An image type with rel enclosure sets media_link and thumb.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomLinkRule extends a {
	private String lastValue = "";
	private String rel = "";
	private String type = "";
	
	final BaseFeedRules owner;
	
    AtomLinkRule(BaseFeedRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	switch (attrInd) {
			case 0: rel = value;
				break;
			case 1: type = value;
				break;
			case 2: {
				lastValue = value;
				// The two checks are independent, so a value with type text/html and rel enclosure
				// sets nothing.
				if (((type == null) || (type.equals("text/html")))) {
					if (((rel == null) || (rel.equals("self")) || (rel.equals("alternate")))) {
						((FeedEntry)dest).setField("link", value);
					}
				}
				// Handle default thumbnail image link
				if ((type != null) && (type.indexOf("image") != -1) && (rel != null) &&
					(rel.equals("enclosure"))) {
					if (BuildConfig.DEBUG)
						Log.d("FeedFetcher", "Media: " + value);
					((FeedEntry)dest).setField("media_link", value);
					((FeedEntry)dest).setField("thumb", value);
				}				
				
				break;
			}
		}
    }
}
