/*
 * Base for per-format entry rule sets. Subclasses supply the item path and the field-path map, and
 * the shared methods append attribute and text rules rooted at that path to the caller's list.
 * Every path built here starts from getItemPath, and getGroupPath adds the Media RSS group element
 * under it. Each rule gets this object as its owner.
 */
package com.mivorio.dev84358.app115045;

import android.util.Log;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

abstract class BaseEntryRules {
	/**
	 * Maps FeedEntry field names to element paths; Rss20EntryRules also maps ITEM to the item
	 * element itself.
	 */
	public abstract Map getFieldPaths();
	
	public abstract String getItemPath();
    /**
     * Adds the rule objects that handle the extra attributes
     * for this class.
     */
    public void addExtraRules(ArrayList ruleList) {}

    /**
     * Group thumbnail urls go to thumb, content url and format go to MediaGroupContentRule, and
     * the uploaded and description texts fill updated and description.
     */
    public void addGroupRules(ArrayList ruleList) {
        ruleList.add(new GroupThumbnailRule(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        ruleList.add(new MediaGroupContentRule(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content",
        		"url", "[http://gdata.youtube.com/schemas/2007]format"));
        RuleListHelper.addTextRule(ruleList, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        RuleListHelper.addTextRule(ruleList, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }

    public String getGroupPath() {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }
    
    /**
     * includeContent adds the media:content url/type rule, which sets thumb only while it is still
     * empty, and includeGroup adds a group thumbnail rule. Several rules write thumb and setField
     * overwrites it, so the last value applied wins.
     */
    public void addThumbnailRules (ArrayList ruleList, boolean includeGroup, boolean includeContent) {
        ruleList.add(new MediaThumbnailRule(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        ruleList.add(new MediaThumbnailGroupRule(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
        ruleList.add(new MediaContentThumbnailRule(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        if (BuildConfig.DEBUG) Log.d("FeedFetcher", "Enclosure rule: " + getItemPath() + "/enclosure ");
        ruleList.add(new EnclosureRule(this, c.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length"));
        if (includeContent) {
        	ruleList.add(new MediaContentUrlRule(this, c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
        ruleList.add(new AtomLinkElementRule(this, c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
        RuleListHelper.addTextRule(ruleList, "thumb", getItemPath() + "/image/url");
        RuleListHelper.addTextRule(ruleList, "thumb", getItemPath() + "/image");
        if (includeGroup) {
        	ruleList.add(new ContentGroupThumbnailRule(this, c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        }
    }
}
