/*
 * Shows the user's saved phone number and opens the number-change screen. onCreate loads the
 * layout and sets the title. initViews then finds the TextView, and initEvents reads the
 * "phoneNumber" key from the private "config" preferences and hands it to StringUtils.missNumber
 * for display. ReplaceNumberActivity writes that same key after a successful change.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class PhoneNumberActivity extends BaseTitleActivity{
    private TextView phoneNumber;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_phone_number);
        initHead("手机号",false,"");
        initViews();
        initEvents();
    }

    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void initViews() {
        phoneNumber = findViewById(R.id.phone_number_tv);
    }

    @Override
    public void initEvents() {
        // Preferences are opened lazily here; a number that was never stored reads as the empty
        // string.
        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        String stringUserPhone = sp.getString("phoneNumber", "");
        StringUtils.missNumber(phoneNumber,stringUserPhone);
    }
    /**
     *变更号码
     */
    public void changeNumberClicl(View view){
        Intent intent = new Intent(PhoneNumberActivity.this, ReplaceNumberActivity.class);
        // CLEAR_TOP clears any activities above an existing ReplaceNumberActivity in the task
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
