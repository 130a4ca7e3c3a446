/*
 * Preference row whose icon and link are both derived from its key. The icon comes from the
 * drawable resource named after the lowercased key. A click looks up a string resource named key
 * plus "_url" and passes that text to App.ratingHelper to open a store listing.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.R;

import unnamed.App;

public class IconPreference extends Preference implements View.OnClickListener {
	private Context context;
	private ImageView iconView;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public IconPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_with_icon, null);
		iconView = (ImageView) layout.findViewById(R.id.icon);
		// For key "Weather" this loads drawable "weather"; with no such drawable getIdentifier
		// yields 0 and the icon is set to resource 0.
		iconView.setImageResource(context.getResources().getIdentifier(getKey().toLowerCase(), "drawable", context.getPackageName()));

		TextView titleView = (TextView) layout.findViewById(R.id.text);
		titleView.setText(getTitle());
		return layout;

	}

	@Override
	public void onClick(View v) {
		// The key is not lowercased here, so key "Weather" needs a string named "Weather_url"; a
		// missing one makes getString fail.
		int id = context.getResources().getIdentifier(getKey() + "_url", "string", context.getPackageName());
		String targetUri = context.getString(id);

		App.ratingHelper.openStoreListing(targetUri, context.getApplicationContext());
	}

}
