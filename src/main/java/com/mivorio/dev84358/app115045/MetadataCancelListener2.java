/*
 * When its dialog is cancelled while an info task exists, cancels the task with interruption,
 * clears the pending item and task references, and removes dialog 3.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class MetadataCancelListener2 implements DialogInterface.OnCancelListener
{
	final Podcast10527 podcast;
	MetadataCancelListener2(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if(podcast.infoTask != null)
		{
			podcast.infoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.infoTask = null;
			podcast.removeDialog(3);
		}
	}
}
