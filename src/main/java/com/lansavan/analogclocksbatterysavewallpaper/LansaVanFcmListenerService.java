/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived passes the sender string from getFrom() as the type and the "message" data
 * field as the body to showNotification. showNotification checks the type for substrings. "ads" or
 * "new_clockface" cut a store link out of the body, and "global" cuts any http link out of it. The
 * notification opens LinksLauncherActivity with a "link" extra when the type contains "update" or
 * a link was found. The static notificationId serves as both the PendingIntent request code and
 * the "notificationExtra" value.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LansaVanFcmListenerService extends FirebaseMessagingService {
    /**
     * Shared by every notification this service builds. It is never changed here, so all
     * PendingIntents use the same request code 10.
     */
    public static int notificationId = 10;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The sender string becomes the type that showNotification searches for keywords, so it
        // must not be null.
        String from = message.getFrom();
        String msg = message.getData().get("message");
        showNotification(0, getString(R.string.app_name), from, msg);
    }

    public void showNotification(int notifyId, String title, String type, String message) {
        boolean isAd = false;
        if (type.contains("ads") || type.contains("new_clockface"))
            isAd = true;

        String link = "";
        if (isAd) {
            String[] parts = message.split("https://play.google.com/store/apps/");
            if (parts.length == 2) {
                link = parts[1];
            }
            message = parts[0];
        } else if (type.contains("global")) {
            //message and link
            String[] parts = message.split("http");
            if (parts.length == 2) {
                link = "http" + parts[1];
            }
            message = parts[0];
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            String name = getString(R.string.app_name);

            // The channel id "notifications_channel" must match the one passed to the builder
            // below.
            NotificationChannel mChannel = new NotificationChannel("notifications_channel", name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification.Builder notificationBuilder =
                new Notification.Builder(getApplicationContext(), "notifications_channel")
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(title)
                        .setContentText(message);


        Intent intent = new Intent(getApplicationContext(), LinksLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add extras
        intent.putExtra("notificationExtra", this.notificationId);

        notificationBuilder.setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setPriority(4);
        // This is checked before isAd. A type containing both "update" and "ads" therefore opens
        // the fixed details link and ignores any link parsed from the body.
        if (type.contains("update")) {
            intent.putExtra("link", "details?id=" + "com.lansavan.analogclocksbatterysavewallpaper");
            // The request code is the same fixed notificationId every time, so FLAG_UPDATE_CURRENT
            // puts this message's link in it; FLAG_ONE_SHOT means it can be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, this.notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        } else if (isAd) {
            {
                // With an empty link no content intent is set, so tapping the notification opens
                // nothing.
                if (0 != link.length()) {
                    intent.putExtra("link", link);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, this.notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(pendingIntent);
                }
            }
        } else {
            {
                if (0 != link.length()) {
                    intent.putExtra("link", link);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, this.notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(pendingIntent);
                }
            }
        }
        // The big-text style shows the whole cut-down message when expanded. build() on the style
        // returns the builder's notification.
        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(notificationBuilder);
        bigStyle.bigText(message);

        Notification result = bigStyle.build();
        result.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            // The notification id is the notifyId argument, 0 from onMessageReceived. A new message
            // therefore replaces the previous notification.
            notificationManager.notify(notifyId, result);
        }
    }
}
