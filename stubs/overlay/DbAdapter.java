// Small working replacement for the overlay.* helpers of the AMap route/track demo code.
package overlay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the AMap track-demo database adapter: keeps recorded trips in
 * SQLite, one row per createrecord, found by order id. Points are stored as the caller writes
 * them: "lat,lng,provider,time,speed,bearing", a path joined with ";".
 */
public class DbAdapter {
    private static final String TABLE = "record";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DbAdapter(Context context) {
        helper = new SQLiteOpenHelper(context, "pathrecord.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, distance TEXT,"
                        + " duration TEXT, averagespeed TEXT, pathline TEXT, startpoint TEXT, endpoint TEXT,"
                        + " date TEXT, orderid TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void createrecord(String distance, String duration, String average, String pathline,
                             String startpoint, String endpoint, String date, String orderId) {
        ContentValues values = new ContentValues();
        values.put("distance", distance);
        values.put("duration", duration);
        values.put("averagespeed", average);
        values.put("pathline", pathline);
        values.put("startpoint", startpoint);
        values.put("endpoint", endpoint);
        values.put("date", date);
        values.put("orderid", orderId);
        db.insert(TABLE, null, values);
    }

    public void updateRecord(String distance, String duration, String average, String pathline,
                             String endpoint, String orderId) {
        ContentValues values = new ContentValues();
        values.put("distance", distance);
        values.put("duration", duration);
        values.put("averagespeed", average);
        values.put("pathline", pathline);
        values.put("endpoint", endpoint);
        db.update(TABLE, values, "orderid = ?", new String[]{orderId});
    }

    /** The first record for the order, or null when there is none. */
    public PathRecord queryRecordByOrderId(String orderId) {
        Cursor cursor = db.query(TABLE, null, "orderid = ?", new String[]{orderId}, null, null, "id");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PathRecord record = new PathRecord();
            record.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("distance")));
            record.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
            record.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            record.setPathline(parseLocations(cursor.getString(cursor.getColumnIndexOrThrow("pathline"))));
            record.setStartpoint(parseLocation(cursor.getString(cursor.getColumnIndexOrThrow("startpoint"))));
            record.setEndpoint(parseLocation(cursor.getString(cursor.getColumnIndexOrThrow("endpoint"))));
            return record;
        } finally {
            cursor.close();
        }
    }

    private static List<AMapLocation> parseLocations(String text) {
        List<AMapLocation> locations = new ArrayList<AMapLocation>();
        if (text != null) {
            for (String part : text.split(";")) {
                AMapLocation location = parseLocation(part);
                if (location != null) {
                    locations.add(location);
                }
            }
        }
        return locations;
    }

    private static AMapLocation parseLocation(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] f = text.split(",");
        AMapLocation location = new AMapLocation(f[2]);
        location.setLatitude(Double.parseDouble(f[0]));
        location.setLongitude(Double.parseDouble(f[1]));
        location.setTime(Long.parseLong(f[3]));
        location.setSpeed(Float.parseFloat(f[4]));
        location.setBearing(Float.parseFloat(f[5]));
        return location;
    }
}
