/*
 * Reads a media content url and then its type. For an image type it sets media_link to the url,
 * and sets thumb to it as well unless the entry already has a thumbnail.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentUrlRule extends a {
	private String mediaUrl = "";
	private String mediaType = "";

	final BaseEntryRules owner;
	
    MediaContentUrlRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	switch (attrInd) {
    case 0: mediaUrl = value;
    	break;
  		case 1: {
  			mediaType = value;
  			if ((mediaType != null) && 
  				(mediaType.indexOf("image") != -1)) {
   				if (BuildConfig.DEBUG) Log.d("MediaContentUrlRule", "Media Content link: THUMB " + mediaUrl);
  				// FeedEntry.reset leaves thumbUrl as the empty string, so a thumbnail set earlier
  				// by another rule wins over this one.
  				if ("".equals(((FeedEntry)dest).thumbUrl)) {
  					((FeedEntry)dest).setField("thumb", mediaUrl);
  				}
				((FeedEntry)dest).setField("media_link", mediaUrl);
  			}
  			break;
  		}
    	}
    }
}
