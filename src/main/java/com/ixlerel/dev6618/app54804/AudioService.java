/*
 * Owns one MediaPlayer and a static playlist. Commands arrive as start intents and become
 * playCurrent, pause, resume or stop. playCurrent resets the player, loads the track and prepares
 * it asynchronously; onPrepared, onCompletion and onError carry playback on from there. Every
 * state change passes through setState, which copies the state into the playlist, moves the
 * service in or out of the foreground and broadcasts it, so screens only need to follow the
 * broadcasts.
 */
package com.ixlerel.dev6618.app54804;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays a playlist with MediaPlayer: asset tracks (the playlist's folder + the item's uri), files
 * and http(s) addresses. The screens bind to it (ServiceBinder), hand it their playlist and send it
 * the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; it tells them what it does with local
 * broadcasts and shows an ongoing notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum PlaybackState {Preparing, Stopped, Playing, Paused}

	private static final String PREFIX = "com.ixlerel.dev6618.app54804.";
	/**
	 * Actions arrive as start-service intents; the broadcasts go out locally with CATEGORY_DEFAULT
	 * and carry these extras.
	 */
	public static final String
			ACTION_PLAY = PREFIX + "audio.action.PLAY",
			ACTION_PAUSE = PREFIX + "audio.action.PAUSE",
			ACTION_STOP = PREFIX + "audio.action.STOP",
			ACTION_NEXT = PREFIX + "audio.action.NEXT",
			ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS",
			ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED",
			ACTION_PAUSE_IF_PLAYING = PREFIX + "audio.action.PAUSE_IF_PLAYING",
			BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED",
			BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED",
			BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED",
			BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED",
			BROADCAST_ERROR = PREFIX + "broadcast.ERROR",
			EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX",
			EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE",
			EXTRA_STATE = PREFIX + "extra.STATE",
			EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION",
			EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT",
			EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE",
			EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";

	/**
	 * The channel is created on first use on Android O and later, with low importance.
	 */
	private static final String CHANNEL_ID = "playback";
	private static final int NOTIFICATION_ID = 1;

	/** The list being played; static so that the playlist services' hooks reach it. */
	private static Playlist playlist;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this service, so the
	 * static hooks can ask whether playback is stopped.
	 */
	private static AudioService instance;

	/** Where the next track starts when auto-resume is on, in milliseconds. */
	public int resumePosition;
	private boolean autoResume;

	private MediaPlayer player;
	private boolean prepared;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	/**
	 * Keeps the mode when no playlist is held; getRepeatMode prefers the playlist's own mode.
	 */
	private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
	/**
	 * Each command's intent defaults to the previous value, so the type persists until an intent
	 * sets a new one. It is echoed in every state broadcast.
	 */
	private int playerType;
	private LocalBroadcastManager broadcastManager;

	public static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	/** A playlist service loaded a list: the service takes it when it holds none. */
	public static void onPlaylistLoaded(Playlist loaded) {
		// A list the service already holds is never replaced from here.
		if (playlist == null) {
			playlist = loaded;
		}
	}

	/**
	 * A playlist service expanded a list into the one given: a stopped service lets go of the old
	 * list, so that the screen hands it the new one.
	 */
	public static void onPlaylistExpanded(Playlist expanded) {
		// The list is dropped only if it is the one expanded and no running service is playing or
		// paused from it.
		if (playlist != null && playlist.isSameAs(expanded) && (instance == null || instance.isStopped())) {
			playlist = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Created once and reused through reset for every track, until onDestroy releases it.
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that wraps this same service.
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		// A null intent or a missing action does nothing. START_NOT_STICKY means the system does
		// not restart the service after killing it.
		if (action == null) {
			return START_NOT_STICKY;
		}
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (ACTION_PLAY.equals(action)) {
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			// Resumes in place when paused and PLAY names no track, or names the current track
			// still holding the same item. For example, paused on track 2, PLAY with index 2
			// resumes, while index 3 starts track 3 from its beginning.
			if (state == PlaybackState.Paused && (index == -1 || (playlist != null && playlist.isCurrentIndex(index)
					&& AudioItem.areSame(playlist.getItem(index), currentItem)))) {
				resume();
			} else if (playlist != null) {
				// An out-of-range requested index falls back to the current index, or to 0 when
				// that is out of range too. With no playlist held, nothing happens.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				} else if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
					playlist.setCurrentIndex(0);
				}
				playCurrent();
			}
		} else if (ACTION_PAUSE.equals(action) || ACTION_PAUSE_IF_PLAYING.equals(action)) {
			// PAUSE and PAUSE_IF_PLAYING behave the same: only a playing track is paused.
			if (state == PlaybackState.Playing) {
				pause();
			}
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			// Resumes only when the parcelled item matches the paused one by type and uri.
			if (state == PlaybackState.Paused && AudioItem.areSame(intent.<AudioItem>getParcelableExtra(EXTRA_AUDIO_ITEM), currentItem)) {
				resume();
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// Plays only when the playlist reports that it moved. PREVIOUS below always replays
			// after moving, as long as the list is not empty.
			if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
				playCurrent();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.size() > 0) {
				playlist.previous();
				playCurrent();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		player.release();
		player = null;
		prepared = false;
		state = PlaybackState.Stopped;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void playCurrent() {
		// Callers have already checked that playlist is not null.
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			stop();
			return;
		}
		currentItem = item;
		prepared = false;
		// The player must be reset to its idle state before a new data source can be set, whatever
		// it was doing.
		player.reset();
		// Preparing is broadcast before loading, so screens can show the wait; the track change
		// and its text follow.
		setState(PlaybackState.Preparing);
		broadcast(new Intent(BROADCAST_TRACK_CHANGED));
		sendNowPlayingText();
		try {
			if (item.isAsset()) {
				// Asset paths are relative to the playlist's folder: folder "music" and uri
				// "a.mp3" give "music/a.mp3", and an empty folder gives "a.mp3".
				String path = playlist.folder != null && playlist.folder.length() > 0
						? playlist.folder + "/" + item.uri : item.uri;
				AssetFileDescriptor fd = getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(item.uri);
			}
			// Returns at once; onPrepared starts playback later, or onError reports a failure.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A failure to load is handled like a player error: the service stops and broadcasts
			// the message.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Seeks only with auto-resume on and a saved position above 0; otherwise the track starts
		// at 0.
		if (autoResume && resumePosition > 0) {
			mp.seekTo(resumePosition);
		}
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the playlist declines to advance after a track ends, playback stops.
		if (playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_ENDED)) {
			playCurrent();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String title = currentItem != null ? currentItem.title : "";
		stop();
		Intent error = new Intent(BROADCAST_ERROR);
		error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, title));
		broadcast(error);
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion and advance the list.
		return true;
	}

	private void pause() {
		player.pause();
		// Saved so auto-resume can start the next prepared track here.
		resumePosition = player.getCurrentPosition();
		setState(PlaybackState.Paused);
	}

	private void resume() {
		player.start();
		setState(PlaybackState.Playing);
	}

	private void stop() {
		// stop is called only on a prepared player, because MediaPlayer rejects stop while idle or
		// preparing. reset then returns it to idle either way.
		if (prepared) {
			player.stop();
		}
		player.reset();
		prepared = false;
		setState(PlaybackState.Stopped);
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			// Copied into the playlist so its holders see the state without a binding.
			playlist.playerState = newState;
		}
		if (newState == PlaybackState.Stopped) {
			// Stopped removes the notification and leaves the foreground. Every other state
			// restarts the foreground with a freshly built notification, which also refreshes its
			// text and icon.
			stopForeground(true);
		} else {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
		Intent changed = new Intent(BROADCAST_STATE_CHANGED);
		changed.putExtra(EXTRA_STATE, newState.name());
		changed.putExtra(EXTRA_PLAYER_TYPE, playerType);
		changed.putExtra(EXTRA_AUDIO_ITEM, currentItem);
		broadcast(changed);
	}

	private android.app.Notification buildNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Checked every time, but the channel is created only once, on Android O and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText())
				.setOngoing(state != PlaybackState.Paused);
		if (playlist != null && playlist.ownerClassName != null) {
			Intent open = new Intent().setClassName(this, playlist.ownerClassName).putExtra("fromNotification", true);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras; FLAG_IMMUTABLE keeps the receiver from changing the intent.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	private void sendNowPlayingText() {
		Intent text = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		text.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		broadcast(text);
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		if (currentItem == null) {
			return "";
		}
		return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Whether a track is loaded, so that its duration and position are known. */
	public boolean isPrepared() {
		return prepared;
	}

	/** Whether the track comes over the network rather than from the app or the device. */
	public boolean isStreaming() {
		// A remote item counts as streaming only while it is preparing, playing or paused.
		return currentItem != null && currentItem.isRemote() && state != PlaybackState.Stopped;
	}

	public int getDuration() {
		// -1 until prepared, because the player cannot report a duration or position before then.
		return prepared ? player.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		// Ignored while nothing is prepared. Otherwise the requested position, not the player's
		// final one, is broadcast.
		if (prepared) {
			player.seekTo(position);
			Intent moved = new Intent(BROADCAST_POSITION_CHANGED);
			moved.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast(moved);
		}
	}

	public Playlist.RepeatMode getRepeatMode() {
		// Falls back to the service's own field when no playlist is held.
		return playlist != null ? playlist.repeatMode : repeatMode;
	}

	public void setRepeatMode(Playlist.RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
	}

	public Playlist.PlaylistOrder getShuffleMode() {
		// With no playlist held, the order reads as SEQUENTIAL.
		return playlist != null ? playlist.shuffleMode : Playlist.PlaylistOrder.SEQUENTIAL;
	}

	/** Whether the next track starts at resumePosition rather than at its beginning. */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
