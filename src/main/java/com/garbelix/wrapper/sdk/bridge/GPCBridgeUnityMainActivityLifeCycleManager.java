/*
 * Acts as the Unity main activity's lifecycle listener and fans each callback out to the
 * registered listeners. Each callback method wraps its call and arguments in a LifeCycleEvent
 * lambda and passes it to dispatch. Dispatch either runs the event on every listener or, while
 * none is registered, appends it to cachedEvents. Registering a listener does not flush the kept
 * events; postLifecycleCacheEvent must be called for that. For example, if onResume arrives after
 * addLifeCycle but before postLifecycleCacheEvent, the listener gets onResume before the kept
 * onCreate.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each main activity lifecycle callback to every registered listener, in the order they
 * were registered. While no listener is registered, the callbacks are kept in order, with their
 * arguments, until postLifecycleCacheEvent hands them on.
 */
public class GPCBridgeUnityMainActivityLifeCycleManager implements IGPCBridgeUnityMainActivityLifeCycle {

    private static GPCBridgeUnityMainActivityLifeCycleManager instance;

    /**
     * One deferred callback with its arguments captured by the lambda, so the same event can be
     * replayed to each listener now or later.
     */
    private interface LifeCycleEvent {
        void dispatch(IGPCBridgeUnityMainActivityLifeCycle lifeCycle);
    }

    private List<IGPCBridgeUnityMainActivityLifeCycle> unityMainActivityLifeCycles;
    private List<LifeCycleEvent> cachedEvents;

    private GPCBridgeUnityMainActivityLifeCycleManager() {
        unityMainActivityLifeCycles = new ArrayList<>();
        cachedEvents = new ArrayList<>();
    }

    public synchronized static GPCBridgeUnityMainActivityLifeCycleManager sharedInstance() {
        if (null == instance) {
            instance = new GPCBridgeUnityMainActivityLifeCycleManager();
        }
        return instance;
    }

    public void addLifeCycle(IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle) {
        // Registering a listener that is already present (by equals) is ignored, so no listener
        // receives one callback twice.
        if (!unityMainActivityLifeCycles.contains(unityMainActivityLifeCycle)) {
            unityMainActivityLifeCycles.add(unityMainActivityLifeCycle);
        }
    }

    public void removeLifeCycle(IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle) {
        unityMainActivityLifeCycles.remove(unityMainActivityLifeCycle);
    }

    /**
     * Hands the kept events, in order, to the listeners registered now, then forgets them.
     */
    public void postLifecycleCacheEvent() {
        // Copying and clearing first means the loop works on a snapshot. If no listener is
        // registered at this point, the inner loop runs zero times and the events are discarded
        // rather than kept again.
        List<LifeCycleEvent> events = new ArrayList<>(cachedEvents);
        cachedEvents.clear();
        for (LifeCycleEvent event : events) {
            for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : unityMainActivityLifeCycles) {
                event.dispatch(lifeCycle);
            }
        }
    }

    /**
     * Drops all listeners and kept events. The singleton remains.
     */
    public void destroy() {
        unityMainActivityLifeCycles.clear();
        cachedEvents.clear();
    }

    private void dispatch(LifeCycleEvent event) {
        if (unityMainActivityLifeCycles.isEmpty()) {
            cachedEvents.add(event);
            return;
        }
        // A listener must not add or remove listeners from inside a callback, because this
        // for-each iterator over the ArrayList would throw ConcurrentModificationException.
        for (IGPCBridgeUnityMainActivityLifeCycle lifeCycle : unityMainActivityLifeCycles) {
            event.dispatch(lifeCycle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dispatch(lifeCycle -> lifeCycle.onCreate(savedInstanceState));
    }

    @Override
    public void onStart() {
        dispatch(lifeCycle -> lifeCycle.onStart());
    }

    @Override
    public void onResume() {
        dispatch(lifeCycle -> lifeCycle.onResume());
    }

    @Override
    public void onPause() {
        dispatch(lifeCycle -> lifeCycle.onPause());
    }

    @Override
    public void onStop() {
        dispatch(lifeCycle -> lifeCycle.onStop());
    }

    @Override
    public void onDestroy() {
        dispatch(lifeCycle -> lifeCycle.onDestroy());
    }

    @Override
    public void onNewIntent(Intent intent) {
        dispatch(lifeCycle -> lifeCycle.onNewIntent(intent));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch(lifeCycle -> lifeCycle.onActivityResult(requestCode, resultCode, data));
    }
}
