package com.calridex.XYNetCarPassenger.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures.
 * <p>
 * sign(params, secret) = upper-case hex MD5 (UTF-8) of
 * secret + key1 + value1 + key2 + value2 + ... + secret, with the pairs in ascending key order.
 * The "sign" pair itself is never in the map it is computed over (callers add it afterwards). A
 * server checks a request by rebuilding the same string from the pairs it received without "sign".
 */
public class ApiUtils {

    /** The secret of the one-pay signature; getPaySign takes none from its callers. */
    private static final String PAY_SIGN_SECRET = "PAY_SIGN_SECRET_PLACEHOLDER";

    public static String sign(Map<String, String> params, String secret) {
        StringBuilder builder = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        builder.append(secret);
        return md5Hex(builder.toString());
    }

    /**
     * The same digest as sign, with the pay secret.
     */
    public static String getPaySign(Map<String, String> params) {
        return sign(params, PAY_SIGN_SECRET);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
