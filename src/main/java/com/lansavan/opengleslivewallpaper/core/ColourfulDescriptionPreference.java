/*
 * ListPreference that draws its row from a custom layout with an XML-supplied background colour
 * and fills its summary pattern with the selected entry. A dialogEnabled flag both blocks the
 * selection dialog and switches the row to disabled text colours with a drawable behind the
 * summary. Those choices are made in onCreateView, and setDialogEnabled does not notify, so a
 * change shows only in rows built afterwards.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColourfulDescriptionPreference extends ListPreference {

    public ImageView iconView;


    public int backgroundColor;

    public boolean dialogEnabled = true;

    public ColourfulDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public static String namespace;

    public void readAttributes(Context context, AttributeSet attributeSet) {
        namespace = "http://schemas.android.com/apk/res-auto";
        // A colour resource is resolved; otherwise a literal colour is read, with 0 when none
        // exists.
        int colorResId = attributeSet.getAttributeResourceValue(namespace, "backgroundColor", 0);
        if (colorResId != 0)
            backgroundColor = context.getColor(colorResId);
        else {
            // With neither a resource nor a literal, the colour is 0, which is fully transparent.
            backgroundColor = attributeSet.getAttributeIntValue(namespace, "backgroundColor", 0);
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary attribute is a format pattern: with summary "Face: %s" and selected entry
        // "Roman" the row reads "Face: Roman"; with no entry selected or no summary, null is
        // returned and the row hides its summary.
        final CharSequence summaryNow = getEntry();
        final CharSequence summaryOriginal = super.getSummary();
        if (summaryOriginal != null && summaryNow != null)
            return String.format(summaryOriginal.toString(), new Object[]{summaryNow});
        else
            return null;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The super call's view is discarded; the row comes from the custom layout, inflated with
        // no parent.
        super.onCreateView(parent);
        final Context context = this.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_coloured_preference_item, null);

        this.iconView = linearLayout.findViewById(R.id.icon);
        iconView.setImageDrawable(getIcon());

        TextView textView = linearLayout.findViewById(R.id.title);
        if (textView != null) {
            textView.setText(getTitle());
            // Enabled rows use the platform's dark-theme text colours, disabled rows the app's own
            // disabled colours.
            textView.setTextColor(context.getColor((this.dialogEnabled ? android.R.color.primary_text_dark : R.color.disabled_title_text)));
        }

        TextView summaryView = linearLayout.findViewById(R.id.summary);
        final CharSequence summary = getSummary();
        if (summary != null && summary.length() != 0) {
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setTextColor(context.getColor((this.dialogEnabled ? android.R.color.secondary_text_dark : R.color.disabled_summary_text)));
        } else {
            summaryView.setVisibility(View.GONE);
        }

        if (!this.dialogEnabled) {
            summaryView.setBackground(context.getDrawable(R.drawable.layers_layout_premium_button));
        } else {
            summaryView.setBackground(null);
        }
        linearLayout.setBackgroundColor(backgroundColor);
        return linearLayout;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        notifyChanged(); //will call getSummary() anyway
    }

    @Override
    public void showDialog(Bundle state) {
        // When disabled, taps on the row open nothing, so the value cannot be changed from the
        // dialog.
        if (this.dialogEnabled)
            super.showDialog(state);
    }

    public void setDialogEnabled(boolean enabled) {
        this.dialogEnabled = enabled;
    }
}
