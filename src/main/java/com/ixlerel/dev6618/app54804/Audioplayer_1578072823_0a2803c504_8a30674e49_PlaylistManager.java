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
 * Creation de la Playlist
 *
 */

public class Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager extends IntentService {


    // The status of the PlaylistManager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Local broadcast manager used for communicating with the ui
    private LocalBroadcastManager broadcastManager;


    // The playlist created by the PlaylistLoader and possibly expanded by the PlaylistExpander
    private static Playlist currentPlaylist;

    // The loader used to load a new Playlist
    private volatile Playlist.PlaylistLoader loader;
    // The expander to be used to expand loaded playlists
    private volatile Playlist.PlaylistExpander expander;

    // Extras used in the service and broadcast intents
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS";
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
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING=
            "com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    // This is the cancellation flag used to indicate if the operation was cancelled
    private volatile boolean cancelled;

    /**
     * Used only when a LOAD intent lacks the max-age extra; createLoadIntent always sets it to 0,
     * which turns the staleness check off. 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // One day

    /**
     * Creates the service intent for loading the given file without a maximum age
     *
     * @param context      the context calling the method
     * @param filename     the filename to load
     *
     * @return the created intent
     */
    static Intent createLoadIntent(Context context,
                                   String filename) {
        Intent result = new Intent(
                "com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.LOAD", null, context, Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 means the file is never treated as stale, whatever its last-modified
        // time.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Load the playlist with the given filename
     *
     * @param filename     the filename to load
     * @param maxAge       the max age in milliseconds
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAge) {
        Playlist result = null;

        // The loader is kept in a field so onDestroy and onStartCommand can mark it cancelled
        // while this worker thread is still loading.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus loaderStatus;
            long lastModified = 0;
            try {
                // Current time milliseconds
                long currentTimeMillis = System.currentTimeMillis();

                // Load the Playlist meta data from the filename first
                loader.load(this,
                                    filename);

                // A cancelled or failed metadata read skips the full load and returns null; a
                // failed one sets ERROR_LOADING, a cancelled one leaves the status LOADING.
                if ((!loader.isCancelled())
                    && (!loader.hasFailed())) {
                    lastModified = loader.timestamp;


                    // Playlist is stale if there's a maximum age
                    // and it's outside of it
                    long duration = currentTimeMillis - lastModified;
                    // A negative duration means the file time is in the future, which also counts
                    // as stale. Example: maxAge 86,400,000 and a file modified 90,000,000 ms ago
                    // gives STALE and a null result.
                    if ((maxAge > 0)
                        && ((duration < 0)
                            || (duration > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }

                    // Fully load the Playlist from the filename
                    result = loader.createPlaylist(this);
                    // FRESH is recorded before the playlist is handed to AudioService, so status
                    // readers see FRESH even if that call throws.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // Returning here skips the status update below, which applies only to the caught
                // exceptions.
                return result;
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, not as a general loading error.
                loaderStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                loaderStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Update the PlaylistManager status
            setStatus(loaderStatus);
        }

        return result;
    }

    /**
     * Reads the status from shared preferences
     *
     * @param context the context
     *
     * @return the status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been saved yet under the STATUS key.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        String statusName = PlaylistStatus.UNKNOWN.name();
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager", 0);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                statusName = prefs.getString("STATUS",
                                             PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(statusName);
            }
        }

        return result;
    }

    /**
     * Returns the action and broadcast name prefix
     * @return the prefix
     */
    public static String getPrefix() {
        // Must match the action strings tested in onHandleIntent and onStartCommand, which repeat
        // this prefix literally.
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.";
    }

    /**
     * Sets the current Playlist
     *
     * @param currentPlaylist the new current playlist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Save the given Playlist
     *
     * @param playlist the playlist to save
     * @param filename the filename of the file to save it to
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        // A null playlist, a null filename or an empty filename all end as ERROR_SAVING with an
        // error broadcast, and nothing is written.
        if ((playlist == null) ||
            (filename == null) ||
            ("".equals(filename))) {
            // Cannot save the Playlist
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,
                           null);
        } else {
            // The playlist is OK so it can be saved
            setStatus(PlaylistStatus.SAVING);

            // Write the Playlist to the filename
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this,
                                filename);

                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast that the playlist was saved
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename,
                                   null);
                }
            }
        }
    }

    /**
     * Sets the status and saves it in shared preferences
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The volatile field serves this instance; the shared preferences copy lets static helpers
        // and other components read the status.
        status = newStatus;

        // Save the status in the shared preferences
        saveStatus("STATUS",
                   newStatus);
    }

    /**
     * Broadcast that the playlist was saved
     * @param filename the filename
     */
    private void broadcastSaved(String filename) {
        Intent successIntent = new Intent();
        successIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        successIntent.putExtra(EXTRA_FILENAME,
                               filename);
        // The broadcast is sent only after SAVED has been stored, so receivers that read the
        // status see the final value.
        broadcastManager.sendBroadcast(successIntent);
    }

    /**
     * Save the status in shared preferences
     * @param key the key of the value to save
     * @param value the status to save
     */
    private void saveStatus(String key,
                            PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key,
                                      value.name());
                // commit writes synchronously, so readStatus called right after sees the new
                // value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcast that an error occurred
     * @param filename the filename
     * @param playlistID the id of the loaded playlist
     */
    private void broadcastError(String filename,
                                String playlistID) {
        Intent successIntent = new Intent();
        successIntent.setAction(getPrefix() + "broadcast.ERROR");
        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The error broadcast carries whatever status was set just before it, so callers must call
        // setStatus first.
        successIntent.putExtra(EXTRA_STATUS,
                               status.name());
        if (filename != null) {
            successIntent.putExtra(EXTRA_FILENAME,
                                   filename);
        }
        if (playlistID != null) {
            successIntent.putExtra(EXTRA_PLAYLIST_ID,
                                   playlistID);
        }
        broadcastManager.sendBroadcast(successIntent);
    }

    /**
     * Returns the loaded and possibly expanded playlist
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Indicates whether or not the current status is EXPANDING
     *
     * @param context the context
     *
     * @return true if the current status is EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so it also reflects a state left over by an instance that
        // has already been destroyed.
        boolean result = false;

        PlaylistStatus status = readStatus(context);

        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;
    }

    /**
     * Indicates whether or not the current status is LOADING or EXPANDING
     *
     * @param context the context
     *
     * @return true if the current status is LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;

        PlaylistStatus status = readStatus(context);

        if ((status == PlaylistStatus.LOADING)
            || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }

        return result;
    }

    /**
     * Indicates whether or not the current status is SAVING or EXPANDING
     *
     * @param context the context
     *
     * @return true if the current status is SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;

        PlaylistStatus status = readStatus(context);

        if ((status == PlaylistStatus.SAVING)
            || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }

        return result;
    }

    /**
     * Creates the service with the name of its worker thread.
     */
    public Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager() {
        super("Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // A running save is never interrupted, so the file is not left half written.
        if (status == PlaylistStatus.SAVING) {
            // Can't be cancelled
        } else if (loader != null) {
            if ((loader.isPending())
                || (loader.isRunning())) {
                // The loader is cancelled by setting its state directly; the expander is cancelled
                // through cancel().
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if ((expander.isPending())
                || (expander.isRunning())) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents arrive one at a time on the IntentService worker thread, so LOAD, EXPAND and
            // SAVE never overlap with each other.
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before validation, so isLoadingOrExpanding returns true from
                // this point on.
                setStatus(PlaylistStatus.LOADING);

                // Get the filename of the file to be loaded
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Get the maximum age of the file to be loaded
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                  DEFAULT_MAX_AGE_MILLISECS);

                if ((filename == null) ||
                    ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,
                                   null);
                } else {
                    Playlist playlist = loadPlaylist(filename,
                                                     maxAge);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
                    if ((cancelled) ||
                        ((loader != null)
                         && loader.isCancelled()) ||
                        ((expander != null)
                         && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,
                                       null);
                    } else if (playlist == null) {
                        // Send error
                        Intent successIntent = new Intent();
                        successIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the
                        // loader was cancelled or failed without throwing.
                        successIntent.putExtra(EXTRA_STATUS,
                                               status.name());
                        successIntent.putExtra(EXTRA_FILENAME,
                                               filename);
                        broadcastManager.sendBroadcast(successIntent);
                    } else {
                        if (playlist != null) {
                            // Send success
                            Intent successIntent = new Intent();
                            successIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static current playlist is replaced only after a successful
                            // load; a failed load keeps the previous one.
                            currentPlaylist = playlist;
                            successIntent.putExtra(EXTRA_FILENAME,
                                                   filename);
                            successIntent.putExtra(EXTRA_PLAYLIST_ID,
                                                   playlist.id);
                            broadcastManager.sendBroadcast(successIntent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist from the last successful LOAD or from
                // setCurrentPlaylist, not on a file named in the intent.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    // Nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                                   null);
                } else {
                    String playlistID = playlist.id;

                    // Resource ids of the string arrays describing the tracks
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID,
                                                        0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                                                         0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                                               0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                                             0);
                    // Get the filename of the file to save to
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                                         false));

                    // An empty filename turns saving off here; a null filename is left to
                    // savePlaylist, which reports ERROR_SAVING.
                    if (saveAfterExpanding && ("".equals(filename))) {
                        saveAfterExpanding = false;
                    }

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        // User cancelled it so send cancel
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                       playlist.id);
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander replaces any earlier one in the field, so a later
                            // CANCEL reaches only this expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                                                     playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                //
                                expander.source = playlist.source;
                                expander.assetPath = playlist.folder;
                                expander.type = playlist.type;
                                expander.tracksFile = playlist.tracksFile;

                                expandedPlaylist = expander.addTracks(files,
                                                                   titles,
                                                                   descriptions,
                                                                   trackTypes)
                                        .build();
                            }
                        }
                    }

                    // The expander field may still hold one from an earlier intent, so its
                    // cancelled state can affect this result.
                    if ((expander != null)
                        && ((expander.isCancelled()))) {
                        // User cancelled it so send cancel
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                       playlistID);
                    } else if (expandedPlaylist == null) {
                        // Send error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,
                                       playlistID);
                    } else {
                        // Send success
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist, which currentPlaylist
                        // also becomes below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent successIntent = new Intent();
                            successIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            successIntent.putExtra(EXTRA_PLAYLIST_ID,
                                                   expandedPlaylist.id);
                            broadcastManager.sendBroadcast(successIntent);
                        }

                        // Should it be saved?
                        if (saveAfterExpanding) {
                            // Saving follows the EXPANDED broadcast, so receivers get the expanded
                            // playlist before SAVING or SAVED is stored.
                            savePlaylist(expandedPlaylist,
                                         filename);
                        }
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is stored before savePlaylist checks its inputs; bad inputs change it to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Get the filename of the file to save to
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist,
                             filename);
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the calling thread, because onHandleIntent would queue it
            // behind the task it has to stop.
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelled
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stop quicker
                stopSelf();
            }
        }

        // The super call still queues CANCEL for onHandleIntent, which ignores it.
        return super.onStartCommand(intent,
                                    flags,
                                    startId);
    }
}
