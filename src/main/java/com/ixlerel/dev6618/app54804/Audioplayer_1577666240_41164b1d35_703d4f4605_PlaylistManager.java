/*
 * Runs playlist work on a background worker, one request at a time: it loads a playlist file,
 * expands the current playlist with tracks read from string-array resources, and saves a playlist
 * to a file. Each step records a PlaylistStatus both in a field and in private shared preferences,
 * so the static helpers can report progress from any context without a running instance. Results
 * go out as local broadcasts. Successful loads and expansions also replace the static
 * currentPlaylist, which the expand and save requests read. A cancel request is caught on the main
 * thread in onStartCommand and flags any loader or expander that is running.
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

public class Audioplayer_1577666240_41164b1d35_703d4f4605_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix, so receivers can filter on it;
     * getActionPrefix exposes it.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1577666240_41164b1d35_703d4f4605.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ERROR_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.ERROR";

    private static final String LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String SAVED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared by every instance and thread. It is written when a load or expansion succeeds or
     * through setCurrentPlaylist, and read by the expand and save requests.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; the loader, expander and cancel flag below are volatile for the
     * same reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the loader of the latest load or save, so a cancel or destroy can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * Set by a cancel request and never cleared, so later loads on this instance report
     * CANCELLED_LOADING and later expansions skip building.
     */
    private volatile boolean cancelled;

    public Audioplayer_1577666240_41164b1d35_703d4f4605_PlaylistManager() {
        super("Audioplayer_1577666240_41164b1d35_703d4f4605_PlaylistManager");
    }

    /**
     * The action string equals ACTION_LOAD. The maximum age is 0, so the file is accepted however
     * old it is; without that extra the handler would apply a one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(
                "com.ixlerel.dev6618.app54804.Audioplayer_1577666240_41164b1d35_703d4f4605.PlaylistManager.action.LOAD",
                null, context,
                Audioplayer_1577666240_41164b1d35_703d4f4605_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist, or null when the load is cancelled, fails, is stale or finds no file,
     * and sets the status to say which; a cancel leaves the status at LOADING. On success it sets
     * FRESH and hands the playlist to AudioService before the caller broadcasts it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Age runs from the start of the load back to the timestamp the loader read. With
                // a limit of 86,400,000 ms, a file 90,000,000 ms old is STALE and one 3,600,000 ms
                // old is accepted. A timestamp in the future gives a negative age, which also
                // counts as stale.
                final long fileAge = now - playlistFile.timestamp;
                if (maxAgeMilliSecs > 0
                        && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    playlist = playlistFile.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN if nothing has been stored yet; Enum.valueOf throws IllegalArgumentException
     * if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.ixlerel.dev6618.app54804.Audioplayer_1577666240_41164b1d35_703d4f4605.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pll) {
        currentPlaylist = pll;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the persisted status, so they see the state left by the last request even
     * after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * On destroy the loader is marked cancelled unless a save is in progress, so a running save is
     * left to finish; a pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING. Otherwise the
     * playlist is written through a new loader built from it, and the outcome is reported as SAVED
     * or ERROR_SAVING by status and broadcast. After an IOException, control falls through to the
     * error report at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Runs on the worker thread for one queued intent at a time, so loads, expansions and saves
     * never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMilliSecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Checked after the load because a cancel can arrive while it runs. The loader and
            // expander flags also cover a cancel set through onDestroy.
            if (cancelled
                    || (playlistFile != null && playlistFile.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null result without a cancel means the file was stale, missing or failed to load,
            // and the not-loaded broadcast carries the status that says which.
            if (playlist == null) {
                broadcastPlaylistNotLoaded(filename);
            } else {
                broadcastPlaylistLoaded(playlist, filename);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist = currentPlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = playlist.id;

            // Each resource id defaults to 0 when its extra is absent, and
            // Resources.getStringArray throws NotFoundException for id 0.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

            final int descriptionsResId = intent.getIntExtra(
                    EXTRA_DESCRIPTIONS_RES_ID, 0);

            final int trackTypesResId = intent.getIntExtra(
                    EXTRA_TRACK_TYPES_RES_ID, 0);

            final String filenameToSave = intent
                    .getStringExtra(EXTRA_FILENAME);

            // A null filename still turns saving on, and savePlaylist then reports ERROR_SAVING;
            // only the empty string turns saving off.
            final boolean saveAfterExpanding = !"".equals(filenameToSave)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                    false);

            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            } else if (playlist != null) {
                final Resources res = getResources();
                if (res != null) {
                    // The expander starts from the current playlist's id and name, copies its
                    // other metadata, and gets the four resource arrays to build the expanded
                    // playlist.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res
                                .getStringArray(descriptionsResId);
                        final String[] trackTypes = res
                                .getStringArray(trackTypesResId);

                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.category = playlist.category;
                        expander.imageUrl = playlist.imageUrl;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel that reached the expander while it was building overrides any result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // The service, receivers and currentPlaylist all get the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);
                // The save runs in this same worker call after the expanded broadcast, so
                // receivers see EXPANDED before SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filenameToSave);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING when currentPlaylist is null or the
            // filename is missing.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));

        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }

    }

    /**
     * Runs on the main thread as each intent arrives and before the superclass queues it, so a
     * cancel can reach a load or expansion that is already running on the worker. The cancel
     * intent is still queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously on the calling thread, so the status is stored before the
     * broadcast that follows.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(
                "com.ixlerel.dev6618.app54804.Audioplayer_1577666240_41164b1d35_703d4f4605.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Sends the current status so receivers can tell the cause; the filename and playlist id are
     * added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Replaces currentPlaylist before broadcasting, so a receiver that calls getCurrentPlaylist
     * sees the loaded playlist. Nothing is sent for a null playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(LOADED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(NOT_LOADED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Also replaces currentPlaylist before the broadcast; the intent carries only the playlist id.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(EXPANDED_BROADCAST_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

}
