/*
 * Holds the blacklist reply as a list of Response entries, one per blacklisted driver, read
 * through getters only. No field has a setter, so values arrive only when the reply is parsed by
 * reflection, matched by field name.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

import java.io.Serializable;
import java.util.List;

/** Reply of passager.selectblacklist. */
public class GetBlackListFile {

    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    /**
     * Serializable so a single entry can travel as an Intent or Bundle extra; the outer reply
     * class is not Serializable.
     */
    public static class Response implements Serializable {

        /**
         * Every field, level and createTime included, keeps the text the server sent; nothing is
         * parsed or formatted here.
         */
        private String drvId;
        private String name;
        private String plateNum;
        private String carColor;
        private String carModel;
        private String level;
        private String createTime;
        private String orderStartAddress;
        private String orderEndAddress;
        private String blackDesc;

        public String getDrvId() {
            return drvId;
        }

        public String getName() {
            return name;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public String getCarColor() {
            return carColor;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getLevel() {
            return level;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getOrderStartAddress() {
            return orderStartAddress;
        }

        public String getOrderEndAddress() {
            return orderEndAddress;
        }

        public String getBlackDesc() {
            return blackDesc;
        }
    }
}
