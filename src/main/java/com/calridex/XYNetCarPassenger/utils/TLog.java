package com.calridex.XYNetCarPassenger.utils;

import android.util.Log;

/**
 * Logcat shortcuts under the tag "TLog"; a(tag, msg) logs at info level under the caller's tag.
 */
public class TLog {

    private static final String TAG = "TLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
