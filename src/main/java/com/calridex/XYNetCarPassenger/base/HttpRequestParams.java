/*
 * Collects request parameters and mirrors each put value into a private map, which addSecret signs
 * with ApiUtils.sign and adds as "sign". The no-argument constructor presets appKey, messageFormat
 * and v, so these values are part of every sign.
 */
package com.calridex.XYNetCarPassenger.base;

import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 在http请求的时候，将map放入本实体类
 * 执行addSecret()方法的时候，将map按照规则加密生成sign字段，并put入HttpRequestParams对象
 * 最后将HttpRequestParams对象用于网络请求
 */
public class HttpRequestParams extends RequestParams {
    private HashMap<String, String> map = new HashMap<String, String>();

    public HttpRequestParams() {
        this.put("appKey", "android");
        this.put("messageFormat", "json");
        this.put("v", "1.0");
    }

    /**
     * Ignores format and presets nothing, so a sign built from this instance covers only the
     * values put later.
     */
    public HttpRequestParams(String format) {
    }

    public void put(String key, String value) {
        if (value == null) {
            // Null becomes an empty string, so the request and the signed map always hold the same
            // value.
            value = "";
        }
        super.put(key, value);
        this.map.put(key, value);
    }

    public void addSecret() {
        // The value is put through super, so "sign" never enters the map and a second call signs
        // the same entries again.
        super.put("sign", ApiUtils.sign(this.map, "SIGN_SECRET_PLACEHOLDER"));
    }

    public void addOneNetPaySecret(HashMap<String, String> params) {
        // Signs only the given params, not the map.
        super.put("sign", ApiUtils.getPaySign(params));
    }

    public String toString() {
        return "HttpRequestParams{map=" + this.map + '}';
    }
}
