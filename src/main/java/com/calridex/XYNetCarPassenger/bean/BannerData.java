package com.calridex.XYNetCarPassenger.bean;

/** A banner picture entry (set up in code by the rental confirm screen). */
public class BannerData {

    private int pictureId;
    private String pictureUrl;
    private int pictureorder;
    private String clickUrl;

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPictureorder(int pictureorder) {
        this.pictureorder = pictureorder;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
