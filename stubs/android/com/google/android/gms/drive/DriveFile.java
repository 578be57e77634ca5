/* Stand-in for Google Play services' DriveFile (play-services-drive, not served by any registry). */
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
}
