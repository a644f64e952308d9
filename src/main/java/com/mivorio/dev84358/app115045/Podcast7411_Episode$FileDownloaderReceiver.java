/*
 * Reflects file-downloader broadcasts for the episode's current URL in the status line, the
 * download progress bar and the options menu. Every branch ignores events whose FROM_URI extra is
 * null, empty or different from the current track URL. Progress with a known total shows a
 * byte-count text and a bar scaled to progress units; an unknown total shows only the bytes
 * received. Cancel and error both hide the bar and refresh the menu.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7411_Episode$FileDownloaderReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose status text, progress bar and menu items this receiver updates.
	 */
	final Podcast7411_Episode episode;

	public Podcast7411_Episode$FileDownloaderReceiver(Podcast7411_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) 
		{				
			final String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl()))
			{
				final long progress = intent.getLongExtra(
						"com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 
						0);

				final long total = intent.getLongExtra(
						"com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 
						0);
				
				// A total of 0, the default when the extra is absent, means the size is unknown,
				// so there is nothing to scale the bar against.
				if (total > 0) 
				{
					episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both counts go through the same conversion so the bar's max and progress are
					// in matching units.
					final int pctIntProgress = TimeFormatter.toProgressUnits(progress);
					final int pctIntTotal = TimeFormatter.toProgressUnits(total);

					if (episode.downloadProgress == null) 
					{
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}

					if (episode.downloadProgress != null) 
					{
						episode.downloadProgress.setMax(pctIntTotal);
						episode.downloadProgress.setProgress(pctIntProgress);									
						// The bar hides itself once the converted progress reaches the converted
						// total.
						episode.downloadProgress.setVisibility(
								(pctIntProgress < pctIntTotal) ?
										View.VISIBLE :
											View.GONE);
					}
				} 
				else 
				{
					// Without a total only the received byte count is shown, and the bar is left
					// as it was.
					episode.setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));					
				}						
				
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && (uri.equals(episode.getCurrentUrl())))
			{					
				episode.updateStatus(CacheStatus.CANCELLED);

				if (episode.downloadProgress == null) 
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) 
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))
			{					
				String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				// A non-empty message is shown inside the error_message format; otherwise the
				// ERROR status label is used.
				if (message != null && message.length() > 0)
				{
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else
				{
					episode.updateStatus(CacheStatus.ERROR);
				}

				if (episode.downloadProgress == null) 
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) 
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}		
	}
}
