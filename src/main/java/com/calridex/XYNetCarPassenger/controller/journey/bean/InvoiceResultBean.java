/*
 * Parsed reply that keeps only a code string.
 */
package com.calridex.XYNetCarPassenger.controller.journey.bean;

/** Reply of bill.applyBillInvoice. */
public class InvoiceResultBean {

    private String code;

    public String getCode() {
        return code;
    }
}
