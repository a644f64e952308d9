/*
 * Handles the type, rel and href attributes of an Atom link inside an entry, keeping the first two
 * in fields until href arrives. An href with an image type and rel enclosure becomes the entry's
 * media_link and thumb. An href with a null or text/html type and a null, self or alternate rel
 * becomes the entry's link.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.a;
import com.a.a.a.c;

final class AtomLinkElementRule extends a {
	private String linkType = "";
	private String rel = "";
	private String href = "";
	final BaseEntryRules owner;
	
    AtomLinkElementRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	// The cases follow the order BaseEntryRules passes the names (type, rel, href), and fields
    	// keep their values across calls, so indexes 0 and 1 must come before 2. For example, type
    	// image/jpeg with rel enclosure sets only media_link and thumb.
    	switch (attrInd) {
			case 0: 
				linkType = value;
				break;
			case 1: 
				rel = value;
				break;
			case 2: {
				href = value;
	    		if (BuildConfig.DEBUG) Log.d("AtomLinkElementRule", " Thumbnail link href: " + href); 
				if ((linkType != null) && (linkType.indexOf("image") != -1) && (rel != null) &&
					(rel.equals("enclosure"))) {
					if (BuildConfig.DEBUG) Log.d("FeedFetcher", "Media: " + href);
					((FeedEntry)dest).setField("media_link", href);
					((FeedEntry)dest).setField("thumb", href);
				}				
				
				// Include regular links as well
				if (((linkType == null) || (linkType.equals("text/html")))) {
					if (BuildConfig.DEBUG) Log.d("AtomLinkElementRule", "href time rel: " + rel + " Value is: " + value);
					if (((rel == null) || (rel.equals("self")) || (rel.equals("alternate")))) {
						((FeedEntry)dest).setField("link", value);
					}
				}

				break;
			}
		}
    }
}
