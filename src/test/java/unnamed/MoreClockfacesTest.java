/*
 * Checks the screen that lists more clock faces: it fetches a store page, turns its cards into
 * rows and caches the page. A local HTTP server serves the `page` field and counts requests in
 * `hits`. AsyncTask work is not run when it is queued but collected in `background`, so `step` and
 * `settle` decide when the fetch and cache reads run and when their results reach the main thread.
 * The active network is switched per test, and the package `P + "two"` is marked installed before
 * each test. The store URL and the executor are put back after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.MoreClockfacesActivity;
import com.lansavan.analogclocksbatterysavewallpaper.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MoreClockfacesTest {
	/**
	 * Package prefix that a card id must carry to become a row; `rows` strips it back off to keep
	 * expected strings short.
	 */
	private static final String P = "com.lansavan.bsclocks.plugins.analog.";
	private static final String CACHE = "more_clockfaces_cache";
	/**
	 * Holds the real store URL so `tearDown` can restore it after `setUp` points the activity at
	 * the local server.
	 */
	private final String storeUrl = MoreClockfacesActivity.STORE_URL;
	/**
	 * AsyncTask work queued by the activity; nothing here runs until `step` takes it.
	 */
	private final List<Runnable> background = new ArrayList<>();
	/**
	 * Requests the server has answered, counted on the server's own thread, hence atomic.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Default store page with four cards: "two" is marked installed in `setUp` and "other" lacks
	 * the prefix, so only "three" and "one" reach the list. It is volatile because the server
	 * thread reads it and tests replace it.
	 */
	private volatile String page = page(card(P + "one", "One", "$0.99") + card(P + "two", "Two", "$1.49")
			+ card("com.example.other", "Other", "$2.00") + card(P + "three", "Three", "Free"));
	private HttpServer server;
	private Context ctx;

	static String card(String id, String title, String price) {
		return "<div class=\"card\" data-docid=\"" + id + "\"><div class=\"cover\"><img data-cover-large=\"//127.0.0.1:1/"
				+ title + ".png\"></div><a class=\"title\" title=\"" + title + "\">" + title
				+ "</a><span class=\"display-price\">" + price + "</span></div>";
	}

	static String page(String cards) {
		// The cards sit inside a div with class "id-card-list"; the last test shows a page without
		// this div is treated as a failed load.
		return "<html><body><div class=\"id-card-list card-list two-cards\">" + cards + "</div></body></html>";
	}

	@Before
	public void setUp() throws Exception {
		Host.startWallpaper();
		ctx = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = P + "two";
		// Registers "two" as already installed, so its card must not produce a row.
		shadowOf(ctx.getPackageManager()).installPackage(installed);
		// Routes AsyncTask background work into `background` instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Port 0 lets the system pick a free port; the real one is read back below to build the
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			// Reads `page` on every request, so a test may swap the page between fetches.
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Any path on this host reaches the handler above; the "/store?clp=x" part only gives the
		// URL a path and query.
		MoreClockfacesActivity.STORE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/store?clp=x";
	}

	@After
	public void tearDown() {
		server.stop(0);
		MoreClockfacesActivity.STORE_URL = storeUrl;
		// Clears the executor override so later tests run AsyncTasks normally.
		ShadowPausedAsyncTask.reset();
	}

	private void online(boolean on) {
		// A connected Wi-Fi network counts as online; null leaves no active network, which the
		// activity treats as offline.
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** As the settings' more clock faces row starts it. */
	private MoreClockfacesActivity open() {
		Intent intent = new Intent(ctx, MoreClockfacesActivity.class).addFlags(335544320);
		// setup() takes the activity through create, start and resume, so any load it begins at
		// start is already queued on return.
		return Robolectric.buildActivity(MoreClockfacesActivity.class, intent).setup().get();
	}

	/** Runs the queued background work, then what it posted to the main thread. */
	private void step() {
		// Copies and clears before running, so work queued while running lands in the next step
		// instead of altering the list being walked.
		List<Runnable> now = new ArrayList<>(background);
		background.clear();
		now.forEach(Runnable::run);
		// Delivers what the background work posted, such as results that update the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void settle() {
		// Repeats until a step queues no further work, e.g. a cache read that leads to a fetch
		// that leads to a cache write.
		while (!background.isEmpty())
			step();
	}

	private static String rows(MoreClockfacesActivity a) {
		ListAdapter ad = a.listView.getAdapter();
		StringBuilder s = new StringBuilder();
		// An adapter that was never set counts as no rows and yields an empty string.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			LabelSet row = (LabelSet) ad.getItem(i);
			s.append(row.packageId.substring(P.length())).append('|').append(row.title).append('|').append(row.price)
					.append('|').append(row.imageUrl).append(';');
		}
		return s.toString();
	}

	/**
	 * "three" comes before "one", although "one" is the first card on the page.
	 */
	private static final String ROWS = "three|Three|Free|https://127.0.0.1:1/Three.png;one|One|$0.99|https://127.0.0.1:1/One.png;";

	private String cacheFile() throws Exception {
		File f = new File(ctx.getFilesDir(), CACHE);
		// Returns null when nothing was cached yet.
		return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
	}

	@Test
	public void onlineWithoutCacheFetchesStoreAndListsUninstalledPluginsAndWritesCache() throws Exception {
		online(true);
		MoreClockfacesActivity a = open();
		settle();
		assertEquals(1, hits.get());
		// installed (two) and foreign (com.example.other) cards are skipped
		assertEquals(ROWS, rows(a));
		assertEquals(View.GONE, a.noConnectionLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
		assertTrue(cacheFile().contains(P + "three"));
		View row = a.listView.getAdapter().getView(0, null, a.listView);
		assertEquals("Three", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("Free", ((TextView) row.findViewById(R.id.priceTextView)).getText().toString());
	}

	@Test
	public void onlineWithCacheShowsCachedListThenFetchesFresh() throws Exception {
		// A cached page with a single card the server never serves, so the rows show which source
		// is on screen.
		PackageChecker.writeFile(ctx, CACHE, page(card(P + "old", "Old", "$5")));
		online(true);
		MoreClockfacesActivity a = open();
		// One step runs only the cache read; no request has been sent yet.
		step();
		assertEquals(0, hits.get());
		assertEquals("old|Old|$5|https://127.0.0.1:1/Old.png;", rows(a));
		// the fetch runs; the list on screen is left alone until its result comes back to the main thread
		background.remove(0).run();
		assertEquals("old|Old|$5|https://127.0.0.1:1/Old.png;", rows(a));
		settle();
		assertEquals(1, hits.get());
		assertEquals(ROWS, rows(a));
		assertTrue(cacheFile().contains(P + "three"));
	}

	@Test
	public void offlineWithCacheShowsBarAndCachedList() {
		// Caches the same page the server would send, so the offline list matches `ROWS`.
		PackageChecker.writeFile(ctx, CACHE, page);
		online(false);
		MoreClockfacesActivity a = open();
		settle();
		assertEquals(0, hits.get());
		assertEquals(ROWS, rows(a));
		assertEquals(View.VISIBLE, a.noConnectionLayout.getVisibility());
		assertEquals(0xff902020, ((ColorDrawable) a.noConnectionLayout.getBackground()).getColor());
		assertEquals(0xffffffff, a.checkConnectionText.getCurrentTextColor());
		// Row 1 is "one", since "three" is row 0.
		a.listView.getAdapter().getView(1, null, a.listView).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue(started.getDataString(), started.getDataString().endsWith("details?id=" + P + "one"));
	}

	@Test
	public void offlineWithoutCacheShowsOnlyBarAndRetryLoadsAgain() {
		online(false);
		MoreClockfacesActivity a = open();
		// Offline with nothing cached, nothing is queued, the progress bar is gone and no adapter
		// is set.
		assertTrue(background.isEmpty());
		assertEquals(View.VISIBLE, a.noConnectionLayout.getVisibility());
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertNull(a.listView.getAdapter());
		online(true);
		// Retry starts a new load once the network is back.
		a.findViewById(R.id.retryImageButton).performClick();
		settle();
		assertEquals(1, hits.get());
		assertEquals(ROWS, rows(a));
		assertEquals(View.GONE, a.noConnectionLayout.getVisibility());
	}

	@Test
	public void pageWithoutCardListShowsBarAndRetryFetchesAgain() throws Exception {
		// A card outside any "id-card-list" div gives no rows and shows the no-connection bar even
		// though the request succeeded.
		page = "<html><body><div class=\"card\" data-docid=\"" + P + "one\"></div></body></html>";
		online(true);
		MoreClockfacesActivity a = open();
		settle();
		assertEquals(View.VISIBLE, a.noConnectionLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
		assertEquals("", rows(a));
		page = page(card(P + "one", "One", "$0.99"));
		a.findViewById(R.id.retryImageButton).performClick();
		settle();
		// Two requests in all: the failed page and the retry.
		assertEquals(2, hits.get());
		assertEquals("one|One|$0.99|https://127.0.0.1:1/One.png;", rows(a));
		assertTrue(cacheFile().contains("One"));
	}
}
