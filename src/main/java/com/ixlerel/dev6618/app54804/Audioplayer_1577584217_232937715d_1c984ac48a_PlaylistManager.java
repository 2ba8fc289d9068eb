/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step sets a PlaylistStatus that is kept
 * both in a volatile field and in private SharedPreferences, so the static helpers such as
 * isLoading can read it through any ContextWrapper. A loaded or expanded playlist goes to
 * AudioService and is then stored in a static field before its broadcast is sent. EXPAND builds on
 * whatever playlist that field holds, so an earlier LOAD or EXPAND must have succeeded. A CANCEL
 * intent acts at once in onStartCommand by marking the running loader or expander cancelled, and
 * onDestroy cancels unfinished work except a loader while the status is SAVING.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1577584217_232937715d_1c984ac48a_PlaylistManager extends IntentService {

    /**
     * Shared by every instance of the service and read through the static getter; it holds the
     * last playlist a LOAD or EXPAND produced, and EXPAND uses it as its base.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread; it
     * mirrors the value setStatus last wrote to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile since onStartCommand and onDestroy mark it cancelled from the main thread while
     * onHandleIntent uses it on the worker thread; savePlaylist also stores its saving loader
     * here.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Volatile for the same cross-thread cancelling as the loader.
     */
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set by a CANCEL intent and never reset within this instance, so any later LOAD or EXPAND it
     * handles takes its cancelled branch.
     */
    private volatile boolean cancelled;

    public Audioplayer_1577584217_232937715d_1c984ac48a_PlaylistManager() {
        // The name given to IntentService labels its worker thread.
        super("Audioplayer_1577584217_232937715d_1c984ac48a_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Returns UNKNOWN when nothing is stored; a stored name matching no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, since an expand can end in a
        // save.
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        // The max-age extra is 0, which loadPlaylist treats as no limit, so a file loaded through
        // this intent is accepted however old its timestamp is.
        final Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.LOAD", null, context, Audioplayer_1577584217_232937715d_1c984ac48a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Builds a Playlist only if loading was neither cancelled nor failed and the file is recent
     * enough; otherwise it returns null with the status saying why. A cancelled load sets no
     * status here, leaving LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load, so the time spent loading does not count toward
                // the age.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = currentTime - loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 3600000 ms before currentTime,
                    // age is 3600000 and the playlist is FRESH; a timestamp 90000000 ms back gives
                    // STALE, and a timestamp after currentTime gives a negative age, also STALE. A
                    // maxAge of 0 or less skips the check.
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist before onHandleIntent stores it in
                        // currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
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
        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any intent is handled, because every broadcast helper uses it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader belongs to savePlaylist and is left alone, so
        // destroying the service does not mark that save cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is checked here on the main thread because onHandleIntent takes queued intents
        // one at a time and would reach this one only after the running request had finished.
        if (intent != null && "com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels whatever is still pending or
            // running.
            stopSelf();
        }
        // The CANCEL intent still goes to super and is queued, but onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param intent
     *            An {@link Intent} to use in starting this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                // The 86400000 ms (24 hour) default applies only when the intent carries no
                // max-age extra.
                final long maxAge = intent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and ends with ERROR_LOADING and an error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    // Loads the playlist.
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading returns, so a cancel arriving mid-load replaces
                    // whatever status loadPlaylist set and no loaded broadcast is sent.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Broadcasts locally that the playlist has been loaded.
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
                                broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcasts locally that the playlist has failed to load.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS carries the reason loadPlaylist set, such as NOT_FOUND, STALE
                            // or ERROR_LOADING.
                            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a stored playlist this request ends with ERROR_EXPANDING and an error
                // broadcast carrying neither filename nor id.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    // Kept before expanding so each error broadcast below can name the base
                    // playlist.
                    final String playlistId = basePlaylist.id;
                    // Expands the playlist using the string array resources.
                    final int bpfilesId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int bptitlesId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int bpdescriptionsId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int bptracktypesId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Saves the expanded playlist after expanding it if this flag is true.
                    final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so a save can still be
                    // attempted; savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist playlist;
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                    } else if (basePlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so a CANCEL or onDestroy on the main thread can
                            // cancel it while tracks are added.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                            if (expander != null) {
                                final String[] bpfiles = res.getStringArray(bpfilesId);
                                final String[] bptitles = res.getStringArray(bptitlesId);
                                final String[] bpdescriptions = res.getStringArray(bpdescriptionsId);
                                final String[] bptracktypes = res.getStringArray(bptracktypesId);
                                // Copies the base playlist's properties and builds the expanded playlist from the
                                // resource arrays.
                                expander.description = basePlaylist.description;
                                expander.author = basePlaylist.author;
                                expander.imageUrl = basePlaylist.imageUrl;
                                expander.website = basePlaylist.website;
                                playlist = expander.addTracks(bpfiles, bptitles, bpdescriptions, bptracktypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // Cancellation is tested first, so a cancelled expansion is reported as
                    // cancelled even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the expanded playlist to the audio service.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            // Broadcasts locally that the playlist has been expanded.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, as in LOAD, so receivers read the expanded
                            // playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                            // Saves the playlist.
                            if (saveAfterExpanding) {
                                // Runs after the expanded broadcast, so listeners get
                                // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error, and status
                                // moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filename);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                // With no current playlist, or a null or empty filename, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in #onStartCommand(Intent, int, int).
            }
        }
    }

    /**
     * Only a successful write reports SAVED with a saved broadcast; a null playlist, a null or
     * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Setting SAVING before replacing the loader field means onDestroy, which skips the
            // loader while status is SAVING, does not cancel this save.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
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
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastError(String filename, String playlistId) {
        // Broadcasts locally that a playlist error has occurred.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is the current status, so callers set the failure status before calling this.
        broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name());
        // Filename and playlist id extras are added only when given, so receivers must allow for
        // either being absent.
        if (filename != null) {
            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        // Broadcasts locally that the playlist has been saved.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void setStatus(PlaylistStatus value) {
        // The field serves this instance; the preference copy lets the static readers see the
        // status from any context.
        status = value;
        putStatusPref("STATUS", value);
    }

    private void putStatusPref(String extraName, PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(extraName, value.name());
                // commit blocks until the value is written to storage; here it runs on the worker
                // thread rather than the main thread.
                editor.commit();
            }
        }
    }

    public static String getPackagePrefix() {
        // Ends with a dot and is the common start of every action and broadcast string this
        // service uses, but not of the extra keys, which use a shorter prefix.
        return "com.ixlerel.dev6618.app54804.Audioplayer_1577584217_232937715d_1c984ac48a.PlaylistManager.";
    }
}
