/*
 * Holds a fee reply as a code, a message and a nested ResponseBean of cost parts, each with plain
 * accessors. The parts are primitive doubles, so an unset amount reads as 0.0 rather than null.
 */
package com.calridex.XYNetCarPassenger.bean;

public class DetailCostInfo {

    private String code;
    private String msg;

    /**
     * Stays null until it is set, so reading its parts without a check throws.
     */
    private ResponseBean response;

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

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Static, so it can be created without an outer DetailCostInfo; it only stores amounts and
     * never derives totalMoney from the parts.
     */
    public static class ResponseBean {
        private double farAwayMoney;
        private double feeMoney;
        /**
         * mileagePirce keeps this spelling in its getter and setter.
         */
        private double mileagePirce;
        private double serviceMoney;
        private double startPrice;
        private double timeDurationPrice;
        private double extraMoney;
        private double waitMoney;
        /**
         * totalMoney is stored as given; for example, startPrice 10.0 and mileagePirce 5.0 do not
         * make it 15.0 unless it is set to that.
         */
        private double totalMoney;
        /**
         * discountMiunsMoney keeps this spelling in its accessors.
         */
        private double discountMiunsMoney;
        /**
         * couponAmt and discountMiunsMoney are separate fields; the bean does not combine them.
         */
        private double couponAmt;
        /**
         * discountRate has no range check, so any double, including 0 or a negative value, is
         * kept.
         */
        private double discountRate;

        public double getFarAwayMoney() {
            return farAwayMoney;
        }

        public void setFarAwayMoney(double farAwayMoney) {
            this.farAwayMoney = farAwayMoney;
        }

        public double getFeeMoney() {
            return feeMoney;
        }

        public void setFeeMoney(double feeMoney) {
            this.feeMoney = feeMoney;
        }

        public double getMileagePirce() {
            return mileagePirce;
        }

        public void setMileagePirce(double mileagePirce) {
            this.mileagePirce = mileagePirce;
        }

        public double getServiceMoney() {
            return serviceMoney;
        }

        public void setServiceMoney(double serviceMoney) {
            this.serviceMoney = serviceMoney;
        }

        public double getStartPrice() {
            return startPrice;
        }

        public void setStartPrice(double startPrice) {
            this.startPrice = startPrice;
        }

        public double getTimeDurationPrice() {
            return timeDurationPrice;
        }

        public void setTimeDurationPrice(double timeDurationPrice) {
            this.timeDurationPrice = timeDurationPrice;
        }

        public double getExtraMoney() {
            return extraMoney;
        }

        public void setExtraMoney(double extraMoney) {
            this.extraMoney = extraMoney;
        }

        public double getWaitMoney() {
            return waitMoney;
        }

        public void setWaitMoney(double waitMoney) {
            this.waitMoney = waitMoney;
        }

        public double getTotalMoney() {
            return totalMoney;
        }

        public void setTotalMoney(double totalMoney) {
            this.totalMoney = totalMoney;
        }

        public double getDiscountMiunsMoney() {
            return discountMiunsMoney;
        }

        public void setDiscountMiunsMoney(double discountMiunsMoney) {
            this.discountMiunsMoney = discountMiunsMoney;
        }

        public double getCouponAmt() {
            return couponAmt;
        }

        public void setCouponAmt(double couponAmt) {
            this.couponAmt = couponAmt;
        }

        /**
         * An unset rate reads as 0.0, which cannot be told apart from a rate that was set to zero.
         */
        public double getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(double discountRate) {
            this.discountRate = discountRate;
        }
    }
}
