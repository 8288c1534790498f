/*
 * Holds five string lists, value1 to value5, inside response, with no code field. Each getter
 * returns its list as stored, or null when never set, so a caller that reads all five must check
 * each one.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of user.getEvaluateLabel. */
public class LoadEvaluateData {

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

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
