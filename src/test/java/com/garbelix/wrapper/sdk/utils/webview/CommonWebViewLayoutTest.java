/*
 * Exercises CommonWebViewLayout inside a fresh UnityMainActivity. The tests drive the layout
 * through its public calls and through the WebViewClient, WebChromeClient and JavaScript handler
 * registered on the shadow WebView. Interfaces the tests cannot build directly are created as
 * dynamic proxies. Timed behaviour is checked by advancing the main looper clock with idleFor.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import static android.view.View.*;
import static com.garbelix.wrapper.sdk.R.drawable.*;
import static com.garbelix.wrapper.sdk.R.id.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.*;
import android.widget.*;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import java.lang.reflect.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewLayoutTest {
    static final String URL = "https://localhost/a";
    static final Map<String, String> HEADERS = Map.of("Token", "t1");
    CommonWebViewLayout layout;
    WebView webView;
    ShadowWebView web;

    @Before
    public void setUp() {
        // httpListener is static, so it is reset before each test. Only
        // httpPageToastWhenListenerOn turns it on.
        GPCWebviewDialog.httpListener = false;
        var activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        activity.setContentView(layout = new CommonWebViewLayout(activity));
        web = shadowOf(webView = layout.getWebView());
    }

    String text(int id) { return layout.<TextView>findViewById(id).getText().toString(); }
    int visibility(int id) { return layout.findViewById(id).getVisibility(); }
    int icon(int id) { return shadowOf(layout.<ImageButton>findViewById(id).getDrawable()).getCreatedFromResId(); }
    /**
     * Advances the main looper clock by the given seconds and runs every task that becomes due.
     * With 0 it only runs what is already posted.
     */
    static void idleFor(int seconds) { ShadowLooper.idleMainLooper(seconds, SECONDS); }
    void assertErrorShown(boolean shown) {
        assertEquals(shown ? GONE : VISIBLE, visibility(webview_content));
        assertEquals(shown ? VISIBLE : GONE, visibility(webview_rl_error));
    }
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @Test
    public void loadUrlHeadersAndProviderNames() {
        layout.loadUrl(URL, HEADERS);
        assertEquals(HEADERS, web.getLastAdditionalHttpHeaders());
        layout.loadUrl(URL + "b");
        assertEquals(URL + "b", web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());
        // Every provider method returns its own name, so the JavaScript interface name and the
        // user agent show which provider methods the layout reads.
        var provided = new CommonWebViewLayout(layout.getContext(),
                proxy(CommonWebViewLayout.WebViewProvider.class, (p, method, a) -> method.getName())).getWebView();
        assertNotNull(shadowOf(provided).getJavascriptInterface("getJsName"));
        assertEquals("getUserAgent", provided.getSettings().getUserAgentString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void pageCallsChangeTheBar() {
        var stateCalls = new ArrayList<>();
        // Records each WebViewState callback by name, so the test can check that close() reaches
        // it exactly once.
        layout.setWebViewState(proxy(CommonWebViewLayout.WebViewState.class, (p, method, a) -> stateCalls.add(method.getName())));
        var page = (JavaScriptHandler) web.getJavascriptInterface("GPCJavaScriptHandler");
        page.setTitle("News");
        page.setTitleColor("#FF0000");
        page.setNavBarBackGround("#00FF00");
        page.setNavBarButtonStyle("1");
        page.setNavBarBackButton(true);
        page.setNavBarCloseButton(true);
        page.close();
        // An invalid colour and an empty background must leave the earlier red title and green bar
        // unchanged, as asserted below.
        page.setTitleColor("#12");
        page.setNavBarBackGround("");
        idleFor(0);
        assertEquals("News", text(webview_title));
        assertEquals(0xFFFF0000, layout.<TextView>findViewById(webview_title).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) layout.findViewById(webview_rl_title).getBackground()).getColor());
        // Button style "1" selects the light back icon, and "0" later switches it to the dark one.
        assertEquals(gpc_u_icon_webview_back_light_normal, icon(webview_btn_back));
        assertEquals(gpc_u_icon_webview_close_normal, icon(webview_btn_close));
        assertEquals(List.of("closeButtonClickListener"), stateCalls);
        web.setCanGoBack(true);
        // A progress of 100 makes the bar recompute its buttons, and the test expects both to be
        // INVISIBLE here.
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(INVISIBLE, visibility(webview_btn_back));
        assertEquals(INVISIBLE, visibility(webview_btn_close));
        page.setNavBarButtonStyle("0");
        idleFor(0);
        assertEquals(gpc_u_icon_webview_back_dack, icon(webview_btn_back));
    }

    @Test
    public void mainFrameErrorAndReload() {
        layout.loadUrl(URL, HEADERS);
        // getUrl returns the loaded URL and every other request method returns true, so the error
        // is treated as a main-frame failure for that page.
        web.getWebViewClient().onReceivedError(webView, proxy(WebResourceRequest.class,
                (p, method, a) -> method.getName().equals("getUrl") ? Uri.parse(URL) : true), new WebResourceError() {
            public int getErrorCode() { return -6; }
            public CharSequence getDescription() { return "down"; }
        });
        assertErrorShown(true);
        // Reload must reuse both the URL and the headers from the last loadUrl, and hide the error
        // view again.
        layout.findViewById(webview_btn_reload).performClick();
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals(HEADERS, web.getLastAdditionalHttpHeaders());
        assertErrorShown(false);
    }

    @Test
    public void loadTimeoutShowsErrorView() {
        // Worked: 29 seconds pass, the page finishes, and 30 more seconds show no error, so a
        // finished load cancels the timeout. A second load left unfinished for 30 seconds shows
        // the error view.
        layout.loadUrl(URL);
        idleFor(29);
        web.getWebViewClient().onPageFinished(webView, URL);
        idleFor(30);
        assertErrorShown(false);
        layout.loadUrl(URL);
        idleFor(30);
        assertErrorShown(true);
    }

    @Test
    public void backButtonGoesBack() {
        web.setCanGoBack(true);
        layout.findViewById(webview_btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void setI18nSetsTexts() {
        // The JSON keys set the reload button text and the failure text.
        layout.setI18n("{\"web_reload\":\"Retry\",\"web_load_failed\":\"Failed\"}");
        assertEquals("Retry", text(webview_btn_reload));
        assertEquals("Failed", text(webview_text_reload));
    }

    @Test
    public void httpPageToastWhenListenerOn() {
        // With the listener on, an https page shows no toast, while an http page shows a toast
        // ending with its URL.
        GPCWebviewDialog.httpListener = true;
        web.getWebViewClient().onPageFinished(webView, URL);
        assertEquals(0, ShadowToast.shownToastCount());
        web.getWebViewClient().onPageFinished(webView, "http://localhost/b");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("http://localhost/b"));
    }
}
