/*
 * Holds a payment-failure reply: a top-level code and message, an echo of the request that failed
 * with its id, and a list of finer-grained sub-errors. The outer class and its two static nested
 * classes are plain holders with no logic. Each getter returns exactly the reference its setter
 * stored, so nothing is defaulted, parsed or copied. Each field stays null until it is set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

public class PayFailureInfo {

    private String code;
    private String msg;
    private RequestEntity request;
    /**
     * Field names keep their underscores, and any binding that matches by field name looks for
     * these exact names, so renaming one changes which key fills it.
     */
    private String request_id;
    /**
     * Stored by reference, so a caller that changes the list it passed in or got back changes this
     * object too; it is null until setSub_errors is called, so check it before iterating.
     */
    private List<SubErrorsEntity> sub_errors;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest(RequestEntity request) {
        this.request = request;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSub_errors(List<SubErrorsEntity> sub_errors) {
        this.sub_errors = sub_errors;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public RequestEntity getRequest() {
        return request;
    }

    public String getRequest_id() {
        return request_id;
    }

    public List<SubErrorsEntity> getSub_errors() {
        return sub_errors;
    }

    /**
     * Static nested, so instances can be created without an enclosing PayFailureInfo.
     */
    public static class RequestEntity {

        private String appKey;
        private String method;
        private String orderId;
        private String payCasherId;
        private String payCasherName;
        /**
         * Kept as text like every field here, so callers must parse the amount and handle a null
         * or non-numeric value themselves.
         */
        private String payMoneyCount;
        private String recvCasherId;
        private String recvCasherName;
        private String v;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPayCasherId(String payCasherId) {
            this.payCasherId = payCasherId;
        }

        public void setPayCasherName(String payCasherName) {
            this.payCasherName = payCasherName;
        }

        public void setPayMoneyCount(String payMoneyCount) {
            this.payMoneyCount = payMoneyCount;
        }

        public void setRecvCasherId(String recvCasherId) {
            this.recvCasherId = recvCasherId;
        }

        public void setRecvCasherName(String recvCasherName) {
            this.recvCasherName = recvCasherName;
        }

        public void setV(String v) {
            this.v = v;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getMethod() {
            return method;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPayCasherId() {
            return payCasherId;
        }

        public String getPayCasherName() {
            return payCasherName;
        }

        public String getPayMoneyCount() {
            return payMoneyCount;
        }

        public String getRecvCasherId() {
            return recvCasherId;
        }

        public String getRecvCasherName() {
            return recvCasherName;
        }

        public String getV() {
            return v;
        }
    }

    /**
     * Static nested like RequestEntity; the outer list holds one of these for each code and
     * message pair.
     */
    public static class SubErrorsEntity {

        private String code;
        private String message;

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
