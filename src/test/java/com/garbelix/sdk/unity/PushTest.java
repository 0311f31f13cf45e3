/*
 * Robolectric tests for push handling through MyFirebaseMessagingService. Each test sets this
 * process's importance, delivers a RemoteMessage built from a Bundle, then checks the posted
 * system notification and the last message sent to Unity. The unity helper expects the last log
 * line under the tag "Unity" to begin with the UnitySendMessage prefix and parses the JSON after
 * it. setUp resets the static pushInGameForQa switch and the log, so one test does not leak into
 * the next.
 */
package com.garbelix.sdk.unity;

import static android.app.ActivityManager.RunningAppProcessInfo.*;
import static android.app.Notification.*;
import static com.garbelix.wrapper.sdk.R.drawable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Static state, so it must be reset here; one test turns it on.
        MyFirebaseMessagingService.pushInGameForQa = false;
        ShadowLog.clear();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = service.getSystemService(NotificationManager.class);
    }

    private void receive(int importance, String... keysAndValues) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The entry carries this process's pid, and its importance decides whether the message
        // counts as arriving in game.
        process.pid = Process.myPid();
        process.importance = importance;
        shadowOf(service.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        Bundle bundle = new Bundle();
        // Every message carries level=7 in its data, which the tests look for in the tap intent's
        // data extra and in the data sent to Unity.
        bundle.putString("level", "7");
        // Arguments alternate key and value; an odd count would throw on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static JSONObject unity(String name) throws Exception {
        var logs = ShadowLog.getLogsForTag("Unity");
        String log = logs.get(logs.size() - 1).msg, prefix = "UnitySendMessage GPCBridgeNotificationManager.OnNativeNotification: ";
        assertTrue(log.startsWith(prefix));
        JSONObject message = new JSONObject(log.substring(prefix.length()));
        assertEquals(name, message.getString("name"));
        return message;
    }

    private void assertNotified(String body) throws Exception {
        // Only the first active notification is read, so each check cancels all of them at its end
        // to leave the next check a clean list.
        var posted = notifications.getActiveNotifications()[0];
        Notification notification = posted.getNotification();
        assertEquals("Unity Game", notification.extras.getString(EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(EXTRA_TEXT));
        assertEquals(notification_small_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The id only has to fall between 0 and 49999.
        assertTrue(posted.getId() >= 0 && posted.getId() < 50000);
        var tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", new JSONObject(tap.getStringExtra("data")).getString("level"));
        JSONObject message = unity("GPCBridgeNotifyDidReceiveRemoteNotification");
        assertEquals("" + notification_small_icon, message.getJSONObject("userInfo").getString("smallIcon"));
        assertEquals("" + notification_large_icon, message.getJSONObject("userInfo").getString("largeIcon"));
        assertEquals("7", message.getJSONObject("data").getString("level"));
        notifications.cancelAll();
    }

    @Test
    public void createdServiceTakesIconsFromResources() {
        GPCPushMessageHandler handler = service.getGPCPushMessageHandler();
        assertEquals(notification_small_icon, handler.notificationSmallIcon());
        assertEquals(notification_large_icon, handler.notificationLargeIcon());
    }

    @Test
    public void messageInBackgroundOrAllowedInGameIsNotifiedAndOpensGameWithData() throws Exception {
        // gcm.n.e=1 with gcm.n.body makes a notification payload, whose body "Come back" beats the
        // data body; in the foreground with pushInGameForQa on, the message has no payload body
        // and the data body is used.
        receive(IMPORTANCE_CACHED, "gcm.n.e", "1", "gcm.n.body", "Come back", "body", "Data body");
        assertNotified("Come back");
        MyFirebaseMessagingService.pushInGameForQa = true;
        receive(IMPORTANCE_FOREGROUND, "body", "Data body");
        assertNotified("Data body");
    }

    public static class NoTitleService extends MyFirebaseMessagingService {
        public Context getBaseContext() { return GoogleTokenTest.withoutResources(super.getBaseContext()); }
    }

    @Test
    public void withoutTitleResourceAppLabelTitlesNotification() {
        // Under another package name the title resource is not found, yet the notification is
        // still titled Unity Game.
        service = Robolectric.buildService(NoTitleService.class).create().get();
        receive(IMPORTANCE_CACHED, "body", "Data body");
        assertEquals("Unity Game", notifications.getActiveNotifications()[0].getNotification().extras.getString(EXTRA_TITLE));
    }

    @Test
    public void messageInGameIsNotNotifiedButReachesUnity() throws Exception {
        receive(IMPORTANCE_FOREGROUND, "gcm.n.e", "1", "gcm.n.body", "Come back");
        assertEquals(0, notifications.getActiveNotifications().length);
        // The data sent to Unity holds only level; the gcm.n.* keys are not part of getData.
        assertEquals("{\"level\":\"7\"}", unity("GPCBridgeNotifyDidReceiveRemoteNotification").getJSONObject("data").toString());
    }

    @Test
    public void newTokenReachesUnity() throws Exception {
        service.onNewToken("token-1");
        // The token arrives as the sole userInfo entry of the register notification.
        assertEquals("{\"token\":\"token-1\"}", unity("GPCBridgeNotifyDidRegisterRemoteNotification").getJSONObject("userInfo").toString());
    }
}
