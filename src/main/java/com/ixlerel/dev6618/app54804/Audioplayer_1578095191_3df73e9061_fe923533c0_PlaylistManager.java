/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * The current playlist is kept in a static field that loads and expands replace and that expands
 * and saves read. Each step is recorded as a status through setStatus, which writes a volatile
 * field and shared preferences, so readStatus and the is... helpers can answer from other
 * components. Outcomes go out as local broadcasts. A cancel intent is handled in onStartCommand on
 * the main thread, where it sets a flag and cancels the running loader or expander that the worker
 * checks after each step.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the current playlist one intent at a time on a
 * worker thread, and records its progress as a status both in a field and in shared preferences.
 */
public class Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives this service and other classes can read it through
	 * getCurrentPlaylist after the service stops.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so onStartCommand and onDestroy can cancel them from the main thread; loader
	 * is replaced by every load and every save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent in onStartCommand; nothing in the class resets it.
	 */
	private volatile boolean cancelled;

	/**
	 * These are not compile-time constants, so they are set during class initialisation in textual
	 * order; they must stay declared before the public names below, which are built from them.
	 */
	private static String
			PREFS_NAME = "com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager",
			PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager" + ".",
			STATUS_BROADCAST = PREFIX + "broadcast.",
			STATUS_ACTION = PREFIX + "action.",
			EXTRA_PREFIX = "com.ixlerel.dev6618.app54804" + ".PlaylistManager.extra.";

	/**
	 * STATUS is the preference key under which the status name is stored; the other names are
	 * actions, broadcasts or intent extras.
	 */
	public static final String
			ACTION_LOAD = STATUS_ACTION + "LOAD",
			ACTION_EXPAND = STATUS_ACTION + "EXPAND",
			ACTION_SAVE = STATUS_ACTION + "SAVE",
			ACTION_CANCEL = STATUS_ACTION + "CANCEL",
			BROADCAST_PLAYLIST_LOADED = STATUS_BROADCAST + "PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = STATUS_BROADCAST + "PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = STATUS_BROADCAST + "PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = STATUS_BROADCAST + "PLAYLIST_SAVED",
			BROADCAST_ERROR = STATUS_BROADCAST + "ERROR",
			STATUS = "STATUS",
			EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
			EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
			EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
			EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// Default maximum age of a loaded playlist: one day.
	private static final long LOAD_MAX_AGE = 86400000L;

	/**
	 * Assigned in onCreate; every broadcast method depends on onCreate having run first.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager() {
		// The name passed to super names the worker thread that IntentService creates.
		super("Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager");
	}

	/**
	 * Builds an explicit ACTION_LOAD intent for this service, which the caller passes to
	 * startService.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so this intent accepts a
		// cached file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns null on cancel, failure, missing file or a stale file, and sets a matching status in
	 * each case except cancel reported by the loader.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		// The field is replaced so a cancel from onStartCommand reaches the loader of this
		// request.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before load so the time spent loading does not count toward the age.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);
				// A cancelled loader that did not fail sets no status, leaving LOADING;
				// onHandleIntent then reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// cancelled or failed: nothing to return
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long age = now - loader.timestamp;
					// A negative age means the timestamp lies in the future, which is treated as
					// stale too; e.g. maxAge 86400000 and age 90000000 gives STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// FRESH is set only after createPlaylist returns, and the audio service
						// gets the playlist before the caller does.
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Non-null only when the fresh branch above completed.
		return playlist;
	}

	/**
	 * Reads the status persisted by putStatus, so other components can query it without a
	 * reference to the service. An unrecognised stored name makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				contextWrapper.getSharedPreferences(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				String name = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}

		return status;
	}

	/**
	 * Returns the prefix from which all action and broadcast names are built.
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Lets other code install a playlist for a later expand or save without loading a file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, a null filename or an empty filename goes straight to ERROR_SAVING and
		// an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// The loader field now wraps the playlist being saved, so onDestroy leaves it running
			// while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);

				// SAVED is recorded before the saved broadcast; on an IOException the status
				// becomes ERROR_SAVING and an error broadcast carries the filename.
				setStatus(PlaylistStatus.SAVED);
				// broadcast
				sendPlaylistSavedBroadcast(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				sendErrorBroadcast(filename, null);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	/**
	 * Writes both the in-memory status, which error broadcasts report, and the persisted status
	 * that readStatus sees.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is written first, so an error broadcast sent right after reports the new
		// value.
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.this.status = status;
		putStatus(STATUS, status);
	}

	/**
	 * The saved broadcast carries only the filename, not the playlist id.
	 */
	private void sendPlaylistSavedBroadcast(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The enum is stored by name, which readStatus turns back into a constant with valueOf.
	 */
	private void putStatus(final String status, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(status, value.name());
				// commit writes synchronously, so a readStatus call that follows sees the new
				// value.
				e.commit();
			}
		}
	}

	/**
	 * A null filename or id is left out of the broadcast instead of being sent as an extra.
	 */
	private void sendErrorBroadcast(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports whatever status was set last, so callers must call setStatus before sending.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read preferences rather than the field, so they report the last recorded
	 * status even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader busy saving is left running, so a save in progress is not cut off when the
		// service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order; IntentService stops the
	 * service once the queue is empty.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is recorded before the filename check, so isLoadingOrExpanding is true from
			// the start of the request.
			setStatus(PlaylistStatus.LOADING);
			final String filename =
					intent.getStringExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_FILENAME);
			final long maxAge =
					intent.getLongExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, LOAD_MAX_AGE);

			// A missing or empty filename fails before any file access, with ERROR_LOADING in the
			// error broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}

			// An absent max-age extra gives LOAD_MAX_AGE; a value of 0 or less disables the age
			// check.
			Playlist playlist = loadPlaylist(filename, maxAge);

			// The cancelled flag is set from onStartCommand on the main thread, so a cancel that
			// arrives during loading is reported here even if loadPlaylist returned a playlist.
			if ((cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				// broadcast error
				sendErrorBroadcast(filename, null);
			} else if (playlist != null) {
				if (playlist != null) {
					// broadcast
					Intent loaded = new Intent();
					loaded.setAction(BROADCAST_PLAYLIST_LOADED);
					loaded.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers that call getCurrentPlaylist see the
					// new playlist.
					currentPlaylist = playlist;
					loaded.putExtra(EXTRA_FILENAME, filename);
					loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loaded);
				}
			} else {
				// broadcast
				Intent notLoaded = new Intent();
				notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries NOT_FOUND, STALE or ERROR_LOADING so receivers can tell why nothing was
				// loaded.
				notLoaded.putExtra(EXTRA_STATUS, status.name());
				notLoaded.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notLoaded);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// EXPANDING is recorded first, so isExpanding and isSavingOrExpanding report true for
			// the whole request.
			setStatus(PlaylistStatus.EXPANDING);

			// Expansion works on whatever playlist was last loaded or expanded, not on a playlist
			// named in the intent.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}

			// Captured before currentPlaylist may be replaced, so error broadcasts name the
			// playlist that was asked for.
			final String playlistId = playlist.id;

			Playlist expanded = null;
			// Missing resource ids default to 0, and getStringArray throws for an id that does not
			// exist.
			final int filesResId = intent.getIntExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			final int titlesResId =
					intent.getIntExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId =
					intent.getIntExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId =
					intent.getIntExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename =
					intent.getStringExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_FILENAME);
			// Saving needs the flag set and a filename that is not empty; a null filename passes
			// here and is rejected inside savePlaylist.
			final boolean saveAfterExpanding =
					!"".equals(filename) && intent.getBooleanExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlist.id);
			} else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					// The expander is stored in the field before building, so a cancel during
					// addTracks or build reaches it.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						final String[] files = res.getStringArray(filesResId),
								titles = res.getStringArray(titlesResId),
								descriptions = res.getStringArray(descriptionsResId),
								trackTypes = res.getStringArray(trackTypesResId);
						// Description, artwork, author and category are copied so the built
						// playlist keeps them along with the added tracks.
						expander.description = playlist.description;
						expander.artwork = playlist.artwork;
						expander.author = playlist.author;
						expander.category = playlist.category;
						expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Checked before the result, so a cancel during building is reported even when a
			// playlist was built.
			if ((expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				// failed broadcast
				sendErrorBroadcast(null, playlistId);
				return;
			}

			if (expanded != null) {
				// EXPANDED is recorded before the audio service is told and the broadcast goes
				// out.
				setStatus(PlaylistStatus.EXPANDED);
				// Passes the expanded playlist, which currentPlaylist below also becomes.
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					// broadcast expanded
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast so receivers read the expanded playlist.
					currentPlaylist = expanded;
					intent2.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast(intent2);
				}
				// The save runs synchronously on this thread after the expanded broadcast, moving
				// the status through SAVING to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					// save file
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				// broadcast failed expanding
				sendErrorBroadcast(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// A save always writes the current playlist, which may be null; savePlaylist then
			// reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlist = currentPlaylist;
			final String filename =
					intent.getStringExtra(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.EXTRA_FILENAME);

			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent would only reach the cancel
			// intent after the current work finishes.
			if (ACTION_CANCEL.equals(action)) {
				// The flag makes any later request handled by this instance report cancelled.
				cancelled = true;

				// The loader is cancelled by setting its state directly; the expander through its
				// cancel method.
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// Stops the service, which also triggers onDestroy's cancellation of a running
				// loader or expander.
				stopSelf();
			}
		}

		// Still queues the intent, including ACTION_CANCEL, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
