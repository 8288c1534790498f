/*
 * Holds four invoice values; a field never set reads as 0, 0.0 or null, so a createTime of 0 is
 * the epoch itself.
 */
package com.calridex.XYNetCarPassenger.bean;

/** One invoice of BillInfoResponse; createTime is epoch milliseconds. */
public class BillResultBean {

    private long createTime;
    private int status;
    private double amount;
    private String imgUrl;

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
