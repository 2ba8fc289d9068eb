/*
 * Runs an audio playlist screen: it lists the tracks in a RecyclerView, drives playback through a
 * bound AudioService and tracks downloaded copies through a bound AudioCacheService. The playlist
 * is either built at once from resource arrays or, when expandable, loaded from and saved to a
 * JSON file by a PlaylistManager service whose answers come back as local broadcasts to
 * PlaylistManagerReceiver. Player state returns the same way through AudioServiceReceiver, which
 * keeps the seek bar, time labels, title and play/pause buttons in step, while CacheSyncTask
 * reconciles each item's cache entry after the cache service connects. Both services are bound and
 * the three local receivers registered in onStart, and all are released in onStop. Setting a
 * ringtone, notification or alarm sound passes through write-settings and storage-permission
 * checks before SetRingtoneService is started.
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

public class Audioplayer_1577664945_3df51983e8_225522cc19 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {
    private static boolean defaultEnabled = true;
    /**
     * Shared by all instances; isParentReachable asks it, with the key "material", whether the
     * parent screen can be reached from here.
     */
    private static AndromoActivity.ParentReachabilityChecker parentReachability = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Background for the control bar, taken from onToolbarSwatchReady; it is only replaced when
     * the swatch reports a color other than -1.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even while the title view cannot be found.
     * refreshPlaybackUi and the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with the
     * no_track string, and it is saved and restored under StatusText.
     */
    private String statusText;
    /**
     * Set in onServiceConnected from the binder and dropped only in onDestroy. Binding is
     * asynchronous, so uses check it for null first, directly or through isPlaylistActive.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache connection's onServiceConnected and either onServiceDisconnected or
     * onStop; onStart binds the cache service only while it is false.
     */
    private boolean cacheBound;
    /**
     * Cache service from the binder. Several context-menu actions call it directly when it is set
     * and otherwise send intents that start AudioCacheService instead.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background pass started each time the cache service connects; onStop cancels it and clears
     * the field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track-info dialog view inflated by onCreateDialog for id 2; onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the dialog's scroll view; captured in onSaveInstanceState, reapplied by
     * onPrepareDialog after layout, and reset to 0 whenever new track info is loaded.
     */
    int trackInfoScrollY;
    /**
     * Strings shown by the track-info dialog. Each fetch path overwrites all six; onPrepareDialog
     * hides any section whose string is null or empty, and all of them survive recreation through
     * the saved-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details the progress dialog (id 3) is fetching. onPrepareDialog starts the fetch
     * from it and the result paths clear it. A non-null value is saved as GettingTrackInfo, and
     * onCreate treats a restored one as a fetch in progress.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; cancelled when the progress dialog is cancelled and in onDestroy, and
     * cleared when a result arrives.
     */
    MetadataTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata fetch returned null. hasNewHtml returns false for
     * that uri, so asking for the same stream's info again shows the dialog without fetching.
     * Being volatile, a write is seen by any thread that reads the field afterwards.
     */
    volatile String lastBadHtml;
    /**
     * Whether the track arrays describe a playlist that PlaylistManager expands; decides between
     * file loading and building from resources in onCreate, and gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once both the playlist and the service are ready; consumed by
     * onServiceConnected or refreshPlaylistView.
     */
    private boolean startPlaybackPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts the spinner once the item is there.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment track info is put on screen until the dialog's OK or cancel; saved so a
     * recreated activity still knows the dialog is wanted.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private MediaInfoHolder cacheStatusTracker;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Id from AppIdResolver, resolved once in onCreate while still -1; used to name the app in
     * fallback share text.
     */
    int stationId = -1;
    /**
     * Request code of a sound request waiting on a permission: 1 ringtone, 2 notification, 3
     * alarm, or -1 when none. Kept with pendingItemIndex across the settings page and the
     * permission prompt, and put back to -1 when the flow ends or is cancelled.
     */
    private int permissionRequestCode = -1;
    /**
     * Playlist position of the track the pending permission request is for, or -1 when nothing is
     * pending.
     */
    private int pendingItemIndex = -1;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single Toast reused by showToast so successive messages replace each other.
     */
    private Toast toast = null;
    /**
     * Tint for controls and for indicators that are on; applyColorTheme, called at the end of
     * onCreate, replaces this starting value from the theme or from the toolbar swatch.
     */
    private int activeColor = -536870913;
    /**
     * Tint for indicators that are off; applyColorTheme derives it from activeColor.
     */
    private int inactiveColor = -536870913;
    /**
     * True only while the audio connection is live; cleared on disconnect and when onStop unbinds.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind to the audio service is issued, so onStart and playTrack do not both
     * bind before the first connection arrives; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Switches for the context-menu entries and the share action; with these values all are
     * offered, though the ringtone entry still needs telephony.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Phase of the blink: the runnable shows the label when true, hides it when false, then flips
     * the flag.
     */
    private boolean textVisible = false;
    /**
     * Created with the activity, so its posts run on the main thread; the metadata callbacks post
     * through it before touching dialogs and fields.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at creation.
     */
    private int lastRotation = -1;
    /**
     * Track to start playing automatically, taken from the launching intent's AutoPlayTrack extra;
     * -1 means none. Whichever of onServiceConnected or refreshPlaylistView first has both a
     * playlist and a service consumes it.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Audio service connection. On connect it reconciles the playlist between this screen and the
     * service, then performs any auto-play that was waiting for the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the service rather than the service itself; get()
            // yields it, and the result is null-checked below before use.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1577664945_3df51983e8_225522cc19.this.serviceBound = true;
            // The seek bar, times and buttons are brought up to date as soon as the service is
            // reachable.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.refreshPlaybackUi();
            // A service already paused on this screen's playlist starts the time label blinking,
            // matching what the Paused broadcast does.
            if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null && Audioplayer_1577664945_3df51983e8_225522cc19.this.isPlaylistActive() && Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1577664945_3df51983e8_225522cc19.this.startBlinking();
            }
            // Both sides must exist before their playlists can be reconciled.
            if (Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist != null && Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getPlaylist();
                // If the service has a non-empty playlist that is the same list as this one, this
                // screen adopts the service's instance so both work on one object, and the adapter
                // is switched to it. A different non-empty service playlist is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist.isSameAs(servicePlaylist)) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist = servicePlaylist;
                        // Adopting also resets the service's resume position to 0 and turns
                        // auto-resume off.
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.resumePosition = 0;
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) Audioplayer_1577664945_3df51983e8_225522cc19.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // A service with no playlist, or an empty one, receives this screen's
                    // playlist, again with resume position 0 and auto-resume off.
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.setPlaylist(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.resumePosition = 0;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.setAutoResume(false);
                }
                // A track index from the launching intent wins over the generic start request;
                // both flags are consumed so the play happens only once.
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.autoPlayTrackIndex >= 0) {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playTrack(Audioplayer_1577664945_3df51983e8_225522cc19.this.autoPlayTrackIndex);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.autoPlayTrackIndex = -1;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.startPlaybackPending = false;
                } else if (Audioplayer_1577664945_3df51983e8_225522cc19.this.startPlaybackPending) {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playTrack(0);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.startPlaybackPending = false;
                }
            }
            // The shuffle and repeat indicators are refreshed last, now that the service's modes
            // can serve as a fallback.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService still points at the old service until
            // onDestroy.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.serviceBound = false;
        }
    };
    /**
     * Cache service connection; each connect also starts a new CacheSyncTask for the current
     * playlist.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audioplayer_1577664945_3df51983e8_225522cc19.this.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheBound = true;
            // The active cache file is set, and this screen's own file merged into it, before any
            // download, setItemProgress or lookup is issued through this connection.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.audioCacheService.setActiveFile("audio_cache.dat");
            Audioplayer_1577664945_3df51983e8_225522cc19.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1577664945_3df51983e8_225522cc19_cache.dat");
            // The task reads the playlist and both services through its activity field, so the
            // field is set before execute().
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheSyncTask = new CacheSyncTask();
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheSyncTask.activity = Audioplayer_1577664945_3df51983e8_225522cc19.this;
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The cache status tracker is dropped together with the flag.
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheBound = false;
            Audioplayer_1577664945_3df51983e8_225522cc19.this.cacheStatusTracker = null;
        }
    };
    // Toggles the current time label on and off while playback is paused.
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1577664945_3df51983e8_225522cc19.this.currentTimeView != null) {
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.textVisible) {
                    // INVISIBLE keeps the label's space, so the layout does not jump while
                    // blinking.
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipping after every run makes successive runs alternate between shown and
                // hidden.
                Audioplayer_1577664945_3df51983e8_225522cc19.this.textVisible = !Audioplayer_1577664945_3df51983e8_225522cc19.this.textVisible;
            }
        }
    });
    /**
     * Polls the service once a second while it plays, moving the seek bar and the current-time
     * label.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null) {
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar != null) {
                    int position = Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getCurrentPosition();
                    // A position of -1 from the service is shown as 0:00 instead of being
                    // formatted.
                    if (position != -1) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar.setProgress(position);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.setCurrentTime(TimeFormat.format(position));
                    } else {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar.setProgress(position);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.setCurrentTime("0:00");
                    }
                    // It reschedules itself only while the service is playing, so the loop ends by
                    // itself at pause or stop; refreshPlaybackUi starts it again.
                    if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.isPlaying()) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar.postDelayed(Audioplayer_1577664945_3df51983e8_225522cc19.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text for one item: the title followed by whichever of artist, album and year
     * exist in parentheses, then the uri for remote items; without a title the uri alone is used.
     * For example title Song, artist Band, no album, year 1999 gives "Song (Band, 1999)". The
     * result is always passed through the listening_to string.
     */
    private String buildListeningToText(AudioItem audioItem) {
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
                // Parentheses appear only when at least one detail exists, and details are joined
                // with a comma and a space.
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
                // Remote items get their uri appended after a space so the shared text points at
                // the source.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.uri;
                }
                text = title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Step that runs once write-settings access is confirmed. It remembers the request, then
     * either asks for external-storage write permission, with an explanation first if the system
     * says one is due, or, when already granted, sets the sound at once and clears the pending
     * request. Request codes 1, 2 and 3 map to sound types 1, 2 and 4.
     */
    private void checkStoragePermission(int requestCode, int itemIndex) {
        this.permissionRequestCode = requestCode;
        this.pendingItemIndex = itemIndex;
        // Anything but PERMISSION_GRANTED means the permission still has to be requested.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When an explanation is due, the system prompt appears only after the user confirms
            // the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // Only the positive button goes on to request the permission. The
                            // pending request code is reused so onRequestPermissionsResult can map
                            // it back.
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1577664945_3df51983e8_225522cc19.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode);
                                return;
                            default:
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
                    }
                });
                return;
            }
            // Without an explanation the system prompt is shown directly; the answer arrives in
            // onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Permission already granted: for example request code 3 (alarm) calls setRingtone with
        // type 4.
        switch (requestCode) {
            case 1:
                setRingtone(itemIndex, 1);
                break;
            case 2:
                setRingtone(itemIndex, 2);
                break;
            case 3:
                setRingtone(itemIndex, 4);
                break;
            default:
                break;
        }
        // The request is finished, so both markers go back to -1.
        this.permissionRequestCode = -1;
        this.pendingItemIndex = -1;
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a sound type to its display name: 1 ringtone, 2 notification sound, 4 alarm sound. Any
     * other value, 3 included, throws IllegalArgumentException, so callers must pass a sound type,
     * not a request code.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * Asks PlaylistManager to load this screen's saved playlist file, passing the largest age in
     * milliseconds the file may have. The answer reaches PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.action.LOAD", null, this, Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664945_3df51983e8_225522cc19_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Used when the app may not change system settings. It stores the pending request and shows an
     * explanation; OK opens the system page for this package's write-settings access, and
     * onActivityResult resumes the flow from there. Cancel, any other button, or dismissing the
     * dialog drop the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
        this.permissionRequestCode = requestCode;
        this.pendingItemIndex = itemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        // Request code 50 is the value onActivityResult checks for.
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1577664945_3df51983e8_225522cc19.this.permissionRequestCode = -1;
                Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItemIndex = -1;
            }
        });
    }

    /**
     * Looks the label up lazily and caches it; onStop does not clear this field, so the lookup
     * happens once per activity. If the view cannot be found the call does nothing.
     */
    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Same lazy lookup as setCurrentTime, for the total-time label.
     */
    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Records the text in statusText before touching the view, so it is remembered even when the
     * label cannot be found. Clearing trackTitleView elsewhere forces the next call to look the
     * label up again.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Final step of a live-stream info request. It clears the fetch state at once, then on the
     * main thread closes the progress dialog, fills the dialog fields from the item and the stream
     * metadata, and opens the track-info dialog. Null or empty metadata leaves only the item's
     * title and description.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamMetadata streamMetadata) {
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            // The work is posted to the handler's thread, the main thread, so dialog calls happen
            // there whatever thread delivered the metadata.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.removeDialog(3);
                    String shoutcastText = "";
                    if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTitle = audioItem.title;
                    } else {
                        String separator = System.getProperty("line.separator");
                        // A non-empty song title is placed under the station title after a blank
                        // line; for example "Radio" and "Tune" give Radio, an empty line, then
                        // Tune.
                        if (streamMetadata.getSongTitle().length() > 0) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTitle = audioItem.title + separator + separator + streamMetadata.getSongTitle();
                        } else {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTitle = audioItem.title;
                        }
                        // Builds the stream statistics block, one line each: online or offline
                        // (status 0 means offline), current and unique listeners, peak listeners,
                        // maximum listeners, then bitrate.
                        shoutcastText = (Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(streamMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.currentListeners), Integer.valueOf(streamMetadata.uniqueListeners)) + separator + Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.peakListeners)) + separator + Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.maxListeners)) + separator) + Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.bitrate));
                    }
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are cleared for streams so a previous track's values
                    // do not show.
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoArtist = "";
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoAlbum = "";
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoYear = "";
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoScrollY = 0;
                    // The flag is set before showDialog so onPrepareDialog fills the sections.
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showingTrackInfo = true;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showDialog(2);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.hasNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Tints the shuffle button: the active color for SHUFFLE, and for SEQUENTIAL or any other
     * value the standard shuffle icon in the inactive color.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder playlistOrder) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (playlistOrder) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Sets the order on this screen's playlist and on the service's, shuffling where needed, then
     * updates the indicator, saves the mode under PLAYLIST_MODE and shows the message if one is
     * given.
     */
    private void setShuffleMode(Playlist.PlaylistOrder playlistOrder, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = playlistOrder;
            if (playlistOrder == Playlist.PlaylistOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        // The service playlist may be the very object shuffled above, since onServiceConnected can
        // adopt it. If it already has the same order it is not shuffled again; a separate instance
        // with a different order, or any service playlist when this screen has none, is shuffled
        // on its own.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = playlistOrder;
            if (playlistOrder == Playlist.PlaylistOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playlistOrder);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistOrder.name());
                // The saved mode is what getShuffleMode reads first, so it outranks the playlist's
                // own field on later reads.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the repeat mode: ONE_TRACK switches to the repeat-one icon in the active color;
     * ALL_TRACKS uses the plain repeat icon in the active color; OFF and any other value use the
     * plain icon in the inactive color, so OFF and ALL_TRACKS differ only by tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies the mode to the service and this playlist, refreshes the indicator, saves it under
     * REPEAT_MODE, where getRepeatMode looks first, and shows the message if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; onPrepareDialog uses it to skip
     * fetching for a stream whose previous fetch returned null.
     */
    private boolean hasNewHtml(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file at the path
     * the service gives for it exists on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getItemPath(fileName)).exists();
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; dismissing
     * without a button goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Reuses one Toast and swaps its text, so quick repeated messages replace each other instead
     * of queueing; null or empty messages are ignored.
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

    /**
     * Checks run in order and each failure ends with a long toast: external storage must be
     * mounted, a playlist must exist, the index must be valid, the item must not be a live stream,
     * and type 1 needs telephony. Only then is SetRingtoneService started with the item, the
     * playlist folder and the type.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(itemIndex)) {
                    item = this.playlist.getItem(itemIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone; notification and alarm sounds are
                    // allowed on devices without telephony.
                    if (!hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Plays a track by position. The playlist cursor always moves, but the service is asked to
     * play only when the adapter has an item at that position and a service reference exists; it
     * then receives the playlist and a play intent, and the controls refresh, or a bind is issued
     * when none exists yet.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.resumePosition = 0;
            this.audioService.setAutoResume(false);
            // startService delivers the play action to the service's onStartCommand; TRACK_INDEX
            // tells it which position to play.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi's trackTitleView == null test
            // pass, so the title is replaced by the new now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // The play intent doubles as the bind intent.
                // bindRequested stops onStart from binding a second time.
                bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Rebuilds the playlist from its sources. A seed playlist with the asset path and current
     * shuffle and repeat modes becomes PlaylistManager's current playlist, then an EXPAND request
     * passes the track resource arrays and the file name and asks for a save after expanding. The
     * refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.assetPath = "Audioplayer_1577664945_3df51983e8_225522cc19/playlist_5";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.order = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();
        Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664945_3df51983e8_225522cc19_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Binds the playlist to the list: the first call creates the adapter, later calls swap its
     * playlist. It then restores the saved scroll position and, when both a playlist and a service
     * exist, handles a pending auto-play.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1577664945_3df51983e8_225522cc19));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on a different
                // playlist; a service paused on this same list keeps its place. By precedence the
                // test reads isStopped() || (isPaused() && !samePlaylist).
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(this.autoPlayTrackIndex);
                }
                // The index is consumed even when nothing was played, so a later refresh does not
                // start it.
                this.autoPlayTrackIndex = -1;
            } else {
                // No auto-play index and no pending start: nothing more to do.
                if (!this.startPlaybackPending) {
                    return;
                }
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached only after one of the two requests was handled.
            this.startPlaybackPending = false;
        }
    }

    /**
     * Preferences file holding the repeat and shuffle modes, separate from the per-activity file
     * used for the list position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. Enum.valueOf throws if the stored string names no
     * constant, so only RepeatMode names may be written there. Returns null only when the
     * preferences object is null.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Same as loadSavedRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    private Playlist.PlaylistOrder loadSavedShuffleMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null ? Playlist.PlaylistOrder.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the listIndex stored by saveListPosition, or to the top when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's player state and current track when
     * a playlist exists. findFirstCompletelyVisibleItemPosition returns -1 when no row is fully
     * visible, and that is stored as 0.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisiblePosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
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
     * Zeros the seek bar and time label, looking the seek bar up again if onStop cleared it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True when a service and a playlist exist and the service works on the same list. Most
     * playback updates and broadcasts are gated on it, so a service busy with a different playlist
     * leaves this screen's controls idle.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starting and stopping go through BlinkController, whose runnable toggles the current-time
     * label.
     */
    private void startBlinking() {
        if (this.blinkHelper != null) {
            this.blinkHelper.start();
        }
    }

    /**
     * Storage counts as available only in the mounted state; read-only and every other state fail.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as the spinner. If the menu is not built yet,
     * startProgressWhenReady is set so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        boolean pending = true;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        }
        this.startProgressWhenReady = pending;
    }

    /**
     * Also cancels a deferred start, so a spinner asked for before the menu existed does not
     * appear after the work is done.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Rebuilds the playback controls from the service. With this playlist active it enables
     * seeking and, once the player is prepared, sets the range, title and times and starts the
     * progress poll. Otherwise it disables and zeroes everything, shows no_track, stops blinking
     * and redraws the list.
     */
    private void refreshPlaybackUi() {
        // The seek bar is fetched again on every call because onStop clears the field.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isPlaylistActive()) {
                this.seekBar.setEnabled(true);
                // Before preparation no duration or position is read; the bar just sits at 0.
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when the label is not cached, no text has been
                    // set, or it still shows no_track, so a title already set by a broadcast is
                    // kept.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    String positionText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormat.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTime(positionText);
                    int duration = this.audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        // Starts the once-a-second poll; progressUpdater keeps it going while
                        // playing.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Drags move the player only while this playlist is active, but the label follows
                // the thumb either way. Changes made in code arrive with fromUser false and are
                // ignored, so progress updates never cause seeks.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null) {
                            if (Audioplayer_1577664945_3df51983e8_225522cc19.this.isPlaylistActive()) {
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // The adapter is told to redraw so its rows match the idle player.
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes this playlist PlaylistManager's current playlist and asks it to write this screen's
     * JSON file; the PLAYLIST_SAVED answer causes no action in PlaylistManagerReceiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.action.SAVE", null, this, Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577664945_3df51983e8_225522cc19_playlist.json");
        Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Reads both modes through the getters, so saved preferences win over playlist or service
     * values.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Forces the label back to visible, because stopping may happen mid-blink while it is
     * hidden.
     */
    private void stopBlinking() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pause button is shown only when playing and this playlist is active. The two buttons are
     * always opposite.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // showPause stays false unless the caller says playing and this playlist is the service's.
        boolean showPause = false;
        if (playing && isPlaylistActive()) {
            showPause = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Row taps arrive here with the adapter position; a negative one means no valid row and is
     * ignored. Otherwise the track plays and an Audio Play event is logged under this screen's
     * name.
     */
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577664945_3df51983e8_225522cc19");
    }

    /**
     * Builds the long-press menu for one row. Each entry's item id is the row position and its
     * group id names the action: 6 info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share.
     * onContextItemSelected recovers the track from the id.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when an item exists at the position.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Screen title reported to analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1577664945_3df51983e8_225522cc19_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Repeat mode from preferences first; the playlist, then the service, then OFF are consulted
     * only when the preferences object is unavailable, since loadSavedRepeatMode otherwise never
     * returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
     * Shuffle order with the same precedence as getRepeatMode, ending at SEQUENTIAL.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder playlistOrder = loadSavedShuffleMode();
        if (playlistOrder == null) {
            if (this.playlist != null) {
                playlistOrder = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                playlistOrder = this.audioService.getShuffleMode();
            } else {
                playlistOrder = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return playlistOrder;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Return from the system write-settings page. If access is now granted and a request is still
     * pending, the flow continues to the storage-permission step; if access is still refused, the
     * pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.permissionRequestCode != -1 && this.pendingItemIndex != -1) {
                    checkStoragePermission(this.permissionRequestCode, this.pendingItemIndex);
                }
            } else {
                this.permissionRequestCode = -1;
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
     * Handles the control bar. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; shuffle
     * toggles between SEQUENTIAL and SHUFFLE. Next and previous go to the service when this
     * playlist is active and otherwise just move the local cursor. Play, pause and stop are sent
     * only when a service reference exists.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                // Anything other than SEQUENTIAL counts as on, so the next tap turns shuffle off.
                case R.id.indicator_shuffle:
                    if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                        setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.next:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    // Without an active service only the playlist cursor moves;
                    // notifyDataSetChanged lets the rows show the new current track.
                    if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.play:
                    if (this.audioService != null) {
                        // Play hands the service this playlist and starts at its current index, or
                        // 0 without a playlist; PLAYER_TYPE 0 is the same value onStart uses when
                        // binding.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.resumePosition = 0;
                        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1577664945_3df51983e8_225522cc19");
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs the action chosen in a row's context menu. The item id is the row position and the
     * group id selects the action: 1 to 3 set a sound through the permission chain, 4 shares, 6
     * shows info, and 11 to 19 handle downloads, playback and cached files. An item id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                // The sound groups first make sure the app may write system settings: if it can,
                // the storage check runs; if not, the settings dialog starts a chain that resumes
                // in onActivityResult. For example, choosing alarm on row 5 with both permissions
                // already granted ends in setRingtone(5, 4).
                case 1:
                    if (this.ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    return true;
                case 2:
                    if (this.notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    return true;
                case 3:
                    if (this.alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    return true;
                // Shares a text/plain SEND intent built from the row's item; a missing playlist or
                // item shows an error toast and nothing is sent.
                case 4:
                    if (this.shareMenuEnabled) {
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                String shareText = buildListeningToText(item);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AppIdResolver.getAppName(this, this.stationId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                case 5:
                default:
                    return super.onContextItemSelected(menuItem);
                // Remembers the item and opens the progress dialog; onPrepareDialog for id 3
                // starts the fetch from pendingItem.
                case 6:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            this.pendingItem = item;
                            showDialog(3);
                        }
                    }
                    return true;
                // Download, then play. Only cacheable items that are not live streams qualify. A
                // play intent for AudioService is wrapped in a PendingIntent, together with a
                // second PendingIntent that reloads this screen's playlist file, and handed to the
                // download with autoplay on.
                case 11:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                            // Each PendingIntent gets its own code from RequestCodeSource;
                            // PendingIntents with equal intents and the same request code would
                            // otherwise be treated as one.
                            int requestCode = RequestCodeSource.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = item.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.createLoadIntent(this, "Audioplayer_1577664945_3df51983e8_225522cc19_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // With the cache service bound the download is requested directly;
                                // otherwise a DOWNLOAD intent starts AudioCacheService with the
                                // uri, autoplay on and the play PendingIntent.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(item.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1577664945_3df51983e8_225522cc19");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return true;
                // Download only, under the same cacheable and not-live rule, with autoplay off
                // when the service has to be started by intent.
                case 12:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadItem(item.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    return true;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.uri);
                        }
                    }
                    return true;
                // Both groups simply play the row and log a Play event.
                case 14:
                case 15:
                    playTrack(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1577664945_3df51983e8_225522cc19");
                    return true;
                // Pause here and stop in group 17 act only when this playlist is the service's and
                // the row is its current track; resume position is set to 0 and auto-resume turned
                // off before the action is sent.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.resumePosition = 0;
                        this.audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.resumePosition = 0;
                        this.audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                // Resets a track's progress. For the current track of the active playlist the
                // player seeks to 0 and the stored progress is zeroed if the cache service is
                // bound; for any other row only the stored progress is zeroed, which needs the
                // cache service. The list redraws only if something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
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
                    return true;
                // Deletes the row's cached file, directly or by a DELETE intent when the cache
                // service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the screen: control-bar listeners, the list, restored state, the launching intent's
     * auto-play index, then the playlist, either built at once or requested from PlaylistManager.
     * Binding the services and registering receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // The music controls are inflated from a ViewStub. Setting the inflated id to NO_ID keeps
        // the stub's own id, so findViewById(R.id.music_controls) still finds the bar later. If
        // inflation gives nothing, the stub is hidden.
        super.onCreate(bundle);
        // Local broadcasts stay inside this app's process; all three receivers in onStart register
        // through this manager.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1577664945_3df51983e8_225522cc19_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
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
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so it can skip a relayout.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved only once per instance.
        if (this.stationId == -1) {
            this.stationId = AppIdResolver.getAppId(this);
        }
        boolean gettingTrackInfo = false;
        // Restores the state written by onSaveInstanceState; the keys must match exactly,
        // LastBad7Html included.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a metadata fetch was running when the previous instance
            // went away.
            if (this.pendingItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The restored title is shown at once, before any service broadcast arrives.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a row to start; refreshPlaylistView or onServiceConnected plays
            // it once playlist and service are both ready.
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Any earlier request to start from track 0 is cleared on creation.
        this.startPlaybackPending = false;
        // When the manager is not loading, an expandable playlist is loaded from the saved file,
        // ignoring its age when a track-info dialog is being restored. A fixed playlist is built
        // directly from resources. While it loads, only the refresh flags and the spinner are
        // restored.
        if (!Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.isLoading(this)) {
            // Expandability is decided from the track type and file arrays.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_types, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                if (this.showingTrackInfo || gettingTrackInfo) {
                    loadPlaylist(0L);
                } else {
                    // Normal case: a saved file up to 86,400,000 ms, one day, old is acceptable.
                    loadPlaylist(86400000L);
                }
            } else {
                // A fixed playlist is built synchronously here with the saved modes, so the list
                // can be shown without waiting for a broadcast.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.assetPath = "Audioplayer_1577664945_3df51983e8_225522cc19/playlist_5";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_files, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_titles, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_descriptions, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.order = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // With saved state the restored flags stand; on a fresh start they are recomputed. The
            // playlist itself arrives later through PlaylistManagerReceiver.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_types, R.array.Audioplayer_1577664945_3df51983e8_225522cc19_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // If the running job is an expansion, the spinner is shown again, deferred until the
            // menu exists if need be.
            if (Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys control playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Content ad placement; loaded again in onDelayedAdLoad.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 means no swatch color yet: tints come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyColorTheme(-1);
    }

    /**
     * Creates the two managed dialogs: id 2, the track-info dialog, and id 3, an indeterminate
     * progress dialog shown while info loads. Their content is filled in onPrepareDialog, which
     * runs before each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState need it.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK or cancel clears showingTrackInfo, so onPrepareDialog stops filling
                        // the sections and onSaveInstanceState stops saving the scroll position.
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and removes the dialog
                // so the next showDialog(3) builds it afresh; with no task running, cancel only
                // closes it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTask != null) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTask.cancel(true);
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTask = null;
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItem = null;
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.removeDialog(3);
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
     * Builds the options menu. The share action is pinned to the bar when enabled; the refresh
     * item is kept only when needRefreshAction is set, and its reference is stored for the
     * spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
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
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed starts now.
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * The ad is loaded again when the base class signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops the blink, cancels any metadata fetch and drops the pending item and service reference
     * before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        this.blinkHelper.stop();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles options-menu picks; a pick not handled here falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // Refresh saves the scroll position first, then asks PlaylistManager to rebuild the
            // playlist.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577664945_3df51983e8_225522cc19");
                break;
            // Repeat choices need a playlist; without one they go to the superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            // Share text comes from the player when it is prepared, otherwise from the playlist's
            // current item; remote items add their uri. If nothing applies, a listening_to text
            // naming the app is used.
            case R.id.share:
                String shareText = "";
                if (this.audioService == null || !this.audioService.isPrepared()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        shareText = buildListeningToText(this.playlist.getCurrentItem());
                    }
                } else {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    // The service's no_track text is never shared.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppIdResolver.getAppName(this, this.stationId));
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is saved whenever the screen loses focus, so restoreListPosition can
     * return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills a managed dialog before it is shown. For id 2 it writes the stored track-info strings
     * into the view. For id 3 it starts the fetch for pendingItem: stream metadata for live
     * streams, asset metadata for assets, local metadata otherwise; each result closes the
     * progress dialog and shows dialog 2 on the main thread.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while showingTrackInfo is set and the view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title falls back to track_has_no_title instead of hiding the
                    // section.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream-statistics and description sections share one rule:
                // heading, divider line and text are all shown when the string is non-empty and
                // all set to GONE otherwise, so no empty heading remains.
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
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout, once the new text's
                            // height is known.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoScrollY);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            return;
        }
        // Progress dialog: choose the fetch for the pending item.
        if (id == 3) {
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // A stream whose last fetch returned null skips fetching and shows the dialog
                    // with empty metadata.
                    if (hasNewHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamMetadataTask.Listener metadataListener = new StreamMetadataTask.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                // A null result records the uri as failed and still shows the
                                // dialog with the item's own title and description.
                                if (metadata == null) {
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.lastBadHtml = audioItem.uri;
                                }
                                Audioplayer_1577664945_3df51983e8_225522cc19.this.showTrackInfo(audioItem, metadata);
                            }
                        };
                        StreamMetadataTask streamMetadataTask = new StreamMetadataTask(metadataListener);
                        // The task is stored so cancelling the progress dialog or destroying the
                        // activity can cancel it.
                        this.trackInfoTask = streamMetadataTask;
                        streamMetadataTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, StreamMetadata.empty());
                    return;
                }
                this.pendingItem = audioItem;
                // Shared by the asset and local fetches. It clears the fetch state, then on the
                // main thread closes the progress dialog and loads title, album, artist and year
                // from the result, clearing stream statistics and description.
                TrackInfoListener trackInfoListener = new TrackInfoListener() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTask = null;
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.pendingItem = null;
                        if (Audioplayer_1577664945_3df51983e8_225522cc19.this.handler != null) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.removeDialog(3);
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showingTrackInfo = true;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTitle = info.title;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoAlbum = info.album;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoArtist = info.artist;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoYear = info.year;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoShoutcast = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoDescription = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoScrollY = 0;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Asset paths are relative to the playlist's folder when one is set:
                        // folder music and uri a.mp3 give music/a.mp3; an empty or null folder
                        // uses the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.removeDialog(3);
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showingTrackInfo = true;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoTitle = audioItem.title;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoAlbum = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoArtist = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoYear = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoShoutcast = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoDescription = "";
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.trackInfoScrollY = 0;
                                    Audioplayer_1577664945_3df51983e8_225522cc19.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are neither live streams nor assets are read by uri.
                LocalInfoTask localInfoTask = new LocalInfoTask(trackInfoListener);
                this.trackInfoTask = localInfoTask;
                localInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so the progress dialog is removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries matching the current shuffle order and repeat mode, read through
     * the getters so saved preferences decide.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedRepeatItem = repeatSubMenu.findItem(checkedId);
                if (checkedRepeatItem != null) {
                    checkedRepeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Answer to the storage-permission prompt. Request codes 1, 2 and 3 set type 1, 2 or 4 for
     * pendingItemIndex when the first result is granted; denial or an empty result does nothing.
     * Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array means the request
                // was interrupted and is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingItemIndex, 1);
                    break;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingItemIndex, 2);
                    break;
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingItemIndex, 4);
                    break;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request ends here whatever the outcome.
        this.permissionRequestCode = -1;
        this.pendingItemIndex = -1;
    }

    /**
     * Coming back to a stopped screen refreshes an expandable playlist: status EXPANDED expands it
     * again, status SAVED reloads the file if it is no older than one day, and other statuses
     * leave it as is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    /**
     * Marks that the activity is being kept across a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate restores: the pending fetch item, the failed stream uri, the dialog
     * state and strings, the scroll position, the spinner and refresh flags, expandability and the
     * title.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll position is read from the dialog only while it is shown; otherwise no
        // TrackInfoScrollY is written and onCreate falls back to 0.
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
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Connects on every start: binds the audio and cache services if not bound, registers the
     * three local receivers if not registered, then refreshes the controls. onStop undoes each
     * step.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START action with PLAYER_TYPE 0 is the bind intent; BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Player broadcasts: state, now-playing text, position, track changes and errors.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        // Result broadcasts from SetRingtoneService.
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        // Results of the load, save and expand requests sent to PlaylistManager.
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        // The controls are refreshed now, and again by onServiceConnected once the bind completes.
        refreshPlaybackUi();
    }

    /**
     * Mirrors onStart. Saves an expandable playlist, stops the sync task, unbinds both services,
     * unregisters all receivers and drops cached views so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written out before the activity stops, unless a save is
        // already running, so it can be reloaded later.
        if (this.playlistExpandable && !Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // The sync task is cancelled before the cache service is unbound; a new one starts on the
        // next connection.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Clearing bindRequested too lets the next onStart bind again.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.audioCacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Applies toolbar swatch colors: a background other than -1 colors the control bar, and the
     * text color, or -1 for the theme, retints the controls.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controlsBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsBar != null) {
                controlsBar.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColorTheme(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets activeColor from the argument, or from the toolbar theme's text color when it is -1,
     * derives inactiveColor through the theme's secondary color, and tints the controls. Play,
     * pause, previous, next, title and times get the active color; shuffle and repeat get the
     * inactive one until their indicators are updated.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                this.activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            this.activeColor = color;
        }
        // Without a toolbar theme inactiveColor stays equal to activeColor.
        this.inactiveColor = this.activeColor;
        int themeResId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), this.activeColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.activeColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(this.activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.activeColor);
        }
    }

    /**
     * Gives a freshly loaded or expanded playlist to the service. A service without a playlist
     * just receives it. If the service's playlist is equal to this screen's, the new one takes the
     * service's player state and replaces it; if it is neither equal nor the same list, the
     * service is left untouched; if it is the same list, the cursor is first matched to the
     * playing track.
     */
    private void assignPlaylistToService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Must run before isEqualTo() and isSameAs() compare the two playlists.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is playing selected in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only if the item there is the one being
                    // played. Otherwise the playing item is looked up in the new playlist, first
                    // with indexOf and then by its uri. Example: the service plays a track at
                    // index 2 that reloading moved to 4; the lookup gives 4 and the new playlist's
                    // current index becomes 4.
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
                    // A lookup that found nothing, -1, leaves the new playlist's cursor as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.resumePosition = 0;
        }
    }

    /**
     * Settings.System.canWrite exists from Android M on; earlier versions have no such runtime
     * check, so writing is treated as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
     * Handles PlaylistManager results. LOADED and EXPANDED install the manager's current playlist
     * with the saved modes, reconcile it with the service and redraw; LOADED also saves it and
     * refreshes the controls, EXPANDED stops the spinner. NOT_LOADED falls back to expanding, and
     * an ERROR with status ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean assignToService = true;
            if (loaded) {
                // Decided before this.playlist is replaced: the service gets the new list again
                // below only if it exists and either has no playlist or works on the old one.
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService == null || Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getPlaylist() != null && !Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getPlaylist().isSameAs(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1577664945_3df51983e8_225522cc19.this.getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = Audioplayer_1577664945_3df51983e8_225522cc19.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist = loadedPlaylist;
                    // The saved modes override whatever the loaded file held.
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist.shuffleMode = playlistOrder;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.assignPlaylistToService(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.refreshPlaylistView();
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.updateModeIndicators();
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.savePlaylist();
                    if (assignToService) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.setPlaylist(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.resumePosition = 0;
                    }
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.refreshPlaybackUi();
                    // As in onServiceConnected, a service paused on this playlist starts the
                    // blink.
                    if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null && Audioplayer_1577664945_3df51983e8_225522cc19.this.isPlaylistActive() && Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.startBlinking();
                    }
                }
                return;
            }
            // No usable saved file: the playlist is expanded from its sources instead.
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1577664945_3df51983e8_225522cc19.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService == null || Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getPlaylist() != null && !Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getPlaylist().isSameAs(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1577664945_3df51983e8_225522cc19.this.getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = Audioplayer_1577664945_3df51983e8_225522cc19.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1577664945_3df51983e8_225522cc19_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist = expandedPlaylist;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist.shuffleMode = playlistOrder;
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.assignPlaylistToService(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.refreshPlaylistView();
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.updateModeIndicators();
                    if (assignToService) {
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.setPlaylist(Audioplayer_1577664945_3df51983e8_225522cc19.this.playlist);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.resumePosition = 0;
                    }
                }
                // The spinner stops even when the manager had no playlist to give.
                Audioplayer_1577664945_3df51983e8_225522cc19.this.stopRefreshAnimation();
                return;
            }
            // A save result needs no action; only an ERROR with a STATUS extra is examined, and
            // valueOf requires that extra to name a PlaylistStatus constant.
            if (!"com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev6618.app54804.Audioplayer_1577664945_3df51983e8_225522cc19.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.stopRefreshAnimation();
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
     * Applies player broadcasts to the controls, but only while this playlist is the one the
     * service works on; everything else is dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1577664945_3df51983e8_225522cc19.this.isPlaylistActive()) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name; valueOf throws on null or unknown
                // text.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing: show the new title, the pause button and a zeroed position, and
                    // stop any blink.
                    case Preparing:
                        if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.setTrackTitle(Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.updatePlayPauseButtons(true);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.stopBlinking();
                        if (Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar != null) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.setCurrentTime("0:00");
                        break;
                    // Stopped: zero the progress, show play, stop blinking and blank the title
                    // unless it already reads no_track.
                    case Stopped:
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.resetProgress();
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.updatePlayPauseButtons(false);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.stopBlinking();
                        if (Audioplayer_1577664945_3df51983e8_225522cc19.this.statusText != null && !Audioplayer_1577664945_3df51983e8_225522cc19.this.statusText.equals(Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.no_track))) {
                            Audioplayer_1577664945_3df51983e8_225522cc19.this.setTrackTitle("");
                        }
                        break;
                    // Playing: a full refresh picks up the new duration and restarts the
                    // once-a-second poll.
                    case Playing:
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.refreshPlaybackUi();
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.updatePlayPauseButtons(true);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.stopBlinking();
                        break;
                    // Paused: show play and start blinking the time label.
                    case Paused:
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.updatePlayPauseButtons(false);
                        Audioplayer_1577664945_3df51983e8_225522cc19.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list.
                RecyclerView.Adapter adapter = Audioplayer_1577664945_3df51983e8_225522cc19.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Seeks reported by the service move the bar and label; a missing SEEK_POSITION counts
            // as 0.
            if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.seekBar.setProgress(position);
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.setCurrentTime(TimeFormat.format(position));
                }
                return;
            }
            // Empty or missing text becomes no_track. Non-empty text that arrives while the player
            // is stopped becomes blank, unless the stored title is null or already no_track.
            if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService != null && Audioplayer_1577664945_3df51983e8_225522cc19.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1577664945_3df51983e8_225522cc19.this.statusText != null && !Audioplayer_1577664945_3df51983e8_225522cc19.this.statusText.equals(Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audioplayer_1577664945_3df51983e8_225522cc19.this.getString(R.string.no_track);
                }
                Audioplayer_1577664945_3df51983e8_225522cc19.this.setTrackTitle(nowPlayingText);
                return;
            }
            // Only ERROR changes anything here: its message, when present, replaces the title.
            if (!"com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1577664945_3df51983e8_225522cc19.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owning activity, set before execute(); every step reads the playlist and both services
         * through it.
         */
        Audioplayer_1577664945_3df51983e8_225522cc19 activity;

        /**
         * Walks the playlist and returns whether any cache entry changed. With the player
         * available it also updates the current track's entry; without it only the cached flag is
         * checked against the files.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // A cached flag survives only when caching is enabled and the file exists, so with
                // caching off every flagged entry loses its flag; auto-download decides whether
                // queued items are started.
                boolean storageAvailable = CacheSettings.isCacheEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // AudioItem.empty() is used when this playlist is inactive; since isCurrent is
                    // only read together with playlistActive, no row counts as current then.
                    AudioItem currentItem = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // isCancelled is checked on each step, so onStop's cancel ends the loop
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Only items with an existing cache entry have their flag and state
                            // reconciled.
                            if (activity.audioCacheService.isItemCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Example: an entry flagged cached whose file was deleted loses
                                // the flag and marks the pass changed, so the list redraws
                                // afterwards.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // status comes from the entry read above, before this pass changed
                                // it. Queued items start downloading only when auto-download is on
                                // and the item is cacheable and not live.
                                if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playlistActive || !isCurrent)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's entry follows the player even without a cache
                            // entry: STREAMING or PLAYING while playing, PAUSED while paused; any
                            // other state leaves it as is and moves on.
                            if (playlistActive && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player only the cached flag is reconciled, by the same rules as
                    // above; items that need no change are skipped without marking the pass
                    // changed.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isItemCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list when the pass changed something, unless it was cancelled or the list is
         * gone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
