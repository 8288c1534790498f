package com.calridex.XYNetCarPassenger.bean;

import android.text.Html;

import java.io.Serializable;

/**
 * Wrapper holding a single android.text.Html value under data.
 */
public class HtmlResponse implements Serializable {

    private Html data;

    public Html getData() {
        return data;
    }

    public void setData(Html data) {
        this.data = data;
    }

}
