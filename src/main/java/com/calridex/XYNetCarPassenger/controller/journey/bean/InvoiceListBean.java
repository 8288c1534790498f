/*
 * Parsed reply with a code and a list of trip orders, each holding a business type, start and end
 * addresses, an id, an amount, a time and a selector flag. Unlike the other reply beans, each row
 * can also be built with a constructor, and its selector flag can be changed later.
 */
package com.calridex.XYNetCarPassenger.controller.journey.bean;

import java.util.List;

/** Reply of order.getPassOrderByInvoice. */
public class InvoiceListBean {

    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        private int carBusn;
        private String orderEndAddress;
        private String orderId;
        /**
         * Boxed Double, so it can be null; unboxing it into a double then throws a
         * NullPointerException.
         */
        private Double tripMoney;
        private String orderStartAddress;
        /**
         * The only field with a setter, so it is the one value that can change after the row is
         * built.
         */
        private boolean selector;
        private String orderTime;

        /**
         * Several arguments are Strings in an unusual order (end address before id, start address
         * after the amount), so the compiler will not catch swapped ones.
         */
        public ResponseBean(int carBusn, String orderEndAddress, String orderId, Double tripMoney,
                            String orderStartAddress, boolean selector, String orderTime) {
            this.carBusn = carBusn;
            this.orderEndAddress = orderEndAddress;
            this.orderId = orderId;
            this.tripMoney = tripMoney;
            this.orderStartAddress = orderStartAddress;
            this.selector = selector;
            this.orderTime = orderTime;
        }

        public int getCarBusn() {
            return carBusn;
        }

        public String getOrderEndAddress() {
            return orderEndAddress;
        }

        public String getOrderId() {
            return orderId;
        }

        public Double getTripMoney() {
            return tripMoney;
        }

        public String getOrderStartAddress() {
            return orderStartAddress;
        }

        public boolean isSelector() {
            return selector;
        }

        public void setSelector(boolean selector) {
            this.selector = selector;
        }

        public String getOrderTime() {
            return orderTime;
        }
    }
}
