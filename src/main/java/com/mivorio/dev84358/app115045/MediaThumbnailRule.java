package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Sets thumb from every value it receives, whatever attrInd is, and overwrites any earlier
 * thumbnail.
 */
final class MediaThumbnailRule extends a {
	final BaseEntryRules owner;
	
    MediaThumbnailRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	((FeedEntry)dest).setField("thumb", value);
    }
}
