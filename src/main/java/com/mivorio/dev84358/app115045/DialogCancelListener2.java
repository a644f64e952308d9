/*
 * Clears the track-info flag when its dialog is cancelled, so the screen no longer treats the
 * track info dialog as showing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Podcast10527 podcast;
	DialogCancelListener2(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
