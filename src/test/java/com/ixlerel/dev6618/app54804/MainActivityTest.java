/*
 * Checks that the launcher shows one row per entry of the paired screen_titles and screen_classes
 * arrays, and that tapping each row starts that class, which then opens with the row's title. The
 * two arrays must keep the same length and order, because row i is matched against entry i of
 * both.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheScreensAndOpensTheOneTapped() {
		AppHost.install();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.screens);
		String[] titles = activity.getResources().getStringArray(R.array.screen_titles);
		String[] classes = activity.getResources().getStringArray(R.array.screen_classes);
		assertEquals(titles.length, classes.length);
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
			// getNextStartedActivity takes each started intent off the queue, so every pass of the
			// loop reads the intent from its own tap.
			list.performItemClick(null, i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(classes[i], started.getComponent().getClassName());
			AndromoActivity screen = Robolectric.buildActivity(loadScreen(classes[i]), started).setup().get();
			assertEquals(titles[i], screen.getTitle().toString());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<AndromoActivity> loadScreen(String name) {
		try {
			return (Class<AndromoActivity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(name, e);
		}
	}
}
