package com.mivorio.dev84358.app115045;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The MIME types a server sends for a M3U playlist (.m3u, .m3u8). A response of one of these types is a list of
 * stream addresses, not audio.
 */
final class M3uPlaylist {
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    private M3uPlaylist() {
    }
}
