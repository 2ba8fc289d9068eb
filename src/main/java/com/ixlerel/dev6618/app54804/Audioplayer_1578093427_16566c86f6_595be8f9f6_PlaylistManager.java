/*
 * Runs playlist loading, expanding from string-array resources and saving as queued background
 * jobs, handled one at a time on the IntentService worker thread. Each job records its progress
 * through setStatus, which keeps the status in a field and in shared preferences so the static is*
 * helpers can read it from other components, and then reports the outcome as a local broadcast.
 * EXPAND and SAVE work on the playlist held in a static field, so that field must first be set by
 * a LOAD, an earlier EXPAND or setCurrentPlaylist. A CANCEL intent is acted on at once in
 * onStartCommand by marking the running loader or expander cancelled.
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

public class Audioplayer_1578093427_16566c86f6_595be8f9f6_PlaylistManager
        extends IntentService {

    /**
     * Actions and broadcasts are built on this prefix, which getActionPrefix returns.
     */
    private static final String PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578093427_16566c86f6_595be8f9f6.PlaylistManager.";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6618.app54804.PlaylistManager.";

    /**
     * Preferences file where saveStatus writes the status under the STATUS key and readStatus
     * reads it back.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev6618.app54804.Audioplayer_1578093427_16566c86f6_595be8f9f6.PlaylistManager";

    // actions
    private static final String ACTION_LOAD = PREFIX
            + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX
            + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX
            + "action.SAVE";
    /**
     * Unlike the other actions, this one takes effect in onStartCommand rather than when its turn
     * in the queue comes, so it can stop work already in progress.
     */
    public static final String ACTION_CANCEL = PREFIX
            + "action.CANCEL";

    // broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX
            + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = PREFIX
            + "broadcast.ERROR";

    // extras
    public static final String EXTRA_FILENAME = EXTRA_PREFIX
            + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
            + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX
            + "extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
            + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
            + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";

    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Key of the persisted status in the preferences file.
     */
    private static final String STATUS = "STATUS";

    // the last loaded playlist
    private static Playlist currentPlaylist = null;

    // for broadcasting
    private LocalBroadcastManager broadcastManager;

    /**
     * The loader and expander of the running job are kept in fields so that onStartCommand and
     * onDestroy, on the main thread, can cancel them while onHandleIntent runs on the worker
     * thread; volatile makes each thread's writes visible to the other.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a CANCEL intent and checked by the LOAD and EXPAND handling.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the persisted status; broadcastError and broadcastPlaylistNotLoaded copy its name
     * into the STATUS extra, so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // creates an intent to load a playlist
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load started from
        // this intent accepts a saved playlist of any age.
        final Intent intent = new Intent(
                ACTION_LOAD, null, context,
                Audioplayer_1578093427_16566c86f6_595be8f9f6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // gets the current playlist
    static Playlist getCurrentPlaylist() {
        // The playlist is held in a static field so it outlasts the service instance, which
        // IntentService stops once its queue is empty; broadcastPlaylistLoaded and
        // broadcastPlaylistExpanded set it just before sending.
        return currentPlaylist;
    }

    // gets the current status
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        // Falls back to UNKNOWN when nothing has been saved yet; a saved name that matches no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            final String statusName = prefs.getString(STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1578093427_16566c86f6_595be8f9f6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1578093427_16566c86f6_595be8f9f6_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // get the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel loader
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isRunning() || loader.isPending())) {
            // A loader made for a save is not cancelled here while the status is SAVING, so the
            // save can run to its end.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // cancel expander
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches a job that
        // onHandleIntent is still running on the worker thread.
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
                // Stopping the service also leads to onDestroy, which cancels whatever is still
                // running.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it
        // when its turn comes.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing, the age limit defaults to 86,400,000 ms, which is 24
                // hours.
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty name fails at once with ERROR_LOADING; for a null name the error
                // broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist leaves the outcome in status: STALE, NOT_FOUND and
                    // ERROR_LOADING come with a null playlist and are passed on in the not-loaded
                    // broadcast.
                    final Playlist playlist = loadPlaylist(filename,
                            maxAgeMillisecs);

                    // Cancellation is checked after the load returns and overrides its result, so
                    // even a playlist that loaded as FRESH is reported as CANCELLED_LOADING and is
                    // not made current.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // broadcast playlist loaded
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // broadcast playlist not loaded
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole job works on one playlist even if the static
                // field is replaced meanwhile.
                final Playlist currPlaylist = currentPlaylist;
                // Expansion builds on the current playlist, so without one it fails at once with
                // an error broadcast carrying neither filename nor id.
                if (currPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist newPlaylist = null;
                boolean saveList = false;
                final String currPlaylistId = currPlaylist.id;
                // All four resource ids default to 0 when absent, and getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must pass
                // each of them.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
                        0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                        0);
                final int descsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The save flag is read unless the filename is empty, and a null filename passes
                // this test; savePlaylist then rejects it. Example: filename null and
                // SAVE_AFTER_EXPANDING true gives EXPANDED, then ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveList = intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currPlaylistId);
                } else {

                    // get string arrays
                    final Resources res = getResources();
                    if (res != null) {
                        // Stored in the field so a CANCEL or onDestroy can cancel it while
                        // addTracks runs.
                        expander = new Playlist.PlaylistExpander(
                                currPlaylist.id, currPlaylist.name);
                        if (expander != null) {
                            final String[] fileItems = res
                                    .getStringArray(filesResId);
                            final String[] titleItems = res
                                    .getStringArray(titlesResId);
                            final String[] descItems = res
                                    .getStringArray(descsResId);
                            final String[] trackTypeItems = res
                                    .getStringArray(trackTypesResId);
                            // Copying index, shuffle, repeat and position keeps playback where it
                            // was in the playlist being extended.
                            expander.currentIndex = currPlaylist.currentIndex;
                            expander.shuffle = currPlaylist.shuffle;
                            expander.repeat = currPlaylist.repeat;
                            expander.position = currPlaylist.position;
                            newPlaylist = expander.addTracks(fileItems,
                                    titleItems, descItems, trackTypeItems).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a cancelled expander reports
                // CANCELLED_EXPANDING even when build returned a playlist.
                if (expander != null && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currPlaylistId);
                } else if (newPlaylist != null) {
                    // The audio service gets the new playlist before the broadcast makes it
                    // current; the save runs last, so its SAVED or ERROR_SAVING replaces EXPANDED
                    // as the stored status.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    // broadcast playlist expanded
                    broadcastPlaylistExpanded(newPlaylist);
                    // save play list if requested
                    if (saveList) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; a null playlist or a null or empty filename
                // ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancel is handled in onStartCommand()
            }
        }
    }

    /**
     * Rejects a null playlist and a null or empty filename up front. An IOException from save
     * becomes ERROR_SAVING plus an error broadcast; success sets SAVED and sends the saved
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        boolean error = (playlist == null || filename == null || ""
                .equals(filename));
        if (!error) {
            // Set again because the EXPAND path arrives here with status EXPANDED, and onDestroy
            // relies on SAVING to leave this loader alone.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns a playlist only when the load was neither cancelled nor failed and the data is fresh
     * enough; every other outcome returns null, with the reason left in status. A cancelled load
     * leaves status at LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // check playlist age
                    final long lastModified = loader.timestamp;
                    final long age = now - lastModified;
                    // A limit of 0 or less accepts any age; otherwise a timestamp in the future
                    // (negative age) counts as stale, as does one older than the limit. With the
                    // 86,400,000 ms default, a file saved 25 hours earlier has age 90,000,000 and
                    // gives STALE and a null playlist.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The audio service hears of the loaded playlist here, before the caller
                        // checks for cancellation.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every state change goes through here, so the field used by the broadcasts and the stored
     * copy read by readStatus stay the same.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(final String id, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(id, status.name());
                // commit writes synchronously, so a readStatus call from another component sees
                // the new status once this returns.
                editor.commit();
            }
        }
    }

    // sets the current playlist
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastPlaylistLoaded(final String filename,
                                         final Playlist playlist) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced before sending, so a receiver that calls
        // getCurrentPlaylist gets this one.
        setCurrentPlaylist(playlist);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded, such as STALE or NOT_FOUND.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Every error broadcast carries the current status name; filename and playlist id are added
     * only when given, so receivers must expect either to be missing.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent broadcast = new Intent();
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
}
