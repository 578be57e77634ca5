/*
 * Static helpers with no shared mutable state: screen size checks, package version lookups,
 * keyboard hiding, date parsing and formatting, stream reading, connectivity and account lookups,
 * and map geofence colours. Most take a Context and query system services or resources on each
 * call. The version checks build on getApplicationRevision and getApplicationVersion.
 * getAlphaColour turns any colour, such as one from getGeofenceColor, into a translucent fill. The
 * two travel time formatters return the same kind of string by different means: one reads a UTC
 * calendar, the other uses plain division.
 */
package com.velteza.routeoptimizer.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.UserGeofence;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Width of the lines drawn on maps, in dp.
     */
    public static final float LINE_WIDTH = 4f;

    /**
     * Geofence colours: a visited stop's area, and any other.
     */
    private static final int GEOFENCE_COLOR_VISITED = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int GEOFENCE_COLOR_NOT_VISITED = Color.rgb(0x15, 0x65, 0xC0);

    /**
     * Alpha used by getAlphaColour: 0x40 is 64 of 255, about a quarter opacity.
     */
    private static final int GEOFENCE_FILL_ALPHA = 0x40;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private AppUtils(){
    }

    /**
     * A null context counts as not a tablet.
     */
    public static boolean isTablet(Context context) {
        if(context == null)
            return false;
        // Masks the size bits of screenLayout and compares with LARGE, so both large and xlarge
        // layouts return true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Large-screen layouts use tab index 3 for route details, all others use 2.
     */
    public static int getRouteDetailsTabIndex(Context context){
        if (isTablet(context))
            return 3;
        else
            return 2;
    }


    /**
     * True whenever the installed versionCode differs from the given id, including when the lookup
     * fails and returns -1.
     */
    public static boolean isAppVersionNew(Context context, int currentAppVersionId){
        if(AppUtils.getApplicationRevision(context)!= currentAppVersionId)
            return true;
        return false;
    }

    /**
     * Returns the package versionCode, or -1 when the package info cannot be found.
     */
    public static int getApplicationRevision(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Replaces every dot, so "2.4.1" becomes "2_4_1"; a null version passes through as null.
     */
    public static String getUnderscoredApplicationVersion(Context context){
        String res = getApplicationVersion(context);
        if (res != null)
            //noinspection StringReplaceCanBeUsed
            res = res.replace(".", "_");
        return res;
    }

    /**
     * Returns the versionName from the manifest, or null when the package info cannot be found.
     */
    public static String getApplicationVersion(Context context) {
        String version = null;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void hideSoftKeyboard(Activity context){
        // The IME needs the window token of the focused view, so there is nothing to hide without
        // a focused view.
        if ((context == null) || (context.getCurrentFocus() == null))
            return;
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(context.
                getCurrentFocus().getWindowToken(), InputMethodManager.
                HIDE_NOT_ALWAYS);
    }


    public static String getCurrentTimeUTC(){
        // Uses the default locale's short date and time style, with the zone set to GMT, so the
        // text shows the current instant in GMT.
        DateFormat utcFormat = DateFormat.getInstance();
        utcFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return utcFormat.format(new Date());
    }

    public static Calendar formatEDTtoLocaleTime(String dateString){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Get current calendar instance
        Calendar cal = Calendar.getInstance((Locale.getDefault()));
        try {
            // The string is read as New York wall-clock time; the resulting Date is an absolute
            // instant, which the default-zone Calendar then shows in local time.
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            Date date = sdf.parse(dateString);
            sdf.setTimeZone(TimeZone.getDefault());
            // If parsing fails, the calendar returned still holds the current time from
            // getInstance.
            if (date != null)
                cal.setTime(date);
            else
                cal.getTimeInMillis();
        } catch (ParseException pe) {
        }

        return cal;
    }

    /**
     * Same as the overload above, but with a caller-given pattern; a bad or unparseable string
     * again yields the current time.
     */
    public static Calendar formatEDTtoLocaleTime(String dateString, String formatString){

        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        // Get current calendar instance
        Calendar cal = Calendar.getInstance((Locale.getDefault()));
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            Date date = sdf.parse(dateString);
            sdf.setTimeZone(TimeZone.getDefault());
            if (date != null)
                cal.setTime(date);

        } catch (ParseException pe) {
        }
        return cal;
    }

    public static String convertStreamToString(InputStream is) {
        // nextLine drops line terminators, so lines are joined with no separator, e.g. "a\nb"
        // becomes "ab". hasNext looks for a token, so trailing blank lines are skipped.
        Scanner s = new Scanner(is);
        String str="";
        while (s.hasNext())
            str += s.nextLine();
        return str;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false; otherwise the result depends on whether that network is
        // currently connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null){
            return false;
        }
        return activeNetwork.isConnected();
    }

    public static String formatTravelTime(Context context, long travelSeconds){
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        SimpleDateFormat formatLong = new SimpleDateFormat("HH:mm");
        formatLong.setTimeZone(timeZoneUTC);
        SimpleDateFormat formatShort = new SimpleDateFormat("HH:mm:ss");
        formatShort.setTimeZone(timeZoneUTC);
        Calendar calendar = Calendar.getInstance(timeZoneUTC);
        // The duration becomes an instant after the epoch in UTC, so its clock fields are the
        // duration's hours, minutes and seconds taken modulo one day.
        calendar.setTimeInMillis(travelSeconds * 1000);
        int hours = (int) (travelSeconds / 3600);
        String travelTime;
        if (hours >= 24) {
            int days = 0;
            // Moves whole days out of the hour count; the hour-of-day in the calendar has already
            // wrapped past 24, so the days prefix carries the rest. Example: 93784 s gives 26 h,
            // so 1 day and "01:02:03 (...)".
            while (hours >= 24) {
                days++;
                hours -= 24;
            }
            StringBuilder daysBuilder = new StringBuilder();
            if (days < 10)
                daysBuilder.append("0");
            daysBuilder.append(days).append(":");
            travelTime = daysBuilder.toString() + formatLong.format(calendar.getTime())
                    + " (" + context.getString(R.string.day_hours_min) + ")";
        }
        else {
            // Under a day, the full clock is shown: 3725 s gives "01:02:05 (...)".
            travelTime = formatShort.format(calendar.getTime())
                    + " (" + context.getString(R.string.hours_min_sec) + ")";
        }
        return travelTime;
    }

    /**
     * Same output shape as formatTravelTime, but by integer arithmetic. Example: 90061 s gives
     * days 1, hours 1, minutes 1 and seconds 1, shown as "01:01:01" with the day-hours-min label.
     * 3725 s gives "01:02:05" with the hours-min-sec label.
     */
    public static String formatTravelTimeValue(Context context, long totalSeconds) {
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / (60 * 60)) % 24;
        long days = totalSeconds / (60 * 60 * 24);
        // Seconds is whatever remains after days, hours and minutes are removed.
        long seconds = totalSeconds - 60 * 60 * 24 * days - 60 * 60 * hours - 60 * minutes;
        String zeroS = (seconds < 10) ? "0"  : "";
        String zeroM = (minutes < 10) ? "0"  : "";
        String zeroH = (hours < 10) ? "0"  : "";
        String zeroD = (days < 10) ? "0"  : "";
        String travelTime;
        if (days > 0) {
            travelTime = zeroD + days + ":"
                    + zeroH + hours + ":" + zeroM + minutes + " (" + context.getString(R.string.day_hours_min) + ")";
        }
        else
            travelTime =  zeroH + hours + ":" + zeroM + minutes + ":" + zeroS + seconds + " (" + context.getString(R.string.hours_min_sec) + ")";
        return travelTime;
    }

    /**
     * Parses "HH:mm:ss" in the default time zone and returns the parsed Date's epoch time in
     * seconds; returns 0 when parsing fails.
     */
    public static long parseTimeToLong(String time){
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        long res = 0;
        try {
            res = (timeFormat.parse(time).getTime()) / 1000l;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * The Email associated with the current Android profile.
     * This is defined as the name of the first Google account associated with the profile.
     * @return The Email associated with the current Android profile.
     */
    public static String getEmail(Context context){
        // Takes the first account of type "com.google", as getAccount picks it, and returns its
        // name, or null when there is none.
        AccountManager manager = AccountManager.get(context);
        Account account = getAccount(manager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    public static Account getAccount(AccountManager manager) {
        // Returns the first account the manager lists for this type, or null when the array is
        // empty.
        Account[] accounts = manager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }


    public static boolean isCameraAvailable(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Checks only the system feature flag for a camera.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context mContext)
    {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Uses the deprecated Display width and height of the default display, hence the
        // suppressed warning.
        size.set(display.getWidth(), display.getHeight());
        return size;
    }

    public static boolean hasImageCapturedBug()
    {
        // list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        // Matches the exact "brand/product/device" string of the running build against the fixed
        // list.
        return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/"
                + Build.DEVICE);
    }

    public static String checkUploadedFileType(String fileFullPath){
        // Returns the text after the last dot, e.g. "dir/photo.jpg" gives "jpg". With no dot,
        // lastIndexOf is -1 and the whole path is returned.
        return fileFullPath.substring(fileFullPath.lastIndexOf(".") + 1);

    }

    public static String getAppName(){
        return "GPS4Me";
    }

    public static String getUserAgent(){
        String appName = getAppName();
        // The user agent is the fixed app name followed by " Android".
        return appName+" Android";
    }

    /**
     * Pixels that dp density-independent pixels take on this screen.
     */
    public static float convertDpToPixel(float dp, Context context){
        // Example: 4 dp at density 2.0 gives 8 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getGeofenceColor(UserGeofence userGeofence){
        // Visited geofences get the green value and all others the blue value.
        return userGeofence.isVisited() ? GEOFENCE_COLOR_VISITED : GEOFENCE_COLOR_NOT_VISITED;
    }

    /**
     * The same colour, mostly transparent, to fill an area outlined in it.
     */
    public static int getAlphaColour(int colour){
        // Keeps the RGB channels and replaces the alpha with GEOFENCE_FILL_ALPHA.
        return Color.argb(GEOFENCE_FILL_ALPHA, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

}
