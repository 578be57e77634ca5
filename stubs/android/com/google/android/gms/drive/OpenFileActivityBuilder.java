/* Stand-in for Google Play services' OpenFileActivityBuilder (play-services-drive, not served by
 * any registry): the Drive file picker is Google's own screen and can't be had, so the
 * IntentSender only asks for an activity handling ACTION_PICK_DRIVE_FILE. Whatever answers it
 * returns the picked file's DriveId under EXTRA_RESPONSE_DRIVE_ID. */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public final class OpenFileActivityBuilder {
    public static final String ACTION_PICK_DRIVE_FILE = "com.google.android.gms.drive.PICK_FILE";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    OpenFileActivityBuilder() {
    }

    public IntentSender build(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("Client must be connected");
        }
        Intent intent = new Intent(ACTION_PICK_DRIVE_FILE);
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
                .getIntentSender();
    }
}
