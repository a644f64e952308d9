/*
 * Callback that receives loaded playlists and categories together as raw lists.
 */
package com.mivorio.dev84358.app115045;

import java.util.List;

public interface ListsCallback
{
	public abstract void onListsLoaded(final List playlists, final List categories);
}
