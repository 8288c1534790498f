package com.calridex.XYNetCarPassenger.ncpackage.hyutils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Shows a message with a title and one "确定" button that closes it.
     */
    public static void ShowAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
