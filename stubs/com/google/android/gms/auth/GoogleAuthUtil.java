// Stand-in for Google Play services' GoogleAuthUtil, as GoogleAccountCredential (google-api-client-android) calls
// it: a plain sign-in that hands out a token for any Google account on the device (Android's AccountManager), no
// network.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "standin." + accountName;
            }
        }
        throw new GoogleAuthException("No Google account on this device: " + accountName);
    }

    /** Tokens are made from the account name, so there is nothing kept to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
