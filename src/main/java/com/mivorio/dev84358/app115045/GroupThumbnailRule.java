package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Added by addGroupRules. Every value it receives replaces thumb, ignoring attrInd.
 */
final class GroupThumbnailRule extends a {
	final BaseEntryRules owner;	
	
    GroupThumbnailRule(BaseEntryRules owner, c xmlNodeType, String pruneableXPath, String ... attributes) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.owner = owner;
    }

    /** Assigns the specified value to the attribute specified in the constructor. */
    @Override
    public final void a(int attrInd, String value, Object dest) {
    	((FeedEntry)dest).setField("thumb", value);
    }
}
