package com.calridex.XYNetCarPassenger.bean;

/** Any coupon-service body; response.errorCode 90002 means the token expired. */
public class UserSendCodeResponse {

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private Integer errorCode;

        public Integer getErrorCode() {
            return errorCode;
        }
    }
}
