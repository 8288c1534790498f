package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * E-mail form of TimeButton: a click runs the screen's own click listener (which sends the code
 * to the address) and, when the address given by setTemp is a valid e-mail address, starts the
 * countdown: disabled, the seconds left followed by textAfter, once a second, then textBefore and
 * enabled again. time holds the milliseconds left (shared by all instances; screens reset it to 0
 * when they close).
 */
public class TimeEmailButton extends Button implements View.OnClickListener {

    public static long time;

    private long length = 60 * 1000;
    private String textAfter = "秒后重新获取";
    private String textBefore = "获取验证码";
    private String temp;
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

    public TimeEmailButton(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public TimeEmailButton(Context context, AttributeSet attrs) {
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
        if (StringUtils.matchEmail(temp)) {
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

    /**
     * The address typed so far.
     */
    public void setTemp(String temp) {
        this.temp = temp;
    }

    public TimeEmailButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeEmailButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    /**
     * Countdown length in milliseconds.
     */
    public TimeEmailButton setLenght(long length) {
        this.length = length;
        return this;
    }
}
