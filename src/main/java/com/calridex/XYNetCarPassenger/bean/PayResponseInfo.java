/*
 * Holds the parsed reply of a payment call: a code, a message, and a nested response that carries
 * the pay request text and the trade number it belongs to.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of cash.alipay. */
public class PayResponseInfo {

    private String code;
    private String msg;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String payRequest;
        private String outTradeNo;

        public String getPayRequest() {
            return payRequest;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }
    }
}
