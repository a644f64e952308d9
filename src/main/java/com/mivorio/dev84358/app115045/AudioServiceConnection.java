package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the owning AudioService's cacheService reference and bound flag in step with the binding.
 */
final class AudioServiceConnection implements ServiceConnection {
	final AudioService service;

	AudioServiceConnection(AudioService audioservice)
	{
		super();
		service = audioservice;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// A null binder gives no service (Android reports it through onNullBinding instead). Any
		// other binder that is not a ServiceBinder throws ClassCastException here.
		if (ibinder == null) {
			return;
		}
		service.cacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
		service.cacheServiceBound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		service.cacheServiceBound = false;
		service.cacheService = null;
	}
}
