/*
 * Parsed reply holding a code string and a list of groups, each with an untyped img value and a
 * list of entries that carry an id, a question text and an answer. No field has a setter or
 * constructor, so each one stays null unless set by reflection.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.io.Serializable;
import java.util.List;

/** Reply of user.getFaqInfo. */
public class PositionInfo {

    private String code;
    private List<ResponseBean> response;

    public String getCode() {
        return code;
    }

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {

        /**
         * Typed Object, so a caller must check what it holds before casting it.
         */
        private Object img;
        private List<ListBean> list;

        public Object getImg() {
            return img;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable, unlike the two classes around it, so a single entry can go into a Bundle
         * or Intent by itself.
         */
        public static class ListBean implements Serializable {

            private String faqId;
            private String faq;
            private String answer;

            public String getFaqId() {
                return faqId;
            }

            public String getFaq() {
                return faq;
            }

            public String getAnswer() {
                return answer;
            }
        }
    }
}
