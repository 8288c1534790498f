package com.calridex.XYNetCarPassenger.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain registry of the open screens (not the Android Application): screens join in onCreate,
 * finishActivity and exit close all of them. exit does not end the process; callers that want
 * that call System.exit themselves.
 */
public class AppApplication {

    private static AppApplication app;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppApplication getApp() {
        if (app == null) {
            app = new AppApplication();
        }
        return app;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every registered screen.
     */
    public void finishActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Leaves the app by finishing every registered screen.
     */
    public void exit() {
        finishActivity();
    }
}
