package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** The response of charter.getPassCharterOrderInfo, inside BusJourneyReqSucess. */
public class BusJourSuccessInfo {

    private List<BusListBean> result;

    public List<BusListBean> getResult() {
        return result;
    }
}
