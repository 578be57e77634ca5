/* Stand-in for Google Play services' PendingResult (not served by any registry): the result of a
 * call to a service. */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    /** Blocks until the result is there; not on the main thread. */
    R await();
}
