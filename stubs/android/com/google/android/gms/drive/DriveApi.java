/* Stand-in for Google Play services' DriveApi (play-services-drive, not served by any registry). */
package com.google.android.gms.drive;

public interface DriveApi {
    OpenFileActivityBuilder newOpenFileActivityBuilder();
}
