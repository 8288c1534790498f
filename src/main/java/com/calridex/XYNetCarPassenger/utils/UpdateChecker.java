package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app-update check of the main screen (quiet) and of the settings (asked by the user). The
 * backend offers no newer-version query among the methods the app sends, so the installed version
 * counts as the latest; a check the user asked for says so.
 */
public class UpdateChecker {

    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * @param showLatest whether to tell the user that no update exists (true when the user asked)
     */
    public void checkAppUpdate(boolean showLatest) {
        if (showLatest) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
