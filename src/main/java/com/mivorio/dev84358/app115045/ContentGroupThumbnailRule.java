package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Registered by addThumbnailRules only when includeGroup is true. Every value it gets overwrites
 * thumb.
 */
final class ContentGroupThumbnailRule extends a {
	final BaseEntryRules owner;
	
    ContentGroupThumbnailRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	((FeedEntry)dest).setField("thumb", value);
    }
}
