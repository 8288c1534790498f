package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a photo for common.appUpload: JPEG (quality 100), Base64 without line breaks.
 */
public class TranserImageUtils {

    public static String getString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
