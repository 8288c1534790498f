/*
 * The error form: a list of sub_errors, each with one message; the list is null when it was never
 * set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of passager.changeMobileNumber. */
public class ChangeNumberError {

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
