/* Stand-in for Google Play services' GoogleAuthUtil (play-services-auth, not served by any
 * registry), for what the Drive REST client's GoogleAccountCredential calls. Sign-in is not
 * rebuilt: the token is a plain one naming the account and scope. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        return "stand-in-token:" + accountName + ":" + scope;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
