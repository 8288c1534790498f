/*
 * Holds the fields the server returns for starting a WeChat Pay payment; all are read through
 * getters, and only packag can be changed after parsing.
 */
package com.calridex.XYNetCarPassenger.ncpackage.bean;

/** Reply of cash.wxPay. */
public class WXinfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String outTradeNo;
    /**
     * package is a reserved word in Java, so the field cannot take that name; parsing by field
     * name fills it only from a key named packag.
     */
    private String packag;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPackag() {
        return packag;
    }

    public void setPackag(String packag) {
        this.packag = packag;
    }
}
