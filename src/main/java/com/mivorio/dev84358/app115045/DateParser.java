package com.mivorio.dev84358.app115045;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the dates of feeds and playlists: RSS (RFC 822) dates such as
 * "Tue, 10 Jun 2003 04:00:00 GMT" and ISO 8601 dates such as "2003-06-10T04:00:00Z".
 */
public final class DateParser {
    /** Tried in this order; a pattern counts only when it reads the whole text. */
    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm z",
            "EEE, d MMM yyyy HH:mm:ss",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm z",
            "EEE, d MMM yyyy",
            "d MMM yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy-MM",
            "yyyy",
    };

    /** What now() writes, and FeedEntry its dates: ISO 8601 in UTC, which parse reads back. */
    static final String NOW_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateParser() {
    }

    /**
     * Never null: text that is null, empty or in no known form gives the current date, because
     * callers use the result at once. Dates without a zone are read as UTC.
     */
    public static Date parse(String text) {
        if (text != null) {
            String value = text.trim();
            if (value.length() > 0) {
                String iso = normalizeIsoZone(value);
                for (String pattern : PATTERNS) {
                    Date date = parseWhole(pattern, pattern.startsWith("yyyy") ? iso : value);
                    if (date != null) {
                        return date;
                    }
                }
            }
        }
        return new Date();
    }

    /** The current date and time as text, as FeedEntry stores its fetch date. */
    public static String now() {
        return DateFormatCache.getFormat(NOW_PATTERN, false).format(new Date());
    }

    private static Date parseWhole(String pattern, String value) {
        SimpleDateFormat format = DateFormatCache.getFormat(pattern, false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            return null;
        }
        return date;
    }

    /** ISO 8601 zones "Z" and "+hh:mm" become "+0000" and "+hhmm", which SimpleDateFormat reads. */
    private static String normalizeIsoZone(String value) {
        if (value.indexOf('T') < 0) {
            return value;
        }
        if (value.endsWith("Z") || value.endsWith("z")) {
            return value.substring(0, value.length() - 1) + "+0000";
        }
        int length = value.length();
        if (length > 6 && value.charAt(length - 3) == ':') {
            char sign = value.charAt(length - 6);
            if (sign == '+' || sign == '-') {
                return value.substring(0, length - 3) + value.substring(length - 2);
            }
        }
        return value;
    }
}
