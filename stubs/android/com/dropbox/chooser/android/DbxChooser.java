/* Stand-in for Dropbox's Chooser SDK (not served by a registry): Dropbox's picker can't be had
 * here, so launch opens the system's file picker for the result and Result reads the Uri it
 * answers with. */
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {

    public enum ResultType {
        FILE_CONTENT
    }

    public DbxChooser(String appKey) {
    }

    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    public void launch(Activity activity, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, null), requestCode);
    }

    public static class Result {

        private final Intent intent;

        public Result(Intent intent) {
            this.intent = intent;
        }

        public Uri getLink() {
            return intent.getData();
        }
    }
}
