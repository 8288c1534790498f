/*
 * Parsed reply of a paged store query: a result code, plus a response that holds the page count
 * and the stores on this page. Each store carries its id, name, street address, district code and
 * name, and the id of the company that owns it.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of rent.getCmpyInfo. */
public class StoreInfoBean {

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
         * Number of pages as the reply gives it; a caller can compare it with the page it asked
         * for.
         */
        private int totalPage;
        private List<ResultBean> result;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * One store; its district code and name arrive as a pair, separately from the address
         * text.
         */
        public static class ResultBean {

            private String storeId;
            private String name;
            private String storeAddr;
            private String districtCode;
            private String districtName;
            private String cmpyId;

            public String getStoreId() {
                return storeId;
            }

            public String getName() {
                return name;
            }

            public String getStoreAddr() {
                return storeAddr;
            }

            public String getDistrictCode() {
                return districtCode;
            }

            public String getDistrictName() {
                return districtName;
            }

            public String getCmpyId() {
                return cmpyId;
            }
        }
    }
}
