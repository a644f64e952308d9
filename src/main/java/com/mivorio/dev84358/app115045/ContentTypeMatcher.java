package com.mivorio.dev84358.app115045;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/**
 * Compares the MIME type a connection reports (without parameters such as charset) with a list of
 * MIME types.
 */
final class ContentTypeMatcher {
    private ContentTypeMatcher() {
    }

    /** False when the connection reports no content type. The comparison ignores case. */
    static boolean matches(URLConnection connection, List<?> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        int parameters = contentType.indexOf(';');
        String mimeType = (parameters >= 0 ? contentType.substring(0, parameters) : contentType).trim().toLowerCase(Locale.US);
        for (Object type : mimeTypes) {
            if (type != null && mimeType.equals(type.toString().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
