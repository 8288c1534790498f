package com.calridex.XYNetCarPassenger.bean;

import java.io.Serializable;

/**
 * Wrapper holding a single HTML text under data.
 */
public class HtmlResponse implements Serializable {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
