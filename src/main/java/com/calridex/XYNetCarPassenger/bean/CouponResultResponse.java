/*
 * Holds an error text and a list of coupons, each with eight string values read through getters.
 * Both classes implement Serializable, so a whole reply or a single coupon can be put into an
 * Intent or a Bundle as an extra.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.io.Serializable;
import java.util.List;

/** Coupon-service reply of getCoupon, getCoupon1 and getCoupon2. */
public class CouponResultResponse implements Serializable {

    private String error_msg;
    private List<ResponseBean> couponList;

    public String getError_msg() {
        return error_msg;
    }

    public List<ResponseBean> getCouponList() {
        return couponList;
    }

    public static class ResponseBean implements Serializable {

        private String bar_code;
        /**
         * Amounts are strings, so any sum or comparison has to parse them first, and a missing
         * amount reads as null.
         */
        private String amount;
        private String min_order_amount;
        private String coupon_name;
        private String start_time_str;
        private String end_time_str;
        private String use_range;
        private String coupon_area;

        public String getBar_code() {
            return bar_code;
        }

        public String getAmount() {
            return amount;
        }

        public String getMin_order_amount() {
            return min_order_amount;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getStart_time_str() {
            return start_time_str;
        }

        public String getEnd_time_str() {
            return end_time_str;
        }

        public String getUse_range() {
            return use_range;
        }

        public String getCoupon_area() {
            return coupon_area;
        }
    }
}
