/*
 * Shows one playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with play, pause, previous and next buttons, a seek bar, time labels and shuffle
 * and repeat buttons. In onStart it binds AudioService and AudioCacheService and registers three
 * local broadcast receivers, and onStop releases all of them. The playlist is loaded, expanded or
 * saved by a playlist manager service whose results come back as broadcasts, or it is built at
 * once from resource arrays when it cannot be expanded. Playback updates arrive as AudioService
 * broadcasts and from a one-second progress loop. Track context menus open a track info dialog,
 * set a track as a system sound after a chain of permission checks, share it, or drive the cache
 * service.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the click listener for the control buttons and the track click and menu
 * listener for AudioListAdapter, so all user input is handled in this one class.
 */
public class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec extends AndromoActivity
  implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener
{
  private static boolean sEnabled = true;
  /**
   * Shared by every instance of this activity. isParentReachable asks it whether the parent screen
   * can be reached, using the "material" key.
   */
  private static ParentReachabilityChecker parentReachability = new ParentReachabilityChecker();
  /**
   * Created while the activity is constructed, so runnables posted to it run on the main thread.
   * showTrackInfo and onPrepareDialog post their dialog changes through it.
   */
  private final Handler handler = new Handler();
  /**
   * The item whose info is being fetched. It is set before showDialog(3) and read by
   * onPrepareDialog. It is cleared when the fetch ends or is cancelled, and it is saved under
   * "GettingTrackInfo" while set.
   */
  AudioItem trackInfoItem;
  /**
   * The running info fetch, or null. The progress dialog's cancel listener and onDestroy cancel
   * it.
   */
  MetadataTask metadataTask;
  /**
   * Scroll offset of the info dialog's text. onSaveInstanceState reads it from the live dialog,
   * and onPrepareDialog scrolls back to it.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings fill the sections of dialog 2. A null or empty string hides that
   * section's heading, divider line and text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * True while the info dialog is open. It is saved and restored, and it makes onCreate load the
   * playlist with age 0.
   */
  boolean showingTrackInfo;
  /**
   * -1 means not resolved yet. onCreate looks the value up once, and the share fallback uses it
   * for the app name.
   */
  int appId = -1;
  /**
   * A uri equal to this value makes isNewHtml return false, so no stream metadata is fetched for
   * it. The value is saved under "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * The last toolbar swatch, used as the background of the controls bar.
   */
  private int toolbarColor;
  /**
   * This screen's playlist. onServiceConnected may replace it with the service's own instance when
   * both are the same list, and the PlaylistManagerReceiver replaces it when a playlist is loaded
   * or expanded.
   */
  private Playlist playlist;
  /**
   * Starts from a fixed value until applyThemeColors assigns one. It colors the play, pause,
   * previous and next buttons, the title and the time labels, and the active shuffle and repeat
   * icons.
   */
  private int accentColor = -536870913;
  private int secondaryColor = -536870913;
  /**
   * Set when Playlist.isExpandable reports that the track arrays can be expanded. It controls the
   * reload in onRestart and the save in onStop, and it is kept in saved state.
   */
  private boolean playlistExpandable;
  /**
   * When this is true and no auto-play track is waiting, the first track is played once both the
   * service and the playlist are ready. Each path that checks it then clears it.
   */
  private boolean needsRefresh;
  /**
   * Records that startRefreshing was called before the refresh menu item existed.
   * onCreateOptionsMenu then starts the spinner.
   */
  private boolean startProgressWhenReady;
  /**
   * Keeps the refresh item in the options menu. It is true only for expandable playlists.
   */
  private boolean needRefreshAction;
  /**
   * True between onRetainCustomNonConfigurationInstance and the next onPause.
   */
  private boolean retainingInstance;
  /**
   * True from onServiceConnected until onStop unbinds or the connection is lost. playTrack binds
   * again only when it is false.
   */
  private boolean serviceBound = false;
  /**
   * Set when a bind is started, so onStart does not bind a second time while that bind is pending.
   * onStop resets it only when the binding had completed.
   */
  private boolean serviceBinding = false;
  /**
   * The last text passed to setTrackTitle. It is saved and restored, and it is compared with the
   * no_track string to decide whether a title may be replaced or cleared.
   */
  private String statusText;
  /**
   * The menu flags control both which context menu entries onCreateTrackMenu adds and whether
   * onContextItemSelected acts on them. shareActionEnabled controls the toolbar share item.
   */
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * The blink runnable flips this flag after each toggle.
   */
  private boolean blinkVisible = false;
  /**
   * Null until the player connection delivers the service. onDestroy clears it.
   */
  private AudioService audioService;
  private MediaInfoHolder mediaInfo;
  /**
   * Content of dialog 2, inflated once in onCreateDialog. onPrepareDialog fills it, and
   * onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  protected LinearLayoutManager layoutManager;
  /**
   * A single Toast reused by showToast, so a new message replaces the text of the current one.
   */
  private Toast toast = null;
  /**
   * The refresh menu item. It is null before the menu exists or when the item was removed, and
   * startRefreshing then only records the request.
   */
  private MenuItem refreshMenuItem;
  /**
   * The track index from the launching intent, -1 when there is none. It is played once, by
   * onServiceConnected or refreshAdapter, and then reset.
   */
  private int autoPlayTrack = -1;
  private int rotation = -1;
  /**
   * The cache service object while it is bound. Code here checks it for null and falls back to
   * service intents when it is missing.
   */
  private AudioCacheService audioCacheService;
  private boolean cacheBound;
  /**
   * The view fields are found lazily by their setters. onStop clears trackTitleView and seekBar so
   * they are looked up again after a restart.
   */
  private TextView currentTimeView;
  private TextView trackTitleView;
  private TextView totalTimeView;
  private SeekBar seekBar;
  protected RecyclerView recyclerView;
  /**
   * A non-null receiver means it is registered with localBroadcastManager. onStart registers a
   * receiver only if its field is null, and onStop unregisters it and sets the field back to null.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Carries the pending sound request (request code 1, 2 or 3, plus the track) across the
   * rationale dialog, the system prompt and the write-settings screen. -1 means none is pending.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  /**
   * Local broadcasts stay inside this app's process, and all three receivers use it.
   */
  private LocalBroadcastManager localBroadcastManager;
  /**
   * The running cache sync started on cache connect. onStop cancels it.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Read from PodcastPreferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Connection to AudioService. The bind starts in onStart or playTrack, and onStop unbinds it. On
   * connect the activity takes the service out of the binder, redraws the controls and reconciles
   * the service's playlist with the one shown here.
   */
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder must be a ServiceBinder, and serviceRef yields the service. The checks below
      // still test audioService for null before using it.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService = ((AudioService)((ServiceBinder)binder).serviceRef.get());
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.serviceBound = true;
      // serviceBound is set before playTrack may run below, so playTrack starts the track directly
      // instead of binding again.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlaybackUi();
      // A session of this playlist that is already paused gets its blinking time label back on
      // reconnect.
      if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist()) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getState() == AudioService.PlaybackState.Paused) && 
        (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController != null))
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController.start();
      // When the service already holds a non-empty playlist that isSameAs this one, the activity
      // adopts the service's instance so both share the current index and state. A non-empty but
      // different playlist is left alone, and a missing or empty one is replaced with this
      // activity's playlist.
      if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null))
      {
        Playlist servicePlaylist = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.isSameAs(servicePlaylist))
          {
            // resumePosition is reset to 0 and auto-resume is turned off here, as in playTrack and
            // the else branch, so every path that reconciles the playlist leaves the service in
            // the same state.
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = servicePlaylist;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setAutoResume(false);
            // The adapter may not exist yet. refreshAdapter later builds it from this.playlist,
            // which by then is the service's instance.
            AudioListAdapter adapter = (AudioListAdapter)Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(servicePlaylist);
          }
        }
        else
        {
          // An empty or missing service playlist is replaced, so the service knows this list even
          // before anything is played.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setPlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setAutoResume(false);
        }
        // A track asked for by the launching intent takes priority over needsRefresh, and both
        // flags are cleared so it starts only once. For example, an AutoPlayTrack of 2 plays index
        // 2 and then autoPlayTrack becomes -1.
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack >= 0)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playTrack(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack = -1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh = false;
        }
        else if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh)
        {
          // needsRefresh with no auto-play track starts the first item.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playTrack(0);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh = false;
        }
      }
      // The shuffle and repeat icons are redrawn after the playlist has settled, so they match the
      // modes in effect.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared. audioService keeps its reference until onDestroy.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.serviceBound = false;
    }
  };
  /**
   * Connection to AudioCacheService. onStart binds it whenever cacheBound is false, and onStop
   * unbinds it.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder is unwrapped the same way as for the player connection.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).serviceRef.get());
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheBound = true;
      // setActiveFile is called before mergeAndDeleteCache with this activity's own cache file
      // name, and the sync task starts only after both calls.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService.setActiveFile("audio_cache.dat");
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_cache.dat");
      // A new CacheSyncTask is made on each connect, and onStop cancels it. owner is set before
      // execute because doInBackground reaches the playlist and both services through it.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask = new CacheSyncTask();
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask.owner = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this;
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheBound = false;
      // mediaInfo is dropped together with the cache service.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mediaInfo = null;
    }
  };
  // Toggles the current time label while playback is paused
  private BlinkController blinkController = new BlinkController(new Runnable()
  {
    @Override
    public final void run()
    {
      // With no label found yet there is nothing to toggle. setCurrentTime looks the label up and
      // caches it.
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView != null)
      {
        TextView timeView;
        int visibility;
        // Alternates between VISIBLE and INVISIBLE. INVISIBLE keeps the label's space, so
        // the layout does not jump while blinking.
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible)
        {
          timeView = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView;
          visibility = View.VISIBLE;
        }
        else
        {
          timeView = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView;
          visibility = View.INVISIBLE;
        }
        timeView.setVisibility(visibility);
        // The flag flips after each tick, so every other tick shows the label.
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible = !Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible;
      }
    }
  });
  /**
   * Updates the seek bar and current-time label from the service once, then posts itself again one
   * second later, but only while the service reports playing. A paused or stopped service ends the
   * loop until updatePlaybackUi posts it again.
   */
  private Runnable progressRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null)
      {
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar != null)
        {
          int position = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getCurrentPosition();
          // getCurrentPosition returns -1 when no position is known, and the label then shows
          // 0:00.
          if (position != -1)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(position);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime(TimeFormat.format(position));
          }
          else
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(position);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime("0:00");
          }
          // The next update is scheduled only while playback continues.
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.isPlaying())
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.postDelayed(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.progressRunnable, 1000L);
        }
      }
    }
  };

  /**
   * Builds the share sentence for one track. Details follow the title in parentheses in the order
   * artist, album, year, skipping the missing ones, and remote items add their uri. For example,
   * title Song, no artist, album Live and year 1999 give "Song (Live, 1999)". With no title the
   * uri alone is used, and with neither, the listening_to string is filled with empty text.
   */
  private String buildShareText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Parentheses are added only when at least one detail exists, so a title with no details
        // stays as it is.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String withDetails = title + " (";
          if (hasArtist)
          {
            withDetails = withDetails + artist;
            if (hasAlbum)
              withDetails = withDetails + ", " + album;
            if (hasYear)
              withDetails = withDetails + ", " + year;
          }
          else if (hasAlbum)
          {
            withDetails = withDetails + album;
            if (hasYear)
              withDetails = withDetails + ", " + year;
          }
          else if (hasYear)
          {
            withDetails = withDetails + year;
          }
          title = withDetails + ")";
        }
        // The title is non-empty in this branch, so a remote item becomes the title, one space,
        // and the uri.
        if (item.isRemote())
          text = (title.length() > 0 ? title + " " : title) + item.uri;
        else
          text = title;
      }
      else
      {
        // A track without a title is described by its uri alone, with no details.
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0))
          text = item.uri;
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Sets a track as a system sound once write-settings access is settled. requestCode 1, 2 or 3
   * selects ringtone, notification or alarm. If storage write access is already granted the sound
   * is set at once. Otherwise a rationale dialog or the system prompt appears, and
   * onRequestPermissionsResult finishes the job using pendingTrackIndex.
   */
  private void ensureStoragePermission(int requestCode, int trackIndex)
  {
    // The pending values are stored before any prompt, because the dialog listener and
    // onRequestPermissionsResult read these fields instead of the arguments.
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // When the system asks for a rationale, the app's own explanation is shown first, and only
      // its OK button leads on to the system prompt.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button goes on to the system permission prompt, and it keeps the
            // pending values for the result callback.
            switch (which)
            {
            case DialogInterface.BUTTON_NEGATIVE:
              Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
              Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
              return;
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode);
              return;
            default:
              Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
              Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
              return;
            }
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
          }
        });
        return;
      }
      // The permission request code equals requestCode, which is how onRequestPermissionsResult
      // knows which sound type to set.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      return;
    }
    // Maps request code to sound type: 1 gives ringtone, 2 gives notification, 3 gives alarm.
    // These type values are what getSoundTypeName accepts.
    switch (requestCode)
    {
    case 1:
      setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
      break;
    default:
      break;
    }
    // Cleared after a direct set, so no request stays pending once the sound has been handled.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * Asks the playlist manager service to load this activity's saved playlist file. The result
   * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
   * PlaylistManagerReceiver. Callers pass 86400000 ms, which is one day, on a normal start, and 0
   * when a track info dialog is being restored.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.LOAD", null, this, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Swaps the progress dialog for the info dialog once a fetch has produced data. The task and
   * item are cleared right away, so onSaveInstanceState no longer records a fetch in progress. The
   * dialog work is posted to the handler and runs after the current callback returns.
   */
  private void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
  {
    this.metadataTask = null;
    this.trackInfoItem = null;
    if (this.handler != null)
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // removeDialog discards the progress dialog instead of leaving it managed by the
          // activity, so a later showDialog(3) builds it anew.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackInfo(item, metadata);
          // A newly shown info dialog starts at the top. Only a restored dialog reuses a saved
          // offset.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY = 0;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = true;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showDialog(2);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isNewHtml(item.uri);
        }
      });
  }

  /**
   * Fills the dialog fields for a stream, or for an item whose tags could not be read. Artist,
   * album and year are emptied so onPrepareDialog hides those sections. For example, item title
   * Radio with stream song title Track gives Radio, an empty line, then Track. The stream section
   * then lists status, current and unique listeners, peak, maximum and bitrate, one per line.
   */
  private void setTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    String shoutcastText;
    // Null metadata, or the very object returned by StreamMetadata.empty(), leaves the stream
    // section empty and uses the plain item title.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // The stream's song title is added below the item title only when the stream reported one.
      this.trackInfoTitle = (metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title);
      // A status of 0 selects the offline text, and any other value the online text.
      shoutcastText = new StringBuilder()
        .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
    }
    else
    {
      this.trackInfoTitle = item.title;
      shoutcastText = "";
    }
    this.trackInfoShoutcast = shoutcastText;
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }

  /**
   * Colors the shuffle button with the accent color while shuffling and the secondary color when
   * sequential. SHUFFLE keeps whatever drawable is set, while the other cases reset it to the
   * shuffle icon.
   */
  private void updateShuffleIndicator(Playlist.PlaylistOrder order)
  {
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
    {
      int color;
      switch (order)
      {
      case SEQUENTIAL:
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        color = this.secondaryColor;
        break;
      case SHUFFLE:
        color = this.accentColor;
        break;
      default:
        shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies a shuffle choice to both copies of the playlist, redraws the button and saves the
   * choice under PLAYLIST_MODE. message is shown as a toast when it is non-empty; options menu
   * choices pass null and get no toast.
   */
  private void setPlaylistOrder(Playlist.PlaylistOrder order, String message)
  {
    if (this.playlist != null)
    {
      // Setting the mode does not reorder the items, so shuffle() is called explicitly for
      // SHUFFLE.
      this.playlist.shuffleMode = order;
      if (order == Playlist.PlaylistOrder.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist servicePlaylist;
    if (this.audioService != null)
      servicePlaylist = this.audioService.getPlaylist();
    else
      servicePlaylist = null;
    if (servicePlaylist != null)
    {
      servicePlaylist.shuffleMode = order;
      // The service's list is shuffled only when its order differs from the activity's. When both
      // fields hold the same object, the activity's shuffle already reordered it and the orders
      // match, so it is not shuffled twice.
      if ((order == Playlist.PlaylistOrder.SHUFFLE) && ((this.playlist != null) ? !servicePlaylist.hasSameOrder(this.playlist) : true))
        servicePlaylist.shuffle();
    }
    updateShuffleIndicator(order);
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", order.name());
        // commit returns only after the write has finished, unlike apply.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Colors the repeat button: the secondary color for OFF, the accent color with the single-repeat
   * icon for ONE_TRACK, and the accent color with the plain repeat icon for ALL_TRACKS.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null)
    {
      int color;
      switch (mode)
      {
      case OFF:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        color = this.secondaryColor;
        break;
      case ONE_TRACK:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        color = this.accentColor;
        break;
      case ALL_TRACKS:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
        color = this.accentColor;
        break;
      default:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Sets the repeat mode on the service, the activity's playlist and the button, then saves it
   * under REPEAT_MODE. A toast appears only for a non-empty message.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    // The service gets the mode directly, so the change applies even while it plays a playlist
    // object other than this.playlist.
    if (this.audioService != null)
      this.audioService.setRepeatMode(mode);
    if (this.playlist != null)
      this.playlist.repeatMode = mode;
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Builds an OK/Cancel dialog in which both buttons report to the same click listener, which
   * tells them apart by its which argument. Cancelling the dialog goes to the cancel listener
   * instead.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Shows pause only when playing is true and the service is playing this activity's playlist. In
   * every other case play is shown and pause hidden, so at most one of the two is visible. Both
   * buttons are looked up lazily and cached.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    int showPause;
    if ((playing) && (isPlayingThisPlaylist()))
      showPause = 1;
    else
      showPause = 0;
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      // The play and pause buttons swap places in the layout.
      if (showPause != 0)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (showPause != 0)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * True only when the cache service is bound, the name is non-empty and the file at the path the
   * service gives for that name exists on disk.
   */
  private boolean cachedFileExists(String fileName)
  {
    return (this.audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
      && (new File(this.audioCacheService.getItemPath(fileName)).exists());
  }

  /**
   * A uri equal to lastBadHtml counts as not new, so onPrepareDialog skips the stream fetch and
   * shows empty stream data. A null uri also returns false.
   */
  private boolean isNewHtml(String uri)
  {
    return (uri != null) && (!uri.equals(this.lastBadHtml));
  }

  /**
   * Explains the need and then opens the system screen where the user lets this package change
   * system settings. The screen is started with request code 50, and onActivityResult continues
   * into ensureStoragePermission with the pending values if access is then granted.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
          return;
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          // The package uri opens this app's own entry on the settings screen.
          intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.startActivityForResult(intent, 50);
          return;
        default:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
          return;
        }
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingRequestCode = -1;
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.pendingTrackIndex = -1;
      }
    });
  }

  /**
   * Gives newPlaylist to the service while keeping the service's place in it. If the service holds
   * a list that is not equal to the activity's and is not the same list as newPlaylist, the method
   * returns without touching the service. Otherwise the current index is kept, or found again by
   * item and then by uri. For example, the service reports index -1 while playing item X, which
   * sits at position 5 in newPlaylist, so newPlaylist's current index becomes 5.
   */
  private void mergePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.ensureInitialized();
        // When the service's list equals the activity's, no index search is done and only the
        // player state is copied.
        if (!servicePlaylist.isEqualTo(this.playlist))
        {
          if (!servicePlaylist.isSameAs(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is kept only while the item at that index is still the one being
          // played.
          if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(currentItem.uri);
            }
            else
            {
              index = -1;
            }
          }
          // An index that is not valid for newPlaylist, including -1, leaves its current index
          // unchanged.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The new list takes the service's playback state, which saveScrollPosition later stores
        // as playerState.
        newPlaylist.playerState = this.audioService.getState();
      }
      // Also reached when the service has no playlist at all, in which case newPlaylist is given
      // to it unchanged.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.resumePosition = 0;
    }
  }

  /**
   * Empty or null text shows nothing. Otherwise the single cached Toast gets the new text and is
   * shown.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(text);
        this.toast.show();
      }
    }
  }

  /**
   * Colors the player controls. A color of -1 means none was supplied: the toolbar theme's text
   * color becomes the accent, or the accent keeps its value when no toolbar theme is set. The
   * secondary color for the shuffle and repeat buttons is derived from the accent with that theme,
   * or equals the accent without one. onCreate calls this with -1, and onToolbarSwatchReady calls
   * it again.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        this.accentColor = color;
      }
    }
    else
    {
      this.accentColor = color;
    }
    // Reset first, so secondaryColor follows the accent even when there is no toolbar theme.
    this.secondaryColor = this.accentColor;
    int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0)
      this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.accentColor);
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null)
      playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null)
      pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    TextView titleLabel = (TextView)findViewById(R.id.track_title);
    if (titleLabel != null)
      titleLabel.setTextColor(this.accentColor);
    TextView currentTimeLabel = (TextView)findViewById(R.id.time_current);
    if (currentTimeLabel != null)
      currentTimeLabel.setTextColor(this.accentColor);
    ImageView prevView = (ImageView)findViewById(R.id.prev);
    if (prevView != null)
      prevView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView nextView = (ImageView)findViewById(R.id.next);
    if (nextView != null)
      nextView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleView != null)
      shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null)
      repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    TextView totalTimeLabel = (TextView)findViewById(R.id.time_total);
    if (totalTimeLabel != null)
      totalTimeLabel.setTextColor(this.accentColor);
  }

  /**
   * Checks each precondition in turn and shows a long toast for the first one that fails: external
   * storage mounted, a playlist, a valid track, not a live stream, and a phone for ringtones. When
   * all pass, SetRingtoneService receives the item, the playlist folder and the type. soundType
   * must be a type getSoundTypeName accepts, or the two toasts that name it throw.
   */
  private void setAsSound(int trackIndex, int soundType)
  {
    if (!isExternalStorageMounted())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (this.playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem item;
    // An out-of-range index gives null, which is reported as could-not-get-item instead of
    // throwing.
    if (this.playlist.isValidIndex(trackIndex))
      item = this.playlist.getItem(trackIndex);
    else
      item = null;
    if (item == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }
    if (item.type.isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      return;
    }
    // Only the ringtone type needs telephony. Notification and alarm sounds are allowed on
    // devices without a phone.
    if ((!hasPhoneService()) && (soundType == RingtoneManager.TYPE_RINGTONE))
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }
    // The outcome comes back as a RINGTONE_SET or ERROR local broadcast to SetRingtoneReceiver.
    Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", soundType);
    startService(intent);
  }

  private void setTotalTime(String time)
  {
    if (this.totalTimeView == null)
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    if (this.totalTimeView != null)
      this.totalTimeView.setText(time);
  }

  /**
   * Starts playback of one track. The activity's playlist index is set first in every case.
   * Playback itself needs an adapter row at that index and a service. The playlist is handed over,
   * the play action is started with TRACK_INDEX, and then either the UI is refreshed or, when not
   * yet bound, the same intent binds the service.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(index);
    AudioListAdapter adapter = (AudioListAdapter)this.recyclerView.getAdapter();
    // An index the adapter has no item for changes only the playlist's index and starts nothing.
    if (((adapter != null) ? adapter.getItem(index) : null) != null && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.resumePosition = 0;
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached title view makes updatePlaybackUi take the service's now-playing text
      // for the new track instead of keeping the old title.
      this.trackTitleView = null;
      // The start intent is reused for binding when not yet bound, and the UI is refreshed in
      // onServiceConnected instead.
      if (!this.serviceBound)
      {
        this.serviceBinding = true;
        bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }

  private void setCurrentTime(String time)
  {
    if (this.currentTimeView == null)
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null)
      this.currentTimeView.setText(time);
  }

  /**
   * Returns "audio_event". The callers here discard the result.
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display names,
   * and throws IllegalArgumentException for any other value.
   */
  private String getSoundTypeName(int soundType)
  {
    int nameId;
    if (soundType != RingtoneManager.TYPE_ALARM)
    {
      switch (soundType)
      {
      case RingtoneManager.TYPE_RINGTONE:
        nameId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        nameId = R.string.notification_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + soundType);
      }
    }
    else
    {
      nameId = R.string.alarm_sound;
    }
    return getString(nameId);
  }

  /**
   * statusText is recorded even when the label is missing, so the text survives in saved state and
   * the no_track comparisons elsewhere still see it.
   */
  private void setTrackTitle(String text)
  {
    this.statusText = text;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(text);
  }

  /**
   * Rebuilds the playlist from the app's track arrays through the playlist manager service. A
   * playlist built with the asset path and the current modes becomes the manager's current one,
   * then the EXPAND action receives the ids of the file, title, description and type arrays and
   * asks for a save afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
   * status arrives.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    // ownerClassName records this activity's class name on the playlist.
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.assetPath = "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec/playlist_6";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.order = getPlaylistOrder();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = getClass().getName();
    // The manager's current playlist is set before the service starts, so the EXPAND request finds
    // it there.
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_titles);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_descriptions);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    // The refresh spinner starts now, or when the menu is created if it does not exist yet.
    startRefreshing();
  }

  /**
   * Shows this.playlist in the list and may start auto-play. The adapter is created on first use
   * and afterwards only given the new playlist. Auto-play runs only when the service is stopped,
   * or is paused on another list, so a running session is not interrupted. For example,
   * autoPlayTrack 4 while the service plays another list leaves that playback alone and clears
   * autoPlayTrack.
   */
  private void refreshAdapter()
  {
    if (this.recyclerView == null)
      return;
    if (this.recyclerView.getAdapter() == null)
    {
      // The activity serves as context and as both the click and the menu listener, and the row
      // layout is specific to this screen.
      this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1577665423_206a7ce8a7_f1a0ed53ec));
    }
    else
    {
      AudioListAdapter adapter = (AudioListAdapter)this.recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(this.playlist);
    }
    // The saved scroll position is restored after the adapter holds the data.
    restoreScrollPosition();
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayTrack >= 0)
      {
        // isSameAs compares against the service's list, which may be null before the service has
        // one.
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist)))
          playTrack(this.autoPlayTrack);
        this.autoPlayTrack = -1;
      }
      else
      {
        // With neither auto-play nor needsRefresh there is nothing to start, and needsRefresh
        // stays false.
        if (!this.needsRefresh)
          return;
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist)))
          playTrack(0);
      }
      this.needsRefresh = false;
    }
  }

  /**
   * The file name is fixed, so every screen that uses this name reads and writes the same shuffle
   * and repeat modes.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * The saved mode comes first. getSavedRepeatMode falls back to OFF when nothing is stored, so
   * the playlist and service fallbacks apply only when getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode mode = getSavedRepeatMode();
    if (mode == null)
    {
      if (this.playlist != null)
        mode = this.playlist.repeatMode;
      else if (this.audioService != null)
        mode = this.audioService.getRepeatMode();
      else
        mode = Playlist.RepeatMode.OFF;
    }
    return mode;
  }

  /**
   * Same order of sources as getRepeatMode. An unset preference already yields SEQUENTIAL, so the
   * fallbacks apply only without preferences.
   */
  private Playlist.PlaylistOrder getPlaylistOrder()
  {
    Playlist.PlaylistOrder order = getSavedPlaylistOrder();
    if (order == null)
    {
      if (this.playlist != null)
        order = this.playlist.shuffleMode;
      else if (this.audioService != null)
        order = this.audioService.getShuffleMode();
      else
        order = Playlist.PlaylistOrder.SEQUENTIAL;
    }
    return order;
  }

  /**
   * A stored name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
   */
  private Playlist.RepeatMode getSavedRepeatMode()
  {
    SharedPreferences prefs = getPrefs();
    return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
  }

  /**
   * A stored name that is not a PlaylistOrder constant makes valueOf throw
   * IllegalArgumentException.
   */
  private Playlist.PlaylistOrder getSavedPlaylistOrder()
  {
    SharedPreferences prefs = getPrefs();
    return prefs != null ? Playlist.PlaylistOrder.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
  }

  /**
   * getPreferences uses a file belonging to this activity class, separate from getPrefs.
   * saveScrollPosition writes listIndex to it.
   */
  private void restoreScrollPosition()
  {
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      int listIndex = prefs.getInt("listIndex", 0);
      if (this.layoutManager != null)
        this.layoutManager.scrollToPosition(listIndex);
    }
  }

  /**
   * Stores the first fully visible row together with the playlist's player state and current
   * index.
   */
  private void saveScrollPosition()
  {
    if (this.layoutManager == null)
      return;
    int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
    // The layout manager returns -1 when no row is fully visible, and that is stored as 0.
    if (listIndex == -1)
      listIndex = 0;
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.playerState.name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  private void resetSeekBar()
  {
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setCurrentTime("0:00");
  }

  /**
   * True only with a service whose playlist isSameAs this activity's. Most playback UI updates and
   * the seek listener depend on it.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }

  /**
   * Before Android 6.0 (API 23) changing system settings needs no runtime grant, so this returns
   * true.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private boolean hasPhoneService()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager is treated as having a phone.
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Environment reports "mounted" only for storage that can be both read and written.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Shows refresh progress by expanding the refresh item's action view. If the menu has not been
   * created yet, the request is remembered in startProgressWhenReady and onCreateOptionsMenu
   * replays it.
   */
  private void startRefreshing()
  {
    boolean startWhenReady;
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      startWhenReady = false;
    }
    else
    {
      startWhenReady = true;
    }
    this.startProgressWhenReady = startWhenReady;
  }

  /**
   * Collapses the refresh action and drops any remembered request. It is called when expansion
   * finishes or fails, and in onStop.
   */
  private void stopRefreshing()
  {
    if (this.refreshMenuItem != null)
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    this.startProgressWhenReady = false;
  }

  /**
   * Brings the seek bar, time labels, title and play/pause buttons in line with the service. When
   * the service plays this playlist and its track is prepared, it sets the maximum, the position
   * and the total time and starts the one-second loop if playing. Otherwise everything is reset to
   * 0:00 and the no_track title, and blinking stops.
   */
  private void updatePlaybackUi()
  {
    // Looked up on every call, because onStop clears the cached seek bar.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar == null)
      return;
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      this.seekBar.setEnabled(true);
      // Before the track is prepared the duration is not set, so only the progress is cleared.
      if (this.audioService.isPrepared())
      {
        this.seekBar.setMax(this.audioService.getDuration());
        // The service's title is taken only when no title view is cached, no status is known, or
        // the status still reads no_track, so a title from a broadcast is not overwritten.
        if ((this.trackTitleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track))))
          setTrackTitle(this.audioService.getNowPlayingText());
        int position = this.audioService.getCurrentPosition();
        String currentTime;
        if (position != -1)
        {
          this.seekBar.setProgress(position);
          currentTime = TimeFormat.format(position);
        }
        else
        {
          this.seekBar.setProgress(0);
          currentTime = "0:00";
        }
        setCurrentTime(currentTime);
        int duration = this.audioService.getDuration();
        setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
        if (this.audioService.isPlaying())
          this.seekBar.postDelayed(this.progressRunnable, 1000L);
      }
      else
      {
        this.seekBar.setProgress(0);
      }
      // Replaced on every call. It seeks only for changes made by the user and only while this
      // playlist is playing, and the label follows the thumb either way.
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
        {
          if ((fromUser) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null))
          {
            if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist())
              Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.seekTo(progress);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime(TimeFormat.format(progress));
          }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar bar)
        {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar)
        {
        }
      });
      // The play/pause pair follows the service's own playing flag.
      updatePlayPauseButtons(this.audioService.isPlaying());
      return;
    }
    // Not playing this playlist: the bar is disabled so dragging cannot seek another screen's
    // track.
    this.seekBar.setEnabled(false);
    this.seekBar.setProgress(0);
    updatePlayPauseButtons(false);
    setCurrentTime("0:00");
    setTotalTime("0:00");
    setTrackTitle(getString(R.string.no_track));
    // stopBlink stops the blinking and leaves the time label visible.
    stopBlink();
    // The rows are redrawn so their state matches the reset controls.
    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }

  /**
   * Publishes the current playlist to the manager and asks it to write the JSON file. The
   * PLAYLIST_SAVED reply needs no action here.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.SAVE", null, this, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    // The manager's current playlist must be set before the SAVE request starts.
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  private void refreshModeIndicators()
  {
    updateShuffleIndicator(getPlaylistOrder());
    updateRepeatIndicator(getRepeatMode());
  }

  private void stopBlink()
  {
    if ((this.blinkController != null) && (this.currentTimeView != null))
    {
      this.blinkController.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The adapter calls this with the tapped row. Negative positions such as
   * RecyclerView.NO_POSITION are ignored, and each accepted tap is logged as an Audio Play event.
   */
  @Override
  public final void onTrackClick(int position)
  {
    if (position < 0)
      return;
    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
  }

  /**
   * Builds a track's context menu. The group id carries the action and the item id carries the
   * track position, and onContextItemSelected decodes them: 6 info, 1 ringtone, 2 notification, 3
   * alarm, 4 share. Info appears only when the item exists. Positions outside the playlist get no
   * menu entries.
   */
  @Override
  public final void onCreateTrackMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a phone, matching the check in setAsSound.
      if ((this.ringtoneMenuEnabled) && (hasPhoneService()))
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationMenuEnabled)
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmMenuEnabled)
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareMenuEnabled)
        menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  /**
   * Parent screen class names come from the activity_000_classes array.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  /**
   * Answered by the shared checker with the "material" key.
   */
  @Override
  protected boolean isParentReachable()
  {
    return parentReachability.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Code 50 is the return from the write-settings screen. If access is now granted and a request
   * is pending, the chain continues into the storage check; otherwise the pending request is
   * dropped. The base class is called for every code, 50 included.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((this.pendingRequestCode != -1) && (this.pendingTrackIndex != -1))
          ensureStoragePermission(this.pendingRequestCode, this.pendingTrackIndex);
      }
      else
      {
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Routes the control buttons by view id. A null view is ignored.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;
    int id = view.getId();
    if (id == R.id.play)
    {
      if (this.audioService != null)
      {
        // Play hands over this playlist and its current index, or 0 without a playlist, so
        // pressing play switches the service to this list even if it held another.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.resumePosition = 0;
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        // PLAYER_TYPE 0 is sent on each play and start intent in this class.
        intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
        startService(intent);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      }
    }
    else if (id == R.id.pause)
    {
      // Pause and stop go to the service as intents, and the UI changes when its STATE_CHANGED
      // broadcast arrives.
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.prev)
    {
      // When the service plays another list or none, previous and next only move this playlist's
      // index and redraw the rows, without starting playback.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Toggles between the two orders, with a toast naming the new state.
      if (getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL)
      {
        setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        return;
      }
      setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat)
    {
      // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
      Playlist.RepeatMode mode = getRepeatMode();
      switch (mode)
      {
      case OFF:
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        break;
      case ONE_TRACK:
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        break;
      case ALL_TRACKS:
        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
        break;
      default:
        break;
      }
    }
  }

  /**
   * Decodes the group id as the action and the item id as the track index, as onCreateTrackMenu
   * sets them. Item id -1 and unknown groups go to the base class. Every handled group returns
   * true, even when its checks stop it from acting.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int trackIndex = menuItem.getItemId();
    if (trackIndex == -1)
      return super.onContextItemSelected(menuItem);
    int group = menuItem.getGroupId();
    // Info opens the progress dialog, and onPrepareDialog then fetches the data for trackInfoItem.
    if (group == 6)
    {
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(trackIndex);
        if (item != null)
        {
          this.trackInfoItem = item;
          showDialog(3);
        }
      }
      return true;
    }
    switch (group)
    {
    // The sound groups first make sure system settings may be written, then check the storage
    // permission, carrying the group number as the request code through both steps.
    case 1:
      if (this.ringtoneMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(1, trackIndex);
        else
          requestWriteSettingsPermission(1, trackIndex);
      }
      break;
    case 2:
      if (this.notificationMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(2, trackIndex);
        else
          requestWriteSettingsPermission(2, trackIndex);
      }
      break;
    case 3:
      if (this.alarmMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(3, trackIndex);
        else
          requestWriteSettingsPermission(3, trackIndex);
      }
      break;
    // Share uses buildShareText, with the app-name text when that result is empty.
    case 4:
      if (this.shareMenuEnabled)
      {
        Intent intent = null;
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(trackIndex);
          if (item != null)
          {
            String shareText = buildShareText(item);
            String text = shareText.length() == 0 ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId)) : shareText;
            intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if (intent != null)
          startActivity(intent);
      }
      break;
    // Download, then play: the play intent is wrapped in a PendingIntent handed over with the
    // download request. It carries the track index, playlist id, the manager's action prefix, the
    // title, and a PendingIntent that reloads the saved playlist.
    case 11:
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(trackIndex);
        if ((item != null) && (item.isCacheable()) && (!item.type.isLiveStream()))
        {
          // Each PendingIntent gets its own request code from RequestCodeSource, so the system
          // does not treat PendingIntents that differ only in their extras as the same one.
          int requestCode = RequestCodeSource.next();
          Playlist currentPlaylist = this.playlist;
          String title = item.title;
          Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
          playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", trackIndex);
          playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
          if (currentPlaylist != null)
            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
          playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getActionPrefix());
          if ((title != null) && (!title.isEmpty()))
            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
          Intent loadIntent = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.createLoadIntent(this, "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
          // Flags of 0 create a new PendingIntent or return the existing match unchanged.
          playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
          PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
          if (autoplayIntent != null)
          {
            // With the cache service bound it is called directly. Otherwise the same request goes
            // out as a DOWNLOAD intent that starts the service.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.download(item.uri, false, true, autoplayIntent);
            }
            else
            {
              Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
              downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", autoplayIntent);
              startService(downloadIntent);
            }
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
          }
          else
          {
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }
      break;
    // Download only, with no auto-play, for cacheable items that are not live streams.
    case 12:
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(trackIndex);
        if ((item != null) && (item.isCacheable()) && (!item.type.isLiveStream()))
        {
          if (this.audioCacheService == null)
          {
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
            startService(intent);
          }
          else
          {
            this.audioCacheService.downloadItem(item.uri);
          }
        }
      }
      break;
    // Cancelling needs the bound cache service, and there is no intent fallback here.
    case 13:
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem item = this.playlist.getItem(trackIndex);
        if (item != null)
          this.audioCacheService.cancelDownload(item.uri);
      }
      break;
    // Both groups play the chosen track and log it.
    case 14:
    case 15:
      playTrack(trackIndex);
      getEventName();
      getActivityTitleForAnalytics();
      Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      break;
    // Pause and stop act only when the chosen track is the current one in the list the service is
    // playing.
    case 16:
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackIndex)))
      {
        this.audioService.resumePosition = 0;
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17:
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackIndex)))
      {
        this.audioService.resumePosition = 0;
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    // Restart from the beginning: the current track is sought to 0 and its stored progress is
    // reset. Any other track only has its stored progress reset, which needs the cache service.
    // Rows are redrawn only when something changed.
    case 18:
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean updateList = false;
        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackIndex)))
        {
          this.audioService.resumePosition = 0;
          this.audioService.setAutoResume(false);
          this.audioService.seekTo(0);
          if (this.audioCacheService != null)
            this.audioCacheService.setItemProgress(this.playlist.getUri(trackIndex), 0);
          updateList = true;
        }
        else if (this.audioCacheService != null)
        {
          this.audioCacheService.setItemProgress(this.playlist.getUri(trackIndex), 0);
          updateList = true;
        }
        if (updateList)
        {
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
      break;
    // Deletes the cached copy, directly or through a DELETE intent when the cache service is not
    // bound.
    case 19:
      if (this.playlist != null)
      {
        AudioItem item = this.playlist.getItem(trackIndex);
        if (item != null)
        {
          if (this.audioCacheService == null)
          {
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
            startService(intent);
          }
          else
          {
            this.audioCacheService.deleteItem(item.uri);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(menuItem);
    }
    return true;
  }

  /**
   * Sets up the controls, the list and the playlist. Saved state restores the info dialog fields
   * and the refresh flags. If the playlist manager is idle, an expandable playlist is loaded from
   * its saved file and a fixed one is built at once from the resource arrays. If the manager is
   * busy, its broadcast delivers the playlist later.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_activity_title);
    // The controls layout is inflated into the stub, and the stub is hidden if inflation yields
    // nothing.
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated layout's own id, which findViewById(R.id.music_controls) relies on
      // later.
      controlsStub.setInflatedId(View.NO_ID);
      // inflate replaces the stub with the controls, whose buttons are looked up just below.
      if (controlsStub.inflate() == null)
        controlsStub.setVisibility(View.GONE);
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
      prevButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
      shuffleButton.setOnClickListener(this);
    ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatButton != null)
      repeatButton.setOnClickListener(this);
    // playTrack, updatePlaybackUi and the receivers call recyclerView without a null check, so the
    // layout must contain this id.
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    // Resolved once and reused by the share fallback.
    if (this.appId == -1)
      this.appId = AppIdResolver.getAppId(this);
    boolean restoringTrackInfo;
    if (savedInstanceState != null)
    {
      // restoringTrackInfo becomes true when the info dialog was showing or a track-info fetch
      // was in progress. That restored state changes the load age below.
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      // The key spelling must match the one in onSaveInstanceState exactly.
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.trackInfoItem != null)
        restoringTrackInfo = true;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      // A saved title is shown at once, before the service connects.
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    if (intent != null)
    {
      // AutoPlayTrack is -1 when absent, and the value is consumed by whichever of
      // onServiceConnected or refreshAdapter first runs with both the service and the playlist
      // ready.
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.needsRefresh = false;
    // Only one load or expansion is started at a time. While the manager is busy, its broadcast
    // supplies the playlist instead.
    if (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // 86400000 ms is one day. 0 is passed when a track info dialog or fetch is being restored.
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        // Not expandable: the playlist comes straight from the resource arrays with the saved
        // modes and is shown at once.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec/playlist_6";
        Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_titles, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_descriptions, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types);
        resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceExpander.order = getPlaylistOrder();
        resourceExpander.repeatMode = getRepeatMode();
        resourceExpander.ownerClassName = getClass().getName();
        this.playlist = resourceExpander.build();
        refreshAdapter();
      }
    }
    else
    {
      // While the manager is busy, a fresh start still works out whether the list is expandable,
      // and a restored start keeps the saved flags.
      if (savedInstanceState == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
      // An expansion in progress shows the spinner now, and its completion broadcast stops it.
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isExpanding(this))
        startRefreshing();
    }
    // The volume keys control playback volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null)
      this.rotation = display.getRotation();
    // -1 makes applyThemeColors derive the colors from the toolbar theme until
    // onToolbarSwatchReady supplies one.
    applyThemeColors(-1);
  }

  /**
   * Creates the two managed dialogs: 2 is the track info dialog and 3 is the indeterminate
   * progress dialog shown while info is fetched. onPrepareDialog fills dialog 2 and starts the
   * fetch for dialog 3.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      // OK and cancel both clear showingTrackInfo, so saved state and onPrepareDialog see the
      // dialog as closed.
      dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = false;
        }
      }).create();
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling stops the running fetch and discards the dialog. Without a running task the
      // cancel does nothing more.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.metadataTask != null)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.metadataTask.cancel(true);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.metadataTask = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoItem = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
          }
        }
      });
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Inflates the options menu. The share item is forced into the toolbar with its icon, and the
   * refresh item stays only when needRefreshAction is set.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // Keeping the item lets startRefreshing expand it, and a spinner requested before the menu
    // existed starts now.
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.startProgressWhenReady)
        startRefreshing();
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Stops the blink and cancels any info fetch, interrupting its thread, before the base class
   * destroys the activity. The service reference is dropped last.
   */
  @Override
  public void onDestroy()
  {
    this.blinkController.stop();
    if (this.metadataTask != null)
    {
      this.metadataTask.cancel(true);
      this.metadataTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    super.onDestroy();
  }

  /**
   * Handles the toolbar menu. handled set to 1 returns true, and 0 passes the item on to the base
   * class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    int handled;
    switch (menuItem.getItemId())
    {
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = 1;
      break;
    case R.id.refresh:
      // The scroll position is saved before the list is rebuilt, so refreshAdapter can return to
      // it.
      saveScrollPosition();
      expandPlaylist();
      getEventName();
      getActivityTitleForAnalytics();
      Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      handled = 1;
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = 1;
        break;
      }
      handled = 0;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = 1;
        break;
      }
      handled = 0;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = 1;
        break;
      }
      handled = 0;
      break;
    // Share prefers the service's now-playing text when a track is prepared, adding the uri of
    // remote items. Otherwise the current item of this playlist is described, and empty text falls
    // back to the app name. For example, now-playing Song from a remote item gives the
    // listening_to text for Song, a space, and the uri.
    case R.id.share:
      String text = "";
      if ((this.audioService != null) && (this.audioService.isPrepared()))
      {
        String nowPlaying = this.audioService.getNowPlayingText();
        if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track))))
          text = getString(R.string.listening_to, nowPlaying);
        AudioItem item = this.audioService.getCurrentItem();
        if ((item != null) && (item.isRemote()))
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        text = buildShareText(this.playlist.getCurrentItem());
      }
      String shareText = text.length() == 0 ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId)) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      startActivity(intent);
      handled = 1;
      break;
    // The shuffle choices set handled to 0, so the returned result comes from the base class.
    case R.id.shuffle_mode_off:
      setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, null);
      handled = 0;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, null);
      handled = 0;
      break;
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      handled = 1;
      break;
    default:
      handled = 0;
      break;
    }
    return (handled != 0) || (super.onOptionsItemSelected(menuItem));
  }

  /**
   * The scroll position is saved on every pause so a refresh or later start can return to it.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    saveScrollPosition();
    this.retainingInstance = false;
  }

  /**
   * Fills dialog 2 from the trackInfo fields and starts the data fetch for dialog 3. Each info
   * section, made of a heading, a divider line and a text, appears only when its string is
   * non-empty.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // The dialog is filled only while showingTrackInfo is set and its view has been inflated.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
          titleText.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The saved offset is applied in a posted runnable, so it runs after the dialog has
            // laid out the description text.
            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY);
                }
              });
            return;
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
        return;
      }
    }
    else if (id == 3)
    {
      // Chooses the fetch by item type. Live streams ask the stream for metadata unless their uri
      // matches lastBadHtml. Assets read tags through an asset file descriptor, and other items
      // read tags from their uri. Each result reaches showTrackInfo or the listener below, and
      // both replace dialog 3 with dialog 2.
      final AudioItem item = this.trackInfoItem;
      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          // A uri equal to lastBadHtml skips the fetch and shows the dialog with empty stream
          // data.
          if (isNewHtml(item.uri))
          {
            this.trackInfoItem = item;
            StreamMetadataTask.Listener listener = new StreamMetadataTask.Listener()
            {
              @Override
              public void onMetadataLoaded(StreamMetadata metadata)
              {
                Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showTrackInfo(item, metadata);
              }
            };
            // metadataTask is kept so the dialog's cancel listener and onDestroy can stop it.
            StreamMetadataTask streamTask = new StreamMetadataTask(listener);
            this.metadataTask = streamTask;
            streamTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, StreamMetadata.empty());
          return;
        }
        this.trackInfoItem = item;
        // On success the tag title is used when non-empty, otherwise the playlist title. Artist,
        // album and year come from the tags, the stream section is emptied, and the description
        // comes from the playlist item.
        TrackInfoListener infoListener = new TrackInfoListener()
        {
          @Override
          public void onTrackInfo(TrackInfo info)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.metadataTask = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoItem = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoTitle = (info.title != null) && (info.title.length() > 0) ? info.title : item.title;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoArtist = info.artist;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoAlbum = info.album;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoYear = info.year;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoShoutcast = "";
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoDescription = item.description;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY = 0;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = true;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showDialog(2);
          }
        };
        // Asset items are opened from the app's assets and need the playlist folder to build the
        // path.
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(infoListener);
          this.metadataTask = assetTask;
          try
          {
            String fileName = item.uri;
            String folder = this.playlist != null ? this.playlist.folder : null;
            // An empty or absent folder means the uri is the asset path itself. For example,
            // folder sounds and uri a.mp3 give sounds/a.mp3.
            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
            // openFd can throw IOException, and the catch below then shows the dialog with empty
            // data.
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            return;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            this.metadataTask = null;
            this.trackInfoItem = null;
            if (this.handler != null)
              this.handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showTrackInfo(item, StreamMetadata.empty());
                }
              });
            return;
          }
        }
        // Any other non-stream item reads its tags from its uri.
        LocalInfoTask fileTask = new LocalInfoTask(infoListener);
        this.metadataTask = fileTask;
        fileTask.execute(new String[] { item.uri });
        return;
      }
      // No item to fetch, so the progress dialog is removed. Posting delays this until the dialog
      // has been shown.
      if (this.handler != null)
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
          }
        });
    }
  }

  /**
   * Each time the menu opens, checks the submenu entries that match the current shuffle and repeat
   * modes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        MenuItem shuffleChoice = shuffleMenu.findItem(getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (shuffleChoice != null)
          shuffleChoice.setChecked(true);
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        Playlist.RepeatMode mode = getRepeatMode();
        int repeatChoiceId = R.id.repeat_mode_off;
        switch (mode)
        {
        case ONE_TRACK:
          repeatChoiceId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          repeatChoiceId = R.id.repeat_mode_all;
          break;
        default:
          break;
        }
        MenuItem repeatChoice = repeatMenu.findItem(repeatChoiceId);
        if (repeatChoice != null)
          repeatChoice.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Codes 1, 2 and 3 match ensureStoragePermission and map to sound types 1, 2 and 4. Pending
    // values are cleared whatever the outcome.
    switch (requestCode)
    {
    case 1:
      // An empty grantResults array counts as denied.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * When the activity returns from the background with an expandable list, the ads are refreshed
   * and the manager's status decides the next step. An EXPANDED playlist is expanded again and a
   * SAVED one is reloaded with the one-day age. Any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      AdHelper.refresh();
      PlaylistStatus status = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  /**
   * Marks that the instance is being kept across a configuration change, and onPause resets the
   * flag.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Saves the info dialog state and refresh flags that onCreate reads back. The key names must
   * stay identical to those in onCreate.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Present only while a fetch is in progress. onCreate then treats the start as a restore and
    // loads the playlist with age 0.
    if (this.trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        // The scroll offset is read from the live dialog view.
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds both services and registers the three local receivers, each only if that has not been
   * done yet, and onStop undoes all of it. updatePlaybackUi at the end matches the controls to
   * whatever service reference is held, or shows the empty state before the first connection.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    // serviceBinding prevents a second bind while one is pending.
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      // The START intent is used only to bind, so nothing here keeps the service running once this
      // activity unbinds.
      Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
      bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on each start. cacheBound turns true only once its connection
    // arrives.
    if (!this.cacheBound)
      bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    if (this.audioServiceReceiver == null)
    {
      // All five AudioService actions go to one receiver, which ignores them unless this playlist
      // is playing.
      IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null)
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null)
        this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null)
        this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
    }
    // Runs before the service connects, so the controls first show the current state or the empty
    // state.
    updatePlaybackUi();
  }

  /**
   * Releases everything onStart acquired. An expandable playlist is saved first unless the manager
   * is already saving or expanding. Then the cache sync is cancelled, the services unbound, the
   * receivers unregistered, the cached views dropped and the spinner stopped.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    // Skipped while the manager is saving or expanding, so a second request is not queued behind
    // the running one.
    if ((this.playlistExpandable) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.playerConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }
    if (this.cacheBound)
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
    }
    if (this.audioServiceReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // The cached title view and seek bar are dropped, so setTrackTitle and updatePlaybackUi look
    // them up again after a restart.
    this.trackTitleView = null;
    this.seekBar = null;
    stopRefreshing();
  }

  /**
   * A swatch of -1 means none was found, and the controls keep their background. themeColor goes
   * to applyThemeColors in either case.
   */
  @Override
  protected void onToolbarSwatchReady(int swatch, int themeColor)
  {
    if (swatch != -1)
    {
      this.toolbarColor = swatch;
      LinearLayout controlsBar = (LinearLayout)findViewById(R.id.music_controls);
      if (controlsBar != null)
        controlsBar.setBackgroundColor(this.toolbarColor);
    }
    applyThemeColors(themeColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  /**
   * Uses the audio_main layout, which must contain the recycler, the controls stub and the seek
   * bar ids used above.
   */
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  /**
   * Background pass that brings the cache service's record for every playlist item in line with
   * the files on disk and the current playback, and returns whether anything changed so the list
   * is redrawn once. It reads owner's fields from the background thread. isCancelled is checked
   * before every item, so cancelling in onStop ends the loop early.
   */
  final class CacheSyncTask extends AsyncTask
  {
    /**
     * Must be set before execute.
     */
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec owner;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist ownerPlaylist = this.owner.playlist;
      boolean changed = false;
      if ((ownerPlaylist != null) && (this.owner.audioCacheService != null))
      {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (this.owner.audioService != null)
        {
          // When the service plays another list, playingThisList is false. That alone marks
          // PLAYING and STREAMING rows STOPPED and skips the current-item block below.
          boolean playingThisList = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
          AudioItem currentItem = playingThisList ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
          int count = this.owner.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = this.owner.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrent = item.isSameAs(currentItem);
              if (this.owner.audioCacheService.isItemDownloaded(uri))
              {
                CacheItem cacheItem = this.owner.audioCacheService.getCacheItem(uri);
                // A flagged row loses its flag when caching is off or its file is gone.
                if (cacheItem.cached)
                {
                  if (!((cacheEnabled) && (this.owner.cachedFileExists(cacheItem.fileName))))
                  {
                    this.owner.audioCacheService.setItemFlag(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  // A downloaded but unflagged row gets the flag when caching is on and the file
                  // exists; otherwise it is reset to NONE.
                  if ((cacheEnabled) && (this.owner.cachedFileExists(cacheItem.fileName)))
                    this.owner.audioCacheService.setItemFlag(uri, true);
                  else
                    this.owner.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  changed = true;
                }
                // state is read from the CacheItem fetched above, so status changes made earlier
                // in this pass are not reflected here.
                CacheItem.CacheState state = cacheItem.state;
                // Queued rows start downloading only when auto-download is on and the item can be
                // cached and is not a live stream.
                if ((autoDownload) && (state == CacheItem.CacheState.QUEUED))
                {
                  if ((item.isCacheable()) && (!item.type.isLiveStream()))
                    this.owner.audioCacheService.downloadItem(item.uri);
                }
                else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!playingThisList) || (!isCurrent)))
                {
                  this.owner.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current item's row mirrors the service: STREAMING or PLAYING while playing,
              // PAUSED while paused.
              if ((playingThisList) && (isCurrent))
              {
                AudioCacheService cacheService;
                CacheItem.CacheState state;
                if (this.owner.audioService.isPlaying())
                {
                  if (this.owner.audioService.isStreaming())
                  {
                    cacheService = this.owner.audioCacheService;
                    state = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    cacheService = this.owner.audioCacheService;
                    state = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  // A stopped service leaves the current row untouched and does not count as a
                  // change.
                  if (!this.owner.audioService.isPaused())
                    continue;
                  cacheService = this.owner.audioCacheService;
                  state = CacheItem.CacheState.PAUSED;
                }
                cacheService.setItemStatus(uri, state);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without a bound player only the cache flags are reconciled, and play states are left
          // as they are.
          int count = this.owner.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = this.owner.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              if (this.owner.audioCacheService.isItemDownloaded(uri))
              {
                CacheItem cacheItem = this.owner.audioCacheService.getCacheItem(uri);
                if (cacheItem.cached)
                {
                  if ((cacheEnabled) && (this.owner.cachedFileExists(cacheItem.fileName)))
                    continue;
                  this.owner.audioCacheService.setItemFlag(uri, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                    continue;
                  if ((cacheEnabled) && (this.owner.cachedFileExists(cacheItem.fileName)))
                    this.owner.audioCacheService.setItemFlag(uri, true);
                  else
                    this.owner.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (this.owner.playlist != null)
      {
        AudioCacheService cacheService = this.owner.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    /**
     * Redraws the list only when the pass changed something and was not cancelled.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean)result;
      if ((!isCancelled()) && (changed) && (this.owner.recyclerView != null))
      {
        RecyclerView.Adapter adapter = this.owner.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    public AudioCacheServiceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  /**
   * Receives AudioService's local broadcasts while the activity is started, between onStart and
   * onStop.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public AudioServiceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // Every broadcast is ignored unless the service is playing this activity's playlist.
      if (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist())
        return;
      if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
        // The STATE extra must name a PlaybackState constant for valueOf.
        switch (AudioService.PlaybackState.valueOf(state))
        {
        case Preparing:
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null)
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getNowPlayingText());
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlayPauseButtons(true);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopBlink();
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar != null)
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(0);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime("0:00");
          break;
        // Stopped clears a real title but leaves the no_track text as it is.
        case Stopped:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.resetSeekBar();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlayPauseButtons(false);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopBlink();
          if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText.equals(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getString(R.string.no_track))))
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle("");
          break;
        case Playing:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlaybackUi();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlayPauseButtons(true);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopBlink();
          break;
        // Paused starts the blinking time label. Preparing, Playing and Stopped each stop it.
        case Paused:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlayPauseButtons(false);
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController != null)
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController.start();
          break;
        default:
          break;
        }
        // The rows are redrawn after every state change.
        RecyclerView.Adapter adapter = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
        return;
      }
      // The service pushes positions here in addition to the one-second loop, for example after a
      // seek.
      if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar != null)
        {
          int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(position);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime(TimeFormat.format(position));
        }
        return;
      }
      // Empty text becomes no_track. While stopped, new text is blanked unless the label already
      // shows no_track.
      if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
        if ((text != null) && (text.length() != 0))
        {
          if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText.equals(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getString(R.string.no_track))))
            text = "";
        }
        else
        {
          text = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getString(R.string.no_track);
        }
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle(text);
        return;
      }
      // TRACK_CHANGED fails this test and does nothing here. Only ERROR shows its message as the
      // title.
      if ((!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) && ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)))
      {
        String message = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
        if (message != null)
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle(message);
      }
    }
  }

  /**
   * Receives the playlist manager's results and installs them. LOADED and EXPANDED replace
   * this.playlist with the manager's current playlist, reapply the saved modes, merge it into the
   * service and redraw.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public PlaylistManagerReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean pushToService = true;
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before this.playlist changes. The loaded list is pushed to the service only when
        // a service is bound and its playlist is missing or the same list as the old one, so a
        // service playing another screen's list keeps that list.
        if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService == null) || ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist() != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist().isSameAs(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist))))
          pushToService = false;
        Playlist.RepeatMode repeatMode = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getRepeatMode();
        Playlist.PlaylistOrder order = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getPlaylistOrder();
        Playlist loadedPlaylist = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          // The saved shuffle and repeat modes override whatever the loaded file held.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = loadedPlaylist;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.repeatMode = repeatMode;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.shuffleMode = order;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mergePlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshAdapter();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
          // The loaded playlist, with the applied modes, is written back to the file at once.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.savePlaylist();
          if (pushToService)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setPlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
          }
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlaybackUi();
          if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist()) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getState() == AudioService.PlaybackState.Paused) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController != null))
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController.start();
        }
        return;
      }
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // Nothing was loaded, so the playlist is rebuilt from the resource arrays.
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.expandPlaylist();
        return;
      }
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService == null) || ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist() != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist().isSameAs(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist))))
          pushToService = false;
        Playlist.RepeatMode repeatMode = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getRepeatMode();
        Playlist.PlaylistOrder order = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getPlaylistOrder();
        Playlist expandedPlaylist = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = expandedPlaylist;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.repeatMode = repeatMode;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.shuffleMode = order;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mergePlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshAdapter();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
          if (pushToService)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setPlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
          }
        }
        // Stops the spinner even when the manager had no playlist to hand over.
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopRefreshing();
        return;
      }
      // PLAYLIST_SAVED needs no action. Of the error statuses only ERROR_EXPANDING ends the
      // spinner, and STATUS must name a PlaylistStatus constant for valueOf.
      if ((!"com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
          case ERROR_EXPANDING:
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopRefreshing();
            break;
          default:
            break;
          }
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public SetRingtoneReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action))
        "com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action);
    }
  }
}
