/*
 * Static entry points over the two lifecycle singletons. Activity and application listeners are
 * added or removed here, and destroy clears both managers in one call.
 */
package com.garbelix.wrapper.sdk.bridge;

public class GPCBridgeWrapperManager {

    public static GPCBridgeUnityMainActivityLifeCycleManager getActivityLifeCycleManager() {
        return GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance();
    }

    public static void addUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle) {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().addLifeCycle(unityMainActivityLifeCycle);
    }

    public static void removeUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle) {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().removeLifeCycle(unityMainActivityLifeCycle);
    }

    public static GPCBridgeUnityMainApplicationLifeCycleManager getApplicationLifeCycleManager() {
        return GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance();
    }

    public static void addUnityMainApplicationLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle unityMainApplicationLifeCycle) {
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().addLifeCycle(unityMainApplicationLifeCycle);
    }

    public static void removeUnityMainApplicationLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle unityMainApplicationLifeCycle) {
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().removeLifeCycle(unityMainApplicationLifeCycle);
    }


    /**
     * Forwards only to the activity lifecycle manager; the application manager keeps no cached
     * events.
     */
    public static void postLifecycleCacheEvent(){
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().postLifecycleCacheEvent();
    }


    /**
     * The activity manager is cleared first, then the application listener list is emptied. The
     * application singleton survives and accepts new listeners afterward.
     */
    public static void destroy() {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().destroy();
        GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().destroy();
    }

}
