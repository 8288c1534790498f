/*
 * Coordinates are nested three deep: a list of responses, each with a coorList whose entries hold
 * a start and an end latitude and longitude. The coordinates are primitive doubles, so a missing
 * one reads as 0.0 rather than null.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of order.getPassHistoryTripInfo. */
public class JourneyTrackData {

    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<CoorListBean> coorList;

        public List<CoorListBean> getCoorList() {
            return coorList;
        }

        public static class CoorListBean {

            /**
             * A 0.0 here cannot be told apart: it is both the default for a missing value and a
             * real coordinate on the equator or the prime meridian.
             */
            private double START_RCRD_LAT;
            private double START_RCRD_LNG;
            private double END_RCRD_LAT;
            private double END_RCRD_LNG;

            public double getSTART_RCRD_LAT() {
                return START_RCRD_LAT;
            }

            public double getSTART_RCRD_LNG() {
                return START_RCRD_LNG;
            }

            public double getEND_RCRD_LAT() {
                return END_RCRD_LAT;
            }

            public double getEND_RCRD_LNG() {
                return END_RCRD_LNG;
            }
        }
    }
}
