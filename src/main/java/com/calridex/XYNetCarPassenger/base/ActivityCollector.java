package com.calridex.XYNetCarPassenger.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that joined through addActivity. finishAll closes every one that is still open,
 * which is how the "exit" choices leave the app.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
