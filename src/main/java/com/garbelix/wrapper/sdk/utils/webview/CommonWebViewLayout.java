/*
 * A RelativeLayout that hosts a WebView under a title bar with back and close buttons, a progress
 * bar and an error panel with a reload button. The constructor inflates the layout, wires the
 * click listeners, configures WebView settings and registers a JavaScriptHandler whose callbacks
 * are posted to the UI thread to change the title, bar colors and button visibility. Each load
 * goes through loadUrl, which shows the web view and arms a 30-second timeout. The class itself is
 * the timeout Runnable, which stops loading and shows the error panel, and a finished page or any
 * error cancels it. Page events and close requests reach the caller through WebViewState.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.unity.GPCNativeUtils;
import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener , Runnable {

    /**
     * Style codes sent by page script to setNavBarButtonStyle; only "0" selects the dark icons,
     * and any other value, including null, selects the light ones.
     */
    private static final String NAVBAR_BUTTON_STYLE_BLACK = "0";
    private static final String NAVBAR_BUTTON_STYLE_WHITE = "1";


    private String TAG = "CommonWebViewLayout";
    private Context context;
    private ImageButton backBtn;
    private ImageButton closeBtn;
    private TextView titleTextView;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;
    private WebView webView;
    private String url;
    private Map<String, String> httpHeaders;
    /**
     * Set only by the script bridge; while true it forces the back button hidden regardless of
     * history, overriding the progress-based check in setBackButtonHidden.
     */
    private boolean isBackButtonHidden = false;
    private JavaScriptHandler javaScriptHandler;
    /**
     * True while the error panel is shown; set by showErrorView, cleared by showWebView, and read
     * during progress updates to keep the back button hidden over an error.
     */
    private boolean isWebError = false;
    private int backBtnIcon = R.drawable.gpc_u_icon_webview_back_dack;
    private int closeBtnIcon = R.drawable.gpc_u_icon_webview_close_dack_pressed;
    private WebViewState webViewState;
    private WebViewProvider provider;
    private ProgressBar progressBar;
    private Button reloadBtn;
    private TextView reloadText;

    /**
     * Runs the 30-second timeout on the looper of the thread that built this view, so the layout
     * must be constructed on a thread with a Looper, normally the UI thread, because run() touches
     * views.
     */
    private Handler taskHandler;

    /**
     * Optional customisation passed to the constructor; a null provider or an empty value falls
     * back to the JavaScriptHandler's own bridge name and the default user agent.
     */
    public interface WebViewProvider {
        String getJsName();
        String getUserAgent();
    }

    /**
     * Callbacks forwarded after this class has done its own handling; closeButtonClickListener
     * fires both for the close button and for a close request from page script.
     */
    public interface WebViewState {
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
        void onPageFinished(WebView view, String url);
        void shouldOverrideUrlLoading(WebView view, String url);
        void closeButtonClickListener();
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public CommonWebViewLayout(Context context) {
        this(context, null);
    }

    /**
     * initView must run before webViewInit because webViewInit uses webView and progressBar, which
     * are looked up in initView; taskHandler is created last, before any load can be started.
     */
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        this.context = context;
        this.provider = provider;
        initView(context);
        webViewInit(context);
        taskHandler = new Handler(Looper.myLooper());
    }

    private void initView(Context context) {
        inflate(context, R.layout.gpc_u_common_webview, this);
        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);
        webView = findViewById(R.id.webview_web);
        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);
        titleTextView = findViewById(R.id.webview_title);
        progressBar = findViewById(R.id.webview_content_load_progress);
        reloadBtn = findViewById(R.id.webview_btn_reload);
        reloadText = findViewById(R.id.webview_text_reload);
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        backBtn.setImageResource(backBtnIcon);
        // The back button starts invisible and becomes visible only once a page passes 70%
        // progress with history to go back to.
        backBtn.setVisibility(View.INVISIBLE);
        closeBtn.setImageResource(closeBtnIcon);
        backBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100));
        closeBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100));
        reloadBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray));

        // Mirrors the back arrow horizontally for Arabic so it points the right way in a
        // right-to-left layout.
        if (GPCLocalizationHelper.isArabic()) {
            backBtn.setScaleX(-1);
        } else {
            backBtn.setScaleX(1);
        }

        webView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable string, and unlike the
     * script path this call does not catch it.
     */
    public void setHeaderBackgroundColor(String colorNum) {
        setHeaderViewBackgroundColor(Color.parseColor(colorNum));
    }

    /**
     * Changes the icon immediately, but a later setNavBarButtonStyle from page script replaces it
     * with a fixed drawable without reading this field.
     */
    public void setBackBtnIcon(int backBtnIcon) {
        this.backBtnIcon = backBtnIcon;
        backBtn.setImageResource(backBtnIcon);
    }

    public void setCloseBtnIcon(int closeBtnIcon) {
        this.closeBtnIcon = closeBtnIcon;
        closeBtn.setImageResource(closeBtnIcon);
    }

    /**
     * webview add addJavascriptInterface
     * <p>
     * WebView should be added interface before loadUrl.
     *
     * @param jsName The name used to expose the instance in JavaScript.
     * @param jsObject object the injected object to add.
     */
    public void addJavascriptInterface (String jsName , Object jsObject) {
        LogUtils.d(TAG,"add  JavascriptInterface interfaceName(key):"+jsObject);
        webView.addJavascriptInterface(jsObject,jsName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webViewInit(final Context context) {
        // Bridge callbacks from page script arrive off the UI thread, so each one posts its view
        // change to this layout's UI thread instead of touching views directly.
        javaScriptHandler = new JavaScriptHandler(context, webView);
        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onSetTitle(final String title) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(title);
                    }
                });
            }

            @Override
            public void onClose() {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewState != null) {
                            webViewState.closeButtonClickListener();
                        }
                    }
                });
            }

            @Override
            public void onSetNavBarBackGround(final String colorNum) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A malformed color string from the page is caught and logged here, so
                            // bad page input cannot crash the view.
                            setHeaderViewBackgroundColor(Color.parseColor(colorNum));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onSetNavBarBackGround", e);
                        }
                    }
                });
            }

            @Override
            public void setNavBarButtonStyle(final String buttonStyle) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewNavBarButtonStyle(buttonStyle);
                    }
                });
            }

            @Override
            public void setTitleColor(final String colorNum) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setWebViewTitleColor(Color.parseColor(colorNum));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "setTitleColor", e);
                        }
                    }
                });
            }

            @Override
            public void setNavBarBackButton(final boolean isHidden) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is stored before the visibility change so later progress
                        // updates keep honouring it; passing false lets the history-based logic
                        // control the button again.
                        isBackButtonHidden = isHidden;
                        LogUtils.d(TAG, "JS setNavBarBackButton isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
                        setBackButtonHidden(isHidden);
                    }
                });
            }

            @Override
            public void setNavBarCloseButton(final boolean isHidden) {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + isHidden);
                        // Close button visibility is set directly with no stored flag, so nothing
                        // else re-evaluates it afterwards.
                        setViewVisibility(closeBtn, isHidden);
                    }
                });
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Mixed content is never allowed, so an HTTPS page cannot load HTTP subresources; password
        // and form-data saving are switched off.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // The bridge is exposed to script under the provider's name when one is given, otherwise
        // under the handler's default name.
        if (provider != null && !TextUtils.isEmpty(provider.getJsName())) {
            webView.addJavascriptInterface(javaScriptHandler, provider.getJsName());
        } else{
            webView.addJavascriptInterface(javaScriptHandler, javaScriptHandler.methodName());
        }

        if (provider != null && !TextUtils.isEmpty(provider.getUserAgent())) {
            settings.setUserAgentString(provider.getUserAgent());
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; at any other value it is shown and set, for example 45
                // shows a bar at 45%.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                // Past 70% the back button is re-evaluated: hidden when there is no history or the
                // error panel is up. For example, the first page at 80% gives canGoBack() false,
                // so the button stays hidden.
                if (newProgress > 70) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():"+ view.canGoBack()+" ;isWebError:"+isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                cancelStopLoadTask();
                // Only a failed main-frame request replaces the page with about:blank and shows
                // the error panel; failed subresources are only logged and forwarded.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    showErrorView();
                }
                // getErrorCode and getDescription are API 23 methods, so older devices log
                // toString() instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status cancels the timeout but does not show the error panel, so
                // the server's response body stays visible.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                cancelStopLoadTask();
                LogUtils.i(TAG, "onPageFinished:" + url);

                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());
                if (url != null) {
                    try {
                        if (GPCWebviewDialog.httpListener) {
                            if (url.contains("http:")) {
                                GPCNativeUtils.showToast("请求 HTTP："+url);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "webviewDialogURLListener", e);
                    }
                }
                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            // Notifies the state listener, arms a fresh timeout for the new navigation, and
            // returns the superclass result so the WebView performs the navigation itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);
                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(view, url);
                }
                stopLoadIfNeedByTimeout();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setHeaderViewBackgroundColor(int color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + color);
        layoutTitle.setBackgroundColor(color);
    }

    private void setWebViewTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    private void setWebViewNavBarButtonStyle(String buttonStyle) {
        if (NAVBAR_BUTTON_STYLE_BLACK.equals(buttonStyle)) {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_dack);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_dack_pressed);
        } else {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_light_normal);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_normal);
        }
    }

    /**
     * The script flag wins over the caller's value: with isBackButtonHidden true and isHidden
     * false, the button stays hidden.
     */
    private void setBackButtonHidden(boolean isHidden) {
        LogUtils.d(TAG, "setBackButtonHidden isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
        if (isBackButtonHidden) {
            setViewVisibility(backBtn, isBackButtonHidden);
        } else {
            setViewVisibility(backBtn, isHidden);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout, so showing or hiding a
     * button does not shift the bar.
     */
    private void setViewVisibility(View view, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);
        if (isHidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timeout action, run 30 seconds after a load or navigation unless a finished page or an error
     * removed it first; any exception is logged instead of thrown.
     */
    @Override
    public void run() {
        try {
            webView.stopLoading();
            showErrorView();
        } catch (Exception e) {
            LogUtils.e(TAG,"stopLoading",e);
        }
    }

    /**
     *  Schedules stopping the load and showing the error view after 30 seconds.
     */
    public void stopLoadIfNeedByTimeout() {
        try {
            // 30 * 1000 = 30000 ms. Each call posts another copy, so several can be pending at
            // once.
            taskHandler.postDelayed(this,30 * 1000);
        } catch (Exception e) {
            LogUtils.e(TAG,"stopLoadByTimeout",e);
        }
    }

    /**
     * cancel stopped msg
     */
    public void cancelStopLoadTask(){
        try{
            // removeCallbacks drops every pending post of this Runnable, so one finished page or
            // error clears all the timeouts armed so far.
            taskHandler.removeCallbacks(this);
        }catch (Exception e){
            LogUtils.e(TAG,"cancelStopLoadTask",e);
        }
    }


    /**
     *  Get WebView Object
     *
     * @return WebView
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Call loadUrl with url and header
     *
     * @param url target url
     * @param httpHeaders headers
     */
    public void loadUrl(String url, Map<String, String> httpHeaders) {
        // Stores url and headers for reLoad, clears the error state before loading, then arms the
        // timeout.
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = httpHeaders;
        showWebView();
        webView.loadUrl(url, httpHeaders);
        stopLoadIfNeedByTimeout();
    }

    /**
     * Call loadUrl with url
     */
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        // This variant leaves httpHeaders untouched, so a later reLoad still uses any headers
        // stored by an earlier two-argument load.
        this.url = url;
        showWebView();
        webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

    /**
     * set reload text
     *
     * @param reloadStr target text
     */
    public void setReloadText(String reloadStr) {
        reloadBtn.setText(reloadStr);
    }

    /**
     * set load failed text
     *
     * @param loadFailedStr target text
     */
    public void setLoadFailedText(String loadFailedStr) {
        reloadText.setText(loadFailedStr);
    }

    /**
     * set reload and load failed text
     * - reload string
     * - load failed string
     *
     * @param json target text json
     */
    public void setI18n(String json){
        try {
            // optString returns "" for a missing key, so JSON lacking one key blanks that text;
            // invalid JSON is logged and neither text changes.
            JSONObject jsonObject = new JSONObject(json);
            String reloadStr = jsonObject.optString("web_reload");
            String loadFailedStr = jsonObject.optString("web_load_failed");
            setReloadText(reloadStr);
            setLoadFailedText(loadFailedStr);
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    private void showErrorView() {
        // The flag is set before the panels switch so the next progress update keeps the back
        // button hidden.
        isWebError = true;
        layoutWebView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        isWebError = false;
        layoutWebView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Back only navigates when the WebView has history; otherwise the tap does nothing.
        if (view.getId() == R.id.webview_btn_back) {
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        } else if (view.getId() == R.id.webview_btn_close) {
            if (webViewState != null) {
                webViewState.closeButtonClickListener();
            }
        } else if (view.getId() == R.id.webview_btn_reload) {
            reLoad();
        }
    }

    /**
     * Reloading the WebView with old url and header
     */
    public void reLoad() {
        // Repeats the last load through loadUrl, which also hides the error panel and re-arms the
        // timeout; headers are sent only if some were stored.
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }
}
