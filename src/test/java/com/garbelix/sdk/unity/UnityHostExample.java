/*
 * Runs a single Robolectric test that stands in for the host, one step after another. A printing
 * lifecycle proxy is registered before the activity is built, so the activity's first callbacks
 * show up too. Log output is routed to stdout, so SDK logs interleave with each step's printed
 * result. Steps that depend on main-thread work drain the looper before printing. The Google token
 * step answers the account chooser by hand by building the proxy activity from the intent the main
 * activity started.
 */
package com.garbelix.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeWrapperManager;
import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;
import com.garbelix.wrapper.sdk.cpd.ping.PingAnalyseResult;
import com.garbelix.wrapper.sdk.cpd.ping.PingCommand;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;
import com.torlerel.nativeeditbox.EmojiProcessor;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part and no more. It brings up the game's main activity from the
 * manifest (and with it GlobalApplication), then makes the calls that Unity's scripts make, and
 * FCM's, and prints what each gives. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Routes android.util.Log output to stdout, so SDK log lines appear between the printed
        // steps.
        ShadowLog.stream = System.out;
        // Registered before buildActivity so the activity's create, start and resume callbacks
        // reach the proxy. Returning null suits lifecycle methods that return nothing.
        GPCBridgeWrapperManager.addUnityMainActivityLifeCycle((IGPCBridgeUnityMainActivityLifeCycle) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IGPCBridgeUnityMainActivityLifeCycle.class},
                (proxy, method, args) -> { System.out.println("main activity lifecycle -> " + method.getName()); return null; }));
        Activity main = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        System.out.println("application: " + GlobalApplication.getInstance().getClass().getSimpleName());

        System.out.println("GPCNativeUtils.getAppName() -> " + GPCNativeUtils.getAppName());

        // StoreTest expects this ID to map to "ja".
        OPSI18NFix.fixI18N("abcd08efgh");
        System.out.println("OPSI18NFix.fixI18N(\"abcd08efgh\") -> "
                + OperationsSDK.sharedInstance().getI18N().get("abcd08efgh"));

        new DistributorAppStore("Google Play", "abcd08efgh", "com.android.vending",
                "https://play.google.com/store/apps/details?id=" + main.getPackageName())
                .openStoreWithConfirmation(new DistributorAppStore.GPCAppRatingConfirmationListener() {
                    public void onOK() {
                        System.out.println("store dialog -> onOK");
                    }

                    public void onCancel() {
                        System.out.println("store dialog -> onCancel");
                    }
                });
        // The confirmation dialog is the latest one the shadow recorded. Its message is read from
        // the platform message TextView.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("store dialog message -> "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // The click's work is posted, so the looper is drained before the onOK line prints and the
        // store intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("store dialog opened -> " + shadowOf(main).getNextStartedActivity());

        // Sends a real three-packet ping to localhost, and the figures are printed in
        // milliseconds.
        PingAnalyseResult ping = PingCommand.execute("localhost", 3).analyse();
        System.out.println("ping localhost -> avg " + ping.getRttAvg() + " ms, best " + ping.getRttBest()
                + " ms, worst " + ping.getRttWorst() + " ms, stdev " + ping.getRttStDev() + " ms, loss " + ping.getLoss());

        // fetchToken starts the proxy activity from the main activity. The callback prints only
        // once the sign-in result below is delivered.
        GetGoogleAccountTokenProxyActivity.fetchToken((resultCode, token) ->
                System.out.println("fetchToken -> resultCode " + resultCode + ", token " + token));
        // The device's account chooser answers with a signed-in account.
        Intent started = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch started activities, so the proxy is built by hand from the
        // intent the main activity queued.
        GetGoogleAccountTokenProxyActivity proxy = Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class, started).setup().get();
        // peekNextStartedActivityForResult leaves the sign-in request in the queue. It is then
        // answered with RESULT_OK and an ID token extra, as the chooser would answer.
        Intent signIn = shadowOf(proxy).peekNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "example-id-token"));
        shadowOf(Looper.getMainLooper()).idle();

        // The layout is set as the content view so its WebView is attached before loading.
        CommonWebViewLayout web = new CommonWebViewLayout(main);
        main.setContentView(web);
        web.loadUrl("https://example.com/notice");
        System.out.println("web view loaded -> " + shadowOf(web.getWebView()).getLastLoadedUrl());

        // Two private-use characters follow the plain text, and EmojiProcessorTest expects only
        // the first of them to get an image span.
        SpannableStringBuilder text = new SpannableStringBuilder("gg \uE001\uE067");
        new EmojiProcessor(main).process(text);
        System.out.println("emoji -> " + text.getSpans(0, text.length(), ImageSpan.class).length + " image spans");

        // FCM's part: a new token, then a message.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The service is only created, then given a token and a data message with a "body" entry,
        // in that order.
        push.onNewToken("example-fcm-token");
        push.onMessageReceived(new RemoteMessage.Builder("example@fcm.googleapis.com").addData("body", "Your energy is full").build());
    }
}
