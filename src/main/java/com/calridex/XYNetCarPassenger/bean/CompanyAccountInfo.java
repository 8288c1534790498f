/*
 * Holds the code plus a response carrying casherNum; getResponse() is null when never set, so
 * check it before reading casherNum.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of pass.getPlatformCasherNum. */
public class CompanyAccountInfo {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String casherNum;

        public String getCasherNum() {
            return casherNum;
        }
    }
}
