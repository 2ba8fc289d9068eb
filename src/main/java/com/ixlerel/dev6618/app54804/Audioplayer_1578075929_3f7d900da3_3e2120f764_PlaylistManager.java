/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. It also writes every status change to
 * SharedPreferences so that other components can poll it through the static getStatus and isBusy
 * helpers. Loading reads a file through PlaylistLoader and rejects it as STALE when it is older
 * than the allowed age; a playlist that loads is kept in the static currentPlaylist. Expanding
 * needs that cached playlist: it appends tracks from four resource string arrays through
 * PlaylistExpander, replaces the cache and can then save. Cancel intents are caught in
 * onStartCommand before queueing; they set a flag and cancel the loader or expander, and
 * onHandleIntent checks both after its work finishes.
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

public class Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager extends IntentService {
	/**
	 * SharedPreferences file that holds only the STATUS key, so the status can be read without a
	 * running service instance.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager";
    /**
     * Static, so it outlives each service instance while the process lives and is shared with the
     * static accessors.
     */
    private static Playlist currentPlaylist;
	/**
	 * getPrefix returns a literal, so calling it during static initialisation gives the same
	 * prefix to every action and broadcast name.
	 */
	public static final String ACTION_LOAD = getPrefix() +  "action.LOAD";
	public static final String ACTION_EXPAND = getPrefix() +  "action.EXPAND";
	public static final String ACTION_SAVE = getPrefix() +  "action.SAVE";
	public static final String ACTION_CANCEL = getPrefix() +  "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() +  "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() +  "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() +  "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() +  "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getPrefix() +  "broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; used when a load intent carries no max-age extra.
	 */
	public static final long FRESH_PLAYLIST_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L; // 24 hours 
	/**
	 * Zero turns the age check off, because loadPlaylist only compares ages when the maximum is
	 * above 0.
	 */
	public static final long LATE_PLAYLIST_MAX_AGE_MILLISECS = 0L;

	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Updates the in-memory copy and the persisted copy together; commit writes synchronously, so
	 * getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatusPref(STATUS, newStatus);
	}
	/**
	 * Returns UNKNOWN when no status was ever stored; the stored string must be an exact enum
	 * constant name for valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
			context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    if (settings != null && settings.contains(STATUS)) {
	    	s = PlaylistStatus.valueOf(settings.getString(STATUS, s.name()));
	    }
	    return s;
	}
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * EXPANDING counts as busy for both loading and saving, because an expand can end in a save.
	 */
	static boolean isBusyLoading(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	static boolean isBusySaving(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	private LocalBroadcastManager broadcastManager;
	
    public Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager() {
        super("Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Created here so every onHandleIntent and broadcast helper can rely on it being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 hours when the caller omits the extra.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, FRESH_PLAYLIST_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist p = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loadPlaylist returns, so a load cancelled part-way reports
					// CANCELLED_LOADING even if a playlist was built.
					if (cancelled ||
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())
					) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if (p != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Update the cached playlist before broadcasting.
							setCurrentPlaylist(p);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// Some other error occurred
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// At this point loadPlaylist has left the status as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell these cases apart.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = currentPlaylist;
				// Expansion works on the cached playlist, so a LOAD must have succeeded first.
				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = p.id;
				int filesId = 0,
					titlesId = 0,
					descriptionsId = 0,
					trackTypesId = 0;
				boolean saveAfterExpanding = false;
				String filename = null;
				// Each resource id stays 0 when its extra is absent.
				filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, filesId);
				titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesId);
				descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsId);
				trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesId);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A save runs only when the flag is set and the filename is not empty; a null
				// filename still passes here but is then refused by savePlaylist with
				// ERROR_SAVING.
				saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist ep = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.id);
				} else if (p != null) {
					Resources resources = getResources();
					if (resources != null) {
				    	// Kept in a field so onStartCommand and onDestroy can cancel it from the
				    	// main thread.
				    	expander = new Playlist.PlaylistExpander(p.id, p.name);
								    	if (expander != null) {
									    	final String[] files = resources.getStringArray(filesId),
								    			titles = resources.getStringArray(titlesId),
												descriptions = resources.getStringArray(descriptionsId),
										    	trackTypes = resources.getStringArray(trackTypesId);
									    	// Copies options, extras, metadata and attributes from
									    	// the cached playlist so the expanded one keeps them.
									    	expander.options = p.options;
									    	expander.extras = p.extras;
									    	expander.metadata = p.metadata;
									    	expander.attributes = p.attributes;
									    	ep = expander.addTracks(files, titles, descriptions, trackTypes)
									    	.build();	
									    }
					}
				}
				// An expander cancelled during the build wins over any result it produced.
				if (expander != null &&
					expander.isCancelled()
				) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);					
				} else if (ep != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The expanded playlist is passed here, matching what the cache below
					// receives.
					AudioService.onPlaylistExpanded(ep);
					if (ep != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Update the cached playlist before broadcasting.
						setCurrentPlaylist(ep);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, ep.id);
						broadcastManager.sendBroadcast(broadcast);
					}
			    	// Runs after the EXPANDED broadcast; savePlaylist then sends its own SAVED or
			    	// ERROR broadcast.
			    	if (saveAfterExpanding) {
			    		savePlaylist(ep, filename);
			    	}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Some error occurred
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is cached; if nothing is cached, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();					
				}				
	        	stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while SAVING, so a save in progress is not marked cancelled; a
		// running or pending expander is always cancelled.
		if (status != PlaylistStatus.SAVING &&
			loader != null &&
			(loader.isRunning() || loader.isPending())
		) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null &&
			(expander.isRunning() || expander.isPending())
		) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reused for both loading and saving; the newest operation replaces it.
	 */
	private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
	
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		final ContextWrapper context = this;
    	loader = new Playlist.PlaylistLoader();
		if (loader != null) {
	    	try {
	    		// Taken before the file is read, so the age is measured from the start of the
	    		// load.
	    		long now = System.currentTimeMillis();
				loader.load(context, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long lastSaved = loader.timestamp,
	    				age = now - lastSaved; 
					// Example: with a maximum of 86,400,000 and a timestamp 25 hours old, age =
					// 90,000,000 > max, so STALE. A future timestamp (age < 0) is also STALE, and
					// a maximum of 0 skips the check.
					if (maxAgeMillisecs > 0L &&
						(age < 0 ||
						age > maxAgeMillisecs)
					) {
						setStatus(PlaylistStatus.STALE);
					} else {
						final Playlist p = loader.createPlaylist(context);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before returning; the caller updates the cache
						// afterwards.
						AudioService.onPlaylistLoaded(p);
						return p;
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null ||
			filename == null ||
    		"".equals(filename)
		) {
			// The status is set before broadcastError, so EXTRA_STATUS carries ERROR_SAVING.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
	    	final ContextWrapper context = this;
			// Replaces the loader field; because the status is SAVING, onDestroy will not cancel
			// it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(context, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void broadcastSaved(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatusPref(final String key, final PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name; the filename and playlist id are added only when they are not
	 * null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);					
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);					
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
    /**
     * Key for both reading and writing the persisted status.
     */
    private static final String STATUS = "STATUS";
    
	/**
	 * Uses a max age of 0, so the playlist is accepted at any age and never reported STALE.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		final Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, LATE_PLAYLIST_MAX_AGE_MILLISECS);
		return load;
	}
	
	/**
	 * Written on the worker thread and read from any thread through getCurrentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Prefix for action and broadcast names only; the extra keys use a different fixed prefix.
	 */
	public static String getPrefix() {
		return "com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.";
	}

}
