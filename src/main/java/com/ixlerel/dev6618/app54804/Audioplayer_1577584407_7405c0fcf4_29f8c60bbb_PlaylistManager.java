/*
 * Runs playlist load, expand and save requests one at a time on IntentService's worker thread, and
 * reports each outcome through local broadcasts. Progress is stored under the "STATUS" key in a
 * private preferences file, so other components can poll it through getStatus and the is...
 * helpers even after the service is gone. Load and expand both replace the static currentPlaylist,
 * and expand and save both start from it, so an expand or save needs a load or setCurrentPlaylist
 * to come first. A CANCEL intent is handled on the main thread in onStartCommand, where it marks
 * the loader or expander that is running as cancelled.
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
 * Runs each intent on IntentService's single worker thread, one at a time; the CANCEL action only
 * takes effect because onStartCommand handles it on the main thread before it is queued.
 */
public class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager extends IntentService {
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String NAME = "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager";

    /**
     * Name of the preferences file that both putStatusPref and getStatus use; getPrefix returns it
     * with a trailing dot.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager";

    /**
     * Actions that onHandleIntent dispatches on; only LOAD has a factory here, in
     * createLoadIntent.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get them; each
     * broadcast also adds CATEGORY_DEFAULT, so a receiver's IntentFilter must list that category
     * or intent matching rejects it.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extras use a shorter package prefix than the actions and broadcasts, so their strings are
     * not built from the same base.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Each of these four holds the id of a string-array resource that the expand branch reads with
     * Resources.getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra; when true and a filename is given, a successful expand is followed by
     * savePlaylist.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so the last loaded or expanded playlist outlives each service instance and is shared
     * across the process.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Hold the most recent loader and expander, so a CANCEL in onStartCommand or a call to
     * onDestroy can stop whichever job is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Starts as UNKNOWN for each new instance, while the stored preference keeps the last value
     * across instances.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, which the framework calls before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The framework creates the service through this no-argument constructor.
     */
    public Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager() {
        super(NAME);
    }

    /**
     * A max age of 0 turns the staleness check in loadPlaylist off, so a load started here accepts
     * a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Names this class explicitly, so the intent starts this service directly rather than
        // through intent resolution.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the load is cancelled, has failed, is stale or throws; in those cases
     * the status pref is what tells them apart.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;
        // Stored in the field before load starts, so a CANCEL handled on the main thread can mark
        // this same loader as cancelled while it loads.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        this.loader = loader;

        if (loader != null) {
            PlaylistStatus status = PlaylistStatus.UNKNOWN;
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // Returns null both when the load was cancelled and when hasFailed is true, so the
                // caller cannot tell those two outcomes apart by the return value.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // A negative difference means timestamp lies in the future; it is treated as
                // stale, as is anything older than the limit. With a limit of 86400000 ms, a fetch
                // made 90000000 ms ago is stale.
                long timeSinceFetch = now - loader.timestamp;
                if (maxAgeInMillisecs > 0 && (timeSinceFetch < 0 || timeSinceFetch > maxAgeInMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service receives the playlist before the LOADED broadcast goes out in
                // onHandleIntent.
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught before IOException because it is a
                // subclass; this path also skips the stack trace.
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // Only reached from the catch blocks, because every path in the try returns.
            setStatus(status);
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so another component can query it after the service
     * is gone; it falls back to UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the same file and key that putStatusPref writes to.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns the preferences name, not an action prefix.
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Lets other code set the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING and the error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // All three checks must pass; otherwise control falls through to the ERROR_SAVING report
        // at the end.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Published in the field so onDestroy can see it; while the status is SAVING,
            // onDestroy leaves it running.
            Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader(playlist);
            this.loader = loader;

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver that calls getStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when the input checks fail or when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the shared preference in step; the field feeds EXTRA_STATUS in
     * broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void putStatusPref(String key, PlaylistStatus status) {
        // Takes the service's own context, while getStatus takes the caller's; both open the same
        // file by name.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called from another thread sees the
                // new value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Either id may be null, and the matching extra is then left out, so receivers must allow for
     * a missing filename or playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was last set, so setStatus must run before this call.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts, because an expand may be followed by a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LocalBroadcastManager.getInstance returns one shared instance per process, so receivers
        // registered elsewhere with it get these broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while a save is in progress, so destroying the service does not
        // cut a write short.
        if (status != PlaylistStatus.SAVING) {
            // A loader that is running or pending is stopped by setting its state field directly,
            // the same way onStartCommand does.
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled in every status, including SAVING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and no status is written.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading is true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent the limit defaults to one day (24*60*60*1000 = 86400000
                // ms); createLoadIntent always sets it to 0.
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty filename goes straight to ERROR_LOADING without a load attempt.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Runs even when cancelled was set by an earlier CANCEL; the cancel check
                    // below then overrides the result.
                    Playlist playlist =
                        loadPlaylist(filename, maxAgeInMillisecs);

                    // Also counts a cancelled expander from an earlier intent, because the
                    // expander field stays set across intents.
                    if (cancelled ||
                        (loader != null && loader.isCancelled() ||
                        (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Here the status is one of STALE, NOT_FOUND or ERROR_LOADING, as set
                        // inside loadPlaylist, and it is sent along so receivers can tell the
                        // cases apart.
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Becomes the current playlist only on success, and before the
                                // broadcast, so receivers can read it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(broadcast);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding, isLoading and isSavingOrExpanding all
                // report true while expanding.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist;
                Playlist.PlaylistExpander expander;
                // Takes a local copy of the static, so a concurrent setCurrentPlaylist cannot
                // change it partway through the expansion.
                final Playlist currentPlaylist = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.currentPlaylist;

                // Without a loaded playlist there is nothing to expand, so the error broadcast
                // carries neither a filename nor an id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Kept in a local so the closing error broadcasts can still name the playlist that
                // was being expanded.
                String playlistId = currentPlaylist.id;
                // These default to 0 when absent; getStringArray throws
                // Resources.NotFoundException for an id of 0.
                int resFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int resTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int resDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int resTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still allows doSave; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean doSave =
                        !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A pending cancel is reported before any expander is built, and playlist stays
                // null.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);

                    playlist = null;
                } else {
                    playlist = null;

                    if (currentPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Assigned to the field and the local in one statement, so a CANCEL
                            // arriving during addTracks or build reaches this expander.
                            expander = this.expander =
                                    new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                            if (expander != null) {
                                String[] files = res.getStringArray(resFilesId);
                                String[] titles = res.getStringArray(resTitlesId);
                                String[] descriptions = res.getStringArray(resDescriptionsId);
                                String[] trackTypes = res.getStringArray(resTrackTypesId);

                                // The id and name go through the constructor; these four source
                                // fields are copied over before the tracks are added.
                                expander.sourcePath = currentPlaylist.sourcePath;
                                expander.sourceType = currentPlaylist.sourceType;
                                expander.sourceId = currentPlaylist.sourceId;
                                expander.sourceName = currentPlaylist.sourceName;

                                // The four arrays are passed in the same order as their resource
                                // ids.
                                Playlist.PlaylistExpander playlistExpander = expander.addTracks(files, titles, descriptions, trackTypes);
                                playlist = playlistExpander.build();
                            }
                        }
                    }
                }

                // Reads the field rather than the local, so a cancel from onStartCommand that
                // arrives during expand is seen here.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // EXPANDED is stored before the audio service and the receivers are told.
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service is given the expanded playlist, and the static is
                    // switched to the expanded playlist just below.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static is switched before the broadcast, so receivers that call
                        // getCurrentPlaylist get the expanded playlist.
                        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }

                    // The save runs only after EXPANDED is broadcast; the status then moves on to
                    // SAVED or ERROR_SAVING.
                    if (doSave) {
                        savePlaylist(playlist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; setting it here first makes
                // isSavingOrExpanding true even before the playlist is checked.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever playlist was last loaded, expanded or set; if there is none,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This flag is never reset, so once it is set every intent this instance handles
                // afterwards reports as cancelled.
                cancelled = true;
                // The running loader is stopped by setting its state field directly.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to destroy the service; the onDestroy that follows cancels the
                // loader or expander again if either is still running or pending.
                stopSelf();
            }
        }
        // CANCEL is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
