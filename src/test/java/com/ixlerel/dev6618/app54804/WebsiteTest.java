/*
 * Opens the website screen as a user would, by finding its class in the launcher's screen_classes
 * and tapping that row, then drives its WebViewClient through Robolectric's shadow. The tests
 * check that the shipped page loads, that tel and mailto links leave the WebView, that only
 * main-frame errors blank the page and offer a retry, and that refresh reloads while showing a
 * progress action view.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebViewClient;
import android.widget.ListView;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

	/**
	 * The part after /android_asset/ maps to src/main/assets, and loadsItsShippedPage checks that
	 * this file exists.
	 */
	private static final String PAGE = "file:///android_asset/Website_1578092754_cd1075e209_5221adf910/index.html";

	private Website_1578092754_cd1075e209_5221adf910 screen;
	private ShadowWebView web;
	private WebViewClient client;

	@Before
	public void openFromLauncher() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		// Found by class name, so the test does not depend on the row order.
		int position = Arrays.asList(classes).indexOf(Website_1578092754_cd1075e209_5221adf910.class.getName());
		((ListView) launcher.findViewById(R.id.screens)).performItemClick(null, position, position);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		screen = Robolectric.buildActivity(Website_1578092754_cd1075e209_5221adf910.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		web = shadowOf(screen.webView);
		client = web.getWebViewClient();
	}

	@Test
	public void loadsItsShippedPage() {
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertTrue(new File("src/main/assets/" + Uri.parse(PAGE).getPath().substring("/android_asset/".length())).isFile());
	}

	@Test
	public void telAndMailtoLinksGoToTheirApps() {
		// The dial intent's number loses its dashes: tel:+1-555-0100 gives +15550100.
		assertTrue(client.shouldOverrideUrlLoading(screen.webView, "tel:+1-555-0100"));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("+15550100", dial.getData().getSchemeSpecificPart());

		assertTrue(client.shouldOverrideUrlLoading(screen.webView, "mailto:info@example.com"));
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());

		// With no app to take it, the mail link shows the toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(screen.webView, "mailto:info@example.com"));
		assertEquals(screen.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
		assertEquals(PAGE, web.getLastLoadedUrl());
	}

	@Test
	public void mainFrameErrorShowsRetryDialog() {
		client.onPageStarted(screen.webView, PAGE, null);
		// The failing URL is not the page that started loading, so it is treated as a sub-resource
		// error: no dialog appears and the page stays.
		client.onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "sub-resource", "http://example.com/a.png");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(PAGE, web.getLastLoadedUrl());

		// When the failing URL is the started page, the screen loads about:blank and shows the
		// retry dialog, whose positive button loads the page again.
		client.onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "main frame", PAGE);
		assertEquals("about:blank", web.getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, web.getLastLoadedUrl());
	}

	@Test
	public void refreshShowsProgressAndReloads() {
		// Refresh reloads the current page instead of loading a URL.
		assertTrue(screen.onOptionsItemSelected(screen.refreshItem));
		assertEquals(1, web.getReloadInvocations());

		// The refresh item's action view is expanded while a page loads and collapsed once it
		// finishes.
		client.onPageStarted(screen.webView, PAGE, null);
		assertTrue(screen.refreshItem.isActionViewExpanded());
		client.onPageFinished(screen.webView, PAGE);
		assertFalse(screen.refreshItem.isActionViewExpanded());

		// After the WebView moves to about:blank, refresh loads the shipped page rather than
		// reloading the blank one.
		screen.webView.loadUrl("about:blank");
		screen.onOptionsItemSelected(screen.refreshItem);
		assertEquals(PAGE, web.getLastLoadedUrl());
	}
}
