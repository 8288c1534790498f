/*
 * Only the code is kept, as a string that is null when absent.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of cash.selectUserBill, cash.getPassCashDetails. */
public class MoneyPackBean {

    private String code;

    public String getCode() {
        return code;
    }
}
