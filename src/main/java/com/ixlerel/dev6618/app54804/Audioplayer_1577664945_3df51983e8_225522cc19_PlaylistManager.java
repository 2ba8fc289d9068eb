/*
 * Runs playlist work on a background queue, one intent at a time: loading a saved playlist file,
 * expanding the current playlist with tracks taken from string-array resources, and saving the
 * current playlist to a file. Each step records its progress as a PlaylistStatus, kept both in a
 * volatile field and in private shared preferences, and the static query methods read it back from
 * the preferences. Results go out as local broadcasts that carry a filename, a playlist id or a
 * status name. A successful load or expand becomes the static current playlist, which later expand
 * and save intents work from. A cancel intent is caught in onStartCommand before it is queued, and
 * it flags the running loader or expander.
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

public class Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager extends IntentService {

	/**
	 * Set only by a cancel intent and never cleared, so once it is true every later load or expand
	 * handled by this instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread; broadcastError and the not-loaded broadcast send its name as the status
	 * extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each load or save replaces this loader and it is kept afterwards, so onStartCommand and
	 * onDestroy can reach whichever loader ran last.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Shared by all instances: it is set by a successful load or expand and read by expand and
	 * save, and it stays null until something sets it.
	 */
	private static Playlist currentPlaylist;

	private static final String ACTION_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev6618.app54804.PlaylistManager";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";

	private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

	/**
	 * One error action serves load, expand and save failures alike; receivers tell them apart by
	 * the status extra and by whether a filename or a playlist id is attached.
	 */
	private static final String ACTION_PLAYLIST_LOAD_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
	private static final String ACTION_PLAYLIST_LOAD_COMPLETE = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPAND_COMPLETE = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVE_COMPLETE = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	/**
	 * 24 hours in milliseconds (1000 × 60 × 60 × 24 = 86,400,000), used when a load intent carries
	 * no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager";
	private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

	public Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager() {
		super("Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager");
	}

	/**
	 * Builds an intent that loads the given playlist file regardless of its age.
	 * 
	 * @see IntentService
	 */
	/* package */static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed; the
	 * status saved here tells those cases apart.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The clock is read before load runs, so age is measured from when loading
				// started.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A loader that was cancelled but has not failed sets no status here;
				// onHandleIntent sees its cancelled flag and records CANCELLED_LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					// A max age of 0 or less skips the age check entirely, and a timestamp in the
					// future (negative age) counts as stale. Example: with the default 86,400,000
					// ms and a file that is 90,000,000 ms old, the status becomes STALE and null
					// is returned.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE); 
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent makes it
						// current and broadcasts completion.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/* package */static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		// With no stored key the result is UNKNOWN; a stored string that matches no PlaylistStatus
		// name makes valueOf throw IllegalArgumentException.
		if (prefs != null && prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
			String statusString = prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusString);
		}
		return result;
	}

	public static String getActionPrefix() {
		// The trailing dot means that every action and broadcast name built from ACTION_PREFIX
		// starts with the returned string.
		return ACTION_PREFIX + ".";
	}

	/* package */static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean failed = false;
		// A null playlist, or a null or empty filename, skips saving and goes straight to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING); 
			// This loader wraps the playlist to be written and replaces the field; onDestroy skips
			// cancelling it while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					failed = true;
				}
			}
		} else {
			failed = true;
		}
		if (failed) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes to both the field and shared preferences, so the static isLoading,
	 * isSaving and isExpanding checks can see it without this instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.PLAYLIST_MANAGER_STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVE_COMPLETE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on this worker thread, so the stored status is in
				// place before the following broadcast goes out.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra is read from this.status, so callers must call setStatus before this
	 * method.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOAD_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/* package */static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/* package */static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/* package */static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// LOADING and EXPANDING both count as loading; isSaving below likewise counts EXPANDING.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/* package */static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers use this manager, so it is fetched here, before any intent reaches
		// onHandleIntent.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Loader cancellation is skipped while the status is SAVING, which leaves a running save
		// to finish; the expander is cancelled whenever it is running or pending.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra falls back to one day; createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation takes priority over a loaded playlist: any one of the three
					// flags yields CANCELLED_LOADING even if loadPlaylist returned a result.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOAD_COMPLETE);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached when loading returned nothing without a cancellation; the status
						// extra tells why, for example STALE for an old file or NOT_FOUND for a
						// missing one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {// ERROR
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					String currentPlaylistId = currentPlaylist.id;
					// A missing resource-id extra defaults to 0, and each id is passed to one of
					// the getStringArray calls below, so each must name a string array.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a non-empty filename; a null filename passes
					// this test and then fails inside savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						playlist = null;
					} else {
						if (currentPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// The new playlist keeps the current one's id and name and copies
								// its source URL, icon URL, folder and type; only the tracks come
								// from the resource arrays.
								playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
								if (playlistExpander != null) {
									String[] filenames = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.sourceUrl = currentPlaylist.sourceUrl;
									playlistExpander.iconUrl = currentPlaylist.iconUrl;
									playlistExpander.assetPath = currentPlaylist.folder;
									playlistExpander.type = currentPlaylist.type;
									playlist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancel that arrives while tracks are being added is caught here through
					// the expander's own flag.
					if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist; it becomes current just
						// after.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPAND_COMPLETE);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the expanded broadcast, so receivers get the expand
						// result first and then a saved or error broadcast.
						if (saveAfterExpanding == true) {
							savePlaylist(playlist, filename);
						}
					} else {// ERROR
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					// With no current playlist there is nothing to expand, and the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; if none has been set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// a loader or expander that the worker thread is still running instead of waiting behind
		// it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf ends the service, so onDestroy also runs its cancellation checks; the
			// cancel intent is still passed to super, and onHandleIntent does nothing for it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
