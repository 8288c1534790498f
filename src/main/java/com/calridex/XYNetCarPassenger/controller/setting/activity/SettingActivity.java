/*
 * A settings screen that sends taps on seven rows to sub-screens, to an update check or to an
 * agreement screen, and offers two account-ending actions behind confirmation dialogs. onCreate
 * inflates the layout, reads the session token, passenger id and phone number from the "config"
 * preferences, then wires the listeners. Confirming a dialog posts a signed request. On success,
 * the handler stops the push service, deletes a cached photo, wipes the preferences except for the
 * "agreement" entry, closes the tracked activities and opens the login screen. Analytics session
 * timing is reported from onResume and onPause.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.controller.assist.activity.AgreementActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.push.PushService;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.UpdateChecker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows bound in initView from setting_item1 to setting_item7; onClick maps each row id to its
	 * destination.
	 */
	private RelativeLayout item1, item2, item3, item4, item5, item6, item7;
	private TextView quit, zhuxiao;
	private ImageView back;

	/**
	 * The first three are loaded in onCreate; deviceId is filled only when httpQuit runs.
	 */
	private String passId, tokenId, phoneNumber, deviceId;
	/**
	 * preferences is read at startup, while sp is created lazily inside the network callbacks;
	 * both point at the same "config" file.
	 */
	private SharedPreferences preferences, sp;
	/**
	 * These three fields are assigned only inside initDialog.
	 */
	private AlertDialog dialog;
	private TextView delDialogCancel;
	private TextView delDialogOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.setting_layout);
        initView();

		preferences = this.getSharedPreferences("config", MODE_PRIVATE);
		// The session fields are read only when a non-empty "tocken" is stored; otherwise they
		// stay null when the requests are built later.
		if (!TextUtils.isEmpty(preferences.getString("tocken", ""))) {
			tokenId = preferences.getString("tocken", "");
			passId = preferences.getString("passId", "");
			phoneNumber = preferences.getString("phoneNumber", "");
		}

		// Runs after initView because initListener dereferences the view fields, which would still
		// be null before it.
		initListener();
    }

    private void initView(){
		item1=(RelativeLayout)findViewById(R.id.setting_item1);
    	item2=(RelativeLayout)findViewById(R.id.setting_item2);
    	item3=(RelativeLayout)findViewById(R.id.setting_item3);
    	item4=(RelativeLayout)findViewById(R.id.setting_item4);
    	item5=(RelativeLayout)findViewById(R.id.setting_item5);
    	item6=(RelativeLayout)findViewById(R.id.setting_item6);
    	item7=(RelativeLayout)findViewById(R.id.setting_item7);
		quit=(TextView)findViewById(R.id.setting_qiut);
    	back=(ImageView)findViewById(R.id.setting_main_back);
		zhuxiao = (TextView)findViewById(R.id.setting_zhuxiao);
    }

    private void initListener(){
    	item1.setOnClickListener(this);
    	item2.setOnClickListener(this);
    	item3.setOnClickListener(this);
    	item4.setOnClickListener(this);
    	item5.setOnClickListener(this);
    	item6.setOnClickListener(this);
    	item7.setOnClickListener(this);
		quit.setOnClickListener(this);
		back.setOnClickListener(this);
		zhuxiao.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Each known id either starts a screen or triggers an action; any other id falls to
		// default and is ignored.
		switch (v.getId()) {
		case R.id.setting_item1:
			startActivity(new Intent(this, SettingContactActivity.class));
			break;
		case R.id.setting_item2:
			startActivity(new Intent(this, SettingSafeSwitchActivity.class));
			break;
		case R.id.setting_item3:
			startActivity(new Intent(this, SettingAddressActivity.class));
			break;
		case R.id.setting_item4:
			startActivity(new Intent(this, SettingBlackListActivity.class));
			break;
		case R.id.setting_item5:
			startActivity(new Intent(this, SettingAboutUsActivity.class));
			break;
		case R.id.setting_item6:
			new UpdateChecker(this).checkAppUpdate(true);
			break;
		case R.id.setting_item7:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		// The logout confirmation is built by showUpdateDialog.
		case R.id.setting_qiut:
			showUpdateDialog();
			break;
		case R.id.setting_main_back:
			finish();
			break;
		case R.id.setting_zhuxiao:
			showZhuXiaoDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a non-cancelable dialog: setCancelable(false) and setCanceledOnTouchOutside(false)
	 * block the back key and outside taps, so only a button closes it. The negative button calls
	 * httpQuit and then dismisses; the positive button only dismisses.
	 */
	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("是否退出登录？");
		builder.setCancelable(false);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				httpQuit();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Follows the same non-cancelable pattern as showUpdateDialog, but its negative button
	 * triggers userZhuXiao instead of httpQuit.
	 */
	public void showZhuXiaoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("确认注销账号？注销后账号相关数据将被清空，再次申请开通需要人工审核！");
		builder.setCancelable(false);
		builder.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userZhuXiao();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows a custom-layout dialog whose height wraps its content and whose width is two thirds of
	 * the display. Integer division runs first: a 1080 px display gives 360*2 = 720, and a 1000 px
	 * display gives 333*2 = 666.
	 */
	private void initDialog(int layoutRes) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(layoutRes);
		Window window = dialog.getWindow();
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = display.getWidth() / 3 * 2;
		window.setAttributes(lp);

		// The title, OK and cancel views are looked up through the dialog window after
		// setContentView, so they must exist in layoutRes.
		TextView delDialogTitle = (TextView) window
				.findViewById(R.id.setting_dialog_title);
		delDialogTitle.setText("退出登录?");
		delDialogOk = (TextView) window.findViewById(R.id.setting_dialog_ok);
		delDialogCancel = (TextView) window
				.findViewById(R.id.setting_dialog_cancel);

		// OK runs the same logout request as the standard dialog and then dismisses; cancel only
		// dismisses.
		delDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				httpQuit();
				dialog.dismiss();
			}
		});
		delDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Posts "passenger.freezePassenger" for the stored phone number. addSecret is called after the
	 * other fields are put.
	 */
	private void userZhuXiao(){
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passenger.freezePassenger");
		params.put("loginMobile", phoneNumber);
		params.addSecret();
		Log.i("aaaaaa","注销进来了");
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The response is parsed into CodeData. Only code "0000" runs the teardown; any
				// other code shows the retry toast and keeps the session.
				CodeData data = new Gson().fromJson(response, CodeData.class);
				String code = data.getCode();
				TLog.e("注销   "+response);
				Log.i("aaaaaa",response);
				Log.i("aaaaaa","code"+code);
				if (code.equalsIgnoreCase("0000")) {
					// sp is created on first need and reused by later callbacks.
					if (sp == null) {
						sp = getSharedPreferences("config",MODE_PRIVATE);
					}
					//停止后台进程
					stopService(new Intent(SettingActivity.this, PushService.class));
					//删除文件
					File file=new File(Environment.getExternalStorageDirectory(), "/download_test/photo.jpg");
					file.delete();
					// clear() removes the token, ids and every other key. "agreement" is then
					// written back so it survives, and commit writes synchronously before
					// navigation begins.
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					editor.putString("agreement", "同意");
					editor.commit();
					// Closes the activities tracked by the application first; the login screen is
					// then started, and finish removes this one.
					AppApplication.getApp().finishActivity();
					startActivity(new Intent(SettingActivity.this,LoginMainActivity.class));
					finish();
				}else{
					ToastUtils.showTaost(SettingActivity.this, "网络异常，请重试");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.i("aaaaaa",String.valueOf(error.getMessage()));
				ToastUtils.showTaost(SettingActivity.this, "网络异常，请重试");
			}
		});
	}

	/**
	 * Builds the logout request from the device id returned by GetUUID and the stored session
	 * token.
	 */
	private void httpQuit() {
		deviceId = GetUUID.getUDID(this);
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passager.logout");
		params.put("deviceId", deviceId);
		params.put("sessionId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Unlike userZhuXiao, the teardown below runs for any response that reaches
				// onSuccess, whatever the returned code.
				CodeData data = new Gson().fromJson(response, CodeData.class);
				data.getCode();
				TLog.e("退出登录   "+response);
					if (sp == null) {
						sp = getSharedPreferences("config",MODE_PRIVATE);
					}
					//停止后台进程
					stopService(new Intent(SettingActivity.this, PushService.class));
					//删除文件
					File file=new File(Environment.getExternalStorageDirectory(), "/download_test/photo.jpg");
					file.delete();
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					editor.putString("agreement", "同意");
					editor.commit();
					AppApplication.getApp().finishActivity();
					startActivity(new Intent(SettingActivity.this,LoginMainActivity.class));
					finish();

			}

			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(SettingActivity.this, "网络异常，请重试");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
