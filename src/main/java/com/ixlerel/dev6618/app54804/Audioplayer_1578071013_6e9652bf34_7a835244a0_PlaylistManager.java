/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus, both in a
 * field and in SharedPreferences, so the static is* helpers can read it from any component. A load
 * reads the file through PlaylistLoader and checks its age. A fresh result is passed to
 * AudioService, and broadcastLoaded makes it the static currentPlaylist. Expand and save both work
 * on that shared currentPlaylist. Cancel is acted on in onStartCommand on the main thread, so it
 * can flag a loader or expander that the worker thread is still running.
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

public class Audioplayer_1578071013_6e9652bf34_7a835244a0_PlaylistManager extends IntentService {
    /**
     * Used as the SharedPreferences file name by readStatus and saveStatus; getPrefsPrefix hands
     * out the same text with a trailing dot.
     */
    private static final String PREFS_PREFIX = "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager";
    private static final String ACTION_LOAD =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578071013_6e9652bf34_7a835244a0.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    /**
     * Read by onHandleIntent as a maximum playlist age. A value of 0 or less disables the check,
     * and an absent extra defaults to 86400000 ms, which is 24 hours.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RESOURCE_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key in the prefs file that holds the PlaylistStatus constant name.
     */
    private static final String STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread assigns loader and expander, while handleActionCancel and
     * onDestroy read and cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives any one service instance. It is written by broadcastLoaded,
     * broadcastExpanded and setCurrentPlaylist, and read by the expand and save branches.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by handleActionCancel on the main thread and polled by the load and expand branches on
     * the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus. The broadcasts send its name as
     * EXTRA_STATUS, and onDestroy reads it to decide whether the loader may be cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public static String getPrefsPrefix() {
        return PREFS_PREFIX + ".";
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its stored timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578071013_6e9652bf34_7a835244a0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they answer
     * without a live service. EXPANDING counts as saving and as loading.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1578071013_6e9652bf34_7a835244a0_PlaylistManager() {
        super("Audioplayer_1578071013_6e9652bf34_7a835244a0_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While a save is in progress the loader is left alone so the write can finish. A pending or
     * running expander is cancelled in every state.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null &&
                    (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel reaches work that is
     * already running. The CANCEL intent still goes on to onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                handleActionCancel();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is written before the file is read, so readStatus reports LOADING for
                // the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after loadPlaylist returns because handleActionCancel may set these
                    // flags partway through the load. Cancellation wins over whatever loadPlaylist
                    // produced.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // The status left by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING)
                        // travels in EXTRA_STATUS.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    // Reached when the filename is null or empty; no load is tried.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static is copied into a local so the rest of the expand sees one playlist,
                // even if setCurrentPlaylist runs meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each absent resource id defaults to 0, which is not a valid resource for
                    // getStringArray, so callers need to supply all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it and
                    // broadcasts ERROR_SAVING after the expanded broadcast.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so handleActionCancel and onDestroy can cancel
                            // it. It takes the id and name of the current playlist and copies its
                            // path, art URL, source and sort order.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.path = playlist.path;
                                expander.artUrl = playlist.artUrl;
                                expander.source = playlist.source;
                                expander.sortOrder = playlist.sortOrder;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is tested before success, so a cancelled expand reports
                    // CANCELLED_EXPANDING with the captured id even when build returned a
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service is notified with the expanded playlist, as is the
                        // broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // broadcastExpanded also replaces currentPlaylist, so a later ACTION_SAVE
                        // writes the expanded list.
                        broadcastExpanded(expandedPlaylist);
                        // In this case the status moves EXPANDED, then SAVING, then SAVED or
                        // ERROR_SAVING, and each step is persisted.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when there is no current playlist to expand; neither a filename nor
                    // an id is sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Writes whatever currentPlaylist holds when this intent is handled, which may be
                // the result of an earlier load or expand.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored value must be a PlaylistStatus
     * constant name, because valueOf throws IllegalArgumentException for any other text.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS)) {
                final String value = sharedPreferences.getString(STATUS,
                        PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(value);
            }
        }
        return result;
    }

    /**
     * commit writes to storage before returning, so another component's readStatus sees the value
     * before the broadcast that follows.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the field and the persisted value the same; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    /**
     * Only a successful save returns early. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING. The loader field is replaced by one wrapping
     * the playlist, and onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                loader =
                        new Playlist.PlaylistLoader(playlist);
                if (loader == null) {
                    return;
                }
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets cancel flags on whatever loader and expander exist, then stops the service. onDestroy
     * repeats the expander cancel for any work still pending or running.
     */
    private void handleActionCancel() {
        cancelled = true;
        if (loader != null) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            expander.cancel();
        }
        stopSelf();
    }

    /**
     * Returns null unless the file loads and passes the age check. Each outcome sets its own
     * status: FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so reading time does not count toward the age.
                // For example, with a maximum of 86400000 and a timestamp 90000000 ms earlier, the
                // elapsed time is over the limit and the status is STALE.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // A loader that was cancelled but did not fail sets no status here; onHandleIntent
                // then records CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long playlistCreationMillis = loader.timestamp;
                    final long elapsedTime = nowMillis - playlistCreationMillis;
                    // A timestamp later than now gives a negative elapsed time, which counts as
                    // stale unless the age check is disabled.
                    if (maxAgeMilliseconds <= 0 || (elapsedTime >= 0
                            && elapsedTime <= maxAgeMilliseconds)) {
                        // AudioService gets the playlist before onHandleIntent broadcasts it and
                        // sets currentPlaylist.
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
        return result;
    }

    /**
     * LocalBroadcastManager sends only to receivers inside this app process.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes the shared current playlist only here, on the success
            // path.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must allow for either
     * extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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
}
