package com.calridex.XYNetCarPassenger.bean;

import java.io.Serializable;

/**
 * A rental car type, and a rental order built on it (rent.getRentOrderInfoByPassId). The screens
 * read the car fields directly and the order fields through the getters.
 */
public class RentCarType implements Serializable {

    public String categoryId;
    public String carId;
    public String brand;
    public String model;
    public String engineOutVol;
    public String speedChangingTypeStr;
    public int seats;
    public String imgPath;
    public double price;
    public double insurPrice;
    public double sdew;
    public double depositPrice;

    public String orderId;
    public String rentBeginTime;
    public String rentEndTime;
    public int rentDays;
    public double rentAmount;
    public String payStatusStr;
    public String orderStatusStr;
    public String takePosition;

    public String getOrderId() {
        return orderId;
    }

    public String getRentBeginTime() {
        return rentBeginTime;
    }

    public String getRentEndTime() {
        return rentEndTime;
    }

    public int getRentDays() {
        return rentDays;
    }

    public double getRentAmount() {
        return rentAmount;
    }

    public String getPayStatusStr() {
        return payStatusStr;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }
}
