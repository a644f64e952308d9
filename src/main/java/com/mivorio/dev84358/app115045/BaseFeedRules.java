/*
 * Gives an Atom feed parser its paths: getItemPath selects each entry under the feed root,
 * getFieldPaths maps field names to child elements of that entry, and addExtraRules appends
 * attribute rules for links and xml:base. Every path step is the bracketed namespace URI followed
 * by the local name.
 */
package com.mivorio.dev84358.app115045;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Atom entry parser.
 */
public final class BaseFeedRules extends BaseEntryRules {
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public final Map getFieldPaths() {
		// Keys are setField names, except ITEM; the entry's links come from AtomLinkRule.
		Map mappings = new HashMap();
		mappings.put("title", getItemPath() + "/" + ATOM + "title");
		// The entry's id element fills guid.
		mappings.put("guid", getItemPath() + "/" + ATOM + "id");
		mappings.put("description", getItemPath() + "/" + ATOM + "summary");
		mappings.put("content", getItemPath() + "/" + ATOM + "content");
		mappings.put("pubdate", getItemPath() + "/" + ATOM + "published");
		mappings.put("updated", getItemPath() + "/" + ATOM + "updated");
		mappings.put("ITEM", getItemPath());
		return mappings;
	}

	@Override
	public final void addExtraRules(ArrayList list) {
		// Each entry link contributes its rel, type and href attributes.
		list.add(new AtomLinkRule(this, c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
		list.add(new FeedXmlBaseRule(this, c.ATTRIBUTE, getItemPath(), XML_BASE));
		// This rule reads xml:base on the feed root element, not on each entry.
		list.add(new FeedLevelXmlBaseRule(this, c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
	}

	@Override
	public final String getItemPath() {
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}
}
