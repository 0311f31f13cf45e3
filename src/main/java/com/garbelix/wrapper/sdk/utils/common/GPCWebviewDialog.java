package com.garbelix.wrapper.sdk.utils.common;

/**
 * Web view switches.
 */
public class GPCWebviewDialog {

    /**
     * When on, CommonWebViewLayout shows a toast for each page it finishes over plain http.
     */
    public static boolean httpListener = false;
}
