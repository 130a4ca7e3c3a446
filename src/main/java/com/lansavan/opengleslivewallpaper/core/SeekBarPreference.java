/*
 * Preference shown as a slider over a float range stored as a string in the "Settings"
 * preferences. The slider works in hundredths: progress is (value - min) * 100, so with min 0.5
 * the value 1.2 is progress 70. An optional free range (minFree/maxFree) inside min..max marks the
 * preference as limited. clampValue checks the value against the free or the full range, pushes it
 * back into the slider, saves it and notifies listeners. onCreateView must run first because
 * clampValue uses the seek bar and preferences that it sets up.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static String xmlNamespace;
	private float minValue;
	private float maxValue;
	private float minFreeValue;
	private float maxFreeValue;
	private float defaultValue;
	private float currentValue;
	/**
	 * Set when minFree or maxFree narrows the full range; with neither attribute the free bounds
	 * sit one unit outside min and max, so this stays false.
	 */
	private boolean limited = true;
	private boolean showDefaultMarker = false;
	/**
	 * Holds whether the last unforced check found the value outside the range it tested; forced
	 * clamps clear it.
	 */
	private boolean outOfRange = false;
	private TextView valueText;
	private TextView resetText;
	private Context context;

	private String resetLabel;
	public SeekBar seekBar;
	SharedPreferences preferences;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		xmlNamespace = "http://schemas.android.com/apk/res-auto";
		this.context = context;

		minValue = attrs.getAttributeFloatValue(xmlNamespace, "min", 0);
		maxValue = attrs.getAttributeFloatValue(xmlNamespace, "max", 99);
		minFreeValue = attrs.getAttributeFloatValue(xmlNamespace, "minFree", minValue - 1);
		maxFreeValue = attrs.getAttributeFloatValue(xmlNamespace, "maxFree", maxValue + 1);
		// Example: min 0, max 99 and maxFree 10 give limited true, so drags are checked against
		// 0-1 (the default minFree) up to 10.
		limited = minFreeValue > minValue || maxFreeValue < maxValue;
		defaultValue = attrs.getAttributeFloatValue(xmlNamespace, "defaultValue", 0);
		currentValue = defaultValue;
		showDefaultMarker = attrs.getAttributeBooleanValue(xmlNamespace, "defaultMarker", false);
		resetLabel = context.getString(R.string.reset_word);

	}

	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	// Checks the value against the free or the full range; with force it is clamped into that range
	private boolean clampValue(boolean force, boolean softcore) {
		// Only one bound can be exceeded, so the else-if checks the upper bound first. Without
		// force the value is left as it is but still saved.
		boolean res = false;
		if (softcore) {
			if (currentValue > maxFreeValue) {
				if (force) {
					currentValue = maxFreeValue;
				}

				res = true;
			} else if (currentValue < minFreeValue) {
				if (force) {
					currentValue = minFreeValue;
				}

				res = true;

			}
		} else {
			if (currentValue > maxValue) {
				if (force) {
					currentValue = maxValue;
				}
				res = true;
			} else if (currentValue < minValue) {
				if (force) {
					currentValue = minValue;
				}
				res = true;
			}
		}
		if (force) {
			outOfRange = false;
		} else {
			outOfRange = res;
		}
		// Reverses the progress formula: min 0.5 and value 2 give progress 150.
		seekBar.setProgress((int) ((currentValue - minValue) * 100));
		saveValue(currentValue);
		notifyChanged();
		return res;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		preferences = this.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.progress, null);

		if (preferences.contains(getKey())) {
			// The stored string overrides the XML default; it must parse as a float or
			// Float.valueOf throws.
			currentValue = Float.valueOf(preferences.getString(getKey(), String.valueOf(currentValue)));
		}

		TextView seekTitle = (TextView) layout.findViewById(R.id.seekTitle);
		seekTitle.setText(getTitle());
		seekBar = (SeekBar) layout.findViewById(R.id.seekVal);
		// Sets the slider range in hundredths: min 0.5 and max 3 give a maximum progress of 250.
		seekBar.setMax((int) ((maxValue - minValue) * 100));
		seekBar.setProgress((int) ((currentValue - minValue) * 100));
		seekBar.setOnSeekBarChangeListener(this);

		valueText = (TextView) layout.findViewById(R.id.textViewSeekVal);
		// Truncates to two decimals for display: 1.237 becomes 123 and then 1.23.
		valueText.setText("" + (int) (currentValue * 100) / 100f);

		resetText = (TextView) layout.findViewById(R.id.seekReset);
		resetText.setText(resetLabel);
		resetText.setClickable(true);
		resetText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				currentValue = defaultValue;
				// Reset forces the default into the full min..max range, not the free range, and
				// saves it.
				clampValue(true, false);
			}
		});
		return layout;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the live value without saving: progress 70 with min 0.5 gives 70 + 50 = 120, shown
		// as 1.2.
		int progress_rounded = (int) (progress + minValue * 100);
		valueText.setText("" + progress_rounded / 100f);
		valueText.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		currentValue = seekBar.getProgress() / 100f + minValue;
		// Saving happens only on release, checked against the free range when limited and the full
		// range otherwise.
		clampValue(false, limited);
	}

	private void saveValue(float newValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getKey(), String.valueOf(newValue));
		// commit writes synchronously, so the new value is stored before this returns.
		editor.commit();
	}
	
}
