/*
 * Drives the clock pack picker the way the settings screen opens it: browsing with buttons and
 * swipes, choosing, leaving without choosing, a removed plugin, and locked paid packs. Each test
 * opens the picker through the clock type row, so the screen gets the exact intent that settings
 * start. Pack state is global in `PackManager` and `App`, so `reset` restores the free pack list,
 * the purchase flag and the plugin resources after every test. Analytics events are read back by
 * name to check what was logged.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaper.PacksSelectionActivity;
import com.lansavan.analogclocksbatterysavewallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PacksSelectionTest {
	static final String PLUGIN = "com.lansavan.bsclocks.plugins.analog.test";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Saved at construction so `reset` can undo tests that replace the free pack list.
	 */
	String[] freePacks = PackInfo.packNames;
	ActivityController<PacksSelectionActivity> screen;
	ActivityController<LiveWallpaperSettings> settings;

	@Before
	public void start() {
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// Gives the device this GL ES configuration before the wallpaper starts.
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		Host.startWallpaper();
	}

	@After
	public void reset() {
		PackInfo.packNames = freePacks;
		// Restores the purchased state, since `openAtLockedPaidPack` clears it.
		App.fullVersionPurchased = true;
		// Drops the plugin resources registered by the removed-plugin test so the next test sees
		// no plugin.
		ShadowApplicationPackageManager.resources.remove(PLUGIN);
		if (settings != null) settings.destroy();
	}

	/** Opens the screen as the settings' clock type row does. */
	PacksSelectionActivity openFromSettings() {
		settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		Preference row = settings.get().findPreference(App.clockTypeKey);
		// The click listener must report the click as handled; its started intent is then used
		// unchanged to open the picker.
		assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		screen = Robolectric.buildActivity(PacksSelectionActivity.class, intent).setup();
		return screen.get();
	}

	static String text(PacksSelectionActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(PacksSelectionActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static List<String> events(String name) {
		List<String> ids = new ArrayList<>();
		// Gathers the "item_id" parameter of every logged event with the given name, in logging
		// order.
		for (FirebaseAnalytics.LoggedEvent e : App.getInstance().analytics.getEvents())
			if (e.name.equals(name)) ids.add(e.params.getString("item_id"));
		return ids;
	}

	@Test
	public void settingsRowOpensScreenShowingSelectedPack() {
		PacksSelectionActivity a = openFromSettings();
		assertEquals("Classic", text(a, R.id.packTitleTextView));
		assertEquals("Bought", text(a, R.id.priceTextView));
		assertEquals(0xFF00AA00, ((TextView) a.findViewById(R.id.priceTextView)).getCurrentTextColor());
		assertEquals(R.drawable.green_checkbox, shadowOf(((ImageButton) a.findViewById(R.id.chooseImageButton)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.fullVersionImageButton).getVisibility());
		// Opening the picker logs a view of the selected pack.
		assertTrue(events("view_item").contains("default_pack"));
	}

	@Test
	public void browsingEveryPackWrapsBothWaysAndPreviewsIt() {
		PacksSelectionActivity a = openFromSettings();
		// `entry` is the index selected on entry, expected to be "Classic" since all n forward
		// clicks end back there.
		int n = PackManager.getPackCount(), entry = PackManager.getSelectedIndex();
		List<String> titles = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			click(a, R.id.nextImageButton);
			// Each forward click selects the next index modulo the pack count, so the last click
			// wraps back to `entry`.
			assertEquals((entry + i) % n, PackManager.getSelectedIndex());
			// A click flags a restart, and one wallpaper frame clears it again.
			assertTrue(App.restartPending);
			Host.frame();
			assertFalse(App.restartPending);
			if (!titles.contains(text(a, R.id.packTitleTextView))) titles.add(text(a, R.id.packTitleTextView));
		}
		// n clicks must show n distinct titles, so every pack is visited once.
		assertEquals(n, titles.size());
		assertEquals("Classic", text(a, R.id.packTitleTextView));
		// entry + 1 backward clicks go from `entry` past 0 to n - 1; with entry = 0 one click
		// wraps straight to n - 1.
		for (int i = 0; i <= entry; i++) click(a, R.id.prevImageButton);
		assertEquals(n - 1, PackManager.getSelectedIndex());
		assertEquals("Time", text(a, R.id.packTitleTextView));
	}

	static void touch(PacksSelectionActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All points share y = 1000; only x changes between down and up.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 1000, 0));
		// A tap sends no move event, only down and up at the same x.
		if (fromX != toX) a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 1000, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 1000, 0));
	}

	@Test
	public void swipesMoveAndTapChoosesLogsAndCloses() {
		PacksSelectionActivity a = openFromSettings();
		// A swipe from x 900 to 100 moves forward one pack; the two swipes from 100 to 900 move
		// back twice, ending one pack before the start.
		touch(a, 900, 100);
		assertEquals("Digital", text(a, R.id.packTitleTextView));
		touch(a, 100, 900);
		touch(a, 100, 900);
		assertEquals("Rooster", text(a, R.id.packTitleTextView));
		// Down and up at the same point is a tap, which chooses the shown pack and finishes.
		touch(a, 500, 500);
		assertTrue(a.isFinishing());
		assertEquals("cock", events("select_content").get(0));
		// The choice is checked only after the screen is torn down, so it must survive leaving.
		screen.pause().stop().destroy();
		assertEquals("cock", PackManager.getSelectedPackInfo().packName);
		// Each pack has its own boolean preference; choosing sets the new one and clears the old.
		assertTrue(App.getInstance().preferences.getBoolean("cock", false));
		assertFalse(App.getInstance().preferences.getBoolean("default_pack", true));
	}

	@Test
	public void leavingWithoutChoosingRestoresEntryPack() {
		PacksSelectionActivity a = openFromSettings();
		click(a, R.id.nextImageButton);
		click(a, R.id.nextImageButton);
		// Two forward clicks from "Classic" reach "gray".
		assertEquals("gray", PackManager.getSelectedPackInfo().packName);
		// Cleared here so the assertion below shows that leaving itself flags a restart.
		App.restartPending = false;
		// Pausing and stopping without choosing restores the pack selected on entry, and nothing
		// is logged as chosen.
		screen.pause().stop();
		assertEquals("default_pack", PackManager.getSelectedPackInfo().packName);
		assertTrue(App.restartPending);
		assertTrue(App.getInstance().preferences.getBoolean("default_pack", false));
		assertFalse(App.getInstance().preferences.getBoolean("gray", true));
		assertTrue(events("select_content").isEmpty());
	}

	@Test
	public void removedPluginSaysSoAndFallsBackToDefaultPack() throws Exception {
		File apk = tmp.newFile("plugin.apk");
		// The plugin APK is a zip with two faces under assets/textures/packs, each with a one-byte
		// clockface.png, which `loadPacks` can find through the plugin's resources.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String face : new String[]{"plugin_one", "plugin_two"}) {
				zip.putNextEntry(new ZipEntry("assets/textures/packs/" + face + "/clockface.png"));
				zip.write(new byte[]{1});
				zip.closeEntry();
			}
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Resources own = App.context.getResources();
		// Serves the plugin package's resources from the APK built above.
		ShadowApplicationPackageManager.resources.put(PLUGIN, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
		PackageInfo info = new PackageInfo();
		info.packageName = PLUGIN;
		shadowOf(App.context.getPackageManager()).installPackage(info);
		PackManager.loadPacks(App.getInstance().preferences);
		PackManager.selectPluginPack(PLUGIN);

		// The plugin is uninstalled after being selected, so opening the picker finds the
		// selection gone.
		shadowOf(App.context.getPackageManager()).removePackage(PLUGIN);
		PacksSelectionActivity a = openFromSettings();
		// Idles the main looper so the posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.plugin_deleted), ShadowToast.getTextOfLatestToast());
		// The two plugin faces are dropped again, leaving 10 packs with indexes 0 to 9.
		assertEquals(10, PackManager.packs.size());
		assertEquals("default_pack", PackManager.getSelectedPackInfo().packName);
		assertEquals("Classic", text(a, R.id.packTitleTextView));
		assertTrue(App.getInstance().preferences.getBoolean("default_pack", false));
		// browsing past both ends stays within the built-in packs
		for (int i = PackManager.getSelectedIndex(); i >= 0; i--) click(a, R.id.prevImageButton);
		assertEquals(9, PackManager.getSelectedIndex());
		assertEquals("Time", text(a, R.id.packTitleTextView));
		click(a, R.id.nextImageButton);
		assertEquals(0, PackManager.getSelectedIndex());
	}

	/** "gray" leaves the free list: a paid pack, locked while the full version is not bought. */
	PacksSelectionActivity openAtLockedPaidPack() {
		// The free list without "gray"; the two clicks below assume "gray" is still the third pack
		// in order.
		PackInfo.packNames = new String[]{"default_pack", "black", "rome", "digital", "rome_transparent", "time", "alarm_clock", "quad_wood"};
		App.fullVersionPurchased = false;
		// Reloads packs so the new free list and the unpaid state take effect before the picker
		// opens.
		PackManager.loadPacks(App.getInstance().preferences);
		PacksSelectionActivity a = openFromSettings();
		click(a, R.id.nextImageButton);
		click(a, R.id.nextImageButton);
		return a;
	}

	@Test
	public void lockedPaidPackOpensBuyingDialogAndBillingEndsUnpaid() {
		assertFalse(App.billingActive);
		assertNull(App.billingHelper);
		PacksSelectionActivity a = openAtLockedPaidPack();
		assertEquals("Gray", text(a, R.id.packTitleTextView));
		// A locked pack shows a price instead of "Bought", a lock icon on the choose button and a
		// visible full-version button.
		assertEquals("$1.00", text(a, R.id.priceTextView));
		assertEquals(0xFFFF0020, ((TextView) a.findViewById(R.id.priceTextView)).getCurrentTextColor());
		assertEquals(R.drawable.ic_lock_lock, shadowOf(((ImageButton) a.findViewById(R.id.chooseImageButton)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fullVersionImageButton).getVisibility());

		// Choosing a locked pack opens a buying dialog instead of finishing, and records "gray" as
		// the pending purchase.
		click(a, R.id.chooseImageButton);
		assertFalse(a.isFinishing());
		assertTrue(events("select_content").isEmpty());
		assertEquals("gray", App.pendingSku);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After the buy button the dialog closes and billing ends with no helper and an empty
		// pending purchase, so the pack stays locked.
		dialog.findViewById(R.id.buyClocksButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(App.billingActive);
		assertNull(App.billingHelper);
		assertEquals("", App.pendingSku);
		assertFalse(PackManager.getSelectedPackInfo().unlocked);
	}

	@Test
	public void fullVersionDialogBuyOpensFullVersionListing() {
		PacksSelectionActivity a = openAtLockedPaidPack();
		click(a, R.id.fullVersionImageButton);
		// The positive button of the full-version dialog opens the store listing for the full
		// version id and logs a view of "full_version".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent listing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, listing.getAction());
		assertEquals("https://play.google.com/store/apps/" + a.getString(R.string.full_id), listing.getDataString());
		assertTrue(events("view_item").contains("full_version"));
	}
}
