/*
 * Runs playlist jobs one at a time on the IntentService worker thread: ACTION_LOAD reads a saved
 * playlist through Playlist.PlaylistLoader, ACTION_EXPAND builds a larger playlist from
 * string-array resources through Playlist.PlaylistExpander, and ACTION_SAVE writes one to a file.
 * Each step records a PlaylistStatus both in a field and in SharedPreferences, so other components
 * can poll it through readStatus and the is* helpers, while outcomes go out as local broadcasts.
 * The static currentPlaylist ties the jobs together: a successful load or expansion sets it, and
 * expand and save read it, so one of those (or setCurrentPlaylist) must come first. ACTION_CANCEL
 * is acted on in onStartCommand on the main thread.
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

public class Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager extends IntentService {
	public static final String PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
	/**
	 * These four fields are written by the worker thread in onHandleIntent and read by
	 * onStartCommand and onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never reset in this instance; it is checked after loading
	 * and before expanding.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager() {
		super("Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager");
		// Only the in-memory value starts as UNKNOWN; nothing reaches SharedPreferences until
		// setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel must be handled here because onHandleIntent takes one intent at a time, so a
		// queued cancel would only run after the job it should stop; marking the loader CANCELLED
		// and cancelling the expander lets the running job see it through isCancelled.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The cancel intent is still passed to super and queued, where onHandleIntent ignores
			// it; stopping the service leads to onDestroy.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The loader field is reused for saving, so while the status is SAVING a running loader is
		// left alone and the write can finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// load playlist
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when the extra is
				// absent.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after loadPlaylist returns, so a cancel during the load discards the
				// result and reports CANCELLED_LOADING even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						// A null result covers STALE, NOT_FOUND and load errors; the status extra
						// sent by broadcastNotLoaded tells them apart.
						broadcastNotLoaded(filename);
					}
				}
			} 
			
			// expand playlist
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever the last load, expansion or setCurrentPlaylist left here; with
				// none, the job ends with ERROR_EXPANDING.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final String saveName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name turns saving off even when EXTRA_SAVE_AFTER_EXPANDING is
				// true.
				final boolean saveAfterExpanding = (!"".equals(saveName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					expandedPlaylist = null;
				} else {
					expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}
				// Checked after expansion, so a cancel that arrives while tracks are being added
				// wins over a built playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Passes the expanded playlist so the new tracks reach the audio service.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastExpanded(expandedPlaylist);
					// Saving comes after the broadcast, so receivers learn of the expansion before
					// the write; a failed save then sends its own ERROR broadcast.
					if (saveAfterExpanding) savePlaylist(expandedPlaylist, saveName);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} 
			
			// save playlist
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist or file name is handled inside savePlaylist, which
				// reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			} 
			
			// cancel
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file was read without cancel or failure and is not too old;
	 * every other outcome returns null with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before reading, so age is measured from when the request began.
				long start = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = start - loader.timestamp;
					// A maxAgeMillis of 0 or less skips this check. Example: with the one-day
					// default 86,400,000 and a file stamped 25 hours before start, age is
					// 90,000,000, so the status becomes STALE and null is returned; a timestamp
					// after start gives a negative age and is treated as stale too.
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told before onHandleIntent sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}		
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				// FileNotFoundException is caught before IOException, which it extends, so a
				// missing file is told apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns null when there is no playlist or no Resources; otherwise the result keeps the
	 * source's id, name, description, artwork, author and homepage plus tracks from the four
	 * arrays.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Resources res = getResources();
		Playlist expandedPlaylist = null;
		if (playlist != null && res != null) {
			expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
			if (expander != null) {
				// A resource id missing from the intent arrives as 0, for which getStringArray
				// throws Resources.NotFoundException.
				final String[] files = res.getStringArray(filesResId);
				final String[] titles = res.getStringArray(titlesResId);
				final String[] descriptions = res.getStringArray(descriptionsResId);
				final String[] trackTypes = res.getStringArray(trackTypesResId);
				expander.description = playlist.description;
				expander.artworkUrl = playlist.artworkUrl;
				expander.author = playlist.author;
				expander.homepage = playlist.homepage;
				expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			}
		}
		return expandedPlaylist;
	}
	
	/**
	 * Ends in either SAVED with a PLAYLIST_SAVED broadcast or ERROR_SAVING with an ERROR
	 * broadcast, since saved turns true only after save returns.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, which is why onDestroy checks for SAVING before
			// cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					broadcastSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Reads the status last committed by setStatus, from any instance; UNKNOWN when nothing is
	 * stored. A stored string that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// EXPANDING counts here as well as in isLoading.
		return ((status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the job moves on and
				// readStatus callers see it.
				edit.commit();
			}
		}
	}
	
	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.PREFIX + "broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getCurrentPlaylist get this playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status the caller already set, so setStatus must come before broadcastError; a
		// null file name or playlist id leaves that extra out.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, so any saved file is accepted however old.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
