/*
 * Drives the screen where a passenger confirms a chauffeured-driving order between a start and end
 * point passed in through the Intent. onCreate reads config and Intent extras, starts a short AMap
 * location session and an asynchronous drive-route search, and draws start and end markers. The
 * route result fills preMile and preTime, which feed a price-quote request; its outcome enables or
 * disables the call button and stores the quote for the detail dialog. Tapping call checks the
 * configured city list and the quote, then either opens the login popup or runs checkOrderInfo and
 * orderInfoTask, which posts the order and opens OrderWaitActivity on success. State shared across
 * callbacks lives in fields (location codes, lat2/lon2, tip, confirmOrderFlag) and in the "config"
 * SharedPreferences.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BaseDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.NetCarFuturePriceDetailBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup.LoginBack;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.PreMoneyDetailPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces so the activity itself can be passed as map, route-search,
 * click and permission callback; several of those callbacks are left empty further down.
 */
public class CallcarDsnSelectActivity extends BaseActivity implements OnClickListener, LocationSource,
		android.view.animation.Animation.AnimationListener, OnCameraChangeListener, OnMapClickListener,
		OnItemClickListener, OnRouteSearchListener, OnMapLoadedListener, LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {

	private Activity mActivity;
	private Context mContext;
	private LinearLayout money;
	private MapView mMapView;
	private ImageView mBack;
	private TextView money2, somebody;
	private TextView wheel_cancel, wheel_ok, wheel2_cancel, wheel2_ok, prePrice;
	private WheelView wvaMoney;
	private OnLocationChangedListener mListener;
	private PreMoneyDetailPopup mPreMoneyDetailPopup;
	private SafeCenterPopup mSafeCenterPopup;
	private PushManager manager;
	private AMapLocationClient mLocationClient;
	private AMap aMap;
	private PopupWindow popupWindow2;
	private View pView, pViewMoney;
	private RelativeLayout call;
	private WaitingLayer waitingLayer;
	/**
	 * Tip choices shown in the money wheel; the selected item text is copied into sum, and
	 * checkOrderInfo later strips the currency character, so "3元" becomes "3".
	 */
	private static final String[] MONEY = { "0元", "1元", "2元", "3元", "4元", "5元", "6元", "7元", "8元", "9元", "10元" };
	/**
	 * orderTime stays "" unless initData loads it for a reservation; tokenId and passId are
	 * reloaded from config right before an order is posted.
	 */
	private String street, orderTime = "", tokenId, passId;
	private double startLat = 0, startLon = 0;
	/**
	 * startCityCode starts as "" but initData overwrites it with the Intent extra, which is null
	 * when the extra is absent; the location callback fills it in only if it is still empty.
	 */
	private String startCityCode = "", startDistrictCode = "",
			terminiCityCode, terminiCityName, terminiAddress;
	private SharedPreferences sp;

	private String isOther = "0", otherName = "", otherPhone = "";
	/**
	 * Passed as the carBusn extra to OrderWaitActivity; orderInfoTask sends the literal "3" rather
	 * than this field.
	 */
	private int carBusn = 3;
	private String carNat = "3";// 车辆性质
	/**
	 * When 1, initData loads orderTime from config and checkOrderInfo rejects times that compare
	 * earlier than now.
	 */
	private int orderPrescptType = 0;// 预约车标记(1.预约车，0 非预约)，非预约车
	private String orderType = "0"; // 订单类型
	/**
	 * All of these are sent verbatim as order parameters; preMoney "0" means no quote has arrived
	 * yet, which onClick refuses when carNat is "3".
	 */
	private String isAddFee = "0",feeMoney = "0", comment = "", carType = "1", countPass = "1",
			carNum = "1",preMoney = "0",preStartTime = "",preEndTime = "";

	private MyBoroadCastReceiver myReceiver;
	/**
	 * Everything except addressDetail and startAddress (Intent extras) is filled by the location
	 * callback, so an order placed before the first fix sends these as null.
	 */
	private String addressDetail, startAddress, provinceCode, provinceName,
			cityCode, currentCity, districtCode, districtName;
	/**
	 * Current device position from the last successful fix; 0 until then, which is also what the
	 * message-2 polling in handler checks.
	 */
	private double lat2, lon2;
	private AlertDialog dialog;
	private Marker startMarker, endMarker;// 起点，终点图标
	private double endlat, endlon;
	/**
	 * sum is the tip item currently under the wheel (not yet confirmed); preMile and preTime come
	 * from the first drive path and feed the quote request.
	 */
	private String sum, preMile = "0", preTime = "0", phoneNumber = "";
	public static final int ISCITY = 0;
	/**
	 * Set when the user taps call; reconnectionTask clears it and continues with checkOrderInfo
	 * when no unfinished order blocks the new one.
	 */
	private boolean confirmOrderFlag = false;// 是否需要确认下单
	/**
	 * Message 2 re-posts itself every 500 ms while lat2 is still 0 and the location client is
	 * alive, so polling ends at the first fix or when the client is released; message 3 shows the
	 * enable-location hint.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (lat2 == 0 && mLocationClient != null) {
					// Polling only re-arms itself, it does no other work, so it stops on its own
					// once a fix sets lat2 or the client is released after 3 s.
					handler.sendEmptyMessageDelayed(2, 500);
				}
			} else if (msg.what == 3) {
				Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Set to 1 on each successful fix in the location callback.
	 */
	private int isFirst = 0;// 定位成功后置为1
	private int locationErrorCode = 0;// 定位权限或网络错误时置为1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, and mMapView.onCreate must run before
		// initMap calls getMap.
		setContentView(R.layout.callcar_dsn_select_activity);
		mActivity = this;
		mContext = this;
		manager = PushManager.getInstance();
		mMapView = (MapView) findViewById(R.id.callcar_main_map);
		mMapView.onCreate(savedInstanceState);// 加载地图

		// initView has to precede initListener and initPopup2, which use the views it looks up.
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("time_out");
		if (myReceiver == null) {
			myReceiver = new MyBoroadCastReceiver();
		}
		// Registered here and unregistered in onDestroy; the receiver re-enables the call button
		// on a "time_out" broadcast.
		mActivity.registerReceiver(myReceiver, filter);

		initListener();
		// initData must run before initNavi and setMapIcon because the start and end coordinates
		// come from the Intent extras it reads.
		initData();
		initPopup2();
		// initMap assigns aMap, which setMapIcon below dereferences, so this order is required.
		initMap();
		checkLocationPermission();
		// Asynchronous; the result arrives in onDriveRouteSearched, which in turn starts the price
		// quote.
		initNavi(new LatLonPoint(startLat, startLon), new LatLonPoint(endlat,endlon));
		// setMapIcon skips a point whose latitude or longitude is 0, so missing extras simply
		// leave that marker off the map.
		setMapIcon(startLat, startLon, "0");
		setMapIcon(endlat, endlon, "1");

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Persists the resolved city, street and position as strings, but only once a fix has set
		// currentCity; before that the stored values are left untouched.
		SharedPreferences sp = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
		if (currentCity != null && !currentCity.equals("")) {
			Editor editer = sp.edit();
			editer.putString("currentCity", currentCity);
			editer.putString("street", street);
			TLog.e("street\t" + street);
			editer.putString("lat2", lat2 + "");
			editer.putString("lon2", lon2 + "");
			editer.commit();
		}
		// The call button is disabled while an order request runs; returning to this screen always
		// re-enables it.
		call.setEnabled(true);
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mListener = null;
		// Drops any pending message-2 poll or hint toast so nothing runs against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		if (null != mLocationClient) {
			// The client may already be null here because initMap's 3-second timer or deactivate
			// released it.
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		mLocationClient = null;
		mMapView.onDestroy();

	}

	/**
	 * 从startPoints 到 endPoints 的包围框
	 */
	private LatLngBounds getLatLngBounds(LatLng start, LatLng end) {

		// Includes both points so the resulting bounds cover the whole trip regardless of which
		// point lies further north or east.
		LatLngBounds.Builder b = LatLngBounds.builder();
		b.include(start);
		b.include(end);
		return b.build();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// A new client is created on every call; the 3-second timer at the end of this method
		// stops and releases it.
		mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		// Registering the location source makes the map call activate, which stores mListener; the
		// fix callback ignores results while mListener is null.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮
		aMap.getUiSettings().setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 缩放按钮位置
		aMap.setMyLocationEnabled(true);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		// Applies the options and starts locating immediately; the listener set just below
		// receives the fixes.
		setMapOption();
		// 设置定位监听
		mLocationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// Fixes are processed only while both the map listener and the client are
					// alive, so fixes after deactivate or release are dropped.
					if (mListener != null && mLocationClient != null) {
						if (amapLocation.getErrorCode() == 0) {
							Util.createBounds(startLat, startLon, endlat, endlon);
							LatLngBounds latLngBounds = getLatLngBounds(new LatLng(startLat, startLon), new LatLng(endlat, endlon));
							// Frames the start and end points with 150 px padding, not the device
							// position, so every successful fix re-centres on the trip.
							aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 150));
							locationErrorCode = 0;
							amapLocation.getAddress(); // 地址，如果option中设置isNeedAddress为false，则没有此结果
							// The ad code is split by prefix, e.g. ad code "330106" gives
							// provinceCode "33", cityCode "330100" and districtCode "330106".
							provinceCode = amapLocation.getAdCode().substring(0, 2);// 所在省编码
							provinceName = amapLocation.getProvince();// 所在省名称
							cityCode = amapLocation.getAdCode().substring(0, 4) + "00";// 所在城市编码
							// The Intent's start city wins; the located city is used only when
							// none was passed in.
							if (TextUtils.isEmpty(startCityCode)) {
								startCityCode = cityCode;
							}
							currentCity = amapLocation.getCity();// 所在城市名称
							districtCode = amapLocation.getAdCode();// 所在地区编码
							districtName = amapLocation.getDistrict();// 所在地区名称
							if (provinceName.equals("") || provinceName == null || currentCity.equals("")
									|| currentCity == null
									|| districtName.equals("")
									|| districtName == null) {
								ToastUtils.showTaost(mActivity, "定位错误，请重试");
							}
							lat2 = amapLocation.getLatitude();
							lon2 = amapLocation.getLongitude();
							SharedPreferences preferences = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
							Editor editer = preferences.edit();
							editer.putString("cityCode", cityCode);
							// Longitude is stored under "halfDistrictCode" and latitude under
							// "halfDistrictName"; the error-12 branch below reads them back in the
							// same pairing.
							editer.putString("halfDistrictCode", lon2 + "");
							editer.putString("halfDistrictName", lat2 + "");
							editer.commit();
							street = amapLocation.getStreet();
							isFirst = 1;
						} else {
							Log.e("AmapError", "location Error, ErrCode:"
									+ amapLocation.getErrorCode() + ", errInfo:"
									+ amapLocation.getErrorInfo());
							// For error 12 the camera falls back to the last saved position at
							// zoom 17; with nothing saved both default to "0" and the camera goes
							// to 0,0.
							if (amapLocation.getErrorCode() == 12) {// 定位权限
								locationErrorCode = 1;
								ToastUtils.showTaost(mActivity, "请开启定位功能");
								SharedPreferences preferences = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
								aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(preferences.getString("halfDistrictName", "0")), Double.parseDouble(preferences.getString("halfDistrictCode", "0"))), 17, 0, 0)));
							} else if (amapLocation.getErrorCode() == 4) {
								// Error 4 only marks the failure; no toast or camera move.
								locationErrorCode = 1;
							}

						}
					}
				}
			}
		});

		// After 3000 ms the client is stopped and released, so with the 1000 ms interval only a
		// few fixes are ever processed; this also ends handler's message-2 polling.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mLocationClient != null) {
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
				}
				mLocationClient = null;
			}
		}, 3000);
	}

	private void setMapOption() {
		AMapLocationClientOption option =new AMapLocationClientOption();
		// Continuous mode with a 1000 ms interval and address lookup on, since the fix callback
		// reads province, city, district and street from the result.
		option.setLocationMode(AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(false);
		option.setInterval(1000);
		option.setNeedAddress(true);// 地址获取
		option.setWifiActiveScan(false);
		option.setLocationCacheEnable(true);
		
		mLocationClient.setLocationOption(option);
		mLocationClient.startLocation();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.callcar_netcar_back);
		mBack.setOnClickListener(this);
		call = (RelativeLayout) findViewById(R.id.callcar_main_call);
		somebody = (TextView) findViewById(R.id.callcar_main_somebody);
		// Both wheel views are inflated without a parent; pViewMoney becomes popupWindow2's
		// content in initPopup2.
		pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
		pViewMoney = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview2, null);
		wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
		wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
		wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
		wheel2_cancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
		wheel2_ok = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);
		money = (LinearLayout) findViewById(R.id.callcar_main_money);
		money2 = (TextView) findViewById(R.id.callcar_main_money2);
		prePrice = (TextView) findViewById(R.id.price);
	}

	private void initListener() {
		somebody.setOnClickListener(this);
		call.setOnClickListener(this);
		wheel_cancel.setOnClickListener(this);
		wheel_ok.setOnClickListener(this);
		wheel2_cancel.setOnClickListener(this);
		wheel2_ok.setOnClickListener(this);
		money.setOnClickListener(this);
		prePrice.setOnClickListener(this);
	}

	/**
	 * Requests the driving quote for the route length; it uses the location-derived cityCode and
	 * districtCode, not the Intent's start codes.
	 */
	private void getDaiJiaFuturePrice() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("preMile", preMile);
		params.put("cityCode", cityCode);
		params.put("distCode", districtCode);
		params.put("method", "dsnorder.getFuturePrice");
		params.addSecret();
			// The waiting layer shown in onDriveRouteSearched is dismissed by both outcomes of
			// this request.
			HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String json) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					// Kept in a field so a later tap on the price text can show the breakdown
					// without another request.
					netCarFuturePriceDetailBean = new Gson().fromJson(json, NetCarFuturePriceDetailBean.class);
					if (netCarFuturePriceDetailBean.getCode().equals("0000")) {
						if (netCarFuturePriceDetailBean != null) {
							if (netCarFuturePriceDetailBean.getResponse().getaMoney() != null) {
								// The same formatted amount is shown to the user and stored in
								// preMoney, which orderInfoTask sends and onClick checks against
								// "0".
								prePrice.setText("约" + Util.moneyFormat(Double.valueOf(Double.parseDouble("" + netCarFuturePriceDetailBean.getResponse().getaMoney()))) + "元");
								preMoney = Util.moneyFormat(Double.parseDouble("" + netCarFuturePriceDetailBean.getResponse().getaMoney()));
							}
							// A "0000" quote enables ordering; any other code or a network failure
							// disables the call button until the screen resumes or a timeout
							// broadcast arrives.
							call.setEnabled(true);
						}
					} else {
						call.setEnabled(false);
						Toast.makeText(mActivity, "获取预估金额失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					call.setEnabled(false);
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
				}
			});
	}

	private NetCarFuturePriceDetailBean netCarFuturePriceDetailBean;

	/**
	 * Shows the unfinished-order dialog; info is the message text and intent reopens that order
	 * when the user confirms.
	 */
	private void initDialog2(int layout, final String info, final Intent intent) {
		SharedPreferences.Editor edi = sp.edit();
		edi.putString("IsOpenAdDialog", "false");
		edi.commit();
		try {
			dialog = new AlertDialog.Builder(mActivity).create();
			dialog.show();
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			LayoutParams params = window.getAttributes();
			int mheight = d.getHeight() / 3;
			params.height = LayoutParams.WRAP_CONTENT;
			// Width is three quarters of the screen, e.g. 1080 px gives 1080 / 4 * 3 = 810 px;
			// height wraps content.
			params.width = d.getWidth() / 4 * 3;
			window.setAttributes(params);
			dialog.setCanceledOnTouchOutside(false);
			TextView dialog_info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
			dialog_info.setText(info);
			TextView btn_cancle = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
			TextView btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SharedPreferences sp = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
					Editor e = sp.edit();
					// Saves the tip under the wheel without its currency character, e.g. "5元"
					// becomes "5"; every MONEY item contains that character, so indexOf finds it.
					e.putString("feeMoney",sum.substring(0, sum.indexOf("元")));
					e.commit();
					startActivity(intent);
					dialog.dismiss();
				}
			});
			// Runs once the dialog is set up, so the user can tap call again after dismissing it.
			call.setEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 动态申请相关权限
	 */
	private void checkLocationPermission() {
		// Only coarse location is checked; request code 3 ties the request to
		// onRequestPermissionsResult.
		boolean isHasPermission = true;
		if (mActivity.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.calridex.XYNetCarPassenger.netcar") != PackageManager.PERMISSION_GRANTED) {
			isHasPermission = false;
		}
		if (!isHasPermission) {
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
		}
	}

	/**
	 * 申请权限后的回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// A grant starts the message-2 polling 500 ms later; a denial or an empty result shows the
		// enable-location hint instead.
		if (requestCode == 3) {
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					handler.sendEmptyMessageDelayed(2, 500);
				} else {
					handler.sendEmptyMessageDelayed(3, 500);
				}
			} else {
				handler.sendEmptyMessageDelayed(3, 500);
			}
		}
	}

	private void initData() {
		sp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
		passId = sp.getString("passId", "");
		// The token is stored under the key "tocken" and is read with that exact spelling here and
		// in orderInfoTask.
		tokenId = sp.getString("tocken", "");
		phoneNumber = sp.getString("phoneNumber", "");
		// getStringExtra returns null for any missing extra, so these fields may be null until
		// something else sets them.
		addressDetail = getIntent().getStringExtra("addressDetail");
		startAddress = getIntent().getStringExtra("startAddress");
		startCityCode = getIntent().getStringExtra("startCityCode");
		startDistrictCode = getIntent().getStringExtra("startDistrictCode");
		terminiCityCode = getIntent().getStringExtra("terminiCityCode");
		terminiCityName = getIntent().getStringExtra("terminiCityName");
		terminiAddress = getIntent().getStringExtra("terminiAddress");
		startLat = getIntent().getDoubleExtra("startLat", 0);
		startLon = getIntent().getDoubleExtra("startLng", 0);
		endlat = getIntent().getDoubleExtra("endLat", 0);
		endlon = getIntent().getDoubleExtra("endLng", 0);

		if (orderPrescptType == 1) {
			orderTime = sp.getString("orderTime", "");
		}
	}

	/**
	 * 查询是否有未支付订单
	 */
	private void getNoPayOrderTask() {
		// Asks the server whether the passenger still has an unpaid order and, if so, offers a
		// jump to the journey list.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.passNoPayOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				Log.e("检车是否有未支付订单", "=  " + json);
				NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(json, NoPayDetailFile.class);
				if ("0000".equals(noPayDetailFile.getCode())) {
					// State "1" means an unpaid order; the check on dialog avoids stacking a
					// second dialog over one already showing.
					if ("1".equals(noPayDetailFile.getResponse().getState()) && (dialog == null || !dialog.isShowing())) {
						SharedPreferences.Editor edi = sp.edit();
						edi.putString("IsOpenAdDialog", "false");
						edi.commit();
						initDialog(R.layout.order_nopay_dialog);
					}
				} else {
					try {
						// On a non-"0000" code the first entry of sub_errors supplies the message
						// shown to the user.
						String message = new JSONObject(json).getJSONArray("sub_errors").getJSONObject(0).getString("message");
						ToastUtils.showTaost(mActivity, message);
						call.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached after every parsed response, so the call button is usable again whatever
				// the outcome.
				call.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable error) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				super.onFailure(error);
			}
		});
	}

	/**
	 * 查询是否有未完成订单
	 */
	private void reconnectionTask() {
		// Looks up the passenger's unfinished order, builds an Intent for the screen that should
		// resume it, and either shows a dialog for it or carries on with the pending order.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				Log.e("TAGdata", json);
				try {
					if (json != null) {
						JSONTokener(json);
						JSONObject object = new JSONObject(json);
						JSONArray array = null;
						JSONObject orderInfo;
						// orderInfo comes from the first response element only; a null or empty
						// response leaves it null, and the array-length check below keeps that
						// case out of the order branch.
						if (!object.isNull("response")) {
							array = object.getJSONArray("response");
							orderInfo = array.length() > 0 ? array.getJSONObject(0).getJSONObject("orderInfo") : null;
						} else {
							orderInfo = null;
						}
						if (object.getString("code").equals("0000")) {
							if (array != null && array.length() != 0) {
								Intent intent;
								// For a waiting order (status 0): an order of type 1 on a non-zero
								// carBusn reopens matching when it has a seat number, otherwise
								// the waiting screen; every other waiting order goes to the
								// waiting screen.
								if (orderInfo.getInt("orderStatus") == 0) {
									if (orderInfo.getInt("orderType") == 1 && orderInfo.getInt("carBusn") != 0) {
										if (!orderInfo.isNull("seatNumber")) {
											intent = new Intent(mActivity, OrderMatchingActivity.class);
											intent.putExtra("seatNumber", orderInfo.getString("seatNumber"));
											intent.putExtra("singlePrice", orderInfo.getString("price"));
										} else {
											intent = new Intent(mActivity, OrderWaitActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											intent.putExtra("carBusn", carBusn);
										}
									} else {
										intent = new Intent(mActivity, OrderWaitActivity.class);
										intent.putExtra("carBusn", carBusn);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									}
								} else {
									// For any other status, every response element is read as one
									// driver's details and passed in a serializable list.
									List<Response> list = new ArrayList<>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject driverInfo = array.getJSONObject(i);
										Response response = new Response();
										response.setName(driverInfo.getString("name"));
										response.setLoginMobile(driverInfo.getString("loginMobile"));
										response.setPlateNum(driverInfo.getString("plateNum"));
										if (!driverInfo.isNull("imgAvator")) {
											response.setImgAvator(driverInfo.getString("imgAvator"));
										} else {
											response.setImgAvator("");
										}
										response.setDriverId(driverInfo.getString("driverId"));
										// Optional keys are detected by searching the element's
										// JSON text, so a key name appearing anywhere in it counts
										// as present.
										if (driverInfo.toString().contains("casherNum")) {
											response.setCasherNum(driverInfo.getString("casherNum"));
										}
										if (driverInfo.toString().contains("carColor")) {
											response.setPlateColor(driverInfo.getString("carColor"));
										}
										response.setBrand(driverInfo.getString("brand"));
										if (driverInfo.toString().contains("carModel")) {
											response.setCarModel(driverInfo.getString("carModel"));
										}
										response.setAvgEvalStar(driverInfo.getDouble("level"));
										response.setTripStatus(driverInfo.getString("tripStatus"));
										list.add(response);
									}
									intent = new Intent(mActivity, OrderWaitActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("checkCode", "checkCode");
									intent.putExtra("resDvdInfo", (Serializable) list);
									intent.putExtra("carBusn", carBusn);
								}
								// Common extras for whichever screen was chosen above; note the
								// carBusn extra here overwrites the one put in the branches.
								intent.putExtra("carType", "" + orderInfo.getInt("carType"));
								intent.putExtra("orderId", orderInfo.getString("orderId"));
								intent.putExtra("orderPrescptType", orderInfo.getInt("orderPrescptType"));
								intent.putExtra("orderType", "" + orderInfo.getInt("orderType"));
								intent.putExtra("orderStatus", orderInfo.getInt("orderStatus"));
								intent.putExtra("startString", orderInfo.getString("orderStartAddress"));
								intent.putExtra("startLat", orderInfo.getDouble("orderStartLat"));
								intent.putExtra("startLon", orderInfo.getDouble("orderStartLng"));
								intent.putExtra("terminiString", orderInfo.getString("orderEndAddress"));
								intent.putExtra("endLat", orderInfo.getDouble("orderEndLat"));
								intent.putExtra("endLon", orderInfo.getDouble("orderEndLng"));
								intent.putExtra("orderTime", "" + orderInfo.getString("orderTime"));
								intent.putExtra("carNat", "" + orderInfo.getInt("carNat"));
								intent.putExtra("carBusn", orderInfo.getInt("carBusn"));
								// carBusn 0, 1 and 2 map to a "type" extra naming the originating
								// screen; any other value gets no type extra.
								if (orderInfo.getInt("carBusn") == 0) {
									intent.putExtra("type", "CallcarMainActivity");
								} else if (orderInfo.getInt("carBusn") == 1) {
									intent.putExtra("type", "CallcarIntercityActivity");
								} else if (orderInfo.getInt("carBusn") == 2) {
									intent.putExtra("type", "CallcarAirportActivity");
								}
								String info;
								if (orderInfo.getInt("orderPrescptType") == 0) {
									info = "您有未完成订单：起点：" + orderInfo.getString("orderStartAddress")
											+ ",终点：" + orderInfo.getString("orderEndAddress");
								} else {
									info = "您有未完成订单：时间：" + orderInfo.getString("orderTime")
											+ ",起点：" + orderInfo.getString("orderStartAddress")
											+ ",终点：" + orderInfo.getString("orderEndAddress");
								}
								if (!TextUtils.isEmpty(info)) {
									// A dialog is offered for an immediate order with status "1"
									// or any order with status "0"; getString returns the number's
									// text, so "1" matches a numeric 1.
									if ("1".equals(orderInfo.getString("orderStatus")) && orderInfo.getInt("orderPrescptType") == 0) {
										if (waitingLayer != null) {
											waitingLayer.dismiss();
										}
										initDialog2(R.layout.order_reconnection_dialog, info, intent);
									} else if ("0".equals(orderInfo.getString("orderStatus"))) {
										if (waitingLayer != null) {
											waitingLayer.dismiss();
										}
										initDialog2(R.layout.order_reconnection_dialog, info, intent);
									} else if (confirmOrderFlag) {
										confirmOrderFlag = false;
										checkOrderInfo();
									}
								} else if (confirmOrderFlag) {
									confirmOrderFlag = false;
									checkOrderInfo();
								}
							} else {
								// No unfinished order: also check for unpaid orders, and continue
								// placing the order if the user tapped call.
								getNoPayOrderTask();
								if (confirmOrderFlag) {
									confirmOrderFlag = false;
									checkOrderInfo();
								}
							}
						} else {
							// The error toast appears only for a logged-in passenger; either way
							// the call button is re-enabled.
							if (passId != null && !passId.equals("")) {
								ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
							}
							call.setEnabled(true);
						}
					} else {
						call.setEnabled(true);
						ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("TAG", e.toString());
					call.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	/**
	 * Shows the unpaid-order dialog; confirming opens MyJourneyActivity and cancelling only
	 * dismisses.
	 */
	private void initDialog(int layout) {
		dialog = new AlertDialog.Builder(mActivity).create();
		dialog.show();
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		LayoutParams params = window.getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);
		TextView btn_cancle = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
		TextView btn = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, MyJourneyActivity.class));
				dialog.dismiss();
			}
		});

	}

	private void initPopup2() {
		// sum starts at the first tip item so confirming without scrolling keeps a zero tip.
		sum = "0元";
		wvaMoney.setItems(Arrays.asList(MONEY));
		wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				// Called for every selection, scrolled by the user or not, so sum always mirrors
				// the wheel.
				sum = item;
			}
		});

		WindowManager w1 = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int mheight = w1.getDefaultDisplay().getHeight();
		// A third of the screen height, full width, focusable so it receives touches.
		popupWindow2 = new PopupWindow(pViewMoney, LayoutParams.MATCH_PARENT, mheight / 3, true);
		popupWindow2.setAnimationStyle(R.style.PopBottom);
		pViewMoney.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
				}
				// Returning false leaves the touch unconsumed after the dismiss.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callcar_main_call: // 呼叫
			// busyCityCode is matched by substring, e.g. "330100,320100" accepts start city
			// "330100"; ordering is refused only if neither the start nor the end city appears.
			SharedPreferences sp = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
			String busyCityCode = sp.getString("busyCityCode", "");
			if (!busyCityCode.contains(startCityCode) && !busyCityCode.contains(terminiCityCode)) {
				// The refusal message depends on whether the trip stays in one city.
				if (startCityCode.equals(terminiCityCode)) {
					Toast.makeText(mActivity, "您所在的城市没有开通代驾业务", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通代驾业务", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			// Driving orders (carNat "3") cannot be placed before a quote has set preMoney.
			if ("3".equals(carNat) && "0".equals(preMoney)) {
				Toast.makeText(mActivity, "未获取到预估价格", Toast.LENGTH_SHORT).show();
				return;
			}

			// Set before the login check so the intent to order is remembered even when the login
			// popup opens instead.
			confirmOrderFlag = true;
			// Reads passId from config rather than the field, so a login completed since initData
			// is seen.
			if (TextUtils.isEmpty(mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE).getString("passId", ""))) {
				// 未登录，弹出登录窗口
				LoginPopup loginPopup = new LoginPopup();
				loginPopup.showLoginPopupWindow(v);

			} else {
				// Disabled to block duplicate taps until the order request or a timeout re-enables
				// it.
				call.setEnabled(false);
				waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.show();
				checkOrderInfo();
				break;

			}
			break;

		case R.id.callcar_main_somebody: // 帮人叫车
			Intent i = new Intent(mActivity, CallcarSomebodyActivity.class);
			i.putExtra("otherName", otherName);
			i.putExtra("otherPhone", otherPhone);
			startActivityForResult(i, 400);
			break;

		case R.id.callcar_main_wheelview2_cancel: // 小费取消
			popupWindow2.dismiss();
			break;

		case R.id.callcar_main_wheelview2_ok: // 小费确定
			// A zero tip hides the tip label; any other amount shows it.
			if ("0元".equals(sum)) {
				money2.setVisibility(View.GONE);
			} else {
				money2.setVisibility(View.VISIBLE);
			}
			money2.setText(" : " + sum);
			// feeMoney keeps the currency character here; checkOrderInfo strips it before sending.
			feeMoney = sum;
			popupWindow2.dismiss();
			break;
		case R.id.callcar_netcar_back: // 返回
			// Back always opens CallcarMainActivity and finishes this screen instead of returning
			// to the previous one.
			startActivity(new Intent(this, CallcarMainActivity.class));
			finish();
			break;
		case R.id.main_location: // 重新定位
			// Centres on the last fix at zoom 17; before any fix lat2 and lon2 are 0.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
			break;
		case R.id.main_smartcall_layout: // 安全保障
			if (mSafeCenterPopup == null) {
				mSafeCenterPopup = new SafeCenterPopup();
			}
			Util.backgroundAlpha(mActivity, 0.5f);// 设置边框的透明度
			mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
			break;

		case R.id.callcar_main_money:
			// popupwindow2弹窗，选择小费
			popupWindow2.showAtLocation(call, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.netcar_money_layout: // 预估车费明细
			// Resets orderType to "0" before showing the fare detail popup.
			orderType = "0";
			Util.backgroundAlpha(mActivity, 0.5f);// 设置边框的透明度
			if (mPreMoneyDetailPopup == null) {
				mPreMoneyDetailPopup = new PreMoneyDetailPopup();
			}
			mPreMoneyDetailPopup.showDetailPopupWindow(v, mActivity);
			break;
		case R.id.price:
			// Does nothing until a successful quote has stored the bean.
			if (netCarFuturePriceDetailBean != null) {
				showPriceDetailDialog(netCarFuturePriceDetailBean);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back the same way as the back icon; returning false reports the key as not
		// handled after starting the other screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, CallcarMainActivity.class));
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 下单前校验
	 */
	private void checkOrderInfo() {
		// Final checks before posting: reservation time, then tip normalisation, then
		// orderInfoTask.
		String nowStr = Util.nowStr();
		// Only reservations (orderPrescptType 1) are time-checked; a negative comparison aborts
		// and leaves confirmOrderFlag set for a retry.
		if (Util.comparePreTime(orderTime, nowStr) < 0 && orderPrescptType == 1) {
			if (waitingLayer != null) {
				waitingLayer.dismiss();
			}
			ToastUtils.showTaost(mActivity, "预约时间不能早于当前时间20分钟");
			call.setEnabled(true);
			confirmOrderFlag = true;
			return;
		}
		
		// The tip is the one confirmed with the wheel's OK button, e.g. "0元" gives isAddFee "0" and
		// feeMoney "0", and "7元" gives isAddFee "1" and feeMoney "7".
		String fee = feeMoney.replace("元", "");
		if (fee.equals("0")) {
			isAddFee="0";
			feeMoney = "0";
		}else{
			isAddFee="1";
			feeMoney = fee;
		}
	
		orderInfoTask();
	}

	private void orderInfoTask() {
		// Re-read because the user may have logged in through the popup after initData ran.
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId", passId);
		params.put("isOther", isOther);
		params.put("otherName", otherName);
		params.put("otherPhone", otherPhone);
		// Province, city and district come from the device fix, not from the start point.
		params.put("provinceCode", provinceCode);
		params.put("provinceName", provinceName);
		params.put("cityCode", cityCode);
		params.put("cityName", currentCity);
		params.put("districtCode", districtCode);
		params.put("districtName", districtName);

		params.put("addressDetail",addressDetail);
		
		// 当前位置经纬度
		params.put("orderLng", lon2 + "");	
		params.put("orderLat", lat2 + "");
		// 起点经纬度
		params.put("orderStartLng", startLon + "");
		params.put("orderStartLat", startLat + "");
		params.put("orderStartAddress", startAddress);
		// 终点经纬度
		params.put("orderEndLng", endlon + "");
		params.put("orderEndLat", endlat + "");
		params.put("orderEndCityCode", terminiCityCode);
		params.put("orderEndCityName", terminiCityName);
		params.put("orderEndAddress", terminiAddress);
		
		params.put("orderTime", orderTime);
		params.put("carBusn", 3 + "");
		params.put("carNat", carNat);
		params.put("carType", carType);
		params.put("orderPrescptType", orderPrescptType + "");
		params.put("orderType", orderType + "");

		// 付费
		params.put("isAddFee", isAddFee);
		//小费
		params.put("feeMoney", feeMoney);
		// 乘车人数
		params.put("countPass", countPass);
		// 预估车费
		params.put("preMoney", preMoney);
		// 预估开始时间
		params.put("preStartTime", preStartTime);
		// 预估结束时间
		params.put("preEndTime", preEndTime);
		// 预估路程距离
		params.put("preMile", preMile);
		// 预估时长
		params.put("preTime", preTime);
		// 订单备注信息
		params.put("comment", comment);
		// 需要车辆数
		params.put("carNum", carNum);
		params.put("tokenId", tokenId);
		// <--当前手机的机器码 -->
		params.put("deviceId", GetUUID.getUDID(mActivity));

		// 当前手机的IP地址
		params.put("orderIp", sp.getString("ipAddress", ""));
		params.put("orderPort", "");
		params.put("orderMac", Util.getMacAddress());
		params.put("orderImei", Util.getPhoneIMEI(mContext));
		params.put("orderImsi", Util.getPhoneIMSI(mContext));

		params.put("method", "dsnorder.placeCarOrder");
		params.addSecret();
		HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						// The waiting layer shown by onClick is dismissed first on every response.
						waitingLayer.dismiss();
						CallcarFile callcarFile = new Gson().fromJson(json, CallcarFile.class);
						// On "0000" the waiting screen opens with the new order id, the numeric
						// tip is saved to config, and this screen finishes.
						if ("0000".equals(callcarFile.getCode())) {
							Intent intent = new Intent(mActivity, OrderWaitActivity.class);
							intent.putExtra("carBusn", carBusn);
							intent.putExtra("type", "CallcarMainActivity");
							intent.putExtra("orderPrescptType", orderPrescptType);
							intent.putExtra("startString", startAddress);
							intent.putExtra("terminiString", terminiAddress);
							intent.putExtra("startLat", startLat);
							intent.putExtra("startLon", startLon);
							intent.putExtra("endLat", endlat);
							intent.putExtra("endLon", endlon);
							intent.putExtra("orderId", callcarFile.getResponse().getOrderId());
							intent.putExtra("orderType", orderType);

							intent.putExtra("carNat", carNat);

							TLog.e("callcarmain   ordertype0" + orderType);

							SharedPreferences sp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
							Editor e = sp.edit();
							e.putString("feeMoney",feeMoney);
							e.commit();
							
							startActivity(intent);
							mActivity.finish();
						
						} else {
							try {
								String message = new JSONObject(json).getJSONArray("sub_errors").getJSONObject(0).getString("message");
								ToastUtils.showTaost(mActivity, message);
								// The expired-login message clears the whole config and sends the
								// user to login.
								if (message.contains("您的登录信息已过期，请重新登录")) {
									SharedPreferences sp = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
									Editor e = sp.edit();
									e.clear();
									e.commit();
									Intent in = new Intent(mActivity, LoginMainActivity.class);
									mActivity.startActivity(in);
									mActivity.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Runs for every parsed response, including after this screen has finished
						// on success.
						call.setEnabled(true);
					}

					@Override
					public void onFailure(Throwable paramThrowable) {
						if (waitingLayer != null) {
							waitingLayer.dismiss();
						}
						// Network failure restores the button so the user can retry.
						call.setEnabled(true);
						super.onFailure(paramThrowable);
					}
				});

	}

	/**
	 * 路径规划
	 */
	private void initNavi(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Asynchronous drive-route request; the activity receives the result in
		// onDriveRouteSearched.
		RouteSearch routeSearch = new RouteSearch(mActivity);
		routeSearch.setRouteSearchListener(this);
		FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个表示途经点，第四个表示避让区域，第五个表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 400 with result code 2 is handled; an empty phone number reverts to
		// ordering for oneself and clears the other-person fields.
		if (requestCode == 400 && resultCode == 2) {
			otherName = data.getStringExtra("name");
			otherPhone = data.getStringExtra("number");

			if (TextUtils.isEmpty(otherPhone)) {
				isOther = "0";
				somebody.setText("换乘车人");
				otherName = "";
				otherPhone = "";
			} else {
				isOther = "1";
				somebody.setText(otherName + " " + otherPhone);
			}

		}

	}

	/**
	 * Replaces the start ("0") or end marker with one showing the address label; a zero latitude
	 * or longitude draws nothing.
	 */
	private void setMapIcon(Double lat, Double lon, String startOrEnd) {
		if (lat != 0 && lon != 0) {
			LatLng latLng = new LatLng(lat, lon);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.draggable(true);
			markerOptions.visible(true);
			markerOptions.anchor(0.5f, 0.5f);
			if ("0".equals(startOrEnd)) {
				if (startMarker != null) {
					startMarker.remove();
				}
				// Removing the old marker first keeps at most one start and one end marker on the
				// map.
				startMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(getMyView(1, startAddress))));
			} else {
				if (endMarker != null) {
					endMarker.remove();
				}
				endMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(getMyView(2, terminiAddress))));
			}
		}
	}

	/**
	 * 绘制标记view
	 */
	protected View getMyView(int type, String str) {
		// Inflated without a parent and turned into a bitmap by the caller; type 1 uses the start
		// icon, any other type the end icon.
		View vi = mActivity.getLayoutInflater().inflate(R.layout.mymarker, null);
		ImageView img = (ImageView) vi.findViewById(R.id.marker_img);
		TextView text = (TextView) vi.findViewById(R.id.marker_tv_val);
		if (type == 1) {
			img.setImageResource(R.drawable.start_point);
		} else {
			img.setImageResource(R.drawable.end_point);
		}
		text.setText(str);
		return vi;
	}

	/**
	 * Animation, camera-change, map-click, item-click, bus, ride and walk callbacks are required
	 * by the implemented interfaces and do nothing here.
	 */
	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Stores the map's listener, which the fix callback requires, and centres on lat2/lon2,
		// which is 0,0 before any fix.
		mListener = listener;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener makes the fix callback ignore later results, and the client is
		// stopped and released.
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	/**
	 * 驾车规划线路回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
		// Only errorCode 1000 with at least one path proceeds; otherwise no quote is requested and
		// preMoney stays "0".
		if (errorCode == 1000) {
			if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
				if (driveRouteResult.getPaths().size() > 0) {
					DrivePath drivePath = driveRouteResult.getPaths().get(0);

					// Uses the first path only; BigDecimal rounds the float to two decimals
					// half-up, e.g. 12345.678 becomes "12345.68", subject to float precision.
					float PreMile = drivePath.getDistance();
					BigDecimal b = new BigDecimal(PreMile);
					float finalPreMile = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					preMile = finalPreMile + "";
					Log.i("zhangsan", "preMile=" + preMile);
					// Duration is stored as the path's duration text, sent later as preTime.
					preTime = drivePath.getDuration() + "";
					
					Log.e("地图返回的预估车费", " ,,  " + driveRouteResult.getTaxiCost());
					// A fresh waiting layer is shown for the quote; getDaiJiaFuturePrice dismisses
					// it on either outcome.
					waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
					waitingLayer.setCancelable(true);
					waitingLayer.show();
					getDaiJiaFuturePrice();// 得到报价
				}
			}

		}
	}

	/**
	 * Requests the fare breakdown using the start city and district codes from the Intent and
	 * shows it in the detail dialog on "0000".
	 */
	private void getNetCarFuturePriceDetail() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("tokenId", tokenId);
		params.put("carNat",carNat);
		params.put("carType", carType);
		params.put("preMile", preMile);
		params.put("duration", preTime);
		params.put("passId", passId);
		params.put("cityCode", startCityCode);
		params.put("distCode", startDistrictCode);

		params.put("method", "order.getFuturePrice");
		params.addSecret();

			HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String json) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					NetCarFuturePriceDetailBean mNetCarFuturePriceDetailBean = new Gson().fromJson(json, NetCarFuturePriceDetailBean.class);

					if (mNetCarFuturePriceDetailBean.getCode().equals("0000")) {

						if (mNetCarFuturePriceDetailBean != null) {
							showPriceDetailDialog(mNetCarFuturePriceDetailBean);
						}
					} else {
						ToastUtils.showTaost(mContext, "获取金额详情失败");
					}
				}

				@Override
				public void onFailure(Throwable error) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
				}
			});

	}

	/**
	 * Fills a non-cancelable dialog with the fare components and total; only the close control
	 * dismisses it.
	 */
	private void showPriceDetailDialog(NetCarFuturePriceDetailBean mNetCarFuturePriceDetailBean) {
		final BaseDialog versionDialog = new BaseDialog(CallcarDsnSelectActivity.this, R.style.BaseDialog, R.layout.view_premoney_detail_popup2);

		TextView starting_fare_tv = (TextView) versionDialog.findViewById(R.id.starting_fare_tv);
		TextView far_tv = (TextView) versionDialog.findViewById(R.id.far_tv);
		TextView long_tv = (TextView) versionDialog.findViewById(R.id.long_tv);
		TextView lcf_tv = (TextView) versionDialog.findViewById(R.id.lcf_tv);
		TextView total_money_nam = (TextView) versionDialog.findViewById(R.id.total_money_nam);
		TextView total_money_tv = (TextView) versionDialog.findViewById(R.id.total_money);

		TextView close_ll = (TextView) versionDialog.findViewById(R.id.close_ll);

		// Two fixed decimals, e.g. 7.5 displays as "7.50".
		DecimalFormat decimaFormat = new DecimalFormat("#0.00");

		total_money_nam.setText("预估费用");

		lcf_tv.setText(decimaFormat.format(mNetCarFuturePriceDetailBean.getResponse().getMileagePrice()) + "元");
		starting_fare_tv.setText(decimaFormat.format(mNetCarFuturePriceDetailBean.getResponse().getStartPrice()) + "元");
		far_tv.setText(decimaFormat.format(mNetCarFuturePriceDetailBean.getResponse().getFarAwayMoney()) + "元");
		long_tv.setText(decimaFormat.format(mNetCarFuturePriceDetailBean.getResponse().getTimeDurationPrice()) + "元");
		total_money_tv.setText(decimaFormat.format(mNetCarFuturePriceDetailBean.getResponse().getaMoney()) + "元");
		close_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				versionDialog.dismiss();
			}
		});
		versionDialog.show();
		versionDialog.setCancelable(false);
	}

	@Override
	public void onMapLoaded() {
		// Push registration waits until the map has loaded.
		init();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	class MyBoroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A "time_out" broadcast re-enables the call button that was disabled while ordering.
			if (action.equals("time_out")) {
				call.setEnabled(true);
			}
		}
	}

	private void init() {
		// Queues message 1 after 15 s on the shared handler.
		handler.sendEmptyMessageDelayed(1, 15000);
		HashMap<String, String> par = new HashMap<String, String>();
		par.put("loginMobile", phoneNumber);
		par.put("appKey", "android");
		par.put("messageFormat", "json");
		par.put("userType", "2");
		par.put("tokenId", tokenId);
		par.put("icu", "0");
		par.put("version", 1.0 + "");
		// The signature covers the same fields placed in the JSON below, so both must list
		// identical values.
		String Str = ApiUtils.sign(par, "YOUR_SIGN_SECRET");
		// The JSON is built by hand; phoneNumber and tokenId are inserted without escaping.
		String json = " {\"loginMobile\":" + "\"" + phoneNumber + "\"," + "\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":" + "\"" + Str + "\"" + ",\"tokenId\":" + "\"" + tokenId + "\"" + ",\"icu\":\"0\",\"version\":" + "\"" + 1.0 + "\"}";
		// Nothing is sent when no phone number was stored at login.
		if (phoneNumber != null && !phoneNumber.equals("")) {
			manager.sendMsg(0x0100, 0, json);
		}

	}

	/**
	 * 向异常日志接口发送下单日志
	 * 
	 * @param orderId
	 *            订单编号
	 */
	public void httpTool(final String orderId) {
		// Posts an order log entry built from app version, order id, nickname and device details;
		// only a failure is reported to the user.
		if (sp == null) {
			sp = mActivity.getSharedPreferences("config",Activity.MODE_PRIVATE);
		}
		String version = Util.getVersion(mActivity);

		String excContent = version + "  ;orderId=" + orderId + " ;昵称: "+ sp.getString("name", "") + "  ;手机系统版本号:"+ Util.getSystemVersion() + "  ;手机型号:"+ Util.getSystemModel() + "  ;手机厂商:"+ Util.getDeviceBrand();

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "exception.appExceptionLog");
		params.put("loginMobile", sp.getString("phoneNumber", ""));
		params.put("excTitle", "安卓乘客端下单日志记录");
		params.put("excContent", excContent);
		params.addSecret();
		HttpUtil.post("https://api.service.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
			}

			@Override
			public void onSuccess(String json) {

			}
		});
	}

	/**
	 * Returns the input without a leading byte order mark; null or text without one is returned
	 * unchanged.
	 */
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	@Override
	public void loginSeccess() {

	}

}
