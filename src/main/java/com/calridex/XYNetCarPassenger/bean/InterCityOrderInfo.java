/*
 * Holds the code plus a response with total, totalPage and one page of InterCityOrderBean results.
 * total and totalPage are ints, so missing values read as 0, while getResult returns null when the
 * list was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

public class InterCityOrderInfo {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private int total;
        private int totalPage;
        private List<InterCityOrderBean> result;

        public int getTotal() {
            return total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<InterCityOrderBean> getResult() {
            return result;
        }
    }
}
