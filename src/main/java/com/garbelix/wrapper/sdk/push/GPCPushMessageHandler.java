/*
 * On an FCM message, handleMessage checks whether this process is in the foreground and, if so,
 * asks the subclass whether in-game notifications are allowed. It then picks the body, turns the
 * message's data map into a JSON string and finds the package's launcher activity class. It passes
 * these to generateNotification, which builds and posts the notification. Subclasses supply the
 * title, icons, id and the in-game switch.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

/**
 * Turns an FCM message into a system notification, with the title, icons and id that the app
 * supplies. A tap opens the app's launcher activity with the message's data.
 */
public abstract class GPCPushMessageHandler {

    private static final String TAG = "GPCPushMessageHandler";
    private static final String CHANNEL_ID = "gpc_push";
    public static final String EXTRA_DATA = "data";

    /**
     * Serves both to find the launcher intent and as the context the notification is built with.
     */
    private final Context context;

    public GPCPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract String notificationTitle();

    public abstract int notificationLargeIcon();

    public abstract int notificationSmallIcon();

    protected abstract int notificationId();

    protected abstract boolean areNotificationsEnabledInGame();

    /**
     * While the game is in the foreground, a notification is posted only when
     * areNotificationsEnabledInGame() allows it.
     */
    public void handleMessage(RemoteMessage remoteMessage) {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills processInfo with this process's own state; importance is the only field read.
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && !areNotificationsEnabledInGame()) {
            LogUtils.i(TAG, "in game: no notification");
            return;
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The notification payload's body comes first. A data-only message, or a payload without a
        // body, falls back to the data entry "body", which may be null.
        String body = notification != null && notification.getBody() != null
                ? notification.getBody() : remoteMessage.getData().get("body");
        String data = new JSONObject(remoteMessage.getData()).toString();
        // Null when the package has no launcher activity; the NullPointerException that follows is
        // caught below, like a missing class, and no notification is posted.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<?> launchTarget = Class.forName(launchIntent.getComponent().getClassName());
            generateNotification(context, notificationTitle(), body, data, launchTarget);
        } catch (Exception e) {
            LogUtils.e(TAG, "no launcher activity", e);
        }
    }

    /**
     * @return whether the notification was posted
     */
    protected boolean generateNotification(Context context, String title, String body, String data, Class<?> launchTarget) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification needs a channel; creating a channel that already
                // exists only updates its name, here the current title.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // One id serves as both the notification id and the PendingIntent request code, so a
            // later message with the same id replaces the shown notification and, through
            // FLAG_UPDATE_CURRENT, its data extra.
            int id = notificationId();
            Intent intent = new Intent(context, launchTarget).putExtra(EXTRA_DATA, data);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setSmallIcon(notificationSmallIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationLargeIcon()))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
            manager.notify(id, builder.build());
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "generateNotification", e);
            return false;
        }
    }
}
