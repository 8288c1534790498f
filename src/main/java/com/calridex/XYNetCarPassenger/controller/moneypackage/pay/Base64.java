package com.calridex.XYNetCarPassenger.controller.moneypackage.pay;

/**
 * Base64 of the Alipay key and signature texts (standard alphabet, with padding).
 */
public final class Base64 {

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
