/*
 * Holds the coupon-sharing counts, nested under response: how many people were invited and how
 * many completed.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

/** Reply of passenger.getCouponSharingRecords. */
public class GetNumberBean {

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
         * Plain ints, so a count left unset reads 0 rather than null.
         */
        private int invitedNum;
        private int completedNum;

        public int getInvitedNum() {
            return invitedNum;
        }

        public int getCompletedNum() {
            return completedNum;
        }
    }
}
