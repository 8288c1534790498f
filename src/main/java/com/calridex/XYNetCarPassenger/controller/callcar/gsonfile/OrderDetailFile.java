/*
 * Models one fare-detail reply: a result code and message at the top level, and a nested Response
 * holding the single charge items from start price through total. Most amounts stay as strings, so
 * any caller doing arithmetic must parse them first, while the two deduction amounts are primitive
 * doubles.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/*
城际行程明细状态和费用信息
 */

public class OrderDetailFile {

    /**
     * code : 0
     * msg : 请求数据成功
     * response : {"costStatus":"0","startPrice":"38.0","mileagePirce":"13.9","farAwayMoney":"0.0","serviceMoney":"0.0","timeDurationPrice":"0","waitPrice":"0","mileage":"0","payState":"0","totalMoney":"0","card_money":"0.0"}
     */

    private String code;
    private String msg;
    /**
     * Stays null until set, and getResponse returns it unchanged, so callers must check for null
     * before reading any charge.
     */
    private Response response;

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
     * Non-static inner class, so creating one with new needs an enclosing OrderDetailFile
     * instance. The charge strings carry decimal text such as "38.0" in the sample, so each must
     * be parsed before it can be summed.
     */
    public class Response {
        /**
         * costStatus : 0
         * startPrice : 38.0
         * mileagePirce : 13.9
         * farAwayMoney : 0.0
         * serviceMoney : 0.0
         * timeDurationPrice : 0
         * waitPrice : 0
         * mileage : 0
         * payState : 0
         * totalMoney : 0
         * card_money : 0.0
         */

        //起步价
        private String startPrice;
        //路费
        private String mileagePirce;
        //远程服务费
        private String farAwayMoney;
        //夜间服务费
        private String serviceMoney;
        //里程金额
        private String timeDurationPrice;
        //预估费用
        private String feeMoney;
        private String intervalMoney;
        //虚拟渠道金额
        private double virtualCasherMoney;
        /**
         * Total kept as text. The sample shows "0" with no decimal part, so parsing must accept
         * whole-number forms as well as forms like "38.0".
         */
        private String totalMoney;
        //虚拟积分渠道抵扣金额
        private double decoCount;

        public String getStartPrice() {
            return startPrice;
        }

        public void setStartPrice(String startPrice) {
            this.startPrice = startPrice;
        }

        /**
         * The getter and setter keep the field's spelling, mileagePirce, which matches the key in
         * the sample reply.
         */
        public String getMileagePirce() {
            return mileagePirce;
        }

        public void setMileagePirce(String mileagePirce) {
            this.mileagePirce = mileagePirce;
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

        public String getIntervalMoney() {
            return intervalMoney;
        }

        public void setIntervalMoney(String intervalMoney) {
            this.intervalMoney = intervalMoney;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public void setTotalMoney(String totalMoney) {
            this.totalMoney = totalMoney;
        }

        /**
         * Returns 0.0 when never set because the field is a primitive double, unlike the string
         * charges, which return null.
         */
        public double getVirtualCasherMoney() {
            return virtualCasherMoney;
        }

        public void setVirtualCasherMoney(double virtualCasherMoney) {
            this.virtualCasherMoney = virtualCasherMoney;
        }

        public double getDecoCount() {
            return decoCount;
        }

        public void setDecoCount(double decoCount) {
            this.decoCount = decoCount;
        }
    }
}
