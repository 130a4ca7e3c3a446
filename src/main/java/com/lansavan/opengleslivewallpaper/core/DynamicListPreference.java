/*
 * ListPreference that fills its summary pattern with the selected entry and rebuilds its row
 * whenever the value is set. It can be told through setDialogEnabled to ignore requests to open
 * its selection dialog.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class DynamicListPreference extends ListPreference {

    public boolean dialogEnabled = true;

    public DynamicListPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public void setDialogEnabled(boolean enabled) {
        this.dialogEnabled = enabled;
    }

    public DynamicListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summaryNow = getEntry();
        final CharSequence summaryOriginal = super.getSummary();
        // Returns null unless both a summary pattern and a selected entry exist; otherwise the
        // entry replaces the pattern's format specifier, so "%s" with "Blue" gives "Blue".
        if (summaryOriginal != null && summaryNow != null)
            return String.format(summaryOriginal.toString(), summaryNow);
        else
            return null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        notifyChanged(); //will call getSummary() anyway
    }

    @Override
    public void showDialog(Bundle state) {
        if (this.dialogEnabled)
            super.showDialog(state);
    }
}
