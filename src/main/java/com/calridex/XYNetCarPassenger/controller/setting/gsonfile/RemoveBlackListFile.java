/*
 * Carries only the reply code; there is no message field.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

/** Reply of passager.relieveBlack. */
public class RemoveBlackListFile {

    private String code;

    public String getCode() {
        return code;
    }
}
