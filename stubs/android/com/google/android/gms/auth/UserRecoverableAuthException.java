/* Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth, not served
 * by any registry), which the Drive REST client's UserRecoverableAuthIOException wraps: an auth
 * failure the user can mend through the intent's screen. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
