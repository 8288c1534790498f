package com.calridex.XYNetCarPassenger.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * The update step of the welcome screen. An update dialog, while it exists, holds the welcome
 * screen until the "com.calridex.XYNetCarPassenger.enterMain" broadcast. The backend offers no
 * newer version (as in UpdateChecker), so no dialog is made and the welcome screen goes on.
 */
public class DownLoadUtils {

    private static Dialog dialog;

    /**
     * Looks for a newer build of appName; none is offered, so nothing is shown.
     */
    public static void updateApk(Activity activity, String appName) {
        dialog = null;
    }

    /** The update dialog on screen, or null when there is none. */
    public static Dialog getDialog() {
        return dialog;
    }
}
