package com.mivorio.dev84358.app115045;

import android.content.ContentResolver;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class FeedEntry {
    String title;
    boolean hasDate;
    ContentResolver resolver;
    boolean ready;
    long id;
    
    String channelImage;
    
    String guid;
    
    /**
     * The URL of this entry.
     */
    String link;
    
    String content;
    
    /**
     * The URL of the media link associated with this entry.
     */
    String mediaLink;
    
    String description;
    
    /**
     * The publication date of this entry. If no date is supplied, the fetched date
     * is used.
     */
    String pubDate;
    String updatedDate;
    
    String encoded;
    
    String thumbUrl; // Any embedded thumbnail URL        	
    
	/**
	 * Whether this entry still needs to be fetched.
	 */
    boolean pendingFetch = false;
	
    boolean forceUpdate;

    private String baseUrl; // Xml Base of the current entry.
    private String feedBaseUrl; // Xml Base of the feed level object.    
     
    String fetchedDate; // The date that this feed was retrieved. If no date is associated with the entry, this will be used
    
    FeedEntry(ContentResolver resolver, long id, boolean forceUpdate, boolean pFetch) {
    	this.forceUpdate = forceUpdate;
    	this.resolver = resolver;
    	this.id = id;
    	pendingFetch = pFetch;
    	fetchedDate = "";
    	fetchedDate = DateParser.now();

    	if (BuildConfig.DEBUG) Log.d("RSSEntry", "Setting mFetchedDate: " + fetchedDate);
    	// reset() copies fetchedDate into pubDate, so fetchedDate must be assigned first. Entries
    	// without a date keep the fetch time.
    	reset();
    	feedBaseUrl = ""; // Don't want to clear this on each entry.
    	channelImage = "";
    }
    
    /**
     * Resets the fields associated with this object to their initial values.
     */
    public void reset() {
        title = "";
        guid = "";
        link = "";
        mediaLink = "";
        thumbUrl = "";
        description = "";
        content = "";
   		pubDate = fetchedDate;
        updatedDate = "";
        encoded = "";
        baseUrl = "";        
        ready = true;
        hasDate = false;
    }
    
    /**
     * Field names are compared by reference, so callers must pass the literal names used here. Any
     * other name is ignored without error.
     */
    public void setField(String field, String value) {
    	if (field == "title") {
    		title = value;
    	} else if (field == "guid") {
    		guid = value;
    	} else if (field == "link") {
    		if (value != null && value.startsWith("/")) {
    			value = value.substring(1);
    		}
    		if (value != null) {		
    			if ((!this.baseUrl.equals("")) && (value.indexOf("http://") == -1) && (value.indexOf("https://") == -1)) {
    				link = this.baseUrl + "/" + value;
    			} else {
    				link = value;
    			}
    		}
    		// Strip any NULLs out of the value
    		link = link.replaceAll("\0", "");
    		
    		link = link.trim();
    	} else if (field == "media_link") {
    		if (value != null && value.startsWith("/")) {
    			value = value.substring(1);
    		}
    		if (value != null) {		
    			if ((!this.baseUrl.equals("")) && (value.indexOf("http://") == -1) && (value.indexOf("https://") == -1)) {
    				mediaLink = this.baseUrl + "/" + value;    				
    			} else {
    				mediaLink = value;
    			}
    		}
    		// Strip any NULLs out of the value
    		mediaLink = mediaLink.replaceAll("\0", "");
    		if (BuildConfig.DEBUG) Log.d("FeedFetcher", "RSSFeed.Entries.MEDIA_LINK: " + mediaLink);
    	} else if (field == "description") {
        	// Repeated values are appended with one space between them instead of replacing.
        	// reset() empties it for the next entry.
        	if (!description.equals("")) description = description + " ";
        	description = description + value;    		
    	} else if (field == "content") {
        	if (!content.equals("")) content = content + " ";
        	content = content + value;
    	} else if (field == "pubdate") {
            hasDate = true;
            pubDate = DateFormatCache.getFormat(DateParser.NOW_PATTERN, false).format(DateParser.parse(value));
    	} else if (field == "updated") {
            hasDate = true;
            updatedDate = DateFormatCache.getFormat(DateParser.NOW_PATTERN, false).format(DateParser.parse(value));
    	} else if (field == "thumb") {
            thumbUrl = value;
    	} else if (field == "encoded") {
            encoded = value;
    	} else if (field == "xmlbase") {
    		if (value.startsWith("/")) {
    			value = value.substring(1);
    		}
    		if (value.endsWith("/")) {
    			value = value.substring(0, value.length()-1);
    		}
    		
    		// Append this level of xml base to the last xml base segment
    		if (this.baseUrl.equals("")) {
        		if (!feedBaseUrl.equals("")) {
        			this.baseUrl = feedBaseUrl + "/" + value;      			
        		} else {
        			this.baseUrl = value;    	
        		}
    		} else {    			
    			this.baseUrl = this.baseUrl + "/" + value;    			
    		}
    	} else if (field == "feed_xmlbase") {
    		// Trim filename from value if it exists
    		int index = value.lastIndexOf("/");
    		// A dot after the last slash marks a filename to drop. a/b/feed.xml becomes a/b, while
    		// a.b/c is kept, and so is a host right after "//".
    		if ((index != -1) && !value.startsWith("//", index - 1) && (value.indexOf(".", index) != -1)) {
    			// Trim filename
    			value = value.substring(0, index);
    		}
    		if (value.endsWith("/")) {
    			value = value.substring(0, value.length()-1);
    		}    		
    		feedBaseUrl = value;
    	} else if (field == "channel_image") {
    		channelImage = value;
    	}
    }
    
	/**
	 * Looks for a thumbnail only while none is set, using the src of the first img element.
	 * Returns true only when this call found one.
	 */
	final boolean extractThumbnail(String htmlString) {
		boolean ret = false;
    	if ((thumbUrl == null) || (thumbUrl.equals(""))) {
    		// If we still haven't found a thumbnail try to extract it from the given HTML
    		Document document = Jsoup.parse(htmlString);
    		if (document == null) document = Jsoup.parseBodyFragment(htmlString);
    		if (document != null) {
    			Element thumbElement = document.select("img").first();
    			if (thumbElement != null) {
    				thumbUrl = thumbElement.attr("src");
    			}
    		}
    		ret = thumbUrl != null && !thumbUrl.equals("");
    	}
    	return ret;
	}
}
