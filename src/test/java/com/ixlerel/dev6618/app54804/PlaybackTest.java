package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The playback core: a playlist service's LOAD and SAVE, and AudioService playing a playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private static final String MANAGER = "com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.PlaylistManager.";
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
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	private Playlist tones() {
		Playlist playlist = new Playlist.PlaylistExpander("Audioplayer_1578095191_3df73e9061_fe923533c0/playlist_24", "Tones")
				.addTracks(new String[]{"morning_tone.mp3", "evening_tone.mp3"}, new String[]{"Morning", "Evening"},
						new String[]{"", ""}, new String[]{"asset", "asset"})
				.build();
		playlist.setCurrentIndex(1);
		return playlist;
	}

	private Intent managerIntent(String action, long maxAge) throws Exception {
		Intent intent = new Intent(MANAGER + "action." + action, null, app, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", "tones.json");
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		AppHost.service(Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.class).onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	public void aPlaylistServiceLoadsWhatItSavedAndReportsMissingAndStaleFiles() throws Exception {
		Intent missing = managerIntent("LOAD", 0);
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(tones());
		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", managerIntent("SAVE", 0).getAction());
		Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.setCurrentPlaylist(null);

		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", managerIntent("LOAD", 86400000L).getAction());
		Playlist loaded = Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.getCurrentPlaylist();
		assertEquals(tones().id, loaded.id);
		assertEquals("Tones", loaded.name);
		assertEquals("Evening", loaded.getCurrentItem().title);
		assertEquals(AudioItem.TrackType.ASSET, loaded.getItem(0).type);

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
		audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Evening", audio.getCurrentItem().title);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("Morning", audio.getCurrentItem().title);
		assertEquals(AudioService.PlaybackState.Playing, audio.getState());

		audio.setRepeatMode(Playlist.RepeatMode.OFF);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals(AudioService.PlaybackState.Stopped, audio.getState());
		assertFalse(audio.isPrepared());

		List<String> states = new ArrayList<>();
		for (Intent intent : broadcasts) {
			states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
		}
		assertEquals("[Preparing, Playing, Preparing, Playing, Preparing, Playing, Stopped]", states.toString());
	}
}
