/*
 * Wraps one reply as a text code, a text message and a single JourSuccessInfo payload. The reply
 * can be filled through setters after the no-argument constructor, or all at once through the
 * three-argument constructor.
 */
package com.calridex.XYNetCarPassenger.bean;

public class JourneyReqSucess {

    private String code;
    private String msg;
    private JourSuccessInfo response;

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

    public JourSuccessInfo getResponse() {
        return response;
    }

    public void setResponse(JourSuccessInfo response) {
        this.response = response;
    }

    /**
     * The response part prints through its own toString, and any unset part prints as "null", e.g.
     * "JourneyReqSucess [code=null, msg=null, response=null]".
     */
    @Override
    public String toString() {
        return "JourneyReqSucess [code=" + code + ", msg=" + msg + ", response=" + response + "]";
    }

    public JourneyReqSucess() {
    }

    /**
     * Assigns the three arguments directly, with no null checks.
     */
    public JourneyReqSucess(String code, String msg, JourSuccessInfo response) {
        this.code = code;
        this.msg = msg;
        this.response = response;
    }


}
