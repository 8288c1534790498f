/*
 * Parsed reply whose response is one plain string, not a nested object.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of cash.getPrivateKey. */
public class payData {

    private String response;

    public String getResponse() {
        return response;
    }
}
