/* Stand-in for Google Play services' Drive entry point (play-services-drive, not served by any
 * registry; the service is shut down): the API name, its file scope and the picker. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public OpenFileActivityBuilder newOpenFileActivityBuilder() {
            return new OpenFileActivityBuilder();
        }
    };

    private Drive() {
    }
}
