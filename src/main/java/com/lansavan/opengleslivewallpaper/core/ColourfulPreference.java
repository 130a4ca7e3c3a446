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

/**
 * Preference row with an icon, a title and a background colour set from XML. The two-argument
 * constructor reads "backgroundColor" from the res-auto namespace and accepts either a colour
 * resource, which it resolves, or an inline colour value. The single-argument constructor leaves
 * the colour at 0, which is fully transparent. onCreateView drops the framework's default view and
 * returns its own inflated layout, filled with getIcon(), getTitle() and the stored colour.
 */
public class ColourfulPreference extends Preference {
	private Context context;
	private int backgroundColor;
	/**
	 * Static and set only by the attribute constructor; the context-only constructor never reads
	 * it.
	 */
	private static String xmlNamespace;
	private ImageView iconView;

	public ColourfulPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		xmlNamespace = "http://schemas.android.com/apk/res-auto";
		this.context = context;

		// The attribute may be a literal colour or a colour resource, which is resolved; with
		// neither, the row stays transparent.
		int colorResId = attrs.getAttributeResourceValue(xmlNamespace, "backgroundColor", 0);
		if (colorResId == 0) {
			backgroundColor = attrs.getAttributeIntValue(xmlNamespace, "backgroundColor", 0);
		} else {
			backgroundColor = context.getColor(colorResId);
		}
	}

	public ColourfulPreference(Context context) {
		super(context);
		this.context = context;
		backgroundColor = 0;

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The framework view built by super is discarded; this inflated layout is what the list
		// shows.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.colourful_item, null);
		iconView = (ImageView) layout.findViewById(R.id.icon);
		iconView.setImageDrawable(getIcon());

		TextView titleView = (TextView) layout.findViewById(R.id.title);

		titleView.setText(getTitle());
		layout.setBackgroundColor(backgroundColor);
		return layout;
	}

	

}
