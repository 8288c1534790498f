/*
 * Keeps one money record: a long time, two double amounts, an int method code and a text record
 * id. The object is filled either through setters after the empty constructor or through the
 * argument constructor. Numbers default to zero and the id to null when never set.
 */
package com.calridex.XYNetCarPassenger.bean;

public class MoneyListInfo {

    private long cashTime;
    private double countResult;
    private double moneyNum;
    private int cashMethod;
    private String logCashRcrdId;


    public String getLogCashRcrdId() {
        return logCashRcrdId;
    }

    public void setLogCashRcrdId(String logCashRcrdId) {
        this.logCashRcrdId = logCashRcrdId;
    }

    public long getCashTime() {
        return cashTime;
    }

    public void setCashTime(long cashTime) {
        this.cashTime = cashTime;
    }

    public double getCountResult() {
        return countResult;
    }

    public void setCountResult(double countResult) {
        this.countResult = countResult;
    }

    public double getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(double moneyNum) {
        this.moneyNum = moneyNum;
    }

    public int getCashMethod() {
        return cashMethod;
    }

    public void setCashMethod(int cashMethod) {
        this.cashMethod = cashMethod;
    }


    public MoneyListInfo() {

    }


    /**
     * Copies cashTime, countResult, moneyNum, cashMethod and logCashRcrdId from the arguments of
     * the same names; the arguments must come in the declared order, and a long or int given for a
     * double slot widens without a compile error.
     */
    public MoneyListInfo(long cashTime, double countResult, double moneyNum, int cashMethod, String extra, String logCashRcrdId) {
        this.cashTime = cashTime;
        this.countResult = countResult;
        this.moneyNum = moneyNum;
        this.cashMethod = cashMethod;
        this.logCashRcrdId = logCashRcrdId;
    }
}
