package com.calridex.XYNetCarPassenger.ncpackage.bean;

/**
 * A charter order's detail (the response of charter.getOrderDetailInfoByOrderId). The screen reads
 * the fields directly.
 */
public class OrderInfo {

    public String orderId;
    public String orderStartAddr;
    public String orderEndAddr;
    public String orderStartTime;
    public String orderEndTime;
    public String createTime;
    public String contactName;
    public String contactMobile;
    public String takeAddr;
    public String takeTime;
    public String chartType;
    public int carNum;
    public int passNum;
    public int orderState;
    public int payState;
    public double totalMoney;
}
