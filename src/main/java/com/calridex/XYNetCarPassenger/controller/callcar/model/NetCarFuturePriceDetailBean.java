/*
 * Models an estimated-fare reply: a code, a message, and a ResponseBean that breaks the estimate
 * into parts such as start price, mileage, long-distance, service and time charges, plus a
 * discount amount and rate. Every amount is a boxed Double, so a key missing from the reply leaves
 * null rather than 0.0, and unboxing that null into a double throws NullPointerException.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

public class NetCarFuturePriceDetailBean {

    /**
     * response : {"aMoney":0.0,"bMoney":0.0,"startPrice":12,"mileagePrice":5.1,"farAwayMoney":48.3,"serviceMoney":5,"feeMoney":1,"timeDurationPrice":16.6,"carpoolPrice":0,"discountMoney":0.42,"discountRate":0.97}
     * code : 0
     * msg : 请求成功
     */

    private ResponseBean response;
    /**
     * The result code is a String ("0" in the sample), so compare it with equals rather than
     * numerically or with ==.
     */
    private String code;
    private String msg;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, so it can be created on its own without an outer instance, unlike the
     * inner Response classes of the order-detail models.
     */
    public static class ResponseBean {
        /**
         * aMoney : 0.0
         * bMoney : 0.0
         * startPrice : 12.0
         * mileagePrice : 5.1
         * farAwayMoney : 48.3
         * serviceMoney : 5.0
         * feeMoney : 1.0
         * timeDurationPrice : 16.6
         * carpoolPrice : 0.0
         * discountMoney : 0.42
         * discountRate : 0.97
         */

        private Double aMoney;
        private Double bMoney;
        private Double startPrice;
        private Double mileagePrice;
        private Double farAwayMoney;
        private Double serviceMoney;
        private Double feeMoney;
        private Double timeDurationPrice;
        private Double carpoolPrice;
        private Double discountMoney;
        private Double discountRate;

        /**
         * The accessor names getaMoney and setaMoney keep the lowercase a of the field name
         * aMoney; setbMoney and getbMoney follow the same pattern for bMoney.
         */
        public Double getaMoney() {
            return aMoney;
        }

        public void setaMoney(Double aMoney) {
            this.aMoney = aMoney;
        }

        public Double getbMoney() {
            return bMoney;
        }

        public void setbMoney(Double bMoney) {
            this.bMoney = bMoney;
        }

        public Double getStartPrice() {
            return startPrice;
        }

        public void setStartPrice(Double startPrice) {
            this.startPrice = startPrice;
        }

        public Double getMileagePrice() {
            return mileagePrice;
        }

        public void setMileagePrice(Double mileagePrice) {
            this.mileagePrice = mileagePrice;
        }

        public Double getFarAwayMoney() {
            return farAwayMoney;
        }

        public void setFarAwayMoney(Double farAwayMoney) {
            this.farAwayMoney = farAwayMoney;
        }

        public Double getServiceMoney() {
            return serviceMoney;
        }

        public void setServiceMoney(Double serviceMoney) {
            this.serviceMoney = serviceMoney;
        }

        public Double getFeeMoney() {
            return feeMoney;
        }

        public void setFeeMoney(Double feeMoney) {
            this.feeMoney = feeMoney;
        }

        public Double getTimeDurationPrice() {
            return timeDurationPrice;
        }

        public void setTimeDurationPrice(Double timeDurationPrice) {
            this.timeDurationPrice = timeDurationPrice;
        }

        public Double getCarpoolPrice() {
            return carpoolPrice;
        }

        public void setCarpoolPrice(Double carpoolPrice) {
            this.carpoolPrice = carpoolPrice;
        }

        public Double getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(Double discountMoney) {
            this.discountMoney = discountMoney;
        }

        /**
         * The sample shows 0.97 here beside a discountMoney of 0.42. Both come from the reply as
         * given, and nothing here derives one from the other.
         */
        public Double getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(Double discountRate) {
            this.discountRate = discountRate;
        }
    }
}
