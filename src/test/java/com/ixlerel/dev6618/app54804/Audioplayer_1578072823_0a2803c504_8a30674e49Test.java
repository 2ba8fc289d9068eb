/*
 * Checks this two-track player screen. A tap plays the second track and a reopened screen keeps
 * it. Opening from the launcher starts the first track, while opening with the fromNotification
 * extra starts none. install runs before each test, and the second test calls it again to start
 * over from fresh state.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1578072823_0a2803c504_8a30674e49Test {

	@Before
	public void setUp() {
		AppHost.install();
	}

	@Test
	public void listsItsTracksAndATapPlaysOne() throws Exception {
		Audioplayer_1578072823_0a2803c504_8a30674e49 screen = AppHost.openFromLauncher(Audioplayer_1578072823_0a2803c504_8a30674e49.class);
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(2, list.getAdapter().getItemCount());
		// Opening already started First Chime, so this tap switches to Second Chime.
		AppHost.tapRow(list, 1);

		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("Second Chime", audio.getCurrentItem().title);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Second Chime", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

		// Opened again while it plays, the screen starts no track of its own.
		AppHost.openFromLauncher(Audioplayer_1578072823_0a2803c504_8a30674e49.class);
		// install has not run again, so this is the same AudioService instance the first opening
		// bound to.
		assertEquals("Second Chime", audio.getCurrentItem().title);
	}

	/** This screen starts its first track by itself when opened, but not when its notification reopens it. */
	@Test
	public void playsItsFirstTrackWhenOpenedButNotFromTheNotification() throws Exception {
		AppHost.openFromLauncher(Audioplayer_1578072823_0a2803c504_8a30674e49.class);
		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());
		assertEquals("First Chime", audio.getCurrentItem().title);

		// install clears the cached services, so the AudioService checked below is a new instance
		// that only the notification-opened screen could start.
		AppHost.install();
		// Built directly instead of through the launcher, so its intent carries only the
		// fromNotification extra.
		Robolectric.buildActivity(Audioplayer_1578072823_0a2803c504_8a30674e49.class,
				new Intent().putExtra("fromNotification", true)).setup();
		AppHost.runServices();
		assertFalse(AppHost.service(AudioService.class).isPlaying());
	}
}
