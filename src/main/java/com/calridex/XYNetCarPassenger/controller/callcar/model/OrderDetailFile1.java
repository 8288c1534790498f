/*
 * Models the trip-detail reply in three levels: the outer object holds a code, message and
 * Response; Response holds a PriceBeanBean plus integer waitTime and tripMile; PriceBeanBean holds
 * the itemised charges. Both nested classes are non-static inner classes, so creating one with new
 * needs an instance of the class above it. Every charge except transferPrice is kept as a string
 * and must be parsed before arithmetic.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

/*
行程明细状态和费用信息
 */

public class OrderDetailFile1 {
    /**
     * code : 0
     * msg : 请求数据成功
     * response : {"priceBean":{"transferPrice":0,"totalMoney":"0","feeMoney":"0.0","timeDurationPrice":"12.1","waitMoney":"28.0","serviceMoney":"0.0","farAwayMoney":"0.0","startPrice":"11.0","mileagePrice":"0.0","discountMinusMoney":"0.0","carpoolPrice":"0.0","minMoney":"9.0"},"waitTime":51,"tripMile":8}
     */

    private String code;
    private String msg;
    /**
     * Null until set, so reading getResponse().getPriceBean() on a reply without it throws
     * NullPointerException.
     */
    private Response response;

    /**
     * The result code is text ("0" in the sample), so test it with equals rather than ==.
     */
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

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * waitTime and tripMile are ints, so a reply that omits them reads 0, which cannot be told
     * apart from a real zero.
     */
    public class Response {
        /**
         * priceBean : {"transferPrice":0,"totalMoney":"0","feeMoney":"0.0","timeDurationPrice":"12.1","waitMoney":"28.0","serviceMoney":"0.0","farAwayMoney":"0.0","startPrice":"11.0","mileagePrice":"0.0","discountMinusMoney":"0.0","carpoolPrice":"0.0","minMoney":"9.0"}
         * waitTime : 51
         * tripMile : 8
         */

        private PriceBeanBean priceBean;
        private int waitTime;
        private int tripMile;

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

        /**
         * In the sample, startPrice is "11.0", timeDurationPrice "12.1", waitMoney "28.0",
         * minMoney "9.0" and totalMoney "0". The class only stores these values and does no
         * summing or rounding, and it applies no floor from minMoney.
         */
        public class PriceBeanBean {
            /**
             * transferPrice : 0
             * totalMoney : 0
             * feeMoney : 0.0
             * timeDurationPrice : 12.1
             * waitMoney : 28.0
             * serviceMoney : 0.0
             * farAwayMoney : 0.0
             * startPrice : 11.0
             * mileagePrice : 0.0
             * discountMinusMoney : 0.0
             * carpoolPrice : 0.0
             * minMoney : 9.0
             */
            //过路费
            private double transferPrice;
            //优惠金额
            private String discountMinusMoney;
            //总金额
            private String totalMoney;
            //预估费用
            private String feeMoney;
            //里程费
            private String timeDurationPrice;
            //等待费
            private String waitMoney;
            //夜间服务费
            private String serviceMoney;
            //远程服务费
            private String farAwayMoney;
            //起步价
            private String startPrice;
            //公里费
            private String mileagePrice;
            //高速费（暂无）
            private String carpoolPrice;
            //最低消费
            private String minMoney;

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
             * The only primitive double here: it reads 0.0 when absent, while the string charges
             * read null, so every other getter needs a null check but this one does not.
             */
            public double getTransferPrice() {
                return transferPrice;
            }

            public void setTransferPrice(double transferPrice) {
                this.transferPrice = transferPrice;
            }

            /**
             * The minimum charge is text ("9.0" in the sample). Comparing it with totalMoney means
             * parsing both first, because string comparison puts "10.0" before "9.0".
             */
            public String getMinMoney() {
                return minMoney;
            }

            public void setMinMoney(String minMoney) {
                this.minMoney = minMoney;
            }

            /**
             * The sample value "0" has no decimal point, unlike the other charges, so display code
             * must not assume a fixed "x.y" format.
             */
            public String getTotalMoney() {
                return totalMoney;
            }

            public void setTotalMoney(String totalMoney) {
                this.totalMoney = totalMoney;
            }

            public String getCarpoolPrice() {
                return carpoolPrice;
            }

            public void setCarpoolPrice(String carpoolPrice) {
                this.carpoolPrice = carpoolPrice;
            }

            /**
             * The discount amount is text ("0.0" in the sample), and this class does not subtract
             * it from totalMoney.
             */
            public String getDiscountMinusMoney() {
                return discountMinusMoney;
            }

            public void setDiscountMinusMoney(String discountMinusMoney) {
                this.discountMinusMoney = discountMinusMoney;
            }
        }
    }
}
