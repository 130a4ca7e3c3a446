/*
 * A screen with no UI that handles a link passed in the "link" extra, typically from a
 * notification tap. It logs the click, opens the link, then finishes at once. Links starting with
 * "details?id=" go to the rating helper's store listing; any other link is opened with a view
 * intent.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.App;
import unnamed.RatingHelper;

public class LinksLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "notificationClick");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "notificationClick");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "interaction");


        App.getInstance().analytics.logEvent(
                FirebaseAnalytics.Event.VIEW_ITEM,
                params
        );
        String link = getIntent().getStringExtra("link");
        // An empty link opens nothing, and the activity just finishes.
        if (link.length() > 0) {
            if (link.startsWith("details?id=")) {
                RatingHelper ratingHelper = App.getInstance().getRatingHelper();
                // If the app has no rating helper, a store link is dropped without any message.
                if (ratingHelper != null) ratingHelper.openStoreListing(link, getApplicationContext());
            } else {
                // open any other link with a view intent
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context, not from an activity.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(browserIntent);
            }
        }
        // Always reached, so the activity never stays on screen.
        finish();
    }
}
