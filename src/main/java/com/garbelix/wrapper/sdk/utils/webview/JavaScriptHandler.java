package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The object a page sees under methodName() (or a provider's name). Its calls arrive on a
 * background thread and are handed to the listener.
 */
public class JavaScriptHandler {

    private static final String JS_NAME = "GPCJavaScriptHandler";

    private IJavaScriptOperationListener listener;

    /**
     * The page's calls need neither the context nor the web view they come from.
     */
    public JavaScriptHandler(Context context, WebView webView) {
    }

    public void setJavaScriptListener(IJavaScriptOperationListener listener) {
        this.listener = listener;
    }

    public String methodName() {
        return JS_NAME;
    }

    @JavascriptInterface
    public void setTitle(String title) {
        if (listener != null) listener.onSetTitle(title);
    }

    @JavascriptInterface
    public void close() {
        if (listener != null) listener.onClose();
    }

    @JavascriptInterface
    public void setNavBarBackGround(String colorNum) {
        if (listener != null) listener.onSetNavBarBackGround(colorNum);
    }

    @JavascriptInterface
    public void setNavBarButtonStyle(String buttonStyle) {
        if (listener != null) listener.setNavBarButtonStyle(buttonStyle);
    }

    @JavascriptInterface
    public void setTitleColor(String colorNum) {
        if (listener != null) listener.setTitleColor(colorNum);
    }

    @JavascriptInterface
    public void setNavBarBackButton(boolean isHidden) {
        if (listener != null) listener.setNavBarBackButton(isHidden);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        if (listener != null) listener.setNavBarCloseButton(isHidden);
    }
}
