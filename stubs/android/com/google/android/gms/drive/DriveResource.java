/* Stand-in for Google Play services' DriveResource (play-services-drive, not served by any
 * registry). */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveResource {
    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

    interface MetadataResult {
        Metadata getMetadata();
    }
}
