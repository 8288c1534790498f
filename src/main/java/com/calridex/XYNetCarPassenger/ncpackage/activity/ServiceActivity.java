/*
 * Reads the service number once in onCreate, shows it and gives the same value to the call button,
 * so a number changed in settings while the screen is open is not picked up.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Customer service: the service phone number (setting "customerServicePhone") and a button that
 * opens the dialer with it.
 */
public class ServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        // Defaults to an empty string when the setting is absent; the text then stays blank and
        // the dialer opens without a number.
        final String phone = getSharedPreferences("config", MODE_PRIVATE).getString("customerServicePhone", "");
        ((TextView) findViewById(R.id.service_phone_tv)).setText(phone);
        findViewById(R.id.service_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.service_call_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, so the user still presses call and no
                // CALL_PHONE permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
