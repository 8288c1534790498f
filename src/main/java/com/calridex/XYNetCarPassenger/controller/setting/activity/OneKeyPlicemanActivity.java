/*
 * Shows the last stored address and a button that opens the phone dialer with 110 filled in. The
 * activity extends plain Activity, so it defines its own permission check and its own request
 * helper. The request helper also shows a toast.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calridex.XYNetCarPassenger.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 一键拨打110
 */
public class OneKeyPlicemanActivity extends Activity implements View.OnClickListener {
	private TextView callcar_current_city_tv;
	private Button pliceman_button;
	private ImageView back;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_policeman);
		initView();
		initListener();
	}

	private void initView() {
		// 返回
		back = (ImageView) findViewById(R.id.setting_aboutus_back);
		// 当前城市
		callcar_current_city_tv = (TextView) findViewById(R.id.callcar_current_city_tv);
		// 拨打手机按钮
		pliceman_button = (Button) findViewById(R.id.pliceman_button);

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Reads "addressDetail" from the same "config" preferences that other screens use; the
		// label stays blank if the key was never saved.
		String addressDetail = sp.getString("addressDetail", "");
		callcar_current_city_tv.setText(addressDetail);
	}

	private void initListener() {
		back.setOnClickListener(this);
		pliceman_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_aboutus_back:
			finish();
			break;
		case R.id.pliceman_button:
			try {
				// Without CALL_PHONE this tap also requests it (code 10001) and shows a toast. The
				// dialer opens either way, since dialing needs no permission.
				if (!hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
					requestPermission(10001, Manifest.permission.CALL_PHONE);
				}
				if (sp == null) {
					sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "110"));
				startActivity(intent);

			} catch (SecurityException e) {
				e.printStackTrace();
			}

			break;

		default:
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

	/**
	 * Returns true only when every permission listed is granted, so an empty list also returns
	 * true.
	 */
	public boolean hasPermission(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The toast appears at once, alongside the system dialog, whatever the user then chooses.
	 */
	protected void requestPermission(int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
		Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
	}
}
