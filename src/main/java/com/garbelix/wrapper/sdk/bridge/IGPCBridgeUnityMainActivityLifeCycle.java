package com.garbelix.wrapper.sdk.bridge;

import android.content.Intent;
import android.os.Bundle;

/**
 * Implementations register through GPCBridgeWrapperManager and receive each callback of the Unity
 * main activity in registration order.
 */
public interface IGPCBridgeUnityMainActivityLifeCycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
