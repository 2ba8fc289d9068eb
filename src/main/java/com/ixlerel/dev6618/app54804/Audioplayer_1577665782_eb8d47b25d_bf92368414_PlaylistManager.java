/*
 * Runs playlist requests one at a time on an IntentService worker thread: LOAD reads a stored
 * playlist, EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE
 * writes it to a file, and each reports its outcome through local broadcasts. Every step records a
 * PlaylistStatus both in a field and in private SharedPreferences under "STATUS", so the static
 * helpers can query progress from any context. The static current playlist is shared by all
 * callers: a successful load or expand replaces it, and expand and save read it, so they need a
 * prior load or setCurrentPlaylist. Cancellation arrives through onStartCommand, which flags the
 * service and the active loader or expander.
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

public class Audioplayer_1577665782_eb8d47b25d_bf92368414_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance and caller; replaced only after a successful load or expand, and
	 * read by the expand and save branches.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Loader for the running load or save; volatile because onStartCommand and onDestroy change
	 * its state on the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage = null;
	/**
	 * Expander for the running expand, reachable from the main thread for cancelling in the same
	 * way as the loader.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	
	/**
	 * Mirrors the last status written to preferences; the error and not-loaded broadcasts report
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never reset on this instance, so later
	 * load and expand requests on it also end as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Assigned in onCreate; every broadcast helper depends on it being set first.
	 */
	private LocalBroadcastManager broadcastManager;
	
	private static final String PACKAGE_NAME =
			"com.ixlerel.dev6618.app54804";
	private static final String EVENT_PREFIX =
			"Audioplayer_1577665782_eb8d47b25d_bf92368414.";
	private static final String EXTRA_PREFIX = "PlaylistManager.";

	/**
	 * Each action and broadcast name equals getActionPrefix() followed by "PlaylistManager." plus
	 * the suffix, so senders and receivers must build them the same way.
	 */
	private static final String ACTION_LOAD =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.action.CANCEL";
	
	private static final String EXTRA_FILENAME =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Zero or negative disables the age check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_PLAYLIST_LOADED =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String EXTRA_PLAYLIST_ID =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String ACTION_PLAYLIST_EXPANDED =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR =
			PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS =
			PACKAGE_NAME + "." + EXTRA_PREFIX + "extra.STATUS";

		
	/**
	 * The name given to IntentService names its worker thread.
	 */
	public Audioplayer_1577665782_eb8d47b25d_bf92368414_PlaylistManager() {
		super(
				"Audioplayer_1577665782_eb8d47b25d_bf92368414" +
				"_PlaylistManager");
	}
	
	/**
	 * Puts a max age of 0, so the stored playlist is accepted at any age, unlike the one-day
	 * default used when the extra is absent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577665782_eb8d47b25d_bf92368414_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when the load finished, did not fail and is young enough;
	 * otherwise it returns null after setting STALE, NOT_FOUND or ERROR_LOADING. A cancelled load
	 * sets no status here, leaving the caller to report it.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result = null;
		Playlist.PlaylistLoader playlistStorage = null;
		PlaylistStatus errorStatus;
		
		this.playlistStorage = new Playlist.PlaylistLoader();
		// The loader is first published in the field so cancelling code can reach it, and this
		// call then works on a local copy.
		playlistStorage = this.playlistStorage;
		
		if (playlistStorage != null) {
			try {
				// The clock is read before loading, so age is measured from the request. Example:
				// maxAge 86400000 and a timestamp two days old gives age 172800000, which is over
				// the limit, so STALE. A timestamp in the future gives a negative age, also stale
				// unless maxAge <= 0.
				long now = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				if (!playlistStorage.isCancelled()) {
					if (!playlistStorage.hasFailed()) {
						long age = now - playlistStorage.timestamp;
						if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
							result = playlistStorage.createPlaylist(this);
							updateStatus(PlaylistStatus.FRESH);
							// AudioService receives the playlist before the caller sets
							// currentPlaylist and broadcasts.
							AudioService.onPlaylistLoaded(result);
						}
						else {
							updateStatus(PlaylistStatus.STALE);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			}
			catch (FileNotFoundException fnfe) {
				errorStatus = PlaylistStatus.NOT_FOUND;
				updateStatus(errorStatus);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
				updateStatus(errorStatus);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the same preferences file storeStatus writes and gives UNKNOWN when no status was
	 * stored yet; the stored text must be an enum constant name, as storeStatus writes it, since
	 * valueOf rejects others.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				PACKAGE_NAME +
				"." +
				"Audioplayer_1577665782_eb8d47b25d_bf92368414" +
				".PlaylistManager",
				Context.MODE_PRIVATE);
		
		if ((settings != null) &&
				settings.contains("STATUS")) {
			String status = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(status);
		}
		
		return result;
	}
	
	/**
	 * Equals PACKAGE_NAME + "." + EVENT_PREFIX + "PlaylistManager.", because EVENT_PREFIX already
	 * ends with a dot.
	 */
	public static String getActionPrefix() {
		return PACKAGE_NAME + "." + "Audioplayer_1577665782_eb8d47b25d_bf92368414" + "." + "PlaylistManager.";
	}

	/**
	 * Lets callers choose the playlist that later expand and save requests act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING with an error
	 * broadcast, and an IOException during save ends the same way; success sets SAVED and
	 * broadcasts the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		Playlist.PlaylistLoader playlistStorage = null;
		boolean error = true;
		
		if ((playlist != null) &&
				(filename != null) &&
				!"".equals(filename)) {
			error = false;
			updateStatus(PlaylistStatus.SAVING);
			// Kept in the field like a load, but onDestroy does not cancel it while the status is
			// SAVING.
			this.playlistStorage = new Playlist.PlaylistLoader(playlist);
			playlistStorage = this.playlistStorage;
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					error = true;
				}
			}
		}
		
		if (error) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the field first, so broadcasts on this thread see the new value, then persists it for
	 * readStatus.
	 */
	private void updateStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				PACKAGE_NAME +
				"." +
				"Audioplayer_1577665782_eb8d47b25d_bf92368414" +
				"." +
				"PlaylistManager",
				Context.MODE_PRIVATE);
		
		if (settings != null) {
			// We need an Editor object to make changes
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the next step runs
				// on this worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status so receivers can tell which step failed; filename and playlist id
	 * are added only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Like the two helpers below, it reads the persisted status rather than the field, so it works
	 * without a service instance.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return(
			(playlistStatus == PlaylistStatus.LOADING) ||
			(playlistStatus == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return(
			(playlistStatus == PlaylistStatus.SAVING) ||
			(playlistStatus == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (
					(this.playlistStorage != null) &&
					(
						(playlistStorage.isPending()) ||
						(playlistStorage.isRunning())
					)) {
				// cancel loading
				this.playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status.
		if (
				(this.playlistExpander != null) &&
				(
					this.playlistExpander.isPending() ||
					this.playlistExpander.isRunning()
				)) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Sets LOADING before reading the extras, so even a bad request is persisted as
			// loading until it ends in ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns, either from the
					// service flag or from the loader's own state, and it wins over any loaded
					// result.
					if (cancelled ||
							(playlistStorage != null) &&
							playlistStorage.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if ((playlistExpander != null) &&
							playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							
							playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers that call
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(playlistLoadedIntent);
						}
					}
					else {
						// Covers stale, not-found and failed loads; the status extra tells them
						// apart.
						Intent playlistNotLoadedIntent = new Intent();
						
						playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(playlistNotLoadedIntent);
					}
				}
				else {
					// A null or empty filename is treated as a loading error without touching the
					// loader.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Builds a new playlist with the current playlist's id, name and metadata and
				// tracks from four string-array resource ids, passed to addTracks as files,
				// titles, descriptions and track types.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String rawPlaylistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null filename passes this test, but
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Resources resources = null;
					Playlist newPlaylist = null;
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rawPlaylistId);
					}
					else if (playlist != null) {
						if ((resources = getResources()) != null) {
							// A new expander per request, published in the field so onStartCommand
							// and onDestroy can cancel it during the build.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.artist = playlist.artist;
								playlistExpander.album = playlist.album;
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.link = playlist.link;
								newPlaylist = playlistExpander.addTracks(files, titles, descriptions,
										trackTypes).build();
							}
						}
					}
					// Checked after building, so a cancel during the build discards the result
					// even when newPlaylist is not null.
					if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rawPlaylistId);
					}
					else if (newPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// The listener gets the expanded playlist, as does the broadcast
						// below.
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							
							playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast for the same reason as in the load
							// branch.
							currentPlaylist = newPlaylist;
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

							broadcastManager.sendBroadcast(playlistExpandedIntent);
						}
						// Saving runs within this same request, so the status moves from EXPANDED
						// to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, rawPlaylistId);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid; with no current
				// playlist it ends in ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a request that
		// is still running instead of waiting behind it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStorage != null) {
				playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// A CANCEL intent is still handed to super and queued like any other; its worker branch
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
