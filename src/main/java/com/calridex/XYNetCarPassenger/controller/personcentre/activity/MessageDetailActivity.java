/*
 * Shows the message detail layout and reads nothing from the starting intent.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calridex.XYNetCarPassenger.R;

public class MessageDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_message_detail);
    }
}
