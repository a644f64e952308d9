package com.mivorio.dev84358.app115045;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Stores the text in the FeedEntry field named by key after stripping leading whitespace only;
 * trailing whitespace is kept.
 */
final class TrimmedTextRule extends a {
	
	final String key;
	
    TrimmedTextRule(c xmlNodeType, String pruneableXPath, String[] attributes, String key) {
        super(xmlNodeType, pruneableXPath, attributes);
        this.key = key;
    }

    /** Assigns the value, without leading whitespace, to the field specified in the constructor. */
    @Override
    public final void a(String value, Object dest) {
        ((FeedEntry)dest).setField(this.key, value.replaceAll("^\\s+", ""));
    }
}
