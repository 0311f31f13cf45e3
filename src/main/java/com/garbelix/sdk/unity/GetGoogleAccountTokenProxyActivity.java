/*
 * Proxy activity that obtains a Google token for Unity and hands it to a static listener before
 * finishing. fetchToken and fetchTokenLegacy store the listener and start this activity with an
 * extra that selects the path. The default path runs Google Sign-In, requesting an ID token for
 * the web client id string resource. The legacy path runs the account picker and then
 * GoogleAuthUtil.getToken with OAuth scopes on a worker thread, relaunching the authorization
 * screen when consent is needed. Every child result goes through onActivityResult to parseResult,
 * which routes by request code. Most failures are reported as RESULT_OK with an empty string, so
 * listeners must check for an empty result.
 */
package com.garbelix.sdk.unity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String TAG = "GetGoogleAccountToken";
    /**
     * Static so the static fetch methods and the activity instance share it; a second fetch before
     * completion replaces the first listener.
     */
    private static GPCGooglePlayLoginUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;
    private static final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    /**
     * Both scopes follow the "oauth2:" prefix, separated by a space, as the scope string
     * GoogleAuthUtil.getToken receives.
     */
    private static final String SCOPES = "oauth2:" + USER_INFO_SCOPE + " " + EMAIL_INFO_SCOPE;
    private static final String OAUTH2 = "oauth2:";
    /**
     * Request codes routed in parseResult; REQ_GET_GOOGLE_ACCOUNT_TOKEN is only used by the Unity
     * activity to start this one.
     */
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;
    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;
    private static final int REQUEST_AUTHORIZATION = 55667;
    private static final String IS_USE_LEGACY = "is_use_legacy";
    private ProgressDialog progressDialog;
    private boolean isUseLegacy = false;
    private GoogleSignInOptions gso;
    private GoogleSignInClient googleSignInClient;
    /**
     * Set from the account picker on the main thread and read later on the worker thread in
     * getGoogleAccountTokenLegacy.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        // A missing extra reads as false, so the Sign-In path is the default.
        if (!(isUseLegacy = getIntent().getBooleanExtra(IS_USE_LEGACY, false))) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }
    }

    public static void fetchTokenLegacy(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener) {
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    public static void fetchToken(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener) {
        Log.i(TAG, "GetGoogleAccountToken");
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    /**
     * 显示Loading
     */
    private void showLoading() {
        // The dialog stays up until the first child result arrives in onActivityResult.
        progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /**
     * 隐藏Loading
     */
    private void hideLoading() {
        // Relies on showLoading having run first in onCreate; otherwise progressDialog is null.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * 进行登录
     */
    private void showAccountPicker() {
        String packageName = getBaseContext().getPackageName();
        String clientIdKey = "google_web_client_id";
        // Looked up by name so each app supplies its own "google_web_client_id"; getIdentifier
        // returns 0 when it is absent.
        int webClientIdResourceId = getBaseContext().getResources().getIdentifier(clientIdKey, "string", packageName);
        if (webClientIdResourceId == 0) {
            Log.e(TAG, "app name resource id no found!");
            hideLoading();
            // A missing client id is reported as RESULT_OK with an empty token, and onComplete
            // also finishes the activity.
            onComplete(Activity.RESULT_OK, "");
            return;
        }
        String serverClientId = getApplicationContext().getResources().getString(webClientIdResourceId);
        // requestIdToken with the server client id makes the returned account carry an ID token
        // issued for that client.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    /**
     * 进行登录
     */
    private void showAccountPickerLegacy() {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
        startActivityForResult(intent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // The loading dialog is closed on every result and is not shown again while the legacy
        // retry after authorization runs.
        hideLoading();
        parseResult(requestCode, resultCode, data);
    }

    private void onComplete(int resultCode, String result) {
        if (sGoogleAccountTokenListener != null)
            sGoogleAccountTokenListener.onComplete(resultCode, result);
        finish();
    }

    private void parseResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultCode=" + resultCode);
        // The user granted consent on the screen started from UserRecoverableAuthException, so the
        // token is fetched again for the stored email.
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == Activity.RESULT_OK) {
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY && resultCode == Activity.RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGoogleAccountTokenLegacy();
        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGoogleAccountToken(data);
        } else {
            // Anything else, such as a cancelled picker or refused authorization, passes the
            // result code on with an empty string.
            onComplete(resultCode, "");
        }
    }

    private void getGoogleAccountToken(Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.d(TAG, "idToken empty=" + TextUtils.isEmpty(idToken));
            // Clears the signed-in account once its token is read, so each fetch starts a fresh
            // sign-in.
            googleSignInClient.signOut();
            if (!TextUtils.isEmpty(idToken)) {
                onComplete(Activity.RESULT_OK, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG, "", e);
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                onComplete(Activity.RESULT_CANCELED, "");
                return;
            } else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                // Returns without calling onComplete, so the activity stays open and the listener
                // is not called on this path.
                return;
            }
        }
        // Reached when the ID token is empty or for any other status code.
        onComplete(Activity.RESULT_OK, "");
    }

    private void getGoogleAccountTokenLegacy() {
        // GoogleAuthUtil.getToken blocks on network work and may not run on the main thread, hence
        // the worker thread; onComplete and the listener therefore run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                try {
                    String token = GoogleAuthUtil.getToken(GetGoogleAccountTokenProxyActivity.this, email, SCOPES);
                    Log.i(TAG, "get google play account token, empty: " + TextUtils.isEmpty(token));
                    // The token is removed from the cache right after it is read, so the next
                    // fetch gets a fresh one; the string already read is still reported.
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, token);
                    if (!TextUtils.isEmpty(token)) {
                        onComplete(Activity.RESULT_OK, token);
                        return;
                    }
                } catch (UserRecoverableAuthException e) {
                    // 需要用户授权，授权完成后再次获取token
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    // The consent screen's result returns through onActivityResult as
                    // REQUEST_AUTHORIZATION, which retries this method.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onComplete(Activity.RESULT_OK, "");

            }
        }).start();

    }

}
