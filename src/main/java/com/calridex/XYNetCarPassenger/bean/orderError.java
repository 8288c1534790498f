package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Error reply (code other than "0000") of several list calls. */
public class orderError {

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
