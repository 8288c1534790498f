package com.calridex.XYNetCarPassenger.bean;

/** One banner picture of the rental confirm screen. */
public class ADInfo {

    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
