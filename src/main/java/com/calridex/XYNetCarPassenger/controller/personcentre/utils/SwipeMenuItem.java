/*
 * Settings for one button, read by MySwipementListView when it builds the row's menu. The defaults
 * are a title size of 15 sp, an opaque white title, a width of 0 and no background, so an item
 * without setWidth takes no space and adds nothing to the swipe distance.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width in pixels, title, title size (sp) and colour.
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize = 15;
    private int titleColor = 0xFFFFFFFF;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(int resId) {
        // The drawable is loaded at once from the context's resources; resId must name a drawable.
        background = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Pixels, not dp; the menu's width is the sum of these.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
