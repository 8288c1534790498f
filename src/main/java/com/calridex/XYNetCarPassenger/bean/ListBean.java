/*
 * Keeps one cash entry: a long time value, three double amounts and two int method codes, each
 * with a getter and setter. The object is filled either field by field after the empty constructor
 * or all at once through the six-argument constructor. Unset fields read as 0 or 0.0.
 */
package com.calridex.XYNetCarPassenger.bean;

public class ListBean {

    /**
     * cashTime is a long, unlike the String cashTime in MoneyPackExpenseBean.ResponseBean, so
     * values moved between the two classes must be converted.
     */
    private long cashTime;
    private double countResult;
    private int payMethod;
    private double incomeNum;
    private double payNum;
    private int cashMethod;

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

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public double getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(double incomeNum) {
        this.incomeNum = incomeNum;
    }

    public double getPayNum() {
        return payNum;
    }

    public void setPayNum(double payNum) {
        this.payNum = payNum;
    }

    public int getCashMethod() {
        return cashMethod;
    }

    public void setCashMethod(int cashMethod) {
        this.cashMethod = cashMethod;
    }


    public ListBean() {

    }


    /**
     * Argument order is fixed: time, countResult, payMethod, incomeNum, payNum, cashMethod. An int
     * passed where a double is expected widens silently, so a call such as ListBean(t, 5.0, 2, 1,
     * 3.5, 1) that swaps payMethod and incomeNum still compiles.
     */
    public ListBean(long cashTime, double countResult, int payMethod, double incomeNum, double payNum, int cashMethod) {
        this.cashTime = cashTime;
        this.countResult = countResult;
        this.payMethod = payMethod;
        this.incomeNum = incomeNum;
        this.payNum = payNum;
        this.cashMethod = cashMethod;
    }
}
