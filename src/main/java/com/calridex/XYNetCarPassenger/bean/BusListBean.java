/*
 * Holds one row of an order list with eleven fields, all String, including money, day counts and
 * states. Callers must parse numbers themselves. Instances come from the empty constructor plus
 * setters, or from the constructor that takes every field.
 */
package com.calridex.XYNetCarPassenger.bean;

public class BusListBean {
    private String orderId;
    /**
     * orderState and payState are Strings here, but Integer in BusDetailBean, so values from the
     * two beans must be converted before comparing.
     */
    private String orderState;
    private String payState;
    private String orderStartTime;
    /**
     * totalMoney and payMoney are text; nothing here checks that they hold numbers.
     */
    private String totalMoney;
    private String chartDays;
    /**
     * examine, examineStatus and examineMsg are set independently, and no rule links them.
     */
    private String examine;
    private String examineStatus;
    private String examineMsg;
    private String payItem;
    private String payMoney;

    /**
     * Leaves every field null.
     */
    public BusListBean() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getChartDays() {
        return chartDays;
    }

    public void setChartDays(String chartDays) {
        this.chartDays = chartDays;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public String getExamineStatus() {
        return examineStatus;
    }

    public void setExamineStatus(String examineStatus) {
        this.examineStatus = examineStatus;
    }

    public String getExamineMsg() {
        return examineMsg;
    }

    public void setExamineMsg(String examineMsg) {
        this.examineMsg = examineMsg;
    }

    public String getPayItem() {
        return payItem;
    }

    public void setPayItem(String payItem) {
        this.payItem = payItem;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    /**
     * All eleven parameters are Strings, so passing arguments in the wrong order still compiles
     * and silently stores values in the wrong fields.
     */
    public BusListBean(String orderId, String orderState, String payState, String orderStartTime, String totalMoney, String chartDays, String examine, String examineStatus, String examineMsg, String payItem, String payMoney) {
        this.orderId = orderId;
        this.orderState = orderState;
        this.payState = payState;
        this.orderStartTime = orderStartTime;
        this.totalMoney = totalMoney;
        this.chartDays = chartDays;
        this.examine = examine;
        this.examineStatus = examineStatus;
        this.examineMsg = examineMsg;
        this.payItem = payItem;
        this.payMoney = payMoney;
    }
}
