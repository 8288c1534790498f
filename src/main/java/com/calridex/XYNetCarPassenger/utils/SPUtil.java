/*
 * Holds no state, so each call opens the preferences file named fileName afresh; both methods are
 * instance methods, so callers create an SPUtil first.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;

/**
 * Reads and writes one string in a named SharedPreferences file.
 */
public class SPUtil {

    public void put(Context context, String fileName, String key, String value) {
        // commit writes to disk before returning, on the calling thread.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String get(Context context, String fileName, String key, String defValue) {
        // defValue comes back when the key was never put in that file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
