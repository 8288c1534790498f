/*
 * Holds a code, a msg and a response; response is read as plain text, not as a nested object.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of charter.examineOrder, user.userSeekHelpInfo. */
public class CallHelpFile {

    private String code;
    private String msg;
    private String response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponse() {
        return response;
    }
}
