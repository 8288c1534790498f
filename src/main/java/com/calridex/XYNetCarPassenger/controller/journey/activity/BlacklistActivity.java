/*
 * Lets the passenger blacklist the driver of one order, and links to the screen that lists
 * blacklisted drivers. Tapping blackLl makes onClick read passId and the token from the "config"
 * preferences and orderId and driverId from the launching intent, then post them as a
 * passager.addBlack request. Response code "0000" shows success in blackDetail and disables
 * blackLl, "0009" reports that the driver is already blacklisted, and a failed request shows a
 * retry message. onResume and onPause report the screen to Umeng analytics.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BlackListInfo;
import com.calridex.XYNetCarPassenger.bean.ChangeNumberSuccress;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingBlackListActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class BlacklistActivity extends BaseTitleActivity implements View.OnClickListener{
    private LinearLayout blackLl;
    private TextView blackDetail;
    private LinearLayout blackLook;
    /**
     * Opened lazily on the first tap of blackLl and reused for later taps.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_blacklist);
        AppApplication.getApp().addActivity(this);
        initHead("黑名单",false,"");
        initViews();
        initEvents();

    }

    @Override
    public void initViews() {
        blackLl = (LinearLayout) findViewById(R.id.black_ll);
        blackLook= (LinearLayout) findViewById(R.id.black_look);
        blackDetail= (TextView) findViewById(R.id.black_detail_tv);
    }

    @Override
    public void initEvents() {
        blackLl.setOnClickListener(this);
        // blackLook only navigates to SettingBlackListActivity; the add request is sent from
        // blackLl through this activity's own onClick.
        blackLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BlacklistActivity.this,SettingBlackListActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (sp==null) {
            sp=getSharedPreferences("config", 0);
        }
        // Missing keys come back as empty strings, and those empty values are still put into the
        // request.
        String passId = sp.getString("passId","");
        String tocken = sp.getString("tocken","");
        Intent intent = getIntent();
        // Both ids come from the intent that opened this screen; a missing extra is read as null.
        final String orderId = intent.getStringExtra("orderId");
        final String driverId = intent.getStringExtra("driverId");

        HttpRequestParams params = new HttpRequestParams();
        params.put("method","passager.addBlack");
        params.put("orderId",orderId);
        params.put("driverId",driverId);
        params.put("tokenId",tocken);
        params.put("passId",passId);
        params.addSecret();

        HttpUtil.post("https://api.example",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                BlackListInfo fromJson = new Gson().fromJson(content, BlackListInfo.class);
                String code = fromJson.getCode();
                if (code.equals("0000")){
                    ChangeNumberSuccress changbean = new Gson().fromJson(content, ChangeNumberSuccress.class);
                    String msg = changbean.getMsg();
                    Toast.makeText(getApplicationContext(),"已经将该司机加入黑名单",Toast.LENGTH_SHORT).show();
                    blackDetail.setText("操作成功,已将该司机加入黑名单!");
                    // Disabling blackLl stops a second tap from sending the same request again
                    // after success.
                    blackLl.setEnabled(false);
                }else if (code.equals("0009")){
                    Toast.makeText(getApplicationContext(),"该司机已经在黑名单中了",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(getApplicationContext(),"加入黑名单失败,请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void confirmClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so Umeng counts the time this screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
