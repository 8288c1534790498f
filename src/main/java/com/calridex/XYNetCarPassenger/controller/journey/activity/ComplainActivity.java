/*
 * Shows the passenger complaint screen for one order, where the user picks a cost, service or
 * wrong-car category, ticks reason labels sent by the server in a popup, and submits free text. On
 * creation it reads the order id from the launching intent and the passenger id and token from the
 * "config" preferences. It then fetches the label lists asynchronously into nine fields. Opening a
 * category inflates fresh popup content, fills three shared checkbox fields with that category's
 * label texts, and attaches a listener that records each tick in that category's three selection
 * strings. Submitting joins those strings with semicolons and posts the complaint; the back key,
 * the back arrow and any successful server reply finish the screen with result code 2.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.ComplainLable;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

/**
 * 投诉界面
 */
public class ComplainActivity extends Activity implements OnClickListener {

	/**
	 * Rows that open the cost, service and wrong-car popups; showPopupWindow compares against
	 * these to choose the label set and listener.
	 */
	private RelativeLayout costProblem;
	private RelativeLayout serveProblem;
	private RelativeLayout delayProblem;
	private ImageView back;

	/**
	 * Points at the most recently created popup; each submit listener dismisses whichever popup
	 * this holds at that moment.
	 */
	private PopupWindow popupWindow;
	/**
	 * Content views of the latest popup per category, replaced on every row click; init tells the
	 * categories apart by comparing its argument against these by reference.
	 */
	private View costvView;
	private View servevView;
	private View mistakeView;

	/**
	 * Boxes of the most recently opened popup, found by the same ids in all three layouts; the
	 * checked-change listeners read these fields rather than the view they receive.
	 */
	private CheckBox detourCb;
	private CheckBox detour1Cb;
	private CheckBox detour2Cb;

	private TextView lable1;
	private TextView lable2;
	private TextView lable3;

	/**
	 * Description fields, each taken from the state_et view of its own popup when init runs.
	 */
	private EditText costEd;
	private EditText serveEd;
	private EditText mistakeEd;

	/** Lable1, Lable2, Lable3 乘客错车问题投诉标签 */
	private String sLable1;
	private String sLable2;
	private String sLable3;

	/** Lable1, Lable2, Lable3 乘客订单费用有误投诉标签 */
	private String xLable1;
	private String xLable2;
	private String xLable3;

	/** Lable1, Lable2, Lable3 乘客服务问题投诉标签 */
	private String zLable1;
	private String zLable2;
	private String zLable3;

	/**
	 * Selections made in the cost popup; showPopupWindow clears them on each opening, and the cost
	 * submit joins them in box order.
	 */
	private String sLableStr1 = "";
	private String sLableStr2 = "";
	private String sLableStr = "";

	/**
	 * Selections made in the wrong-car popup, whose boxes show the sLable texts.
	 */
	private String xLableStr1 = "";
	private String xLableStr2 = "";
	private String xLableStr = "";

	/**
	 * Selections made in the service popup.
	 */
	private String zLableStr1 = "";
	private String zLableStr2 = "";
	private String zLableStr = "";

	/**
	 * Loaded in initData; passId and tokenId default to empty strings when their keys are absent,
	 * and they are sent with every request here.
	 */
	private SharedPreferences sp;
	private String passId;
	private String orderId;
	private String tokenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_complain);
		AppApplication.getApp().addActivity(this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// initEvents must follow initViews because it attaches listeners to the views that step
		// finds; the label fetch starts last and completes asynchronously, so a popup opened
		// before it returns finds the label fields still null.
		initViews();
		initEvents();
		initData();
	}

	/**
	 * 投诉原因标签获取
	 */
	private void initData() {
		if (sp == null) {
			sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		// The token is read from the "tocken" key and sent as tokenId.
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "user.getComplainLabel");
		params.put("tokenId", tokenId);
		params.put("paramType", "passComplain");
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Gson returns null for an empty body, which the next check turns into a
						// silent return.
						ComplainLable lable = new Gson().fromJson(content,
								ComplainLable.class);
						if (lable == null || lable.getResponse() == null) {
							return;
						}
						List<String> value1 = lable.getResponse().getValue1();
						List<String> value2 = lable.getResponse().getValue2();
						List<String> value3 = lable.getResponse().getValue3();
						// A body without three entries in every list is ignored; the nine label
						// fields stay null until a complete response arrives.
						if (value1 == null || value1.size() < 3 || value2 == null
								|| value2.size() < 3 || value3 == null || value3.size() < 3) {
							return;
						}
						// value1 feeds the wrong-car labels with its first entry moved last: for
						// [A, B, C] this sets sLable1 = B, sLable2 = C and sLable3 = A, so that
						// popup's boxes read B, C, A. value2 feeds the service labels and value3
						// the cost labels, both in order.
						sLable3 = value1.get(0);
						sLable1 = value1.get(1);
						sLable2 = value1.get(2);
						zLable1 = value2.get(0);
						zLable2 = value2.get(1);
						zLable3 = value2.get(2);
						xLable1 = value3.get(0);
						xLable2 = value3.get(1);
						xLable3 = value3.get(2);
					}

					@Override
					public void onFailure(Throwable error) {
						ToastUtils.showTaost(ComplainActivity.this, "获取投诉标签失败");
					}
				});
	}

	public void initViews() {
		costProblem = (RelativeLayout) findViewById(R.id.cost_problem_rl);
		serveProblem = (RelativeLayout) findViewById(R.id.serve_problem_rl);
		delayProblem = (RelativeLayout) findViewById(R.id.delay_problem_rl);
		back = (ImageView) findViewById(R.id.order_cancel_order_back);
		lable1 = (TextView) findViewById(R.id.lable1_tv);
		lable2 = (TextView) findViewById(R.id.lable2_tv);
		lable3 = (TextView) findViewById(R.id.lable3_tv);
	}

	public void initEvents() {
		costProblem.setOnClickListener(this);
		serveProblem.setOnClickListener(this);
		delayProblem.setOnClickListener(this);
		back.setOnClickListener(this);
	};

	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not auto-repeats, finishes with the same result code 2
		// and finishCheckCode extra used by the back arrow and by submissions; the event is still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("finishCheckCode", 2);
			setResult(2, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	private void dialog() {
		LinearLayout LV = (LinearLayout) LayoutInflater.from(ComplainActivity.this).inflate(
                R.layout.view_journey_complain_number, null);
		// The number is read once, from the text the inflated layout already holds.
		final TextView contactNumber = (TextView) LV.findViewById(R.id.complain_number_tv);
		String trim = contactNumber.getText().toString().trim();
		final String number = trim;
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// The content view is swapped in only after show(), because AlertDialog installs its own
		// layout when first shown and would replace one set earlier.
		dialog.show();
		dialog.getWindow().setContentView(LV);
		TextView cancle = (TextView) LV.findViewById(R.id.dialog_cancle_tv);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView call = (TextView) LV.findViewById(R.id.dialog_call_tv);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without CALL_PHONE, the permission is requested under code 10001 and the dialog
				// stays open, so the user must tap again after granting. With it, the dialer opens
				// on a tel: URI and the dialog closes, even if starting the dialer throws a
				// SecurityException.
				if (!hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE))
				{
					requestPermission(10001,Manifest.permission.CALL_PHONE);
				}else{
					try {
						// 打开拨号界面
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + number);
						intent.setData(data);
						startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});
	}




	/**
	 * 判断是否有某项权限
	 * @param permissions
	 * @return 全部已授权时为 true
	 */
	public boolean hasPermission(String... permissions) {
		// Stops at the first permission not granted; with no arguments the loop never runs and the
		// result is true.
		for (String permission : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请权限
	 */
	protected void requestPermission(int code, String... permissions) {
		// The request runs asynchronously, so the warning toast appears immediately, before the
		// user has answered.
		ActivityCompat.requestPermissions(this, permissions, code);
        Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cost_problem_rl:
				// Each row click inflates new content and a new popup, so ticks and text from a
				// previous opening are not carried over; init then wires the submit button by
				// matching the view against the field just assigned.
				costvView = View.inflate(this,R.layout.view_journey_complain_cost, null);
				showPopupWindow(costvView, costProblem);
				init(costvView);
				break;
			case R.id.serve_problem_rl:
				servevView = View.inflate(this,R.layout.view_journey_complain_serve, null);
				showPopupWindow(servevView, serveProblem);
				init(servevView);
				break;
			case R.id.delay_problem_rl:
				mistakeView = View.inflate(this,R.layout.view_journey_complain_mistake, null);
				showPopupWindow(mistakeView, delayProblem);
				init(mistakeView);
				break;
			case R.id.order_cancel_order_back:
				Intent intent = new Intent();
				intent.putExtra("finishCheckCode", 2);
				setResult(2, intent);
				finish();
				break;

		}
	}

	/**
	 * 初始化PopupWindow
	 */
	private void init(View v) {
		// Each branch takes the state_et view from the given content, since all three layouts use
		// that id; a view matching none of the three fields gets no submit listener.
		if (v == costvView) {
			Button costSubmit = (Button) v.findViewById(R.id.cost_submit_bt);
			costEd = (EditText) v.findViewById(R.id.state_et);
            //投诉费用
			costSubmit.setOnClickListener(costClickList);
		}
		if (v == servevView) {
			Button serverSubmit = (Button) v.findViewById(R.id.server_submit_bt);
			serveEd = (EditText) v.findViewById(R.id.state_et);

            //投诉服务
			serverSubmit.setOnClickListener(serveClickList);
		}

		if (v == mistakeView) {
			Button mistakeSubmit = (Button) v.findViewById(R.id.mistake_submit_bt);
			mistakeEd = (EditText) v.findViewById(R.id.state_et);

            //投诉错车
			mistakeSubmit.setOnClickListener(mistakeClickList);
		}

	}

	/**
	 * 费用问题投诉提交
	 */
	private OnClickListener costClickList = new OnClickListener() {
		private String unusedText1 = "";
		private String unusedText2 = "";
		@Override
		public void onClick(View v) {
			// The three selections are always joined as three segments, each followed by a
			// semicolon: ticking only the first and third boxes, labelled A and C, gives "A;;C;",
			// and ticking none gives ";;;".
			String lable = sLableStr + ";" + sLableStr1 + ";" + sLableStr2 + ";";
			String content = costEd.getText().toString().trim();
			HttpRequestParams params = new HttpRequestParams();
			params.put("method", "user.userCompliant");
			params.put("tokenId", tokenId);
			params.put("userId", passId);
			params.put("complainCotent", content);
			params.put("complainLabel", lable);
			params.put("anonymity", "0");
			params.put("userFlag", "0");
			params.put("orderId", orderId);
			params.addSecret();
			HttpUtil.post("https://api.example", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							// Success is decided by whether the body contains 0000 anywhere; both
							// outcomes finish with result code 2, so a rejected complaint also
							// closes the screen.
							if (content.contains("0000")) {
								ToastUtils.showTaost(ComplainActivity.this, "投诉成功");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							} else {
								ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
						}
					});
			// The popup closes as soon as the request is posted, before any response; when the
			// request fails, a failure toast is shown and the screen stays open.
			popupWindow.dismiss();
		}
	};

	/**
	 * 服务问题投诉提交
	 */
	private OnClickListener serveClickList = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same format as the cost submit, built from the service popup's selections.
			String lable = zLableStr + ";" + zLableStr1 + ";" + zLableStr2 + ";";
			String content = serveEd.getText().toString().trim();
			HttpRequestParams params = new HttpRequestParams();
			params.put("method", "user.userCompliant");
			params.put("tokenId", tokenId);
			params.put("userId", passId);
			params.put("complainCotent", content);
			params.put("complainLabel", lable);
			params.put("anonymity", "0");
			params.put("userFlag", "0");
			params.put("orderId", orderId);
			params.addSecret();
			HttpUtil.post("https://api.example", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							if (content.contains("0000")) {
								ToastUtils.showTaost(ComplainActivity.this, "投诉成功");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							} else {
								ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
						}
					});
			popupWindow.dismiss();
		}
	};

	/**
	 * 错车问题投诉提交
	 */
	private OnClickListener mistakeClickList = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Built from the wrong-car popup's selections, in the order of its boxes.
			String lable = xLableStr + ";" + xLableStr1 + ";" + xLableStr2 + ";";
			String content = mistakeEd.getText().toString().trim();
			HttpRequestParams params = new HttpRequestParams();
			params.put("method", "user.userCompliant");
			params.put("tokenId", tokenId);
			params.put("userId", passId);
			params.put("complainCotent", content);
			params.put("complainLabel", lable);
			params.put("anonymity", "0");
			params.put("userFlag", "0");
			params.put("orderId", orderId);
			params.addSecret();
			HttpUtil.post("https://api.example", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							if (content.contains("0000")) {
								ToastUtils.showTaost(ComplainActivity.this, "投诉成功");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							} else {
								ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
								Intent intent = new Intent();
								intent.putExtra("finishCheckCode", 2);
								setResult(2, intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							ToastUtils.showTaost(ComplainActivity.this, "投诉失败");
						}
					});
			popupWindow.dismiss();
		}
	};

	/**
	 * 费用问题、服务问题、错车问题投诉弹窗
	 */
	private void showPopupWindow(View v, RelativeLayout r) {
		// These three fields are overwritten on every opening, so the listeners below act on the
		// boxes of the popup shown last.
		detour1Cb = (CheckBox) v.findViewById(R.id.detour1_cb);
		detour2Cb = (CheckBox) v.findViewById(R.id.detour2_cb);
		detourCb = (CheckBox) v.findViewById(R.id.detour_cb);

		EditText stateEd = (EditText) v.findViewById(R.id.state_et);
		// The row decides three things together: which label set fills the boxes, which listener
		// records ticks, and which selection strings are cleared. The cost row pairs the xLable
		// texts with the sLableStr selections, and the wrong-car row pairs the sLable texts with
		// the xLableStr selections. Each submit reads the strings its listener writes, so changing
		// one pairing means changing the listener and the submit together.
		if (r.equals(costProblem)) {
			sLableStr = sLableStr1 = sLableStr2 = "";
			detourCb.setText(xLable1);
			detour1Cb.setText(xLable2);
			detour2Cb.setText(xLable3);
			detour1Cb.setOnCheckedChangeListener(costCheckedChangeListener);
			detour2Cb.setOnCheckedChangeListener(costCheckedChangeListener);
			detourCb.setOnCheckedChangeListener(costCheckedChangeListener);
		} else if (r.equals(serveProblem)) {
			zLableStr = zLableStr1 = zLableStr2 = "";
			detourCb.setText(zLable1);
			detour1Cb.setText(zLable2);
			detour2Cb.setText(zLable3);
			detour1Cb.setOnCheckedChangeListener(serveCheckedChangeListener);
			detour2Cb.setOnCheckedChangeListener(serveCheckedChangeListener);
			detourCb.setOnCheckedChangeListener(serveCheckedChangeListener);
		} else {
			xLableStr = xLableStr1 = xLableStr2 = "";
			detourCb.setText(sLable1);
			detour1Cb.setText(sLable2);
			detour2Cb.setText(sLable3);
			detour1Cb.setOnCheckedChangeListener(mistakeCheckedChangeListener);
			detour2Cb.setOnCheckedChangeListener(mistakeCheckedChangeListener);
			detourCb.setOnCheckedChangeListener(mistakeCheckedChangeListener);
		}
		// Width fills the parent and height wraps the content; the popup is shown just below the
		// tapped row.
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		// 设置PopupWindow外部区域是否可触摸
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A fully transparent background is set so that, together with outside-touchable and
		// focusable, touches outside the popup and the back key close it.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.showAsDropDown(r);

	}

	/**
	 * 错车投诉处理问题选择
	 */
	private OnCheckedChangeListener mistakeCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The slot is chosen by the box id, and the box state is read back from the field: a
			// ticked box stores its trimmed text and an unticked one an empty string. This keeps
			// each segment's position in the submitted label matched to its box position.
			switch (buttonView.getId()) {
				case R.id.detour_cb:
					if (detourCb.isChecked()) {
						xLableStr = detourCb.getText().toString().trim();
					} else {
						xLableStr = "";
					}

					break;
				case R.id.detour1_cb:
					if (detour1Cb.isChecked()) {
						xLableStr1 = detour1Cb.getText().toString().trim();
					} else {
						xLableStr1 = "";
					}

					break;
				case R.id.detour2_cb:
					if (detour2Cb.isChecked()) {
						xLableStr2 = detour2Cb.getText().toString().trim();
					} else {
						xLableStr2 = "";
					}

					break;
				default:
					break;
			}

		}
	};

	/**
	 * 服务问题投诉问题选择
	 */
	private OnCheckedChangeListener serveCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same rule for the service popup, writing the zLableStr slots read by the service
			// submit.
			switch (buttonView.getId()) {
				case R.id.detour_cb:
					if (detourCb.isChecked()) {
						zLableStr = detourCb.getText().toString().trim();
					} else {
						zLableStr = "";
					}

					break;
				case R.id.detour1_cb:
					if (detour1Cb.isChecked()) {
						zLableStr1 = detour1Cb.getText().toString().trim();
					} else {
						zLableStr1 = "";
					}

					break;
				case R.id.detour2_cb:
					if (detour2Cb.isChecked()) {
						zLableStr2 = detour2Cb.getText().toString().trim();
					} else {
						zLableStr2 = "";
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 费用问题投诉问题选择
	 */
	private OnCheckedChangeListener costCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same rule for the cost popup, writing the sLableStr slots read by the cost submit.
			switch (buttonView.getId()) {
				case R.id.detour_cb:
					if (detourCb.isChecked()) {
						sLableStr = detourCb.getText().toString().trim();
					} else {
						sLableStr = "";
					}

					break;
				case R.id.detour1_cb:
					if (detour1Cb.isChecked()) {
						sLableStr1 = detour1Cb.getText().toString().trim();
					} else {
						sLableStr1 = "";
					}

					break;
				case R.id.detour2_cb:
					if (detour2Cb.isChecked()) {
						sLableStr2 = detour2Cb.getText().toString().trim();
					} else {
						sLableStr2 = "";
					}

					break;
				default:
					break;
			}

		}
	};

}
