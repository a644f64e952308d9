package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * RSS 2.0 entry parser.
 *
 */
public final class Rss20EntryRules extends BaseEntryRules {

	private boolean includeMedia = false;
	
	public Rss20EntryRules(boolean includeMedia)
	{
		this.includeMedia = includeMedia;
	}
	
	@Override
	public final Map getFieldPaths() {
		// Keys are setField names, except ITEM. A bracketed URI before a name gives that element's
		// namespace. The ITEM path equals getItemPath().
		Map mappings = new HashMap();
        // Maps the leaf nodes of individual feed entries to their
        // corresponding values in the Java object.
        mappings.put("title", "/rss/channel/item/title");
        mappings.put("link", "/rss/channel/item/link");
        mappings.put("guid", "/rss/channel/item/guid");
        mappings.put("description", "/rss/channel/item/description");
        mappings.put("pubdate", "/rss/channel/item/pubDate");
        mappings.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded"); // Assigns the value of the content:encoded element to
        												// the encoded field
        
        mappings.put("ITEM", "/rss/channel/item"); // the entry element itself
		return mappings;
	}

	@Override
	public final void addExtraRules(ArrayList list) {
        // channel_image is read from the channel, not an item, and FeedEntry keeps it across
        // reset(), so one value serves every entry.
        RuleListHelper.addTextRule(list, "channel_image", "/rss/channel/image/url");
		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "RSS20Entries addExtraRules: " + includeMedia);
		if (includeMedia) {
			list.add(new MediaContentLinkRule(this, c.ATTRIBUTE, 
				"/rss/channel/item/[http://search.yahoo.com/mrss/]content",
				"url", "type"));
		}
	}

	@Override
	public final String getItemPath() {
		return "/rss/channel/item";
	}
}
