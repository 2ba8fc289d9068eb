/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so the static helpers can report progress to other
 * components through readStatus. A successful load or expand stores the playlist in the static
 * currentPlaylist, which later EXPAND and SAVE requests read. CANCEL is handled in onStartCommand
 * on the main thread: it sets flags that the worker checks after a load or expand finishes.
 * onDestroy also cancels a loader or expander that is still pending or running.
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

public class Audioplayer_1578068971_cb7663ab1f_ae3ae24360_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are getPackagePrefix() plus a suffix, so receivers must match the
     * full prefixed string; the extra keys use a separate fixed prefix.
     */
    private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";
    public static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = getPackagePrefix() + "broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Name of the SharedPreferences file where the last status is stored under the key "STATUS".
     */
    private static final String STATUS_DATA_KEY = "com.ixlerel.dev6618.app54804.Audioplayer_1578068971_cb7663ab1f_ae3ae24360.PlaylistManager";
    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread, while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Intents built without EXTRA_MAX_AGE_MILLISECS get a one-day default of 86400000 ms in
     * onHandleIntent, so this one sets 0 explicitly.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578068971_cb7663ab1f_ae3ae24360_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the staleness check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    public Audioplayer_1578068971_cb7663ab1f_ae3ae24360_PlaylistManager() {
        super("Audioplayer_1578068971_cb7663ab1f_ae3ae24360_PlaylistManager");
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an IO error. Each of these
     * sets a status except a plain cancel, which leaves LOADING for onHandleIntent to replace with
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started.
                long startMillisecs = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                // A cancelled or failed load returns null; a failure records ERROR_LOADING, and the
                // caller's cancellation check decides what gets reported for a cancel.
                if ((this.playlistLoader.isCancelled()) || (this.playlistLoader.hasFailed())) {
                    if (this.playlistLoader.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // For example, start 100000 and timestamp 40000 give an age of 60000; with a
                // maximum of 50000 that is STALE. A negative age means the timestamp is later than
                // the start time, and it is also treated as stale.
                long ageMillisecs = startMillisecs - this.playlistLoader.timestamp;
                if ((maxAgeMillisecs > 0L) &&
                        (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Only this path records FRESH and passes the playlist to AudioService.
                playlist = this.playlistLoader.createPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN if nothing has been stored yet. Enum.valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status2 = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_DATA_KEY, Context.MODE_PRIVATE);
        if (prefs == null || !prefs.contains("STATUS")) {
            return status2;
        }
        return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    public static String getPackagePrefix() {
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578068971_cb7663ab1f_ae3ae24360.PlaylistManager" + ".";
    }

    private LocalBroadcastManager broadcastManager;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * This is static, so it is shared by every instance of the service and by callers of the
     * static getter and setter.
     */
    private static Playlist currentPlaylist;

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING if the
     * write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, (String) null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The loader is kept in the field, but onDestroy does not cancel it while the status is
        // SAVING.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader == null) {
            return;
        }
        try {
            this.playlistLoader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, (String) null);
        }
    }

    /**
     * Callers must call this before broadcastError, because broadcastError puts the current status
     * field into the intent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit() writes synchronously, so a readStatus call that follows sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(STATUS_DATA_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell error kinds apart, such as ERROR_LOADING, CANCELLED_EXPANDING or
     * ERROR_SAVING, by the status name; the filename and id extras are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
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
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status, not the field, so any component with a ContextWrapper
     * can check progress.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created here, before any intent is handled, because every broadcast
        // method relies on it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING so an in-progress save is not marked
        // cancelled; a pending or running expander is always cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) &&
                ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning()))) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If the extra is absent, the default is one day (86400000 ms).
            long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if ((filename == null) || ("".equals(filename))) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, (String) null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
            // This check runs after the load returns, so a cancel that arrives during the load
            // wins over any result, including a loaded playlist.
            if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) ||
                    ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, (String) null);
                return;
            }
            // The loaded playlist becomes currentPlaylist, which later EXPAND and SAVE requests
            // depend on; the broadcast carries the filename and the playlist id.
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    this.currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                // The status extra here is whatever loadPlaylist recorded, for example NOT_FOUND,
                // STALE or ERROR_LOADING.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            Playlist playlist = null;
            this.setStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs an earlier successful load or a setCurrentPlaylist call; without one it
            // fails with ERROR_EXPANDING and no extras.
            Playlist playlistToExpand = this.currentPlaylist;
            if (playlistToExpand == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError((String) null, (String) null);
                return;
            }
            // The original id is saved so error broadcasts can name the playlist that failed to
            // expand.
            String origPlaylistId = playlistToExpand.id;
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty-string test, so with the flag set, savePlaylist
            // later reports ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename)) &&
                    (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            // A cancel that has already arrived skips the resource reads and the build entirely.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError((String) null, playlistToExpand.id);
            } else if (playlistToExpand != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander starts from the current playlist's id and name, and the fields
                    // below copy over its description, cover image, author and category.
                    this.playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                    if (this.playlistExpander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander expander = this.playlistExpander;
                        expander.description = playlistToExpand.description;
                        expander.coverImage = playlistToExpand.coverImage;
                        expander.author = playlistToExpand.author;
                        expander.category = playlistToExpand.category;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // This check catches a cancel that reached the expander while addTracks or build was
            // running, and it wins over the built playlist.
            if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError((String) null, origPlaylistId);
                return;
            }
            if (playlist != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // The service is told about the expanded playlist;
                // currentPlaylist is replaced by the expanded one just below.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    this.currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
                // Saving reuses savePlaylist, so the status moves on from EXPANDED to SAVING and
                // then SAVED or ERROR_SAVING, with a second broadcast.
                if (saveAfterExpanding) {
                    this.savePlaylist(playlist, filename);
                }
            } else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError((String) null, origPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
            // ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(this.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels a loader or expander
            // that is still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
