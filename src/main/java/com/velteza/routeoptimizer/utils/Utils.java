package com.velteza.routeoptimizer.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.velteza.routeoptimizer.R;

public class Utils {

    private Utils() {
    }

    /**
     * A "please wait" spinner that is already showing and can't be cancelled by the user; the
     * caller dismisses it.
     */
    public static ProgressDialog getStartedProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.ksTtlPleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
