package com.garbelix.wrapper.sdk.bridge;

import android.content.res.Configuration;

/**
 * Implementations register through GPCBridgeWrapperManager and receive each callback in
 * registration order.
 */
public interface IGPCBridgeUnityMainApplicationLifeCycle {

    /**
     * Unity wrapper 模块在完成初始化逻辑后回调
     */
    void onCreate();

    /**
     * The Application will be terminated and only use in emulator(模拟器)
     */
    void onTerminate();

    /**
     * it's notification of low memory
     */
    void onLowMemory();

    /**
     * it's notification of memory trim at a certain time
     *
     * @param level
     */
    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration newConfig);


}
