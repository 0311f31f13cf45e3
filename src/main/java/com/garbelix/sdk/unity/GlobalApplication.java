/*
 * Hands each application lifecycle callback, after the framework's own handling, to
 * GPCBridgeWrapperManager's application lifecycle manager, and keeps the running instance in a
 * static field for getInstance. A new FCM token is posted to Unity as a
 * GPCBridgeNotifyDidRegisterRemoteNotification notification whose userInfo holds the token. A
 * received message is only written to the log here.
 */
package com.garbelix.sdk.unity;

import android.app.Application;
import android.content.res.Configuration;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotificationManager;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.garbelix.wrapper.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's application: its lifecycle is handed on to the listeners registered with
 * GPCBridgeWrapperManager, and FCM events reach Unity through it.
 */
public class GlobalApplication extends Application {

    private static final String TAG = "GlobalApplication";
    private static GlobalApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the lifecycle manager is told, so listeners reacting to onCreate can already
        // reach getInstance.
        instance = this;
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GPCBridgeWrapperManager.getApplicationLifeCycleManager().onConfigurationChanged(newConfig);
    }

    /**
     * Sends Unity the new FCM registration token.
     */
    public void FCMOnNewToken(String token) {
        // Unity receives this map as the message's userInfo, e.g. {"token":"token-1"} as PushTest
        // checks; data is passed as null, so the message has no data key.
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("token", token);
        GPCBridgeNotificationManager.sharedInstance().postNotification("GPCBridgeNotifyDidRegisterRemoteNotification", userInfo, null);
    }

    /**
     * The app's hook for each FCM message.
     */
    public void FCMOnMessageReceived(RemoteMessage remoteMessage, int smallIcon, int largeIcon) {
        // Nothing is posted or forwarded here; the data map and the two icon resource ids only go
        // to the log.
        LogUtils.i(TAG, "FCMOnMessageReceived data: " + remoteMessage.getData() + ", smallIcon: " + smallIcon + ", largeIcon: " + largeIcon);
    }
}
