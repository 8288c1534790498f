package com.calridex.XYNetCarPassenger.controller.callcar.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list for a RecyclerView placed inside a scroll view: the list is laid out at its full
 * height (wrap_content measures every row) and leaves vertical scrolling to the enclosing scroll
 * view.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
