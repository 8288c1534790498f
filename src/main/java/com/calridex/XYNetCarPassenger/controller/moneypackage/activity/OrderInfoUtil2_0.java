package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The signature part of an Alipay order text.
 */
public class OrderInfoUtil2_0 {

    /**
     * Signs the pairs, sorted by key and joined as "key=value&key=value" with the values not
     * encoded, with rsaKey (see SignUtils), and returns "sign=" plus the URL-encoded signature, to
     * be appended after "&" to the order text.
     */
    public static String getSign(Map<String, String> map, String rsaKey) {
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append("&");
            }
            content.append(key).append("=").append(map.get(key));
        }
        String sign = SignUtils.sign(content.toString(), rsaKey);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=" + sign;
    }
}
