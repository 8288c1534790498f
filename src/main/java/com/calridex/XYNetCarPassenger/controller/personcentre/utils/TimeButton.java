package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * "Get code" button with a countdown. A click first runs the screen's own click listener; if that
 * left the static flag true (the request was sent), the button is disabled and shows the seconds
 * left followed by textAfter, once a second, until the length has passed; then it shows
 * textBefore and is enabled again. time holds the milliseconds left (shared by all instances;
 * screens reset it to 0 when they close).
 */
public class TimeButton extends Button implements View.OnClickListener {

    public static long time;
    public static boolean flag = true;

    private long length = 60 * 1000;
    private String textAfter = "秒后重新获取";
    private String textBefore = "获取验证码";
    private OnClickListener mOnClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time -= 1000;
            if (time <= 0) {
                setEnabled(true);
                setText(textBefore);
            } else {
                setText(time / 1000 + textAfter);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        if (flag) {
            handler.removeCallbacks(tick);
            time = length;
            setEnabled(false);
            setText(time / 1000 + textAfter);
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Stops the countdown; called when the screen holding the button is destroyed.
     */
    public void onDestroy() {
        handler.removeCallbacks(tick);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    /**
     * Countdown length in milliseconds.
     */
    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }
}
