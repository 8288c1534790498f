/*
 * Shows a charter-car order that is waiting for confirmation, and submits it. onCreate reads the
 * extras Bundle from the Intent, fills the summary views from it, and at once posts a
 * price-estimate request. The reply to that request stores the total and prepaid amounts in
 * fields. The confirm button posts an order-creation request built from the same Bundle plus
 * locally stored settings, and on success opens BusOrderPayActivity with the new order id and
 * those stored amounts. If the estimate reply has not arrived by then, the payment screen gets
 * prepaidPrice "0" and a null totalPrePrice.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.order.activity.BusOrderPayActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractCarBeforeIndentActivity extends BaseActivity {

	private TextView money_tv;
	private TextView day_tv;
	/**
	 * Prepaid amount formatted from the estimate reply; it stays "0" until a reply with code
	 * "0000" arrives, and it is what the payment screen receives.
	 */
	private String prepaidPrice = "0";
	/**
	 * Formatted total estimate; it stays null until the estimate succeeds, and it is passed both
	 * to the payment screen and back into bundle.
	 */
	private String totalPrePrice;
	private Button confirm_bn;
	/**
	 * Comes from the "passId" Intent extra; getDate sends it as ""+passId, so a missing extra is
	 * sent as the text "null".
	 */
	private String passId;
	/**
	 * Intent extras, assigned in getIntentData; every displayed field and every request parameter
	 * is read from here.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar_beforeindent);
		((TextView) findViewById(R.id.title_tv)).setText("待确认订单");// 设置标题
		AppApplication.getApp().addActivity(this);// 加入Activity统一管理

		ImageButton backBn = (ImageButton) findViewById(R.id.back_bn);// 返回按钮
		backBn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 结束当前Activity
			}
		});
		passId = getIntent().getStringExtra("passId");
		confirm_bn = (Button) findViewById(R.id.confirm_bn);
		confirm_bn.setOnClickListener(new View.OnClickListener() {//提交订单按钮
			@Override
			public void onClick(View v) {
				getDate();
			}
		});
		// Must run before initView and confirmOrder, because both read bundle and would fail on a
		// null field.
		getIntentData();
		initView();
		// The estimate is requested as soon as the screen is built, so the amounts are normally
		// filled before the user taps confirm.
		confirmOrder();

	}

	private void initView() {
		TextView startAddressTv = (TextView) findViewById(R.id.start_address_tv);
		TextView endAddressTv = (TextView) findViewById(R.id.end_address_tv);
		TextView carTypeTv = (TextView) findViewById(R.id.car_type_tv);
		TextView carNumTv = (TextView) findViewById(R.id.carNum_tv);
		TextView peopleNumTv = (TextView) findViewById(R.id.peoplenum_tv);
		day_tv = (TextView) findViewById(R.id.day_tv);
		TextView takeTimeTv = (TextView) findViewById(R.id.take_time_tv);
		TextView takeAddressTv = (TextView) findViewById(R.id.take_address_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);

		startAddressTv.setText(bundle.getString("orderStartAddr"));
		endAddressTv.setText(bundle.getString("orderEndAddr"));
		carTypeTv.setText(bundle.getString("chartType"));
		carNumTv.setText(bundle.getString("carNum"));
		peopleNumTv.setText(bundle.getString("passNum"));
		// When no day count was passed, the view shows 1.
		day_tv.setText(bundle.getString("chartDays", "1"));
		takeTimeTv.setText(bundle.getString("takeTime"));
		takeAddressTv.setText(bundle.getString("takeAddr"));
	}

	private void getIntentData() {
		bundle = getIntent().getExtras();
	}

	/**
	 * 请求预估金额并显示。
	 * 
	 */
	private void confirmOrder() {
		HttpRequestParams params = new HttpRequestParams();
		// Missing distance or time is sent as "0" for the estimate, whereas getDate sends these
		// keys without defaults.
		params.put("orderMile", bundle.getString("orderMile", "0"));//租用距离
		params.put("orderTime", bundle.getString("orderTime", "0"));//租用时间
		// Return-trip values are added only when roungStatus is exactly "1"; any other value,
		// including a missing one, sends the outbound trip only.
		if("1".equals(bundle.getString("roungStatus"))){//有返程时
			params.put("takeBackTime", bundle.getString("takeBackTime"));//返程时间
			params.put("orderBackMile", bundle.getString("orderBackMile", "0"));
			params.put("orderBackTime", bundle.getString("orderBackTime", "0"));
		}
		params.put("method", "charter.predictTripMoney");
		params.put("carNum", bundle.getString("carNum"));//车辆数
		String orderStartTime = bundle.getString("orderStartTime");//出发时间
		params.put("orderStartTime", bundle.getString("orderStartTime"));//出发时间
		params.put("takeTime", bundle.getString("takeTime"));//接车时间
		String takeTime = bundle.getString("takeTime");
		params.put("roungStatus", bundle.getString("roungStatus"));//有无返程
		params.put("chartDays", bundle.getString("chartDays"));//租用天数
		params.put("carTypeId", bundle.getString("carTypeId"));//车型代码
		String waitTime = bundle.getString("waitTime", "0");//等待时间
		// waitStatus is derived from waitTime. A missing waitTime defaults to "0", which gives
		// waitStatus "0" and leaves waitTime out. A waitTime of "30" gives waitStatus "1" and
		// sends waitTime "30".
		if ("0".equals(waitTime)) {
			params.put("waitStatus", "0");//0表示没有等待时间；1表示有等待时间
		} else {
			params.put("waitStatus", "1");
			params.put("waitTime", waitTime);
		}
		params.addSecret();
		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {// 发送请求
		public void onSuccess(String content) {
				try {
					JSONObject jb = new JSONObject(content);// 将json字符串转换成json对象
					String code = jb.getString("code");
					// Only code "0000" updates the amounts; any other code shows failure text and
					// leaves prepaidPrice and totalPrePrice unchanged.
					if ("0000".equals(code)) {
						JSONObject jb1 = jb.getJSONObject("response");
						String prepayPrice = jb1.getString("prepaidPrice");//预支付价格
						// Both prices are parsed to double and reformatted by
						// Util.getDecimalFormat before they are stored.
						double preDouble = Double.parseDouble(prepayPrice);
						prepaidPrice = Util.getDecimalFormat(preDouble);
						String totalPrice = jb1.getString("totalPrePrice");//总的租用预估价格
						double totDouble = Double.parseDouble(totalPrice);
						totalPrePrice = Util.getDecimalFormat(totDouble);
						money_tv.setText(totalPrePrice);

					} else {
						money_tv.setText("获取预估金额失败了");
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				money_tv.setText("获取预估金额失败(⊙o⊙)了");
			}
		});





	}

	/**
	 * Builds and posts the charter.createOrder request when confirm is tapped; it reads the same
	 * bundle keys as the estimate, plus contact, company, note and invoice data.
	 */
	private void getDate() {
		HttpRequestParams params = new HttpRequestParams();// 用到自定义请求参数的类
		params.put("startDistrictCode", bundle.getString("startDistrictCode"));//出发地城市code
		params.put("startDistrictName", bundle.getString("startDistrictName"));   //出发地名字
		params.put("HALF_DISTRICT_CODE", bundle.getString("HALF_DISTRICT_CODE")); //半市code
		params.put("HALF_DISTRICT_NAME", bundle.getString("HALF_DISTRICT_NAME"));//半市名字
		params.put("orderStartAddr", bundle.getString("orderStartAddr"));//出发地址
		params.put("endDistrictCode", bundle.getString("endDistrictCode"));//目的地城市code
		params.put("endDistrictName", bundle.getString("endDistrictName"));//目的地名字
		params.put("orderEndAddr", bundle.getString("orderEndAddr"));//目的地址
		params.put("takeAddr", bundle.getString("takeAddr"));//接车地址
		params.put("passId", ""+passId);//用户ID
		params.put("contactName", bundle.getString("contactName"));//联系人姓名
		params.put("contactMobile", bundle.getString("contactMobile"));   //联系人电话
		params.put("passNum", bundle.getString("passNum"));//乘车人数
		params.put("carNum", bundle.getString("carNum"));//包车数量
		params.put("orderStartTime", bundle.getString("orderStartTime"));//出发时间
		params.put("takeTime", bundle.getString("takeTime")); //接车时间
		params.put("roungStatus", bundle.getString("roungStatus"));//有无返程
		params.put("orderMile", bundle.getString("orderMile"));//租用公里数
		params.put("orderTime", bundle.getString("orderTime"));//租用时间
		params.put("chartDays", bundle.getString("chartDays")); //租车天数
		params.put("carTypeId", bundle.getString("carTypeId")); //车型代码
		params.put("cmpyId", bundle.getString("cmpyId")); //公司代码
		params.put("recommenderMobile", bundle.getString("recommenderMobile"));//推荐人手机号
		// Order creation always sends waitStatus "0" and no waitTime, unlike the estimate request.
		params.put("waitStatus", "0"); //默认为0
		String passNote = bundle.getString("passNote");//乘客备注
		if (!TextUtils.isEmpty(bundle.getString("halfAddr"))) {//当半市地址不为空的时候，传递半市地址。
			params.put("halfAddr", bundle.getString("halfAddr"));
		}
		Log.e("TAGpassId",passId +""+ bundle.getString("orderEndTime"));
		if (passNote.equals("null")) {//备注为"null"时传递空字符串。
			params.put("passNote", "");
		} else {
			params.put("passNote", passNote);
		}
		String orderEndTime = bundle.getString("orderEndTime");//还车时间，未选择时不传递，天数显示为1。
		// If no return time was chosen (the placeholder text or "null"), orderEndTime is left out
		// and the day view is reset to 1; otherwise the chosen time is sent.
		if (orderEndTime.equals("请选择还车时间 00:00:00") || orderEndTime.equals("null")) {
			day_tv.setText("1");
		} else {
			params.put("orderEndTime", bundle.getString("orderEndTime"));//还车时间
		}
		params.put("method", "charter.createOrder");//方法
		
		params.put("invoiceSatus", bundle.getString("invoiceSatus")); //是否开发票状态
		// invoiceSatus itself is always sent; the six invoice fields are added only when it equals
		// "1".
		if("1".equals(bundle.getString("invoiceSatus"))){//开发票的时候传发票参数
			params.put("invoiceCollectionMethod", bundle.getString("invoiceCollectionMethod"));//开票方式
			params.put("invoiceTitle", bundle.getString("invoiceTitle"));//发票抬头
			params.put("invoiceTaxNumber", bundle.getString("invoiceTaxNumber"));//纳税人识别号
			params.put("invoiceContactName", bundle.getString("invoiceContactName"));//发票联系人名字
			params.put("invoiceContactMobile", bundle.getString("invoiceContactMobile"));//发票联系人电话
			params.put("invoiceAddr", bundle.getString("invoiceAddr"));//发票联系人地址
		}
		if("1".equals(bundle.getString("roungStatus"))){//有返程时
			params.put("orderBackTakeAddr", bundle.getString("orderBackTakeAddr"));//返程接车点
			params.put("orderBackDebusAddr", bundle.getString("orderBackDebusAddr"));//返回目的地址
			params.put("takeBackTime", bundle.getString("takeBackTime"));//返程时间
			params.put("orderBackMile", bundle.getString("orderBackMile"));//返程公里数
			params.put("orderBackTime", bundle.getString("orderBackTime"));//返程时间
		}
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);//读取存储在本地的信息。
		// These values come from the "config" preferences, not the Bundle, and are sent only when
		// a non-empty halfDistrictCode is stored; they sit alongside the HALF_DISTRICT_CODE keys
		// read from the Bundle.
		if (!(TextUtils.isEmpty(sp.getString("halfDistrictCode", "")))) {
			params.put("halfDistrictCode", sp.getString("halfDistrictCode", ""));//半市城市code
			params.put("halfDistrictName", sp.getString("halfDistrictName", ""));//半市城市名字
		}
		params.addSecret();//签名
		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {//发送请求
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject jo = new JSONObject(content);// 将json字符串转换成json对象
							String code = jo.getString("code");// 0000（成功）
                            if (code.equals("0000")) {
                                JSONObject jo1 = jo.getJSONObject("response");
                                String orderId = jo1.getString("orderId");
                                // The id is also written back into bundle, but the payment screen
                                // receives its values only through the new Intent's extras below.
                                bundle.putString("orderId", orderId);//订单ID
                                bundle.putString("totalPrePrice", totalPrePrice);//总的租用预估价格
                                Intent it = new Intent(ContractCarBeforeIndentActivity.this, BusOrderPayActivity.class);
                                it.putExtra("carNat", "0");
                                it.putExtra("orderId", orderId);
                                it.putExtra("prepaidPrice",prepaidPrice);
                                it.putExtra("totalPrePrice", totalPrePrice);
                                // This screen is not finished here, so it stays on the back stack
                                // behind the payment screen.
                                startActivity(it);
                            } else {
                                // A non-"0000" code, a JSON error and a network failure all show
                                // the same toast and stay on this screen.
                                Toast.makeText(ContractCarBeforeIndentActivity.this, "下单失败,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
						} catch (JSONException e) {
							Toast.makeText(ContractCarBeforeIndentActivity.this, "下单失败,请稍后重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						Toast.makeText(ContractCarBeforeIndentActivity.this, "下单失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns false, so the event is reported as not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			finish();// 结束当前Activity
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 统计启动方法
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across the two lifecycle methods so that
		// the analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
