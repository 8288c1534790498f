/*
 * Holds a paged complaint-list reply: a code, and a response with totalPage and a list of result
 * entries.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.List;

/** Reply of user.getComplaintList. */
public class ComplaintRecordBean {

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
         * An int, so a missing totalPage reads as 0; result is null rather than empty when absent.
         */
        private int totalPage;
        private List<ResultBean> result;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {

            /**
             * createTime is held as a long number, not a date string, and dealerStatus as an int;
             * both read 0 when missing.
             */
            private long createTime;
            private int dealerStatus;
            private String orderId;
            /**
             * The key name must keep this exact spelling; renaming the field stops the text from
             * being read.
             */
            private String complainCotent;

            public long getCreateTime() {
                return createTime;
            }

            public int getDealerStatus() {
                return dealerStatus;
            }

            public String getOrderId() {
                return orderId;
            }

            public String getComplainCotent() {
                return complainCotent;
            }
        }
    }
}
