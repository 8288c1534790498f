/*
 * Holds the code plus a response that carries only totalPage. A missing page count reads as 0,
 * since it is an int, while a missing response reads as null.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of order.getPassHistoryTrip (rent.getCmpyInfo reads only code). */
public class MyJourneyBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private int totalPage;

        public int getTotalPage() {
            return totalPage;
        }
    }
}
