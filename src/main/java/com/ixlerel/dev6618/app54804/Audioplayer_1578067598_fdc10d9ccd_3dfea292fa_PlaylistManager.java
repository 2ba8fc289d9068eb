/*
 * Handles playlist requests as an IntentService: each started intent is queued and handled one at
 * a time on a worker thread. A load reads a playlist file and checks its age. An expand builds a
 * new playlist from the current one plus track data read from string-array resources. A save
 * writes the current playlist to a file. Every step records a status through setStatus, which
 * updates a volatile field and shared preferences, so the static query helpers work from any
 * component; cancel intents are caught in onStartCommand on the main thread and flip shared
 * volatile state that the worker checks after each step.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread; results go
 * out as local broadcasts and the last status is also stored in shared preferences so other
 * components can query it.
 */
public class Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager extends IntentService {
    /**
     * 24 h = 86,400,000 ms, used when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Every action and broadcast name is built from this prefix, and getActionPrefix returns it so
     * code outside the class can compose the same names.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.";

    /**
     * Extra keys use their own namespace, separate from the action prefix; only EXTRA_FILENAME is
     * public, so code outside the package can read the filename from a broadcast.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read as a long: an absent extra gives DEFAULT_MAX_AGE_IN_MILLIS, and a value of 0 or less
     * turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * onHandleIntent handles load, expand and save; ACTION_CANCEL is acted on in onStartCommand
     * and reaches onHandleIntent only after earlier queued work.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX+ "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Results go out through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered with the local manager in this process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * The preference file holds a single key, PREF_STATUS, whose value is the name of a
     * PlaylistStatus constant.
     */
    private static final String PREFERENCES_NAME =
            "com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    static final String EXTRA_STATUS = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS";

    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread; the
     * error and not-loaded broadcasts send its current name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Hold the loader and expander of the current request so onStartCommand and onDestroy can
     * cancel them from the main thread; loader is replaced by every load and every save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent in onStartCommand; nothing in the class clears it.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a destroyed service instance; a successful load or expand replaces
     * it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate; every broadcast method depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager() {
        // The name passed to super names the worker thread that IntentService creates.
        super("Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager");
    }

    /**
     * Builds an explicit ACTION_LOAD intent for this service, which the caller passes to
     * startService.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so playlists built by this
        // factory are read whatever their age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the loader reports cancelled or failed, when the file is stale, or on an I/O
     * error; in the last two cases the status records why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {
            /*
             * Load playlist from specified filename
             */
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // The time is taken before loading, so the age is measured against the moment the
            // request started.
            final long now = System.currentTimeMillis();

            // load runs synchronously on the worker thread; a cancel from the main thread sets
            // loader.state and is seen only after this call returns.
            loader.load(this, filename);

            // A loader that was cancelled but did not fail sets no status here, so LOADING remains
            // and onHandleIntent reports CANCELLED_LOADING through its own loader check.
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }

            // The timestamp is compared with currentTimeMillis, so it is in milliseconds; e.g. a
            // file stamped 1,000 ms before now has age 1,000 and passes a 86,400,000 max age.
            final long age = now - loader.timestamp;
            // A negative age (file time in the future) also counts as expired, but only when a
            // positive max age was given.
            final boolean cacheExpired = maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis);
            // With the default max age of 86,400,000 and an age of 90,000,000, cacheExpired is
            // true and the status becomes STALE; with a max age of 0 any age passes.
            if (cacheExpired) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            /*
             * Parse file
             */
            final Playlist oldPlaylist = loader.createPlaylist(this);
            // FRESH is recorded only once createPlaylist has returned a playlist.
            setStatus(PlaylistStatus.FRESH);

            // The audio service is handed the parsed playlist before the caller sees it.
            AudioService.onPlaylistLoaded(oldPlaylist);

            return oldPlaylist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Reads saved playlist status
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored yet; a stored name that matches no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the prefix used for the manager's actions and broadcasts.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code install a playlist for a later expand or save without loading a file.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        // A null playlist, null filename or empty filename falls through to the error status and
        // broadcast below.
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            // SAVING is set here as well as in onHandleIntent, so a save that follows an expand
            // also reports it.
            setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being saved, so a cancel or onDestroy during
            // the save sees this loader.
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // The early return keeps a successful save from also reporting ERROR_SAVING.
                return;
            } catch (IOException e) {
                // After the stack trace, control falls out of the if block to the ERROR_SAVING
                // status and error broadcast below.
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change is written through to preferences so the static is... queries see it
     * from other components.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // The field is written first, so a broadcastError call right after reports the new value.
        status = newStatus;
        /*
         * Save current status
         */
        saveStatus(PREF_STATUS, newStatus);
    }

    /**
     * The saved broadcast carries only the filename, not the playlist id.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Stores the enum name as a string, which readStatus turns back into a constant with valueOf.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is on disk before the next step runs
                // on this worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Either filename or playlistId may be null; a null one is left out of the broadcast instead
     * of being sent as an extra.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver gets the status current at send time, so callers set the error status
        // before broadcasting.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read preferences, not the field, so any component with a ContextWrapper can
     * call them, and they report the last recorded status even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus lastStatus = readStatus(context);
        return lastStatus == PlaylistStatus.LOADING
                || lastStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus lastStatus = readStatus(context);
        return lastStatus == PlaylistStatus.SAVING
                || lastStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast manager is fetched once per service instance, before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled while the status is SAVING, so an in-progress
        // save is left to finish.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // A pending or running expander is cancelled; the expand branch checks isCancelled after
        // build returns and then reports CANCELLED_EXPANDING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order; IntentService stops the
     * service once the queue is empty.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded before validation so isLoadingOrExpanding reports true for the
            // whole request.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeInMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_IN_MILLIS);

            // A missing or empty filename fails before any file access, with ERROR_LOADING in the
            // error broadcast.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
            // Cancellation is checked after the load returns; a cancelled request reports
            // CANCELLED_LOADING even if a playlist was read.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // On success the playlist becomes the current one before the broadcast goes out, and
            // the broadcast carries its id and the filename.
            if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = loadedPlaylist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                // loadPlaylist has left NOT_FOUND, STALE or ERROR_LOADING as the status, and that
                // name goes out with the filename.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is recorded first, so isExpanding and isSavingOrExpanding report true for
            // the whole request.
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the static current playlist, so a load or setCurrentPlaylist call
            // must come first.
            final Playlist playlistToExpand = currentPlaylist;
            Playlist expandedPlaylist = null;
            if (playlistToExpand != null) {
                // The id is taken now because currentPlaylist is replaced on success, and later
                // error broadcasts must name the source playlist.
                final String playlistId = playlistToExpand.id;

                // Resource ids default to 0 when absent; getStringArray then throws
                // Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saving after expansion needs the flag set and a non-empty filename; a null
                // filename still passes here and is rejected in savePlaylist.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                } else if (playlistToExpand != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The new expander is stored in the field before building, so a cancel
                        // that arrives during addTracks or build reaches this one.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            /*
                             * Build new playlist from expanded items
                             */
                            expander.description = playlistToExpand.description;
                            expander.type = playlistToExpand.type;
                            expander.icon = playlistToExpand.icon;
                            expander.extra = playlistToExpand.extra;

                            // A null result from build leads to ERROR_EXPANDING below.
                            expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked before the result, so a cancel during building is reported even when a
                // playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // EXPANDED is recorded and the audio service is told before the expanded
                    // broadcast goes out.
                    setStatus(PlaylistStatus.EXPANDED);
                    /*
                     * Notify service that playlist expanding has completed.
                     */
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast goes
                        // out, so receivers that read getCurrentPlaylist see the new one.
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs synchronously on this worker thread after the expanded
                    // broadcast, so the status moves on through SAVING to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // With no current playlist there is nothing to expand, so the error carries
                // neither a filename nor an id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // A save always writes the current playlist; a null playlist or missing filename ends
            // in ERROR_SAVING inside savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlistToSave = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, filename);
        }

        boolean cancelIneffectiveAsAlreadyFinished = ACTION_CANCEL.equals(action);
        if (cancelIneffectiveAsAlreadyFinished) {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here, on the main thread, because onHandleIntent would only reach
            // it after queued work has finished.
            if (ACTION_CANCEL.equals(action)) {
                // The flag stays set for the life of this service instance, so later requests
                // handled by it also report cancelled.
                cancelled = true;
                // The loader and expander are cancelled directly, so work already running on the
                // worker thread sees the cancel without waiting for the queue.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf with no id stops the service even if intents are queued, which leads to
                // onDestroy.
                stopSelf();
            }
        }
        // Every intent, cancel included, is still queued to onHandleIntent, which ignores the
        // cancel action.
        return super.onStartCommand(intent, flags, startId);
    }
}
