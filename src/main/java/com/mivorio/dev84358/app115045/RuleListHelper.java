package com.mivorio.dev84358.app115045;

import com.a.a.a.c;

import java.util.ArrayList;

final class RuleListHelper {
    private RuleListHelper() {
    }

    /** Adds a rule that stores the text of the element at path in the FeedEntry field key. */
    static void addTextRule(ArrayList list, String key, String path) {
        list.add(new TrimmedTextRule(c.TEXT, path, null, key));
    }
}
