/*
 * Reads an enclosure's type and then its url. When the type contains image, the url is written to
 * the entry's thumb field. The third attribute, length, is only logged in debug builds.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.a;
import com.a.a.a.c;

final class EnclosureRule extends a {
	private String linkType = "";
	private String enclosureUrl = "";
	final BaseEntryRules owner;
	
    EnclosureRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	if (BuildConfig.DEBUG) Log.d("FeedFetcher", "handleParsedAttribute: " + attrInd);
    	// linkType persists from earlier calls, so type must arrive before url. For example,
    	// image/png sets thumb, while audio/mpeg leaves thumb as it was.
    	switch (attrInd) {
    	case 0: 
    		linkType = value;
    		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "link type: " + linkType);
    		break;
    	case 1: {
    		enclosureUrl = value;
    		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "image enclosure url: " + enclosureUrl);
    		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "image enclosure type: " + linkType);

    		// Handle default thumbnail image link
    		if ((linkType != null) && (linkType.indexOf("image") != -1)) {
				((FeedEntry)dest).setField("thumb", enclosureUrl);
    		}  			
    		break;
    	}
    	default:
    		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "link value: " + value);
    		break;
    	}
    }
}
