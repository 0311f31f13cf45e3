package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends native notifications to Unity as one JSON object: {"name", "userInfo", "data"}.
 */
public class GPCBridgeNotificationManager {

    private static final String TAG = "GPCBridgeNotificationManager";
    /**
     * The Unity game object, and its method, that receive every notification.
     */
    private static final String UNITY_GAME_OBJECT = "GPCBridgeNotificationManager";
    private static final String UNITY_METHOD = "OnNativeNotification";
    private static GPCBridgeNotificationManager instance;

    public synchronized static GPCBridgeNotificationManager sharedInstance() {
        if (null == instance) {
            instance = new GPCBridgeNotificationManager();
        }
        return instance;
    }

    /**
     * A null userInfo or data is left out of the message.
     */
    public void postNotification(String name, Map userInfo, Map data) {
        JSONObject message = new JSONObject();
        try {
            message.put("name", name);
            if (userInfo != null) message.put("userInfo", new JSONObject(userInfo));
            if (data != null) message.put("data", new JSONObject(data));
        } catch (JSONException e) {
            LogUtils.e(TAG, "postNotification", e);
        }
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, message.toString());
    }
}
