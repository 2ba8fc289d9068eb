/*
 * Shared setup for the screen tests. install resets the process-wide state each test starts from
 * and points bindService at one cached instance per service class. openFromLauncher and tapRow
 * drive the UI the way a user would, and runServices drains the queue of started services. Because
 * of the services map, whatever a screen binds to or starts is the same object a test gets back
 * from service, so assertions see the screen's effects. install must run before any screen is
 * opened, since the binders are wired there.
 */
package com.ixlerel.dev6618.app54804;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does for the screens what Android does under Robolectric does not: binds AudioService and
 * AudioCacheService when a screen asks, runs the services it starts, and gives MediaPlayer media
 * of 3 seconds for every source.
 */
final class AppHost {

	/**
	 * Holds one instance per service class, created on first request and kept until install clears
	 * the map.
	 */
	private static final Map<Class<?>, Service> services = new HashMap<>();

	private AppHost() {
	}

	static void install() {
		forgetReceivers();
		services.clear();
		AudioService.setPlaylist(null);
		// Every source reports 3000 ms with no preparation delay, which the screens show as a
		// total of 0:03.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		AudioService audio = service(AudioService.class);
		// The binder comes from the cached instance, so a screen's bindService reaches the same
		// AudioService the tests query.
		shadow.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		AudioCacheService cache = service(AudioCacheService.class);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
	}

	/**
	 * LocalBroadcastManager is one instance per process; Robolectric starts each test in a new
	 * application, so the receivers of earlier tests' screens and services are dropped with it.
	 */
	static void forgetReceivers() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> type) {
		Service service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type).create().get();
			services.put(type, service);
		}
		return (T) service;
	}

	/** Opens a screen the way a user does: from its row in the launcher's list. */
	static <T extends Activity> T openFromLauncher(Class<T> screen) throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = launcher.findViewById(R.id.screens);
		// Assumes the launcher's rows follow the order of screen_classes, so the class name must
		// appear in that array.
		int position = Arrays.asList(launcher.getResources().getStringArray(R.array.screen_classes)).indexOf(screen.getName());
		list.performItemClick(null, position, position);
		// Replays the intent the launcher started on a real activity build, so the screen gets the
		// extras a tap would give it.
		T activity = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup().get();
		runServices();
		return activity;
	}

	/** Taps a row of a player screen's list and lets what it starts run. */
	static void tapRow(RecyclerView list, int position) throws Exception {
		// The row must already be laid out, because the holder lookup returns null for a position
		// that is not bound.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		runServices();
	}

	/** Runs every service start the app asked for, and what those ask for in turn. */
	@SuppressWarnings("unchecked")
	static void runServices() throws Exception {
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		// Capped at 100 rounds so services that keep starting one another cannot loop forever.
		// Idling first lets posted work add its starts before the queue is read.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadow.getNextStartedService();
			if (next == null) {
				return;
			}
			if (next.getAction() == null && next.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
				continue; // the screens' bind, which Robolectric lists with the started services
			}
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
			Service service = service(type);
			// IntentService work runs synchronously on the test thread through reflection, because
			// onHandleIntent is protected. Other services get onStartCommand, with the round
			// number as the start id.
			if (service instanceof IntentService) {
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, next);
			} else {
				service.onStartCommand(next, 0, i);
			}
		}
	}
}
