/*
 * Holds the advertising list reply: a code and a response that wraps a list of ObjBean entries,
 * each with flag, url and adurl strings. The fields have getters only, so reflective
 * deserialization fills them, and each field name must match its key in the reply.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import java.util.List;

/** Reply of adv.getAdvertisingList. */
public class AdvertisingListBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<ObjBean> obj;

        public List<ObjBean> getObj() {
            return obj;
        }
    }

    public static class ObjBean {

        private String flag;
        private String url;
        private String adurl;

        public String getFlag() {
            return flag;
        }

        public String getUrl() {
            return url;
        }

        public String getAdurl() {
            return adurl;
        }
    }
}
