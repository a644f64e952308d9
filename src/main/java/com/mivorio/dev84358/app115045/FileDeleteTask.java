/*
 * Deletes the file at the first path argument on a background thread and reports the boolean
 * outcome to a FileDeleteCallback. A cancellation seen before the delete call skips it, and
 * cancellation drops the callback so no result is delivered.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask
	implements Cancellable
{

	public FileDeleteTask(FileDeleteCallback filedeletecallback)
	{
		callback = filedeletecallback;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		String paths[] = (String[])params;
		File file = new File(paths[0]);
		boolean deleted = false;
		if(!isCancelled())
			deleted = file.delete();
		return new Boolean(deleted);
	}

	@Override
	protected final void onCancelled()
	{
		callback = null;
	}

	@Override
	protected final void onPostExecute(Object taskResult)
	{
		Boolean result = (Boolean)taskResult;
		if(!isCancelled() && callback != null)
			callback.onFileDeleted(result.booleanValue());
	}

	private FileDeleteCallback callback;
}
