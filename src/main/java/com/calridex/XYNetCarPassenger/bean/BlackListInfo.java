/*
 * Carries only the code string, which is null when it was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.addBlack. */
public class BlackListInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
