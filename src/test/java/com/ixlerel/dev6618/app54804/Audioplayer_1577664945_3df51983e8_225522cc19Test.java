/*
 * Opens this player screen from the launcher and checks that a tap on row 1 plays Second Bell,
 * swaps play for pause and shows the title and a total of 0:03.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1577664945_3df51983e8_225522cc19Test {

	private Audioplayer_1577664945_3df51983e8_225522cc19 screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1577664945_3df51983e8_225522cc19.class);
		list = screen.findViewById(R.id.recycler);
	}


	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		assertEquals(3, list.getAdapter().getItemCount());
		// Row 1 is the second of the three tracks.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		// The cached AudioService is the instance the screen bound to, so its state reflects the
		// tap.
		assertEquals("Second Bell", audio.getCurrentItem().title);
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Second Bell", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// 0:03 comes from the 3000 ms that AppHost gives every source.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}
}
