/*
 * setUp records, in order, every local broadcast of a playback state change and of the playlist
 * manager's load and save results, and tests read outcomes from that list. managerIntent builds a
 * LOAD or SAVE intent for tones.json, runs the service's onHandleIntent synchronously, idles the
 * main looper and returns the latest broadcast. Each test gets a fresh two-asset playlist from
 * tones(), and playback is checked by advancing the main looper's clock.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playback core: a playlist service's LOAD and SAVE, and AudioService playing a playlist and
 * resuming the track an ad paused.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Prefix of this manager's names: actions are MANAGER + "action." + name, and broadcasts are
	 * MANAGER + "broadcast." + name.
	 */
	private static final String MANAGER = "com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.";
	/**
	 * Extra keys use a different prefix from the actions, so the two constants are not
	 * interchangeable.
	 */
	private static final String EXTRA = "com.ixlerel.dev6618.app54804.PlaylistManager.extra.";

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void setUp() {
		AppHost.install();
		IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
		filter.addAction(MANAGER + "broadcast.PLAYLIST_LOADED");
		filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction(MANAGER + "broadcast.PLAYLIST_SAVED");
		// Adding CATEGORY_DEFAULT lets broadcasts that carry that category match; intents without
		// categories match either way.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	private Playlist tones() {
		// The arrays are read by index, one entry per track, so all four must have the same
		// length.
		Playlist playlist = new Playlist.PlaylistExpander("Audioplayer_1578095191_3df73e9061_fe923533c0/playlist_24", "Tones")
				.addTracks(new String[]{"morning_tone.mp3", "evening_tone.mp3"}, new String[]{"Morning", "Evening"},
						new String[]{"", ""}, new String[]{"asset", "asset"})
				.build();
		// Index 1 makes Evening current, and the load test checks that this survives a save and a
		// load.
		playlist.setCurrentIndex(1);
		return playlist;
	}

	private Intent managerIntent(String action, long maxAge) throws Exception {
		Intent intent = new Intent(MANAGER + "action." + action, null, app, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", "tones.json");
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		AppHost.service(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class).onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the latest broadcast is returned, so each call is checked against the result that
		// call produced.
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	public void aPlaylistServiceLoadsWhatItSavedAndReportsMissingAndStaleFiles() throws Exception {
		// No file has been saved yet, so LOAD reports NOT_FOUND.
		Intent missing = managerIntent("LOAD", 0);
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(tones());
		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", managerIntent("SAVE", 0).getAction());
		// Clearing the current playlist shows that the next LOAD rebuilds it from the file.
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(null);

		// A max age of one day keeps the file that was just written acceptable.
		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", managerIntent("LOAD", 86400000L).getAction());
		Playlist loaded = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.getCurrentPlaylist();
		assertEquals(tones().id, loaded.id);
		assertEquals("Tones", loaded.name);
		assertEquals("Evening", loaded.getCurrentItem().title);
		assertEquals(AudioItem.TrackType.ASSET, loaded.getItem(0).type);

		// Sleeping 5 ms makes the file older than the 1 ms max age, so LOAD reports STALE.
		Thread.sleep(5);
		Intent stale = managerIntent("LOAD", 1);
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void audioServiceRepeatsAllTracksAndStopsAfterTheLastWithRepeatOff() throws Exception {
		AudioService audio = AppHost.service(AudioService.class);
		Playlist playlist = tones();
		AudioService.setPlaylist(playlist);
		audio.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// EXTRA_TRACK_INDEX 1 starts play at Evening.
		audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Evening", audio.getCurrentItem().title);

		// 3.5 seconds let Evening end; with ALL_TRACKS, play wraps from the last track to Morning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("Morning", audio.getCurrentItem().title);
		assertEquals(AudioService.PlaybackState.Playing, audio.getState());

		audio.setRepeatMode(Playlist.RepeatMode.OFF);
		// Seven seconds cover Morning and then Evening ending; with repeat off, the service stops
		// after the last track and is no longer prepared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
		assertFalse(audio.isPrepared());

		List<String> states = new ArrayList<>();
		for (Intent intent : broadcasts) {
			states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
		}
		// Three Preparing/Playing pairs, for Evening, Morning and Evening again, followed by
		// Stopped.
		assertEquals("[Preparing, Playing, Preparing, Playing, Preparing, Playing, Stopped]", states.toString());
	}

	@Test
	public void anotherPlaylistServicesLoadLeavesThePlayingListAlone() throws Exception {
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(tones());
		managerIntent("SAVE", 0);
		AudioService audio = AppHost.service(AudioService.class);
		Playlist playing = tones();
		AudioService.setPlaylist(playing);
		audio.onStartCommand(new Intent(audio.getPlayAction()), 0, 1);

		// A different screen's manager, with its own action prefix, loads the same file name: its
		// current playlist is set, but AudioService keeps the instance it was given.
		Intent load = new Intent("com.ixlerel.dev6618.app54804.Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.PlaylistManager.action.LOAD",
				null, app, Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class);
		AppHost.service(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.class).onHandleIntent(load.putExtra(EXTRA + "FILENAME", "tones.json"));
		assertEquals("Tones", Audioplayer_1578067598_fdc10d9ccd_3dfea292fa_PlaylistManager.getCurrentPlaylist().name);
		assertSame(playing, audio.getPlaylist());
	}

	@Test
	public void playIfPausedResumesOnlyTheTrackThatWasPaused() {
		AudioService audio = AppHost.service(AudioService.class);
		Playlist playlist = tones();
		AudioService.setPlaylist(playlist);
		// A play action without a track index starts the current item, index 1 (Evening).
		audio.onStartCommand(new Intent(audio.getPlayAction()), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		audio.onStartCommand(new Intent(AudioService.ACTION_PAUSE_IF_PLAYING), 0, 2);

		Intent resume = new Intent(AudioService.ACTION_PLAY_IF_PAUSED);
		// The same intent is reused, and putExtra replaces the item. Item 0 is not the paused
		// track, so the service stays paused; item 1 is, so play resumes.
		audio.onStartCommand(resume.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(0)), 0, 3);
		assertEquals(AudioService.PlaybackState.Paused, audio.getState());
		audio.onStartCommand(resume.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(1)), 0, 4);
		assertEquals(AudioService.PlaybackState.Playing, audio.getState());
	}
}
