/*
 * Firebase messaging service that resolves notification icon and title resources by name when it
 * is created and exposes them through an anonymous GPCPushMessageHandler. New tokens and incoming
 * messages are forwarded to GlobalApplication. Each message is also posted to Unity through
 * GPCBridgeNotificationManager, with the icon ids as strings and the message's data map. The
 * static pushInGameForQa flag is read whenever the handler is asked whether notifications are
 * enabled in game.
 */
package com.garbelix.sdk.unity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotificationManager;
import com.garbelix.wrapper.sdk.push.GPCFCMMessagingService;
import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends GPCFCMMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private int notificationSmallIconResourceId;
    private int notificationLargeIconResourceId;
    private int notificationTitleResourceId;
    /**
     * Mutable static flag, false until something sets it; the handler reads it at call time, so
     * changes take effect for later messages.
     */
    public static boolean pushInGameForQa;
    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";

    public MyFirebaseMessagingService() {
        Log.i(TAG, "MyFirebaseMessagingService");
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MyFirebaseMessagingService onCreate");
        String packageName = getBaseContext().getPackageName();
        Resources resources = getBaseContext().getResources();
        // getIdentifier returns 0 for a missing resource. A 0 here is kept and only logged, and a
        // missing title resource leaves the app's label as the title.
        this.notificationSmallIconResourceId = resources.getIdentifier("notification_small_icon", "drawable", packageName);
        this.notificationLargeIconResourceId = resources.getIdentifier("notification_large_icon", "drawable", packageName);
        String defaultTitleKey = "gpc_sdk_app_name_key";
        // Two-step lookup: this string's value is itself the name of another string resource that
        // holds the title. If its value is my_title, the title comes from R.string.my_title.
        int gpcTitleResourceId = resources.getIdentifier(defaultTitleKey, "string", packageName);
        if (gpcTitleResourceId == 0) {
            Log.i(TAG, "app name resource id no found!");
        }
        String titleKey = gpcTitleResourceId == 0 ? "" : getApplicationContext().getResources().getString(gpcTitleResourceId);
        // An empty titleKey finds no resource, so this id is 0 and notificationTitle falls back to
        // the app label.
        this.notificationTitleResourceId = resources.getIdentifier(titleKey, "string", packageName);
        if (this.notificationLargeIconResourceId == 0) {
            Log.i(TAG, "notification large resource id no found!");
        }

        if (this.notificationSmallIconResourceId == 0) {
            Log.i(TAG, "notification small resource id no found!");
        }

        if (this.notificationTitleResourceId == 0) {
            Log.i(TAG, "notification title resource id no found!");
        }
    }

    @Override
    public void onNewToken(String token) {
        GlobalApplication.getInstance().FCMOnNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Builds a new handler on each message; the icon ids it returns are the ones resolved in
        // onCreate, 0 when missing.
        GPCPushMessageHandler handler = getGPCPushMessageHandler();

        GlobalApplication.getInstance().FCMOnMessageReceived(remoteMessage, handler.notificationSmallIcon(), handler.notificationLargeIcon());
        // unity推送通知
        Map<String, String> smallAndLargeIcons = new HashMap<>();
        // The bridge map holds strings, so the integer ids are converted to their decimal text.
        smallAndLargeIcons.put("smallIcon", handler.notificationSmallIcon() + "");
        smallAndLargeIcons.put("largeIcon", handler.notificationLargeIcon() + "");
        Log.i(TAG, "handler.notificationSmallIcon() : " + handler.notificationSmallIcon());
        Log.i(TAG, "handler.notificationLargeIcon() : " + handler.notificationLargeIcon());
        // 发送推送通知到Unity
        Log.i(TAG, "remoteMessage.getData() : " + remoteMessage.getData());
        GPCBridgeNotificationManager.sharedInstance().postNotification("GPCBridgeNotifyDidReceiveRemoteNotification", smallAndLargeIcons, remoteMessage.getData());
    }

    @Override
    protected GPCPushMessageHandler getGPCPushMessageHandler() {
        return new GPCPushMessageHandler(getApplicationContext()) {
            private int randomIntValue() {
                // A new Random on each call gives an id from 0 to 49999; ids are not unique, and
                // two messages can draw the same one.
                Random randGen = new Random();
                int messageId = randGen.nextInt(50000);
                // push通知消息ID
                Log.i(TAG, "randomIntValue:" + messageId);
                return messageId;
            }

            @Override
            protected String notificationTitle() {
                if (notificationTitleResourceId == 0) {
                    // Used when onCreate found no title resource.
                    return getApplicationInfo().loadLabel(getPackageManager()).toString();
                }
                return getApplicationContext().getResources().getString(notificationTitleResourceId);
            }

            @Override
            public int notificationLargeIcon() {
                return notificationLargeIconResourceId;
            }

            @Override
            public int notificationSmallIcon() {
                return notificationSmallIconResourceId;
            }

            @Override
            protected int notificationId() {
                return randomIntValue();
            }

            @Override
            protected boolean areNotificationsEnabledInGame() {
                return pushInGameForQa;
            }

            @Override
            protected boolean generateNotification(Context context, String title, String body, String data, Class<?> launchTarget) {
                // Only delegates to the superclass, so behavior is unchanged.
                return super.generateNotification(context, title, body, data, launchTarget);
            }
        };
    }
}
