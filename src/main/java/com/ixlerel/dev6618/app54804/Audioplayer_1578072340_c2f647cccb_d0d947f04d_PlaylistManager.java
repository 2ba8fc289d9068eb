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
 * IntentService that loads, expands, saves and cancels the current playlist one request at a time
 * on its worker thread, recording each step's status in shared preferences and announcing results
 * through local broadcasts.
 */
public class Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager extends IntentService
{
  private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_ERROR = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.broadcast.ERROR";
  /**
   * Static, so the last loaded or expanded playlist outlives this service instance and is what
   * EXPAND and SAVE work on.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy read these on the main thread while
   * onHandleIntent changes them on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager()
  {
    super("Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager");
  }
  
  /**
   * The intent built here sends a max age of 0, which turns off the staleness check in
   * loadPlaylist; an intent without that extra gets one day (86400000 ms) instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d" + ".PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  /**
   * Returns null when the playlist is stale, missing, unreadable, or the loader reports it was
   * cancelled or failed; each case leaves a matching status for the NOT_LOADED
   * broadcast.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    PlaylistStatus localPlaylistStatus = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored playlist at load start, e.g. started at 1000000 and timestamp 400000
          // gives 600000 ms.
          long l2 = l1 - this.loader.timestamp;
          // A positive max age rejects playlists older than it (or dated in the future)
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // Notified only on a fresh load; stale or failed loads never reach AudioService.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the status that setStatus persisted, so other components can check progress without
   * binding to the service; UNKNOWN if nothing has been written yet.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      // valueOf throws if the stored text is not a PlaylistStatus name.
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  public static String getPrefsName()
  {
    return "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist or a null or empty filename is reported as ERROR_SAVING without touching any
   * file.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(paramString, null);
      }
    }
  }
  
  /**
   * Keeps the in-memory status and the persisted one in step; the broadcasts read the in-memory
   * copy.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    writePreference("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_SAVED);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void writePreference(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so a status read straight after this call sees the new
        // value.
        localEditor.commit();
      }
    }
  }
  
  /**
   * Either argument may be null and is then left out of the intent; the current status always goes
   * in.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_ERROR);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    // EXPANDING counts as both loading and saving, since an expand may end with a save.
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running save is left alone so the file is not cut off part way; loads and expansions are
    // cancelled.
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
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      long l1;
      String str2;
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        str2 = paramIntent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
        // Defaults to one day when the intent carries no max age.
        l1 = paramIntent.getLongExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str2, null);
        }
        else
        {
          Playlist localPlaylist3 = loadPlaylist(str2, l1);
          // Cancellation wins over any result, so a playlist built before the cancel arrived is
          // never broadcast.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(str2, null);
            return;
          }
          if (localPlaylist3 != null)
          {
            if (localPlaylist3 != null)
            {
              Intent localIntent4 = new Intent();
              localIntent4.setAction(ACTION_PLAYLIST_LOADED);
              localIntent4.addCategory("android.intent.category.DEFAULT");
              // Set before broadcasting so receivers calling getCurrentPlaylist see the new
              // playlist.
              currentPlaylist = localPlaylist3;
              localIntent4.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", str2);
              localIntent4.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
              this.broadcastManager.sendBroadcast(localIntent4);
            }
          }
          else
          {
            Intent localIntent5 = new Intent();
            localIntent5.setAction(ACTION_PLAYLIST_NOT_LOADED);
            localIntent5.addCategory("android.intent.category.DEFAULT");
            localIntent5.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS", this.status.name());
            localIntent5.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", str2);
            this.broadcastManager.sendBroadcast(localIntent5);
          }
        }
      }
      else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 != null)
        {
          String str4 = localPlaylist1.id;
          // Resource ids of the parallel string arrays passed to the expander; 0 is the default
          // when an extra is absent.
          int i = paramIntent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          // Reused here as a flag: 1 means save after expanding.
          l1 = 0;
          String str5 = paramIntent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
          // A null filename passes this check; savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(str5)) && (paramIntent.getBooleanExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            l1 = 1;
          }
          Playlist localPlaylist2;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist1.id);
            localPlaylist2 = null;
          }
          else if (localPlaylist1 != null)
          {
            Resources localResources = getResources();
            localPlaylist2 = null;
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
              localPlaylist2 = null;
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                // Copies the source playlist's fields so the expanded playlist keeps them.
                this.expander.key = localPlaylist1.key;
                this.expander.label = localPlaylist1.label;
                this.expander.description = localPlaylist1.description;
                this.expander.type = localPlaylist1.type;
                localPlaylist2 = this.expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
            }
          }
          else
          {
            localPlaylist2 = null;
          }
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str4);
          }
          else if (localPlaylist2 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, which also becomes current below.
            AudioService.onPlaylistExpanded(localPlaylist2);
            if (localPlaylist2 != null)
            {
              Intent localIntent3 = new Intent();
              localIntent3.setAction(ACTION_PLAYLIST_EXPANDED);
              localIntent3.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = localPlaylist2;
              localIntent3.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
              this.broadcastManager.sendBroadcast(localIntent3);
            }
            if (l1 != 0) {
              // The save runs only after EXPANDED has been broadcast, so the status moves on to
              // SAVING and then SAVED or ERROR_SAVING.
              savePlaylist(localPlaylist2, str5);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str4);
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
        String str3;
        if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.SAVE".equals(str1))
        {
          setStatus(PlaylistStatus.SAVING);
          str3 = paramIntent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME");
          savePlaylist(currentPlaylist, str3);
        }
        else
        {
          "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.CANCEL".equals(str1);
        }
      }
    }
  }
  
  /**
   * CANCEL is handled here on the main thread, because onHandleIntent would only get it after the
   * current request finishes.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // Set for the rest of this instance's life, so queued LOAD and EXPAND requests also end as
      // cancelled.
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
