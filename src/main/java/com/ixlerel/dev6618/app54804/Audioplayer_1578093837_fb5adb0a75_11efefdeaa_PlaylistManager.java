/*
 * Runs playlist work one request at a time on the IntentService worker thread: LOAD reads a file
 * into a Playlist, EXPAND rebuilds the current playlist from four string-array resources, and SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so readStatus and the is* helpers can report progress without a
 * service reference. Results go out as local broadcasts, and a successful load or expand replaces
 * the static current playlist. CANCEL is handled in onStartCommand on the main thread, which flags
 * the running loader or expander while onHandleIntent is still busy.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager extends IntentService {
	/**
	 * Every request action is this prefix plus a suffix, and onHandleIntent matches the full
	 * strings exactly.
	 */
	public static final String INTENT_ACTION_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578093837_fb5adb0a75_11efefdeaa.PlaylistManager.";
	// internal actions
	public static final String ACTION_LOAD = INTENT_ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = INTENT_ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = INTENT_ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = INTENT_ACTION_PREFIX + "action.CANCEL";

	// input extras
	public static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
	/**
	 * A value of zero or less turns off the staleness check; if the extra is absent,
	 * onHandleIntent uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// output extras
	public static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";

	// broadcasts

	public static final String BROADCAST_ACTION_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578093837_fb5adb0a75_11efefdeaa.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Name of the private preferences file that holds only the persisted status under STATUS_KEY.
	 */
	private static final String PREFS_FILE = "com.ixlerel.dev6618.app54804.Audioplayer_1578093837_fb5adb0a75_11efefdeaa.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the last value passed to setStatus and supplies the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * once set it stays true for this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the latest load or save, so onStartCommand and onDestroy can mark it
	 * cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager() {
		super("Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file
	 * without an age limit.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		// A max age of 0 disables the age check, so a file of any age is accepted.
		Intent intent = new Intent(Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager.ACTION_LOAD, null, context,
				Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns null whenever the file is stale, missing, unreadable, failed or cancelled; the
	 * reason is left in status rather than returned.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisec) {
		Playlist ret = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// request and the load itself does not count.
				long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				// A loader that was cancelled without failing leaves the status at LOADING and
				// returns null; onHandleIntent then sees the cancel and reports it.
				if (!playlistFile.hasFailed() && !playlistFile.isCancelled()) {
					long age = now - playlistFile.timestamp;
					// Example: with maxAgeMillisec 86,400,000 and a timestamp 90,000,000 ms before
					// now, age exceeds the limit and the result is STALE with null. A timestamp in
					// the future gives a negative age and is also stale.
					if (maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						Playlist playlist = playlistFile.createPlaylist(this);
						ret = playlist;
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told about the new playlist before onHandleIntent
						// broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(STATUS_KEY)) {
				ret = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return ret;
	}

	public static String getActionPrefix() {
		return INTENT_ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}

	/**
	 * A null playlist or a null or empty file name skips SAVING and goes straight to ERROR_SAVING
	 * with an error broadcast. A successful save returns early after PLAYLIST_SAVED, and an
	 * IOException falls through to the same error path.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in playlistFile like a load, but onDestroy leaves it alone while status is
			// SAVING, so a save that has started is not cancelled.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, fileName);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);

	}

	/**
	 * These checks read the persisted status rather than the instance field, so any context can
	 * call them.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * The field and the preference are updated together; commit writes synchronously, so
	 * readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(Audioplayer_1578093837_fb5adb0a75_11efefdeaa_PlaylistManager.STATUS_KEY, status);

	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status name is always attached so receivers can tell which step failed; the file
	 * name and playlist ID are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onCreate runs before any intent is handled, and every broadcast
		// path needs it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is cancelled by setting its state directly, and this is skipped while saving;
		// a running or pending expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the file name is validated, so isLoadingOrExpanding
				// reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Default of 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when the caller gives
				// no max age.
				final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisec);
					// Any cancel request, a cancelled loader or a cancelled expander
					// sends CANCELLED_LOADING instead of a result.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						// A null playlist here means stale, missing or failed, and NOT_LOADED
						// carries the status loadPlaylist left behind.
						if (playlist != null) {
							if (playlist != null) {
								Intent intentResponse = new Intent();
								intentResponse.setAction(BROADCAST_PLAYLIST_LOADED);
								intentResponse.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before the broadcast so receivers can fetch it at once
								// through getCurrentPlaylist.
								currentPlaylist = playlist;

								intentResponse.putExtra(EXTRA_FILENAME, fileName);
								intentResponse.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(intentResponse);
							}
						} else {
							Intent intentResponse = new Intent();
							intentResponse.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
							intentResponse.putExtra(EXTRA_STATUS, status.name());
							intentResponse.putExtra(EXTRA_FILENAME, fileName);
							broadcastManager.sendBroadcast(intentResponse);
						}
					} else {
						// A cancel overrides whatever status loadPlaylist set, even if a playlist
						// was loaded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String id = playlist.id;
					boolean shouldSave = false;
					// A missing resource ID defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four IDs.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING after a successful expand.
					if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						shouldSave = true;
					}
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander keeps the current playlist's ID, name and metadata and
							// takes its tracks only from the four resource arrays.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypesStr = resources.getStringArray(trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.coverUrl = playlist.coverUrl;
								playlistExpander.lastUpdated = playlist.lastUpdated;

								expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypesStr).build();
							}
						}
					}
					// Cancellation is checked after build, so a cancel during expansion discards
					// the result even if one was built.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// only attach if expansion successful
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent intentResponse = new Intent();
							intentResponse.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentResponse.addCategory(Intent.CATEGORY_DEFAULT);

							// Replacing the current playlist means a later SAVE request writes the
							// expanded version.
							currentPlaylist = expanded;

							intentResponse.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(intentResponse);

						}
						// Saving happens after the expanded broadcast, so the status moves
						// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (shouldSave) {
							savePlaylist(expanded, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// There is no current playlist to expand, so the error carries neither a file
					// name nor a playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current, which is null if no load or expand has
				// succeeded and no caller has set one.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches the loader
		// and expander while onHandleIntent is still working on an earlier request. The cancel
		// intent is still passed to super and later reaches the empty branch in onHandleIntent.
		if (intent != null) {

			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which checks the loader and expander
				// again.
				stopSelf();

			}

		}
		return super.onStartCommand(intent, flags, startId);
	}
}
