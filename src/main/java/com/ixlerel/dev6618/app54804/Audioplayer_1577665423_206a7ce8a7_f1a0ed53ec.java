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

public class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec extends AndromoActivity
  implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener
{
  private static boolean sEnabled = true;
  private static ParentReachabilityChecker parentReachability = new ParentReachabilityChecker();
  private final Handler handler = new Handler();
  AudioItem trackInfoItem;
  MetadataTask metadataTask;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  boolean showingTrackInfo;
  int appId = -1;
  volatile String lastBadHtml;
  private int toolbarColor;
  private Playlist playlist;
  private int accentColor = -536870913;
  private int secondaryColor = -536870913;
  private boolean playlistExpandable;
  private boolean needsRefresh;
  private boolean startProgressWhenReady;
  private boolean needRefreshAction;
  private boolean retainingInstance;
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private String statusText;
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  private boolean blinkVisible = false;
  private AudioService audioService;
  private MediaInfoHolder mediaInfo;
  private View trackInfoView;
  protected LinearLayoutManager layoutManager;
  private Toast toast = null;
  private MenuItem refreshMenuItem;
  private int autoPlayTrack = -1;
  private int rotation = -1;
  private AudioCacheService audioCacheService;
  private boolean cacheBound;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private TextView totalTimeView;
  private SeekBar seekBar;
  protected RecyclerView recyclerView;
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private LocalBroadcastManager localBroadcastManager;
  private CacheSyncTask cacheSyncTask;
  private PlayerType playerType = PlayerType.STREAM;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The service instance comes from the binder's reference. Every later use checks it for null
      // because the reference may be empty.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService = ((AudioService)((ServiceBinder)binder).serviceRef.get());
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.serviceBound = true;
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlaybackUi();
      // Reconnecting while this playlist is paused restarts the blinking time label, matching what
      // the Paused broadcast does.
      if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist()) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getState() == AudioService.PlaybackState.Paused) && 
        (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController != null))
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController.start();
      if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null))
      {
        Playlist localPlaylist = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist();
        // If the service already holds a non-empty playlist with the same id, the activity adopts
        // the service's copy so its current index and state win. If the ids differ, the service
        // keeps playing its own list untouched.
        if ((localPlaylist != null) && (localPlaylist.size() != 0))
        {
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.isSameAs(localPlaylist))
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = localPlaylist;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setAutoResume(false);
            AudioListAdapter localAudioListAdapter = (AudioListAdapter)Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.recyclerView.getAdapter();
            if (localAudioListAdapter != null)
              localAudioListAdapter.setPlaylist(localPlaylist);
          }
        }
        else
        {
          // The service has no playlist or an empty one, so it is given this activity's list. The
          // resume position is reset so playback does not pick up a stale offset.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setPlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setAutoResume(false);
        }
        // A track index passed in the launch intent takes priority over a pending refresh. It is
        // cleared after use so a later rebind does not start it again.
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack >= 0)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playTrack(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.autoPlayTrack = -1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh = false;
        }
        else if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh)
        {
          // A pending refresh with no explicit track starts from the first item.
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playTrack(0);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.needsRefresh = false;
        }
      }
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.serviceBound = false;
    }
  };
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).serviceRef.get());
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheBound = true;
      // The active cache file is set before the per-activity cache file is merged in, so merged
      // entries land in the shared file.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService.setActiveFile("audio_cache.dat");
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_cache.dat");
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask = new CacheSyncTask();
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask.owner = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this;
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // The cached media info is dropped together with the cache binding, so nothing reads it
      // after the service goes away.
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.cacheBound = false;
      Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mediaInfo = null;
    }
  };
  // Toggles the current time label while playback is paused
  private BlinkController blinkController = new BlinkController(new Runnable()
  {
    @Override
    public final void run()
    {
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView != null)
      {
        TextView localTextView;
        int i;
        // Alternates between VISIBLE and INVISIBLE. INVISIBLE keeps the label's space, so
        // the layout does not jump while blinking.
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible)
        {
          localTextView = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView;
          i = View.VISIBLE;
        }
        else
        {
          localTextView = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.currentTimeView;
          i = View.INVISIBLE;
        }
        localTextView.setVisibility(i);
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible = !Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkVisible;
      }
    }
  });
  private Runnable progressRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null)
      {
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar != null)
        {
          int i = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getCurrentPosition();
          // A position of -1 means the player cannot report one. The bar still receives -1, but
          // the label shows 0:00.
          if (i != -1)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(i);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime(TimeFormat.format(i));
          }
          else
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(i);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime("0:00");
          }
          // Reschedules itself once a second only while playing. The loop ends on its own after
          // pause or stop and restarts from updatePlaybackUi.
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.isPlaying())
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.postDelayed(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.progressRunnable, 1000L);
        }
      }
    }
  };

  /**
   * Builds the share sentence for one item. With title, artist and year set it gives "Title
   * (Artist, 1999)". With album added it gives "Title (Artist, Album, 1999)". With no extras the
   * title stands alone.
   */
  private String buildShareText(AudioItem item)
  {
    String str1 = "";
    if (item != null)
    {
      String str2 = item.title;
      if ((str2 != null) && (str2.length() > 0))
      {
        String str3 = item.artist;
        String str4 = item.album;
        String str5 = item.year;
        boolean bool1 = (str3 != null) && (str3.length() > 0);
        boolean bool2 = (str4 != null) && (str4.length() > 0);
        boolean bool3 = (str5 != null) && (str5.length() > 0);
        if ((bool1) || (bool2) || (bool3))
        {
          String str = str2 + " (";
          if (bool1)
          {
            str = str + str3;
            if (bool2)
              str = str + ", " + str4;
            if (bool3)
              str = str + ", " + str5;
          }
          else if (bool2)
          {
            str = str + str4;
            if (bool3)
              str = str + ", " + str5;
          }
          else if (bool3)
          {
            str = str + str5;
          }
          str2 = str + ")";
        }
        // The item's uri is appended after a space only when the item is shareable.
        if (item.isRemote())
          str1 = (str2.length() > 0 ? str2 + " " : str2) + item.uri;
        else
          str1 = str2;
      }
      else
      {
        // When there is no title, the bare uri is used instead. If the uri is empty too, the inner
        // text stays "".
        String str6 = item.uri;
        if ((str6 != null) && (str6.length() > 0))
          str1 = item.uri;
      }
    }
    // The result is always wrapped in the listening_to string, even when the inner text is empty.
    return getString(R.string.listening_to, str1);
  }

  /**
   * The request code (1, 2 or 3) and track index are stored first so that the permission callback
   * and onActivityResult can finish the job. Every exit path resets both to -1.
   */
  private void ensureStoragePermission(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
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
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist. The result arrives as a
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.LOAD", null, this, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(localIntent);
  }

  /**
   * Can be called from a metadata task callback, so the dialog work is posted to the handler. The
   * progress dialog (3) is removed before the info dialog (2) is shown.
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
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackInfo(item, metadata);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY = 0;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = true;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showDialog(2);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isNewHtml(item.uri);
        }
      });
  }

  private void setTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    String str1;
    // Metadata lines are shown only for real metadata. Both null and the shared empty() instance
    // fall back to the item's own title with no stream block.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String str2 = System.getProperty("line.separator");
      // Example of the combined title: "Station", a blank line, then "Song". The song title is
      // added only when it is non-empty.
      this.trackInfoTitle = (metadata.getSongTitle().length() > 0 ? item.title + str2 + str2 + metadata.getSongTitle() : item.title);
      // A status of 0 shows as offline; any other value shows as online.
      str1 = new StringBuilder()
        .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(str2)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(str2)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(str2)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(str2)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
    }
    else
    {
      this.trackInfoTitle = item.title;
      str1 = "";
    }
    this.trackInfoShoutcast = str1;
    // Artist, album and year are cleared so that values from an earlier file track do not show for
    // a stream.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }

  private void updateShuffleIndicator(Playlist.PlaylistOrder order)
  {
    ImageButton localImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (localImageButton != null)
    {
      int i;
      // SHUFFLE keeps the current drawable and only recolours it with the accent colour.
      // SEQUENTIAL and unknown values reset the icon and use the secondary colour.
      switch (order)
      {
      case SEQUENTIAL:
        localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        i = this.secondaryColor;
        break;
      case SHUFFLE:
        i = this.accentColor;
        break;
      default:
        localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        localImageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      localImageButton.setColorFilter(i, PorterDuff.Mode.SRC_IN);
    }
  }

  private void setPlaylistOrder(Playlist.PlaylistOrder order, String message)
  {
    if (this.playlist != null)
    {
      this.playlist.shuffleMode = order;
      // Reshuffles the activity's copy every time shuffle is chosen.
      if (order == Playlist.PlaylistOrder.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist localPlaylist;
    if (this.audioService != null)
      localPlaylist = this.audioService.getPlaylist();
    else
      localPlaylist = null;
    if (localPlaylist != null)
    {
      localPlaylist.shuffleMode = order;
      // The service's playlist is reshuffled only when its order does not already match the
      // activity's list. This keeps the two copies in the same sequence when they are the same
      // object or already aligned.
      if ((order == Playlist.PlaylistOrder.SHUFFLE) && ((this.playlist != null) ? !localPlaylist.hasSameOrder(this.playlist) : true))
        localPlaylist.shuffle();
    }
    updateShuffleIndicator(order);
    SharedPreferences localSharedPreferences = getPrefs();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        // Stored by enum name. getSavedPlaylistOrder reads it back with valueOf, so renaming an
        // enum constant breaks saved values.
        localEditor.putString("PLAYLIST_MODE", order.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null)
    {
      int i;
      switch (mode)
      {
      case OFF:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        i = this.secondaryColor;
        break;
      case ONE_TRACK:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        i = this.accentColor;
        break;
      case ALL_TRACKS:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        // This colour filter is replaced at the end of the method by the accent-colour filter.
        localImageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
        i = this.accentColor;
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        localImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      localImageView.setColorFilter(i, PorterDuff.Mode.SRC_IN);
    }
  }

  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(mode);
    if (this.playlist != null)
      this.playlist.repeatMode = mode;
    updateRepeatIndicator(mode);
    SharedPreferences localSharedPreferences = getPrefs();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", mode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  private void updatePlayPauseButtons(boolean playing)
  {
    int i;
    // The pause button shows only when playback is running and the running playlist is this
    // activity's. A different playlist playing still shows the play button.
    if ((playing) && (isPlayingThisPlaylist()))
      i = 1;
    else
      i = 0;
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      // The play and pause buttons swap places in the layout.
      if (i != 0)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (i != 0)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }

  private boolean cachedFileExists(String fileName)
  {
    // Returns false when the cache service is unbound or the name is empty, rather than probing a
    // file path.
    return (this.audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
      && (new File(this.audioCacheService.getItemPath(fileName)).exists());
  }

  /**
   * A uri equal to lastBadHtml is treated as not new, so its metadata fetch is skipped and empty
   * metadata is shown.
   */
  private boolean isNewHtml(String uri)
  {
    return (uri != null) && (!uri.equals(this.lastBadHtml));
  }

  /**
   * Used when the app cannot change system settings. The positive button opens the system screen
   * with request code 50, and onActivityResult resumes the pending request from there.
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
          Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          localIntent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.startActivityForResult(localIntent, 50);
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
   * Hands a freshly loaded playlist to the service while keeping the track that is currently
   * playing.
   */
  private void mergePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        Playlist.ensureInitialized();
        // When the ids differ the method returns early, and the service keeps its unrelated
        // playlist.
        if (!localPlaylist.isEqualTo(this.playlist))
        {
          if (!localPlaylist.isSameAs(newPlaylist))
            return;
          int i = localPlaylist.getCurrentIndex();
          // If the service's index is unset or points at a different track than the one playing,
          // the playing item is looked up in the new list, first as an item and then by its uri
          // alone.
          if ((i == -1) || (!AudioItem.areSame(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = newPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = newPlaylist.indexOfUri(localAudioItem.uri);
            }
            else
            {
              i = -1;
            }
          }
          // An index the new list does not contain is ignored, and the list keeps its own current
          // index.
          if (newPlaylist.isValidIndex(i))
            newPlaylist.setCurrentIndex(i);
        }
        // Copies the live player state so the list shows the right play or pause status after the
        // swap.
        newPlaylist.playerState = this.audioService.getState();
      }
      // Reached even when the service had no playlist, so a null service playlist is simply
      // replaced.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.resumePosition = 0;
    }
  }

  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      // A single Toast is reused so that rapid messages replace each other instead of queuing.
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(text);
        this.toast.show();
      }
    }
  }

  private void applyThemeColors(int color)
  {
    // -1 means no colour was supplied. The accent colour is then taken from the toolbar theme's
    // text colour. If the theme attribute is missing, the existing accent colour stays.
    if (color == -1)
    {
      int i = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (i != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, i));
        this.accentColor = color;
      }
    }
    else
    {
      this.accentColor = color;
    }
    this.secondaryColor = this.accentColor;
    int j = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    // Without a toolbar theme, the secondary colour equals the accent colour.
    if (j != 0)
      this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, j), this.accentColor);
    ImageView localImageView1 = (ImageView)findViewById(R.id.play);
    if (localImageView1 != null)
      localImageView1.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView localImageView2 = (ImageView)findViewById(R.id.pause);
    if (localImageView2 != null)
      localImageView2.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    TextView localTextView1 = (TextView)findViewById(R.id.track_title);
    if (localTextView1 != null)
      localTextView1.setTextColor(this.accentColor);
    TextView localTextView2 = (TextView)findViewById(R.id.time_current);
    if (localTextView2 != null)
      localTextView2.setTextColor(this.accentColor);
    ImageView localImageView3 = (ImageView)findViewById(R.id.prev);
    if (localImageView3 != null)
      localImageView3.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView localImageView4 = (ImageView)findViewById(R.id.next);
    if (localImageView4 != null)
      localImageView4.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
    ImageView localImageView5 = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView5 != null)
      localImageView5.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    ImageView localImageView6 = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView6 != null)
      localImageView6.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    TextView localTextView3 = (TextView)findViewById(R.id.time_total);
    if (localTextView3 != null)
      localTextView3.setTextColor(this.accentColor);
  }

  /**
   * Checks run in this order: storage mounted, playlist present, valid index, not a live stream,
   * and phone service for ringtones. Each failure shows its own toast and starts nothing.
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
    AudioItem localAudioItem;
    if (this.playlist.isValidIndex(trackIndex))
      localAudioItem = this.playlist.getItem(trackIndex);
    else
      localAudioItem = null;
    if (localAudioItem == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }
    if (localAudioItem.type.isLiveStream())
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
    Intent localIntent = new Intent(this, SetRingtoneService.class);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", localAudioItem);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", soundType);
    startService(localIntent);
  }

  private void setTotalTime(String time)
  {
    if (this.totalTimeView == null)
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    if (this.totalTimeView != null)
      this.totalTimeView.setText(time);
  }

  /**
   * The current index is set even when the adapter has no row at that index. In that case the
   * service is not told to play.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(index);
    AudioListAdapter localAudioListAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
    if (((localAudioListAdapter != null) ? (AudioItem)localAudioListAdapter.getItem(index) : null) != null && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.resumePosition = 0;
      this.audioService.setAutoResume(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
      startService(localIntent);
      // Clearing the cached title view makes updatePlaybackUi treat the title as unset and show
      // the new now-playing text.
      this.trackTitleView = null;
      // The start intent is reused for binding when not yet bound, and the UI is refreshed in
      // onServiceConnected instead.
      if (!this.serviceBound)
      {
        this.serviceBinding = true;
        bindService(localIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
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

  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Only types 1, 2 and 4 are valid. Any other value throws IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType)
  {
    int i;
    if (soundType != RingtoneManager.TYPE_ALARM)
    {
      switch (soundType)
      {
      case RingtoneManager.TYPE_RINGTONE:
        i = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        i = R.string.notification_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + soundType);
      }
    }
    else
    {
      i = R.string.alarm_sound;
    }
    return getString(i);
  }

  private void setTrackTitle(String text)
  {
    // statusText is kept even when the view is missing, so it can be saved and compared against
    // no_track later.
    this.statusText = text;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(text);
  }

  /**
   * The expander is built and handed to the manager before the service starts, so the expand
   * action works on this playlist id and these modes. The spinner starts immediately.
   */
  private void expandPlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
    localPlaylistExpander.assetPath = "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec/playlist_6";
    localPlaylistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
    localPlaylistExpander.order = getPlaylistOrder();
    localPlaylistExpander.repeatMode = getRepeatMode();
    localPlaylistExpander.ownerClassName = getClass().getName();
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.setCurrentPlaylist(localPlaylistExpander.build());
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_titles);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_descriptions);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    startRefreshing();
  }

  private void refreshAdapter()
  {
    if (this.recyclerView == null)
      return;
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1577665423_206a7ce8a7_f1a0ed53ec));
    }
    else
    {
      AudioListAdapter localAudioListAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
      if (localAudioListAdapter != null)
        localAudioListAdapter.setPlaylist(this.playlist);
    }
    restoreScrollPosition();
    // Autoplay and refresh playback start only when the service is stopped, or paused on another
    // playlist. A track already playing, or paused in this list, is not interrupted.
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayTrack >= 0)
      {
        boolean bool = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!bool)))
          playTrack(this.autoPlayTrack);
        // The launch track is consumed even if playback was not started, so it never fires later.
        this.autoPlayTrack = -1;
      }
      else
      {
        // When no refresh is pending, the method returns before needsRefresh is reset.
        if (!this.needsRefresh)
          return;
        boolean bool = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!bool)))
          playTrack(0);
      }
      this.needsRefresh = false;
    }
  }

  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
  }

  private Playlist.RepeatMode getRepeatMode()
  {
    // The saved mode defaults to OFF, so the playlist and service fallbacks apply only when
    // preferences are unavailable.
    Playlist.RepeatMode localRepeatMode = getSavedRepeatMode();
    if (localRepeatMode == null)
    {
      if (this.playlist != null)
        localRepeatMode = this.playlist.repeatMode;
      else if (this.audioService != null)
        localRepeatMode = this.audioService.getRepeatMode();
      else
        localRepeatMode = Playlist.RepeatMode.OFF;
    }
    return localRepeatMode;
  }

  private Playlist.PlaylistOrder getPlaylistOrder()
  {
    Playlist.PlaylistOrder localPlaylistOrder = getSavedPlaylistOrder();
    if (localPlaylistOrder == null)
    {
      if (this.playlist != null)
        localPlaylistOrder = this.playlist.shuffleMode;
      else if (this.audioService != null)
        localPlaylistOrder = this.audioService.getShuffleMode();
      else
        localPlaylistOrder = Playlist.PlaylistOrder.SEQUENTIAL;
    }
    return localPlaylistOrder;
  }

  private Playlist.RepeatMode getSavedRepeatMode()
  {
    SharedPreferences localSharedPreferences = getPrefs();
    // valueOf throws IllegalArgumentException if the stored name no longer matches an enum
    // constant.
    return localSharedPreferences != null ? Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
  }

  private Playlist.PlaylistOrder getSavedPlaylistOrder()
  {
    SharedPreferences localSharedPreferences = getPrefs();
    return localSharedPreferences != null ? Playlist.PlaylistOrder.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
  }

  private void restoreScrollPosition()
  {
    // Uses the activity's private preferences, which are separate from getPrefs, where the modes
    // live.
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      int i = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null)
        this.layoutManager.scrollToPosition(i);
    }
  }

  private void saveScrollPosition()
  {
    if (this.layoutManager == null)
      return;
    int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
    // -1 means no row is fully visible; position 0 is stored instead.
    if (i == -1)
      i = 0;
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.playerState.name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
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

  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }

  private boolean canWriteSettings()
  {
    // Before API 23, writing system settings needs no runtime grant.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private boolean hasPhoneService()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager is treated as having a phone.
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  private void startRefreshing()
  {
    boolean bool;
    // If the menu is not built yet, the request is remembered in startProgressWhenReady and
    // replayed from onCreateOptionsMenu.
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      bool = false;
    }
    else
    {
      bool = true;
    }
    this.startProgressWhenReady = bool;
  }

  private void stopRefreshing()
  {
    if (this.refreshMenuItem != null)
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    this.startProgressWhenReady = false;
  }

  private void updatePlaybackUi()
  {
    // Looked up again on every call because onStop clears the cached seekBar.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar == null)
      return;
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      this.seekBar.setEnabled(true);
      if (this.audioService.isPrepared())
      {
        this.seekBar.setMax(this.audioService.getDuration());
        // The now-playing text replaces the title only when no title is shown yet or it still
        // reads no_track. Error text set by a broadcast is left in place.
        if ((this.trackTitleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track))))
          setTrackTitle(this.audioService.getNowPlayingText());
        int i = this.audioService.getCurrentPosition();
        String str1;
        if (i != -1)
        {
          this.seekBar.setProgress(i);
          str1 = TimeFormat.format(i);
        }
        else
        {
          this.seekBar.setProgress(0);
          str1 = "0:00";
        }
        setCurrentTime(str1);
        int j = this.audioService.getDuration();
        setTotalTime(j != -1 ? TimeFormat.format(j) : "0:00");
        if (this.audioService.isPlaying())
          this.seekBar.postDelayed(this.progressRunnable, 1000L);
      }
      else
      {
        this.seekBar.setProgress(0);
      }
      // User drags seek the player only while this playlist is playing. Otherwise only the time
      // label moves.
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
      updatePlayPauseButtons(this.audioService.isPlaying());
      return;
    }
    // This branch runs when not bound or when another playlist is playing: controls are disabled
    // and reset to an idle state.
    this.seekBar.setEnabled(false);
    this.seekBar.setProgress(0);
    updatePlayPauseButtons(false);
    setCurrentTime("0:00");
    setTotalTime("0:00");
    setTrackTitle(getString(R.string.no_track));
    // stopBlink stops the blinking and leaves the time label visible.
    stopBlink();
    RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
    if (localAdapter != null)
      localAdapter.notifyDataSetChanged();
  }

  private void savePlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.action.SAVE", null, this, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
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

  @Override
  public final void onTrackClick(int position)
  {
    // Negative positions, such as a row with no adapter position, are ignored.
    if (position < 0)
      return;
    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
  }

  @Override
  public final void onCreateTrackMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem localAudioItem = this.playlist.getItem(position);
      if (localAudioItem != null)
      {
        menu.setHeaderTitle(localAudioItem.title);
        // Menu group ids act as commands: 6 is info; 1, 2 and 3 set the ringtone, notification or
        // alarm sound; 4 is share. onContextItemSelected dispatches on them, and the item id
        // carries the track index.
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry is hidden on devices without telephony, matching the check in
      // setAsSound.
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 50 matches the request code used to open the write-settings screen. The stored request
    // continues only if the grant was given and both pending values are still set.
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

  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;
    int i = view.getId();
    if (i == R.id.play)
    {
      if (this.audioService != null)
      {
        // Play always hands the service this activity's playlist, replacing whatever it held. The
        // current index, or 0 with no playlist, is the start track.
        this.audioService.setPlaylist(this.playlist);
        this.audioService.resumePosition = 0;
        Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
        startService(localIntent);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      }
    }
    else if (i == R.id.pause)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.stop)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.prev)
    {
      // With this playlist playing, the service moves to the previous track. Otherwise only the
      // local selection moves and the list is redrawn, with no playback.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (i == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (i == R.id.indicator_shuffle)
    {
      // Shuffle toggles between the two orders. The toast text confirms the new state.
      if (getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL)
      {
        setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        return;
      }
      setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (i == R.id.indicator_repeat)
    {
      Playlist.RepeatMode localRepeatMode = getRepeatMode();
      // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
      switch (localRepeatMode)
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

  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int i = menuItem.getItemId();
    // An item id of -1 carries no track index, so it goes to the default handler.
    if (i == -1)
      return super.onContextItemSelected(menuItem);
    int j = menuItem.getGroupId();
    if (j == 6)
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem = this.playlist.getItem(i);
        if (localAudioItem != null)
        {
          this.trackInfoItem = localAudioItem;
          showDialog(3);
        }
      }
      return true;
    }
    switch (j)
    {
    case 1:
      if (this.ringtoneMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(1, i);
        else
          requestWriteSettingsPermission(1, i);
      }
      break;
    case 2:
      if (this.notificationMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(2, i);
        else
          requestWriteSettingsPermission(2, i);
      }
      break;
    case 3:
      if (this.alarmMenuEnabled)
      {
        if (canWriteSettings())
          ensureStoragePermission(3, i);
        else
          requestWriteSettingsPermission(3, i);
      }
      break;
    case 4:
      if (this.shareMenuEnabled)
      {
        Intent localIntent = null;
        if (this.playlist != null)
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if (localAudioItem != null)
          {
            String str1 = buildShareText(localAudioItem);
            String str2 = str1.length() == 0 ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId)) : str1;
            localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("text/plain");
            localIntent.putExtra("android.intent.extra.TEXT", str2);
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
        if (localIntent != null)
          startActivity(localIntent);
      }
      break;
    case 11:
      if (this.playlist != null)
      {
        AudioItem localAudioItem = this.playlist.getItem(i);
        if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLiveStream()))
        {
          // Two separate request codes keep the playback and load PendingIntents from replacing
          // each other. The playback intent fires once the download finishes.
          int k = RequestCodeSource.next();
          Playlist localPlaylist = this.playlist;
          String str = localAudioItem.title;
          Intent localIntent1 = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
          localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", i);
          localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
          if (localPlaylist != null)
            localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", localPlaylist.id);
          localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getActionPrefix());
          if ((str != null) && (!str.isEmpty()))
            localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", str);
          Intent localIntent2 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.createLoadIntent(this, "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_playlist.json");
          localIntent1.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeSource.next(), localIntent2, 0));
          PendingIntent localPendingIntent = PendingIntent.getService(this, k, localIntent1, 0);
          if (localPendingIntent != null)
          {
            // Uses the bound cache service directly when available. Otherwise the download is sent
            // as a start intent with the same autoplay intent.
            if (this.audioCacheService != null)
            {
              this.audioCacheService.download(localAudioItem.uri, false, true, localPendingIntent);
            }
            else
            {
              Intent localIntent3 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localIntent3.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", localAudioItem.uri);
              localIntent3.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
              localIntent3.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", localPendingIntent);
              startService(localIntent3);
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
    case 12:
      if (this.playlist != null)
      {
        AudioItem localAudioItem = this.playlist.getItem(i);
        if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLiveStream()))
        {
          if (this.audioCacheService == null)
          {
            Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", localAudioItem.uri);
            localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
            startService(localIntent);
          }
          else
          {
            this.audioCacheService.downloadItem(localAudioItem.uri);
          }
        }
      }
      break;
    case 13:
      if ((this.playlist != null) && (this.audioCacheService != null))
      {
        AudioItem localAudioItem = this.playlist.getItem(i);
        if (localAudioItem != null)
          this.audioCacheService.cancelDownload(localAudioItem.uri);
      }
      break;
    case 14:
    case 15:
      playTrack(i);
      getEventName();
      getActivityTitleForAnalytics();
      Analytics.logEvent("Audio", "Play", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      break;
    case 16:
      // Pause and stop (16 and 17) act only when the menu's track is the one this playlist is
      // currently playing.
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
      {
        this.audioService.resumePosition = 0;
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17:
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
      {
        this.audioService.resumePosition = 0;
        this.audioService.setAutoResume(false);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 18:
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean bool = false;
        // Resetting progress seeks the player to 0 only for the current track. Other tracks reset
        // only their stored cache progress, which needs the cache service.
        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
        {
          this.audioService.resumePosition = 0;
          this.audioService.setAutoResume(false);
          this.audioService.seekTo(0);
          if (this.audioCacheService != null)
            this.audioCacheService.setItemProgress(this.playlist.getUri(i), 0);
          bool = true;
        }
        else if (this.audioCacheService != null)
        {
          this.audioCacheService.setItemProgress(this.playlist.getUri(i), 0);
          bool = true;
        }
        if (bool)
        {
          RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
          if (localAdapter != null)
            localAdapter.notifyDataSetChanged();
        }
      }
      break;
    case 19:
      if (this.playlist != null)
      {
        AudioItem localAudioItem = this.playlist.getItem(i);
        if (localAudioItem != null)
        {
          if (this.audioCacheService == null)
          {
            Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", localAudioItem.uri);
            startService(localIntent);
          }
          else
          {
            this.audioCacheService.deleteItem(localAudioItem.uri);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(menuItem);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_activity_title);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated layout's own id, which findViewById(R.id.music_controls) relies on
      // later.
      localViewStub.setInflatedId(View.NO_ID);
      if (localViewStub.inflate() == null)
        localViewStub.setVisibility(View.GONE);
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton localImageButton1 = (ImageButton)findViewById(R.id.prev);
    if (localImageButton1 != null)
      localImageButton1.setOnClickListener(this);
    ImageButton localImageButton2 = (ImageButton)findViewById(R.id.next);
    if (localImageButton2 != null)
      localImageButton2.setOnClickListener(this);
    ImageButton localImageButton3 = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (localImageButton3 != null)
      localImageButton3.setOnClickListener(this);
    ImageButton localImageButton4 = (ImageButton)findViewById(R.id.indicator_repeat);
    if (localImageButton4 != null)
      localImageButton4.setOnClickListener(this);
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.appId == -1)
      this.appId = AppIdResolver.getAppId(this);
    boolean bool;
    if (savedInstanceState != null)
    {
      // bool becomes true when the info dialog was showing or a track-info fetch was in progress.
      // That restored state changes the load age below.
      bool = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = bool;
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.trackInfoItem != null)
        bool = true;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool = false;
    }
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      this.autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
      localIntent.getBooleanExtra("fromNotification", false);
    }
    this.needsRefresh = false;
    // Skips starting another load while the manager is already loading or expanding. Results then
    // arrive through the receiver registered in onStart.
    if (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // Normally a 24-hour (86,400,000 ms) maximum age is passed; 0 is passed when track-info
        // state was restored.
        loadPlaylist((!this.showingTrackInfo) && (!bool) ? 86400000L : 0L);
      }
      else
      {
        Playlist.PlaylistExpander localPlaylistExpander1 = new Playlist.PlaylistExpander(this);
        localPlaylistExpander1.assetPath = "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec/playlist_6";
        Playlist.PlaylistExpander localPlaylistExpander2 = localPlaylistExpander1.fromResources(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_titles, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_descriptions, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types);
        localPlaylistExpander2.source = Playlist.PlaylistSource.AUTOMATIC;
        localPlaylistExpander2.order = getPlaylistOrder();
        localPlaylistExpander2.repeatMode = getRepeatMode();
        localPlaylistExpander2.ownerClassName = getClass().getName();
        // A non-expandable playlist is built directly from the resource arrays, with no service
        // round trip.
        this.playlist = localPlaylistExpander2.build();
        refreshAdapter();
      }
    }
    else
    {
      // On a fresh start during a running load, the menu flags are recomputed. After a restore,
      // the saved flags are kept.
      if (savedInstanceState == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_types, R.array.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_track_files);
      if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isExpanding(this))
        startRefreshing();
    }
    // The volume keys control playback volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null)
      this.rotation = localDisplay.getRotation();
    applyThemeColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog localDialog;
    switch (id)
    {
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      // Both closing and cancelling clear showingTrackInfo, so onPrepareDialog and the saved state
      // stop restoring the dialog.
      localDialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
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
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localDialog = localProgressDialog;
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          // Cancelling the progress dialog also cancels the metadata task, so its listener does
          // not show the info dialog later.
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
      localDialog = super.onCreateDialog(id);
      break;
    }
    return localDialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem localItem = menu.findItem(R.id.share);
      if (localItem != null)
      {
        localItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (localItem != null)
        {
          localItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          localItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // The refresh item exists only for expandable playlists. A spinner request made before the
    // menu existed is applied here.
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
    return super.onCreateOptionsMenu(localMenuInflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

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

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    int i;
    switch (menuItem.getItemId())
    {
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      i = 1;
      break;
    case R.id.refresh:
      saveScrollPosition();
      expandPlaylist();
      getEventName();
      getActivityTitleForAnalytics();
      Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec");
      i = 1;
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        i = 1;
        break;
      }
      i = 0;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        i = 1;
        break;
      }
      i = 0;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        i = 1;
        break;
      }
      i = 0;
      break;
    case R.id.share:
      String str1 = "";
      if ((this.audioService != null) && (this.audioService.isPrepared()))
      {
        String str2 = this.audioService.getNowPlayingText();
        if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track))))
          str1 = getString(R.string.listening_to, str2);
        AudioItem localAudioItem = this.audioService.getCurrentItem();
        if ((localAudioItem != null) && (localAudioItem.isRemote()))
        {
          if (str1.length() > 0)
            str1 = str1 + " ";
          str1 = str1 + localAudioItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        str1 = buildShareText(this.playlist.getCurrentItem());
      }
      String str3 = str1.length() == 0 ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId)) : str1;
      Intent localIntent = new Intent("android.intent.action.SEND");
      localIntent.setType("text/plain");
      localIntent.putExtra("android.intent.extra.TEXT", str3);
      startActivity(localIntent);
      i = 1;
      break;
    case R.id.shuffle_mode_off:
      // These two cases return false after changing the order, so the superclass also sees the
      // selection.
      setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, null);
      i = 0;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, null);
      i = 0;
      break;
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      i = 1;
      break;
    default:
      i = 0;
      break;
    }
    return (i != 0) || (super.onOptionsItemSelected(menuItem));
  }

  @Override
  public void onPause()
  {
    super.onPause();
    saveScrollPosition();
    this.retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Each field is shown with its heading and divider only when non-empty. Empty fields hide
      // all three with GONE.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
          localTextView1.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localTextView2 != null)
          {
            localTextView2.setText(this.trackInfoArtist);
            localTextView2.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView1 != null)
            localView1.setVisibility(View.GONE);
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localTextView2 != null)
            localTextView2.setVisibility(View.GONE);
        }
        View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView4 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView3 != null)
            localView3.setVisibility(View.VISIBLE);
          if (localView4 != null)
            localView4.setVisibility(View.VISIBLE);
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoAlbum);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView3 != null)
            localView3.setVisibility(View.GONE);
          if (localView4 != null)
            localView4.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        }
        View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localTextView4 != null)
          {
            localTextView4.setText(this.trackInfoYear);
            localTextView4.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localTextView4 != null)
            localTextView4.setVisibility(View.GONE);
        }
        View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView7 != null)
            localView7.setVisibility(View.VISIBLE);
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localTextView5 != null)
          {
            localTextView5.setText(this.trackInfoShoutcast);
            localTextView5.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView7 != null)
            localView7.setVisibility(View.GONE);
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        }
        View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView10 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localView10 != null)
            localView10.setVisibility(View.VISIBLE);
          if (localTextView6 != null)
          {
            localTextView6.setText(this.trackInfoDescription);
            localTextView6.setVisibility(View.VISIBLE);
            final ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // Scrolling is posted so it runs after layout. This restores the saved offset after
            // rotation.
            if (localScrollView != null)
              localScrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  localScrollView.scrollTo(0, Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY);
                }
              });
            return;
          }
        }
        else
        {
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localView10 != null)
            localView10.setVisibility(View.GONE);
          if (localTextView6 != null)
            localTextView6.setVisibility(View.GONE);
        }
        return;
      }
    }
    else if (id == 3)
    {
      final AudioItem localAudioItem = this.trackInfoItem;
      if (localAudioItem != null)
      {
        if (localAudioItem.type.isLiveStream())
        {
          // Live streams fetch server metadata unless their uri matches lastBadHtml. In that case
          // empty metadata is shown at once.
          if (isNewHtml(localAudioItem.uri))
          {
            this.trackInfoItem = localAudioItem;
            StreamMetadataTask.Listener localListener = new StreamMetadataTask.Listener()
            {
              @Override
              public void onMetadataLoaded(StreamMetadata metadata)
              {
                Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showTrackInfo(localAudioItem, metadata);
              }
            };
            StreamMetadataTask localStreamMetadataTask = new StreamMetadataTask(localListener);
            this.metadataTask = localStreamMetadataTask;
            localStreamMetadataTask.execute(new String[] { localAudioItem.uri });
            return;
          }
          showTrackInfo(localAudioItem, StreamMetadata.empty());
          return;
        }
        this.trackInfoItem = localAudioItem;
        TrackInfoListener localTagsListener = new TrackInfoListener()
        {
          @Override
          public void onTrackInfo(TrackInfo info)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.metadataTask = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoItem = null;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.removeDialog(3);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoTitle = (info.title != null) && (info.title.length() > 0) ? info.title : localAudioItem.title;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoArtist = info.artist;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoAlbum = info.album;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoYear = info.year;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoShoutcast = "";
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoDescription = localAudioItem.description;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.trackInfoScrollY = 0;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showingTrackInfo = true;
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showDialog(2);
          }
        };
        if (localAudioItem.isAsset())
        {
          AssetInfoTask localAssetTagTask = new AssetInfoTask(localTagsListener);
          this.metadataTask = localAssetTagTask;
          try
          {
            String str1 = localAudioItem.uri;
            String str2 = this.playlist != null ? this.playlist.folder : null;
            // Asset paths are joined as "folder/file" when the playlist has an asset folder.
            // Example: "sounds" and "a.mp3" give "sounds/a.mp3".
            String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
            localAssetTagTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            return;
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            this.metadataTask = null;
            this.trackInfoItem = null;
            if (this.handler != null)
              this.handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.showTrackInfo(localAudioItem, StreamMetadata.empty());
                }
              });
            return;
          }
        }
        LocalInfoTask localFileTagTask = new LocalInfoTask(localTagsListener);
        this.metadataTask = localFileTagTask;
        localFileTagTask.execute(new String[] { localAudioItem.uri });
        return;
      }
      // No item is waiting, as after a restore with nothing pending, so the progress dialog is
      // simply dismissed.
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

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem localMenuItem1 = menu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
      if (localSubMenu1 != null)
      {
        MenuItem localMenuItem2 = localSubMenu1.findItem(getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem2 != null)
          localMenuItem2.setChecked(true);
      }
    }
    MenuItem localMenuItem3 = menu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null)
    {
      SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
      if (localSubMenu2 != null)
      {
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        int i = R.id.repeat_mode_off;
        switch (localRepeatMode)
        {
        case ONE_TRACK:
          i = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          i = R.id.repeat_mode_all;
          break;
        default:
          break;
        }
        MenuItem localMenuItem4 = localSubMenu2.findItem(i);
        if (localMenuItem4 != null)
          localMenuItem4.setChecked(true);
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

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // On return to the screen, an expanded playlist is expanded again, and a saved one is reloaded
    // with the 24-hour age limit.
    if (this.playlistExpandable)
    {
      AdHelper.refresh();
      PlaylistStatus localPlaylistStatus = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (localPlaylistStatus == PlaylistStatus.SAVED)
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

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (this.trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read from the live view only while the dialog is shown. Otherwise the
    // last stored value is saved.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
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

  @Override
  public void onStart()
  {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    // serviceBinding prevents a second bind while the first is still connecting.
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      Intent localIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
      bindService(localIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    if (!this.cacheBound)
      bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    if (this.audioServiceReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
      localIntentFilter2.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter2.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
      localIntentFilter2.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
      localIntentFilter2.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null)
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, localIntentFilter2);
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
      localIntentFilter1.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null)
        this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, localIntentFilter1);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null)
        this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, localIntentFilter);
    }
    updatePlaybackUi();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Saves the expandable playlist unless the manager is already saving or expanding, which
    // avoids overlapping writes.
    if ((this.playlistExpandable) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    // Receivers registered in onStart are unregistered here so that broadcasts never reach a
    // stopped activity.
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
    // Clearing cached views forces fresh lookups, and a title refresh, on the next start.
    this.trackTitleView = null;
    this.seekBar = null;
    stopRefreshing();
  }

  @Override
  protected void onToolbarSwatchReady(int swatch, int themeColor)
  {
    // -1 means no toolbar colour was found. The control bar keeps its background, but theme
    // colours are still applied.
    if (swatch != -1)
    {
      this.toolbarColor = swatch;
      LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
      if (localLinearLayout != null)
        localLinearLayout.setBackgroundColor(this.toolbarColor);
    }
    applyThemeColors(themeColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  final class CacheSyncTask extends AsyncTask
  {
    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec owner;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      // Reads the owner's fields without locking, so the playlist or services can change while
      // this loop runs. The isCancelled check in each loop stops the work early once onStop
      // cancels the task.
      Playlist localPlaylist = this.owner.playlist;
      boolean bool1 = false;
      if ((localPlaylist != null) && (this.owner.audioCacheService != null))
      {
        boolean bool2 = CacheSettings.isCacheEnabled();
        boolean bool3 = CacheSettings.isAutoDownloadEnabled();
        if (this.owner.audioService != null)
        {
          // The item counts as "current" only when the service is playing this activity's
          // playlist. Otherwise AudioItem.empty() stands in, and no row matches it as the same
          // track.
          boolean bool4 = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
          AudioItem localAudioItem1 = bool4 ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
          int i = this.owner.playlist.size();
          bool1 = false;
          for (int j = 0; (j < i) && (!isCancelled()); j++)
          {
            AudioItem localAudioItem2 = this.owner.playlist.getItem(j);
            if (localAudioItem2 != null)
            {
              String str = localAudioItem2.uri;
              boolean bool5 = localAudioItem2.isSameAs(localAudioItem1);
              if (this.owner.audioCacheService.isItemDownloaded(str))
              {
                CacheItem localCacheItem = this.owner.audioCacheService.getCacheItem(str);
                if (localCacheItem.cached)
                {
                  // If the entry is flagged downloaded but offline mode is off or the file is
                  // gone, the flag is cleared so the row no longer claims a local copy.
                  if (!((bool2) && (this.owner.cachedFileExists(localCacheItem.fileName))))
                  {
                    this.owner.audioCacheService.setItemFlag(str, false);
                    bool1 = true;
                  }
                }
                else if (localCacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if ((bool2) && (this.owner.cachedFileExists(localCacheItem.fileName)))
                    this.owner.audioCacheService.setItemFlag(str, true);
                  else
                    this.owner.audioCacheService.setItemStatus(str, CacheItem.CacheState.NONE);
                  bool1 = true;
                }
                CacheItem.CacheState localCacheState = localCacheItem.state;
                // Queued items are resubmitted only while auto-download is on, and only for remote
                // non-live items. Live streams and local files are never queued.
                if ((bool3) && (localCacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((localAudioItem2.isCacheable()) && (!localAudioItem2.type.isLiveStream()))
                    this.owner.audioCacheService.downloadItem(localAudioItem2.uri);
                }
                else if (((localCacheState == CacheItem.CacheState.PLAYING) || (localCacheState == CacheItem.CacheState.STREAMING)) && ((!bool4) || (!bool5)))
                {
                  this.owner.audioCacheService.setItemStatus(str, CacheItem.CacheState.STOPPED);
                  bool1 = true;
                }
              }
              // The current track's cache state is rewritten from the live player state. If the
              // player is neither playing nor paused, this track is left unchanged.
              if ((bool4) && (bool5))
              {
                AudioCacheService localAudioCacheService;
                CacheItem.CacheState localCacheState;
                if (this.owner.audioService.isPlaying())
                {
                  if (this.owner.audioService.isStreaming())
                  {
                    localAudioCacheService = this.owner.audioCacheService;
                    localCacheState = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    localAudioCacheService = this.owner.audioCacheService;
                    localCacheState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!this.owner.audioService.isPaused())
                    continue;
                  localAudioCacheService = this.owner.audioCacheService;
                  localCacheState = CacheItem.CacheState.PAUSED;
                }
                localAudioCacheService.setItemStatus(str, localCacheState);
                bool1 = true;
              }
            }
          }
        }
        else
        {
          // With no player bound, only the downloaded flag and DOWNLOADED state are reconciled.
          // Play states cannot be checked without a current item.
          int k = this.owner.playlist.size();
          bool1 = false;
          for (int m = 0; (m < k) && (!isCancelled()); m++)
          {
            AudioItem localAudioItem3 = this.owner.playlist.getItem(m);
            if (localAudioItem3 != null)
            {
              String str = localAudioItem3.uri;
              if (this.owner.audioCacheService.isItemDownloaded(str))
              {
                CacheItem localCacheItem = this.owner.audioCacheService.getCacheItem(str);
                if (localCacheItem.cached)
                {
                  if ((bool2) && (this.owner.cachedFileExists(localCacheItem.fileName)))
                    continue;
                  this.owner.audioCacheService.setItemFlag(str, false);
                }
                else
                {
                  if (localCacheItem.state != CacheItem.CacheState.DOWNLOADED)
                    continue;
                  if ((bool2) && (this.owner.cachedFileExists(localCacheItem.fileName)))
                    this.owner.audioCacheService.setItemFlag(str, true);
                  else
                    this.owner.audioCacheService.setItemStatus(str, CacheItem.CacheState.NONE);
                }
                bool1 = true;
              }
            }
          }
        }
      }
      else if (this.owner.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.owner.audioCacheService;
      }
      // Returns true only if some cache entry changed, so onPostExecute redraws the list only when
      // needed.
      return bool1;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean localBoolean = (Boolean)result;
      if ((!isCancelled()) && (localBoolean) && (this.owner.recyclerView != null))
      {
        RecyclerView.Adapter localAdapter = this.owner.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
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

  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public AudioServiceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String str1 = intent.getAction();
      // All playback broadcasts are ignored unless this activity's playlist is the one the service
      // plays.
      if (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.isPlayingThisPlaylist())
        return;
      if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(str1))
      {
        String str2 = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(str2))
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
        case Paused:
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.updatePlayPauseButtons(false);
          if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController != null)
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.blinkController.start();
          break;
        default:
          break;
        }
        RecyclerView.Adapter localAdapter = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
        return;
      }
      if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(str1))
      {
        if (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar != null)
        {
          int i = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.seekBar.setProgress(i);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setCurrentTime(TimeFormat.format(i));
        }
        return;
      }
      if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
        String str3 = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
        if ((str3 != null) && (str3.length() != 0))
        {
          // After a stop, incoming now-playing text is blanked so the title does not show a
          // stopped track. An empty or missing text shows no_track.
          if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService != null) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.statusText.equals(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getString(R.string.no_track))))
            str3 = "";
        }
        else
        {
          str3 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getString(R.string.no_track);
        }
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle(str3);
        return;
      }
      if ((!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(str1)) && ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(str1)))
      {
        String str4 = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
        if (str4 != null)
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.setTrackTitle(str4);
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public PlaylistManagerReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String str = intent.getAction();
      boolean bool = true;
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
      {
        // Decided before this.playlist is replaced: the new list is pushed to the service only if
        // the service is bound and holds no playlist or one with the same id.
        if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService == null) || ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist() != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist().isSameAs(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist))))
          bool = false;
        // The saved repeat and order are read before the swap, so the user's modes override those
        // stored with the loaded list.
        Playlist.RepeatMode localRepeatMode1 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getRepeatMode();
        Playlist.PlaylistOrder localPlaylistOrder1 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getPlaylistOrder();
        Playlist localPlaylist1 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist1 != null)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = localPlaylist1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.repeatMode = localRepeatMode1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.shuffleMode = localPlaylistOrder1;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mergePlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshAdapter();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.savePlaylist();
          if (bool)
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
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
      {
        // A failed load falls back to rebuilding the playlist from its sources.
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.expandPlaylist();
        return;
      }
      if ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
      {
        if ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService == null) || ((Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist() != null) && (!Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.getPlaylist().isSameAs(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist))))
          bool = false;
        Playlist.RepeatMode localRepeatMode2 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getRepeatMode();
        Playlist.PlaylistOrder localPlaylistOrder2 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.getPlaylistOrder();
        Playlist localPlaylist2 = Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist2 != null)
        {
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist = localPlaylist2;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.repeatMode = localRepeatMode2;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist.shuffleMode = localPlaylistOrder2;
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.mergePlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshAdapter();
          Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.refreshModeIndicators();
          if (bool)
          {
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.setPlaylist(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.playlist);
            Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.audioService.resumePosition = 0;
          }
        }
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.this.stopRefreshing();
        return;
      }
      if ((!"com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) && ("com.ixlerel.dev6618.app54804.Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.PlaylistManager.broadcast.ERROR".equals(str)))
      {
        String str2 = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
        if (str2 != null)
        {
          // valueOf throws if the status name is unknown. Only ERROR_EXPANDING changes the UI, by
          // stopping the spinner.
          PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str2);
          switch (localPlaylistStatus)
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
      String str = intent.getAction();
      if (!"com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(str))
        "com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(str);
    }
  }
}
