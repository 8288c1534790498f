/*
 * Holds one page of invite records: a code, then a response with the page count and the ResultBean
 * rows that CouponShareDatailAdapter shows.
 */
package com.calridex.XYNetCarPassenger.controller.share.adapter;

import java.util.List;

/** Reply of passenger.getCouponSharingDetail. */
public class CouponShareDetailBean {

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
         * totalPage is an int, so a missing value reads 0, while result stays null when absent.
         */
        private int totalPage;
        private List<ResultBean> result;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {

            private String beInvitePhone;
            private String createTime;

            public String getBeInvitePhone() {
                return beInvitePhone;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
