/*
 * Opens this player screen from the launcher and taps its second row. It checks that River Tone
 * plays, with pause shown and the title and total time updated.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1578070535_eb7a9f6678_95d33e74f0Test {

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		AppHost.install();
		Audioplayer_1578070535_eb7a9f6678_95d33e74f0 screen = AppHost.openFromLauncher(Audioplayer_1578070535_eb7a9f6678_95d33e74f0.class);
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(3, list.getAdapter().getItemCount());

		// Row 1 is the second of the three tracks.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("River Tone", audio.getCurrentItem().title);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("River Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// 0:03 comes from the 3000 ms that AppHost gives every source.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}
}
