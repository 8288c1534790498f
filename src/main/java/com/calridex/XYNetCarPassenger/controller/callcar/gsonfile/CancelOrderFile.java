package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

/**
 * Reply of cash.balanceConsume, cash.thirdPartyConsume, cash.cashConsume, cash.rechargeUser,
 * order.submitCancelOrder, intercity.cancelOrder, charter.cancelOrder.
 */
public class CancelOrderFile {

    private String code;

    public String getCode() {
        return code;
    }
}
