/*
 * Full-screen screen for browsing clock packs over a GL preview and committing one as the
 * wallpaper's pack. Prev/next buttons, horizontal flings and single taps all feed shiftPack or
 * chooseClickListener. Each step selects the pack in PackManager straight away and sets the App
 * restart and background flags. currentIndex tracks the pack on screen and originalIndex tracks
 * the last committed one. onStop puts the selection back to originalIndex unless the user chose
 * the pack. Locked packs go to a purchase dialog instead of being committed, and the views from
 * onCreate must exist before showPack runs.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import unnamed.App;
import unnamed.PackManager;
import unnamed.ClockPack;
import unnamed.Logger;
import unnamed.PackageChecker;

public class PacksSelectionActivity extends Activity implements GestureDetector.OnGestureListener {

	TextView packTitleView;
	TextView priceView;
	ImageButton prevButton;
	ImageButton nextButton;
	ImageButton fullVersionButton;
	ImageButton chooseButton;
	LansaVanGLSurfaceView surfaceView;

	private GestureDetector gestureDetector;
	Logger messages = null;
	/**
	 * Pack index that was selected when the screen opened or when an unlocked pack was last
	 * chosen; onStop reverts to it.
	 */
	int originalIndex = 0;
	/**
	 * Pack index being previewed, kept within 0..getPackCount()-1 by shiftPack.
	 */
	int currentIndex = 0;

	View.OnClickListener packClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's tag must hold the pack position as an Integer; any other tag fails this
			// cast.
			int position = (Integer) v.getTag();
			showPack(PackManager.packs.get(position));
			PackManager.selectPack(position);

			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			App.restartPending = true;
			App.backgroundChanged = true;
		}
	};
	/**
	 * onSingleTapUp calls this with a null view, so the body must never touch v.
	 */
	View.OnClickListener chooseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClockPack pack = PackManager.packs.get(currentIndex);
			if (!pack.unlocked) {
				// A locked pack's price picks the outcome: "free" only clears pendingSku, "full"
				// offers the full-version purchase, and any other value is treated as a per-pack
				// SKU named by packName; none of these commit the pack.
				if (pack.price.equals("free")) {
					App.pendingSku = "";
				} else if (pack.price.equals("full")) {
					App.getInstance().showBuyFullDialog(PacksSelectionActivity.this);
				} else {
					App.pendingSku = pack.packName;
					App.getInstance().showPackBuyingDialog(PacksSelectionActivity.this);
				}
				return;
			}

			PackManager.selectPack(currentIndex);
			// Moving originalIndex here is what stops onStop from reverting the choice when
			// finish() follows.
			originalIndex = currentIndex;
			Bundle params = new Bundle();
			params.putString("content_type", "Select pack");
			params.putString("item_id", pack.packName);
			App.getInstance().analytics.logEvent("select_content", params);

			App.restartPending = true;
			App.backgroundChanged = true;
			finish();
		}
	};

	/**
	 * Title text and the lock/price display come from the pack, with the title string looked up in
	 * the plugin's own resources for plugin packs.
	 */
	private void showPack(ClockPack pack) {

		Resources resources = null;
		String packageName = null;

		if (pack.pluginPackage.length() > 0) {
			packageName = pack.pluginPackage;
			try {
				resources = App.context.getPackageManager().getResourcesForApplication(pack.pluginPackage);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Null means the plugin's resources could not be loaded; the warning tells an
			// installed plugin without resources apart from a removed one.
			if (resources == null) {
				if (PackageChecker.isPackageInstalled(pack.pluginPackage, getPackageManager()))
					messages.showWarningIf(getString(R.string.plugin_has_no_resources), true);
				else
					messages.showWarningIf(getString(R.string.plugin_deleted), true);
				// Reloads the pack list, falls back to the pack named "default_pack", rewrites
				// both indices to it and shows it through a recursive call.
				PackManager.loadPacks(App.getInstance().preferences);
				PackManager.selectPackByName("default_pack");
				originalIndex = PackManager.getSelectedIndex();
				currentIndex = originalIndex;
				showPack(PackManager.packs.get(currentIndex));
				App.restartPending = true;
				App.backgroundChanged = true;
				return;
			}
		} else {
			resources = this.getResources();
			packageName = this.getPackageName();
		}

		// Each pack needs a string resource named exactly like packName in the owning package;
		// getIdentifier returns 0 when none exists, and getString(0) throws.
		packTitleView.setText(resources.getString(resources.getIdentifier(pack.packName, "string", packageName)));
		chooseButton.setImageResource(pack.unlocked ? R.drawable.green_checkbox : R.drawable.ic_lock_lock);
		// && binds tighter than ||, so this reads unlocked OR (price "full" AND full version
		// bought); a locked "full" pack counts as bought once the full version is purchased.
		if (pack.unlocked || pack.price.equals("full") && App.fullVersionPurchased) {
			priceView.setText(getString(R.string.bought_word));
			// Opaque green in ARGB; the locked branch uses opaque red instead.
			priceView.setTextColor(0xFF00AA00);
			fullVersionButton.setVisibility(View.GONE);
		} else {
			if (pack.price.equals("full")){
				priceView.setText(getResources().getString(R.string.upgrade));
			}else{
				priceView.setText(pack.price);
			}
			priceView.setTextColor(0xFFFF0020);
			fullVersionButton.setVisibility(View.VISIBLE);
		}
		Bundle params = new Bundle();
		params.putString("item_id", pack.packName);
		params.putString("item_name", packTitleView.getText().toString());
		params.putString("item_category", "Clockface");
		App.getInstance().analytics.logEvent("view_item", params);
		
		
	}

	/**
	 * Wraps around both ends: with 5 packs, next from index 4 gives 5, which resets to 0, and
	 * previous from 0 gives -1, which becomes 4.
	 */
	private void shiftPack(boolean next) {
		if (next) {
			currentIndex++;
		} else {
			currentIndex--;
		}
		if (currentIndex < 0) {
			currentIndex = PackManager.getPackCount() - 1;
		} else if (currentIndex > PackManager.getPackCount() - 1) {
			currentIndex = 0;
		}
		showPack(PackManager.packs.get(currentIndex));
		// Browsing already changes the selection; onStop undoes it unless chooseClickListener
		// commits the index.
		PackManager.selectPack(currentIndex);
		App.restartPending = true;
		App.backgroundChanged = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_packs_selection);

		messages = Logger.withContext("PacksSelectionActivity", this);

		packTitleView = (TextView) findViewById(R.id.packTitleTextView);
		priceView = (TextView) findViewById(R.id.priceTextView);
		prevButton = (ImageButton) findViewById(R.id.prevImageButton);
		nextButton = (ImageButton) findViewById(R.id.nextImageButton);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftPack(false);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftPack(true);
			}
		});

		fullVersionButton = (ImageButton) findViewById(R.id.fullVersionImageButton);
		fullVersionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				App.getInstance().showBuyFullDialog(PacksSelectionActivity.this);
			}
		});
		chooseButton = (ImageButton) findViewById(R.id.chooseImageButton);
		chooseButton.setOnClickListener(chooseClickListener);
		surfaceView = (LansaVanGLSurfaceView) findViewById(R.id.packSelectionSurfaceView);
		gestureDetector = new GestureDetector(this, this);

		// The browsing position and the revert target both start at the pack selected on entry.
		currentIndex = originalIndex = PackManager.getSelectedIndex();

	}

	/**
	 * Resumes the GL surface, asks it to render, then redraws the labels for the previewed pack.
	 */
	public void refresh() {
		surfaceView.onResume();
		surfaceView.scheduleRender();
		showPack(PackManager.packs.get(currentIndex));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen without an options menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		App.restartPending = true;
		super.onDestroy(); 
	}

	@Override
	protected void onResume() {
		super.onResume();

		App.byteFlag = 2;
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the GL surface with the activity; refresh() resumes it in onResume.
		surfaceView.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Browsing without choosing restores the previously selected pack
		if (originalIndex != PackManager.getSelectedIndex()) {
			PackManager.selectPack(originalIndex);
			currentIndex = originalIndex;
			App.restartPending = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		App.byteFlag = 2;
		// Purchase flows return here, so their results go to the billing helper before the
		// framework handles them.
		App.billingHelper.handleActivityResult(requestCode, resultCode, i);

		super.onActivityResult(requestCode, resultCode, i);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Touches outside the child views drive the fling and tap callbacks below.
		return gestureDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {

		try {
			// Swipes drifting more than 250 px vertically are ignored; otherwise a move of over
			// 120 px at over 100 px/s picks the direction. For example, x from 500 to 300 is a 200
			// px leftward swipe and shows the next pack.
			if (Math.abs(start.getY() - finish.getY()) > 250)
				return false;
			if (start.getX() - finish.getX() > 120 && Math.abs(velocityX) > 100) {
				shiftPack(true);
			} else if (finish.getX() - start.getX() > 120 && Math.abs(velocityX) > 100) {
				shiftPack(false);
			}
		} catch (Exception e) {

		}
		// The fling is reported consumed even when no direction matched.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap anywhere acts like the choose button for the previewed pack.
		chooseClickListener.onClick(null);
		return true;
	}

}
