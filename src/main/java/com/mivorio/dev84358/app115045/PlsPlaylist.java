package com.mivorio.dev84358.app115045;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The MIME types a server sends for a PLS playlist (.pls). A response of one of these types is a list of
 * stream addresses, not audio.
 */
final class PlsPlaylist {
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-scpls", "audio/scpls"));

    private PlsPlaylist() {
    }
}
