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
 * Bank-transfer payment of a charter order: the amount to transfer (the "total" extra) and how to
 * pay it, with a button that dials customer service (setting "customerServicePhone") for the
 * company account.
 */
public class Zhuangzhang extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuangzhang);
        ((TextView) findViewById(R.id.zhuangzhang_money_tv)).setText(getIntent().getStringExtra("total") + "元");
        findViewById(R.id.zhuangzhang_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String phone = getSharedPreferences("config", MODE_PRIVATE).getString("customerServicePhone", "");
        findViewById(R.id.zhuangzhang_call_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
