/*
 * Holds a trip-history reply: a code and a response with name, level, drvId and casherNum, all
 * strings, so level is compared as text.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

/** Reply of order.getPassHistoryTripInfo. */
public class DjJourneyDetail {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    /**
     * getResponse() returns null when the reply has no response object, so check it before reading
     * these fields.
     */
    public static class ResponseBean {

        private String name;
        private String level;
        private String drvId;
        private String casherNum;

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getDrvId() {
            return drvId;
        }

        public String getCasherNum() {
            return casherNum;
        }
    }
}
