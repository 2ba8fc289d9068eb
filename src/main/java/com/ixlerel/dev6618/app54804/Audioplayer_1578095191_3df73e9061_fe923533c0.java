/*
 * Shows one audio playlist in a RecyclerView with a transport bar (play, pause, stop, previous,
 * next, shuffle, repeat, seek bar). Playback is driven by intents sent to a bound AudioService,
 * and download and cache state come from a bound AudioCacheService. When the resource arrays
 * describe an expandable list, the list is built by a PlaylistManager service: that service
 * returns the result by local broadcast, and the activity reads it from that manager's static
 * holder. Otherwise the list is built at once from the arrays. onStart binds both services and
 * registers three local receivers, and onStop unbinds, unregisters and saves the list. Shuffle and
 * repeat modes persist in shared preferences and are copied to both the activity's playlist and
 * the service's playlist. A per-track context menu offers track info, sharing, and setting a track
 * as ringtone, notification or alarm sound through a chain of permission checks.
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
import android.graphics.Color;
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

public class Audioplayer_1578095191_3df73e9061_fe923533c0
	extends AndromoActivity
	implements View.OnClickListener, AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackMenuListener {

	/**
	 * Static, so it is shared by every instance; it seeds the five per-feature flags below, and
	 * being true it starts every context-menu feature enabled.
	 */
	private static boolean defaultEnabled = true;

	/**
	 * One checker shared across instances; isParentReachable asks it with the "material" key
	 * instead of building a new checker per activity.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

	/**
	 * Assigned in onCreate; many methods call recyclerView.getAdapter() without a null check, so
	 * they rely on onCreate having run first.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Set true when the activity hands out a non-configuration instance and reset on every
	 * onPause.
	 */
	private boolean retainingInstance;

	/**
	 * The last text passed to setTrackTitle. It is saved under "StatusText" and reapplied in
	 * onCreate. Other code compares it with the no_track string to decide whether to overwrite or
	 * blank the title.
	 */
	private String statusText;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The activity's list. onServiceConnected may swap it for the service's own instance when
	 * isSameAs holds, after which both sides share one object.
	 */
	private Playlist playlist;
	/**
	 * Started when the cache service connects and cancelled in onStop, so it never outlives the
	 * binding it reads from.
	 */
	private PlaylistLoaderTask loaderTask;

	/**
	 * Inflated only when DIALOG_TRACK_INFO is first created; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * True while the track info dialog should be on screen; the dialog's OK and cancel handlers
	 * clear it, and it is saved so a recreated activity shows the dialog again.
	 */
	boolean showingTrackInfo;

	/**
	 * -1 means not yet resolved; onCreate resolves it once through AppIdResolver, and the share
	 * paths use it to look up the app name.
	 */
	int appId = -1;

	/**
	 * Cleared when the cache service disconnects.
	 */
	private MediaInfoHolder mediaInfo;
	private boolean cacheBound;
	/**
	 * Null until cacheConnection connects; menu actions fall back to sending intents to
	 * AudioCacheService while it is null.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Keeps the swatch last applied to the music controls bar; -1 is never stored.
	 */
	private int swatchColor;
	private SeekBar seekBar;

	/**
	 * True only between onServiceConnected and unbind or disconnect.
	 */
	private boolean serviceBound = false;
	/**
	 * True from bindService until the connection is up, so onStart does not issue a second bind
	 * while one is pending.
	 */
	private boolean serviceBinding = false;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True when the track resource arrays require expansion by the playlist manager service; it
	 * decides whether onStop saves the list and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether the refresh item stays in the options menu; it is restored from the saved
	 * state.
	 */
	private boolean needRefreshAction;

	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * White is 0xFFFFFFFF, so the mask gives 0xDFFFFFFF: white with alpha 0xDF (223 of 255). It is
	 * the default until applyThemeColors overwrites it.
	 */
	private int trackColor = Color.WHITE & 0xDFFFFFFF;
	private int indicatorColor = Color.WHITE & 0xDFFFFFFF;

	/**
	 * Toggled on each tick of blinkController to flash the current time label while paused.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, which is the main thread; task callbacks
	 * post dialog changes through it so they run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set in onCreateOptionsMenu only when the refresh action is kept; null means there is no item
	 * to expand or collapse.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that showRefreshAction ran before the menu existed, so onCreateOptionsMenu can
	 * expand the item once it is built; it is saved across recreation.
	 */
	private boolean startProgressWhenReady;

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1578095191_3df73e9061_fe923533c0_activity_title);
	}

	/**
	 * Lowercases "Audio" and appends "_event", giving "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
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
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * An empty body, so the superclass implementation of this callback is not run.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * A swatch of -1 means none was chosen, and then the controls bar keeps its current
	 * background.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatch, int themeColor) {

		// store the music controls container's background color
		if (swatch != -1) {
			swatchColor = swatch;
			LinearLayout controlsBar = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsBar != null) {
				controlsBar.setBackgroundColor(swatchColor);
			}
		}
		// Runs for every swatch; a themeColor of -1 makes applyThemeColors derive the colours from
		// the toolbar theme.
		applyThemeColors(themeColor);
	}

	/**
	 * Dispatches taps on the transport buttons. Play, pause and stop become intents to the bound
	 * service and do nothing until it connects. Previous and next move either the service or only
	 * the local list, depending on who owns playback.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		
		switch (v.getId()) {
			case R.id.play: {
				if (audioService != null) {
					// Hands the activity's list to the service and zeroes the resume position
					// before the play intent, so playback starts at the chosen index from the
					// beginning of the track.
					audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Sends the list's current index, or 0 when there is no list. startService
					// makes the service a started one, so it keeps playing after onStop unbinds
					// it.
					playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1578095191_3df73e9061_fe923533c0");
				}
				break;
			}
			case R.id.pause: {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			case R.id.prev: {
				// When the service plays this same list, it moves its own cursor; otherwise only
				// the local cursor moves and the rows redraw, so the highlighted track changes
				// without starting playback.
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.next: {
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.indicator_shuffle: {
				// getShuffleMode reads the saved preference first, so the toggle flips the
				// persisted value rather than only the list's field.
				Playlist.PlaylistOrder shuffle = getShuffleMode();
				if (shuffle == Playlist.PlaylistOrder.SEQUENTIAL) {
					String msg = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(Playlist.PlaylistOrder.SHUFFLE, msg);
				} else {
					String msg = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(Playlist.PlaylistOrder.SEQUENTIAL, msg);
				}
				break;
			}
			case R.id.indicator_repeat: {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast naming
				// the new mode at each step.
				Playlist.RepeatMode mode = getRepeatMode();

				switch (mode) {
					case OFF: {
						String msg = getString(R.string.repeating_current_song);
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, msg);
						break;
					}
					case ONE_TRACK: {
						String msg = getString(R.string.repeating_all_songs);
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, msg);
						break;
					}
					case ALL_TRACKS: {
						String msg = getString(R.string.repeat_is_off);
						setRepeatMode(Playlist.RepeatMode.OFF, msg);
					}
					default : {}
				}
			}

		}
	}

	/**
	 * Maps the ringtone type code to its display string: 1 is the ringtone, 2 the notification
	 * sound and 4 the alarm sound. Any other code throws IllegalArgumentException, so callers must
	 * pass the converted code; menu group 3 reaches here only after being turned into 4.
	 */
	private String getRingtoneTypeName(int type) {
		int mesageResId;
		switch (type) {
			case 4:
				mesageResId = R.string.alarm_sound;
				break;
			case 1:
				mesageResId = R.string.ringtone;
				break;
			case 2:
				mesageResId = R.string.notification_sound;
				break;
			default: {
				throw new IllegalArgumentException(
						"Invalid type: " + type);
			}
		}
		return getString(mesageResId);
	}

	/**
	 * These flags gate both the menu entries built in onCreateTrackMenu and their handlers; a
	 * handler still consumes its item when its flag is off.
	 */
	private boolean ringtoneEnabled = defaultEnabled; // show context menu items
	private boolean notificationEnabled = defaultEnabled;
	private boolean alarmEnabled = defaultEnabled;
	private boolean shareEnabled = defaultEnabled;
	private boolean shareMenuEnabled = defaultEnabled;

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// For example, a long press on row 5 adds items whose id is 5, so every branch below reads
		// the track position from the id rather than from the adapter.
		int position = item.getItemId();
		// The menu item id carries the track position, as set in onCreateTrackMenu. An id
		// of -1 is treated as not ours.
		boolean valid = position != -1;

		if (!valid) {
			return super.onContextItemSelected(item);
		}

		int type;

		// The group ids 1–4 and 6 match those added in onCreateTrackMenu. The others
		// (11–19) belong to menus not built in this class.
		switch (item.getGroupId()) {

			// Setting a system sound first needs WRITE_SETTINGS. If that is missing, a rationale
			// dialog sends the user to system settings and onActivityResult resumes the chain;
			// otherwise the chain moves on to the storage permission step.
			case 1:
				type = 1;
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionThenSet(type, position);
					} else {
						showWriteSettingsRationale(type, position);
					}
				}
				return true;

			case 2:
			case 3:

				// The type here equals the group id, 2 for notification or 3 for alarm;
				// checkStoragePermissionThenSet and onRequestPermissionsResult later turn 3 into
				// the alarm code 4.
				type = item.getGroupId();

				boolean enabled = (item.getGroupId() == 2)
						? notificationEnabled
						: alarmEnabled;

				if (enabled) {
					if (canWriteSettings()) {
						checkStoragePermissionThenSet(type, position);
					} else {
						showWriteSettingsRationale(type, position);
					}
				}
				return true;

			// Needs both the service and the list, and otherwise does nothing. If this row is the
			// service's current track, live playback is rewound and auto-resume is turned off as
			// well. For any other row, only the cached progress record is zeroed, and only when
			// the cache service is bound.
			case 18: { // reset the saved position
				boolean saved = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							String path = playlist.getUri(position);
							audioCacheService.setItemProgress(path, 0);
						}
						saved = true;
					} else if (audioCacheService != null) {
						String path = playlist.getUri(position);
						audioCacheService.setItemProgress(path, 0);
						saved = true;
					}

					// The rows are redrawn only when a progress value was actually reset, so their
					// progress display is current.
					if (saved) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			}

			// Removes the cached copy of the row's uri, directly when bound or through a DELETE
			// intent to the cache service otherwise.
			case 19: // delete
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item2.uri);
						} else {
							Intent i = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item2.uri);
							startService(i);
						}
					}
				}
				return true;

			// Only for cacheable items that are not live streams. It builds a play intent that
			// carries the track index, playlist id, manager prefix and title, plus a nested
			// PendingIntent that reloads the saved playlist JSON. The play intent is wrapped in a
			// PendingIntent that the cache service fires after the download finishes.
			case 11: // download, then play
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.type.isLiveStream()) {
						// PendingIntents with flag 0 that match on component and action are reused
						// with their old extras, so a fresh request code per call keeps each
						// track's extras apart; the nested load intent takes its own new code too.
						final int requestCode = RequestCodeSource.next();
						Playlist current = playlist;
						String title = item2.title;

						Intent i = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY", null,
								this, AudioService.class);
						i.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", position);
						i.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

						if (current != null) {
							i.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_ID", current.id);
						}

						String prefix = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.getPrefix();
						i.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_MANAGER_PREFIX", prefix);

						if (title != null && !title.isEmpty()) {
							i.putExtra("com.ixlerel.dev6618.app54804.extra.TITLE", title);
						}

						Intent intent = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1578095191_3df73e9061_fe923533c0_playlist.json");
						PendingIntent loadIntent = PendingIntent.getService(this, RequestCodeSource.next(), intent, 0);
						i.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYLIST_LOAD_INTENT", loadIntent);

						PendingIntent playIntent = PendingIntent.getService(this, requestCode, i, 0);
						// A null PendingIntent means nothing can be handed to the cache service,
						// so the user sees an error toast instead.
						if (playIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.uri, false, true, playIntent);
							} else {
								Intent i2 = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								i2.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item2.uri);
								i2.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", true);
								i2.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY_INTENT", playIntent);
								startService(i2);
							}
							getEventName();
							getActivityTitleForAnalytics();
							Analytics.logEvent("Audio", "Play",
								"Audioplayer_1578095191_3df73e9061_fe923533c0");
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;

			// Same eligibility as above, but only queues the download, with AUTOPLAY false when it
			// goes through the intent path.
			case 12: // download
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadItem(item2.uri);

						} else {
							Intent i = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", item2.uri);
							i.putExtra("com.ixlerel.dev6618.app54804.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				return true;

			// Only acts while the cache service is bound; there is no intent fallback for
			// cancelling.
			case 13: // cancel download
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.uri);
						}
					}
				}
				return true;

			// Stop and pause act only when the row is the service's current track in the same
			// list, so they cannot stop a different track. Both clear the resume position and
			// auto-resume before sending the intent.
			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;

			case 16: { // pause
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				return true;
			}

			// Only records the item and shows the progress dialog; onPrepareDialog for
			// DIALOG_GETTING_TRACK_INFO then starts the metadata lookup for pendingItem.
			case 6: // track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						pendingItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;

			// Groups 14 and 15 both start playback at the row and log a Play event.
			case 15:
			case 14:
				playTrackAt(position);
				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", 
					"Audioplayer_1578095191_3df73e9061_fe923533c0");
				return true;

			// Shares a plain-text description of the row through the system chooser, falling back
			// to the app name in the listening_to string when the built text is empty.
			case 4: {
				if (!shareEnabled) {
					return true;
				}
				String text = null;
				Intent sendIntent = null;

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						text = buildNowPlayingText(item2);
						if (text.length() == 0) {
							String title = AppIdResolver.getAppName(this, appId);
							text = getString(R.string.listening_to, title);
						}
						sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Ids for the managed showDialog, onCreateDialog and onPrepareDialog mechanism; the progress
	 * dialog is removed, not dismissed, so it is rebuilt on the next showDialog.
	 */
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	static final int DIALOG_TRACK_INFO = 2;

	/**
	 * The views are wired first, then saved state is restored. The list is then either requested
	 * from the manager service or built at once from resources. The service binding itself waits
	 * for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1578095191_3df73e9061_fe923533c0_activity_title);

		// if layout wasn't inflated, the stub will still be visible
		ViewStub mediaControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (mediaControlsStub != null) {
			// Inflates the controls layout in place of the stub; the stub is only found on the
			// first pass, because after inflation the id no longer resolves to a ViewStub.
			mediaControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root with the id from its own layout instead of the stub's
			// id.
			mediaControlsStub.setInflatedId(ViewStub.NO_ID);
			View stubInflated = mediaControlsStub.inflate();
			if (stubInflated == null) {
				mediaControlsStub.setVisibility(View.GONE);
			}
		}

		// The buttons are kept in fields so updatePlayPauseButtons can switch their visibility
		// without another lookup.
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

		// This lookup is not null-checked, so the layout must contain this view.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appId == -1) {
			appId = AppIdResolver.getAppId(this);
		}

		boolean trackInfoPending;

		// A track info dialog is pending if it was on screen or if a metadata lookup was running,
		// which is shown by a saved pendingItem.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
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

		// -1 means no track was asked for; a value here is used once, in refreshList or
		// onServiceConnected, and then reset.
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingRefresh = false;

		// Only starts work when no earlier load or expansion is still running. An expandable list
		// is requested from the manager service, and the result arrives by broadcast. Otherwise
		// the list is built from the resource arrays with the saved shuffle and repeat modes and
		// shown at once.
		if (!Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_types, R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0L;
				// Restoring a track info dialog passes 0 instead of the 24-hour age limit to the
				// load request.
				if (!showingTrackInfo && !trackInfoPending) {
					// 86400000 ms is 24 × 60 × 60 × 1000.
					maxAgeMillis = 86400000L; // 24 hrs
				}
				startPlaylistLoad(maxAgeMillis);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.assetPath = "Audioplayer_1578095191_3df73e9061_fe923533c0/playlist_24";
				expander = expander.fromResources(this,
						R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_files,
						R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_titles,
						R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_descriptions,
						R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.order = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = this.getClass().getName();

				playlist = expander.build();

				refreshList();
			}
		} else {
			// A load from an earlier instance is still running, so the flags are only recomputed
			// on a fresh start; after recreation they come from the bundle. The result reaches
			// PlaylistManagerReceiver once onStart registers it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_types, R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.isExpanding(this)) {
				showRefreshAction(); // do this only after needRefreshAction set
			}
		}

		// make this Activity respond to volume controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Records the display rotation at creation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// Colours the controls from the toolbar theme until onToolbarSwatchReady supplies a
		// swatch.
		applyThemeColors(-1);
	}

	/**
	 * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView so
	 * onPrepareDialog can fill it every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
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
			}

			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog pdialog = new ProgressDialog(this);
				String msg = getString(R.string.getting_track_info);
				pdialog.setMessage(msg);
				pdialog.setIndeterminate(true);
				// Cancelling while a lookup runs stops the task and removes the dialog, so a later
				// showDialog builds a fresh one; cancelling with no task leaves the fields as they
				// are.
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				dialog = pdialog;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/**
	 * Stops the blink and cancels any metadata task so no late callback reaches this instance. The
	 * service reference is dropped here, but the unbinding happened earlier in onStop.
	 */
	@Override
	public void onDestroy() {
		blinkController.stop();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * The last live-stream uri whose metadata lookup returned null. It is volatile so a write made
	 * from the task callback is seen by other threads, and it is saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * True only for a non-null uri that differs from the last failed one. For example, after
	 * stream X fails, opening X again skips the network lookup and shows empty metadata.
	 */
	private boolean isNewHtml(final String html) {
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		}
		return false;
	}

	/**
	 * Share is pinned to the toolbar with its icon, or removed when disabled. Refresh is kept only
	 * when needRefreshAction is set, and it is expanded at once if showRefreshAction ran before
	 * the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Uses the base class's three-argument overload instead of the plain super call.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * The item whose metadata is being fetched; it is saved as a Parcelable so a lookup cut off by
	 * recreation is restarted.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task; it is cleared by every completion path and cancelled by the
	 * progress dialog's cancel and by onDestroy.
	 */
	MetadataTask pendingTask;

	/**
	 * The content of the info dialog, kept in fields and saved in the bundle so a recreated dialog
	 * shows the same text and scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The shuffle items set the mode but leave consumed false, so the base class still sees them.
	 * The repeat items count as consumed only when a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;

		switch (item.getItemId()) {

			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.PlaylistOrder.SHUFFLE, null);
				consumed = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
				consumed = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					consumed = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					consumed = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					consumed = false;
				}
				break;

			// The scroll position is saved before expansion so the rebuilt list can return to it
			// through restoreListScroll.
			case R.id.refresh: {
				saveListScroll();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1578095191_3df73e9061_fe923533c0");
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}

			// Shows a fixed no_current_track toast.
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}

			// Prefers the service's now-playing text when it is prepared, skipping the no_track
			// placeholder, and appends the uri for remote items, for example listening_to(title)
			// followed by a space and the stream uri. Otherwise it describes the list's current
			// item. An empty message falls back to the app name.
			case R.id.share: {
				String msg = "";
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(getString(R.string.no_track))) {
						msg = getString(R.string.listening_to, title);
					}
					AudioItem item3 = audioService.getCurrentItem();
					if (item3 != null && item3.isRemote()) {
						if (msg.length() > 0) {
							msg += " ";
						}
						msg += item3.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem item3 = playlist.getCurrentItem();
					msg = buildNowPlayingText(item3);
				}

				if (msg.length() == 0) {
					String title = AppIdResolver.getAppName(this, appId);
					msg = getString(R.string.listening_to, title);
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(sendIntent);
				return true;
			}
			default : consumed = false;
		}

		if (consumed) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs before each display of the menu, checking the submenu entry that matches the current
	 * shuffle and repeat modes; repeat defaults to the off entry for any other mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (mode) {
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
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For the info dialog, each optional field (artist, album, year, stream status, description)
	 * shows its heading, divider and text only when the value is non-empty, and is hidden
	 * otherwise. For the progress dialog, it starts the metadata lookup.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Does nothing unless the dialog is meant to be showing and its view was inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String title = trackInfoTitle;
					if (title == null || title.length() == 0) {
						title = getString(R.string.track_has_no_title);
					}
					titleText.setText(title);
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

						// scrollTo is posted so it runs after the new text is laid out; called at
						// once, it would clamp against the old content height.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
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
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// There are three lookup paths: a live stream goes to StreamMetadataTask, an asset
			// goes to AssetInfoTask, and any other uri goes to LocalInfoTask. With no pending
			// item, the progress dialog is just removed.
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.type.isLiveStream()) {
					// A stream that already failed skips the network and goes straight to empty
					// metadata.
					if (isNewHtml(audioItem.uri)) {
						pendingItem = audioItem;
						StreamMetadataTask.Listener htmlCallback = new StreamMetadataTask.Listener() {
							@Override
							public void onMetadataLoaded(StreamMetadata metadata) {
								// A failed lookup is remembered so the same address is not asked
								// for again, and the dialog still opens with the item's own title
								// and description.
								if (metadata == null) {
									// remember the address so it is not requested again
									lastBadHtml = audioItem.uri;
									metadata = StreamMetadata.empty();
								}
								showTrackInfo(audioItem, metadata);
							}
						};
						StreamMetadataTask task = new StreamMetadataTask(htmlCallback);
						pendingTask = task;
						task.execute(new String[]{audioItem.uri});
						return;
					}
					showTrackInfo(audioItem, StreamMetadata.empty());
					return;
				}

				// Tagged tracks share one callback that fills the dialog from the tag fields.
				pendingItem = audioItem;
				TrackInfoListener callback = new TrackInfoListener() {
					@Override
					public void onTrackInfo(final TrackInfo info) {
						// Clears the pending state before posting, so a save during the hand-off
						// does not restart the lookup.
						pendingTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									// An empty tag title falls back to the playlist title; the
									// stream status is blank for non-stream tracks.
									trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : audioItem.title;
									trackInfoAlbum = info.album;
									trackInfoArtist = info.artist;
									trackInfoYear = info.year;
									trackInfoShoutcast = "";
									trackInfoDescription = audioItem.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
					}
				};
				// Assets are opened as file descriptors through the AssetManager, so the task
				// reads the packaged file rather than a path on disk.
				if (audioItem.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(callback);
					pendingTask = task;
					try {
						String file = audioItem.uri;
						// A non-empty playlist folder is prefixed, for example folder "music" and
						// uri "a.mp3" give "music/a.mp3".
						String path = playlist != null ? playlist.folder : null;
						if (path != null && !"".equals(path)) {
							file = path + "/" + file;
						}
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(file)});
					} catch (IOException ioe) {
						ioe.printStackTrace();
						pendingTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									showTrackInfo(audioItem, null);
								}
							});
						}
					}
					return;
				}
				LocalInfoTask task = new LocalInfoTask(callback);
				pendingTask = task;
				task.execute(new String[]{audioItem.uri});
				return;
			}
			// With nothing to look up, removal is posted rather than done here, because this runs
			// inside the dialog's own prepare step.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

	/**
	 * Clears the pending lookup state and, on the UI thread, replaces the progress dialog with the
	 * info dialog. Non-empty metadata adds the song title under the item title after two line
	 * breaks, plus a five-line status block. Null or empty metadata leaves only the title.
	 */
	private void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			final AudioItem fnAudioItem = audioItem;
			final StreamMetadata fnMetadata = metadata;
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					// The reference comparison with StreamMetadata.empty() treats the shared empty
					// instance as no data.
					if (fnMetadata != null && fnMetadata != StreamMetadata.empty()) {
						String separator = System.getProperty("line.separator");
						trackInfoTitle = fnAudioItem.title;
						if (fnMetadata.getSongTitle().length() > 0) {
							trackInfoTitle += separator + separator
									+ fnMetadata.getSongTitle();
						}
						// A status of 0 reads as offline and any other value as online; the
						// listener counts and the bitrate are formatted into the string resources.
						String liveText = fnMetadata.status != 0
								? getString(R.string.metadata_status_online)
								: getString(R.string.metadata_status_offline);
						String currentText = getString(R.string.metadata_current_listeners,
								fnMetadata.currentListeners, fnMetadata.uniqueListeners);
						String peakText = getString(R.string.metadata_peak_listeners,
								fnMetadata.peakListeners);
						String maxText = getString(R.string.metadata_max_listeners, fnMetadata.maxListeners);
						String bitrateText = getString(R.string.metadata_bitrate, fnMetadata.bitrate);
						trackInfoShoutcast = liveText + separator + currentText + separator
								+ peakText + separator + maxText + separator + bitrateText;
					} else {
						trackInfoTitle = fnAudioItem.title;
						trackInfoShoutcast = "";
					}
					// Stream metadata has no artist, album or year, so these fields are blanked so
					// nothing from an earlier track shows.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = fnAudioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(fnAudioItem.uri);
				}
			});
		}
	}

	/**
	 * Builds the share text: the title, then any non-empty album, artist and year in parentheses,
	 * then the uri for remote items. The result is wrapped in the listening_to string. For
	 * example, title "T", album "A", no artist and year "1999" give "T (A, 1999)". An untitled
	 * item uses its uri instead.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String album = item.album;
				String genre = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				nowPlayingText = item.title;
				// The commas are placed so only the present parts are joined, for example artist
				// and year without an album give "(B, 1999)".
				if (hasAlbum || hasGenre || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasGenre) {
							nowPlayingText += ", ";
							nowPlayingText += genre;
						}
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasGenre) {
						nowPlayingText += genre;
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (item.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.uri;
				}
			} else if (item.uri != null && item.uri.length() > 0) {
				nowPlayingText = item.uri;
			}
		}
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Saves the scroll index, the current track and the player state to the activity's own
	 * preferences each time it leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// save current position of list
		saveListScroll();

		retainingInstance = false;
	}

	/**
	 * Undoes everything onStart set up. The view references are dropped so the next updatePlayerUi
	 * looks them up again, and the refresh spinner is collapsed. Broadcasts sent while stopped are
	 * missed; onStart's updatePlayerUi resynchronises.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// The save is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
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

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Nulling this makes the next updatePlayerUi take the service's now-playing text as the
		// title.
		trackTitleView = null;

		seekBar = null;

		hideRefreshAction();
	}

	/**
	 * Rebinds the playback service with a START action and player type 0, binds the cache service,
	 * and registers the receivers for service state, ringtone results and manager results. Until
	 * the connection arrives, updatePlayerUi shows the idle state.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// The serviceBinding guard stops a second bind while the first connection is still
		// pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);
			bindService(intent,
					serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only when its field is null, and onStop nulls them, so every
		// start registers exactly one of each.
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

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter2 = new IntentFilter("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter2.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter2.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter2.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter2.addAction("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.ERROR");
			filter2.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter2);
			}
		}

		updatePlayerUi();
	}

	// brings the cache states of the playlist items in line with the services
	final class PlaylistLoaderTask
		extends AsyncTask {

		/**
		 * Set by cacheConnection before execute; the task reads the activity's fields from its
		 * background thread.
		 */
		Audioplayer_1578095191_3df73e9061_fe923533c0 activity;

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Reconciles each row's cache record with the files and with the playback service, and
		 * returns whether any record changed. It stops early if cancelled. Without a playback
		 * service, only the downloaded flags are checked.
		 */
		@Override
		protected final Object doInBackground(final Object[] params) {
			Playlist current = activity.playlist;
			boolean changed = false;
			if (current != null && activity.audioCacheService != null) {
				// When caching is disabled, verifyExists is false, so every cached flag is cleared
				// and every DOWNLOADED record is reset to NONE.
				boolean verifyExists = CacheSettings.isCacheEnabled();
				boolean scanQueue = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean playing = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When another list is playing, the value of playingItem does not matter,
					// because every use below also tests playing.
					AudioItem currentItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String path = item.uri;
							boolean playingItem = item.isSameAs(currentItem);
							if (activity.audioCacheService.isItemCached(path)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
								// A record marked cached keeps its flag only if its file still
								// exists.
								if (cacheItem.cached) {
									if (!(verifyExists && activity.cachedFileExists(cacheItem.fileName))) {
										activity.audioCacheService.setItemFlag(path, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// A DOWNLOADED record that is not yet flagged is flagged when
									// its file is present, and otherwise reset to NONE.
									if (verifyExists && activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(path, true);
									} else {
										activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued items are handed to the downloader again when
								// auto-download is on, provided they are cacheable and not live
								// streams.
								if (scanQueue && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.audioCacheService.downloadItem(item.uri);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING)
										&& (!playing || !playingItem)) {
									// A record left as PLAYING or STREAMING for a track that is
									// not the service's current one is marked STOPPED.
									activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// The current track's record then follows the live service state:
							// STREAMING or PLAYING while it plays, and PAUSED while it is paused.
							if (playing && playingItem) {
								if (activity.audioService.isPlaying()) {
									AudioCacheService cachingService = activity.audioCacheService;
									if (activity.audioService.isStreaming()) {
										cachingService.setItemStatus(path, CacheItem.CacheState.STREAMING);
									} else {
										cachingService.setItemStatus(path, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a playback service, only the cached and DOWNLOADED checks above run;
					// `continue` skips rows that need no change.
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String path = item.uri;
							if (activity.audioCacheService.isItemCached(path)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);
								if (cacheItem.cached) {
									if (verifyExists && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setItemFlag(path, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (verifyExists && activity.cachedFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setItemFlag(path, true);
									} else {
										activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return changed;
		}

		/**
		 * Runs on the UI thread, and redraws the rows only if something changed and the task was
		 * not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object o) {
			Boolean changed = (Boolean) o;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * These hold a ringtone request across the permission dialogs and the settings screen; -1
	 * means none is pending, and every exit path resets both.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;

	/**
	 * Read from the launching intent's "AutoPlayTrack" extra.
	 */
	private int autoPlayTrack = -1;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the dialog content and the refresh flags. The scroll offset is read from the live
	 * dialog only when it is showing; otherwise the last stored value stays.
	 */
	@Override	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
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
	 * Marks that the activity is being recreated with a retained instance.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Request code 50 comes from showWriteSettingsRationale. If settings can now be written, the
	 * remembered request moves on to the storage permission step; otherwise the request is
	 * dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					checkStoragePermissionThenSet(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request codes 1, 2 and 3 are the menu group ids passed through
	 * checkStoragePermissionThenSet; 3 becomes the alarm type 4 here. A denial does nothing
	 * further.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: // ringtone
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, 1);
			}
			break;
		case 2: // notification
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, 2);
			}
			break;
		case 3: // alarm
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsRingtone(pendingTrackIndex, 4);
			}
			break;
		default: 
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
		// Cleared in every case, so a later permission result cannot replay an old request.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	private boolean pendingRefresh;

	/**
	 * -1 until onCreate reads the display.
	 */
	private int displayRotation = -1;

	/**
	 * On return to the activity, an expandable list follows the manager's stored status: EXPANDED
	 * triggers a new expansion, and SAVED reloads the saved file within the 24-hour limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.refresh();

			PlaylistStatus status = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L; // 24 hrs
				startPlaylistLoad(maxAgeMillis);
			}
		}
	}
	
	/**
	 * True only when both the service and the list exist and the service holds a list that
	 * isSameAs this one; most controls and receivers check this before acting.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * The second step of the chain. The request is remembered first so the asynchronous permission
	 * callbacks can finish it. If storage is already granted, the sound is set at once, with code
	 * 3 turned into type 4.
	 */
	private void checkStoragePermissionThenSet(final int requestCode, int trackIndex) {
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;
		
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) { // not allowed, request
			
			// When the platform asks for a rationale, the user confirms first; OK requests the
			// permission with the stored request code, and anything else drops the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1578095191_3df73e9061_fe923533c0.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};

				showConfirmDialog(message, listener, cancelListener);
				
			} else { // No explanation needed, we can request the permission
				// The system dialog answers through onRequestPermissionsResult with this same
				// request code.
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
			// the permission callback handles the rest
		} else { // allowed
			switch (requestCode) {
				case 1: // ringtone
					setAsRingtone(trackIndex, 1);
					break;
				case 2: // notification
					setAsRingtone(trackIndex, 2);
					break;
				case 3: // alarm
					setAsRingtone(trackIndex, 4);
					break;
			}
			
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}
	
	/**
	 * OK and Cancel share one listener, which tells them apart by the `which` argument; a back
	 * press goes to the separate cancel listener.
	 */
	private void showConfirmDialog(final String message,
			final DialogInterface.OnClickListener listener,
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
	 * Binds the current list to the adapter, creating the adapter on first use, and restores the
	 * saved scroll position. With the service bound, it may start playback: at autoPlayTrack if
	 * one was asked for, or at track 0 if a refresh is pending.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
	
		if (recyclerView.getAdapter() == null) {
			AudioListAdapter adapter = new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1578095191_3df73e9061_fe923533c0);
			recyclerView.setAdapter(adapter);
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {		
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean match = playlist.isSameAs(audioService.getPlaylist());
				// Playback starts only when the service is stopped, or paused on a different list.
				// For example, when the service is paused on this same list, nothing starts, but
				// autoPlayTrack is still cleared.
				boolean playing = audioService.isStopped() || (audioService.isPaused() && !match);
				if (playing) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// With no requested track and no pending refresh, it returns before pendingRefresh
				// is touched.
				if (!pendingRefresh) {
					return;
				}
				boolean match = playlist.isSameAs(audioService.getPlaylist());
				boolean playing = audioService.isStopped() || (audioService.isPaused() && !match);

				if (playing) {
					playTrackAt(0);
				}
			}
			pendingRefresh = false;
		}

	}

	/**
	 * Uses the activity's private preferences file, which saveListScroll writes to.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListScroll() {
		if (layoutManager != null) {
			// NO_POSITION, as when the list is empty, is saved as 0.
			int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (currentIndex == RecyclerView.NO_POSITION) {
				currentIndex = 0;
			}
			// save it to preferences
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();

				if (editor != null) {
					editor.putInt("listIndex", currentIndex);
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
	 * A named file shared by every activity that opens it by this name; it holds the shuffle and
	 * repeat modes.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev6618.app54804.AudioActivity", Context.MODE_PRIVATE);
	}

	private void setCurrentTimeText(String msg) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(msg);
		}
	}

	private void setTotalTimeText(String msg) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(msg);
		}
	}

	private void setTrackTitle(String msg) {
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}

	/**
	 * The saved preference wins. Because loadSavedShuffleMode supplies a default name, it returns
	 * a value whenever the preferences exist, and the list and service values are only used when
	 * getPrefs returns null.
	 */
	private Playlist.PlaylistOrder getShuffleMode() {
		Playlist.PlaylistOrder mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.PlaylistOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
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
	 * Enum.valueOf throws if the stored string is not a constant name, so only names written by
	 * setRepeatMode belong under this key.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		return mode;
	}
	
	private Playlist.PlaylistOrder loadSavedShuffleMode() {
		Playlist.PlaylistOrder mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = Playlist.PlaylistOrder.valueOf(prefs.getString("PLAYLIST_MODE", 
					Playlist.PlaylistOrder.SEQUENTIAL.name()));
		}
		return mode;
	}

	/**
	 * Chooses trackColor from the given theme colour, or from the toolbar theme's text colour when
	 * given -1. indicatorColor is the theme's secondary colour for that track colour, or the track
	 * colour itself when there is no toolbar theme. Each control that exists is then tinted.
	 */
	private void applyThemeColors(int themeColor) {

		if (themeColor == -1) {
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Context swatchId = ThemeUtils.getThemedContext(this, themeId);
				int autoSwatch = ThemeUtils.getTextColor(swatchId);
				trackColor = autoSwatch;
			}
		} else {
			trackColor = themeColor; // preselected theme swatch
		}

		indicatorColor = trackColor;
		
		// The shuffle and repeat icons use indicatorColor so an active mode drawn in trackColor
		// stands out.
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			Context themeSwatch = ThemeUtils.getThemedContext(this, themeId);
			indicatorColor = ThemeUtils.getSecondaryColor(themeSwatch, trackColor);
		}

		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(trackColor);
		}
		
		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(trackColor);
		}
		
		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(trackColor);
		}
	}

	/**
	 * Resynchronises the controls with the service. When the service is missing or plays another
	 * list, everything is reset to "0:00" and no_track. Otherwise the seek bar spans the duration,
	 * the labels show the position and length, and polling starts while playing.
	 */
	private void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			if (audioService == null || !isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showTimeLabel();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			seekBar.setEnabled(true);

			if (audioService.isPrepared()) {

				seekBar.setMax(audioService.getDuration());

				// The title is replaced only when the view was dropped or still shows nothing or
				// the no_track placeholder, so an error message set by the receiver is kept.
				if (trackTitleView == null || statusText == null
						|| statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentPosn = audioService.getCurrentPosition();
				// A position or duration of -1 is shown as "0:00".
				if (currentPosn != -1) {
					seekBar.setProgress(currentPosn);
					String currentProgressText = TimeFormat.format(currentPosn);
					setCurrentTimeText(currentProgressText);
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int duration = audioService.getDuration();
				if (duration != -1) {
					String totalProgressText = TimeFormat.format(duration);
					setTotalTimeText(totalProgressText);
				} else {
					setTotalTimeText("0:00");
				}

				// Starts the one-second polling loop in progressRunnable; it only reschedules
				// itself while the service is playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			// Only user drags seek, and only when this list is the one playing; the time label
			// follows the thumb in any case.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							String progressText = TimeFormat.format(progress);
							setCurrentTimeText(progressText);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause shows only when playing is true and this
	 * list is the service's.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean busy = false;
		if (playing && isCurrentPlaylistPlaying()) {
			busy = true;
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (busy) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}		
		if (pauseButton != null) {
			if (busy) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If the menu already exists, the spinner is expanded now; otherwise the request is stored in
	 * startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		boolean delay = true;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			delay = false;
		}
		startProgressWhenReady = delay;
	}

	/**
	 * Also clears the deferred request so a menu built later does not show the spinner.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Asks the manager service to load the saved playlist JSON if its age is within maxAgeMillis;
	 * the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent alternateIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.action.LOAD", null,
				this, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);
		String saved = "Audioplayer_1578095191_3df73e9061_fe923533c0_playlist.json";
		alternateIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", saved);
		alternateIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(alternateIntent);
	}

	/**
	 * Moves the list's cursor to pos, hands the list to the service and sends a play intent for
	 * that index. It does nothing when the adapter has no item there or the service is not yet
	 * bound.
	 */
	private void playTrackAt(int pos) {

		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}

		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(pos) : null;

		if (item != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.resumePosition = 0;
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev6618.app54804.extra.TRACK_INDEX", pos);

			startService(intent);

			// Dropping the view makes updatePlayerUi show the new track's now-playing text.
			trackTitleView = null;

			// If the binding was lost, it rebinds with the same intent and leaves the UI refresh
			// to onServiceConnected.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent,
						serviceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlayerUi();
		}
	}

	/**
	 * The list travels through the manager's static holder, not through the intent, so it must be
	 * set before the service starts.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.action.SAVE", null,
				this, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);
		String saved = "Audioplayer_1578095191_3df73e9061_fe923533c0_playlist.json";
		saveIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME", saved);
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Builds an empty template with the current modes and hands it over through the static holder.
	 * The resource array ids are passed so the manager can fill the list, and because
	 * SAVE_AFTER_EXPANDING is true the manager saves the file itself. The spinner shows until
	 * PLAYLIST_EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.assetPath = "Audioplayer_1578095191_3df73e9061_fe923533c0/playlist_24";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.order = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(expander.build());

		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILES_RES_ID",
			R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_files);
		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_titles);
		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Audioplayer_1578095191_3df73e9061_fe923533c0_track_types);
		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.FILENAME",
			"Audioplayer_1578095191_3df73e9061_fe923533c0_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
		startService(expandIntent);

		showRefreshAction();
	}

	/**
	 * False without the cache service or for an empty name; otherwise it checks whether the file
	 * at the service's path for that name exists.
	 */
	private boolean cachedFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getItemPath(fileName)).exists();
	}

	// hands the newly loaded playlist to the service, keeping the current track if it is the same list
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Runs before the activity's list is replaced by the loaded one. If the service holds a
		// different list, the new one is simply installed. If it holds the same list, its current
		// track is found in the new list, first by item and then by uri, and becomes the new
		// cursor. Either way, the service's player state is copied onto the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int pos = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it still points at the item actually
					// playing; otherwise the position is searched for again.
					if (pos == -1 || !AudioItem.areSame(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							pos = newPlaylist.indexOf(current);
							if (pos == -1) {
								pos = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							pos = -1;
						}
					}
					// A search that found nothing (-1) leaves the new list's cursor unchanged.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentIndex(pos);
					}
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.resumePosition = 0;
		}
	}

	/**
	 * Negative positions are ignored.
	 */
	@Override
	public void onTrackClick(int position) {

		if (position < 0) {
			return;
		}

		playTrackAt(position);

		getEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1578095191_3df73e9061_fe923533c0");
	}

	/**
	 * Every item carries the row position as its id and the action as its group id, which is how
	 * onContextItemSelected decodes them. Nothing is added for an invalid position.
	 */
	@Override
	public void onCreateTrackMenu(ContextMenu menu, int position) {

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires a phone radio, since a device without one has no
			// ringtone to set.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Reports telephony unless the TelephonyManager says the phone type is NONE; a missing manager
	 * counts as having telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = true;

		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		boolean mounted = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mounted = true;
		}
		return mounted;
	}

	/**
	 * Remembers the request, then explains why system settings must be opened. OK opens the app's
	 * write-settings page with request code 50, and onActivityResult continues from there.
	 */
	private void showWriteSettingsRationale(int type, int position) {
		this.pendingRequestCode = type;
		this.pendingTrackIndex = position;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev6618.app54804"));
						startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};

		String message = getString(R.string.write_settings_permission_request);

		showConfirmDialog(message, listener, cancelListener);
	}

	/**
	 * Before Android M this permission needed no runtime grant, so it is treated as granted.
	 */
	private boolean canWriteSettings() {
		boolean canEdit = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canEdit = Settings.System.canWrite(this);
		}
		return canEdit;
	}

	/**
	 * Only acts once currentTimeView has been looked up; it stops the blink and leaves the label
	 * visible.
	 */
	private void showTimeLabel() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * Looks up the seek bar if needed, because the receiver can call this after onStop nulled it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// toggles the current time label while playback is paused
	private BlinkController blinkController = new BlinkController(new Runnable() {
			// Each tick flips the current time label between visible and invisible.
			@Override
			public void run() {
				if (currentTimeView != null) {
					int visibility = blinkVisible
						? View.VISIBLE : View.INVISIBLE;
						currentTimeView.setVisibility(visibility);
						blinkVisible = !blinkVisible;
				}
			}
		});

	/**
	 * While playing, updates the seek bar and label every second and reschedules itself. It stops
	 * when playback stops or when onStop nulls the seek bar.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != - 1) {
						seekBar.setProgress(currentPosition);
						String currentProgressText = TimeFormat.format(currentPosition);
						setCurrentTimeText(currentProgressText);
					} else {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Once bound, it takes the service from the binder's reference and refreshes the UI, and
	 * starts the blink if this list is paused. It then reconciles the two lists and finishes any
	 * requested auto-play.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			updatePlayerUi();

			if (audioService != null && isCurrentPlaylistPlaying()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startTimeBlink();
			}

			if (playlist != null && audioService != null) {				
				Playlist servicePlaylist = audioService.getPlaylist();

				// An empty service is given this list without auto-resume. If the service already
				// holds the same list, the activity adopts the service's instance so both see the
				// same cursor and order.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
				} else {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);

						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// A requested track takes priority over a pending refresh, and either one clears
				// pendingRefresh.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					pendingRefresh = false;
				} else if (pendingRefresh) {
					playTrackAt(0);
					pendingRefresh = false;
				}
			}

			updateModeIndicators();
		}

		// Only clears the flag; audioService keeps its last reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * Once bound, it points the cache at the shared "audio_cache.dat", merges and removes this
	 * activity's own cache file, then starts the loader task to reconcile the rows.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.setActiveFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Audioplayer_1578095191_3df73e9061_fe923533c0_cache.dat");

			loaderTask = new PlaylistLoaderTask();
			loaderTask.activity = Audioplayer_1578095191_3df73e9061_fe923533c0.this;
			loaderTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			mediaInfo = null;
		}

	};

	private void updateShuffleIndicator(Playlist.PlaylistOrder mode) {
		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {

			int color;
			// SHUFFLE is tinted with trackColor to stand out, while SEQUENTIAL gets the plain icon
			// in indicatorColor.
			switch(mode) {
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = indicatorColor;
					break;
				case SHUFFLE:
					color = trackColor;
					break;
				default:
					shuffle.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets the order on both the activity's list and the service's list, updates the icon, saves
	 * the mode and shows a toast when a message is given.
	 */
	private void setPlaylistMode(Playlist.PlaylistOrder mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			// Choosing sequential only records the mode; the playlist then shows its own order again.
			if (mode == Playlist.PlaylistOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			// The service's list is shuffled only when hasSameOrder reports that it differs from
			// the activity's list, which avoids shuffling it a second time.
			if (mode == Playlist.PlaylistOrder.SHUFFLE
					&& (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows the repeat-one icon for ONE_TRACK. ONE_TRACK and ALL_TRACKS are tinted with
	 * trackColor, and OFF with indicatorColor.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {

			int color;
			switch(mode) {
				case OFF:
					repeat.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					color = indicatorColor;
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = trackColor;
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = trackColor;
					break;
				default:
					repeat.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * Sets the mode on the service, not on its list, and on the activity's list, then updates the
	 * icon, saves the mode and shows a toast when a message is given.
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
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast is reused, so quick successive mode changes replace its text instead of queueing
	 * separate toasts.
	 */
	private Toast toast = null;
	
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
	 * Ignores every broadcast unless this list is the one the service plays. State changes set the
	 * buttons, labels and blink and redraw the rows; the other actions update position, title or
	 * error text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			if ("com.ixlerel.dev6618.app54804.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold the exact name of a PlaybackState constant; any other
				// value makes valueOf throw.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

				switch (state) {

					// While preparing, the buttons already show pause, and the position is reset
					// to "0:00".
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						showTimeLabel();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					}

					case Playing: {
						updatePlayerUi();

						updatePlayPauseButtons(true);

						showTimeLabel();

						break;
					}

					// While paused, the time label blinks through blinkController until a later
					// state calls showTimeLabel.
					case Paused: {
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					}

					case Stopped: {
						resetSeekBar();

						updatePlayPauseButtons(false);

						showTimeLabel();
						
						// After a stop, a real title is blanked, while the no_track placeholder
						// stays.
						if (statusText != null 
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}

					default: {
					}
				}
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.ixlerel.dev6618.app54804.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int status = intent.getIntExtra("com.ixlerel.dev6618.app54804.extra.SEEK_POSITION", 0);
					seekBar.setProgress(status);
					String progressText = TimeFormat.format(status);
					setCurrentTimeText(progressText);
				}
			} else if ("com.ixlerel.dev6618.app54804.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to no_track. When the service has stopped and a real title
				// is showing, new text blanks the title instead, which matches the Stopped branch
				// above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else {
					if (audioService != null &&
							audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				setTrackTitle(nowPlaying);
			} else if ("com.ixlerel.dev6618.app54804.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev6618.app54804.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Applies the manager service's results. A loaded or expanded list becomes the activity's
	 * list, takes the saved modes, is synced with the service and shown. A failed load falls back
	 * to expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// hand the new playlist to the service only if it isn't playing another one
				boolean start = true;
				// Decided before the list is replaced, because it compares the service's list with
				// the old one; the service receives the new list only when it had none or held
				// this same list.
				if (audioService == null || (audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist))) {
					start = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistOrder shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					updateModeIndicators();

					// A loaded list is saved again, while an expanded one is not, because the
					// manager already saves after expanding.
					savePlaylist();

					if (start) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}

					updatePlayerUi();

					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startTimeBlink();
					}
				}
			} else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no usable saved file exists, the list is rebuilt from resources.
				expandPlaylist();
			} else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// hand the new playlist to the service only if it isn't playing another one
				boolean start = true;
				if (audioService == null || (audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist))) {
					start = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistOrder shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.getCurrentPlaylist();

				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();

					updateModeIndicators();

					if (start) {
						audioService.setPlaylist(playlist);
						audioService.resumePosition = 0;
					}
				}

				hideRefreshAction();
			}

			else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.broadcast.ERROR".equals(action)) {

				// Only an expansion error changes the UI, by collapsing the spinner; other
				// statuses are ignored.
				String statusName = intent.getStringExtra("com.ixlerel.dev6618.app54804.PlaylistManager.extra.STATUS");

				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev6618.app54804.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev6618.app54804.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Checks in order that external storage is mounted, that the index is valid, that the track is
	 * not a live stream and, for a ringtone, that the device has telephony. Each failure shows a
	 * toast naming the sound type. The work is then handed to SetRingtoneService with the item,
	 * the list's folder and the type code.
	 */
	private void setAsRingtone(int pos, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {

			AudioItem item = null;
			if (playlist.isValidIndex(pos)) {
				item = playlist.getItem(pos);
			}

			if (item != null) {

				if (item.type.isLiveStream()) {
					String message = getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(type));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}

				if (!hasTelephony() && type == 1) {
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
	}

}
