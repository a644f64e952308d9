/*
 * Callback that receives the boolean outcome of a file deletion attempt.
 */
package com.mivorio.dev84358.app115045;

public abstract interface FileDeleteCallback
{

	public abstract void onFileDeleted(boolean deleted);
}
