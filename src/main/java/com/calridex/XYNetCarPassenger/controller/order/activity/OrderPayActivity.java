/*
 * Shows the fare for a finished trip and lets the passenger pay it by Alipay, WeChat or account
 * balance, after taking off either one coupon or a capped gift-money deduction. onCreate reads the
 * order from the intent extras and picks one of three fare sources by the carBusn extra: a preset
 * preMoney, a dsnpassengers bill or a passengers bill. The chosen figure is kept in total. The
 * confirm button routes on mPayType to balancePay, wxPay or zhifubaoPay; each posts to the server,
 * and the Alipay path then runs PayTask on a worker thread whose result comes back through
 * mHandler to sendOrderMessage. Coupon state set in onActivityResult (couponCode, mAmount,
 * userCouponFlag) is read by every amount calculation, and OrderCommentAcitvity is opened after a
 * confirmed payment or when PayReceiver2 gets its broadcast.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BaseDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.OrderDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.OrderDetailFile1;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ConsumeDetailActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.ShareTripPopup;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.calridex.XYNetCarPassenger.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * 订单支付
 */
public class OrderPayActivity extends BaseTitleActivity implements View.OnClickListener, WXPayEntryActivity.WXPayResponse {
	
	private ImageView backImg;
	private TextView detailTv;
	private TextView more;
	private TextView orderNoTv;
	private TextView startAddressTv;
	private TextView endAddressTv;
	private CircleImageView driverImg;
	private TextView driverNameTv;
	private TextView carIdTv;
	private TextView useCouponTv;
	private RelativeLayout zhifubaoRl;
	private RelativeLayout weixinRl;
	private RelativeLayout balanceRl;
	/**
	 * The three "Cb" views are TextViews whose background drawable marks the chosen pay method;
	 * onClick swaps the selected and unselected drawables on all three together.
	 */
	private TextView zhifubaoCb;
	private TextView weixinCb;
	private TextView balanceCb;
	private Button confirmPayBtn;
	/**
	 * Both credentials are read from the "config" preferences in initData and are sent with the
	 * bill, pay and auto-share requests.
	 */
	private String tokenId;
	private String passId;
	/**
	 * Only element 0 is ever read; it supplies the receiving casher number and name for every
	 * payment request, so the pay methods need this list non-null and non-empty.
	 */
	private List<Response> driverInfo;
	private OrderDetailFile orderDetail;
	private WaitingLayer waitingLayer;
	private SharedPreferences sp;
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	/**
	 * The what code that the Alipay worker thread in pay uses when it posts its result to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * The payRequest string returned by cash.alipay; pay appends it after the locally built order
	 * parameters.
	 */
	private String keyPrivate;
	/**
	 * Static because the static buildOrderParamMap reads it; it is loaded from preferences in
	 * initData, which runs in onCreate, before any pay call can happen.
	 */
	private static String mNotifyUrl;  //支付宝回调接口地址
	/**
	 * Kept in a field so the Runnable in pay can read the full string it passes to PayTask.payV2.
	 */
	String orderInfo;

	private PayReceiver2 payReceiver;
	private String orderId;
	/**
	 * Fare as a decimal string; every pay method and coupon screen call runs Double.parseDouble on
	 * it, so it must hold a number before the confirm button or coupon text is used.
	 * onActivityResult may replace it with the coupon screen's orderamount.
	 */
	private String total;
	/**
	 * Both gift figures come only from getPayMoney; without a coupon the deduction is the smaller
	 * of the two, and for carBusn 2 and 3 they stay 0, so the deduction is 0 too.
	 */
	private double mVistualMoney;
	private double mBalanceVistual;
	/**
	 * Alipay status string stored by mHandler and checked again in sendOrderMessage.
	 */
	private String resultStatus;
	private IWXAPI api;
	private TextView payMoneyTv;
	/**
	 * 1 is Alipay, 2 is WeChat, 3 is balance; balance is selected until the user taps another row.
	 */
	private int mPayType = 3;
	/**
	 * Set to "1" by getPayMoney when both gift figures are positive; any value other than "0" or
	 * "0.0" makes the coupon tap show a warning dialog first.
	 */
	private String mVirtualCasherMoney = "0";
	private Double preMoney;
	/**
	 * From the intent: 2 means a preset fare, 3 the dsnpassengers bill, anything else the
	 * passengers bill. It also picks the coupon use_range and the detail screen's orderType.
	 */
	private int carBusn;
	/**
	 * When true, every amount calculation subtracts mAmount instead of the gift deduction and
	 * sends the coupon in couponList.
	 */
	private boolean userCouponFlag = false;  //是否使用优惠券标识
	private String mAmount = "0";
	private String couponCode = "";
	/**
	 * True while a coupon is applied; the next tap on the coupon text then clears the coupon
	 * instead of opening the list.
	 */
	private boolean pay0SwitchFlag = false;
	/**
	 * Set by mHandler to 0 on success, 2 while the result is being confirmed and 1 on cancel or
	 * failure; sendOrderMessage only moves to the comment screen when it is 0.
	 */
	private int checkAlipayResult;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					Log.e("支付成功回调", "payResult==   "+msg.obj);
					payResult.getResult();		// 同步返回需要验证的信息
					resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					waitingLayer.dismiss();
					// Only the success status goes on to report the payment to the server; the
					// other three branches only show a toast and record checkAlipayResult.
					if (TextUtils.equals(resultStatus, "9000")) {
						checkAlipayResult = 0;
						ToastUtils.showTaost(OrderPayActivity.this, "支付成功");
						sendOrderMessage();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtils.showTaost(OrderPayActivity.this, "支付结果确认中");
						checkAlipayResult = 2;
					} else if (TextUtils.equals(resultStatus, "6001")) {
						ToastUtils.showTaost(OrderPayActivity.this, "订单支付取消");
						checkAlipayResult = 1;
					} else {
						ToastUtils.showTaost(OrderPayActivity.this, "支付失败");
						checkAlipayResult = 1;
					}
					break;
				}
				default:
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		// The WeChat API object must exist before wxPay, because requestForWX checks the installed
		// version and sends the request through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		AppApplication.getApp().addActivity(this);
		// initView must run first: initPopup, initListener and initData all use the view fields it
		// fills.
		initView();
		initPopup(R.layout.order_wait_popup2);
		initListener();
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calridex.XYNetCarPassenger.broadcast.city");
		payReceiver = new PayReceiver2();
		// On Android 13 and later a receiver registered at runtime must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED keeps other apps from sending it this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payReceiver, filter);
		}
		carBusn = getIntent().getIntExtra("carBusn", 0);
		// Example: preMoney 23.5 makes total "23.5" and the label Util.moneyFormat(23.5) plus "元";
		// the detail link is hidden because no bill is fetched in this case.
		if (carBusn == 2){
			preMoney = getIntent().getDoubleExtra("preMoney", 0);
			total = preMoney+"";
			payMoneyTv.setText(Util.moneyFormat(preMoney)+"元");
			detailTv.setVisibility(View.GONE);
		} else if (carBusn == 3) {
			getDsnPayMoney();
		} else {
			getPayMoney();
		}
		// Runs regardless of carBusn; it only posts a request when the auto-share preferences
		// allow it.
		doAutoShareTrip();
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

	@Override
	public void initViews() {}

	@Override
	public void initEvents() {}

	@Override
	public void res() {}

	@Override
	public void confirmClick(View v) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TLog.e("OrderPay\tonDestroy");
		// Pairs with the registration in onCreate; the receiver is only registered there, so it is
		// removed exactly once here.
		unregisterReceiver(payReceiver);
	}
	
	/**
	 * Caches the view references from order_pay; any method touching these fields depends on this
	 * having run.
	 */
	private void initView(){
		backImg = (ImageView)findViewById(R.id.order_pay_back);
		more = (TextView)findViewById(R.id.order_pay_more);
		orderNoTv = (TextView)findViewById(R.id.order_no);
		startAddressTv = (TextView)findViewById(R.id.start_address_tv);
		endAddressTv = (TextView)findViewById(R.id.end_address_tv);
		driverImg = (CircleImageView)findViewById(R.id.order_pay_driver_img);
		driverNameTv = (TextView)findViewById(R.id.order_pay_driver_name_tv);
		carIdTv = (TextView)findViewById(R.id.order_pay_car_id_tv);
		payMoneyTv = (TextView)findViewById(R.id.order_pay_amount_tv);
		useCouponTv = (TextView)findViewById(R.id.order_pay_use_coupon_tv);
		detailTv = (TextView)findViewById(R.id.order_pay_detail_tv);
		zhifubaoRl = (RelativeLayout)findViewById(R.id.order_pay_zhifubao_rl);
		weixinRl = (RelativeLayout)findViewById(R.id.order_pay_weixin_rl);
		balanceRl = (RelativeLayout)findViewById(R.id.order_pay_balance_pay_rl);
		zhifubaoCb = (TextView)findViewById(R.id.order_pay_zhifubao_cb);
		weixinCb = (TextView)findViewById(R.id.order_pay_weixin_cb);
		balanceCb = (TextView)findViewById(R.id.order_pay_balance_pay_cb);
		confirmPayBtn = (Button)findViewById(R.id.confirm_pay_button);
	}
	
	/**
	 * Every listed view, and the popup items wired in find, is handled by the single onClick
	 * switch on view id.
	 */
	private void initListener() {
		backImg.setOnClickListener(this);
		more.setOnClickListener(this);
		useCouponTv.setOnClickListener(this);
		detailTv.setOnClickListener(this);
		confirmPayBtn.setOnClickListener(this);
		zhifubaoRl.setOnClickListener(this);
		weixinRl.setOnClickListener(this);
		balanceRl.setOnClickListener(this);
	}
	
	private void initData(){
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		// Keys are read exactly as stored in "config"; a missing key yields an empty string, which
		// is then sent as is.
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		mNotifyUrl = sp.getString("alipayNotifyurl","");
		orderId = getIntent().getStringExtra("orderId");
		carNat = getIntent().getStringExtra("carNat");
		driverInfo = (List<Response>) getIntent().getSerializableExtra("driverInfo");
		// An absent or empty carNat extra is normalised to "0".
		if (TextUtils.isEmpty(carNat)){
			carNat = "0";
		}
		orderNoTv.setText(orderId);
		startAddressTv.setText(getIntent().getStringExtra("startString"));
		endAddressTv.setText(getIntent().getStringExtra("terminiString"));
		// A cached photo file on external storage is preferred whenever the avatar URL is
		// non-empty; the URL is only downloaded when that file does not exist, so an existing file
		// is never refreshed here.
		if (driverInfo!=null) {
			if (!TextUtils.isEmpty(driverInfo.get(0).getImgAvator())) {
				File f = new File(Environment.getExternalStorageDirectory()
						.getPath()+ "/crash/XYNetCarPassenger/driverPhoto.png");
				if (f.exists()) {
					Bitmap b = null;
					// The stream is closed in finally even if decoding throws; a file that cannot
					// be decoded gives a null bitmap, which is still passed to setImageBitmap.
					try {
						FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/crash/XYNetCarPassenger/driverPhoto.png");
						try {
							b = BitmapFactory.decodeStream(fis);
						} finally {
							fis.close();
						}
						driverImg.setImageBitmap(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					new getImageTask().execute(driverInfo.get(0).getImgAvator());
				}
			}
			// Only names longer than one character are shown, as their first character plus "师傅";
			// a one-character name leaves the layout's default text.
			if (driverInfo.get(0).getName().length()>1) {
				driverNameTv.setText(driverInfo.get(0).getName().substring(0, 1) + "师傅");
			}
			carIdTv.setText(driverInfo.get(0).getPlateNum());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back goes to CallcarMainActivity and finishes this screen, the same as the hardware back
		// key in onKeyDown.
		case R.id.order_pay_back:
			Intent intent = new Intent(this, CallcarMainActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.order_pay_more:
			//更多，查看行程分享等
			popupWindow.showAsDropDown(more);
			break;
		case R.id.order_pay_use_coupon_tv:
			//使用打车劵
			if (pay0SwitchFlag) {
				mAmount = "0";
				couponCode = "";
				useCouponTv.setText("使用打车劵");
				pay0SwitchFlag = false;
				userCouponFlag = false;
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("couponCode", "");
				editor.putString("orderamount", "");
				editor.commit();
				return;
			}
			// Both "0" and "0.0" count as no gift money, so the coupon list opens directly;
			// request code 87 is matched in onActivityResult together with result code 88.
			if ("0".equals(mVirtualCasherMoney) || "0.0".equals(mVirtualCasherMoney)){
				if(carBusn == 2){
					Intent codeIntent = new Intent(this, CouponListActivity.class);
					// For carBusn 2 the amount comes from preMoney, which total was built from in
					// onCreate.
					codeIntent.putExtra("orderamount", Util.getDecimalFormat(preMoney));
					codeIntent.putExtra("use_range", "3");
					startActivityForResult(codeIntent, 87);
				}else if (carBusn == 3){
					Intent codeIntent = new Intent(this, CouponListActivity.class);
					codeIntent.putExtra("orderamount",
							Util.getDecimalFormat(Double.valueOf(Double.parseDouble(total))));
					// use_range is "3" for carBusn 2, "6" for carBusn 3 and "2" otherwise.
					codeIntent.putExtra("use_range", "6");
					startActivityForResult(codeIntent, 87);
				} else {
					Intent codeIntent = new Intent(this, CouponListActivity.class);
					codeIntent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(Double.parseDouble(total))));
					codeIntent.putExtra("use_range", "2");
					startActivityForResult(codeIntent, 87);
				}
			} else {
				// With gift money available the user must first confirm that a coupon replaces it.
				initVirtualCasherDialog(R.layout.setting_dialog_logout);
			}
			break;
		case R.id.order_pay_detail_tv:
			//消费明细
			Intent detailIntent = new Intent(this, ConsumeDetailActivity.class);
			detailIntent.putExtra("orderId", orderId);
			// orderType is "3" for carBusn 3 and "1" for every other value.
			if (carBusn == 3){
				detailIntent.putExtra("orderType", "3");
			} else {
				detailIntent.putExtra("orderType", "1");
			}
			startActivity(detailIntent);
			break;
		case R.id.order_pay_zhifubao_rl:
			mPayType = 1;
			zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
			weixinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			balanceCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			break;
		case R.id.order_pay_weixin_rl:

			mPayType = 2;
			zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			weixinCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
			balanceCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			break;
		case R.id.order_pay_balance_pay_rl:
			mPayType = 3;
			zhifubaoCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			weixinCb.setBackgroundResource(R.drawable.zhifufangshi_weixuanzhong);
			balanceCb.setBackgroundResource(R.drawable.zhifufangshi_xuanzhong);
			break;
		case R.id.confirm_pay_button:
			// The waiting layer is shown before dispatch, and each pay path's callbacks are
			// responsible for dismissing it.
			waitingLayerShow();
			if (mPayType == 1) {
				zhifubaoPay();
			} else if (mPayType == 2) {
				wxPay();
			} else if (mPayType == 3) {
				balancePay();
			} else {
				waitingLayer.dismiss();
				ToastUtils.showTaost(this, "选择支付方式");
			}
			break;

		case R.id.order_wait_pop2_item2://行程分享
			popupWindow.dismiss();
			if (mShareTripPopup == null) {
				mShareTripPopup = new ShareTripPopup();
			}
			// Dims the window to half alpha before showing the share popup; the popup object is
			// created on first use and then reused.
			Util.backgroundAlpha(this, 0.5f);
			mShareTripPopup.showTripWindow(confirmPayBtn, this);
			break;
		case R.id.order_wait_pop2_item3: //订单投诉

			Intent complainIntent = new Intent(this, ComplainActivity.class);
			complainIntent.putExtra("orderId", orderId);
			complainIntent.putExtra("type", "OrderWaitActivity");
			startActivityForResult(complainIntent, 3);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			break;
		case R.id.order_wait_pop2_item4: //呼叫客服
			try {
				// Without the permission the request uses code 10001; the number is dialled from
				// the customerServicePhone preference.
				if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
					Intent intentService = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + sp.getString("customerServicePhone", "")));
					startActivity(intentService);
				} else {
					requestPermission(10001, Manifest.permission.CALL_PHONE);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private AlertDialog dialog;
	private void initVirtualCasherDialog(int layoutID){
		// The custom layout is set after show(), so it replaces the content the AlertDialog builds
		// when it is first shown.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(layoutID);
		Window window = dialog.getWindow();
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Integer division happens first: a 1080-pixel-wide display gives 1080/3 = 360, times 2 =
		// 720.
		params.width = (d.getWidth()/3)*2;
		window.setAttributes(params);
		TextView title = (TextView)window.findViewById(R.id.setting_dialog_title);
		title.setText("优惠券和赠送金额不能同时使用,确定使用优惠券吗?");
		TextView ok = (TextView)window.findViewById(R.id.setting_dialog_ok);
		TextView cancel = (TextView)window.findViewById(R.id.setting_dialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Unlike the direct path in onClick, this intent sends no use_range extra.
						Intent intent = new Intent(OrderPayActivity.this, CouponListActivity.class);
						intent.putExtra("orderamount", Util.getDecimalFormat(Double.valueOf(Double.parseDouble(total))));
						startActivityForResult(intent, 87);
					}
				});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


	/**
	 * Downloads the driver avatar off the main thread; onPostExecute runs on the UI thread, and a
	 * null result leaves the image as it was.
	 */
	class getImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = null;
			b = getImageForJava(params[0]);
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				driverImg.setImageBitmap(result);
			}
		}
	}

	/**
	 * Returns null for any response code other than 200 or any IOException; the connection is
	 * disconnected in finally on every path.
	 */
	private Bitmap getImageForJava(String url) {
		Bitmap bmp = null;
		URL cnurl;
		HttpURLConnection httpcoon = null;
		try {
			cnurl = new URL(url);
			httpcoon = (HttpURLConnection) cnurl.openConnection();
			if (httpcoon.getResponseCode() == 200) {
				InputStream sin;
				sin = httpcoon.getInputStream();
				try {
					bmp = BitmapFactory.decodeStream(sin);
				} finally {
					sin.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpcoon != null) {
				httpcoon.disconnect();
			}
		}
		return bmp;
	}


	private void getDsnPayMoney(){
		// A new cancelable waiting layer is created each time; the success and failure callbacks
		// both dismiss it.
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();
		String order = getIntent().getStringExtra("orderId");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "dsnpassengers.getPassBillDetails");
		params.put("orderId", order);
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		// addSecret is called after all the other puts, so every parameter is already in place
		// when it runs.
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				Log.e("TAGdata",arg0);
				waitingLayer.dismiss();
				// On "0000" with a response and a priceBean, total takes priceBean's totalMoney
				// and the fare breakdown dialog opens; the gift fields are not set here, so their
				// deduction stays 0.
				orderDetail1 = new GsonFrame<OrderDetailFile1>().parseDataWithGson(arg0, OrderDetailFile1.class);
				if (orderDetail1.getCode().equals("0000")) {
					if (orderDetail1.getResponse()!=null){
						if (orderDetail1.getResponse().getPriceBean()!=null){
							payMoneyTv.setText(Util.moneyFormat(Double.valueOf(Double.parseDouble(orderDetail1.getResponse().getPriceBean().getTotalMoney()))) + "元");
							total = orderDetail1.getResponse().getPriceBean().getTotalMoney();
							showDjOrderDetailDialog(orderDetail1);
						}
					}

				} else {
					ToastUtils.showTaost(OrderPayActivity.this, orderDetail1.getMsg());
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// A network failure only dismisses the layer; total keeps its previous value.
				waitingLayer.dismiss();
				super.onFailure(error);
			}
		});
	}

	private void getPayMoney(){
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();
		String order = getIntent().getStringExtra("orderId");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.getPassBillDetails");
		params.put("orderId", order);
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				waitingLayer.dismiss();
				// total takes the bill's totalMoney and the two gift figures are stored for the
				// deduction. Example: virtualCasherMoney 5 and decoCount 3 set the flag to "1" and
				// later give a deduction of 3; if either is 0 the flag is "0".
				orderDetail = new GsonFrame<OrderDetailFile>().parseDataWithGson(arg0, OrderDetailFile.class);
				if (orderDetail.getCode().equals("0000")) {
					if (orderDetail.getResponse()!=null){
						payMoneyTv.setText(Util.moneyFormat(Double.valueOf(Double.parseDouble(orderDetail.getResponse().getTotalMoney()))) +"元");
						total = orderDetail.getResponse().getTotalMoney();
						mVistualMoney = orderDetail.getResponse().getVirtualCasherMoney();
						mBalanceVistual = orderDetail.getResponse().getDecoCount();
						if (mVistualMoney > 0 && mBalanceVistual > 0) {
							mVirtualCasherMoney = "1";
						} else {
							mVirtualCasherMoney = "0";
						}
					}

				} else {
					ToastUtils.showTaost(OrderPayActivity.this, orderDetail.getMsg());
				}
			}
			@Override
			public void onFailure(Throwable error) {
				waitingLayer.dismiss();
				super.onFailure(error);
			}
		});
	}

	/**
	 * With a coupon the payable sum is total minus mAmount, e.g. 30 - 5 = 25, deductibleCount
	 * stays "0" and couponList holds the one coupon. Without one it is total minus the smaller
	 * gift figure, e.g. 30 - 3 = 27, deductibleCount "3" and couponList "[]".
	 */
	private void balancePay(){
		String casherId = sp.getString("casherNum", "");
		JSONObject coupon = new JSONObject();
		Double balance;
		String couponStr;
		String couponDes = "0";
		if (userCouponFlag){
			balance = Double.parseDouble(total) - Double.parseDouble(mAmount);
			try {
				coupon.put("couponId", couponCode);
				coupon.put("couponAmt", mAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			couponStr = coupon.toString();
		} else {
			couponStr = "";
			// The deduction is formatted with Util.getDecimalFormat and then parsed back, so the
			// subtraction uses the same rounded value that is sent as deductibleCount.
			if (mVistualMoney>mBalanceVistual){
				couponDes = Util.getDecimalFormat(mBalanceVistual);
			} else {
				couponDes = Util.getDecimalFormat(mVistualMoney);
			}
			balance = Double.parseDouble(total) - Double.parseDouble(couponDes);
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method","cash.balanceConsume");
		params.put("tokenId", tokenId);
		params.put("flag", "0");
		params.put("payCasherId", casherId);
		params.put("payCasherName", sp.getString("name", ""));
		// Reads driverInfo.get(0), so a missing driver list ends this call before any request is
		// sent.
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());
		params.put("recvCasherName", driverInfo.get(0).getName());
		params.put("couponList", "["+couponStr+"]");
		params.put("payMoneyCount", Util.getDecimalFormat(balance));

		params.put("normBusn", "0");//是否网约车订单
		params.put("cityCode", sp.getString("cityCode", ""));//城市编码
		params.put("orderId", getIntent().getStringExtra("orderId"));//订单id
		params.put("payVistualCasherId", sp.getString("vistualCasherNum",""));//支付虚拟账户
		params.put("deductibleCount", couponDes);//抵扣金额
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				waitingLayer.dismiss();
				Log.e("市内网约车余额支付= ",""+response);
				CancelOrderFile result = new GsonFrame<CancelOrderFile>().parseDataWithGson(response, CancelOrderFile.class);
				// On "0000" the coupon, if any, is verified with the server before the comment
				// screen opens; verification runs on its own, so its result does not hold back the
				// navigation.
				if (result.getCode().equals("0000")){
					if (!TextUtils.isEmpty(couponCode)) {
						verificationCoupon(couponCode, total);
					}
					ToastUtils.showTaost(OrderPayActivity.this, "支付成功");
					startOrderCommentActivity();
				} else if (result.getCode().equals("0009")){
					JSONArray jsonArray;
					JSONObject jasonObject;
					try {
						jasonObject = new JSONObject(response);
						jsonArray = jasonObject.getJSONArray("sub_errors");
						JSONObject json = jsonArray.getJSONObject(0);
						json.getString("code");
						String msg = json.getString("message");
						ToastUtils.showTaost(OrderPayActivity.this, msg);
						if (msg.contains("订单已支付")){
							startOrderCommentActivity();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					ToastUtils.showTaost(OrderPayActivity.this, "支付失败");
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				waitingLayer.dismiss();
				ToastUtils.showTaost(OrderPayActivity.this, "网络错误，请检查网络");
			}
		});
	}
	
	/**
	 * Uses the same payable-amount rules as balancePay, then asks the server for a WeChat prepay
	 * order through cash.wxPay.
	 */
	private void wxPay() {
		JSONObject coupon = new JSONObject();
		String couponStr;
		Double balance;
		String couponDes = "0";
		if (userCouponFlag){
			try {
				coupon.put("couponId", couponCode);
				coupon.put("couponAmt", mAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			couponStr = coupon.toString();
			balance = Double.parseDouble(total) - Double.parseDouble(mAmount);
		} else {
			couponStr = "";
			if (mVistualMoney>mBalanceVistual){
				couponDes = Util.getDecimalFormat(mBalanceVistual);
			} else {
				couponDes = Util.getDecimalFormat(mVistualMoney);
			}
			balance = Double.parseDouble(total) - Double.parseDouble(couponDes);
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method","cash.wxPay");
		params.put("totalFee", Util.getDecimalFormat(balance));
		params.put("couponList", "["+couponStr+"]");
		params.put("payCasherId", sp.getString("casherNum",""));  //下单用户帐号
		params.put("payCasherName", sp.getString("name", ""));//下单用户昵称
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());//接单用户帐号
		params.put("recvCasherName", driverInfo.get(0).getName());//接单用户昵称
		params.put("tokenId", tokenId);//token
		params.put("orderId", orderId);//订单id
		params.put("flag", "0");
		params.put("prvCode", sp.getString("provinceCode", ""));//省份编号
		params.put("cityCode", sp.getString("cityCode", ""));//城市编号
		params.put("distCode", sp.getString("districtCode", ""));//区域编号
		params.put("payVistualCasherId", sp.getString("vistualCasherNum",""));//支付虚拟账户
		params.put("deductibleCount", couponDes);//抵扣金额
		params.addSecret();
		
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.e("微信支付OrderPayActivity=", " "+response);
				Gson gson = new Gson();
				JSONObject jObject;
				try {
					jObject = new JSONObject(response);
					// On "0000" the waiting layer is left showing here; requestForWX dismisses it
					// once the request has been handed to WeChat or refused.
					if ("0000".equals(jObject.getString("code"))){
						JSONObject jsonResponse = jObject.getJSONObject("response");
						WXinfo wx = gson.fromJson(jsonResponse.toString(), WXinfo.class);
						// The JSON key "package" is a reserved word in Java, so its value is read
						// from the JSON and set through setPackag by hand.
						wx.setPackag(jsonResponse.getString("package"));
						requestForWX(wx); //微信支付
					} else if (jObject.getString("code").equals("0009")){
						waitingLayer.dismiss();
						try {
							jObject = new JSONObject(response);
							JSONArray jsonArray = jObject.getJSONArray("sub_errors");
							JSONObject json = jsonArray.getJSONObject(0);
							String msg = json.getString("message");
							ToastUtils.showTaost(OrderPayActivity.this, msg);
							if (msg.contains("订单已支付")){
								startOrderCommentActivity();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else {
						// Any code other than "0000" or "0009" is shown as a generic server
						// failure.
						waitingLayer.dismiss();
						ToastUtils.showTaost(OrderPayActivity.this, "支付失败,服务器开小差啦");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				waitingLayer.dismiss();
				ToastUtils.showTaost(OrderPayActivity.this, "网络错误，请检查网络");
			}
		});
	}
	
	//微信支付请求
	private void requestForWX(WXinfo wx){
		String casherId = sp.getString("casherNum", "");
		String appId = wx.getAppid();
		String nonceStr = wx.getNoncestr();
		String packageValue = wx.getPackag();
		String partnerId = wx.getPartnerid();
		String sign = wx.getSign();
		String timeStamp = wx.getTimestamp();
		String prepayId = wx.getPrepayid();
		String outTradeNo =wx.getOutTradeNo();
		// Kept in the field as well as the local, so the trade number is available to later steps
		// after this method returns.
		this.outTradeNo = wx.getOutTradeNo();
		// 微信支付所需的最低SDK版本
		if(api.getWXAppSupportAPI() >= 570425345){
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId= prepayId;
			request.nonceStr= nonceStr;
			request.timeStamp= timeStamp;
			request.packageValue = packageValue;
			request.sign= sign;
			request.extData	 = "app data"; // optional
			// sendReq returns true when the request was handed to the WeChat app; only then is the
			// payment context written to the "config" preferences.
			if (api.sendReq(request)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("payMods", "false");
				editor.putString("outTradeNo", outTradeNo);
				editor.putString("flag", "0");
				// Same formula as the pay methods: with a coupon, total minus mAmount; otherwise
				// total minus the smaller gift figure, e.g. 30 - min(5, 3) = 27 saved as money.
				editor.putString("money", Util.getDecimalFormat(Double.parseDouble(total) - Double.parseDouble(userCouponFlag ? mAmount : Util.getDecimalFormat(Math.min(mVistualMoney, mBalanceVistual)))));
				editor.putString("recvCasherName", driverInfo.get(0).getName());
				editor.putString("recvCasherId", driverInfo.get(0).getCasherNum());
				editor.putString("casherNum", casherId);
				editor.putString("orderId", getIntent().getStringExtra("orderId"));		
				editor.putString("flag", "0");
				editor.commit();		
				CheckIsCity.ISCITY = 0;
			}
		}else{
			ToastUtils.showTaost(this, "您的微信版本暂时不支持支付");
		}
		// Dismissed on every path, whether or not the request was sent.
		waitingLayer.dismiss();
	}

	/**
	 * Trade number from the last Alipay or WeChat order; sendOrderMessage sends it as outTradeNo.
	 */
	private String outTradeNo;
	//支付宝支付
	private void zhifubaoPay() {
		JSONObject coupon = new JSONObject();
		Double balance;
		String couponStr;
		String couponDes = "0";
		if (userCouponFlag){
			try {
				coupon.put("couponId", couponCode);
				coupon.put("couponAmt", mAmount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			couponStr = coupon.toString();
			balance = Double.parseDouble(total) - Double.parseDouble(mAmount);
		} else {
			couponStr = "";
			if (mVistualMoney>mBalanceVistual){
				couponDes = Util.getDecimalFormat(mBalanceVistual);
			} else {
				couponDes = Util.getDecimalFormat(mVistualMoney);
			}
			balance = Double.parseDouble(total) - Double.parseDouble(couponDes);
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.alipay");
		params.put("payCasherId", sp.getString("casherNum",""));  //下单用户帐号
		params.put("payCasherName", sp.getString("name", ""));//下单用户昵称
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());//接单用户帐号
		params.put("recvCasherName", driverInfo.get(0).getName());//接单用户昵称
		params.put("tokenId", tokenId);//token
		params.put("orderId", orderId);//订单id
		params.put("totalFee", Util.getDecimalFormat(balance));
		params.put("couponList", "["+couponStr+"]");
		params.put("flag", "0");
		params.put("prvCode", sp.getString("provinceCode", ""));//省份编号
		params.put("cityCode", sp.getString("cityCode", ""));//城市编号
		params.put("distCode", sp.getString("districtCode", ""));//区域编号
		params.put("payVistualCasherId", sp.getString("vistualCasherNum",""));//支付虚拟账户
		params.put("deductibleCount", couponDes);//抵扣金额
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Gson gson = new Gson();
				try {
					PayResponseInfo payResponseInfo = gson.fromJson(response, PayResponseInfo.class);
					if ("0000".equals(payResponseInfo.getCode())){
						keyPrivate = payResponseInfo.getResponse().getPayRequest();
						outTradeNo = payResponseInfo.getResponse().getOutTradeNo();
						// The waiting layer is not dismissed here; mHandler dismisses it when the
						// Alipay result arrives.
						pay(keyPrivate, outTradeNo);
					} else if (payResponseInfo.getCode().equals("0009")){
						waitingLayer.dismiss();
						JSONArray jsonArray;
						JSONObject jasonObject;
						try {
							jasonObject = new JSONObject(response);
							jsonArray = jasonObject.getJSONArray("sub_errors");
							JSONObject json = jsonArray.getJSONObject(0);
							String msg = json.getString("message");
							ToastUtils.showTaost(OrderPayActivity.this, msg);
							// An "already paid" message skips payment and opens the comment screen
							// with the order id and driver list.
							if (msg.contains("订单已支付")) {
								Intent intent = new Intent(OrderPayActivity.this, OrderCommentAcitvity.class);
								intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
								intent.putExtra("driverInfo", (Serializable) driverInfo);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						waitingLayer.dismiss();
					}
				} catch (Exception e) {
					waitingLayer.dismiss();
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				waitingLayer.dismiss();
			}
		});
	}

	/**
	 * 开始调用支付
	 */
	public void pay(String keyPrivate, String tradeNo) {
		Double amount = 0.0;
		if (userCouponFlag){
			amount = Double.parseDouble(total) - Double.parseDouble(mAmount);
		} else {
			amount = Double.parseDouble(total) - Double.parseDouble(Util.getDecimalFormat(Math.min(mVistualMoney, mBalanceVistual)));
		}
		// app_id comes from the "alipayKey" preference; subject and body are fixed texts.
		Map<String, String> params = buildOrderParamMap(sp.getString("alipayKey",""), "支付", amount, "打车支付",tradeNo);
		String orderParam = buildOrderParam(params, true);
		orderInfo = orderParam + "&" + keyPrivate;
		Log.e("rsaSign3", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Log.e("rsaSign31", result.toString());
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds the nine request parameters for alipay.trade.app.pay. The timestamp uses the device's
	 * default time zone, and the amount is formatted with Locale.US and two decimals, so 25.5
	 * always becomes "25.50" with a dot. notify_url reads the static mNotifyUrl, which is empty
	 * until initData has run.
	 */
	public static Map<String, String> buildOrderParamMap(String appId, String subject, double
			amount, String body, String orderNo) {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("app_id", appId);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(date);
		keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\"," + "\"" +
				"total_amount\":\"" + "" + String.format(Locale.US, "%.2f", amount) + "" + "\"," + "\"subject\":\"" + subject + "\",\"body\":\"" +
				body + "\"," + "\"out_trade_no\":\"" + orderNo + "\"}");
		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("notify_url", mNotifyUrl);
		keyValues.put("sign_type", "RSA");
		keyValues.put("timestamp", format);
		keyValues.put("version", "1.0");

		return keyValues;
	}

	public static String buildOrderParam(Map<String, String> params, boolean encode) {
		// Pairs follow the HashMap's iteration order, not insertion or alphabetical order.
		List<String> keys = new ArrayList<String>(params.keySet());
		StringBuilder sb = new StringBuilder();
		// The loop stops one short so the last pair is appended without a trailing "&"; an empty
		// map would make keys.get(-1) throw, but the map passed in always has nine entries.
		for (int i = 0; i < keys.size() - 1; i++) {
			String key = keys.get(i);
			String value = params.get(key);
			sb.append(buildKeyValue(key, value, encode));
			sb.append("&");
		}
		String tailKey = keys.get(keys.size() - 1);
		String tailValue = params.get(tailKey);
		sb.append(buildKeyValue(tailKey, tailValue, encode));
		return sb.toString();
	}

	/**
	 * With isEncode true the value is URL-encoded as UTF-8, so a space becomes "+" and ":" becomes
	 * "%3A"; the key is never encoded. If UTF-8 were unsupported the raw value would be used.
	 */
	private static String buildKeyValue(String key, String value, boolean isEncode) {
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
	 * Reports the finished Alipay payment to the server through cash.thirdPartyConsume. The
	 * payable amount is recomputed with the same formula as pay.
	 */
	protected void sendOrderMessage() {
		String casherId = sp.getString("casherNum", "");
		Double balance;
		if (userCouponFlag){
			balance = Double.parseDouble(total) - Double.parseDouble(mAmount);
		} else {
			balance = Double.parseDouble(total) - Double.parseDouble(Util.getDecimalFormat(Math.min(mVistualMoney, mBalanceVistual)));
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method","cash.thirdPartyConsume");
		params.put("tokenId", tokenId);
		// Only the "9000" branch of mHandler calls this method, so cashStatus is "1" on that path.
		if (resultStatus.equals("9000")){
			params.put("cashStatus", "1");//支付状态：支付成功
		} else {
			params.put("cashStatus", "0");//支付状态
		}
		params.put("flag", "0");
		params.put("payCasherId", casherId);
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", driverInfo.get(0).getCasherNum());
		params.put("recvCasherName", driverInfo.get(0).getName());
		params.put("payMoneyCount", Util.getDecimalFormat(balance));
		params.put("cashMethod","1");//支付方式：支付宝
		params.put("otherCashTime",Util.nowStr());//第三方时间
		params.put("otherCashTransNum","");//第三方交易流水号
		params.put("outTradeNo", outTradeNo);//第三方流水号
		params.put("orderId",getIntent().getStringExtra("orderId"));//订单id
		params.put("normBusn", "0");//是否网约车订单
		// Unlike the pay requests, this one falls back to a fixed city code when the preference is
		// absent.
		params.put("cityCode", sp.getString("cityCode", "3401"));//城市编码
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				CancelOrderFile result = new GsonFrame<CancelOrderFile>().parseDataWithGson(response, CancelOrderFile.class);
				if (result.getCode().equals("0000")){
					// Navigation also requires checkAlipayResult 0, which mHandler sets just
					// before calling this method.
					if (checkAlipayResult == 0) {
						if (!TextUtils.isEmpty(couponCode)) {
							verificationCoupon(couponCode, total);
						}
						Intent intent1 = new Intent(OrderPayActivity.this, OrderCommentAcitvity.class);
						// SINGLE_TOP reuses an OrderCommentAcitvity already on top of the stack
						// instead of creating a second one.
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent1.putExtra("orderId", getIntent().getStringExtra("orderId"));
						intent1.putExtra("driverInfo", (Serializable) driverInfo);
						startActivity(intent1);
						finish();
					}
				} else {
					ToastUtils.showTaost(OrderPayActivity.this, "网络繁忙");
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(OrderPayActivity.this, "网络错误，请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		TLog.a("onActivityResult", "onActivityResult"+requestCode+"- "+ resultCode);
		if (requestCode == 87 && resultCode==88){
			couponCode = data.getStringExtra("code");
			mAmount = data.getStringExtra("amount");
			total = data.getStringExtra("orderamount");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("couponCode", couponCode);
			editor.putString("orderamount", total);
			editor.commit();
			if (!TextUtils.isEmpty(couponCode)){
				useCouponTv.setText("打车劵已抵扣" + mAmount + "元");
				userCouponFlag = true;
				pay0SwitchFlag = true;
			} else {
				useCouponTv.setText("使用打车劵");
				userCouponFlag = false;
				pay0SwitchFlag = false;
			}
		}
	}

	/**
	 * Verification takes two steps: user.takeSignCore first returns mysign for this coupon data,
	 * then WebServiceClient.verificationCoupon sends the same values with that sign. Plain
	 * RequestParams are used here, so no addSecret is applied. orderId is sent as both order_no
	 * and pay_order_no. The total parameter hides the field of the same name.
	 */
	public void verificationCoupon(String code, String total){
		RequestParams params = new RequestParams();
		params.put("method", "user.takeSignCore");
		params.put("v", "1.0");
		JSONObject data = new JSONObject();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// keep is the current time to the second plus a fixed suffix; it is final so the inner
		// callback sends exactly the same value that went into the first request.
		final String keep = sdf.format(date)+"321654";
		final String phoneNumber = sp.getString("phoneNumber", "");
		try {
			data.put("code", code);
			data.put("keep", keep);
			data.put("order_no", orderId);
			data.put("orderamount", total);
			data.put("pay_order_no", orderId);
			data.put("phonenumber", phoneNumber);
			data.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("sign", data.toString());
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				TakeSignInfo takeSignInfo = gson.fromJson(response, TakeSignInfo.class);
				if (takeSignInfo.getCode().equals("0000")) {
					final String mysign = takeSignInfo.getResponse().getMysign();
					WebServiceClient.getSharedClient(OrderPayActivity.this).verificationCoupon(keep,
							total, orderId, code,"1",phoneNumber, orderId, mysign, new WebServiceClient.WebServiceCallback<BaseResponse>() {
						@Override
						public void success(BaseResponse response) {
							TLog.e("tester" + response);
							// A verified coupon is cleared from preferences so it is not carried
							// into a later order.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("couponCode", "");
							editor.putString("orderamount", "");
							editor.commit();
							"".equals(response.getError_msg());
						}

						@Override
						public void failure(RetrofitError error, String message) {
							ToastUtils.showTaost(OrderPayActivity.this, message);
						}
					});
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(OrderPayActivity.this, "调用出错");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, CallcarMainActivity.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Builds a fresh layer on each call and stores it in the field, so later dismiss calls act on
	 * the most recent one; touching outside does not close it.
	 */
	public void waitingLayerShow() {
		waitingLayer = new WaitingLayer(OrderPayActivity.this, R.style.WaitingLayer);
		waitingLayer.setCanceledOnTouchOutside(false);
		waitingLayer.show();
	}

	private PopupWindow popupWindow;
	private LinearLayout pop2_item1;
	private LinearLayout pop2_item2;
	private LinearLayout pop2_item3;
	private LinearLayout pop2_item4;
	// popupwindow的布局View
	private View pView;
	// 行程分享弹窗
	private ShareTripPopup mShareTripPopup;

	/**
	 * The popup is one third of the display width, e.g. 1080 gives 360, and is focusable. Any
	 * touch on its content dismisses it, and because onTouch returns false the touched item still
	 * gets its click, handled in onClick.
	 */
	private void initPopup(int id) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		LayoutInflater cc = LayoutInflater.from(this);
		pView = cc.inflate(id, null);
		find(id, pView);
		popupWindow = new PopupWindow(pView, width/3, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.CityListAnimation);
		pView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}

	private OrderDetailFile1 orderDetail1;
	/**
	 * Only the order_wait_popup2 layout is wired: item 1 is hidden and items 2 to 4 route to
	 * onClick.
	 */
	private void find(int id, View view) {
		if (id == R.layout.order_wait_popup2) {
			pop2_item1 = (LinearLayout) view.findViewById(R.id.order_wait_pop2_item1);
			pop2_item2 = (LinearLayout) view.findViewById(R.id.order_wait_pop2_item2);
			pop2_item3 = (LinearLayout) view.findViewById(R.id.order_wait_pop2_item3);
			pop2_item4 = (LinearLayout) view.findViewById(R.id.order_wait_pop2_item4);
			pop2_item1.setVisibility(View.GONE);
			pop2_item2.setOnClickListener(this);
			pop2_item3.setOnClickListener(this);
			pop2_item4.setOnClickListener(this);
		}
	}

	// 显示行程分享
	private void showJourneyShare() {
		String url = sp.getString("shareWebsite","") +
			"?"+"invitePhone="+ sp.getString("phoneNumber",
			"")+"&"+"userFlag" + "="+"0"+"&"+ "inviterPrvCode" + "=" +
			sp.getString("provinceCode", "340000")+"&"+ "inviterCityCode" +
			"=" + sp.getString("cityCode", "340100")+ "&" + "inviterDistCode" +
			"=" + sp.getString("districtCode", "340104");

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("示例出行乘客端");
		oks.setTitleUrl(url);
		oks.setText("开启网约车,享受新体验");
		oks.setImageUrl(sp.getString("shareLogo",""));
		oks.setUrl(url);
		oks.setComment("示例出行就是好");
		oks.setSite("示例出行");
		oks.setSiteUrl(url);
		// 启动分享菜单
		oks.show(this);
	}
	/*
	 * 获取分享时间的小时数
	 */
	private int getShareHour(String shareTime){
		String mHour = shareTime.replace(":00", "");
		if("00".equals(mHour)){
			mHour = "0";
		}else if("0".equals(mHour.substring(0,1))){
			mHour = mHour.replace("0","");
		}
		int hour = Integer.parseInt(mHour);
		return hour;
	}
	private String carNat;
	/**
	 * Shares automatically only when the autoShareTrip preference is "1". Equal begin and end
	 * hours mean all day. For a same-day window it shares when begin <= now < end. When begin is
	 * after end the window wraps midnight: with 22 and 6 it shares at 23 and also at 6. The two
	 * checks cannot both fire, because the first needs begin < end.
	 */
	private void doAutoShareTrip(){
		String shareTime = sp.getString("autoShareTimeBegin","");
		String share = sp.getString("autoShareTrip","");
		String shareTimeEnd = sp.getString("autoShareTimeEnd","");
		if(!TextUtils.isEmpty(share)){
			if("1".equals(share)){
				if(shareTime.trim().equals(shareTimeEnd.trim())){
					autoShareTrip();
				}else{
					int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					int hour = getShareHour(shareTime.trim());
					int endTime = getShareHour(shareTimeEnd.trim());
					if(hour <= time && endTime > time){
						autoShareTrip();
					}
					if(hour > endTime){
						if(endTime >= time || hour <= time){
							autoShareTrip();
						}
					}
				}
			}
		}
	}
	/**
	 * 乘客端调用自动行程分享
	 */
	private void autoShareTrip(){
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId",passId);
		params.put("orderId",getIntent().getStringExtra("orderId"));
		params.put("method", "passager.autoShare");
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				JSONObject object = null;
				try {
					object = new JSONObject(content);
					"0000".equals(object.getString("code"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
			}
		});
	}
	/**
	 * Any broadcast with the city action registered in onCreate moves straight to the comment
	 * screen; the intent's contents are not read.
	 */
	public class PayReceiver2 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			startOrderCommentActivity();
		}
		
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing OrderCommentAcitvity forward and removes the
	 * screens above it; this activity finishes either way.
	 */
	private void startOrderCommentActivity(){
		Intent intent = new Intent(this, OrderCommentAcitvity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("driverInfo", (Serializable) driverInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the carBusn 3 fare summary: mileage, waiting time and total. The local TextView named
	 * total hides the field of the same name. The dialog cannot be cancelled with back; only the
	 * close row dismisses it, and the pricing link opens the breakdown dialog on top.
	 */
	private void showDjOrderDetailDialog(final OrderDetailFile1 orderDetail) {
		final BaseDialog djOrderDetailDialog = new BaseDialog(this, R.style.BaseDialog, R.layout.order_pay_detail_layout);
		TextView totalMileage = (TextView)djOrderDetailDialog.findViewById(R.id.distance);
		TextView waittime = (TextView)djOrderDetailDialog.findViewById(R.id.wait_time);
		LinearLayout close = (LinearLayout) djOrderDetailDialog.findViewById(R.id.ll_close);
		TextView total = (TextView)djOrderDetailDialog.findViewById(R.id.total_money);

		TextView jjgz_tv = (TextView)djOrderDetailDialog.findViewById(R.id.jjgz_tv);
		totalMileage.setText(orderDetail.getResponse().getTripMile()+"");
		waittime.setText(orderDetail.getResponse().getWaitTime()+"");
		total.setText(orderDetail.getResponse().getPriceBean().getTotalMoney()+"");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				djOrderDetailDialog.dismiss();
			}
		});
		djOrderDetailDialog.show();
		djOrderDetailDialog.setCancelable(false);

		jjgz_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showJjOrderDetailDialog(orderDetail);
			}
		});
	}

	/**
	 * Formats each priceBean figure with "#0.00", so "8" shows as "8.00" and "0.5" as "0.50";
	 * every figure must parse as a double or the dialog is not shown.
	 */
	private void showJjOrderDetailDialog(OrderDetailFile1 orderDetail) {
		final BaseDialog versionDialog = new BaseDialog(OrderPayActivity.this,
				R.style.BaseDialog, R.layout.view_premoney_detail_popup2);

		TextView starting_fare_tv = (TextView) versionDialog.findViewById(R.id.starting_fare_tv);

		TextView far_tv = (TextView) versionDialog.findViewById(R.id.far_tv);

		TextView long_tv = (TextView) versionDialog.findViewById(R.id.long_tv);

		TextView lcf_tv = (TextView) versionDialog.findViewById(R.id.lcf_tv);

		TextView lcf_name_tv = (TextView) versionDialog.findViewById(R.id.lcf_name_tv);
		// The reused row is relabelled so it shows the waiting fee.
		lcf_name_tv.setText("等待费");

		TextView totalTv = (TextView) versionDialog.findViewById(R.id.total_money);

		TextView closeTv = (TextView) versionDialog.findViewById(R.id.close_ll);

		DecimalFormat df = new DecimalFormat("#0.00");

		starting_fare_tv.setText(df.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getStartPrice()))
				+"元");
		far_tv.setText(df.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getFarAwayMoney()))+"元");
		long_tv.setText(df.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getTimeDurationPrice()))
				+"元");
		lcf_tv.setText(df.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getWaitMoney()))
				+"元");
		totalTv.setText(df.format(Double.parseDouble(orderDetail.getResponse().getPriceBean().getTotalMoney()))
				+"元");
		closeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				versionDialog.dismiss();
			}
		});

		versionDialog.show();
		versionDialog.setCancelable(false);

	}
}
