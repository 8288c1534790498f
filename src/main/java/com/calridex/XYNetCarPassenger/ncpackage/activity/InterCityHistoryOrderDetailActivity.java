/*
 * Shows the details of one inter-city order received as a serialized intent extra, and lets the
 * passenger pay it when it is still unpaid. onCreate loads the login and notify values from the
 * "config" preferences, builds the views and the payment popup, and then fills the screen. For an
 * unpaid order it also fetches the platform's receiving cashier number into mCompayCount. The
 * popup starts one of three server-signed payment flows: account balance, WeChat or Alipay. The
 * Alipay flow runs the SDK on a worker thread and hands the result to mHandler on the UI thread.
 * On success, mHandler reports the payment back to the server through sendOrderMessage.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.InterCityOrderBean;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCancelOrderActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderCommentAcitvity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title bar's right-hand action depends on the "tripStatus" extra: "2" opens evaluation, and
 * any other value opens cancellation.
 */
public class InterCityHistoryOrderDetailActivity extends BaseTitleActivity {

	/**
	 * Message code that marks an Alipay SDK result posted from the worker thread in pay() to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView orderId_tv, orderStartAddr_tv, orderEndAddr_tv,
			orderStartTime_tv, orderEndTime_tv, createTime_tv, chartType_tv,
			passNum_tv, orderState_tv, payState_tv, totalMoney_tv;
	private Button payOrder_bn;

	/**
	 * Set from the "orderInfo" extra in initData; refreshData and confirmClick dereference it, so
	 * this activity needs that extra to start.
	 */
	private InterCityOrderBean mOrderInfo;

	// 支付宝应用ID
	public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
	// 服务器异步通知页面路径
	private static String mNotifyUrl;
	/**
	 * Filled only by the Alipay flow in zfbPay and sent back in sendOrderMessage; requestForWX
	 * uses a local variable of the same name, so the WeChat flow leaves this field unchanged.
	 */
	private String outTradeNo;

	/**
	 * Amount text copied from the order in refreshData; wxPay, zfbPay and sendOrderMessage parse
	 * it with Double.parseDouble, so it must be numeric text there, while pay() substitutes 0.01
	 * only when it is empty.
	 */
	private String preMoney;
	private String orderId;
	/**
	 * Receiving cashier number, written only when getCompanyAccount gets code "0000"; it stays
	 * null until that asynchronous reply arrives, and every payment request reads it as
	 * recvCasherId.
	 */
	private String mCompayCount;

	/**
	 * Handle to the "config" preferences file, created lazily in several methods before first use.
	 */
	private SharedPreferences sp;
	private String passId;
	/**
	 * The initial "1" is overwritten in onCreate by the stored "tocken" value, which is "" when
	 * nothing is stored.
	 */
	private String tokenId = "1";

	private PopupWindow payWindow;
	/**
	 * Server-provided payment request fragment that pay() appends to the locally built Alipay
	 * order string.
	 */
	private String keyPrivate;

	/**
	 * Set by mHandler: 0 for success, 2 while the result is being confirmed, 1 for cancel or
	 * failure; sendOrderMessage leaves this screen only when it is 0.
	 */
	private int checkAlipayResult;// 支付宝回调
	private String resultStatus;

	private IWXAPI api;
	private WaitingLayer waitingLayer;
	/**
	 * Opens the same "config" file as sp; it holds the values saved for the WeChat payment
	 * callback.
	 */
	private SharedPreferences flagSp;

	/**
	 * Created while the activity is constructed, so it runs messages on that thread's looper; this
	 * lets the toasts and the waiting layer be touched after the Alipay worker thread posts its
	 * result.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// Kept in a field because sendOrderMessage reads it to choose cashStatus.
				resultStatus = payResult.getResultStatus();
				if (InterCityHistoryOrderDetailActivity.this.waitingLayer != null) {
					InterCityHistoryOrderDetailActivity.this.waitingLayer.dismiss();
				}
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					checkAlipayResult = 0;
					Toast.makeText(InterCityHistoryOrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// Only the success status reports the payment to the server; the pending,
					// cancelled and failed statuses just show a toast.
					sendOrderMessage();
				} else if (TextUtils.equals(resultStatus, "8000")){
					// 判断resultStatus 为“8000”则代表支付结果确认中
					Toast.makeText(InterCityHistoryOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					checkAlipayResult = 2;
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(InterCityHistoryOrderDetailActivity.this, "订单支付取消", Toast.LENGTH_SHORT).show();
					checkAlipayResult = 1;
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(InterCityHistoryOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					checkAlipayResult = 1;
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Complete Alipay order string, built in pay() and read later by the worker Runnable.
	 */
	String orderInfo;

	@Override
	public void initEvents() {
	}

	/**
	 * The order of steps matters: preferences are read before any request is built, and views and
	 * the popup exist before initData, because refreshData writes to the views and may show the
	 * pay button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intercity_historyorder_datail);
		if("2".equals(getIntent().getStringExtra("tripStatus"))){
			initHead("城际订单详情",true,"评价");
		}else{
			initHead("城际订单详情",true,"取消");			
		}
		if (sp == null) {
			sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		orderId = getIntent().getStringExtra("orderId");
		// Stored in a static field so the static buildOrderParamMap can put it in notify_url.
		mNotifyUrl = sp.getString("alipayNotifyurl", "");
		api = WXAPIFactory.createWXAPI(InterCityHistoryOrderDetailActivity.this,
				"YOUR_WX_APP_ID", false);
		initViews();
		payPopup(R.layout.callcar_intercity_paypopup);

		initData();
	}

	@Override
	public void confirmClick(View v) {
		// With tripStatus "2" the action opens the inter-city comment page built from mOrderInfo;
		// otherwise it opens cancellation with request code 5, which onActivityResult handles.
		if("2".equals(getIntent().getStringExtra("tripStatus"))){
			Intent intent = new Intent(this,InterCityCommentActivity.class);
			intent.putExtra("endAddress", mOrderInfo.getORDER_END_ADDRESS());
			intent.putExtra("startAddress", mOrderInfo.getORDER_START_ADDRESS());
			intent.putExtra("payStatus", "1");
			intent.putExtra("genId", mOrderInfo.getGEN_ID());
			intent.putExtra("tripStatus", mOrderInfo.getTRIP_STATUS());
			intent.putExtra("carBusn", "1");
			intent.putExtra("orderType", "0");
			intent.putExtra("orderId", mOrderInfo.getORDER_ID());
			intent.putExtra("carNat", "0");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, OrderCancelOrderActivity.class);
			// The clear flags make the cancel page start a fresh task instead of stacking on the
			// current screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("orderId", getIntent()
					.getStringExtra("orderId"));
			intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
			intent.putExtra("type", "CallcarIntercityActivity");
			startActivityForResult(intent, 5);
		}
	}

	@Override
	public void initViews() {
		orderId_tv = (TextView) findViewById(R.id.orderId_tv);
		orderStartAddr_tv = (TextView) findViewById(R.id.orderStartAddr_tv);
		orderEndAddr_tv = (TextView) findViewById(R.id.orderEndAddr_tv);
		orderStartTime_tv = (TextView) findViewById(R.id.orderStartTime_tv);
		orderEndTime_tv = (TextView) findViewById(R.id.orderEndTime_tv);
		createTime_tv = (TextView) findViewById(R.id.createTime_tv);
		chartType_tv = (TextView) findViewById(R.id.chartType_tv);
		passNum_tv = (TextView) findViewById(R.id.passNum_tv);
		orderState_tv = (TextView) findViewById(R.id.orderState_tv);
		payState_tv = (TextView) findViewById(R.id.payState_tv);
		totalMoney_tv = (TextView) findViewById(R.id.totalMoney_tv);
		payOrder_bn = (Button) findViewById(R.id.payOrder_bn);

		// Stays hidden until refreshData finds the order unpaid.
		payOrder_bn.setVisibility(View.INVISIBLE);
		payOrder_bn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the payment popup built once in onCreate by payPopup, anchored at the
				// bottom of the window.
				payWindow.showAtLocation(payOrder_bn, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	// 填充页面数据
	private void initData() {
		mOrderInfo = (InterCityOrderBean) getIntent().getSerializableExtra(
				"orderInfo");
		refreshData();
	}

	/**
	 * Copies the order fields into the views and decides whether payment is offered; preMoney is
	 * assigned last, after the company account request may already have been started.
	 */
	private void refreshData() {
		orderId_tv.setText(mOrderInfo.getORDER_ID());
		orderStartAddr_tv.setText(mOrderInfo.getORDER_START_ADDRESS());
		orderEndAddr_tv.setText(mOrderInfo.getORDER_END_ADDRESS());
		orderStartTime_tv.setText(mOrderInfo.getEARLIST_ARRIVE_TIME());
		orderEndTime_tv.setText(mOrderInfo.getLAST_ARRIVE_TIME());
		createTime_tv.setText(mOrderInfo.getCREATE_TIME());
		// ORDER_TYPE "0" is shown as a chartered car; any other value, including null, is shown as
		// carpool.
		if ("0".equals(mOrderInfo.getORDER_TYPE())) {
			chartType_tv.setText("包车");
		} else {
			chartType_tv.setText("拼车");
		}
		passNum_tv.setText(mOrderInfo.getCOUNT_PASS() + "人");
		orderState_tv.setText(InterCityOrderHistoryActivity
				.getOrderStateValue(mOrderInfo.getORDER_STATUS()));
		// CASH_STATUS "0" means unpaid: the status turns red, the pay button appears, and the
		// receiving account is fetched because every payment request needs it.
		if ("0".equals(mOrderInfo.getCASH_STATUS())) {
			this.payState_tv.setText("未支付");
			this.payState_tv.setTextColor(getResources().getColor(
					R.color.ffe67a78));
			payOrder_bn.setVisibility(View.VISIBLE);
			getCompanyAccount();
		} else {
			this.payState_tv.setText("已支付");
		}
		totalMoney_tv.setText(mOrderInfo.getPRE_MONEY());
		preMoney = mOrderInfo.getPRE_MONEY();
	};

	// 取消订单页返回后，按需回到叫车首页
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request 5 that returns code 1 with finishCheckCode 11 sends the user
		// back to the main call-car screen with the task cleared; every other result keeps this
		// page open.
		if (requestCode == 5
				&& resultCode == 1) {
			if (data.getIntExtra("finishCheckCode", 0) == 11) {
				Intent intent = new Intent(this, CallcarMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				this.finish();
			}
		}
	}


	/**
	 * Builds the bottom payment popup with three options: Alipay, WeChat and balance. Each option
	 * shows a waiting layer, starts its request, and closes the popup.
	 */
	private void payPopup(int layoutResId) {
		View popupView = LayoutInflater.from(this).inflate(layoutResId, null);
		LinearLayout ll1 = (LinearLayout) popupView
				.findViewById(R.id.callcar_intercity_pay1);
		LinearLayout ll2 = (LinearLayout) popupView
				.findViewById(R.id.callcar_intercity_pay2);
		LinearLayout ll3 = (LinearLayout) popupView
				.findViewById(R.id.callcar_intercity_pay3);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The popup is full width and one third of the default display height tall; for example, a
		// 1920-pixel-high display gives a 640-pixel popup.
		int height = wm.getDefaultDisplay().getHeight();
		// 构建PopupWindow
		payWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height / 3, true);

		// PopupWindow进出动画
		payWindow.setAnimationStyle(R.style.PopBottom);
		// popupWindow中的一个触摸事件的监听
		popupView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the popup's root view dismisses it; returning false leaves
				// the event unconsumed.
				if (payWindow != null && payWindow.isShowing()) {
					payWindow.dismiss();
				}
				return false;
			}
		});

		// 支付宝支付
		ll1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The waiting layer is created fresh for each attempt; the request callbacks, or
				// mHandler for Alipay, dismiss whichever layer the field currently holds.
				waitingLayer = new WaitingLayer(
						InterCityHistoryOrderDetailActivity.this,
						R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.setCanceledOnTouchOutside(false);
				waitingLayer.show();
				zfbPay();
				payWindow.dismiss();
			}
		});

		// 微信支付
		ll2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingLayer = new WaitingLayer(
						InterCityHistoryOrderDetailActivity.this,
						R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.setCanceledOnTouchOutside(false);
				waitingLayer.show();
				wxPay();
				payWindow.dismiss();
			}
		});
		// 余额支付
		ll3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitingLayer = new WaitingLayer(
						InterCityHistoryOrderDetailActivity.this,
						R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.setCanceledOnTouchOutside(false);
				waitingLayer.show();
				balancePay();
				payWindow.dismiss();
			}
		});
	}

	// 余额支付
	private void balancePay() {
		// Pays from the passenger's account balance in one server call, with no SDK step; on code
		// "0000" it returns straight to the main call-car screen.
		if (sp == null) {
			sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String casherNum = sp.getString("casherNum", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.balanceConsume");
		params.put("tokenId", tokenId);
		params.put("flag", "1");
		params.put("payCasherId", casherNum);
		params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例出行集团公司");
		params.put("couponList", "[]");
		params.put("payMoneyCount", preMoney);
		params.put("normBusn", "0");
		params.put("cityCode", sp.getString("cityCode", "3401"));
		params.put("orderId", orderId);
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				GsonFrame<CancelOrderFile> gsonFrame = new GsonFrame<CancelOrderFile>();
				CancelOrderFile response = gsonFrame.parseDataWithGson(content,
						CancelOrderFile.class);
				// Code "0000" means paid, "0009" carries a detailed reason in sub_errors, and any
				// other code shows a generic failure.
				if (response.getCode().equals("0000")) {
					ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this, "支付成功");
					Intent i = new Intent(
							InterCityHistoryOrderDetailActivity.this,
							CallcarMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除历史记录
					startActivity(i);
					finish();
				} else if(response.getCode().equals("0009")){
					// The body is parsed again as raw JSON to reach the first sub_errors entry;
					// only its message is shown, and a malformed body only prints the stack trace.
					try {
						JSONObject object = new JSONObject(content);
						JSONArray array = object.getJSONArray("sub_errors");
						JSONObject itemObject = array.getJSONObject(0);
						String code = itemObject.getString("code");
						String message = itemObject.getString("message");
						ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this, message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else{
					ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this, "支付失败");
				}

			}

			@Override
			public void onFailure(Throwable error) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
						"网络错误，请检查网络");
			}

		});
	}

	// 微信支付
	private void wxPay() {
		// Asks the server for a signed WeChat prepay order; totalFee is preMoney parsed as a
		// double and passed through Util.moneyFormat.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.wxPay");
		params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例出行");
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.put("couponList", "[]");
		params.put("flag", "1");
		params.put("totalFee", Util.moneyFormat(Double.valueOf(Double.parseDouble(preMoney))));
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("微信支付OrderPayActivity=", " " + content);
				Gson gson = new Gson();
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(content);
					String code = jsonobject.getString("code");
					if ("0000".equals(code)) {
						// The response object maps onto WXinfo, but the "package" key is copied by
						// hand into the packag property, because package is a reserved word in
						// Java.
						JSONObject json = jsonobject.getJSONObject("response");
						WXinfo info = gson.fromJson(json.toString(), WXinfo.class);
						info.setPackag(json.getString("package"));
						requestForWX(info);
					} else {
						ToastUtils.showTaost(
								InterCityHistoryOrderDetailActivity.this,
								"支付失败,服务器开小差啦-^-");
					}
					// The waiting layer is dismissed once the request is handed to WeChat or
					// rejected; the WeChat payment result is handled outside this activity.
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
				} catch (JSONException e) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
						"网络错误，请检查网络");
			}
		});
	}

	/**
	 * Sends the signed prepay fields to the WeChat app through api. It saves callback data only
	 * when the request is actually dispatched.
	 */
	private void requestForWX(WXinfo info) {
		if (sp == null) {
			sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		String casherNum = sp.getString("casherNum", "");

		String appid = info.getAppid();
		String noncestr = info.getNoncestr();
		String packag = info.getPackag();
		String partnerid = info.getPartnerid();
		String sign = info.getSign();
		String timestamp = info.getTimestamp();
		String prepayid = info.getPrepayid();
		String outTradeNo = info.getOutTradeNo();

		// 微信客户端需支持支付接口
		if (api.getWXAppSupportAPI() >= 570425345) {
			PayReq request = new PayReq();
			request.appId = appid;
			request.partnerId = partnerid;
			request.prepayId = prepayid;
			request.nonceStr = noncestr;
			request.timeStamp = timestamp;
			request.packageValue = packag;
			request.sign = sign;
			request.extData = "app data"; // optional
			// sendReq returns true only when the request was handed to WeChat, so the callback
			// data and flag are written only in that case.
			if (api.sendReq(request)) {
				// 携带些数据和微信支付回调使用
				if (flagSp == null) {
					flagSp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor editor = flagSp.edit();
				editor.putString("payMods", "false");
				editor.putString("outTradeNo", outTradeNo);
				editor.putString("money", preMoney);
				editor.putString("recvCasherId", mCompayCount);
				editor.putString("casherNum", casherNum);
				editor.putString("orderId", orderId);
				// commit writes synchronously, so the values are on disk before the WeChat
				// callback can read them.
				editor.commit();
				// 标记当前为城际订单支付
				CheckIsCity.ISCITY = 1;
			}
		} else {
			Toast.makeText(InterCityHistoryOrderDetailActivity.this,
					"您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
		}
	}

	// 支付宝支付
	private void zfbPay() {
		// Asks the server for the signed Alipay payRequest fragment and its trade number; on code
		// "0000" it hands them to pay(), leaving the waiting layer up until mHandler receives the
		// SDK result.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.alipay");
		params.put("tokenId", tokenId);
		params.put("couponList", "[]");
		params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例出行");
		params.put("totalFee", Util.moneyFormat(Double.valueOf(Double.parseDouble(preMoney))));
		params.put("flag", "1");
		params.put("orderId", orderId);// 用户订单id
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					Gson gson = new Gson();
					PayResponseInfo info = gson.fromJson(content,
							PayResponseInfo.class);
					String code = info.getCode();
					if ("0000".equals(code)) {
						keyPrivate = info.getResponse().getPayRequest();
						outTradeNo = info.getResponse().getOutTradeNo();
						pay(keyPrivate, outTradeNo);
					} else {
						if (waitingLayer != null) {
							waitingLayer.dismiss();
						}
						ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
								"业务逻辑出错,请稍后重新支付");
					}
				} catch (Exception e) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					e.printStackTrace();
					ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
							"业务逻辑出错,请稍后重新支付");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
						"网络错误，请检查网络");
			}
		});
	}

	// 成功后传送支付信息给服务器
	protected void sendOrderMessage() {
		// Reports a finished Alipay payment to the server so the order is marked paid; in this
		// class it is called only from the "9000" branch of mHandler, so cashStatus is sent as
		// "1".
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("tokenId", tokenId);
		if (resultStatus.equals("9000")) {
			params.put("cashStatus", "1");
		} else {
			params.put("cashStatus", "0");
		}
		params.put("flag", "1");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例出行");
		params.put("payMoneyCount",
				Util.moneyFormat(Double.valueOf(Double.parseDouble(preMoney))));
		params.put("cashMethod", "1");
		params.put("otherCashTime", "");
		params.put("otherCashTransNum", "");
		// Trade number saved by zfbPay, which ties this report to the Alipay transaction.
		params.put("outTradeNo", outTradeNo);
		params.put("orderId", orderId);

		params.put("normBusn", "0");
		params.put("cityCode", sp.getString("cityCode", ""));
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				CodeData response1 = gson.fromJson(content, CodeData.class);
				if (response1.getCode().equals("0000")) {

					// Leaves for the main screen only when the last SDK result was success; a
					// server code other than "0000" keeps the user here with a failure toast.
					if (checkAlipayResult == 0) {
						Intent i = new Intent(
								InterCityHistoryOrderDetailActivity.this,
								CallcarMainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除历史记录
						startActivity(i);
						finish();
					}
				} else {
					ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
							"支付失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
						"网络错误，请检查网络");
			}
		});
	}

	// 支付宝支付
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final String keyPrivate2, String TradeNo) {
		// 完整的符合支付宝参数规范的订单信息
		Double d = 0.01;
		// An empty preMoney becomes 0.01; otherwise the text is parsed, for example "35.5" becomes
		// 35.5.
		Double fee = !preMoney.equals("") ? Double.parseDouble(preMoney) : d;
		String buildOrderParamMap = "";
		buildOrderParamMap = buildOrderParam(buildOrderParamMap(PARTNER, "支付", fee,
				"城际支付", TradeNo), true);
		// The URL-encoded parameter string is joined with "&" to the server-provided fragment, and
		// the result is the exact string passed to payV2.
		orderInfo = buildOrderParamMap + "&" + keyPrivate2;

		Log.e("rsaSign3", orderInfo + "");// 把订单信息显示在logcat
		// payV2 blocks until the Alipay flow finishes, so it runs on a new thread and posts its
		// result map to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(
						InterCityHistoryOrderDetailActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.e("rsaSign4", "= " + result.toString());
				Log.e("rsaSign4", "= " + result.get("code"));
				Log.e("rsaSign4", "= " + result.get("msg"));
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Log.e("rsaSign31", result.toString());
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Joins the entries as key=value pairs separated by "&" in the map's iteration order, with no
	 * trailing "&"; an empty map makes keys.get(-1) throw IndexOutOfBoundsException, but the only
	 * caller passes eight entries.
	 */
	public static String buildOrderParam(Map<String, String> map,
			boolean isEncoded) {
		List<String> keys = new ArrayList<String>(map.keySet());

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = map.get(key);
			sb.append(buildKeyValue(key, value, isEncoded));
			sb.append("&");
		}
		String tailKey = keys.get(keys.size() - 1);
		String tailValue = map.get(tailKey);
		sb.append(buildKeyValue(tailKey, tailValue, isEncoded));
		return sb.toString();
	}

	/**
	 * When isEncoded is true the value is URL-encoded as UTF-8, so "a b" becomes "a+b"; if the
	 * encoding is unsupported, the raw value is used instead.
	 */
	private static String buildKeyValue(String key, String value, boolean isEncoded) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append("=");
		if (isEncoded) {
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
	 * Builds the eight Alipay app-pay parameters, with the timestamp formatted as yyyy-MM-dd
	 * HH:mm:ss in the device's time zone. The map is a HashMap, so buildOrderParam emits the keys
	 * in hash order, not in insertion order.
	 */
	public static Map<String, String> buildOrderParamMap(String app_id, String subject,
			 double total_amount, String body, String out_trade_no) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = new Date();
		String timestamp = simpledateformat.format(date);

		Map<String, String> keyValues = new HashMap<String, String>();

		keyValues.put("app_id", app_id);

		// biz_content is JSON assembled by string concatenation; total_amount is a double rendered
		// by Java, so 35 becomes "35.0". The subject and body are inserted without escaping, and
		// the order times out after 30 minutes.
		keyValues.put("biz_content", "{\"timeout_express\":\"30m\"," +
		"\"product_code\":\"QUICK_MSECURITY_PAY\"," +
		"\"total_amount\":\"" + total_amount + "\"," +
		"\"subject\":\"" + subject + "\"," +
		"\"body\":\"" + body + "\"," +
		"\"out_trade_no\":\"" + out_trade_no + "\"}");

		keyValues.put("charset", "utf-8");

		keyValues.put("method", "alipay.trade.app.pay");

		// Reads the static value that onCreate loads from "alipayNotifyurl", so onCreate must have
		// run first.
		keyValues.put("notify_url",  mNotifyUrl);

		keyValues.put("sign_type", "RSA");

		keyValues.put("timestamp", timestamp);

		keyValues.put("version", "1.0");

		return keyValues;
	}

	// 获取公司账户
	private void getCompanyAccount() {
		// Fetches the platform cashier number that receives payments. A code other than "0000"
		// leaves mCompayCount unset and the pay button visible, while a network failure hides the
		// button.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "pass.getPlatformCasherNum");
		params.put("platformId", "1");
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				TLog.e("MyJourney getPassHistoryTrip\t" + content);
				Gson gson = new Gson();
				CompanyAccountInfo info = gson.fromJson(content,
						CompanyAccountInfo.class);
				if (info.getCode().equals("0000")) {
					mCompayCount = info.getResponse().getCasherNum();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				payOrder_bn.setVisibility(View.INVISIBLE);
				ToastUtils.showTaost(InterCityHistoryOrderDetailActivity.this,
						"网络错误，请检查网络");
			}
		});
	}


	// 按订单号查询司机信息并进入评价页
	private void getCityDriverInfoByOrderId() {
		// Loads the driver and order details for orderId; when the code is "0000", the orderInfo
		// is not empty and its orderStatus is not 0, it opens the order comment page with that
		// driver.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.getOrderInfoByOrderId");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.e("TAGdata", content);
				if(content != null){
					try {
						Log.d("TAG", "main remindPassOrder     " + content);
						String orderInfo = null;
						JSONObject json2 = null;
						JSONObject jsonObj = new JSONObject(content);
						// orderInfo stays null when the body has no response object, and only then
						// is json2 also left null.
						if(!jsonObj.isNull("response")){
							String data = jsonObj.getString("response");
							json2 = new JSONObject(data);
							orderInfo = json2.getString("orderInfo");
						}
						JSONObject json = new JSONObject(orderInfo);
						if(jsonObj.getString("code").equals("0000") && json.length() != 0 && json.getInt("orderStatus")!= 0 ){
							Response response = new Response();
							response.setName(json2.getString("name"));
							response.setLoginMobile(json2.getString("loginMobile"));// 司机手机号
							response.setPlateNum(json2.getString("plateNum")); // 车牌号
							if(!json2.isNull("imgAvator")){//头像
								response.setImgAvator(json2.getString("imgAvator"));
							}else{
								response.setImgAvator("");
							}
							response.setDriverId(json2.getString("driverId"));
							// This is a substring test on the serialized text, so it matches the
							// key name or the same text inside any value.
							if(json2.toString().contains("casherNum")){
								response.setCasherNum(json2.getString("casherNum"));
							}else{
								// Without a casherNum in the reply, it uses the passenger's own
								// stored casherNum, which is "" when none is saved.
								if (sp == null) {
									sp = InterCityHistoryOrderDetailActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE);
								}
								response.setCasherNum(sp.getString("casherNum",""));
							}
							if(json2.toString().contains("carColor")){
								response.setPlateColor(json2.getString("carColor"));
							}
							response.setCarModel(json2.getString("carModel"));
							response.setBrand(json2.getString("brand"));
							response.setAvgEvalStar(json2.getDouble("level"));
							response.setTripStatus(json2.getString("tripStatus"));

							Intent intent = new Intent(getApplicationContext(), OrderCommentAcitvity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							List<Response> list = new ArrayList<Response>();
							list.add(response);
							intent.putExtra("orderId",orderId);
							// The driver is passed as a one-element list of Response under
							// "driverInfo", cast to Serializable for the intent.
							intent.putExtra("driverInfo",(Serializable) list);
							startActivity(intent);
						}
					} catch (JSONException e) {//服务器有问题时，抓取列外
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng session tracking calls here and in onPause must stay paired with the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
