/*
 * Opens this player screen from the launcher. It checks that a tap on row 1 plays Middle Hum with
 * the controls and total time updated, and that the track info item opens a dialog with a title
 * and a description.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1577586961_1360a31d3f_2e940e592aTest {

	private Audioplayer_1577586961_1360a31d3f_2e940e592a screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1577586961_1360a31d3f_2e940e592a.class);
		list = screen.findViewById(R.id.recycler);
	}


	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		assertEquals(3, list.getAdapter().getItemCount());
		// Row 1 is the second of the three tracks.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Middle Hum", audio.getCurrentItem().title);
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Middle Hum", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// The 3000 ms media length from AppHost shows as 0:03.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}

	/** Its asset tag task reports to the stream-status listener, which shows title and description. */
	@Test
	public void trackInfoShowsTheTracksTitleAndDescription() {
		// AsyncTasks run on the calling thread, so the task has reported before the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// No metadata is registered here, so only the title and description are checked. The
		// dialog shows Warm Hum, not a tapped row's track.
		RoboMenuItem trackInfo = new RoboMenuItem(2);
		trackInfo.setGroupId(6);
		screen.onContextItemSelected(trackInfo);
		// Idling lets the posted result show the dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Warm Hum", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A hum in B", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}
}
