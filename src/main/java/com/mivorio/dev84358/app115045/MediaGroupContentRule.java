/*
 * Stores as the entry's media_link the media group content url whose format attribute equals the
 * string 5.
 */
package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaGroupContentRule extends a {
	private String mediaUrl = "";
	private String format = "";
	
	final BaseEntryRules owner;
	
    MediaGroupContentRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	// The url from index 0 waits in a field, so it must arrive before the format; any other
    	// format value writes nothing.
    	switch (attrInd) {
    	case 0: mediaUrl = value;
    		break;
  		case 1: {
  			format = value;
  			if ((format != null) && (format.equals("5"))) {
				((FeedEntry)dest).setField("media_link", mediaUrl);
  			}  			
  			break;
  		}
    	}
    }
}
