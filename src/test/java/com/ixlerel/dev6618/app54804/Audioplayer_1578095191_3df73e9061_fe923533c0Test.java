/*
 * Drives the six-row playlist screen end to end: playing and pausing, stepping, repeat and
 * shuffle, menus, per-track context actions, track info for assets and live streams, setting a
 * notification sound and refreshing a podcast feed. A local HTTP server started in setUp serves
 * the feed that supplies the last rows. Async tasks run inline, so the feed read and the info
 * fetches complete during the call that starts them. The helpers click, menu and trackMenu each
 * end with idle, so assertions see the state after services and the main looper have run.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1578095191_3df73e9061_fe923533c0Test {

	private Audioplayer_1578095191_3df73e9061_fe923533c0 screen;
	private RecyclerView list;
	private AudioService audio;
	/**
	 * Bound to port 8089, the port that the feed's enclosure URLs and serve's returned base use;
	 * tearDown stops it so the next test can bind the same port.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The playlist names a podcast feed and a live stream on this machine.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.start();
		// Two episodes plus the four tracks named in the playlist (Morning, Evening and Night Tone
		// and Live Stream) give the six rows that listsItsTracksAndATapPlaysOne expects.
		serve("/feed.xml", feed(2));
		// Set before the screen opens, so any async task started during launch already runs
		// inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1578095191_3df73e9061_fe923533c0.class);
		list = screen.findViewById(R.id.recycler);
		audio = AppHost.service(AudioService.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void idle() throws Exception {
		// Service work runs first and then the main looper, so anything the service run posts to
		// the main thread is handled within the same call.
		AppHost.runServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		idle();
	}

	private void menu(int id) throws Exception {
		shadowOf(screen).clickMenuItem(id);
		idle();
	}

	/**
	 * Calls onContextItemSelected directly with a fake item. As the tests use them, the group id
	 * picks the action (6 info, 4 share, 2 notification sound, 3 alarm sound) and the item id is
	 * the row position.
	 */
	private void trackMenu(int group, int position) throws Exception {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Serves a page under a path on this machine. */
	private String serve(String path, String body) {
		// The body is fixed when the context is registered, and the JDK server rejects a second
		// context on the same path, so the refresh test removes /feed.xml before serving it again.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// Returns only the server's base address, so callers append their own path; the stream
		// tests use this to point a uri at /live.
		return "http://127.0.0.1:8089";
	}

	private static String feed(int episodes) {
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= episodes; i++) {
			// For feed(2) this gives the items "Episode 1" and "Episode 2", with enclosures at
			// /1.mp3 and /2.mp3 on port 8089.
			items.append("<item><title>Episode ").append(i).append("</title><enclosure url=\"http://localhost:8089/")
					.append(i).append(".mp3\"/></item>");
		}
		return "<rss><channel><title>Feed</title>" + items + "</channel></rss>";
	}

	private String title(int row) {
		// Reads titles from the adapter's items rather than from views, so rows that are not bound
		// on screen still work.
		return ((AudioListAdapter) list.getAdapter()).getItem(row).title;
	}

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		// Four playlist tracks plus two episodes; the last row, index 5, is the second episode.
		assertEquals(6, list.getAdapter().getItemCount());
		assertEquals("Episode 2", title(5));
		AppHost.tapRow(list, 1);

		assertTrue(audio.isPlaying());
		assertEquals("Evening Tone", audio.getCurrentItem().title);
		// While a track plays, the play button is gone and pause is shown; pausing swaps them
		// back.
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Evening Tone", text(screen.getWindow().getDecorView(), R.id.track_title));
		assertEquals("0:03", text(screen.getWindow().getDecorView(), R.id.time_total));

		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void nextAndPreviousMoveThroughTheTracksAndTheLastOneEnds() throws Exception {
		AppHost.tapRow(list, 0);
		click(R.id.next);
		assertEquals("Evening Tone", audio.getCurrentItem().title);
		click(R.id.prev);
		assertEquals("Morning Tone", audio.getCurrentItem().title);

		// With repeat off, the tracks play on by themselves until the last asset ends.
		AppHost.tapRow(list, 2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertEquals("Live Stream", audio.getCurrentItem().title);
	}

	@Test
	public void repeatAndShuffleFollowTheButtonsAndTheMenu() throws Exception {
		AppHost.tapRow(list, 0);
		// Each click steps repeat from off to one track, to all tracks, and back to off, with its
		// own toast each time.
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
		// With ONE_TRACK, the same four-second wait that advanced in the previous test leaves
		// Morning Tone current.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertEquals("Morning Tone", audio.getCurrentItem().title);
		click(R.id.indicator_repeat);
		assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat);
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.OFF, audio.getRepeatMode());
		// The menu sets a mode directly, unlike the button, which steps through the modes.
		menu(R.id.repeat_mode_all);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());

		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.PlaylistOrder.SHUFFLE, audio.getShuffleMode());
		// Turning shuffle on keeps the playing item, Morning Tone, as the current one.
		assertEquals("Morning Tone", audio.getPlaylist().getCurrentItem().title);
		menu(R.id.shuffle_mode_off);
		assertEquals(Playlist.PlaylistOrder.SEQUENTIAL, audio.getShuffleMode());
		// Off again, the rows and the playing order are the playlist's own.
		assertEquals("[Morning Tone, Evening Tone, Night Tone, Live Stream, Episode 1, Episode 2]",
				Arrays.asList(title(0), title(1), title(2), title(3), title(4), title(5)).toString());
		// Morning Tone was playing, so index 0 is still current, and next from there gives Evening
		// Tone.
		assertTrue(audio.getPlaylist().isCurrentIndex(0));
		click(R.id.next);
		assertEquals("Evening Tone", audio.getCurrentItem().title);
	}

	@Test
	public void theMenuStopsSharesAndHasNoCurrentTrackToGoTo() throws Exception {
		AppHost.tapRow(list, 1);
		menu(R.id.share);
		// Share starts an ACTION_SEND activity whose text names the playing track.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Evening Tone", share.getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.stop);
		assertTrue(audio.isStopped());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

		// After stop there is no current track, so the go-to action only shows a toast.
		menu(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTracksMenuSharesIt() throws Exception {
		// Group 4 is the share action and item 2 is Night Tone.
		trackMenu(4, 2);
		assertEquals("Listening to Night Tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoShowsAnAssetsTags() throws Exception {
		// Each asset file descriptor gets a data source keyed by its start offset, so metadata
		// added under that key is what the retriever reports when the screen reads
		// evening_tone.mp3.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		long offset = screen.getAssets().openFd("Audioplayer_1578095191_3df73e9061_fe923533c0/playlist_24/evening_tone.mp3").getStartOffset();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Tones");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

		// Group 6 on row 1 is Evening Tone. No album tag was added, so that row is hidden, and the
		// description does not come from the added tags.
		trackMenu(6, 1);
		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("Evening Tone", text(info, R.id.title_text));
		assertEquals("Test Tones", text(info, R.id.artist_text));
		assertEquals("2020", text(info, R.id.year_text));
		assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
		assertEquals("A middle tone", text(info, R.id.description_text));
	}

	@Test
	public void aTurnWhileAnAssetsInfoIsFetchedStillShowsTheInfo() throws Exception {
		// A no-op executor keeps the info task from ever finishing, so the fetch is still pending
		// when the state is saved.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<Audioplayer_1578095191_3df73e9061_fe923533c0> controller =
				Robolectric.buildActivity(Audioplayer_1578095191_3df73e9061_fe923533c0.class).setup();
		screen = controller.get();
		idle();
		trackMenu(6, 1);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Android keeps the shown progress dialog too, which Robolectric's showDialog does not record.
		Bundle dialogs = new Bundle();
		dialogs.putIntArray("android:savedDialogIds", new int[] {Audioplayer_1578095191_3df73e9061_fe923533c0.DIALOG_GETTING_TRACK_INFO});
		dialogs.putBundle("android:dialog_" + Audioplayer_1578095191_3df73e9061_fe923533c0.DIALOG_GETTING_TRACK_INFO, new Bundle());
		state.putBundle("android:savedDialogs", dialogs);

		// The turned screen prepares the restored dialog before its playlist is loaded again.
		screen = Robolectric.buildActivity(Audioplayer_1578095191_3df73e9061_fe923533c0.class).setup(state).get();
		idle();
		// The first screen's task never ran, so the title shown here comes from the restored
		// screen.
		assertEquals("Evening Tone", text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text));
	}

	@Test
	public void trackInfoShowsALiveStreamsStatus() throws Exception {
		AudioItem stream = ((AudioListAdapter) list.getAdapter()).getItem(3);
		// The page body is comma-separated. As the assertions show, the first field, 12, appears
		// as the listeners and the fifth, 9, as the unique listeners, while the last, Song A, is
		// added to the title after a blank line.
		stream.uri = serve("/7.html", "<html><body>12,1,20,100,9,128,Song A</body></html>") + "/live";
		trackMenu(6, 3);
		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("Live Stream\n\nSong A", text(info, R.id.title_text));
		assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 12 (9 unique)"));
	}

	@Test
	public void aStreamWithNoStatusPageShowsItsTitleOnly() throws Exception {
		AudioItem stream = ((AudioListAdapter) list.getAdapter()).getItem(3);
		// With no status page served here, the title stays plain, the status row is hidden and the
		// stream uri is recorded in lastBadHtml.
		stream.uri = serve("/other", "") + "/live";
		trackMenu(6, 3);
		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("Live Stream", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		assertEquals(stream.uri, screen.lastBadHtml);
	}

	@Test
	public void aTrackBecomesTheNotificationSoundOnceTheSettingsAllowIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Without the right to change system settings, the user is asked first.
		AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_ERRORED for WRITE_SETTINGS makes the action ask for that right instead of setting
		// the sound.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
		trackMenu(2, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Setting a sound needs the permission to change system settings.",
				((TextView) ask.findViewById(android.R.id.message)).getText().toString());

		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// Once the op is allowed, group 2 on row 0 makes Morning Tone the notification sound.
		trackMenu(2, 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals("Morning Tone is now your notification sound", ShadowToast.getTextOfLatestToast());

		// A live stream has no file to become one.
		trackMenu(3, 3);
		assertEquals("A live stream cannot be the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReadsTheFeedAgainAndAFailedReadKeepsTheEpisodes() throws Exception {
		// The old context serves a fixed two-episode body, so it is removed before the
		// three-episode feed is served.
		server.removeContext("/feed.xml");
		serve("/feed.xml", feed(3));
		menu(R.id.refresh);
		// Four playlist tracks plus three episodes.
		assertEquals(7, list.getAdapter().getItemCount());
		assertEquals("Episode 3", title(6));

		server.removeContext("/feed.xml");
		// With /feed.xml gone the read fails: the rows stay at seven, the status becomes
		// ERROR_EXPANDING, and the saved playlist file still holds Episode 3.
		menu(R.id.refresh);
		assertEquals(7, list.getAdapter().getItemCount());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audioplayer_1578095191_3df73e9061_fe923533c0_PlaylistManager.readStatus(screen));
		String saved = new String(Files.readAllBytes(
				screen.getFileStreamPath("Audioplayer_1578095191_3df73e9061_fe923533c0_playlist.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("Episode 3"));
	}
}
