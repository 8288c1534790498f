package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/**
 * A push message body as OrderMatchingActivity reads it (optionType "7": msg is the seats taken).
 */
public class StateInfoFile {

    private String optionType;
    private String msg;

    public String getOptionType() {
        return optionType;
    }

    public String getMsg() {
        return msg;
    }
}
