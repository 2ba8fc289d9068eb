/*
 * Shows a screen that lists the tracks of one playlist in a RecyclerView, with play, pause,
 * previous, next, shuffle and repeat controls. Playback runs in AudioService and cached copies are
 * handled by AudioCacheService; the activity binds both in onStart and unbinds them in onStop. The
 * playlist is built from resource arrays, either directly or through the PlaylistManager service,
 * which loads, expands and saves it and reports back through local broadcasts that
 * PlaylistManagerReceiver turns into a merged list handed to the player. Shuffle and repeat modes
 * persist in shared preferences, and the field playlist is often the same object the service
 * plays, so changes to it reach playback. A per-track context menu sets ringtones after a
 * write-settings and storage permission flow, shares text, shows a track-info dialog fed by
 * background metadata tasks, and drives cache downloads.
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
 * The activity serves as the click listener for the control buttons and as both track listeners of
 * AudioListAdapter; refreshList passes this instance for both when it creates the adapter, so taps
 * and long presses on rows come back to onTrackClick and onCreateTrackMenu here.
 */
public class Audioplayer_1577584407_7405c0fcf4_29f8c60bbb extends AndromoActivity
        implements View.OnClickListener,
        AudioListAdapter.OnTrackClickListener,
        AudioListAdapter.OnTrackMenuListener {

    /**
     * -1 means not resolved yet; onCreate fills it from AppIdResolver, and the share paths use it
     * to get the app name when they have no track text.
     */
    int appId = -1;

    /**
     * Root view of the track-info dialog (id 2), kept from onCreateDialog so onPrepareDialog can
     * fill its fields and onSaveInstanceState can read the scroll offset.
     */
    View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState only while
     * that dialog is showing and reapplied after layout in onPrepareDialog when a description is
     * present.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the contents of the track-info dialog as written by
     * populateTrackInfo; they are saved and restored with the instance state so the dialog can be
     * filled again after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose metadata is being fetched while the progress dialog (id 3) is up; it is restored
     * from saved state, and a non-null value there makes onCreate load the playlist with a maximum
     * age of 0.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running metadata task; the progress dialog's cancel listener and onDestroy cancel it,
     * and showTrackInfo clears it once results are ready.
     */
    MetadataTask metadataTask;
    /**
     * Compared by isNewBadHtml against a track's uri to choose between fetching stream metadata
     * and showing empty metadata; it is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * pendingType and pendingIndex remember a ringtone request that waits for a permission; type
     * 1, 2 and 3 mean ringtone, notification sound and alarm sound, index is the track, and -1 in
     * both means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * True when the track resources have to be expanded through PlaylistManager; it decides
     * whether onCreate loads or builds the list, whether onStop saves it and whether onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the list and the player are available; onServiceConnected
     * and refreshList consume it and reset it to false.
     */
    private boolean autoPlayFirstTrack;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh item's action view is expanded to show progress; it is null until
     * onCreateOptionsMenu runs or when the menu has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the menu existed, so onCreateOptionsMenu can start it
     * as soon as refreshMenuItem is found; it survives recreation through the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh action; true only for expandable playlists, set
     * in onCreate and restored from saved state.
     */
    private boolean needRefreshAction;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int toolbarColor;
    /**
     * activeColor and inactiveColor keep their initial values only until applyColors replaces them
     * from the seed or the toolbar theme.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * True while the track-info dialog is meant to be visible; showTrackInfo sets it and the
     * dialog's OK button and cancel listener clear it.
     */
    boolean showingTrackInfo;
    /**
     * playerBound and playerBindPending keep onStart and playTrack from binding the player twice:
     * pending is set before bindService, bound is set in onServiceConnected, and onStop clears
     * both after unbinding.
     */
    private boolean playerBound = false;
    private boolean playerBindPending = false;
    /**
     * These flags gate which context-menu entries onCreateTrackMenu adds and whether
     * onContextItemSelected acts on them; showShareAction decides whether the share action stays
     * in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Visibility phase of the current-time label used by the blink runnable while playback is
     * paused.
     */
    private boolean blinkOn = false;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; updatePlayerUi
     * and AudioServiceReceiver compare it with the no_track string to decide whether to overwrite
     * the title.
     */
    private String statusText;
    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity; showTrackInfo and onPrepareDialog use it to show dialogs.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; it takes
     * precedence over autoPlayFirstTrack and is consumed once.
     */
    private int autoPlayIndex = -1;
    /**
     * The list shown on screen; after onServiceConnected finds the service playing an equal list,
     * this field points to the service's own instance, so index and mode changes made here affect
     * playback.
     */
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean audioCacheBound;
    /**
     * Cleared when the cache service disconnects.
     */
    private MediaInfoHolder mediaInfo;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * One checker shared by every instance of this activity, used by isParentReachable.
     */
    private static AndromoActivity.ParentReachabilityChecker parentReachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

    private static boolean enabled = true;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Background pass started each time the cache service connects; onStop cancels it and drops
     * the reference.
     */
    private CacheSyncTask cacheSyncTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * Binding to the player either hands it this screen's playlist or adopts the list it is
     * already playing, then runs any pending auto-play and refreshes the controls.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The service comes out of the binder's reference, which the following checks allow to
            // be null.
            audioService = (AudioService) ((ServiceBinder) arg1).serviceRef.get();
            playerBound = true;
            updatePlayerUi();

            // A track left paused on this same list makes the time label blink as soon as the
            // screen reconnects.
            if (audioService != null && isActivePlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();

                // A player without a list gets this one with a reset resume position; a player
                // already on an equal list is kept, and its instance replaces ours so adapter and
                // service share one object. A player on a different list is left alone.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSameAs(serviceList)) {
                    playlist = serviceList;
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);

                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                // An index from the intent wins over the play-first-track request; both flags are
                // cleared after use so a later reconnect does not restart playback.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayFirstTrack = false;
                } else if (autoPlayFirstTrack) {
                    playTrack(0);
                    autoPlayFirstTrack = false;
                }
            }

            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerBound = false;
        }
    };

    /**
     * Binding to the cache service points it at the shared cache file, merges this screen's cache
     * file into it, and starts a CacheSyncTask to reconcile row states with files on disk.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).serviceRef.get();
            audioCacheBound = true;
            // The shared cache file is set and this screen's own cache file merged into it as soon
            // as the connection exists, before any cache call is made from the menus.
            audioCacheService.setActiveFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_cache.dat");

            // A new task is created per connection with a back-reference to this activity, which
            // it reads for playlist and both services.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag and mediaInfo are reset; audioCacheService keeps its last
            // reference.
            audioCacheBound = false;
            mediaInfo = null;
        }
    };

    /**
     * Each run flips the current-time label: starting from blinkOn false, the first run hides it
     * and sets blinkOn true, the next shows it again, and so on while the controller repeats the
     * runnable.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Polls the player once a second while it is playing; because the runnable reschedules itself
     * only when isPlaying is true, pausing or stopping ends the loop until updatePlayerUi posts it
     * again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int p = audioService.getCurrentPosition();

                    // A position of -1 is passed to the seek bar as is, while the label shows 0:00
                    // instead of a formatted negative time.
                    if (p != -1) {
                        seekBar.setProgress(p);
                        setCurrentTime(TimeFormat.format(p));
                    } else {
                        seekBar.setProgress(p);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds share text as the title plus album, artist and year in parentheses, joined by commas
     * and skipping blanks, then the uri for remote items. Example: title Song, no album, artist
     * Band, year 1999 gives Song (Band, 1999). Without a title, the uri alone is used. The result
     * always passes through the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";

        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                title = trackTitle;

                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;

                if (album != null && album.length() > 0)
                    hasAlbum = true;

                if (artist != null && artist.length() > 0)
                    hasArtist = true;

                if (year != null && year.length() > 0)
                    hasYear = true;

                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";

                    if (hasAlbum) {
                        title += album;

                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        title += year;
                    }

                    title += ")";
                }

                if (item.isRemote()) {
                    boolean hasTitle = title.length() > 0;

                    if (hasTitle) {
                        title += " ";
                    }

                    title += item.uri;
                }
            } else {
                String url = item.uri;

                if (url != null && url.length() > 0) {
                    title = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Runs a ringtone request once external-storage write access is granted, asking for it first
     * if needed; the type doubles as the permission request code, which is why
     * onRequestPermissionsResult switches on 1, 2 and 3.
     */
    private void setRingtoneWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // only if the user accepts.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request write external storage permission
                                ActivityCompat.requestPermissions(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // fall through
                            default:
                                // Declining the explanation drops the pending request so
                                // onActivityResult or a later result cannot replay it.
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), listener,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Type 1, 2 and 3 map to the ringtone, notification and alarm kinds of
            // RingtoneManager; any other type does nothing.
            switch (type) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // The request has been handled directly, so nothing is left pending.
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks PlaylistManager to load the saved json playlist, passing maxAgeMillis as its maximum
     * age; onCreate passes 0 when track info is being restored and 86400000, one day, otherwise.
     * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent managerIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.LOAD", null, this, Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.class);
        String filename = "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_playlist.json";

        managerIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", filename);
        managerIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(managerIntent);
    }

    /**
     * Resolves the entry's path through the cache service and checks that the file exists on disk;
     * it returns false when the service is not connected or the input is null or empty.
     */
    private boolean isCachedFile(String pathOrUri) {
        return audioCacheService != null && pathOrUri != null && pathOrUri.length() > 0 ? new File(audioCacheService.getItemPath(pathOrUri)).exists() : false;
    }

    /**
     * True for a non-null string that differs from lastBadHtml; null input gives false.
     */
    private boolean isNewBadHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * Sends the user to the system write-settings screen for this package after an explanation;
     * the result comes back to onActivityResult with request code 50, which resumes the pending
     * ringtone request through setRingtoneWithPermission.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        // Explain why the write settings access is needed before opening the system settings.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // request write settings permission
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // fall through
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), listener,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    // Hands a freshly loaded playlist to the service, keeping the track it is currently on.
    private void mergePlaylist(Playlist freshList) {
        // Needs a connected player; without one the fresh list only lives in the activity until
        // onServiceConnected hands it over.
        if (audioService == null || freshList == null) {
            return;
        }

        Playlist oldList = audioService.getPlaylist();

        if (oldList != null) {
            Playlist.ensureInitialized();

            // Callers assign the fresh list to playlist before calling, so this test compares the
            // service's list with the fresh one. When they differ and are not even the same list,
            // the service keeps playing its own list and nothing is handed over.
            if (!oldList.isEqualTo((Object) playlist)) {
                if (!oldList.isSameAs(freshList)) {
                    return;
                }

                int trackIndex = oldList.getCurrentIndex();

                // The old index is kept only while it still points at the item the service is
                // playing; otherwise the current item is looked up in the fresh list, first as an
                // item and then by uri. Example: old index 3 holds X, service plays Y, fresh list
                // has Y at 5, so index 5 is used.
                if (trackIndex == -1 || !AudioItem.areSame(oldList.getItem(trackIndex), audioService.getCurrentItem())) {
                    AudioItem trackItem = audioService.getCurrentItem();

                    if (trackItem != null) {
                        trackIndex = freshList.indexOf(trackItem);

                        if (trackIndex == -1) {
                            trackIndex = freshList.indexOfUri(trackItem.uri);
                        }
                    } else {
                        trackIndex = -1;
                    }
                }

                // An index of -1 or beyond the fresh list leaves the fresh list's own current
                // index untouched.
                if (freshList.isValidIndex(trackIndex)) {
                    freshList.setCurrentIndex(trackIndex);
                }
            }

            // The fresh list takes over the player's state so rows render the same playing or
            // paused marker after the swap.
            freshList.playerState = audioService.getState();
        }

        audioService.setPlaylist(freshList);
        audioService.resumePosition = 0;
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A seed of -1 means use the text color of the toolbar theme; otherwise the seed becomes the
     * active color. The inactive color derives from the active one through the toolbar theme and
     * equals it when there is no toolbar theme. With seed -1 and no theme, activeColor keeps its
     * previous value.
     */
    private void applyColors(int seed) {
        int primary = seed;

        if (primary == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                primary = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));

                activeColor = primary;
            }
        } else {
            activeColor = primary;
        }

        // Shuffle and repeat start in the inactive color here; updateShuffleIndicator and
        // updateRepeatIndicator switch them to the active color for their enabled states.
        inactiveColor = activeColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index with an item, not a
     * live stream, and for TYPE_RINGTONE a phone-capable device; each failure ends with a toast.
     * Otherwise SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;

            if (playlist != null) {
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams cannot be set as ringtones
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!canSetRingtone() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", item);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Moves the list to the index, takes the item from the adapter, hands the whole list to the
     * player and starts its play action with the index. Nothing happens without an adapter item or
     * a connected player, though the list index has already moved.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", index);

                startService(intent);
                // Dropping the cached title view makes the next setTrackTitle look it up again.
                trackTitleView = null;

                // A first play before the connection exists also binds, so onServiceConnected
                // refreshes the controls; otherwise they are refreshed now.
                if (!playerBound) {
                    playerBindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Returns audio_event.
     */
    private static String getEventName() {
        String lowerAcn = "Audio".toLowerCase();

        return lowerAcn + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int id = R.string.ringtone;

        if (type != RingtoneManager.TYPE_RINGTONE) {
            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                id = R.string.notification_sound;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                id = R.string.alarm_sound;
            } else {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return getString(id);
    }

    /**
     * statusText is updated even when the view cannot be found, so the text can still be saved and
     * restored.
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
     * Stores a skeleton playlist with the current shuffle and repeat modes as the manager's
     * current playlist, then asks PlaylistManager to expand it from the four track arrays and save
     * the result to the json file. Progress stays visible until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.class);
        String listId = "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb/playlist_1";

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = listId;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_playlist.json");
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    /**
     * Creates the adapter on first use or gives it the new list, restores the saved scroll
     * position, then runs any pending auto-play. Auto-play starts only when the player is stopped,
     * or paused on a different list, so a track paused on this list is not replaced; the flags are
     * cleared either way once both list and player exist.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1577584407_7405c0fcf4_29f8c60bbb);

            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isOldList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isOldList)) {
                    playTrack(autoPlayIndex);
                }

                autoPlayIndex = -1;
                autoPlayFirstTrack = false;
            } else if (autoPlayFirstTrack) {
                boolean isOldList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isOldList)) {
                    playTrack(0);
                }

                autoPlayFirstTrack = false;
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named preference file, apart from the activity-private
     * preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Because getSavedRepeatMode defaults to OFF whenever preferences exist, the playlist, service
     * and OFF fallbacks are reached only when getPrefs returns null. A stored name that is not an
     * enum constant makes valueOf throw.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same order of sources as resolveRepeatMode: saved preference, which defaults to SEQUENTIAL,
     * then playlist, service, and SEQUENTIAL.
     */
    private Playlist.PlaylistOrder resolveShuffleMode() {
        Playlist.PlaylistOrder order = getSavedShuffleMode();

        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Sets the mode on the activity's list and shuffles it, then on the player's list, which is
     * reshuffled only if its order now differs. When both are one object, as after
     * onServiceConnected, the first shuffle already matches and the list is not shuffled twice.
     * The mode is then shown, saved with commit, and announced.
     */
    private void setShuffleMode(Playlist.PlaylistOrder mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;

            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                if (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor;

        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The mode goes to the service and the activity's list separately, then to the indicator and
     * the preference file.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor;

        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode mode = null;

        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());

            mode = Playlist.RepeatMode.valueOf(modeName);
        }

        return mode;
    }

    private Playlist.PlaylistOrder getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.PlaylistOrder order = null;

        if (prefs != null) {
            String orderName = prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name());

            order = Playlist.PlaylistOrder.valueOf(orderName);
        }

        return order;
    }

    /**
     * The same listener handles both buttons and tells them apart by the which argument;
     * dismissing the dialog calls the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Scrolls to the first-visible index saved by saveListPosition, or to 0 when nothing is
     * stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (-1), plus the list's
     * player state and current track, with a synchronous commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Gate for most player feedback: true only when a player is connected and its list is the same
     * list as this screen's; other screens' playback leaves these controls idle.
     */
    private boolean isActivePlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists from Android M on; earlier versions are treated as always
     * allowed.
     */
    private boolean canWriteSettings() {
        boolean canWrite;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }

        return canWrite;
    }

    /**
     * True when no TelephonyManager is available or the device reports a phone type; a device
     * without telephony gets the unable_to_set_ringtone_on_wifi toast in setRingtone.
     */
    private boolean canSetRingtone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Progress shows by expanding the refresh action; if the menu item is not there yet, the flag
     * stays set and onCreateOptionsMenu starts it later.
     */
    private void startProgress() {
        startProgressWhenReady = true;

        if (refreshMenuItem != null) {
            startProgressWhenReady = false;
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    private void stopProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Refreshes every control from the player: with no player or another list active it resets
     * controls to no_track and stops blinking; otherwise it sets range, time labels and play/pause
     * and starts polling while playing. The title is replaced only when unset or showing no_track,
     * so error text survives.
     */
    private void updatePlayerUi() {
        // The seek bar is looked up on every call because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isActivePlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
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

                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int p = audioService.getCurrentPosition();

                    if (p != -1) {
                        seekBar.setProgress(p);
                        setCurrentTime(TimeFormat.format(p));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int total = audioService.getDuration();

                    setTotalTime(total != -1 ? TimeFormat.format(total) : "0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // User drags seek the player only while this list is active; the time label
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isActivePlaylist()) {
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
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.action.SAVE", null, this, Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_playlist.json");
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * SEQUENTIAL restores the plain shuffle icon in the inactive color; SHUFFLE keeps the icon and
     * uses the active color.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color = inactiveColor;

            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF shows the repeat icon inactive, ONE_TRACK the repeat-one icon active, ALL_TRACKS the
     * repeat icon active; the filter set after the switch is the one that stays applied.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            int color = inactiveColor;

            switch (mode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateIndicators() {
        updateShuffleIndicator(resolveShuffleMode());
        updateRepeatIndicator(resolveRepeatMode());
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and this list is active,
     * play otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean current = isPlaying && isActivePlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (current == true) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (current == true) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The controller is stopped only once the label has been looked up; the label is then forced
     * visible so it does not stay hidden mid-blink.
     */
    private void stopBlinking() {
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTrackClick(int index) {
        // A negative index means no row was resolved and is ignored.
        if (index < 0) {
            return;
        }

        playTrack(index);

        String eventName = getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb");
    }

    /**
     * The group id of each entry encodes the action and the item id the track index;
     * onContextItemSelected reads both. Track info is offered only for an existing item, and the
     * ringtone entry also needs a phone-capable device.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6 /* track info */, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled == true && canSetRingtone()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled == true) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled == true) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled == true) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen; the permission itself is checked again instead
     * of the result code, and a pending request is resumed only when both parts are set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings() == true) {
                    if (pendingType != -1 && pendingIndex != -1) {
                        setRingtoneWithPermission(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();

        // Play hands this list to the player and starts at its current index, or 0 without a list.
        if (id == R.id.play && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

            startService(intent);

            String eventName = getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb");
        } else if (id == R.id.pause && audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else if (id == R.id.stop && audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else if (id == R.id.prev) {
            // When another list is active, previous and next only move this list's index and
            // redraw the rows, leaving the player alone; on the active list the player's own
            // action is sent.
            if (this.isActivePlaylist() == false) {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (audioService != null)
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (id == R.id.next) {
            if (this.isActivePlaylist() == false) {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (audioService != null)
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (id == R.id.indicator_shuffle) {
            if (resolveShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast
            // for the new mode.
            Playlist.RepeatMode mode = resolveRepeatMode();

            switch (mode) {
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
        // The item id carries the track index; -1 means no track and goes to the superclass.
        int property = item.getItemId();

        if (property != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone
                    if (ringtoneEnabled == true) {
                        // Ringtone-type actions need write-settings access first; without it the
                        // request is parked while the settings screen opens, and onActivityResult
                        // resumes it.
                        if (canWriteSettings() == true) {
                            setRingtoneWithPermission(1, property);
                        } else {
                            requestWriteSettingsPermission(1, property);
                        }
                    }

                    break;
                case 2:
                    // Notification sound
                    if (notificationEnabled == true) {
                        if (canWriteSettings() == true) {
                            setRingtoneWithPermission(2, property);
                        } else {
                            requestWriteSettingsPermission(2, property);
                        }
                    }

                    break;
                case 3:
                    // Alarm sound
                    if (alarmEnabled == true) {
                        if (canWriteSettings() == true) {
                            setRingtoneWithPermission(3, property);
                        } else {
                            requestWriteSettingsPermission(3, property);
                        }
                    }

                    break;
                case 4: // Share
                    if (shareEnabled == false) {
                        break;
                    }

                    Intent intent = null;

                    if (this.playlist != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null) {
                            String text = buildNowPlayingText(item0);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppIdResolver.getAppName(this, appId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }

                    break;
                // Showing dialog 3 triggers onPrepareDialog, which starts the metadata task for
                // gettingTrackInfoItem.
                case 6: // Track info
                    if (this.playlist != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null) {
                            gettingTrackInfoItem = item0;
                            showDialog(3);
                        }
                    }

                    break;
                case 11: // Download for playback
                    if (this.playlist != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null && item0.isCacheable() == true && !item0.type.isLiveStream()) {
                            // The PendingIntent that plays the track after download gets a fresh
                            // request code, so concurrent downloads do not share one
                            // PendingIntent; the nested load intent gets its own code as well.
                            final int cacheNotifyId = RequestCodeSource.next();

                            PendingIntent onCompleteIntent = null;

                            Playlist p = this.playlist;
                            String title = item0.title;

                            // The play intent carries the index, playlist id, manager prefix,
                            // title and a pending load intent, so the player can rebuild this list
                            // when the download finishes even if this screen is gone.
                            Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", property);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

                            if (p != null) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", p.id);
                            }

                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.getPrefix());

                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.createLoadIntent(this, "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_playlist.json");

                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0));

                            onCompleteIntent = PendingIntent.getService(this, cacheNotifyId, playIntent, 0);

                            if (onCompleteIntent != null) {
                                // A connected cache service is called directly; otherwise the
                                // download goes through a start intent with AUTOPLAY and the same
                                // completion intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(item0.uri, false, true, onCompleteIntent);
                                } else {
                                    Intent intent1 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent1.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item0.uri);
                                    intent1.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                    intent1.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", onCompleteIntent);
                                    startService(intent1);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    break;
                case 12: // Download to cache
                    if (this.playlist != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null && item0.isCacheable() == true && !item0.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(item0.uri);
                            } else {
                                Intent intent1 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item0.uri);
                                intent1.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                                startService(intent1);
                            }
                        }
                    }

                    break;
                case 13: // Cancel download
                    if (this.playlist != null && audioCacheService != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null) {
                            audioCacheService.cancelDownload(item0.uri);
                        }
                    }

                    break;
                case 14: // Play
                case 15:
                    playTrack(property);

                    String eventName = getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb");
                    break;
                case 16: // Pause
                    // Pause and stop apply only when this list is active and the track is its
                    // current one; both also reset the resume position and disable auto-resume.
                    if (audioService != null && this.playlist != null) {
                        boolean isCurrentItem = this.playlist.isSameAs(audioService.getPlaylist());

                        if (isCurrentItem && this.playlist.isCurrentIndex(property)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);

                            Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent1);
                        }
                    }

                    break;
                case 17: // Stop
                    if (audioService != null && this.playlist != null) {
                        boolean isCurrentItem = this.playlist.isSameAs(audioService.getPlaylist());

                        if (isCurrentItem && this.playlist.isCurrentIndex(property)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);

                            Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent1);
                        }
                    }

                    break;
                // On the playing track the player seeks to 0 and the cached progress is reset; for
                // any other track only the cached progress is reset, and rows are redrawn when
                // something changed.
                case 18: // Reset playback position
                    boolean updateList = false;

                    if (audioService != null && this.playlist != null) {
                        boolean isCurrentItem = this.playlist.isSameAs(audioService.getPlaylist());

                        if (isCurrentItem && this.playlist.isCurrentIndex(property)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(this.playlist.getUri(property), 0);
                            }

                            updateList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(this.playlist.getUri(property), 0);
                            updateList = true;
                        }
                    }

                    if (updateList) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                case 19: // Delete from cache
                    if (this.playlist != null) {
                        AudioItem item0 = this.playlist.getItem(property);

                        if (item0 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item0.uri);
                            } else {
                                Intent intent1 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item0.uri);
                                startService(intent1);
                            }
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the controls, wires buttons and list, restores saved state, then chooses a playlist
     * source. If the manager is not loading, an expandable list is loaded and others are built
     * from resources; if it is, a new load is not started and progress shows while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_activity_title);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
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
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appId == -1) {
            appId = AppIdResolver.getAppId(this);
        }
        // A restored fetch item counts as showing track info, which makes the playlist load use a
        // maximum age of 0.
        boolean localShowingTrackInfo = false;
        if (savedInstanceState != null) {
            localShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = localShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                localShowingTrackInfo = true;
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
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirstTrack = false;
        // The variable holds whether PlaylistManager is currently loading this screen's playlist.
        boolean isResolved = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.isLoading(this);
        if (isResolved == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_types, R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_files);
            if (playlistExpandable == true) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || localShowingTrackInfo ? 0 : 86400000);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb/playlist_1";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_files,
                        R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_titles,
                        R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_descriptions,
                        R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.order = resolveShuffleMode();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        } else {
            // On recreation needRefreshAction already came from saved state; it is recomputed only
            // on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_types, R.array.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        applyColors(-1);
    }

    /**
     * Dialog 2 is the track-info dialog whose view is kept for onPrepareDialog; dialog 3 is the
     * indeterminate progress shown while metadata loads. Cancelling the progress cancels the task
     * and removes the dialog, so the next showDialog(3) builds and prepares it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                dialog = progress;
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The refresh action is kept only when needRefreshAction is set, and deferred progress starts
     * once its menu item exists; otherwise it is removed and refreshMenuItem is cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction == true) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction == true) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady == true) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops the blink runnable and cancels any metadata fetch before the activity goes away.
     */
    @Override
    public void onDestroy() {
        blinkController.stop();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // The scroll position is saved before expanding so refreshList can restore it when the
            // expanded list arrives.
            case R.id.refresh:
                handled = true;
                saveListPosition();
                expandPlaylist();
                String eventName = getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1577584407_7405c0fcf4_29f8c60bbb");
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Share text comes from the player's now-playing text plus the uri of a remote current
            // item, or else from the list's current track; when still empty, it uses the app name.
            case R.id.share:
                handled = true;
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + currentItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = this.buildNowPlayingText(playlist.getCurrentItem());
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppIdResolver.getAppName(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this, appId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                break;
            // Shuffle entries leave handled false, so the call also reaches the superclass; repeat
            // entries count as handled only when a playlist exists.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;

        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saving here keeps the scroll position for restoreListPosition after the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 shows each field or hides its heading, divider and text when empty; with a
     * description the saved scroll offset is applied after layout and the method returns early.
     * Dialog 3 starts the fetch that fits the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (this.showingTrackInfo && trackInfoView != null) {
                    TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView finalScrollView = scrollView;
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finalScrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams get a stream metadata fetch when their uri differs from
                        // lastBadHtml; otherwise the dialog opens at once with empty metadata.
                        if (isNewBadHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$16 streamInfoListener = new Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$16(this, item);
                            StreamMetadataTask streamTask = new StreamMetadataTask(streamInfoListener);
                            metadataTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                            return;
                        }
                        showTrackInfo(item, StreamMetadata.empty());
                        return;
                    }
                    gettingTrackInfoItem = item;
                    Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17 trackInfoListener = new Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$17(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
                        metadataTask = assetTask;
                        try {
                            AssetFileDescriptor afd = null;
                            String filePath = item.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // Asset paths are prefixed with the playlist folder: folder audio and
                            // uri a.mp3 open audio/a.mp3.
                            if (!(audioFolder == null || "".equals(audioFolder))) {
                                filePath = audioFolder + "/" + filePath;
                            }
                            afd = getAssets().openFd(filePath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$18(this, item));
                                return;
                            }
                            return;
                        }
                    }
                    // Items that are neither live streams nor assets are read through their uri.
                    LocalInfoTask localTask = new LocalInfoTask(trackInfoListener);
                    metadataTask = localTask;
                    localTask.execute(new String[]{item.uri});
                    return;
                } else {
                    if (handler != null) {
                        handler.post(new Audioplayer_1577584407_7405c0fcf4_29f8c60bbb$19(this));
                    }
                    return;
                }
        }
    }

    /**
     * Clears the fetch state at once, then on the handler's thread swaps the progress dialog for
     * the filled track-info dialog, scrolled to the top.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        metadataTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            final AudioItem finalItem = item;
            final StreamMetadata finalMetadata = metadata;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    populateTrackInfo(finalItem, finalMetadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(finalItem.uri);
                }
            });
        }
    }

    /**
     * Without metadata, where empty is tested by identity with StreamMetadata.empty(), only the
     * title is used and the stream block is blank. With metadata a non-empty song title follows
     * after a blank line: Radio X and Tune give Radio X, blank line, Tune. Album, artist and year
     * are always empty here.
     */
    private void populateTrackInfo(AudioItem item, StreamMetadata metadata) {
        String description = "";
        if (metadata == null || metadata == StreamMetadata.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = description;
        } else {
            String newLine = System.getProperty("line.separator");
            String sep = newLine + newLine;
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + sep + metadata.getSongTitle() : item.title;
            trackInfoShoutcast = (getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))) + newLine +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) + newLine +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) + newLine +
                    getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
        }

        trackInfoYear = description;
        trackInfoAlbum = description;
        trackInfoArtist = description;
        trackInfoDescription = item.description;
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleOption = menu.findItem(R.id.shuffle_mode);

        if (shuffleOption != null) {
            SubMenu sub = shuffleOption.getSubMenu();

            if (sub != null) {
                int id = resolveShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                MenuItem item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatOption = menu.findItem(R.id.repeat_mode);

        if (repeatOption != null) {
            SubMenu sub = repeatOption.getSubMenu();

            if (sub != null) {
                int id = R.id.repeat_mode_off;

                switch (resolveRepeatMode()) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }

                MenuItem item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the ringtone type from setRingtoneWithPermission; an empty result array
     * means the request was cancelled. The pending request is cleared after every result, granted
     * or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Only expandable lists refresh on return: an EXPANDED status expands again and a SAVED status
     * reloads with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable == true) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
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

    /**
     * Marks that the instance is being retained; onPause resets the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The dialog scroll offset is read only while track info is showing, so otherwise the last
     * saved value is written again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent unless bound or already binding, binds the cache
     * service, and registers the three receivers once each; the null checks keep repeated onStart
     * calls from registering a receiver twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        PlayerType prefsPlayerType = PodcastPreferences.getPlayerType(this);
        playerType = prefsPlayerType;

        ServiceConnection connection;

        if (!playerBound && !playerBindPending) {
            playerBindPending = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            connection = playerConnection;

            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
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

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlayerUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, then cancels the
     * sync pass, unbinds both services and unregisters every receiver. Cached title and seek-bar
     * views are dropped so they are looked up again on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable == true && Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindPending = false;
        }

        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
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

        stopProgress();
    }

    /**
     * A color of -1 leaves the control strip background unchanged; the seed is passed on to
     * applyColors either way.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int seed) {
        if (color != -1) {
            toolbarColor = color;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        applyColors(seed);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService.
     */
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
     * Broadcasts from the player are applied only while this screen's list is the active one, so
     * another screen's playback does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();

            if (isActivePlaylist()) {
                if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                    int playerType = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                    // Preparing shows pause and a zeroed position, Stopped resets the seek bar and
                    // shows play, Playing refreshes all controls, and Paused shows play and starts
                    // the blink; rows are redrawn after any state change.
                    switch (AudioService.PlaybackState.valueOf(stateName)) {
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }

                            updatePlayPauseButtons(true);
                            stopBlinking();

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTime("0:00");
                            break;
                        case Stopped:
                            resetSeekBar();
                            updatePlayPauseButtons(false);
                            stopBlinking();

                            if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                                setTrackTitle("");
                            }

                            break;
                        case Playing:
                            updatePlayerUi();
                            updatePlayPauseButtons(true);
                            stopBlinking();

                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            startBlink();

                            break;
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int p = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);

                        seekBar.setProgress(p);
                        setCurrentTime(TimeFormat.format(p));
                    }
                } else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes no_track; while the player is stopped, any other text is
                    // blanked unless the title already reads no_track.
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                            text = "";
                        }
                    }

                    setTrackTitle(text);
                } else if ("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");

                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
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

    // Brings the cache states of the playlist items in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Back-reference set before execute; the task reads this activity's playlist and both
         * services from its background thread.
         */
        Audioplayer_1577584407_7405c0fcf4_29f8c60bbb activity;

        @Override
        protected final Object doInBackground(Object[] unused) {
            boolean dataChanged = false;
            boolean isCacheLimitSet;
            boolean detectionEnabled;

            boolean playingCurrent;
            AudioItem currentItem;

            boolean isCached;
            CacheItem cachedItem;

            CacheItem.CacheState currentCacheState;

            String itemUri;
            boolean removeTrackFromCache;

            Playlist list = activity.playlist;

            // The whole pass needs both a playlist and a cache service; the result stays false
            // otherwise and the rows are not redrawn.
            if (list != null && activity.audioCacheService != null) {
                isCacheLimitSet = CacheSettings.isCacheEnabled();
                detectionEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // With a player connected, the pass also knows whether this list is the one
                    // playing and which item is current; otherwise current is the empty item.
                    playingCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    currentItem = playingCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            itemUri = item.uri;
                            // True when the row is the item the player is currently on.
                            removeTrackFromCache = item.isSameAs(currentItem);

                            if (activity.audioCacheService.isItemCached(itemUri)) {
                                cachedItem = activity.audioCacheService.getCacheItem(itemUri);

                                // An entry flagged cached whose file is missing, or with caching
                                // disabled, loses its flag; a DOWNLOADED entry without the flag is
                                // flagged when its file exists and reset to NONE when it does not.
                                if (cachedItem.cached) {
                                    isCached = isCacheLimitSet && activity.isCachedFile(cachedItem.fileName);

                                    if (!isCached) {
                                        activity.audioCacheService.setItemFlag(itemUri, false);
                                        dataChanged = true;
                                    }
                                } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    isCached = isCacheLimitSet && activity.isCachedFile(cachedItem.fileName);

                                    if (isCached) {
                                        activity.audioCacheService.setItemFlag(itemUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                                    }

                                    dataChanged = true;
                                }

                                currentCacheState = cachedItem.state;

                                // With auto-download enabled, queued cacheable entries that are
                                // not live streams are requested again.
                                if (detectionEnabled && currentCacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadItem(item.uri);
                                    }
                                } else if ((currentCacheState == CacheItem.CacheState.PLAYING
                                        || currentCacheState == CacheItem.CacheState.STREAMING)
                                        && (!playingCurrent || !removeTrackFromCache)) {
                                    activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
                                    dataChanged = true;
                                }
                            }

                            // The current track's entry follows the player: STREAMING or PLAYING
                            // while it plays, PAUSED while paused.
                            if (playingCurrent && removeTrackFromCache) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setItemStatus(itemUri, activity.audioService.isStreaming()
                                            ? CacheItem.CacheState.STREAMING
                                            : CacheItem.CacheState.PLAYING);
                                    dataChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.PAUSED);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player only the cached flags are reconciled against the files on
                    // disk, using the same rules as above.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item == null) {
                            continue;
                        }

                        itemUri = item.uri;

                        if (!activity.audioCacheService.isItemCached(itemUri)) {
                            continue;
                        }

                        cachedItem = activity.audioCacheService.getCacheItem(itemUri);

                        if (cachedItem.cached) {
                            isCached = isCacheLimitSet && activity.isCachedFile(cachedItem.fileName);

                            if (isCached) {
                                continue;
                            }

                            activity.audioCacheService.setItemFlag(itemUri, false);
                        } else {
                            if (cachedItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }

                            isCached = isCacheLimitSet && activity.isCachedFile(cachedItem.fileName);

                            if (isCached) {
                                activity.audioCacheService.setItemFlag(itemUri, true);
                            } else {
                                activity.audioCacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
                            }
                        }

                        dataChanged = true;
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            // The Boolean result tells onPostExecute whether any entry changed.
            return dataChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean dataChanged = (Boolean) result;

            // Rows are redrawn on the main thread only for a finished pass that changed something.
            if (!isCancelled() && dataChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Applies PlaylistManager results: a loaded or expanded list replaces the screen's list, takes
     * the saved modes, is merged into the player and redrawn. A missing saved list triggers an
     * expansion, and an expansion error ends the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean shouldPlay;
            Playlist.RepeatMode repeatMode;
            Playlist freshList = null;

            if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // shouldPlay is computed before the field is replaced, so it tests whether the
                // player has no list or is on the previous list of this screen.
                shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                repeatMode = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this.resolveRepeatMode();
                Playlist.PlaylistOrder playlistMode = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this.resolveShuffleMode();
                freshList = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.getCurrentPlaylist();
                if (freshList != null) {
                    playlist = freshList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    mergePlaylist(playlist);
                    refreshList();
                    updateIndicators();
                    // Only the loaded path saves the list again; the expand request already asked
                    // the manager to save after expanding.
                    savePlaylist();
                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updatePlayerUi();
                    if (audioService != null && Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this.isActivePlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                repeatMode = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this.resolveRepeatMode();
                Playlist.PlaylistOrder playlistMode = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.this.resolveShuffleMode();
                freshList = Audioplayer_1577584407_7405c0fcf4_29f8c60bbb_PlaylistManager.getCurrentPlaylist();
                if (freshList != null) {
                    playlist = freshList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    mergePlaylist(playlist);
                    refreshList();
                    updateIndicators();
                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // Progress ends even when no fresh list came back.
                stopProgress();
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6618.app54804.Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    // Only an ERROR_EXPANDING status acts here, stopping the progress; other
                    // statuses are ignored.
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
