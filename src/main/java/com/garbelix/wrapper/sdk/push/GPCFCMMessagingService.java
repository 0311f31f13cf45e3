package com.garbelix.wrapper.sdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM service whose messages are handled by the handler that the app supplies.
 */
public abstract class GPCFCMMessagingService extends FirebaseMessagingService {

    protected abstract GPCPushMessageHandler getGPCPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        getGPCPushMessageHandler().handleMessage(remoteMessage);
    }
}
