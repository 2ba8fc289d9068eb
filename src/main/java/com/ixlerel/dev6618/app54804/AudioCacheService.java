/*
 * Keeps a map of audio items keyed by source URI and persists it to a named cache file. The
 * service runs both as a started service and as a bound service. Start intents and direct binder
 * calls ask it to download, delete, load or save. The work itself goes to FileDownloader,
 * AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater, and their local broadcasts come back to
 * four inner receivers registered in onCreate. currentCache and currentFileName name the active
 * map, and the static cacheMaps registry holds maps by file name. savingFileName and
 * loadingFileName block duplicate jobs, while pendingDownloads and activeDownloads decide when the
 * foreground notification ends and the map is saved. Status callbacks and loads stamp
 * lastChangeTime, and a conditional save runs only while that stamp is newer than lastSaveTime.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheContract
{
	/**
	 * Name of the cache file that currentCache belongs to. It is empty until setActiveFile or a
	 * load picks one. download tags each request with it, so FileDownloaderReceiver can tell
	 * whether a reply still concerns the active file.
	 */
	private String currentFileName = "";
	/**
	 * A file name waiting to be loaded. It is cleared when startLoader or a loader reply handles
	 * that name. When non-empty, any finished, cancelled or failed save starts a load for it.
	 */
	private String queuedFileName = "";
	/**
	 * Name of the file the loader is working on, or empty for none. startLoader refuses to start a
	 * second load of the same name while it is set.
	 */
	private String loadingFileName;
	/**
	 * Name of the file being saved, or empty for none. startSaver skips a name equal to it, and
	 * saver replies for any other name are ignored.
	 */
	private String savingFileName;
	/**
	 * Set to savingStartTime on success rather than to the finish time, so changes made while a
	 * save was running still count as unsaved.
	 */
	private long lastSaveTime;
	private long lastChangeTime;
	private long savingStartTime;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * URIs with a download in flight. It is set back to null whenever it empties, so null and
	 * empty both mean none.
	 */
	private Set<String> pendingDownloads;
	/**
	 * Incremented once per foreground notification shown. Each finishing reply that counts lowers
	 * it. At zero or below it is clamped to 0, the map is saved and the foreground state is
	 * dropped.
	 */
	private int activeDownloads;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Static registry shared by all instances, keyed by cache file name and created on first
	 * registration.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;
	/**
	 * Outside listener that receives each status change after the local STATUS_CHANGE broadcast,
	 * when one is set.
	 */
	private AudioCacheContract.AudioCacheStatusListener statusListener;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<>(this);
	}

	/**
	 * Reports deletes performed by the map. Success sends DELETED; failure sends ERROR with a
	 * localized message naming the full path.
	 */
	private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener()
	{
		@Override
		public final void onDeleted(String fileName, String fullPath, boolean deleted)
		{
			if(deleted)
			{
				broadcastDeleted(fileName, fullPath);
			}
			else
			{
				broadcastErrorMessage(fileName, getString(R.string.unable_to_delete_file, fullPath));
			}
		}
	};

	/**
	 * Field initializers run in textual order, so mapListener already exists here.
	 * cacheStatusListener, declared further down, is still null, which is why onCreate attaches it
	 * afterwards.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(defaultCacheSize(), mapListener);

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set before any receiver is registered or any broadcast is sent, since all of
		// them go through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// From API 26, notifications need a channel. This creates "audio_cache", the id
		// getNotificationBuilder posts to, with low importance, hidden on the lock screen, and
		// with no badge, lights or vibration.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// The field initializer has normally filled currentCache already, so the map is rebuilt
		// only if it is null or the shared EMPTY map.
		if(currentCache == null || currentCache == AudioCacheMap.EMPTY)
		{
			currentCache = new AudioCacheMap(defaultCacheSize(), mapListener);
		}
		currentCache.statusListener = cacheStatusListener;
		// Each receiver is registered only while its field is null. onDestroy unregisters it and
		// nulls the field, so registrations and unregistrations stay paired.
		if(downloaderReceiver == null)
		{
			// All five downloader actions in this filter are handled in FileDownloaderReceiver.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if(downloaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}
		if(saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if(saverReceiver != null)
			{
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				// Clears the duplicate guard used by startSaver so the first save is not blocked.
				savingFileName = "";
			}
		}
		if(loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if(loaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				// Clears the duplicate guard used by startLoader so the first load is not blocked.
				loadingFileName = "";
			}
		}
		if(updaterReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if(updaterReceiver != null)
			{
				localBroadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.START"))
		{
		}
		else if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.SAVE_CACHE"))
		{
			String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
			// Falls back to the current file when the extra is missing or empty. If both are
			// empty, startSaver returns without doing anything.
			if((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0)
			{
				fileName = currentFileName;
			}
			// With ONLY_IF_CHANGED set, the save runs only while lastChangeTime is later than
			// lastSaveTime.
			boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.ONLY_IF_CHANGED", false);
			if(!onlyIfChanged || isCacheModified())
			{
				saveCache(fileName);
			}
		}
		else if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.LOAD_CACHE"))
		{
			String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
			if((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0)
			{
				fileName = currentFileName;
			}
			// Uses the same fallback to the current file; startLoader then ignores a name that is
			// already loading.
			startLoader(fileName);
		}
		else if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.SET_ITEM"))
		{
		}
		else if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD"))
		{
			String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
			// Missing OVERWRITE and AUTOPLAY extras default to false. The boolean result of
			// download is discarded here.
			boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = (PendingIntent)intent.getParcelableExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT");
			download(fromUri, overwrite, autoplay, autoplayIntent);
		}
		else if(action.equals("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE"))
		{
			String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
			// Deletes the cached copy of the URI in the current map; the result is discarded.
			deleteItem(fromUri);
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them unbound.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered first so no late reply changes state during teardown.
		if(downloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if(loaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if(updaterReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// savingFileName was reset above, so this final save is not skipped by a name left from an
		// earlier save. It runs only if the map changed.
		saveCurrentCache();
		if(currentCache != null)
		{
			// The map may stay reachable through the static cacheMaps registry, so its listeners
			// are detached and it can no longer call into a destroyed service.
			currentCache.statusListener = null;
			currentCache.deleteListener = null;
		}
		currentCache = null;
		super.onDestroy();
	}

	/**
	 * With no registered map for the name, this creates an empty one, registers it and starts the
	 * loader to fill it. Otherwise it reuses the registered map and re-attaches both listeners.
	 * When fromLoader is true and a different map was current, it calls mergeFrom with that
	 * previous map before switching. currentFileName changes in both branches.
	 */
	private void switchToFile(String fileName, boolean fromLoader)
	{
		AudioCacheMap cacheMap = getCacheMap(fileName);
		if(cacheMap == null)
		{
			currentCache = new AudioCacheMap(defaultCacheSize(), mapListener);
			currentCache.statusListener = cacheStatusListener;
			registerCacheMap(fileName, currentCache);
			startLoader(fileName);
		}
		else
		{
			cacheMap.deleteListener = mapListener;
			cacheMap.statusListener = cacheStatusListener;
			if(fromLoader && currentCache != null && cacheMap != currentCache)
			{
				cacheMap.mergeFrom(currentCache);
			}
			currentCache = cacheMap;
		}
		currentFileName = fileName;
	}

	/**
	 * Starts a save of the current map under currentFileName only when isCacheModified is true.
	 */
	private void saveCurrentCache()
	{
		if(isCacheModified())
		{
			startSaver(currentFileName, currentCache);
		}
	}

	/**
	 * Each status callback from a map stamps lastChangeTime. That stamp is what makes
	 * isCacheModified true and lets the next conditional save run.
	 */
	private AudioCacheContract.AudioCacheStatusListener cacheStatusListener = new AudioCacheContract.AudioCacheStatusListener()
	{
		@Override
		public final void onStatusChanged(String keyFileName, CacheItem.CacheState state)
		{
			lastChangeTime = System.currentTimeMillis();
			broadcastStatusChange(keyFileName, state);
			if(statusListener != null)
			{
				statusListener.onStatusChanged(keyFileName, state);
			}
		}
	};

	/**
	 * Null or empty names are ignored. A null map removes the entry for that name, and any other
	 * map replaces it. The registry is created on first use.
	 */
	public static void registerCacheMap(String fileName, AudioCacheMap cacheMap)
	{
		if(fileName == null || fileName.length() <= 0)
		{
			return;
		}
		if(cacheMaps == null)
		{
			cacheMaps = new ConcurrentHashMap<>();
		}
		if(cacheMaps == null)
		{
			return;
		}
		if(cacheMap != null)
		{
			cacheMaps.put(fileName, cacheMap);
		}
		else
		{
			cacheMaps.remove(fileName);
		}
	}

	/**
	 * Returns null for a null or empty name and before any map has been registered; otherwise it
	 * returns the entry or null.
	 */
	public static AudioCacheMap getCacheMap(String fileName)
	{
		if(fileName == null || fileName.length() <= 0 || cacheMaps == null)
		{
			return null;
		}
		return cacheMaps.get(fileName);
	}

	/**
	 * Stores true under "notfound_" plus the file name in the private "AudioCacheService"
	 * preferences; "a.cache" becomes the key "notfound_a.cache". mergeAndDeleteCache reads this
	 * flag and skips the file. apply writes asynchronously.
	 */
	private static void markNotFound(Context context, String fileName)
	{
		if(fileName == null || fileName.length() <= 0)
		{
			return;
		}
		android.content.SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
		if(prefs == null)
		{
			return;
		}
		android.content.SharedPreferences.Editor editor = prefs.edit();
		if(editor == null)
		{
			return;
		}
		editor.putBoolean(AudioCacheService.PREF_KEY_NOTFOUND + fileName, true);
		editor.apply();
	}

	/**
	 * Skips an empty name, a null map, or a name that is already being saved. The intent carries
	 * only the file name, so the map is registered under that name first. savingStartTime is taken
	 * before the saver starts and later becomes lastSaveTime.
	 */
	private void startSaver(String fileName, AudioCacheMap cache)
	{
		if(fileName == null || fileName.length() <= 0 || cache == null ||fileName.equals(savingFileName))
		{
			return;
		}
		Intent intent = new Intent(this, AudioCacheSaver.class);
		registerCacheMap(fileName, cache);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		savingFileName = fileName;
		savingStartTime = System.currentTimeMillis();
		ContextCompat.startForegroundService(this, intent);
	}

	private void saveCache(String fileName)
	{
		startSaver(fileName, currentCache);
	}

	/**
	 * Skips an empty name or one that is already loading. Unlike the saver, the loader is started
	 * with plain startService.
	 */
	final void startLoader(String fileName)
	{
		if(fileName == null || fileName.length() <= 0 || fileName.equals(loadingFileName))
		{
			return;
		}
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		loadingFileName = fileName;
		startService(intent);
		// A queued request for this same name is satisfied by this load, so the queue entry is
		// cleared.
		if(fileName.equals(queuedFileName))
		{
			queuedFileName = "";
		}
	}

	/**
	 * Null-safe: returns false with no pending set or a null URI.
	 */
	final boolean isPending(String fromUri)
	{
		return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
	}

	/**
	 * The set is created on first use. Adding a URI that is already present changes nothing.
	 */
	private void addPendingDownload(String fromUri)
	{
		if(pendingDownloads == null)
		{
			pendingDownloads = new ArraySet<>();
		}
		pendingDownloads.add(fromUri);
	}

	/**
	 * Handles replies from AudioCacheUpdater, which FileDownloaderReceiver starts for finished
	 * downloads tagged with a file other than the current one. SAVED fires the autoplay intent if
	 * one is given, broadcasts DOWNLOADED, and releases the download's pending entry and count.
	 * CANCELLED and ERROR only release the entry and count. A reply without a KEY is ignored.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.SAVED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.KEY");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.PATH");
				boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
				if(autoplay)
				{
					PendingIntent autoplayIntent = (PendingIntent)intent.getParcelableExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT");
					if(autoplayIntent != null)
					{
						try
						{
							// A cancelled PendingIntent throws CanceledException; it is swallowed
							// so the bookkeeping below still runs.
							autoplayIntent.send();
						}
						catch(PendingIntent.CanceledException ce)
						{
						}
					}
				}
				// Only a URI this service counts as pending lowers activeDownloads; DOWNLOADED is
				// broadcast either way.
				if(isPending(fromUri))
				{
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					broadcastDownloaded(fromUri, toPath);
					// With two downloads counted, the first finish leaves 1 and the notification
					// stays. The second leaves 0, which saves the map and removes the notification
					// with stopForeground(true).
					activeDownloads--;
					if(activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCurrentCache();
						stopForeground(true);
					}
				}
				else
				{
					broadcastDownloaded(fromUri, toPath);
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.KEY");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				if(isPending(fromUri))
				{
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					activeDownloads--;
					if(activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCurrentCache();
						stopForeground(true);
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.KEY");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				if(isPending(fromUri))
				{
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					activeDownloads--;
					if(activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCurrentCache();
						stopForeground(true);
					}
				}
			}
		}
	}

	/**
	 * Builds one builder lazily and reuses it. Content text and progress set by an update stay
	 * until the next update, which is why download resets the text to "".
	 */
	private NotificationCompat.Builder getNotificationBuilder()
	{
		if(notificationBuilder == null)
		{
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
				.setContentTitle(getString(R.string.status_downloading))
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("")
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Counts each started download. startForeground with the same id replaces the notification
	 * shown, so each call must be matched by exactly one counted finishing reply, or the service
	 * stays in the foreground.
	 */
	private void showForegroundNotification(Notification notification)
	{
		activeDownloads++;
		final int NOTIFY_ID = R.id.audio_download_notification;
		startForeground(NOTIFY_ID, notification);
	}

	/**
	 * Handles FileDownloader replies. "active" means the download was started for the current
	 * cache file; other replies are used only when the current map already marks the URI as
	 * downloaded, or, for a cancel or an error, when this service still counts the download.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// The cache file that was current when download issued the request. active is true
			// only if that file is still current.
			final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_CACHE_FILENAME");
			final boolean active = (fileName != null && fileName.equals(currentFileName));

			if("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				// Replies for another file are used only when the current map already marks the
				// URI as downloaded.
				if(!active && !currentCache.isDownloaded(fromUri))
				{
					return;
				}
				final String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH");
				currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
				// A URI can become pending here even without a call to download, as long as it
				// passed the check above.
				addPendingDownload(fromUri);
				broadcastDownloading(fromUri, toPath);
			}
			if("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				// True when this reply should use up one activeDownloads count, meaning the
				// download is active or still pending.
				boolean loadedOrSaved = false;
				if(active || currentCache.isDownloaded(fromUri))
				{
					final String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH");
					// Marks the item downloaded and sets DOWNLOADED. The resulting status callback
					// stamps lastChangeTime, so the later save writes the item.
					currentCache.setDownloaded(fromUri, true);
					currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
					if(autoplay)
					{
						PendingIntent autoplayIntent = (PendingIntent)intent.getParcelableExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT");
						if(autoplayIntent != null)
						{
							try
							{
								autoplayIntent.send();
							}
							catch(PendingIntent.CanceledException ce)
							{
							}
						}
					}
					if(active || isPending(fromUri))
					{
						loadedOrSaved = true;
					}
					// The pending entry is removed whether or not this reply is counted.
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					broadcastDownloaded(fromUri, toPath);
					if(loadedOrSaved)
					{
						activeDownloads--;
						if(activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveCurrentCache();
							stopForeground(true);
						}
					}
				}
				// When the tag names another file, the result is also passed to AudioCacheUpdater
				// for that file. This can happen even after the branch above has updated the
				// current map.
				if(!active)
				{
					final String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH");
					// Update saved cache instead.
					if(fileName != null
						&& fileName.length() > 0
						&& fromUri != null
						&& fromUri.length() > 0
						&& toPath != null
						&& toPath.length() > 0)
					{
						Intent updateIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
						if(intent != null)
						{
							// Copies every downloader extra, then sets the file name, KEY and PATH
							// extras explicitly on top.
							updateIntent.putExtras(intent.getExtras());
						}
						updateIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_CACHE_FILENAME", fileName);
						updateIntent.putExtra("com.ixlerel.dev6618.app54804.extra.KEY", fromUri);
						updateIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PATH", toPath);
						ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				if(!active && !currentCache.isDownloaded(fromUri))
				{
					return;
				}
				// Missing byte counts default to 0. Both values are cast to int for the progress
				// bar.
				long progress = intent.getLongExtra("com.ixlerel.dev6618.app54804.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.ixlerel.dev6618.app54804.extra.TOTAL_BYTES", 0L);
				final String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH");
				// Shows only the last path segment: "/music/song.mp3" gives "song.mp3". A
				// backslash is searched for only when no '/' exists, and the whole path is used
				// when neither is present.
				String contentText = "";
				if(toPath != null)
				{
					int separator = toPath.lastIndexOf('/');
					if(separator < 0)
					{
						separator = toPath.lastIndexOf('\\');
					}
					if(separator >=0)
					{
						contentText = toPath.substring(separator + 1);
					}
					else
					{
						contentText = toPath;
					}
				}
				Notification notification = getNotificationBuilder()
					.setContentText(contentText)
					.setProgress((int)total, (int)progress, false)
					.build();
				// Uses the same id as startForeground, so the foreground notification updates in
				// place.
				notificationManager.notify(R.id.audio_download_notification, notification);
			}
			else if("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				// Ignored unless the download is active, pending, or already marked downloaded in
				// the current map.
				if(!active && !isPending(fromUri) && !currentCache.isDownloaded(fromUri))
				{
					return;
				}
				// CANCELLED is recorded even when the reply is not counted. Only active or pending
				// downloads release a count.
				currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);
				if(active || isPending(fromUri))
				{
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					activeDownloads--;
					if(activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCurrentCache();
						stopForeground(true);
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0)
				{
					return;
				}
				if(!active && !isPending(fromUri) && !currentCache.isDownloaded(fromUri))
				{
					return;
				}
				currentCache.setState(fromUri, CacheItem.CacheState.ERROR);
				// An empty or missing message falls back to the generic error broadcast.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
				if(errorMessage == null || errorMessage.length() <= 0)
				{
					broadcastError();
				}
				else
				{
					broadcastErrorMessage(errorMessage);
				}
				if(active || isPending(fromUri))
				{
					if(pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if(pendingDownloads.isEmpty())
						{
							pendingDownloads = null;
						}
					}
					activeDownloads--;
					if(activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCurrentCache();
						stopForeground(true);
					}
				}
			}
		}
	}

	/**
	 * A saver reply is used only when its file name equals savingFileName, so replies for older
	 * saves are ignored. Every matching outcome clears savingFileName and starts a queued load if
	 * there is one. Only SAVED moves lastSaveTime forward.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				if(fileName != null)
				{
					if(fileName.equals(savingFileName))
					{
						// If a save starts at 1000 ms, a change lands at 1500 ms and SAVED arrives
						// at 2000 ms, lastSaveTime becomes 1000. That is below 1500, so the map
						// still counts as modified.
						lastSaveTime = savingStartTime;
						broadcastSaved(fileName);
						savingFileName = "";
						if(queuedFileName != null && queuedFileName.length() > 0)
						{
							startLoader(queuedFileName);
							queuedFileName = "";
						}
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				if(fileName != null)
				{
					if(fileName.equals(savingFileName))
					{
						broadcastCancelled(fileName);
						savingFileName = "";
						if(queuedFileName != null && queuedFileName.length() > 0)
						{
							startLoader(queuedFileName);
							queuedFileName = "";
						}
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				if(fileName != null)
				{
					if(fileName.equals(savingFileName))
					{
						broadcastError();
						savingFileName = "";
						if(queuedFileName != null && queuedFileName.length() > 0)
						{
							startLoader(queuedFileName);
							queuedFileName = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Handles loader replies. A merge request (MERGE_AND_DELETE) folds that file's map into the
	 * current one through mergeAndDelete. An ordinary load is accepted only for the current file.
	 * FILE_NOT_FOUND for a merge sets the not-found flag. Other failures report an error only when
	 * they match loadingFileName.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				if(fileName != null && fileName.length() > 0)
				{
					if(intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.MERGE_AND_DELETE", false))
					{
						if(mergeAndDelete(fileName))
						{
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
						}
					}
					else if(fileName.equals(currentFileName))
					{
						// loadingFileName still holds this name at this point. If switchToFile
						// finds no registered map and calls startLoader, the duplicate check stops
						// a second load. The name is cleared only afterwards.
						switchToFile(fileName, true);
						if(fileName.equals(queuedFileName))
						{
							queuedFileName = "";
						};
						// Makes isCacheModified true, so the next conditional save writes the
						// loaded map back.
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(fileName);
						loadingFileName = "";
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				// Only the load in progress is reported as cancelled; other names are ignored.
				if(fileName != null && fileName.equals(loadingFileName))
				{
					broadcastCancelled(fileName);
					loadingFileName = "";
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				// A missing file during a merge is remembered, so mergeAndDeleteCache will not
				// request it again. A missing file during an ordinary load is reported as an
				// error.
				if(intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.MERGE_AND_DELETE", false))
				{
					markNotFound(AudioCacheService.this, fileName);
				}
				else
				{
					if(fileName != null && fileName.equals(loadingFileName))
					{
						broadcastError();
						loadingFileName = "";
					}
				}
			}
			else if("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
				// Errors during a merge are dropped without a broadcast.
				if(!intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.MERGE_AND_DELETE", false))
				{
					if(fileName != null && fileName.equals(loadingFileName))
					{
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Asks the loader to read another cache file for merging. Files flagged not found and the
	 * current file are skipped. The reply arrives in AudioCacheLoaderReceiver with
	 * MERGE_AND_DELETE set, and that receiver calls mergeAndDelete.
	 */
	public final void mergeAndDeleteCache(String fileName)
	{
		if(fileName.length() <= 0)
		{
			return;
		}
		boolean notFound = false;
		SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
		if(prefs != null)
		{
			notFound = prefs.getBoolean(AudioCacheService.PREF_KEY_NOTFOUND + fileName, false);
		}
		if(notFound || fileName.equals(currentFileName))
		{
			return;
		}
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.MERGE_AND_DELETE", true);
		startService(intent);
	}

	/**
	 * Requires a map registered under fileName and a name other than the current file, else it
	 * returns false. It attaches the listeners and calls mergeFrom with the current map. It then
	 * makes the merged map current, registered under currentFileName. Finally it deletes the old
	 * file, flags it not found and drops its registry entry. The true result makes the caller
	 * stamp a change and broadcast LOADED.
	 */
	private boolean mergeAndDelete(String fileName)
	{
		if(fileName == null || fileName.length() <= 0)
		{
			return false;
		}
		if(fileName.equals(currentFileName))
		{
			return false;
		}
		AudioCacheMap cacheMap = getCacheMap(fileName);
		if(cacheMap == null)
		{
			return false;
		}
		{
			cacheMap.deleteListener = mapListener;
			cacheMap.statusListener = cacheStatusListener;
			if(cacheMap != currentCache && currentCache != null)
			{
				cacheMap.mergeFrom(currentCache);
			}
			currentCache = cacheMap;
			// Registered under the current name before the old name's entry is removed below, so
			// the map is never absent from the registry.
			registerCacheMap(currentFileName, currentCache);
		}
		// getFileStreamPath resolves the name inside the app's private files directory.
		final File file = getFileStreamPath(fileName);
		final String fileNameToDelete = file.getAbsolutePath();
		if(file.exists())
		{
			// The delete result is ignored; the old file is flagged not found below either way.
			FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
			{
				@Override
				public void onFileDeleted(boolean deleted)
				{
				}
			});
			task.execute(fileNameToDelete);
		}
		markNotFound(AudioCacheService.this, fileName);
		if(fileName != null && fileName.length() > 0)
		{
			if(cacheMaps != null)
			{
				cacheMaps.remove(fileName);
			}
		}
		return true;
	}

	/**
	 * Both stamps start at 0, so this is false until the first change. Equal stamps count as
	 * saved.
	 */
	private boolean isCacheModified()
	{
		return (lastChangeTime > lastSaveTime);
	}

	/**
	 * Does nothing for an empty name or the current name. If a file was already current, its map
	 * is registered and saved, and the new file is switched to without a merge. If no file was
	 * chosen yet, fromLoader is true, so items gathered before then go to mergeFrom on the
	 * registered map. With no map at all, it switches without merging.
	 */
	public final void setActiveFile(String fileName)
	{
		if(fileName.length() <= 0)
		{
			return;
		}
		if(currentCache != null)
		{
			if(fileName.equals(currentFileName))
			{
				return;
			}
			if(currentFileName != null && currentFileName.length() > 0)
			{
				registerCacheMap(currentFileName, currentCache);
				saveCache(currentFileName);
			}
			else
			{
				switchToFile(fileName, true);
				return;
			}
		}
		switchToFile(fileName, false);
	}

	/**
	 * Downloads without overwrite and without autoplay.
	 */
	public final boolean downloadItem(String fromUri)
	{
		return download(fromUri, false, false, null);
	}

	/**
	 * Returns true when the URI is already pending (no new request is sent), when the cached file
	 * exists and overwrite is false, or when a download was started. Returns false with no map, an
	 * empty URI, or caching disabled. The notification is shown first, which adds to
	 * activeDownloads. The file name is stored before TO_PATH is read back from the map.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
	{
		if(isPending(fromUri))
		{
			return true;
		}
		if(currentCache != null && fromUri != null && fromUri.length() > 0)
		{
			if(!overwrite)
			{
				if(currentCache.isCached(fromUri))
				{
					String fullPath = currentCache.getPath(fromUri);
					File f = new File(fullPath);
					// A cached entry counts only if its file is on disk. The item is then reset to
					// READY and ALREADY_IN_CACHE carries its path.
					if(f.exists())
					{
						currentCache.setState(fromUri, CacheItem.CacheState.READY);
						broadcastAlreadyInCache(fromUri, fullPath);
						return true;
					}
				}
			}
			if(CacheSettings.isCacheEnabled())
			{
				Notification notification = getNotificationBuilder()
						.setContentText("")
						.build();
				showForegroundNotification(notification);
				currentCache.setState(fromUri, CacheItem.CacheState.QUEUED);
				// The mkdirs result is ignored; an existing directory is fine.
				new File(currentCache.getDirectory()).mkdirs();
				String filePath = currentCache.generateFileName(fromUri);
				currentCache.setFileName(fromUri, filePath);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", currentCache.getPath(fromUri));
				// Asks for audio and lists text/html as unacceptable, so an HTML page returned
				// instead of audio can be refused.
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", autoplay);
				// Tags the request with the current file. FileDownloaderReceiver compares this tag
				// to decide whether a reply is active.
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_CACHE_FILENAME", currentFileName);
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.TIMESTAMP", System.currentTimeMillis());
				if(autoplayIntent != null)
				{
					intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", autoplayIntent);
				};
				intent.putExtra("com.ixlerel.dev6618.app54804.extra.OVERWRITE", overwrite);
				ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
			    unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.ixlerel.dev6618.app54804.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				startService(intent);
				// Marked pending only after the start request, so it becomes pending only when a
				// download was actually requested.
				addPendingDownload(fromUri);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends CANCEL only for items in QUEUED or DOWNLOADING state. The state and counts change
	 * later, when the downloader replies CANCELLED.
	 */
	public final void cancelDownload(String fromUri)
	{
		if(currentCache == null || fromUri == null || fromUri.length() <= 0)
		{
			return;
		}
		CacheItem.CacheState fileState = currentCache.getState(fromUri);
		if(fileState != CacheItem.CacheState.QUEUED && fileState != CacheItem.CacheState.DOWNLOADING)
		{
			return;
		}
		Intent intent = new Intent("com.ixlerel.dev6618.app54804.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.TIMESTAMP", System.currentTimeMillis());
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_CACHE_FILENAME", currentFileName);
		startService(intent);
	}

	/**
	 * Returns false with no map, an empty URI, caching disabled, or an item that is not cached. It
	 * returns true once a file delete is started, once a missing file's flags are cleared, or when
	 * the stored path is empty, in which case nothing changes.
	 */
	public final boolean deleteItem(final String fromUri)
	{
		if(currentCache == null || fromUri == null || fromUri.length() <= 0 || !CacheSettings.isCacheEnabled() || !currentCache.isCached(fromUri))
		{
			return false;
		}
		final String fullPath = currentCache.getPath(fromUri);
		if(fullPath != null && fullPath.length() > 0)
		{
			File f = new File(fullPath);
			if(f.exists())
			{
				FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
				{
					@Override
					public void onFileDeleted(boolean deleted)
					{
						// Runs when FileDeleteTask reports back. Only a successful delete clears
						// the downloaded flag and resets the item to READY.
						if(deleted)
						{
							currentCache.setDownloaded(fromUri, false);
							currentCache.setState(fromUri, CacheItem.CacheState.READY);
							broadcastDeleted(fromUri, fullPath);
						}
						else
						{
							broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, fullPath));
						}
					}
				});
				task.execute(fullPath);
			}
			else
			{
				// The file is already gone, so the item is reset at once and no DELETED broadcast
				// is sent.
				currentCache.setDownloaded(fromUri, false);
				currentCache.setState(fromUri, CacheItem.CacheState.READY);
			}
		}
		return true;
	}

	/**
	 * Each accessor here falls back when there is no map: CacheItem.empty(), false, or "".
	 */
	public final CacheItem getCacheItem(String fromUri)
	{
		if(currentCache != null)
		{
			return currentCache.getItem(fromUri);
		}
		return CacheItem.empty();
	}

	public final boolean isItemDownloaded(String fromUri)
	{
		if(currentCache != null)
		{
			return currentCache.isDownloaded(fromUri);
		}
		return false;
	}

	public final boolean isItemCached(String fromUri)
	{
		if(currentCache != null)
		{
			return currentCache.isCached(fromUri);
		}
		return false;
	}

	public final String getCacheDirectory()
	{
		if(currentCache != null)
		{
			return currentCache.getDirectory();
		}
		return "";
	}

	public final String getItemPath(String fromUri)
	{
		if(currentCache != null)
		{
			return currentCache.getPath(fromUri);
		}
		return "";
	}

	public final String getItemName(String fromUri)
	{
		if(currentCache != null)
		{
			return currentCache.getName(fromUri);
		}
		return "";
	}

	/**
	 * Like the setters below, does nothing when there is no current map.
	 */
	public final void setItemProgress(String fromUri, int progress)
	{
		if(currentCache != null)
		{
			currentCache.setProgress(fromUri, progress);
		}
	}

	public final void setItemProgressState(String fromUri, int progress, CacheItem.CacheState state)
	{
		if(currentCache != null)
		{
			currentCache.setProgressAndState(fromUri, progress, state);
		}
	}

	public final void setItemStatus(String fromUri, CacheItem.CacheState state)
	{
		if(currentCache != null)
		{
			currentCache.setState(fromUri, state);
		}
	}

	public final void setItemFlag(String fromUri, boolean hasIt)
	{
		if(currentCache != null)
		{
			currentCache.setDownloaded(fromUri, hasIt);
		}
	}

	/**
	 * The state is sent as its enum name, so receivers convert it back with
	 * CacheItem.CacheState.valueOf.
	 */
	private void broadcastStatusChange(String fileName, CacheItem.CacheState state)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.STATUS", state.name());
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILE", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastDownloading(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Error broadcast that carries a message and the file or URI it concerns.
	 */
	final void broadcastErrorMessage(String fileName, String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILE", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastErrorMessage(String message)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILE", message);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends the ERROR broadcast without detail. The saver, the loader, and downloader errors
	 * without a message use it.
	 */
	final void broadcastError()
	{
		broadcastErrorMessage("");
	}

	/**
	 * Sent for finished downloads, from the downloader receiver and the updater receiver alike.
	 */
	final void broadcastDownloaded(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Tells listeners that download found the file already on disk and started no download.
	 */
	private void broadcastAlreadyInCache(String fromUri, String toPath)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Shared by cancelled saves and cancelled loads; the extra carries the file name.
	 */
	final void broadcastCancelled(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Set in onCreate and null before then; every register, unregister and broadcast in this class
	 * uses it.
	 */
	LocalBroadcastManager localBroadcastManager;

	/**
	 * The size argument given to every AudioCacheMap this service creates.
	 */
	static int defaultCacheSize()
	{
		return 1024;
	}

	/**
	 * Prefix for the per-file not-found flags in the "AudioCacheService" preferences.
	 */
	private static final String PREF_KEY_NOTFOUND = "notfound_";

}
