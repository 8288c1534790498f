/*
 * Checks HttpRequestParams signing. The sign sent in the form body must equal ApiUtils.sign over
 * the three default pairs plus the ones put. ApiUtils.sign must also give a different value when a
 * single value differs.
 */
package com.calridex.XYNetCarPassenger.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calridex.XYNetCarPassenger.utils.ApiUtils;

import org.apache.http.util.EntityUtils;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Every API request is signed over all its pairs, the three defaults included. */
public class HttpRequestParamsTest {

    /** The sign pair of the form body the request sends. */
    private static String sign(HttpRequestParams params) throws Exception {
        // Reads the encoded body and returns the text after sign=, or null when no such pair is
        // sent.
        for (String pair : EntityUtils.toString(params.getEntity()).split("&")) {
            if (pair.startsWith("sign=")) {
                return pair.substring(5);
            }
        }
        return null;
    }

    @Test
    public void signCoversTheDefaultsAndTheSentPairs() throws Exception {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.verifyToken");
        // A null value is expected to be sent and signed as an empty string, as the map below and
        // the last assertion check.
        params.put("tocken", (String) null);
        params.addSecret();

        Map<String, String> sent = new HashMap<String, String>();
        // appKey, messageFormat and v are the three defaults every request carries, so they are
        // part of the expected signed set.
        sent.put("appKey", "android");
        sent.put("messageFormat", "json");
        sent.put("v", "1.0");
        sent.put("method", "passager.verifyToken");
        sent.put("tocken", "");
        assertEquals(ApiUtils.sign(sent, "SIGN_SECRET_PLACEHOLDER"), sign(params));
        assertTrue(java.util.Arrays.asList(EntityUtils.toString(params.getEntity()).split("&")).contains("tocken="));
    }

    @Test
    public void signChangesWithAnyValue() {
        Map<String, String> a = new HashMap<String, String>();
        a.put("method", "order.placeCarOrder");
        a.put("passId", "1");
        Map<String, String> b = new HashMap<String, String>(a);
        b.put("passId", "2");
        assertNotEquals(ApiUtils.sign(a, "s"), ApiUtils.sign(b, "s"));
        assertEquals(32, ApiUtils.sign(a, "s").length());
    }
}
