/*
 * Sends a one-tap seek-help request for the current order and reports the outcome. Tapping the
 * help row builds a request from the order id in the Intent and the address, coordinates and token
 * saved in the config preferences. It posts the request, then updates the description text or
 * shows a toast depending on the reply code.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UrgencyLinkmanActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout seekHelp;
    private TextView helpDescribe;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_journey_urgency_linkman);
        this.initHead(getResources().getString(
                R.string.journey_urgency_contacts), false, "");
        AppApplication.getApp().addActivity(this);
        this.initViews();
        this.initEvents();
        this.initData();
    }

    private void initData() {

    }

    @Override
    public void initViews() {
        seekHelp = (LinearLayout) findViewById(R.id.help_ll);
        helpDescribe = (TextView) findViewById(R.id.help_describe_tv);
    }

    @Override
    public void confirmClick(View v) {

    }

    @Override
    public void initEvents() {
        // The activity is the row's click listener, so every onClick call is a help request.
        seekHelp.setOnClickListener(this);
    }

    /**
     * Reads the order id and the stored street, lat2, lon2 and tocken values at tap time, so each
     * tap sends the latest saved location; absent preferences become empty strings.
     */
    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        String orderId = intent.getStringExtra("orderId");
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        String address = sp.getString("street", "");
        String lat = sp.getString("lat2", "");
        String lon = sp.getString("lon2", "");
        String tokenId = sp.getString("tocken", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "user.userSeekHelpInfo");
        params.put("orderId", orderId);
        params.put("helpType", "1");
        params.put("tokenId", tokenId);
        params.put("helpLng", lon);
        params.put("helpLat", lat);
        params.put("helpAddr", address);
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                TLog.e("userSeekHelpInfo\t" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("code");
                    // Success replaces the description and disables the row, so the request cannot
                    // be sent again from this screen.
                    if (code.equals("0000")) {
                        helpDescribe.setText("求助成功");
                        seekHelp.setEnabled(false);
                    } else if (code.equals("0009")) {
                        String sub_codes = json.getJSONArray("sub_errors").getJSONObject(0).getString("code");
                        if (sub_codes.equals("isv.user-userSeekHelpInfo-service-error:NOT_FIND_MAN")) {
                            ToastUtils.showTaost(UrgencyLinkmanActivity.this, "您尚未设置紧急联系人，请在设置中添加联系人");
                        } else {
                            ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，求助失败！");
                        }
                    } else {
                        ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，求助失败！");
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or is missing code, is logged, and
                    // the user is told the request failed.
                    e.printStackTrace();
                    ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，求助失败！");
                }
            }

            // Transport failures get a network-check message, distinct from the failure toast for
            // server-side error codes.
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                ToastUtils.showTaost(UrgencyLinkmanActivity.this, "网络错误，请检查网络");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session start and end are reported to the analytics SDK in step with the activity
        // lifecycle.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
