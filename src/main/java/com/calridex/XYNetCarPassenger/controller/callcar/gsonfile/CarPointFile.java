/*
 * Keeps only the reply code; any other keys in the reply are not read into this class.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/** Reply of passenger.passIsContinueWaitSendCar, passenger.passChooseFarDispatchOrder. */
public class CarPointFile {

    private String code;

    public String getCode() {
        return code;
    }
}
