package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day labels of the special-line date choice ("MM月dd日", which Util.getArriveTime reads back) and
 * today's date for the coupon lists.
 */
public class DataUtils {

    /** Today, "yyyy-MM-dd", the form of a coupon's start_time_str and end_time_str. */
    public static String getCurrentData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Today, "MM月dd日". */
    public static String getMonthDayofYear() {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date());
    }

    /** "MM月dd日" for a date picker's month (0 to 11) and day. */
    public static String getYearMonth(int month, int dayOfMonth) {
        return String.format(Locale.CHINA, "%02d月%02d日", month + 1, dayOfMonth);
    }
}
