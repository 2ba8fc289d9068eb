/*
 * Shows an audio playlist in a RecyclerView and drives playback through a bound AudioService, with
 * a bound AudioCacheService keeping per-track cache records. The playlist comes from a saved JSON
 * file or from resource arrays, either through a PlaylistManager service or built directly in
 * onCreate. The manager hands the list over through its static current-playlist slot and reports
 * back with local broadcasts. Receivers registered in onStart, plus a one-second poll, keep the
 * shared playlist field, the adapter and the seek bar, time and title views in step with the
 * service. Shuffle and repeat modes are saved in preferences and applied to both the activity's
 * list and the service's list.
 */
package com.ixlerel.dev6618.app54804;

import android.Manifest;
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
 * Lifecycle order matters: onCreate builds the views and starts getting a playlist, onStart binds
 * both services and registers the receivers, and onStop saves, unbinds and unregisters. Row taps
 * and row menus come from AudioListAdapter through the two listener interfaces, and the control
 * buttons come through onClick.
 */
public class Audioplayer_1578075929_3f7d900da3_3e2120f764 extends AndromoActivity
        implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. Showing
     * DIALOG_GETTING_TRACK_INFO starts the metadata fetch in onPrepareDialog, and showTrackInfo
     * then swaps it for DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Codes 1 to 3 serve both as runtime-permission request codes and as the ringtone-type
     * selector in requestStoragePermission and onRequestPermissionsResult. Code 50 only marks the
     * return from the system write-settings screen in onActivityResult.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context-menu group ids, with each menu item's id carrying the track position.
     * onCreateTrackMenu here adds only the track-info, ringtone, notification, alarm and share
     * groups, but onContextItemSelected dispatches on every group listed.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_START = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESTART = 18;
    private static final int GROUP_DELETE_CACHE = 19;

    private static boolean unusedFlag = true;
    private static AndromoActivity.ParentReachabilityChecker themeChecker = new AndromoActivity.ParentReachabilityChecker();

    /**
     * Background colour from the toolbar swatch, painted onto the music_controls bar in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Several paths
     * compare it with the no_track string to decide whether to replace or blank the title, and it
     * is saved in the instance state.
     */
    private String statusText;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set in onServiceConnected and cleared in onDestroy. It stays set after
     * onServiceDisconnected, so almost every control path checks it for null instead of relying on
     * serviceBound.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;

    /**
     * Started each time the cache service connects, and cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * serviceBindRequested stops onStart and playTrackAt from binding a second time while a
     * connection is still pending. onStop resets both flags together after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Set false in onCreate. When true, updateAdapter or onServiceConnected starts track 0,
     * whichever first sees both a playlist and a service.
     */
    private boolean autoPlayFirst;

    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, titleView;
    private ImageButton playButton, pauseButton;

    /**
     * True while the track-info dialog is meant to be visible. Its OK and cancel handlers clear
     * it, and it is saved across recreation so onCreate can tell a restore is under way.
     */
    boolean showingTrackInfo;

    /**
     * Content of the track-info dialog. showTrackInfo fills these fields, onPrepareDialog reads
     * them, and they are saved and restored through the Bundle so the dialog can be rebuilt after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog's scroll view. onSaveInstanceState reads it live, and
     * onPrepareDialog scrolls back to it.
     */
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched. The context menu sets it before showing the progress
     * dialog, and a finished fetch or a cancel clears it. While set, it is parcelled into the
     * state so a recreated activity resumes the fetch.
     */
    AudioItem pendingTrackItem;
    /**
     * Uri checked by hasNewHtml. A live stream whose uri equals it skips the network fetch, and
     * its dialog opens with empty metadata.
     */
    volatile String lastBadHtml;
    /**
     * The running metadata task, cancelled from the progress dialog's cancel handler and in
     * onDestroy.
     */
    MetadataTask trackInfoTask;
    /**
     * Root of the track-info layout, inflated anew each time onCreateDialog builds that dialog.
     */
    private View trackInfoView;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, set only when onCreateOptionsMenu keeps it. Expanding its action view
     * serves as the busy indicator while a playlist is being expanded.
     */
    private MenuItem refreshMenuItem;

    private boolean cacheBound;
    private AudioServiceReceiver serviceReceiver;

    /**
     * True when the track arrays describe a playlist the PlaylistManager builds and stores. It
     * decides load-versus-build in onCreate, saving in onStop and re-syncing in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * needRefreshAction keeps the refresh item in the menu. startProgressWhenReady remembers an
     * animation request made before the menu existed. Both survive recreation through the Bundle.
     */
    private boolean needRefreshAction;
    private boolean startProgressWhenReady;

    private boolean retainingInstance;

    /**
     * -1 means not yet resolved. onCreate fills it, and the share actions use it for the app-name
     * fallback text.
     */
    int appLabelId = -1;

    /**
     * The list shown by the adapter. onServiceConnected may replace it with the service's own
     * instance when the two are the same playlist, so that later changes on either side are seen
     * by both.
     */
    private Playlist playlist;
    private MediaInfoHolder pendingCacheBinding;

    /**
     * The permission flow carries the request code and the track position (the mode) across
     * dialogs, the settings screen and the permission callback. -1 in either field means nothing
     * is pending, and every path that ends the flow resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestMode = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick repeated taps replace its text instead of queueing
     * several toasts.
     */
    private Toast toast = null;

    /**
     * Foreground colour for the main controls and a secondary tint for inactive mode indicators.
     * Both start at the same fixed value until applyThemeColor runs.
     */
    private int defaultColor = -536870913;
    private int tintColor = -536870913;

    /**
     * These flags gate both adding the menu entries in onCreateTrackMenu and acting on them in
     * onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = true;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread's looper. Metadata callbacks use
     * it to bring dialog work back onto that thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 meaning none.
     * updateAdapter or onServiceConnected consumes it once, whichever first has both a playlist
     * and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the two result actions of SetRingtoneService. It is registered in onStart and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Handles the PlaylistManager's replies to loadPlaylist, expandPlaylist and savePlaylist. The
     * playlist itself arrives through the manager's static getCurrentPlaylist, not through intent
     * extras.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Decided before the playlist field is replaced, and by operator precedence it is
                // false when there is no service or the service holds a different playlist. True
                // means the service has no list or holds this same playlist, so a service playing
                // another list is never switched over.
                boolean updateService = true;

                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                // Read before the field changes, so a loaded list takes the user's current modes
                // rather than whatever modes were stored with it.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Moves the service's current-track selection into the new list before the
                    // adapter and indicators are refreshed.
                    syncServicePlaylist(playlist);

                    updateAdapter();
                    updateModeIndicators();

                    // Writes the list back to the JSON file with the modes just applied.
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    updatePlayerUi();

                    // A paused player makes the current-time label blink.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlink();
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // The manager delivered no saved list, so the list is rebuilt from the resource
                // arrays. expandPlaylist also starts the refresh animation, which the EXPANDED or
                // ERROR broadcast later stops.
                expandPlaylist();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same adoption steps as PLAYLIST_LOADED, without saving or refreshing the player
                // controls. The expand request already asked the manager to save after expanding.
                boolean updateService = true;

                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateAdapter();
                    updateModeIndicators();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }

                // Ends the busy indicator even when no playlist came back.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.ERROR".equals(action)) {

                // Enum.valueOf throws on a name that is not a PlaylistStatus constant. Of the
                // statuses, only ERROR_EXPANDING needs action here.
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");

                if (status != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the player service's broadcasts. Every action is ignored unless the activity's
     * playlist is the service's, so playback of another list does not drive these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlaylistActive())
                return;

            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant. A missing or unknown value
                // makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // While preparing, the pause button already shows and the time resets to 0:00
                    // before any position arrives.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    // On stop, a real track title is blanked but the no_track placeholder is kept.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    // updatePlayerUi rereads the duration and position and restarts the one-second
                    // progress poll.
                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }

                // Rows are rebound on every state change so per-row playing markers follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {

                // The position uses the same units as the seek bar's max, which updatePlayerUi
                // sets from getDuration.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String title = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");

                // An empty text becomes the no_track placeholder. A stopped service with a real
                // title showing gives "", which clears the label. Any other text is shown as sent.
                if (title == null || title.length() == 0)
                    title = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    title = "";
                setTrackTitle(title);
            } else if ("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {

                // The service's error message is shown in the title slot. A missing message leaves
                // the title alone.
                String message = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");

                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    /**
     * Builds "title (album, artist, year)", leaving out any empty part, then appends the uri for
     * remote tracks. Example: title "A", album empty, artist "B", year "1999" gives "A (B, 1999)".
     * With no title, only the uri is used. The result is always wrapped in the listening_to
     * string, even when it is empty.
     */
    private String formatTrackTitle(AudioItem track) {

        String text = "";

        if (track != null) {
            String trackTitle = track.title;

            if (trackTitle != null && trackTitle.length() > 0) {

                String album = track.album,
                        disc = track.artist,
                        year = track.year;

                boolean haveAlbum = album != null && album.length() > 0,
                        haveDisc = disc != null && disc.length() > 0,
                        haveYear = year != null && year.length() > 0;

                text = trackTitle;

                if (haveAlbum || haveDisc || haveYear) {

                    text += " (";

                    if (haveAlbum) {

                        text += album;

                        if (haveDisc)
                            text += ", " + disc;
                        if (haveYear)
                            text += ", " + year;
                    } else if (haveDisc) {
                        text += disc;

                        if (haveYear)
                            text += ", " + year;
                    } else if (haveYear) {
                        text += year;
                    }

                    text += ")";
                }

                if (track.isRemote()) {

                    if (text.length() > 0)
                        text += " ";

                    text += track.uri;
                }
            } else {

                String uri = track.uri;

                if (uri != null && uri.length() > 0)
                    text = track.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Private preferences file holding PLAYLIST_MODE and REPEAT_MODE. The load methods read it,
     * and setShuffleMode and setRepeatMode write it.
     */
    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored constant, or SEQUENTIAL when none is stored. valueOf throws if the stored
     * text is not a constant name, and null comes back only when there are no preferences.
     */
    private Playlist.PlaylistOrder loadShuffleModePref() {

        SharedPreferences preferences = getAudioPreferences();

        return preferences != null ? Playlist.PlaylistOrder.valueOf(preferences.
                        getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Same pattern as the shuffle loader, with OFF as the default.
     */
    private Playlist.RepeatMode loadRepeatModePref() {

        SharedPreferences preferences = getAudioPreferences();

        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.
                        getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * The stored preference wins. The chain playlist, then service, then OFF is used only when the
     * loader returns null. With nothing stored the loader already gives OFF, so the fallback is
     * not reached in that case.
     */
    private Playlist.RepeatMode getRepeatMode() {

        Playlist.RepeatMode mode = loadRepeatModePref();

        if (mode == null)
            mode = playlist != null ? playlist.repeatMode :
                    (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF);

        return mode;
    }

    /**
     * Same lookup as getRepeatMode for the playlist order, defaulting to SEQUENTIAL.
     */
    private Playlist.PlaylistOrder getShuffleMode() {

        Playlist.PlaylistOrder mode = loadShuffleModePref();

        if (mode == null)
            mode = playlist != null ? playlist.shuffleMode : (audioService != null ?
                    audioService.getShuffleMode() : Playlist.PlaylistOrder.SEQUENTIAL);

        return mode;
    }

    /**
     * True only when the service is bound and holds the same playlist as the activity by isSameAs.
     * Receivers, seeking and prev/next use it as their gate.
     */
    private boolean isPlaylistActive() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A device without a TelephonyManager counts as capable. Only one reporting PHONE_TYPE_NONE,
     * which has no phone radio, is excluded from ringtone setting.
     */
    private boolean isPhoneCapable() {

        TelephonyManager telephonyManager
                = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null) ||
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Asks the cache service to map a cached file name to a path and checks that the file exists.
     * The result is false when the cache service is unbound or the name is null or empty.
     */
    private boolean isCachedFileAvailable(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getItemPath(path)).exists();
    }

    /**
     * Reads listIndex from the activity-private preferences written by saveListPosition. With
     * nothing stored, position 0 scrolls to the top.
     */
    private void restoreListPosition() {

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        if (preferences != null) {

            final int scrollPosition = preferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row. NO_POSITION, for an empty list or when no row is fully
     * visible, is stored as 0. It also writes the player state and current index, though only
     * listIndex is read back in this file. commit writes synchronously.
     */
    private void saveListPosition() {

        if (layoutManager != null) {

            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            index = index != RecyclerView.NO_POSITION ? index : 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            if (preferences != null) {

                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null) {

                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows it as busy.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        // remember to start the animation once the menu item exists
        startProgressWhenReady = refreshMenuItem == null;
    }

    /**
     * Also clears the pending flag, so a later onCreateOptionsMenu does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * Maps a RingtoneManager type to its label for the error toasts. Any other value throws
     * IllegalArgumentException, and only the three constants are passed in this file.
     */
    private String getRingtoneTypeName(int ringtoneType) {

        int resourceId;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;

            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return getString(resourceId);
    }

    /**
     * Below API 23 (M) the write-settings permission is granted at install. From M onward,
     * Settings.System.canWrite checks the special access that changing a default ringtone needs.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(this);
    }

    /**
     * This access cannot be requested through the runtime dialog. The user confirms first, the
     * positive button opens the system screen for this package, and onActivityResult continues
     * with the storage step when access was granted. Negative or cancel drops the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int mode) {

        pendingRequestCode = requestCode;
        pendingRequestMode = mode;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE: {
                        // The package: uri selects this app's entry on the system settings screen.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingRequestMode = -1;
                        break;
                    }
                    default:
                        pendingRequestCode = -1;
                        pendingRequestMode = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestMode = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Three outcomes. If permission is missing and a rationale is due, an explanation dialog comes
     * first and then the request. If it is missing with no rationale, the request goes out
     * directly. If it is granted, the sound is set now. The request code doubles as the permission
     * request code, so onRequestPermissionsResult knows which sound type was meant.
     */
    private void requestStoragePermission(int requestCode, int mode) {

        pendingRequestCode = requestCode;
        pendingRequestMode = mode;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads the field, not the parameter, because the listener runs
                                // later. The field still holds the same code at that point.
                                ActivityCompat.requestPermissions(Audioplayer_1578075929_3f7d900da3_3e2120f764.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingRequestMode = -1;
                                break;
                            }
                            default:
                                pendingRequestCode = -1;
                                pendingRequestMode = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestMode = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);

                showConfirmDialog(message, listener, cancelListener);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

            return;
        }

        // Permission already granted: mode carries the track position to set as the chosen sound.
        switch (requestCode) {
            case REQUEST_RINGTONE:
                setRingtone(mode, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION:
                setRingtone(mode, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM:
                setRingtone(mode, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRequestCode = -1;
        pendingRequestMode = -1;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. The cancel
     * listener covers back-button and outside-touch dismissal.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {

        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll position. Auto-play happens only with a bound service. For example, with
     * autoPlayTrack 3 and the service stopped, or paused on another list, track 3 plays and the
     * index resets to -1. A service already playing is never interrupted.
     */
    private void updateAdapter() {

        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new AudioListAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1578075929_3f7d900da3_3e2120f764));
        else {

            AudioListAdapter adapter = ((AudioListAdapter) recyclerView.getAdapter());

            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {

            if (autoPlayTrack >= 0) {

                boolean activeList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !activeList))
                    playTrackAt(autoPlayTrack);

                autoPlayTrack = -1;
            } else if (autoPlayFirst) {

                boolean activeList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !activeList))
                    playTrackAt(0);
            } else return;

            autoPlayFirst = false;
        }
    }

    /**
     * -1 means use the text colour of the theme's toolbar_theme. Without that theme attribute, the
     * previous defaultColor stays. tintColor is the theme's secondary colour over defaultColor.
     * The main colour goes to play, pause, prev, next, the title and both time labels, and the
     * tint goes to the shuffle and repeat indicators, which the update methods later recolour by
     * mode.
     */
    private void applyThemeColor(int themeColor) {

        if (themeColor == -1) {

            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

            if (themeId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                defaultColor = themeColor;
            }
        } else defaultColor = themeColor;

        tintColor = defaultColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

        if (themeId != 0)
            tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), defaultColor);

        ImageView imageView = (ImageView) findViewById(R.id.play);

        if (imageView != null)
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);

        if (imageView != null)
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null)
            textView.setTextColor(defaultColor);

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null)
            textView.setTextColor(defaultColor);

        imageView = (ImageView) findViewById(R.id.prev);

        if (imageView != null)
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.next);

        if (imageView != null)
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);

        if (textView != null)
            textView.setTextColor(defaultColor);
    }

    /**
     * Looks up the view lazily and caches it. Calls before the controls exist do nothing.
     */
    private void setCurrentTime(String time) {

        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * itemIndex is a playlist position. Checks run in order: external storage mounted, playlist
     * present, valid index, not a live stream, and phone capability for ringtones only. Each
     * failure shows a long toast and stops. On success the item, playlist folder and type go to
     * SetRingtoneService, which reports back through the broadcasts SetRingtoneReceiver listens
     * for.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {

        if (!isExternalStorageMounted()) {

            String typeName = getRingtoneTypeName(ringtoneType);

            String message = getString(R.string.unable_to_set_no_external_storage, typeName);

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            return;
        }

        if (playlist != null) {

            boolean getItem = playlist.isValidIndex(itemIndex);
            AudioItem audioItem = getItem ? playlist.getItem(itemIndex) : null;

            if (audioItem != null) {

                if (audioItem.type.isLiveStream()) {

                    String typeName =
                            getRingtoneTypeName(ringtoneType);
                    String message =
                            getString(R.string.unable_to_set_live_stream,
                                    typeName);

                    Toast.makeText(this, message,
                            Toast.LENGTH_LONG).show();

                    return;
                }

                if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {

                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();

                    return;
                }

                Intent intent = new Intent(Audioplayer_1578075929_3f7d900da3_3e2120f764.this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                startService(intent);
            } else {

                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {

            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty text is ignored. Otherwise the shared Toast gets the new text and is shown
     * again.
     */
    private void showToast(String text) {

        if (text == null || text.length() <= 0)
            return;

        if (toast == null)
            toast = Toast.makeText(this, "",
                    Toast.LENGTH_SHORT);

        if (toast != null) {

            toast.setText(text);
            toast.show();
        }
    }

    /**
     * OFF shows the plain icon in the dim tint. ONE_TRACK shows the repeat-one icon and ALL_TRACKS
     * the plain icon, both in the full foreground colour. The colour filter set last decides the
     * final look.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {

        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

        if (view != null) {
            int color = tintColor;

            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = defaultColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = defaultColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
            }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the service and to the activity's list, which may be different objects.
     * It is saved to preferences, so getRepeatMode returns it from then on. Menu callers pass a
     * null message and get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getAudioPreferences();

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * SEQUENTIAL shows the plain icon in the dim tint. SHUFFLE keeps the current image and
     * switches to the full colour.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder mode) {

        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            int color;

            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = tintColor;
                    break;
                case SHUFFLE:
                    color = defaultColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shuffles the activity's list. The service's list is shuffled separately only when its order
     * now differs from the activity's. For example, when both are the same object, the first
     * shuffle makes hasSameOrder true and the service plays in the order shown.
     */
    private void setShuffleMode(Playlist.PlaylistOrder mode, String message) {

        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.PlaylistOrder.SHUFFLE)
                playlist.shuffle();
        }

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;

        if (serviceList != null) {

            serviceList.shuffleMode = mode;

            if (mode == Playlist.PlaylistOrder.SHUFFLE && (playlist == null ||
                    !serviceList.hasSameOrder(playlist))) {

                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getAudioPreferences();

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Both indicators follow the effective modes, preferences first.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The pause button shows only when playing and this playlist is active. Otherwise play shows,
     * so exactly one of the two is visible whenever both views exist.
     */
    private void updatePlayPauseButtons(boolean playing) {

        boolean showPause = playing && isPlaylistActive();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {

            if (showPause)
                playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {

            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    // Hands the activity's playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist list) {

        // If the two lists are already equal, only the player state is copied before the handover.
        // If they differ but are the same playlist, the service's current track is located in the
        // new list. If the service holds a different playlist, the method returns without touching
        // it, and a service with no list simply receives this one.
        if (audioService != null && list != null) {

            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {

                // Playlist.ensureInitialized() is called before any comparison of the two lists.
                Playlist.ensureInitialized();

                if (!serviceList.isEqualTo(playlist)) {

                    if (!serviceList.isSameAs(list))
                        return;

                    int index = serviceList.getCurrentIndex();

                    // The service list's index is trusted only when its item is the track the
                    // service is actually on. Otherwise the track is searched for by item, then by
                    // uri. For example, service track X at index 4 that sits at index 2 in the new
                    // list selects 2.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {

                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = list.indexOf(currentItem);

                            if (index == -1)
                                index = list.indexOfUri(currentItem.uri);
                        } else index = -1;
                    }

                    if (list.isValidIndex(index))
                        list.setCurrentIndex(index);
                }

                // Copies the live player state into the list so saveListPosition records it.
                list.playerState = audioService.getState();
            }

            audioService.setPlaylist(list);
            audioService.resumePosition = 0;
        }
    }

    /**
     * On connect, a service holding a non-empty copy of the same playlist lends its instance to
     * the activity and adapter. A service with no list, or an empty one, receives the activity's
     * list. A service on a different non-empty list is left alone. Pending auto-play requests run
     * after that.
     */
    private ServiceConnection audioServiceConnection
            = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder holds the service through a reference whose get may return null. Every
            // later use checks audioService.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            updatePlayerUi();

            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlink();

            if (playlist != null && audioService != null) {

                Playlist serviceList = audioService.getPlaylist();

                if (serviceList != null && serviceList.size() != 0) {

                    if (playlist.isSameAs(serviceList)) {
                        playlist = serviceList;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }

                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }

            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes, and audioService keeps its last value.
            serviceBound = false;
        }
    };

    /**
     * Points the cache service at the shared cache file and folds this activity's own cache file
     * into it. It then starts a CacheSyncTask to reconcile the playlist's cache records.
     */
    private ServiceConnection cacheServiceConnection
            = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.setActiveFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1578075929_3f7d900da3_3e2120f764_cache.dat");

            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1578075929_3f7d900da3_3e2120f764.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingCacheBinding = null;
        }
    };

    /**
     * The manager reads the list from its static slot, not from the intent, so the slot is set
     * before startService. The same file name is used by load and expand. Completion arrives as
     * PLAYLIST_SAVED.
     */
    private void savePlaylist() {

        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578075929_3f7d900da3_3e2120f764_playlist.json");
        Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Passes the greatest accepted age of the saved file to the manager. The reply arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578075929_3f7d900da3_3e2120f764_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts a list built with the current modes, asset path, source and owner class into the
     * manager's slot. The manager is then asked to fill it from the four resource arrays and save
     * it. The reply comes as PLAYLIST_EXPANDED or ERROR, both of which stop the animation started
     * here.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1578075929_3f7d900da3_3e2120f764/playlist_20";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578075929_3f7d900da3_3e2120f764_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Looks up the seek bar again each time because onStop drops it. With an active playlist and a
     * prepared player, the max, position and labels come from the service, with -1 shown as 0:00,
     * and the one-second poll starts if playing. With no active playlist the controls are disabled
     * and zeroed and the placeholder title is shown.
     */
    private void updatePlayerUi() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {

            if (audioService != null && isPlaylistActive()) {

                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // A real title already on screen is kept, and only a missing or placeholder
                    // title is replaced.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    String current;

                    int currentPosition = audioService.getCurrentPosition();

                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        current = TimeFormat.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        current = "0:00";
                    }

                    setCurrentTime(current);

                    int totalTime = audioService.getDuration();

                    setTotalTime(totalTime != -1 ?
                            TimeFormat.format(totalTime) : "0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else seekBar.setProgress(0);

                // Installed again on every refresh. The fromUser check skips setProgress calls
                // from broadcasts and the poll, so those never seek the player back to where it
                // already is.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        if (fromUser && audioService != null) {

                            if (isPlaylistActive())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {

                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Zeroes progress and time without touching max, enabled state or title.
     */
    private void resetSeekBar() {

        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Each run toggles the current-time label between visible and invisible. BlinkController
     * decides when it runs.
     */
    private BlinkController blinker
            = new BlinkController(new Runnable() {
        @Override
        public void run() {

            if (currentTimeView != null) {

                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Shown only on paused playback of the active list.
     */
    private void startBlink() {
        if (blinker != null)
            blinker.start();
    }

    /**
     * Does nothing until the time label has been looked up. Otherwise it leaves the label visible,
     * so a blink stopped mid-cycle cannot leave the time hidden.
     */
    private void stopBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls the position every 1000 ms while playing. It stops rescheduling once the player is no
     * longer playing or the seek bar has been dropped in onStop.
     */
    private Runnable progressUpdater
            = new Runnable() {
        @Override
        public void run() {

            if (audioService != null) {

                if (seekBar != null) {

                    int currentPosition = audioService.getCurrentPosition();

                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * statusText is stored even when no title view exists, so it can be saved and compared later.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);

        if (titleView != null)
            titleView.setText(title);
    }

    private void setTotalTime(String time) {

        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Clears the task and the pending item first, so state saving and dialog cancel no longer
     * refer to a finished fetch. The UI work is posted to the main thread. There the progress
     * dialog is removed, the fields are filled and the info dialog is shown, and onPrepareDialog
     * copies the fields into its views.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcastInfo = "";

                    // empty() is compared by identity, so only that exact instance or null counts
                    // as no metadata.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = item.title;
                    } else {

                        String newLine = System.getProperty("line.separator");

                        // With a song title, the result is the item title, a blank line and then
                        // the song title. For example, "Radio" and "Song" give "Radio", an empty
                        // line, then "Song".
                        String songTitle = metadata.getSongTitle(),
                                title = songTitle.length() > 0 ?
                                        item.title + newLine + newLine + metadata.getSongTitle() :
                                        item.title;

                        // Status 0 shows the offline label and any other value the online label.
                        // Listener counts and bitrate follow, one per line.
                        String status =
                                getString(metadata.status == 0 ? R.string.metadata_status_offline :
                                        R.string.metadata_status_online);
                        shoutcastInfo +=
                                status + newLine +
                                        getString(R.string.metadata_current_listeners, metadata.currentListeners,
                                                metadata.uniqueListeners) + newLine +
                                        getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                        + newLine +
                                        getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                                        newLine +
                                        getString(R.string.metadata_bitrate, metadata.bitrate);

                        trackInfoTitle = title;
                    }

                    trackInfoShoutcast = shoutcastInfo;

                    // These sources supply no artist, album or year, so those sections stay
                    // hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml.
     */
    private boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * The position indexes both the playlist and the adapter, so the adapter must hold this same
     * list. The selection moves even when nothing can be played. With an item and a service, the
     * list is handed over and a play intent carries TRACK_INDEX.
     */
    private void playTrackAt(int position) {

        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;

        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again.
            titleView = null;

            // The same play intent is used to bind, so a first tap both starts and connects the
            // service.
            if (!serviceBound) {

                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else updatePlayerUi();
        }
    }

    /**
     * Reconciles the playlist's cache records with the files on disk and the player state on a
     * background thread. It returns whether any record changed, so onPostExecute refreshes the
     * rows only then. activity must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1578075929_3f7d900da3_3e2120f764 activity;

        @Override
        protected final Boolean doInBackground(Void... v) {

            Playlist list = activity.playlist;
            boolean changed = false;

            if (list != null && activity.cacheService != null) {

                // active is the cache-enabled setting, and downloadQueue is the auto-download
                // setting.
                boolean active = CacheSettings.isCacheEnabled(),
                        downloadQueue = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    boolean activePlaylist =
                            activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When this list is not the service's, the empty item takes the current item's
                    // place. currentTrack is acted on only together with activePlaylist.
                    AudioItem currentItem = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    changed = false;

                    for (int i = 0; i < count; i++) {

                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);

                        if (item == null)
                            continue;

                        String uri = item.uri;
                        boolean currentTrack = item.isSameAs(currentItem);

                        // A record flagged cached whose file is missing, or whose cache is
                        // disabled, loses the flag. A DOWNLOADED record gets the flag if usable,
                        // or drops to NONE otherwise, and both count as a change.
                        if (activity.cacheService.isItemCached(uri)) {

                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);

                            if (cacheItem.cached) {

                                boolean cacheUsable =
                                        active && activity.isCachedFileAvailable(cacheItem.fileName);

                                if (!cacheUsable) {

                                    activity.cacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                boolean cacheUsable =
                                        active && activity.isCachedFileAvailable(cacheItem.fileName);

                                if (cacheUsable)
                                    activity.cacheService.setItemFlag(uri, true);
                                else activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                changed = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;

                            // Queued records start downloading only with auto-download on and only
                            // for cacheable, non-live items. A PLAYING or STREAMING record for any
                            // track the service is not on becomes STOPPED.
                            if (downloadQueue && state == CacheItem.CacheState.QUEUED) {

                                if (item.isCacheable() && !item.type.isLiveStream())
                                    activity.cacheService.downloadItem(item.uri);
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {

                                if (!activePlaylist || !currentTrack) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // Runs even for tracks with no cache record, so the current track always
                        // reflects the service: STREAMING or PLAYING while playing, PAUSED while
                        // paused.
                        if (activePlaylist && currentTrack) {

                            if (activity.audioService.isPlaying()) {

                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {

                                activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {

                    // Without a player service, only the file reconciliation runs, with no queue
                    // or play-state updates.
                    int count = activity.playlist.size();

                    changed = false;

                    for (int i = 0; i < count; i++) {

                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);

                        if (item == null)
                            continue;

                        String uri = item.uri;

                        if (activity.cacheService.isItemCached(uri)) {

                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);

                            if (cacheItem.cached) {

                                boolean cacheUsable =
                                        active && activity.isCachedFileAvailable(cacheItem.fileName);

                                if (!cacheUsable) {

                                    activity.cacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                boolean cacheUsable =
                                        active && activity.isCachedFileAvailable(cacheItem.fileName);

                                if (cacheUsable)
                                    activity.cacheService.setItemFlag(uri, true);
                                else activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Boolean result) {

            // Skips the refresh after cancel or when nothing changed.
            if (!isCancelled() && result && activity.recyclerView != null) {

                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each entry's item id is the row position, which onContextItemSelected reads back. An invalid
     * position adds nothing, not even a header.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {

        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneMenuEnabled && isPhoneCapable())
                menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);

            if (notificationMenuEnabled)
                menu.add(GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmMenuEnabled)
                menu.add(GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareMenuEnabled)
                menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Groups handled here return true, and an item id of -1 or an unknown group goes to the
     * superclass. logPlay marks the actions that start playback for the analytics event at the
     * end.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int groupId = item.getGroupId(),
                position = item.getItemId();

        if (position == -1)
            return super.onContextItemSelected(item);

        boolean logPlay = false;

        switch (groupId) {

            // Only records the track and shows the progress dialog. onPrepareDialog then starts
            // the fetch that fills the info dialog.
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            // With write-settings access, this goes straight to the storage-permission step.
            // Without it, the write-settings flow runs first, and onActivityResult continues into
            // the storage step.
            case GROUP_RINGTONE:
                if (ringtoneMenuEnabled) {

                    if (canWriteSettings())
                        requestStoragePermission(REQUEST_RINGTONE, position);
                    else requestWriteSettingsPermission(REQUEST_RINGTONE, position);
                }
                break;

            case GROUP_NOTIFICATION:
                if (notificationMenuEnabled) {

                    if (canWriteSettings())
                        requestStoragePermission(REQUEST_NOTIFICATION, position);
                    else requestWriteSettingsPermission(REQUEST_NOTIFICATION, position);
                }
                break;

            case GROUP_ALARM:
                if (alarmMenuEnabled) {

                    if (canWriteSettings())
                        requestStoragePermission(REQUEST_ALARM, position);
                    else requestWriteSettingsPermission(REQUEST_ALARM, position);
                }
                break;

            case GROUP_SHARE:
                if (shareMenuEnabled) {

                    Intent intent = null;

                    if (playlist != null) {

                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {

                            // formatTrackTitle wraps the text in listening_to. Empty text falls
                            // back to the app name.
                            String text = formatTrackTitle(audioItem);

                            if (text.length() == 0)
                                text = getString(R.string.listening_to, AppIdResolver.getAppName(this, appLabelId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    } else Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();

                    if (intent != null)
                        startActivity(intent);
                }
                break;

            // Builds a play intent that the cache service fires as a PendingIntent after the
            // download. It carries the playlist id, the manager prefix, the title, and a nested
            // PendingIntent for loading the saved playlist file.
            case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {

                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {

                        // The two PendingIntents take separate request codes from
                        // RequestCodeSource. PendingIntents for the same service whose intents
                        // differ only in extras are otherwise treated as one.
                        int requestCode = RequestCodeSource.next();
                        Playlist list = playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

                        if (list != null)
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", list.id);

                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.getPrefix());

                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);

                        Intent loadIntent = Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.buildLoadIntent(this,
                                "Audioplayer_1578075929_3f7d900da3_3e2120f764_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingIntent != null) {

                            // A bound cache service is called directly. Otherwise it is started
                            // with a DOWNLOAD intent carrying the uri and the autoplay intent.
                            if (cacheService != null)
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            else {

                                Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(serviceIntent);
                            }

                            logPlay = true;
                        } else Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case GROUP_DOWNLOAD:
                if (playlist != null) {

                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {

                        // Unbound, the cache service is started with AUTOPLAY false, so the track
                        // is only downloaded.
                        if (cacheService == null) {

                            Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        } else cacheService.downloadItem(audioItem.uri);
                    }
                }
                break;

            // Needs a bound cache service, and does nothing otherwise.
            case GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && cacheService != null) {

                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null)
                        cacheService.cancelDownload(audioItem.uri);
                }
                break;

            // Both groups play the track at the row position.
            case GROUP_PLAY:
            case GROUP_START:

                playTrackAt(position);
                logPlay = true;
                break;

            // Only the current track of the active list can be paused. Any other row is ignored.
            case GROUP_PAUSE:
                if (audioService != null && playlist != null) {

                    boolean activePlaylist = playlist.isSameAs(audioService.getPlaylist()),
                            activeTrack = activePlaylist && playlist.isCurrentIndex(position);

                    if (activePlaylist && activeTrack) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case GROUP_STOP:
                if (audioService != null && playlist != null) {

                    boolean activePlaylist = playlist.isSameAs(audioService.getPlaylist()),
                            activeTrack = activePlaylist && playlist.isCurrentIndex(position);

                    if (activePlaylist && activeTrack) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // On the active list's current track, this seeks to 0 and resets the saved progress.
            // On any other track only the saved progress resets, which needs the cache service.
            // Rows refresh only when something changed.
            case GROUP_RESTART:
                if (audioService != null && playlist != null) {

                    boolean changed = false;

                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (cacheService != null)
                            cacheService.setItemProgress(playlist.getUri(position), 0);

                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case GROUP_DELETE_CACHE:
                if (playlist != null) {

                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {

                        // Without a bound cache service, the deletion is sent as a DELETE intent
                        // with the track uri.
                        if (cacheService == null) {

                            Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            startService(serviceIntent);
                        } else cacheService.deleteItem(audioItem.uri);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        if (logPlay) {
            getEventKey();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1578075929_3f7d900da3_3e2120f764");
        }

        return true;
    }

    /**
     * Order: inflate the control bar and wire its buttons, set up the list, restore saved state
     * and the auto-play extra, then obtain a playlist. Last come the volume stream, the ad and the
     * theme colours.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1578075929_3f7d900da3_3e2120f764_activity_title);

        // The controls stub is inflated with the music_controls layout. NO_ID keeps the inflated
        // root's own id, which onToolbarSwatchReady looks up.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);

        if (button != null)
            button.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // skips relayout of itself on them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelId == -1)
            appLabelId = AppIdResolver.getAppId(this);

        boolean restoringTrackInfo;

        // restoringTrackInfo becomes true if the dialog was showing or a fetch was under way,
        // which in turn makes the playlist load below ask for a fresh copy.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");

            if (pendingTrackItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else restoringTrackInfo = false;

        Intent intent = getIntent();

        if (intent != null) {
            // -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // If the manager is idle, an expandable playlist is loaded from its saved file, and a
        // fixed one is built from resources and shown at once. If the manager is busy, its result
        // comes through the receiver, and the flags are only computed on a first creation. A
        // running expansion restarts the animation.
        if (!Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.isBusyLoading(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_types,
                    R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // a day-old saved playlist is still fine unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {

                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1578075929_3f7d900da3_3e2120f764/playlist_20";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_files,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_titles,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_descriptions,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.order = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                updateAdapter();
            }
        } else {

            if (bundle == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_types,
                        R.array.Audioplayer_1578075929_3f7d900da3_3e2120f764_track_files);

            if (Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null)
            displayRotation = defaultDisplay.getRotation();

        // -1 takes the colours from the theme. onToolbarSwatchReady can override them later.
        applyThemeColor(-1);
    }

    /**
     * The share item is forced into the toolbar when sharing is enabled, and removed otherwise.
     * The refresh item is kept only for expandable playlists, and an animation requested before
     * the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {

            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else menu.removeItem(R.id.share);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Refresh saves the scroll position and re-expands from resources. The repeat items act only
     * with a playlist. The shuffle items change the mode but return false, so the superclass also
     * sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578075929_3f7d900da3_3e2120f764");
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else handled = false;
                break;
            // Prefers the service's now-playing text, plus the uri of a remote current item.
            // Without a prepared service it uses the playlist's current track, and with neither it
            // falls back to the app name.
            case R.id.share: {

                String text = "";

                if (audioService != null && audioService.isPrepared()) {

                    String nowPlaying = audioService.getNowPlayingText();

                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track)))
                        text = getString(R.string.listening_to, nowPlaying);

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isRemote()) {

                        if (text.length() > 0)
                            text += " ";

                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1)
                    text = formatTrackTitle(playlist.getCurrentItem());

                if (text.length() == 0)
                    text = getString(R.string.listening_to, AppIdResolver.getAppName(this, appLabelId));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                handled = false;
                break;
            // Without a service, the item still counts as handled.
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs before each menu display and checks the submenu entries that match the effective
     * shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {

            SubMenu subMenu = shuffleItem.getSubMenu();

            if (subMenu != null) {

                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {

            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {

                int itemId = R.id.repeat_mode_off;

                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(itemId);

                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Play hands the list to the service and plays its current index, or 0 with no playlist. Prev
     * and next go to the service when this list is active. Otherwise they only move the selection
     * locally and refresh the rows.
     */
    @Override
    public void onClick(View view) {

        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play) {

            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578075929_3f7d900da3_3e2120f764");
            }
        } else if (id == R.id.pause) {

            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else if (id == R.id.stop) {

            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else if (id == R.id.prev) {

            if (isPlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }

            if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {

            if (isPlaylistActive()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }

            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {

            // Shuffle toggles between the two orders and toasts the new state.
            if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL)
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {

            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // each step.
            switch (getRepeatMode()) {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentContainer);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578075929_3f7d900da3_3e2120f764_activity_title);
    }

    /**
     * Binds the player with a START intent. BIND_AUTO_CREATE creates the service if needed, and
     * serviceBindRequested stops a second bind before the connection arrives. The cache service is
     * bound and the three local receivers are registered. updatePlayerUi then shows the inactive
     * state until the connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {

            serviceBindRequested = true;

            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound)
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only if absent, and onStop nulls it after unregistering, so
        // one registration pairs with one unregistration.
        if (serviceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();

            if (serviceReceiver != null)
                broadcastManager.registerReceiver(serviceReceiver, filter);
        }

        if (ringtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {

            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578075929_3f7d900da3_3e2120f764.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updatePlayerUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the scroll position for restoreListPosition on the next adapter update.
        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync,
     * unbinds both services and unregisters the receivers. It then drops the cached views so the
     * next start looks them up again, and stops the animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.isBusySaving(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Stops the blink, cancels any metadata fetch and drops the service reference before the
     * superclass tears down.
     */
    @Override
    public void onDestroy() {
        blinker.stop();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Brings an expandable playlist up to date after returning. EXPANDED triggers a new expansion,
     * SAVED reloads a file up to a day old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {

            AdHelper.refresh();

            PlaylistStatus status = Audioplayer_1578075929_3f7d900da3_3e2120f764_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate. The dialog's scroll offset is read live from its scroll
     * view while the dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);

        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * A background of -1 leaves the control bar's colour alone. The foreground goes to
     * applyThemeColor, where -1 means use the theme colour.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {

        if (backgroundColor != -1) {

            toolbarColor = backgroundColor;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }

        applyThemeColor(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The request code picks the sound type, and pendingRequestMode holds the track position saved
     * by requestStoragePermission. A denial or an empty result array does nothing, and the pending
     * pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRequestMode, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case REQUEST_NOTIFICATION: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRequestMode, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case REQUEST_ALARM: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRequestMode, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }

        pendingRequestCode = -1;
        pendingRequestMode = -1;
    }

    /**
     * Back from the write-settings screen, access is checked again. If granted, the storage step
     * resumes with the saved code and position. Otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_WRITE_SETTINGS) {

            if (canWriteSettings()) {

                if (pendingRequestCode != -1 && pendingRequestMode != -1) {

                    requestStoragePermission(pendingRequestCode, pendingRequestMode);
                }
            } else {

                pendingRequestCode = -1;
                pendingRequestMode = -1;
            }
        }

        super.onActivityResult(requestCode,
                resultCode, data);
    }

    /**
     * For the progress dialog, the fetch depends on the track. Live streams use StreamMetadataTask
     * on the uri, or empty metadata at once when hasNewHtml is false. Assets use AssetInfoTask on
     * an opened descriptor, and anything else uses LocalInfoTask on the uri. Every path ends in
     * showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {

                final AudioItem audioItem = pendingTrackItem;

                if (audioItem != null) {

                    if (audioItem.type.isLiveStream()) {

                        if (hasNewHtml(audioItem.uri)) {

                            pendingTrackItem = audioItem;
                            StreamMetadataTask.Listener streamListener = new StreamMetadataTask.Listener() {

                                @Override
                                public void onMetadataLoaded(StreamMetadata metadata) {
                                    showTrackInfo(audioItem, metadata);
                                }
                            };
                            StreamMetadataTask metadataTask = new StreamMetadataTask(streamListener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{audioItem.uri});
                        } else showTrackInfo(audioItem, StreamMetadata.empty());

                        break;
                    }

                    pendingTrackItem = audioItem;
                    StreamMetadataTask.Listener fileListener = new StreamMetadataTask.Listener() {

                        @Override
                        public void onMetadataLoaded(StreamMetadata metadata) {
                            showTrackInfo(audioItem, metadata);
                        }
                    };

                    if (audioItem.isAsset()) {

                        AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                        trackInfoTask = assetTask;

                        try {
                            // The asset path is prefixed with the playlist folder. For example,
                            // folder "music" and uri "a.mp3" give "music/a.mp3", while a null or
                            // empty folder gives "a.mp3".
                            String trackUri = audioItem.uri,
                                    folder = playlist != null ? playlist.folder : null,
                                    filename = folder != null && !"".equals(folder) ?
                                            folder + "/" + trackUri : trackUri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        } catch (IOException e) {

                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showTrackInfo(audioItem, StreamMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {

                        LocalInfoTask localInfoTask = new LocalInfoTask(fileListener);
                        trackInfoTask = localInfoTask;
                        localInfoTask.execute(new String[]{audioItem.uri});
                    }
                } else if (handler != null) {

                    // With no pending item, the progress dialog is removed in a posted runnable
                    // after onPrepareDialog returns.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
            break;
            case DIALOG_TRACK_INFO: {

                // Each section shows its heading, divider and text only when its field is
                // non-empty, and is set GONE otherwise. The title falls back to
                // track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {

                    TextView textView = ((TextView) trackInfoView.findViewById(R.id.title_text));

                    if (textView != null)
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));

                    View headingView = trackInfoView.findViewById(R.id.artist_heading),
                            lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = ((TextView) trackInfoView.findViewById(R.id.artist_text));

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = ((TextView) trackInfoView.findViewById(R.id.album_text));

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = ((TextView) trackInfoView.findViewById(R.id.year_text));

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = ((TextView) trackInfoView.findViewById(R.id.description_text));

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text is laid out
                                // and the view has height to scroll into.
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
            }

            break;
        }
    }

    /**
     * Managed dialogs are created once per id and prepared again on each showDialog. removeDialog
     * discards them, so the next show builds a fresh dialog and, for track info, a fresh
     * trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder dialogBuilder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                dialog = dialogBuilder.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {

                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;
            case DIALOG_GETTING_TRACK_INFO: {

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and forgets the track.
                // removeDialog makes the next request build a new progress dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);

                break;
        }

        return dialog;
    }

    /**
     * Lowercases the type name and adds a suffix, so "Audio" gives "audio_event".
     */
    private static String getEventKey() {
        return (faActivityTypeForAnalytics).toLowerCase() + "_event";
    }

    private static final String faActivityTypeForAnalytics = "Audio";

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored. Any other position plays
     * that row and logs a play event.
     */
    @Override
    public final void onTrackClick(int position) {

        if (position < 0)
            return;

        playTrackAt(position);

        getEventKey();
        getActivityTitleForAnalytics();

        Analytics.logEvent("Audio",
                "Play",
                "Audioplayer_1578075929_3f7d900da3_3e2120f764");
    }
}
