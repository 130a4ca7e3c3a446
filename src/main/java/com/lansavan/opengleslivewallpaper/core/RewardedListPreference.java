/*
 * ListPreference gated by a RewardHelper: the helper reads the XML attributes, reports the lock
 * state, decorates the bound row view and is released when the preference is removed. The
 * selection dialog opens only while unlocked is true, and the summary pattern is filled with the
 * selected entry.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.RewardHelper;

public class RewardedListPreference extends ListPreference {

    public RewardHelper rewardManager;

    public RewardedListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initManager(context, attributeSet);

    }

    /**
     * Starts true and is refreshed only when the row is created or bound, so before the first bind
     * the dialog is never blocked.
     */
    public boolean unlocked = true;


    public RewardHelper getRewardManager() {
        return rewardManager;
    }

    public void refreshUnlocked() {
        unlocked = !rewardManager.checkLocked();
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summaryNow = getEntry();
        final CharSequence summaryOriginal = super.getSummary();
        // For example, pattern "%s selected" with entry "Digital" gives "Digital selected"; if
        // either is missing the summary is null.
        if (summaryOriginal != null && summaryNow != null)
            return String.format(summaryOriginal.toString(), new Object[]{summaryNow});
        else
            return null;
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        refreshUnlocked();
        rewardManager.bindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        final Context context = this.getContext();
        refreshUnlocked();
        super.onCreateView(parent);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The super call's view is dropped; the reward list layout, inflated without a parent, is
        // used instead.
        return layoutInflater.inflate(R.layout.layout_preference_reward_list_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        rewardManager.release();
        rewardManager = null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        notifyChanged(); //will call getSummary() anyway
    }

    @Override
    public void showDialog(Bundle state) {
        if (this.unlocked)
            super.showDialog(state);
    }

    public void initManager(Context context, AttributeSet attributeSet) {
        rewardManager = RewardHelper.create(this);
        rewardManager.readAttributes(context, attributeSet);
    }
}
