/*
 * Handles one broadcast action, which reverts a rewarded unlock. The preference key named in the
 * intent's "preference_name" extra is erased from PreferenceStore and from the default shared
 * preferences. The AdManager singleton, when one exists, then reapplies its current reward state
 * so that whatever depends on that key can react. Intents with no action or any other action are
 * ignored.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.AdManager;
import unnamed.PreferenceStore;

public class IntentsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if (intentAction == null)
            return;
        if (intentAction.equals("ACTION_REVERT_REWARDED")) {
            final String preferenceKey = intent.getStringExtra("preference_name");
            PreferenceStore preferenceRemover = new PreferenceStore(context);
            // The key is removed from both PreferenceStore and the default shared preferences;
            // commit writes synchronously before the reward state is reapplied.
            preferenceRemover.remove(preferenceKey);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(preferenceKey).commit();

            AdManager adManager = AdManager.getInstance();
            if (adManager != null && preferenceKey != null) {
                adManager.applyRewardState(adManager.rewardState);
            }
        }
    }

}
