/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on an IntentService worker thread.
 * Each outcome is reported as a local broadcast, and a status name is kept in shared preferences
 * so other components can poll it through readStatus and the isLoading, isExpanding and isSaving
 * checks. The last loaded or expanded playlist is held in a static field shared with the rest of
 * the process; EXPAND and SAVE read it as their source. A CANCEL intent is acted on in
 * onStartCommand on the main thread, where it flags the running loader and expander so the worker
 * finds them cancelled once its current step returns.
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

public class Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager extends IntentService
{
  /**
   * These actions go through LocalBroadcastManager, so only receivers registered in this process
   * get them; each carries the DEFAULT category and the FILENAME, PLAYLIST_ID or STATUS extras set
   * below.
   */
  private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_ERROR = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.ERROR";
  /**
   * Static, so it outlives any one service instance: it is replaced on a successful load or
   * expansion, read as the source for EXPAND and SAVE, and can also be set through
   * setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * These fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the worker thread. Every status change goes through setStatus, so the
   * persisted copy matches this field.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never cleared here, so any LOAD or EXPAND this instance
   * handles afterwards also ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager()
  {
    super("Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager");
  }
  
  /**
   * Builds the LOAD request with a max age of 0, which turns off the staleness check in
   * loadPlaylist. An intent without that extra gets the 86400000 ms (24 hour) default in
   * onHandleIntent instead.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.action.LOAD", null, context, Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  /**
   * Returns null when the playlist is stale, missing, unreadable, or the loader reports it was
   * cancelled or failed; each case leaves a matching status for the NOT_LOADED
   * broadcast.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    Playlist playlist = null;
    PlaylistStatus failureStatus = null;
    // The loader is stored in the field before loading starts, so a CANCEL or onDestroy on the
    // main thread can mark it cancelled while load blocks.
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long startTime = System.currentTimeMillis();
        this.loader.load(this, fileName);
        // A cancelled loader falls through and returns null without setting a status here;
        // onHandleIntent then records CANCELLED_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored playlist at load start, e.g. started at 1000000 and timestamp 400000
          // gives 600000 ms.
          long age = startTime - this.loader.timestamp;
          // A positive max age rejects playlists older than it (or dated in the future)
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is caught before IOException, its superclass, so a missing file
        // becomes NOT_FOUND rather than ERROR_LOADING.
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status persisted by setStatus and gives UNKNOWN when none was stored yet. A stored
   * name that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException. The
   * method is static so code outside the service can poll progress.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      savedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return savedStatus;
  }
  
  public static String getPrefsName()
  {
    return "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty file name, ends as ERROR_SAVING with an ERROR broadcast
   * and no write. Otherwise the status moves from SAVING to SAVED and a SAVED broadcast carries
   * the file name; an IOException from the write ends as ERROR_SAVING.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      // Held in the loader field, where onDestroy finds it; onDestroy leaves a loader alone while
      // the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
    }
  }
  
  /**
   * Sets the field before writing the preference. It must run before any broadcastError call,
   * because that method copies this.status into the STATUS extra.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    writePreference("STATUS", newStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction(ACTION_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void writePreference(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a readStatus call made right after setStatus already
        // sees the new value.
        editor.commit();
      }
    }
  }
  
  /**
   * Either identifier may be null and is then left out. EXPAND failures pass the playlist id and
   * no file name; LOAD and SAVE failures pass the file name.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(ACTION_ERROR);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here, and isSaving below does the same, so an expansion reads as
   * busy to either check.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = readStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = readStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this manager, so they rely on onCreate having run before
    // onHandleIntent, which the service lifecycle ensures.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Flags unfinished work when the service is torn down. A loader is skipped while the status is
    // SAVING; otherwise it is cancelled by writing its state field, whereas the expander is
    // stopped through its cancel method.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null)) {
      if ((this.loader.isRunning()) || (this.loader.isPending()))
      {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * Runs on the worker thread, one queued intent at a time. LOAD, EXPAND and SAVE each set an
   * in-progress status first so polling components see the request as running. A CANCEL reaching
   * this point does nothing more, since onStartCommand already acted on it.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
        // Without this extra, playlists older than 86400000 ms are rejected as STALE;
        // createLoadIntent passes 0, which disables the check.
        long maxAge = intent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty name fails before any file access and is reported through ERROR, not
        // NOT_LOADED.
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
          // Checked before the result, so a cancel that arrived during load wins even if a
          // playlist was read. STALE, NOT_FOUND and ERROR_LOADING outcomes reach the NOT_LOADED
          // branch below with their status intact.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
            return;
          }
          if (loadedPlaylist != null)
          {
            if (loadedPlaylist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
              loadedIntent.addCategory("android.intent.category.DEFAULT");
              // Assigned before sendBroadcast, so a receiver that calls getCurrentPlaylist gets
              // the playlist named by PLAYLIST_ID.
              currentPlaylist = loadedPlaylist;
              loadedIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
              this.broadcastManager.sendBroadcast(loadedIntent);
            }
          }
          else
          {
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            // STATUS carries the reason set in loadPlaylist, such as STALE or NOT_FOUND.
            notLoadedIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(notLoadedIntent);
          }
        }
      }
      else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on whatever playlist the last load, expansion or setCurrentPlaylist
        // left. With none, it ends as ERROR_EXPANDING with an ERROR broadcast that carries neither
        // extra.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          String playlistId = sourcePlaylist.id;
          // The caller must supply all four array ids: a missing extra gives 0, and getStringArray
          // throws Resources.NotFoundException for an id that does not exist.
          int filesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesResId = intent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          // A flag: 1 means save after expanding.
          long saveAfterExpanding = 0;
          String fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
          // A null file name passes this test because "".equals(null) is false. With the flag set,
          // the save is then still attempted and savePlaylist turns it into ERROR_SAVING; only an
          // empty name skips saving.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = 1;
          }
          Playlist expandedPlaylist;
          // A CANCEL already received skips the resource reads and reports CANCELLED_EXPANDING
          // with the source playlist id.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            expandedPlaylist = null;
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            expandedPlaylist = null;
            if (resources != null)
            {
              // The expander gets the source's id, name, key, label, description and type before
              // the four arrays are added as tracks. Keeping it in the field lets a CANCEL reach
              // it during addTracks.
              this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              expandedPlaylist = null;
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] types = resources.getStringArray(typesResId);
                this.expander.key = sourcePlaylist.key;
                this.expander.label = sourcePlaylist.label;
                this.expander.description = sourcePlaylist.description;
                this.expander.type = sourcePlaylist.type;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, types).build();
              }
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // Cancellation is checked before success, so a playlist built while the expander was
          // being cancelled is discarded.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, which also becomes current below.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // As on load, the playlist is replaced before the broadcast is sent.
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save runs after the EXPANDED broadcast, so receivers get EXPANDED and then SAVED
            // or ERROR for one request. The final status becomes SAVED or ERROR_SAVING rather than
            // EXPANDED.
            if (saveAfterExpanding != 0) {
              savePlaylist(expandedPlaylist, fileName);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else
      {
        String fileName;
        // SAVE writes whatever currentPlaylist holds when this intent is handled, which may come
        // from an earlier LOAD or EXPAND in the queue.
        if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.SAVE".equals(action))
        {
          setStatus(PlaylistStatus.SAVING);
          fileName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
          savePlaylist(currentPlaylist, fileName);
        }
        else
        {
          "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.CANCEL".equals(action);
        }
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as soon as the intent arrives, ahead of the queue where the current
    // request is still being handled, so a running load or expansion can be interrupted here. The
    // intent is still passed to super, so it is also queued for onHandleIntent.
    if ((intent != null) && ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
