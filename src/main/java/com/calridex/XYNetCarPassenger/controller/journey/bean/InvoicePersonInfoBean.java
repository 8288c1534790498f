/*
 * Parsed reply with a code and a single object, not a list, holding a title, tax number, bank,
 * address and address-with-phone text. There are only getters, so a response missing from the
 * reply stays null and must be checked before use.
 */
package com.calridex.XYNetCarPassenger.controller.journey.bean;

/** Reply of bill.getBillInvoiceByPassId. */
public class InvoicePersonInfoBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String title;
        private String taxNumber;
        private String bank;
        private String addr;
        private String addressTel;

        public String getTitle() {
            return title;
        }

        public String getTaxNumber() {
            return taxNumber;
        }

        public String getBank() {
            return bank;
        }

        public String getAddr() {
            return addr;
        }

        public String getAddressTel() {
            return addressTel;
        }
    }
}
