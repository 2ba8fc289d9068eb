/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread. It reports each outcome through local broadcasts and also persists a PlaylistStatus in
 * shared preferences, so any component can query progress through readStatus and the is* helpers.
 * A load reads a file with a PlaylistLoader and checks the playlist's age before handing it to
 * AudioService. An expand rebuilds the static currentPlaylist from four string-array resources and
 * can then save the result. ACTION_CANCEL is caught on the main thread in onStartCommand, so the
 * volatile loader, expander and cancelled fields are shared between that thread and the worker.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager extends IntentService {

    /**
     * Request actions dispatched in onHandleIntent; ACTION_CANCEL is acted on earlier, in
     * onStartCommand, and is a no-op when it later reaches the queue.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.CANCEL";

    /**
     * Outcome actions sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered in this process see them.
     */
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BROADCAST_ERROR =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.ERROR";

    /**
     * FILENAME and PLAYLIST_ID are used both on requests and on outgoing broadcasts; STATUS
     * carries a PlaylistStatus name on NOT_LOADED and ERROR broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Milliseconds; 0 turns the staleness check in loadPlaylist off, and a missing extra means 24
     * hours.
     */
    private static final String EXTRA_MAX_AGE = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";

    /**
     * Preferences file holding the last status, stored as the enum constant's name under
     * PREF_PLAYLIST_STATUS.
     */
    private static final String SHARED_PREFS_NAME = "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager";
    private static final String PREF_PLAYLIST_STATUS = "STATUS";

    /**
     * Obtained in onCreate; every broadcast helper sends through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read or cancelled from the main thread in onStartCommand
     * and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; broadcasts copy it into EXTRA_STATUS, so status
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never reset, so once a cancel arrives it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled; // set to true only with ACTION_CANCEL

    /**
     * Current playlist
     */
    private static Playlist currentPlaylist;

    /**
     * The prefix that begins every action and broadcast string of this class, though not the extra
     * keys.
     */
    public static String getActionPrefix() {

        return "com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.";
    }

    /**
     * Reads the persisted status rather than the instance field, so it works without a reference
     * to the running service.
     */
    static boolean isLoading(android.content.ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(android.content.ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here too because an expand request may finish by saving.
     */
    static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static and shared with callers; broadcastPlaylistLoaded and broadcastPlaylistExpanded also
     * overwrite it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Max age 0 disables the age check, so any file that loads is accepted as FRESH.
     */
    static Intent createLoadIntent(android.content.Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);

        return intent;
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; a stored string that names no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        android.content.SharedPreferences prefs = context
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_PLAYLIST_STATUS))
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    public Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Anything the loader or expander is still doing when the service stops is cancelled here.
     */
    @Override
    public void onDestroy() {

        // avoid stopping the loader while the PlaylistManager is saving it!!!
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An IntentService can be handed a null intent when it is restarted, in which case nothing
        // is done.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Persisted first, so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);

                // A null or empty name fails at once with ERROR_LOADING; a null filename is simply
                // left out of the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Checked only after loadPlaylist returns, so a cancel overrides whatever
                    // status it set, for example FRESH. The expander from an earlier expand counts
                    // as well.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist covers the STALE, NOT_FOUND and ERROR_LOADING outcomes,
                        // and the receiver learns which one from EXTRA_STATUS.
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist already held in currentPlaylist, which comes
                // from a previous load, expand or setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);

                //The current playlist is already loaded in memory(!)
                final Playlist playlist = getCurrentPlaylist();

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Kept so that the error broadcasts after expansion can still name the playlist.
                final String playlistId = playlist.id;
                // A missing resource extra leaves id 0, which getStringArray rejects with
                // Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean save;

                {
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean doSave =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    save = doSave;
                }

                Playlist expandedPlaylist;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expandedPlaylist = null;
                } else {
                    Resources resources = getResources();

                    if (resources != null) {
                        // Reuses the original id and name, so the expanded playlist replaces the
                        // original under the same id.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                        if (expander != null) {
                            final String[] playlistFilesArray = resources.getStringArray(filesResId);
                            final String[] playlistTitlesArray = resources.getStringArray(titlesResId);
                            final String[] playlistDescriptionsArray = resources.getStringArray(descriptionsResId);
                            final String[] playlistTrackTypesArray = resources.getStringArray(trackTypesResId);

                            // use the same settings as the orig playlist:
                            expander.playMode = playlist.playMode;
                            expander.repeatMode = playlist.repeatMode;
                            expander.shuffle = playlist.shuffle;
                            expander.autoPlay = playlist.autoPlay;

                            // The four arrays are handed together to addTracks, and build()
                            // produces a new Playlist; the original is left as it was.
                            expandedPlaylist =
                                    expander.
                                            addTracks(playlistFilesArray, playlistTitlesArray,
                                                    playlistDescriptionsArray, playlistTrackTypesArray).
                                            build();
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                }

                // double check, i.e. PlaylistExpander may not have completed
                // though a cancel command was set flag "cancelled"
                if (expander != null && expander.isCancelled()) {
                    // Takes precedence over a playlist that was built anyway, which is then
                    // dropped without reaching AudioService.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // On success the order is status, then AudioService, then the broadcast, which
                    // replaces currentPlaylist, then the optional save of that same playlist.
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The playlist handed to the AudioService is the expanded one.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        broadcastPlaylistExpanded(expandedPlaylist);
                    }

                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With SAVING set, onDestroy leaves the loader alone. A null currentPlaylist ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // already handled in onStartCommand
                ;
            }
        }
    }

    /**
     * The playlist is wrapped in a new PlaylistLoader kept in the loader field, where cancel and
     * onDestroy can reach it. An IOException from save ends in ERROR_SAVING and an error broadcast
     * that carries the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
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
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach work that the
     * worker is already doing. The intent is still passed to super and reaches onHandleIntent,
     * where it does nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, int flag, int id) {

        if (intent != null) {
            final String action = intent.getAction();
            // handle ACTION_CANCEL immediately, by-passing the queue
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                stopSelf(); // we're done here
            }
        }
        return super.onStartCommand(intent, flag, id);
    }

    /**
     * A fresh loader is made each call and kept in the field so that cancel can reach it. If the
     * loader ends cancelled, no status is set here and null is returned; the caller reports the
     * cancellation.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            try {
                // Captured before the read, so the age is measured from the moment the request
                // began.
                final long start = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // check age:
                    long age = start - loader.timestamp;

                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before start,
                    // age exceeds the limit and the result is STALE with null returned. A
                    // timestamp later than start gives a negative age, which is also STALE.
                    if (maxAgeMillis > 0L && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch builds a playlist and notifies AudioService.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // pass the loaded playlist to the AudioService
                        AudioService.onPlaylistLoaded(playlist);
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
        return playlist;
    }

    /**
     * Keeps the field and the persisted value in step; commit writes synchronously, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(PREF_PLAYLIST_STATUS, status);
    }

    private void writeStatusPref(String key, PlaylistStatus value) {
        android.content.SharedPreferences prefs = getSharedPreferences(
                SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            android.content.SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString(key, value.name());
                edit.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist loadedPlaylist) {
        if (loadedPlaylist != null) {
            Intent broadcast = new Intent();

            broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the new playlist.
            currentPlaylist = loadedPlaylist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells the receiver why no playlist came back.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent broadcast = new Intent();

            broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // Replaced before the broadcast, so receivers and a following save see the expanded
            // playlist.
            currentPlaylist = expandedPlaylist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is always attached; the filename and playlist id only when they are non-null.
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
