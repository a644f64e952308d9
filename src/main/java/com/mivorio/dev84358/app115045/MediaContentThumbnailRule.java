package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Writes each received value to thumb regardless of attrInd. The value replaces any thumbnail set
 * before it.
 */
final class MediaContentThumbnailRule extends a {
	final BaseEntryRules owner;
	
    MediaContentThumbnailRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	((FeedEntry)dest).setField("thumb", value);
    }
}
