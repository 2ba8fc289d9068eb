package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

	private static Activity startActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void contentAdLoadLeavesTheContainerAsTheDisabledBannerHelperSays() {
		Activity activity = startActivity();
		LinearLayout contentAdLayout = new LinearLayout(activity);
		activity.setContentView(contentAdLayout);
		AdHelper.refresh();
		AdHelper.loadContentAd(activity, contentAdLayout);
		shadowOf(Looper.getMainLooper()).idle();
		// a second screen's load finds no interstitial to show
		AdHelper.loadContentAd(activity, contentAdLayout);
		assertEquals(0, contentAdLayout.getChildCount());
		assertEquals(View.VISIBLE, contentAdLayout.getVisibility());
	}

	@Test
	public void interstitialWithTheStandInIsNotReadyAndDoesNotPausePlayback() {
		Activity activity = startActivity();
		AdMobInterstitialHelper helper = new AdMobInterstitialHelper("${andromo.ads.interstitial.andromo.admob.pool.id}");
		assertTrue(helper.initialize(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(helper.isReady());
		assertFalse(helper.show(activity));
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
