/*
 * Shows a screen of three agreement entries and a back button; tapping an entry opens
 * AgreementDetailActivity with a fixed title and a web address read from the "config" preferences.
 * onCreate inflates the layout, opens the preferences, finds the views and then makes this
 * activity the click handler for all four, so the order matters: listeners need the views found
 * first, and onClick needs sp set.
 */
package com.calridex.XYNetCarPassenger.controller.assist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 协议
 * 
 */
public class AgreementActivity extends Activity implements OnClickListener{
	private RelativeLayout item1, item2, item3;
	private ImageView back;
	/**
	 * Preferences store each entry reads its address from at click time, so an address saved after
	 * this screen opened is still picked up.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agrement_layout);
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		initView();
		initListener();
	}

	private void initView() {
		item1 = (RelativeLayout) findViewById(R.id.setting_item1);
		item2 = (RelativeLayout) findViewById(R.id.setting_item2);
		item3 = (RelativeLayout) findViewById(R.id.setting_item3);
		back = (ImageView) findViewById(R.id.agreement_back);
	}

	private void initListener() {
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_item1:
			Intent i = new Intent(this, AgreementDetailActivity.class);
			i.putExtra("title", "软件使用协议及隐私政策");
			i.putExtra("webUrl", sp.getString("softwareContractUrl", ""));
			startActivity(i);
			break;
		case R.id.setting_item2:
			Intent ii = new Intent(this, AgreementDetailActivity.class);
			ii.putExtra("title", "出租车用户协议");
			ii.putExtra("webUrl", sp.getString("taxiContractUrl", ""));
			startActivity(ii);
			break;
		case R.id.setting_item3:
			Intent iii = new Intent(this, AgreementDetailActivity.class);
			iii.putExtra("title", "网约定制公交电子协议");
			iii.putExtra("webUrl", sp.getString("charterContractUrl", ""));
			startActivity(iii);
			break;

		case R.id.agreement_back:
			AgreementActivity.this.finish();
			break;
		}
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
