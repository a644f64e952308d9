/*
 * For media content under an RSS 2.0 item, keeps the url from index 0. Once the type at index 1
 * contains image, it passes that url to the entry as media_link.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentLinkRule extends a {
	private String mediaLink = "";
	private String mediaType = "";

	final Rss20EntryRules owner;
	
    MediaContentLinkRule(Rss20EntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	switch (attrInd) {
    	case 0: {
    		mediaLink = value;
    		if (BuildConfig.DEBUG) Log.d("MediaContentLinkRule", "Media Content link: MEDIA_LINK " + mediaLink);

    		break;
    	}
  		case 1: {
  			mediaType = value;
   			if (BuildConfig.DEBUG) Log.d("MediaContentLinkRule", "Media Content link: MEDIA_LINK type " + mediaType);
  			// Only index 1 writes, using whatever mediaLink holds at that moment, so the url must
  			// be seen first. Type image/jpeg sets media_link; video/mp4 leaves it unchanged.
  			if ((mediaType != null) && 
  				(mediaType.indexOf("image") != -1)) {
				((FeedEntry)dest).setField("media_link", mediaLink);
  			}  			
  			break;
  		}
    	}
    }
}
