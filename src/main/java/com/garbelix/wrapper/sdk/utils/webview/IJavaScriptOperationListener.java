package com.garbelix.wrapper.sdk.utils.webview;

/**
 * What a page asks of the web view through JavaScriptHandler.
 */
public interface IJavaScriptOperationListener {

    void onSetTitle(String title);

    void onClose();

    void onSetNavBarBackGround(String colorNum);

    void setNavBarButtonStyle(String buttonStyle);

    void setTitleColor(String colorNum);

    void setNavBarBackButton(boolean isHidden);

    void setNavBarCloseButton(boolean isHidden);
}
