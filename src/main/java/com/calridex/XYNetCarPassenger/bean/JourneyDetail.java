/*
 * Describes a journey reply as a code, a message and a list of ResponseBean records. Each record
 * carries car, driver, rating and payment values plus a list of CoorListBean points, each a
 * latitude and longitude pair. Data reaches a record only through its setters and leaves through
 * its getters. List getters hand back the stored reference itself, so the caller and this object
 * share the same list. Unset primitive fields read as zero and unset objects read as null, so a
 * zero here can mean either "absent" or "zero".
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/**
 * @description 行程详情
 */
public class JourneyDetail {

    /**
     * code and msg are kept as text, with no parsing or checks, and stay null until set.
     */
    private String code;
    private String msg;

    /**
     * The reply holds a list, not a single record, so readers must allow for null and for an empty
     * list before taking the first element.
     */
    private List<ResponseBean> response;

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

    public List<ResponseBean> getResponse() {
        return response;
    }

    public void setResponse(List<ResponseBean> response) {
        this.response = response;
    }


    /**
     * One journey record; its int and double fields default to 0 and 0.0 when never set, so an
     * unset rating or amount cannot be told apart from a real zero.
     */
    public static class ResponseBean {
        private String brand;
        private String carModel;
        private int carType;
        private String evalContent;
        private String evalLabel;
        private int evalLevel;
        private String imgAvator;
        /**
         * level is a double while evalLevel is an int, so the two ratings hold different ranges of
         * values: evalLevel can only hold whole numbers.
         */
        private double level;
        private String loginMobile;
        private String name;
        private String orderId;
        private String plateColor;
        private String carColor;
        private String plateNum;
        private String tripImg;
        /**
         * The money values are binary doubles, so sums can drift, for example 0.1 + 0.2 gives
         * 0.30000000000000004; round them before showing or comparing.
         */
        private double tripMoney;
        private int flag;
        private String driverId;
        private String casherNum;
        private double virtualCasherMoney;
        private double decoCount;
        private String carBusn;
        private String cityCode;

        /**
         * Ordered points of the journey, kept as given; null until setCoorList is called.
         */
        private List<CoorListBean> coorList;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getCarModel() {
            return carModel;
        }

        public void setCarModel(String carModel) {
            this.carModel = carModel;
        }

        public int getCarType() {
            return carType;
        }

        public void setCarType(int carType) {
            this.carType = carType;
        }

        public String getEvalContent() {
            return evalContent;
        }

        public void setEvalContent(String evalContent) {
            this.evalContent = evalContent;
        }

        public String getEvalLabel() {
            return evalLabel;
        }

        public void setEvalLabel(String evalLabel) {
            this.evalLabel = evalLabel;
        }

        public int getEvalLevel() {
            return evalLevel;
        }

        public void setEvalLevel(int evalLevel) {
            this.evalLevel = evalLevel;
        }

        public String getImgAvator() {
            return imgAvator;
        }

        public void setImgAvator(String imgAvator) {
            this.imgAvator = imgAvator;
        }

        public double getLevel() {
            return level;
        }

        public void setLevel(double level) {
            this.level = level;
        }

        public String getLoginMobile() {
            return loginMobile;
        }

        public void setLoginMobile(String loginMobile) {
            this.loginMobile = loginMobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public void setPlateColor(String plateColor) {
            this.plateColor = plateColor;
        }

        public String getCarColor() {
            return carColor;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public void setPlateNum(String plateNum) {
            this.plateNum = plateNum;
        }

        public String getTripImg() {
            return tripImg;
        }

        public void setTripImg(String tripImg) {
            this.tripImg = tripImg;
        }

        public double getTripMoney() {
            return tripMoney;
        }

        public void setTripMoney(double tripMoney) {
            this.tripMoney = tripMoney;
        }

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

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getDriverId() {
            return driverId;
        }

        public void setDriverId(String driverId) {
            this.driverId = driverId;
        }

        public String getCasherNum() {
            return casherNum;
        }

        public void setCasherNum(String casherNum) {
            this.casherNum = casherNum;
        }

        public String getCarBusn() {
            return carBusn;
        }

        public void setCarBusn(String carBusn) {
            this.carBusn = carBusn;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        /**
         * Returns the stored list itself, so adding or removing points through the result changes
         * this record.
         */
        public List<CoorListBean> getCoorList() {
            return coorList;
        }

        public void setCoorList(List<CoorListBean> coorList) {
            this.coorList = coorList;
        }

        /**
         * One point with latitude and longitude as doubles; both read 0.0 if never set, which is a
         * real coordinate, so a missing point looks like the position at latitude 0, longitude 0.
         */
        public static class CoorListBean {
            private double RCRD_LAT;
            private double RCRD_LNG;

            public double getRCRD_LAT() {
                return RCRD_LAT;
            }

            public void setRCRD_LAT(double RCRD_LAT) {
                this.RCRD_LAT = RCRD_LAT;
            }

            public double getRCRD_LNG() {
                return RCRD_LNG;
            }

            public void setRCRD_LNG(double RCRD_LNG) {
                this.RCRD_LNG = RCRD_LNG;
            }
        }

        /**
         * Prints most fields in declaration order, but virtualCasherMoney and decoCount are not
         * included. coorList prints through the list's own toString; each point appears in
         * Object's default class@hash form because CoorListBean does not override toString.
         */
        @Override
        public String toString() {
            return "ResponseBean [brand=" + brand + ", carModel=" + carModel + ", carType=" + carType + ", evalContent=" + evalContent + ", evalLabel=" + evalLabel + ", evalLevel=" + evalLevel + ", imgAvator=" + imgAvator + ", level=" + level + ", loginMobile=" + loginMobile + ", name=" + name + ", orderId=" + orderId + ", plateColor=" + plateColor + ", carColor=" + carColor + ", plateNum=" + plateNum + ", tripImg=" + tripImg + ", tripMoney=" + tripMoney + ", flag=" + flag + ", driverId=" + driverId + ", casherNum=" + casherNum + ", carBusn=" + carBusn + ", cityCode=" + cityCode + ", coorList=" + coorList + "]";
        }
    }


}
