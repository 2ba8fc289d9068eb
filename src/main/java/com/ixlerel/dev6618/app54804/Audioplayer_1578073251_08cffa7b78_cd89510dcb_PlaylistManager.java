/*
 * Runs load, expand and save requests one at a time on the IntentService worker thread,
 * dispatching on the intent action in onHandleIntent. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static getStatus, isLoading, isExpanding and
 * isBusy queries read the last persisted value rather than the instance field. Results go out as
 * local broadcasts: loaded, not loaded, expanded, saved or error, where the error and not-loaded
 * broadcasts carry the status name. The static currentPlaylist is shared state: expand and save
 * read it as their input, and successful load and expand broadcasts replace it. Cancel requests
 * skip the queue in onStartCommand, which sets flags on the live loader and expander.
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

/**
 * Loads, expands and saves playlists on a worker thread and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1578073251_08cffa7b78_cd89510dcb_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance, which IntentService stops once its queue is
     * empty. It is written by setCurrentPlaylist and by the loaded and expanded broadcasts, and
     * read as the input to expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes the loader and expander while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the last value passed to setStatus. The error and not-loaded broadcasts report its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Only a cancel request sets this and nothing resets it, so every later load or expand handled
     * by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1578073251_08cffa7b78_cd89510dcb_PlaylistManager() {
        super("Audioplayer_1578073251_08cffa7b78_cd89510dcb_PlaylistManager");
    }

    /**
     * Action and broadcast names are built from this prefix, and getActionPrefix returns it to
     * callers.
     */
    private static final String PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578073251_08cffa7b78_cd89510dcb.PlaylistManager.";
    private static final String ACTION_LOAD =
            PREFIX + "action.LOAD";

    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    /**
     * Name of the private preferences file that holds the persisted status under KEY_STATUS.
     */
    private static final String SETTINGS = "com.ixlerel.dev6618.app54804.Audioplayer_1578073251_08cffa7b78_cd89510dcb.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of the file's age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578073251_08cffa7b78_cd89510dcb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of zero makes loadPlaylist skip the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Reads filename through a new PlaylistLoader stored in the field so a cancel can reach it.
     * Returns the built playlist, or null when the file is missing, stale or failed, or when the
     * loader was cancelled. Every outcome except cancellation sets its own status; a cancelled
     * load leaves LOADING in place and the caller decides.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The clock is read before loading, so the age is measured from the moment the
                // file was first accessed rather than after a slow read.
                long timeFirstFileAccessed = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    if (maxAgeMilliseconds > 0) {
                        // Example: with a max age of 86400000 and a file timestamp 90000000 ms
                        // before access, the age of 90000000 exceeds the limit, giving STALE. A
                        // timestamp in the future gives a negative age, which is also stale. A
                        // stale load returns null without building a playlist.
                        long fileAge = timeFirstFileAccessed - loader.timestamp;
                        if (fileAge < 0 || fileAge > maxAgeMilliseconds) {
                            setStatus(PlaylistStatus.STALE);
                            return result;
                        }
                    }
                    result = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus of any instance, and returns
     * UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the stored string
     * is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        if (null != preferences) {
            if (preferences.contains(KEY_STATUS)) {
                result = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename through a loader that wraps it. Success sets SAVED and sends
     * the saved broadcast. A null playlist, a null or empty filename, or an IOException all fall
     * through to ERROR_SAVING and an error broadcast with no playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, but onDestroy does not mark it cancelled while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the field and then persists the name, so the static queries see the change once this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent playlistSavedBroadcast = new Intent();
        playlistSavedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedBroadcast);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, value.name());
                // commit writes synchronously. Every caller of setStatus runs on the worker
                // thread, so the main thread does not wait on it.
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name, which tells receivers which step failed. The
     * filename and playlist id are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (null != filename)
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        if (null != playlistId)
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorBroadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as loading, as well as LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        currentStatus = getStatus(context);
        return PlaylistStatus.LOADING == currentStatus || PlaylistStatus.EXPANDING == currentStatus;
    }

    /**
     * Busy means SAVING or EXPANDING; LOADING alone does not count.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        currentStatus = getStatus(context);
        return PlaylistStatus.SAVING == currentStatus || PlaylistStatus.EXPANDING == currentStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Marks an in-flight loader cancelled unless a save is running, so saves are not aborted. Also
     * cancels a running or pending expander before calling the base class.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && null != loader) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (null != expander) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so isLoading is true from
                // the start. A null or empty name then becomes ERROR_LOADING with an error
                // broadcast.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is one day and applies only when the extra is absent.
                // createLoadIntent always passes 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                if (null != filename && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // Cancellation is detected three ways: the service flag, a cancelled loader, or a
                // cancelled expander left over from an earlier expand. In that case
                // CANCELLED_LOADING replaces whatever status loadPlaylist set. Otherwise a null
                // playlist produces the not-loaded broadcast, carrying the status loadPlaylist
                // chose, such as STALE or NOT_FOUND.
                if (!cancelled && (null == loader || !loader.isCancelled()) && (null == expander || !expander.isCancelled())) {
                    if (null != playlist) {
                        sendPlaylistLoadedBroadcast(playlist, filename);
                    } else {
                        sendPlaylistNotLoadedBroadcast(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The current playlist is read once into a local, so later changes to the static
                // field do not affect this run. If there is none, the result is ERROR_EXPANDING
                // and an error broadcast without ids.
                Playlist playlistToExpand = currentPlaylist;
                if (null != playlistToExpand) {
                    String playlistIdToBeExpanded = playlistToExpand.id;

                    // Each array comes from a string-array resource id in the intent, and a
                    // missing extra reads as 0. getStringArray throws Resources.NotFoundException
                    // for an id that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards requires the flag and a filename other than the empty
                    // string.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpand.id);
                    } else {
                        Resources res = getResources();
                        if ( null != res ) {
                            // The expander is stored in the field before building, so a cancel or
                            // onDestroy during addTracks can reach it. It copies the name, author,
                            // description and artwork of the playlist being expanded.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (null != expander) {
                                String[] files = res.getStringArray(filesResId),
                                        titles = res.getStringArray(titlesResId),
                                        descriptions = res.getStringArray(descriptionsResId),
                                        trackTypes = res.getStringArray(trackTypesResId);
                                expander.name = playlistToExpand.name;
                                expander.author = playlistToExpand.author;
                                expander.description = playlistToExpand.description;
                                expander.artworkUrl = playlistToExpand.artworkUrl;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after building, so a cancel that arrives during addTracks overrides
                    // a successful build.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistIdToBeExpanded);
                        return;
                    }

                    if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service is notified with the expanded playlist; the broadcast below
                        // installs it as current.
                        AudioService.onPlaylistExpanded(playlist);
                        if (null != playlist) {
                            sendPlaylistExpandedBroadcast(playlist);
                        }
                        // Saving runs only after the expanded broadcast. savePlaylist then sets
                        // SAVED or ERROR_SAVING, replacing EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistIdToBeExpanded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current. savePlaylist sets SAVING again and treats a
                // null playlist or filename as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistToBeSaved = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToBeSaved, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the base class queues it. A cancel is
     * handled here because a queued cancel would wait behind the very work it is meant to stop.
     * The cancel intent is still passed on and reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (null != expander)
                    expander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Installs the loaded playlist as current before sending, so receivers can fetch it through
     * getCurrentPlaylist. Only the id and filename travel in the intent.
     */
    private void sendPlaylistLoadedBroadcast(final Playlist playlist, final String filename) {
        if (null != playlist) {
            Intent playlistLoadedBroadcast = new Intent();
            playlistLoadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            playlistLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
            playlistLoadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedBroadcast);
        }
    }

    /**
     * The status extra tells receivers why nothing loaded, for example STALE or NOT_FOUND.
     */
    private void sendPlaylistNotLoadedBroadcast(String filename) {
        Intent playlistNotLoadedBroadcast = new Intent();
        playlistNotLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        playlistNotLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
        playlistNotLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistNotLoadedBroadcast);
    }

    /**
     * Only the playlist id travels in the intent; receivers take the playlist itself from
     * getCurrentPlaylist.
     */
    private void sendPlaylistExpandedBroadcast(final Playlist playlist) {
        if (null != playlist) {
            Intent playlistExpandedBroadcast = new Intent();
            playlistExpandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            playlistExpandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistExpandedBroadcast);
        }
    }
}
