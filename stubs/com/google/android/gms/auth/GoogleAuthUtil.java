/*
 * Stand-in for Google's auth library (a sign-in service, not rebuilt here): tokens of the
 * device's Google accounts, kept by Android's AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /**
     * @return the account's auth token for scope
     * @throws UserRecoverableAuthException when there is none yet: its intent asks for consent
     */
    public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
        Account account = new Account(accountName, GOOGLE_ACCOUNT_TYPE);
        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
