/*
 * Holds the code plus a response with a latitude and a longitude.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of driver.getCarCoorByDriverId. */
public class DriverPositionFile {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Boxed Doubles, so a missing coordinate reads as null, and unboxing it into a double then
         * throws NullPointerException.
         */
        private Double rcrdLat;
        private Double rcrdLng;

        public Double getRcrdLat() {
            return rcrdLat;
        }

        public Double getRcrdLng() {
            return rcrdLng;
        }
    }
}
