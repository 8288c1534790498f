/*
 * Holds system parameters from the server; each URL arrives wrapped in a MapBean whose paramVal is
 * the value, reached as getResponse().getInvoiceContractUrl().getParamVal().
 */
package com.calridex.XYNetCarPassenger.ncpackage.bean;

/** Reply of common.getSysDataValue. */
public class SysRunParamsBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private MapBean dedicatedLineContractUrl;
        private MapBean invoiceContractUrl;

        public MapBean getDedicatedLineContractUrl() {
            return dedicatedLineContractUrl;
        }

        public MapBean getInvoiceContractUrl() {
            return invoiceContractUrl;
        }
    }

    /**
     * Any level may be null when the reply lacks that key, so response and the MapBean need checks
     * before reading paramVal.
     */
    public static class MapBean {

        private String paramVal;

        public String getParamVal() {
            return paramVal;
        }
    }
}
