/*
 * Unity's player activity, each of whose lifecycle callbacks is passed with its arguments to
 * GPCBridgeWrapperManager's activity lifecycle manager. Each override calls super first, so
 * listeners see the activity in the state Unity has just set up. If no listener is registered yet,
 * the manager keeps the callbacks until they are posted on.
 */
package com.garbelix.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: Unity's activity, whose lifecycle is handed on to the listeners
 * registered with GPCBridgeWrapperManager.
 */
public class UnityMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is passed through unchanged; it is null on a fresh start, so
        // listeners can tell a restart from a first launch.
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners get the request code unchanged, so each can pick out only the requests it
        // started.
        GPCBridgeWrapperManager.getActivityLifeCycleManager().onActivityResult(requestCode, resultCode, data);
    }
}
