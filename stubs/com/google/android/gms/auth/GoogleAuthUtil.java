/*
 * Stand-in for Google Play services' token source (a sign-in service, not rebuilt here): it hands
 * on to Android's AccountManager for the account's auth token of that scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        try {
            // Takes the token from Android's AccountManager, whereas Play services fetches it from
            // Google.
            String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
            if (token == null) {
                throw new GoogleAuthException("No token for " + scope);
            }
            return token;
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException ex) {
            throw new GoogleAuthException(ex.getMessage());
        }
    }
}
