/*
 * A dialog whose constructor applies the given theme and layout resource and keeps the dialog open
 * when the user touches outside it.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.gsonfile;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    private int res;

    public BaseDialog(Context context, int themeResId,int res) {
        super(context, themeResId);
        setContentView(res);
        this.res=res;
        setCanceledOnTouchOutside(false);
    }


}
