/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, chosen by the
 * action of each incoming intent (LOAD, EXPAND, SAVE, CANCEL). Every step records a PlaylistStatus
 * both in the volatile status field and in private SharedPreferences, so the static helpers can
 * answer status queries from other components without a service instance. Results go out as
 * LocalBroadcastManager broadcasts that carry filename, playlist id or status extras. A successful
 * load or expansion is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD
 * or a setCurrentPlaylist call must come before them. CANCEL is caught in onStartCommand on the
 * main thread and sets flags that the worker checks after loading or expanding.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev6618.app54804.Playlist.PlaylistExpander;
import com.ixlerel.dev6618.app54804.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1578092983_33d6285fcb_e92942e809_PlaylistManager extends IntentService {
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it to report why an operation ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared by every instance of the service and by the static accessors; it
	 * stays null until a load or expansion succeeds or setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, which is why it is volatile.
     */
    private volatile boolean cancelled;
    
	public Audioplayer_1578092983_33d6285fcb_e92942e809_PlaylistManager() {
		super("Audioplayer_1578092983_33d6285fcb_e92942e809_PlaylistManager");
	}

	/**
	 * The preference write uses commit, which is synchronous, so a readStatus call made right
	 * after this returns already sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	/**
	 * The status extra is read from the field, so callers must call setStatus before this;
	 * filename and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist treats a playlist as
	 * stale only when maxAgeMillisecs is greater than 0.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.LOAD", null, context, Audioplayer_1578092983_33d6285fcb_e92942e809_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Null or empty arguments yield ERROR_SAVING without creating a loader; otherwise the status
	 * goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error
	 * broadcast on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
        // The field is replaced so onDestroy sees this loader; onDestroy leaves it alone while the
        // status is SAVING.
        loader = new PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

	    try {
	       	loader.save(this, filename);
	       	setStatus(PlaylistStatus.SAVED);
	       	broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Returns null when the file is stale, missing, failed, cancelled or unreadable, and the
	 * status tells these apart; a cancelled loader leaves the status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist playlist = null;
    	loader = new PlaylistLoader();
        if (loader == null) {
            return playlist;
        }

	    try {
			// The time is taken before load, so the time spent loading is not added to the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
		       	// Example: with a timestamp of 1,000, now at 89,000,000 and a max age of
		       	// 86,400,000, the age is 88,999,000, which exceeds the max, so the playlist is
		       	// marked STALE.
		       	long age =  now - loader.timestamp;

		       	// Playlist is stale if max lifetime was provided and age is greater than it or negative.
		       	if (maxAgeMillisecs > 0
		       		&& (age < 0 || age > maxAgeMillisecs)) {

		       		// A null return makes onHandleIntent send PLAYLIST_NOT_LOADED carrying the
		       		// STALE status.
		       		setStatus(PlaylistStatus.STALE);
		       		return playlist;
		       	}

		       	playlist = loader.createPlaylist(this);
		       	setStatus(PlaylistStatus.FRESH);

		       	// AudioService receives the playlist before onHandleIntent stores it in
		       	// currentPlaylist and broadcasts PLAYLIST_LOADED.
		       	AudioService.onPlaylistLoaded(playlist);
			} else if (!loader.isCancelled()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first or
			// the general branch would report ERROR_LOADING instead of NOT_FOUND.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

    	return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, and onCreate runs before any intent is
		// handled.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is marked cancelled only when it is running or pending and the status is not
		// SAVING.
		if (status != PlaylistStatus.SAVING) {
        	if (loader != null) {
        		if (loader.isRunning() || loader.isPending()) {
        			loader.state = PlaylistLoader.LoaderState.CANCELLED;
        		}
        	}
		}

		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
	   			expander.cancel();
	   		}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL acts
			// at once instead of waiting behind queued work; super still queues it, and
			// onHandleIntent does nothing for it.
			if ("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
	        	if (loader != null) {
	        		loader.state = PlaylistLoader.LoaderState.CANCELLED;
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
	protected void onHandleIntent(Intent intent) {  
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.LOAD".equals(action)) {					
				// LOADING is set before the filename is checked, so isLoadingOrExpanding reports
				// true from the start of the request.
				setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                // Defaults to one day.
                long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An explicit max age of 0, as buildLoadIntent sends, is passed on and disables
                // the staleness check.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // A cancellation from any of the three sources overrides the result, even when a
                // playlist was built.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
				}

                if (playlist != null) {
                    if (playlist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        responseIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
                        responseIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(responseIntent);
                    }
                }
                else {
                    // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                    // apart.
                    Intent responseIntent = new Intent();
                    responseIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    responseIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name());
                    responseIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(responseIntent);
                }
		    }
			else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.EXPAND".equals(action)) {
				// Expansion builds a new playlist from currentPlaylist's id, name and shared
				// properties plus four string-array resources named in the intent.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
                Playlist parent = currentPlaylist;
				if (parent != null) {
                   	String id = parent.id;

					// Each array id defaults to 0, so callers must supply all four.
					int filesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
					// Saving needs the flag and a filename that is not empty; a null filename
					// passes this test and then makes savePlaylist report ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(filename)
						&& intent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

	                // Checked before any resources are read, so a CANCEL that arrived earlier
	                // skips the work.
	                if (cancelled) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, parent.id);
	                    return;
					}
					else {
		                if (parent != null) {
		                	Resources res = getResources();
		                	if (res != null) {
		                		// Stored in the field so CANCEL or onDestroy can cancel it while
		                		// addTracks runs.
		                		expander = new PlaylistExpander(parent.id, parent.name);
			                	if (expander != null) {
			                		String files[] = res.getStringArray(filesResId);

									String titles[] = res.getStringArray(titlesResId);
					                String descriptions[] = res.getStringArray(descriptionsResId);
					                String trackTypesStr[] = res.getStringArray(trackTypesResId);

					            	// Copy the parent's shared properties into the expander.
					            	expander.author = parent.author;
					            	expander.imageUrl = parent.imageUrl;
					            	expander.description = parent.description;
					            	expander.category = parent.category;
		                			playlist = expander.addTracks(files, titles, descriptions, trackTypesStr).build();
			                	}
		                	}
          		      	}
                   	}

					// Catches a cancellation that arrived while the expander was building.
					if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
		            	return;
                  	}

					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// The audio service is given the expanded playlist, and is told before
						// currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(playlist);

	                    if (playlist != null) {
	                    	Intent outIntent = new Intent();
	                        outIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers read
                            // the expanded playlist.
                            currentPlaylist = playlist;
	                        outIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	                        broadcastManager.sendBroadcast(outIntent);
	                    }

	                    // Reusing savePlaylist moves the status from EXPANDED through SAVING to
	                    // SAVED or ERROR_SAVING, and a PLAYLIST_SAVED broadcast follows
	                    // PLAYLIST_EXPANDED.
	                    if (saveAfterExpanding) {
	                       	savePlaylist(playlist, filename);
	                       	return;
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else {
                	// Without a current playlist there is no id to report, so the error broadcast
                	// carries neither filename nor id.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
				}
	    	}
			else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// When no playlist is current this is null, and savePlaylist reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
               	savePlaylist(playlist, filename);
			}
			else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Stores the enum name, which readStatus turns back into a value with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

    /**
     * Matches the preferences file name, with a trailing dot added.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager.";
    }

	/**
	 * Returns UNKNOWN when the key has never been written.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578092983_33d6285fcb_e92942e809.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These read the persisted status, so they can be called without a running service; the value
	 * is the last one written, which can be an in-progress state.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}
}
