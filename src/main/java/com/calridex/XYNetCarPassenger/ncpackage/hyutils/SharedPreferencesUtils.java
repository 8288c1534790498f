/*
 * Wraps one private preferences file: the instance form binds the file once in the constructor,
 * while the static helpers look it up on each call, and both reach the same data.
 */
package com.calridex.XYNetCarPassenger.ncpackage.hyutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the preferences file "share_data": the first-run "key" of the start screens and
 * the login token.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private final SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        // commit writes to disk before returning, on the calling thread.
        preferences.edit().putString("token", token).commit();
    }

    /**
     * Returns defValue when key was never saved.
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
