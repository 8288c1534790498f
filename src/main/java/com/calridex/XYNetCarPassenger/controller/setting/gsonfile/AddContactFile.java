/*
 * Holds the reply's code and msg, read through getters; no code here sets them.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

/** Reply of passager.addContacts, passager.delContacts. */
public class AddContactFile {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
