/*
 * Keeps one process-wide list of application lifecycle listeners and forwards each lifecycle
 * callback to all of them, in the order they were added. Listeners come and go through
 * addLifeCycle and removeLifeCycle, directly or via the static helpers in GPCBridgeWrapperManager.
 * destroy empties the list while the singleton itself stays alive.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class GPCBridgeUnityMainApplicationLifeCycleManager implements IGPCBridgeUnityMainApplicationLifeCycle {

    private static final String TAG = "GPCBridgeUnityMainApplicationLifeCycleManager";
    /**
     * Created lazily by sharedInstance and never reset, so listeners registered after destroy land
     * in the same object.
     */
    private static GPCBridgeUnityMainApplicationLifeCycleManager instance;

    /**
     * Holds each listener at most once, compared with equals. Only sharedInstance is synchronized;
     * the list itself has no locking.
     */
    private List<IGPCBridgeUnityMainApplicationLifeCycle> unityMainApplicationLifeCycles;


    private GPCBridgeUnityMainApplicationLifeCycleManager() {
        unityMainApplicationLifeCycles = new ArrayList<>();
    }

    public synchronized static GPCBridgeUnityMainApplicationLifeCycleManager sharedInstance() {
        if (null == instance) {
            instance = new GPCBridgeUnityMainApplicationLifeCycleManager();
        }
        return instance;
    }


    /**
     * A listener already in the list is ignored, so it is never called twice for one event.
     */
    public void addLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle unityMainApplicationLifeCycle) {
        if (!unityMainApplicationLifeCycles.contains(unityMainApplicationLifeCycle)) {
            unityMainApplicationLifeCycles.add(unityMainApplicationLifeCycle);
        }
    }

    public void removeLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle unityMainApplicationLifeCycle) {
        if (unityMainApplicationLifeCycles.contains(unityMainApplicationLifeCycle)) {
            unityMainApplicationLifeCycles.remove(unityMainApplicationLifeCycle);
        }
    }

    public void destroy() {
        unityMainApplicationLifeCycles.clear();
    }

    @Override
    public void onCreate() {
        // Listeners must not add or remove lifecycles from inside a callback, since the ArrayList
        // iterator would then throw ConcurrentModificationException on its next step.
        for (IGPCBridgeUnityMainApplicationLifeCycle lifeCycle : unityMainApplicationLifeCycles) {
            lifeCycle.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        for (IGPCBridgeUnityMainApplicationLifeCycle lifeCycle : unityMainApplicationLifeCycles) {
            lifeCycle.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        for (IGPCBridgeUnityMainApplicationLifeCycle lifeCycle : unityMainApplicationLifeCycles) {
            lifeCycle.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (IGPCBridgeUnityMainApplicationLifeCycle lifeCycle : unityMainApplicationLifeCycles) {
            lifeCycle.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (IGPCBridgeUnityMainApplicationLifeCycle lifeCycle : unityMainApplicationLifeCycles) {
            lifeCycle.onConfigurationChanged(newConfig);
        }
    }
}
