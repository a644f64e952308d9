package com.mivorio.dev84358.app115045;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The MIME types a server sends for a XSPF playlist (.xspf). A response of one of these types is a list of
 * stream addresses, not audio.
 */
final class XspfPlaylist {
    static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("application/xspf+xml"));

    private XspfPlaylist() {
    }
}
