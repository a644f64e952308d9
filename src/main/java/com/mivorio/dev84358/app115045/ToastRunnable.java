/*
 * Runnable that shows message as a short toast, using the RssService owner as the context. Run it
 * on a thread with a Looper, such as the main thread, since Toast needs one.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final RssService owner;
	
	String message;
	
	public ToastRunnable( RssService owner, String msg ) {
	    this.owner = owner;
	    message = msg;
	}

	@Override
	public final void run() {
		Toast.makeText( owner, message, Toast.LENGTH_SHORT ).show();
	}
}
