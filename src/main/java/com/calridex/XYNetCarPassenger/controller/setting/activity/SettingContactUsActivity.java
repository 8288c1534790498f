/*
 * Shows how to reach customer service: a phone number read from the "config" preferences, and a
 * link that opens a web page in AgreementDetailActivity. Tapping the number opens the dialer when
 * CALL_PHONE is granted; otherwise it requests that permission with code 10001.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置模块_联系我们
 *
 */

public class SettingContactUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;//返回键
	private TextView serviceCall;//客服电话
	private SharedPreferences sp;
	private TextView serviceUrl;//服务网站

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact_us);
		// sp must be set before initView, which reads customerServicePhone from it for the label;
		// a missing key shows an empty number.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
		initListener();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		serviceCall = (TextView) findViewById(R.id.service_call);
		serviceUrl = (TextView) findViewById(R.id.service_url);
		serviceCall.setText("客服电话 : "+sp.getString("customerServicePhone", ""));
		serviceCall.setOnClickListener(this);
		serviceUrl.setOnClickListener(this);
	}

	private void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.service_call:
			try {
				// Without the permission nothing is dialed on this tap; the user must tap again
				// after granting it.
				if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
					if(sp==null){
						sp = getSharedPreferences("config", MODE_PRIVATE);
					}
					// ACTION_DIAL opens the dialer with "tel:" plus the stored number filled in,
					// without placing the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("customerServicePhone", ""))));
				}else {
					requestPermission(10001,Manifest.permission.CALL_PHONE);
				}
			}catch (SecurityException e){
				e.printStackTrace();
			}
			break;
		case R.id.service_url:
			// The page's title and address are passed as the "title" and "webUrl" extras.
			Intent intent=new Intent(SettingContactUsActivity.this, AgreementDetailActivity.class);
			intent.putExtra("title","联系我们");
			intent.putExtra("webUrl","http://www.ridehail.example");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面
		MobclickAgent.onPause(this);
	}
}
