/*
 * Holds the code plus a response with totalPage and one page of BusListBean results.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of charter.getPassCharterOrderInfo. */
public class BusJourneyBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * An int, so a missing page count reads as 0 rather than null.
         */
        private int totalPage;
        private List<BusListBean> result;

        public int getTotalPage() {
            return totalPage;
        }

        public List<BusListBean> getResult() {
            return result;
        }
    }
}
