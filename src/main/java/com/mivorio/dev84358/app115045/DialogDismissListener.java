/*
 * Clears the track-info showing flag when a dialog button is clicked, the same change the cancel
 * listener makes on cancel.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
	final Podcast10527 podcast;
	DialogDismissListener(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
