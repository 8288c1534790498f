/*
 * Describes a reply as a code, a message and one ResponseBean, which in turn holds one nested
 * ListBean. That nested ListBean carries identity text, two double amounts and an int status. Data
 * flows in through setters and out through getters. All three levels override toString, so
 * printing the outer object prints the whole tree.
 */
package com.calridex.XYNetCarPassenger.bean;

public class MoneyPackageInfo {

    private String code;
    private String msg;

    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * With code set to "x" and nothing else set, this prints MoneyPackageInfo{code='x',
     * msg='null', response=null}, because a null String is joined as the text null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "MoneyPackageInfo{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", response=" + response +
                '}';
    }

    /**
     * Holds a single ListBean object, not a collection, despite the field name.
     */
    public static class ResponseBean {

        /**
         * Inside this class the simple name ListBean resolves to the nested
         * MoneyPackageInfo.ResponseBean.ListBean, not the top-level bean ListBean in the same
         * package; the two have different fields and are not interchangeable.
         */
        private ListBean list;

        public ListBean getList() {
            return list;
        }

        public void setList(ListBean list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "ResponseBean{" +
                    "list=" + list +
                    '}';
        }

        /**
         * Account-like record whose two amounts are doubles defaulting to 0.0; the text fields
         * stay null until set.
         */
        public static class ListBean {
            private String casherId;
            private String casherNum;
            private double countMoney;
            private double vistualMoney;
            private String casherIdentityNum;
            private String casherName;
            /**
             * status is an int, so an unset status reads 0, the same as a real status of 0.
             */
            private int status;



            public String getCasherId() {
                return casherId;
            }

            public void setCasherId(String casherId) {
                this.casherId = casherId;
            }

            public String getCasherNum() {
                return casherNum;
            }

            public void setCasherNum(String casherNum) {
                this.casherNum = casherNum;
            }

            public double getCountMoney() {
                return countMoney;
            }

            public void setCountMoney(double countMoney) {
                this.countMoney = countMoney;
            }

            public double getVistualMoney() {
                return vistualMoney;
            }

            public void setVistualMoney(double vistualMoney) {
                this.vistualMoney = vistualMoney;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getCasherIdentityNum() {
                return casherIdentityNum;
            }

            public void setCasherIdentityNum(String casherIdentityNum) {
                this.casherIdentityNum = casherIdentityNum;
            }

            public String getCasherName() {
                return casherName;
            }

            public void setCasherName(String casherName) {
                this.casherName = casherName;
            }

            /**
             * Prints all seven fields, so the outer toString shows the full record.
             */
            @Override
            public String toString() {
                return "ListBean [casherId=" + casherId + ", casherNum=" + casherNum + ", countMoney=" + countMoney + ", vistualMoney=" + vistualMoney + ", casherIdentityNum=" + casherIdentityNum + ", casherName=" + casherName + ", status=" + status +"]";
            }
        }
    }
}
