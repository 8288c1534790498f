/*
 * Holds the contact search reply as a list of Response entries, each with name, phone and
 * emgtInfoId.
 */
package com.calridex.XYNetCarPassenger.controller.setting.gsonfile;

import java.util.List;

/** Reply of passager.selectContacts. */
public class SearchContactsFile {

    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    /**
     * Non-static, so every Response belongs to an enclosing SearchContactsFile; unlike the other
     * reply entries it has setters, so code can change an entry after parsing.
     */
    public class Response {

        private String name;
        private String phone;
        private String emgtInfoId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmgtInfoId() {
            return emgtInfoId;
        }

        public void setEmgtInfoId(String emgtInfoId) {
            this.emgtInfoId = emgtInfoId;
        }
    }
}
