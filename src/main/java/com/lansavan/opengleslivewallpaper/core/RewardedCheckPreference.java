/*
 * CheckBoxPreference whose lock state and view decoration are handled by a RewardHelper created
 * with this preference and configured from the XML attributes. The helper re-checks the lock
 * before the row view is built and on every bind, then receives the bound view. On removal the
 * helper is released and dropped, so the preference must not be bound again afterwards.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.RewardHelper;

public class RewardedCheckPreference extends CheckBoxPreference {

    public RewardHelper rewardManager;

    public RewardedCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initManager(context, attrs);
    }

    public RewardHelper getRewardManager() {
        return rewardManager;
    }

    public void refreshState() {
        rewardManager.checkLocked();
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        refreshState();
        rewardManager.bindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        final Context context = this.getContext();
        refreshState();
        // The default view is discarded in favour of the reward checkbox layout, inflated with no
        // parent.
        super.onCreateView(parent);


        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(R.layout.layout_preference_reward_checkable_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        rewardManager.release();
        rewardManager = null;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void initManager(Context context, AttributeSet attributeSet) {
        rewardManager = RewardHelper.create(this);
        rewardManager.readAttributes(context, attributeSet);
    }
}
