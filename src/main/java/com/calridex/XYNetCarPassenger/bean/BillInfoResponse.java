/*
 * The invoice list is nested as response.result, read through getResponse().getResult(); either
 * step returns null when its field was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of bill.billInvoiceList. */
public class BillInfoResponse {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<BillResultBean> result;

        public List<BillResultBean> getResult() {
            return result;
        }
    }
}
