/*
 * Models the ride-hailing trip-detail reply in three levels: code and message, then a ResponseBean
 * with tripMile and waitTime, then a PriceBeanBean of charges. Both nested classes are static, so
 * each can be created on its own. Every charge is a string, and the price part adds couponAmt but
 * has no transferPrice, discountMinusMoney, carpoolPrice or minMoney field.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

/**
 * 网约车行程明细状态和费用信息
 */

public class OrderDetailFile2 {

    /**
     * Null until set, so reading getResponse().getPriceBean() throws NullPointerException when it
     * is absent; priceBean can be null in the same way.
     */
    private ResponseBean response;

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

    public static class ResponseBean {

        private PriceBeanBean priceBean;
        /**
         * tripMile and waitTime are ints, so absent values read 0 and fractional values cannot be
         * held.
         */
        private int tripMile;
        private int waitTime;

        public PriceBeanBean getPriceBean() {
            return priceBean;
        }

        public void setPriceBean(PriceBeanBean priceBean) {
            this.priceBean = priceBean;
        }

        public int getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public int getTripMile() {
            return tripMile;
        }

        public void setTripMile(int tripMile) {
            this.tripMile = tripMile;
        }

        public static class PriceBeanBean {
            /**
             * Coupon amount as text. It is the one price field here that the other trip-detail
             * model lacks, and like the rest it is null when unset.
             */
            private String couponAmt;
            private String totalMoney;
            private String startPrice;
            private String mileagePrice;
            private String farAwayMoney;
            private String timeDurationPrice;
            private String feeMoney;
            private String serviceMoney;
            private String waitMoney;

            public String getStartPrice() {
                return startPrice;
            }

            public void setStartPrice(String startPrice) {
                this.startPrice = startPrice;
            }

            public String getMileagePrice() {
                return mileagePrice;
            }

            public void setMileagePrice(String mileagePrice) {
                this.mileagePrice = mileagePrice;
            }

            public String getFarAwayMoney() {
                return farAwayMoney;
            }

            public void setFarAwayMoney(String farAwayMoney) {
                this.farAwayMoney = farAwayMoney;
            }

            public String getServiceMoney() {
                return serviceMoney;
            }

            public void setServiceMoney(String serviceMoney) {
                this.serviceMoney = serviceMoney;
            }

            public String getWaitMoney() {
                return waitMoney;
            }

            public void setWaitMoney(String waitMoney) {
                this.waitMoney = waitMoney;
            }

            public String getTimeDurationPrice() {
                return timeDurationPrice;
            }

            public void setTimeDurationPrice(String timeDurationPrice) {
                this.timeDurationPrice = timeDurationPrice;
            }

            public String getFeeMoney() {
                return feeMoney;
            }

            public void setFeeMoney(String feeMoney) {
                this.feeMoney = feeMoney;
            }

            /**
             * totalMoney is stored beside couponAmt, and nothing in this class subtracts one from
             * the other or sums the parts.
             */
            public String getTotalMoney() {
                return totalMoney;
            }

            public void setTotalMoney(String totalMoney) {
                this.totalMoney = totalMoney;
            }

            public String getCouponAmt() {
                return couponAmt;
            }

            public void setCouponAmt(String couponAmt) {
                this.couponAmt = couponAmt;
            }

        }
    }
}
