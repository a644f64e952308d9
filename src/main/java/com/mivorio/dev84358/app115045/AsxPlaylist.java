package com.mivorio.dev84358.app115045;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The MIME types a server sends for a ASX playlist (.asx, .wax). A response of one of these types is a list of
 * stream addresses, not audio.
 */
final class AsxPlaylist {
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "audio/x-ms-wax"));

    private AsxPlaylist() {
    }
}
