/*
 * Shows a list of audio tracks with play, pause, seek, shuffle and repeat controls, and drives a
 * background AudioService through start-service intents and direct calls on the bound instance.
 * The playlist is either built at once from resource arrays or produced by the PlaylistManager
 * service, whose local broadcasts hand over a new playlist that is then matched against the one
 * the AudioService holds. The playlist, audioService and audioCacheService fields are shared by
 * the UI handlers, the receivers and a background CacheSyncTask; the service references are set in
 * the ServiceConnection callbacks after onStart binds. onStart binds both services and registers
 * the receivers, and onStop undoes both and drops cached views. Per-track context actions set a
 * track as ringtone, notification or alarm sound after permission checks, share it, manage its
 * cached download, or open an info dialog filled by background metadata tasks.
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
 * Implements the click listener for the transport buttons and both adapter callbacks;
 * refreshPlaylistView passes this activity to the adapter as context, row-click listener and
 * row-menu listener.
 */
public class Audioplayer_1577586961_1360a31d3f_2e940e592a extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {
    private static boolean enabled = true;
    /**
     * One static checker is shared by every instance of this activity; isParentReachable asks it
     * whether the parent screen can be reached under the "material" style.
     */
    private static ParentReachabilityChecker parentHelper = new ParentReachabilityChecker();

    /**
     * Request codes 1 to 3 serve as pendingRequestCode values and as runtime-permission request
     * codes; onRequestPermissionsResult maps each back to its RingtoneManager type.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    /**
     * Result code for the system write-settings screen; it is distinct from 1 to 3, so
     * onActivityResult can tell the settings round trip apart from permission requests.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Managed dialog ids passed to showDialog; DIALOG_GETTING_INFO is the progress dialog whose
     * onPrepareDialog starts the metadata fetch, and DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    /**
     * Set from the toolbar background swatch in onToolbarSwatchReady and applied to the music
     * controls bar.
     */
    private int controlsBackgroundColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved in
     * the instance state and compared with the no_track string to decide whether the title needs
     * replacing.
     */
    private String statusText;
    /**
     * Set when the audio connection is made; onStop unbinds but leaves this reference, and only
     * onDestroy clears it, so every use checks it for null.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache service connection and onStop; onStart binds the cache service again
     * only when this is false.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started anew on each cache-service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once in onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text of the info dialog so that it can be rebuilt after a
     * configuration change; onSaveInstanceState writes them and onCreate reads them back.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched; non-null means a fetch is in flight, and it is saved
     * as a parcelable so a recreated activity knows the info was incomplete.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task; the progress dialog's cancel listener and onDestroy cancel it through
     * this reference.
     */
    MetadataTask trackInfoTask;
    /**
     * Compared with a live stream's uri in hasNewHtml; when they match, the network fetch is
     * skipped and the info dialog shows only the title. Declared volatile because it is read when
     * preparing dialogs and can be restored from the bundle.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays describe a playlist the PlaylistManager must expand; it
     * governs the startup load, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first service connection or playlist refresh plays track 0 and clears it;
     * onCreate resets it to false.
     */
    private boolean autoPlayPending;
    /**
     * Set true while the framework retains a non-configuration instance and back to false in
     * onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, present only after onCreateOptionsMenu kept it; startRefreshProgress and
     * stopRefreshProgress expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the menu item existed, so
     * onCreateOptionsMenu starts it once the item is there; also saved across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether the refresh menu entry is kept; it follows playlistExpandable.
     */
    private boolean refreshAvailable;
    /**
     * True from showTrackInfo until the info dialog is dismissed by OK or cancel; onPrepareDialog
     * fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * The activity's playlist; onServiceConnected may replace it with the service's own instance
     * when both describe the same list, so the two then share one current index and state.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private MediaInfoHolder pendingInfoItem;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate resolves it through AppIdResolver; used for the app name in share text.
     */
    int brandId = -1;
    /**
     * pendingRequestCode and pendingTrackIndex remember a ringtone request across the permission
     * dialog or the settings screen; -1 means nothing pending, and every outcome resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a quick series of shuffle or repeat taps replaces the message
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Starting tints for the controls until applyThemeColors replaces them with theme colors.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareOnActionBar = true;
    /**
     * Flipped by the blink runnable; it decides whether the next run shows or hides the
     * current-time label.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the main thread; metadata callbacks go
     * through it before touching dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when none; the first
     * service connection or playlist refresh plays it once and resets it.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to ServiceBinder and the service is taken from its serviceRef;
            // the checks that follow allow for that lookup yielding null.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            // Controls are redrawn before the playlist is reconciled, so the buttons and seek bar
            // reflect the service as it is at connection time.
            refreshControls();
            // A service already paused on this playlist restarts the blinking time label, as a
            // Paused broadcast would.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (statusBlinker != null) {
                    statusBlinker.start();
                }
            }
            // Reconciliation: if the service holds a non-empty playlist that is the same list as
            // ours, the activity and adapter adopt the service's instance; if the service holds
            // none or an empty one, ours is handed to it. A different non-empty service playlist
            // is left alone, and so is ours.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Zeroing resumePosition and turning auto-resume off means the shared
                        // playlist starts from the beginning of a track rather than from a stored
                        // position.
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
                // An explicit autoPlayTrack takes precedence over autoPlayPending, and both are
                // cleared so the automatic start happens only once per launch.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn from the stored preferences now that the service can also
            // answer for the modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag changes; audioService keeps its reference, so later calls still
            // reach the last instance.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Same binder pattern as the audio connection; this callback then uses the cache
            // service without a null check.
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            // The active cache file is set before the per-activity cache file is merged into it
            // and deleted, so the merged entries land in the active file.
            audioCacheService.setActiveFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1577586961_1360a31d3f_2e940e592a_cache.dat");

            // A fresh task is needed per connection because an AsyncTask runs only once; its
            // activity field must be set before execute since doInBackground reads it at once.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1577586961_1360a31d3f_2e940e592a.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // Drops the pending info item together with the cache binding.
            pendingInfoItem = null;
        }
    };

    // Blinks the current time while playback is paused.
    private BlinkController statusBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // Each run flips the label: shown when blinkVisible is true, hidden otherwise, and
                // the flag is inverted for the next run.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and time label once, then reschedules itself every 1000 ms while the
     * service reports playing; once playback stops, the loop ends until refreshControls posts it
     * again.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the seek bar still receives -1,
                    // which SeekBar clamps to 0, and the label shows "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for an item: its title followed by whichever of album, artist and year
     * are non-empty in parentheses, separated by commas, then the uri when the item is remote.
     * Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". With no
     * title the uri alone is used, or an empty string, and the result is wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                trackTitle = audioItem.title;
                // The parentheses are added only when at least one of the three parts is present,
                // and the parts always appear in the order album, artist, year.
                if (hasAlbum || hasArtist || hasYear) {
                    trackTitle = trackTitle + " (";
                    if (hasAlbum) {
                        trackTitle = trackTitle + album;
                        if (hasArtist) {
                            trackTitle = trackTitle + ", " + artist;
                        }
                        if (hasYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else if (hasArtist) {
                        trackTitle = trackTitle + artist;
                        if (hasYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else if (hasYear) {
                        trackTitle = trackTitle + year;
                    }
                    trackTitle = trackTitle + ")";
                }
                // Remote items get their uri appended after a single space, so the recipient sees
                // the stream address.
                if (audioItem.isRemote()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + audioItem.uri;
                }
            } else {
                // An item with an empty or missing title falls back to its uri, and the album,
                // artist and year are not consulted in that case.
                if (audioItem.uri != null && audioItem.uri.length() > 0) {
                    trackTitle = audioItem.uri;
                } else {
                    trackTitle = "";
                }
            }
        } else {
            trackTitle = "";
        }
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Stores the request first so that the rationale dialog and the permission callback know which
     * type and track to apply. With storage permission granted it applies the sound at once and
     * clears the pending state; otherwise it shows a rationale or asks directly, using requestCode
     * as the permission request code so onRequestPermissionsResult can finish the job.
     */
    private void requestAndSetRingtone(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Codes other than the three request constants do nothing here, but they still clear
            // the pending state below.
            switch (requestCode) {
                case REQUEST_RINGTONE: {
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_NOTIFICATION: {
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_ALARM: {
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        } else {
            // The rationale dialog appears only when the platform says one should be shown, for
            // example after an earlier denial; otherwise the system prompt is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // showConfirmDialog routes the Cancel button to this same listener, so any
                        // button other than OK lands in the default branch and drops the pending
                        // request.
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The permission request is made with the stored
                                // pendingRequestCode, so its result comes back under the same code
                                // that was saved when the request began.
                                ActivityCompat.requestPermissions(Audioplayer_1577586961_1360a31d3f_2e940e592a.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON; maxAgeMillis is passed
     * through with the request. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes the receiver start an expansion instead. Callers pass
     * 86400000 (24 × 60 × 60 × 1000 ms, one day) or 0.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.action.LOAD");
        intent.setClass(this, Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1577586961_1360a31d3f_2e940e592a_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears the in-flight task and item at once, so a state save from now on no longer records a
     * pending fetch. The dialog work is posted to the main-thread handler, where the progress
     * dialog is removed, the text fields are filled from the item and the metadata, and the info
     * dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    String shoutCast = null;
                    // StreamMetadata.empty() is compared by reference; both it and null lead to a
                    // dialog with only the item's title and description.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = item.title;
                        // A non-empty song title from the stream goes below the item title after a
                        // blank line, made of two line separators.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = trackInfoTitle + lineSeparator + lineSeparator + metadata.getSongTitle();
                        }
                        String online;
                        // A status of 0 counts as offline; any other value counts as online.
                        if (metadata.status != 0) {
                            online = getString(R.string.metadata_status_online);
                        } else {
                            online = getString(R.string.metadata_status_offline);
                        }
                        // The stream section is five lines: online status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, each taken
                        // from a format string.
                        shoutCast = online + lineSeparator
                                + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                                + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                + lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                + lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutCast = "";
                    }
                    trackInfoShoutcast = shoutCast;
                    // Artist, album and year are blanked, so onPrepareDialog hides those three
                    // sections for every fetched item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Each newly fetched info dialog opens scrolled to the top; only a restored
                    // dialog keeps a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Resolves the cache file name to a full path through the cache service and checks that file
     * on disk; false when the service is not bound or the name is null or empty.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getItemPath(path)).exists();
    }

    /**
     * True for any non-null uri other than lastBadHtml; while lastBadHtml is null, every non-null
     * uri passes.
     */
    private boolean hasNewHtml(String pageUrl) {
        return pageUrl != null && !pageUrl.equals(lastBadHtml);
    }

    /**
     * Stores the pending request, then offers the system write-settings screen for this package.
     * The screen is started for result under REQUEST_WRITE_SETTINGS, where onActivityResult checks
     * the permission again and replays the stored request; Cancel, back or touching outside clears
     * it.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri has to name this app so the settings screen opens on
                        // this app's own write-settings switch.
                        settingsIntent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Brings the service's playlist in line with a freshly loaded one.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. If the service holds no playlist, the
        // new one is simply handed over; otherwise the current index is carried across only when
        // the service playlist differs from the activity's old one but is the same list as the new
        // one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service is still on the activity's old playlist, the index step is
                // skipped and only the player state is copied before the handover.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing some other list is left untouched; the early return skips
                    // setPlaylist as well.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is used when the item at that index matches what
                    // the service is playing; otherwise the playing item is looked up in the new
                    // playlist, first as an item and then by uri. Example: the service is at index
                    // 3 but plays item X, which sits at 5 in the new list, so 5 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new playlist's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the list rows can show the playing
                // item's state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * SHUFFLE only retints the current icon; every other mode also resets the drawable to the
     * shuffle icon before tinting it with the inactive color.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SHUFFLE: {
                    shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Sets the mode on the activity playlist and reshuffles it, then on the service's playlist,
     * which is reshuffled only when its order differs from the activity's, so a list already
     * shuffled once is not shuffled a second time. The mode is stored under PLAYLIST_MODE with
     * commit, which writes synchronously, so getShuffleMode reads it back at once.
     */
    private void setShuffleMode(Playlist.PlaylistOrder shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE && (playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true)) {
                currentPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        // setShuffleMode and setRepeatMode show their message only when one is given; the
        // options-menu callers pass null and so stay silent.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK gets its own repeat-one icon; ALL_TRACKS and OFF share the repeat icon and differ
     * only in tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The first color filter is replaced at once by the SRC_IN tint on the next
                    // line, so the active color is what shows.
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the activity playlist, redraws the indicator and stores
     * the enum name under REPEAT_MODE, which getRepeatMode reads first.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The same listener serves OK and Cancel, so callers tell them apart by checking for
     * BUTTON_POSITIVE; dismissing by back or an outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when playback is reported and the service is playing this
        // activity's playlist; in every other case the play button shows, even if another playlist
        // is playing.
        int isPlayingCurrentPlaylist = (isPlaying ? (isPlayingCurrentPlaylist() ? 1 : 0) : 0);
        // Buttons are looked up lazily and cached, so this works whether or not onCreate found
        // them.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingCurrentPlaylist == 1) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingCurrentPlaylist == 1) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text and reused, so a new message replaces the one on
            // screen.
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
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream, and that a ringtone is only set on a device with
     * telephony; each failure shows a long toast and stops. On success SetRingtoneService receives
     * the item, the playlist folder and the type, and reports back through the RINGTONE_SET or
     * ERROR broadcast.
     */
    private void setAsRingtoneOrSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Selects the track in the activity playlist, then reads the item through the adapter, so
     * recyclerView must already be set. Nothing is sent unless both the item and the service
     * exist; then the playlist is handed over and a play intent carrying the index is started.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null ? adapter.getItem(trackIndex) : null);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction());
            intent.setClass(this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes refreshControls treat the title as stale and
            // take the now-playing text from the service.
            trackTitleView = null;
            // Without a live binding the service is bound again, and the connection callback
            // redraws the controls; when bound, the redraw happens here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    /**
     * Names the sound type for error toasts; only the alarm, notification and ringtone types are
     * accepted, and any other value throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    private void setTrackTitle(String trackTitle) {
        // The text is kept in statusText before the view lookup, so it is saved and restored even
        // when the title view is not present.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    private static String analyticsEventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the starting playlist from the asset path with the current modes and this class as
     * owner, and hands it to the PlaylistManager through its static setter before starting the
     * EXPAND action. The track files, titles, descriptions and types go as resource-array ids,
     * with a flag to save after expanding. The PLAYLIST_EXPANDED broadcast later swaps the result
     * in and stops the spinner started here.
     */
    private void requestPlaylistExpand() {
        Intent expandIntent = new Intent();
        expandIntent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.action.EXPAND");
        expandIntent.setClass(getApplicationContext(), Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1577586961_1360a31d3f_2e940e592a/playlist_2";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_files);
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_titles);
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_types);
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1577586961_1360a31d3f_2e940e592a_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter the first time, later just gives it the current playlist, then restores
     * the saved scroll position. With both a playlist and a service, a pending automatic start
     * runs: autoPlayTrack, or else track 0 when autoPlayPending is set.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1577586961_1360a31d3f_2e940e592a));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean loadedFromService = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so the track plays if the service is stopped, or if it
                // is paused on some other playlist. Example: paused on this same playlist, nothing
                // restarts and only the pending index is cleared.
                if (audioService.isStopped() || audioService.isPaused() && !loadedFromService) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no automatic start pending, it returns without touching autoPlayPending.
                if (!autoPlayPending) {
                    return;
                }
                boolean loadedFromService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !loadedFromService) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named preference file for the audio modes, separate from getPreferences, which holds this
     * activity's own scroll and playback state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference comes first and defaults to OFF when never set; the playlist, the
     * service and finally OFF are used only when getPrefs yields null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default and the final
     * fallback.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder shuffleMode = loadShuffleModePref();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws if the stored text is not a constant name; the only writer shown here
            // stores repeatMode.name().
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeStr);
        }
        return repeatMode;
    }

    private Playlist.PlaylistOrder loadShuffleModePref() {
        Playlist.PlaylistOrder shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleModeStr = prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name());
            // As with the repeat mode, the stored text has to be an exact PlaylistOrder constant
            // name or valueOf throws.
            shuffleMode = Playlist.PlaylistOrder.valueOf(shuffleModeStr);
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the first row recorded by savePlaybackState, or to row 0 when nothing was stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * player state and current index, in the activity-private preferences. Nothing is written
     * before the layout manager exists; onPause and the refresh action call it.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when both the service and the playlist exist and the service's playlist is the
        // same list as this activity's.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Android 6.0 (API 23) and later need the user to grant system-settings writes; earlier
     * versions allow them without asking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is treated as unable to ring.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Any state other than MEDIA_MOUNTED, read-only included, counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * When the menu item exists its action view is expanded as the spinner; otherwise the request
     * is remembered in refreshSpinning for onCreateOptionsMenu to act on.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the spinner if the item exists and always forgets a deferred request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Looks the seek bar up again on every call, because onStop drops it. When the service plays
     * this playlist the bar is enabled and, once the media is prepared, sized to the duration and
     * positioned; otherwise every control is reset to the no-track state and the rows are redrawn.
     * Without a seek bar in the layout it does nothing.
     */
    private void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when there is no cached title view,
                    // no text yet, or the no_track placeholder, so an error message or other text
                    // set by a broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        // A position of -1 is shown as 0 and "0:00".
                        currentPosition = 0;
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    String totalTimeText;
                    // A duration of -1 is shown as "0:00".
                    if (totalTime != -1) {
                        totalTimeText = TimeFormat.format(totalTime);
                    } else {
                        totalTimeText = "0:00";
                    }
                    setTotalTime(totalTimeText);
                    // The once-per-second updater is started only while playing; while paused the
                    // bar holds still and the time label blinks instead.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int seekPosition, boolean fromUser) {
                        // Only user drags seek; the programmatic setProgress calls from the
                        // updater and the broadcasts also reach this listener and must not seek
                        // back. The service is moved only when it plays this playlist, but the
                        // label follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(seekPosition);
                            }
                            setCurrentTime(TimeFormat.format(seekPosition));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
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
                resetTimeDisplay();
                // Rows are redrawn because they can show the per-track playback state, which no
                // longer applies.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the current playlist to the PlaylistManager through its static setter before starting
     * the SAVE action, so the service writes that playlist to the same JSON file the load reads.
     */
    private void savePlaylist() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.action.SAVE");
        intent.setClass(this, Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
                "Audioplayer_1577586961_1360a31d3f_2e940e592a_playlist.json");
        Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stopping the blinker alone could leave the label hidden halfway through a blink, so
     * visibility is forced back on.
     */
    private void resetTimeDisplay() {
        if (statusBlinker != null && currentTimeView != null) {
            statusBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTrackClick(int trackIndex) {
        // A negative index comes from a row with no valid position and is ignored.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        // These two calls have no effect on the logged event; the event fields are fixed strings.
        analyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577586961_1360a31d3f_2e940e592a");
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int trackIndex) {
        // The menu item id carries the track index and the group id selects the action: 6 track
        // info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share; onContextItemSelected
        // decodes both. A null item still gets the sound and share entries under a generic header.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony; the notification and alarm entries
            // depend only on their flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1577586961_1360a31d3f_2e940e592a_activity_title);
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
        // Class names of the possible parent screens come from the activity_000_classes resource
        // array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The settings screen returns no useful result code, so canWriteSettings is checked again
     * instead of resultCode. If granted and a request is stored, it is replayed through
     * requestAndSetRingtone, which may still ask for storage permission; if refused, the request
     * is dropped. Every result is still passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestAndSetRingtone(pendingRequestCode, pendingTrackIndex);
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
     * Play hands the playlist to the service and starts at its current index, or at 0 without a
     * playlist; pause and stop only forward the action. Previous and next go to the service when
     * it plays this playlist, and otherwise move only the local selection and redraw the rows.
     * Shuffle toggles between two states, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play does nothing before the service is connected, since the intent's action and
                // class come from the bound instance.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction());
                    intent.setClass(this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1577586961_1360a31d3f_2e940e592a");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                } else {
                    // With another playlist playing, previous and next only move this list's
                    // selection, and nothing plays until the user presses play.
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
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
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
            } else if (viewId == R.id.indicator_shuffle) {
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the track index written by onCreateTrackMenu; -1 marks an item from some
        // other menu, which goes to the superclass.
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Group 6 is the track info entry.
        if (groupId == 6) {
            // Storing the item and showing the progress dialog is enough, because onPrepareDialog
            // for that dialog starts the fetch.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    trackInfoItem = audioItem;
                    showDialog(DIALOG_GETTING_INFO);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                if (ringtoneEnabled) {
                    // Two permission stages: the write-settings grant is sought first, and
                    // requestAndSetRingtone then checks storage permission before applying the
                    // sound.
                    if (canWriteSettings()) {
                        requestAndSetRingtone(REQUEST_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettings(REQUEST_RINGTONE, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestAndSetRingtone(REQUEST_NOTIFICATION, trackIndex);
                    } else {
                        requestWriteSettings(REQUEST_NOTIFICATION, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestAndSetRingtone(REQUEST_ALARM, trackIndex);
                    } else {
                        requestWriteSettings(REQUEST_ALARM, trackIndex);
                    }
                }
                break;
            }
            case 4: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Without useful item text the share falls back to the listening_to
                            // string with the app name.
                            String shareText = buildNowPlayingText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppIdResolver.getAppName(this, brandId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 11: {
                // Download into the cache and play once it is ready.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodeSource, so
                        // pending auto-play intents for different tracks do not replace each
                        // other.
                        int autoplayRequestCode = RequestCodeSource.next();
                        // The play intent addresses AudioService directly and names the track
                        // index, player type 0, playlist id, the manager's action prefix and, if
                        // present, the title. It also carries a PendingIntent that starts the
                        // PlaylistManager load of the same JSON file, and the whole intent is
                        // wrapped in a PendingIntent passed to the download request.
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this,
                                AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.newLoadIntent(this,
                                "Audioplayer_1577586961_1360a31d3f_2e940e592a_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, autoplayRequestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent carrying the uri, the autoplay flag
                            // and the PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1577586961_1360a31d3f_2e940e592a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                // Queue for download without playing.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Same pattern without autoplay: a DOWNLOAD intent when the cache service
                        // is not bound, a direct call when it is.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadItem(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it the item is left alone.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both start the track from the beginning and log a play.
            case 14:
            case 15: {
                playTrack(trackIndex);
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1577586961_1360a31d3f_2e940e592a");
                break;
            }
            case 16: {
                // Pause and stop act only when the service plays this playlist and the row is its
                // current track; the resume point is zeroed and auto-resume turned off before the
                // action is sent.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                // Reset the resume point.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the track now playing, the service also seeks to 0; for any other track
                    // only the stored progress in the cache is reset, which needs the bound cache
                    // service.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getUri(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Deletion goes through the bound cache service when available, otherwise
                        // through a DELETE intent carrying the uri.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteItem(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        // Every group handled above consumes the event; unknown groups were passed to the
        // superclass in the default branch.
        return true;
    }

    /**
     * Sets up views and listeners, restores the track-info and refresh state from the bundle,
     * reads the auto-play extra, then obtains a playlist. An expandable playlist is requested from
     * the PlaylistManager unless a load or expansion is already running; a plain one is built
     * directly from the resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1577586961_1360a31d3f_2e940e592a_activity_title);
        ViewStub stubMusicControls = (ViewStub) findViewById(R.id.music_controls);
        if (stubMusicControls != null) {
            stubMusicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout's own id in place instead of giving it the stub's
            // inflated id.
            stubMusicControls.setInflatedId(View.NO_ID);
            if (stubMusicControls.inflate() == null) {
                stubMusicControls.setVisibility(View.GONE);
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
        // The layout has to contain R.id.recycler, since the list is configured here without a
        // null check.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (brandId == -1) {
            brandId = AppIdResolver.getAppId(this);
        }
        boolean hasIncompleteTrackInfo = false;
        if (savedInstanceState != null) {
            // hasIncompleteTrackInfo is true when the info dialog was open or a fetch was in
            // flight; it later forces the playlist load to ignore the cache age.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            hasIncompleteTrackInfo = showingTrackInfo;
            // The bundle keys must match those written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hasIncompleteTrackInfo = true;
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
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // A load or expansion still running from before a recreation is not started again; its
        // broadcast reaches the receiver registered in onStart.
        if (!Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.isLoadingOrExpanding(this)) {
            final long maxAgeMillis;
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_types,
                    R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                if (!showingTrackInfo && !hasIncompleteTrackInfo) {
                    // 86400000 ms is 24 hours; while the info dialog is being restored, the age
                    // limit is 0 instead.
                    maxAgeMillis = 86400000L;
                } else {
                    maxAgeMillis = 0L;
                }
                startPlaylistLoad(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1577586961_1360a31d3f_2e940e592a/playlist_2";
                Playlist.PlaylistExpander loadedExpander = expander.fromResources(this,
                        R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_files,
                        R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_titles,
                        R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_descriptions,
                        R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_types);
                loadedExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedExpander.order = getShuffleMode();
                loadedExpander.repeatMode = getRepeatMode();
                loadedExpander.ownerClassName = getClass().getName();
                // The playlist built here has the stored shuffle and repeat modes and this class
                // as owner, and it is shown at once without going through the PlaylistManager.
                this.playlist = loadedExpander.build();
                refreshPlaylistView();
            }
        } else {
            // With a saved bundle the flags were already restored above, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_types,
                        R.array.Audioplayer_1577586961_1360a31d3f_2e940e592a_track_files);
                refreshAvailable = playlistExpandable;
            }
            // A running expansion shows the spinner, or defers it until the menu exists.
            if (Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the text color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs are created once per id and reused; onPrepareDialog fills them each time
     * they are shown, and removeDialog makes the next showDialog create one again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GETTING_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog interrupts the running fetch and removes
                        // the dialog so a later request builds a fresh one; with no task running
                        // the cancel does nothing more.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                break;
            }
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Both OK and cancel clear showingTrackInfo, so a later recreation does
                        // not reopen the dialog.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, optionsMenu);
        // The share item is pinned to the action bar with its icon, or removed when sharing on the
        // action bar is off.
        if (shareOnActionBar) {
            MenuItem item = optionsMenu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            optionsMenu.removeItem(R.id.share);
        }
        // The refresh entry is kept only when a refresh is possible, and a spinner requested
        // before the menu existed is started now.
        if (refreshAvailable) {
            refreshMenuItem = optionsMenu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            optionsMenu.removeItem(R.id.refresh);
        }
        // Calls a superclass overload that also takes the inflater and a true flag.
        return super.onCreateOptionsMenu(inflater, optionsMenu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Stops the blink, interrupts any metadata fetch and drops the service reference as the
        // activity is destroyed.
        statusBlinker.stop();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Anything not marked handled falls through to the superclass; the two shuffle entries do
        // not set handled, so they reach it as well.
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // This entry only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position and state are saved before the expansion starts, so the
                // refreshed list can be restored to them.
                savePlaybackState();
                requestPlaylistExpand();
                analyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577586961_1360a31d3f_2e940e592a");
                handled = true;
                break;
            }
            case R.id.share: {
                String shareText = "";
                // A prepared service supplies the share text: its now-playing text unless empty or
                // the no_track placeholder, plus the uri of a remote item. Otherwise the
                // playlist's current item is used, and the app name is the last fallback.
                if (audioService != null && audioService.isPrepared()) {
                    String playingTitle = audioService.getNowPlayingText();
                    if (playingTitle != null && playingTitle.length() > 0 && !playingTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, playingTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + audioItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        shareText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppIdResolver.getAppName(this, brandId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // The repeat entries act only when a playlist exists; otherwise they fall through
                // to the superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved when leaving the foreground, so restoreScrollPosition can return to the same row
        // later.
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * The info dialog shows each of artist, album, year, stream and description with its heading
     * and line only when its text is non-empty, and uses a placeholder when the title is empty.
     * The progress dialog starts the fetch that will finish in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView infoText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (infoText != null) {
                    infoText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoYear);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoShoutcast);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoDescription);
                        infoText.setVisibility(View.VISIBLE);
                        // The saved offset is applied in a posted runnable, after the dialog has
                        // laid out its content, since scrolling before layout has no content to
                        // scroll.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_INFO) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams are fetched over the network with StreamMetadataTask unless their
                // uri equals lastBadHtml; in that case empty metadata is used at once and the
                // dialog shows only the title and description.
                if (audioItem.type.isLiveStream()) {
                    if (hasNewHtml(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        StreamMetadataTask.Listener listener = new StreamMetadataTask.Listener() {
                            @Override
                            public final void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(audioItem, metadata);
                            }
                        };
                        StreamMetadataTask shoutcastTask = new StreamMetadataTask(listener);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.uri});
                    } else {
                        StreamMetadata metadata = StreamMetadata.empty();
                        showTrackInfo(audioItem, metadata);
                    }
                } else {
                    trackInfoItem = audioItem;
                    StreamMetadataTask.Listener listener = new StreamMetadataTask.Listener() {
                        @Override
                        public final void onMetadataLoaded(StreamMetadata metadata) {
                            showTrackInfo(audioItem, metadata);
                        }
                    };
                    // Asset tracks are opened through the asset manager, with the playlist folder
                    // placed before the uri. Example: folder "music" and uri "a.mp3" open
                    // "music/a.mp3"; an empty or null folder uses the uri as it is.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fromUri = audioItem.uri;
                            String fullFilePath = fromUri;
                            String fileFolder = playlist != null ? playlist.folder : null;
                            if (fileFolder != null && !"".equals(fileFolder)) {
                                fullFilePath = fileFolder + "/" + fullFilePath;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullFilePath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(audioItem, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other tracks go to LocalInfoTask by uri; all three task kinds report
                        // through the same listener into showTrackInfo.
                        LocalInfoTask urlTask = new LocalInfoTask(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else {
                // With no item to fetch, removal is posted so it runs after this prepare call has
                // returned.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {
        // Checks the submenu entries that match the current shuffle and repeat modes; any repeat
        // mode other than ALL_TRACKS and ONE_TRACK checks the off entry.
        MenuItem item = optionsMenu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem defaultItem;
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.PlaylistOrder.SEQUENTIAL) {
                    defaultItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    defaultItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        item = optionsMenu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int repeatModeId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    }
                }
                MenuItem defaultItem = subMenu.findItem(repeatModeId);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(optionsMenu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE: {
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared after every result, whether granted, denied or for
        // another code.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is reloaded: an EXPANDED status starts a new expansion, a
        // SAVED status loads the file with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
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
        // Marks that a configuration change is keeping a retained instance; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is saved only while a fetch is in flight, which is how onCreate knows the info
        // was left incomplete.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // previously stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read again at each start, since it comes from preferences.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind from being issued between this request and the
        // connection callback; onStop clears both flags.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev6618.app54804.audio.action.START");
            intent.setClass(this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound at each start while not bound; its connection starts the
        // cache sync.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        // The receivers go through LocalBroadcastManager, so they only see broadcasts from within
        // this app's process; the null checks keep repeated onStart calls from registering twice,
        // and onStop nulls them again.
        if (audioServiceReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, broadcastFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter(
                    "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction(
                    "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction(
                    "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction(
                    "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction(
                    "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, broadcastFilter);
            }
        }
        // Controls are redrawn with whatever service state is known now; the connection callbacks
        // redraw them again once bound.
        refreshControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached title view and seek bar are dropped so they are looked up again after a
        // restart; the refresh spinner is stopped too.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int bgSwatch, int titleSwatch) {
        // A swatch of -1 leaves the controls background as it is; the title swatch is passed on
        // either way.
        if (bgSwatch != -1) {
            controlsBackgroundColor = bgSwatch;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(titleSwatch);
    }

    // A text color of -1 means the toolbar theme's color is used.
    private void applyThemeColors(int textColor) {
        // With -1 and no toolbar theme, activeColor keeps its current value.
        if (textColor == -1) {
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                activeColor = textColor;
            }
        } else {
            activeColor = textColor;
        }
        // The inactive tint starts equal to the active one and is replaced by the theme's
        // secondary color when a toolbar theme exists.
        inactiveColor = activeColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), activeColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        playIcon = (ImageView) findViewById(R.id.pause);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView label = (TextView) findViewById(R.id.track_title);
        if (label != null) {
            label.setTextColor(activeColor);
        }
        label = (TextView) findViewById(R.id.time_current);
        if (label != null) {
            label.setTextColor(activeColor);
        }
        playIcon = (ImageView) findViewById(R.id.prev);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        playIcon = (ImageView) findViewById(R.id.next);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat are tinted inactive here; updateShuffleIndicator and
        // updateRepeatIndicator retint them when a mode is active.
        playIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (playIcon != null) {
            playIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        playIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (playIcon != null) {
            playIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        label = (TextView) findViewById(R.id.time_total);
        if (label != null) {
            label.setTextColor(activeColor);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The whole screen comes from the audio_main layout.
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles PlaylistManager results: a loaded or expanded playlist replaces the activity's,
     * keeps the stored modes, is matched against the service and shown; a missing saved playlist
     * starts an expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the swap, by comparing the service's playlist with the old one.
                // It is true when the service holds no playlist or the same list, and false
                // without a service or when it plays something else.
                boolean updatePlaying = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    updatePlaying = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    // The stored modes override those carried in the loaded playlist, so a load
                    // does not undo a mode the user chose.
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is saved back right away, and controls are redrawn and
                    // the blink restarted if the service is paused on it.
                    savePlaylist();
                    if (updatePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshControls();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (statusBlinker != null) {
                            statusBlinker.start();
                        }
                    }
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays by
                // expansion.
                requestPlaylistExpand();
                return;
            }
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean updatePlaying = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    updatePlaying = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1577586961_1360a31d3f_2e940e592a_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updatePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // After an expansion the spinner stops whether or not a playlist was delivered.
                stopRefreshProgress();
                return;
            }
            if (!"com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev6618.app54804.Audioplayer_1577586961_1360a31d3f_2e940e592a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status text is not a PlaylistStatus constant name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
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
     * Applies AudioService broadcasts to the controls, but only while the service plays this
     * playlist, so updates about other lists are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                String playBackState = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and name a PlaybackState constant, since valueOf
                // throws on null or unknown text.
                switch (AudioService.PlaybackState.valueOf(playBackState)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button, and the time display is reset
                        // to zero while loading.
                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeDisplay();
                        // Stopping blanks a real track title but leaves the no_track placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        refreshControls();
                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (statusBlinker != null) {
                            statusBlinker.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws the rows so per-track state markers follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; a non-empty text arriving while stopped is blanked
                // when a real title is showing.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
                return;
            }
            if (!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Reconciles the cache state of each playlist item with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by the cache connection before execute; doInBackground reads the activity's playlist
         * and services through it from the background thread.
         */
        Audioplayer_1577586961_1360a31d3f_2e940e592a activity;

        /**
         * Walks the playlist until the end or cancellation. With the audio service: clears the
         * cached flag when caching is off or the file is gone, flags or resets DOWNLOADED items by
         * file presence, requeues QUEUED items when auto-download is on, and sets stale PLAYING or
         * STREAMING entries to STOPPED before marking the current item. Without the service only
         * the file checks run. Returns whether any entry changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean mediaChanged = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean requeueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // isPlaying here means the service holds this playlist, not that audio is
                    // sounding; the current item is only taken from the service in that case.
                    boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int plItemCount = activity.playlist.size();
                    mediaChanged = false;
                    for (int i = 0; i < plItemCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean isPreSelected = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isItemDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    // Example: an item flagged cached while caching is disabled
                                    // loses its flag, and the list is marked as changed.
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        mediaChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    mediaChanged = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Requeuing also requires a cacheable, non-live item, the same
                                // conditions the download menu actions check.
                                if (requeueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isPlaying || !isPreSelected)) {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    mediaChanged = true;
                                }
                            }
                            // The current item's state is set whether or not it was downloaded:
                            // STREAMING or PLAYING while playing, PAUSED when paused.
                            if (isPlaying && isPreSelected) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A service neither playing nor paused, for example stopped or
                                    // preparing, leaves the current item's cache state alone.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(url, newState);
                                mediaChanged = true;
                            }
                        }
                    }
                } else {
                    int plItemCount = activity.playlist.size();
                    mediaChanged = false;
                    for (int i = 0; i < plItemCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            if (activity.audioCacheService.isItemDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.cached) {
                                    // In this branch each entry is left alone when its state is
                                    // already consistent with the file on disk, and only
                                    // corrections count as a change.
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                mediaChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return mediaChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean mediaChanged = (Boolean) result;
            // Rows are redrawn on the main thread only when something changed and the task was not
            // cancelled by onStop.
            if (!isCancelled() && mediaChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
