/*
 * Holds one order as fifteen text fields, each with a plain getter and setter, and can travel
 * through Java serialization because the class implements Serializable. Every field is a String,
 * including the times, counts and amounts. Callers that compare or calculate with these values
 * must parse the text first. Each getter returns null until its setter has been called, and no
 * accessor checks or converts its argument.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.io.Serializable;

/**
 * Serialization works without extra code because every field is a String and String is
 * serializable; adding a field of a type that is not serializable would make writing the object
 * throw NotSerializableException.
 */
public class InterCityOrderBean implements Serializable{

    /**
     * Accessor names copy the upper-case field names exactly (COUNT_PASS gives getCOUNT_PASS and
     * setCOUNT_PASS), so renaming a field means renaming both of its accessors to keep them
     * paired.
     */
    private String COUNT_PASS;
    private String ORDER_TYPE;
    private String ORDER_ID;
    private String GEN_ID;
    private String CREATE_TIME;
    /**
     * The time fields are plain text, so comparing two of them as strings matches time order only
     * when both use the same fixed-width layout; parse them before deciding which is earlier.
     */
    private String ORDER_TIME;
    private String LAST_ARRIVE_TIME;
    private String EARLIST_ARRIVE_TIME;
    private String ORDER_START_ADDRESS;
    private String ORDER_PRESCPT_TYPE;
    private String CASH_STATUS;
    private String ORDER_END_ADDRESS;
    /**
     * PRE_MONEY is text, not a number, so it must be parsed before any arithmetic, and a null from
     * an unset field has to be handled before parsing.
     */
    private String PRE_MONEY;
    private String ORDER_STATUS;
    private String TRIP_STATUS;

    public String getCOUNT_PASS() {
        return COUNT_PASS;
    }

    public void setCOUNT_PASS(String COUNT_PASS) {
        this.COUNT_PASS = COUNT_PASS;
    }

    public String getORDER_TYPE() {
        return ORDER_TYPE;
    }

    public void setORDER_TYPE(String ORDER_TYPE) {
        this.ORDER_TYPE = ORDER_TYPE;
    }

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String ORDER_ID) {
        this.ORDER_ID = ORDER_ID;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getORDER_TIME() {
        return ORDER_TIME;
    }

    public void setORDER_TIME(String ORDER_TIME) {
        this.ORDER_TIME = ORDER_TIME;
    }

    public String getLAST_ARRIVE_TIME() {
        return LAST_ARRIVE_TIME;
    }

    public void setLAST_ARRIVE_TIME(String LAST_ARRIVE_TIME) {
        this.LAST_ARRIVE_TIME = LAST_ARRIVE_TIME;
    }

    public String getEARLIST_ARRIVE_TIME() {
        return EARLIST_ARRIVE_TIME;
    }

    public void setEARLIST_ARRIVE_TIME(String EARLIST_ARRIVE_TIME) {
        this.EARLIST_ARRIVE_TIME = EARLIST_ARRIVE_TIME;
    }

    public String getORDER_START_ADDRESS() {
        return ORDER_START_ADDRESS;
    }

    public void setORDER_START_ADDRESS(String ORDER_START_ADDRESS) {
        this.ORDER_START_ADDRESS = ORDER_START_ADDRESS;
    }

    public String getORDER_PRESCPT_TYPE() {
        return ORDER_PRESCPT_TYPE;
    }

    public void setORDER_PRESCPT_TYPE(String ORDER_PRESCPT_TYPE) {
        this.ORDER_PRESCPT_TYPE = ORDER_PRESCPT_TYPE;
    }

    public String getCASH_STATUS() {
        return CASH_STATUS;
    }

    public void setCASH_STATUS(String CASH_STATUS) {
        this.CASH_STATUS = CASH_STATUS;
    }

    public String getORDER_END_ADDRESS() {
        return ORDER_END_ADDRESS;
    }

    public void setORDER_END_ADDRESS(String ORDER_END_ADDRESS) {
        this.ORDER_END_ADDRESS = ORDER_END_ADDRESS;
    }

    public String getPRE_MONEY() {
        return PRE_MONEY;
    }

    public void setPRE_MONEY(String PRE_MONEY) {
        this.PRE_MONEY = PRE_MONEY;
    }

    public String getORDER_STATUS() {
        return ORDER_STATUS;
    }

    public void setORDER_STATUS(String ORDER_STATUS) {
        this.ORDER_STATUS = ORDER_STATUS;
    }

    public String getTRIP_STATUS() {
        return TRIP_STATUS;
    }

    public void setTRIP_STATUS(String TRIP_STATUS) {
        this.TRIP_STATUS = TRIP_STATUS;
    }

    public String getGEN_ID() {
        return GEN_ID;
    }

    public void setGEN_ID(String GEN_ID) {
        this.GEN_ID = GEN_ID;
    }
}
