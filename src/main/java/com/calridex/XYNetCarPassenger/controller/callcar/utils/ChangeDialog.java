package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog of the special-line tabs' car-type choice; the tabs only dismiss it after a choice.
 */
public class ChangeDialog extends Dialog {

    public ChangeDialog(Context context) {
        super(context);
    }
}
