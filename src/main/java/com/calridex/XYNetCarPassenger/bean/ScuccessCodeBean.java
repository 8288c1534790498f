/*
 * Parsed reply that carries only a result code string.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of common.getCodeByPhone. */
public class ScuccessCodeBean {

    private String code;

    public String getCode() {
        return code;
    }
}
