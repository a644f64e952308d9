/*
 * Contract for parsing playlist content into a result, reading the parsed tracks, checking for
 * more, and cancelling.
 */
package com.mivorio.dev84358.app115045;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistLoader {
    void cancel();

    List getTracks();

    boolean hasMore();

    LoadResult parse(ByteArrayInputStream content, String sourceUrl, String label, String mimeType, PlaylistItem item, String encoding);
}
