/*
 * Checks DistributorAppStore and GPCDistributorAppStoreV2 against the same expectations by
 * wrapping each in a Store record of method references, then covers static helpers of
 * GPCNativeUtils and OPSI18NFix. Every test starts from a fresh UnityMainActivity under
 * Robolectric, with the store app package installed in the shadow package manager. Tests that need
 * the uninstalled case remove that package themselves. Started activities are read back, one at a
 * time, from the activity's shadow. Work posted to the main looper is drained with idle() before
 * any result that depends on it is checked.
 */
package com.garbelix.sdk.unity;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore.GPCAppRatingConfirmationListener;
import com.garbelix.wrapper.util.LocalStorage;

import java.util.function.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * VENDING is the package setUp installs and some tests remove. WEB is the URL assertOpened
     * expects when the store app is absent.
     */
    static final String NAME = "Google Play", VENDING = "com.android.vending", WEB = "https://example.com/rate";
    Activity activity;

    /**
     * Bundles the four calls under test, so each test body runs unchanged for both store
     * implementations.
     */
    record Store(Runnable openStore, BooleanSupplier canUse, Runnable review, Consumer<GPCAppRatingConfirmationListener> confirm) {}

    /**
     * Builds new instances on every call, so nothing an instance keeps carries over from one loop
     * pass to the next.
     */
    Store[] stores() {
        var v1 = new DistributorAppStore(NAME, "abcd08efgh", VENDING, WEB);
        var v2 = new GPCDistributorAppStoreV2(NAME, "abcd08efgh", VENDING, WEB);
        return new Store[] {
            new Store(v1::openStore, v1::canUseInAppRattingDailog, v1::openInAppRattingDailog, v1::openStoreWithConfirmation),
            new Store(v2::openStore, v2::canUseInAppRattingDailog, v2::openInAppRattingDailog, v2::openStoreWithConfirmation)};
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        // GPCNativeUtils keeps its toast in a static field. Clearing it by reflection stops a
        // toast left by an earlier test from reaching showToastReusesOneToast.
        var toast = GPCNativeUtils.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        // Installing the store package here makes "store app present" the default for every test.
        var storeApp = new PackageInfo();
        storeApp.packageName = VENDING;
        shadowOf(activity.getPackageManager()).installPackage(storeApp);
    }

    /**
     * Runs every task already posted to the main looper, such as dialog click handlers and review
     * callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * For store=true the intent must be a market URI for this app, aimed at VENDING and carrying
     * FLAG_ACTIVITY_NEW_TASK. For false it must be the WEB URL with no package and no NEW_TASK
     * flag. nextStarted consumes the intent, so each call checks the next started activity.
     */
    void assertOpened(boolean store) {
        Intent intent = nextStarted();
        assertEquals(ACTION_VIEW, intent.getAction());
        assertEquals(store ? "market://details?id=com.garbelix.wrapper.sdk" : WEB, intent.getDataString());
        assertEquals(store ? VENDING : null, intent.getPackage());
        assertEquals(store, (intent.getFlags() & FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openStoreUsesStoreAppWhileInstalledElseWebUrl() {
        // The true pass runs first because removing the package is not undone within the test.
        for (boolean installed : new boolean[] {true, false}) {
            if (!installed) shadowOf(activity.getPackageManager()).removePackage(VENDING);
            for (Store store : stores()) {
                store.openStore().run();
                assertOpened(installed);
            }
        }
    }

    @Test
    public void inAppRatingUsableOnlyWhileStoreInstalled() {
        for (Store store : stores()) assertTrue(store.canUse().getAsBoolean());
        shadowOf(activity.getPackageManager()).removePackage(VENDING);
        for (Store store : stores()) assertFalse(store.canUse().getAsBoolean());
    }

    @Test
    public void inAppReviewThreeTimesCountedThenStore() {
        var storage = new LocalStorage(activity, "rate_cache");
        // The counter key includes the current calendar year, so the test derives it at run time
        // to read the same entry the review code writes.
        String key = "rate_time_pre_year_" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        for (Store store : stores()) {
            // Both stores share the same LocalStorage file, so the counter and the log are reset
            // before each store's run.
            storage.writeInt(key, 0);
            ShadowLog.clear();
            for (int call = 1; call <= 4; call++) {
                store.review().run();
                idle();
                // Each counted review adds two ReviewManager log lines and one to the stored
                // count. Worked: call 1 gives 2 logs and count 1, call 3 gives 6 and 3, and call 4
                // stays at 6 and 3 because it opens the store instead.
                assertEquals(2 * Math.min(call, 3), ShadowLog.getLogsForTag("ReviewManager").size());
                assertEquals(Math.min(call, 3), storage.readInt(key));
                // The first three calls must start no activity. The store intent from the fourth
                // call is checked after the loop.
                if (call < 4) assertNull(nextStarted());
            }
            assertOpened(true);
        }
    }

    @Test
    public void confirmationRateOpensStoreLaterCancels() {
        for (Store store : stores()) {
            // Records the listener calls in order, so a positive click followed by a negative
            // click must read "ok cancel".
            StringBuilder answers = new StringBuilder();
            var listener = new GPCAppRatingConfirmationListener() {
                public void onOK() { answers.append("ok "); }
                public void onCancel() { answers.append("cancel"); }
            };
            store.confirm().accept(listener);
            var dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The dialog message must be the goto_market_tip string formatted with the store name.
            assertEquals(activity.getString(R.string.goto_market_tip, NAME), shadowOf(dialog).getMessage().toString());
            assertEquals(activity.getString(R.string.rate), dialog.getButton(BUTTON_POSITIVE).getText().toString());
            assertEquals(activity.getString(R.string.rate_later), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("ok ", answers.toString());
            assertOpened(true);
            store.confirm().accept(listener);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals("ok cancel", answers.toString());
            // The "rate later" path reports onCancel but must start nothing.
            assertNull(nextStarted());
        }
    }

    @Test
    public void showToastReusesOneToast() {
        // Two calls must reuse one Toast object, show it twice and leave it holding the latest
        // text.
        GPCNativeUtils.showToast("first");
        idle();
        var first = ShadowToast.getLatestToast();
        GPCNativeUtils.showToast("second");
        idle();
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserViewsUrlAndIgnoresNull() {
        GPCNativeUtils.openBrowser(WEB);
        assertOpened(false);
        // A null URL must start no activity and must not throw.
        GPCNativeUtils.openBrowser(null);
        assertNull(nextStarted());
    }

    @Test
    public void appNameIsLabel() {
        assertEquals(activity.getString(R.string.app_name), GPCNativeUtils.getAppName());
    }

    @Test
    public void systemTextMenuLongPressesFocusedEditTextInWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean[] longPressed = {false};
        // Every child added to the content view gets a long-click listener, so the test sees the
        // long press that showSystemTextMenu performs on the EditText it adds.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { child.setOnLongClickListener(view -> longPressed[0] = true); }
            public void onChildViewRemoved(View parent, View child) {}
        });
        GPCNativeUtils.showSystemTextMenu();
        idle();
        // The view that showSystemTextMenu added is taken to be the last child of the content
        // view.
        var editText = (EditText) content.getChildAt(content.getChildCount() - 1);
        assertTrue(editText.isAttachedToWindow() && editText.isFocused() && longPressed[0]);
    }

    /**
     * Registers the locale for the ID, then reads it back from the shared OperationsSDK singleton.
     */
    static String fixedLocale(String gameID) {
        OPSI18NFix.fixI18N(gameID);
        return OperationsSDK.sharedInstance().getI18N().get(gameID);
    }

    @Test
    public void fixI18NRegistersLocaleOfGameId() {
        assertEquals("ja", fixedLocale("abcd08efgh"));
    }

    @Test
    public void fixI18NIdRules() {
        assertEquals("zh-rCN", fixedLocale("abcd19efghi"));
        // An empty ID, IDs one character shorter or longer, and an ID with other digits all fall
        // back to "en".
        for (String gameID : new String[] {"abcd99efgh", "", "abcd08efg", "abcd08efghij"}) assertEquals("en", fixedLocale(gameID));
    }
}
