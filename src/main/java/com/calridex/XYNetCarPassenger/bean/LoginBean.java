/*
 * Carries only the code string, null when it was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.logon. */
public class LoginBean {

    private String code;

    public String getCode() {
        return code;
    }
}
