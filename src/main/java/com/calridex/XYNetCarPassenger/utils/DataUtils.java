package com.calridex.XYNetCarPassenger.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the booking time pickers. Server date-times are "yyyy-MM-dd HH:mm:ss" (the
 * seconds may be left out); a line's opening hours are "HH:mm". Unparsable text gives null or 0.
 */
public class DataUtils {

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeString() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** A time in ms as "yyyy-MM-dd". */
    public static String getTimeToString(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    /** The ms of a date-time, 0 when it is not one. */
    public static long getTimeToLong(String time) {
        Date date = getTimeDate(time);
        return date == null ? 0 : date.getTime();
    }

    /** The same as getTimeToLong; used for the chosen start "yyyy-MM-dd H:mm". */
    public static long getTimeStringsToLong(String time) {
        return getTimeToLong(time);
    }

    /** A date-time as a Date, null when it is not one. */
    public static Date getTimeDate(String time) {
        Date date = parse("yyyy-MM-dd HH:mm:ss", time);
        return date != null ? date : parse("yyyy-MM-dd HH:mm", time);
    }

    /**
     * The time of day of a date-time, on the scale of getTimeStringToLong, so the two compare.
     */
    public static long getTimeLong(String time) {
        Date date = getTimeDate(time);
        return date == null ? 0 : getTimeStringToLong(format("HH:mm", date));
    }

    /** A time of day "HH:mm" in ms on a fixed day; 0 when it is not one. */
    public static long getTimeStringToLong(String time) {
        Date date = parse("HH:mm", time);
        return date == null ? 0 : date.getTime();
    }

    /** Now. */
    public static Date getTiemDate() {
        return new Date();
    }

    /** Month 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    /** Hour 0 to 23. */
    public static int getHour(Date date) {
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return field(date, Calendar.MINUTE);
    }

    /** Today, "yyyy-MM-dd". */
    public static String getCurrentYMD() {
        return dayFromToday("yyyy-MM-dd", 0);
    }

    /** Tomorrow, "yyyy-MM-dd". */
    public static String getSecondYMD() {
        return dayFromToday("yyyy-MM-dd", 1);
    }

    /** The day after tomorrow, "yyyy-MM-dd". */
    public static String getThirdYMD() {
        return dayFromToday("yyyy-MM-dd", 2);
    }

    /** Today, "MM月dd日". */
    public static String getCurrentMD() {
        return dayFromToday("MM月dd日", 0);
    }

    /** Tomorrow, "MM月dd日". */
    public static String getSecondMD() {
        return dayFromToday("MM月dd日", 1);
    }

    /** The day after tomorrow, "MM月dd日". */
    public static String getThirdMD() {
        return dayFromToday("MM月dd日", 2);
    }

    private static String dayFromToday(String pattern, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return format(pattern, calendar.getTime());
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
