/* Stand-in for Google Play services' DriveId (play-services-drive, not served by any registry):
 * names a Drive file by its REST resource id. The picker that makes it also gives the file's
 * extension (null when unknown), which stands for what the Drive service would report in the
 * file's metadata. */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class DriveId implements Parcelable {
    private final String resourceId;
    private final String fileExtension;

    public DriveId(String resourceId, String fileExtension) {
        this.resourceId = resourceId;
        this.fileExtension = fileExtension;
    }

    public String getResourceId() {
        return resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile() {
            @Override
            public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
                final Metadata metadata = new Metadata(fileExtension);
                return new PendingResult<MetadataResult>() {
                    @Override
                    public MetadataResult await() {
                        return new MetadataResult() {
                            @Override
                            public Metadata getMetadata() {
                                return metadata;
                            }
                        };
                    }
                };
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(fileExtension);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString(), source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
