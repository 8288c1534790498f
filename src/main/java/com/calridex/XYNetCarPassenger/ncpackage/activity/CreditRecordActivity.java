/*
 * Shows the credit record layout and holds no further logic.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.os.Bundle;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;

public class CreditRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditrecord);
    }

}
