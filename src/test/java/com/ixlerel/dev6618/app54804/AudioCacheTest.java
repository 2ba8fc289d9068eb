/*
 * Drives the audio cache service and its helper services against a local HTTP server. handle runs
 * each IntentService's work on the test thread, and a receiver collects the cache broadcasts in a
 * list. setUp gives every test an empty in-memory map for cache_test.json and consumes the loader
 * start this causes. After that, nextStartedService returns only what the test itself triggers.
 * The tests follow a download, a saved and reloaded map, a deletion, a failed fetch, a cache-file
 * switch during a fetch, and a cancel halfway through a slow body.
 */
package com.ixlerel.dev6618.app54804;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The audio cache against an HTTP server on 127.0.0.1: AudioCacheService starts FileDownloader,
 * showing its notification while it runs, the file lands in the cache, AudioCacheSaver and AudioCacheLoader keep the map, DELETE and
 * cancel undo a download, a bad URL ends in ERROR.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

	private static final String EXTRA = "com.ixlerel.dev6618.app54804.extra.";
	private static final String BROADCAST = "com.ixlerel.dev6618.app54804.AudioCache.broadcast.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds 3 MiB (3,145,728 bytes), each byte set to the low byte of its index, so byte 257 holds
	 * 1. The whole array is compared byte for byte with the downloaded file.
	 */
	private final byte[] tone = new byte[3 * 1024 * 1024];
	/**
	 * halfSent opens once slow.mp3 has flushed its first half. resume lets the handler send the
	 * rest, or the handler stops waiting after 10 seconds.
	 */
	private final CountDownLatch halfSent = new CountDownLatch(1);
	private final CountDownLatch resume = new CountDownLatch(1);
	private final List<Intent> broadcasts = new ArrayList<>();
	private HttpServer server;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		// Runs before the receiver below is registered, so the receiver sits on a fresh
		// LocalBroadcastManager and not on one left by an earlier test.
		AppHost.forgetReceivers();
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (byte) i;
		}
		// Port 0 takes any free port, and url reads the real port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tone.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, tone.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(tone);
			}
		});
		// Sends half, waits until the test has cancelled, then the rest.
		server.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, tone.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(tone, 0, tone.length / 2);
				out.flush();
				halfSent.countDown();
				resume.await(10, TimeUnit.SECONDS);
				out.write(tone, tone.length / 2, tone.length - tone.length / 2);
			} catch (Exception closedByTheClient) {
			}
		});
		server.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter("DOWNLOADED", "SAVED", "DELETED", "ERROR"));
		// Leaves no map registered for the name, so setActiveFile must start AudioCacheLoader. The
		// assertion checks that start and also removes it from the started-service queue.
		AudioCacheService.registerCacheMap("cache_test.json", null);
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		service.setActiveFile("cache_test.json");
		assertEquals(AudioCacheLoader.class.getName(), nextStartedService().getComponent().getClassName());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void downloadLandsInTheCacheIsSavedAndDeleted() throws Exception {
		String url = url("/tone.mp3");
		Intent download = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		// putExtra changes the download intent itself, so the second start further down still
		// carries this URL.
		service.onStartCommand(download.putExtra(EXTRA + "FROM_URI", url), 0, 1);
		// The foreground notification is up once the fetch is queued and is gone after
		// FileDownloader has finished.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		handle(FileDownloader.class, nextStartedService());
		assertNull(shadowOf(service).getLastForegroundNotification());

		Intent downloaded = lastBroadcast();
		assertEquals(BROADCAST + "DOWNLOADED", downloaded.getAction());
		File file = new File(downloaded.getStringExtra(EXTRA + "TO_PATH"));
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertArrayEquals(tone, Files.readAllBytes(file.toPath()));
		assertTrue(service.isItemDownloaded(url));
		assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(url).state);

		// The finished download saves the map.
		handle(AudioCacheSaver.class, nextStartedService());
		assertEquals(BROADCAST + "SAVED", lastBroadcast().getAction());
		assertTrue(app.getFileStreamPath("cache_test.json").exists());

		// A download of a cached file has nothing to fetch and shows no notification.
		service.onStartCommand(download, 0, 2);
		assertNull(shadowOf(service).getLastForegroundNotification());

		Intent delete = new Intent("com.ixlerel.dev6618.app54804.AudioCache.action.DELETE", null, app, AudioCacheService.class);
		service.onStartCommand(delete.putExtra(EXTRA + "FROM_URI", url), 0, 3);
		// Idling delivers the DELETED broadcast to the receiver.
		idle();
		assertEquals(BROADCAST + "DELETED", lastBroadcast().getAction());
		assertFalse(file.exists());
		assertFalse(service.isItemDownloaded(url));
	}

	@Test
	public void aSavedCacheMapLoadsWithItsItems() {
		AudioCacheMap map = new AudioCacheMap();
		map.setFileName("http://host/a.mp3", "a.mp3");
		map.setDownloaded("http://host/a.mp3", true);
		map.setState("http://host/a.mp3", CacheItem.CacheState.DOWNLOADED);
		map.setProgressAndState("http://host/b.mp3", 1234, CacheItem.CacheState.QUEUED);
		// Registered under its own name so the saver writes it to other.json. Registering null
		// afterwards forces the loader to read the file back instead of reusing the map held in
		// memory.
		AudioCacheService.registerCacheMap("other.json", map);
		Intent intent = new Intent().putExtra(EXTRA + "FILENAME", "other.json");
		handle(AudioCacheSaver.class, intent);
		AudioCacheService.registerCacheMap("other.json", null);
		handle(AudioCacheLoader.class, intent);

		AudioCacheMap loaded = AudioCacheService.getCacheMap("other.json");
		assertTrue(loaded.isDownloaded("http://host/a.mp3"));
		assertEquals(CacheItem.CacheState.DOWNLOADED, loaded.getState("http://host/a.mp3"));
		// The loaded path joins the map's directory with the stored file name a.mp3.
		assertEquals(new File(map.getDirectory(), "a.mp3").getPath(), loaded.getPath("http://host/a.mp3"));
		assertFalse(loaded.isDownloaded("http://host/b.mp3"));
		assertEquals(CacheItem.CacheState.QUEUED, loaded.getState("http://host/b.mp3"));
		assertEquals(1234, loaded.getItem("http://host/b.mp3").progress);
	}

	@Test
	public void aBadUrlEndsInError() {
		// No context serves /missing.mp3, so the server answers with 404.
		String url = url("/missing.mp3");
		assertTrue(service.downloadItem(url));
		handle(FileDownloader.class, nextStartedService());

		assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
		assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(url).state);
		assertFalse(service.isItemDownloaded(url));
		// getItemPath still gives a path for the failed URL, and nothing was written there.
		assertFalse(new File(service.getItemPath(url)).exists());
	}

	@Test
	public void aDownloadThatFailsAfterTheCacheFileChangedStillEnds() {
		String url = url("/missing.mp3");
		service.downloadItem(url);
		Intent fetch = nextStartedService();
		// The active cache file changes between queuing and running the fetch, so the failure
		// arrives for a map that is no longer active.
		service.setActiveFile("other_test.json");
		handle(FileDownloader.class, fetch);

		assertNull(shadowOf(service).getLastForegroundNotification());
		// A second request for the same URL is queued again instead of being treated as finished
		// or still running.
		service.downloadItem(url);
		assertEquals(CacheItem.CacheState.QUEUED, service.getCacheItem(url).state);
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		String url = url("/slow.mp3");
		service.downloadItem(url);
		Intent fetch = nextStartedService();
		// FileDownloader runs the download on its own worker thread, as on a device.
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, fetch).create().startCommand(0, 1);
		// Waits until 1.5 MiB (half of tone) has been flushed, so the cancel lands in the middle
		// of the body.
		assertTrue(halfSent.await(10, TimeUnit.SECONDS));

		service.cancelDownload(url);
		// The start that cancelDownload queued goes to the running downloader as start id 2.
		downloader.get().onStartCommand(nextStartedService(), 0, 2);
		assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
		// stopSelf: the system destroys the service, its worker ends the download it is in.
		Looper worker = ReflectionHelpers.getField(downloader.get(), "mServiceLooper");
		downloader.destroy();
		// Releasing the server lets its handler send the rest or hit the closed connection, and
		// the handler's catch absorbs that failure.
		resume.countDown();
		// Waits up to 10 seconds for the worker to finish the download it was in before the state
		// and the files are checked.
		worker.getThread().join(10000);
		idle();

		assertEquals(CacheItem.CacheState.CANCELLED, service.getCacheItem(url).state);
		assertFalse(new File(fetch.getStringExtra(EXTRA + "TO_PATH")).exists());
		// Neither the target file nor its .part file may remain.
		assertFalse(new File(fetch.getStringExtra(EXTRA + "TO_PATH") + ".part").exists());
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		// An intent matches a filter only if the filter lists every category the intent carries,
		// so adding the default category lets broadcasts that carry it through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String action : actions) {
			filter.addAction(BROADCAST + action);
		}
		return filter;
	}

	private Intent nextStartedService() {
		return shadowOf(app).getNextStartedService();
	}

	/** Runs an IntentService's work for one intent on this thread, then delivers its broadcasts. */
	private <T extends Service> void handle(Class<T> serviceClass, Intent intent) {
		// create runs the service's onCreate first. The work is then called by reflection because
		// onHandleIntent is protected.
		T intentService = Robolectric.buildService(serviceClass, intent).create().get();
		ReflectionHelpers.callInstanceMethod(intentService, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		// Idling delivers the broadcasts and main-thread posts the work made.
		idle();
	}

	private Intent lastBroadcast() {
		// Fails with an index exception when no broadcast has arrived.
		return broadcasts.get(broadcasts.size() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
