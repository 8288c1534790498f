/*
 * A splash screen that decides where the passenger app opens. After a one-second delay it reads
 * the stored "tocken" from the "config" preferences. With no token it goes to login. Otherwise
 * IsOtherLogin asks the server to verify the token with this device's id, and the reply text picks
 * either the main call-car screen or login. A network failure instead shows a dialog that can
 * switch Wi-Fi on and rerun the same check, so IsOtherLogin may run several times within one
 * splash.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends Activity{
	
	/**
	 * Delay in milliseconds before the token check starts, so the splash layout stays visible for
	 * at least this long.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒  
	/**
	 * Static, so the tick state of the never-show box outlives a single dialog and this activity
	 * instance within the process; both dialog buttons read it.
	 */
	private static boolean noShowNetworkCue;
	private AlertDialog dialog2;
	private Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mActivity=this;
		
		// Routing happens once, after the delay: an empty or missing "tocken" value goes straight
		// to login, and any other value is first checked with the server.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences perfence = getSharedPreferences("config",
						MODE_PRIVATE);
				String token = perfence.getString("tocken", "");
				
				if (token != null && !"".equals(token)) {
					IsOtherLogin();
				} else {
					Intent mainIntent = new Intent(LoadingActivity.this,
							LoginMainActivity.class);
					LoadingActivity.this.startActivity(mainIntent);
					LoadingActivity.this.finish();
				}
			}

		}, SPLASH_DISPLAY_LENGHT);
	}
	
	/**
	 * 判断是在另一设备登陆
	 */
	private void IsOtherLogin() {
		SharedPreferences perfence = getSharedPreferences("config",MODE_PRIVATE);
		// The request carries the device id and the stored token under method
		// passager.verifyToken; addSecret is called only after every field has been put.
		HttpRequestParams params = new HttpRequestParams();
		params.put("deviceId", GetUUID.getUDID(this));
		params.put("tokenId", perfence.getString("tocken", ""));
		params.put("method", "passager.verifyToken");
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {	
				// Branch order matters: a reply containing "0000" opens the main screen even if it
				// also holds one of the messages below. Only the two messages tested next lead
				// back to login; any other reply, including unexpected text, also opens the main
				// screen.
				if (content.contains("0000")) {
					Intent mainIntent = new Intent(LoadingActivity.this,	CallcarMainActivity.class);
					LoadingActivity.this.startActivity(mainIntent);
					LoadingActivity.this.finish();
				}else if(content.contains("当前帐号已在其他设备登录")) {
					Intent mainIntent = new Intent(LoadingActivity.this,	LoginMainActivity.class);
					LoadingActivity.this.startActivity(mainIntent);
					LoadingActivity.this.finish();
				}else if(content.contains("个人信息失效")) {
					Intent mainIntent = new Intent(LoadingActivity.this,	LoginMainActivity.class);
					LoadingActivity.this.startActivity(mainIntent);
					LoadingActivity.this.finish();
				}else{
					Intent mainIntent = new Intent(LoadingActivity.this,	CallcarMainActivity.class);
					LoadingActivity.this.startActivity(mainIntent);
					LoadingActivity.this.finish();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// On network failure the splash stays open and offers the Wi-Fi dialog instead of
				// routing anywhere, unless the user has closed it meanwhile.
				ToastUtils.showTaost(LoadingActivity.this, "网络错误，请检查网络");
				
				if (!isFinishing()) {
					initNetworkDialog2();
				}
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * 自定义二级Dialog（判断用户手机网络是否可用）
	 */
	private void initNetworkDialog2() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.callcar_main_network_dialog2, null);
		// The dialog is shown before setContentView so the custom view replaces the layout that
		// AlertDialog installs when it is first shown.
		dialog2 = new AlertDialog.Builder(mActivity).create();
		dialog2.show();
		dialog2.setContentView(view);
	
		Window dialogWindow = dialog2.getWindow();
		Display d = mActivity.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Integer division happens first: a 1080-pixel-wide display gives 1080 / 4 = 270, times 3
		// = 810; at 1081 pixels the remainder is dropped and the width is still 810.
		lp.width = d.getWidth() / 4 * 3;
		dialogWindow.setAttributes(lp);
		TextView callcar_main_network_dialog2_ok = (TextView) dialogWindow
				.findViewById(R.id.callcar_main_network_dialog2_ok);
		TextView callcar_main_network_dialog2_cancel = (TextView) dialogWindow
				.findViewById(R.id.callcar_main_network_dialog2_cancel);
		
		final ImageView networkDialog2Nevershow = (ImageView) dialogWindow
				.findViewById(R.id.callcar_main_network_dialog2_tick);
		
		callcar_main_network_dialog2_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// When Wi-Fi was off it is switched on and the token check retried 5 s later, giving
				// the connection time to come up; when it was on, the check is retried at once.
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);//开启Wifi
					
					Handler handler =new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							//执行跳转需要执行的方法
							IsOtherLogin();
						}
					}, 5000);
				} else {
					IsOtherLogin();
				}
				// The "never" status is written only when a button is pressed while the box is
				// ticked; toggling the tick alone writes nothing.
				if (noShowNetworkCue) {
					SharedPreferences share=mActivity.getSharedPreferences("isShowWIFICue", Context.MODE_PRIVATE);
					android.content.SharedPreferences.Editor edit=share.edit();
					edit.putString("status", "never");
					edit.commit();
				}
				dialog2.dismiss();
			}
		});
		callcar_main_network_dialog2_cancel
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (noShowNetworkCue) {
							SharedPreferences share=mActivity.getSharedPreferences("isShowWIFICue", Context.MODE_PRIVATE);
							android.content.SharedPreferences.Editor edit=share.edit();
							edit.putString("status", "never");
							edit.commit();
						}
						// Cancel closes the splash without opening either login or the main
						// screen.
						finish();
						dialog2.dismiss();
					}
				});
		
		networkDialog2Nevershow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the static flag and swaps the checkbox image to match; the flag
				// starts false in a fresh process.
				if (!noShowNetworkCue) {
					networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_down);
					noShowNetworkCue =true;
				}else{
					networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_up);
					noShowNetworkCue =false;
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
	    // Back closes the splash directly, while other keys keep their default handling.
	    if(keyCode==KeyEvent.KEYCODE_BACK){
	    	this.finish();
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {		
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
