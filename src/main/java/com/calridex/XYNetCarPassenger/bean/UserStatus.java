/*
 * Parsed reply that carries only a result code string.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.uploadPassInfo. */
public class UserStatus {

    private String code;

    public String getCode() {
        return code;
    }
}
