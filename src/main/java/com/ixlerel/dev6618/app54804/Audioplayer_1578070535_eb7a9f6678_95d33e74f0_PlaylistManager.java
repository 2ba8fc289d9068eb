/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and keeps the resulting playlist in a static field shared across the process. Each step records
 * a PlaylistStatus twice: in the volatile status field and in private SharedPreferences under
 * "STATUS". The static helpers such as isLoading read progress from those preferences through any
 * ContextWrapper. Results go out as local broadcasts (loaded, not loaded, expanded, saved or
 * error), carrying the status name, file name or playlist id as extras. A CANCEL intent takes
 * effect in onStartCommand, before super queues it, by marking the active loader and expander
 * cancelled so onHandleIntent reports a cancelled result.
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

public class Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance: load and expand replace it, while save and
     * expand read it.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The expander, the loader and the cancelled flag below are volatile because onStartCommand
     * and onDestroy touch them on the main thread while onHandleIntent uses them on the worker
     * thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Once set, it stays true for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status; broadcastError reads it for the STATUS extra, so callers set a
     * status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager() {
        super("Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
     * when maxAge > 0.
     */
    static Intent createLoadIntent(final Context context, final String filePath) {
        final Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.LOAD", null, context, Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filePath);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when no status has been written yet; a stored name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = wrapper.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            readStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isLoading(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        // EXPANDING counts as loading too, so a running expand makes both this method and
        // isSavingOrExpanding return true.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        // Every action and broadcast string this service uses starts with this prefix, for example
        // prefix + "broadcast.PLAYLIST_LOADED".
        return "com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this, so no intent can be handled before onCreate has
        // run.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // CANCEL is acted on here, on the main thread, because onHandleIntent runs queued intents
        // in sequence: a queued CANCEL would only be seen after the load or expand it is meant to
        // stop had finished.
        if (intent != null && "com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // super.onStartCommand still queues this CANCEL intent, and onHandleIntent then
            // ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, teardown leaves the loader alone so a save is not cut short.
        // Only a load that is running or pending is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist = null;
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the file name is checked, so even a request with an
                // empty name briefly shows as loading.
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long maxAge = intent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name ends with ERROR_LOADING. For null, broadcastError omits the
                // FILENAME extra.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    Playlist newPlaylist = this.loadPlaylist(fileName, maxAge);
                    // Cancellation is checked only after loadPlaylist returns, from any of three
                    // sources. The return skips both the loaded and the not-loaded broadcasts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                        return;
                    }
                    // A null playlist here covers STALE, NOT_FOUND and ERROR_LOADING. The STATUS
                    // extra tells receivers which one happened.
                    if (newPlaylist == null) {
                        final Intent broadcastIntent = new Intent(); broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name()); broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // The static playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist see the new one.
                        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.setCurrentPlaylist(newPlaylist);
                        final Intent broadcastIntent2 = new Intent();
                        broadcastIntent2.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent2.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
                        broadcastIntent2.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent2);
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current in the static field. If it is null,
                // savePlaylist rejects it with ERROR_SAVING.
                this.savePlaylist(Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.currentPlaylist, intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // A local copy, so the playlist being expanded stays fixed even if the static
                // field changes during the build.
                final Playlist currentPlaylist = Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = currentPlaylist.id;
                // A missing extra leaves the id at 0, and getStringArray throws
                // Resources.NotFoundException for that id.
                final int filesResource = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResource = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResource = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int mimeTypesResource = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String fileName2 = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // Needs the flag to be true and the name not to be "". A null name passes this
                // test and is rejected later by savePlaylist, which sets ERROR_SAVING.
                if (!"".equals(fileName2) && intent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    saveAfterExpanding = true;
                }
                if (cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                } else if (currentPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        this.expander = new Playlist.PlaylistExpander(playlistId, currentPlaylist.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResource);
                            final String[] titles = resources.getStringArray(titlesResource);
                            final String[] descriptions = resources.getStringArray(descriptionsResource);
                            final String[] mimeTypes = resources.getStringArray(mimeTypesResource);
                            this.expander.description = currentPlaylist.description;
                            this.expander.imageUrl = currentPlaylist.imageUrl;
                            this.expander.author = currentPlaylist.author;
                            this.expander.copyright = currentPlaylist.copyright;
                            playlist = expander.addTracks(files, titles, descriptions, mimeTypes).build();
                        }
                    }
                }
                // Catches a cancel that arrived while addTracks or build was running, before the
                // result is published.
                if (expander != null && expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                } else {
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, which is published as current only
                        // afterwards.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcastIntent3 = new Intent();
                            broadcastIntent3.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent3.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent3.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent3);
                        }
                        // The expanded playlist is saved, not the earlier one. The status then
                        // moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, fileName2);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
            }
        }
    }

    private void savePlaylist(final Playlist playlist, final String filePath) {
        // The labeled block breaks out only when the playlist is non-null and the path is
        // non-empty; every other case falls through to the error broadcast and the return.
        checkArguments:
                {
                    if (playlist != null && filePath != null) {
                        if (!"".equals(filePath)) {
                            break checkArguments;
                        }
                    }
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filePath, null);
                    return;
                }
        // SAVING is set again here because the expand path arrives with EXPANDED. The status must
        // read SAVING while saving so that onDestroy does not cancel the loader.
        this.setStatus(PlaylistStatus.SAVING);
        // Replacing the loader field makes this save loader the one that onStartCommand and
        // onDestroy see.
        if ((loader = new Playlist.PlaylistLoader(playlist)) != null) {
            try {
                loader.save(this, filePath);
                this.setStatus(PlaylistStatus.SAVED);
                // The SAVED broadcast goes out only after save returns without an IOException.
                this.broadcastPlaylistSaved(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filePath, null);
            }
        }
    }

    private Playlist loadPlaylist(final String filePath, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        try {
            if (loader != null) {
                // The checkpoint is taken before the load, so age is measured from when the
                // request started. Example: with maxAge 86400000 and a timestamp 90000000 ms
                // before the checkpoint, age exceeds maxAge and the result is STALE. A timestamp
                // after the checkpoint gives a negative age and is also STALE.
                final long checkpoint = System.currentTimeMillis();
                loader.load(this, filePath);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = checkpoint - loader.timestamp;
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // The playlist is built, and AudioService notified, only when the loaded data
                    // is fresh.
                    playlist = loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch sits before the IOException catch because FileNotFoundException is a
            // subclass of it. It reports NOT_FOUND instead of ERROR_LOADING.
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // Stays null when the load was cancelled or failed; after a cancelled load the status is
        // still LOADING.
        return playlist;
    }

    /**
     * commit writes synchronously, so any readStatus call made after setStatus returns sees the
     * new value.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edt = prefs.edit();
            if (edt != null) {
                edt.putString(key, status.name());
                edt.commit();
            }
        }
    }

    /**
     * Keeps the in-memory status and the persisted status in step; the field is set first.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        this.writeStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Null arguments leave out their extras. STATUS is always present and comes from the current
     * field.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
