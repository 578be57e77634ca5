/*
 * Converts between timestamps and display strings and splits second counts into clock-style text.
 * Date patterns are public constants. The helpers build a new SimpleDateFormat on each call and
 * use the device's default time zone. The seconds-based formatters treat 0 as "no value" and
 * return an empty string. The only parsing entry, getUnixTimestampOfFormattedDate, reads the
 * pattern that getFormattedCurrentTime writes.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;

import com.velteza.routeoptimizer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Formatters {
    public static final String EEE_MMM_DD = "EEE MMM dd";
    public static final String EEE_MMM_DD_YYYY = "EEEE MMM dd yyyy";
    public static final String MM_DD_YYYY = "MM.dd.yyyy";
    public static final String MMM_DD_YYYY_HH_MM_A = "MMM.dd.yyyy.hh:mm a";
    public static final String HH_MM = "hh:mm";
    public static final String HH_MM_A = "hh:mm a";
    public static final String EEE = "EEE";
    public static final String EEEE = "EEEE";
    public static final String MMM_DD = "MMM dd";
    public static final String DD_MMM_YYYY = "dd MMM yyyy";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String MMM_DD_YYYY = "MMM/dd/yyyy";
    private static final String TAG = Formatters.class.getSimpleName();
    public static final String HH_MM_SS = "hh:mm:ss";
    /**
     * hh is the 12-hour clock and the trailing a adds the AM/PM marker after a hyphen, so parsing
     * needs that marker to tell morning from afternoon.
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd'T'hh:mm:ss-a";

    /**
     * Locale.US keeps month and day names in English whatever the device language.
     */
    public static String getCurrentDateFormat(long millseconds, String format) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(format, Locale.US);
        return dateFormatGmt.format(new Date(millseconds));
    }

    /**
     * Returns epoch milliseconds, or 0 when parsing fails. It parses with Locale.US and the default
     * time zone.
     */
    private static long getDateFromString(String dateString, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.US);
        Date date;
        long timeStamp = 0;

        try {
            date = format.parse(dateString);

            MyLog.info(TAG, "date = " + date);

            timeStamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    public static String getFormattedCurrentTime() {
        return getCurrentDateFormat(Calendar.getInstance().getTimeInMillis(), YYYY_MM_DD_HH_MM_SS);
    }

    /**
     * Falls back to the current time when parsing fails, then truncates to whole seconds:
     * 1,500,999 ms becomes 1500.
     */
    public static long getUnixTimestampOfFormattedDate(String dateString) {
        long timeStamp = getDateFromString(dateString, YYYY_MM_DD_HH_MM_SS);
        if (timeStamp == 0) {
            timeStamp = Calendar.getInstance().getTimeInMillis();
        }

        return timeStamp / 1000;
    }

    /**
     * Takes seconds and multiplies by 1000 for Calendar; day comes before month, and with no
     * Locale given the AM/PM marker follows the default locale, unlike the Locale.US helpers.
     */
    public static String formatInfoDate(long timeStampInSeconds) {
        String resultDateString;

        if (timeStampInSeconds == 0)
            return "";

        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampInSeconds * 1000);
        resultDateString = formatDate.format(calendar.getTime());

        return resultDateString;
    }

    /**
     * Same steps as formatInfoDate, but month comes first.
     */
    public static String formatMapMarkerDate(long timeStampInSeconds) {
        String resultDateString;

        if (timeStampInSeconds == 0)
            return "";

        SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampInSeconds * 1000);
        resultDateString = formatDate.format(calendar.getTime());

        return resultDateString;
    }

    /**
     * Hours are not wrapped into days: 3725 gives 01h:02m:05s and 90000 gives 25h:00m:00s.
     */
    public static String hourFormatFromSeconds(long numberOfSeconds) {
        String resultHourString;

        if (numberOfSeconds == 0)
            return "";

        final long hours = numberOfSeconds / 3600;
        final long minutes = (numberOfSeconds - hours * 3600) / 60;
        final long seconds = numberOfSeconds - hours * 3600 - minutes * 60;

        resultHourString = twoDigitsFormat(hours)
                + "h:" + twoDigitsFormat(minutes)
                + "m:" + twoDigitsFormat(seconds) + "s";

        return resultHourString;
    }

    public static String timeWindowFormatFromSeconds(Context context, long numberOfSecondsSinceRouteStartDate) {
        String resultHourString;

        if (numberOfSecondsSinceRouteStartDate == 0)
            return "";

        TimeZone current = TimeZone.getDefault();
        // Adds the zone's raw offset in seconds, without daylight saving, before the count is
        // split.
        numberOfSecondsSinceRouteStartDate = numberOfSecondsSinceRouteStartDate + current.getRawOffset() / 1000;
        // With a zero offset, 93780 gives days 1, leaving 7380 seconds, so hours 2 and minutes 3,
        // shown as the day label, 1, 02:03 AM.
        final long days = numberOfSecondsSinceRouteStartDate / (3600 * 24);
        final long hours = (numberOfSecondsSinceRouteStartDate - days * 24 * 3600) / 3600;
        final long minutes = (numberOfSecondsSinceRouteStartDate - days * 24 * 3600 - hours * 3600) / 60;

        String ampm;
        // Hour 12 counts as PM and stays 12, hours 13 to 23 drop by 12, and hour 0 prints as 00
        // AM.
        if (hours < 12)
            ampm = "AM ";
        else
            ampm = "PM";

        long fixedHour = hours;
        if (hours > 12)
            fixedHour -= 12;

        resultHourString = context.getString(R.string.day) + " "
                + days
                + ", " + twoDigitsFormat(fixedHour)
                + ":" + twoDigitsFormat(minutes) + " " + ampm;

        return resultHourString;
    }

    /**
     * Only the exact string "0" is blanked; "0.0", other text and null come back unchanged.
     */
    public static String convertZeroValueToEmptyString(String value) {
        if ("0".equals(value))
            value = "";
        return value;
    }

    /**
     * Pads only values below 10, so 7 becomes 07 and 125 stays 125.
     */
    private static String twoDigitsFormat(long num) {
        String value = String.valueOf(num);
        return ((num < 10) ? "0" + value : value);
    }

    /**
     * Raw offset only, the same shift timeWindowFormatFromSeconds applies, so daylight saving is
     * not included.
     */
    public static int getTimezoneOffsetInMiliseconds() {
        Calendar localCal = new GregorianCalendar();
        TimeZone localZone = localCal.getTimeZone();

        return localZone.getRawOffset();
    }
}
