/*
 * Runs an audio player screen. It gets a playlist of tracks, shows it in a RecyclerView, and
 * controls playback by binding to AudioService and sending it action intents through startService.
 * Playback state comes back as local broadcasts, which AudioServiceReceiver turns into seek bar,
 * time, title and play/pause updates. PlaylistManagerReceiver swaps in playlists that the playlist
 * manager service has loaded or expanded. A second binding, to AudioCacheService, starts a
 * CacheSyncTask that reconciles each track's cache record with the files on disk and with what is
 * playing. Bindings and receivers are set up in onStart and torn down in onStop, and shuffle and
 * repeat choices persist in shared preferences.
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

public class Audioplayer_1578067598_fdc10d9ccd_3dfea292fa extends AndromoActivity implements View.OnClickListener, AudioListAdapter.OnTrackClickListener,
AudioListAdapter.OnTrackMenuListener {

    /**
     * Handler tied to the thread that constructs the activity. showTrackInfo and the asset-error
     * path post their dialog work through it, so removing and showing dialogs runs on that thread
     * whatever thread the lookup callback arrives on.
     */
    private final Handler handler = new Handler();

    /**
     * Every LOAD, SAVE and EXPAND intent, and the reload PendingIntent built for
     * download-then-play, passes this one name, so they all read and write the same playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_playlist.json";

    /**
     * This screen's own cache file. It is named only in the mergeAndDeleteCache call made on each
     * cache-service connection.
     */
    private static final String CACHE_FILENAME = "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_cache.dat";

    /**
     * -1 means not yet resolved. onCreate fills it from AppIdResolver.getAppId, and both share
     * paths pass it to getAppName to build fallback text.
     */
    int appIcon = -1;

    /**
     * Ids for the two managed dialogs. Showing the progress dialog makes onPrepareDialog start a
     * lookup, and when the lookup finishes, showTrackInfo removes the progress dialog and shows
     * the info dialog.
     */
    private static final int DIALOG_TRACKINFO = 2;
    private static final int DIALOG_TRACKINFO_PROGRESS = 3;

    /**
     * Sentinel meaning "derive the color from the toolbar theme". applyColorTheme resolves it, and
     * onToolbarSwatchReady skips the background color when handed it.
     */
    private static final int COLOR_AUTO = -1;

    /**
     * The playlist this screen lists and edits. It can differ from the service's playlist, and
     * isPlaylistActive compares the two to decide whether playback broadcasts and transport
     * actions concern this screen.
     */
    private Playlist currentPlaylist;

    private MediaInfoHolder mediaInfoHolder;

    private TextView currentTimeView;

    private TextView totalTimeView;

    /**
     * Keep the sound-type request code (1 to 3) and the list position across permission dialogs
     * and the system settings screen. -1 in either means nothing is pending, and each result or
     * cancel path sets both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;

    /**
     * Reread from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast is created lazily and reused, so each shuffle or repeat message sets new text on
     * it instead of building another toast.
     */
    private Toast toast = null;

    /**
     * Text shown in the track info dialog. showTrackInfo fills these fields, onPrepareDialog reads
     * them, and onSaveInstanceState stores them so the dialog can be refilled after the activity
     * is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being looked up. It is set when the info menu entry opens the progress
     * dialog and cleared when the info arrives or the lookup is cancelled. It is also saved in
     * instance state, which marks a lookup as in progress in onCreate.
     */
    AudioItem pendingInfoItem;

    /**
     * The lookup now running, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    MetadataTask metadataTask;

    // Metadata is not fetched again for this stream URL.
    volatile String lastBadHtml;

    /**
     * Inflated body of the info dialog. It is kept so onPrepareDialog can fill its views and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the info dialog. It is saved with instance state and reapplied by
     * a posted scrollTo in onPrepareDialog; showTrackInfo resets it to 0 for each new track.
     */
    int trackInfoScrollY;

    /**
     * True while the info dialog is meant to be open. onPrepareDialog fills the dialog only when
     * this is set, and both the OK button and cancel clear it.
     */
    boolean showingTrackInfo;

    private int toolbarColor;

    /**
     * ARGB tints for the control icons and labels; both are replaced in applyColorTheme.
     * accentColor marks inactive shuffle and repeat indicators and normalColor marks active ones.
     */
    private int normalColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Switches for the long-press menu entries and the toolbar share action. onCreateTrackMenu
     * adds an entry only when its switch is set, and onContextItemSelected checks the switch again
     * before acting.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    private SeekBar seekBar;

    /**
     * Flipped on every blink tick. The value read before the flip sets the label's visibility, so
     * the current time alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The runnable handed to BlinkController toggles the current-time label. A paused state calls
     * startBlinking, and stopBlinking forces the label back to visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * serviceBinding marks a bind request in flight, so onStart does not bind twice before the
     * connection arrives. serviceBound is set on connect, and onStop clears both flags after
     * unbinding.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * On connect, this syncs the UI with the playback service, reconciles this screen's playlist
     * with the service's, and then performs any auto-play requested at launch.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef. The get() result is null-checked
            // before any use below.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;
            refreshPlayerUi();

            nothingToDoFlag();

            // Connecting while the service is paused on this screen's playlist restores the
            // blinking time that the pause broadcast would have started.
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
            }

            // If the service has no tracks, it takes this screen's playlist. If its playlist
            // matches by isSameAs, the screen adopts the service's instance so both refer to one
            // object, and the adapter is repointed at it.
            if (currentPlaylist != null && audioService != null) {
                Playlist current = audioService.getPlaylist();
                if (current ==null || current.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    // Wherever this class hands a playlist to the service, it also sets
                    // resumePosition to 0, and at this and the other play paths it turns auto
                    // resume off, before any play request.
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }
                else if (currentPlaylist.isSameAs(current)) {
                    currentPlaylist = current;
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    nothingToDoFlag();
                    AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(current);
                    }
                }
                nothingToDoFlag();

                // canAutoPlay is true when the service is stopped, or when it is paused on some
                // other playlist. Example: paused on this very playlist gives isPlaying true and
                // canAutoPlay false, so a paused session is left alone; a playing service also
                // gives false.
                boolean isPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlaying);
                // An AutoPlayTrack index from the launch intent beats the default of playing track
                // 0. Both requests are cleared whether or not playback started, so each fires at
                // most once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }

            // The indicators are redrawn last, so they show the modes as resolved after the
            // playlist swap.
            applyPlaylistState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * Turns playback broadcasts into UI updates. Every broadcast is dropped unless this screen's
     * playlist is the one the service holds, so playback started from another screen does not move
     * this seek bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for a missing extra, so every STATE_CHANGED broadcast must
                // carry a state name.
                AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);
                switch (ps) {
                    case Playing:
                        nothingToDoFlag();
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    // On stop, the title is blanked unless it already shows the no-track string. A
                    // stopped player therefore shows either nothing or that placeholder, never the
                    // last track's title.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    // Preparing shows the pause button straight away and zeroes the progress, so
                    // the previous track's position is not shown while the next one loads.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                // Update list adapter
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // Rows reflect playback state, so every state change redraws the whole list.
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position goes to the seek bar and, formatted by TimeFormat, to the
                    // current-time label. A missing extra counts as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                }
                else {
                    nothingToDoFlag();
                }
            }
            else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                nothingToDoFlag();
                // Empty text becomes the no-track string. While the service is stopped and the
                // title shows anything but the no-track string, the new text is dropped and the
                // title is blanked, which matches the Stopped handling above.
                String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title as it is.
                String text = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    /**
     * Registered for the ringtone service's result broadcasts in onStart and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    };

    /**
     * Handles replies from the playlist manager service. A loaded or expanded playlist replaces
     * currentPlaylist, a failed load falls back to expansion, and an expansion error ends the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before currentPlaylist is replaced. It is true when the service has no
                // playlist or holds one that matches the old playlist, and in that case the
                // service is moved to the new instance below.
                boolean playlistIsStillPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist)));
                // The modes are read before the swap, so the saved preferences (or, failing that,
                // the old playlist's settings) carry over to the newly loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    attachPlaylistToService(currentPlaylist);
                    refreshList();
                    applyPlaylistState();
                    // Writes the loaded playlist, with the carried-over modes, straight back to
                    // the playlist file.
                    savePlaylistState();
                    // This runs even when attachPlaylistToService returned early. A service that
                    // was on the old playlist, or on none, always ends up holding the new instance
                    // with its resume position reset.
                    if (playlistIsStillPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.resumePosition = 0;
                    }

                    nothingToDoFlag();
                    refreshPlayerUi();
                    nothingToDoFlag();

                    if (audioService != null && isPlaylistActive()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startBlinking();
                        }
                    }

                    nothingToDoFlag();
                }
            }
            else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to building the playlist from the resource arrays
                // through EXPAND, which answers later with PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as for a loaded playlist, but with no save here, because the expand
                // request already asked the manager to save afterwards. The spinner is hidden even
                // when no playlist came back.
                boolean playlistIsStillPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    attachPlaylistToService(currentPlaylist);
                    refreshList();
                    applyPlaylistState();
                    if (playlistIsStillPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.resumePosition = 0;
                    }
                    nothingToDoFlag();
                }
                hideRefreshProgress();
            }
            else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only an expansion failure needs handling here, to stop the refresh spinner.
                    // valueOf throws on a status name that is not a PlaylistStatus constant.
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Obtained in onCreate. The three receivers register with it in onStart and unregister from it
     * in onStop, so they only hear broadcasts while the screen is started.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * cacheBound guards the bind in onStart and the unbind in onStop. cacheSyncTask holds the
     * running sync so onStop can cancel it.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;

    /**
     * Connection to the cache service. On connect it selects the shared cache file, merges this
     * screen's file into it, and then starts a CacheSyncTask over the current playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            // The activity's own cache file is merged into the shared default file.
            audioCacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setActiveFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache(CACHE_FILENAME);
            // A new task is made on each connection, and its activity field must be set before
            // execute because doInBackground reads everything through it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.this;
            cacheSyncTask.execute();
            nothingToDoFlag();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            mediaInfoHolder = null;
            nothingToDoFlag();
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            nothingToDoFlag();
        }
    }

    /**
     * Background pass over currentPlaylist that brings each track's cache record in line with the
     * cache settings, the files on disk and the current playback. If any record changed, the list
     * is redrawn. It reads the activity's fields through the activity reference and stops between
     * tracks once cancelled.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1578067598_fdc10d9ccd_3dfea292fa activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] p1) {
            // Set by any write to the cache service; onPostExecute uses it to decide whether the
            // list needs a redraw.
            boolean didUpdateItems = false;

            Playlist playlist = activity.currentPlaylist;
            if (playlist != null && activity.audioCacheService != null) {
                // Both settings are read once per pass from CacheSettings: whether cached files
                // may be reused, and whether queued items should be downloaded now.
                boolean reuseItems = CacheSettings.isCacheEnabled();
                boolean downloadItemsInQueue = CacheSettings.isAutoDownloadEnabled();
                // With a playback service, the loop also syncs playing, streaming and paused
                // marks; without one, only the cached flags and downloaded states are checked.
                if (activity.audioService != null) {
                    // Streaming/playing
                    boolean playlistIsStillPlaying = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for its
                    // current item, so isSameAs below still receives an item.
                    AudioItem nowPlayingItem = playlistIsStillPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.currentPlaylist.size();
                    // The size is read once, and each step checks isCancelled, so onStop's cancel
                    // ends the pass between tracks.
                    for(int a = 0; a < size; a++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(a);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlayingItem);
                            // Only tracks that already have a cache record are corrected here; the
                            // now-playing update further down runs for every track.
                            if (activity.audioCacheService.isItemCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A reusable record is unflagged when reuse is switched off or its
                                // file is gone. A null or empty file name counts as a missing
                                // file.
                                if (cacheItem.cached) {   // if is already reusable
                                    if (!reuseItems) {    // if shouldn't reuse items
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        didUpdateItems = true;
                                    }
                                    else {
                                        boolean fileExists = false;
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        if (!fileExists) {    // ensure file exists
                                            activity.audioCacheService.setItemFlag(uri, false);
                                            didUpdateItems = true;
                                        }
                                    }
                                }
                                else {
                                    // A downloaded but unflagged record becomes reusable only if
                                    // reuse is on and its file exists; otherwise its state drops
                                    // to NONE. Example: reuse off with state DOWNLOADED gives
                                    // NONE. Either way the record changed.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;
                                        if (reuseItems && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        // ensure file exists
                                        if (fileExists) {
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        }
                                        else {
                                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        didUpdateItems = true;
                                    }
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued items are downloaded only when auto download is on and
                                // the item is cacheable and not a live stream.
                                if (downloadItemsInQueue && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable()) {
                                        if (!item.type.isLiveStream()) {
                                            activity.audioCacheService.downloadItem(item.uri);
                                        }
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!playlistIsStillPlaying || !isNowPlaying)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    didUpdateItems = true;
                                }
                            }
                            // The now-playing track gets STREAMING or PLAYING while playing,
                            // chosen by isStreaming, and PAUSED while paused. A stopped service
                            // leaves the record unchanged.
                            if (playlistIsStillPlaying && isNowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    didUpdateItems = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    didUpdateItems = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Not streaming/playing
                    int size = activity.currentPlaylist.size();
                    // Same reuse and file checks as above, with no play-state marks, since there
                    // is no service to compare against.
                    for(int a = 0; a < size; a++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(a);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isItemCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {   // if is already reusable
                                    if (!reuseItems) {    // if shouldn't reuse items
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        didUpdateItems = true;
                                    }
                                    else {
                                        boolean fileExists = false;
                                        if (activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        if (!fileExists) {    // ensure file exists
                                            activity.audioCacheService.setItemFlag(uri, false);
                                            didUpdateItems = true;
                                        }
                                    }
                                }
                                else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = false;
                                        if (reuseItems && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.audioCacheService.getItemPath(cacheItem.fileName);
                                            File file = new File(filePath);
                                            fileExists = file.exists();
                                        }
                                        // ensure file exists
                                        if (fileExists) {
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        }
                                        else {
                                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        didUpdateItems = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Boxed because the raw AsyncTask signature returns Object; onPostExecute unboxes it.
            return Boolean.valueOf(didUpdateItems);
        }

        /**
         * Runs on the UI thread after the pass. A cancelled task, or one that changed nothing,
         * leaves the list alone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean didUpdateItems = ((Boolean)result).booleanValue();
            if (!isCancelled()) {
                if (didUpdateItems && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Last text sent to the title, kept even when the view cannot be found. Other code compares it
     * with the no-track string to decide whether to overwrite it, and it survives recreation
     * through instance state.
     */
    private String statusText;

    /**
     * Stores the text first, then writes it to the view. The view is looked up lazily because
     * onStop and playTrack drop the cached reference.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int windowRotation = -1;

    /**
     * Maps a RingtoneManager sound type to the label used in error toasts. Any other type throws
     * IllegalArgumentException, so callers pass only ringtone, notification or alarm.
     */
    private String typeLabel(int type) {
        int labelId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelId);
    }

    /**
     * autoPlayTrack is the launch intent's AutoPlayTrack index, with -1 for none. autoPlayPending
     * asks for track 0 on a fresh start that did not come from a notification. Whichever of
     * onServiceConnected or refreshList first has both a playlist and a service consumes them.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Whether Playlist.isExpandable reports that the track arrays need the manager service.
     * Expandable playlists are loaded from the playlist file, can be refreshed from the menu, and
     * are saved in onStop.
     */
    private boolean playlistExpandable;
    /**
     * The refresh menu item, found only when needRefresh is set. It stays null until the options
     * menu is created, and the spinner helpers check it.
     */
    private MenuItem refreshItem;

    /**
     * Set when the spinner was requested before the menu existed. onCreateOptionsMenu shows the
     * spinner once refreshItem is found, and the flag survives recreation.
     */
    private boolean progressPending;
    private boolean needRefresh;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

    private static boolean sInitialized = true;

    /**
     * After the base class's delayed-load step, loads the content ad into contentAdLayout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 stand for ringtone, notification and alarm. pendingItemIndex
        // holds the list position, which is passed as the first argument of setRingtone.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Both pending fields are cleared whatever the outcome, including for request codes passed
        // on to the base class.
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * requestCode picks the sound type (1, 2 or 3) and position is the list position. Both are
     * parked in fields because the permission result arrives in a later callback.
     */
    private void applyWithPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingItemIndex = position;
        // Without storage permission, the sound is set later from onRequestPermissionsResult. A
        // rationale dialog comes first when the platform asks for one; otherwise the request is
        // made straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The parked code is used as the request code, so the permission
                                // result maps back to the chosen sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), onClick, onCancel);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            return;
        }
        // Permission already granted, so the sound is set now. Example: requestCode 2 with
        // position 5 sends track 5 to be set as the notification sound.
        switch (requestCode) {
            case 1:
                setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the playlist file with an age limit in
     * milliseconds; the reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0
     * while track info is shown or being fetched, and one day otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.action.LOAD", null, this, Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds the share text for a track: the title with any album, artist and year in parentheses,
     * then the URI for remote items, or only the URI when the title is empty. Example: title T, no
     * album, artist A and year Y gives "T (A, Y)". The result always goes through the listening_to
     * format string.
     */
    private String nowPlayingText(AudioItem item) {
        String text = "";
        if (item != null)
        {
            String streamTitle = item.title;
            if (streamTitle != null && streamTitle.length() > 0) {
                String streamAlbum = item.album;
                String streamArtist = item.artist;
                String streamYear = item.year;

                boolean hasAlbum = streamAlbum != null && streamAlbum.length() > 0;
                boolean hasArtist = streamArtist != null && streamArtist.length() > 0;
                boolean hasYear = streamYear != null && streamYear.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    streamTitle = streamTitle + " (";
                    if (hasAlbum) {
                        streamTitle = streamTitle + streamAlbum;
                        if (hasArtist) {
                            streamTitle = streamTitle + ", " + streamArtist;
                        }
                        if (hasYear) {
                            streamTitle = streamTitle + ", " + streamYear;
                        }
                    }
                    else {
                        if (hasArtist) {
                            streamTitle += streamArtist;
                            if (hasYear) {
                                streamTitle = streamTitle + ", " + streamYear;
                            }
                        }
                        else if (hasYear) {
                            streamTitle = streamTitle + streamYear;
                        }
                    }
                    streamTitle = streamTitle + ")";
                }
                text = streamTitle;
                // A remote item gets its URI appended after a space, so the shared text carries
                // the stream address. This happens only when the item has a title.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            }
            else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Last step of a track-info lookup. It clears the task and pending item, then, on the
     * handler's thread, removes the progress dialog, fills the info fields and shows the info
     * dialog. A null metadata, or one equal to StreamMetadata.empty(), shows only the item title;
     * otherwise the title gains the song title and a block of status, listener and bitrate lines.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        metadataTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastInfo;
                    removeDialog(DIALOG_TRACKINFO_PROGRESS);
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    }
                    else {
                        String lineSep = System.getProperty("line.separator");
                        String stationName = metadata.getSongTitle();
                        // The song title is added after a blank line only when it is non-empty.
                        // Any non-empty value from the metadata therefore separates clearly from
                        // the item title.
                        trackInfoTitle = stationName.length() > 0 ? (item.title + lineSep + lineSep + stationName) : item.title;
                        // Any non-zero status value counts as online.
                        String status = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastInfo = status + lineSep +
                            getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSep +
                            getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSep +
                            getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSep +
                            getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Each new info dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACKINFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    // Hands the given playlist to the audio service, keeping the playing track selected.
    private void attachPlaylistToService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist is not equal to currentPlaylist but matches the new
                // one by isSameAs, the new playlist is pointed at the track the service plays.
                // That is the service's index if it still names that item; otherwise the item is
                // searched for, first by item and then by URI. Example: index -1 with the playing
                // URI at position 4 selects 4.
                if (!servicePlaylist.isEqualTo((Object) currentPlaylist)) {
                    // A service playlist unrelated to the new one stays in place, and the new
                    // playlist is not handed over.
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            index = playlist.indexOf(nowPlayingItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(nowPlayingItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index the lookups could not find (-1) or one out of range leaves the
                    // playlist's selection unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever it has a playlist, including when
                // that playlist already equals currentPlaylist.
                playlist.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * The view is looked up lazily; when it is missing, the time is simply not shown.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * The view is cached here, and stopBlinking depends on that reference being set before it can
     * act.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private boolean nothingToDoFlag() {
        return true;
    }

    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Handles the player buttons. Play, pause and stop send action intents to the service. Prev
     * and next move the service when this playlist is active, and otherwise only move the local
     * selection. Shuffle toggles on each tap, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over currentPlaylist first and sends its current index, or 0
                    // without a playlist, so the service plays what this screen has selected.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.resumePosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass() );
                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    // isPlaylistActive has already made sure audioService is not null.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (currentPlaylist != null) {
                    // With no active service, only the selected index moves, and the redraw shows
                    // the new selection.
                    currentPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (currentPlaylist != null) {
                    currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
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
    }

    /**
     * Publishes currentPlaylist in the manager's static slot before starting SAVE, so the playlist
     * to write is in place by the time the intent goes out.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.action.SAVE", null, this, Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * The refresh item's action view serves as the spinner. Collapsing it also cancels any spinner
     * request still waiting for the menu.
     */
    private void hideRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * If the menu does not exist yet, the request is remembered in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Write access to system settings needs a runtime grant only from Android M onward; earlier
     * versions always return true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Only a device that reports PHONE_TYPE_NONE counts as having no telephony; a missing
     * TelephonyManager counts as having it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED passes. Read-only, shared or removed storage all fail, and setRingtone
     * then shows an error toast.
     */
    private static boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Configures an expander with the asset path, the current modes and the owner class, stores
     * the built playlist in the manager's static slot, and asks the manager to expand it from the
     * track resource arrays. The spinner stays up until PLAYLIST_EXPANDED or an expansion error
     * arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa/playlist_11";

        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();

        // Set before the EXPAND intent is started, the same way savePlaylistState hands its
        // playlist to the manager.
        Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_files);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_titles);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_descriptions);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_types);
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Requests a save after expansion, which is why the PLAYLIST_EXPANDED handler does not
        // save again.
        intent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();
    }

    /**
     * Negative positions from the adapter are ignored. Any other tap plays that row through
     * playTrack and logs a play event.
     */
    @Override
    public void onTrackClick(final int position) {
        if (position < 0) {
            return;
        }

        // Play the track at position
        playTrack(position);

        eventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa");
    }

    /**
     * Builds the long-press menu for a row. Each entry's group id encodes the action (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share), and its item id carries the row position, which
     * onContextItemSelected decodes. A missing playlist or invalid position gives an empty menu.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null) {
            if (!currentPlaylist.isValidIndex(position)) {
                return;
            }
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneMenu) {
                // The ringtone entry appears only on devices with telephony, matching the check in
                // setRingtone.
                if (hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (showNotificationMenu) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmMenu) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareMenu) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on group id, using the item id as the row position. Sound groups pass the
     * write-settings check and then the storage permission. Group 6 opens the progress dialog,
     * whose prepare step starts the lookup. Groups 11 to 19 act on the row's cache and playback,
     * and any other group falls through to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (showRingtoneMenu) {
                        // From Android M, setting a sound first needs write-settings access.
                        // Without it, the user is sent to the system screen and the action resumes
                        // in onActivityResult.
                        if (canWriteSettings()) {
                            applyWithPermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            applyWithPermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            applyWithPermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                case 4:
                    if (showShareMenu) {
                        Intent chooser = null;
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                String text = nowPlayingText(audioItem);
                                // Falls back to the app name when the share text comes out empty,
                                // so the send intent always carries some text.
                                if (text.length() == 0) {
                                    String appName = AppIdResolver.getAppName(this, appIcon );
                                    text = getString(R.string.listening_to, appName);
                                }
                                Intent send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, text);
                                chooser = send;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                case 6:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            // The item is parked for onPrepareDialog, which reads it to choose a
                            // lookup task when the progress dialog appears.
                            pendingInfoItem = audioItem;
                            showDialog(DIALOG_TRACKINFO_PROGRESS);
                        }
                    }
                    break;
                // Download then play, skipping non-cacheable items and live streams. A
                // PendingIntent that plays this position is tagged with the playlist id and the
                // manager prefix. It carries a second PendingIntent that reloads the playlist
                // file, and it is given to the cache service along with the download request.
                case 11:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            if (!audioItem.isCacheable()) {
                                break;
                            }
                            if (audioItem.type.isLiveStream()) {
                                break;
                            }
                            // Each PendingIntent gets a fresh request code, because intents that
                            // differ only in extras and share a code resolve to the same
                            // PendingIntent, so requests for different rows would overwrite each
                            // other.
                            int requestCode = RequestCodeSource.next();
                            // Service to call
                            Playlist operatingPlaylist = currentPlaylist;
                            String itemTitle = audioItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
                            if (operatingPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", operatingPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.getActionPrefix());
                            if (itemTitle != null && !itemTitle.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", itemTitle);
                            }
                            Intent loadIntent = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            PendingIntent plIntent = PendingIntent.getService(this, RequestCodeSource.next(), loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", plIntent);
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                // With the cache service bound, the download is requested
                                // directly. Otherwise a DOWNLOAD intent with AUTOPLAY set starts
                                // the service and carries the same play PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                eventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only, with the same skips as above; the unbound path sends AUTOPLAY
                // false and no play intent.
                case 12:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            if (!audioItem.isCacheable()) {
                                break;
                            }
                            if (audioItem.type.isLiveStream()) {
                                break;
                            }
                            Intent downloadIntent = null;
                            if (audioCacheService != null) {
                                audioCacheService.downloadItem(audioItem.uri);
                            } else {
                                downloadIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
                            }
                            if (downloadIntent != null)
                                startService(downloadIntent);
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it, nothing happens.
                case 13:
                    if (currentPlaylist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(position);
                    eventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa");
                    break;
                // Pause and stop act only on the row that is the current track of this playlist
                // while the service holds it. Other rows are ignored.
                case 16:
                    if (audioService != null && currentPlaylist != null) {
                        if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && currentPlaylist != null) {
                        if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Start over. The current track seeks to 0 and its stored progress is zeroed; any
                // other row only has its stored progress zeroed, which needs the cache service.
                // The list is redrawn only if something was done.
                case 18:
                    if (audioService != null && currentPlaylist != null) {
                        boolean handled = false;
                        if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setItemProgress(currentPlaylist.getUri(position), 0);
                            handled = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(currentPlaylist.getUri(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached file, directly when the cache service is bound, or else
                // through a DELETE intent.
                case 19:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            Intent deleteIntent = null;
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.uri);
                            } else {
                                deleteIntent = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", audioItem.uri);
                            }
                            if (deleteIntent != null)
                                startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every recognised group consumes the event, even when its checks skipped the action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Parks the request and asks for confirmation. OK opens the system write-settings screen for
     * this package with request code 50, and any other answer or a cancel clears the pending
     * state. The second argument lands in pendingItemIndex, which onActivityResult passes on as
     * the list position.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int type) {
        pendingRequestCode = requestCode;
        pendingItemIndex = type;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), onClick, onCancel);
    }

    /**
     * Request code 50 is the write-settings screen. The grant is read from canWriteSettings rather
     * than from resultCode, and on success the parked action continues through applyWithPermission
     * to the storage check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    applyWithPermission(pendingRequestCode, pendingItemIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns false for null and for the URL stored in lastBadHtml. In both cases onPrepareDialog
     * skips the stream lookup and shows the item with empty metadata.
     */
    private boolean isNewHtml(String html) {
        boolean isNew;
        if (html != null) {
            isNew = !html.equals(lastBadHtml);
        }
        else {
            isNew = false;
        }
        return isNew;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True only when the service exists and holds a playlist that matches currentPlaylist by
     * isSameAs. The broadcast handling, the seek bar and the play/pause buttons all depend on it.
     */
    private boolean isPlaylistActive() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument. Back or an
     * outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String messsage, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(messsage)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Wires the controls and the list, restores dialog and refresh state, reads the auto-play
     * extras, and then gets a playlist. An expandable one is loaded through the manager service;
     * otherwise it is built from the resource arrays on the spot. If the manager is already busy,
     * only the spinner is restored and the playlist arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_activity_title);

        // The controls layout is inflated into the stub. NO_ID keeps the inflated root's own id,
        // and a null result hides the stub.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View view = musicControls.inflate();
            if (view == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Play button
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Prev button
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        // Next button
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // Shuffle indicator
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        // Repeat indicator
        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Prepare recycler view
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize means adapter changes do not resize the RecyclerView itself, which saves
        // relayouts on the frequent list redraws.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appIcon == -1) {
            appIcon = AppIdResolver.getAppId(this);
        }

        boolean gettingInfo = false;

        // Keys read here mirror those written in onSaveInstanceState; a pending info item means a
        // lookup was running when the activity was torn down.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = pendingInfoItem != null;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Obtain auto-play intent extras
        boolean loadFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
            loadFromNotification = intent.getBooleanExtra( "fromNotification", false );
        }

        // Auto-play of the first track is armed only on a fresh launch. Recreation and
        // notification launches leave playback as it is.
        autoPlayPending = savedInstanceState == null && !loadFromNotification;

        // While the manager is loading or expanding, no new request is sent and the result is
        // picked up by PlaylistManagerReceiver.
        boolean expanding = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.isLoadingOrExpanding(this);

        if (!expanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_types, R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // The age limit is 0 while the info dialog is shown or being fetched, and one day
                // otherwise.
                loadPlaylist(!showingTrackInfo && !gettingInfo ? DEFAULT_AUTO_REFRESH_MILLISECS : 0L);
            }
            else {
                // Non-expandable playlists are built synchronously from the resource arrays, with
                // no manager call, and listed immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa/playlist_11";

                Playlist.PlaylistExpander loaded = expander.fromResources(this,
                        R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_files,
                        R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_titles,
                        R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_descriptions,
                        R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_types );

                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.order = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                currentPlaylist = loaded.build();
                refreshList();
            }
        }
        else {
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, there is no saved state, so the
                // expandable flags are recomputed here.
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_types, R.array.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_track_files);
            }
            if (Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            windowRotation = display.getRotation();
        }

        // Applies theme-derived colors now; onToolbarSwatchReady may apply a different text color
        // later.
        applyColorTheme(COLOR_AUTO);
    }

    /**
     * Binds both services and registers the three local receivers. The bound flags and null checks
     * keep repeated starts from binding or registering twice. The UI is refreshed before any
     * connection arrives, so it first shows the idle state.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent bindIntent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
            // The START intent used for binding also carries the player type, and BIND_AUTO_CREATE
            // creates the service if it is not running.
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6618.app54804.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlayerUi();
    }

    @Override
    protected void onToolbarSwatchReady(int defaultColor, int textColor) {
        int chosenPrimaryColor = defaultColor;
        int chosenTextColor = textColor;

        // A real swatch color also paints the controls background; the text color is always
        // applied.
        if (chosenPrimaryColor != COLOR_AUTO) {
            toolbarColor = chosenPrimaryColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyColorTheme(chosenTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, unbinds both services, unregisters the receivers and drops cached views. onStart
     * sets all of this up again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistState();
            }
        }

        // Cancelling lets the background loop stop at its next isCancelled check and keeps
        // onPostExecute from redrawing the list.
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

        // Dropping these forces fresh lookups after a restart; it also stops progressRunnable from
        // reposting.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    /**
     * Stops blinking and cancels any lookup still running, then drops the service reference before
     * the base class finishes.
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
     * Creates the two managed dialogs once; onPrepareDialog fills them on every show. Cancelling
     * the progress dialog cancels a running lookup and removes the dialog, so the next request
     * builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACKINFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info);
                dialog = builder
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
            case DIALOG_TRACKINFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_TRACKINFO_PROGRESS);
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
     * For the info dialog, fills each section and hides the heading, divider and text of every
     * empty field. For the progress dialog, starts the lookup that suits the pending item: stream
     * metadata for a live stream not in lastBadHtml, an asset lookup through the playlist folder,
     * or a local lookup by URI. With no item, the dialog is just removed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACKINFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTV = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTV != null) {
                        // An empty or missing title falls back to the no-title string.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                        titleTV.setText(title);
                    }

                    View lineIV;
                    View headingTV;

                    // Artist
                    headingTV = trackInfoView.findViewById(R.id.artist_heading);
                    lineIV = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTV = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingTV != null) headingTV.setVisibility(View.VISIBLE);
                        if (lineIV != null) lineIV.setVisibility(View.VISIBLE);
                        if (artistTV != null) {
                            artistTV.setText(trackInfoArtist);
                            artistTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingTV != null) headingTV.setVisibility(View.GONE);
                        if (lineIV != null) lineIV.setVisibility(View.GONE);
                        if (artistTV != null) artistTV.setVisibility(View.GONE);
                    }

                    // Album
                    headingTV = trackInfoView.findViewById(R.id.album_heading);
                    lineIV = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTV = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingTV != null) headingTV.setVisibility(View.VISIBLE);
                        if (lineIV != null) lineIV.setVisibility(View.VISIBLE);
                        if (albumTV != null) {
                            albumTV.setText(trackInfoAlbum);
                            albumTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingTV != null) headingTV.setVisibility(View.GONE);
                        if (lineIV != null) lineIV.setVisibility(View.GONE);
                        if (albumTV != null) albumTV.setVisibility(View.GONE);
                    }

                    // Year
                    headingTV = trackInfoView.findViewById(R.id.year_heading);
                    lineIV = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTV = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingTV != null) headingTV.setVisibility(View.VISIBLE);
                        if (lineIV != null) lineIV.setVisibility(View.VISIBLE);
                        if (yearTV != null) {
                            yearTV.setText(trackInfoYear);
                            yearTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingTV != null) headingTV.setVisibility(View.GONE);
                        if (lineIV != null) lineIV.setVisibility(View.GONE);
                        if (yearTV != null) yearTV.setVisibility(View.GONE);
                    }

                    // Shoutcast Info
                    headingTV = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineIV = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTV = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingTV != null) headingTV.setVisibility(View.VISIBLE);
                        if (lineIV != null) lineIV.setVisibility(View.VISIBLE);
                        if (shoutcastTV != null) {
                            shoutcastTV.setText(trackInfoShoutcast);
                            shoutcastTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingTV != null) headingTV.setVisibility(View.GONE);
                        if (lineIV != null) lineIV.setVisibility(View.GONE);
                        if (shoutcastTV != null) shoutcastTV.setVisibility(View.GONE);
                    }

                    // Description
                    headingTV = trackInfoView.findViewById(R.id.description_heading);
                    lineIV = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTV = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingTV != null) headingTV.setVisibility(View.VISIBLE);
                        if (lineIV != null) lineIV.setVisibility(View.VISIBLE);
                        if (descriptionTV != null) {
                            descriptionTV.setText(trackInfoDescription);
                            descriptionTV.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after layout, once the scroll
                                // view knows its content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingTV != null) headingTV.setVisibility(View.GONE);
                        if (lineIV != null) lineIV.setVisibility(View.GONE);
                        if (descriptionTV != null) descriptionTV.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_TRACKINFO_PROGRESS) {
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                // A live stream whose URL is not new skips the network lookup, and its info shows
                // with empty metadata.
                if (item.type.isLiveStream()) {
                    final String streamUrl = item.uri;
                    if (isNewHtml(streamUrl)) {
                        pendingInfoItem = item;
                        StreamMetadataTask.Listener callback = new StreamMetadataTask.Listener() {
                            @Override
                            public void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }
                        };
                        StreamMetadataTask calloutTask = new StreamMetadataTask(callback);
                        metadataTask = calloutTask;
                        calloutTask.execute(new String[]{streamUrl});
                    }
                    else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    pendingInfoItem = item;
                    final StreamMetadataTask.Listener callback = new StreamMetadataTask.Listener() {
                        @Override
                        public void onMetadataLoaded(StreamMetadata metadata) {
                            showTrackInfo(item, metadata);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask aTask = new AssetInfoTask(callback);
                        metadataTask = aTask;
                        try {
                            String tag;
                            String streamUrl = item.uri;
                            // The asset path is the URI under the playlist folder when one is set.
                            // Example: folder f and URI a.mp3 give f/a.mp3; with no folder, just
                            // a.mp3.
                            String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                            if (folder == null || "".equals(folder)) {
                                tag = streamUrl;
                            }
                            else {
                                tag = folder + "/" + streamUrl;
                            }
                            // openFd throws IOException when the asset cannot be opened. The catch
                            // then clears the lookup state and shows the info without metadata.
                            aTask.execute(new AssetFileDescriptor[]{getAssets().openFd(tag)});
                        }
                        catch (IOException e1) {
                            e1.printStackTrace();
                            metadataTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_TRACKINFO_PROGRESS);
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        LocalInfoTask aTask = new LocalInfoTask(callback);
                        metadataTask = aTask;
                        aTask.execute(new String[]{item.uri});
                    }
                }
            }
            else if (handler != null) {
                // Without a pending item there is nothing to look up, so the removal is posted to
                // run after this prepare call returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_TRACKINFO_PROGRESS);
                    }
                });
            }
        }
    }

    /**
     * Syncs the seek bar, times, title and buttons with the service. When this playlist is active
     * and the player is prepared, the bar's maximum is the duration, its progress is the current
     * position, and a one-second update loop starts if playing. Otherwise the controls reset to
     * the idle state with the no-track title.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when nothing is shown yet or the no-track
                    // placeholder is, so text set by a later broadcast is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progress = audioService.getCurrentPosition();
                    String currentTime;
                    // A position of -1 means there is none, and it shows as 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        currentTime = TimeFormat.format(progress);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }

                    setCurrentTime(currentTime);

                    int duration = audioService.getDuration();
                    currentTime = duration != -1 ? TimeFormat.format(duration) : "0:00";
                    setTotalTime(currentTime);

                    if (audioService.isPlaying()) {
                        // Starts the update loop; progressRunnable keeps reposting itself while
                        // the service reports playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    int progress = 0;
                    seekBar.setProgress(progress);
                }

                // A new listener replaces the old one on each refresh. Only user drags seek, and
                // only while this playlist is active, but the time label follows the drag either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlaylistActive()) {
                                audioService.seekTo(progress);
                            }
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
            }
            else {
                int minProgress = 0;
                seekBar.setEnabled(false);
                seekBar.setProgress(minProgress);
                boolean playing = false;
                updatePlayPauseButtons(playing);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Updates the position once a second while the service reports playing. It stops reposting
     * once playback stops, or when onStop has dropped seekBar.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        String currentTime = TimeFormat.format(currentPosition);
                        setCurrentTime(currentTime);
                    }
                    else {
                        // Here the position is -1, and the seek bar clamps progress into its 0 to
                        // max range, so it shows 0.
                        seekBar.setProgress(currentPosition);
                        String currentTime = "0:00";
                        setCurrentTime(currentTime);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                    return;
                }
                nothingToDoFlag();
            }
        }
    };

    /**
     * Pause shows while playing and play otherwise, never both. Playing counts only while this
     * playlist is active, so another screen's playback shows the play button here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the blink and forces the label visible, since a blink can stop in its hidden phase.
     * Does nothing until the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Null or empty text shows nothing; otherwise the shared toast gets the new text and is shown
     * again.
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
     * Selects the row, then, if the adapter has an item there and the service is bound, hands over
     * the playlist and sends PLAY with the index.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }

        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem audioItem = adapter!=null?adapter.getItem(position):null;

        if (audioItem != null) {
            if (audioService != null) {
                //Set the current playlist and play it
                audioService.setPlaylist(currentPlaylist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
                startService(intent);
                // Cleared so the next title update looks the view up again.
                trackTitleView = null;

                // If the connection has been lost, it binds again with the play intent and the
                // connection callback refreshes the UI; otherwise the UI is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * normalColor becomes the toolbar theme's text color for COLOR_AUTO, or the given color
     * otherwise. accentColor is the theme's secondary color for it, or equals normalColor when the
     * theme attribute does not resolve. Icons are tinted with SRC_IN and labels get text colors,
     * with shuffle and repeat using the accent.
     */
    private void applyColorTheme(int themeColor) {
        if (themeColor == COLOR_AUTO) {
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                Context color = ThemeUtils.getThemedContext(this, theme);
                themeColor = ThemeUtils.getTextColor(color);
                normalColor = themeColor;
            }
        }
        else {
            normalColor = themeColor;
        }
        accentColor = normalColor;

        // With COLOR_AUTO and no toolbar theme, normalColor keeps its previous value, which starts
        // as the initial field color.
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            Context color = ThemeUtils.getThemedContext(this, theme);
            int textColor = ThemeUtils.getSecondaryColor(color, normalColor);
            accentColor = textColor;
        }

        ImageView imageView;
        TextView textView;

        imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(normalColor);
        }

        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(normalColor);
        }

        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(normalColor);
        }
    }

    /**
     * Creates the adapter on first use or repoints it at currentPlaylist, scrolls to the saved
     * row, and then runs any pending auto-play if the service is bound. Without a service, the
     * request waits for onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this,
                    this,
                    this,
                    currentPlaylist,
                    R.layout.audio_list_row_audioplayer_1578067598_fdc10d9ccd_3dfea292fa));
        }
        else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }

        restoreListPosition();

        // Same canAutoPlay rule as in onServiceConnected: play only when stopped, or paused on
        // another playlist.
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                boolean isPlaying = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Reads the row saved by saveListPosition from the activity's private preferences, 0 when none
     * is stored, and scrolls there.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt( "listIndex", 0 );
            if (layoutManager != null) {
                layoutManager.scrollToPosition( listIndex );
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's player state and current index. commit writes synchronously, so the values are on
     * disk before the activity goes further.
     */
    private void saveListPosition() {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt( "listIndex", index );
                    if (currentPlaylist != null) {
                        edit.putString( "playerState", currentPlaylist.playerState.name() );
                        edit.putInt( "currentTrack", currentPlaylist.getCurrentIndex() );
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Preferences file for the shuffle and repeat modes, separate from the activity-private file
     * that holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to OFF when nothing is stored; valueOf throws on a stored name that matches no
     * RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs!=null?Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())):null;
    }

    private Playlist.PlaylistOrder getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs!=null?Playlist.PlaylistOrder.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())):null;
    }

    /**
     * The saved preference comes first. The fallbacks to the playlist, the service and SEQUENTIAL
     * apply only when no preferences object is returned.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder mode = getSavedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private void applyPlaylistState() {
        setShuffleIndicator(getShuffleMode());
        setRepeatIndicator(getRepeatMode());
    }

    /**
     * Sequential tints the shuffle icon with the accent and shuffle with the normal color, so
     * color alone shows the mode.
     */
    private void setShuffleIndicator(Playlist.PlaylistOrder mode) {
        ImageButton imageView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF shows the repeat icon with the accent. ONE_TRACK switches to the repeat-one icon and
     * ALL_TRACKS keeps the repeat icon, both ending tinted with the normal color.
     */
    private void setRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the order to both this screen's and the service's playlist, shuffling each when
     * shuffle is turned on. The service's list is not shuffled again when hasSameOrder says it
     * already matches currentPlaylist. The mode is stored and toasted only when text is given.
     */
    private void setShuffleMode(Playlist.PlaylistOrder mode, String text) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist playlist = audioService != null? audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.PlaylistOrder.SHUFFLE) {
                if (currentPlaylist == null || !playlist.hasSameOrder( currentPlaylist )) {
                    playlist.shuffle();
                }
            }
        }
        setShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast( text );
        }
    }

    /**
     * Updates the service, the playlist, the indicator and the stored preference, so getRepeatMode
     * returns the new mode from preferences from now on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        setRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast( text );
        }
    }

    /**
     * Marks the recreation path; onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Checks storage, playlist and item, and refuses live streams, and ringtones on devices
     * without telephony. It then sends the item, the playlist folder and the sound type to
     * SetRingtoneService, whose result returns as a broadcast. Error toasts use typeLabel for the
     * sound type.
     */
    private void setRingtone(int position, int ringtoneType) {
        if (isExternalStorageReady()) {
            if (currentPlaylist != null) {
                AudioItem audioItem = currentPlaylist.isValidIndex(position) ? currentPlaylist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the list position on every pause, so restoreListPosition can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the track-info and refresh state for onCreate. The scroll offset is read from the
     * dialog's scroll view only while the dialog is showing; otherwise the last stored offset is
     * not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms. Used as the age limit when loading the saved playlist.
     */
    private static final long DEFAULT_AUTO_REFRESH_MILLISECS = 1000L * 60 * 60 * 24;   // 1 day

    /**
     * For expandable playlists, rereads the manager's status. EXPANDED starts a fresh expansion
     * and SAVED a load with the one-day limit; any other status sends nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DEFAULT_AUTO_REFRESH_MILLISECS);
            }
        }
    }

    /**
     * Share becomes an always-shown action or is removed. Refresh is kept only when needRefresh is
     * set, and finding it lets any spinner request made before the menu existed show now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // When the refresh item is removed, refreshItem is nulled so the spinner helpers only
        // record requests.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the current shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                int menuId = getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                int menuId = R.id.repeat_mode_off;
                switch (savedRepeatMode) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem item = subMenu.findItem(menuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share uses the prepared service's now-playing text plus a remote URI, else the playlist's
     * current item, else the app name. Refresh saves the list position and expands again. Repeat
     * entries take effect only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int playlistId;
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String streamName = audioService.getNowPlayingText();
                    // The no-track placeholder is never shared as a track name.
                    if (streamName != null && streamName.length() > 0 && !streamName.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, streamName);
                    }
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += nowPlayingItem.uri;
                    }
                }
                else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    // Used only when the service is absent or not prepared and the playlist has a
                    // selection.
                    AudioItem nowPlayingItem = currentPlaylist.getCurrentItem();
                    shareText = nowPlayingText( nowPlayingItem );
                }
                if (shareText.length() == 0) {
                    String appName = AppIdResolver.getAppName(this, appIcon );
                    shareText = getString(R.string.listening_to, appName);
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(send);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved first, so the expanded playlist reopens at the same row
            // when refreshList restores it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578067598_fdc10d9ccd_3dfea292fa");
                handled = true;
                break;
            case R.id.repeat_mode_off:
            case R.id.repeat_mode_single:
            case R.id.repeat_mode_all:
                // Maps each repeat entry to its mode and applies it without a toast.
                if (currentPlaylist != null) {
                    playlistId = menuItem.getItemId();
                    Playlist.RepeatMode mode;
                    switch (playlistId) {
                        case R.id.repeat_mode_off:
                            mode = Playlist.RepeatMode.OFF;
                            break;
                        case R.id.repeat_mode_single:
                            mode = Playlist.RepeatMode.ONE_TRACK;
                            break;
                        case R.id.repeat_mode_all:
                            mode = Playlist.RepeatMode.ALL_TRACKS;
                            break;
                        default:
                            mode = Playlist.RepeatMode.OFF;
                            break;
                    }

                    setRepeatMode(mode, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off:
                playlistId = menuItem.getItemId();
                Playlist.PlaylistOrder mode = playlistId == R.id.shuffle_mode_on ? Playlist.PlaylistOrder.SHUFFLE : Playlist.PlaylistOrder.SEQUENTIAL;
                setShuffleMode(mode, null);
                break;
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

}
