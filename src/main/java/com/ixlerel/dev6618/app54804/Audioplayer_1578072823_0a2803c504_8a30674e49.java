/*
 * An Android activity that shows one audio playlist in a RecyclerView, with a control bar for
 * play, pause, previous, next, shuffle, repeat and a seek bar. Playback runs in AudioService and
 * downloads in AudioCacheService. The activity binds to both in onStart and unbinds in onStop, and
 * it learns of state changes through local broadcasts and a progress runnable that repeats once a
 * second. The playlist is either built straight from resource arrays or loaded or expanded by a
 * playlist manager service, whose broadcasts install it here and hand it to the audio service.
 * Each track's context menu leads to ringtone and alarm setting after a permission flow, sharing,
 * cache actions, or a track info dialog that is filled by a background metadata task.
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

public class Audioplayer_1578072823_0a2803c504_8a30674e49
extends AndromoActivity
implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {
    
    /**
     * Set when the cache service connects. While it is null, the cache actions in
     * onContextItemSelected start AudioCacheService with intents instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    /**
     * Taken from the binder in audioConnection and cleared only in onDestroy, not on disconnect.
     * Nearly every caller checks it for null first, because it stays null until the first bind
     * completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * A new task is created on each cache service connection and cancelled in onStop. Its result
     * tells whether the list rows need redrawing.
     */
    private CacheSyncTask cacheTask;
    private LocalBroadcastManager broadcastManager;
    /**
     * True between the cache service connecting and onStop unbinding it. onStart binds again only
     * while this is false.
     */
    private boolean cacheBound;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Toggles the current time label so that it blinks while playback is paused. The blink is
     * started on Paused and stopped through stopTimeBlink.
     */
    private BlinkController blinkHelper;
    private SeekBar seekBar;
    private TextView currentTimeView;
    /**
     * Reposts itself to the seek bar every 1000 ms while the service reports playing. The loop
     * ends on its own once playback stops, and updatePlayerUi starts it again.
     */
    private Runnable progressUpdater;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True while the track info dialog (id 2) should be open. It is saved in the instance state,
     * and its OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info description. It is captured in onSaveInstanceState
     * and applied again by onPrepareDialog after recreation.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the contents of dialog 2. showTrackInfo and the asset failure
     * path fill them, and onPrepareDialog shows or hides a row for each one depending on whether
     * it is empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) is shown. It is kept
     * across recreation, and a non-null value at create time shortens the playlist load age.
     */
    AudioItem pendingItem;
    /**
     * Metadata task behind dialog 3. It is cancelled when that dialog is cancelled or the activity
     * is destroyed.
     */
    MetadataTask pendingTask;
    /**
     * Compared against a track URI by isNewErrorHtml, and restored from the saved state in
     * onCreate.
     */
    volatile String lastErrorHtml;
    private Playlist playlist;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. It is read only
     * on a fresh launch and reset to -1 once autoplay has been considered.
     */
    private int autoPlayTrack;
    /**
     * True on a fresh launch that did not come from a notification. It asks for track 0 to play
     * once the playlist and the service are both available.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
     */
    private boolean needsRefresh;
    /**
     * Remembers that the refresh progress should show once the refresh menu item exists.
     * onCreateOptionsMenu replays it.
     */
    private boolean refreshInProgress;
    /**
     * Whether the resource track lists need expansion by the playlist manager, instead of being
     * built into a playlist directly.
     */
    private boolean playlistExpandable;
    private MediaInfoHolder streamInfo;
    /**
     * Application id, resolved once in onCreate while it is still -1. It picks the app name used
     * in fallback share text.
     */
    int appId;
    /**
     * Permission request code (1 ringtone, 2 notification, 3 alarm) waiting for the user's answer,
     * or -1 when none is pending. It is always set and cleared together with pendingItemIndex.
     */
    private int pendingPermissionRequest;
    private int pendingItemIndex;
    private PlayerType playerType;
    /**
     * A single toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private Toast toast;
    private int toolbarColor;
    /**
     * Tint for active controls and text. inactiveColor is its dimmed companion. Both start at the
     * same constant until applyThemeColors replaces them.
     */
    private int activeColor1;
    private int inactiveColor;
    /**
     * serviceBound is set only by the connection callback. serviceBinding marks a bind that is in
     * flight, so that onStart does not bind twice before the callback arrives.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Last text given to setTrackTitleText. It is compared with the no_track string to decide
     * whether the title may be overwritten, and it is saved in the instance state.
     */
    private String statusText;
    private TextView trackTitleView;
    /**
     * Phase of the blinking time label. The blink runnable flips it on each tick.
     */
    private boolean timeVisible;
    /**
     * Created in the constructor, so posted runnables run on the thread that built the activity.
     * Dialog changes started by metadata callbacks go through it.
     */
    private final Handler handler;
    private int lastRotation;
    private static boolean enabled;
    private static AndromoActivity.ParentReachabilityChecker activityHelper;
    private static final String cacheFileName;
    private static final String cachePrefFileName;
    private static final String playlistFileName;
    
    static {
        enabled = true;
        // Shared by all instances. isParentReachable asks it whether the parent screen can be
        // reached.
        activityHelper = new AndromoActivity.ParentReachabilityChecker();
        // cacheFileName is made the cache service's active file. The file named by
        // cachePrefFileName is merged into it and deleted on each connect. playlistFileName is the
        // file used for playlist load, save and expand.
        cacheFileName = "audio_cache.dat";
        cachePrefFileName = "Audioplayer_1578072823_0a2803c504_8a30674e49_cache.dat";
        playlistFileName = "Audioplayer_1578072823_0a2803c504_8a30674e49_playlist.json";
    }
    
    /**
     * Sets the "none" sentinels (-1) and defaults, then builds the two service connections, the
     * blink runnable and the progress runnable. They are built once per instance, so unbinding in
     * onStop and binding again in onStart can reuse the same connection objects.
     */
    public Audioplayer_1578072823_0a2803c504_8a30674e49() {
        this.appId = -1;
        this.pendingPermissionRequest = -1;
        this.pendingItemIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.activeColor1 = -536870913;
        this.inactiveColor = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.timeVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        // On connect, shows the service state, then reconciles playlists. If the service already
        // holds a matching non-empty playlist, the activity adopts that instance so both share one
        // current index. If the service holds none, the activity hands over its own. Then any
        // pending autoplay runs.
        this.audioConnection = new ServiceConnection(){
            
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder exposes the service through its serviceRef holder. The null check
                // further down allows for getting nothing back.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService = (AudioService)((ServiceBinder)iBinder).serviceRef.get();
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.serviceBound = true;
                // Runs before the playlists are reconciled, so the seek bar and title reflect
                // whatever the service is doing right now.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayerUi();
                // A paused track on this playlist resumes the blinking time label, because the
                // Paused broadcast may have fired while the activity was not listening.
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null && Audioplayer_1578072823_0a2803c504_8a30674e49.this.isCurrentPlaylistPlaying() && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper != null) {
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper.start();
                }
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist != null && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null) {
                    Playlist servicePlaylist = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist();
                    // A null or empty service playlist is replaced by the activity's playlist. A
                    // non-empty one that differs is left alone, so playback of another list is not
                    // disturbed.
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.isSameAs(servicePlaylist)) {
                            // Adopting the service's instance keeps the activity's current index
                            // and player state in step with the service from here on.
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist = servicePlaylist;
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.resumePosition = 0;
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.setAutoResume(false);
                            AudioListAdapter playlistAdapter = (AudioListAdapter)Audioplayer_1578072823_0a2803c504_8a30674e49.this.recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.setPlaylist(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.resumePosition = 0;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.setAutoResume(false);
                    }
                    // Autoplay may run only when the service is stopped, or paused on a different
                    // playlist. A paused track of this list and any playing track are never
                    // interrupted. The && binds tighter than ||.
                    boolean canAutoPlay = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isStopped() || Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isPaused() && !Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.isSameAs(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist());
                    // An explicit track index wins over the default of playing track 0. Both flags
                    // are cleared whether or not playback started, so autoplay is attempted at
                    // most once per launch.
                    if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.playTrackAt(Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayTrack);
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayTrack = -1;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayPending = false;
                    } else if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayPending) {
                        if (canAutoPlay) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.playTrackAt(0);
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.autoPlayPending = false;
                    }
                }
                // The icons come from the stored preferences, which are now final because the
                // playlist has been reconciled.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateShuffleIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getShuffleMode());
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateRepeatIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getRepeatMode());
            }
            
            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared. audioService keeps its last reference until onDestroy.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.serviceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection(){
            
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Each connect merges the older per-screen cache file into the active cache and
                // starts a fresh CacheSyncTask, so cached flags are checked against the files on
                // disk every time the screen starts.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceRef.get();
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.cacheBound = true;
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setActiveFile(Audioplayer_1578072823_0a2803c504_8a30674e49.cacheFileName);
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.mergeAndDeleteCache(Audioplayer_1578072823_0a2803c504_8a30674e49.cachePrefFileName);
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.cacheTask = new CacheSyncTask();
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.cacheTask.execute();
            }
            
            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.cacheBound = false;
                // The stream info holder is dropped together with the connection.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.streamInfo = null;
            }
        };
        // Each tick sets the label to the phase stored in timeVisible and then flips the phase, so
        // the label alternates between shown and hidden. BlinkController decides the timing.
        this.blinkHelper = new BlinkController(new Runnable(){
            
            @Override
            public final void run() {
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.currentTimeView != null) {
                    TextView textView;
                    int visibility;
                    if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.timeVisible) {
                        textView = Audioplayer_1578072823_0a2803c504_8a30674e49.this.currentTimeView;
                        visibility = View.VISIBLE;
                    } else {
                        textView = Audioplayer_1578072823_0a2803c504_8a30674e49.this.currentTimeView;
                        visibility = View.INVISIBLE;
                    }
                    textView.setVisibility(visibility);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.timeVisible = !Audioplayer_1578072823_0a2803c504_8a30674e49.this.timeVisible;
                }
            }
        });
        // Copies the service position to the seek bar and the time label. It only runs while both
        // the service and the seek bar exist. onStop nulls the seek bar, which also stops a loop
        // that is still queued.
        this.progressUpdater = new Runnable(){
            
            @Override
            public final void run() {
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null) {
                    if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar != null) {
                        int position = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getCurrentPosition();
                        // getCurrentPosition returns -1 when no position is known. The seek bar still
                        // gets -1, but the label falls back to "0:00" instead of formatting a
                        // negative time.
                        if (position != -1) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.setProgress(position);
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText(TimeFormat.format(position));
                        } else {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.setProgress(position);
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText("0:00");
                        }
                        // Reposting only while playing means that a pause or stop ends the loop
                        // after at most one more tick.
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isPlaying()) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.postDelayed(Audioplayer_1578072823_0a2803c504_8a30674e49.this.progressUpdater, 1000L);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * Builds the share text "title (artist, album, year)" from whichever fields are non-empty, for
     * example "Song (Band, 2001)" when the album is empty. When isRemote is set, the URI is
     * appended after a space. With no title, the URI alone is used. With neither, the text is
     * empty, yet the result is still wrapped by listening_to.
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // A non-empty artist, album or year adds a parenthesised list after the title. For
                // example, title "Song" with artist "Band" and year "2001" gives "Song (Band,
                // 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // Remote items append their URI, so the shared text carries a playable address.
                // For a title "Song" and URI u, the text is "Song u".
                if (audioItem.isRemote()) {
                    text = title.length() > 0 ? title + " " : title;
                    text = text + audioItem.uri;
                } else {
                    text = title;
                }
            } else {
                // With no title, the URI stands alone. If that is empty too, text stays "", but
                // listening_to still wraps it.
                String uri = audioItem.uri;
                text = uri != null && uri.length() > 0 ? audioItem.uri : text;
            }
        }
        return this.getString(R.string.listening_to, text);
    }
    
    /**
     * Second step of the ringtone flow, reached once write settings are allowed. It records the
     * request so the answer can find it, then either asks for storage write permission or, when it
     * is already granted, acts at once. Request codes 1, 2 and 3 become ringtone types 1, 2 and 4.
     */
    private void requestRingtonePermission(int requestCode, int itemIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingItemIndex = itemIndex;
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // This branch runs when storage write access is still missing.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The platform asks for a rationale after an earlier denial. The rationale dialog must
            // be confirmed before the system prompt appears.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button goes on to request the permission. Every other
                        // choice clears the pending request.
                        switch (which) {
                            default: {
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The pending fields stay set here, because
                                // onRequestPermissionsResult reads pendingItemIndex after the
                                // user answers.
                                ActivityCompat.requestPermissions(Audioplayer_1578072823_0a2803c504_8a30674e49.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest);
                                return;
                            }
                            // The negative button breaks out of the switch and reaches the
                            // clearing lines below, just like the default case.
                            case DialogInterface.BUTTON_NEGATIVE: 
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
                    }
                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
                    }
                });
            } else {
                // The answer arrives in onRequestPermissionsResult with the same request code.
                // That method reads pendingItemIndex, which stays set until then.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Permission is already held, so the ringtone is set now and the pending state is
            // cleared. An unknown code does nothing except clear it.
            switch (requestCode) {
                default: {
                    break;
                }
                case 1: {
                    this.setRingtoneOrSound(itemIndex, 1);
                    break;
                }
                case 2: {
                    this.setRingtoneOrSound(itemIndex, 2);
                    break;
                }
                case 3: {
                    this.setRingtoneOrSound(itemIndex, 4);
                    break;
                }
            }
            this.pendingPermissionRequest = -1;
            this.pendingItemIndex = -1;
        }
    }
    
    /**
     * Asks the playlist manager service to read the saved playlist file, passing how old it may
     * be. Callers pass 86400000 ms, which is 24 hours, or 0. The outcome comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and the latter
     * falls back to expandPlaylist.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.LOAD", null, this, Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", playlistFileName);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Final step of the track info flow. It clears the pending fetch at once, so a state save no
     * longer records it. Then it posts the dialog swap through the handler, which closes the
     * progress dialog (3) and opens the info dialog (2) filled from the item and the metadata.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamMetadata streamMetadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){
                @Override
                public final void run() {
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.removeDialog(3);
                    String shoutcastText = "";
                    // The shared empty instance, compared by identity, counts as no metadata. That
                    // happens when a stream fetch is skipped or yields nothing.
                    if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        // With a current song title, the dialog title becomes the track title, a
                        // blank line, then the song title.
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoTitle = streamMetadata.getSongTitle().length() > 0 ? audioItem.title + separator + separator + streamMetadata.getSongTitle() : audioItem.title;
                        // Builds the stream statistics block: online or offline status, then
                        // current and unique listeners, peak, maximum and bitrate, one per line.
                        shoutcastText = new StringBuilder().append(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(streamMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator).append(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.currentListeners), Integer.valueOf(streamMetadata.uniqueListeners))).append(separator).append(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.peakListeners))).append(separator).append(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.maxListeners))).append(separator).append(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.bitrate))).toString();
                    } else {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoTitle = audioItem.title;
                    }
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are always blank on this path, so onPrepareDialog
                    // hides those rows.
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoArtist = "";
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoAlbum = "";
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoYear = "";
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoScrollY = 0;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.showingTrackInfo = true;
                    // The first showDialog(2) creates the dialog through onCreateDialog. Every
                    // showing then runs onPrepareDialog, which copies the trackInfo fields into
                    // its views.
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.showDialog(2);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.isNewErrorHtml(audioItem.uri);
                }
            });
        }
    }
    
    /**
     * The drawable is reset only for SEQUENTIAL and the default case. SHUFFLE keeps the current
     * drawable and only switches the tint to the active color. Other values take the inactive tint
     * and return early.
     */
    private void updateShuffleIcon(Playlist.PlaylistOrder shuffleMode) {
        ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (shuffleMode) {
                default: {
                    shuffleButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveColor;
                    break;
                }
                case SHUFFLE: {
                    color = this.activeColor1;
                    break;
                }
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * Sets the order on both the activity's playlist and the service's playlist, then stores it as
     * PLAYLIST_MODE. Before reshuffling the service's playlist, it checks whether the order
     * already matches the activity's. When both are the same object, the list just shuffled is
     * therefore not shuffled a second time.
     */
    private void applyShuffleMode(Playlist.PlaylistOrder shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIcon(shuffleMode);
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode reads the new value at once, for
                // example in the icon refresh that a later broadcast triggers.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * OFF shows the plain repeat icon in the inactive tint. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the active tint. Values outside these three take the
     * inactive tint and return early.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            int color;
            switch (repeatMode) {
                default: {
                    repeatButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case OFF: {
                    repeatButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveColor;
                    break;
                }
                case ONE_TRACK: {
                    repeatButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeColor1;
                    break;
                }
                case ALL_TRACKS: {
                    repeatButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.activeColor1;
                    break;
                }
            }
            repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * Pushes the repeat mode to the service first, so the next track change follows it. It then
     * mirrors the mode on the local playlist, refreshes the icon and stores it as REPEAT_MODE.
     * Menu callers pass null, so no toast appears.
     */
    private void applyRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Callers reset the pending permission fields in both listeners. Dismissing the dialog with
     * back or an outside tap therefore ends the same way as pressing cancel.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // The same listener serves both buttons. It tells them apart by the `which` argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }
    
    /**
     * The pause button shows only when the service is playing this screen's playlist. In every
     * other case the play button shows. Both buttons are looked up lazily and cached.
     */
    private void updatePlayPauseVisibility(boolean playing) {
        boolean showPause = playing && this.isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only for a non-null URI that differs from lastErrorHtml. A null URI gives false. Dialog
     * 3 uses it to decide whether to fetch live stream metadata.
     */
    private boolean isNewErrorHtml(String uri) {
        return uri != null && !uri.equals(this.lastErrorHtml);
    }
    
    /**
     * First step of the ringtone flow on API 23 and up. After confirmation, it opens the system
     * screen that grants this package write settings access, with request code 50.
     * onActivityResult continues with requestRingtonePermission if the access was granted.
     */
    private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingItemIndex = itemIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    default: {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package name in this URI must match the application id, or the
                        // settings screen opens for a different app.
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: 
                }
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingPermissionRequest = -1;
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItemIndex = -1;
            }
        });
    }
    
    /**
     * Null or empty messages are ignored. Otherwise the reused toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }
    
    /**
     * A color of -1 means none was given, so the active color comes from the text color of the
     * toolbar theme. If that theme attribute is missing too, the previous active color stays. The
     * inactive color is the theme's secondary variant of the active one, or equals it when there
     * is no toolbar theme. Both are then applied to every control.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.activeColor1 = color;
            }
        } else {
            this.activeColor1 = color;
        }
        this.inactiveColor = this.activeColor1;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.activeColor1);
        }
        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor1, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.pause)) != null) {
            imageView.setColorFilter(this.activeColor1, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.activeColor1);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_current)) != null) {
            textView.setTextColor(this.activeColor1);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.prev)) != null) {
            imageView.setColorFilter(this.activeColor1, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.next)) != null) {
            imageView.setColorFilter(this.activeColor1, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_shuffle)) != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_repeat)) != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_total)) != null) {
            textView.setTextColor(this.activeColor1);
        }
    }
    
    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream, and that ringtones are only set on a phone. A
     * failed check shows a toast. When all pass, it starts SetRingtoneService with the item, the
     * playlist folder and the type. For example, index -1 fails isValidIndex and shows the could
     * not get item message.
     */
    private void setRingtoneOrSound(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.isValidIndex(itemIndex) ? this.playlist.getItem(itemIndex) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the phone ringtone (type 1) needs telephony. Notification and alarm
                    // sounds are still allowed on devices without a phone.
                    if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
    
    /**
     * The label is looked up lazily. onStop does not clear this cache, unlike the title and seek
     * bar caches.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }
    
    /**
     * Makes index current, pushes the whole playlist to the service and sends a PLAY intent with
     * the index. The item comes from the adapter, so nothing happens while the adapter lacks the
     * index or the service is unbound. Nulling trackTitleView makes the next updatePlayerUi take
     * the title from the service again.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter playlistAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem = playlistAdapter != null ? playlistAdapter.getItem(index) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.resumePosition = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleView = null;
            // The UI refresh for the unbound case happens in onServiceConnected once the bind
            // completes.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updatePlayerUi();
        }
    }
    
    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Maps a ringtone type to its label: 1 ringtone, 2 notification sound, 4 alarm sound. The 4
     * case falls out of the switch to the alarm label. Any other value, such as 3, throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case 1: {
                resId = R.string.ringtone;
                return this.getString(resId);
            }
            case 2: {
                resId = R.string.notification_sound;
                return this.getString(resId);
            }
            case 4: 
        }
        resId = R.string.alarm_sound;
        return this.getString(resId);
    }
    
    /**
     * The text is stored in statusText even when the view is missing, so later comparisons with
     * no_track and the saved state see the latest text.
     */
    private void setTrackTitleText(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }
    
    /**
     * Installs a placeholder playlist built from the asset path and the stored modes as the
     * manager's current playlist. Then it asks the manager to expand the resource track arrays and
     * save the result. The refresh progress shows until PlaylistManagerReceiver gets
     * PLAYLIST_EXPANDED or an expansion error.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.assetPath = "Audioplayer_1578072823_0a2803c504_8a30674e49/playlist_17";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.order = this.getShuffleMode();
        playlistExpander.repeatMode = this.getRepeatMode();
        playlistExpander.ownerClassName = this.getClass().getName();
        Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", playlistFileName);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshAction();
    }
    
    /**
     * Shows the playlist by creating the adapter the first time or swapping its playlist later,
     * then restores the saved scroll position. Autoplay follows the same rules as in
     * onServiceConnected. While the service is unbound, the flags stay set so the connection
     * callback can use them.
     */
    private void refreshPlaylistList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1578072823_0a2803c504_8a30674e49));
        } else {
            AudioListAdapter playlistAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        if (this.playlist == null || this.audioService == null) {
            return;
        }
        if (this.autoPlayTrack >= 0) {
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            // Same gate as on connect: the service must be stopped, or paused on another playlist.
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                this.playTrackAt(this.autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        } else {
            if (!this.autoPlayPending) {
                return;
            }
            boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                this.playTrackAt(0);
            }
        }
        // Reached only after autoplay was considered, so the default is never tried twice.
        this.autoPlayPending = false;
    }
    
    /**
     * One fixed preferences file holds the shuffle and repeat modes. It is separate from
     * getPreferences, which stores this activity's list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * loadRepeatMode returns null only when getPrefs does. Otherwise the stored value, or OFF, is
     * used, so the playlist and service fallbacks apply only when no preferences object is
     * available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same fallback order as getRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder shuffleMode = this.loadShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * The stored string must be an enum constant name. valueOf throws IllegalArgumentException for
     * any other string.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            return Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }
    
    private Playlist.PlaylistOrder loadShuffleMode() {
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            return Playlist.PlaylistOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name()));
        }
        return null;
    }
    
    /**
     * Scrolls to the listIndex stored by saveListPosition, or to row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int position = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }
    
    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1), together with the
     * playlist's player state and current track.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    
    /**
     * True whenever the service holds a playlist that isSameAs this one, whether it is playing,
     * paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }
    
    /**
     * Write settings access only needs granting on API 23 and up. Older versions always report
     * true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }
    
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // When there is no TelephonyManager, the device is treated as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Compares against the platform's "mounted" storage state string.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * Expanding the refresh item's action view shows the refresh progress.
     */
    private void showRefreshAction() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            // Remembered until the refresh menu item exists.
            pending = true;
        }
        this.refreshInProgress = pending;
    }
    
    /**
     * Also clears the pending flag, so a menu rebuilt later does not show the progress again.
     */
    private void hideRefreshAction() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshInProgress = false;
    }
    
    // Syncs the service's playlist position with a freshly loaded playlist before handing it over.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // A service that still holds the old activity playlist keeps its index as it is. A
                // service playing some other list makes the method return without handing anything
                // over, so that list is not replaced.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // If the service playlist's stored index does not point at the service's
                    // current item, the item is looked up in the new playlist by identity and then
                    // by URI. -1 means it was not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = this.audioService.getState();
            }
            // Reached when the service had no playlist, when it held the old one, or when the new
            // one matches its list. The resume position is reset in every case.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.resumePosition = 0;
        }
    }
    
    /**
     * Redraws the control bar from the service. If this playlist is loaded in the service, the bar
     * shows the duration, position, title and play state and starts the progress loop. Otherwise
     * it resets to a disabled "no track" state. The seek bar is looked up again on each call,
     * because onStop drops it.
     */
    private void updatePlayerUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }
        if (this.audioService != null && this.isCurrentPlaylistPlaying()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.isPrepared()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The service title replaces the current one only when the view was dropped, no
                // text was set, or "no track" is showing. This keeps a title or error text set by
                // a broadcast.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                    this.setTrackTitleText(this.audioService.getNowPlayingText());
                }
                // getCurrentPosition gives -1 when unknown. Both the bar and the label then show
                // zero.
                int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTimeText("0:00");
                }
                int duration = this.audioService.getDuration();
                String totalText = duration != -1 ? TimeFormat.format(duration) : "0:00";
                this.setTotalTimeText(totalText);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // Only user drags seek. Progress set by code reports fromUser false and is ignored.
            // The label follows the drag even when this playlist is no longer the one playing.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null) {
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.isCurrentPlaylistPlaying()) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.seekTo(progress);
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText(TimeFormat.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            this.updatePlayPauseVisibility(this.audioService.isPlaying());
        } else {
            // No matching playlist: the bar is disabled, times read 0:00, the title shows "no
            // track", and the rows are redrawn to drop playing markers.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseVisibility(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitleText(this.getString(R.string.no_track));
            this.stopTimeBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * The manager reads the playlist from its static current playlist, so that must be set before
     * the SAVE intent starts.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.action.SAVE", null, this, Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", playlistFileName);
        Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * Stopping the blink may leave the label in its hidden phase, so it is forced visible.
     */
    private void stopTimeBlink() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Negative indices mean no row and are ignored. Each play is logged to analytics.
     */
    @Override
    public final void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        this.playTrackAt(index);
        Audioplayer_1578072823_0a2803c504_8a30674e49.getEventName();
        this.getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1578072823_0a2803c504_8a30674e49");
    }
    
    /**
     * The group id names the action and the item id carries the track index, which
     * onContextItemSelected reads back. Track info is offered only for a non-null item. The
     * ringtone option is offered only on devices with telephony.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu contextMenu, int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasTelephony()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1578072823_0a2803c504_8a30674e49_activity_title);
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
    
    /**
     * The check is delegated to the shared checker with the "material" style name.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    /**
     * Request code 50 returns from the write settings screen. If access was granted and a ringtone
     * request is pending, the storage permission step follows. Otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingItemIndex != -1) {
                    this.requestRingtonePermission(this.pendingPermissionRequest, this.pendingItemIndex);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Routes control bar taps by view id. Play pushes the playlist and starts the service at the
     * current track. Pause and stop go to the service. Previous and next move the service when it
     * plays this list and otherwise only move the local cursor. Shuffle toggles, and repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.resumePosition = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // With no playlist, track 0 is requested.
                int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                Audioplayer_1578072823_0a2803c504_8a30674e49.getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578072823_0a2803c504_8a30674e49");
            }
        } else if (viewId == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (viewId == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (viewId == R.id.prev) {
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                // When the service is not playing this playlist, only the local cursor moves and
                // the rows are redrawn. No playback starts.
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            if (this.getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                this.applyShuffleMode(Playlist.PlaylistOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.applyShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
                default: {
                    break;
                }
                case OFF: {
                    this.applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.applyRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Handles the actions from the track context menu. The group id selects the action and the
     * item id is the track index. An item id of -1 and unknown groups go to the base class, and
     * every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // Track info: the item is kept in pendingItem and dialog 3 is shown. Preparing that dialog
        // starts the metadata fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1: {
                if (this.ringtoneEnabled) {
                    // Write settings access is checked first. Without it, the flow detours through
                    // the system settings screen before asking for storage permission.
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(1, itemId);
                    } else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(2, itemId);
                    } else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestRingtonePermission(3, itemId);
                    } else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            case 4: {
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String text = this.formatNowPlaying(audioItem);
                            // An empty text falls back to "listening to" with the app name.
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download then play: builds a PLAY intent for the track and wraps it in a
            // PendingIntent for the cache service to fire when the download finishes. The intent
            // also carries a PendingIntent that reloads the playlist file, for use when this
            // screen is gone.
            case 11: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Fresh request codes keep each PendingIntent distinct. The platform would
                        // treat an equal request code and intent as the same PendingIntent and
                        // reuse it.
                        int requestCode = RequestCodeSource.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.createLoadIntent(this, playlistFileName);
                        playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            if (this.audioCacheService != null) {
                                // When the cache service is unbound, the same download with
                                // autoplay is requested through a DOWNLOAD intent.
                                this.audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", pendingIntent);
                                this.startService(downloadIntent);
                            }
                            Audioplayer_1578072823_0a2803c504_8a30674e49.getEventName();
                            this.getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1578072823_0a2803c504_8a30674e49");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only, with no autoplay. Cacheable, non-live items only.
            case 12: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.downloadItem(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups start playback of the chosen track.
            case 14: 
            case 15: {
                this.playTrackAt(itemId);
                Audioplayer_1578072823_0a2803c504_8a30674e49.getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1578072823_0a2803c504_8a30674e49");
                break;
            }
            case 16: {
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.resumePosition = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.resumePosition = 0;
                    this.audioService.setAutoResume(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    // For the current track, playback seeks to 0 and the stored progress resets.
                    // For other tracks, only the stored progress resets, and only while the cache
                    // service is bound.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.resumePosition = 0;
                        this.audioService.setAutoResume(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemProgress(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes the cached copy, through the bound service if there is one, otherwise
            // through a DELETE intent.
            case 19: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.deleteItem(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }
    
    /**
     * Builds the screen: inflates the control bar, wires the buttons, sets up the list and
     * restores any saved dialog and refresh state. It then gets a playlist: it waits for a load
     * already in progress, asks the manager to load an expandable list, or builds a fixed list
     * from resources and shows it at once.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1578072823_0a2803c504_8a30674e49_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root id. onToolbarSwatchReady
            // finds it as R.id.music_controls.
            viewStub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the stub is hidden so it takes no space.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)this.findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        // The layout must contain the recycler view. Later code dereferences it without a null
        // check.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appId == -1) {
            this.appId = AppIdResolver.getAppId(this);
        }
        boolean trackInfoPending = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            // The saved-state keys must match those written in onSaveInstanceState.
            this.lastErrorHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoPending = this.pendingItem != null;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitleText(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra applies only to a fresh launch. After recreation, the intent
            // is the same one, and playing it again would restart the track.
            this.autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = bundle == null && !fromNotification;
        // A load or expansion already runs, so no second one starts. On a fresh launch the flags
        // are still computed so the refresh menu appears. An expansion in progress shows its
        // progress right away.
        if (Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_types, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_files);
                this.needsRefresh = this.playlistExpandable;
            }
            if (Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.isExpanding(this)) {
                this.showRefreshAction();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_types, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                // The load age is 24 hours normally. It is 0 when a track info dialog was showing
                // or being fetched before recreation.
                this.startPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A playlist that needs no expansion is built straight from the resource arrays
                // with the stored modes and displayed at once.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.assetPath = "Audioplayer_1578072823_0a2803c504_8a30674e49/playlist_17";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.fromResources(this, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_files, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_titles, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_descriptions, R.array.Audioplayer_1578072823_0a2803c504_8a30674e49_track_types);
                loadedExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedExpander.order = this.getShuffleMode();
                loadedExpander.repeatMode = this.getRepeatMode();
                loadedExpander.ownerClassName = this.getClass().getName();
                this.playlist = loadedExpander.build();
                this.refreshPlaylistList();
            }
        }
        // The hardware volume keys adjust media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the colors from the toolbar theme until the toolbar
        // swatch arrives.
        this.applyThemeColors(-1);
    }
    
    /**
     * Dialog 3 is an indeterminate progress dialog whose cancellation stops the metadata task.
     * Dialog 2 is the track info dialog built around an inflated view, which onPrepareDialog fills
     * from the trackInfo fields. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only acts while a task is pending. After showTrackInfo has
                        // run, pendingTask is already null.
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingTask != null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingTask.cancel(true);
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingTask = null;
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.pendingItem = null;
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            // Case 2 falls out of the switch to the builder below.
            case 2: 
        }
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        // Both OK and cancel clear showingTrackInfo, so a state saved afterwards does not bring
        // the dialog back.
        Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.showingTrackInfo = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.showingTrackInfo = false;
            }
        }).create();
        return dialog;
    }
    
    /**
     * Keeps the share item in the action bar with its icon, or removes it. The refresh item is
     * kept only for expandable playlists. A refresh that was requested before the menu existed now
     * shows its progress. Finally, the base class's three-argument overload runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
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
        if (this.needsRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Stops the blink, cancels any metadata fetch and drops the service reference before the base
     * class tears the activity down.
     */
    @Override
    public void onDestroy() {
        this.blinkHelper.stop();
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }
    
    /**
     * Handles the options menu. Repeat items need a playlist and otherwise fall through to the
     * base class. The shuffle items apply their mode but return false, so the base class also sees
     * them. Share builds its text from the service, then from the playlist, then from the app
     * name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                Audioplayer_1578072823_0a2803c504_8a30674e49.getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578072823_0a2803c504_8a30674e49");
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                String text = "";
                // A prepared service supplies the now playing text, which is skipped when it reads
                // "no track". Remote tracks append their URI after a space.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.formatNowPlaying(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppIdResolver.getAppName(this, this.appId)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.applyShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.applyShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * The list position is saved on every pause, so restoreListPosition can scroll back when the
     * playlist is shown again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retaining = false;
    }
    
    /**
     * For dialog 2, each section (artist, album, year, stream statistics, description) has a
     * heading, a line and a text view. These show when the field is non-empty and are set to GONE
     * otherwise. An empty title becomes the "no title" string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is restored in a posted runnable, because the view has not
                        // been laid out yet and scrollTo would have nothing to scroll.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoScrollY);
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
            }
            return;
        }
        // Preparing dialog 3 starts the metadata fetch for pendingItem. Live streams use
        // StreamMetadataTask, assets use AssetInfoTask, and other URIs use LocalInfoTask. Each result
        // reaches showTrackInfo, which closes dialog 3 and opens dialog 2. With no pending item,
        // the dialog is just removed.
        if (id == 3) {
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // Stream metadata is fetched only when isNewErrorHtml accepts the URI.
                    // Otherwise the dialog opens at once with empty metadata.
                    if (this.isNewErrorHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamMetadataTask.Listener streamListener = new StreamMetadataTask.Listener(){

                            @Override
                            public final void onMetadataLoaded(StreamMetadata streamMetadata) {
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.showTrackInfo(audioItem, streamMetadata);
                            }
                        };
                        StreamMetadataTask streamTask = new StreamMetadataTask(streamListener);
                        this.pendingTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    this.showTrackInfo(audioItem, StreamMetadata.empty());
                    return;
                }
                this.pendingItem = audioItem;
                StreamMetadataTask.Listener metadataTaskListener = new StreamMetadataTask.Listener(){

                    @Override
                    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.showTrackInfo(audioItem, streamMetadata);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(metadataTaskListener);
                    this.pendingTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // The playlist folder, when non-empty, prefixes the asset path. For
                        // example, folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable(){
                                @Override
                                public final void run() {
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.removeDialog(3);
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoTitle = audioItem.title;
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoArtist = "";
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoShoutcast = "";
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoAlbum = "";
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoYear = "";
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoDescription = audioItem.description;
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.trackInfoScrollY = 0;
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.showingTrackInfo = true;
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item that is neither a live stream nor an asset is read from its URI
                // by LocalInfoTask.
                LocalInfoTask urlInfoTask = new LocalInfoTask(metadataTaskListener);
                this.pendingTask = urlInfoTask;
                urlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so the progress dialog is removed
            // again.
            if (this.handler != null) {
                this.handler.post(new Runnable(){
                    @Override
                    public final void run() {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes. A repeat mode
     * outside ONE_TRACK and ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (this.getRepeatMode()) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 match those used in requestRingtonePermission. Index 0 of
        // grantResults is the only permission requested. The pending request is cleared
        // whatever the outcome.
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneOrSound(this.pendingItemIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneOrSound(this.pendingItemIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneOrSound(this.pendingItemIndex, 4);
                }
                break;
            }
        }
        this.pendingPermissionRequest = -1;
        this.pendingItemIndex = -1;
    }
    
    /**
     * Applies only to expandable playlists. After an expansion, it expands again. After a save, it
     * reloads the file with a 24 hour age limit. Any other manager status leaves the playlist
     * alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * The track info scroll offset is read from the live view only while the dialog is open.
     * Otherwise the key is left out and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastErrorHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needsRefresh);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds the audio service with a START intent and binds the cache service. It registers the
     * audio, ringtone and playlist receivers with the local broadcast manager, one of each, since
     * onStop nulls them. Until the connection callback runs, updatePlayerUi shows the stopped
     * state.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stays true until onStop, which blocks a second bind while the first is
        // still pending.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        this.updatePlayerUi();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
     * the cache sync, unbinds both services and unregisters all three receivers. The cached title
     * and seek bar views are dropped, so the next start looks them up again, and the refresh
     * progress is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylistFile();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding happens only after a completed bind. A bind still in flight is left to
        // complete, and onStart will not bind again while serviceBound is set.
        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshAction();
    }
    
    /**
     * A background of -1 means no swatch color, so the control bar keeps its current background.
     * The foreground, which may also be -1, is passed to applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controlsBar = (LinearLayout)this.findViewById(R.id.music_controls);
            if (controlsBar != null) {
                controlsBar.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Ignores every broadcast unless the service holds this screen's playlist. STATE_CHANGED
     * updates the play and pause buttons, the time label and the blink, then redraws the rows.
     * POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED sets the title. Of the other
     * actions, only ERROR is handled: it shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1578072823_0a2803c504_8a30674e49.this.isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant. valueOf throws for anything
                // else, including a missing extra.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.setTrackTitleText(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayPauseVisibility(true);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.stopTimeBlink();
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar != null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar == null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar = (SeekBar)Audioplayer_1578072823_0a2803c504_8a30674e49.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar != null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText("0:00");
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayPauseVisibility(false);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.stopTimeBlink();
                        // A stopped player blanks the title unless it already shows "no track".
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.statusText != null && !Audioplayer_1578072823_0a2803c504_8a30674e49.this.statusText.equals(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.no_track))) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.setTrackTitleText("");
                        }
                        break;
                    }
                    case Playing: {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayerUi();
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayPauseVisibility(true);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayPauseVisibility(false);
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper != null) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                RecyclerView.Adapter adapter = Audioplayer_1578072823_0a2803c504_8a30674e49.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.seekBar.setProgress(position);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.setCurrentTimeText(TimeFormat.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // An empty text shows "no track". A non-empty text that arrives while stopped
                    // is blanked unless "no track" is showing.
                    if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1578072823_0a2803c504_8a30674e49.this.statusText != null && !Audioplayer_1578072823_0a2803c504_8a30674e49.this.statusText.equals(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audioplayer_1578072823_0a2803c504_8a30674e49.this.getString(R.string.no_track);
                }
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.setTrackTitleText(nowPlayingText);
                return;
            }
            if (!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.setTrackTitleText(errorMessage);
                }
            }
        }
    }
    
    /**
     * Checks each playlist item's cache record against the file on disk and the current playback
     * state, and reports whether any record changed. With caching disabled, no file counts as
     * present. Every cached item then loses its flag and every DOWNLOADED item returns to NONE.
     */
    final class CacheSyncTask 
    extends AsyncTask {
        
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist;
            boolean changed = false;
            if (currentPlaylist != null && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService != null) {
                boolean keepCached = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null) {
                    boolean isServicePlaylist = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.isSameAs(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist());
                    // The current item is taken from the service only when it plays this playlist.
                    // Otherwise the empty item is used.
                    AudioItem currentItem = isServicePlaylist ? Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getCurrentItem() : AudioItem.empty();
                    int size = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.size();
                    changed = false;
                    for (int index = 0; index < size && !this.isCancelled(); ++index) {
                        AudioItem audioItem = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.getItem(index);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.isItemDownloaded(uri)) {
                            CacheItem cacheItem = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getCacheItem(uri);
                            if (cacheItem.cached) {
                                boolean fileExists = false;
                                if (keepCached && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getItemPath(cacheItem.fileName)).exists();
                                }
                                // A cached item whose file is gone, or whose caching is off, loses
                                // its cached flag.
                                if (!fileExists) {
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (keepCached && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    fileExists = new File(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getItemPath(cacheItem.fileName)).exists();
                                }
                                if (fileExists) {
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemFlag(uri, true);
                                } else {
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With automatic download on, queued items that can be cached start
                            // downloading.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.downloadItem(audioItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isServicePlaylist || !isCurrentItem)) {
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the service's current item, the record follows the player: STREAMING
                        // or PLAYING while playing, PAUSED while paused, and no change otherwise.
                        if (!isServicePlaylist || !isCurrentItem) continue;
                        if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isPlaying()) {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemStatus(uri, Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                            changed = true;
                            continue;
                        }
                        if (!Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.isPaused()) continue;
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                        changed = true;
                    }
                } else {
                    // Without the audio service, only file existence is reconciled, and playback
                    // states are left as they are.
                    int size = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.size();
                    changed = false;
                    for (int index = 0; index < size && !this.isCancelled(); ++index) {
                        AudioItem audioItem = Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.getItem(index);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (!Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.isItemDownloaded(uri)) continue;
                        CacheItem cacheItem = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getCacheItem(uri);
                        if (cacheItem.cached) {
                            boolean fileExists = false;
                            if (keepCached && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                fileExists = new File(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getItemPath(cacheItem.fileName)).exists();
                            }
                            if (fileExists) continue;
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemFlag(uri, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                            boolean fileExists = false;
                            if (keepCached && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                fileExists = new File(Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.getItemPath(cacheItem.fileName)).exists();
                            }
                            if (fileExists) {
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemFlag(uri, true);
                            } else {
                                Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            } else if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist != null) {
                AudioCacheService service = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioCacheService;
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        /**
         * The rows are redrawn only when the task finished uncancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && Audioplayer_1578072823_0a2803c504_8a30674e49.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Audioplayer_1578072823_0a2803c504_8a30674e49.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Installs playlists from the manager service. LOADED and EXPANDED both apply the stored
     * modes, reconcile with the service and refresh the list and icons. LOADED also saves the
     * file, while EXPANDED ends the refresh progress. NOT_LOADED falls back to expanding, and an
     * ERROR with status ERROR_EXPANDING hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service against the
                // old playlist. The new one is pushed only if the service had none or was already
                // using this screen's list.
                boolean updateService = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null && (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist() == null || Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist().isSameAs(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1578072823_0a2803c504_8a30674e49.this.getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = Audioplayer_1578072823_0a2803c504_8a30674e49.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist = loadedPlaylist;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.syncServicePlaylist(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.refreshPlaylistList();
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateShuffleIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getShuffleMode());
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateRepeatIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getRepeatMode());
                    // The loaded playlist is written back so the file reflects the stored modes.
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.savePlaylistFile();
                    if (updateService) {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.setPlaylist(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.resumePosition = 0;
                    }
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.updatePlayerUi();
                    if (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null && Audioplayer_1578072823_0a2803c504_8a30674e49.this.isCurrentPlaylistPlaying() && Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getState() == AudioService.PlaybackState.Paused && Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper != null) {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.blinkHelper.start();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService != null && (Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist() == null || Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.getPlaylist().isSameAs(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1578072823_0a2803c504_8a30674e49.this.getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = Audioplayer_1578072823_0a2803c504_8a30674e49.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1578072823_0a2803c504_8a30674e49_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist = expandedPlaylist;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.syncServicePlaylist(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist);
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.refreshPlaylistList();
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateShuffleIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getShuffleMode());
                    Audioplayer_1578072823_0a2803c504_8a30674e49.this.updateRepeatIcon(Audioplayer_1578072823_0a2803c504_8a30674e49.this.getRepeatMode());
                    // There is no save call here, because the expand request carried
                    // SAVE_AFTER_EXPANDING.
                    if (updateService) {
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.setPlaylist(Audioplayer_1578072823_0a2803c504_8a30674e49.this.playlist);
                        Audioplayer_1578072823_0a2803c504_8a30674e49.this.audioService.resumePosition = 0;
                    }
                }
                // Runs even when no expanded playlist was available, so the progress never stays
                // visible.
                Audioplayer_1578072823_0a2803c504_8a30674e49.this.hideRefreshAction();
                return;
            }
            // PLAYLIST_SAVED needs no action. Of the ERROR statuses, only a failed expansion hides
            // the refresh progress.
            if (!"com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev6618.app54804.Audioplayer_1578072823_0a2803c504_8a30674e49.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Audioplayer_1578072823_0a2803c504_8a30674e49.this.hideRefreshAction();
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
    
    /**
     * Both ringtone service results are received and then left without further action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }
}
