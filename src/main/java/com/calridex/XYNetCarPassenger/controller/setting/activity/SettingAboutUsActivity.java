/*
 * Shows the app's version name and an intro text that was saved earlier, and links to the contact
 * screen. The second item only shows a "not yet enabled" toast, and back closes the screen.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class SettingAboutUsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout item1, item2;
	private ImageView back;

	private TextView tvVersion, tvInfo,tvLinkAddress;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aboutus);
		initView();
		initListener();
	}

	/**
	 * 获取当前版本
	 */
	public String getVersion() {
		try {
			// A versionName of X gives "版本号:VX"; any exception from the package lookup returns the
			// fallback text below.
			return "版本号:V"
					+ this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "未获取到当前版本";
	}

	private void initView() {
		item1 = (RelativeLayout) findViewById(R.id.about_us_item1);
		item2 = (RelativeLayout) findViewById(R.id.about_us_item2);

		// 返回
		back = (ImageView) findViewById(R.id.setting_aboutus_back);

		// 版本说明
		tvVersion = (TextView) findViewById(R.id.tv_aboutUs_version);

		// 软件介绍
		tvInfo = (TextView) findViewById(R.id.tv_aboutUs_Info);

		tvLinkAddress = (TextView) findViewById(R.id.tv_link_address);

		// getVersion is called while the view is set up, so the label is filled before the screen
		// first appears.
		tvVersion.setText(getVersion());
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Reads "aboutUsInfo" from the shared "config" preferences. This screen never writes that
		// key, so the text is blank until something else stores it.
		String aboutUsInfo = sp.getString("aboutUsInfo", "");
		tvInfo.setText(aboutUsInfo);
	}

	private void initListener() {
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_us_item1:
			// Opens SettingContactUsActivity on top of this screen, so back returns here.
			startActivity(new Intent(SettingAboutUsActivity.this,
					SettingContactUsActivity.class));
			break;
		case R.id.about_us_item2:
			// The second item does nothing beyond this toast.
			ToastUtils.showTaost(SettingAboutUsActivity.this,"该功能暂未启用");
			break;
		case R.id.setting_aboutus_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's resume and pause calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
