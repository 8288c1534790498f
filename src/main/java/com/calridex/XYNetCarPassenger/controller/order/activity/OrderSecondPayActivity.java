/*
 * Collects the outstanding balance on an existing ride order and pays it by Alipay, WeChat Pay or
 * account balance, then marks the order updated on the server. init reads the intent and sets the
 * amount on the totalMoney view, either from a local seat calculation or from a server price
 * lookup. That view's text is the amount every payment path sends. The Alipay path chains
 * initData, topUpPay, mHandler and sendOrderMessage. The balance path, the Alipay success branch
 * and PayReceiver all end in SecondPayTaskUtils, which opens OrderWaitActivity and closes this
 * screen.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.payData;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CityFuturePriceFile;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.Base64;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.SignUtils;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen; onCreate must run initView before init, because init and the price tasks write
 * into totalMoney and detail.
 */
public class OrderSecondPayActivity extends Activity implements OnClickListener {

	public static final String PARTNER = "ALIPAY_PARTNER_PLACEHOLDER";
	public static final String SELLER = "seller@mail.example";
	/**
	 * Set by getOrderInfo while an Alipay order is built and read later by sendOrderMessage, so
	 * the server report carries the same trade number sent to Alipay.
	 */
	private String outTradeNo;
	private IWXAPI api;
	private SharedPreferences sp;
	private SharedPreferences flagSp;

	private PopupWindow payWindow;

	private String orderId;
	private String orderType;
	private String type;
	private String carType;
	private String singlePrice;
	/**
	 * Outcome of the last Alipay call: 0 on status 9000, 2 on 8000 (result still being confirmed),
	 * 1 otherwise; sendOrderMessage moves the order forward only on 0.
	 */
	private int checkAlipayResult;

	/**
	 * Amount in cents for WeChat Pay, e.g. "12.5" becomes 1250.
	 */
	private int mon;
	private String tokenId;
	private String passId;
	private double totalPrice;
	/**
	 * Numeric form of singlePrice, subtracted from the fetched total in both price tasks.
	 */
	private Double sPrice;

	/**
	 * Alipay signing key, decoded from the server response in initData; sign reads it, so topUpPay
	 * must run only after it is set.
	 */
	private String keyPrivate;

	private ImageView back;
	private TextView pay;
	private TextView totalMoney;
	private TextView detail;

	private static final int SDK_PAY_FLAG = 1;
	private String resultStatus;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
	 * unregisterReceiver throws.
	 */
	private PayReceiver payReceiver;

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * Alipay worker thread are handled on the UI thread, where toasts and network calls can start.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// The worker thread in topUpPay always puts the Map returned by PayTask.payV2
					// into msg.obj, so this cast matches the only sender.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					// Stored in a field because sendOrderMessage reads it again to pick
					// cashStatus.
					resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						checkAlipayResult = 0;
						Toast.makeText(OrderSecondPayActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
					} else if(TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderSecondPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						// Pending result: the server is still told about the payment, but the
						// order update is skipped because checkAlipayResult is not 0.
						checkAlipayResult = 2;
					}else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(OrderSecondPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						checkAlipayResult = 1;
					}
					// Runs for every Alipay outcome, so the server records failed and pending
					// attempts as well as successful ones.
					sendOrderMessage();
					break;
				}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_second_pay);
		AppApplication.getApp().addActivity(this);
		//wx
		api = WXAPIFactory.createWXAPI(this,
				"WX_APP_ID_PLACEHOLDER", false);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.secondPay");
		payReceiver = new PayReceiver();
		// On API 33 and later a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps from triggering the order update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payReceiver, intentFilter);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
		passId = sharedPreferences.getString("passId", "");
		tokenId = sharedPreferences.getString("tocken", "");
		initView();
		initListener();
		init();
		// Builds the payment popup once, up front; onClick assumes payWindow already exists.
		payPopup(R.layout.callcar_intercity_paypopup);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(payReceiver);
	}
	
	//初始化参数
	private void init(){
		//初始化上个页面传过来的值
		orderId = getIntent().getStringExtra("orderId");
		// The flag extra selects the pricing path: 1 fetches the fare from the server, 0 is a
		// charter priced locally, and any other value (the default is -1) leaves the amount unset.
		final int temp_type = getIntent().getIntExtra("flag", -1);
		type = getIntent().getStringExtra("type");
		carType = getIntent().getStringExtra("carType");
		orderType = getIntent().getStringExtra("orderType");
		singlePrice = getIntent().getStringExtra("singlePrice");
		// Requires the singlePrice extra to be a numeric string; Double.valueOf throws on null or
		// non-numeric text and onCreate fails.
		sPrice = Double.valueOf(singlePrice);

		if(temp_type == 1){
			String startCityName = "";
			String endCityName = "";
			// Requires the type extra when flag is 1; names other than the two below start no
			// price lookup.
			if(type.equals("CallcarIntercityActivity")){
				//上个页面传过来的城市名
				startCityName = getIntent().getStringExtra("startCityName");
				endCityName = getIntent().getStringExtra("endCityName");
				new CityFuturePriceTask().execute(startCityName, endCityName,carType);
			}else if(type.equals("CallcarAirportActivity")){
				String startAirport = getIntent().getStringExtra("startCityName");
				String endAirport = getIntent().getStringExtra("endCityName");
				new AirportFuturePriceTask().execute(carType, startAirport, endAirport);
			}
		}else if(temp_type == 0){	//0，包车
			double totalNum = 0;
			double singlePrice1 = 0;
			// Charter seat count is 7 when carType is "2" and 4 otherwise; the shown amount equals
			// singlePrice times ticketNum. For example, price 50, 7 seats and ticketNum 2 gives
			// total 350, paid part 50*(7-2)=250, and 100 is shown.
			if(getIntent().getStringExtra("carType").equals("2")){
				totalNum = Double.parseDouble(singlePrice)*7;
				singlePrice1 = Double.parseDouble(singlePrice)*(7-getIntent().getIntExtra("ticketNum", -1));
			}else {
				totalNum = Double.parseDouble(singlePrice)*4;
				singlePrice1 = Double.parseDouble(singlePrice)*(4-getIntent().getIntExtra("ticketNum", -1));
			}
			// Shows the raw double, e.g. "100.0"; wxPay accepts that format and the other paths
			// send the text as shown.
			totalMoney.setText(""+(totalNum-singlePrice1));
			detail.setText("费用明细：" + totalNum + "元(包车费用)-" + singlePrice1 + "元(已支付)");
		}
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.order_second_pay_back);
		pay = (TextView) findViewById(R.id.order_secondpay_pay);
		totalMoney = (TextView) findViewById(R.id.order_secondpay_total);
		detail = (TextView) findViewById(R.id.order_secondpay_detail);
	}

	/***
	 * 初始化监听器
	 */
	private void initListener() {
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_second_pay_back:
			finish();
			break;
		case R.id.order_secondpay_pay:
			payWindow.showAtLocation(pay, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择支付类型弹窗(支付宝，微信，余额支付)
	 * @param layoutId 弹窗布局
	 */
	private void payPopup(int layoutId) {
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		LinearLayout pay1 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay1);
		LinearLayout pay2 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay2);
		LinearLayout pay3 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay3);

		// The popup takes the full width and a third of the screen height, e.g. a 1920-pixel
		// display gives a 640-pixel popup.
		@SuppressWarnings("deprecation")
		int screenHeight = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		payWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, screenHeight/3, true);
		payWindow.setAnimationStyle(R.style.PopBottom);
		// Any touch on the popup's root view closes it; returning false lets the touch still reach
		// child views.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (payWindow != null && payWindow.isShowing()) {
					payWindow.dismiss();
				}
				return false;
			}
		});

		// Alipay option: initData fetches the key first, and the payment starts only from its
		// success callback.
		pay1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 获取私钥，然后调用支付方法
				 */
				initData();
				payWindow.dismiss();
			}
		});

		// WeChat option; the result comes back later through PayReceiver, not here.
		pay2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wxPay();
				payWindow.dismiss();
			}
		});
		// Balance option; on success the order update starts directly from the response handler.
		pay3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				balancePay();
				payWindow.dismiss();
			}
		});
	}

	/**
	 * Asks the server for the Alipay private key and, on code "0000", decodes it and starts
	 * topUpPay; any other code or a network failure stops the flow with a toast.
	 */
	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "cash.getPrivateKey");
		map.put("appKey", "android");
		map.put("v", "1.0");
		map.put("tokenId", tokenId);
		map.put("messageFormat", "json");
		RequestParams params = new RequestParams();
		params.put("method", "cash.getPrivateKey");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		// The signature covers map, which holds the same five pairs as params; a parameter added
		// to one and not the other changes what the signature covers.
		params.put("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER"));
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Gson gson = new Gson();
				String code = gson.fromJson(content,
						CodeData.class).getCode();
				if (code.equals("0000")) {
					byte[] encodes = Base64
							.decode(gson.fromJson(content,
									payData.class).getResponse());
					// Bytes are turned into text with the platform default charset before signing.
					keyPrivate = new String(encodes);
					topUpPay();
				} else {
					ToastUtils.showTaost(OrderSecondPayActivity.this, "支付失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ToastUtils.showTaost(OrderSecondPayActivity.this,
						"网络错误，请检查网络");
			}
		});
	}

	/**
	 * Builds and signs the Alipay order string and hands it to the Alipay SDK on a new thread;
	 * payInfo ends as orderInfo&sign="<URL-encoded signature>"&sign_type="RSA".
	 */
	private void topUpPay() {
		/**
		 * 计算订单金额，以及订单的其他参数
		 */
		String orderInfo = getOrderInfo("打车", "行车所付费用", totalMoney.getText().toString().trim());

		/**
		 * 对订单做RSA 签名
		 */
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded; if encoding fails, the raw signature is used.
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderSecondPayActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				// PayTask.payV2 blocks until the user finishes in Alipay, so the result is passed
				// back to the UI thread through mHandler instead of being handled here.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Reports an Alipay attempt to the server with the amount, outTradeNo and orderId; cashStatus
	 * is "1" only for status 9000. The order is updated only when the server answers "0000" and
	 * checkAlipayResult is 0.
	 */
	protected void sendOrderMessage() {
		// The preferences are loaded lazily and shared with requestForWX and balancePay.
		if (sp == null) {
			sp = getSharedPreferences("config", 0);
		}
		String casherId = sp.getString("casherNum", "");
		RequestParams params = new RequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("messageFormat", "json");
		params.put("tokenId", tokenId);
		if (resultStatus.equals("9000")) {
			params.put("cashStatus", "1");
		} else {
			params.put("cashStatus", "0");
		}
		params.put("flag", "1");
		params.put("payCasherId", casherId);
		params.put("payCasherName", "zzz");
		params.put("recvCasherId", "161124135653735000");
		params.put("recvCasherName", "待定");
		params.put("payMoneyCount", totalMoney.getText().toString());
		params.put("cashMethod", "1");
		params.put("otherCashTime", "");
		params.put("otherCashTransNum", "");
		params.put("outTradeNo", outTradeNo);
		params.put("orderId", orderId);
		params.put("normBusn", "0");
		params.put("cityCode", "340100");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "cash.thirdPartyConsume");
		map.put("appKey", "android");
		map.put("v", "1.0");
		map.put("messageFormat", "json");
		map.put("tokenId", tokenId);
		if (resultStatus.equals("9000")) {
			map.put("cashStatus", "1");
		} else {
			map.put("cashStatus", "0");
		}
		map.put("flag", "1");
		map.put("payCasherId", casherId);
		map.put("payCasherName", "zzz");
		map.put("recvCasherId", "161124135653735000");
		map.put("recvCasherName","待定");
		map.put("payMoneyCount", totalMoney.getText().toString());
		map.put("cashMethod", "1");
		map.put("otherCashTime", "");
		map.put("otherCashTransNum", "");
		map.put("outTradeNo", outTradeNo);
		map.put("orderId", orderId);
		map.put("normBusn", "0");
		map.put("cityCode", "340100");
		// As in initData, map must hold exactly the same pairs as params for the signature to
		// cover the sent request.
		params.put("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER"));
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				Gson gson = new Gson();
				String code = gson.fromJson(arg0,
						CodeData.class).getCode();
				if (code.equals("0000")) {
					// Pending (2) and failed (1) outcomes are reported but do not move the order
					// forward.
					if (checkAlipayResult == 0) {
						new SecondPayTaskUtils().execute();
					}
				} else {
					ToastUtils.showTaost(OrderSecondPayActivity.this, "支付失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(OrderSecondPayActivity.this,
						"网络错误，请检查网络");
			}
		});
	}

	/**
	 * 微信支付
	 */
	private void wxPay() {
		String fee = totalMoney.getText().toString().trim();
		// Rejects text that is not an unsigned decimal, such as "" or "-3", before parsing, so
		// parseDouble cannot throw here.
		if (!fee.matches("\\d+(\\.\\d+)?")) {
			ToastUtils.showTaost(this, "支付失败");
			return;
		}
		double amout = Double.parseDouble(fee);
		// Rounds to whole cents rather than truncating, so 0.29*100 = 28.999... becomes 29, not
		// 28.
		mon = (int) Math.round(amout * 100);

		RequestParams params = new RequestParams();
		params.put("method", "cash.wxPay");
		params.put("totalFee", mon + "");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		HashMap<String, String> signMap = new HashMap<String, String>();
		signMap.put("method", "cash.wxPay");
		signMap.put("totalFee", mon + "");
		signMap.put("appKey", "android");
		signMap.put("v", "1.0");
		signMap.put("tokenId", tokenId);
		signMap.put("messageFormat", "json");
		// Same paired-map signing as the other requests; totalFee is sent in cents.
		params.put("sign", ApiUtils.sign(signMap, "APP_SECRET_PLACEHOLDER"));
		HttpUtil.post("https://api.example",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						Gson gson = new Gson();
						JSONObject jsonO;
						try {
							jsonO = new JSONObject(arg0);
							String code = jsonO.getString("code");
							if ("0000".equals(code)) {
								jsonO = jsonO.getJSONObject("response");
								WXinfo wxinfo = gson.fromJson(
										jsonO.toString(), WXinfo.class);
								// The "package" field is copied by hand into the WXinfo object,
								// because Gson does not fill the differently named packag field.
								wxinfo.setPackag(jsonO.getString("package"));
								requestForWX(wxinfo);
							} else {
								ToastUtils.showTaost(OrderSecondPayActivity.this,
										"支付失败,服务器开小差啦-^-");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showTaost(OrderSecondPayActivity.this,
									"支付失败,服务器开小差啦-^-");
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtils.showTaost(OrderSecondPayActivity.this,
								"网络错误，请检查网络");
					}

				});
	}

	// 发送微信支付请求
	private void requestForWX(WXinfo wxinfo) {
		// Launches WeChat Pay with the prepay data from the server and saves what the later order
		// update needs in the "config" preferences.
		if (sp == null) {
			sp = getSharedPreferences("config", 0);
		}
		String casherId = sp.getString("casherNum", "");

		String appId = wxinfo.getAppid();
		String nonceStr = wxinfo.getNoncestr();
		String packageName = wxinfo.getPackag();
		String partnerId = wxinfo.getPartnerid();
		String signRes = wxinfo.getSign();
		String timestamp = wxinfo.getTimestamp();
		String prepayId = wxinfo.getPrepayid();
		// This local outTradeNo shadows the field; it goes only into preferences and is not what
		// sendOrderMessage reads.
		String outTradeNo = wxinfo.getOutTradeNo();
		// 支持支付的最低微信版本
		if (api.getWXAppSupportAPI() >= 570425345) {
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.nonceStr = nonceStr;
			request.timeStamp = timestamp;
			request.packageValue = packageName;
			request.sign = signRes;
			request.extData = "app data"; // optional
			// Preferences are written only if WeChat accepted the request; if sendReq returns
			// false, nothing is saved and no toast is shown.
			if(api.sendReq(request)){
				if (flagSp == null) {
					flagSp = getSharedPreferences("config", 0);
				}
				Editor editor = flagSp.edit();
				// wx
				editor.putBoolean("secondPay", true);
				// Stores flag and ticketNum with the same -1 defaults that SecondPayTaskUtils
				// uses, so code reading these keys can rebuild the same updOrder parameters.
				editor.putString("type", "" + getIntent().getIntExtra("flag", -1));
				editor.putString("num", ""+getIntent().getIntExtra("ticketNum", -1));
				editor.putString("payMods","false");
				editor.putString("outTradeNo", outTradeNo);
				editor.putString("money", totalMoney.getText().toString());
				editor.putString("recvCasherId", "161124135653735000");
				editor.putString("casherNum", casherId);
				editor.putString("orderId", orderId);
				// commit writes synchronously, so the values are on disk before control passes to
				// WeChat.
				editor.commit();
				// Sets a process-wide static that other screens read; it must be set only after a
				// request was really sent.
				CheckIsCity.ISCITY = 1;
			}
		} else {
			Toast.makeText(this, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 余额转帐
	 */
	
	private void balancePay() {
		// Pays from the account balance; the server answers "0000" on success and "0009" with a
		// sub_errors list whose first message is shown to the user.
		if (sp == null) {
			sp = getSharedPreferences("config", 0);
		}
		String casherId = sp.getString("casherNum", "");
		
		RequestParams params = new RequestParams();
		params.put("method", "cash.balanceConsume");
		params.put("appKey", "android");
		params.put("v", "1.0");
		params.put("tokenId", tokenId);
		params.put("messageFormat", "json");
		params.put("flag", "1");
		params.put("payCasherId", casherId);
		params.put("payCasherName", "iiiii");
		params.put("recvCasherId", "161124135653735000");
		params.put("recvCasherName", "待定");
		params.put("payMoneyCount", totalMoney.getText().toString().trim());
		params.put("normBusn", "0");
		params.put("cityCode", "3401");
		params.put("orderId", orderId);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "cash.balanceConsume");
		map.put("appKey", "android");
		map.put("flag", "1");
		map.put("v", "1.0");
		map.put("tokenId", tokenId);
		map.put("messageFormat", "json");
		map.put("payCasherId", casherId);
		map.put("payCasherName", "iiiii");
		map.put("recvCasherId", "161124135653735000");
		map.put("recvCasherName", "待定");
		map.put("payMoneyCount", totalMoney.getText().toString().trim());
		map.put("normBusn", "0");
		map.put("cityCode", "3401");
		map.put("orderId", orderId);
		// map and params must stay identical for the signature to match, just as in the other
		// requests.
		params.put("sign", ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER"));
		HttpUtil.post("https://api.example",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						CodeData codeData = new Gson().fromJson(content, CodeData.class);
						String code = codeData.getCode();
						if (code.equals("0000")) {
							new SecondPayTaskUtils().execute();
						}else if (code.equals("0009")) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								JSONArray sub_errors = jsonObject.getJSONArray("sub_errors");
								JSONObject jsonObject2 = sub_errors.getJSONObject(0);
								String code2 = jsonObject2.getString("code");
								String msg = jsonObject2.getString("message");
								ToastUtils.showTaost(OrderSecondPayActivity.this, msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.showTaost(OrderSecondPayActivity.this, "支付失败");
						}
					}
					
					@Override
					public void onFailure(Throwable error) {
						ToastUtils.showTaost(OrderSecondPayActivity.this, "wang");
					}
				});
	}

	/**
	 * Builds Alipay's quoted key=value string, with each value wrapped in double quotes and pairs
	 * joined by "&"; it also replaces outTradeNo as a side effect.
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		outTradeNo = getOutTradeNo();
		// A new trade number is made for each call, so every Alipay attempt gets its own number.
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * Joins the current time as MMddHHmmss with a random int and keeps the first 15 characters,
	 * e.g. "0315142530" + "1234567890" gives "031514253012345".
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// substring(0, 15) needs at least 15 characters, that is, at least five digits or signs
		// from nextInt after the 10-digit time.
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Depends on keyPrivate, which is set by initData's success callback just before topUpPay
	 * calls this.
	 */
	private String sign(String content) { // 传递私钥
		return SignUtils.sign(content, keyPrivate);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Sends passenger.updOrder for this order with the ticket count, then on code "0000" opens
	 * OrderWaitActivity and closes this screen and OrderMatchingActivity. It is started from three
	 * places: balance success, confirmed Alipay success and PayReceiver.
	 */
	class SecondPayTaskUtils extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameList = new ArrayList<NameValuePair>();
			nameList.add(new BasicNameValuePair("appKey", "android"));
			nameList.add(new BasicNameValuePair("messageFormat", "json"));
			nameList.add(new BasicNameValuePair("method", "passenger.updOrder"));
			// Rebuilds the parameters from the launching intent instead of from fields, with -1
			// when flag or ticketNum is missing.
			nameList.add(new BasicNameValuePair("type", getIntent().getIntExtra("flag", -1)+""));
			nameList.add(new BasicNameValuePair("orderId", getIntent().getStringExtra("orderId")));
			nameList.add(new BasicNameValuePair("num", getIntent().getIntExtra("ticketNum", -1)+""));
			nameList.add(new BasicNameValuePair("v", "1.0"));
			nameList.add(new BasicNameValuePair("tokenId", tokenId));
			// 签名
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appKey", "android");
			map.put("messageFormat", "json");
			map.put("method", "passenger.updOrder");
			map.put("type", getIntent().getIntExtra("flag", -1)+"");
			map.put("orderId", getIntent().getStringExtra("orderId"));
			map.put("num", getIntent().getIntExtra("ticketNum", -1)+"");
			map.put("v", "1.0");
			map.put("tokenId", tokenId);
			String sign = ApiUtils.sign(map, "APP_SECRET_PLACEHOLDER");
			nameList.add(new BasicNameValuePair("sign", sign));
			// GsonFrame.getData makes a network call, so it runs on the AsyncTask's background
			// thread.
			return GsonFrame.getData("https://api.example", nameList);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			TLog.e("多买票\t"+result);
			AirportListFile airFile = new GsonFrame<AirportListFile>().parseDataWithGson(result,AirportListFile.class);
			// A null parse result (for example an unreadable response) falls into the
			// network-error toast below, just like a non-"0000" code.
			if (airFile != null && airFile.getCode().equals("0000")) {
				Intent intent = new Intent(OrderSecondPayActivity.this,OrderWaitActivity.class);
				// Forwards the route extras unchanged; startLat and startLon are read as doubles
				// and endLat and endLon as strings, and the next screen must read them with the
				// same types.
				intent.putExtra("type",getIntent().getStringExtra("type"));
				intent.putExtra("startString", getIntent().getStringExtra("startString"));
				intent.putExtra("terminiString", getIntent().getStringExtra("terminiString"));
				intent.putExtra("startLat", getIntent().getDoubleExtra("startLat", 0));
				intent.putExtra("startLon", getIntent().getDoubleExtra("startLon", 0));
				intent.putExtra("endLat", getIntent().getStringExtra("endLat"));
				intent.putExtra("endLon", getIntent().getStringExtra("endLon"));
				intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
				intent.putExtra("orderType", orderType);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
				finish();
				// Reads the static OrderMatchingActivity.instance, so that screen's instance must
				// be set when this line runs.
				OrderMatchingActivity.instance.finish();
			}else {
				ToastUtils.showTaost(OrderSecondPayActivity.this, "网络错误，请检查网络");
			}
		}
		
	}
	
	/**
	 * 获取未来日期城际价格
	 */
	class CityFuturePriceTask extends AsyncTask<String, Void, String>{
		/**
		 * Fetches the intercity fare for fromCity, toCity and carType, which are passed in that
		 * order through execute in init.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 获取城市
			List<NameValuePair> nameList = new ArrayList<NameValuePair>();
			nameList.add(new BasicNameValuePair("appKey", "android"));
			nameList.add(new BasicNameValuePair("messageFormat", "json"));
			nameList.add(new BasicNameValuePair("v", "1.0"));
			nameList.add(new BasicNameValuePair("tokenId", tokenId));
			nameList.add(new BasicNameValuePair("fromCity", params[0]));
			nameList.add(new BasicNameValuePair("toCity", params[1]));
			nameList.add(new BasicNameValuePair("carType", params[2]));
			nameList.add(new BasicNameValuePair("method", "order.getCityFuturePrice"));
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("appKey", "android");
			map2.put("method", "order.getCityFuturePrice");
			map2.put("v", "1.0");
			map2.put("tokenId", tokenId);
			map2.put("messageFormat", "json");
			map2.put("fromCity", params[0]);
			map2.put("toCity", params[1]);
			map2.put("carType", params[2]);
			String sign = ApiUtils.sign(map2, "APP_SECRET_PLACEHOLDER");
			nameList.add(new BasicNameValuePair("sign", sign));
			String data = GsonFrame.getData("https://api.example", nameList);
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			TLog.e("getCityFuturePrice\t\t"+result);
			CityFuturePriceFile airFile = new GsonFrame<CityFuturePriceFile>().parseDataWithGson(result,CityFuturePriceFile.class);
			if (airFile!=null && airFile.getCode().equals("0000")) {
				// The amount due is the fetched total minus the price already paid, e.g. 300.0 -
				// 80.0 shows "220.0".
				totalPrice = Double.parseDouble(airFile.getResponse().getTotalPrice());
				totalMoney.setText(""+(totalPrice-sPrice));
				detail.setText("费用明细：" + totalPrice + "元(包车费用)-" + singlePrice + "元(已支付)");
			}else {
				ToastUtils.showTaost(OrderSecondPayActivity.this, "网络错误，请检查网络");
			}
		}
	}
	
	/**
	 * 获取机场的未来日期价格
	 */
	class AirportFuturePriceTask extends AsyncTask<String, Void, String>{
		/**
		 * Fetches the airport fare; its parameters come in the order carType, start airport, end
		 * airport, not in the city task's order.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 获取城市
			List<NameValuePair> nameList = new ArrayList<NameValuePair>();
			nameList.add(new BasicNameValuePair("appKey", "android"));
			nameList.add(new BasicNameValuePair("messageFormat", "json"));
			nameList.add(new BasicNameValuePair("v", "1.0"));
			nameList.add(new BasicNameValuePair("carType", params[0]));
			nameList.add(new BasicNameValuePair("fromName", params[1]));
			nameList.add(new BasicNameValuePair("toName", params[2]));
			nameList.add(new BasicNameValuePair("method","order.getFlyPrice"));
			nameList.add(new BasicNameValuePair("tokenId", tokenId));
			HashMap<String, String> map4 = new HashMap<String, String>();
			map4.put("appKey", "android");
			map4.put("method", "order.getFlyPrice");
			map4.put("tokenId", tokenId);
			map4.put("v", "1.0");
			map4.put("messageFormat", "json");
			map4.put("carType", params[0]);
			map4.put("fromName", params[1]);
			map4.put("toName", params[2]);
			String sign = ApiUtils.sign(map4, "APP_SECRET_PLACEHOLDER");
			nameList.add(new BasicNameValuePair("sign", sign));
			String data = GsonFrame.getData("https://api.example", nameList);
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			TLog.e("getFlyPrice\t\t"+result);
			CityFuturePriceFile airFile = new GsonFrame<CityFuturePriceFile>().parseDataWithGson(result,CityFuturePriceFile.class);
			if(airFile!=null && airFile.getCode().equals("0000")){
				// Same rule as the intercity task: fetched total minus sPrice becomes the amount
				// due.
				totalPrice = Double.parseDouble(airFile.getResponse().getTotalPrice());
				totalMoney.setText(""+(totalPrice-sPrice));
				detail.setText("费用明细：" + totalPrice + "元(包车费用)-" + singlePrice + "元(已支付)");
			}else {
				ToastUtils.showTaost(OrderSecondPayActivity.this, "网络错误，请检查网络");
			}
		}
	}
	
	/**
	 * Runs on the "secondPay" action registered in onCreate and starts the order update with no
	 * check of the intent's contents, so each matching broadcast sends another updOrder request.
	 */
	public class PayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			new SecondPayTaskUtils().execute();
		}
	}
}
