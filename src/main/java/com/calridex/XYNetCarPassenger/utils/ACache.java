/*
 * Caches values as files under one directory, and get hands out one shared instance per directory
 * path. Each key maps to one file, so writing a key replaces its earlier value whatever the type.
 * The object form writes an expiry time ahead of the serialized value.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache in the app's cache directory (folder "ACache"), one file per key. Strings
 * are kept as UTF-8 text; objects are serialized behind their expiry time (System time in ms).
 */
public class ACache {

    /**
     * Keyed by absolute path; get is synchronized so two threads can't create two instances for
     * one folder.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder up front so later file streams find their parent; an existing folder
        // is left as it is.
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        try {
            // Opening the stream truncates any earlier file for this key.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(value.getBytes(UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string put under key, or null when there is none.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // Sized from the file length, then read in a loop because one read may return
                // fewer bytes; n < 0 ends it early, and only the bytes read are decoded.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(data, 0, read, UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps value for saveTime seconds.
     */
    public void put(String key, Serializable value, int saveTime) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                // Expiry in ms: saveTime 60 gives now + 60000. Multiplying by 1000L makes the
                // product a long, so large saveTime values don't wrap as int math would.
                out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file(String key) {
        // The file name is the decimal String.hashCode of the key, so the same key always reaches
        // the same file; a null key throws NullPointerException.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
