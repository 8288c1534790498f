package com.calridex.XYNetCarPassenger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: money and date formatting, input checks, device facts.
 * <p>
 * Date-times are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" (month, day and hour may lack their
 * leading zero); dates are "yyyy-MM-dd".
 */
public class Util {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Money with at most two decimals, half up, and no trailing zeros: 12.5 gives "12.5", 700.0
     * gives "700".
     */
    public static String getDecimalFormat(double money) {
        DecimalFormat format = new DecimalFormat("0.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(money);
    }

    /**
     * The same form as getDecimalFormat: 100.0 shows as "100", 0 as "0".
     */
    public static String moneyFormat(double money) {
        return getDecimalFormat(money);
    }

    /** The current time, "yyyy-MM-dd HH:mm:ss". */
    public static String nowStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Positive when time1 is later than time2, 0 when equal, negative when earlier. 0 as well
     * when either is not a date-time.
     */
    public static int compareDate(String time1, String time2) {
        Date date1 = parseDateTime(time1);
        Date date2 = parseDateTime(time2);
        if (date1 == null || date2 == null) {
            return 0;
        }
        return date1.compareTo(date2);
    }

    /**
     * Minutes by which orderTime lies beyond nowTime plus 20 minutes: negative means the order
     * time is less than 20 minutes ahead. 0 when either is not a date-time.
     */
    public static int comparePreTime(String orderTime, String nowTime) {
        Date order = parseDateTime(orderTime);
        Date now = parseDateTime(nowTime);
        if (order == null || now == null) {
            return 0;
        }
        return (int) ((order.getTime() - now.getTime()) / 60000L - 20);
    }

    /** The date part of a date-time, "yyyy-MM-dd"; "" when it is not one. */
    public static String getDateToStr(String time) {
        Date date = parseDateTime(time);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Whole days from startDate to endDate ("yyyy-MM-dd"), negative when endDate is earlier.
     * With onlyDate a time part, if any, is dropped first. 0 when either is not a date.
     */
    public static int getDaysDifference(String startDate, String endDate, boolean onlyDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date start = format.parse(onlyDate ? startDate.trim().split(" ")[0] : startDate);
            Date end = format.parse(onlyDate ? endDate.trim().split(" ")[0] : endDate);
            return (int) Math.round((end.getTime() - start.getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "MM月dd日 HH:mm" of a date-time; "" when it is not one. */
    public static String DateStrMonth(String time) {
        Date date = parseDateTime(time);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    /** "星期一" … "星期日" for a date "yyyy-MM-dd"; "" when it is not one. */
    public static String dateToWeek(String date) {
        String day = weekDay(date);
        return day.isEmpty() ? "" : "星期" + day;
    }

    /**
     * "星期一" … "星期日" for a date "yyyy-MM-dd"; "" when it is not one. The time pickers show the
     * three characters after "MM月dd日".
     */
    public static String getWeek(String date) {
        return dateToWeek(date);
    }

    /**
     * The date-time the server takes for a day label and a "HH:mm" slot: monthDay is "MM月dd日"
     * (as DataUtils.getMonthDayofYear gives it), the year is this one, or the next when the month
     * has already passed. Gives "yyyy-MM-dd HH:mm:00".
     */
    public static String getArriveTime(String monthDay, String time) {
        int month = Integer.parseInt(monthDay.substring(0, monthDay.indexOf("月")).trim());
        int day = Integer.parseInt(monthDay.substring(monthDay.indexOf("月") + 1, monthDay.indexOf("日")).trim());
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        if (month < now.get(Calendar.MONTH) + 1) {
            year++;
        }
        return String.format(Locale.CHINA, "%d-%02d-%02d %s:00", year, month, day, time);
    }

    /** The smallest int not below value. */
    public static int ceilInt(double value) {
        return (int) Math.ceil(value);
    }

    /** The bounds holding both points. */
    public static LatLngBounds createBounds(double lat1, double lon1, double lat2, double lon2) {
        return LatLngBounds.builder()
                .include(new LatLng(lat1, lon1))
                .include(new LatLng(lat2, lon2))
                .build();
    }

    /** Dims (alpha below 1) or restores (1) the whole screen behind a popup. */
    public static void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Stores a flag in the "config" preferences. */
    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits. */
    public static boolean isChinaPhoneLegal(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** Two or more Chinese characters, optionally joined by "·". */
    public static boolean isChinaName(String name) {
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$") && name.length() >= 2;
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * False when the text holds an emoji: a character outside the basic plane, a dingbat or
     * miscellaneous symbol (U+2600 to U+27BF), or an emoji variation selector.
     */
    public static boolean isInputChinese(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || codePoint == 0xFE0F) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /** The app's versionName. */
    public static String getVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The device id; "" when the system does not give it (it needs READ_PHONE_STATE, and newer
     * systems refuse it to ordinary apps).
     */
    public static String getPhoneIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The subscriber id; "" when the system does not give it (as getPhoneIMEI). */
    public static String getPhoneIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The Wi-Fi interface's hardware address "AA:BB:…"; "" when there is no wlan0. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02X", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Date parseDateTime(String time) {
        if (time == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String weekDay(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
