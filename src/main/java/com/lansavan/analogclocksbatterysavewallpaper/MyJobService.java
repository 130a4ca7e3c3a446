/*
 * Turns a scheduled job's extras into a system notification. onStartJob passes the "from" and
 * "message" strings to showNotification, where "from" acts as a substring tag. That tag picks how
 * a link is cut from the message, which link the tap intent carries to LinksLauncherActivity, and
 * whether there is a tap action at all. All work ends inside onStartJob, so it reports none
 * pending, and onStopJob asks for no retry.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    /**
     * Serves as the PendingIntent request code and the notificationExtra value; notify uses the
     * separate notificationIdIn, so each notification from onStartJob replaces the last one under
     * id 0.
     */
    public static int notificationId = 10;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        Bundle extras = jobParameters.getExtras();
        if (extras != null) {
            String from = extras.getString("from");
            String message = extras.getString("message");

            showNotification(0, this.getString(R.string.title_general_notification), from, message);
        }
        return false;
    }

    public void showNotification(int notificationIdIn, String title, String from, String message) {
        String url = "";

        // These are substring checks, so any tag containing either word takes the store-link path.
        boolean isAd = from.contains("ads") || from.contains("new_clockface");

        if (isAd) {
            // The link is kept only when the store URL prefix occurs exactly once: text, prefix,
            // then details?id=x yields the link details?id=x, and the shown text is always what
            // precedes the first prefix.
            String[] parts = message.split("https://play.google.com/store/apps/");
            if (parts.length == 2) {
                url = parts[1];
            }
            message = parts[0];
        } else if (from.contains("global")) {
            // Splitting on "http" strips the scheme, so it is added back; only a message that
            // splits into exactly two parts gets a link.
            final String[] parts = message.split("http");
            if (parts.length == 2) {
                url = "http" + parts[1];
            }
            message = parts[0];
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String name = getString(R.string.title_general_notification);
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel mChannel = new NotificationChannel("notifications_channel", name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "notifications_channel");
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);

        builder.setContentTitle(title);
        builder.setContentText(message);

        Intent notificationIntent = new Intent(getApplicationContext(), LinksLauncherActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notificationExtra", notificationId);

        builder.setAutoCancel(true);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(icon);

        builder.setTicker(message);

        builder.setWhen(System.currentTimeMillis());

        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // Update tags always link to this app's own details path; ad and other tags get a tap
        // intent only when a link was extracted.
        if (from.contains("update")) {
            notificationIntent.putExtra("link", "details?id=com.lansavan.analogclocksbatterysavewallpaper");
            // Every branch uses request code notificationId with the same target, so
            // FLAG_UPDATE_CURRENT lets a newer notification overwrite the link extra in an older
            // one's PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else if (isAd) {
            if (url.length() != 0) {
                notificationIntent.putExtra("link", url);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
        } else {
            if (url.length() != 0) {
                notificationIntent.putExtra("link", url);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
        }

        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(builder);
        bigStyle.bigText(message);

        Notification built = bigStyle.build();
        built.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationManager != null) {
            notificationManager.notify(notificationIdIn, built);
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
