/*
 * Verifies that GPCBridgeWrapperManager relays lifecycle events from UnityMainActivity and
 * GlobalApplication to registered listeners. Each listener is a dynamic proxy that appends its
 * name, the event and the arguments to the shared static log. expect builds the matching list from
 * a prefix of events, with listeners in registration order within each event. Because the registry
 * is static, reset calls destroy before and after each test.
 */
package com.garbelix.wrapper.sdk.bridge;

import static com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import com.garbelix.sdk.unity.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * One proxy implements both interfaces, so it can be added to both the activity list and the
     * application list.
     */
    interface Listener extends IGPCBridgeUnityMainActivityLifeCycle, IGPCBridgeUnityMainApplicationLifeCycle {}
    static List<String> log = new ArrayList<>();
    /**
     * Ordered as runLifecycle produces them. For example, "Create[null]" is the activity create
     * with a null bundle, while the later "Create" is the application create with no arguments.
     * Configuration arguments are left out of the text.
     */
    static List<String> events = asList("Create[null]", "Start", "Resume", "NewIntent[Intent { act=x }]",
            "ActivityResult[7, 1, null]", "Pause", "Stop", "Destroy", "Create", "TrimMemory[5]", "ConfigurationChanged");

    static Listener listener(String name) {
        // equals answers by identity so the manager can spot a duplicate or find the listener to
        // remove. Every other call logs its method name without its first two characters, plus any
        // arguments.
        return (Listener) java.lang.reflect.Proxy.newProxyInstance(Listener.class.getClassLoader(), new Class<?>[]{Listener.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : log.add(name + method.getName().substring(2)
                        + (args == null || args[0] instanceof Configuration ? "" : asList(args))));
    }

    static void register(Listener... listeners) {
        for (var listener : listeners) {
            addUnityMainActivityLifeCycle(listener);
            addUnityMainApplicationLifeCycle(listener);
        }
    }

    static List<String> expect(String names, int count) {
        var expected = new ArrayList<String>();
        // Worked: expect("AB", 2) gives ACreate[null], BCreate[null], AStart, BStart.
        for (var event : events.subList(0, count)) for (var name : names.toCharArray()) expected.add(name + event);
        return expected;
    }

    static List<String> runLifecycle() {
        log.clear();
        // setup drives create, start and resume, then newIntent with action "x" produces "Intent {
        // act=x }".
        var controller = Robolectric.buildActivity(UnityMainActivity.class).setup().newIntent(new Intent("x"));
        shadowOf(controller.get()).callOnActivityResult(7, 1, null);
        controller.pause().stop().destroy();
        var application = GlobalApplication.getInstance();
        // Called directly on the running application, after the activity is destroyed, to produce
        // the last three events.
        application.onCreate();
        application.onTrimMemory(5);
        application.onConfigurationChanged(new Configuration());
        return log;
    }

    @Before @After public void reset() { destroy(); log.clear(); }

    @Test
    public void lifecycleReachesListenersInOrderOnce() {
        Listener a = listener("A");
        // The listener a is registered twice but expected once per event, so duplicate
        // registration must not double delivery.
        register(a, listener("B"), a);
        assertEquals(expect("AB", 11), runLifecycle());
        removeUnityMainActivityLifeCycle(a);
        removeUnityMainApplicationLifeCycle(a);
        assertEquals(expect("B", 11), runLifecycle());
        destroy();
        assertEquals(asList(), runLifecycle());
    }

    @Test
    public void earlyEventsArePostedOnceInOrder() {
        // The activity starts before any listener exists, so its first three events must be held
        // back. The first post delivers them and the second post must add nothing.
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        register(listener("A"), listener("B"));
        postLifecycleCacheEvent();
        postLifecycleCacheEvent();
        assertEquals(expect("AB", 3), log);
    }

    @Test
    public void notificationReachesUnityAsOneJsonObject() {
        var notifications = GPCBridgeNotificationManager.sharedInstance();
        // The call with null maps must drop userInfo and data from the JSON. Both calls reach
        // Unity under the "Unity" log tag.
        notifications.postNotification("n", Map.of("k", "v"), Map.of("d", 1));
        notifications.postNotification("n", null, null);
        var sent = "UnitySendMessage GPCBridgeNotificationManager.OnNativeNotification: {\"name\":\"n\"";
        assertEquals(asList(sent + ",\"userInfo\":{\"k\":\"v\"},\"data\":{\"d\":1}}", sent + "}"),
                ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList());
    }
}
