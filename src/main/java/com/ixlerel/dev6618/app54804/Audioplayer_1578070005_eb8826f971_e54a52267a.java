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
import android.graphics.Color;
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
import android.text.format.DateUtils;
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

import com.ixlerel.dev6618.app54804.AudioService.PlaybackState;
import com.ixlerel.dev6618.app54804.CacheItem.CacheState;
import com.ixlerel.dev6618.app54804.Playlist.AdvanceReason;
import com.ixlerel.dev6618.app54804.Playlist.PlaylistExpander;
import com.ixlerel.dev6618.app54804.Playlist.PlaylistOrder;
import com.ixlerel.dev6618.app54804.Playlist.PlaylistSource;
import com.ixlerel.dev6618.app54804.Playlist.RepeatMode;
import com.ixlerel.dev6618.app54804.AudioListAdapter.OnTrackClickListener;
import com.ixlerel.dev6618.app54804.AudioListAdapter.OnTrackMenuListener;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener for the transport buttons and the adapter's track click and
 * track menu callbacks, so taps on list rows, long presses and the control bar all route back into
 * this activity.
 */
public class Audioplayer_1578070005_eb8826f971_e54a52267a extends AndromoActivity implements View.OnClickListener, OnTrackClickListener, OnTrackMenuListener {

    private static boolean debugEnabled = true;
    /**
     * Shared by all instances of this activity; isParentReachable hands it this activity and the
     * fixed key "material" and returns its answer.
     */
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The playlist this screen shows. It can be replaced by the service's own instance when the
     * service connects, or by a playlist the manager loaded or expanded, and the adapter is
     * re-pointed each time it changes.
     */
    private Playlist playlist;
    /**
     * Taken from the binder in onServiceConnected and cleared only in onDestroy; it is null until
     * the first bind completes, which is why callers test it before use.
     */
    private AudioService audioService;

    /**
     * Ids for the two managed dialogs: showDialog creates each once in onCreateDialog and refills
     * it in onPrepareDialog before every show.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to continue
     * the ringtone permission chain.
     */
    private static final int REQUEST_CODE_MANAGE_SETTINGS = 50;

    /**
     * True while the track info dialog is open; saved with the instance state, cleared by the
     * dialog's OK and cancel handlers, and used by onCreate to decide how old a saved playlist may
     * be.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState and
     * reapplied after the description row has been laid out.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog. They are filled by the track info listener or by
     * showTrackInfo just before DIALOG_TRACK_INFO is shown, and an empty or null value hides that
     * row together with its heading and divider.
     */
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; non-null while the progress dialog is up, and parcelled
	 * into the instance state so that onCreate treats a recreated activity as restoring track
	 * info.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, kept so it can be cancelled when the progress dialog is cancelled
	 * or the activity is destroyed.
	 */
	MetadataTask pendingTrackTask;
	/**
	 * Stream URI compared by isNewBadHtml: a live stream whose URI equals it gets empty metadata
	 * instead of a fetch. It is saved and restored under the key LastBad7Html.
	 */
	volatile String lastBadHtml;

    private MediaInfoHolder cacheTask;

    /**
     * Last text passed to setTrackTitle. It is saved as StatusText, and the state handlers compare
     * it with the no-track label to decide whether a real title is showing.
     */
    private String currentTrackTitle;

    /**
     * Name of the JSON file the playlist manager loads from and saves to; the same name goes into
     * the load, save and expand intents and into the pending load intent built for cached
     * playback.
     */
    private static final String PLAYLIST_JSON_FILENAME = "Audioplayer_1578070005_eb8826f971_e54a52267a_playlist.json";
    /**
     * True when the playlist is managed through the JSON file and the playlist manager rather than
     * built in place from resources; it decides whether onStop saves and whether onRestart expands
     * or reloads.
     */
    private boolean playlistExpandable;

    /**
     * Set when the player connection completes and cleared on unbind or disconnect.
     */
    private boolean serviceBound = false;
    /**
     * Set when the cache connection completes; onStart binds the cache service again only while
     * this is false.
     */
    private boolean cacheBound;
    /**
     * Guards against a second bindService call while the first player bind is still pending; reset
     * in onStop after unbinding so the next onStart binds again.
     */
    private boolean bindRequested = false;

    /**
     * Local receivers registered in onStart and unregistered and set to null in onStop, so a null
     * field means the receiver is not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache reconciliation task started on each cache service connection and cancelled in onStop.
     */
    private CacheSyncTask syncTask;

    /**
     * Obtained in onCreate; every receiver in this class is registered through it, so only
     * broadcasts sent in this app process reach them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * Keys of the shuffle and repeat modes in the named store returned by getPrefs; each value is
     * the enum constant's name.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * Gate the matching context menu entries and their handlers; all four start enabled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Views looked up lazily and cached. trackTitleView and seekBar are set to null in onStop, and
     * the lazy lookups fetch them again on next use.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;

    /**
     * accentColor tints the play, pause, previous and next buttons and the title and time text;
     * iconTint tints shuffle and repeat in their off state. Both start as a partly transparent
     * white (alpha 0xDF) and are recomputed by applyThemeColors.
     */
    private int accentColor = 0xDFFFFFFF;
    private int iconTint = 0xDFFFFFFF;
    /**
     * Toolbar primary color from onToolbarSwatchReady, applied as the background of the controls
     * bar.
     */
    private int controlsBackgroundColor;

    /**
     * Taken from the binder in the cache connection; null while the cache service is not bound, in
     * which case the cache actions fall back to start intents.
     */
    private AudioCacheService cacheService;

    /**
     * When false, onCreateOptionsMenu removes the share item from the toolbar.
     */
    private boolean shareMenuVisible = true;
    /**
     * When true at connect or refresh time, playback of track 0 starts automatically; each
     * consumer sets it back to false so it fires once.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable and is saved
     * across recreation.
     */
    private boolean needRefresh;
    /**
     * Records that the refresh spinner should run while the menu item did not exist yet, so
     * onCreateOptionsMenu can start it once the item is found.
     */
    private boolean refreshSpinning;
    /**
     * The refresh item whose action view is expanded and collapsed as the spinner; null when the
     * menu has no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Phase flag for the blink runnable: when true the next tick shows the current-time view, when
     * false it hides it, and each tick flips it.
     */
    private boolean trackTitleVisible = false;
    /**
     * Blinks the current-time label while playback is paused: it is started on the Paused state
     * and stopped by stopBlinking. The runnable does nothing until timeCurrentView has been looked
     * up.
     */
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (trackTitleVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                trackTitleVisible = !trackTitleVisible;
            }
        }
    });

    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted
     * here from task callbacks touch dialogs and views on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * -1 means not yet resolved; onCreate fills it from AppIdResolver, and the share actions use
     * it to fetch the app name as fallback text.
     */
    int appNameRes = -1;

    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 for none. It is played once the service
     * connects or the list is refreshed and then reset to -1 so it fires only once.
     */
    private int autoPlayTrack = -1;

    // region Context menu constants

    private static final int CONTEXT_MENU_TRACK_INFO = Menu.FIRST + 5;

    /**
     * Context menu group ids. Each entry's item id is the row index, so onContextItemSelected
     * reads the action from the group and the track from the id; the track info group is
     * Menu.FIRST + 5 = 6. These three also serve as the runtime permission request codes, so
     * onRequestPermissionsResult can tell which sound type was being set.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;

    /**
     * Cache action groups 11 to 19, each handled in onContextItemSelected with the row index again
     * carried in the item id.
     */
    private static final int CONTEXT_MENU_CACHE_TRACK = 11;
    private static final int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CACHE_REMOVE = 13;
    private static final int CONTEXT_MENU_CACHE_PLAY = 14;
    private static final int CONTEXT_MENU_CACHE_RESUME = 15;
    private static final int CONTEXT_MENU_CACHE_PAUSE = 16;
    private static final int CONTEXT_MENU_CACHE_STOP = 17;
    private static final int CONTEXT_MENU_CACHE_RESTART = 18;
    private static final int CONTEXT_MENU_CACHE_DELETE = 19;

    // endregion

    private int pendingPermissionType = -1;

    /**
     * With pendingPermissionType, remembers which sound type and row the user chose while the
     * permission dialogs and the settings screen are in front; -1 means nothing is pending, and
     * the handlers reset both to -1 once the chain ends or is declined.
     */
    private int pendingTrackIndex = -1;

    // region Service implementations

    private ServiceConnection playerConnection = new ServiceConnection() {

        // Takes the service from the binder, marks it bound and refreshes the controls, so the bar
        // reflects the service's state as soon as it is available.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateControls();

            // A paused track from this playlist restarts the blinking time label, because the
            // Paused broadcast that would start it may have been sent while this screen was not
            // listening.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
            }

            // Reconciles playlists. When the service already holds a non-empty playlist that
            // isSameAs this one, the screen adopts the service's instance so both share its
            // current index and state; when the service has none or an empty one, this playlist is
            // handed over. A different non-empty service playlist is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean samePlaylist = playlist.isSameAs(servicePlaylist);
                    if (samePlaylist) {
                        playlist = servicePlaylist;
                        // Resets resumePosition to 0 and disables auto-resume on the service
                        // before this screen starts driving it.
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }
                // A pending AutoPlayTrack index wins over a pending refresh; both are cleared here
                // so refreshList cannot start them a second time.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }

            // The icons are refreshed after the playlist swap because getShuffleMode and
            // getRepeatMode can fall back to the playlist or service values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the cache service from the binder and marks it bound before touching its cache
            // files.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // Two cache files are used: the one shared by all players is made active, and this
            // playlist's own is merged into it.
            cacheService.setActiveFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1578070005_eb8826f971_e54a52267a_cache.dat");
            // A new sync task is started on every connection and given this activity explicitly,
            // because it reads the playlist and both service fields from its background thread.
            syncTask = new CacheSyncTask();
            syncTask.activity = Audioplayer_1578070005_eb8826f971_e54a52267a.this;
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // cacheService itself keeps its reference; the cache actions still test it for null
            // before use.
            cacheBound = false;
            cacheTask = null;
        }
    };

    // endregion

    // region Activity events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the controls stub is inflated before any button lookup, and the
        // recycler view and its layout manager exist before any playlist work calls refreshList.
        super.onCreate(savedInstanceState);

        // Needed by onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1578070005_eb8826f971_e54a52267a_activity_title);

        // The controls layout is inflated into the ViewStub; if inflation yields no view the stub
        // is hidden so it takes no space.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View playerControls = stub.inflate();
            if (playerControls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only if not yet cached, and a missing view is tolerated so the
        // screen still works with a layout that lacks a given control.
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

        // Unlike the buttons, the RecyclerView is assumed present and is used without a null
        // check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameRes == -1) {
            appNameRes = AppIdResolver.getAppId(Audioplayer_1578070005_eb8826f971_e54a52267a.this);
        }

        boolean restoringTrackInfo;
        // Restores the dialog texts, title, spinner request and expandable flag written by
        // onSaveInstanceState; a restored pending track item means a fetch was in progress, which
        // counts as restoring track info.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            currentTrackTitle = savedInstanceState.getString("StatusText");
            // Putting the saved title back at once avoids a blank title until the service reports
            // its now-playing text.
            if (currentTrackTitle != null) {
                setTrackTitle(currentTrackTitle);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // If the playlist manager is already loading, this screen waits for its broadcast instead
        // of starting its own load or build; on a fresh start it only recomputes the expandable
        // flag, and it shows the spinner when an expansion is already running.
        if (!Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_types, R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_files);

            if (playlistExpandable) {
				// try to load playlist from storage
				needRefresh = true;

                // refresh right away while track info is shown or being fetched,
                // otherwise accept a playlist up to a day old
				long refreshThreshold = 0;
                if (!showingTrackInfo && !restoringTrackInfo) {
                    // 1000 * 60 * 60 * 24 = 86,400,000 ms, the same value as
                    // DateUtils.DAY_IN_MILLIS used in onRestart.
                    refreshThreshold = 1000 * 60 * 60 * 24;  // 24 hrs
                }
                // The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled
                // by PlaylistManagerReceiver; not-loaded leads to expandPlaylist.
                loadPlaylistFromFile(refreshThreshold);
            } else {
                // build playlist from the resource arrays
                PlaylistExpander expander = new PlaylistExpander(this);
                // Builds the playlist in place from the four resource arrays, taking shuffle and
                // repeat from the stored preferences so it starts in the user's last chosen modes;
                // ownerClassName tags it with this activity's class.
                expander.assetPath = "Audioplayer_1578070005_eb8826f971_e54a52267a/playlist_13";
                PlaylistExpander resourceExpander = expander.fromResources(
                        Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                        R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_files,
                        R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_titles,
                        R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_descriptions,
                        R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_types);
                resourceExpander.source = PlaylistSource.AUTOMATIC;
                resourceExpander.order = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                // refreshList then creates the adapter for this playlist and scrolls to the saved
                // position.
                playlist = resourceExpander.build();

                // set up list
                refreshList();
            }
        } else {
            if ( savedInstanceState == null ) {
				// Assigns the same isExpandable result to both needRefresh and playlistExpandable;
				// a recreated activity already restored both from its saved state.
				needRefresh = playlistExpandable = Playlist.isExpandable(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_types, R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_files);
            }
            if (Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads an ad into the content ad container; onDelayedAdLoad repeats this call.
        AdHelper.loadContentAd(
                Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );

        // Records the display rotation at creation time.
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Color.WHITE tells applyThemeColors to derive colors from the toolbar theme;
        // onToolbarSwatchReady calls it again later with the actual swatch color.
        applyThemeColors(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        // Stops the blinker and cancels any metadata fetch, then drops the track and service
        // references before the activity goes away.
        blinkHelper.stop();
        if (pendingTrackTask != null) {
            pendingTrackTask.cancel(true);
            pendingTrackTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

		// Re-read on every start so a changed preference takes effect when the screen returns.
		playerType = PodcastPreferences.getPlayerType(this);

        // The START action intent binds the audio service and carries player type 0;
        // BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound on each start while it is not bound; its connection callback
        // starts the cache sync.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // The audio receiver listens for state, now-playing text, position, track change and error
        // broadcasts from the service.
        if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
        }

        if (ringtoneReceiver == null) {
            // Listens for the result broadcasts of SetRingtoneService.
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
        }

        if (playlistReceiver == null) {
			// Listens for the load, not-loaded, saved, expanded and error broadcasts of this
			// activity's playlist manager.
			IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
        }

        // If audioService is still null here, the controls show the idle state until
        // onServiceConnected refreshes them.
        updateControls();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the scroll position and current track each time the screen leaves the foreground;
        // refreshList reads the position back through restoreListPosition.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from stopped, an expandable playlist is refreshed according to the manager's
        // recorded status: EXPANDED starts a new expansion, SAVED reloads the file if it is at
        // most a day old, and any other status does nothing.
        if (playlistExpandable) {
            // Refreshes the ads when the screen comes back.
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only when the manager is not already saving or expanding, so this
        // save does not overlap one in progress.
        if (playlistExpandable && !Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling ends the sync loop between tracks, and onPostExecute skips the redraw for a
        // cancelled task.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Unbinding resets bindRequested as well, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Each receiver is unregistered and nulled so onStart registers a fresh one.
        if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these cached views forces fresh lookups after a restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and clears refreshSpinning so no spinner is pending when the
        // screen returns.
        stopRefreshAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is recorded only while the info dialog is showing; otherwise no
        // TrackInfoScrollY key is written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", currentTrackTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a non-configuration instance is being retained; the flag is cleared again in
        // onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // endregion

    // region Ad methods

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad once the base class signals a delayed ad load.
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(
                Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );
    }

    // endregion

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // region Toolbar

    @Override
    protected void setContentView() {
        // The audio_main layout must provide the music_controls stub and the recycler view that
        // onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
        // -1 means no swatch color; otherwise the controls bar takes the toolbar's primary color.
        // The dark color is then passed on as the new accent, so a dark color of Color.WHITE still
        // falls back to the toolbar theme.
        if (primaryColor != -1) {
            controlsBackgroundColor = primaryColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(primaryDarkColor);
    }

    // endregion

    // region Options menu implementation

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the list options menu, then removes or keeps the share and refresh items
        // according to the flags.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // When sharing is shown, the share item is forced onto the toolbar with its share icon;
        // otherwise it is removed from the menu.
        if (shareMenuVisible) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        if (shareItem != null) {
			        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        shareItem.setIcon(R.drawable.ic_share_black_24dp);
		        }
        	}
        } else {
        	menu.removeItem(R.id.share);
        }

        // The refresh item exists only while a refresh is possible; its reference lets
        // startRefreshAnimation and stopRefreshAnimation expand and collapse its action view, and
        // a spinner requested before the menu existed (refreshSpinning) starts now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current mode each time the menu opens:
        // SEQUENTIAL selects shuffle off and any other order selects on; repeat maps ONE_TRACK to
        // single, ALL_TRACKS to all, and anything else to off.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem selectedItem = shuffleSubMenu.findItem(getShuffleMode() == PlaylistOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int selectedId = R.id.repeat_mode_off;
                switch( repeatMode ) {
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selectedItem = repeatSubMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this method handles return true; everything else, including the shuffle items
        // after they are applied, goes to the base class.
        int itemId = item.getItemId();
        boolean consumed = true;

        switch(itemId) {

        	case R.id.refresh: {
        		// The list position is saved before expansion so that refreshList can scroll back
        		// to it when the expanded playlist arrives.
        		saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                // Logs a refresh event in the Audio category for this screen.
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578070005_eb8826f971_e54a52267a");
                break;
        	}
        	
        	case R.id.share: {
        		// The share text comes from the first source that gives any: a prepared service's
        		// now-playing text plus the stream URI for remote items, then the local playlist's
        		// current track via buildNowPlayingText, then the app name in the listening-to
        		// string.
        		String textToShare = "";
                if (audioService != null && (audioService.isPrepared())) {
                    String trackTitle = audioService.getNowPlayingText();
                    String nowPlaying = "";
                    // A title equal to the no-track label is treated as no title, so only the URI
                    // of a remote item is shared.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        String nowPlayingUri = audioItem.uri;
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += nowPlayingUri;
                    }
                    textToShare = nowPlaying;

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    String nowPlaying = buildNowPlayingText(audioItem);

                    textToShare = nowPlaying;
                }
                if (textToShare.length() == 0) {
                    String trackTitle = AppIdResolver.getAppName(Audioplayer_1578070005_eb8826f971_e54a52267a.this, appNameRes);
                    // default to app title
                    textToShare = getString(R.string.listening_to, trackTitle);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(intent);
                break;
        	}

        	// Shows the no-current-track toast and does not scroll the list.
        	case R.id.goto_current_track:
        		Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		break;
        	
        	// Stop goes through startService with the service's own stop action and class; nothing
        	// happens before the service is connected.
        	case R.id.stop: {
        		if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
        	}
        	
        	// Repeat changes need a playlist; without one the item falls through to the base
        	// class.
        	case R.id.repeat_mode_off: {
        		if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;
        	}
        	
        	case R.id.repeat_mode_single: {
        		if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;
        	}
        	
        	case R.id.repeat_mode_all: {
        		if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;
        	}
        	
        	// The shuffle items change the mode and then still fall through to the base class,
        	// because consumed is set to false.
        	case R.id.shuffle_mode_off: {
        		setShuffleMode(PlaylistOrder.SEQUENTIAL, null);
        		consumed = false;
        		break;
        	}
        	
        	case R.id.shuffle_mode_on: {
        		setShuffleMode(PlaylistOrder.SHUFFLE, null);
        		consumed = false;
        		break;
        	}
        	
        	default: {
        		consumed = false;
        		break;
        	}
        }

        if (!consumed) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    // endregion

    // region Context menu implementation

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int rowIndex) {
        // Adds entries only for a valid row. The header uses the track title, and a null item gets
        // the generic title and no info entry; the ringtone entry also requires hasTelephony.
        if (playlist != null && playlist.isValidIndex(rowIndex)) {
            AudioItem item = playlist.getItem(rowIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO, rowIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE, rowIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, rowIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, rowIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(CONTEXT_MENU_SHARE, rowIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row index travels in the item id; -1 marks items this menu did not create, so they
        // go straight to the base class.
        int selectedRow = item.getItemId();
        if (selectedRow == -1) {
            return super.onContextItemSelected(item);
        }

        boolean consumed = false;
        int groupId = item.getGroupId();
        switch(groupId) {

            // Setting a system sound first needs WRITE_SETTINGS (checked from
            // Build.VERSION_CODES.M on) and then storage permission;
            // requestWriteSettingsPermission, onActivityResult and
            // ensureStoragePermissionThenSetRingtone form that chain, ending in setAsRingtone.
            case CONTEXT_MENU_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermissionThenSetRingtone(CONTEXT_MENU_RINGTONE, selectedRow);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_RINGTONE, selectedRow);
                    }
                }
                // Consumed even when the entry is disabled, so the base class never sees these
                // groups.
                consumed = true;
                break;

            case CONTEXT_MENU_NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermissionThenSetRingtone(CONTEXT_MENU_NOTIFICATION_SOUND, selectedRow);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_NOTIFICATION_SOUND, selectedRow);
                    }
                }
                consumed = true;
                break;

            case CONTEXT_MENU_ALARM_SOUND:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermissionThenSetRingtone(CONTEXT_MENU_ALARM_SOUND, selectedRow);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_ALARM_SOUND, selectedRow);
                    }
                }
                consumed = true;
                break;

            // Shares the selected row's text from buildNowPlayingText as plain text, with a toast
            // instead when the row or playlist is missing.
            case CONTEXT_MENU_SHARE:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedRow);
                        if (audioItem != null) {
                            String nowPlaying = buildNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0) {
                                String trackTitle = AppIdResolver.getAppName(Audioplayer_1578070005_eb8826f971_e54a52267a.this, appNameRes);
                                // default to app title
                                nowPlaying = getString(R.string.listening_to, trackTitle);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                consumed = true;
                break;

            // Downloads a cacheable, non-live track and arranges for it to play when done: a PLAY
            // intent for the AudioService is wrapped in a PendingIntent and given to the bound
            // cache service, or sent inside a DOWNLOAD start intent when the cache service isn't
            // bound.
            case CONTEXT_MENU_CACHE_TRACK: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedRow);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes from RequestCodeSource keep the playback and load
                        // PendingIntents from matching and replacing each other.
                        int requestCode = RequestCodeSource.next();
                        Intent cacheIntent;
                        String playlistId = playlist != null ? playlist.id : null;
                        int initialTrackIndex = selectedRow;
                        String title = audioItem.title;

                        // playback intent
                        cacheIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                        cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", initialTrackIndex);
                        cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (playlistId != null) {
                            cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", playlistId);
                        }
                        cacheIntent.putExtra(
                                "com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.getActionPrefix()
                        );
                        if (title != null && !title.isEmpty()) {
                            cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                        }

                        // pending playlist load intent
                        Intent loadIntent = Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.createLoadIntent(this, PLAYLIST_JSON_FILENAME);
                        // The playback intent carries a PendingIntent that starts the playlist
                        // manager's load of this playlist's JSON file.
                        PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0);
                        cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

                        // pending playback intent
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, cacheIntent, 0);
                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                cacheIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            // The play event is logged only once a download request was actually
                            // sent.
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1578070005_eb8826f971_e54a52267a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                consumed = true;
                break;
            }

            // Queues a download without autoplay, using the same bound or start-intent split as
            // above; caching stays null when the bound service took the request.
            case CONTEXT_MENU_CACHE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(selectedRow);
                    if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream()) {
                        Intent caching;
                        if (cacheService != null) {
                            caching = null;
                            cacheService.downloadItem(item1.uri);
                        } else {
                            caching = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            caching.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item1.uri);
                            caching.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                        }
                        if (caching != null) {
                            startService(caching);
                        }
                    }
                }
                consumed = true;
                break;
            }

            // Works only with the bound cache service; nothing happens if it isn't connected.
            case CONTEXT_MENU_CACHE_REMOVE: {
                if (playlist != null && cacheService != null) {
                    AudioItem item1 = playlist.getItem(selectedRow);
                    if (item1 != null) {
                        String trackUriString = item1.uri;
                        cacheService.deleteItem(trackUriString);
                    }
                }
                consumed = true;
                break;
            }

            // The same removal as the remove action, but it falls back to a DELETE start intent
            // when the cache service is not bound.
            case CONTEXT_MENU_CACHE_DELETE: {
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(selectedRow);
                    if (item1 != null) {
                        Intent removing;
                        if (cacheService != null) {
                            removing = null;
                            cacheService.deleteItem(item1.uri);
                        } else {
                            removing = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            removing.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item1.uri);
                        }
                        if (removing != null) {
                            startService(removing);
                        }
                    }
                }
                consumed = true;
                break;
            }

            // Play and resume both start the row through playTrackAt and log a play event.
            case CONTEXT_MENU_CACHE_PLAY:
            case CONTEXT_MENU_CACHE_RESUME: {
                playTrackAt(selectedRow);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578070005_eb8826f971_e54a52267a");
                consumed = true;
                break;
            }

            case CONTEXT_MENU_CACHE_PAUSE: {
                // Pause applies only when the selected row is the current track of the playlist
                // the service is playing; otherwise the action is consumed without effect.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedRow)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                consumed = true;
                break;
            }

            // Stop has the same guard as pause: the service must be on this playlist with the
            // selected row current.
            case CONTEXT_MENU_CACHE_STOP: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedRow)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                consumed = true;
                break;
            }

            // For the track now playing, seeks to 0 and zeroes its cached progress; for any other
            // row only the cached progress is zeroed, which needs the cache service. The list
            // redraws only when something changed.
            case CONTEXT_MENU_CACHE_RESTART: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedRow)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(selectedRow), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(selectedRow), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                consumed = true;
                break;
            }

            // Showing the progress dialog triggers onPrepareDialog, which starts the fetch for
            // pendingTrackItem.
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(selectedRow);
                    if (item1 != null) {
                        pendingTrackItem = item1;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                consumed = true;
                break;

            default:
                break;
        }

        if (consumed) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    // endregion

    // region Dialog implementation
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused; onPrepareDialog fills them before
        // each show.
        Dialog alertDialog;
        final ProgressDialog progressDialog;

        switch (id) {
        	
        	case DIALOG_TRACK_INFO:
        		LayoutInflater li = LayoutInflater.from(this);
        		// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
        		// rows and its scroll view.
        		trackInfoView = li.inflate(R.layout.audio_track_info, null);
        		alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
        				.setTitle(R.string.audio_context_menu_track_info)
	        			.setView(trackInfoView)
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
	        	
	        	return alertDialog;
	        	
	        case DIALOG_GETTING_TRACK_INFO:
	        	progressDialog = new ProgressDialog(this);
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	progressDialog.setIndeterminate(true);
	        	// Cancelling the progress dialog cancels the fetch and removes the dialog so the
	        	// next request builds a fresh one; with no task running nothing is cleared.
	        	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (pendingTrackTask != null) {
							pendingTrackTask.cancel(true);
							pendingTrackTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
	        	return progressDialog;
	        	
	        default:
	        	break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

    	// Each optional row (artist, album, year, stream status, description) is shown with its
    	// heading and divider only when its text is non-empty, otherwise all three are GONE; the
    	// title row always shows, falling back to the no-title string.
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo && trackInfoView != null) {
	    		TextView value;
	    		View mainHeading, divider, shoutcastHeading, shoutcastDivider, descHeading, descDivider;
	    		TextView shoutcastInfo, desc;

	    		value = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (value != null) {
	    			value.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
	    					? trackInfoTitle : getString(R.string.track_has_no_title));
	    		}

				mainHeading = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
	    		value = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
	    			if (value != null) {
	    				value.setText(trackInfoArtist);
	    				value.setVisibility(View.VISIBLE);
	    			}
	    		} else {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.GONE);
					}
	    			if (divider != null) {
	    				divider.setVisibility(View.GONE);
	    			}
					if (value != null) {
	    				value.setVisibility(View.GONE);
	    			}
	    		}

				mainHeading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
	    		value = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
	    			if (value != null) {
	    				value.setText(trackInfoAlbum);
	    				value.setVisibility(View.VISIBLE);
	    			}
	    		} else {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.GONE);
					}
	    			if (divider != null) {
	    				divider.setVisibility(View.GONE);
	    			}
					if (value != null) {
	    				value.setVisibility(View.GONE);
	    			}
	    		}

				mainHeading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
	    		value = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
	    			if (value != null) {
	    				value.setText(trackInfoYear);
	    				value.setVisibility(View.VISIBLE);
	    			}
	    		} else {
					if (mainHeading != null) {
						mainHeading.setVisibility(View.GONE);
					}
	    			if (divider != null) {
	    				divider.setVisibility(View.GONE);
	    			}
	    			if (value != null) {
	    				value.setVisibility(View.GONE);
	    			}
	    		}

	    		shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
	    		shoutcastInfo = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
	    			if (shoutcastDivider != null) {
	    				shoutcastDivider.setVisibility(View.VISIBLE);
	    			}
	    			if (shoutcastInfo != null) {
	    				shoutcastInfo.setText(trackInfoShoutcast);
	    				shoutcastInfo.setVisibility(View.VISIBLE);
	    			}
	    		} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
	    			if (shoutcastDivider != null) {
	    				shoutcastDivider.setVisibility(View.GONE);
	    			}
	    			if (shoutcastInfo != null) {
	    				shoutcastInfo.setVisibility(View.GONE);
	    			}
	    		}

	    		descHeading = trackInfoView.findViewById(R.id.description_heading);
				descDivider = trackInfoView.findViewById(R.id.description_line);
	    		desc = (TextView) trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
	    			if (descDivider != null) {
	    				descDivider.setVisibility(View.VISIBLE);
	    			}
	    			if (desc != null) {
	    				desc.setText(trackInfoDescription);
	    				desc.setVisibility(View.VISIBLE);

    					// The scroll is posted so it runs after the dialog has laid out the
    					// description; applied earlier, there would be nothing yet to scroll.
    					final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	    				if (scroll != null) {
	    					scroll.post(new Runnable() {
	    				        @Override
	    				        public final void run() {
	    				        	scroll.scrollTo(0, trackInfoScrollY);
	    				        }
	    				    });
	    				}
	    			}
	    		} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
	    			if (descDivider != null) {
	    				descDivider.setVisibility(View.GONE);
	    			}
	    			if (desc != null) {
	    				desc.setVisibility(View.GONE);
	    			}
    			}
    		}
        } else
        if (id == DIALOG_GETTING_TRACK_INFO) {
        	// The fetch starts when the progress dialog is prepared, so a recreated activity that
        	// restores pendingTrackItem and shows the dialog again starts a new fetch.
        	final AudioItem item = pendingTrackItem;
        	if (item != null) {
        		// Live streams get stream metadata from StreamMetadataTask unless their URI
        		// matches lastBadHtml, in which case empty metadata is shown right away; either
        		// way the method returns before the tag readers below.
        		if (item.type.isLiveStream()) {
        			if (isNewBadHtml(item.uri)) {
        				pendingTrackItem = item;
        				StreamMetadataTask streamTask = new StreamMetadataTask(new StreamMetadataTask.Listener() {
        					@Override
        					public void onMetadataLoaded(StreamMetadata metadata) {
        						showTrackInfo(item, metadata);
        					}
        				});
        				pendingTrackTask = streamTask;
	        			streamTask.execute(new String[]{item.uri});
        			} else {
                		showTrackInfo(item, StreamMetadata.empty());
        			}
        			return;
        		}

        		// Other tracks use a listener that closes the progress dialog, takes the tag title
        		// (or the playlist title when the tag has none), artist, album and year, uses the
        		// playlist item's description, blanks the stream status and opens the info dialog.
        		pendingTrackItem = item;
        		TrackInfoListener listener = new TrackInfoListener() {
        			@Override
        			public void onTrackInfo(final TrackInfo info) {
        				pendingTrackTask = null;
        				pendingTrackItem = null;
        				removeDialog(DIALOG_GETTING_TRACK_INFO);
        				trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
        				trackInfoArtist = info.artist;
        				trackInfoAlbum = info.album;
        				trackInfoYear = info.year;
        				trackInfoShoutcast = "";
        				trackInfoDescription = item.description;
        				trackInfoScrollY = 0;
        				showingTrackInfo = true;
        				showDialog(DIALOG_TRACK_INFO);
        			}
        		};
        		// Asset tracks are opened through the AssetManager with the playlist folder
        		// prefixed, so folder music and URI a.mp3 become music/a.mp3; a null or empty
        		// folder leaves the URI as is.
        		if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    pendingTrackTask = assetTask;
                    try {
                        String assetName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if  (folder != null && !"".equals(folder)) {
                            assetName = folder + "/" + assetName;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                    } catch (IOException ex) {
                        // If the asset can't be opened, the pending fetch is cleared and a post to
                        // the main thread removes the progress dialog and shows the info dialog
                        // with empty metadata.
                        ex.printStackTrace();
        				// the asset could not be opened, so just show what we've already got
                        pendingTrackTask = null;
                        pendingTrackItem = null;
        			    if (mainHandler != null) {
		    				mainHandler.post(new Runnable() {
		    			        @Override
		    			        public final void run() {
		    		        		removeDialog(DIALOG_GETTING_TRACK_INFO);
		    		        		showTrackInfo(item, StreamMetadata.empty());
		    			        }
		    			    });
		    			}
                    }
        		} else {
					// Any other track is read from its URI by LocalInfoTask with the same
					// listener.
					LocalInfoTask localTask = new LocalInfoTask(listener);
					pendingTrackTask = localTask;
        			localTask.execute(new String[]{item.uri});
        		}
        	} else {
				// No pending item means nothing to fetch, so the progress dialog is removed on the
				// next pass of the main loop.
				if (mainHandler != null) {
				    mainHandler.post(new Runnable() {
				        @Override
				        public final void run() {
				            removeDialog(DIALOG_GETTING_TRACK_INFO);
				        }
				    });
				}
        	}
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Checks before handing the track to SetRingtoneService: external storage must be mounted, a
     * playlist and a valid row must exist, live streams are refused, and a ringtone (unlike
     * notification or alarm sounds) needs telephony; each failure shows a toast, naming the sound
     * type where it can.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type, and reports back through the RINGTONE_SET or ERROR broadcasts.
                        Intent intent = new Intent(Audioplayer_1578070005_eb8826f971_e54a52267a.this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
     * the JSON file, after setting a playlist with the current shuffle and repeat modes as the
     * manager's current playlist. PLAYLIST_EXPANDED, or ERROR with status ERROR_EXPANDING, stops
     * the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1578070005_eb8826f971_e54a52267a/playlist_13";
        expander.source = PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1578070005_eb8826f971_e54a52267a_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
		startRefreshAnimation();
    }

	/**
	 * maxAgeMillis is the oldest saved file the manager should accept; onCreate passes 0 while
	 * track info is involved and a day otherwise, and onRestart passes DateUtils.DAY_IN_MILLIS.
	 */
	private void loadPlaylistFromFile(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.LOAD", null, Audioplayer_1578070005_eb8826f971_e54a52267a.this, Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

    /**
     * Below Build.VERSION_CODES.M there is no runtime check for system settings, so this returns
     * true; from M on the user must allow it in system settings.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the pending action, then asks the user; OK opens the system write-settings screen for
     * this package and onActivityResult continues under REQUEST_CODE_MANAGE_SETTINGS, while
     * cancel, back or any other button clears the pending action.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int selectedRow) {
        pendingPermissionType = requestCode;
        pendingTrackIndex = selectedRow;
        String requestMessage = getString(R.string.write_settings_permission_request);
        showConfirmDialog(requestMessage, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                    startActivityForResult(intent, REQUEST_CODE_MANAGE_SETTINGS);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        }, new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One click listener serves both buttons and tells them apart by its which argument; the
     * cancel listener covers back and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A null TelephonyManager counts as telephony present, so the ringtone option is refused only
     * when the device reports PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            result = true;
        } else {
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Called from the stream metadata callback and the asset fallback; it clears the pending fetch
     * at once, then builds the dialog text and shows the dialog on the main thread through
     * mainHandler.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        pendingTrackTask = null;
        pendingTrackItem = null;

        if (mainHandler != null) {
		    mainHandler.post(new Runnable() {

		        @Override
		        public final void run() {
		            removeDialog(DIALOG_GETTING_TRACK_INFO);

		            String shoutcastInfo = "";
		            // Only real metadata, not the empty() instance, adds the song line and the
		            // status block.
		            if (metadata != null && metadata != StreamMetadata.empty()) {
			            // Example: a stream titled Radio playing the song Tune gives Radio, two
			            // line separators, then Tune. The status block lists online or offline (a
			            // non-zero status means online), current and unique listeners, peak,
			            // maximum and bitrate, one per line.
			            String cr = System.getProperty("line.separator");
			            String titleAndSong = item.title;
			            if (metadata.getSongTitle().length() > 0) {
			            	titleAndSong += cr + cr + metadata.getSongTitle();
			            }
			            trackInfoTitle = titleAndSong;
			            shoutcastInfo = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + cr +
			            getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + cr +
			            getString(R.string.metadata_peak_listeners, metadata.peakListeners) + cr +
			            getString(R.string.metadata_max_listeners, metadata.maxListeners) + cr +
			            getString(R.string.metadata_bitrate, metadata.bitrate);
		            } else {
                        trackInfoTitle = item.title;
		            }
		            trackInfoShoutcast = shoutcastInfo;
	                // Stream info has no tag fields, so artist, album and year are blanked, which
	                // hides those rows in the dialog.
	                trackInfoArtist = "";
	                trackInfoAlbum = "";
	                trackInfoYear = "";
	                trackInfoDescription = item.description;
	                trackInfoScrollY = 0;
	        		showingTrackInfo = true;
	        		showDialog(DIALOG_TRACK_INFO);
	            	}
	        }
	    );
		}
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; a null URI counts as not new, so no
     * fetch is started for it.
     */
    private boolean isNewBadHtml(String st) {
    	return st != null && !st.equals(lastBadHtml);
    }

    // endregion

    // region Broadcast receivers

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service's playlist is this screen's, so
			// another player's state never changes these controls.
			if (!isPlayingThisPlaylist()) return;

			if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {

				String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
				// Expects the STATE extra to name a PlaybackState constant; a missing or unknown
				// value makes valueOf throw.
				PlaybackState playerState = PlaybackState.valueOf(state);
				switch (playerState) {

				// Paused shows the play button and starts blinking the time label.
				case Paused:
					updatePlayPauseButtons(false);
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                    break;

				// A new track is loading: its text is shown, the pause button appears, blinking
				// stops and progress returns to zero.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
                    stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;

				// Playing rebuilds the whole bar, which also schedules the progress updater.
				case Playing:
	    			updateControls();
					updatePlayPauseButtons(true);
                    stopBlinking();
					break;

				// The seek bar may have been dropped in onStop, so it is looked up again before
				// resetting. The title is cleared unless the no-track label is already showing.
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
                    stopBlinking();
					String tag = currentTrackTitle;
					if (tag != null && !tag.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
					}
					break;

				default:
					break;
				}

                // The list redraws after every state change so rows can reflect the current
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			} else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
				// Position values use the same scale the seek bar's max was set with, the
				// service's duration; they are ignored while the seek bar has not been looked up.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.format(position));
				}
    		} else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String tag = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
    			// A non-empty text is blanked when the service is stopped and a real title is
    			// showing; an empty or missing text becomes the no-track label.
    			if (tag != null && tag.length() != 0) {
	    			if (audioService != null && (audioService.getState() == PlaybackState.Stopped)
		    				&& (currentTrackTitle != null) && !currentTrackTitle.equals(getString(R.string.no_track))) {
						// the player is stopped, so clear the title
						tag = "";
					}
    			} else {
    				// no text, fall back to the no-track label
        			tag = getString(R.string.no_track);
    			}
    			setTrackTitle(tag);
    		} else if ("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
    		} else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
    			// An error message replaces the title; a broadcast without one leaves the title as
    			// it is.
    			String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
    			if (errorMessage != null) {
    				setTrackTitle(errorMessage);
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
     * Walks the playlist on a background thread and brings each cached entry's flag and state in
     * line with the files on disk, the cache settings and the service's playback; it returns
     * whether anything changed so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Set by the cache connection before execute; doInBackground reads the playlist and both
         * services through it.
         */
        Audioplayer_1578070005_eb8826f971_e54a52267a activity;

        @Override
        protected Boolean doInBackground(Void... urls) {

            boolean didChange = false;

            // Nothing happens without both a playlist and a bound cache service, and the result is
            // then false.
            if (activity.playlist != null && activity.cacheService != null) {

                boolean autoCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // When this playlist is not the one playing, currentTrack is
                    // AudioItem.empty(), so rows are compared against an empty item rather than
                    // the service's track.
                    boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentTrack = null;
                    if (playlistIsPlaying) {
                        currentTrack = activity.audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    int trackCount = activity.playlist.size();
                    // isCancelled is checked on each pass, so the cancel in onStop ends the loop
                    // between tracks.
                    for (int i = 0; (i < trackCount && !isCancelled()); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uriString = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentTrack);
                            if (activity.cacheService.isItemCached(uriString)) {
                                CacheItem removingItem = activity.cacheService.getCacheItem(uriString);
                                // If the item is marked cached but its file is missing, or caching
                                // is off, the cached mark is cleared.
                                if (removingItem.cached) {
			                        // item is currently caching
		                        	if (autoCache && activity.cacheService != null
                                            && removingItem.fileName != null
                                            && removingItem.fileName.length() > 0) {
		                            	File cacheFile = new File(activity.cacheService.getItemPath(removingItem.fileName));
			                            if (!cacheFile.exists()) {
					                    	// ...but it doesn't exist, so kill it...
									        activity.cacheService.setItemFlag(uriString, false);
				                    		didChange = true;
				                    	}
			                        } else {
			                        	// ...but caching is not enabled, so kill it...
						            	activity.cacheService.setItemFlag(uriString, false);
					            		didChange = true;
			                        }
	                            } else {
		                        	// Entries without the flag matter only in state DOWNLOADED:
		                        	// with caching on and a file name, a present file sets the
		                        	// flag and a missing one resets the state to NONE; with
		                        	// caching off the state is reset to NONE.
		                        	if (removingItem.state == CacheState.DOWNLOADED) {
			                        	// item is not currently caching...
			                        	if (autoCache && activity.cacheService != null
                                                && removingItem.fileName != null
                                                && removingItem.fileName.length() > 0) {
					                    	// ...and caching is enabled...
			                            	File cacheFile = new File(activity.cacheService.getItemPath(removingItem.fileName));
				                            if (cacheFile.exists()) {
						                    	// ...and the file exists, so mark it "done"...
					                			activity.cacheService.setItemFlag(uriString, true);
					                    	} else {
							                    // ...but the file doesn't exist, so mark it "not cached"...
				                            	activity.cacheService.setItemStatus(uriString, CacheState.NONE);
									        }
				    		                didChange = true;
			                            } else {
					                    	// ...but caching is not enabled, so mark it "not cached"...
				                        	activity.cacheService.setItemStatus(uriString, CacheState.NONE);
								            didChange = true;
					                    }
		                            }
			                    }
				            	// The state is read from the CacheItem fetched at the top of this
				            	// pass.
				            	CacheState trackCacheState = removingItem.state;
                                // With auto-download on, QUEUED cacheable non-live items are
                                // started; otherwise PLAYING or STREAMING marks on rows that are
                                // not the current track of the playing playlist are turned into
                                // STOPPED.
                                if (autoDownload && (trackCacheState == CacheState.QUEUED)) {
						        	// item is queued for download...
						            if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
							            // ...and the media type is a file...
							            activity.cacheService.downloadItem(audioItem.uri);
	                        		}
				                } else
                                if (((trackCacheState == CacheState.PLAYING)
                                        || (trackCacheState == CacheState.STREAMING))
		        			            	&& !(playlistIsPlaying && isCurrentItem)) {
					        		// item should be marked stopped...
				            		activity.cacheService.setItemStatus(uriString, CacheState.STOPPED);
			    		            didChange = true;
				            	}
							}
							// The current row of the playing playlist gets its live state, whether
							// or not it is already in the cache: STREAMING or PLAYING while
							// playing, PAUSED while paused; a stopped service leaves it alone.
							if (playlistIsPlaying && isCurrentItem) {
					            if (activity.audioService.isPlaying()) {
	        		            	// item is currently playing...
					            	CacheState status = activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
	            					activity.cacheService.setItemStatus(uriString, status);
			    		            didChange = true;
		        		        } else if (activity.audioService.isPaused()) {
	        		        		// item is paused...
	        		            	activity.cacheService.setItemStatus(uriString, CacheState.PAUSED);
			    		            didChange = true;
		        		        }
				            }
						}
                    }
                } else {
                    // Without a bound audio service the same flag and file checks run, but no row
                    // is treated as playing and queued items are not started.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; (i < trackCount && !isCancelled()); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uriString = audioItem.uri;
                            if (activity.cacheService.isItemCached(uriString)) {
                                CacheItem removingItem = activity.cacheService.getCacheItem(uriString);
                                if (removingItem.cached) {
			                        // item is currently caching
		                        	if (autoCache && activity.cacheService != null
                                            && removingItem.fileName != null
                                            && removingItem.fileName.length() > 0) {
		                            	File cacheFile = new File(activity.cacheService.getItemPath(removingItem.fileName));
			                            if (!cacheFile.exists()) {
					                    	// ...but it doesn't exist, so kill it...
									        activity.cacheService.setItemFlag(uriString, false);
				                    		didChange = true;
				                    	}
			                        } else {
			                        	// ...but caching is not enabled, so kill it...
						            	activity.cacheService.setItemFlag(uriString, false);
					            		didChange = true;
			                        }
	                            } else {
		                        	if (removingItem.state == CacheState.DOWNLOADED) {
			                        	// item is not currently caching...
			                        	if (autoCache && activity.cacheService != null
                                                && removingItem.fileName != null
                                                && removingItem.fileName.length() > 0) {
					                    	// ...and caching is enabled...
			                            	File cacheFile = new File(activity.cacheService.getItemPath(removingItem.fileName));
				                            if (cacheFile.exists()) {
						                    	// ...and the file exists, so mark it "done"...
					                			activity.cacheService.setItemFlag(uriString, true);
					                    	} else {
							                    // ...but the file doesn't exist, so mark it "not cached"...
				                            	activity.cacheService.setItemStatus(uriString, CacheState.NONE);
									        }
				    		                didChange = true;
			                            } else {
					                    	// ...but caching is not enabled, so mark it "not cached"...
				                        	activity.cacheService.setItemStatus(uriString, CacheState.NONE);
								            didChange = true;
					                    }
		                            }
			                    }
                            }
                        }
                    }
                }

            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return didChange;

        }

        @Override
        protected void onPostExecute(Boolean didChange) {
            // Redraws only when the background pass reported a change and the task was not
            // cancelled.
            if (!isCancelled() && didChange) {
                // refresh list after sync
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

    /**
     * Turns the playlist manager's results into UI updates: a loaded or expanded playlist replaces
     * the current one, a not-loaded result starts an expansion, and expansion errors stop the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist field is replaced: the service counts as playing
                // this playlist when it has no playlist at all or its playlist isSameAs the old
                // one.
                boolean playlistIsPlaying = audioService != null
                        && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(playlist)));

                // Modes are read before the swap so the new playlist gets the user's current
                // choices rather than the values stored with it.
                RepeatMode repeatMode = getRepeatMode();
                PlaylistOrder shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                } else {
                    // A LOADED broadcast while the manager holds no playlist leaves the current
                    // one in place and skips every update below.
                    return;
                }
                playlist.repeatMode = repeatMode;
                playlist.shuffleMode = shuffleMode;
                // syncServicePlaylist carries the service's current track over to the new playlist
                // before the list, the icons and the file are updated.
                syncServicePlaylist(playlist);
                refreshList();
                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
                // Writes the loaded playlist back through the manager with the modes just applied.
                savePlaylist();

                // if this playlist is playing, hand it to the service right away
                if (playlistIsPlaying) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                }

                updateControls();

                // resume blinking while paused
                if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getState() == PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                }

            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // fetch playlist and save
               expandPlaylist();

           } else if (("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))) {
        	   // nothing to do

            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same hand-over as for LOADED, but the spinner is stopped even when the manager
                // had no playlist, and no save or control refresh follows.
                boolean playlistIsPlaying = audioService != null
                        && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(playlist)));

                RepeatMode repeatMode = getRepeatMode();
                PlaylistOrder shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

               		// if this playlist is playing, hand it to the service right away
                    if (playlistIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }

        		stopRefreshAnimation();

            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner; other statuses are ignored. A STATUS
                // extra that is not a PlaylistStatus name makes valueOf throw.
                String result = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (result != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(result);
                    switch (status) {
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

    // endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Null views are ignored; the view id selects the action.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService == null) {
                return;
            }
            // Play hands the whole playlist to the service and starts at the playlist's current
            // index, or at 0 with no playlist; nothing happens before the service is connected.
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            startService(intent);

            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1578070005_eb8826f971_e54a52267a");
        } else if (id == R.id.pause) {
            if (audioService == null) {
                return;
            }
            // Pause and stop go through startService with the service's own action and class.
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
        } else if (id == R.id.stop) {
            if (audioService == null) {
                return;
            }
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
        } else if (id == R.id.prev) {
            // When the service is on this playlist, the move is sent to the service; otherwise
            // only the local current index moves and the list redraws, without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            // Next follows the same split as previous, advancing the local playlist with
            // AdvanceReason.MANUAL when the service is elsewhere.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1578070005_eb8826f971_e54a52267a.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
        	// The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast naming
        	// the new state.
        	if (getShuffleMode() == PlaylistOrder.SEQUENTIAL) {
                setShuffleMode(PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        	} else {
                setShuffleMode(PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        	}
        } else if (id == R.id.indicator_repeat) {
        	// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
        	// toast naming the new mode.
        	RepeatMode repeat = getRepeatMode();
        	switch(repeat) {
        	case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;

        	case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;

        	case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;

        	default:
        		break;
        	}
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578070005_eb8826f971_e54a52267a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // region Listeners

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1578070005_eb8826f971_e54a52267a");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // Request codes are the context menu group ids given to requestPermissions, so each maps
        // back to its RingtoneManager type. Only the first result is checked since a single
        // permission is requested, and the pending state is cleared afterwards whether or not it
        // was granted.
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case CONTEXT_MENU_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; permission is checked again with canWriteSettings, and if
        // granted with an action pending the chain continues with the storage permission step.
        if (requestCode == REQUEST_CODE_MANAGE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    ensureStoragePermissionThenSetRingtone(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last step of the sound-setting chain: records the pending action, asks for
     * WRITE_EXTERNAL_STORAGE if missing (through an explanation dialog when the system advises
     * one), and otherwise calls setAsRingtone at once. When a request is made it returns early and
     * onRequestPermissionsResult finishes the job.
     */
    private void ensureStoragePermissionThenSetRingtone(int permissionType, int selectedRow) {
        pendingPermissionType = permissionType;
        pendingTrackIndex = selectedRow;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The request code is the pending sound type, so the result handler
                            // knows which type to set.
                            ActivityCompat.requestPermissions(Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionType = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                }, new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });

            } else {
                ActivityCompat.requestPermissions(Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
            return;
        }
        // A type other than the three sound groups dispatches nothing, but the pending state is
        // still cleared.
        switch (permissionType) {
            case CONTEXT_MENU_RINGTONE:
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_MENU_NOTIFICATION_SOUND:
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_MENU_ALARM_SOUND:
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Builds the share text for one item. Example: title Intro with artist Band and album Live
     * gives Intro (Band, Live); album Live alone gives Intro (Live); a remote item also gets a
     * space and its URI appended. Without a title the URI is used, and the result always goes
     * through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {

        String nowPlaying = "";
        String trackTitle = "";

        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            trackTitle = audioItem.title;
            String trackArtist = audioItem.artist;
            String trackAlbum = audioItem.album;
            String trackYear = audioItem.year;

            boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
            boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
            boolean hasYear = trackYear != null && trackYear.length() > 0;

            if (hasArtist || hasAlbum || hasYear) {
                String trackExtras = trackTitle + " (";

                if (hasArtist) {
                    trackExtras += trackArtist;
                    if (hasAlbum) {
                        trackExtras += ", " + trackAlbum;
                    }
                    if (hasYear) {
                        trackExtras += ", " + trackYear;
                    }
                } else if (hasAlbum) {
                    trackExtras += trackAlbum;
                    if (hasYear) {
                        trackExtras += ", " + trackYear;
                    }
                } else if (hasYear) {
                    trackExtras += trackYear;
                }
                trackExtras += ")";
                trackTitle = trackExtras;
            }
            // Remote items get their URI appended so the receiver of the share can open the
            // stream.
            if (audioItem.isRemote()) {
                String trackUri = audioItem.uri;
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += trackUri;
            }
        } else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            trackTitle = audioItem.uri;
        }
        nowPlaying = trackTitle;
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    // endregion

    private void saveListPosition() {
        // Does nothing before the layout manager exists. -1, meaning no row is fully visible (for
        // example an empty list), is stored as 0.
        if (layoutManager == null) return;

        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }

        // Activity-private preferences, separate from the named store that getPrefs returns for
        // the shuffle and repeat modes.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    // The player state and current track are stored with the position;
                    // restoreListPosition reads back only listIndex.
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes the values to disk before returning.
                editor.commit();
            }
        }
    }

    /**
     * Moves the playlist's current index first, then plays only if the adapter has an item at that
     * index; with no adapter or no item at that row nothing is played.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(trackIndex);
        }
        if (audioItem == null) {
            return;
        }
        playTrackItem(trackIndex);
    }

    /**
     * Needs a connected audio service; it hands over this playlist and sends the play action for
     * the index. If the connection has dropped, it binds again with the same intent and
     * onServiceConnected refreshes the controls.
     */
    private void playTrackItem(int trackIndex) {
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updateControls treat the title as unset and
            // fill it from the service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Creates the adapter on first use and otherwise points it at the current playlist, then
     * scrolls to the saved position. With a connected service it may also start playback: a
     * pending AutoPlayTrack index, or track 0 when refreshPending is set.
     */
    private void refreshList() {

        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new AudioListAdapter(
                    this,
                    this,
                    Audioplayer_1578070005_eb8826f971_e54a52267a.this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1578070005_eb8826f971_e54a52267a
            );

            recyclerView.setAdapter(adapter);
        } else {
            adapter = recyclerView.getAdapter();
            if (adapter != null) {
                AudioListAdapter myAdapter = (AudioListAdapter) adapter;
                myAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean samePlaylist = false;
        	if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is stopped, or
                // when it is paused on a different playlist; a playing service, or one paused on
                // this playlist, is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
            	autoPlayTrack = -1;
            } else {
	            // With nothing to auto-play and no refresh pending, the method returns here and
	            // refreshPending stays false.
	            if (!refreshPending) {
	    			return;
	    		}
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
	        }
        	refreshPending = false;
        }
    }

    /**
     * The stored preference, defaulting to OFF, normally decides; the playlist, service and OFF
     * fallbacks apply only when getPrefs returns null.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = loadRepeatModePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode: the stored value, defaulting to SEQUENTIAL, then the playlist,
	 * the service, and SEQUENTIAL.
	 */
	private PlaylistOrder getShuffleMode() {
        PlaylistOrder order = loadShuffleModePref();
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    order = audioService.getShuffleMode();
                } else {
                    order = PlaylistOrder.SEQUENTIAL;
                }
            }
        }
		return order;
	}

    /**
     * Applies the mode to the local playlist (shuffling it when turned on), then to the service's
     * playlist, updates the icon, stores the name under PLAYLIST_MODE_KEY and shows the optional
     * message.
     */
    private void setShuffleMode(PlaylistOrder mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == PlaylistOrder.SHUFFLE) {
            	playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
        	servicePlaylist.shuffleMode = mode;
            // The service's playlist is reshuffled only when hasSameOrder reports it differs from
            // the local order, so a shared or matching playlist is not shuffled a second time.
            if (mode == PlaylistOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }

		updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * The service is told first, then the local playlist; the name is stored under REPEAT_MODE_KEY
     * so getRepeatMode returns it from then on. A null message, as the options menu passes,
     * suppresses the toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Scrolls to the first fully visible row stored by saveListPosition, or to row 0 when nothing
     * was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * A named store, so every context that opens the same name sees the same shuffle and repeat
     * modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistOrder name.
     */
    private PlaylistOrder loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        PlaylistOrder modeName = null;
        if (prefs != null) {
            modeName = PlaylistOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistOrder.SEQUENTIAL.name()));
        }
		return modeName;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name.
	 */
	private RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        RepeatMode modeName = null;
        if (prefs != null) {
            modeName = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
		return modeName;
	}

	/**
	 * One Toast is created and reused, so quick successive taps replace its text rather than
	 * queuing several toasts.
	 */
	private void showToast(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }
    private Toast toast = null;

    /**
     * False without a service or a playlist; otherwise whether the service's playlist isSameAs
     * this screen's. Receivers, buttons and the seek bar all check this before acting on the
     * service.
     */
    private boolean isPlayingThisPlaylist() {
        if (audioService == null || playlist == null) {
            return false;
        }
        return playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        final boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * When the refresh item exists its action view is expanded now; otherwise refreshSpinning
     * records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
		refreshSpinning = refreshMenuItem == null;
		if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
	}

	/**
	 * Collapses the action view when the item exists and clears any pending request in both cases.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
		refreshSpinning = false;
    }

    /**
     * The playlist travels through the manager's current-playlist slot, set before the SAVE intent
     * starts, since the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578070005_eb8826f971_e54a52267a.PlaylistManager.action.SAVE", null, this, Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        Audioplayer_1578070005_eb8826f971_e54a52267a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Gives a newly loaded or expanded playlist to the service, carrying the service's current
     * track and playback state over to it; with no service or no new playlist it does nothing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist is not equal to the screen's, the new one is handed
                // over only if it isSameAs the service's playlist; otherwise the method returns
                // and the service keeps what it has.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // carry the service's current track over to the new playlist
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is reused unless it is -1 or no longer points at the
                    // service's current item; then the item is looked up in the new playlist,
                    // first as an item and then by URI.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index not found in the new playlist (-1) leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied so the list can show it at once.
                newPlaylist.playerState = audioService.getState();
            }
            // Also runs when the service had no playlist, so it always ends up with the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private void setTotalTimeText(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * The text is always stored in currentTrackTitle, even when the view is missing, so it is
     * saved and restored with the instance state.
     */
    private void setTrackTitle(String trackTitle) {
        currentTrackTitle = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

	/**
	 * The pause button shows only when playing is true and the service is on this playlist;
	 * otherwise the play button shows, so exactly one of the two is visible when both views exist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
		if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Rebuilds the whole controls bar from the service. With no service or another playlist
     * playing, everything resets to the idle look; otherwise the seek bar range becomes the track
     * duration, the labels show position and duration (-1 shows 0:00), and the progress updater
     * runs while playing.
     */
    private void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
    			updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when none is showing yet or it is
                    // the no-track label, so an error or now-playing text set by a broadcast is
                    // kept.
                    if ((trackTitleView == null)
                    		|| (currentTrackTitle == null)
                    		|| currentTrackTitle.equals(getString(R.string.no_track))
                    		) {
						setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the first progress update a second from now; the updater then
                        // reposts itself for as long as the service keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call; only user drags seek, and only while the
                // service plays this playlist, but the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Button visibility follows the service's current playing state.
                updatePlayPauseButtons(audioService.isPlaying());

            }
        }


    }

    /**
     * Polls the service once a second: moves the seek bar and current-time label, then reposts
     * itself while playing. It stops once playback pauses or stops, and does nothing after seekBar
     * has been cleared in onStop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int position = audioService.getCurrentPosition();

            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormat.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Off uses the neutral iconTint with the shuffle drawable; on keeps the current drawable and
     * tints it with accentColor.
     */
    private void updateShuffleIcon(PlaylistOrder order) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator == null) {
            return;
        }
        switch(order) {

        case SEQUENTIAL:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            shuffleIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
            break;

        case SHUFFLE:
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            break;

        default:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            shuffleIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
            break;
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS are tinted with
     * accentColor, while OFF and any other value use iconTint.
     */
    private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) {
            return;
        }
		switch(mode) {
		
		case OFF:
			repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            repeatIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
			break;
		
		case ONE_TRACK:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			break;
		
		case ALL_TRACKS:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            // This single-argument filter is replaced by the next call, so the accent color is
            // what shows.
            repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			break;
		
		default:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            repeatIndicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
			break;
		}
    }


    /**
     * Color.WHITE means no swatch: the accent becomes the toolbar theme's text color when a
     * toolbar theme attribute is set, and otherwise keeps its current value. Any other value
     * becomes the accent directly.
     */
    private void applyThemeColors(int swatchBodyColor) {
        if (swatchBodyColor == Color.WHITE) {
            int tbTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (tbTheme != 0) {
                Context context = ThemeUtils.getThemedContext(this, tbTheme);
                int toolbarColor = ThemeUtils.getTextColor(context);
                accentColor = toolbarColor;
            }
        } else {
            accentColor = swatchBodyColor;
        }
        // iconTint starts equal to the accent and becomes the toolbar theme's secondary color when
        // such a theme exists; the accent tints play, pause, previous, next, the title and the
        // times, while iconTint tints shuffle and repeat.
        iconTint = accentColor;
        // use the icon tint of the toolbar theme when one is set
        int tbTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (tbTheme != 0) {
            Context tbThemeContext = ThemeUtils.getThemedContext(this, tbTheme);
            int tint = ThemeUtils.getSecondaryColor(tbThemeContext, accentColor);
            iconTint = tint;
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
        	timeCurrent.setTextColor(accentColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
        	timeTotal.setTextColor(accentColor);
        }
    }


    /**
     * Stops the blinker and forces the time label visible so it does not stay hidden in mid-blink;
     * it does nothing until the label has been looked up.
     */
    private void stopBlinking() {
        if (blinkHelper != null && timeCurrentView != null) {
            blinkHelper.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
}
