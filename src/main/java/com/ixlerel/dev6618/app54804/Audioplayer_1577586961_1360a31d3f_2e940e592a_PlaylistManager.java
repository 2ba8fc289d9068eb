/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action:
 * loading goes through loadPlaylist, saving goes through savePlaylist, and expanding builds a new
 * playlist from four string-array resources plus the current playlist's metadata. Each step calls
 * setStatus, which keeps the volatile status field and a SharedPreferences entry in step, so other
 * components can poll progress through readStatus and the is... helpers. The static
 * currentPlaylist is shared with callers and is replaced after each successful load or expand.
 * Cancel requests are acted on in onStartCommand, on the main thread, by flagging the running
 * loader and expander.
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

public class Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread; it holds the loader of the latest load or save, since savePlaylist replaces
     * it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the last value passed to setStatus; sendErrorBroadcast and the not-loaded broadcast
     * send its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned only by the expand branch; the cancel path and onDestroy call cancel() on it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Ends with a dot; besides prefixing actions and broadcasts, this value without that dot names
     * the SharedPreferences file used by writeStatusPref and readStatus.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.";
    /** Intent action to load a playlist file. */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /** Intent action to expand the current playlist. */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /** Intent action to save a playlist to a file. */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /** Intent action to cancel loading or expanding a playlist. */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Extra keys use a different prefix from the actions and broadcasts, so senders and receivers
     * must use these constants rather than build keys from ACTION_PREFIX.
     */
    static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered with that manager in this
     * process get them; each one carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Set to true by onStartCommand when a cancel intent arrives; the load and expand branches
     * check it after their long step.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, before any intent is handled, so the broadcast helpers use it without
     * a null check.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager() {
        super("Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get a reference to the local broadcast manager.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * While status is SAVING the loader is left untouched, so a save in progress is not marked
     * cancelled; a pending or running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        // Stop a running load when the service goes away (except when saving).
        if (status != PlaylistStatus.SAVING) {
            if (loader != null
                    && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent. The cancel action also arrives here,
     * because onStartCommand passes it on to super, but nothing is done with it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // Fails before any loader is made; the error broadcast then carries only the
                // status, because sendErrorBroadcast skips a null filename.
                if (filename == null || "".equals(filename)) {
                    // No filename given.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Send broadcast with status.
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // Try to load the playlist.
                Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
                // Report a cancellation that happened while loading.
                if (cancelled
                        || (loader != null && loader.isCancelled()
                        || (expander != null && expander.isCancelled()))) {
                    // Checked before pl == null because a cancelled load also leaves pl null,
                    // which would otherwise be reported as PLAYLIST_NOT_LOADED. The expander test
                    // also covers an expander kept from an earlier expand request.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Send broadcast with status.
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // pl is null when the file was stale, missing or unreadable, or when loading
                // stopped; the STATUS extra tells which case it was, such as STALE or NOT_FOUND.
                if (pl == null) {
                    // Send broadcast with status.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcast);
                } else {
                    // Playlist loaded.
                    if (pl != null) {
                        // Playlist has just been loaded and can already be played. Send
                        // a broadcast.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced only on success, so a failed load keeps the previous playlist
                        // current.
                        currentPlaylist = pl;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                String plId;
                // Expanding needs a current playlist for its id and metadata; without one it fails
                // with ERROR_EXPANDING, and the broadcast carries neither a filename nor an id.
                Playlist current = Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.getCurrentPlaylist();
                if (current != null) {
                    plId = current.id;
                } else {
                    // Send broadcast with status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                // Callers must supply all four array ids: 0 is not a valid resource id, and
                // getStringArray throws Resources.NotFoundException for an id it cannot find.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still gives true when the flag is set, because !"".equals(null)
                // is true; savePlaylist then rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Make sure that we are not cancelled while loading
                if (cancelled) {
                    // A cancel received before this point skips building entirely; the broadcast
                    // carries the current playlist's id.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send broadcast with status.
                    sendErrorBroadcast(null, plId);
                } else {
                    // Playlist initialized. Now expand it.
                    if (current != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // Initialize expander
                            expander = new Playlist.PlaylistExpander(current.id,
                                    current.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Copies the metadata that the expander's constructor does not
                                // take, so the new playlist can carry the current one's
                                // description, image, author and category.
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.description = current.description;
                                playlistExpander.imageUrl = current.imageUrl;
                                playlistExpander.author = current.author;
                                playlistExpander.category = current.category;
                                // Set the files, titles, descriptions and track types
                                // and get the expanded playlist.
                                pl = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // Checked after building because onStartCommand may call cancel() on the main
                // thread while addTracks or build runs.
                if (expander != null && expander.isCancelled()) {
                    // Expansion was cancelled while running.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send broadcast with status.
                    sendErrorBroadcast(null, plId);
                    return;
                }
                // On success the audio service is told first. Then currentPlaylist is replaced and
                // EXPANDED is broadcast, and only after that does the optional save run; its own
                // statuses, SAVING then SAVED or ERROR_SAVING, overwrite EXPANDED.
                if (pl != null) {
                    // Set status.
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is notified with the expanded playlist.
                    AudioService.onPlaylistExpanded(pl);
                    // Send broadcast only if expanding playlist was successful.
                    if (pl != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = pl;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(pl, filename);
                    }
                } else {
                    // Set status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send broadcast with status.
                    sendErrorBroadcast(null, plId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saving current playlist.
                setStatus(PlaylistStatus.SAVING);
                // Save current playlist.
                savePlaylist(Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Saves through a new loader wrapped around pl, which replaces the loader field. A null
     * playlist, a null or empty filename, or an IOException each end in ERROR_SAVING and an error
     * broadcast carrying the filename. Success sets SAVED and sends PLAYLIST_SAVED, and the return
     * after that broadcast keeps it from falling through to the error path.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            // Set saving flag.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(pl);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Send broadcast with status.
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set status.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Send broadcast with status.
        sendErrorBroadcast(filename, null);
    }

    /**
     * Returns the parsed playlist only when the load finished without cancellation or failure and
     * within the age limit; every other outcome returns null and leaves a status that says why,
     * except a cancelled load, which leaves LOADING. now is read before load(), so time spent
     * loading is not counted in the age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()
                        && !loader.hasFailed()) {
                    // Get the age of the playlist (difference between now and the time
                    // when the playlist file has been last modified).
                    long playlistAge = now - loader.timestamp;
                    // A limit of 0 or less turns the check off, as newLoadIntent does. With the
                    // one-day default, a file modified two days earlier gives an age of 172800000
                    // ms, which is above 86400000, so the result is STALE and null.
                    if (maxAgeMillisecs > 0L) {
                        // Set the status information and return null if the age of the
                        // playlist file is above the desired maximum or if the age is
                        // negative, i.e. the file appears to have been modified in the
                        // future (e.g. because of a wrong system time).
                        if ((playlistAge < 0L)
                                || (playlistAge > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                            return pl;
                        }
                    }
                    // Loading has not been cancelled and the age of the playlist
                    // file is ok, so parse the playlist.
                    pl = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // The audio service learns of the new playlist before onHandleIntent
                    // broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(pl);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // a subclass of it; a missing file therefore gets NOT_FOUND instead of
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent waits in the worker queue.
     * Cancel is handled here because the worker may still be busy with the load or expand being
     * cancelled. The intent is still passed to super, so it is queued like any other.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Flag the running loader and expander as cancelled so they stop early.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Updates the field and the preference together, so it must be called before any broadcast
     * that reports status; commit() blocks until the value is stored.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Store the status in the shared preferences as well so that
        // other components can query it.
        writeStatusPref(KEY_STATUS, status);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Always includes the status name; the filename and playlist id are added only when non-null,
     * so receivers must treat both as optional.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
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
        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void writeStatusPref(String pref, PlaylistStatus status) {
        // The file name is ACTION_PREFIX without its trailing dot; readStatus builds the same
        // name, and the two must stay identical for reads to see these writes.
        SharedPreferences settings = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() -1), Context.MODE_PRIVATE);
        if (settings != null) {
            // We need an editor object to make preference changes
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(pref, status.name());

                // Commit the edits
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist, so a load
     * started this way accepts a file of any age.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /** The current playlist, i.e. the one most recently loaded or expanded. */
    private static Playlist currentPlaylist;

    /**
     * Static, so the value outlives any one service instance and is shared with other classes in
     * the package.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status was ever written; a stored value must be the name of a
     * PlaylistStatus constant, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() -1), Context.MODE_PRIVATE);
        if (settings != null) {
            // Read object state information from preferences.
            if (settings.contains(KEY_STATUS)) {
                String statusName = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * These helpers read the persisted status rather than the service field, so they need no
     * running service and still report the last step reached after it stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
