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

public class Audioplayer_1578072340_c2f647cccb_d0d947f04d
    extends AndromoActivity
    implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener
{

    /**
     * Actions of the local broadcasts the playlist manager sends back after a LOAD, EXPAND or SAVE
     * request. onStart registers PlaylistManagerReceiver for all five, and each constant must
     * match the action the manager sends, or that result never reaches this screen.
     */
    private static final String PLAYLIST_MANAGER_BROADCAST_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_MANAGER_BROADCAST_NOT_LOADED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_MANAGER_BROADCAST_EXPANDED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_MANAGER_BROADCAST_SAVED = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = "com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.broadcast.ERROR";
    private static boolean enabled = true;
    /**
     * Static, so every instance of this activity shares it; isParentReachable asks it whether the
     * parent screen can be reached, passing the style name "material".
     */
    private static AndromoActivity.ParentReachabilityChecker sharedDialogHelper = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Toolbar background color delivered by onToolbarSwatchReady and painted onto the inflated
     * controls bar. It keeps its default of 0 until a swatch color other than -1 arrives.
     */
    private int themeColor;
    /**
     * Last text passed to setTrackTitle, kept even when no title view is found. It is saved as
     * "StatusText", and several places compare it with the no_track string to decide whether a new
     * title may overwrite the current one.
     */
    private String statusText;
    /**
     * Set in onServiceConnected from the binder and set to null in onDestroy. Binding completes
     * asynchronously after onStart, so every use checks it for null first.
     */
    private AudioService audioService;
    /**
     * A non-null receiver field means that receiver is registered with localBroadcastManager;
     * onStart registers only when the field is null and onStop unregisters and clears it, which
     * keeps registrations balanced.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Guards against binding the cache service twice; set when its connection arrives and cleared
     * in onStop or when the connection drops.
     */
    private boolean cacheServiceBound;
    /**
     * Cache service taken from the binder. It is read on the UI thread and on CacheSyncTask's
     * worker thread, and it keeps its value after a disconnect; only the bound flag changes then.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background pass that reconciles cache states. A new one is built on each cache-service
     * connection, because an AsyncTask instance can run only once, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the track-info dialog, inflated in onCreateDialog(2). onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll offset, so both depend on dialog 2 having
     * been created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info scroll view. It is reset to 0 for each new lookup,
     * captured in onSaveInstanceState while the dialog shows, and reapplied by a posted scrollTo
     * in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track-info dialog. They are set before showDialog(2), saved under the
     * TrackInfo keys and restored in onCreate, so a recreated dialog shows the same text without a
     * new lookup; an empty or null value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being looked up while the progress dialog (id 3) shows.
     * onPrepareDialog(3) reads it to choose the lookup; it is saved as the "GettingTrackInfo"
     * parcelable so a recreated activity restarts the lookup, and it is cleared when the result
     * arrives.
     */
    AudioItem pendingTrackItem;
    /**
     * Lookup task in flight for pendingTrackItem. Cancelling dialog 3 or destroying the activity
     * cancels it with interruption allowed; result callbacks set it to null before posting their
     * UI work.
     */
    MetadataTask pendingTrackTask;
    /**
     * Address checked by shouldFetchStreamInfo: when it equals a live stream's uri, the stream
     * status fetch is skipped and the dialog opens with empty metadata. It survives recreation
     * under the "LastBad7Html" key.
     */
    volatile String lastFailedHtml;
    /**
     * True when the track resource arrays can be expanded through the playlist manager. It decides
     * whether the refresh item is offered, whether onRestart reloads and whether onStop saves the
     * list, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are available.
     * refreshTrackList and onServiceConnected each consume it at most once and clear it; onCreate
     * starts it as false.
     */
    private boolean pendingInitialPlay;
    /**
     * Set when the framework asks for a retained instance during recreation, and cleared in
     * onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView trackList;
    protected LinearLayoutManager trackLayoutManager;
    /**
     * Refresh item of the options menu, or null while the menu is not built or when
     * refreshActionNeeded removed the item. The refresh spinner is shown by expanding and
     * collapsing its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when startRefreshAnimation runs before the menu exists; onCreateOptionsMenu then replays
     * the spinner. Saved under "StartProgressWhenActionReady" so a recreated menu resumes it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item. It is true for expandable playlists and
     * is saved as "NeedRefreshAction".
     */
    private boolean refreshActionNeeded;
    /**
     * True from the moment the info dialog is shown until OK or cancel closes it. onCreate uses it
     * to pass a max age of 0 to the playlist load, and onPrepareDialog fills the dialog only while
     * it is set.
     */
    boolean showingTrackInfo;
    /**
     * This screen's playlist. It may be a different object from the service's list; isSameAs
     * decides whether the two describe the same list, and onServiceConnected adopts the service's
     * object when they do.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private MediaInfoHolder cacheObserver;
    /**
     * Views looked up lazily with findViewById and then cached. onStop drops seekBar and
     * trackTitleView so the next use finds them again; a null seekBar also ends the once-a-second
     * progress loop.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The value -1 means no accent id yet. onCreate then fills it from AppIdResolver.getAppId.
     */
    int accentColor = -1;
    /**
     * Permission flow state: the request code 1, 2 or 3 (ringtone, notification, alarm) and the
     * track position. Both survive the rationale dialog, the system settings screen and the
     * runtime permission prompt, and -1 in either means no flow is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionType = -1;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the toast on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * ARGB color for the main controls, starting as white with 0xdf alpha; applyThemeColors
     * replaces it from the theme or the toolbar swatch.
     */
    private int normalColor = 0xdfffffff;
    /**
     * Dimmer shade used for inactive shuffle and repeat icons. It equals normalColor until
     * applyThemeColors derives it from the toolbar theme.
     */
    private int tintColor = normalColor;
    /**
     * serviceBound is true from onServiceConnected until onStop or a disconnect; serviceBinding
     * marks a bind that was requested. Together they stop onStart and playTrackAt from issuing a
     * second bind.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches for the long-press menu; each one hides its menu entry and also blocks the
     * matching action in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the pause blink: the next tick makes the time view visible when this is true and
     * invisible when false.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created on the thread that builds the activity, so Runnables posted to it run on the UI
     * thread; background lookups use it to show and remove dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It is consumed once,
     * by whichever of onServiceConnected or refreshTrackList first has both the playlist and the
     * service.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the AudioService binding requested in onStart or playTrackAt.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        // Runs on the main thread when the bind completes; it casts the binder to ServiceBinder,
        // takes the service from its serviceRef and marks the binding done before any UI update
        // reads the service.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.serviceBound = true;
            // The progress area is redrawn before the pause check, so a paused track shows its
            // position while the time text blinks.
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateProgressUi();
            if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null)
                && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.isPlayingCurrentPlaylist())
                && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getState() == AudioService.PlaybackState.Paused))
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.startTitleBlink();
            // Reconciles the two lists: when the service holds a non-empty list that isSameAs this
            // one, the activity adopts the service's object so both share the current index and
            // player state; when the service has no list, this activity's list is pushed to it. A
            // non-empty service list of another playlist is left untouched.
            if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist != null) && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null))
            {
                Playlist servicePlaylist = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
                {
                    if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist.isSameAs(servicePlaylist))
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist = servicePlaylist;
                        // Both values are reset whenever this screen adopts or hands over a list,
                        // the same pair of steps playTrackAt takes before it starts a track.
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.resumePosition = 0;
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackList.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.setPlaylist(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.resumePosition = 0;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.setAutoResume(false);
                }
                // An explicit track from the intent wins over a pending initial play, and both are
                // cleared after use. Example: launched with AutoPlayTrack 3, this plays index 3,
                // sets autoPlayTrack to -1 and drops pendingInitialPlay, so refreshTrackList
                // starts nothing more later.
                if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.autoPlayTrack >= 0)
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playTrackAt(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.autoPlayTrack);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.autoPlayTrack = -1;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingInitialPlay = false;
                }
                else if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingInitialPlay)
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playTrackAt(0);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingInitialPlay = false;
                }
            }
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared; audioService keeps its last value.
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        // Runs when the cache service binding from onStart completes. setActiveFile comes first,
        // then the activity-specific cache file goes to mergeAndDeleteCache, and only after both
        // does CacheSyncTask start, so the sync pass reads entries after that merge.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheServiceBound = true;
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioCacheService.setActiveFile("audio_cache.dat");
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1578072340_c2f647cccb_d0d947f04d_cache.dat");
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheSyncTask = new CacheSyncTask();
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheSyncTask.activity = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this;
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Clearing the bound flag lets the next onStart bind again; audioCacheService itself
            // is kept.
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheServiceBound = false;
            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.cacheObserver = null;
        }
    };

    // Blinks the elapsed time while playback is paused.
    private BlinkController titleBlinker = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            // The time view is looked up lazily, so ticks before any time text was set do nothing.
            if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.currentTimeView != null)
            {
                // Each tick flips the elapsed-time view between VISIBLE and INVISIBLE.
                // INVISIBLE keeps the layout space, so the controls do not shift while blinking.
                if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.titleBlinkVisible)
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.currentTimeView.setVisibility(View.VISIBLE);
                else
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.currentTimeView.setVisibility(View.INVISIBLE);
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.titleBlinkVisible = !Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.titleBlinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. Each run reposts itself on the seek bar only
     * while the service is still playing, so the loop ends by itself on pause or stop, and it also
     * ends once onStop clears seekBar or the service reference is null.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null)
            {
                if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar != null)
                {
                    int position = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getCurrentPosition();
                    // A position of -1 means none is available, and the text then shows 0:00.
                    if (position != -1)
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar.setProgress(position);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setCurrentTimeText(TimeFormat.format(position));
                    }
                    else
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar.setProgress(position);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.isPlaying())
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar.postDelayed(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Builds share text for one item: the title with any non-empty album, artist and year in
     * parentheses, the uri appended for remote items, all wrapped in the listening_to string.
     * Examples: title Song, album A, year 2001 gives "Song (A, 2001)"; artist B alone gives "Song
     * (B)"; no title falls back to the bare uri; a null item gives listening_to with empty text.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            String title = item.title;
            if ((title != null) && (title.length() > 0))
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Details keep the fixed order album, artist, year, joined by ", ". With album and
                // artist both missing only the year is added, as in "Song (2001)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    String details = title + " (";
                    if (hasAlbum)
                    {
                        details = details + album;
                        if (hasArtist)
                            details = details + ", " + artist;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (!hasArtist)
                    {
                        if (hasYear)
                            details = details + year;
                    }
                    else
                    {
                        details = details + artist;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    title = details + ")";
                }
                // Remote items get their address appended after a space so a share carries it;
                // local items show the title only.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else
            {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0))
                    text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of setting a sound, reached once write-settings access is granted. The pending
     * fields are recorded first so an asynchronous permission prompt can finish the job; request
     * codes 1, 2 and 3 map to sound types 1, 2 and 4, the same mapping onRequestPermissionsResult
     * uses.
     */
    private void requestStorageAndSetSound(int request, int position)
    {
        this.pendingPermissionRequest = request;
        this.pendingPermissionType = position;
        // A result other than PERMISSION_GRANTED means the write permission is missing.
        // Setting the sound is then deferred to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // When the system reports that an explanation should be shown, a dialog does so first;
            // OK then asks for the permission with the stored request code, while Cancel, back or
            // a dismissal clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Any button other than the positive one abandons the flow.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionRequest);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionRequest = -1;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionType = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionRequest = -1;
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionType = -1;
                    }
                });
                return;
            }
            // No explanation is needed, so the permission is asked for directly and
            // onRequestPermissionsResult continues with the same request code.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, request);
            return;
        }
        // Permission already held, so the sound is set now. Request 3 becomes sound type 4, since
        // getSoundTypeLabel maps 4 to the alarm label and throws for 3.
        switch (request)
        {
            case 1:
                setTrackAsSound(position, 1);
                break;
            case 2:
                setTrackAsSound(position, 2);
                break;
            case 3:
                setTrackAsSound(position, 4);
                break;
            default:
                break;
        }
        // The flow is complete, so both pending fields go back to -1.
        this.pendingPermissionRequest = -1;
        this.pendingPermissionType = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing a maximum age in
     * milliseconds. The answer arrives as the LOADED or NOT_LOADED broadcast; NOT_LOADED leads to
     * expandPlaylist, which rebuilds and saves the file.
     */
    private void loadPlaylistFile(long maxAge)
    {
        // The intent names the manager class directly, and the file name is the same one
        // expandPlaylist and savePlaylist write.
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.LOAD", null, this, Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1578072340_c2f647cccb_d0d947f04d_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Finishes a live-stream lookup. The pending fields are cleared at once and the dialog swap is
     * posted to the handler so it runs on the UI thread; removing dialog 3 discards it, so the
     * next info request creates a fresh progress dialog.
     */
    private void onTrackInfoReady(final AudioItem item, final StreamMetadata metadata)
    {
        this.pendingTrackTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null)
        {
            this.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.removeDialog(3);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.fillTrackInfo(item, metadata);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoScrollY = 0;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showingTrackInfo = true;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showDialog(2);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.shouldFetchStreamInfo(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a track without tag data. With stream metadata the current song
     * goes under the item title after two line separators, as in "Station", blank line, "Tune",
     * and the status section lists online (status not 0) or offline, current and unique listeners,
     * peak, maximum and bitrate, one per line. Otherwise only the title is set and the status
     * section stays empty.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        String shoutcastText;
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String separator = System.getProperty("line.separator");
            this.trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + separator + separator + metadata.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(separator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(separator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        }
        else
        {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year are blanked so onPrepareDialog hides those three sections for
        // streams and for assets that could not be opened.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Sequential order shows the shuffle icon in the dim tintColor and shuffle order in
     * normalColor, so a brighter icon means shuffle is on. Any other order value resets the icon
     * and tints it dim.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder order)
    {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            int color;
            switch (order)
            {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.tintColor;
                    break;
                case SHUFFLE:
                    color = this.normalColor;
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle order to this screen's list and to the service's list, updates the icon,
     * stores the order under "PLAYLIST_MODE" and shows the optional message. A SHUFFLE order
     * reshuffles the local list first.
     */
    private void setShuffleMode(Playlist.PlaylistOrder order, String message)
    {
        if (this.playlist != null)
        {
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
            // The service list is shuffled only when hasSameOrder reports that it differs from the
            // local list, or when there is no local list; otherwise its order is left as it is.
            if ((order == Playlist.PlaylistOrder.SHUFFLE) && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(order);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes synchronously, so the choice is stored before resolveShuffleMode
                // next reads it.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Off shows the plain repeat icon dimmed, one-track shows the repeat-one icon at full color,
     * and all-tracks shows the plain icon at full color. The color filter set after the switch
     * replaces any filter set inside a case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            int color;
            switch (mode)
            {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.tintColor;
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.normalColor;
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.normalColor;
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service and on this list, updates the icon, stores the mode
     * under "REPEAT_MODE" for resolveRepeatMode, and shows the optional message; menu calls pass
     * null and show none.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (this.audioService != null)
            this.audioService.setRepeatMode(mode);
        if (this.playlist != null)
            this.playlist.repeatMode = mode;
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getAudioPreferences();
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
     * Both buttons share one click listener, so each listener switches on which; the cancel
     * listener covers back presses and outside touches that dismiss the dialog without a button.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The play button and the pause button are mutually exclusive. Pause shows only when the
     * service is playing this activity's own list. The hidden button is GONE, so it takes no
     * space.
     */
    private void updatePlayPauseVisibility(boolean playing)
    {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        // Buttons are looked up on first use and then cached.
        if (this.playButton == null)
            this.playButton = ((ImageButton) findViewById(R.id.play));
        if (this.playButton != null)
        {
            if (showPause)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton == null)
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        if (this.pauseButton != null)
        {
            if (showPause)
            {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is connected, the stored file name is non-empty and the
     * file it maps to exists. CacheSyncTask calls it from its worker thread for each cached entry.
     */
    private boolean isCachedFilePresent(String path)
    {
        return (this.audioCacheService != null) && (path != null) && (path.length() > 0)
            && new File(this.audioCacheService.getItemPath(path)).exists();
    }

    // True when stream info for this address has not failed before.
    private boolean shouldFetchStreamInfo(String uri)
    {
        return (uri != null) && !uri.equals(this.lastFailedHtml);
    }

    /**
     * First step of setting a sound on API 23 and above, where write-settings access needs a user
     * grant. OK opens the system screen that grants it to this package with request code 50;
     * onActivityResult then checks the access again and, if granted, moves on to the storage
     * permission with the saved request and position.
     */
    private void requestWriteSettingsPermission(int request, int position)
    {
        this.pendingPermissionRequest = request;
        this.pendingPermissionType = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionRequest = -1;
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionType = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionRequest = -1;
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingPermissionType = -1;
            }
        });
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Hands a freshly loaded or expanded list to the service without losing the track the
        // service is on. When the service's list differs from this.playlist but isSameAs the new
        // one, the current index is carried over: the service's own index if it still points at
        // the service's current item, otherwise the new list's index of that item, then of its
        // uri.
        if ((this.audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // Playlist.ensureInitialized() is called before any comparison between the two lists.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo((Object) this.playlist))
                {
                    // A service list belonging to a different playlist is left in place and
                    // nothing is handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    // Example: service index 2 whose item matches getCurrentItem gives index 2 on
                    // the new list; if it no longer matches and the item sits at 5 in the new
                    // list, 5 is used; a final -1 leaves the new list's index untouched.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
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
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new list takes over the service's playback state, so saveListState records
                // it.
                newPlaylist.playerState = this.audioService.getState();
            }
            // Also reached when the service had no list at all; the new list then goes in as it
            // is.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.resumePosition = 0;
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (this.toast == null)
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Sets normalColor and tintColor and paints them onto the controls. -1 means no explicit
     * color: normalColor then comes from the toolbar theme's text color, or keeps its old value if
     * no toolbar theme is set. Opaque white is also -1 as an int, so it takes the same theme path.
     */
    private void applyThemeColors(int color)
    {
        if (color == -1)
        {
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0)
                this.normalColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
        }
        else
        {
            this.normalColor = color;
        }
        this.tintColor = this.normalColor;
        // tintColor starts equal to normalColor and becomes the theme's secondary shade of it when
        // a toolbar theme is present.
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0)
            this.tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.normalColor);
        // Transport icons and time texts take normalColor; shuffle and repeat start dimmed in
        // tintColor until the update indicator methods recolor them.
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null)
            playIcon.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null)
            pauseIcon.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null)
            titleText.setTextColor(this.normalColor);
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setTextColor(this.normalColor);
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null)
            prevIcon.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null)
            nextIcon.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
            shuffleIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
            repeatIcon.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setTextColor(this.normalColor);
    }

    /**
     * This method validates the track and asks SetRingtoneService to apply it. Storage comes
     * first, then the playlist, the item, the type and the phone. Each failure shows a long toast
     * and stops. Success or failure of the service is reported by broadcast.
     */
    private void setTrackAsSound(int position, int soundType)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item;
        if (this.playlist.isValidIndex(position))
            item = this.playlist.getItem(position);
        else
            item = null;
        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        // Only ringtones (type 1) need telephony; notification and alarm sounds are allowed on
        // devices without a phone.
        if (!isPhoneAvailable() && (soundType == 1))
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        // SetRingtoneService gets the item, the playlist folder and the sound type, and reports
        // back with its RINGTONE_SET or ERROR broadcast.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    private void setTotalTimeText(String text)
    {
        if (this.totalTimeView == null)
            this.totalTimeView = ((TextView) findViewById(R.id.time_total));
        if (this.totalTimeView != null)
            this.totalTimeView.setText(text);
    }

    /**
     * Starts playback of one track through the service. The local index moves even if nothing
     * plays; the service is asked only when the adapter has an item there and the service is
     * connected. The whole list is handed over first, then the play action carries the index.
     */
    private void playTrackAt(int index)
    {
        if (this.playlist != null)
            this.playlist.setCurrentIndex(index);
        AudioListAdapter adapter = (AudioListAdapter) this.trackList.getAdapter();
        if (((adapter != null ? adapter.getItem(index) : null) != null) && (this.audioService != null))
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.resumePosition = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateProgressUi reload the title from the
            // service, since it replaces the title only when that view is null or the title reads
            // no_track.
            this.trackTitleView = null;
            // The same play intent doubles as the bind intent, and serviceBinding keeps onStart
            // from binding a second time.
            if (!this.serviceBound)
            {
                this.serviceBinding = true;
                // The progress UI is then refreshed from onServiceConnected instead of here.
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateProgressUi();
        }
    }

    private void setCurrentTimeText(String text)
    {
        if (this.currentTimeView == null)
            this.currentTimeView = ((TextView) findViewById(R.id.time_current));
        if (this.currentTimeView != null)
            this.currentTimeView.setText(text);
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound types to labels: 1 ringtone, 2 notification sound, 4 alarm sound. Any other
     * value, 3 included, throws IllegalArgumentException, which is why request code 3 is
     * translated to type 4 before setTrackAsSound.
     */
    private String getSoundTypeLabel(int soundType)
    {
        int labelId;
        if (soundType != 4)
        {
            switch (soundType)
            {
                case 1:
                    labelId = R.string.ringtone;
                    break;
                case 2:
                    labelId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        else
        {
            labelId = R.string.alarm_sound;
        }
        return getString(labelId);
    }

    /**
     * statusText is updated even when no title view is found, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String text)
    {
        this.statusText = text;
        if (this.trackTitleView == null)
            this.trackTitleView = ((TextView) findViewById(R.id.track_title));
        if (this.trackTitleView != null)
            this.trackTitleView.setText(text);
    }

    /**
     * This method asks the playlist manager to rebuild the list from the resource arrays and save
     * it. The template playlist is placed with setCurrentPlaylist before startService, so the
     * manager finds it when the intent runs. The result arrives as EXPANDED or ERROR.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1578072340_c2f647cccb_d0d947f04d/playlist_16";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1578072340_c2f647cccb_d0d947f04d_playlist.json");
        // With saving requested, the expanded list ends up in the JSON file that loadPlaylistFile
        // reads later.
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner stops when the EXPANDED broadcast, or an ERROR carrying status
        // ERROR_EXPANDING, arrives.
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist, creating the adapter on first call and swapping the list in
     * later, then restores the saved scroll position. With the service connected it also consumes
     * a pending auto-play or initial play, but starts it only if the service is stopped, or paused
     * on another list, so a paused track of this list is left alone. Example: paused on this list
     * with autoPlayTrack 2 plays nothing but still clears autoPlayTrack.
     */
    private void refreshTrackList()
    {
        if (this.trackList == null)
            return;
        if (this.trackList.getAdapter() == null)
        {
            this.trackList.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1578072340_c2f647cccb_d0d947f04d));
        }
        else
        {
            AudioListAdapter adapter = (AudioListAdapter) this.trackList.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(this.playlist);
        }
        restoreListPosition();
        if ((this.playlist != null) && (this.audioService != null))
        {
            if (this.autoPlayTrack >= 0)
            {
                boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList))
                    playTrackAt(this.autoPlayTrack);
                this.autoPlayTrack = -1;
            }
            else
            {
                // With no pending play there is nothing to consume, and pendingInitialPlay is left
                // as it is.
                if (!this.pendingInitialPlay)
                    return;
                boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList))
                    playTrackAt(0);
            }
            this.pendingInitialPlay = false;
        }
    }

    /**
     * Preferences file for the shuffle and repeat choices, written and read under the keys
     * PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }

    // Saved preference first, then the playlist, then the service.
    private Playlist.RepeatMode resolveRepeatMode()
    {
        // readSavedRepeatMode returns OFF when nothing was saved, so the playlist and service
        // fallbacks apply only when no preferences object is returned.
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null)
        {
            if (this.playlist != null)
                repeatMode = this.playlist.repeatMode;
            else if (this.audioService != null)
                repeatMode = this.audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private Playlist.PlaylistOrder resolveShuffleMode()
    {
        // As in resolveRepeatMode, the stored value or its SEQUENTIAL default wins whenever
        // preferences exist; the playlist and the service are consulted only without them.
        Playlist.PlaylistOrder order = readSavedShuffleMode();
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
     * The stored text must be the name of a RepeatMode constant, as setRepeatMode writes it with
     * name(); any other text makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode readSavedRepeatMode()
    {
        SharedPreferences prefs = getAudioPreferences();
        return prefs != null
            ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * The stored text must be the name of a PlaylistOrder constant, as setShuffleMode writes it;
     * any other text makes valueOf throw IllegalArgumentException.
     */
    private Playlist.PlaylistOrder readSavedShuffleMode()
    {
        SharedPreferences prefs = getAudioPreferences();
        return prefs != null
            ? Playlist.PlaylistOrder.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row stored by saveListState in this activity's own preferences, or to row 0
     * when none was stored.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.trackLayoutManager != null)
                this.trackLayoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first completely visible row, plus the list's player state and current index when
     * a list exists, in this activity's private preferences. Called from onPause and before a
     * refresh; with no fully visible row it stores 0.
     */
    private void saveListState()
    {
        if (this.trackLayoutManager != null)
        {
            int listIndex = this.trackLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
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
    }

    /**
     * Returns the seek bar and elapsed time to zero; the total time is left as it is.
     */
    private void resetProgress()
    {
        if (this.seekBar == null)
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null)
            this.seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Gate for this screen's control of playback: seeking, previous and next, the pause button and
     * every broadcast handled by AudioServiceReceiver apply only while this is true.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return (this.audioService != null) && (this.playlist != null) && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 write-settings access needs no user grant, so this returns true there.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean isPhoneAvailable()
    {
        // Decides whether the ringtone entry is offered and whether a ringtone may be set.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // PHONE_TYPE_NONE means no telephony. A missing TelephonyManager is treated as a
        // device with a phone.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void startTitleBlink()
    {
        if (this.titleBlinker != null)
            this.titleBlinker.start();
    }

    private static boolean isExternalStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so only external storage mounted
        // with read and write access passes.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Shows the refresh spinner by expanding the refresh item's action view. Before the menu
     * exists the request is kept in startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (this.refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        }
        else
        {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view and drops any kept request, so a menu built later shows no
     * spinner.
     */
    private void stopRefreshAnimation()
    {
        if (this.refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        this.startProgressWhenReady = false;
    }

    /**
     * Redraws the whole progress area from the service. While the service plays this screen's list
     * the seek bar is enabled, and once the track is prepared its maximum, position, title and
     * times are filled in; otherwise everything resets to zero, the title shows no_track and the
     * rows are redrawn.
     */
    private void updateProgressUi()
    {
        // Looked up again on each call, because onStop clears the field.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null)
        {
            if ((this.audioService != null) && isPlayingCurrentPlaylist())
            {
                this.seekBar.setEnabled(true);
                // Before the track is prepared, duration and position are not read and the bar
                // stays at 0.
                if (this.audioService.isPrepared())
                {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title comes from the service only when the title view was dropped, no
                    // title was ever set, or it still reads no_track, so a newer title set by a
                    // broadcast is not overwritten.
                    if ((this.trackTitleView == null) || (this.statusText == null) || this.statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(this.audioService.getNowPlayingText());
                    int position = this.audioService.getCurrentPosition();
                    String positionText;
                    if (position != -1)
                    {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormat.format(position);
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTimeText(positionText);
                    int duration = this.audioService.getDuration();
                    // A duration of -1 means unknown and is shown as 0:00.
                    setTotalTimeText(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    // Starts the one-second progress loop, which stops itself once playback stops.
                    if (this.audioService.isPlaying())
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
                else
                {
                    this.seekBar.setProgress(0);
                }
                // Only user drags move the player, and only while this screen's list plays;
                // setProgress calls from the progress loop pass fromUser false and cause no seek.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                    {
                        if (fromUser && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null))
                        {
                            if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.isPlayingCurrentPlaylist())
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.seekTo(progress);
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setCurrentTimeText(TimeFormat.format(progress));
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
                updatePlayPauseVisibility(this.audioService.isPlaying());
                return;
            }
            // Idle state, used when the service is missing or plays another list.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseVisibility(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTitleBlink();
            RecyclerView.Adapter adapter = this.trackList.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The manager picks up the playlist through setCurrentPlaylist, so it must be set before the
     * intent runs.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072340_c2f647cccb_d0d947f04d.PlaylistManager.action.SAVE", null, this, Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1578072340_c2f647cccb_d0d947f04d_playlist.json");
        Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Redraws both icons from the resolved modes, so stored preferences take priority over the
     * list's own values.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(resolveShuffleMode());
        updateRepeatIndicator(resolveRepeatMode());
    }

    /**
     * Does nothing while the time view has not been looked up yet; otherwise the view is made
     * visible so a blink cannot leave it hidden.
     */
    private void stopTitleBlink()
    {
        if ((this.titleBlinker != null) && (this.currentTimeView != null))
        {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the list adapter for a row tap; negative positions are ignored, and a valid tap
     * plays that row and logs a Play event.
     */
    @Override
    public final void onTrackClick(int position)
    {
        if (position < 0)
            return;
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1578072340_c2f647cccb_d0d947f04d");
    }

    /**
     * Builds the long-press menu for one row. The group id names the action and the item id
     * carries the row position, which onContextItemSelected reads back: 6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share. The info entry needs an item at that row, and the ringtone
     * entry a device with telephony.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position)
    {
        if ((this.playlist != null) && this.playlist.isValidIndex(position))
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
            if (this.ringtoneEnabled && isPhoneAvailable())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (this.notificationSoundEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (this.alarmSoundEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (this.shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1578072340_c2f647cccb_d0d947f04d_activity_title);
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
     * Class names of the parent screens, read from a string array resource.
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
     * Delegates to the shared checker with the style name "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return sharedDialogHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Handles the return from the write-settings screen, request code 50. resultCode is not
     * consulted; canWriteSettings decides. If access is now granted and a flow is pending, the
     * storage permission step follows, otherwise the flow is dropped. Every request code still
     * reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if ((this.pendingPermissionRequest != -1) && (this.pendingPermissionType != -1))
                    requestStorageAndSetSound(this.pendingPermissionRequest, this.pendingPermissionType);
            }
            else
            {
                this.pendingPermissionRequest = -1;
                this.pendingPermissionType = -1;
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
     * Handles every control button. Play hands this screen's list to the service and starts its
     * current track, index 0 without a list. Previous and next drive the service only while it
     * plays this list; otherwise they just move the local selection and redraw the rows. Shuffle
     * toggles sequential and shuffle; repeat cycles off, one track, all tracks, off.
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
                // The list is handed over whenever the service is connected, so pressing play
                // switches the service to this screen's list.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.resumePosition = 0;
                Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578072340_c2f647cccb_d0d947f04d");
            }
        }
        else if (id == R.id.pause)
        {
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
            // Without this list playing, previous and next change only the selection; a toast
            // appears only when there is no playlist at all.
            if (isPlayingCurrentPlaylist())
            {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
            if (isPlayingCurrentPlaylist())
            {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.trackList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle)
        {
            if (resolveShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL)
            {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            Playlist.RepeatMode repeatMode = resolveRepeatMode();
            switch (repeatMode)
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
     * Dispatches long-press actions by group id, with the item id as row position. 6 opens the
     * info lookup; 1 to 3 set sounds through the permission chain; 4 shares; 11 downloads then
     * plays; 12 downloads; 13 cancels a download; 14 and 15 play; 16 pauses and 17 stops the
     * service's current row; 18 restarts from zero; 19 deletes the cached file. Other groups and
     * item id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        if (groupId == 6)
        {
            if (this.playlist != null)
            {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null)
                {
                    this.pendingTrackItem = audioItem;
                    // showDialog(3) leads to onPrepareDialog(3), which reads pendingTrackItem and
                    // starts the lookup.
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId)
        {
            case 1:
                if (this.ringtoneEnabled)
                {
                    // Write-settings access is checked before the storage permission; without it
                    // the system settings screen comes first and onActivityResult resumes the
                    // chain.
                    if (canWriteSettings())
                        requestStorageAndSetSound(1, itemId);
                    else
                        requestWriteSettingsPermission(1, itemId);
                }
                break;
            case 2:
                if (this.notificationSoundEnabled)
                {
                    if (canWriteSettings())
                        requestStorageAndSetSound(2, itemId);
                    else
                        requestWriteSettingsPermission(2, itemId);
                }
                break;
            case 3:
                if (this.alarmSoundEnabled)
                {
                    if (canWriteSettings())
                        requestStorageAndSetSound(3, itemId);
                    else
                        requestWriteSettingsPermission(3, itemId);
                }
                break;
            case 4:
                if (this.shareEnabled)
                {
                    Intent shareIntent = null;
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null)
                        {
                            String text = buildNowPlayingText(audioItem);
                            // With no track text the share names the app instead, passing
                            // accentColor to AppIdResolver.getAppName.
                            String shareText = text.length() == 0
                                ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.accentColor)) : text;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case 11:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    // Only cacheable, non-live items are downloaded; for others the action does
                    // nothing.
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        // Each PendingIntent gets a fresh request code: with flags 0, an earlier
                        // PendingIntent with the same code and an equal intent would be returned
                        // with its old extras, since extras are not part of that match, so reused
                        // codes could replay a previous track index.
                        int requestCode = RequestCodeSource.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
                        // The play intent carries the track index, player type 0, the playlist id
                        // when known, the manager's preferences name, the title when non-empty,
                        // and a PendingIntent for a LOAD of the JSON file.
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.getPrefsName());
                        if ((title != null) && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                        Intent loadIntent = Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.createLoadIntent(this, "Audioplayer_1578072340_c2f647cccb_d0d947f04d_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // A null PendingIntent ends the action with an error toast and no
                        // download.
                        if (service == null)
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        }
                        // With the cache service bound the download is requested directly;
                        // otherwise a DOWNLOAD intent starts the service and carries the same
                        // PendingIntent as its AUTOPLAY_INTENT extra.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.download(audioItem.uri, false, true, service);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", service);
                            startService(downloadIntent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1578072340_c2f647cccb_d0d947f04d");
                    }
                }
                break;
            case 12:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        // Without a bound cache service the download goes through a DOWNLOAD
                        // intent with AUTOPLAY false.
                        if (this.audioCacheService == null)
                        {
                            Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                        this.audioCacheService.downloadItem(audioItem.uri);
                    }
                }
                break;
            // Cancelling needs the bound cache service; with none bound nothing happens.
            case 13:
                if ((this.playlist != null) && (this.audioCacheService != null))
                {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null)
                        this.audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrackAt(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578072340_c2f647cccb_d0d947f04d");
                break;
            // Pause and stop act only on the row the service is currently on within this same
            // list; for any other row they do nothing. Both reset resumePosition and auto-resume
            // first.
            case 16:
                if ((this.audioService != null) && (this.playlist != null)
                    && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
                {
                    this.audioService.resumePosition = 0;
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if ((this.audioService != null) && (this.playlist != null)
                    && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
                {
                    this.audioService.resumePosition = 0;
                    this.audioService.setAutoResume(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if ((this.audioService != null) && (this.playlist != null))
                {
                    boolean changed = false;
                    // For the service's current row the player seeks to 0 and the cached progress
                    // is reset; for other rows only the cached progress is reset, which needs the
                    // cache service. Rows are redrawn only when something changed.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
                    {
                        this.audioService.resumePosition = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null)
                            this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    else if (this.audioCacheService != null)
                    {
                        this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = this.trackList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        // Without a bound cache service the file is removed through a DELETE
                        // intent.
                        if (this.audioCacheService == null)
                        {
                            Intent deleteIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                            break;
                        }
                        this.audioCacheService.deleteItem(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the screen: inflates the controls stub, wires the buttons, sets up the list, restores
     * saved state, reads the auto-play extra, then obtains a playlist. An expandable playlist is
     * requested from the manager service and arrives later by broadcast; otherwise it is built at
     * once from the resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Receivers are registered through this local manager in onStart, so these broadcasts stay
        // inside the app.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1578072340_c2f647cccb_d0d947f04d_activity_title);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep their own id (R.id.music_controls), which
            // onToolbarSwatchReady looks up.
            controlsStub.setInflatedId(View.NO_ID);
            // If inflation yields no view the stub is hidden.
            if (controlsStub.inflate() == null)
                controlsStub.setVisibility(View.GONE);
        }
        if (this.playButton == null)
            this.playButton = ((ImageButton) findViewById(R.id.play));
        if (this.playButton != null)
            this.playButton.setOnClickListener(this);
        if (this.pauseButton == null)
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);
        this.trackList = ((RecyclerView) findViewById(R.id.recycler));
        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // skip a full relayout of the list view.
        this.trackList.setHasFixedSize(true);
        this.trackLayoutManager = new LinearLayoutManager(this);
        this.trackList.setLayoutManager(this.trackLayoutManager);
        if (this.accentColor == -1)
            this.accentColor = AppIdResolver.getAppId(this);
        boolean trackInfoPending;
        if (savedInstanceState != null)
        {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastFailedHtml = savedInstanceState.getString("LastBad7Html");
            // A saved pending item means a lookup was running; trackInfoPending then changes the
            // load's max age below, and onPrepareDialog(3) restarts the lookup when that dialog is
            // shown again.
            this.pendingTrackItem = ((AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"));
            if (this.pendingTrackItem != null)
                trackInfoPending = true;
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
            // Restores the spinner request, the refresh item flag and the expandable flag, so the
            // menu matches the state before recreation.
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null)
        {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.pendingInitialPlay = false;
        // If the manager is already loading, no new request is sent and the coming broadcast
        // delivers the list.
        if (!Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_types, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_files);
            if (this.playlistExpandable)
            {
                this.refreshActionNeeded = true;
                // The max age is 86,400,000 ms, 24 hours, in the normal case, and 0 while the info
                // dialog shows or a lookup is pending.
                loadPlaylistFile(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
            else
            {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // the resolved shuffle and repeat modes, then shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1578072340_c2f647cccb_d0d947f04d/playlist_16";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_files, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_titles, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_descriptions, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.order = resolveShuffleMode();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshTrackList();
            }
        }
        else
        {
            // Only a fresh launch recomputes the flags here; after recreation the saved values
            // restored above are kept.
            if (savedInstanceState == null)
            {
                this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_types, R.array.Audioplayer_1578072340_c2f647cccb_d0d947f04d_track_files);
            }
            // If the manager is expanding, the spinner shows until its broadcast arrives.
            if (Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        // The volume keys control playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
            this.lastRotation = display.getRotation();
        // -1 asks applyThemeColors for theme-derived colors; onToolbarSwatchReady may repaint them
        // later.
        applyThemeColors(-1);
    }

    /**
     * Creates the two managed dialogs: 2 shows track info in the inflated audio_track_info view, 3
     * is an indeterminate progress dialog shown during a lookup. Their contents are set in
     * onPrepareDialog, which runs on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface di, int which)
                    {
                        // OK and cancel both clear showingTrackInfo, so onPrepareDialog stops
                        // filling the view and saved state records the dialog as closed.
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface di)
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup and removes the
                // dialog, so the next info request builds a new one; with no task running the
                // cancel only closes it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface di)
                    {
                        if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackTask != null)
                        {
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackTask.cancel(true);
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackTask = null;
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackItem = null;
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.removeDialog(3);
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
     * Inflates the options menu, keeps the share entry as an always-visible action when enabled,
     * and keeps the refresh entry only when refreshActionNeeded is set; a spinner requested before
     * the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing enabled, the share item is always shown as an action.
        if (this.shareMenuEnabled)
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
        if (this.refreshActionNeeded)
        {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady)
                startRefreshAnimation();
        }
        else
        {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops the blink, cancels any lookup and drops the service reference before the superclass
     * tears the activity down; unbinding already happened in onStop.
     */
    @Override
    public void onDestroy()
    {
        this.titleBlinker.stop();
        if (this.pendingTrackTask != null)
        {
            this.pendingTrackTask.cancel(true);
            this.pendingTrackTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Refresh saves the list position, then asks the manager to rebuild
     * the playlist. Repeat entries need a playlist. Share builds text from the service while it
     * has a prepared track, else from the current list item, else names the app. Shuffle entries
     * report false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578072340_c2f647cccb_d0d947f04d");
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
            {
                String text = "";
                // From the service: listening_to around the now-playing text unless it is empty or
                // no_track, followed by the uri for remote items; without a prepared track the
                // local current item is used instead.
                if ((this.audioService != null) && this.audioService.isPrepared())
                {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
                        text = getString(R.string.listening_to, nowPlaying);
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isRemote())
                    {
                        if (text.length() > 0)
                            text = text + " ";
                        text = text + currentItem.uri;
                    }
                }
                else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
                {
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                    ? getString(R.string.listening_to, AppIdResolver.getAppName(this, this.accentColor)) : text;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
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
            case R.id.stop:
                if (this.audioService != null)
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Items not handled here, and those reported false, fall through to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the activity leaves the foreground, so restoreListPosition
     * finds it on return.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 is refilled on every show. Each section with empty text is hidden together with its
     * heading and divider (GONE).
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (this.showingTrackInfo && (this.trackInfoView != null))
            {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle
                        : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll is posted so it runs after the view is laid out with its new
                        // text, when the content has its full height.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoScrollY);
                                }
                            });
                        }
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
            // Starts the lookup for the item chosen from the menu. Live streams fetch stream
            // status unless the address failed before, in which case the dialog opens at once with
            // empty metadata. Asset files go to AssetInfoTask through an opened file descriptor,
            // other files to LocalInfoTask by uri, and both report through one listener. With no
            // item the progress dialog is just removed.
            final AudioItem selected = this.pendingTrackItem;
            if (selected != null)
            {
                if (selected.type.isLiveStream())
                {
                    if (shouldFetchStreamInfo(selected.uri))
                    {
                        this.pendingTrackItem = selected;
                        StreamMetadataTask streamTask = new StreamMetadataTask(new StreamMetadataTask.Listener()
                        {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata)
                            {
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.onTrackInfoReady(selected, metadata);
                            }
                        });
                        this.pendingTrackTask = streamTask;
                        streamTask.execute(new String[] { selected.uri });
                        return;
                    }
                    // Skipping the fetch still shows dialog 2, only without a status section.
                    onTrackInfoReady(selected, StreamMetadata.empty());
                    return;
                }
                this.pendingTrackItem = selected;
                TrackInfoListener fileCallback = new TrackInfoListener()
                {
                    @Override
                    public void onTrackInfo(final TrackInfo info)
                    {
                        // Fields are cleared at once; the dialog swap is posted to the handler so
                        // it runs on the UI thread.
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackTask = null;
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.pendingTrackItem = null;
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.handler.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.removeDialog(3);
                                // The tag title wins; an empty or missing one falls back to the
                                // playlist title. The status section is emptied since files have
                                // none.
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoTitle = (info.title != null) && (info.title.length() > 0) ? info.title : selected.title;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoAlbum = info.album;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoArtist = info.artist;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoYear = info.year;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoShoutcast = "";
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoDescription = selected.description;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoScrollY = 0;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showingTrackInfo = true;
                                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showDialog(2);
                            }
                        });
                    }
                };
                if (selected.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(fileCallback);
                    this.pendingTrackTask = assetTask;
                    try
                    {
                        String uri = selected.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Assets sit under the playlist folder when one is set: folder "music" and
                        // uri "a.mp3" open "music/a.mp3"; a null or empty folder opens the uri as
                        // it is.
                        String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        return;
                    }
                    catch (IOException e)
                    {
                        // If the asset cannot be opened the dialog still appears, with the
                        // playlist title and description only.
                        e.printStackTrace();
                        this.pendingTrackTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null)
                        {
                            this.handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.removeDialog(3);
                                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.fillTrackInfo(selected, null);
                                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackInfoScrollY = 0;
                                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showingTrackInfo = true;
                                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                LocalInfoTask remoteTask = new LocalInfoTask(fileCallback);
                this.pendingTrackTask = remoteTask;
                remoteTask.execute(new String[] { selected.uri });
                return;
            }
            // Nothing to look up: the posted removal closes the progress dialog.
            if (this.handler != null)
            {
                this.handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the resolved shuffle and repeat modes each time the
     * menu is shown; any repeat mode other than ONE_TRACK or ALL_TRACKS checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem checkedItem = subMenu.findItem(resolveShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage permission request. Codes 1, 2 and 3 set a ringtone, notification or
     * alarm (type 4) sound for the saved position when the first result is granted; denial or an
     * empty result array, as from an interrupted request, does nothing. Other codes go to the
     * superclass, and the pending state is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAsSound(this.pendingPermissionType, 1);
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAsSound(this.pendingPermissionType, 2);
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAsSound(this.pendingPermissionType, 4);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionType = -1;
    }

    /**
     * On return to a stopped activity with an expandable list, the ad is refreshed and the
     * manager's last status decides the next step: EXPANDED expands the list again, SAVED reloads
     * the file with a 24-hour max age, and any other status changes nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (this.playlistExpandable)
        {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylistFile(86400000L);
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
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and menu state that onCreate reads back. The scroll offset is captured only
     * while the info dialog shows; otherwise no offset is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (this.pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        outState.putString("LastBad7Html", this.lastFailedHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && (this.trackInfoView != null))
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Each start binds the two services once and registers the three receivers. onStop undoes all of
     * this, so binding and registration stay balanced across start and stop.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Refreshed on every start so a preference changed elsewhere takes effect.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bind after one was requested; the START intent asks for
        // player type 0.
        if (!this.serviceBound && !this.serviceBinding)
        {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound with a plain intent; its connection callback starts
        // CacheSyncTask.
        if (!this.cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (this.audioReceiver == null)
        {
            // The five player broadcasts that AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null)
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
        }
        if (this.ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null)
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
        }
        if (this.playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_BROADCAST_LOADED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_NOT_LOADED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_SAVED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_EXPANDED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null)
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
        }
        // Redraws at once; until the service connects this shows the idle state, and
        // onServiceConnected redraws again.
        updateProgressUi();
    }

    /**
     * The order in onStop matters. An unsaved expandable list is saved first, then the cache task
     * is cancelled, then the services are unbound and the receivers are removed. References to views
     * are dropped, so the progress loop ends.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // The list is saved unless the manager is already saving, so leaving the screen keeps the
        // file current.
        if (this.playlistExpandable && !Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.isSaving(this))
            savePlaylist();
        // Cancelling makes the sync loop stop at its next isCancelled check and keeps
        // onPostExecute from running.
        if (this.cacheSyncTask != null)
        {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound)
        {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound)
        {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioReceiver != null)
        {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null)
        {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null)
        {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * A background of -1 means no swatch color, so the controls keep their background; the
     * foreground goes to applyThemeColors, where -1 selects theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
    {
        if (backgroundColor != -1)
        {
            this.themeColor = backgroundColor;
            LinearLayout controlsBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsBar != null)
                controlsBar.setBackgroundColor(this.themeColor);
        }
        applyThemeColors(foregroundColor);
    }

    /**
     * Empty body; the superclass version is not called.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Layout that supplies the views onCreate finds, including the controls stub, the list and the
     * ad container.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies results from the playlist manager. LOADED and EXPANDED replace this screen's list
     * with the manager's current playlist, apply the resolved repeat and shuffle modes so stored
     * choices override the file, sync it into the service and redraw. NOT_LOADED falls back to
     * expanding the resource arrays, and ERROR with status ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean attachToService = true;
            // attachToService is decided against the list shown before this broadcast: it turns
            // false when no service is connected or when the service holds a list not the same as
            // that old one, so a service busy with another playlist keeps it.
            if (PLAYLIST_MANAGER_BROADCAST_LOADED.equals(action))
            {
                if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService == null)
                    || ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getPlaylist() != null)
                    && !Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getPlaylist().isSameAs(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist)))
                    attachToService = false;
                Playlist.RepeatMode repeatMode = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.resolveRepeatMode();
                Playlist.PlaylistOrder order = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.resolveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist = loadedPlaylist;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist.shuffleMode = order;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.syncServicePlaylist(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.refreshTrackList();
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateModeIndicators();
                    // A loaded list is saved again so the file records the modes just applied.
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.savePlaylist();
                    if (attachToService)
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.setPlaylist(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.resumePosition = 0;
                    }
                    // After the swap the progress area and the pause blink are brought in line
                    // with the service.
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateProgressUi();
                    if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null)
                        && Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.isPlayingCurrentPlaylist()
                        && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getState() == AudioService.PlaybackState.Paused))
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.startTitleBlink();
                }
                return;
            }
            if (PLAYLIST_MANAGER_BROADCAST_NOT_LOADED.equals(action))
            {
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.expandPlaylist();
                return;
            }
            if (PLAYLIST_MANAGER_BROADCAST_EXPANDED.equals(action))
            {
                if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService == null)
                    || ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getPlaylist() != null)
                    && !Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getPlaylist().isSameAs(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist)))
                    attachToService = false;
                Playlist.RepeatMode repeatMode = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.resolveRepeatMode();
                Playlist.PlaylistOrder order = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.resolveShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1578072340_c2f647cccb_d0d947f04d_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist = expandedPlaylist;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist.shuffleMode = order;
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.syncServicePlaylist(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.refreshTrackList();
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateModeIndicators();
                    if (attachToService)
                    {
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.setPlaylist(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.playlist);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.resumePosition = 0;
                    }
                }
                // The spinner stops even when the manager returned no list.
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.stopRefreshAnimation();
                return;
            }
            if (!PLAYLIST_MANAGER_BROADCAST_SAVED.equals(action) && PLAYLIST_MANAGER_BROADCAST_ERROR.equals(action))
            {
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // The status extra must be a PlaylistStatus constant name; valid statuses
                    // other than ERROR_EXPANDING cause no change.
                    switch (PlaylistStatus.valueOf(status))
                    {
                        case ERROR_EXPANDING:
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Updates the controls from player broadcasts, but only while the service plays this screen's
     * list; broadcasts arriving while it plays another list are dropped whole.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.isPlayingCurrentPlaylist())
                return;
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant, or valueOf throws.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing: show the new title and the pause button, stop blinking and zero
                    // the progress before the track starts.
                    case Preparing:
                        if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null)
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setTrackTitle(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getNowPlayingText());
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updatePlayPauseVisibility(true);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.stopTitleBlink();
                        if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar != null)
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar.setProgress(0);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setCurrentTimeText("0:00");
                        break;
                    // Stopped: reset the progress and show play. The title is blanked unless it
                    // already reads no_track, so a stopped track leaves no old name on screen.
                    case Stopped:
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.resetProgress();
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updatePlayPauseVisibility(false);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.stopTitleBlink();
                        if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.statusText != null)
                            && !Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.statusText.equals(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.getString(R.string.no_track)))
                            Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setTrackTitle("");
                        break;
                    // Playing: full redraw, which also restarts the one-second progress loop.
                    case Playing:
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updateProgressUi();
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updatePlayPauseVisibility(true);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.stopTitleBlink();
                        break;
                    case Paused:
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.updatePlayPauseVisibility(false);
                        Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.startTitleBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so each row can show the new state.
                RecyclerView.Adapter adapter = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.trackList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action))
            {
                if (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar != null)
                {
                    int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.seekBar.setProgress(position);
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setCurrentTimeText(TimeFormat.format(position));
                }
                return;
            }
            // An empty or missing text shows no_track. A non-empty text is blanked while the
            // service is stopped and the title shows something other than no_track, so a late
            // title does not reappear after stop.
            if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                if ((text != null) && (text.length() != 0))
                {
                    if ((Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService != null)
                        && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.statusText != null)
                        && !Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.statusText.equals(Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.getString(R.string.no_track)))
                        text = "";
                }
                else
                {
                    text = Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.getString(R.string.no_track);
                }
                Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setTrackTitle(text);
                return;
            }
            // An ERROR broadcast replaces the title with its message when one is given.
            if (!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)
                && "com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    Audioplayer_1578072340_c2f647cccb_d0d947f04d.this.setTrackTitle(errorMessage);
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files and the player.
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Activity whose list and services the pass reads; assigned before execute in the cache
         * service's connection callback.
         */
        Audioplayer_1578072340_c2f647cccb_d0d947f04d activity;

        /**
         * Runs on a worker thread over every list item, stopping early once cancelled. For cached
         * entries it fixes the cached flag against the real file, queues waiting downloads and
         * marks items stopped when they no longer play; with the service connected it also writes
         * the playing, streaming or paused state of the current item. Returns whether any entry
         * changed.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if ((currentPlaylist != null) && (activity.audioCacheService != null))
            {
                // When isCacheEnabled is false, no entry keeps its cached flag and every unflagged
                // DOWNLOADED entry is reset to NONE.
                boolean storageAvailable = CacheSettings.isCacheEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // The current item only counts when the service plays this very list;
                    // otherwise items are compared with AudioItem.empty().
                    boolean isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (activity.audioCacheService.isItemCached(uri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Example: an entry flagged cached whose file was deleted loses
                                // the flag; an unflagged DOWNLOADED entry whose file exists gains
                                // it, and one whose file is gone goes back to NONE.
                                if (cacheItem.cached)
                                {
                                    if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    else
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    changed = true;
                                }
                                // This status is read from the CacheItem fetched before the
                                // setItemStatus calls above, so it is the value from before this pass.
                                CacheItem.CacheState status = cacheItem.state;
                                // Entries in QUEUED state are downloaded when auto-download is
                                // allowed, limited to cacheable, non-live items.
                                if (downloadAllowed && (status == CacheItem.CacheState.QUEUED))
                                {
                                    if (item.isCacheable() && !item.type.isLiveStream())
                                        activity.audioCacheService.downloadItem(item.uri);
                                }
                                else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING)) && (!isCurrentList || !isPlayingItem))
                                {
                                    // Entries still marked playing or streaming that are not the
                                    // service's current item in this list are set to STOPPED, so
                                    // no row keeps a playing state after playback moved on.
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's state follows the player: STREAMING or PLAYING
                            // while it plays, PAUSED while paused; in any other player state the
                            // continue skips the write.
                            if (isCurrentList && isPlayingItem)
                            {
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    else
                                        newStatus = CacheItem.CacheState.PLAYING;
                                }
                                else
                                {
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without the service only the flag and file reconciliation runs; playing
                    // states and queued downloads are left untouched.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (activity.audioCacheService.isItemCached(uri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached)
                                {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
                                        continue;
                                    activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    else
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread after the pass; rows are redrawn only when the pass finished
         * uncancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // The result is the Boolean that doInBackground returns, unboxed here.
            if (!isCancelled() && changed && (activity.trackList != null))
            {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
