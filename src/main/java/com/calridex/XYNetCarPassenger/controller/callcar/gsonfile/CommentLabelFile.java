/*
 * Holds the evaluation-label reply: a code and a response with five separate string lists, value1
 * to value5, each read through its own getter.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

/** Reply of user.getEvaluateLabel. */
public class CommentLabelFile {

    private String code;
    private Response response;

    public String getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {

        /**
         * Each list stands on its own and is null, not empty, when its key is missing from the
         * reply.
         */
        private List<String> value1;
        private List<String> value2;
        private List<String> value3;
        private List<String> value4;
        private List<String> value5;

        public List<String> getValue1() {
            return value1;
        }

        public List<String> getValue2() {
            return value2;
        }

        public List<String> getValue3() {
            return value3;
        }

        public List<String> getValue4() {
            return value4;
        }

        public List<String> getValue5() {
            return value5;
        }
    }
}
