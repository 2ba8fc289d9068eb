/*
 * Shows a track list with transport, shuffle and repeat controls, and drives a bound AudioService
 * for playback and a bound AudioCacheService for downloads. The playlist is built at once from
 * resource arrays or, when expandable, loaded or expanded by the playlist manager service, which
 * hands it over through a static slot and announces it by local broadcast. onStart binds both
 * services and registers the receivers, and onStop saves, unbinds and unregisters. Commands reach
 * the service as intents, and its broadcasts update the seek bar, title and buttons. Shuffle and
 * repeat modes live in shared preferences and take precedence over those held by playlists.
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
 * The activity is its own click listener for the control buttons and passes itself as three
 * constructor arguments to AudioListAdapter, so row taps arrive in onTrackClick and row menus are
 * built in onCreateTrackMenu.
 */
@SuppressWarnings({"deprecation", "ConstantConditions", "ResultOfMethodCallIgnored"})
public class Audioplayer_1577664572_9c98e7df79_ad86244142 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {
    // Shared by every instance of this activity; isParentReachable asks it whether the "material"
    // parent can be reached from here.
    private static AndromoActivity.ParentReachabilityChecker parentReachability = new AndromoActivity.ParentReachabilityChecker();
    private static boolean enabled = true;
    // Starts at -1 so onCreate resolves the value only the first time this instance is created.
    int defaultColor = -1;
    // Together with pendingRequestCode this records a sound request that is waiting on a
    // permission: 1, 2 and 3 pick ringtone, notification and alarm sound in applyToSound, and -1
    // means nothing is pending.
    private int pendingPermissionCode = -1;
    // Holds the playlist position of the track the pending sound request applies to;
    // onRequestPermissionsResult reads it after the storage prompt returns, and both codes then go
    // back to -1.
    private int pendingRequestCode = -1;
    // Refreshed from PodcastPreferences at every onStart, so the STREAM value given here only
    // holds before the first start.
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    // accentColor tints the play, pause, previous and next buttons and the time and title text;
    // applyThemeColors replaces this starting value with the toolbar swatch or the toolbar theme's
    // text color.
    private int accentColor = 0xDFFFFFFF;
    // Tint for the shuffle and repeat indicators in their inactive state; applyThemeColors derives
    // it from the accent through the toolbar theme's secondary color when a toolbar theme is set.
    private int iconColor = 0xDFFFFFFF;
    private LocalBroadcastManager broadcastManager;
    // serviceBound becomes true in onServiceConnected, while bindRequested becomes true as soon as
    // bindService is called, so a second onStart that comes between the two does not bind the
    // player service again.
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    // Flipped by the blink callback on each tick, so the current-time label alternates between
    // visible and invisible while playback is paused.
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    // Polls the service for the playback position and mirrors it on the seek bar and current-time
    // label; it reposts itself a second later only while the service reports playing, so a pause
    // or stop ends the chain until refreshPlayerUi posts it again.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // onStop sets seekBar to null, so a run that lands after the activity has stopped does
            // nothing and does not repost.
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has none to report; the bar then receives -1
                // and the label shows 0:00 instead of a formatted time.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    // Each run shows or hides the current-time label according to blinkVisible and then flips the
    // flag; it does nothing until the label has been looked up by setCurrentTime.
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    // Created when the cache service connects and cancelled and cleared in onStop, so a sync pass
    // started during one visible period does not outlive it.
    private CacheSyncTask cacheSyncTask;
    private int lastRotation = -1;
    // Track index passed in the launch intent under AutoPlayTrack; -1 means none, and it is reset
    // to -1 once refreshTrackList or the service connection has acted on it.
    private int autoPlayTrack = -1;
    // Inflated content of the track info dialog, kept so onPrepareDialog can fill it and
    // onSaveInstanceState can read its scroll offset.
    private View trackInfoView;
    // Text last put in the title view; saved as StatusText, shown again in onCreate, and compared
    // with the no_track string to decide whether the title may be overwritten.
    private String statusText;
    // True while the track info dialog is open; its OK button and cancel clear it, and onCreate
    // uses it to load an expandable playlist with a max age of 0.
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    // Multi-line listener statistics built by showTrackInfo when stream metadata was fetched;
    // empty otherwise.
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Track whose info is being fetched; saved as GettingTrackInfo so onPrepareDialog can start
    // the fetch again after recreation, and cleared when the fetch ends or is cancelled.
    AudioItem pendingTrackItem;
    // The running metadata fetch, kept so cancelling the progress dialog or destroying the
    // activity can stop it.
    MetadataTask metadataTask;
    // Uri of the last live stream whose metadata fetch failed; hasNewBadHtml compares against it
    // so a failing stream is not queried again. It is written from the fetch callback and saved
    // across recreation as LastBad7Html.
    volatile String lastBadHtml;
    private int toolbarColor;
    // When true, refreshTrackList and the service connection start track 0 once both a playlist
    // and the service exist, then clear it.
    private boolean autoPlayPending;
    // Whether the playlist comes from the playlist manager rather than straight from resources; it
    // governs the save in onStop and the reload in onRestart.
    private boolean playlistExpandable;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    // Set when a refresh animation was asked for before the refresh menu item existed;
    // onCreateOptionsMenu starts the animation once the item is found, and the flag is saved
    // across recreation.
    private boolean refreshAnimating;
    // Whether the options menu keeps the refresh item; onCreateOptionsMenu removes the item when
    // this is false.
    private boolean needRefreshAction;
    // The list shown by the adapter; onServiceConnected may swap in the service's own Playlist
    // object, and PlaylistManagerReceiver swaps in the manager's payload.
    private Playlist playlist;
    @SuppressWarnings("unused")
    private MediaInfoHolder onlineInfoItem;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // A primary swatch of -1 means none is available, and the controls bar keeps its color; the
    // accent swatch goes on to applyThemeColors, which treats -1 the same way.
    @Override
    protected void onToolbarSwatchReady(int primarySwatch, int accentSwatch) {
        if (primarySwatch != -1) {
            toolbarColor = primarySwatch;
            LinearLayout layout = findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accentSwatch);
    }

    // With accent -1 the accent is taken from the text color of the toolbar theme, and if no
    // toolbar theme resolves, accentColor keeps its earlier value. iconColor then starts as the
    // accent and is replaced by the theme's secondary color when a toolbar theme exists. Each view
    // is looked up by id and skipped when the layout lacks it.
    private void applyThemeColors(int accent) {
        if (accent == -1) {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                Context theme = ThemeUtils.getThemedContext(this, toolbarThemeId);
                accent = ThemeUtils.getTextColor(theme);
                accentColor = accent;
            }
        } else {
            accentColor = accent;
        }
        iconColor = accentColor;
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            Context themeId = ThemeUtils.getThemedContext(this, toolbarThemeId);
            iconColor = ThemeUtils.getSecondaryColor(themeId, accentColor);
        }
        // Transport buttons and text use accentColor while shuffle and repeat use iconColor, so
        // updateShuffleIcon and updateRepeatIcon can mark an active mode by switching those two to
        // accentColor.
        ImageView playImage = findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(accentColor);
        }
        ImageView prevImage = findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorShuffle = findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(accentColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // Inflates the controls, wires the buttons, restores dialog, title and refresh state from the
    // saved bundle, then obtains the playlist: from resources at once when it is not expandable,
    // or through an asynchronous load whose result arrives in PlaylistManagerReceiver. When the
    // manager is already loading, no new load is sent and the running one reports back instead.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1577664572_9c98e7df79_ad86244142_activity_title);
        // With NO_ID as the inflated id, the inflated root keeps the id from its own layout
        // instead of taking the stub's id.
        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                // We cannot inflate the root view; make sure it is gone.
                viewStub.setVisibility(View.GONE);
            }
        }
        // The fields may already be set, so the lookup fills them only when null;
        // updatePlayControls uses the same lazy lookup.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        // Unlike the buttons, the recycler is used without a null check, so audio_main has to
        // provide R.id.recycler.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // defaultColor is resolved once per instance. It is later passed to
        // AppIdResolver.getAppName when share text falls back to the app name.
        if (defaultColor == -1) {
            defaultColor = AppIdResolver.getAppId(this);
        }
        // Becomes true when track info was showing or a fetch was in progress before recreation;
        // either case makes an expandable playlist load with a max age of 0.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored item means the fetch had not finished; onPrepareDialog for dialog 3
            // starts a new fetch from this field.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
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
            // A restored title is shown at once, before the service connects and refreshPlayerUi
            // decides what to display.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // -1 when the extra is absent; a value of 0 or more makes refreshTrackList or
            // onServiceConnected play that track.
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // No new load is started while the playlist manager reports one already in progress.
        if (!Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_types, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info involved the max age is 0; otherwise 24 * 60 * 60 * 1000 =
                // 86,400,000 ms is passed as MAX_AGE_MILLISECS.
                if (showingTrackInfo || trackInfoPending) {
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(24 * 60 * 60 * 1000L);
                }
            } else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // with the stored shuffle and repeat modes and shown straight away, so no manager
                // broadcast is involved.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1577664572_9c98e7df79_ad86244142/playlist_4";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_files, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_titles, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_descriptions, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.order = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshTrackList();
            }
        } else {
            // A fresh start recomputes the expandable flag while the earlier load runs; after
            // recreation the flags restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_types, R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The options menu may not exist yet at this point; startRefreshAnimation then only
            // records the request in refreshAnimating for onCreateOptionsMenu.
            if (Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take the accent from the toolbar theme until
        // onToolbarSwatchReady supplies a swatch.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running, and the connection arrives later in
            // playerConnection.
            Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Broadcasts from the player service about state, now-playing text, position, track
            // change and errors, all handled by AudioServiceReceiver.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // When audioService is still null here, this takes the disabled branch and shows 0:00 and
        // no_track until onServiceConnected refreshes again.
        refreshPlayerUi();
    }

    // Settings.System.canWrite exists from API 23; below that the method returns true without
    // asking.
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Clearing the flag keeps the next onCreate from treating track info as
                        // open and from forcing a max-age-0 load.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling has an effect only while a fetch runs: the task is cancelled,
                        // the pending item dropped so a recreation does not restart it, and the
                        // dialog removed so the next showDialog(3) builds a new one.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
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

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string rather than a
                    // blank line.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider line and text together when
                // non-empty and hides all three otherwise; the same pattern repeats for album,
                // year, stream statistics and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumHeadingLine != null) {
                        albumHeadingLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumHeadingLine != null) {
                        albumHeadingLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearHeadingLine != null) {
                        yearHeadingLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearHeadingLine != null) {
                        yearHeadingLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastHeadingLine != null) {
                        shoutcastHeadingLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastHeadingLine != null) {
                        shoutcastHeadingLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionHeadingLine != null) {
                        descriptionHeadingLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scroll to the saved Y scroll location
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting delays the scroll until the scroll view has laid out the new
                            // text; trackInfoScrollY is 0 for a freshly fetched dialog and the
                            // saved offset after recreation.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionHeadingLine != null) {
                        descriptionHeadingLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // For live streams the stream is queried only if its uri differs from lastBadHtml;
                // a stream that failed last time goes straight to empty info without a new fetch.
                if (item.type.isLiveStream()) {
                    if (hasNewBadHtml(item.uri)) {
                        pendingTrackItem = item;
                        StreamMetadataTask.Listener callback = new StreamMetadataTask.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                // A null result is handled like a failure, so the dialog still
                                // opens, only without stream statistics.
                                if (metadata == null) {
                                    onFailure(null);
                                    return;
                                }
                                showTrackInfo(item, metadata);
                            }

                            public void onFailure(StreamMetadata metadata) {
                                // Remembering the failed uri makes the next info request for this
                                // stream skip the fetch.
                                lastBadHtml = item.uri;
                                showTrackInfo(item, StreamMetadata.empty());
                            }
                        };
                        StreamMetadataTask streamTask = new StreamMetadataTask(callback);
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    // Non-stream tracks read their details either from a bundled asset or from the
                    // item's uri, through one callback that keeps no record of failures.
                    pendingTrackItem = item;
                    StreamMetadataTask.Listener callback = new StreamMetadataTask.Listener() {
                        @Override
                        public void onMetadataLoaded(StreamMetadata metadata) {
                            if (metadata == null) {
                                onFailure(null);
                                return;
                            }
                            showTrackInfo(item, metadata);
                        }

                        public void onFailure(StreamMetadata metadata) {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        metadataTask = assetTask;
                        try {
                            String data = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets under a playlist folder are opened as folder + "/" + uri; for
                            // example folder "songs" and uri "a.mp3" give "songs/a.mp3", while a
                            // null or empty folder leaves the uri unchanged.
                            if (folder != null && !"".equals(folder)) {
                                data = folder + "/" + data;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(data);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // empty info is shown through a post rather than directly from inside
                            // onPrepareDialog.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, StreamMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        LocalInfoTask localTask = new LocalInfoTask(callback);
                        metadataTask = localTask;
                        localTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With nothing pending, the progress dialog is removed on a later pass of the main
                // loop rather than during its own prepare call.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    // True only for a non-null uri that differs from the last failed one, so a null uri is treated
    // like a failed one.
    private boolean hasNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    // Resets the fetch state at once, then on the handler, which was created with the activity on
    // the main thread, swaps the progress dialog for the info dialog. Artist, album and year are
    // emptied here, so the info dialog shows the title, stream statistics and the playlist's
    // description.
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Compared by reference with what StreamMetadata.empty() returns, so any other
                    // metadata object counts as a successful fetch.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        // With a stream song title, the title becomes the title, two line
                        // separators, then the song title.
                        trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + separator + separator + metadata.getSongTitle() : item.title;
                        // Five lines joined by the system line separator: online or offline from
                        // metadata.status being non-zero, current and unique listeners, peak
                        // listeners, maximum listeners and bitrate.
                        trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                                + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + separator
                                + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + separator
                                + getString(R.string.metadata_max_listeners, metadata.maxListeners) + separator
                                + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    // One Toast is reused, so rapid presses replace the text of the toast on screen instead of
    // queueing new ones; null or empty messages are dropped.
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

    // Applies the order to the local playlist and to the service's playlist, shuffling when
    // SHUFFLE is chosen, then updates the icon and stores the mode under PLAYLIST_MODE so
    // getShuffleMode returns it from then on. commit writes synchronously before the toast shows.
    private void setShuffleMode(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SHUFFLE) {
                // The service list is reshuffled only if it does not already hold the local list's
                // items in the same order. When it does, the shuffle just applied locally is kept.
                if (playlist == null || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    // SEQUENTIAL resets the shuffle drawable and tints it with iconColor, SHUFFLE keeps the
    // current drawable and tints it with accentColor, and any other order resets to the inactive
    // look and returns before the shared tint below.
    private void updateShuffleIcon(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder mode) {
        ImageButton button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color = iconColor;
            switch (mode) {
                case SEQUENTIAL -> {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = iconColor;
                }
                case SHUFFLE -> {
                    color = accentColor;
                }
                default -> {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // The service gets the mode first, then the local playlist, the icon and the REPEAT_MODE
    // preference, which getRepeatMode reads back on the next toggle.
    private void setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    // Each mode chooses a drawable and a tint: OFF the plain icon in iconColor, ONE_TRACK the
    // repeat-one icon in accentColor, and ALL_TRACKS the plain icon with accentColor applied after
    // the switch.
    private void updateRepeatIcon(com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode) {
        ImageView indicator = findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color = iconColor;
            switch (mode) {
                case OFF -> {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = iconColor;
                }
                case ONE_TRACK -> {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                }
                case ALL_TRACKS -> {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                }
                default -> {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // One listener serves both buttons and tells them apart by the which argument; back or an
    // outside tap goes to onCancelListener instead.
    private void showConfirmDialog(final String message, DialogInterface.OnClickListener onDoneListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onDoneListener).setNegativeButton(android.R.string.cancel, onDoneListener).setOnCancelListener(onCancelListener).create().show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped while the manager already has a save in progress, and for playlists
        // built straight from resources.
        if (playlistExpandable && !Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Clearing bindRequested together with serviceBound lets the next onStart bind again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        if (blinker != null) {
            blinker.stop();
        }

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the open dialog; when the dialog is closed, no
        // offset is written and onCreate falls back to 0.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingRequestCode != -1) {
                    applyToSound(pendingPermissionCode, pendingRequestCode);
                }
            } else {
                pendingPermissionCode = -1;
                pendingRequestCode = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    // The intent uses the service's own play action and class, so startService
                    // delivers it to the bound instance.
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventKey();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1577664572_9c98e7df79_ad86244142");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(com.ixlerel.dev6618.app54804.Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The toggle reads the stored mode rather than the icon, so each press flips
                // whatever was saved last.
                com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder order = getShuffleMode();
                if (order == com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL) {
                    setShuffleMode(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF -> {
                        setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    }
                    case ONE_TRACK -> {
                        setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    }
                    case ALL_TRACKS -> {
                        setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    }
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        // A named preferences file, unlike the per-activity getPreferences file used for the
        // scroll position.
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", MODE_PRIVATE);
    }

    private com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder getShuffleMode() {
        // Because loadShuffleMode falls back to SEQUENTIAL when the key is missing, the playlist
        // and service fallbacks here are reached only when getPrefs returns null.
        com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    private com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder loadShuffleMode() {
        com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String m = prefs.getString("PLAYLIST_MODE", com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL.name());
            // A stored name that matches no PlaylistOrder constant makes valueOf throw
            // IllegalArgumentException.
            mode = com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.valueOf(m);
        }
        return mode;
    }

    private com.ixlerel.dev6618.app54804.Playlist.RepeatMode getRepeatMode() {
        // Same precedence as getShuffleMode: the stored REPEAT_MODE first, defaulting to OFF when
        // the key is absent.
        com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = com.ixlerel.dev6618.app54804.Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private com.ixlerel.dev6618.app54804.Playlist.RepeatMode loadRepeatMode() {
        com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String m = prefs.getString("REPEAT_MODE", com.ixlerel.dev6618.app54804.Playlist.RepeatMode.OFF.name());
            mode = com.ixlerel.dev6618.app54804.Playlist.RepeatMode.valueOf(m);
        }
        return mode;
    }

    private void loadPlaylist(long maxAge) {
        // Asks the playlist manager to load the saved JSON playlist, passing maxAge under
        // MAX_AGE_MILLISECS; the answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED
        // or PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
        Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.action.LOAD", null, this, Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664572_9c98e7df79_ad86244142_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.action.SAVE", null, this, Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664572_9c98e7df79_ad86244142_playlist.json");
        // The playlist is placed in the manager's static slot before the SAVE intent is sent.
        Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private void expandPlaylist() {
        // Seeds the manager with a playlist built by the expander with the asset path, the stored
        // modes and this class name, then passes the four resource array ids and asks for a save
        // after expanding. The reply is PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and
        // either stops the refresh animation started here.
        Intent serviceIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.class);
        com.ixlerel.dev6618.app54804.Playlist.PlaylistExpander expander = new com.ixlerel.dev6618.app54804.Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1577664572_9c98e7df79_ad86244142/playlist_4";
        expander.source = com.ixlerel.dev6618.app54804.Playlist.PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.setCurrentPlaylist(expander.build());
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_files);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1577664572_9c98e7df79_ad86244142_track_types);
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664572_9c98e7df79_ad86244142_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        startRefreshAnimation();
    }

    private void refreshTrackList() {
        // Attaches an adapter on the first call and swaps the playlist into it afterwards,
        // restores the scroll row, then may start autoplay. With an AutoPlayTrack index, playback
        // starts if the service is stopped, or paused on another list; a service paused on this
        // same list stays paused.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1577664572_9c98e7df79_ad86244142));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // An autoplay index from the launch intent is used once and then cleared. Playback
            // starts only if the service is stopped, or is paused on a different list.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending autoplay request the method returns here, leaving
                // autoPlayPending as it is.
                if (!autoPlayPending) {
                    return;
                }
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such
            // as for an empty list or a row taller than the view; 0 is stored instead.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1577664572_9c98e7df79_ad86244142_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static String getEventKey() {
        // Builds "audio_event" from the lowercased type string.
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    private void setTrackTitle(String trackTitle) {
        // Records the text in statusText before showing it, so the text survives recreation even
        // when the title view cannot be found.
        statusText = trackTitle;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void startRefreshAnimation() {
        // When the refresh item does not exist yet, refreshAnimating becomes true as a reminder
        // that onCreateOptionsMenu acts on; when it exists, its action view is expanded and the
        // reminder cleared. For example, a refresh found running in onCreate sets the flag, and
        // the expansion happens once the menu is inflated with the refresh item kept.
        refreshAnimating = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    private void stopRefreshAnimation() {
        // Collapses the action view if present and clears the reminder, so a later menu creation
        // does not start the animation again.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    private void refreshPlayerUi() {
        // Looks the seek bar up again on each call, since onStop clears it. When the service plays
        // this activity's playlist, the bar is enabled and duration, position, title and play
        // state are copied from the service; otherwise everything resets to 0:00 and no_track.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // enable the seek bar only when a song is loaded
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Duration and position are read only once the service reports a prepared track;
                // before that the bar sits at 0.
                if (audioService.isPrepared()) {
                    // set the max value of the seek bar to the total duration of the current song
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when there is no
                    // title view yet, no status text, or the status is the no_track placeholder,
                    // so an error or other title already shown is kept.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // update the seek bar progress to the new song
                    int pos = audioService.getCurrentPosition();
                    String time;
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        time = TimeFormat.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int dur = audioService.getDuration();
                    // A duration of -1 shows 0:00 in the total-time label.
                    if (dur != -1) {
                        time = TimeFormat.format(dur);
                    } else {
                        time = "0:00";
                    }
                    setTotalTime(time);
                    // Starts the once-a-second progress updater only while playback is running;
                    // progressUpdater reschedules itself from then on.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on each refresh; it reacts only to user
                // drags, so the updater's setProgress calls do not feed back into seekTo.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                // request the audio service to move the current position of audio playback to the new location
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                // update current time TextView
                                setCurrentTime(TimeFormat.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });
                updatePlayControls(audioService.isPlaying());
            } else {
                // Without a service, or with the service on another list, the controls show the
                // idle state and the rows are redrawn to match it.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                // Reset the blink timer
                resetBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True only when both objects exist and Playlist.isSameAs matches this activity's list
        // with the one the service holds; the seek bar, the buttons and AudioServiceReceiver
        // branch on it.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void resetBlink() {
        // Stops the blinking and leaves the time label visible whatever phase the blink was in; it
        // does nothing until the label has been looked up.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            // Make time visible
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayControls(boolean isPlaying) {
        // The pause button shows only when isPlaying is true and the service plays this list;
        // otherwise play shows, so a service playing another list leaves this screen offering
        // play.
        boolean isCurrentScreen = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentScreen) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentScreen) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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

    private String getSoundTypeName(int soundType) {
        // Maps RingtoneManager types to their display names for error toasts; any other value
        // throws IllegalArgumentException.
        int soundTypeString;
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                soundTypeString = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeString = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeString = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(soundTypeString);
    }

    private boolean isPhone() {
        // Treats the device as a phone unless it reports PHONE_TYPE_NONE; a null TelephonyManager
        // also counts as a phone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void setRingtone(int position, int soundType) {
        // Checks in order that external storage is mounted, a playlist exists, the position is
        // valid, the item is not a live stream and, for ringtones, that the device is a phone,
        // toasting the first failure; only then is SetRingtoneService started with the item, its
        // folder and the sound type.
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String errorMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void requestSettingsPermission(final int permissionCode, int requestCode) {
        // Stores the pending request, then asks the user to allow writing system settings; OK
        // opens the system screen for this package with request code 50 so onActivityResult can
        // continue, and cancel, back or any other button clears the pending request.
        pendingPermissionCode = permissionCode;
        pendingRequestCode = requestCode;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionCode = -1;
                        pendingRequestCode = -1;
                        break;
                    default:
                        pendingPermissionCode = -1;
                        pendingRequestCode = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingRequestCode = -1;
            }
        });
    }

    private void applyToSound(int permissionCode, int requestCode) {
        // Second step of setting a sound, which needs WRITE_EXTERNAL_STORAGE. Without it, the
        // rationale dialog or the system prompt is shown with permissionCode as the request code,
        // so onRequestPermissionsResult maps 1, 2 and 3 back to the sound type and reads the track
        // position from pendingRequestCode. With the permission held, the sound is set at once.
        pendingPermissionCode = permissionCode;
        pendingRequestCode = requestCode;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String setSoundRequest = getString(R.string.file_save_permission_request);
                showConfirmDialog(setSoundRequest, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionCode still equals permissionCode here, as set
                                // at the top of applyToSound, unless a cancel in between has reset
                                // it.
                                ActivityCompat.requestPermissions(Audioplayer_1577664572_9c98e7df79_ad86244142.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionCode = -1;
                                pendingRequestCode = -1;
                                break;
                            default:
                                pendingPermissionCode = -1;
                                pendingRequestCode = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingRequestCode = -1;
                    }
                });
            } else {
                // no explanation needed, we can request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
            }
        } else {
            // 1 is ringtone, 2 notification and 3 alarm, matching the context menu groups that
            // start the request; other codes set nothing.
            switch (permissionCode) {
                case 1:
                    setRingtone(requestCode, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(requestCode, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(requestCode, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionCode = -1;
            pendingRequestCode = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the ones applyToSound uses; a grant sets the sound for the
        // stored position, a denial sets nothing, and both pending values are cleared afterwards
        // for every request code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestCode, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestCode, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRequestCode, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingRequestCode = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.share:
                String shareText = "";
                // With a prepared track, the share text is listening_to with the now-playing text,
                // followed after a space by the item's uri when the item is remote; the no_track
                // placeholder is not used as a title.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem nowPlaying = audioService.getCurrentItem();
                    if (nowPlaying != null && nowPlaying.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += ' ';
                        }
                        shareText += nowPlaying.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareText = buildTrackText(currentItem);
                }
                if (shareText.length() == 0) {
                    String appName = AppIdResolver.getAppName(this, defaultColor);
                    shareText = getString(R.string.listening_to, appName);
                }
                Intent link = new Intent(Intent.ACTION_SEND);
                link.setType("text/plain");
                link.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(link);
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll row is saved before the playlist is rebuilt, so refreshTrackList can
                // return to the same row when the expanded list arrives.
                saveScrollPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577664572_9c98e7df79_ad86244142");
                consumed = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.repeat_mode_off:
                // The repeat items are consumed only when a playlist exists; without one they go
                // to the base class.
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev6618.app54804.Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.shuffle_mode_off:
                // The shuffle items are not marked consumed, so they reach the base class after
                // the mode has been set.
                setShuffleMode(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            case R.id.stop:
                // Stop sends the service's stop action when it is bound, and the item is consumed
                // either way.
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                consumed = true;
                break;
            default:
                break;
        }
        if (consumed) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder order = getShuffleMode();
                int itemId = order == com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectItem = subMenu.findItem(itemId);
                if (selectItem != null) {
                    selectItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                com.ixlerel.dev6618.app54804.Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK -> {
                        itemId = R.id.repeat_mode_single;
                    }
                    case ALL_TRACKS -> {
                        itemId = R.id.repeat_mode_all;
                    }
                }
                MenuItem selectItem = subMenu.findItem(itemId);
                if (selectItem != null) {
                    selectItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        int group;
        int order;
        int titleId;
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneOption) {
            if (isPhone()) {
                group = 1;
                order = 0;
                titleId = R.string.audio_context_menu_ringtone;
                menu.add(group, position, order, titleId);
            }
        }
        if (showNotificationOption) {
            group = 2;
            order = 0;
            titleId = R.string.audio_context_menu_notification_sound;
            menu.add(group, position, order, titleId);
        }
        if (showAlarmOption) {
            group = 3;
            order = 0;
            titleId = R.string.audio_context_menu_alarm_sound;
            menu.add(group, position, order, titleId);
        }
        if (showShareOption) {
            group = 4;
            order = 0;
            titleId = R.string.audio_context_menu_share;
            menu.add(group, position, order, titleId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent serviceIntent;
        int requestCode;
        int itemId = item.getItemId();
        // An item id of -1 cannot be a track position, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                if (showRingtoneOption) {
                    if (!canWriteSettings()) {
                        requestSettingsPermission(1, itemId);
                    } else {
                        applyToSound(1, itemId);
                    }
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (!canWriteSettings()) {
                        requestSettingsPermission(2, itemId);
                    } else {
                        applyToSound(2, itemId);
                    }
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (!canWriteSettings()) {
                        requestSettingsPermission(3, itemId);
                    } else {
                        applyToSound(3, itemId);
                    }
                }
                break;
            case 4:
                if (showShareOption) {
                    // msg stays -1 when a share intent was built; otherwise it names the error to
                    // toast.
                    int msg = -1;
                    Intent link = null;
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(itemId);
                        if (currentItem != null) {
                            String shareText = buildTrackText(currentItem);
                            if (shareText.length() == 0) {
                                String appName = AppIdResolver.getAppName(this, defaultColor);
                                shareText = getString(R.string.listening_to, appName);
                            }
                            link = new Intent(Intent.ACTION_SEND);
                            link.setType("text/plain");
                            link.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            msg = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        msg = R.string.error_no_playlist;
                    }
                    if (msg != -1) {
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    if (link != null) {
                        startActivity(link);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        // Storing the item and showing dialog 3 starts the fetch in
                        // onPrepareDialog, which later replaces the progress dialog with the track
                        // info dialog.
                        pendingTrackItem = currentItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Downloads a cacheable, non-stream track and plays it when the download ends,
                // through a PendingIntent for the PLAY action carrying the index, playlist id,
                // manager prefix, title and a second PendingIntent that reloads the saved
                // playlist. The two PendingIntents take separate request codes from
                // RequestCodeSource.next.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null && (currentItem.isCacheable() && !currentItem.type.isLiveStream())) {
                        requestCode = RequestCodeSource.next();
                        Playlist playlist = this.playlist;
                        String itemName = currentItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.getPrefix());
                        if (itemName != null && !itemName.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", itemName);
                        }
                        Intent loadIntent = Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.createLoadIntent(this, "Audioplayer_1577664572_9c98e7df79_ad86244142_playlist.json");
                        PendingIntent playlistIntent = PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", playlistIntent);

                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // With the cache service bound the download starts directly; otherwise the
                        // DOWNLOAD action is sent with AUTOPLAY true and the play PendingIntent.
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(currentItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", currentItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1577664572_9c98e7df79_ad86244142");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Same eligibility as group 11, but the download runs without autoplay.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null && (currentItem.isCacheable() && !currentItem.type.isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadItem(currentItem.uri);
                        } else {
                            Intent serviceIntent2 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent2.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", currentItem.uri);
                            serviceIntent2.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            startService(serviceIntent2);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; nothing is sent while it is unbound.
                if (playlist != null && audioCacheService != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        audioCacheService.cancelDownload(currentItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1577664572_9c98e7df79_ad86244142");
                break;
            case 16:
                // Pause acts only when the service plays this list and the chosen row is its
                // current track, and turns auto-resume off before sending the pause action.
                if (audioService != null && playlist != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    // Pause, stop and rewind act on the service only when it plays this list and
                    // the item is its current one.
                    if (playlist.isSameAs(serviceList) && playlist.isCurrentIndex(itemId)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    if (playlist.isSameAs(serviceList) && playlist.isCurrentIndex(itemId)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 18:
                // On the current track of the playing list, rewinding seeks the service to 0 and
                // clears the stored progress; on any other track only the cached progress is
                // reset. The rows are redrawn whenever one of these ran.
                if (audioService != null && playlist != null) {
                    boolean refreshList = false;
                    Playlist serviceList = audioService.getPlaylist();
                    if (playlist.isSameAs(serviceList) && playlist.isCurrentIndex(itemId)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            String itemUrl = playlist.getUri(itemId);
                            audioCacheService.setItemProgress(itemUrl, 0);
                        }
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        String itemUrl = playlist.getUri(itemId);
                        audioCacheService.setItemProgress(itemUrl, 0);
                        refreshList = true;
                    }
                    if (refreshList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached file through the bound service, or with a DELETE intent when
                // it is not bound.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(currentItem.uri);
                        } else {
                            Intent serviceIntent2 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent2.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", currentItem.uri);
                            startService(serviceIntent2);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Each handled group reports the item as consumed, even when its checks let nothing
        // happen.
        return true;
    }

    @Override
    public void onTrackClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventKey();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577664572_9c98e7df79_ad86244142");
    }

    private void playTrack(int position) {
        // Moves the local index first so the adapter and a later save see the new track, then,
        // when the row exists and the service is known, gives the service this playlist and sends
        // the play action with the position. titleView is cleared so refreshPlayerUi replaces the
        // title with the new now-playing text.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            titleView = null;
            // If the binding was lost, the play intent doubles as the bind intent and the refresh
            // is left to onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    private String buildTrackText(AudioItem item) {
        // Joins the title with the non-empty ones among artist, album and year in brackets; for
        // example title "Song", no artist, album "Live" and year "1999" give "Song (Live, 1999)".
        // Remote items get a space and their uri appended, and the text is then formatted into the
        // listening_to string.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String format = title + " (";
                    if (hasArtist) {
                        format += artist;
                        if (hasAlbum) {
                            format += ", " + album;
                        }
                        if (hasYear) {
                            format += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            format += album;
                            if (hasYear) {
                                format += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                format += year;
                            }
                        }
                    }
                    format += ")";
                    title = format;
                }
                if (!item.isRemote()) {
                    text = title;
                } else {
                    String audioLabel = title;
                    if (audioLabel.length() > 0) {
                        audioLabel += " ";
                    }
                    audioLabel += item.uri;
                    text = audioLabel;
                }
            } else {
                // With no title, the item's uri is used. With neither, "listening to" is
                // formatted with an empty string.
                String playlistItem = item.uri;
                if (playlistItem != null && playlistItem.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(24 * 60 * 60 * 1000L);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Aligns the given playlist's current track and player state with the service's playlist, then hands it to the service
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                // When the service list equals this activity's playlist, index matching is skipped
                // and only the player state is copied; a service list that is not the same list as
                // newPlaylist leaves the service untouched.
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own current index is trusted only if it still points at the
                    // item the service reports as current. Otherwise the item is searched for in
                    // the new list, first as an object and then by its uri.
                    int syncIndex = serviceList.getCurrentIndex();
                    if (syncIndex == -1 || !AudioItem.areSame(serviceList.getItem(syncIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            syncIndex = newPlaylist.indexOf(item);
                            if (syncIndex == -1) {
                                syncIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            syncIndex = -1;
                        }
                    }
                    // The found index is applied only if newPlaylist accepts it as valid, so a
                    // track that is no longer in the list keeps the list's own current index.
                    if (newPlaylist.isValidIndex(syncIndex)) {
                        newPlaylist.setCurrentIndex(syncIndex);
                    }
                }
                // Copies the service's playback state into the list, so a later saveScrollPosition
                // stores the state the service reports.
                newPlaylist.playerState = audioService.getState();
            }
            // The service always receives newPlaylist once both are non-null, even when the
            // service list was null. resumePosition is reset to 0 every time the playlist is replaced.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {
        // Runs once the player service binds: stores it, refreshes the controls, blinks if paused
        // on this list, and reconciles playlists. A non-empty service list that matches this one
        // replaces the local object, so both share one index and state; an empty or null service
        // list receives the local one instead. Pending autoplay then starts, and the icons are
        // redrawn from the stored modes.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be a ServiceBinder whose serviceRef holds the AudioService.
            // Any other binder type throws ClassCastException here.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlayerUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    // A non-empty service list holding a different playlist is left alone, so
                    // another screen's playback is not replaced just by opening this one.
                    if (serviceList != null && serviceList.size() != 0) {
                        if (playlist.isSameAs(serviceList)) {
                            playlist = serviceList;
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(serviceList);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                    }
                    // autoPlayTrack is checked before autoPlayPending; both are cleared after
                    // playing so refreshTrackList does not start the track a second time.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // On connecting, points the cache service at audio_cache.dat, merges this activity's own
        // cache file into it, and starts a CacheSyncTask to reconcile the list with the cache.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setActiveFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1577664572_9c98e7df79_ad86244142_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1577664572_9c98e7df79_ad86244142.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            onlineInfoItem = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Ignores every service broadcast while the service plays another list, so playback
         * started elsewhere does not move these controls; only STATE_CHANGED redraws the rows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            boolean updateAdapter = false;
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                updateAdapter = true;
                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown STATE string.
                AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
                switch (audioState) {
                    // Playing refreshes everything, Paused starts the blinking time, Stopped
                    // zeroes the bar and blanks the title, and Preparing shows the new now-playing
                    // text with the pause button already visible.
                    case Playing -> {
                        refreshPlayerUi();
                        updatePlayControls(true);
                        resetBlink();
                    }
                    case Paused -> {
                        updatePlayControls(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                    case Stopped -> {
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayControls(false);
                        // Reset the blink timer
                        resetBlink();
                        // After a stop the title is blanked unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    case Preparing -> {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        // Reset the blink timer
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes no_track; while the service is stopped, a non-empty text
                // is replaced with an empty title unless no_track is already shown.
                String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
            if (updateAdapter) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent messageIntent) {
            String action = messageIntent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before playlist is replaced, so it asks whether the service had no
                // list or held the same list as the one being replaced.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder order = getShuffleMode();
                // The new list is read from the manager's static slot, not from the intent; a null
                // slot leaves the screen unchanged.
                Playlist playlistPayload = Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.getCurrentPlaylist();
                if (playlistPayload != null) {
                    playlist = playlistPayload;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = order;
                    syncWithService(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded list is saved right back, while the expanded branch relies on
                    // SAVE_AFTER_EXPANDING for its save.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder order = getShuffleMode();
                Playlist playlistPayload = Audioplayer_1577664572_9c98e7df79_ad86244142_PlaylistManager.getCurrentPlaylist();
                if (playlistPayload != null) {
                    playlist = playlistPayload;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = order;
                    syncWithService(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6618.app54804.Audioplayer_1577664572_9c98e7df79_ad86244142.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = messageIntent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING -> stopRefreshAnimation();
                    }
                }
            }
        }
    }

    // Background pass comparing each playlist item, until cancelled, with the cache service's
    // records: it clears flags whose files are gone, marks downloaded files as cached, starts
    // queued auto-downloads and corrects playing states. It reads the activity's fields through
    // the reference set before execute and returns true when any record changed.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1577664572_9c98e7df79_ad86244142 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepOffline = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, sameList is false, which keeps the
                    // status corrections for the service's current item below from running.
                    AudioItem serviceItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // stop if our thread is cancelled
                    for (int index = 0, count = activity.playlist.size(); index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean sameItem = item.isSameAs(serviceItem);
                            if (activity.audioCacheService.isItemDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A cached item stays cached only if caching is on and its
                                // file still exists. Otherwise the flag is dropped.
                                if (cacheItem.cached) {
                                    boolean fileExists = false;
                                    if (keepOffline) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (keepOffline) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                    if (fileExists) {
                                        // file exists
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        // file deleted
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // A QUEUED item is downloaded when auto-download is on and it is
                                // cacheable and not a live stream; a PLAYING or STREAMING record
                                // that is not the service's current item on this list is set to
                                // STOPPED.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                    // item status indicates currently playing
                                    if (!sameList || !sameItem) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The service's current item on this list gets STREAMING, PLAYING or
                            // PAUSED to match the service, whether or not it was downloaded.
                            if (sameList && sameItem) {
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        status = CacheItem.CacheState.STREAMING;
                                    } else {
                                        status = CacheItem.CacheState.PLAYING;
                                    }
                                    activity.audioCacheService.setItemStatus(uri, status);
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    status = CacheItem.CacheState.PAUSED;
                                    activity.audioCacheService.setItemStatus(uri, status);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // stop if our thread is cancelled
                    for (int index = 0, count = activity.playlist.size(); index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isItemDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    boolean fileExists = false;
                                    if (keepOffline) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (keepOffline) {
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                    if (fileExists) {
                                        // file exists
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        // file deleted
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            if (!isCancelled() && updated) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
