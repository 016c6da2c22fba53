/*
 * Tests ImageLoader against a local HTTP server. The server answers every path with one 7x5 PNG.
 * /empty answers with no body, and /slow sends one byte and then blocks on a latch. hits counts
 * requests so a test can prove whether a URL was fetched. Callbacks arrive on the download thread,
 * so tests wait on latches. After each test, stop frees a blocked handler, releases the singleton
 * loader and stops the server.
 */
package com.nd.commplatform.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts every request the server handled, and each test gets a new count because the class is
	 * built anew per test.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/** /slow sends its first byte, counts down slowStarted, then waits for slowHeld. */
	private final CountDownLatch slowStarted = new CountDownLatch(1);
	private final CountDownLatch slowHeld = new CountDownLatch(1);
	private ImageLoader loader;

	/** Records what the callback or listener got, and counts down once for each. */
	private static class Recorder implements BitmapCache.BitmapCallback, ImageLoader.DownloadListener {
		/**
		 * Uses a concurrent map because the download thread writes while the test thread reads.
		 * onLoaded stores a Bitmap and onComplete stores a Boolean, both keyed by URL.
		 */
		final Map<String, Object> got = new ConcurrentHashMap<String, Object>();
		final CountDownLatch latch;

		Recorder(int count) {
			latch = new CountDownLatch(count);
		}

		@Override
		public void onLoaded(String url, Bitmap bitmap) {
			got.put(url, bitmap);
			latch.countDown();
		}

		@Override
		public void onComplete(String url, boolean success) {
			got.put(url, success);
			latch.countDown();
		}

		void await() throws InterruptedException {
			// Fails the test instead of hanging when fewer reports than expected arrive within 10
			// s.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
		}
	}

	@Before
	public void serve() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 7x5 bitmap compressed to PNG gives a body whose decoded size the tests can
		// check.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			boolean empty = exchange.getRequestURI().getPath().startsWith("/empty");
			// A length of -1 means the response has no body, so /empty answers 200 with nothing to
			// decode.
			exchange.sendResponseHeaders(200, empty ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (exchange.getRequestURI().getPath().startsWith("/slow")) {
					out.write(body, 0, 1);
					out.flush();
					slowStarted.countDown();
					try {
						// The wait is bounded, so a handler cannot block forever if a test never
						// counts the latch down.
						slowHeld.await(15, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						return;
					}
					out.write(body, 1, body.length - 1);
				} else if (!empty)
					out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		loader = ImageLoader.getInstance();
	}

	@After
	public void stop() {
		// Lets a /slow handler that is still waiting finish before the server stops.
		slowHeld.countDown();
		// Ends the singleton's download thread, as the last test confirms, so the next test starts
		// with a fresh one.
		loader.release();
		server.stop(0);
	}

	@Test
	public void loadDownloadsOnceThenServesFromCache() throws Exception {
		Recorder cb = new Recorder(1);
		// Null means the bitmap is not cached yet. The download runs in the background, and the
		// callback later gets the decoded bitmap.
		assertNull(loader.load(base + "/a.png", cb));
		cb.await();
		Bitmap bitmap = (Bitmap) cb.got.get(base + "/a.png");
		assertEquals(7, bitmap.getWidth());
		assertEquals(5, bitmap.getHeight());
		// The second load returns the same cached object, and with a null callback nothing is
		// reported.
		assertSame(bitmap, loader.load(base + "/a.png", null));
		assertEquals(1, hits.get());
	}

	@Test
	public void requestReportsSuccessFailureAndIgnoresBlank() throws Exception {
		Recorder listener = new Recorder(4);
		// A blank URL produces no report. The four reports and four requests all belong to the
		// other four URLs.
		loader.request("  ", null, listener);
		loader.request(base + "/b.png", null, listener);
		loader.request(base + "/empty", null, listener);
		loader.requestAll(Arrays.asList(base + "/c.png", base + "/d.png"), null, listener);
		listener.await();
		assertEquals(true, listener.got.get(base + "/b.png"));
		assertEquals(false, listener.got.get(base + "/empty"));
		assertEquals(true, listener.got.get(base + "/c.png"));
		assertEquals(true, listener.got.get(base + "/d.png"));
		assertEquals(4, listener.got.size());
		assertEquals(4, hits.get());
	}

	@Test
	public void requestDoesNotWaitForARunningDownload() throws Exception {
		Recorder listener = new Recorder(2);
		loader.request(base + "/slow.png", null, listener);
		// Waits until the slow download is mid-body, so the next request arrives while the
		// download thread is busy.
		assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
		long start = System.nanoTime();
		loader.request(base + "/h.png", null, listener);
		// Returning within 2 s while the thread is blocked shows that request only queues the URL.
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
		slowHeld.countDown();
		listener.await();
		assertEquals(true, listener.got.get(base + "/slow.png"));
		assertEquals(true, listener.got.get(base + "/h.png"));
	}

	@Test
	public void preloadHandsOnlyCachedBitmaps() throws Exception {
		Recorder first = new Recorder(1);
		loader.load(base + "/e.png", first);
		first.await();
		Recorder cb = new Recorder(1);
		loader.preload(Arrays.asList(base + "/e.png", base + "/f.png"), cb);
		// preload reports without waiting, since the latch is already at zero. /f.png is neither
		// fetched nor reported.
		assertEquals(0, cb.latch.getCount());
		assertSame(first.got.get(base + "/e.png"), cb.got.get(base + "/e.png"));
		assertEquals(1, cb.got.size());
		assertEquals(1, hits.get());
	}

	@Test
	public void releaseEndsThreadAndLoaderStartsAgain() throws Exception {
		// Reads the private downloader field so the test can check that the thread itself ends.
		Field field = ImageLoader.class.getDeclaredField("downloader");
		field.setAccessible(true);
		Thread downloader = (Thread) field.get(loader);
		loader.release();
		downloader.join(5000);
		assertFalse(downloader.isAlive());

		// getInstance after release yields a loader that downloads again.
		loader = ImageLoader.getInstance();
		Recorder cb = new Recorder(1);
		assertNull(loader.load(base + "/g.png", cb));
		cb.await();
		assertNotNull(cb.got.get(base + "/g.png"));
	}
}
