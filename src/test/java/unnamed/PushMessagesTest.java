/*
 * Checks push notifications: how two services build them from a sender topic and a message, how
 * the link launcher opens their links, how token refresh registers with the push server, and how a
 * broadcast removes a preference. `post` starts a service with "from" and "message" extras and
 * returns the notification with id 0, whose text and "link" extra show how the message was split.
 * The token test points the service at a local HTTP server, switches its reply status and counts
 * the posts. Topic subscriptions are shared between tests, so `tearDown` unsubscribes every topic
 * and stops any server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lansavan.analogclocksbatterysavewallpaper.LansaVanFcmListenerService;
import com.lansavan.analogclocksbatterysavewallpaper.LansaVanInstanceIDListenerService;
import com.lansavan.analogclocksbatterysavewallpaper.LinksLauncherActivity;
import com.lansavan.analogclocksbatterysavewallpaper.MyJobService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
	static final String STORE = "https://play.google.com/store/apps/";
	/**
	 * Link the update topic uses: the app's own listing path, without the store prefix.
	 */
	static final String SELF = "details?id=com.lansavan.analogclocksbatterysavewallpaper";
	HttpServer server;

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		for (String topic : FirebaseMessaging.getInstance().getTopics()) FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}

	/** Starts the service as its Firebase stand-in is started, and returns notification 0. */
	static Notification post(Class<? extends Service> kind, String from, String message) {
		Intent intent = new Intent().putExtra("from", from).putExtra("message", message);
		Robolectric.buildService(kind, intent).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		// Both services post under id 0, so a later `post` returns the newest notification.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static String link(Notification n) {
		// Reads the "link" extra of the intent the notification's tap would send.
		return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link");
	}

	static void assertOneShot(PendingIntent pi) {
		int one = PendingIntent.FLAG_ONE_SHOT;
		// Masks out the other flags and requires the one-shot bit to be set.
		assertEquals(one, shadowOf(pi).getFlags() & one);
	}

	@Test
	public void fcmMessageWithStoreLinkPostsNotificationThatOpensTheListing() {
		Host.startWallpaper();
		// The text before the store URL becomes the notification text, and what follows the store
		// prefix becomes the link.
		Notification n = post(LansaVanFcmListenerService.class, "/topics/en_ads", "New face! " + STORE + "details?id=x.y");
		assertEquals("notifications_channel", n.getChannelId());
		assertEquals("New face! ", text(n));
		assertEquals("New face! ", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		PendingIntent pi = n.contentIntent;
		assertTrue(shadowOf(pi).isActivityIntent());
		assertOneShot(pi);
		Intent saved = shadowOf(pi).getSavedIntent();
		assertEquals(LinksLauncherActivity.class.getName(), saved.getComponent().getClassName());
		assertEquals("details?id=x.y", saved.getStringExtra("link"));

		// Event count before the launcher runs, so the next index is the first event it logs.
		int events = FirebaseAnalytics.getInstance(null).getEvents().size();
		Activity a = Robolectric.buildActivity(LinksLauncherActivity.class, saved).setup().get();
		FirebaseAnalytics.LoggedEvent click = FirebaseAnalytics.getInstance(null).getEvents().get(events);
		assertEquals("notificationClick", click.params.getString(FirebaseAnalytics.Param.ITEM_ID));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The launcher puts the store prefix back in front of the link and finishes itself.
		assertEquals(STORE + "details?id=x.y", opened.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void jobWithExtrasPostsNotificationWithItsLink() {
		Notification n = post(MyJobService.class, "/topics/en_new_clockface", "Try it " + STORE + "details?id=a.b");
		assertEquals("notifications_channel", n.getChannelId());
		assertEquals("Try it ", text(n));
		assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertOneShot(n.contentIntent);
		assertEquals("details?id=a.b", link(n));
	}

	@Test
	public void senderKindsDecideTextAndLink() {
		for (Class<? extends Service> kind : Arrays.asList(LansaVanFcmListenerService.class, MyJobService.class)) {
			// For "ads" a message with no URL keeps its whole text and gets no tap action at all.
			Notification n = post(kind, "/topics/en_ads", "Sale today");
			assertEquals("Sale today", text(n));
			assertNull(n.contentIntent);
			// For "global" the text is cut before the URL and the full URL becomes the link.
			n = post(kind, "/topics/en_global", "Read this http://example.com/a");
			assertEquals("Read this ", text(n));
			assertEquals("http://example.com/a", link(n));
			// For "update" the whole text is kept and the link is the app's own listing.
			n = post(kind, "/topics/en_update", "Version 6 is out");
			assertEquals("Version 6 is out", text(n));
			assertEquals(SELF, link(n));
		}
	}

	@Test
	public void linkLauncherOpensWebLinksInBrowserAndNothingForEmptyLink() {
		Host.startWallpaper();
		Application app = RuntimeEnvironment.getApplication();
		// A full web link is opened as given, with no store prefix added.
		Intent web = new Intent(app, LinksLauncherActivity.class).putExtra("link", "http://example.com/a");
		Activity a = Robolectric.buildActivity(LinksLauncherActivity.class, web).setup().get();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/a", opened.getDataString());
		assertTrue(a.isFinishing());

		Intent empty = new Intent(app, LinksLauncherActivity.class).putExtra("link", "");
		a = Robolectric.buildActivity(LinksLauncherActivity.class, empty).setup().get();
		// An empty link opens nothing, but the launcher still finishes.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tokenRefreshPostsNewTokenOnceAndFollowsLocale() throws Exception {
		List<String> posted = new ArrayList<>();
		// An array so the handler lambda sees changes to the reply status; 500 makes the first
		// post fail.
		int[] status = {500};
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			synchronized (posted) {
				// Records each request as "METHOD body" for the assertions below.
				posted.add(exchange.getRequestMethod() + " " + body);
			}
			byte[] ok = "ok".getBytes();
			exchange.sendResponseHeaders(status[0], ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
		String saved = LansaVanInstanceIDListenerService.PUSH_SERVER_URL;
		// Pointed at the local server for this test only; the finally block puts the old URL back.
		LansaVanInstanceIDListenerService.PUSH_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/gcm.php";
		try {
			Application app = RuntimeEnvironment.getApplication();
			SharedPreferences fcm = app.getSharedPreferences("FCM", 0);
			FirebaseInstanceId.getInstance().setToken("tok1");
			// the server fails: the token is not kept, so the next refresh sends it again
			refreshToken();
			// After the failed post, neither the token nor the sent flag is stored.
			assertNull(fcm.getString("LansaVanInstanceIDLS", null));
			assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", true));
			status[0] = 200;
			refreshToken();
			refreshToken();
			// Two posts in all: the failed one and the first successful one; the last refresh
			// sends nothing because tok1 is already stored.
			assertEquals(2, posted.size());
			String[] post = posted.get(1).split(" ", 2);
			assertEquals("POST", post[0]);
			// The form fields are compared as a set, so their order does not matter.
			assertEquals(new HashSet<>(Arrays.asList("action=add", "tokenid=tok1")), new HashSet<>(Arrays.asList(post[1].split("&"))));
			assertEquals("tok1", fcm.getString("LansaVanInstanceIDLS", null));
			assertEquals("en", fcm.getString("locale", null));
			assertTrue(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", false));
			HashSet<String> en = new HashSet<>(Arrays.asList("en_global", "en_update", "en_new_clockface", "en_ads"));
			// After a successful post the four "en_" topics are subscribed, matching the stored
			// locale "en".
			assertEquals(en, FirebaseMessaging.getInstance().getTopics());

			// the locale stored before was another one, whose topics were subscribed then
			fcm.edit().putString("locale", "de").commit();
			// Simulates an earlier registration under "de": stored locale "de" and the four "de_"
			// topics.
			for (String t : en) FirebaseMessaging.getInstance().subscribeToTopic(t.replace("en_", "de_"));
			FirebaseInstanceId.getInstance().setToken("tok2");
			refreshToken();
			assertEquals(3, posted.size());
			assertTrue(posted.get(2).contains("tokenid=tok2"));
			// A new token is posted again, the "de_" topics are dropped, only the "en_" topics
			// remain and the locale is stored as "en" again.
			assertEquals(en, FirebaseMessaging.getInstance().getTopics());
			assertEquals("en", fcm.getString("locale", null));
		} finally {
			LansaVanInstanceIDListenerService.PUSH_SERVER_URL = saved;
		}
	}

	static void refreshToken() {
		Robolectric.buildService(LansaVanInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
	}

	@Test
	public void revertBroadcastRemovesThePreferenceEverywhere() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences settings = app.getSharedPreferences(PreferenceStore.NAME, 0);
		// The same key is written to the settings store and the default preferences, so removal
		// can be checked in both.
		new PreferenceStore(app).putString("rewarded_key", "true");
		defaults.edit().putString("rewarded_key", "true").commit();

		// A broadcast with any other action leaves the preference in place.
		new com.lansavan.analogclocksbatterysavewallpaper.IntentsReceiver().onReceive(app,
				new Intent("OTHER_ACTION").putExtra("preference_name", "rewarded_key"));
		assertTrue(settings.contains("rewarded_key"));

		app.sendBroadcast(new Intent("ACTION_REVERT_REWARDED").setPackage(app.getPackageName()).putExtra("preference_name", "rewarded_key"));
		// Idles the main looper so the broadcast reaches its receiver before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.contains("rewarded_key"));
		assertFalse(defaults.contains("rewarded_key"));
	}
}
