/* Stand-in for Google Play services' Drive Metadata (play-services-drive, not served by any
 * registry): only the file extension is asked for. */
package com.google.android.gms.drive;

public final class Metadata {
    private final String fileExtension;

    Metadata(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
