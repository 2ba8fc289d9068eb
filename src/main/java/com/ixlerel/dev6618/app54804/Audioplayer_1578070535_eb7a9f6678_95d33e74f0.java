/*
 * Shows a playlist of audio tracks in a RecyclerView, with transport controls above it, and drives
 * playback through a bound AudioService and per-track download state through a bound
 * AudioCacheService. A separate PlaylistManager service loads, expands and saves the playlist and
 * reports back by local broadcast; PlaylistManagerReceiver then adopts the new list, syncs it into
 * the audio service and refreshes the rows. Playback broadcasts reach AudioServiceReceiver, which
 * updates the seek bar, time labels, title and play/pause buttons. Both services are bound and all
 * receivers registered in onStart, then released in onStop, so most callbacks check their service
 * references for null. Row context menus can set a track as a tone (after write-settings and
 * storage permission steps), share it, or open a track info dialog whose metadata is fetched by
 * background tasks. Shuffle and repeat modes are stored in shared preferences, and the stored
 * value takes precedence over playlist and service values.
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
 * Acts as its own click listener for the control buttons and as the adapter's callback for row
 * taps and row context menus, so those three entry points share the fields below.
 */
public class Audioplayer_1578070535_eb7a9f6678_95d33e74f0 extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.OnTrackClickListener,
        AudioListAdapter.OnTrackMenuListener {
    /**
     * Kept apart from the permission codes 1 to 3, so onActivityResult can tell a return from the
     * system write-settings screen from any other result.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    /**
     * These codes serve both as runtime-permission request codes and as pendingRequestCode values.
     * requestSoundPermission and onRequestPermissionsResult each map 1, 2 and 3 to TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private static final int SET_AS_RINGTONE_PERMISSION_REQUEST_CODE = 1;
    private static final int SET_AS_NOTIFICATION_PERMISSION_REQUEST_CODE = 2;
    private static final int SET_AS_ALARM_PERMISSION_REQUEST_CODE = 3;

    /**
     * Menu group ids. Each context menu item carries the track index as its item id and one of
     * these as its group id, and onContextItemSelected switches on the group. onCreateTrackMenu
     * here adds the track info, ringtone, notification, alarm and share groups;
     * onContextItemSelected also handles the other groups.
     */
    private static final int CONTEXT_GROUP_ID_RINGTONE = 1;
    private static final int CONTEXT_GROUP_ID_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ID_ALARM = 3;
    private static final int CONTEXT_GROUP_ID_SHARE = 4;
    private static final int CONTEXT_GROUP_ID_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_ID_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_ID_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_ID_PLAY = 14;
    private static final int CONTEXT_GROUP_ID_ENQUEUE = 15;
    private static final int CONTEXT_GROUP_ID_PAUSE = 16;
    private static final int CONTEXT_GROUP_ID_STOP = 17;
    private static final int CONTEXT_GROUP_ID_REPLAY = 18;
    private static final int CONTEXT_GROUP_ID_DELETE = 19;

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, which still fits in an int before widening to
     * long. It is sent as the MAX_AGE_MILLISECS extra of a playlist load request.
     */
    private static final long DEFAULT_EXPANSION_INTERVAL = 1000 *
            60 *
            60 *
            24; // 1 day
    /**
     * Delay in milliseconds between the seek bar refreshes that progressRunnable and
     * updatePlaybackUi schedule while audio is playing.
     */
    private static final long DEFAULT_IDLE_TIMEOUT = 1000;

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance of this activity, and consulted by isParentReachable with the
     * "material" key.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker =
            new AndromoActivity.ParentReachabilityChecker();

    /**
     * Stays -1 until onCreate resolves it through AppIdResolver. The share actions use it to fall
     * back to the app name when no track text is available.
     */
    int appId = -1;
    /**
     * Remembers which tone action and which track index are waiting across the permission
     * rationale dialog, the system settings screen and the permission result callback. -1 in both
     * means nothing is pending, and every exit path resets them to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Set from the toolbar swatch in onToolbarSwatchReady and used as the background of the music
     * controls bar.
     */
    private int toolbarColor;
    /**
     * Mirrors the last text given to setTrackTitle and survives recreation through the saved
     * state. Comparing it with the no_track string decides whether the service's now-playing text
     * may overwrite the title.
     */
    private String statusText;

    /**
     * Overwritten in onStart from PodcastPreferences, so this initial value only holds until the
     * first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is created lazily and reused, so a new message replaces the text of the one
     * on screen instead of stacking another toast.
     */
    private Toast toast = null;
    /**
     * Both start at the same ARGB value until applyToolbarColor derives them from the toolbar
     * theme or swatch. activeColor tints the playback controls and the enabled mode indicators;
     * inactiveColor tints disabled indicators.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * serviceBound turns true in onServiceConnected. serviceBinding turns true as soon as
     * bindService is called. onStart checks both, so a bind already in flight is not repeated;
     * onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * These flags gate the tone and share entries in the row context menu and the share action in
     * the toolbar. All of them start true and onContextItemSelected checks them again.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    /**
     * Visibility to apply on the next blink tick; the blink runnable flips it after each use.
     */
    private boolean blinkVisible = false;

    /**
     * Created while the activity is constructed, so it posts onto the main thread. The metadata
     * callbacks use it to touch dialogs from background work.
     */
    private final Handler handler = new Handler();

    /**
     * Null until serviceConnection delivers the instance and cleared again in onDestroy; almost
     * every use checks for null first.
     */
    private AudioService audioService;
    /**
     * Set by cacheConnection; when it is null, download and delete actions fall back to sending
     * intents to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created and registered in onStart, then unregistered and set to null in onStop, so a
     * non-null value means the receiver is currently registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The list the adapter shows. It is replaced by the playlist manager's list on load or expand
     * broadcasts, and by the service's own instance when serviceConnection finds that both
     * describe the same playlist.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private MediaInfoHolder mediaInfo;

    /**
     * Inflated in onCreateDialog for the track info dialog and filled from the trackInfo fields in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Dialog content and scroll offset are kept in fields and written to the saved state, so a
     * recreated activity can show the same track info dialog again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value means the progress dialog is up or
     * about to start a fetch; it is saved as a Parcelable so the fetch restarts after recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * The running metadata fetch, if any. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed, and set to null when a result arrives.
     */
    MetadataTask metadataTask;
    /**
     * Volatile because it may be read off the main thread. differsFromLastHtml compares a stream
     * URI against it, and it is restored from and written to the saved state.
     */
    volatile String lastHtml;
    /**
     * Started once the cache service connects and cancelled in onStop, so its background pass
     * never runs after the activity has stopped.
     */
    private PlaybackCacheSyncTask cacheSyncTask;
    /**
     * playlistExpandable decides whether the playlist comes from the manager service (load,
     * expand, save) or is built directly from resources in onCreate.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The toolbar refresh item whose action view is expanded while the playlist is being expanded.
     * It is null when the menu has not been created yet or the refresh action was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records that a refresh animation was requested before refreshItem existed, so
     * onCreateOptionsMenu can start it later. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is on screen; the dialog's OK and cancel handlers set it
     * back to false.
     */
    boolean showingTrackInfo;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1. It is consumed once, either by
     * serviceConnection or by refreshList, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * These views are looked up lazily and cached. seekBar and trackTitleView are cleared in
     * onStop, so the next update finds them again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Display rotation at creation, or -1 when no display was available.
     */
    private int initialRotation = -1;

    /**
     * Receives the bound AudioService, then reconciles this activity's playlist with the one the
     * service holds and starts any pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to ServiceBinder and its serviceRef is dereferenced, so
            // audioService can still be null here; the checks below allow for that.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The UI is refreshed before the playlist is reconciled, so the controls reflect the
            // service's state even if no playlist has loaded yet.
            updatePlaybackUi();
            if (audioService != null) {
                // If the service is paused on this playlist, the time label starts blinking, as it
                // does after a Paused broadcast.
                if (isCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }
            // A non-empty service playlist that isSameAs ours replaces our instance, so the list
            // and the service share one index and state. An empty or missing service playlist is
            // replaced by ours. A different non-empty service playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Resume position is zeroed and auto-resume disabled, so the service does
                        // not jump back into an older position for this list.
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }
                // An explicit track from the launching intent wins over autoPlayFirst. Both are
                // cleared after use, so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            // The indicators are redrawn after binding because getShuffleMode and getRepeatMode
            // can fall back to the service's values, which only now exist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Receives the bound AudioCacheService, folds this activity's cache file into the shared one,
     * then starts the background sync of cache flags.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The active file is set and the activity-specific file merged before the sync task
            // starts, so the task reads merged cache entries.
            audioCacheService.setActiveFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1578070535_eb7a9f6678_95d33e74f0_cache.dat");
            cacheSyncTask = new PlaybackCacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1578070535_eb7a9f6678_95d33e74f0.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            mediaInfo = null;
        }
    };

    // Toggles the current time label while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        // Each tick shows or hides the current-time label, then inverts blinkVisible for the next
        // tick.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and current-time label from the service and posts itself again after
     * DEFAULT_IDLE_TIMEOUT while the service is playing. It stops rescheduling once playback stops
     * or pauses.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) return;
            if (seekBar == null) return;
            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormat.format(currentPosition));
            } else {
                // A position of -1 reaches setProgress unchanged, and ProgressBar clamps it into
                // its range; the label shows 0:00.
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, DEFAULT_IDLE_TIMEOUT);
            }
        }
    };

    /**
     * Builds the share sentence for one item. Title "Song", album "Live", artist "Band" and no
     * year give "Song (Live, Band)". A remote item then gets " " plus its URI. An item with no
     * title uses its URI alone, and a null item leaves the inserted text empty.
     */
    private String getListeningText(AudioItem selectedItem) {
        String sharedTitle = "";
        if (selectedItem != null) {
            String itemTitle = selectedItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String itemAlbum = selectedItem.album;
                String itemArtist = selectedItem.artist;
                String itemYear = selectedItem.year;
                boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                boolean hasYear = itemYear != null && itemYear.length() > 0;
                // Only the present fields go into the brackets, joined by ", ", and they keep
                // album, artist, year order; with none present the title is used bare.
                if (hasAlbum || hasArtist || hasYear) {
                    String text = itemTitle + " (";
                    if (hasAlbum) {
                        text += itemAlbum;
                        if (hasArtist) {
                            text += ", " + itemArtist;
                        }
                        if (hasYear) {
                            text += ", " + itemYear;
                        }
                    } else if (hasArtist) {
                        text += itemArtist;
                        if (hasYear) {
                            text += ", " + itemYear;
                        }
                    } else {
                        if (hasYear) {
                            text += itemYear;
                        }
                    }
                    itemTitle = text + ")";
                }

                if (selectedItem.isRemote()) {
                    sharedTitle = (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + selectedItem.uri;
                } else {
                    sharedTitle = itemTitle;
                }
            } else {
                String itemUri = selectedItem.uri;
                if (itemUri != null && itemUri.length() > 0) {
                    sharedTitle = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, sharedTitle);
    }

    /**
     * Records the request, then takes one of three paths: storage permission already granted acts
     * at once; a rationale is needed shows a dialog first; otherwise the system permission prompt
     * is shown and onRequestPermissionsResult finishes the job.
     */
    private void requestSoundPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // The dialog's positive button asks for the permission with pendingRequestCode.
                // Negative, other buttons and cancellation clear the pending request.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestCode is used as the request code, so
                                        // onRequestPermissionsResult can map the answer back to
                                        // ringtone, notification or alarm.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1578070535_eb7a9f6678_95d33e74f0.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
            return;
        }
        // Reached only when the permission is already held. An unknown code does nothing, and both
        // pending fields are cleared afterwards in every case.
        switch (requestCode) {
            case SET_AS_RINGTONE_PERMISSION_REQUEST_CODE:
                setAudioAs(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case SET_AS_NOTIFICATION_PERMISSION_REQUEST_CODE:
                setAudioAs(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case SET_AS_ALARM_PERMISSION_REQUEST_CODE:
                setAudioAs(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing interval as the
     * maximum age. Its answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes
     * the receiver start an expansion.
     */
    private void startPlaylistLoad(long interval) {
        Intent intent =
                new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578070535_eb7a9f6678_95d33e74f0_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", interval);
        startService(intent);
    }

    /**
     * Called from the stream metadata listener. It clears the fetch state at once, then posts to
     * the main thread, where the progress dialog is swapped for the track info dialog.
     */
    private void showStreamTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        metadataTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    setStreamTrackInfo(item, metadata);
                    // The scroll offset is reset, so a freshly fetched dialog opens at the top
                    // instead of where the previous one was left.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. StreamMetadata.empty() is compared by reference,
     * so only that sentinel or null falls back to the bare title with no stream section.
     */
    private void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcastText;
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, a blank line and the
            // song. For item "Radio One" and song "Tune", it reads "Radio One", an empty line,
            // then "Tune".
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
            // Five lines: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak listeners, maximum listeners, and bitrate, each formatted
            // from its string resource.
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Streams have no artist, album or year, so those sections are emptied and onPrepareDialog
        // hides them.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Tints the shuffle indicator: SHUFFLE gets activeColor; SEQUENTIAL and any other order get
     * the default icon and inactiveColor.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder mode) {
        boolean enableColorFilter = true;

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    enableColorFilter = false;
                    break;
                case SHUFFLE:
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    enableColorFilter = false;
                    break;
            }
            if (enableColorFilter) {
                shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Applies a shuffle order to the local playlist and the service playlist, redraws the
     * indicator, stores the order under PLAYLIST_MODE, and shows toastText when it is non-empty.
     */
    private void setShuffleMode(Playlist.PlaylistOrder mode, String toastText) {
        Playlist servicePlaylist = null;

        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                // The local list is reshuffled every time SHUFFLE is chosen, even if it was
                // already shuffled.
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                // The service playlist is shuffled separately only when it has no local
                // counterpart or hasSameOrder reports a different order. This keeps the service
                // list from being shuffled a second time when it already matches the local one.
                boolean needNewShuffleSubset = (playlist != null) ?
                        !servicePlaylist.hasSameOrder(playlist) : true;
                if (needNewShuffleSubset) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences preferences = getAppPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The enum name is stored and read back with valueOf in getSavedShuffleMode;
                // commit writes synchronously, so the next read sees the new value.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Picks icon and tint for the repeat indicator. OFF and unknown modes get the plain icon and
     * inactiveColor. ONE_TRACK gets the repeat-one icon and ALL_TRACKS the plain icon, and both
     * end with the activeColor tint applied after the switch.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        boolean enableColorFilter = true;

        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    enableColorFilter = false;
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    enableColorFilter = false;
                    break;
            }
            if (enableColorFilter) {
                repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the local playlist, redraws the indicator, stores
     * the name under REPEAT_MODE, and shows toastText when it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);
        SharedPreferences preferences = getAppPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The same click listener serves both buttons; it tells them apart by the which argument.
     * Dismissing the dialog another way goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * Pause is visible only while playing on this activity's own playlist; otherwise play is
     * visible. Playing another activity's playlist therefore still shows play here, because
     * isCurrentPlaylist is false.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean currentPlaylist = false;

        if (isPlaying) {
            currentPlaylist = isCurrentPlaylist();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null or empty name or an unbound cache service; otherwise the service maps the
     * name to a path and the file's existence decides.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getItemPath(path)).exists();
    }

    /**
     * A null URI counts as not different. Any other URI differs unless it equals lastHtml exactly.
     */
    private boolean differsFromLastHtml(String uri) {
        return uri != null && !uri.equals(lastHtml);
    }

    /**
     * Explains why the settings permission is needed. OK opens the system screen for this package,
     * and its result comes back to onActivityResult under WRITE_SETTINGS_REQUEST_CODE; Cancel or
     * dismiss clears the pending request.
     */
    private void requestWriteSettings(final int requestCode, final int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                goToSettings.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                                startActivityForResult(goToSettings, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    // Brings the service playlist in line with a freshly loaded or expanded playlist.
    private void syncServicePlaylist(Playlist list) {
        // Callers assign list to this.playlist before calling, so the equality check below
        // compares the service's playlist against the new list.
        if (audioService != null && list != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Must run before isEqualTo() below is called.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    // When the service is playing some other playlist, the method returns without
                    // pushing the new list, so that playback is not disturbed.
                    if (!servicePlaylist.isSameAs(list)) {
                        return;
                    }
                    // The selection is carried over from the service. If the service's index is -1
                    // or does not point at the item it is playing, the playing item is searched in
                    // the new list, first by identity and then by URI; an index that fails
                    // isValidIndex is not applied.
                    int selectedIndex = servicePlaylist.getCurrentIndex();
                    if (selectedIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
                        AudioItem selectedItem = audioService.getCurrentItem();
                        if (selectedItem != null) {
                            selectedIndex = list.indexOf(selectedItem);
                            if (selectedIndex == -1) {
                                selectedIndex = list.indexOfUri(selectedItem.uri);
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }
                    if (list.isValidIndex(selectedIndex)) {
                        list.setCurrentIndex(selectedIndex);
                    }
                }
                // The new list takes the service's playback state, so the rows can show it.
                list.playerState = audioService.getState();
            }
            // Reached also when the service had no playlist, so a freshly bound service receives
            // the new list.
            audioService.setPlaylist(list);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Null or empty messages are ignored. Others replace the text of the single reused toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets activeColor from the swatch rgb, or from the toolbar theme's text color when rgb is -1.
     * It derives inactiveColor as a secondary variant, then tints the transport controls with the
     * active color and the shuffle and repeat indicators with the inactive one.
     */
    private void applyToolbarColor(int rgb) {
        if (rgb == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            activeColor = rgb;
        }

        // inactiveColor first equals activeColor, so it stays usable when the theme has no
        // toolbar_theme attribute.
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(activeColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(activeColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(activeColor);
        }
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and telephony available when the type is RINGTONE. Each failure shows its own toast.
     * On success SetRingtoneService receives the item, the playlist folder and the type; its
     * answer comes back as a broadcast.
     */
    private void setAudioAs(int index, int ringtoneType) {
        if (hasExternalStorage()) {
            if (playlist != null) {
                AudioItem item =
                        (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone. Notification and alarm sounds are
                    // allowed on devices without telephony.
                    if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Selects the index locally, pushes the playlist to the service with auto-resume off, and
     * starts the service's play action for that index. If the service is not bound yet, it also
     * binds, and the connection callback updates the UI.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = null;
        if (adapter != null) {
            // The item is read from the adapter, not the playlist. With no adapter or no item at
            // that index, nothing is sent to the service.
            selectedItem = adapter.getItem(index);
        }
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);

            Intent selectIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            selectIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
            startService(selectIntent);

            // Clearing the cached title view makes updatePlaybackUi look it up again and fill it
            // with the service's now-playing text.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(selectIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getActionEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name. TYPE_ALARM, TYPE_RINGTONE and
     * TYPE_NOTIFICATION are accepted; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int id;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    id = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    id = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            id = R.string.alarm_sound;
        }
        return getString(id);
    }

    /**
     * statusText is updated even when the title view cannot be found, so later comparisons and the
     * saved state stay consistent.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a skeleton playlist from the asset path and the current modes, and hands it to the
     * manager through its static setter. It then sends an EXPAND request with the resource array
     * ids for files, titles, descriptions and types, asking for a save afterwards. The result
     * arrives as PLAYLIST_EXPANDED or ERROR, and the refresh animation runs until then.
     */
    private void startPlaylistExpand() {
        Intent intent =
                new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.class);
        Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1578070535_eb7a9f6678_95d33e74f0/playlist_14";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        // The manager reads the list through this static slot, so it must be set before
        // startService.
        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.setCurrentPlaylist(
                expander.build());

        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578070535_eb7a9f6678_95d33e74f0_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or swaps in the current playlist, then restores the saved
     * scroll position and handles any pending autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1578070535_eb7a9f6678_95d33e74f0));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist == null || audioService == null) return;

        // Autoplay starts only if the service is stopped, or paused on another playlist. For
        // example, a paused service on this same list is left paused. autoPlayTrack is cleared
        // either way.
        if (autoPlayTrack >= 0) {
            boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayFirst) {
            boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                playTrack(0);
            }
        } else {
            return;
        }
        autoPlayFirst = false;
    }

    /**
     * Fixed preference file that holds PLAYLIST_MODE and REPEAT_MODE, kept apart from the
     * per-activity file used for list position.
     */
    private SharedPreferences getAppPrefs() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The saved mode wins. getSavedRepeatMode defaults to OFF whenever preferences exist, so the
     * playlist and service fallbacks are reached only if getSharedPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = (Playlist.RepeatMode.OFF);
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same precedence as getRepeatMode: saved value first, then playlist, then service, then
     * SEQUENTIAL.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.PlaylistOrder.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name; a
     * missing key yields OFF.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getAppPrefs();
        if (preferences != null) {
            String repeatModeName =
                    preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return repeatMode;
    }

    /**
     * A missing key yields SEQUENTIAL; text that is not a PlaylistOrder name makes valueOf throw.
     */
    private Playlist.PlaylistOrder getSavedShuffleMode() {
        Playlist.PlaylistOrder playlistOrder = null;
        SharedPreferences preferences = getAppPrefs();
        if (preferences != null) {
            String playlistModeName =
                    preferences.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name());
            playlistOrder = Playlist.PlaylistOrder.valueOf(playlistModeName);
        }
        return playlistOrder;
    }

    /**
     * Reads listIndex from this activity's own preferences (default 0) and scrolls the list so
     * that row is visible.
     */
    private void restoreListPosition() {
        int top = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            top = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(top);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, so
     * restoreListPosition can scroll back. With a playlist present it also stores the player state
     * name and the current track index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int top = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (top == RecyclerView.NO_POSITION) {
                top = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", top);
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
     * True only when the service is bound, a playlist is loaded, and the service's playlist
     * isSameAs it.
     */
    private boolean isCurrentPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Before Android M every app may write system settings. From M onward Settings.System.canWrite
     * decides, and it turns true only after the user allows it on the system screen.
     */
    private boolean canWriteSettings() {
        boolean canModifySetting = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canModifySetting = true;
        } else {
            canModifySetting = Settings.System.canWrite(this);
        }
        return canModifySetting;
    }

    /**
     * A missing TelephonyManager counts as telephony being present; otherwise any phone type
     * except PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu item exists. Otherwise it sets
     * startProgressWhenReady, so onCreateOptionsMenu starts the animation once the menu is built.
     */
    private void startRefreshAnimation() {
        boolean ready = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            ready = true;
        }
        startProgressWhenReady = ready;
    }

    /**
     * Always clears the pending start, so a later menu creation does not restart an animation that
     * has already ended.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar, time labels, title and play/pause buttons with the service. When the
     * service is absent or playing another playlist, the controls are reset to an idle, disabled
     * state showing no_track.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    int currentPosition;
                    // The title is replaced only when there is no cached view, no status, or the
                    // no_track placeholder. Error messages or other text already shown stay.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the progressRunnable loop, which keeps going on its own while
                    // playback continues.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, DEFAULT_IDLE_TIMEOUT);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only on this activity's playlist. A drag while another
                // playlist plays moves the label but not the audio.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                        if (fromTouch) {
                            if (audioService != null) {
                                if (isCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormat.format(progress));
                            }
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
                // The adapter is notified as well, so rows drop any highlighting tied to the old
                // playback state.
                setTrackTitle(getString(R.string.no_track));
                hideBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static slot, then sends a SAVE request
     * for the JSON file; completion comes back as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent =
                new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578070535_eb7a9f6678_95d33e74f0_playlist.json");
        Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The blink is stopped and the label forced visible, so the time is not left hidden in the
     * middle of a blink cycle.
     */
    private void hideBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative indexes, such as a row without a valid adapter position, are ignored.
     */
    @Override
    public void onTrackClick(int index) {
        if (index < 0) return;

        playTrack(index);

        getActionEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1578070535_eb7a9f6678_95d33e74f0");
    }

    /**
     * Every entry uses the track index as its item id, so onContextItemSelected knows which track
     * was chosen. An invalid index or a missing playlist leaves the menu empty.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int index) {
        if (playlist == null) return;
        if (!playlist.isValidIndex(index)) return;
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_GROUP_ID_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony, matching the check in setAudioAs.
        if (showRingtoneOption && hasTelephony()) {
            menu.add(CONTEXT_GROUP_ID_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(CONTEXT_GROUP_ID_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(CONTEXT_GROUP_ID_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareOption) {
            menu.add(CONTEXT_GROUP_ID_SHARE, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_activity_title);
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
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * On return from the system write-settings screen, a granted permission continues with the
     * storage permission step for the remembered action and track. A refusal drops the pending
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop go to the service through intents. Previous
     * and next go to the service when this playlist is active, and otherwise only move the local
     * selection. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService == null) return;

            // The playlist is pushed before the play intent, so the service plays from this list
            // at its current index (0 when there is no playlist).
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            startService(playIntent);

            getActionEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1578070535_eb7a9f6678_95d33e74f0");
        } else if (id == R.id.pause) {
            if (audioService == null) return;

            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pauseIntent);
        } else if (id == R.id.stop) {
            if (audioService == null) return;

            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
        } else if (id == R.id.prev) {
            if (isCurrentPlaylist()) {
                Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(previousIntent);
            } else {
                // With another playlist playing, the local selection moves and rows redraw, but
                // playback is untouched.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.PlaylistOrder shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.PlaylistOrder.SEQUENTIAL) {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The context menu item id carries the track index (see onCreateTrackMenu). An id of -1 is left
        // to the superclass.
        if (itemId == -1) return super.onContextItemSelected(item);

        Intent intent = null;
        // Tone entries go straight to the storage permission step when system settings are
        // writable, and otherwise through the write-settings screen first. Pause, stop and replay
        // act only when the chosen row is the current track of the playlist the service is
        // playing.
        switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);
            case CONTEXT_GROUP_ID_RINGTONE:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        requestSoundPermission(SET_AS_RINGTONE_PERMISSION_REQUEST_CODE, itemId);
                    } else {
                        requestWriteSettings(SET_AS_RINGTONE_PERMISSION_REQUEST_CODE, itemId);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_NOTIFICATION:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        requestSoundPermission(SET_AS_NOTIFICATION_PERMISSION_REQUEST_CODE, itemId);
                    } else {
                        requestWriteSettings(SET_AS_NOTIFICATION_PERMISSION_REQUEST_CODE, itemId);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_ALARM:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        requestSoundPermission(SET_AS_ALARM_PERMISSION_REQUEST_CODE, itemId);
                    } else {
                        requestWriteSettings(SET_AS_ALARM_PERMISSION_REQUEST_CODE, itemId);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_SHARE:
                if (showShareOption) {
                    if (playlist != null) {
                        // Share builds the same sentence as getListeningText and, when that comes
                        // out empty, falls back to the app name. The text goes out through a
                        // plain-text ACTION_SEND chooser.
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            String shareText = getListeningText(selectedItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppIdResolver.getAppName(this, appId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        // Only the pending item is recorded here; onPrepareDialog for
                        // DIALOG_PROGRESS starts the matching metadata fetch.
                        pendingInfoItem = selectedItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    // Download-and-play is limited to cacheable items that are not live streams.
                    // It builds a PendingIntent that plays this track in this playlist once the
                    // download finishes, and attaches a load intent so the service can reload the
                    // playlist file.
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodeSource.
                        // PendingIntents that differ only in extras would otherwise match and
                        // overwrite each other.
                        int requestCode = RequestCodeSource.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1578070535_eb7a9f6678_95d33e74f0_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service starts the download directly. Otherwise a
                            // DOWNLOAD intent carries the URI, the autoplay flag and the autoplay
                            // intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getActionEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1578070535_eb7a9f6678_95d33e74f0");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_DOWNLOAD:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        // Plain download follows the same two paths without autoplay and for the
                        // same kind of items.
                        if (selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadItem(selectedItem.uri);
                            }
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Play and enqueue are handled identically: both start the chosen track at once.
            case CONTEXT_GROUP_ID_PLAY:
            case CONTEXT_GROUP_ID_ENQUEUE:
                playTrack(itemId);
                getActionEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578070535_eb7a9f6678_95d33e74f0");
                break;
            case CONTEXT_GROUP_ID_PAUSE:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlaying = currentPlaylist && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_STOP:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlaying = currentPlaylist && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            // On the playing row, replay seeks the service to 0 and zeroes the cached progress. On
            // any other row only the cached progress is zeroed, which needs a bound cache service.
            // The rows are redrawn only if something changed.
            case CONTEXT_GROUP_ID_REPLAY:
                boolean changed = false;
                if (audioService != null) {
                    if (playlist != null) {
                        boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isPlaying = currentPlaylist && playlist.isCurrentIndex(itemId);
                        if (isPlaying) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case CONTEXT_GROUP_ID_DELETE:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteItem(selectedItem.uri);
                        }
                    }
                }
                break;
        }

        // Every handled group reports the item as consumed; unknown groups returned to the
        // superclass earlier.
        return true;
    }

    /**
     * Sets up the controls and list, restores saved dialog and refresh state, reads the autoplay
     * extra, and then gets the playlist one of three ways: an asynchronous load, a build from
     * resources, or waiting on a load already running in the manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_activity_title);

        // The controls layout is swapped into the stub. An inflated id of NO_ID keeps the id
        // declared in that layout, so the lookups below find its buttons by their own ids.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list declares a fixed size, so adapter updates do not trigger a full relayout of the
        // RecyclerView.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appId == -1) {
            appId = AppIdResolver.getAppId(this);
        }

        // True while the track info dialog is shown or its data is still being fetched.
        boolean trackInfoPending;
        // A saved pending info item forces trackInfoPending, so the playlist load below runs with
        // a maximum age of 0, just as when the dialog itself was showing.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        // autoPlayFirst is turned off here for every start.
        autoPlayFirst = false;

        // No manager load is running: an expandable playlist is requested from the manager, and
        // anything else is built synchronously from the resource arrays and shown at once.
        if (!Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_types, R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Worked values: with no info dialog involved the age is 86,400,000 ms; with the
                // dialog showing or pending it is 0.
                startPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? DEFAULT_EXPANSION_INTERVAL : 0);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1578070535_eb7a9f6678_95d33e74f0/playlist_14";
                expander = expander.fromResources(this,
                        R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_files,
                        R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_titles,
                        R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_descriptions,
                        R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.order = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // A load is already running, for example after rotation. On a fresh start the flags
            // are recomputed; after recreation they came from the saved state. The refresh
            // animation resumes if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_types, R.array.Audioplayer_1578070535_eb7a9f6678_95d33e74f0_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // -1 means no swatch yet, so the colors come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyToolbarColor(-1);
    }

    /**
     * Both dialogs are created once per id. The info dialog's OK and cancel handlers clear
     * showingTrackInfo, and cancelling the progress dialog stops a running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancellation only does something while a fetch is running; metadataTask
                        // is nulled when a result arrives.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share item is kept as an always-visible action or removed,
     * and the refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareMenu) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // Starts an animation that was requested before the menu existed, for example by
            // onCreate while the manager was expanding.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);
    }

    /**
     * Stops the blink and cancels any metadata fetch before the activity goes away, and drops the
     * service reference so later callbacks see null.
     */
    @Override
    public void onDestroy() {
        blinkController.stop();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the toolbar menu. Refresh saves the scroll position and starts an expansion. For the
     * shuffle entries handled stays false, so super.onOptionsItemSelected also receives them.
     * Repeat entries need a loaded playlist to count as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This entry always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                startPlaylistExpand();
                getActionEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578070535_eb7a9f6678_95d33e74f0");
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // A prepared service supplies its now-playing text, plus the URI for remote items.
            // Without one, the selected playlist item is used. The app name is the last fallback.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String sourceString = audioService.getNowPlayingText();
                    if (sourceString != null && sourceString.length() > 0
                            && !sourceString.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, sourceString);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = getListeningText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppIdResolver.getAppName(this, appId));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                handled = true;
                break;
            }
            default:
                break;
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The scroll position and player state are saved whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each section is filled from the trackInfo fields and hidden when its
     * text is empty. For the progress dialog, the fetch matching the pending item's kind is
     * started here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The stored scroll offset is applied in a posted runnable, after the
                        // dialog has laid out its text.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_PROGRESS) {
            // Live streams fetch stream metadata only when the URI differsFromLastHtml; otherwise
            // the info dialog opens at once with empty metadata.
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (differsFromLastHtml(item.uri)) {
                        pendingInfoItem = item;
                        StreamMetadataTask streamTask = new StreamMetadataTask(new StreamMetadataTask.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                showStreamTrackInfo(item, metadata);
                            }
                        });
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showStreamTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                pendingInfoItem = item;
                // Shared by the asset and local fetches. The result is applied on the main thread,
                // where the progress dialog is swapped for the info dialog with artist, album and
                // year.
                TrackInfoListener infoCallback = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        metadataTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = info.artist;
                                    trackInfoAlbum = info.album;
                                    trackInfoYear = info.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                    metadataTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are joined with the playlist folder: folder "tracks" and URI
                        // "a.mp3" open "tracks/a.mp3". A null or empty folder uses the URI alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live streams nor assets are read by URI with
                // LocalInfoTask.
                LocalInfoTask uriTask = new LocalInfoTask(infoCallback);
                metadataTask = uriTask;
                uriTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item there is nothing to fetch, so the progress dialog is removed in
            // a posted runnable once this callback returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu is shown. Repeat defaults to the off entry for any mode other than ONE_TRACK or
     * ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                MenuItem itemToCheck = subMenu.findItem((shuffleMode == Playlist.PlaylistOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem itemToCheck = subMenu.findItem(selectedId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A granted permission sets the tone for the remembered track. A denied one or an empty result
     * array does nothing. Unknown codes go to the superclass, and the pending fields are cleared
     * in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_AS_RINGTONE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SET_AS_NOTIFICATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SET_AS_ALARM_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable playlists, returning to the activity refreshes ads and rereads the manager's
     * status. EXPANDED triggers a new expansion; SAVED triggers a load with the one-day age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus playlistStatus =
                    Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(DEFAULT_EXPANSION_INTERVAL);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, refresh and title state that onCreate reads back. The info dialog's scroll
     * offset is read from the live view only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service with a START intent unless a bind is already
     * bound or in flight, binds the cache service, and registers the three receivers. It then
     * refreshes the controls from whatever service state is available.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Playback broadcasts handled by AudioServiceReceiver: state, now-playing text,
            // position, track change and error.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        // Playlist manager results handled by PlaylistManagerReceiver: loaded, not loaded, saved,
        // expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding, the cache sync is cancelled, both services are unbound, all receivers are
     * removed, cached views are dropped and the refresh animation stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * A valid swatch color becomes the music controls background; applyToolbarColor then derives
     * the control tints from swatchColor, or from the theme when that is -1.
     */
    @Override
    protected void onToolbarSwatchReady(int rgb, int swatchColor) {
        if (rgb != -1) {
            toolbarColor = rgb;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(swatchColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Sets the layout that the shared toolbar setup expects for this activity.
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts sent by SetRingtoneService.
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
     * Handles the playlist manager's answers. Loaded and expanded lists replace the current
     * playlist, get the stored shuffle and repeat modes, are synced into the service and shown. A
     * missing saved list triggers an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: the service counts as ours if it holds
                // no playlist or the one this activity was showing.
                boolean currentPlaylist = (audioService != null) &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = getShuffleMode();
                Playlist list = Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    // The loaded list's own modes are replaced by the stored ones, so a reload
                    // does not undo the user's choice.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistOrder;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The freshly loaded list is saved back through the manager. The expansion
                    // branch skips this, since expansion was started with SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (currentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing saved could be loaded, so the playlist is rebuilt from resources through
                // an expansion.
                startPlaylistExpand();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean currentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = getShuffleMode();
                Playlist list = Audioplayer_1578070535_eb7a9f6678_95d33e74f0_PlaylistManager.getCurrentPlaylist();
                if (list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistOrder;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (currentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070535_eb7a9f6678_95d33e74f0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status text is not a PlaylistStatus name. Only
                    // ERROR_EXPANDING changes the UI.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
     * Turns playback broadcasts into UI updates, and ignores all of them unless the service is
     * playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState name; a missing or unknown value makes
                // valueOf throw.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateExtra);
                switch (playbackState) {
                    // Preparing shows the pause button early and resets the position to 0:00 while
                    // the track loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        hideBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        hideBlink();
                        break;
                    // Paused shows the play button and starts blinking the current time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        hideBlink();
                        // On Stopped the title is blanked, except when it already shows the
                        // no_track placeholder.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so per-row playback markers follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text is blanked while the
                // service is stopped and the title is not already the placeholder, so a stopped
                // player shows no stale track name.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    /**
     * Background pass that reconciles cached flags and per-track states in the cache service with
     * the files on disk, the caching settings and what the service is playing. activity must be
     * assigned before execute. The result is a Boolean telling onPostExecute whether rows need
     * redrawing.
     */
    final class PlaybackCacheSyncTask extends AsyncTask {
        Audioplayer_1578070535_eb7a9f6678_95d33e74f0 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            Playlist playlist = activity.playlist;
            // Without a playlist or cache service there is nothing to check, and false is
            // returned.
            if (playlist == null || activity.audioCacheService == null) return changed;

            boolean caching = CacheSettings.isCacheEnabled();
            boolean keepOffline = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When this list is not the service's, the comparison item is AudioItem.empty()
                // instead of the service's current item.
                AudioItem cachePlayingItem = (isCurrent) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = activity.playlist.size();

                for (int index = 0; index < trackCount; index++) {
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(index);
                    if (item == null) continue;

                    String uri = item.uri;
                    boolean isPlaying = item.isSameAs(cachePlayingItem);
                    if (activity.audioCacheService.isItemDownloaded(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                        // A flagged entry loses its flag when caching is off or its file is gone.
                        // An unflagged DOWNLOADED entry is flagged if the file exists and caching
                        // is on, and is reset to NONE otherwise.
                        if (cacheItem.cached) {
                            if (!caching || !activity.cachedFileExists(cacheItem.fileName)) {
                                activity.audioCacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                        } else {
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (caching && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                        CacheItem.CacheState state = cacheItem.state;
                        // With auto-download on, queued remote non-live items are re-sent for
                        // download. Stale PLAYING or STREAMING states on rows that are not playing
                        // become STOPPED.
                        if (keepOffline && state == CacheItem.CacheState.QUEUED) {
                            boolean queueable = item.isCacheable() && !item.type.isLiveStream();
                            if (queueable) {
                                activity.audioCacheService.downloadItem(item.uri);
                            }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                && (!isCurrent || !isPlaying)) {
                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The row the service is playing gets STREAMING or PLAYING while audio runs,
                    // and PAUSED while paused.
                    if (isCurrent && isPlaying) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service bound, only the file checks run; playback states are left
                // as they are.
                int trackCount = activity.playlist.size();
                for (int index = 0; index < trackCount; index++) {
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(index);
                    if (item == null) continue;

                    String uri = item.uri;
                    if (activity.audioCacheService.isItemDownloaded(uri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                        if (cacheItem.cached) {
                            if (!caching || !activity.cachedFileExists(cacheItem.fileName)) {
                                activity.audioCacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                        } else {
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (caching && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Object val) {
            Boolean changed = (Boolean) val;
            // A cancelled task does not touch the UI, since onStop cancels it while the activity
            // may be going away.
            if (isCancelled()) return;

            if (changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
