package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;

/**
 * The settings of a date-time picker over the range startDate to endDate ("yyyy-MM-dd HH:mm"),
 * whose choice goes to handler.handle as "yyyy-MM-dd HH:mm". Its one user (the intercity tab)
 * builds and configures pickers but never opens one, so no picker screen exists here.
 */
public class MonthCustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String startDate;
    private final String endDate;
    /** Whether the range is one day (the latest-time picker) rather than a month. */
    private final boolean sameDay;
    private boolean specificTime;
    private boolean loop;

    public MonthCustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate,
                                 boolean sameDay) {
        this.context = context;
        this.handler = handler;
        this.startDate = startDate;
        this.endDate = endDate;
        this.sameDay = sameDay;
    }

    /** Whether hours and minutes are picked as well as the day. */
    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }
}
