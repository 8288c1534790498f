/*
 * Plain mutable holder for one blacklist entry: a name, drvId, plateNum, carColor, blackDesc,
 * creatTime and an order's start and end addresses. All of them are kept as strings and are read
 * and written only through paired getters and setters, with no checks or conversion.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

public class BlackListInfoFile {
    private String name;
    private String drvId;
    private String plateNum;
    private String carColor;
    private String blackDesc;
    private String creatTime;

    public String getOrderStartAddress() {
        return orderStartAddress;
    }

    public void setOrderStartAddress(String orderStartAddress) {
        this.orderStartAddress = orderStartAddress;
    }

    public String getOrderEndAddress() {
        return orderEndAddress;
    }

    public void setOrderEndAddress(String orderEndAddress) {
        this.orderEndAddress = orderEndAddress;
    }

    /**
     * These two fields are declared after the accessors that use them; Java resolves fields across
     * the whole class body, so their position has no effect.
     */
    private String orderStartAddress;
    private String orderEndAddress;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDrvId() {
        return drvId;
    }

    public void setDrvId(String drvId) {
        this.drvId = drvId;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getBlackDesc() {
        return blackDesc;
    }

    public void setBlackDesc(String blackDesc) {
        this.blackDesc = blackDesc;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }
}
