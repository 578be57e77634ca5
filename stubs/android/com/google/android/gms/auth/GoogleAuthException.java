/* Stand-in for Google Play services' GoogleAuthException (play-services-auth, not served by any
 * registry), which the Drive REST client's auth classes refer to. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
