/*
 * The constructor copies the three values out of the map by key, and the getters and toString read
 * them back. There is no getter for memo; it is only reachable through toString.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.pay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: resultStatus ("9000" paid, "8000" being processed,
 * "6001" cancelled, anything else failed), result and memo.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null; toString then prints them as "null".
        if (rawResult == null) {
            return;
        }
        // A key missing from the map also leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // A result of "9000" with memo "ok" and result "x" gives
        // "resultStatus={9000};memo={ok};result={x}".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
