/*
 * Holds total and a list of ResultBean; total reads 0 and the list null when never set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** The response of order.getPassHistoryTrip, inside JourneyReqSucess. */
public class JourSuccessInfo {

    private int total;
    private List<ResultBean> result;

    public int getTotal() {
        return total;
    }

    public List<ResultBean> getResult() {
        return result;
    }
}
