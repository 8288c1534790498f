/*
 * Holders for the notice list reply, with getters only and no setters, so only the code that reads
 * the JSON fills the private fields. One ResponseBean holds a page of ResultBeans plus the page
 * count.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import java.util.List;

/** Reply of common.noticeInfoList. */
public class StateGetDataBean {

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<ResultBean> result;
        private int totalPage;

        public List<ResultBean> getResult() {
            return result;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public static class ResultBean {

            /**
             * The key MoreNoticeAdapter stores in LocalDB to mark the notice as read.
             */
            private String noticeId;
            private String title;
            private String content;
            /**
             * Shown as it arrives, with no parsing.
             */
            private String createTime;

            public String getNoticeId() {
                return noticeId;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
