/*
 * Parsed reply of a paged bill list. The response holds the total count, the page count and the
 * entries on this page. Each entry has a time, a running result, a method code, income and payment
 * amounts, a transaction number and a record id.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of cash.selectUserBill. */
public class balanceDetail {

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private int total;
        private int totalPage;
        private List<ResultBean> result;

        public int getTotal() {
            return total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * One bill entry; income and payment are separate doubles rather than one signed amount.
         */
        public static class ResultBean {

            /**
             * The time arrives as a long number; this class does not convert it.
             */
            private long cashTime;
            private double countResult;
            private int cashMethod;
            private double incomeNum;
            private double payNum;
            private String transNum;
            private String logCashRcrdId;

            public long getCashTime() {
                return cashTime;
            }

            public double getCountResult() {
                return countResult;
            }

            public int getCashMethod() {
                return cashMethod;
            }

            public double getIncomeNum() {
                return incomeNum;
            }

            public double getPayNum() {
                return payNum;
            }

            public String getTransNum() {
                return transNum;
            }

            public String getLogCashRcrdId() {
                return logCashRcrdId;
            }
        }
    }
}
