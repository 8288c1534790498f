/*
 * Pairs the code with a BusDetailBean response; both getters return null when their field was
 * never set.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of charter.getOrderDetailInfoByOrderId. */
public class BusDetailInfo {

    private String code;
    private BusDetailBean response;

    public String getCode() {
        return code;
    }

    public BusDetailBean getResponse() {
        return response;
    }
}
