package com.calridex.XYNetCarPassenger.controller.moneypackage.pay;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Client-side RSA signing of an Alipay order text (sign_type "RSA": SHA1withRSA).
 */
public class SignUtils {

    /**
     * Signs content (UTF-8) with privateKey, a Base64 PKCS#8 RSA key, and returns the signature in
     * Base64; null when the key is unusable.
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(Charset.forName("UTF-8")));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
