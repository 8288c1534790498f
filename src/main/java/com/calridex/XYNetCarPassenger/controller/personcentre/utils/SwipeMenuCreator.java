package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

/**
 * Fills the swipe menu of a MySwipementListView row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
