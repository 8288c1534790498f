/*
 * Request parameters that store null values as empty strings; addOneNetPaySecret returns a pay
 * sign for the given map without putting it into the request.
 */
package com.calridex.XYNetCarPassenger.base;

import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class OnePayHttpRequestParams extends RequestParams {

    public void put(String key, String value) {
        if (value == null) {
            value = "";
        }
        super.put(key, value);
    }

    public String addOneNetPaySecret(HashMap<String, String> params) {
        return ApiUtils.getPaySign(params);
    }
}
