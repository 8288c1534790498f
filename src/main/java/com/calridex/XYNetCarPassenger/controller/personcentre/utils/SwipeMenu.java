/*
 * A SwipeMenuCreator fills it, and the row reads the items back in the order they were added, lays
 * them out left to right and adds up their widths to get the swipe distance.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a MySwipementListView row is swiped left, in order.
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // The live list, not a copy.
        return mItems;
    }
}
