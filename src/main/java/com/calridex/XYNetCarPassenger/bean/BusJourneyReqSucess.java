/*
 * Holds a reply with a code, a message and a BusJourSuccessInfo response, through accessors and
 * two constructors.
 */
package com.calridex.XYNetCarPassenger.bean;

public class BusJourneyReqSucess {
    private String code;
    private String msg;
    private BusJourSuccessInfo response;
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
    public BusJourSuccessInfo getResponse() {
        return response;
    }
    public void setResponse(BusJourSuccessInfo response) {
        this.response = response;
    }
    @Override
    public String toString() {
        // The label printed is "JourneyReqSucess", not the class name; a null response prints as
        // "null".
        return "JourneyReqSucess [code=" + code + ", msg=" + msg
                + ", response=" + response + "]";
    }
    /**
     * Leaves code, msg and response null.
     */
    public BusJourneyReqSucess() {
        super();
    }
    /**
     * Stores the given references as they are, nulls included.
     */
    public BusJourneyReqSucess(String code, String msg,
                               BusJourSuccessInfo response) {
        super();
        this.code = code;
        this.msg = msg;
        this.response = response;
    }

}
