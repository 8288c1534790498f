/*
 * Runs the booking screen for a fixed-route intercity ride. Start and end points arrive as RxBus
 * events, and the fragment's own location fixes post one of these events. Each start/end pair
 * triggers a price quote, which supplies the default departure time, car type rules, dispatch fee
 * and discount rate used to work out the displayed total. Submitting opens a payment sheet. The
 * chosen method goes into mPayType, confirmOrder places the order, and the returned orderId feeds
 * an Alipay, WeChat or balance payment. Payment results come back through mHandler, PayReceiver
 * broadcasts or the HTTP callback, and either verify the coupon and open the waiting screen or
 * post a cancel request for the order. Price fields such as price, totalMoney, totalPrices,
 * businessPrice, dispatchFee, carpoolRate and mAmount are shared and rewritten by many handlers,
 * so the displayed total depends on which handler ran last.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.qqtheme.framework.picker.LinkagePicker;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.GetSpecialLinePriceBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.HistoryAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.ChangeDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.ChangeDialogFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity1;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class CallCarSpecialLineFragment2 extends Fragment implements View.OnClickListener {

	/**
	 * Passed as the app_id entry by pay() when it builds the Alipay order string.
	 */
	public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
	public static final String SELLER = "seller@mail.example";
	/**
	 * Message code sent by the Alipay worker thread in pay(); handleMessage acts only on this
	 * value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Items for the fee wheel built in initPopup2; the picked index is kept in feeMoneyss, so
	 * index 3 stands for the "3元" entry.
	 */
	private static final String[] MONEY = { "0元", "1元", "2元", "3元", "4元", "5元",
			"6元", "7元", "8元", "9元", "10元" };
	/**
	 * Static because the static buildOrderParamMap reads it as notify_url; onCreateView loads it
	 * from the "alipayNotifyurl" preference before any payment can start.
	 */
	private static String mNotifyUrl;
	private View rootView;
	private TabLayout tabLayout;
	/**
	 * Set in onCreate so setUserVisibleHint can ignore visibility calls that arrive before the
	 * fragment exists.
	 */
	protected boolean isCreated = false;
	/**
	 * True while the carpool tab (position 0) is selected and false for the charter tab. It
	 * decides per-person versus per-car pricing, the orderType sent with the order, and which
	 * coupon amount is computed.
	 */
	private boolean isFlag = true;
	private String cityCode;
	private String provinceCode;
	private String provinceName;
	private String districtCode;
	private String districtName;
	private String addressDetail;
	/**
	 * Passenger count for carpool pricing. The minus button keeps it at 1 or more; the plus button
	 * caps it at 4 when lineCarType is 1 and at 6 otherwise.
	 */
	private int person_count = 1;
	private ImageView addButton;
	private View viewForGone;
	private View getViewForGone;
	private ImageView jianButton;
	private TextView personCount;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private CheckBox checkBox;
	private TextView startTime;
	private TextView otherInfo;
	private TextView totalPrice;
	private String orderId;
	private EditText endAddress;
	private String startCityCode;
	private String endCityCode;
	private TextView textViewXiaoFei;
	private TextView textViewTiShi;
	private TextView shaohuaTv;
	private EditText startAddress;
	private View carType;
	private View orderRange;
	private TextView textViewComfortable;
	private TextView textViewLuxurious;
	private TextView textViewChangeOrder;
	private TextView textViewCallCar;
	private TextView textViewShuShi;
	private TextView textViewHaoHua;
	private LinearLayout linearLayoutTips;
	private LinearLayout linearLayoutPrice;
	private LinearLayout linearLayoutXiaoFei;
	private RelativeLayout relativeLayoutDiaoDu;
	private TextView ycxyTv;
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	private String startDate;
	private LinearLayout hcLay;
	private TextView bclxTv;
	private TextView submitOrder;
	String otherName;// 如果选择的帮他人叫车,需要传一个帮别人叫车的人的名字
	String otherPhone;// 如果选择的帮他人叫车,需要传一个帮别人叫车的人的电话
	private String isOther = "0";// 是否是给他人叫车
	private String keepData;
	/**
	 * The value "0.01" works as a marker for a discount coupon: every price formula then
	 * multiplies by carpoolRate/100 instead of subtracting mAmount.
	 */
	private String mAmount = "0";// 优惠券
	private boolean userCouponFlag = false; // 有无优惠券使用标记
	private String couponCode;
	private String sum;
	private String orderamount;
	private Double lat = 0.0;
	/**
	 * lat2/lon2 hold the passenger's current position. They are loaded from preferences, replaced
	 * by each location fix, and sent as orderLat/orderLng.
	 */
	private Double lon = 0.0;
	private Double lat2 = 0.0;
	private Double lon2 = 0.0;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = null;
	/**
	 * Lets the first successful location fix write the current-city preference keys; later fixes
	 * skip that block.
	 */
	private boolean isFirst = true;
	/**
	 * Sent as feeMoney, and decides isAddFee in confirmOrder: zero gives "0", any other value
	 * gives "1".
	 */
	private int feeMoney;
	private int feeMoneyss;
	private TextView priceTv;
	private TextView yhqTv;
	/**
	 * Added on top of every computed total; set from the quote, reset to 0 by changeAllStatus, and
	 * shown in the fee row when positive.
	 */
	private double dispatchFee;
	/**
	 * Percentage of the price charged when a discount coupon is applied. At 100 no discount
	 * applies, and getSpecialLinePrice skips the coupon lookup.
	 */
	private double carpoolRate;
	/**
	 * Times from the price quote. dispatchTime sets the earliest selectable slot today;
	 * lineOpenTime and lineCloseTime bound the allowed departure times.
	 */
	private String dispatchTime;
	private String lineOpenTime;
	private String lineCloseTime;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow2;
	private PopupWindow popupWindow3;
	private PopupWindow payWindow;
	private WheelView wvaMoney;
	private View pViewMoney;
	private String phoneNumber;
	private TextView textViewOk;
	private TextView textViewCancel;
	/**
	 * A non-empty value makes getCoupon send the full query and call getCoupon1; an empty value
	 * falls back to the phone-only query and getCoupon2.
	 */
	private String useRange = "3";
	private Integer pageNo = 1;
	private List<CouponResultResponse.ResponseBean> mList;
	String lineId;
	ChangeDialog changeDialog;
	ChangeDialogFragment changeDialogFragment;
	/**
	 * Charter car choice, 1 for comfortable or 2 for business. It selects totalPrices or
	 * businessPrice in the charter price formulas, while carTypeFlag is the value actually sent as
	 * carType.
	 */
	int flagCarType = 1;
	String price = "0.0";
	/**
	 * Car-type rule from the quote. 0 lets the user pick, 1 fixes comfortable, and any other value
	 * fixes business. The starting 5 behaves like "business only" until a quote arrives.
	 */
	private int lineCarType = 5;
	/**
	 * Carpool amount, price × person_count. Several handlers use totalMoney > 0 as the sign that a
	 * valid quote is loaded before they recompute the displayed total.
	 */
	private double totalMoney = 0;
	/**
	 * Amount actually charged. confirmOrder parses it from the displayed total, and every payment
	 * request sends it formatted by Util.getDecimalFormat.
	 */
	private double money;
	private int carTypeFlag;
	private int flagToYouHuiQuan;
	private String tokenId;
	/**
	 * Payment method chosen in the pay sheet: 1 goes to initData (cash.alipay), 2 to wxPay, and 3
	 * to balancePay once the order is placed.
	 */
	private int mPayType;
	private IWXAPI api;
	private String jsStr;
	private String passId;
	/**
	 * Platform receiving account, filled by getCompanyAccount and sent as recvCasherId in
	 * payments. It stays null if that request fails or has not returned yet.
	 */
	private String mCompayCount;
	private String diaoDuFeiTiShi;
	private String servicePhoneNum;
	private String keyPrivate;
	private String outTradeNo;
	private String orderInfo;
	private WaitingLayer waitingLayer;
	private String kefuPhone;
	private PayReceiver payReceiver;
	private String currentCity;
	private String currentCityCode;
	/**
	 * Location-derived start point. Because the same object is reused, a reference comparison with
	 * startBean shows whether the start still comes from location.
	 */
	HistoryAddressBean historyAddressBean;
	private HistoryAddressBean endBean;
	private HistoryAddressBean startBean;
	/**
	 * Per-car charter prices from the quote: totalPrices for comfortable and businessPrice for
	 * business.
	 */
	double businessPrice;
	double totalPrices;
	private Intent intent;
	private String resultStatus;
	/**
	 * Outcome of the last Alipay attempt: 0 success, 1 failed or cancelled, 2 still confirming.
	 * sendOrderMessage goes on to the waiting screen only at 0.
	 */
	private int checkAlipayResult;

	/**
	 * Mirrors the selected tab for changeOrderStatus: 0 is carpool, 1 is charter.
	 */
	int flag;
	/**
	 * Created on the fragment's thread, so pay results posted from the Alipay worker thread are
	 * handled where the views can be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The status is kept in a field because sendOrderMessage reads it later to choose
				// cashStatus.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				resultStatus = payResult.getResultStatus();
				if (waitingLayer != null)
					waitingLayer.dismiss();
				// Status "9000" reports the payment to the server. "8000" only warns that
				// confirmation is pending and keeps the order. "6001" and every other status
				// cancel the order with a matching reason.
				if (TextUtils.equals(resultStatus, "9000")) {
					checkAlipayResult = 0;
					sendOrderMessage();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
					checkAlipayResult = 2;
				} else if (TextUtils.equals(resultStatus, "6001")) {
					submitCancelTask("支付宝取消支付");
					Toast.makeText(getActivity(), "订单支付取消", Toast.LENGTH_SHORT)
							.show();
					checkAlipayResult = 1;
				} else {
					submitCancelTask("支付宝支付失败");
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT)
							.show();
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The framework can call this before onCreate, when the views and preferences are not
		// ready, so the unfinished-order check waits for creation.
		if (!isCreated)
			return;
		if (isVisibleToUser) {
			// Runs the unfinished-order check every time the fragment becomes visible, so the
			// prompt can appear again after switching tabs.
			reconnectionTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached and reused when the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.callcar_choice_special_line2, container,
					false);
		}

		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",
				false);
		// A cached view may still be attached to its previous container, and Android throws if a
		// view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// A new location client is made on every view creation; onDestroyView stops and destroys
		// it.
		mLocationClient = new AMapLocationClient(getActivity()
				.getApplicationContext());

		// Listens for the airport success action and the two WeChat failure actions handled by
		// PayReceiver. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and
		// onDestroyView unregisters the receiver.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter
				.addAction("com.calridex.XYNetCarPassenger.broadcast.airport");
		intentfilter.addAction("WXPAyFail");
		intentfilter.addAction("WXPAyCancel");
		payReceiver = new PayReceiver();
		getActivity().registerReceiver(payReceiver, intentfilter,
				Context.RECEIVER_NOT_EXPORTED);
		// Fetched early and asynchronously because every payment request sends mCompayCount.
		getCompanyAccount();
		sp = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		edit = sp.edit();
		mNotifyUrl = sp.getString("alipayNotifyurl", "");
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");

		// Copies the user's chosen city into the start keys so later screens see it as the start
		// city.
		String currentCity = sp.getString("choiceCity", "");
		String currentCityCode = sp.getString("choice_city_code", "");
		edit.putString("startCode", currentCityCode);
		edit.putString("startCityName", currentCity);
		edit.commit();

		waitingLayer = new WaitingLayer(getActivity(),
				R.style.WaitingLayer);
		waitingLayer.setCancelable(true);

		TextView ckxzTv = rootView.findViewById(R.id.ckxz_tv);
		ckxzTv.setOnClickListener(this);
		tabLayout = rootView.findViewById(R.id.tab_layout);
		endAddress = rootView.findViewById(R.id.end_address);
		startAddress = rootView.findViewById(R.id.start_address);
		startAddress.setOnClickListener(this);
		endAddress.setOnClickListener(this);
		startTime = rootView.findViewById(R.id.start_time);
		otherInfo = rootView.findViewById(R.id.other_info);
		startTime.setOnClickListener(this);
		// Stays disabled until a successful quote provides lineOpenTime; changeAllStatus and a
		// failed quote disable it again.
		startTime.setEnabled(false);
		otherInfo.setOnClickListener(this);
		// Local layouts captured by the tab listener below, which swaps their visibility.
		LinearLayout hcLay = rootView.findViewById(R.id.hc_lay);
		hcLay.setOnClickListener(this);

		relativeLayoutDiaoDu = rootView.findViewById(R.id.diaodu_rl);
		relativeLayoutDiaoDu.setOnClickListener(this);

		jianButton = rootView.findViewById(R.id.jian_button);
		personCount = rootView.findViewById(R.id.person_count);
		addButton = rootView.findViewById(R.id.add_button);
		jianButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		LinearLayout bcLay = rootView.findViewById(R.id.bc_lay);
		bcLay.setOnClickListener(this);
		LinearLayout bclxLin = rootView.findViewById(R.id.bclx_lin);
		bclxLin.setOnClickListener(this);
		bclxTv = rootView.findViewById(R.id.bclx_tv);
		shaohuaTv = rootView.findViewById(R.id.shaohua_tv);
		shaohuaTv.setOnClickListener(this);

		linearLayoutPrice = rootView.findViewById(R.id.everyone_price);
		textViewXiaoFei = rootView.findViewById(R.id.xiaofei_tv);
		textViewXiaoFei.setOnClickListener(this);
		linearLayoutXiaoFei = rootView.findViewById(R.id.diaodufei_price);
		linearLayoutXiaoFei.setOnClickListener(this);
		viewForGone = rootView.findViewById(R.id.view_togone);
		getViewForGone = rootView.findViewById(R.id.diaoduview_gone);
		priceTv = rootView.findViewById(R.id.price_tv);
		LinearLayout yhqLin = rootView.findViewById(R.id.yhq_lin);
		yhqLin.setOnClickListener(this);
		yhqTv = rootView.findViewById(R.id.yhq_tv);

		checkBox = rootView.findViewById(R.id.check_box);
		checkBox.setOnClickListener(this);
		ycxyTv = rootView.findViewById(R.id.ycxy_tv);
		ycxyTv.setOnClickListener(this);
		totalPrice = rootView.findViewById(R.id.total_price);
		submitOrder = rootView.findViewById(R.id.submit_order);
		submitOrder.setOnClickListener(this);
		// Disabled until getOrderBtnStatus finds addresses, a time, a price and the agreement
		// checkbox all present.
		submitOrder.setEnabled(false);
		// Tab 0 is carpool and tab 1 is charter; the listener below maps positions to isFlag and
		// flag.
		tabLayout.addTab(tabLayout.newTab().setText("拼车"));
		tabLayout.addTab(tabLayout.newTab().setText("包车"));

		// These popup views are inflated once. Their buttons are routed to this fragment's onClick
		// through the listeners set below.
		pViewMoney = LayoutInflater.from(getActivity()).inflate(
				R.layout.callcar_main_wheelview2, null);
		carType = LayoutInflater.from(getActivity()).inflate(
				R.layout.callcar_main_specialline_cartype, null);
		orderRange = LayoutInflater.from(getActivity()).inflate(
				R.layout.callcar_main_specialline_order_range, null);

		wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
		textViewCancel = (TextView) pViewMoney
				.findViewById(R.id.callcar_main_wheelview2_cancel);

		textViewCancel.setOnClickListener(this);

		textViewOk = (TextView) pViewMoney
				.findViewById(R.id.callcar_main_wheelview2_ok);
		textViewOk.setOnClickListener(this);

		textViewComfortable = (TextView) carType
				.findViewById(R.id.car_type_comfortable_tv);
		textViewComfortable.setOnClickListener(this);
		textViewLuxurious = (TextView) carType
				.findViewById(R.id.car_type_luxurious_tv);
		textViewLuxurious.setOnClickListener(this);

		textViewChangeOrder = (TextView) orderRange
				.findViewById(R.id.order_range_change_tv);
		textViewChangeOrder.setOnClickListener(this);

		textViewCallCar = (TextView) orderRange
				.findViewById(R.id.order_range_callcar_tv);
		textViewCallCar.setOnClickListener(this);

		// Builds the payment sheet now so the submit button only has to show it.
		payPopup(R.layout.callcar_intercity_paypopup);

		initPopup2();

		// Switching tabs flips isFlag and flag, swaps the carpool and charter sections, and
		// reprices through changeOrderStatus. Reselecting a tab does nothing.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					isFlag = true;
					hcLay.setVisibility(View.VISIBLE);
					bcLay.setVisibility(View.GONE);
					flag = 0;
					changeOrderStatus();
				} else {
					isFlag = false;
					hcLay.setVisibility(View.GONE);
					bcLay.setVisibility(View.VISIBLE);
					flag = 1;
					changeOrderStatus();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Every object posted on RxBus is cast to RxBusBean. The subscription is kept in
		// compositeDisposable, which onDestroyView clears.
		compositeDisposable.add(RxBus.get().toFlowable()
				.map(new Function<Object, RxBusBean>() {
					@Override
					public RxBusBean apply(Object o) throws Exception {
						return (RxBusBean) o;
					}
				})
				.subscribe(new Consumer<RxBusBean>() {
					@Override
					public void accept(RxBusBean rxBusBean) throws Exception {
						if (rxBusBean != null) {
							HistoryAddressBean result = (HistoryAddressBean) rxBusBean.bean;
							// Only "start" is matched; any other type is treated as the end point.
							if (rxBusBean.type.equalsIgnoreCase("start")) {
								startBean = (HistoryAddressBean) rxBusBean.bean;
								startAddress.setText(result.getNameResult());
								startCityCode = ((HistoryAddressBean) rxBusBean.bean)
										.getCityCode();
								// Clearing the total to "--.--" keeps submit disabled until a new
								// quote fills it.
								totalPrice.setText("--.--");
								Log.i("aaaaaabb", "startBean"
										+ startBean.toString());
								// Events from the location callback carry type1 "location" and
								// never ask for a quote. A user-chosen start asks for one only
								// when an end point already exists.
								if (endBean != null && rxBusBean.type1 == null) {
									getSpecialLinePrice();
								}
								getOrderBtnStatus();
							} else {
								endAddress.setText(result.getNameResult());
								endBean = (HistoryAddressBean) rxBusBean.bean;
								Log.i("aaaaaabb", "endBean" + endBean.toString());

								totalPrice.setText("--.--");
								// Choosing an end always asks for a quote. getSpecialLinePrice
								// reads startBean, so a start must already be set.
								getSpecialLinePrice();
								getOrderBtnStatus();
							}
						}
					}
				}));
		// Location starts after the subscription exists, so the location-derived "start" event
		// reaches this fragment.
		setMapOption();

		provinceCode = sp.getString("provinceCode", "");
		provinceName = sp.getString("provinceName", "");
		districtCode = sp.getString("districtCode", "");
		districtName = sp.getString("districtName", "");
		addressDetail = sp.getString("addressDetail", "");
		// Missing preferences default to "0", which parses to 0.0.
		lat2=Double.parseDouble(sp.getString("lat2","0"));
		TLog.e("street\t"+lat2);
		lon2=Double.parseDouble(sp.getString("lon2","0"));
		TLog.e("street\t"+lon2+"aaaaaaaaaaaaaaaa");
		return rootView;
	}

	/**
	 * 地图定位设置
	 */
	private void setMapOption() {

		// Continuous high-accuracy fixes every 2000 ms with address data and a 20-second HTTP
		// timeout.
		AMapLocationClientOption ionaMap = new AMapLocationClientOption();
		ionaMap.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		ionaMap.setOnceLocation(false);
		ionaMap.setOnceLocationLatest(true);
		ionaMap.setInterval(2000);
		ionaMap.setNeedAddress(true);
		ionaMap.setMockEnable(true);
		ionaMap.setHttpTimeOut(20000);
		ionaMap.setWifiActiveScan(false);
		ionaMap.setLocationCacheEnable(true);

		mLocationClient.setLocationOption(ionaMap);
		// Stopping before starting restarts the client cleanly when the options change.
		mLocationClient.stopLocation();
		mLocationClient.startLocation();
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					Log.e("定位城市信息", "=  " + amapLocation.toString());
					if (amapLocation.getErrorCode() == 0) {
						// The 6-digit adcode is cut into parts: for "340104", provinceCode becomes
						// "34" and cityCode becomes "3401" + "00" = "340100".
						provinceCode = amapLocation.getAdCode().substring(0, 2);
						provinceName = amapLocation.getProvince();
						cityCode = amapLocation.getAdCode().substring(0, 4)
								+ "00";
						// Fills the start city only when none is set, so a city the user chose is
						// kept.
						if (TextUtils.isEmpty(startCityCode)) {
							startCityCode = cityCode;
						}
						currentCity = amapLocation.getCity();
						currentCityCode = amapLocation.getCityCode();
						districtCode = amapLocation.getAdCode();
						districtName = amapLocation.getDistrict();
						// The start text follows location only while no start is chosen or the
						// start is still the location bean itself.
						if (startBean == null || startBean == historyAddressBean) {
							startAddress.setText(amapLocation.getAoiName());
						}
						lat2 = amapLocation.getLatitude();
						lon2 = amapLocation.getLongitude();

						// This editor is separate from the edit field; both write the same
						// "config" file.
						SharedPreferences.Editor edit = getActivity()
								.getSharedPreferences("config",
										Context.MODE_PRIVATE).edit();
						edit.putString("cityCode", cityCode);
						edit.putString("choice_city_code", cityCode);
						// halfDistrictCode stores the longitude and halfDistrictName stores the
						// latitude, as strings.
						edit.putString("halfDistrictCode",
								Double.toString((lon2)));
						edit.putString("halfDistrictName",
								Double.toString((lat2)));
						edit.putString("addressDetail", addressDetail);
						edit.putString("provinceCode", provinceCode);
						edit.putString("provinceName", provinceName);
						edit.putString("districtCode", districtCode);
						edit.putString("districtName", districtName);
						edit.commit();

						// Reusing one bean keeps the reference test above valid across fixes.
						if (historyAddressBean == null) {
							historyAddressBean = new HistoryAddressBean();
						}
						historyAddressBean.setAddress(amapLocation.getAoiName());
						historyAddressBean.setAreaCode(districtCode);
						// cityCode keeps 4 digits, while weiYiCode gets "00" appended to form the
						// 6-digit code that getSpecialLinePrice sends.
						historyAddressBean.setCityCode(amapLocation
								.getAdCode().substring(0, 4));
						historyAddressBean.setCityLat("" + String.valueOf(lat2));
						historyAddressBean.setCityLon("" + String.valueOf(lon2));
						historyAddressBean.setCityName(amapLocation.getCity());
						historyAddressBean.setNameResult(amapLocation
								.getAoiName());
						historyAddressBean.setWeiYiCode(amapLocation
								.getAdCode().substring(0, 4)
								+ "00");
						RxBusBean rxBusBean=new RxBusBean();
						rxBusBean.bean = historyAddressBean;
						rxBusBean.type = "start";
						rxBusBean.type1 = "location";
						// Posted only while no start exists; the subscriber then fills the start
						// field without asking for a quote.
						if (startBean == null) {
							RxBus.get().post(rxBusBean);
							Log.i("aaaa", "RxBus");
						}
						// The current-city keys are written once, on the first good fix, and not
						// on later updates.
						if (isFirst) {
							edit.putString("currentCity", currentCity);
							edit.putString("cityName", currentCity);
							edit.putString("cityCode", cityCode);
							edit.putString("choiceCityCode", cityCode);
							edit.putString("choice_city_code", cityCode);
							edit.commit();
						}
						isFirst = false;
					} else {
						Log.e("AmapError", "location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo());
						// Error code 12 is answered with a prompt to turn on location; other
						// errors are only logged.
						if (amapLocation.getErrorCode() == 12) {
							ToastUtils.showTaost(getActivity(),"请开启定位功能");
						}
					}
				}
			}
		});
	}

	/**
	 * Reports a finished Alipay payment to the server, using money from confirmOrder and
	 * outTradeNo from initData. On "0000" with checkAlipayResult 0, it verifies the coupon if one
	 * is set, or else opens the waiting screen. Any other code cancels the order.
	 */
	protected void sendOrderMessage() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.thirdPartyConsume");
		params.put("tokenId",tokenId);
		// cashStatus is "1" for the "9000" status and "0" otherwise.
		if (resultStatus.equals("9000")) {
			params.put("cashStatus", "1");
		} else {
			params.put("cashStatus", "0");
		}
		params.put("flag", "1");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例平台");
		params.put("payMoneyCount", Util.getDecimalFormat(money));
		params.put("cashMethod", "1");
		params.put("otherCashTime", "");
		params.put("otherCashTransNum", "");
		params.put("outTradeNo", outTradeNo);
		params.put("orderId", orderId);
		params.put("normBusn", "0");
		params.put("cityCode", sp.getString("cityCode",""));
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String data) {
				Gson mGson = new Gson();
				CodeData mCodeData = mGson.fromJson(data, CodeData.class);
				if(mCodeData.getCode().equals("0000")){
					if (checkAlipayResult == 0) {
						if (!TextUtils.isEmpty(couponCode)) {
							verificationCoupon(couponCode,
									"" + totalMoney);
						} else {
							startOrderWaitAcitivity();
						}
					}
				}else{
					submitCancelTask("支付宝回调不成功取消订单");
					ToastUtils.showTaost(getActivity(), "支付失败");
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");
			}
		});
	}

	/**
	 * AlertDialog提醒
	 */
	private void showDialog(final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (type.equals("start")) {
			builder.setMessage("您此次出行的上车区域不在接送范围内，需要拨打客服电话下单");
		} else if (type.equals("end")) {
			builder.setMessage("您此次出行的下车区域不在接送范围内，需要拨打客服电话下单");
		} else if (type.equals("no")) {
			builder.setMessage("您此次出行线路暂未开通，请重新选择城市下单");
		} else if (type.equals("noSpecial")) {
			builder.setMessage("您此次出行地点未设置专线范围，需要拨打客服电话下单");
		} else if (type.equals("noPrice")) {
			builder.setMessage("您此次出行线路未设置价格，需要拨打客服电话下单");
		}

		// 调用系统的拨号界面拨打客服电话
		builder.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + kefuPhone);
				intent.setData(data);
				startActivity(intent);
			}
		});

		if (type.equals("noPrice") || type.equals("noSpecial")) {
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNegativeButton("接送范围", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (type.equals("end")) {
						endAddress.callOnClick();
					} else if (type.equals("start")) {
						startAddress.callOnClick();
					} else if (type.equals("no")) {
						endAddress.callOnClick();
					}
				}
			});
		}

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * AlertDialog提醒
	 */
	private void showDialogForTime() {

		// Used when the picked time is outside service hours. Both buttons reset the time text to
		// the placeholder, which keeps getOrderBtnStatus from enabling submit.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您此次出行的预约时间不在接送时间范围内，需要拨打客服电话下单");
		submitOrder.setEnabled(false);
		// 调用系统的拨号界面拨打客服电话
		builder.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startTime.setText("出发时间");
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + kefuPhone);
				intent.setData(data);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("返回修改", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startTime.setText("出发时间");
			}
		});
		builder.show();
	}

	/**
	 * AlertDialog提醒优惠券
	 */
	private void showDialogForYouHuiQuan(String message) {

		// Shows a one-button message. Submit is disabled as well, so the user must change
		// something that calls getOrderBtnStatus again.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		submitOrder.setEnabled(false);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}

	public void showTipsDialog() {
		View view = View.inflate(getActivity(), R.layout.special_line_one_tongzhi_dialog, null);
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is three quarters of the screen plus 80 px; integer division comes first, so a
		// 1080 px screen gives 1080/4*3+80 = 890.
		params.width = display.getWidth() / 4 * 3 + 80;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		linearLayoutTips = (LinearLayout) view.findViewById(R.id.tips_confirm_lv);
		linearLayoutTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the bottom sheet holding the three payment choices. Each choice closes the sheet,
	 * records mPayType and places the order through confirmOrder.
	 */
	private void payPopup(int resourceId) {
		View favorite_popupwindow = LayoutInflater.from(getActivity())
				.inflate(resourceId, null);
		LinearLayout callcar_intergcity_pay1 = (LinearLayout) favorite_popupwindow
				.findViewById(R.id.callcar_intercity_pay1);
		LinearLayout callcar_intergcity_pay2 = (LinearLayout) favorite_popupwindow
				.findViewById(R.id.callcar_intercity_pay2);
		LinearLayout callcar_intergcity_pay3 = (LinearLayout) favorite_popupwindow
				.findViewById(R.id.callcar_intercity_pay3);
		/* 获取屏幕高度 */
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		payWindow = new PopupWindow(favorite_popupwindow,
				ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
		// 设置弹窗动画
		payWindow.setAnimationStyle(R.style.PopBottom);
		// A touch on the sheet's root closes it; returning false lets the touch continue to the
		// child views.
		favorite_popupwindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (payWindow != null && payWindow.isShowing()) {
					payWindow.dismiss();
				}
				return false;
			}
		});
		callcar_intergcity_pay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payWindow.dismiss();
				mPayType = 1;
				confirmOrder();
			}
		});
		callcar_intergcity_pay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payWindow.dismiss();
				mPayType = 2;
				confirmOrder();
			}
		});
		callcar_intergcity_pay3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payWindow.dismiss();
				mPayType = 3;
				confirmOrder();
			}
		});
	}

	/**
	 * 下单任务
	 */
	private void confirmOrder() {
		// Places the order before payment. It reloads location details from preferences and falls
		// back to startBean when no province is stored. startBean and endBean must both be set,
		// because they are read without null checks.
		if (sp == null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		provinceCode = sp.getString("provinceCode", "");
		provinceName = sp.getString("provinceName", "");
		districtCode = sp.getString("districtCode", "");
		districtName = sp.getString("districtName", "");
		addressDetail = sp.getString("addressDetail", "");
		lat2=Double.parseDouble(sp.getString("lat2","0"));
		lon2=Double.parseDouble(sp.getString("lon2","0"));
		if(TextUtils.isEmpty(provinceCode)){
			provinceCode=startBean.getCityCode().substring(0,2);
			provinceName=startBean.getCityName();
			districtCode=startBean.getAreaCode();
			districtName=startBean.getAddress();
			addressDetail=startBean.getNameResult();
			lat2=Double.parseDouble(startBean.getCityLat());
			lon2=Double.parseDouble(startBean.getCityLon());
		}
		Log.i("aaaaaa", "provinceCode"+provinceCode+"provinceName"+provinceName+"districtCode"+districtCode+"districtName"+districtName+"addressDetail"+addressDetail+"lat2"+lat2+"lon2"+lon2);
		// Shown here; every failure path in this request and in the payment calls dismisses it.
		waitingLayer.show();
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "dedicatedLine.placeOrder");
		params.put("passId", sp.getString("passId",""));
		params.put("lineId", lineId);
		params.put("orderId", "");
		params.put("isOther", isOther);
		params.put("otherName", otherName);
		params.put("otherPhone", otherPhone);

		params.put("provinceName", provinceName);
		params.put("cityName",startBean.getCityName());
		params.put("districtName", districtName);
		params.put("addressDetail", addressDetail);
		params.put("orderLng", lon2 + "");
		params.put("orderLat", lat2 + "");

		params.put("orderStartLng", startBean.getCityLon() + "");
		params.put("orderStartLat", startBean.getCityLat() + "");
		params.put("orderStartAddress", startBean.getAddress());
		params.put("orderEndLng", endBean.getCityLon() + "");
		params.put("orderEndLat", endBean.getCityLat() + "");
		params.put("orderEndCityCode", endBean.getCityCode());
		params.put("orderEndCityName", endBean.getCityName());
		params.put("orderEndAddress", endBean.getNameResult());
		// startDate is "yyyy-MM-dd HH:mm", so a value ending "08:30" is sent as "08:30:00".
		params.put("earlistArriveTime", startDate + ":00");
		params.put("lastArriveTime", startDate + ":00");
		params.put("orderTime", startDate + ":00");
		params.put("carBusn", "2");
		params.put("orderPrescptType", "1");
		params.put("carNat", "0");
		params.put("carType", "" + carTypeFlag);
		if (feeMoney ==0) {
			params.put("isAddFee", "0");
		}else{
			params.put("isAddFee", "1");
		}
		params.put("feeMoney", "" + feeMoney);
		params.put("preStartTime", startDate+ ":00");
		params.put("preEndTime", startDate+ ":00");
		params.put("preMile", "100");
		params.put("countPass", person_count+ "");
		// money comes from the displayed total with "￥" stripped, so "￥95.00" gives 95.0.
		// getOrderBtnStatus keeps "--.--" from reaching this point.
		totalMoney = Double.parseDouble(price) * Double.parseDouble("" + person_count);
		money = Double.valueOf(totalPrice.getText().toString().replace("￥", ""));
		Log.i("aaaaaa",carTypeFlag+"carTypeFlag");
		params.put("preMoney", money + "");
		// The placeholder text means no message was entered, so an empty comment is sent.
		if (shaohuaTv.getText().toString().equals("捎话给司机")) {
			params.put("comment", "");
		} else {
			params.put("comment",shaohuaTv.getText().toString());
		}
		params.put("carNum", 1 + "");
		params.put("tokenId", tokenId);
		params.put("deviceId", GetUUID.getUDID(getActivity()));
		// orderType is 1 for carpool and 0 for charter.
		if (isFlag) {
			params.put("orderType", 1 + "");
		} else {
			params.put("orderType", "0");
		}
		params.put("orderIp", sp.getString("ipAddress", ""));
		params.put("orderPort", "");
		params.put("orderMac", Util.getMacAddress());
		params.put("orderImei",Util.getPhoneIMEI(getActivity()));
		params.put("orderImsi",Util.getPhoneIMSI(getActivity()));
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						Log.i("aaaaaa", data);
						try {
							JSONObject jsonObject = new JSONObject(data);
							// On "0000" the new orderId is stored and payment begins according to
							// mPayType. Otherwise the first sub_errors message is shown.
							if (jsonObject.getString("code").equals("0000")) {
								String response = jsonObject
										.getString("response");
								JSONObject jsonObject2 = new JSONObject(
										response);
								orderId = jsonObject2.getString("orderId");

								if (mPayType == 3) {
									balancePay();
								} else if (mPayType == 2) {
									wxPay();
								} else if (mPayType == 1) {
									initData();
								}
							} else {
								if (waitingLayer != null)
									waitingLayer.dismiss();
								String suberrorMessage = jsonObject
										.getJSONArray("sub_errors")
										.getJSONObject(0).getString("message");
								ToastUtils.showTaost(getActivity(),suberrorMessage);
							}
						} catch (JSONException e) {
							if (waitingLayer != null)
								waitingLayer.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						if (waitingLayer != null)
							waitingLayer.dismiss();
						super.onFailure(arg0);
					}

				});
	}

	private void getYouHuiQuan() {
		getCoupon();
	}

	/**
	 * 获取优惠券结算签名加密数据
	 */
	public void getCoupon() {

		if (sp == null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		phoneNumber = sp.getString("phoneNumber","");

		// The coupon query amount depends on the tab: price × person_count for carpool, or the
		// per-car price of the chosen charter type.
		if (isFlag) {
			totalMoney = Double.parseDouble(price)
					* Double.parseDouble("" + person_count);
			orderamount = totalMoney + "";

		} else {
			if (flagCarType == 1) {
				orderamount = totalPrices + "";
			} else if (flagCarType == 2) {
				orderamount = businessPrice + "";
			}

		}
		// startCityCode from a picked address has 4 digits, so "3401" becomes "340100".
		cityCode = startCityCode + "00";
		RequestParams params = new RequestParams();
		params.put("method", "user.takeSignCore");
		params.put("v", "1.0");

		JSONObject jsStru = new JSONObject();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		Date curDate = new Date();
		String str = sdf.format(curDate);
		// keepData is a timestamp plus a fixed suffix. The same value goes into the signing
		// request and into the coupon query, so both carry matching data.
		keepData = str + "654321";
		try {
			// With a use range, the full query (range, city, amount, phone) is signed; otherwise
			// only the phone number is.
			if(useRange != null && !useRange.equals("")){
				jsStru.put("use_range", useRange);
				jsStru.put("city", cityCode);
				jsStru.put("keep", keepData);
				jsStru.put("orderamount", orderamount);
				jsStru.put("phonenumber", phoneNumber);
			}else{
				jsStru.put("phoneNumber", phoneNumber);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsStr = jsStru.toString();
		params.put("sign", jsStr);
		TLog.e("aaaaaajsStr" + "----" + jsStr);

		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						TLog.e("aaaaaa" + "data" + "----" + data);

						Gson gson = new Gson();
						TakeSignInfo takeSignInfo = gson.fromJson(data,
								TakeSignInfo.class);
						// The sign from user.takeSignCore must be passed with the coupon query.
						// With no "0000" code, nothing further happens.
						if (takeSignInfo.getCode().equals("0000")) {
							String mysign = takeSignInfo.getResponse().getMysign();
							WebServiceClient webService = WebServiceClient.getSharedClient(getActivity());
							if (useRange != null && !useRange.equals("")) {
								webService.getCoupon1(phoneNumber, orderamount, cityCode, useRange, mysign, keepData,
										new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
											@Override
											public void success(CouponResultResponse response) {
												TLog.e("aaaaaaCouponResultResponse1" + "----" + response);
												setYouHuiQuan(response);
											}

											@Override
											public void failure(RetrofitError e, String errorMessage) {
												// On failure, userCouponFlag is cleared so no coupon
												// is treated as applied.
												TLog.e("aaaaaaRetrofitError" + "----" + errorMessage);
												userCouponFlag = false;
											}
										});
							} else {
								webService.getCoupon2(phoneNumber, mysign, "" + String.valueOf(pageNo),
										new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
											@Override
											public void success(CouponResultResponse response) {
												TLog.e("aaaaaaCouponResultResponse2" + "----" + response);
											}

											@Override
											public void failure(RetrofitError e, String errorMessage) {

											}
										});
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						TLog.e("aaaaaa" + arg1);
					}

				});
	}

	/**
	 * Applies the first coupon whose amount is "0.01", a discount coupon, and then stops. Its code
	 * and the order amount are stored in preferences. For carpool with price 50, 2 people,
	 * carpoolRate 90 and dispatchFee 5, the total becomes 100/100*90+5 = 95.00 and the label shows
	 * a 10.0% discount. An empty list changes nothing.
	 */
	private void setYouHuiQuan(CouponResultResponse couponResultResponse) {
		if (mList == null) {
			mList = new ArrayList<>();
		}
		mList = couponResultResponse.getCouponList();
		if (mList == null || mList.size() == 0) {
		} else {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getAmount().equalsIgnoreCase("0.01")) {
					mAmount = mList.get(i).getAmount();
					couponCode = mList.get(i).getBar_code();
					yhqTv.setText("折扣:" + (100.0 - carpoolRate) + "%");
					userCouponFlag = true;
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("couponCode",couponCode);
					if (isFlag) {
						totalMoney = Double.parseDouble(price)
								* Double.parseDouble("" + person_count);
						edit.putString("orderamount", totalMoney + "");
					} else {
						if (flagCarType == 1) {
							edit.putString("orderamount", totalPrices + "");
						} else if (flagCarType == 2) {
							edit.putString("orderamount", businessPrice + "");
						}
					}
					edit.commit();
					if (totalMoney > 0 && isFlag == true) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((totalMoney / 100 * carpoolRate + dispatchFee)));
						getOrderBtnStatus();
					} else {
						if (totalPrices > 0 && isFlag == false
								&& flagCarType == 1) {
							totalPrice.setText("￥"
									+ Util.getDecimalFormat((totalPrices / 100 * carpoolRate + dispatchFee)));
						} else if (totalPrices > 0 && isFlag == false
								&& flagCarType == 2) {
							totalPrice.setText("￥"
									+ Util.getDecimalFormat((businessPrice / 100 * carpoolRate + dispatchFee)));
						}
					}
					break;
				}
			}

		}
	}

	/**
	 * Submit is enabled only when both addresses have more than one character, a time is chosen, a
	 * price is shown and the agreement box is ticked.
	 */
	private void getOrderBtnStatus() {
		if (startAddress.getText().length() > 1
				&& endAddress.getText().length() > 1
				&& !startTime.getText().toString().equalsIgnoreCase("出发时间")
				&& !totalPrice.getText().toString().equalsIgnoreCase("--.--")
				&& checkBox.isChecked()) {
			submitOrder.setEnabled(true);
		} else {
			submitOrder.setEnabled(false);
		}
	}

	/**
	 * Reprices after a tab, passenger or car-type change. A coupon amount is subtracted unless
	 * mAmount is the "0.01" discount marker. For price 50, 2 people, mAmount "10" and dispatchFee
	 * 5 this gives 100-10+5 = 95.00.
	 */
	private void changeOrderStatus() {
		if (flag == 0) {
			if (price != null && !price.equalsIgnoreCase("")) {
				priceTv.setText("¥" + price + "/人");
			}
			// The carpool total is rebuilt only when a quote is present, shown by totalMoney > 0.
			if (totalMoney > 0) {
				totalMoney = Double.parseDouble(price)
						* Double.parseDouble("" + person_count);
				if (!mAmount.equalsIgnoreCase("0.01")) {
					totalPrice.setText("￥"
							+ Util.getDecimalFormat((totalMoney - Double.parseDouble(mAmount) + dispatchFee)));
				} else {
					totalPrice.setText("￥"
							+ Util.getDecimalFormat((totalMoney / 100 * carpoolRate + dispatchFee)));
				}
			}
		} else {
			if (totalPrices > 0) {
				// Comfortable is shown only when the line does not force business (lineCarType 2).
				// Business is shown whenever the line does not force comfortable (lineCarType 1).
				if (flagCarType == 1 && lineCarType != 2) {
					priceTv.setText("¥" + totalPrices + "/车");
					if (!mAmount.equalsIgnoreCase("0.01")) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((totalPrices - Double.parseDouble(mAmount) + dispatchFee)));
					} else {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((totalPrices / 100 * carpoolRate + dispatchFee)));
					}
				} else if (lineCarType != 1) {
					priceTv.setText("¥" + businessPrice + "/车");
					if (!mAmount.equalsIgnoreCase("0.01")) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((businessPrice - Double.parseDouble(mAmount) + dispatchFee)));
					} else {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((businessPrice / 100 * carpoolRate + dispatchFee)));
					}
				}
			}
		}
	}

	/**
	 * Looks for an unfinished order for this passenger. If there is none, it checks for unpaid
	 * ones. Otherwise it builds an intent for the right order screen and offers it in a dialog.
	 */
	private void reconnectionTask() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						Log.i("TAGdata", data);
						try {
							if (data != null) {
								// A leading byte-order mark is stripped before parsing.
								String jString = JSONTokener(data);
								JSONObject jsonObject = new JSONObject(
										jString);
								JSONArray array = null;
								JSONObject jsonOrder = null;
								// Both the response array and its first orderInfo are read only
								// when present. An empty array leads to the unpaid-order check
								// instead.
								boolean isNull = jsonObject.isNull("response");
								if (!isNull) {
									array = jsonObject
											.getJSONArray("response");
									if (array.length() > 0) {
										jsonOrder = array.getJSONObject(0)
												.getJSONObject("orderInfo");
									}
								}
								if (jsonObject.getString("code").equals("0000")) {
									if (array == null || array.length() == 0) {
										getNoPayOrderTask();
									} else {
										Intent intent = null;
										// For status 0, a carpool order (orderType 1) outside
										// carBusn 0 goes to the matching screen when it has a
										// seatNumber, and to the waiting screen otherwise. Any
										// other status builds a driver list from every array
										// entry.
										if (jsonOrder.getInt("orderStatus") == 0) {
											if (jsonOrder.getInt("orderType") == 1
													&& jsonOrder.getInt("carBusn") != 0) {
												if (!jsonOrder
														.isNull("seatNumber")) {
													intent = new Intent(
															getActivity(),
															OrderMatchingActivity.class);
													intent.putExtra(
															"seatNumber",
															jsonOrder.getString("seatNumber"));
													intent.putExtra("singlePrice",
															jsonOrder.getString("price"));
												} else {
													intent = new Intent(
															getActivity(),
															OrderWaitActivity.class);
												}
											} else {
												intent = new Intent(
														getActivity(),
														OrderWaitActivity.class);
											}
										} else {
											List<Response> resDvdInfo = new ArrayList<Response>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject jo = array
														.getJSONObject(i);
												Response personalMsg = new Response();
												if (jo.has("name"))
													personalMsg.setName(jo
															.getString("name"));
												if (jo.has("loginMobile"))
													personalMsg.setLoginMobile(jo
															.getString("loginMobile"));
												if (jo.has("plateNum"))
													personalMsg.setPlateNum(jo
															.getString("plateNum"));
												if (!jo.isNull("imgAvator"))
													personalMsg.setImgAvator(jo
															.getString("imgAvator"));
												else
													personalMsg.setImgAvator("");
												if (jo.has("driverId"))
													personalMsg.setDriverId(jo
															.getString("driverId"));
												// These keys are tested by searching the entry's
												// JSON text instead of using has().
												if (jo.toString().contains("casherNum"))
													personalMsg.setCasherNum(jo
															.getString("casherNum"));
												if (jo.toString().contains("carColor"))
													personalMsg.setPlateColor(jo
															.getString("carColor"));
												if (jo.has("brand"))
													personalMsg.setBrand(jo
															.getString("brand"));
												if (jo.toString().contains("carModel"))
													personalMsg.setCarModel(jo
															.getString("carModel"));
												if (jo.has("level"))
													personalMsg
															.setAvgEvalStar(jo
																	.getDouble("level"));
												if (jo.has("tripStatus"))
													personalMsg.setTripStatus(jo
															.getString("tripStatus"));
												resDvdInfo.add(personalMsg);
											}
											intent = new Intent(
													getActivity(),
													OrderWaitActivity.class);
											intent.putExtra("checkCode",
													"checkCode");
											intent.putExtra("resDvdInfo",
													(Serializable) resDvdInfo);

										}
										// These extras are added for every branch, so the target
										// screens always get the order's ids, addresses,
										// coordinates and type.
										intent.putExtra(
												"carType",
												"" + jsonOrder.getInt("carType"));
										intent.putExtra("orderId",
												jsonOrder.getString("orderId"));
										intent.putExtra("orderPrescptType", jsonOrder.getInt("orderPrescptType"));
										intent.putExtra("orderType",
												"" + jsonOrder.getInt("orderType"));
										intent.putExtra(
												"orderStatus",
												jsonOrder.getInt("orderStatus"));
										intent.putExtra("startString",
												jsonOrder.getString("orderStartAddress"));
										intent.putExtra("startLat",
												jsonOrder.getDouble("orderStartLat"));
										intent.putExtra("startLon",
												jsonOrder.getDouble("orderStartLng"));
										intent.putExtra("terminiString",
												jsonOrder.getString("orderEndAddress"));
										intent.putExtra("endLat",
												jsonOrder.getDouble("orderEndLat"));
										intent.putExtra("endLon",
												jsonOrder.getDouble("orderEndLng"));
										intent.putExtra("orderTime", ""+ jsonOrder.getString("orderTime"));
										intent.putExtra("carNat", "" + jsonOrder.getInt("carNat"));
										// carBusn 0 and 3 go back as the city-ride screen type,
										// while 1 and 2 use the intercity type. carBusn 2 also
										// gets the special-line type1.
										if (jsonOrder.getInt("carBusn") == 0|| jsonOrder.getInt("carBusn") == 3) {
											intent.putExtra("type",
													"CallcarMainActivity");
										} else if (jsonOrder
												.getInt("carBusn") == 1) {
											intent.putExtra("type",
													"CallcarIntercityActivity");
										} else if (jsonOrder
												.getInt("carBusn") == 2) {
											intent.putExtra("type",
													"CallcarIntercityActivity");
											intent.putExtra("type1","CallcarSpecialLinePayActivity");
										}
										String titleInfo="";
										// orderPrescptType 0 leaves the time out of the summary;
										// other values include it.
										if(jsonOrder.getInt("orderPrescptType")==0){
											titleInfo = "您有未完成订单："
													+ "起点："
													+ jsonOrder
															.getString("orderStartAddress")
													+ "" + ",终点："
													+ jsonOrder
															.getString("orderEndAddress")
													+ "";
											}else{
												titleInfo = "您有未完成订单："
														+ "时间："
														+ jsonOrder
																.getString("orderTime")
														+ "" + ",起点："
														+ jsonOrder
																.getString("orderStartAddress")
														+ "" + ",终点："
														+ jsonOrder
																.getString("orderEndAddress")
														+ "";
											}
										final Intent finalIntent = intent;
										// The dialog appears for status "1" with orderPrescptType
										// 0, for status "0", and for status "6" with carBusn 3.
										// Other statuses get no prompt.
										if (!TextUtils.isEmpty(titleInfo)) {
											if ("1".equals(jsonOrder
													.getString("orderStatus"))&&jsonOrder.getInt("orderPrescptType")==0) {
												initDialog2(R.layout.order_reconnection_dialog,
														titleInfo,
														finalIntent);
											} else if ("0"
													.equals(jsonOrder.getString("orderStatus"))) {
												initDialog2(R.layout.order_reconnection_dialog,
														titleInfo,
														finalIntent);
											} else if ("6".equals(jsonOrder.getString("orderStatus"))
													&& jsonOrder.getInt("carBusn") == 3) {
												initDialog2(R.layout.order_reconnection_dialog,
														titleInfo,
														finalIntent);
											}
										}

									}
								} else {
									// The error toast appears only when a passenger id exists.
									if (passId != null && !passId.equals("")) {
										ToastUtils.showTaost(
												getActivity(),"调用后端服务passengers.remindPassOrder错误，服务不可用。");
									}
								}
							} else {
								ToastUtils.showTaost(getActivity(), "网络错误,请检查网络！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("TAG", e.toString());
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});
	}

	/**
	 * 去除字符串开头的BOM
	 */
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * The height is first set to a third of the screen, then replaced by WRAP_CONTENT; the width
	 * is three quarters of the screen. Any exception while building the dialog is printed rather
	 * than thrown.
	 */
	private void initDialog2(int layoutId, String titleInfo, final Intent intent) {
		try {
			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			dialog.setContentView(layoutId);

			Window window = dialog.getWindow();
			WindowManager wm = getActivity().getWindowManager();
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = display.getHeight() / 3;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = display.getWidth() / 4 * 3;
			window.setAttributes(params);
			dialog.setCanceledOnTouchOutside(false);

			TextView info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
			info.setText(titleInfo);
			TextView cancle_btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
			TextView go_btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);

			cancle_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			go_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(intent);
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether an unpaid order exists. A response state of "1" opens a dialog linking to the
	 * journey list; other error codes show the first sub_errors message.
	 */
	private void getNoPayOrderTask() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.passNoPayOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>()
								.parseDataWithGson(data,
										NoPayDetailFile.class);
						if ("0000".equals(noPayDetailFile.getCode())) {
							if ("1".equals(noPayDetailFile.getResponse()
									.getState())) {
								initDialog(R.layout.order_nopay_dialog);
							}
						} else {
							try {
								JSONObject jsonObject = new JSONObject(data);
								JSONArray sub_errors = jsonObject
										.getJSONArray("sub_errors");
								JSONObject sub_error = sub_errors
										.getJSONObject(0);
								String message = sub_error
										.getString("message");
								if (!TextUtils.isEmpty(message)) {
									ToastUtils.showTaost(getActivity(),
											message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});
	}

	private void initDialog(int layoutId) {
		// Returns when the fragment is detached, because the dialog needs an Activity context.
		if (getActivity() == null) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.setContentView(layoutId);

		Window window = dialog.getWindow();
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = display.getWidth() / 4 * 3;
		window.setAttributes(params);
		TextView cancle_btn = (TextView) window
				.findViewById(R.id.order_nopay_dialog_cancle_btn);
		TextView go_btn = (TextView) window
				.findViewById(R.id.order_nopay_dialog_btn);

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		go_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyJourneyActivity.class));
				dialog.dismiss();
			}
		});
	}

	private void showStartTime() {
		// First column is today, tomorrow and the day after, each ending in a two-character label
		// that onPicked reads back. The second column lists half-hour slots.
		LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {
			private List<Date> list;

			@Override
			public List<String> provideFirstData() {
				ArrayList<String> firstList = new ArrayList<>();
				firstList.add(DataUtils.getCurrentMD() + "今天");
				firstList.add(DataUtils.getSecondMD() + "明天");
				firstList.add(DataUtils.getThirdMD() + "后天");
				return firstList;
			}

			@Override
			public List<String> provideSecondData(int firstIndex) {
				ArrayList<String> secondList = new ArrayList<>();
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
				// Today's slots depend on dispatchTime. After 23:30 only "--:--" appears, and
				// between 23:00 and 23:30 only "23:30". Otherwise slots start at the next half
				// hour: 14:40 gives 15:00 to 23:30, which is 18 slots, and 14:10 gives 14:30
				// onward.
				if (firstIndex == 0) {// 今天
					secondList.clear();
					Log.i("aaaaaa", DataUtils.getHour(DataUtils.getTiemDate())+"///"+ DataUtils.getMinute(DataUtils.getTiemDate()));

					if (DataUtils.getTimeLong(dispatchTime) > DataUtils
							.getTimeStringToLong("23:30")) {
						Log.i("aaaaaa", "DataUtils.getTimeLong(dispatchTime)"
								+ DataUtils.getTimeLong(dispatchTime));
						Log.i("aaaaaa",
								"DataUtils.getTimeStringToLong(lineOpenTime)"
										+ DataUtils
												.getTimeStringToLong(lineOpenTime));
						secondList.add("--:--");
					} else if (DataUtils.getTimeLong(dispatchTime) > DataUtils
							.getTimeStringToLong("23:00")
							&& DataUtils.getTimeLong(dispatchTime) <= DataUtils
									.getTimeStringToLong("23:30")) {
						secondList.add("23:30");
					}else if (DataUtils.getMinute(DataUtils
							.getTimeDate(dispatchTime)) >= 30) {
						Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)"+ DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
						list = getTimeSegment(
								30,
								DataUtils.getCurrentYMD()+" "+ (DataUtils.getHour(DataUtils
										.getTimeDate(dispatchTime)) + 1)
										+ ":00",
								DataUtils.getCurrentYMD()+" 23:30");
						for (Date date : list) {
							secondList.add(format1.format(date));
						}
					}else if (DataUtils.getMinute(DataUtils
							.getTimeDate(dispatchTime)) < 30) {
						Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(30)"+ DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
						list = getTimeSegment(
								30,
								DataUtils.getCurrentYMD()+" "+ DataUtils.getHour(DataUtils
										.getTimeDate(dispatchTime))
										+ ":30",
								DataUtils.getCurrentYMD()+" 23:30");
						for (Date date : list) {
							secondList.add(format1.format(date));
						}
					}
				} else {// 明天或者后天
					secondList.clear();
					if (firstIndex == 1) {
						Log.i("aaaaaa", "test" + firstIndex);
						list = getTimeSegment(30, DataUtils.getSecondYMD()+" "+"00:00", DataUtils.getSecondYMD()+" "+"23:30");
					} else {
						Log.i("aaaaaa", "test" + firstIndex);
						list = getTimeSegment(30, DataUtils.getThirdYMD()+" "+"00:00", DataUtils.getThirdYMD()+" "+"23:30");
					}
					for (Date date : list) {
						secondList.add(format1.format(date));
					}
				}
				return secondList;
			}

			@Override
			public boolean isOnlyTwo() {
				// Returning true makes the picker show two columns, so provideThirdData is never
				// needed.
				return true;
			}

			@Override
			public List<String> provideThirdData(int firstIndex, int secondIndex) {
				return null;
			}
		};
		final LinkagePicker picker = new LinkagePicker(getActivity(), provider);
		picker.setDividerVisible(true);
		picker.setLineSpaceMultiplier(3.0f);
		picker.setLineColor(getResources().getColor(R.color.line_color));
		picker.setCancelTextColor(getResources().getColor(R.color.text2_deep_gray));
		picker.setSubmitTextColor(getResources().getColor(R.color.text_deep_black));
		picker.setCanceledOnTouchOutside(false);
		// The span range 4..23 fits when both times have HH:mm form: 5 + 6 + 5 + 1 + 5 + 1 = 23
		// characters. Shorter times would make setSpan throw.
		String time1=	"(营运时间:"+lineOpenTime+"—"+lineCloseTime+")";
		SpannableString s = new SpannableString("出发时间\n"+time1);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#9151e2"));
		s.setSpan(new RelativeSizeSpan(0.6f), 4, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(span, 4, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		picker.setTitleText(s);
		picker.setTopLineColor(getResources().getColor(R.color.line_color));
		picker.setTextColor(getResources().getColor(R.color.text_deep_black),
				getResources().getColor(R.color.text2_deep_gray));
		picker.setCycleDisable(true);
		picker.setSelectedIndex(0, 0);
		picker.setTextSize(14);
		picker.setContentPadding(15, 10);
		picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
			@Override
			public void onPicked(String date, String time, String more) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// The shown text is the two-character day label plus the time, such as "今天15:30".
				startTime.setText(date.substring(date.length()-2,date.length())+time);
				getOrderBtnStatus();

						Log.i("aaaaaa",
								"date"+ date.substring(date.length() - 2,
										date.length()));
						// For today only the closing time is checked. For tomorrow and the day
						// after, both closing and opening are checked. showDialogForTime then
						// resets the label but leaves startDate set.
						if (date.substring(date.length() - 2, date.length())
								.equalsIgnoreCase("今天")) {
							 String startDateString = DataUtils.getCurrentYMD()+" "+time;
							if(DataUtils.getTimeStringToLong(time)>DataUtils
									.getTimeStringToLong(lineCloseTime)){
								showDialogForTime();
							}
							startDate = startDateString ;
							Log.i("aaaaaa","date"+ startDateString);
							try {
								// The parse result is thrown away; this only logs a malformed date
								// string.
								format.parse(startDateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else if (date.substring(date.length() - 2, date.length()).equalsIgnoreCase("明天")) {
							String startDateString = DataUtils.getSecondYMD()+" "+time;
							if(DataUtils.getTimeStringToLong(time)>DataUtils
									.getTimeStringToLong(lineCloseTime)){
								showDialogForTime();
							}
							if(DataUtils.getTimeStringToLong(time)<DataUtils
									.getTimeStringToLong(lineOpenTime)){
								showDialogForTime();
							}

							startDate = startDateString ;
							Log.i("aaaaaa","date"+ startDateString);
							try {
								format.parse(startDateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else if (date.substring(date.length() - 2, date.length()).equalsIgnoreCase("后天")) {
							String startDateString = DataUtils.getThirdYMD()+" "+time;
							startDate = startDateString ;
							if(DataUtils.getTimeStringToLong(time)>DataUtils
									.getTimeStringToLong(lineCloseTime)){
								showDialogForTime();
							}
							if(DataUtils.getTimeStringToLong(time)<DataUtils
									.getTimeStringToLong(lineOpenTime)){
								showDialogForTime();
							}
							Log.i("aaaaaa","date"+ startDateString);
							try {
								format.parse(startDateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
			}
		});
		picker.show();
	}

	/**
	 * 根据派单时间设置默认出发时间
	 */
	private void setTime(String dispatchTime) {
		// Sets a default departure from dispatchTime. After closing time it shows the time dialog;
		// otherwise it rounds up to the next half hour. The hour is not zero-padded: 09:45 gives
		// "今天10:00" and 09:10 gives "今天9:30".
		if (DataUtils.getTimeLong(dispatchTime) > DataUtils
				.getTimeStringToLong(lineCloseTime)) {
			Log.i("aaaaaa", "DataUtils.getTimeLong(dispatchTime)"
					+ DataUtils.getTimeLong(dispatchTime));
			Log.i("aaaaaa", "DataUtils.getTimeStringToLong(lineOpenTime)"
					+ DataUtils.getTimeStringToLong(lineOpenTime));
			showDialogForTime();
		} else if (DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)) >= 30) {
			Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)"+ DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
			String startDateString = DataUtils.getCurrentYMD()+" "+ (DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + 1) + ":00";
			startTime.setText("今天" + (DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + 1) + ":00");
			startDate = startDateString ;
			getOrderBtnStatus();
		} else if (DataUtils.getMinute(DataUtils.getTimeDate(dispatchTime)) < 30) {
			Log.i("aaaaaa", "DataUtils.getMinute(DataUtils.getTimeDate(30)"+ DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)));
			String startDateString = DataUtils.getCurrentYMD()+" "+ DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + ":30";
			startTime.setText("今天" + DataUtils.getHour(DataUtils.getTimeDate(dispatchTime)) + ":30");
			startDate = startDateString ;
			getOrderBtnStatus();
		}

	}

	/**
	 * 获取 start 到 end时间段内 间隔分钟数 的集合 one by one 的 间隔时间
	 */
    public static List<Date> getTimeSegment(int range, String startStr, String endStr) {
        // Parses both "yyyy-MM-dd HH:mm" strings into millisecond times and lists every
        // range-minute step from start to end, both included. With range 30 from 22:00 to 23:30,
        // dec = 90/30+1 = 4, giving 22:00, 22:30, 23:00 and 23:30.
        Log.i("aaaaaa", "start_time" + startStr + "end_time" + endStr);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long start = 0;
        try {
            calendar.set(Integer.parseInt(startStr.substring(0, 4)), DataUtils.getMonth(format
                    .parse(startStr)) - 1, DataUtils.getDay(format.parse(startStr)),
                    DataUtils.getHour(format.parse(startStr)), DataUtils.getMinute(format.parse(startStr)), 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zeroing milliseconds keeps leftover milliseconds from Calendar.getInstance() out of the
        // steps.
        calendar.set(Calendar.MILLISECOND, 0);
        start = calendar.getTimeInMillis();
        try {
            calendar.set(Integer.parseInt(endStr.substring(0, 4)), DataUtils.getMonth(format
                    .parse(endStr)) - 1, DataUtils.getDay(format.parse(endStr)),
                    DataUtils.getHour(format.parse(endStr)), DataUtils.getMinute(format.parse(endStr)), 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long end = calendar.getTimeInMillis();
        // 根据间隔，计算间隔次数，最后在加一
        long dec = (end - start) / (range * 60 * 1000) + 1;

        // dec only sizes the list; the while loop decides how many entries it holds.
        List<Date> result = new ArrayList<Date>((int) dec);

        // 分割时间
        while (start <= end) {
            result.add(new Date(start));
            start += range * 60 * 1000;
        }
        return result;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5/result 4 returns a driver message, 4/2 returns another rider, and 87/88
		// returns a coupon.
		if (requestCode == 5 && resultCode == 4) {
			String info = data.getStringExtra("comment");
			shaohuaTv.setText(info);
		} else if (requestCode == 4 && resultCode == 2) {// 给其他人叫车
			otherName = data.getStringExtra("name");
			otherPhone = data.getStringExtra("number");
			// An empty phone means the user is booking for themselves again.
			if (TextUtils.isEmpty(otherPhone)) {
				isOther = "0";
				otherInfo.setText("换乘车人");
			} else {
				isOther = "1";
				otherInfo.setText(otherName + " " + otherPhone);
			}
		} else if (requestCode == 87 && resultCode == 88) {
			// The coupon's code and order amount are saved to preferences so later steps can read
			// them.
			couponCode = data.getStringExtra("code");
			mAmount = data.getStringExtra("amount");
			String orderAmount = data.getStringExtra("orderamount");
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("couponCode", couponCode);
			edit.putString("orderamount", orderAmount);
			edit.commit();
			if (!TextUtils.isEmpty(couponCode)) {
				// A fixed-amount coupon shows a minus amount and is subtracted: mAmount "10" on
				// totalMoney 100 with dispatchFee 5 gives 95.00. A "0.01" coupon applies
				// carpoolRate instead, and only when carpoolRate is not 100.
				if (!mAmount.equalsIgnoreCase("0.01")) {
					yhqTv.setText("-"
							+ Util.getDecimalFormat(Double.parseDouble(mAmount))
							+ "元");
				} else {
					if (carpoolRate != 100)
						yhqTv.setText("折扣:" + (100.0 - carpoolRate) + "%");
				}
				if (!mAmount.equalsIgnoreCase("0.01")) {
					if (totalMoney > 0 && isFlag == true) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((totalMoney - Double.parseDouble(mAmount) + dispatchFee)));
						getOrderBtnStatus();
					} else if (totalPrices > 0 && isFlag == false
							&& flagCarType == 1) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((totalPrices - Double.parseDouble(mAmount) + dispatchFee)));
					} else if (totalPrices > 0 && isFlag == false
							&& flagCarType == 2) {
						totalPrice.setText("￥"
								+ Util.getDecimalFormat((businessPrice - Double.parseDouble(mAmount) + dispatchFee)));
					}
				} else {
					if (carpoolRate != 100) {
						if (totalMoney > 0 && isFlag == true) {
							totalPrice.setText("￥"
									+ Util.getDecimalFormat((totalMoney / 100 * carpoolRate + dispatchFee)));
							getOrderBtnStatus();
						} else if (totalPrices > 0 && isFlag == false
								&& flagCarType == 1) {
							totalPrice.setText("￥"
									+ Util.getDecimalFormat((totalPrices / 100 * carpoolRate + dispatchFee)));
						} else if (totalPrices > 0 && isFlag == false
								&& flagCarType == 2) {
							totalPrice.setText("￥"
									+ Util.getDecimalFormat((businessPrice / 100 * carpoolRate + dispatchFee)));
						}
					}
				}
				userCouponFlag = true;
				// A discount coupon on a line with carpoolRate 100 is rejected. The coupon state
				// is cleared and the user is told the destination cannot use it.
				if (mAmount.equalsIgnoreCase("0.01") && carpoolRate == 100) {
					userCouponFlag = false;
					yhqTv.setText("选择优惠券");
					couponCode = "";
					mAmount = "0.0";
					showDialogForYouHuiQuan("您此次出行的目的地无法使用打折券！");
				}
			} else {
				yhqTv.setText("选择优惠券");
				userCouponFlag = false;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases what onCreateView set up: the RxBus subscription, the location client and the
		// broadcast receiver. Each view creation registers a new receiver, so each destruction
		// must unregister it.
		if (compositeDisposable != null) {
			compositeDisposable.clear();
		}
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
		getActivity().unregisterReceiver(payReceiver);
	}

	/**
	 * 获取城际跨城专线价格
	 */
	private void getSpecialLinePrice() {
		// Requests the price for the chosen start and end. Both beans must be set. Any code
		// shorter than 6 digits gets "00" appended, so "3401" is sent as "340100".
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "dedicatedLine.getLinePriceByFromToCode");
		if (startBean.getWeiYiCode().length() < 6) {
			params.put("fromCode", startBean.getWeiYiCode() + "00");
		} else {
			params.put("fromCode", startBean.getWeiYiCode());
		}
		params.put("startLng", startBean.getCityLon());
		params.put("startLat", startBean.getCityLat());
		if (endBean.getWeiYiCode().length() < 6) {
			params.put("toCode", endBean.getWeiYiCode() + "00");
		} else {
			params.put("toCode", endBean.getWeiYiCode());
		}
		params.put("endLng", endBean.getCityLon());
		params.put("endLat", endBean.getCityLat());
		Log.i("aaaaaa", "params"+params.toString());
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						Log.i("aaaaaa", "data" + "---------" + data);
						if (data != null) {
							Gson gson = new Gson();
							GetSpecialLinePriceBean getSpecialLinePriceBean = gson
									.fromJson(data,
											GetSpecialLinePriceBean.class);
							if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("0000")) {
								// State is reset before the new quote is applied, so no fee,
								// coupon or price survives from the last route.
								changeAllStatus();
								price = getSpecialLinePriceBean.getResponse()
										.getPrice() + "";
								lineId = getSpecialLinePriceBean.getResponse()
										.getLineId();
								totalMoney = Double.parseDouble(price)
										* Double.parseDouble("" + person_count);
								totalPrices = getSpecialLinePriceBean
										.getResponse().getTotalPrice();
								businessPrice =getSpecialLinePriceBean
										.getResponse().getBusinessPrice();
								dispatchFee = getSpecialLinePriceBean
										.getResponse().getDispatchFee();
								carpoolRate = getSpecialLinePriceBean
										.getResponse().getCarpoolRate();
								diaoDuFeiTiShi = getSpecialLinePriceBean
										.getResponse().getDispatchFeeComment();
								dispatchTime = getSpecialLinePriceBean
										.getResponse().getDispatchTime();
								lineOpenTime = getSpecialLinePriceBean
										.getResponse().getLineOpenTime();
								lineCloseTime = getSpecialLinePriceBean
										.getResponse().getLineCloseTime();
								// The default departure is set as soon as the times are known,
								// before the car-type and price handling below.
								setTime(dispatchTime);
								lineCarType = getSpecialLinePriceBean
										.getResponse().getLineCarType();
								servicePhoneNum = getSpecialLinePriceBean
										.getResponse().getServicePhoneNum();
								kefuPhone = getSpecialLinePriceBean
										.getResponse().getServicePhoneNum();
								// Only lineCarType 0 lets the user pick; a fixed type also sets
								// carTypeFlag, which is sent with the order.
								if (lineCarType == 0) {
									bclxTv.setEnabled(true);
								} else if (lineCarType == 1) {
									bclxTv.setText("舒适型");
									carTypeFlag = lineCarType;
									bclxTv.setEnabled(false);

								} else {
									bclxTv.setText("商务型");
									carTypeFlag = lineCarType;
									bclxTv.setEnabled(false);

								}

								if (lineOpenTime != null ) {
									startTime.setEnabled(true);
								}
								// changeAllStatus has just set mAmount to "0.0", so this branch
								// normally runs. For a business charter with businessPrice 300 and
								// dispatchFee 20 it shows 300-0+20 = 320.00.
								if (!mAmount.equalsIgnoreCase("0.01")) {
									if (totalMoney > 0 && isFlag == true) {
										totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney- Double.parseDouble(mAmount) + dispatchFee)));
										getOrderBtnStatus();
									} else if (totalPrices > 0&& isFlag == false	) {
										if (carTypeFlag != 2) {
											totalPrice.setText("￥"+ Util.getDecimalFormat((totalPrices- Double.parseDouble(mAmount) + dispatchFee)));
											priceTv.setText("¥" + totalPrices+ "/车");
										} else {
											totalPrice.setText("￥"	+ Util.getDecimalFormat((businessPrice -Double.parseDouble(mAmount) + dispatchFee)));
											priceTv.setText("¥"+ businessPrice + "/车");
										}
									} else {
										totalPrice.setText("￥"	+ Util.getDecimalFormat((businessPrice- Double.parseDouble(mAmount) + dispatchFee)));
										priceTv.setText("¥" + businessPrice+ "/车");
									}

								} else {
									if (totalMoney > 0 && isFlag == true) {
										totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney / 100* carpoolRate + dispatchFee)));
										getOrderBtnStatus();
									} else if (totalPrices > 0 && isFlag == false&& flagCarType == 1) {
										totalPrice.setText("￥"	+ Util.getDecimalFormat((totalPrices / 100* carpoolRate + dispatchFee)));
									} else {
										totalPrice.setText("￥"	+ Util.getDecimalFormat((businessPrice/ 100* carpoolRate + dispatchFee)));
									}
								}
								// The fee row stays hidden unless the quote has a positive
								// dispatch fee.
								if (dispatchFee > 0) {
									linearLayoutXiaoFei.setVisibility(View.VISIBLE);
									getViewForGone.setVisibility(View.VISIBLE);
									textViewXiaoFei.setText(dispatchFee+ "元");
								}
								getOrderBtnStatus();
								if (price != null
										&& !price.equalsIgnoreCase("")
										&& isFlag == true) {
									priceTv.setText("¥" + price + "/人");
								}
								// A discount coupon is looked up only when the line gives a
								// discount (carpoolRate not 100).
								if (carpoolRate != 100) {
									getYouHuiQuan();
								}
							} else if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("0009")) {
								// For "0009", the dialog dials the number stored in preferences;
								// for the 9999x codes it dials the number carried in the response
								// msg.
								kefuPhone = sp.getString("customerServicePhone", "");
								changeAllStatus();
								showDialog("no");
							} else if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("99999")) {
								kefuPhone = null;
								changeAllStatus();
								showDialog("start");
								// Set after the dialog is shown, but its button reads kefuPhone
								// when tapped, so it dials this number.
								kefuPhone = getSpecialLinePriceBean
										.getMsg();
							} else if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("99998")) {
								kefuPhone = getSpecialLinePriceBean.getMsg();
								changeAllStatus();
								showDialog("end");

							} else if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("99997")) {
								kefuPhone = getSpecialLinePriceBean.getMsg();
								changeAllStatus();
								showDialog("noPrice");
							} else if (getSpecialLinePriceBean.getCode()
									.equalsIgnoreCase("99996")) {
								kefuPhone = getSpecialLinePriceBean.getMsg();
								changeAllStatus();
								showDialog("noSpecial");
							}
						}
						Log.i("aaaaaa", data);
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Log.i("aaaaaa", "" + arg1);
						// Without a quote no time can be picked.
						startTime.setEnabled(false);
					}

				});
	}

	/**
	 * Clears every quote-derived value and the coupon so the screen shows no price until the next
	 * successful quote. getOrderBtnStatus then keeps submit disabled because the total reads
	 * "--.--".
	 */
	private void changeAllStatus() {
		dispatchFee = 0;
		linearLayoutXiaoFei.setVisibility(View.GONE);
		getViewForGone.setVisibility(View.GONE);
		textViewXiaoFei.setText("0元");
		totalPrice.setText("--.--");
		startTime.setEnabled(false);
		price = "0.0";
		lineId = null;
		totalMoney= 0;
		mAmount="0.0";
		totalPrices=0;
		businessPrice=0;
		servicePhoneNum="";
		dispatchFee=0;
		diaoDuFeiTiShi="天气影响";
		yhqTv.setText("选择优惠券");
	}

	private void initPopup2() {
		// "0元" matches the wheel's first entry, so sum is valid before any selection.
		sum = "0元";
		wvaMoney.setItems(Arrays.asList(MONEY));
		wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isInit, int selectedIndex, String item) {
				sum = item;
				feeMoneyss = selectedIndex;
			}
		});
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Popups span the full width, with heights of one third, one fifth and one quarter of the
		// screen.
		popupWindow2 = new PopupWindow(pViewMoney,ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
		// 设置弹窗动画
		popupWindow2.setAnimationStyle(R.style.PopBottom);
		pViewMoney.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
				}
				return false;
			}
		});
		popupWindow = new PopupWindow(carType,ViewGroup.LayoutParams.MATCH_PARENT, height / 5, true);
		popupWindow.setAnimationStyle(R.style.PopBottom);
		popupWindow3 = new PopupWindow(orderRange, ViewGroup.LayoutParams.MATCH_PARENT, height / 4, true);
		popupWindow3.setAnimationStyle(R.style.PopBottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ckxz_tv:
			showTipsDialog();
			break;
		case R.id.start_address:
			// With no start, the city picker opens. Otherwise the address picker opens for the
			// current start city, and the end code is passed along when an end exists.
			if(startAddress.getText().toString().equals("")){
				 intent = new Intent(getActivity(), SpecialLineSelectCityActivity1.class);
				 intent.putExtra("type", "start");
				startActivity(intent);

			}else{

				intent=new Intent();
				intent.putExtra("fromCode",startBean.getWeiYiCode());
				if (endBean != null && endBean.getWeiYiCode() != null) {
					intent.putExtra("toCode",endBean.getWeiYiCode());
				}
				CityAreaBean responseBean=new CityAreaBean();
				responseBean.setFromAreaCode(startBean.getAreaCode());
				responseBean.setFromAreaName(startBean.getAddress());
				responseBean.setFromCityCode(startBean.getCityCode());
				responseBean.setFromCityName(startBean.getCityName());
				responseBean.setStartTitle(startBean.getTitle());
				intent.putExtra("responseBean",responseBean);
				intent.putExtra("code",  startBean.getWeiYiCode());
				intent.putExtra("type", "start");
				intent.setClass(getContext(), CallCarSpecialLineAddressActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.end_address:
			// An end can be chosen only after a start, because startBean's code is passed to the
			// picker.
			if(startAddress.getText().toString().equals("")){
				ToastUtils.showTaost(getActivity(), "请选择上车地点");
			}else{

				if(endAddress.getText().toString().equals("")){
					 intent = new Intent(getActivity(), SpecialLineSelectCityActivity1.class);
					 intent.putExtra("type", "end");
					 Log.i("aaaaaa",  startBean.getWeiYiCode());
					 intent.putExtra("code",  startBean.getWeiYiCode());
					startActivity(intent);
				}else{
					Intent endIntent=new Intent();
					endIntent.putExtra("fromCode",startBean.getWeiYiCode());
					endIntent.putExtra("toCode",endBean.getWeiYiCode());
					CityAreaBean responseBean=new CityAreaBean();
					responseBean.setToAreaCode(endBean.getAreaCode());
					responseBean.setToAreaName(endBean.getAddress());
					responseBean.setToCityCode(endBean.getCityCode());
					responseBean.setToCityName(endBean.getCityName());
					responseBean.setTitle(endBean.getTitle());
					endIntent.putExtra("responseBean",responseBean);
					endIntent.putExtra("code",  endBean.getWeiYiCode());
					endIntent.putExtra("type", "end");
					Log.i("bbbbbb", "responseBeans----"+responseBean.toString());
					Log.i("bbbbbb", "endBean----"+endBean.toString());
					endIntent.setClass(getContext(), CallCarSpecialLineAddressActivity.class);
					startActivity(endIntent);
				}
			}
			break;
		case R.id.diaodu_rl:
			showDialogForDiaoDuFei();
			break;
		case R.id.ycxy_tv:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("type", "用车协议");
			intent.putExtra("loadUrl",sp.getString("dedicatedLineContractUrl", ""));
			startActivity(intent);
			break;
		case R.id.bclx_lin:
			// The car-type dialog opens only when the line lets the user choose.
			if (lineCarType == 0) {
				showBottomSheet();
			}
			break;
		case R.id.car_type_comfortable_tv:
			bclxTv.setText("舒适型");
			carTypeFlag = 1;
			flagCarType = 1;
			if (changeDialog != null) {
				changeDialog.dismiss();
			}
			// These views belong to the carType popup layout; changeDialogFragment must be
			// non-null when they are tapped.
			changeDialogFragment.dismiss();
			changeOrderStatus();
			break;
		case R.id.car_type_luxurious_tv:
			bclxTv.setText("商务型");
			if (changeDialog != null) {
				changeDialog.dismiss();
			}
			changeDialogFragment.dismiss();
			flagCarType = 2;
			changeOrderStatus();
			carTypeFlag = 2;
			break;
		case R.id.shaohua_tv:
			startActivityForResult(new Intent(getActivity(),
					CallcarMsgActivity.class), 5);
			break;
		case R.id.other_info:
			startActivityForResult(new Intent(getActivity(),
					CallcarSomebodyActivity.class), 4);
			break;
		case R.id.start_time:
			showStartTime();
			break;
		case R.id.yhq_lin: {
			// The coupon list gets the same order amount getCoupon would use, with range "3". Its
			// result arrives as request 87.
			Intent couponIntent = new Intent(getActivity(), CouponListActivity1.class);
			if (isFlag) {
				totalMoney = Double.parseDouble(price)* Double.parseDouble("" + person_count);
				couponIntent.putExtra("orderamount", totalMoney + "");
			} else {
				if (flagCarType == 1) {
					couponIntent.putExtra("orderamount", totalPrices + "");
				} else if (flagCarType == 2) {
					couponIntent.putExtra("orderamount", businessPrice + "");
				}
			}
			couponIntent.putExtra("use_range", "3");
			startActivityForResult(couponIntent, 87);
			break;
		}
		case R.id.add_button:
			addButton.setSelected(true);
			jianButton.setSelected(false);
			// When lineCarType is 1 the count stops at 4, otherwise at 6. Repricing happens only
			// when a quote is loaded.
			if (lineCarType == 1) {
				if (person_count < 4) {
					person_count = person_count + 1;
				}
			} else {
				if (person_count < 6) {
					person_count = person_count + 1;
				}
			}
			if (totalMoney > 0) {
				totalMoney = Double.parseDouble(price) * Double.parseDouble(""+ person_count);
				if (!mAmount.equalsIgnoreCase("0.01")) {
					totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney - Double.parseDouble(mAmount) + dispatchFee)));
				} else {
					totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney / 100* carpoolRate + dispatchFee)));
				}
			}
			personCount.setText(person_count + "人");
			break;
		case R.id.jian_button:
			jianButton.setSelected(true);
			addButton.setSelected(false);
			// The count never goes below 1, so a tap at 1 only refreshes the label.
			if (person_count > 1) {
				person_count = person_count - 1;
				if (totalMoney > 0) {
					totalMoney = Double.parseDouble(price)* Double.parseDouble("" + person_count);
					if (!mAmount.equalsIgnoreCase("0.01")) {
						totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney - Double.parseDouble(mAmount) + dispatchFee)));
					} else {
						totalPrice.setText("￥"+ Util.getDecimalFormat((totalMoney/ 100* carpoolRate + dispatchFee)));
					}
				}
			}
			personCount.setText(person_count + "人");
			break;
		case R.id.check_box:
			getOrderBtnStatus();
			break;
		case R.id.order_range_callcar_tv:
			popupWindow3.dismiss();
			break;
		case R.id.order_range_change_tv:
			popupWindow3.dismiss();
			break;
		case R.id.submit_order:
			// A departure at or before the current time is refused; otherwise the payment sheet
			// opens at the bottom.
			if(DataUtils.getTimeStringsToLong(startDate) <= System.currentTimeMillis()){
				Log.i("aaaaaa",startDate +DataUtils
						.getTimeStringsToLong(startDate) + "-----" + System.currentTimeMillis());
				showDialogForYouHuiQuan("下单时间不可小于当前时间，请重新选择");
			}else{
				payWindow.showAtLocation(submitOrder, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private void showDialogForDiaoDuFei() {
		View view = View.inflate(getActivity(),
				R.layout.special_line_one_diaodufei_dialog, null);
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = display.getWidth() / 4 * 3 + 80;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		textViewTiShi = (TextView) view.findViewById(R.id.diaodufei_tishi_tv);
		// Two ideographic spaces indent the first line of the fee explanation.
		textViewTiShi.setText("\u3000\u3000" + diaoDuFeiTiShi);
		linearLayoutTips = (LinearLayout) view.findViewById(R.id.tips_confirm_lv);
		linearLayoutTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds its own copy of the car-type layout, so these listeners are separate from the popup's
	 * onClick cases. Comfortable sets both flags to 1, business sets both to 2, and each choice
	 * reprices.
	 */
	private void showBottomSheet() {
		View view = View.inflate(getActivity(),
				R.layout.callcar_main_specialline_cartype, null);
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(view);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = display.getWidth() / 4 * 3 + 80;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		textViewShuShi = (TextView) view
				.findViewById(R.id.car_type_comfortable_tv);
		textViewHaoHua = (TextView) view
				.findViewById(R.id.car_type_luxurious_tv);
		textViewShuShi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bclxTv.setText("舒适型");
				carTypeFlag = 1;
				flagCarType = 1;
				changeOrderStatus();
				dialog.dismiss();
			}
		});
		textViewHaoHua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bclxTv.setText("商务型");
				flagCarType =2;
				changeOrderStatus();
				carTypeFlag = 2;
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the server for a signed Alipay request for the placed order. On "0000" the payment
	 * starts through pay(); any error, exception or network failure cancels the order and closes
	 * the waiting layer.
	 */
	private void initData() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.alipay");
		params.put("tokenId", tokenId);
		// mAmount is sent as a single-entry coupon list whenever it is non-empty, including the
		// "0.0" set by changeAllStatus.
		if (mAmount != null && !mAmount.equals("")) {
			try {
				JSONObject js = new JSONObject();
				js.put("couponAmt", mAmount);
				js.put("couponId", couponCode);
				jsStr = js.toString();
				params.put("couponList", "[" + jsStr + "]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			params.put("couponList", "[]");
		}
		params.put("payVistualCasherId",sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例平台");
		params.put("totalFee", "" + Util.getDecimalFormat(money));
		params.put("flag", "4");
		params.put("orderId", orderId);
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							Gson gson = new Gson();
							PayResponseInfo payResponse = gson.fromJson(data,
									PayResponseInfo.class);
							if ("0000".equals(payResponse.getCode())) {
								keyPrivate = payResponse.getResponse().getPayRequest();
								outTradeNo = payResponse.getResponse().getOutTradeNo();
								pay(keyPrivate, outTradeNo);
							} else {
								submitCancelTask("支付宝取消支付");
								if (waitingLayer != null)
									waitingLayer.dismiss();
								ToastUtils.showTaost(getActivity(), "业务逻辑出错,请稍后重新支付");
							}
						} catch (Exception e) {
							submitCancelTask("支付宝取消支付");
							if (waitingLayer != null)
								waitingLayer.dismiss();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						submitCancelTask("支付宝取消支付");
						if (waitingLayer != null)
							waitingLayer.dismiss();
						ToastUtils.showTaost(getActivity(), "网络错误，请检查网络");

					}
				});
	}

	/**
	 * 支付
	 */
	public void pay(String keyPrivate, String outTradeNo) {
		// Joins the URL-encoded order fields with the server's signed string after "&". payV2
		// blocks, so it runs on a new thread and hands its result map to mHandler.
		String orderParam = buildOrderParam(buildOrderParamMap(PARTNER,
				"支付", 0.00, "城际支付", outTradeNo), true);
		this.orderInfo = orderParam + "&" + keyPrivate;
		Log.e("rsaSign3", orderInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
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

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 构造支付订单参数列表
	 */
	public static Map<String, String> buildOrderParamMap(String app_id,
			String subject, double taotal_fee, String body, String out_trade_no) {

		// Collects the Alipay app-pay fields. biz_content is a hand-built JSON string, so subject,
		// body and out_trade_no are inserted without escaping.
		Date data = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String timeNow = formatter.format(data);
		Map<String, String> keyValues = new HashMap<String, String>();

		keyValues.put("app_id", app_id);

		keyValues
				.put("biz_content",
						"{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\""
								+ ",\"total_amount\":\"" + taotal_fee
								+ "\",\"subject\":\"" + subject + "\""
								+ ",\"body\":\"" + body + "\""
								+ ",\"out_trade_no\":\"" + out_trade_no + "\""
								+ "}");

		keyValues.put("charset", "utf-8");

		keyValues.put("method", "alipay.trade.app.pay");

		keyValues.put("notify_url", mNotifyUrl);

		keyValues.put("sign_type", "RSA");
		keyValues.put("timestamp", timeNow);

		keyValues.put("version", "1.0");
		return keyValues;
	}

	/**
	 * 构造支付订单参数信息
	 * 
	 * @param map
	 *            支付订单参数
	 * @return
	 */
	public static String buildOrderParam(Map<String, String> map,
			boolean isEncode) {
		// Joins key=value pairs with "&" and no trailing separator; the map must not be empty. A
		// HashMap gives no fixed key order.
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
	 * 拼接键值对
	 * 
	 * @param key
	 * @param value
	 * @param isEncode
	 * @return
	 */
	private static String buildKeyValue(String key, String value,
			boolean isEncode) {
		StringBuilder sb = new StringBuilder();
		sb.append(key);
		sb.append("=");
		// Values are URL-encoded as UTF-8; if that encoding is unavailable, the raw value is used.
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
	 * 生成商户订单号
	 * 
	 * @return
	 */
	private static String getOutTradeNo() {
		// Ten digits from MMddHHmmss are followed by the random int's decimal text, a leading "-"
		// included, and the first 15 characters are kept.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Asks the server for WeChat pay parameters for the placed order and passes them to
	 * requestForWX. A non-"0000" code, bad JSON or network failure cancels the order.
	 */
	private void wxPay()// 微信支付
	{
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.wxPay");
		params.put("payVistualCasherId",sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherId", sp.getString("casherNum", ""));
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例平台");
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		if(mAmount !=null && !mAmount.equals("")){
			try {
				JSONObject js = new JSONObject();
				js.put("couponAmt", mAmount);
				js.put("couponId", couponCode);
				jsStr = js.toString();
				params.put("couponList","["+jsStr+"]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			params.put("couponList","[]");
		}
		params.put("flag", "4");
		params.put("totalFee",""+Util.getDecimalFormat(money));
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("微信支付OrderPayActivity=",
								" " + data);
						Gson mGson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(data);
							if ("0000".equals(jsonObject.getString("code"))) {
								JSONObject JSONResponse_jo = jsonObject
										.getJSONObject("response");
								WXinfo mWXinfo = mGson.fromJson(
										JSONResponse_jo.toString(),
										WXinfo.class);
								// The response key "package" cannot be a Java field name, so it is
								// copied by hand into packag.
								mWXinfo.setPackag(JSONResponse_jo
										.getString("package"));
								requestForWX(mWXinfo);
							} else {
								submitCancelTask("微信支付失败,调用签名不成功");
								ToastUtils.showTaost(getActivity(),
										"支付失败,服务器开小差啦");
							}
							// The waiting layer closes on both outcomes, because the WeChat result
							// arrives later as a broadcast.
							if (waitingLayer != null)
								waitingLayer.dismiss();
						} catch (JSONException e) {
							submitCancelTask("微信支付失败,调用签名不成功");
							if (waitingLayer != null)
								waitingLayer.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						submitCancelTask("微信支付失败,调用签名不成功");
						if (waitingLayer != null)
							waitingLayer.dismiss();
						ToastUtils.showTaost(getActivity(),"网络错误，请检查网络");
					}
				});
	}

	/**
	 * Builds the WeChat PayReq from the server values. When the WeChat app accepts it, the payment
	 * details are saved to preferences and a static marker is set. An old WeChat version cancels
	 * the order instead.
	 */
	private void requestForWX(WXinfo info) {
		if (sp == null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		String payCasherId=sp.getString("casherNum", "");
		String appId = info.getAppid();
		String nonceStr = info.getNoncestr();
		String packageValue = info.getPackag();
		String partnerId = info.getPartnerid();
		String sign = info.getSign();
		String timeStamp = info.getTimestamp();
		String prepayId = info.getPrepayid();
		String outTradeNo = info.getOutTradeNo();
		// 微信客户端支持支付所需的最低API版本
		if (api.getWXAppSupportAPI() >= 570425345) {
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.packageValue = packageValue;
			request.sign = sign;
			request.extData = "app data";
			boolean b = api.sendReq(request);
			if (b) {
				if (sp == null) {
					sp = getActivity().getSharedPreferences("config",
							Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("payMods", "false");
				edit.putString("outTradeNo", outTradeNo);
				edit.putString("money", money + "");
				edit.putString("recvCasherId", mCompayCount);
				edit.putString("recvCasherName", "示例平台");
				edit.putString("casherNum", payCasherId);
				edit.putString("orderId", orderId);
				edit.putString("flag", "1");
				edit.commit();
				CheckIsCity.ISCITY = 2;
			}
		} else {
			submitCancelTask("微信支付失败,调用签名不成功");
			Toast.makeText(getActivity(), "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Pays from the account balance. On "0000" it verifies the coupon if one is set, or else opens
	 * the waiting screen. "0009" shows the first sub_errors message; every other failure also
	 * cancels the order.
	 */
	private void balancePay() {
		if (sp == null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		String payCasherId=sp.getString("casherNum", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "cash.balanceConsume");
		params.put("tokenId", tokenId);
		params.put("flag", "4");
		params.put("payCasherId", payCasherId);
		params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
		params.put("deductibleCount", "0");
		params.put("payCasherName", sp.getString("name", ""));
		params.put("recvCasherId", mCompayCount);
		params.put("recvCasherName", "示例平台");
		if(mAmount !=null && !mAmount.equals("")){
			try {
				JSONObject js = new JSONObject();
				js.put("couponAmt", mAmount);
				js.put("couponId", couponCode);
				jsStr = js.toString();
				params.put("couponList","["+jsStr+"]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			params.put("couponList","[]");
		}
		params.put("payMoneyCount", Util.getDecimalFormat(money));
		params.put("normBusn", "0");
		// Falls back to "3401" when no city code is stored.
		params.put("cityCode", sp.getString("cityCode", "3401"));
		params.put("orderId", orderId);
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						CancelOrderFile cancelOrderFile = new GsonFrame<CancelOrderFile>().parseDataWithGson(
								data, CancelOrderFile.class);
						if (cancelOrderFile.getCode().equals("0000")) {
							if(!TextUtils.isEmpty(couponCode)){
								Log.i("aaaaaa", "couponCode"+couponCode);
								verificationCoupon(couponCode, totalMoney+"");
							}else{
								startOrderWaitAcitivity();
							}
							ToastUtils.showTaost(getActivity(), "支付成功");
						} else if (cancelOrderFile.getCode().equals("0009")) {
							if (waitingLayer != null)
								waitingLayer.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(data);
								JSONArray jsonArray = jsonObject
										.getJSONArray("sub_errors");
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(0);
								jsonObject2.getString("code");
								String subError = jsonObject2.getString("message");
								ToastUtils.showTaost(getActivity(), subError);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							submitCancelTask("余额支付失败");
						} else {
							if (waitingLayer != null)
								waitingLayer.dismiss();
							submitCancelTask("余额支付失败");
							ToastUtils.showTaost(getActivity(), "支付失败");
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						submitCancelTask("余额支付失败");
						if (waitingLayer != null)
							waitingLayer.dismiss();
						ToastUtils.showTaost(getActivity(),"网络错误，请检查网络");
					}
				});
	}

	/**
	 * 验证优惠券使用接口
	 */
	public void verificationCoupon(final String code, final String orderamount) {
		// Signs and submits use of the coupon for the paid order, with orderId as both order
		// numbers. On success the stored coupon is cleared, the waiting screen opens and the total
		// is shown without the coupon.
		RequestParams params = new RequestParams();
		params.put("method", "user.takeSignCore");
		params.put("v", "1.0");

		JSONObject jsStru = new JSONObject();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();
		String str = sdf.format(curDate);
		// The keep value is signed and then sent again in the verification call, so both requests
		// carry the same string.
		final String keepData = str + "321654";
		final String phoneNumber = sp.getString("phoneNumber","");
		try {
			jsStru.put("code", code);
			jsStru.put("keep", keepData);
			jsStru.put("order_no", orderId);
			jsStru.put("orderamount", orderamount);
			jsStru.put("pay_order_no", orderId);
			jsStru.put("phonenumber", phoneNumber);
			jsStru.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsStr = jsStru.toString();
		params.put("sign", jsStr);
		Log.i("aaaaaa", "jsStr"+jsStr);

		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						Gson gson = new Gson();
						TakeSignInfo takeSignInfo = gson.fromJson(data,
								TakeSignInfo.class);
						if (takeSignInfo.getCode().equals("0000")) {
							String mysign = takeSignInfo.getResponse().getMysign();
							WebServiceClient.getSharedClient(getActivity()).verificationCoupon(keepData, orderamount,
									orderId, code, "1", phoneNumber, orderId,mysign,new WebServiceClient.WebServiceCallback<BaseResponse>() {
										@Override
										public void success(BaseResponse response) {
											TLog.e("verificationCoupon" + response);
											Log.i("aaaaaa","response"+response.toString());
											SharedPreferences.Editor edit = sp.edit();
											edit.putString("couponCode","");
											edit.putString("orderamount", "");
											edit.commit();
											"".equals(response.getError_msg());
											startOrderWaitAcitivity();
											if (totalMoney > 0
													&& isFlag == true) {
												totalPrice
														.setText("￥"
																+ Util.getDecimalFormat((totalMoney + dispatchFee)));
												getOrderBtnStatus();
											} else if (totalPrices > 0
													&& isFlag == false
													&& flagCarType == 1) {
												totalPrice
														.setText("￥"
																+ Util.getDecimalFormat((totalPrices + dispatchFee)));
											} else {
												totalPrice
														.setText("￥"
																+ Util.getDecimalFormat((businessPrice + dispatchFee)));
											}
											yhqTv.setText("选择优惠券");
											mAmount = "0.0";
										}
										@Override
										public void failure(RetrofitError retrofitError, String s) {
											ToastUtils.showTaost(getActivity(), s);
											if (waitingLayer != null)
												waitingLayer.dismiss();
										}
									});
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						ToastUtils.showTaost(getActivity(), "调用出错");
					}

				});
	}

	/**
	 * Closes the waiting layer, saves the line's service phone, and opens the waiting screen with
	 * this order's addresses and coordinates. startBean and endBean must still be set.
	 */
	private void startOrderWaitAcitivity() {
		if (waitingLayer != null)
			waitingLayer.dismiss();

		SharedPreferences.Editor edit = getActivity()
				.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		edit.putString("servicePhoneNum", servicePhoneNum);
		edit.commit();

		final Intent intent1 = new Intent(getActivity(),
				OrderWaitActivity.class);
		intent1.putExtra("type", "CallcarIntercityActivity");
		intent1.putExtra("type1", "CallcarSpecialLinePayActivity");
		intent1.putExtra("orderPrescptType", "1");
		intent1.putExtra("startString", startBean.getAddress());
		intent1.putExtra("terminiString", endBean.getAddress());
		intent1.putExtra("startLat",Double.parseDouble(startBean.getCityLat()));
		intent1.putExtra("startLon",Double.parseDouble(startBean.getCityLon()));
		intent1.putExtra("endLat",Double.parseDouble(endBean.getCityLat()));
		intent1.putExtra("endLon",Double.parseDouble(endBean.getCityLon()));
		intent1.putExtra("orderId", orderId);
		intent1.putExtra("servicePhoneNum", servicePhoneNum);
		intent1.putExtra("Servi", "1");
		intent1.putExtra("orderType", "1");
		intent1.putExtra("carNat", "0");
		startActivity(intent1);
	}

	/**
	 * Loads the platform's receiving account into mCompayCount. Failures are ignored, which leaves
	 * it null.
	 */
	private void getCompanyAccount() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "pass.getPlatformCasherNum");
		params.put("platformId", "1");
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						TLog.e("MyJourney getPassHistoryTrip" + "\t" + data);
						Gson GSON1 = new Gson();
						CompanyAccountInfo mCompanyAccountInfo = GSON1.fromJson(
								data, CompanyAccountInfo.class);
						if (mCompanyAccountInfo.getCode().equals("0000")) {
							mCompayCount = mCompanyAccountInfo.getResponse()
									.getCasherNum();
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
					}
				});
	}

	/**
	 * 取消任务
	 */
	private void submitCancelTask(String cancelReason) {
		// Cancels the current orderId and records the given reason; the response is parsed but
		// nothing else happens.
		final String deviceId = GetUUID.getUDID(getActivity());

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.cancelOrder");
		params.put("tokenId", tokenId);
		params.put("userId", sp.getString("passId", ""));
		params.put("userType", "1");
		params.put("orderId", orderId);
		params.put("reasonLabel", "");
		params.put("reasonComment", cancelReason);
		params.put("icu", "");
		params.put("deviceId", deviceId);
		params.addSecret();
		HttpUtil.post("https://api.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String data) {
						CancelOrderFile cancelOrderFile = new GsonFrame<CancelOrderFile>().parseDataWithGson(
								data, CancelOrderFile.class);
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);

					}
				});
	}

	/**
	 * Registered in onCreateView. The airport action opens the waiting screen, and the two WeChat
	 * actions cancel the order with a matching reason.
	 */
	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calridex.XYNetCarPassenger.broadcast.airport")) {
				startOrderWaitAcitivity();
			}
			if (intent.getAction().equals("WXPAyFail")) {
				submitCancelTask("微信支付失败");
			}
			if (intent.getAction().equals("WXPAyCancel")) {
				submitCancelTask("微信支付取消");
			}
		}
	}
}
