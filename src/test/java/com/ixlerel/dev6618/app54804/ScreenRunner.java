/*
 * run starts a file server on the port and shows the chosen activity after AppHost.install. show
 * runs services and the main looper, prints the visible texts depth-first, and draws the decor
 * view into the PNG. The server is stopped in a finally block, so a screen that fails still frees
 * the port.
 */
package com.ixlerel.dev6618.app54804;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the launcher, or the screen named by -Dscreen=<class>.
 * Prints the texts the screen shows and writes its picture to target/screen.png. While it runs, it
 * serves the files of stubs/feed on 127.0.0.1:8089, the reference screen's podcast feed.
 * Not a test (surefire's patterns don't match it): run it with -Dtest=ScreenRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

	@Test
	public void run() throws Exception {
		// Falls back to the launcher when no screen property is given.
		String name = System.getProperty("screen", MainActivity.class.getName());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under stubs/feed, and anything that is not a regular
			// file gets a 404 with an empty body.
			File file = new File("stubs/feed", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// For the JDK server, -1 means no body and 0 would mean chunked, so an empty file is
			// also answered with no body.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			show(name);
		} finally {
			server.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private static void show(String name) throws Exception {
		AppHost.install();
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
		AppHost.runServices();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		printTexts(root);
		// The bitmap takes the decor view's laid-out size after setup, and NATIVE graphics mode
		// lets draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// A view that is not visible skips its whole subtree, so text inside gone or invisible
		// containers is never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
