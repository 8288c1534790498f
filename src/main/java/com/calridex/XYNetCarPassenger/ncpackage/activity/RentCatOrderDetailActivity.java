/*
 * Shows one car-rental order, works out the amount due and takes payment through Alipay, WeChat
 * Pay or account balance. onCreate reads the car, order id and rental bundle from the intent,
 * fills the views, builds the payment popup and starts loading the receiving account number into
 * mCompayCount. The pay button opens the popup only after that number has arrived. Each channel
 * disables the button, asks the server to start the payment and re-enables the button on every
 * outcome. Alipay results come back through mHandler and are then reported with sendOrderMessage,
 * while a WeChat completion arrives as a broadcast to PayReceiver4.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.RentCarType;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RentCatOrderDetailActivity extends BaseTitleActivity {

	private RentCarType rentCarType;
	private TextView pay_sum_tv;
	private TextView username_tv;
	/**
	 * Last Alipay status string set by mHandler; sendOrderMessage reads it to choose cashStatus.
	 */
	private String resultStatus;
	private Activity mActivity;
	/**
	 * The what code that ties the payment thread's message to the SDK_PAY_FLAG case in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private String orderId;
	private PopupWindow payWindow;
	private Button confirmcar_bn;
	/**
	 * Sent as app_id in the map built by buildOrderParamMap.
	 */
	public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
	private IWXAPI api;
	public static final String SELLER = "seller@mail.example";
	/**
	 * Static because the static buildOrderParamMap reads it as notify_url; onCreate loads it from
	 * the "alipayNotifyurl" preference, with an empty string if unset.
	 */
	private static String mNotifyUrl;
	/**
	 * The payRequest string the server returns from cash.alipay; pay() appends it after the
	 * locally built order parameters.
	 */
	private String keyPrivate;
	private PayReceiver4 payReceiver;
	private SharedPreferences flagSp;
	private Bundle bundle;

	private int rentDays;
	/**
	 * Integer amount sent as totalFee, payMoneyCount and total_amount, and passed to the cancel
	 * screen; the fractional part is lost when price × rentDays is cast.
	 */
	private int totalCost;
	private int mon;

	private String mOrderStatusStr;

	private SharedPreferences sp;
	/**
	 * Receiving account number from getCompanyAccount; it stays null until that call succeeds, and
	 * the pay button will not open the popup while it is empty.
	 */
	private String mCompayCount;
	/**
	 * The initial "1" is replaced in onCreate by the "tocken" preference, which is empty when
	 * unset.
	 */
	private String tokenId = "1";
	private String outTradeNo;
	/**
	 * Set by mHandler: 0 after success, 2 while the result is being confirmed, 1 after a cancel or
	 * failure.
	 */
	private int checkAlipayResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentcar_order_detail);
		AppApplication.getApp().addActivity(this);
		// The popup must exist before any click on the pay button, which calls
		// payWindow.showAtLocation.
		payPopup(R.layout.callcar_intercity_paypopup);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Receives the intercity broadcast handled by PayReceiver4; from API 33 it is registered
		// as not exported, so other apps cannot deliver it.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.intercity");
		payReceiver=new PayReceiver4();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payReceiver,intentFilter);
		}
		mActivity = this;
		mOrderStatusStr = getIntent().getStringExtra("orderStatusStr");
		// Statuses "3", "4" and "5" call initHead with false and no label; any other value,
		// including a missing extra, passes true and the 取消 (cancel) label.
		if ("3".equals(mOrderStatusStr) || "4".equals(mOrderStatusStr)
				|| "5".equals(mOrderStatusStr)) {
			initHead("订单详情", false, "");
		} else {
			initHead("订单详情", true, "取消");
		}
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		mNotifyUrl = sp.getString("alipayNotifyurl", "");
		
		confirmcar_bn = (Button) findViewById(R.id.confirmcar_bn);
		confirmcar_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no account number yet, the fetch is retried, a network-error toast is shown
				// and the popup stays closed; the user must tap again once the fetch succeeds.
				if (TextUtils.isEmpty(mCompayCount)) {
					getCompanyAccount();
					ToastUtils.showTaost(RentCatOrderDetailActivity.this, "网络异常，请稍后重试");
					return;
				}
				payWindow.showAtLocation(confirmcar_bn, Gravity.BOTTOM, 0, 0);
			}
		});
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both branches give the same result, the unit price times days cast to
						// int, e.g. 199.5 × 3 = 598.5 becomes 598.
						if (checkedId == R.id.radioButton1) {
							totalCost = (int) (rentCarType.price * rentDays);
							
							pay_sum_tv.setText((totalCost) + "");
						} else {
							totalCost = (int) (rentCarType.price * rentDays);
							pay_sum_tv.setText((totalCost) + "");
						}
						Log.e("费用合计", "= " + totalCost);
					}
				});
		// These extras must be read before initViews, which dereferences rentCarType and bundle
		// right away.
		rentCarType = (RentCarType) getIntent().getSerializableExtra(
				"rentCarType");
		orderId = getIntent().getStringExtra("orderId");
		bundle = getIntent().getBundleExtra("bundle");
		tokenId = sp.getString("tocken", "");

		initViews();

		// Asynchronous; mCompayCount is filled only when the response arrives, so a payment tapped
		// before then is refused.
		getCompanyAccount();
	}

	@Override
	public void backClick(View view) {
		// Opens the main screen without finishing this activity.
		startActivity(new Intent(this, CallcarMainActivity.class));
	}

	@Override
	public void confirmClick(View view) {
		Intent intent = new Intent(RentCatOrderDetailActivity.this,
				OrderCancelOrderActivity.class);
		// Clears the task so the cancel screen starts a fresh stack; the current total goes along
		// as a string under request code 5.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
		intent.putExtra("totalCost", totalCost + "");
		intent.putExtra("type", "RentCatOrderDetailActivity");
		startActivityForResult(intent, 5);
	}

	@Override
	public void initViews() {
		RelativeLayout order_success_layout = (RelativeLayout) findViewById(R.id.order_success_layout);
		LinearLayout order_title = (LinearLayout) findViewById(R.id.order_title);
		RelativeLayout username_layout = (RelativeLayout) findViewById(R.id.username_layout);
		TextView startweek_tv = (TextView) findViewById(R.id.startweek_tv);
		TextView starttime_tv = (TextView) findViewById(R.id.starttime_tv);
		TextView end_time_tv = (TextView) findViewById(R.id.end_time_tv);
		TextView end_week_tv = (TextView) findViewById(R.id.end_week_tv);
		TextView tv_day = (TextView) findViewById(R.id.tv_day);
		username_tv = (TextView) findViewById(R.id.username_tv);
		pay_sum_tv = (TextView) findViewById(R.id.pay_sum_tv);
		TextView offen_tv = (TextView) findViewById(R.id.offen_tv);
		TextView detail_tv = (TextView) findViewById(R.id.detail_tv);
		ImageView image = (ImageView) findViewById(R.id.image);

		String username = getIntent().getStringExtra("username");
		username_tv.setText(username);

		if (!TextUtils.isEmpty(rentCarType.imgPath)) {
			Picasso.with(this).load(rentCarType.imgPath).resize(120, 120)
					.centerCrop().error(R.drawable.chengji).into(image);
		}

		detail_tv.setText(rentCarType.model + " " + rentCarType.engineOutVol
				+ rentCarType.speedChangingTypeStr + " 乘坐"
				+ rentCarType.seats + "人");
		ImageLoader.getInstance().displayImage(rentCarType.imgPath, image);
		// Only the first ten characters of rentBeginTime go to dateToWeek; a shorter string throws
		// StringIndexOutOfBoundsException.
		startweek_tv.setText(Util.dateToWeek(bundle.getString("rentBeginTime")
				.substring(0, 10)));
		starttime_tv.setText(Util.DateStrMonth(bundle
				.getString("rentBeginTime")));
		end_time_tv.setText(Util.DateStrMonth(bundle.getString("rentEndTime")));
		end_week_tv.setText(Util.dateToWeek(bundle.getString("rentEndTime")
				.substring(0, 10)));
		tv_day.setText(bundle.getString("rentDays") + "天");

		// rentDays arrives as a string; a non-numeric value throws NumberFormatException. Example:
		// price 150.0 and "3" give totalCost 450.
		rentDays = Integer.parseInt(bundle.getString("rentDays"));
		totalCost = (int) (rentCarType.price * rentDays);

		// History orders hide the success, username and title sections, show the pay button only
		// when payStatusStr is "1", and replace the computed total with the server's totalAmount
		// passed through Util.ceilInt.
		if ("RentCarHistoryOrderActivity".equals(getIntent().getStringExtra(
				"type"))) {
			order_success_layout.setVisibility(View.GONE);
			username_layout.setVisibility(View.GONE);
			order_title.setVisibility(View.GONE);
			if ("1".equals(getIntent().getStringExtra("payStatusStr"))) {
				confirmcar_bn.setVisibility(View.VISIBLE);
			} else {
				confirmcar_bn.setVisibility(View.GONE);
			}
			totalCost = Util.ceilInt(Double.parseDouble(getIntent().getStringExtra("totalAmount")));
				
		}
		// sendOrderMessage and requestForWX later read this displayed text as the amount paid.
		pay_sum_tv.setText(totalCost + "");

	}

	private void payPopup(int resource) {
		View view = LayoutInflater.from(this).inflate(resource, null);

		LinearLayout aliLayout = (LinearLayout) view
				.findViewById(R.id.callcar_intercity_pay1);
		LinearLayout wxLayout = (LinearLayout) view
				.findViewById(R.id.callcar_intercity_pay2);
		LinearLayout ballayout = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay3);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The popup is full width and one third of the display height.
		int height = wm.getDefaultDisplay().getHeight();

		payWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				height / 3, true);
		payWindow.setAnimationStyle(R.style.PopBottom);

		// Touches that reach the popup's root view close it; returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (payWindow != null && payWindow.isShowing()) {
					payWindow.dismiss();
				}
				return false;
			}
		});
		aliLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each channel disables the pay button first so the order cannot be submitted
				// twice while its request is in flight; every response path of that channel
				// enables it again.
				confirmcar_bn.setEnabled(false);
				initData();
				payWindow.dismiss();
			}
		});
		wxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmcar_bn.setEnabled(false);
				wxPay();
				payWindow.dismiss();
			}
		});
		
		ballayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmcar_bn.setEnabled(false);
				balancePay();
				payWindow.dismiss();
			}
		});
	}

	/**
	 * Asks the server to open an Alipay payment; on code "0000" the returned payRequest and
	 * outTradeNo are stored in fields and handed to pay().
	 */
	private void initData() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.alipay");
		
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName",sp.getString("name", ""));
		params.put("payVistualCasherId",sp.getString("vistualCasherNum", ""));
		// No deduction and an empty coupon list, the same as the other channels.
		params.put("deductibleCount", "0");
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例公司");
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.put("totalFee", totalCost + "");
		params.put("couponList", "[]");
		params.put("flag", "3");
		// addSecret runs after every field has been put, as in each request in this class.
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							Gson gson = new Gson();
							PayResponseInfo result = gson.fromJson(content,
									PayResponseInfo.class);
							if ("0000".equals(result.getCode())) {
								keyPrivate = result.getResponse()
										.getPayRequest();
								outTradeNo = result.getResponse()
										.getOutTradeNo();
								pay(keyPrivate, outTradeNo);
							} else {
								ToastUtils.showTaost(
										RentCatOrderDetailActivity.this,
										result.getMsg());
								confirmcar_bn.setEnabled(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							confirmcar_bn.setEnabled(true);
							ToastUtils.showTaost(RentCatOrderDetailActivity.this, "支付失败");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						confirmcar_bn.setEnabled(true);
						ToastUtils.showTaost(RentCatOrderDetailActivity.this,
								"网络错误，请检查网络");
					}
				});
	}

	String orderInfo;

	/**
	 * Joins the URL-encoded parameter string and the server's payRequest with "&", then runs
	 * PayTask.payV2 on a new thread because that call blocks until the Alipay flow ends; the
	 * result map goes to mHandler, which handles it on the main thread.
	 */
	public void pay(String mMoney, String outTradeNo) {
		String info = buildOrderParam(buildOrderParamMap(
				PARTNER,
				"支付",
				totalCost,
				"租车支付",
				outTradeNo), true);
		orderInfo = info + "&" + mMoney;
		Log.e("rsaSign3", orderInfo);

		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				Map<String, String> map = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = map;
				Log.e("rsaSign31", map.toString());
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds the Alipay app-pay parameter map; timestamp is the current device time formatted as
	 * yyyy-MM-dd HH:mm:ss, and biz_content is a JSON string built by concatenation with a
	 * 30-minute timeout.
	 */
	public static Map<String, String> buildOrderParamMap(String appid,
														 String orderInfo, double amount, String body, String out_trade_no) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatTime = sdf.format(date);
		Map<String, String> keyValues = new HashMap<String, String>();

		keyValues.put("app_id", appid);

		String biz_content = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
				+ "\"total_amount\":\""
				+ amount
				+ "\","
				+ "\"subject\":\""
				+ orderInfo
				+ "\","
				+ "\"body\":\""
				+ body
				+ "\","
				+ "\"out_trade_no\":\""
				+ out_trade_no + "\"}";

		keyValues.put("biz_content", biz_content);

		keyValues.put("charset", "utf-8");

		keyValues.put("method", "alipay.trade.app.pay");

		keyValues.put("notify_url", RentCatOrderDetailActivity.mNotifyUrl);

		keyValues.put("sign_type", "RSA");

		keyValues.put("timestamp", formatTime);

		keyValues.put("version", "1.0");
		return keyValues;
	}

	/**
	 * Produces key=value pairs joined by "&" with no trailing separator, because the last key is
	 * written outside the loop; an empty map throws IndexOutOfBoundsException at keys.get(-1).
	 */
	public static String buildOrderParam(Map<String, String> map, boolean isEncode) {
		// Pairs come out in the map's own key iteration order.
		List<String> keys = new ArrayList<String>(map.keySet());

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			sb.append(buildKeyValue(key, value, isEncode));
			sb.append("&");
		}

		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		sb.append(buildKeyValue(tailKey, tailValue, isEncode));

		return sb.toString();
	}

	/**
	 * With isEncode, the value is URL-encoded as UTF-8, so spaces become "+" and "&" or "=" inside
	 * a value cannot split the query; if UTF-8 is reported unsupported, the raw value is used
	 * instead.
	 */
	private static String buildKeyValue(String key, String value,
										boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("=");
		if (isEncode) {
			try {
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(value);
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Created on the activity's thread with no Looper argument, so handleMessage runs on the main
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				resultStatus = payResult.getResultStatus();
				// Re-enabled before branching, so every Alipay outcome restores the button.
				confirmcar_bn.setEnabled(true);
				
				// Only "9000" reports the payment to the server; "8000" shows that the result is
				// still being confirmed, "6001" shows the order payment was cancelled, and any
				// other status shows failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					checkAlipayResult = 0;
					Toast.makeText(RentCatOrderDetailActivity.this,
							"支付成功", Toast.LENGTH_SHORT).show();
					sendOrderMessage();
				} else {

					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RentCatOrderDetailActivity.this,
								"支付结果确认中", Toast.LENGTH_SHORT).show();
						checkAlipayResult = 2;
					} else {
						if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(
									RentCatOrderDetailActivity.this,
									"订单支付取消",
									Toast.LENGTH_SHORT).show();
							checkAlipayResult = 1;
						} else {
							Toast.makeText(RentCatOrderDetailActivity.this,
									"支付失败", Toast.LENGTH_SHORT).show();
							checkAlipayResult = 1;
						}

					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Records the finished Alipay payment on the server with outTradeNo and the displayed amount;
	 * on "0000" it goes to the main screen and finishes this one.
	 */
	protected void sendOrderMessage() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String userPayCasherId = sp.getString("casherNum", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("tokenId", tokenId);
		// Only the "9000" branch of mHandler calls this method, so from this class cashStatus is
		// always "1".
		if (resultStatus.equals("9000")) {
			params.put("cashStatus", "1");
		} else {
			params.put("cashStatus", "0");
		}

		params.put("flag", "3");
		params.put("payCasherId", userPayCasherId);
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例公司");
		params.put("payMoneyCount", pay_sum_tv.getText().toString());
		params.put("cashMethod", "1");
		params.put("otherCashTime", "");
		params.put("otherCashTransNum", "");
		params.put("outTradeNo", outTradeNo);
		params.put("orderId", orderId);
		params.put("normBusn", "0");
		// Falls back to "3401" when no cityCode preference is stored.
		params.put("cityCode", sp.getString("cityCode", "3401"));
		params.addSecret();

		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Gson gson = new Gson();
						CodeData result = gson.fromJson(content,CodeData.class);
						if (result.getCode().equals("0000")) {
							ToastUtils.showTaost(
									RentCatOrderDetailActivity.this, "支付成功");
							Intent intent = new Intent(RentCatOrderDetailActivity.this, CallcarMainActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.showTaost(
									RentCatOrderDetailActivity.this, "支付失败");
						}
						// Still runs on the success path after finish(), which is harmless because
						// the activity is closing.
						confirmcar_bn.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable error) {
						ToastUtils.showTaost(RentCatOrderDetailActivity.this,
								"网络错误，请检查网络");
						confirmcar_bn.setEnabled(true);
					}
				});
	}

	/**
	 * Asks the server for WeChat prepay parameters; a "0000" response is turned into a WXinfo and
	 * handed to requestForWX.
	 */
	private void wxPay() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.wxPay");
		params.put("totalFee", totalCost + "");
		params.put("tokenId", tokenId);
		params.put("couponList", "[]");
		params.put("payVistualCasherId",
				sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例公司");
		params.put("orderId", orderId);
		params.put("flag", "3");

		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e("包车微信支付", "= " + content);
						Gson gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if ("0000".equals(jsonObject
									.getString("code"))) {
								JSONObject responseObject = jsonObject
										.getJSONObject("response");
								WXinfo result = gson.fromJson(
										responseObject.toString(),
										WXinfo.class);
								// The "package" key is copied by hand because package is a Java
								// keyword and cannot be a field that Gson fills by name.
								result.setPackag(responseObject
										.getString("package"));
								requestForWX(result);
							} else {
								confirmcar_bn.setEnabled(true);
								ToastUtils.showTaost(
										RentCatOrderDetailActivity.this, "支付失败");
							}
						} catch (JSONException e) {
							confirmcar_bn.setEnabled(true);
							e.printStackTrace();
						}
						// Runs after every branch, so the button is enabled even when only the
						// JSONException path was taken.
						confirmcar_bn.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						confirmcar_bn.setEnabled(true);
						ToastUtils.showTaost(RentCatOrderDetailActivity.this,
								"网络错误，请检查网络");
					}
				});
	}

	/**
	 * Sends the prepay parameters to the WeChat app through PayReq; the payment result does not
	 * return here.
	 */
	private void requestForWX(WXinfo result) {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}

		String userPayCasherId = sp.getString("casherNum", "");
		String appid = result.getAppid();
		String noncestr = result.getNoncestr();
		String packag = result.getPackag();
		String partnerid = result.getPartnerid();
		String sign = result.getSign();
		String timestamp = result.getTimestamp();
		String prepayid = result.getPrepayid();
		// This local shadows the outTradeNo field, which keeps whatever value the Alipay path
		// left.
		String outTradeNo = result.getOutTradeNo();
		// lowest WeChat API level that supports payment
		if (api.getWXAppSupportAPI() >= 570425345) {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = packag;
			req.sign = sign;
			req.extData = "app data";
			boolean isSendReq = api.sendReq(req);
			// sendReq returning true only means the request reached WeChat; the pending payment
			// details are then written to the "config" preferences with commit(), which writes
			// them synchronously.
			if (isSendReq) {
				if (flagSp == null) {
					flagSp = getSharedPreferences("config", Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor edit = flagSp.edit();

				edit.putString("payMods", "false");
				edit.putString("outTradeNo", outTradeNo);
				edit.putString("money", pay_sum_tv.getText().toString());
				edit.putString("recvCasherId", mCompayCount);
				edit.putString("casherNum", userPayCasherId);
				edit.putString("orderId", orderId);
				edit.commit();
				// A static flag set only after a successful hand-off to WeChat.
				CheckIsCity.ISCITY=1;
			}
		} else {
			Toast.makeText(this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT)
					.show();
		}
		// The button is re-enabled whether or not WeChat accepted the request.
		confirmcar_bn.setEnabled(true);
	}

	/**
	 * Pays from the account balance with one server call; unlike sendOrderMessage, cityCode is
	 * always "3401" here.
	 */
	private void balancePay() {
		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String payCasherId = sp.getString("casherNum", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.balanceConsume");
		params.put("tokenId", tokenId);
		params.put("flag", "3");
		params.put("payCasherId", payCasherId);
		params.put("payVistualCasherId",
				sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例公司");
		params.put("payMoneyCount", totalCost + "");
		params.put("cityCode", "3401");
		params.put("orderId", orderId);
		params.put("couponList", "[]");
		params.put("normBusn", "0");
		params.addSecret();

		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						GsonFrame<CancelOrderFile> gson = new GsonFrame<CancelOrderFile>();
						CancelOrderFile result = gson
								.parseDataWithGson(content,
										CancelOrderFile.class);

						if (result.getCode().equals("0000")) {
							ToastUtils.showTaost(
									RentCatOrderDetailActivity.this, "支付成功");
							Intent intent = new Intent(RentCatOrderDetailActivity.this, CallcarMainActivity.class);
							startActivity(intent);
							finish();
						} else if (result.getCode().equals("0009")) {
							try {
								JSONObject jb = new JSONObject(content);
								JSONObject sub_error = jb.getJSONArray(
										"sub_errors").getJSONObject(0);
								sub_error.getString("code");
								String message = sub_error.getString("message");
								ToastUtils.showTaost(
										RentCatOrderDetailActivity.this,
										message);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							ToastUtils.showTaost(
									RentCatOrderDetailActivity.this, "支付失败");
						}
						confirmcar_bn.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable error) {

						confirmcar_bn.setEnabled(true);
						ToastUtils.showTaost(RentCatOrderDetailActivity.this,
								"网络错误，请检查网络");
					}
				});

	}

	/**
	 * Loads the platform receiving account number into mCompayCount on code "0000"; failures are
	 * silent, and the next tap on the pay button retries.
	 */
	private void getCompanyAccount() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "pass.getPlatformCasherNum");
		params.put("platformId", "1");
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						TLog.e("MyJourney getPassHistoryTrip\t" + content);
						Gson gson = new Gson();
						CompanyAccountInfo result = gson.fromJson(content,
								CompanyAccountInfo.class);
						if (result.getCode().equals("0000")) {
							mCompayCount = result.getResponse().getCasherNum();
						}
					}

					@Override
					public void onFailure(Throwable error) {

					}
				});

	}

	@Override
	public void initEvents() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the main screen and returns false without calling super.onKeyDown for
		// that key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(RentCatOrderDetailActivity.this,
					CallcarMainActivity.class));
			return false;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(payReceiver);
	}

	/**
	 * Any broadcast with the intercity action is taken as a finished payment: it shows a success
	 * toast, opens the main screen and finishes this activity without reading the intent's
	 * contents.
	 */
	public class PayReceiver4 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ToastUtils.showTaost(RentCatOrderDetailActivity.this, "支付成功");
			Intent intent1 = new Intent(RentCatOrderDetailActivity.this, CallcarMainActivity.class);
			startActivity(intent1);
			finish();
		}
		
	}
}
