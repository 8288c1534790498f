/*
 * The error form: sub_errors, a list whose entries each hold one message; the list is null when
 * never set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Error reply of passager.logon and common.getCodeByPhone. */
public class LoginInvalid {

    private List<SubErrorsBean> sub_errors;

    public List<SubErrorsBean> getSub_errors() {
        return sub_errors;
    }

    public static class SubErrorsBean {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
