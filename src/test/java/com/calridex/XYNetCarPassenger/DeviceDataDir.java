/*
 * Shadows SQLiteDatabase.openDatabase under Robolectric: a path under /data/data/<package>/ is
 * moved into the application's data folder, then the call goes on to the real method; other paths
 * pass as they are.
 */
package com.calridex.XYNetCarPassenger;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part (robolectric.properties): a device has /data/data/&lt;package&gt;, where LocalDB keeps
 * its records; under Robolectric the app's data folder stands for it.
 */
@Implements(SQLiteDatabase.class)
public class DeviceDataDir {
    @Implementation
    protected static SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags) {
        String device = "/data/data/" + RuntimeEnvironment.getApplication().getPackageName();
        // The trailing slash keeps a folder such as <package>x from matching;
        // /data/data/<package>/databases/a.db becomes <dataDir>/databases/a.db.
        if (path.startsWith(device + "/")) {
            path = RuntimeEnvironment.getApplication().getDataDir() + path.substring(device.length());
        }
        // @Direct runs the real method rather than this shadow, so it does not call itself.
        return reflector(Db.class).openDatabase(path, factory, flags);
    }

    @ForType(SQLiteDatabase.class)
    interface Db {
        @Static
        @Direct
        SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags);
    }
}
