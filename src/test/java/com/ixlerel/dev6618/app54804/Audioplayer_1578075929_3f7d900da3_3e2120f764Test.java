/*
 * Opens the screen through the launcher path and checks that its three-row list plays the tapped
 * track, and that the track-info action shows an asset's title and description with the artist row
 * hidden. setUp runs before each test, so every test starts from a newly opened screen and its
 * recycler.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1578075929_3f7d900da3_3e2120f764Test {

	private Audioplayer_1578075929_3f7d900da3_3e2120f764 screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1578075929_3f7d900da3_3e2120f764.class);
		list = screen.findViewById(R.id.recycler);
	}

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		assertEquals(3, list.getAdapter().getItemCount());
		// Row 2 is the last of the three rows, so the service and the title view are expected to
		// show "Third Chime".
		AppHost.tapRow(list, 2);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Third Chime", audio.getCurrentItem().title);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Third Chime", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
	}

	/** Its one listener takes stream status for both task kinds, so a file's info shows no tags. */
	@Test
	public void trackInfoOfAnAssetShowsItsTitleAndDescription() {
		// Running async tasks inline makes the info fetch finish inside onContextItemSelected, so
		// only the main looper needs idling before the dialog is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Group id 6 selects the track-info action and the item id is the row position, so 0 gives
		// the first row, "First Chime".
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("First Chime", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A low chime", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
	}
}
