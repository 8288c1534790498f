/*
 * Holds just the code string; it reads as null if never set.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.showPassInfo. */
public class LoginSuccessBean {

    private String code;

    public String getCode() {
        return code;
    }
}
