/*
 * Opens this player screen from the launcher. It checks that a tap on row 1 plays Middle Chime
 * with play hidden, pause shown and the total time set, and that the track info item opens a
 * dialog with a title and description but no artist.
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
public class Audioplayer_1577664572_9c98e7df79_ad86244142Test {

	private Audioplayer_1577664572_9c98e7df79_ad86244142 screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1577664572_9c98e7df79_ad86244142.class);
		list = screen.findViewById(R.id.recycler);
	}


	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		assertEquals(3, list.getAdapter().getItemCount());
		// Row 1 is the second of the three tracks.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Middle Chime", audio.getCurrentItem().title);
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Middle Chime", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// The 3000 ms that AppHost gives every source shows as 0:03.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}

	/** This screen hands the tag task a stream status listener: the dialog shows no tags. */
	@Test
	public void trackInfoOfAnAssetShowsItsTitleAndDescription() {
		// AsyncTasks run inline, so the tag task finishes before the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This screen takes item id 1 in group 6.
		RoboMenuItem trackInfo = new RoboMenuItem(1);
		trackInfo.setGroupId(6);
		screen.onContextItemSelected(trackInfo);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the same title that a tap on row 1 plays.
		assertEquals("Middle Chime", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("A middle chime", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
		// Without tags, the artist view is hidden rather than left empty.
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
	}
}
