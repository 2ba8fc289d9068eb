/*
 * Runs playlist work requests one at a time on the IntentService worker thread. LOAD reads a
 * stored playlist and checks its age, EXPAND builds a full playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus
 * both in mStatus and in private SharedPreferences, which the static helpers read so other
 * components can query progress, and each outcome is reported through a LocalBroadcastManager
 * broadcast. The static currentPlaylist is shared with callers of getCurrentPlaylist and
 * setCurrentPlaylist; EXPAND and SAVE read it, and successful loads and expansions replace it. A
 * CANCEL intent acts at once in onStartCommand instead of waiting in the queue.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager extends IntentService {

    /* private variables */
    private volatile boolean mCancelled;
    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread, hence volatile.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mBuilder;
    /**
     * Static, so it outlives each service instance and is what EXPAND and SAVE work on.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager mBroadcastManager;

    /* functions */
    public static String getActionPrefix() {
        // Intent actions are this prefix plus "action.…", and broadcast actions are this prefix
        // plus "broadcast.…".
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578096267_982b348a27_2914a06f2d.PlaylistManager.";
    }

    public Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager() {
        super("Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here rather than in the constructor because the service Context is only usable
        // from onCreate on; every broadcast helper depends on it.
        mBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so it is ignored without touching the stored status.
        if (intent == null) {
            return;
        }
        final String myActionPrefix =
                "com.ixlerel.dev6618.app54804.Audioplayer_1578096267_982b348a27_2914a06f2d.PlaylistManager.action.";
        final String action = intent.getAction();
        if ((myActionPrefix + "EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist already made current by an earlier load or
            // setCurrentPlaylist; without one it fails with ERROR_EXPANDING and an error broadcast
            // with neither filename nor id.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            Playlist expandedPlaylist = null;
            // A missing extra yields 0, which getStringArray rejects with
            // Resources.NotFoundException, so all four ids must name string-array resources.
            final int filesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0),
                    titlesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0),
                    descriptionsResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
                    trackTypesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
            // A null filename still passes the empty-string test here, e.g. null with the flag
            // true gives save true, and savePlaylist then reports it as ERROR_SAVING.
            boolean save
                    = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL seen before this point skips the build entirely; the status and broadcast
            // still carry the playlist id.
            if (mCancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            } else if (playlist != null 
                    && getResources() != null) {
                // Kept in mBuilder so onStartCommand and onDestroy can cancel it while addTracks
                // runs; the metadata is copied from the current playlist and the four arrays are
                // passed in one call.
                mBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                if (mBuilder != null) {
                    String[] files = getResources().getStringArray(filesResId),
                            titles = getResources().getStringArray(titlesResId),
                            descriptions = getResources().getStringArray(descriptionsResId),
                            trackTypes = getResources().getStringArray(trackTypesResId);
                    mBuilder.description = playlist.description;
                    mBuilder.author = playlist.author;
                    mBuilder.artwork = playlist.artwork;
                    mBuilder.category = playlist.category;
                    expandedPlaylist = mBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
            // Checked after building because a cancel may arrive during addTracks; a cancelled
            // builder takes precedence over any result it returned.
            if (mBuilder != null 
                    && mBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist. The broadcast below then makes the
                // expanded one current.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);
                // Saving follows the expanded broadcast, so receivers hear PLAYLIST_EXPANDED
                // before any PLAYLIST_SAVED or save error.
                if (save) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if ((myActionPrefix + "CANCEL").equals(action)) {
            // cancelling is handled in onStartCommand
        } else if ((myActionPrefix + "LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
            // defaults to one day
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            // A null or empty filename fails before any loader is created, so the error broadcast
            // has no filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                // loadPlaylist stores NOT_FOUND, STALE, ERROR_LOADING or FRESH itself; a cancelled
                // load returns null without a status change, and the check below then catches it
                // through mLoader.
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // abort on cancelation
                if (mCancelled 
                        || (mLoader != null && mLoader.isCancelled()) 
                        || (mBuilder != null && mBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (loadedPlaylist != null) {
                    broadcastPlaylistLoaded(filename, loadedPlaylist);
                } else {
                    // Distinct from ERROR: the STATUS extra tells receivers why nothing loaded,
                    // e.g. STALE for a file saved 25 hours ago (90,000,000 ms) against the one-day
                    // default.
                    Intent broadcast = new Intent();
                    broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", mStatus.name());
                    broadcast.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
                    mBroadcastManager.sendBroadcast(broadcast);
                }
            }
        } else if ((myActionPrefix + "SAVE").equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds at this moment; savePlaylist turns a missing
            // playlist or filename into ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so cancellation reaches the
        // loader or builder while onHandleIntent is still busy; the intent is still passed to
        // super and later reaches onHandleIntent, where CANCEL does nothing.
        if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            mCancelled = true;
            if (mLoader != null) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (mBuilder != null) {
                mBuilder.cancel();
            }
            // Stopping leads to onDestroy, which cancels anything still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while saving so the file write can finish; a pending or running
        // builder is cancelled whatever the status.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mLoader != null && (mLoader.isRunning() || mLoader.isPending())) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
            }
        }
        if (mBuilder != null && (mBuilder.isPending() || mBuilder.isRunning())) {
            mBuilder.cancel();
        }
        super.onDestroy();
    }

    // intent helper
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load started with
        // this intent accepts a file of any age.
        final int maxAge = 0;
        Intent intent = new Intent(Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) maxAge);
        return intent;
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(@NonNull final Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver that calls getCurrentPlaylist sees the expanded
        // playlist.
        currentPlaylist = playlist;
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(final String filename, @NonNull final Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, as for expansion, so receivers find the loaded playlist current.
        currentPlaylist = playlist;
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * STATUS holds mStatus at send time, so callers set the status first; the filename and id
     * extras are added only when non-null.
     */
    private void broadcastError(@Nullable final String filename, @Nullable final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1578096267_982b348a27_2914a06f2d_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", mStatus.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every status change goes through here so the in-memory value and the stored one stay equal.
     */
    private void setStatus(@NonNull final PlaylistStatus status) {
        mStatus = status;
        saveStatus("STATUS", status);
    }

    /* status helpers */
    static PlaylistStatus readStatus(@NonNull final ContextWrapper contextWrapper) {
        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578096267_982b348a27_2914a06f2d.PlaylistManager", Context.MODE_PRIVATE);
        // Reflects the latest step of any instance, or UNKNOWN if none has run; the stored string
        // must be a PlaylistStatus name, since valueOf throws IllegalArgumentException otherwise.
        return preferences != null && preferences.contains("STATUS")
                ? PlaylistStatus.valueOf(preferences.getString("STATUS", defaultStatus.name())) : defaultStatus;
    }

    static boolean isExpanding(@NonNull final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(@NonNull final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(@NonNull final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(final String key, @NonNull final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578096267_982b348a27_2914a06f2d.PlaylistManager", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so the status is stored before the matching broadcast
            // goes out.
            editor.commit();
        }
    }

    /* IO helpers */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Assigned only in the catch blocks; the success paths return early.
        PlaylistStatus status;
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Taken before the load, so a slow read does not add to the file's age.
            final long currentTime = System.currentTimeMillis();
            mLoader.load(this, filename);
            // A cancelled load returns null without a status change; only a failed one is marked
            // ERROR_LOADING.
            if (mLoader.isCancelled() || mLoader.hasFailed()) {
                if (mLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // age of the stored playlist
            final long age = currentTime - mLoader.timestamp;
            // With the one-day default, a file stamped one hour ago has age 3,600,000 and passes;
            // a timestamp in the future gives a negative age and is also STALE, while a max age of
            // 0 or less skips the check.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = mLoader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService learns of the loaded playlist here; broadcastPlaylistLoaded then makes
            // it current.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (final FileNotFoundException e) {
            status = PlaylistStatus.NOT_FOUND;
        } catch (final IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        // Both catch blocks leave playlist null, so the method returns null after storing
        // NOT_FOUND or ERROR_LOADING.
        setStatus(status);
        return playlist;
    }

    private void savePlaylist(@Nullable final Playlist playlist, @Nullable final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces mLoader with one wrapping the playlist; because the status is SAVING, onDestroy
        // leaves this loader running.
        mLoader = new Playlist.PlaylistLoader(playlist);
        if (mLoader == null) {
            return;
        }
        try {
            mLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
