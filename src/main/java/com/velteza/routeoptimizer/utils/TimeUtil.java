/*
 * Time helpers for the current epoch second and for the device's default time zone, either as a
 * "+HH:MM" offset string or as a zone ID.
 */
package com.velteza.routeoptimizer.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtil {

    private final static String TAG = TimeUtil.class.getSimpleName();

    public static long getCurrentTimeInSeconds()
    {
        return System.currentTimeMillis()/1000;
    }

    public static String getTimezoneHoursMinutes()
    {
        String formattedTimezone = null;
        try {
            // The formatter below uses the default time zone, not this calendar's GMT zone, so the
            // offset is the device's.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                    Locale.getDefault());
            Date currentLocalTime = cal.getTime();
            DateFormat date = new SimpleDateFormat("Z");
            String localTime = date.format(currentLocalTime);
            // Splits the "Z" pattern output, e.g. "+0530" becomes "+05:30". Any failure is logged
            // and null is returned.
            formattedTimezone = localTime.substring(0, 3) + ":" + localTime.substring(3, 5);
        } catch (Exception e) {
            Log.w(TAG, "Timezone exception ", e);
        }
        return formattedTimezone;
    }

    public static String getTimezonePrettyPrint()
    {
        // Returns the default zone's ID, for example "Europe/Paris", not an offset.
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        return timeZone.getID();
    }

}
