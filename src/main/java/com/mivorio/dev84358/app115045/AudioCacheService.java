/*
 * Holds the audio cache map and coordinates three helper services, FileDownloader, AudioCacheSaver
 * and AudioCacheLoader. It starts them with intents and learns their results through three
 * receivers that onCreate registers. The AudioCache methods forward to the map and return fixed
 * defaults when it is null. Switching cache files goes through requestLoad: it saves the current
 * file, records the new one as pending, and the saver receiver starts the load when the save ends.
 * The receivers read and write the loading, saving and filename fields directly. onDestroy
 * unregisters them, saves the loaded cache and drops the map.
 */
package com.mivorio.dev84358.app115045;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	public AudioCacheService() {
	}

	/**
	 * Replaced by the loader receiver after each load and set to null in onDestroy, which is why
	 * every forwarding method checks for null.
	 */
	AudioCache cache = new AudioCacheMap();
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private final Handler handler = new Handler();
	/**
	 * The service keeps a single listener, and each addListener call replaces the previous one.
	 */
	CacheListener listener;
	boolean loading;
	boolean saving;
	/**
	 * Name of the file being loaded, or empty when idle. The loader receiver compares results
	 * against it, and startLoading refuses to start the same name twice.
	 */
	String loadingFilename;
	String savingFilename;
	/**
	 * Empty means no cache file has been loaded yet, so requestLoad loads directly instead of
	 * saving first.
	 */
	String loadedFilename = "";
	/**
	 * File to load once the current save ends, or empty when there is none.
	 */
	String pendingFilename = "";

	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null)
			return cache.getItem(uri);
		// With no map, an empty item is returned instead of null.
		return CacheItem.empty();
	}

	@Override
	public final String getName() {
		if (cache != null)
			return cache.getName();
		return "";
	}

	@Override
	public final void addListener(CacheListener listener) {
		// Stored on the service rather than passed to the map.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null)
			cache.setProgress(uri, progress);
	}

	@Override
	public final void setProgressAndStatus(String uri, int progress,
			CacheStatus status) {
		if (cache != null)
			cache.setProgressAndStatus(uri, progress, status);
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if (cache != null)
			cache.setStatus(uri, status);
	}

	@Override
	public final void setFilePath(String uri, String filePath) {
		if (cache != null)
			cache.setFilePath(uri, filePath);
	}

	final void broadcastDownloaded(String from, String to, boolean mustPlay) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.TO_PATH", to);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", mustPlay);
		sendBroadcast(intent);
	}

	@Override
	public final void setCached(String uri, boolean cached) {
		if (cache != null)
			cache.setCached(uri, cached);
	}

	/**
	 * Returns true when the item is already on disk or a download was queued. Returns false for a
	 * null or empty URI, a null cache, or no external storage. For example, with overwrite false,
	 * a cached entry whose file was deleted falls through and is downloaded again.
	 */
	public final boolean download(String from, boolean overwrite, boolean mustPlay) {
		if (cache != null && from != null && from.length() > 0) {
			if (!overwrite && cache.isCached(from)) {
				final String to = cache.getFilePath(from);
				final File file = new File(to);
				if (file.exists()) {
					// cached already, do nothing
					cache.setStatus(from, CacheStatus.READY);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", from);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.TO_PATH", to);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", mustPlay);
					sendBroadcast(intent);
					return true;
				}
				// file is gone for some reason, need to download
			}
			if (StorageUtils.isExternalStorageAvailable()) {
				// QUEUED is set before the downloader starts, and cancelDownload leaves QUEUED
				// items untouched.
				cache.setStatus(from, CacheStatus.QUEUED);
				// create cache directory, if necessary
				final File cacheFolder = new File(cache.getName());
				cacheFolder.mkdirs();
				// A fresh path is generated on every download, so a stale path from an earlier
				// entry is replaced.
				final String to = cache.generateFilePath(from);
				cache.setFilePath(from, to);

				final Intent i = new Intent(this, FileDownloader.class);
				i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", from);
				i.putExtra("com.mivorio.dev84358.app115045.extra.TO_PATH",
						cache.getFilePath(from));
				i.putExtra("com.mivorio.dev84358.app115045.extra.ACCEPT_HEADER", "audio/*");
				i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", mustPlay);
				i.putExtra("com.mivorio.dev84358.app115045.extra.OVERWRITE", false);
				// reject HTML responses
				final ArrayList<String> ignoredMimeTypes = new ArrayList<String>();
				ignoredMimeTypes.add("text/html");
				i.putStringArrayListExtra(
						"com.mivorio.dev84358.app115045.extra.UNACCEPTABLE_MIME_TYPES",
						ignoredMimeTypes);
				startService(i);
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Shares its ERROR action with broadcastErrorMessage and broadcastFileError. Listeners tell
	 * them apart by the extras: here FILE is empty and there is no message.
	 */
	final void broadcastUnknownError() {
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILE", "");
		sendBroadcast(ix);
	}

	/**
	 * The status travels as its enum name, so a listener can rebuild it with CacheStatus.valueOf.
	 */
	final void broadcastStatusChange(String uri, CacheStatus status){
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.STATUS", status.name());
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILE", uri);
		sendBroadcast(ix);
	}
	
	final void broadcastDownloading(String uri, String path) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.TO_PATH", path);
		sendBroadcast(intent);		
	}

	@Override
	public final boolean hasItem(String uri) {
		if (cache != null){
			return cache.hasItem(uri);
		}
		return false;
	}

	final void broadcastDeleted(String from, String to) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev84358.app115045.extra.TO_PATH", to);
		sendBroadcast(intent);
		
	}

	@Override
	public final boolean isCached(String uri) {
		if (cache != null){
			return cache.isCached(uri);
		}
		return false;
	}

	@Override
	public final int getProgress(String uri) {
		if (cache != null){
			return cache.getProgress(uri);
		}
		// -1 marks the case where no map exists.
		return -1;
	}

	final void broadcastErrorMessage(String uri, String message) {
		// notify an error together with its message
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE", message);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", uri);
		sendBroadcast(ix);
	}

	@Override
	public final CacheStatus getStatus(String uri) {
		if (cache != null){
			return cache.getStatus(uri);
		}
		return CacheStatus.NONE;
	}

	@Override
	public final String getFilePath(String uri) {
		if (cache != null){
			return cache.getFilePath(uri);
		}
		return "";
	}

	@Override
	public final String getDisplayName(String uri) {
		if (cache != null){
			return cache.getDisplayName(uri);
		}
		return "";
	}
	
	@Override
	public final String generateFilePath(String uri){
		if (cache != null){
			return cache.generateFilePath(uri);
		}
		return "";
	}	

	/**
	 * The flag and name are set before the service starts so that the saver receiver can match the
	 * result. A second request for the name already being saved is ignored. The whole map is
	 * parceled into the intent, and the cast assumes it is an AudioCacheMap.
	 */
	final void startSaving(String filePath) {

		if (filePath != null && filePath.length() > 0 && cache != null && !filePath.equals(savingFilename)) {
			final Intent i = new Intent(this, AudioCacheSaver.class);
			i.putExtra("com.mivorio.dev84358.app115045.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			i.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", filePath);
			saving = true;
			savingFilename = filePath;
			startService(i);
		}
	}

	/**
	 * Does not check whether a save is still running. Callers that need save-then-load order go
	 * through requestLoad and the saver receiver.
	 */
	final void startLoading(String filePath) {

		if (filePath != null && filePath.length() > 0 && cache != null // check for not null
				&& !filePath.equals(loadingFilename)) { // check it's not the same file
			final Intent i = new Intent(this, AudioCacheLoader.class);
			i.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", filePath);
			loading = true;
			loadingFilename = filePath;
			startService(i);
			if (filePath.equals(pendingFilename)) {
				pendingFilename = "";
			}
		}
	}

	/**
	 * Example: if a.dat is loaded and b.dat is requested, pending becomes b.dat and a.dat is
	 * saved. The SAVED, CANCELLED or ERROR result for a.dat then starts loading b.dat. Requesting
	 * a.dat again clears pending. If nothing has been loaded yet, the file is loaded at once.
	 */
	public final void requestLoad(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			if (loadedFilename != null && loadedFilename.length() != 0) {
				if (!filePath.equals(loadedFilename)) {
					pendingFilename = filePath;
					startSaving(loadedFilename);
				}else{
					pendingFilename = "";
				}
			} else {
					startLoading(filePath);
			}
		}
	}

	/**
	 * Only DOWNLOADING items get a cancel intent to the downloader. Items with any other status
	 * are left unchanged.
	 */
	public final void cancelDownload(String uri){
		if (cache != null && uri != null && uri.length() > 0){		
			final CacheStatus status = cache.getStatus(uri);
			if (status == CacheStatus.QUEUED){ // queued items are left as they are
				;
			} else if (status == CacheStatus.DOWNLOADING) { // cancel from downloader
				final Intent i = new Intent("com.mivorio.dev84358.app115045.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", uri);
				startService(i);
			}	
		}
		
	}
	
	/**
	 * Returns true for any cached item, even when its path is empty and nothing is done. An
	 * existing file is deleted asynchronously through FileDeleteTask, and DeleteResultCallback
	 * receives the URI and path. A missing file is marked uncached and READY at once.
	 */
	public final boolean deleteItem(String uri){
		
		if (cache != null && uri != null && uri.length() > 0
				&& StorageUtils.isExternalStorageAvailable()
				) { 
			if (cache.isCached(uri)) {
				final String filePath = cache.getFilePath(uri);
				if (filePath != null && filePath.length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						FileDeleteTask task = new FileDeleteTask(new DeleteResultCallback(this, uri, filePath));
						task.execute(new String[]{filePath});
					} else {	// file is already gone
						cache.setCached(uri, false);
						cache.setStatus(uri, CacheStatus.READY);
					}
				}
				return true;
			}
		}
		return false;
	}

	final void broadcastSaved(String filePath) {
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.SAVED");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", filePath);
		sendBroadcast(ix);
	}

	// notify that load is complete

	final void broadcastLoaded(String filePath) {
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", filePath);
		sendBroadcast(ix);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder wrapping this service is returned on each bind.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// A null map or the shared EMPTY map is replaced with a new map before any listener is
		// attached.
		if (cache == null
				// just in case
				|| cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}

		cache.addListener(new ServiceCacheListener(this));
		// Each receiver is created and registered only while its field is null. onDestroy sets the
		// fields back to null, so registration happens once per service instance.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerReceiver(saverReceiver, filter);
				// The saving state is reset so that a stale name cannot block startSaving.
				saving = false;
				savingFilename = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerReceiver(loaderReceiver, filter);
				// The loading state is reset so that a stale name cannot block startLoading.
				loading = false;
				loadingFilename = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receivers are unregistered before the final save, so that save's result broadcast
		// never reaches this service.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// savingFilename is cleared so the equality guard in startSaving cannot skip the final
			// save below.
			saving = false;
			savingFilename = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFilename = "";
		}
		
		// An empty loadedFilename makes this a no-op. Otherwise the map is parceled into the
		// intent here, before the cache is nulled below.
		startSaving(loadedFilename);

		if (cache != null) {
			// The listener is detached before the map is dropped.
			cache.addListener(null);
		}
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Dispatches on the action string. START and SET_ITEM do nothing, because setup happens in
		// onCreate.
		final String action = intent.getAction();

		if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.START")) {
			// now initiated in onCreate
		} else if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE")) {
			String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath == null || filePath.length() == 0) {
				// SAVE_CACHE and LOAD_CACHE both use this default name when the extra is missing
				// or empty, so they refer to the same file.
				filePath = "com.mivorio.dev84358.app115045_cache.dat";
			}
			startSaving(filePath);
		} else if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.LOAD_CACHE")) {
			String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath == null || filePath.length() == 0) {
				filePath = "com.mivorio.dev84358.app115045_cache.dat";
			}
			startLoading(filePath);

		} else if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.SET_ITEM")) {
			;
		} else if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD")) {
			final String fileUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra(
					"com.mivorio.dev84358.app115045.extra.OVERWRITE", false);
			boolean mustPlay = intent.getBooleanExtra(
					"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
			download(fileUri, overwrite, mustPlay);
		} else if (action.equals("com.mivorio.dev84358.app115045.AudioCache.action.DELETE")) {
			final String fileUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			deleteItem(fileUri);
		} 
		
		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// there are intents still waiting to be delivered.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}

	final void broadcastCancelled(String filePath) {
		// notify that saving or loading the cache was cancelled
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", filePath);
		sendBroadcast(ix);
	}

	/**
	 * Carries the failing path in the FILE extra under the shared ERROR action.
	 */
	final void broadcastFileError(String filePath) {
		// notify that file download failed with an error
		final Intent ix = new Intent();
		ix.setAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
		ix.addCategory(Intent.CATEGORY_DEFAULT);
		ix.putExtra("com.mivorio.dev84358.app115045.extra.FILE", filePath);
		sendBroadcast(ix);
	}
}
