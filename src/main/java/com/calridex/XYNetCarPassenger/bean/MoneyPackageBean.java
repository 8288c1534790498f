/*
 * Keeps only the code string, null when it was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of cash.selectAccountInfo. */
public class MoneyPackageBean {

    private String code;

    public String getCode() {
        return code;
    }
}
