/*
 * Holds the success flag and the error text, both as strings; a field that was never set reads as
 * null.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.io.Serializable;

/** Coupon-service reply of verificationCoupon and register. */
public class BaseResponse implements Serializable {

    private String success;
    private String error_msg;

    public String getSuccess() {
        return success;
    }

    public String getError_msg() {
        return error_msg;
    }
}
