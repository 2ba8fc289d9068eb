/*
 * Opens this player screen from the launcher, taps its last row and checks that Soft Chime plays
 * and its title is shown.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ecTest {

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		AppHost.install();
		Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec screen = AppHost.openFromLauncher(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.class);
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(3, list.getAdapter().getItemCount());

		// Position 2 is the last of the three rows.
		AppHost.tapRow(list, 2);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		// The same instance the screen bound to is read, so the tap's effect shows here.
		assertEquals("Soft Chime", audio.getCurrentItem().title);
		assertEquals("Soft Chime", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
	}
}
