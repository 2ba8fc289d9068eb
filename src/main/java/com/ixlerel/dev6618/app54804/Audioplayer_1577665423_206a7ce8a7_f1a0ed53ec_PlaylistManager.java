/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and makes it
 * current if it is not older than a max age, EXPAND rebuilds the current playlist from four
 * string-array resources and can then save it, and SAVE writes the current playlist to a file.
 * Each stage goes through setStatus into both a volatile field and private SharedPreferences, so
 * other components can poll it through the static status helpers even when no instance is running.
 * Outcomes go out as local broadcasts carrying the filename, playlist id or status name. A CANCEL
 * intent is acted on in onStartCommand, on the main thread, where it flags the running loader or
 * expander.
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

public class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; CANCEL does its work in onStartCommand and is ignored
     * once queued.
     */
    private static final String ACTION_LOAD =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions, one per outcome, all sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by request intents and result broadcasts; the four RES_ID extras carry ids
     * of string-array resources read during EXPAND.
     */
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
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
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Name of the private preferences file that holds the last status under PREF_STATUS.
     */
    private static final String PREFS =
            "com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each service instance; EXPAND and SAVE read it, while only
     * a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate; every broadcast below relies on it being non-null.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager() {
        super("Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted; the 24-hour default in onHandleIntent applies only when this extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        final long max_age_millisecs = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, max_age_millisecs);
        return intent;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf would throw
     * IllegalArgumentException for a string that is not a PlaylistStatus name, and writeStatusPref
     * stores only enum names.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String s = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(s);
            }
        }
        return result;
    }

    /**
     * Every ACTION_ and BROADCAST_ string above starts with this prefix, so receivers can match
     * them by it; the EXTRA_ keys do not.
     */
    public static String getActionPrefix() {
        return PREFS + ".";
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads through a new PlaylistLoader held in the field so that CANCEL and onDestroy can flag
     * it. Returns a playlist only when loading succeeds and the file is fresh enough; otherwise it
     * returns null with status STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING when the
     * loader was cancelled without failing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so that the age is measured at request time, not after a slow
                // read.
                long checkTime =  System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age =  checkTime - loader.timestamp;
                    // A max age of 0 or less skips the check. With 86,400,000 ms and a timestamp
                    // 90,000,000 ms before checkTime, age exceeds the limit and the result is
                    // STALE; a timestamp later than checkTime gives a negative age, which is also
                    // treated as stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the LOADED broadcast.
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
     * Carries the current status name, so callers set the failing status first; null filename or
     * id extras are simply left out.
     */
    private void broadcastError(String relativePath, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (relativePath != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, relativePath);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Fails at once with ERROR_SAVING for a null playlist or a null or empty path. Otherwise the
     * status goes SAVING, then SAVED or ERROR_SAVING, and the loader field now holds this saver,
     * which onDestroy leaves running while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String relativePath) {
        if (playlist == null || relativePath == null || "".equals(relativePath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(relativePath, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, relativePath);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(relativePath);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(relativePath, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the field, used for broadcast extras, and the preference, used by the static helpers,
     * in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(PREF_STATUS, status);
    }

    private void writeStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the next step
                // runs or is broadcast.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These read the persisted status, so they report the last recorded stage, not whether this
     * service is alive.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; otherwise a pending or running loader is marked
        // CANCELLED. A pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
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
            // Applies only when the request has no max-age extra.
            final long max_age_millisecs = 24 * 60 * 60 * 1000; // 24 hours
            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, max_age_millisecs);
            // An empty or missing filename fails before any loader is made.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation wins even if a playlist was built, and that playlist is then
                // discarded. The expander checked here may be one left by an earlier EXPAND in the
                // same instance.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())
                        ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached after STALE, NOT_FOUND or ERROR_LOADING, or a cancelled loader that
                    // also reported failure; the status extra tells receivers which.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs a current playlist, for example one set by LOAD or setCurrentPlaylist;
            // without one it fails at once.
            final Playlist stub = currentPlaylist;
            if (stub == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = stub.id;

            // All four res-id extras must be given: the default 0 is not a valid resource id, and
            // getStringArray throws Resources.NotFoundException for it.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, then fails inside savePlaylist with ERROR_SAVING
            // after the expansion has succeeded.
            final boolean saveAfterExpanding =
                    !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            Resources resources = null;
            // A CANCEL that arrived before this point skips the build entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, stub.id);
            } else if (stub != null &&  (resources = getResources()) != null) {
                // The expander takes the stub's id, name and header fields, then adds the tracks
                // from the four arrays and builds the expanded playlist.
                expander = new Playlist.PlaylistExpander(stub.id, stub.name);
                if (expander != null) {
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions =
                            resources.getStringArray(descriptionsResId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                    expander.author = stub.author;
                    expander.subtitle = stub.subtitle;
                    expander.imageUrl = stub.imageUrl;
                    expander.website = stub.website;
                    playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                            .build();
                }
            }

            // Checked after the build because CANCEL or onDestroy can cancel the expander from the
            // main thread while it runs.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // The expanded playlist is passed here, while it only becomes
                // currentPlaylist below.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // Reuses savePlaylist, so the status moves on from EXPANDED to SAVING and then to
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // SAVE writes whatever currentPlaylist holds; when it is null, the status ends as
            // ERROR_SAVING.
            final Playlist playlist = currentPlaylist;
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Called on the main thread as each intent arrives, before it is queued, so CANCEL reaches an
     * intent that is still being handled. It still passes the intent to super, which queues it,
     * and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
