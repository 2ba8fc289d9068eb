/*
 * Checks that a content ad load on a player screen that is already playing leaves the track alone.
 * The screen is opened from the launcher and starts its first track by itself, then a delayed ad
 * load runs together with every service start it causes.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

	/** The ad stand-in fills no interstitial, so nothing pauses the track a screen plays. */
	@Test
	public void aPlayerScreensContentAdLoadLeavesPlaybackAsItWas() throws Exception {
		AppHost.install();
		AdHelper.refresh();
		Audioplayer_1578072823_0a2803c504_8a30674e49 screen = AppHost.openFromLauncher(Audioplayer_1578072823_0a2803c504_8a30674e49.class);
		AudioService audio = AppHost.service(AudioService.class);
		assertTrue(audio.isPlaying());

		// As after a restart: the next content ad load asks for an interstitial again.
		AdHelper.refresh();
		screen.onDelayedAdLoad();
		AppHost.runServices();
		// Two entries are expected under that tag, and the later one must report the failed load;
		// after it, the same track is still playing.
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialHelperBase").size());
		assertEquals("Interstitial failed to load", ShadowLog.getLogsForTag("InterstitialHelperBase").get(1).msg);
		assertTrue(audio.isPlaying());
		assertEquals("First Chime", audio.getCurrentItem().title);
	}
}
