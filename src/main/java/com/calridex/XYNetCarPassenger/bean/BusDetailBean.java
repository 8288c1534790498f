/*
 * Holds the details of a single order: contacts, state codes, price parts, a start, half and end
 * district code, name and address, time strings, and invoice contact data. Each field has a plain
 * getter and setter. The boxed Integer and Double types keep unset fields null rather than 0, and
 * the bean performs no calculation or validation.
 */
package com.calridex.XYNetCarPassenger.bean;

public class BusDetailBean {

    /**
     * orderId and passId are opaque strings; nothing here parses or checks them.
     */
    private String orderId;
    private String passId;
    private String loginMobile;
    private String contactName;
    private String contactMobile;
    /**
     * orderState and payState are Integer, so callers that compare them with == against an int
     * unbox them and throw if they were never set.
     */
    private Integer orderState;
    private Integer payState;
    private Integer chartDays;
    /**
     * totalMoney is stored as given; the bean never adds up the price fields, so it can disagree
     * with their sum.
     */
    private Double totalMoney;
    private Double prepaidPrice;
    private Double waitPrice;
    private Double aheadPrice;
    private String note;
    private String takeAddr;
    /**
     * The accessors keep the invoiceSatus spelling, so renaming the field without renaming
     * getInvoiceSatus and setInvoiceSatus would split the property name.
     */
    private Integer invoiceSatus;

    /**
     * Returns null if waitPrice was never set; unboxing it into a double would throw.
     */
    public Double getWaitPrice() {
        return waitPrice;
    }

    public void setWaitPrice(Double waitPrice) {
        this.waitPrice = waitPrice;
    }


    /**
     * aheadPrice, like the other prices, is a Double with no range check, so negative values are
     * stored unchanged.
     */
    public Double getAheadPrice() {
        return aheadPrice;
    }

    public void setAheadPrice(Double aheadPrice) {
        this.aheadPrice = aheadPrice;
    }


    /**
     * Reads emptyMilePrice, which is declared below; inside a method, field order does not matter.
     */
    public Double getEmptyMilePrice() {
        return emptyMilePrice;
    }

    public void setEmptyMilePrice(Double emptyMilePrice) {
        this.emptyMilePrice = emptyMilePrice;
    }

    /**
     * emptyMilePrice, waitPrice and aheadPrice sit apart from the other price fields but behave
     * the same way.
     */
    private Double emptyMilePrice;
    private String transNum;
    /**
     * roungStatus keeps this spelling in its accessors as well.
     */
    private Integer roungStatus;
    private Double orderMile;
    private String carTypeId;
    /**
     * chartType is a String, while chartDays is an Integer; the two are not linked in the code.
     */
    private String chartType;
    /**
     * passNum and carNum are counts held as Integer; zero and negative values are accepted.
     */
    private Integer passNum;
    private Integer carNum;
    /**
     * Each stop has a code, a name and an address (start, half, end), and each is set separately;
     * nothing keeps the three consistent.
     */
    private String startDistrictCode;
    private String startDistrictName;
    private String orderStartAddr;
    private String halfDistrictCode;
    private String halfDistrictName;
    private String orderHalfAddr;
    private String endDistrictCode;
    private String endDistrictName;
    private String orderEndAddr;
    /**
     * Every time value is a plain String with no format enforced; callers that parse them must
     * agree on a format themselves.
     */
    private String orderStartTime;
    private String takeTime;
    private String orderEndTime;
    private String createTime;
    private String payTime;
    /**
     * milePrice, highwayPrice, bridgePrice and servicePrice are separate parts; none is derived
     * from another.
     */
    private Double milePrice;
    private Double highwayPrice;
    private Double bridgePrice;
    private Double servicePrice;
    private String passNote;
    /**
     * waitStatus is an Integer, while waitTime is a String; they are set independently.
     */
    private Integer waitStatus;
    private String waitTime;
    /**
     * The invoice contact fields are separate from contactName and contactMobile and may hold
     * different values.
     */
    private String invoiceContactName;
    private String invoiceContactMobile;
    private String invoiceAddr;

    public Integer getInvoiceSatus() {
        return invoiceSatus;
    }

    public void setInvoiceSatus(Integer invoiceSatus) {
        this.invoiceSatus = invoiceSatus;
    }

    /**
     * A missing value returns null rather than an empty string.
     */
    public String getInvoiceContactName() {
        return invoiceContactName;
    }

    public void setInvoiceContactName(String invoiceContactName) {
        this.invoiceContactName = invoiceContactName;
    }

    public String getInvoiceContactMobile() {
        return invoiceContactMobile;
    }

    public void setInvoiceContactMobile(String invoiceContactMobile) {
        this.invoiceContactMobile = invoiceContactMobile;
    }

    public String getInvoiceAddr() {
        return invoiceAddr;
    }

    public void setInvoiceAddr(String invoiceAddr) {
        this.invoiceAddr = invoiceAddr;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public Integer getWaitStatus() {
        return waitStatus;
    }

    public void setWaitStatus(Integer waitStatus) {
        this.waitStatus = waitStatus;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Returns the boxed value, so an unset status comes back as null.
     */
    public Integer getRoungStatus() {
        return roungStatus;
    }

    public void setRoungStatus(Integer roungStatus) {
        this.roungStatus = roungStatus;
    }

    public Double getOrderMile() {
        return orderMile;
    }

    public void setOrderMile(Double orderMile) {
        this.orderMile = orderMile;
    }

    /**
     * chartDays is an Integer, whereas BusListBean holds the same name as a String.
     */
    public Integer getChartDays() {
        return chartDays;
    }

    public void setChartDays(Integer chartDays) {
        this.chartDays = chartDays;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    /**
     * Returns the Integer reference; Integer is immutable, so callers cannot change the stored
     * state through it.
     */
    public Integer getOrderState() {
        return orderState;
    }

    public void setOrderState(Integer orderState) {
        this.orderState = orderState;
    }

    public String getTakeAddr() {
        return takeAddr;
    }

    public void setTakeAddr(String takeAddr) {
        this.takeAddr = takeAddr;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public Integer getPassNum() {
        return passNum;
    }

    public void setPassNum(Integer passNum) {
        this.passNum = passNum;
    }

    public Integer getCarNum() {
        return carNum;
    }

    public void setCarNum(Integer carNum) {
        this.carNum = carNum;
    }

    public String getStartDistrictCode() {
        return startDistrictCode;
    }

    /**
     * Setting a start code does not update startDistrictName or orderStartAddr.
     */
    public void setStartDistrictCode(String startDistrictCode) {
        this.startDistrictCode = startDistrictCode;
    }

    public String getStartDistrictName() {
        return startDistrictName;
    }

    public void setStartDistrictName(String startDistrictName) {
        this.startDistrictName = startDistrictName;
    }

    public String getOrderStartAddr() {
        return orderStartAddr;
    }

    public void setOrderStartAddr(String orderStartAddr) {
        this.orderStartAddr = orderStartAddr;
    }

    public String getHalfDistrictCode() {
        return halfDistrictCode;
    }

    /**
     * The half-way stop fields may all stay null when an order has no half-way stop set.
     */
    public void setHalfDistrictCode(String halfDistrictCode) {
        this.halfDistrictCode = halfDistrictCode;
    }

    public String getHalfDistrictName() {
        return halfDistrictName;
    }

    public void setHalfDistrictName(String halfDistrictName) {
        this.halfDistrictName = halfDistrictName;
    }

    public String getOrderHalfAddr() {
        return orderHalfAddr;
    }

    public void setOrderHalfAddr(String orderHalfAddr) {
        this.orderHalfAddr = orderHalfAddr;
    }

    public String getEndDistrictCode() {
        return endDistrictCode;
    }

    public void setEndDistrictCode(String endDistrictCode) {
        this.endDistrictCode = endDistrictCode;
    }

    public String getEndDistrictName() {
        return endDistrictName;
    }

    public void setEndDistrictName(String endDistrictName) {
        this.endDistrictName = endDistrictName;
    }

    public String getOrderEndAddr() {
        return orderEndAddr;
    }

    public void setOrderEndAddr(String orderEndAddr) {
        this.orderEndAddr = orderEndAddr;
    }

    public Double getMilePrice() {
        return milePrice;
    }

    public void setMilePrice(Double milePrice) {
        this.milePrice = milePrice;
    }

    public Double getHighwayPrice() {
        return highwayPrice;
    }

    public void setHighwayPrice(Double highwayPrice) {
        this.highwayPrice = highwayPrice;
    }

    public Double getBridgePrice() {
        return bridgePrice;
    }

    public void setBridgePrice(Double bridgePrice) {
        this.bridgePrice = bridgePrice;
    }

    public Double getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(Double servicePrice) {
        this.servicePrice = servicePrice;
    }

    /**
     * Returns null when unset, not 0.
     */
    public Double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(Double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTransNum() {
        return transNum;
    }

    public void setTransNum(String transNum) {
        this.transNum = transNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * passNote and note are two separate fields with their own accessors.
     */
    public String getPassNote() {
        return passNote;
    }

    public void setPassNote(String passNote) {
        this.passNote = passNote;
    }

    public String getNote() {
        return note;
    }


    public void setNote(String note) {
        this.note = note;
    }
    /**
     * prepaidPrice is kept apart from totalMoney; no balance is computed here.
     */
    public Double getPrepaidPrice() {
        return prepaidPrice;
    }

    public void setPrepaidPrice(Double prepaidPrice) {
        this.prepaidPrice = prepaidPrice;
    }


}
