/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step sets a PlaylistStatus that is kept
 * in a field and also committed to private SharedPreferences, so static helpers such as getStatus
 * can read progress with only a ContextWrapper. A playlist that loads or expands successfully is
 * held in the static currentPlaylist. A save request writes that playlist out, and an expand
 * request builds on it. AudioService is told of a new playlist before the broadcast goes out.
 * Cancel requests are caught in onStartCommand on the main thread, which flags the loader and
 * expander that the worker thread checks once loading or building finishes.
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

public class Audioplayer_1578075181_6cae601c6b_bf6c435774_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME =
        "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager";

    private static final String STATUS    = "STATUS";

    /**
     * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
     * writes this on the worker thread; broadcastError and the not-loaded broadcast read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and never cleared here, so once set it turns later loads into
     * CANCELLED_LOADING and later expands into CANCELLED_EXPANDING for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the most recent load or save, so a cancel or onDestroy on the main
     * thread can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so the playlist outlives any one service instance and is shared with setPlaylist and
     * getPlaylist callers.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1578075181_6cae601c6b_bf6c435774_PlaylistManager() {
        super("Audioplayer_1578075181_6cae601c6b_bf6c435774_PlaylistManager");
    }

    /**
     * Puts a max age of 0, which turns the staleness check in loadPlaylist off; an intent built
     * without this extra gets the one-day default of 86400000 ms instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD,
            null,
            context,
            Audioplayer_1578075181_6cae601c6b_bf6c435774_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load in progress is marked cancelled, but not while status is SAVING, so a save that
        // has replaced loader is left to finish.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is 24 hours; it applies only when the extra is absent.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if ((filename == null) || ""
                .equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after loading, so a playlist that did load is dropped
                // rather than broadcast or stored; a cancelled expander left from an earlier
                // expand also counts here.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    sendPlaylistBroadcast(playlist, filename);
                }
                else {
                    // Reached when loadPlaylist returned null without cancellation; status then
                    // holds STALE, NOT_FOUND or ERROR_LOADING, which receivers read from
                    // EXTRA_STATUS.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the shared currentPlaylist; if none is set, savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            // A local snapshot, so the rest of the expand works on one playlist even if
            // setPlaylist replaces the static field meanwhile.
            final Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String oldPlaylistId = oldPlaylist.id;
            // Missing id extras default to 0, which is never a valid resource id, so
            // getStringArray would throw; callers must supply all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty filename turns saving off; a missing filename still passes, and
            // savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpand =
                !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylist.id);
            }
            else {
                final Resources resources = getResources();
                if (resources != null) {
                    expander =
                        new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                    if (expander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Copies the playback flags so the expanded playlist keeps the old one's
                        // autoPlay, shuffle, repeat and continuous settings.
                        expander.autoPlay = oldPlaylist.autoPlay;
                        expander.shuffle = oldPlaylist.shuffle;
                        expander.repeat = oldPlaylist.repeat;
                        expander.continuous = oldPlaylist.continuous;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked before the result, so a cancel that lands while building gives
            // CANCELLED_EXPANDING even when build returned a playlist.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylistId);
            }
            else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before currentPlaylist is replaced, and receives the
                // expanded playlist.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving happens after the EXPANDED broadcast; savePlaylist then moves status on
                // to SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpand) {
                    savePlaylist(playlist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, oldPlaylistId);
            }
        }
        else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set before the commit, so a broadcastError that follows reads the new
        // value.
        this.status = status;
        putStatus(STATUS, status);
    }

    /**
     * Returns the shared prefix of the action and broadcast names and PREFS_NAME, with a trailing
     * dot; the EXTRA_ names use a shorter prefix.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578075181_6cae601c6b_bf6c435774.PlaylistManager.";
    }

    /**
     * Reads the persisted status, so it works without a running service; with nothing stored it
     * gives UNKNOWN, and a stored string that names no constant makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains(STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Each of these helpers reads the preferences again, so two calls can see different statuses.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    private void putStatus(String tag, PlaylistStatus status) {
        final SharedPreferences sharedPreferences =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(tag, status.name());
                // commit writes synchronously, so getStatus sees the new status before any
                // broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null; EXTRA_STATUS always carries the
     * current status so receivers can tell which failure happened.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so time spent loading does not count toward the age.
                final long showAtMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillis = showAtMillis - loader.timestamp;
                    // With a max age of 86400000 and a timestamp 90000000 ms old, age exceeds the
                    // max and the result is STALE; a timestamp in the future gives a negative age
                    // and is also STALE, while a max of 0 skips the check.
                    if ((maxAgeMillisecs > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // AudioService is told here, before sendPlaylistBroadcast stores the
                        // playlist in currentPlaylist.
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in loader while status is SAVING, so onDestroy leaves it alone, but a cancel
        // request in onStartCommand still marks it cancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread, because onHandleIntent runs queued intents one at a
        // time and would reach a cancel only after the current work ends; the cancel intent is
        // still queued by super, and onHandleIntent ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendPlaylistBroadcast(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so receivers that call getPlaylist get the
            // new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
