/*
 * Holds a line price reply: a code, a msg, and a response with price figures, lineId, dispatch
 * details, lineOpenTime, lineCloseTime, lineCarType and servicePhoneNum.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

/** Reply of dedicatedLine.getLinePriceByFromToCode. */
public class GetSpecialLinePriceBean {

    private String code;
    private String msg;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * The money fields price, totalPrice, businessPrice, dispatchFee and carpoolRate are
         * primitive doubles, so a missing key reads as 0.0 and cannot be told apart from a real
         * zero.
         */
        private double price;
        private String lineId;
        private double totalPrice;
        private double businessPrice;
        private double dispatchFee;
        private double carpoolRate;
        private String dispatchFeeComment;
        /**
         * dispatchTime, lineOpenTime and lineCloseTime stay strings and are not parsed into times
         * here.
         */
        private String dispatchTime;
        private String lineOpenTime;
        private String lineCloseTime;
        /**
         * An int, so it reads 0 when absent.
         */
        private int lineCarType;
        private String servicePhoneNum;

        public double getPrice() {
            return price;
        }

        public String getLineId() {
            return lineId;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public double getBusinessPrice() {
            return businessPrice;
        }

        public double getDispatchFee() {
            return dispatchFee;
        }

        public double getCarpoolRate() {
            return carpoolRate;
        }

        public String getDispatchFeeComment() {
            return dispatchFeeComment;
        }

        public String getDispatchTime() {
            return dispatchTime;
        }

        public String getLineOpenTime() {
            return lineOpenTime;
        }

        public String getLineCloseTime() {
            return lineCloseTime;
        }

        public int getLineCarType() {
            return lineCarType;
        }

        public String getServicePhoneNum() {
            return servicePhoneNum;
        }
    }
}
