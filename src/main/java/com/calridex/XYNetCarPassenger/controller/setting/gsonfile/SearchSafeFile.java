/*
 * Holds the trip-sharing settings reply: a code, then a Response with the auto-share flag, its
 * begin and end times, and the contacts the trip is shared with.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

import java.util.List;

/** Reply of passager.selectShare. */
public class SearchSafeFile {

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
         * The flag and both times stay as server text; any turning into booleans or clock times
         * happens in the caller.
         */
        private String autoShareTrip;
        private String autoShareTimeBegin;
        private String autoShareTimeEnd;
        private List<ListBean> list;

        public String getAutoShareTrip() {
            return autoShareTrip;
        }

        public String getAutoShareTimeBegin() {
            return autoShareTimeBegin;
        }

        public String getAutoShareTimeEnd() {
            return autoShareTimeEnd;
        }

        public List<ListBean> getList() {
            return list;
        }
    }

    /**
     * Declared beside Response rather than inside it, though only Response's list uses it; status
     * is kept as text.
     */
    public static class ListBean {

        private String name;
        private String phone;
        private String status;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getStatus() {
            return status;
        }
    }
}
