/*
 * Opens this player screen from the launcher and checks its three-row list. A tap plays the tapped
 * track and updates the controls, and the track info menu item opens a dialog with an asset's
 * title, description, artist and year.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1577584407_7405c0fcf4_29f8c60bbbTest {

	private Audioplayer_1577584407_7405c0fcf4_29f8c60bbb screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1577584407_7405c0fcf4_29f8c60bbb.class);
		list = screen.findViewById(R.id.recycler);
	}


	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		assertEquals(3, list.getAdapter().getItemCount());
		// Row 1 is the second track, Clear Chime.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Clear Chime", audio.getCurrentItem().title);
		// While a track plays, play is hidden and pause is shown.
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Clear Chime", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// 0:03 comes from the 3000 ms that AppHost gives every media source.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}

	/** Its track info goes through its own helper classes: $17 gets the asset's tags. */
	@Test
	public void trackInfoShowsTheTagsOfAnAsset() {
		// AsyncTasks run inline, so the tag lookup finishes before the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every asset file descriptor becomes the key asset, so the artist and year added under
		// that key are what the metadata retriever returns.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
		// This item id and group id are the values the screen's onContextItemSelected handles
		// here. No row was tapped, and the dialog shows High Chime.
		RoboMenuItem trackInfo = new RoboMenuItem(2);
		trackInfo.setGroupId(6);
		screen.onContextItemSelected(trackInfo);
		// Idling lets the posted result show the dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("High Chime", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A chime in G", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		assertEquals("Tone Maker", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("2019", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
	}
}
