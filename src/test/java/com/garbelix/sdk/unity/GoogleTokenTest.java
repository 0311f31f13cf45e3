/*
 * Robolectric tests for the Google token flow. fetchToken or fetchTokenLegacy starts
 * GetGoogleAccountTokenProxyActivity from the main activity; the test builds that proxy from the
 * started intent, then answers the activities the proxy starts for a result. Each listener
 * callback is stored in calls as "resultCode:token" and checked, together with whether the proxy
 * finishes. The legacy tests poll the main looper with await until a callback or a request
 * appears.
 */
package com.garbelix.sdk.unity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity.fetchToken;
import static com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity.fetchTokenLegacy;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import com.garbelix.wrapper.sdk.R;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleTokenTest {
    /**
     * The scope string the legacy flow is expected to request; setAuthToken and peekAuthToken must
     * use exactly this string to reach the same token.
     */
    static final String SCOPES = "oauth2:https://www.googleapis.com/auth/userinfo.profile"
            + " https://www.googleapis.com/auth/userinfo.email";
    final Account account = new Account("player@example.com", "com.google");
    /**
     * Holds entries such as "-1:id-token" for RESULT_OK with the token id-token.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    Activity main;
    AccountManager accounts;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        accounts = AccountManager.get(main);
        // The one Google account whose name the legacy picker's answer returns.
        shadowOf(accounts).addAccount(account);
    }

    /**
     * Takes the intent the main activity started for a result and builds the proxy from it; setup
     * runs onCreate, onStart and onResume.
     */
    Activity start(boolean legacy) {
        GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener = (code, token) -> calls.add(code + ":" + token);
        if (legacy) fetchTokenLegacy(listener); else fetchToken(listener);
        return Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Replies to the next activity the proxy started, with the given result, and returns that
     * request so tests can check its extras or action.
     */
    Intent answer(Activity proxy, int resultCode, Intent data) {
        Intent request = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(request, resultCode, data);
        return request;
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 10 ms until done holds or 10 seconds pass; a timeout fails
        // nothing by itself, only the assertions after it.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
    }

    Activity pickAccount() {
        Activity proxy = start(true);
        answer(proxy, RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        return proxy;
    }

    @Test
    public void fetchTokenGivesIdTokenAndFinishes() {
        Activity proxy = start(false);
        Intent signIn = answer(proxy, RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
        // The sign-in request must carry the app's google_web_client_id string as serverClientId.
        assertEquals(main.getString(R.string.google_web_client_id), signIn.getStringExtra("serverClientId"));
        assertEquals(asList(RESULT_OK + ":id-token"), calls);
        assertTrue(proxy.isFinishing());
    }

    /** A base context under another package name, where none of the app's resources are found. */
    static Context withoutResources(Context base) {
        // Lookups that pass this package name to getIdentifier get 0.
        return new ContextWrapper(base) { public String getPackageName() { return "no.such.app"; } };
    }

    public static class NoClientIdProxy extends GetGoogleAccountTokenProxyActivity {
        public Context getBaseContext() { return withoutResources(super.getBaseContext()); }
    }

    @Test
    public void fetchTokenWithoutClientIdGivesEmptyAndFinishes() {
        fetchToken((code, token) -> calls.add(code + ":" + token));
        Activity proxy = Robolectric.buildActivity(NoClientIdProxy.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(asList(RESULT_OK + ":"), calls);
        assertTrue(proxy.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fetchTokenFailures() {
        // Cancelling gives RESULT_CANCELED with an empty token; status 12502 gives no callback and
        // leaves the proxy open; status 10 gives RESULT_OK with an empty token. Hence exactly two
        // entries.
        answer(start(false), RESULT_CANCELED, null);
        Activity inProgress = start(false);
        answer(inProgress, RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12502));
        answer(start(false), RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 10));
        assertEquals(asList(RESULT_CANCELED + ":", RESULT_OK + ":"), calls);
        assertFalse(inProgress.isFinishing());
    }

    @Test
    public void legacyTokenIsReturnedAndInvalidated() throws InterruptedException {
        accounts.setAuthToken(account, SCOPES, "access-token");
        Activity proxy = pickAccount();
        await(() -> !calls.isEmpty());
        assertEquals(asList(RESULT_OK + ":access-token"), calls);
        // After the token is returned it is invalidated, so the account manager no longer holds
        // one for SCOPES.
        assertNull(accounts.peekAuthToken(account, SCOPES));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void legacyAsksConsentThenGivesToken() throws InterruptedException {
        Activity proxy = pickAccount();
        // With no token stored, the flow starts a consent activity instead of calling back.
        await(() -> shadowOf(proxy).peekNextStartedActivityForResult() != null);
        assertTrue(calls.isEmpty() && !proxy.isFinishing());
        // The token is stored before consent is answered, so the token that comes after RESULT_OK
        // is this one.
        accounts.setAuthToken(account, SCOPES, "access-token");
        Intent consent = answer(proxy, RESULT_OK, null);
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.getAction());
        await(() -> !calls.isEmpty());
        assertEquals(asList(RESULT_OK + ":access-token"), calls);
    }

    @Test
    public void legacyPickerCancelled() {
        answer(start(true), RESULT_CANCELED, null);
        assertEquals(asList(RESULT_CANCELED + ":"), calls);
    }
}
