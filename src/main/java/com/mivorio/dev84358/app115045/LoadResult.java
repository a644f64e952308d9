/*
 * Holds a parsed playlist, its tracks and whether parsing succeeded.
 */
package com.mivorio.dev84358.app115045;

import java.util.List;

public final class LoadResult {
    public PlaylistInfo playlist;
    public List tracks;
    public boolean success;
}
