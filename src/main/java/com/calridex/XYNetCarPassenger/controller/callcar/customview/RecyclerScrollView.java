/*
 * ScrollView that takes a drag away from its children once the finger has moved vertically farther
 * than the system touch slop from where it went down. Every constructor loads the slop, and each
 * ACTION_DOWN records the raw Y that later moves are measured from.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 解决ScrollView中嵌套RecyclerView出现滑动冲突
 */

public class RecyclerScrollView extends ScrollView{
    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    private int slop;
    private int touch;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int offset = Math.abs((int) event.getRawY() - touch);
                // Example with a slop of 16: down at raw Y 500, a move to 520 gives an offset of
                // 20 and is intercepted, while a move to 510 falls through to ScrollView's own
                // logic.
                if (offset > slop) return true;
                break;
            default:
        }
        return super.onInterceptTouchEvent(event);
    }

    private void setSlop(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
