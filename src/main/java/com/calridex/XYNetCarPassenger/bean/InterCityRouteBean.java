/*
 * A list of entries, each read here only for its fromName; getResponse returns null when the list
 * was never set.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of intercity.getRoute. */
public class InterCityRouteBean {

    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String fromName;

        public String getFromName() {
            return fromName;
        }
    }
}
