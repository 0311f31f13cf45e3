package com.garbelix.sdk.unity;

/**
 * Google account types shared with GetGoogleAccountTokenProxyActivity.
 */
public class GPCGooglePlayLoginUtils {

    public interface GoogleAccountTokenListener {
        void onComplete(int resultCode, String result);
    }
}
