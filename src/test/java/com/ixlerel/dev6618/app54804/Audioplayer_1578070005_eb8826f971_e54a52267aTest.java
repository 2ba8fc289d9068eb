/*
 * Opens this player screen from the launcher and taps its third row. It checks that Valley Drone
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
public class Audioplayer_1578070005_eb8826f971_e54a52267aTest {

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		AppHost.install();
		Audioplayer_1578070005_eb8826f971_e54a52267a screen = AppHost.openFromLauncher(Audioplayer_1578070005_eb8826f971_e54a52267a.class);
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(3, list.getAdapter().getItemCount());

		// Position 2 is the last of the three rows.
		AppHost.tapRow(list, 2);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Valley Drone", audio.getCurrentItem().title);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Valley Drone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// 0:03 comes from the 3000 ms that AppHost gives every source.
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}
}
