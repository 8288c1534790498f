/*
 * Holds a reply with a code, a message and one ResponseBean describing a payment. The payment's
 * amounts are doubles, its method is an int and its time and ids are text. Everything is moved in
 * and out through plain accessors, and nothing is validated or derived.
 */
package com.calridex.XYNetCarPassenger.bean;

public class MoneyPackExpenseBean {

    /**
     * A single payment object, not a list; null until setResponse is called.
     */
    private ResponseBean response;
    private String code;
    private String msg;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Payment details; none of the fields are related by code, so, for example, payNum is not
     * computed from deductibleMoney or rebateMoney and must be set on its own.
     */
    public static class ResponseBean {

        /**
         * The amounts are doubles that default to 0.0 when unset, so a missing amount reads the
         * same as a zero amount.
         */
        private double payNum;
        private double deductibleMoney;
        private double rebateMoney;
        private String payCasherId;
        private String recvCasherId;
        private int payMethod;
        /**
         * cashTime here is text, while ListBean and MoneyListInfo store it as a long; parse it
         * before comparing it with those values.
         */
        private String cashTime;
        private String transNum;

        public double getPayNum() {
            return payNum;
        }

        public void setPayNum(double payNum) {
            this.payNum = payNum;
        }

        public double getDeductibleMoney() {
            return deductibleMoney;
        }

        public void setDeductibleMoney(double deductibleMoney) {
            this.deductibleMoney = deductibleMoney;
        }

        public double getRebateMoney() {
            return rebateMoney;
        }

        public void setRebateMoney(double rebateMoney) {
            this.rebateMoney = rebateMoney;
        }

        public String getPayCasherId() {
            return payCasherId;
        }

        public void setPayCasherId(String payCasherId) {
            this.payCasherId = payCasherId;
        }

        public String getRecvCasherId() {
            return recvCasherId;
        }

        public void setRecvCasherId(String recvCasherId) {
            this.recvCasherId = recvCasherId;
        }

        public int getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(int payMethod) {
            this.payMethod = payMethod;
        }

        public String getCashTime() {
            return cashTime;
        }

        public void setCashTime(String cashTime) {
            this.cashTime = cashTime;
        }

        public String getTransNum() {
            return transNum;
        }

        public void setTransNum(String transNum) {
            this.transNum = transNum;
        }
    }
}
