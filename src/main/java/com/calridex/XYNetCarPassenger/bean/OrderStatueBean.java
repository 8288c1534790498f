/*
 * Describes a reply as a code, a message and a list of ResponseBean records. Each record links a
 * trip id and driver details to one OrderInfoBean holding the order's type, status, addresses,
 * coordinates, fee, time, cities and car codes. Values only pass through setters and getters, and
 * nothing is checked or derived. Unset numbers read as zero and unset objects as null, and the
 * list getter returns the stored list itself.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

public class OrderStatueBean {

    private String code;
    private String msg;

    /**
     * May be null or empty, so readers must check before indexing into it.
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
     * One trip record; orderInfo is a separate object, so reading order fields needs a null check
     * on getOrderInfo first.
     */
    public static class ResponseBean {
        private String tripId;

        private OrderInfoBean orderInfo;
        private String driverId;
        private String casherNum;
        private String name;
        private String loginMobile;
        /**
         * level is a double and icu an int; both default to zero when absent.
         */
        private double level;
        private int icu;
        /**
         * tripStatus is text while the nested orderStatus is an int, so the two cannot be compared
         * directly without conversion.
         */
        private String tripStatus;

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public OrderInfoBean getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(OrderInfoBean orderInfo) {
            this.orderInfo = orderInfo;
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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLoginMobile() {
            return loginMobile;
        }

        public void setLoginMobile(String loginMobile) {
            this.loginMobile = loginMobile;
        }

        public double getLevel() {
            return level;
        }

        public void setLevel(double level) {
            this.level = level;
        }

        public int getIcu() {
            return icu;
        }

        public void setIcu(int icu) {
            this.icu = icu;
        }

        public String getTripStatus() {
            return tripStatus;
        }

        public void setTripStatus(String tripStatus) {
            this.tripStatus = tripStatus;
        }

        /**
         * Order fields for one trip; the int codes orderType, orderStatus, orderPrescptType,
         * carBusn, carType and carNat all read 0 when never set.
         */
        public static class OrderInfoBean {
            private String orderId;
            private int orderType;
            private int orderStatus;
            private int orderPrescptType;
            private String orderStartAddress;
            /**
             * Start and end coordinates are separate doubles, not a point object; an unset pair
             * reads 0.0, 0.0, which is a valid coordinate, so a missing location is not visibly
             * empty.
             */
            private double orderStartLng;
            private double orderStartLat;
            private String orderEndAddress;
            private double orderEndLng;
            private double orderEndLat;
            /**
             * feeMoney is an int, so it holds only whole values; a double fee must be cast to fit,
             * which truncates, e.g. (int) 12.9 stores 12.
             */
            private int feeMoney;
            /**
             * orderTime is text and has to be parsed before any time arithmetic or ordering.
             */
            private String orderTime;
            /**
             * cityName and orderEndCityName are separate text fields and are not checked against
             * the addresses.
             */
            private String cityName;
            private String orderEndCityName;
            private int carBusn;
            private int carType;
            private int carNat;

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public int getOrderType() {
                return orderType;
            }

            public void setOrderType(int orderType) {
                this.orderType = orderType;
            }

            public int getOrderStatus() {
                return orderStatus;
            }

            public void setOrderStatus(int orderStatus) {
                this.orderStatus = orderStatus;
            }

            public int getOrderPrescptType() {
                return orderPrescptType;
            }

            public void setOrderPrescptType(int orderPrescptType) {
                this.orderPrescptType = orderPrescptType;
            }

            public String getOrderStartAddress() {
                return orderStartAddress;
            }

            public void setOrderStartAddress(String orderStartAddress) {
                this.orderStartAddress = orderStartAddress;
            }

            public double getOrderStartLng() {
                return orderStartLng;
            }

            public void setOrderStartLng(double orderStartLng) {
                this.orderStartLng = orderStartLng;
            }

            public double getOrderStartLat() {
                return orderStartLat;
            }

            public void setOrderStartLat(double orderStartLat) {
                this.orderStartLat = orderStartLat;
            }

            public String getOrderEndAddress() {
                return orderEndAddress;
            }

            public void setOrderEndAddress(String orderEndAddress) {
                this.orderEndAddress = orderEndAddress;
            }

            public double getOrderEndLng() {
                return orderEndLng;
            }

            public void setOrderEndLng(double orderEndLng) {
                this.orderEndLng = orderEndLng;
            }

            public double getOrderEndLat() {
                return orderEndLat;
            }

            public void setOrderEndLat(double orderEndLat) {
                this.orderEndLat = orderEndLat;
            }

            public int getFeeMoney() {
                return feeMoney;
            }

            public void setFeeMoney(int feeMoney) {
                this.feeMoney = feeMoney;
            }

            public String getOrderTime() {
                return orderTime;
            }

            public void setOrderTime(String orderTime) {
                this.orderTime = orderTime;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public String getOrderEndCityName() {
                return orderEndCityName;
            }

            public void setOrderEndCityName(String orderEndCityName) {
                this.orderEndCityName = orderEndCityName;
            }

            public int getCarBusn() {
                return carBusn;
            }

            public void setCarBusn(int carBusn) {
                this.carBusn = carBusn;
            }

            public int getCarType() {
                return carType;
            }

            public void setCarType(int carType) {
                this.carType = carType;
            }

            public int getCarNat() {
                return carNat;
            }

            public void setCarNat(int carNat) {
                this.carNat = carNat;
            }
        }
    }
}
