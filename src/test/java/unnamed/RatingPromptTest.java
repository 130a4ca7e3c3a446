/*
 * Drives the settings screen's rating prompt through simulated uptime. It checks when the prompt
 * appears, what its buttons and star choices lead to, and what answer is written to the "Settings"
 * preferences. Each test starts with the static rating reset, no current dialog and a delay factor
 * of 40, so the first prompt is due at 40 seconds of uptime. promptAfter moves the clock and then
 * pauses and resumes the screen to let it show the prompt. rate and click idle the main looper so
 * posted dialog work has finished before the asserts run.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.*;

import com.lansavan.analogclocksbatterysavewallpaper.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<LiveWallpaperSettings> settings;

	@Before
	public void setUp() {
		restartApp();
		// With a factor of 40 the first prompt comes at 40 seconds, the boundary that
		// promptShowsOnceTheDelayIsReached steps over with 39 and then 1 more second.
		RatingHelper.delayFactor = 40;
		// Robolectric keeps statics between tests, so a dialog left from an earlier test is
		// cleared here.
		ReflectionHelpers.setStaticField(RatingHelper.class, "currentDialog", null);
		settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
	}

	/** A new process: statics start over, a new App reads the stored answer. */
	private static void restartApp() {
		RatingHelper.rating = -1;
		Host.startWallpaper();
	}

	/** Advances the uptime, resumes the settings screen, gives the prompt showing or null. */
	private AlertDialog promptAfter(long seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		settings.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so only one that is still showing counts as
		// a prompt.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog rate(AlertDialog prompt, int stars, String message) {
		((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(stars);
		shadowOf(Looper.getMainLooper()).idle();
		// The star choice brings up a follow-up dialog whose text depends on the rating: 5 stars
		// ask the user to go to the store, 2 stars ask for suggestions by mail.
		AlertDialog followUp = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) followUp.findViewById(R.id.confirmActionTextView)).getText().toString());
		return followUp;
	}

	private String stored() {
		return app.getSharedPreferences("Settings", 0).getString(RatingHelper.ratedKey, null);
	}

	@Test
	public void promptShowsOnceTheDelayIsReached() {
		assertNull(promptAfter(39));
		AlertDialog prompt = promptAfter(1);
		assertNotNull(prompt.findViewById(R.id.ratingBar));
		assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Never ask", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Resuming again while the prompt is showing keeps the same dialog rather than stacking a
		// second one, hence a single shown dialog.
		assertSame(prompt, promptAfter(100));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void highRatingConfirmStoresItAndOpensStorePage() {
		AlertDialog followUp = rate(promptAfter(40), 5, app.getString(R.string.confirmation_googleplay));
		click(followUp, DialogInterface.BUTTON_POSITIVE);
		// The rating is stored as a float string, so 5 stars become "5.0".
		assertEquals("5.0", stored());
		Intent store = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
	}

	@Test
	public void lowRatingStoresItAndOpensMail() {
		AlertDialog followUp = rate(promptAfter(40), 2, app.getString(R.string.email_suggestions));
		click(followUp, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2.0", stored());
		Intent mail = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.email), mail.getDataString());
		assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.emailmessage), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void laterKeepsNoAnswerAndWaitsSevenTimesLonger() {
		click(promptAfter(40), DialogInterface.BUTTON_NEUTRAL);
		assertNull(stored());
		// Each Later multiplies the wait by seven, counted from the previous prompt: 40 s, then
		// 280 s, then 1960 s.
		assertNull(promptAfter(279));
		click(promptAfter(1), DialogInterface.BUTTON_NEUTRAL);
		assertNull(promptAfter(1959));
		assertNotNull(promptAfter(1));
	}

	@Test
	public void neverAskStoresZeroAndSurvivesRestart() {
		// Never ask stores "0.0", which keeps the prompt away even after a restart has reset the
		// static rating to -1.
		click(promptAfter(40), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0.0", stored());
		assertNull(promptAfter(10000));
		restartApp();
		assertNull(promptAfter(10000));
	}
}
