package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;

/**
 * 设备号获取式样
 */
public class GetUUID {
    protected static final String PREFS_FILE = "gank_device_id.xml";
    protected static final String PREFS_DEVICE_ID = "gank_device_id";
    protected static String uuid;
    /**
     * Synchronized and cached in a static field, so every caller in the process gets the same ID;
     * it is also stored in private prefs so it stays the same across launches.
     */
    public synchronized static String getUDID(Context context) {
        if(uuid == null){
            if (uuid == null) {
                final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
                final String id = prefs.getString(PREFS_DEVICE_ID, null );
                if (id != null) {
                    // Use the ids previously computed and stored in the prefs file
                    uuid = id;
                } else {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
                    // Use the Android ID unless it's broken, in which case fallback on deviceId,
                    // unless it's not available, then fallback on a random number which we store
                    // to a prefs file
                    try {
                        // When the Android ID is missing or equals this fixed value, fall back to
                        // the telephony device ID instead.
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            // nameUUIDFromBytes is deterministic, so the same Android ID always
                            // maps to the same UUID.
                            uuid = java.util.UUID.nameUUIDFromBytes(androidId.getBytes("utf8" )).toString();
                        } else {
                            final String deviceId = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
                            // getDeviceId needs the READ_PHONE_STATE permission; a random UUID
                            // stays stable only because it is written to prefs below.
                            uuid = deviceId!=null ? java.util.UUID.nameUUIDFromBytes(deviceId.getBytes("utf8" )).toString() : java.util.UUID.randomUUID().toString();
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    // Write the value out to the prefs file
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid ).commit();
                }
            }
        }
        return uuid;
    }


}
