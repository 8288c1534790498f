/*
 * Holds msg plus a response with passId, tokenId and loginMobile, all strings. getResponse() is
 * null when never set, so reading passId through it would then throw NullPointerException.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.logon. */
public class LoginSuccess {

    private String msg;
    private ResponseBean response;

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String passId;
        private String tokenId;
        private String loginMobile;

        public String getPassId() {
            return passId;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getLoginMobile() {
            return loginMobile;
        }
    }
}
