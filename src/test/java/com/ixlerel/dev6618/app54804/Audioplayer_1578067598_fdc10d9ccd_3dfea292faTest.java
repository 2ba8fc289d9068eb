/*
 * Checks that this two-track screen starts its first track by itself when opened from the
 * launcher, that a tap switches to another track, and that opening it again keeps the current one.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1578067598_fdc10d9ccd_3dfea292faTest {

	private Audioplayer_1578067598_fdc10d9ccd_3dfea292fa screen;
	private AudioService audio;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		screen = AppHost.openFromLauncher(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.class);
		audio = AppHost.service(AudioService.class);
	}

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(2, list.getAdapter().getItemCount());

		// Opening in setUp already plays First Whistle, so this tap on the second row switches
		// tracks.
		AppHost.tapRow(list, 1);

		assertTrue(audio.isPlaying());
		assertEquals("Second Whistle", audio.getCurrentItem().title);

		// Opened again while it plays, the screen starts no track of its own.
		AppHost.openFromLauncher(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa.class);
		// install has not run again, so this is the same AudioService instance the first opening
		// bound to.
		assertEquals("Second Whistle", audio.getCurrentItem().title);
	}

	@Test
	public void startsItsFirstTrackByItselfWhenOpenedFromTheLauncher() {
		assertTrue(audio.isPlaying());
		assertEquals("First Whistle", audio.getCurrentItem().title);
	}
}
