package com.calridex.XYNetCarPassenger.bean;

/** The code and msg of many replies (payments, logout, e-mail, uploads, trip info). */
public class CodeData {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
