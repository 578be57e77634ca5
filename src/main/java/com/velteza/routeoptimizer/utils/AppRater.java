/*
 * Decides when to ask the user to rate the app, keeping its state in the "apprater" shared
 * preferences. appLaunched is meant to run on each launch: it counts launches, records the first
 * launch time and, once both thresholds pass, opens showRateDialogNew with its own editor, so that
 * a dialog button can set the flag that ends all later prompts.
 */
package com.velteza.routeoptimizer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velteza.routeoptimizer.R;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 2;
    private final static String APP_TITLE = "Trip Planner";
    private final static String APP_PNAME = "com.velteza.routeoptimizer";

    public static void appLaunched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the stop flag is set, launches are no longer counted and nothing is written.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded, so this run's time starts the waiting
        // period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits int arithmetic before it
            // is added to the long timestamp; after both thresholds the dialog reappears on every
            // launch until a button sets the stop flag.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialogNew(mContext,editor);
            }
        }
        // Writes the count and date even when the dialog is showing; a button press later commits
        // the same editor again.
        editor.commit();
    }

    /**
     * Rate opens the app's store page; rating or declining ends the prompts of appLaunched (when
     * an editor is given), Later keeps them.
     */
    public static  void showRateDialogNew(final Context mContext, final SharedPreferences.Editor editor) {
        DialogInterface.OnClickListener stopPrompting = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button opens the store page; the negative button shares
                    // this listener just to set the stop flag.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                }
                // A null editor leaves the prompt state untouched, so the dialog can be shown on
                // its own.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        };
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.ksOptionsItemRateTheApp)
                .setMessage(mContext.getString(R.string.rate_app_message, APP_TITLE))
                .setPositiveButton(R.string.ksOptionsItemRateTheApp, stopPrompting)
                .setNeutralButton(R.string.rate_app_later, null)
                .setNegativeButton(R.string.rate_app_never, stopPrompting)
                .show();
    }
}
