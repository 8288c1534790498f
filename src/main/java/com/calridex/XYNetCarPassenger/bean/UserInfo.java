/*
 * Parsed reply of a passenger profile lookup. The response carries the passenger id, nickname, sex
 * as an int, email, avatar image and two account numbers. Only the token has a setter; everything
 * else is filled when the reply is parsed and then only read.
 */
package com.calridex.XYNetCarPassenger.bean;

/** Reply of passager.showPassInfo. */
public class UserInfo {

    private String tokenId;
    private ResponseBean response;

    /**
     * Lets a caller attach a token after parsing; this class offers no getter for it.
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private String passId;
        private String nickName;
        /**
         * Sex is an int code; this class gives its values no names.
         */
        private int sex;
        private String email;
        private String imgAvator;
        private String casherNum;
        private String vistualCasherNum;

        public String getPassId() {
            return passId;
        }

        public String getNickName() {
            return nickName;
        }

        public int getSex() {
            return sex;
        }

        public String getEmail() {
            return email;
        }

        public String getImgAvator() {
            return imgAvator;
        }

        public String getCasherNum() {
            return casherNum;
        }

        public String getVistualCasherNum() {
            return vistualCasherNum;
        }
    }
}
