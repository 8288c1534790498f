/*
 * Reply to saving share settings: a code, with the message nested inside response rather than at
 * top level as in AddContactFile.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

/** Reply of passager.share. */
public class SetSafeFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
