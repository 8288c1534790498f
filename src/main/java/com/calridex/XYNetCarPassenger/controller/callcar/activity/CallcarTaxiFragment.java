/*
 * Runs the ride-hailing home screen, where the fixed pin at the map centre marks the pickup point.
 * Each finished camera move reverse-geocodes that centre into the start address, reloads nearby
 * cars and, once a destination is picked, re-plans a driving route whose distance and duration go
 * into the order. Location fixes from the AMap client fill the province, city and district codes
 * and make the first camera move; the start, destination, passenger and message values come back
 * from other screens through onActivityResult. Pressing call runs reconnectionTask, which either
 * offers to resume an unfinished order or, through confirmOrderFlag, goes on to checkOrderInfo and
 * orderInfoTask. A Handler reloads the nearby cars every 15 seconds once the map has loaded. All
 * of these callbacks share state through the fragment's fields.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.SMSReceiver;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页网约车
 */
public class CallcarTaxiFragment extends Fragment implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener,
		AMap.OnMapClickListener, AdapterView.OnItemClickListener, SMSReceiver.ISMSListener,
		RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener, Animation.AnimationListener,
		LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {
	private TextView start, termini, somebody, leaveword, wheel_cancel,
			wheel_ok, wheel2_cancel, wheel2_ok, time, money2;
	private LinearLayout detailInfo, money;
	private ImageView expand;

	private AMap aMap;
	private MapView mMapView;
	private String currentCity;
	private String street;
	/**
	 * Stays true until the first onCameraChangeFinish records the starting zoom and target; while
	 * it is true, onCameraChange does not snap the camera back.
	 */
	private boolean is_first = true;// 第一次进来地图读取缓冲
	/**
	 * beforeLatLng and beforeZoom hold the last settled camera. While the live zoom differs from
	 * beforeZoom, onCameraChange pins the centre back to beforeLatLng, so a pinch zoom cannot drag
	 * the pickup point away.
	 */
	private LatLng beforeLatLng;
	private float beforeZoom;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;

	/**
	 * Index of the entry that onGeocodeSearched reads from the geocode result list.
	 */
	public static final int ISCITY = 0;

	private GeocodeSearch geocoderSearch;
	public Marker marker;

	private RelativeLayout call, choiceTime;
	private CheckBox termsCheckBox;
	private LinearLayout money_ll, terminiLayout;

	private PopupWindow popupWindow, popupWindow2;
	private View pView, pViewMoney;
	private WheelView wva, wva1, wva2, wvaMoney;
	private Activity mActivity;
	private Context mContext;
	/**
	 * These hold the current wheel selections. day starts as 今天, and hour and minutes stay empty
	 * until the wheels report a pick. sum holds fee text such as 3元 until wheel2_ok copies it into
	 * feeMoney.
	 */
	private String day, hour, minutes, sum;

	public static final String[] DAY = { "今天", "明天", "后天" };
	public static final String[] HOUR = { "00点", "01点", "02点", "03点", "04点",
			"05点", "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点",
			"14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点",
			"23点" };
	/**
	 * The six ten-minute slots. For a booking made today, the listeners in initPopup drop leading
	 * slots so that a lead time before the ride is kept.
	 */
	public static final String[] MINUTES = { "00分", "10分", "20分", "30分", "40分",
			"50分" };
	private int hourOfDay;
	private int minuteOfHour;
	private static final String[] MONEY = { "0元", "1元", "2元", "3元", "4元", "5元",
			"6元", "7元", "8元", "9元", "10元" };
	/**
	 * Each step of moveLooper sleeps 100 ms and moves DISTANCE degrees, so a car marker covers
	 * about 0.0001 degrees per second.
	 */
	private static final int TIME_INTERVAL = 100;
	private static final double DISTANCE = 0.00001;

	private String startString, terminiString, orderTime = "";
	private int orderPrescptType;
	/**
	 * Pickup coordinates, where 0 means not yet known. The first location fix fills them only
	 * while startLat is 0. After that, reverse-geocode results and start-address picks overwrite
	 * them.
	 */
	private double startLat = 0, lon = 0;
	private double endlat, endlon;
	private Marker locationMarker;
	private Animation ani_1, ani_2;
	private String currentCityCode;
	private String districtCode, districtName, cityCode,
			terminiCityCode;
	private String isOther = "0", otherName = "", otherPhone = "";
	private String carBusn = "0", carNat = "1", carType = "0";
	private String orderType = "0", isAddFee = "0",
			feeMoney = "0", comment = "";// 乘车人备注
	private String countPass = "1", carNum = "1";
	private String tokenId;
	/**
	 * Latest device location fix. It is used for camera moves and passed to the address chooser,
	 * and it is sent as orderLat/orderLng, separate from the pickup point.
	 */
	private double lat2, lon2;
	private String provinceName, provinceCode, startCityCode = "", terminiCityName;
	private String addressDetail;

	private LatLng currentlatLng;
	private String startAddress, terminiAddress;
	private String passId;
	
	/**
	 * Route estimates sent with the order. onDriveRouteSearched updates preMile and preTime; the
	 * other three keep these defaults in this class.
	 */
	private String preMoney = "0", preStartTime = "", preEndTime = "", preMile = "0", preTime = "0";
	
	/**
	 * 0 means ride now and 1 means booking; termsCheckBox toggles it and checkOrderInfo reads it.
	 */
	private int isNow = 0;
	@SuppressWarnings("unused")
	private PushManager pushManager;
	
	private AlertDialog dialog;
	private SharedPreferences sp;
	private MarkerOptions markerOptions;
	/**
	 * Set to 1 once a destination has been picked, so that onResume reopens the detail panel.
	 */
	private int check = 0;
	
	private String phoneNumber = "";
	private SPUtil spUtil = new SPUtil();
	private PushManager manager;
	/**
	 * Car markers from the last nearby-car load; getCarPoint removes them from the map before
	 * drawing a new set.
	 */
	public List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * One polyline of points per car, rebuilt on every getCarPoint call; tracks with fewer than
	 * two points are left out.
	 */
	private List<List<LatLng>> latLngList;
	private List<LatLng> xyList;
	private boolean confirmOrderFlag = false;//判断下单按钮是否点击
	private boolean isOtherLogin = false;
	/**
	 * Set when a chosen address moves the camera. The next onCameraChangeFinish then skips reverse
	 * geocoding, so the picked name is not replaced by a geocoded one, and clears the flag.
	 */
	private boolean onActivityResultFlag = false;
	/**
	 * 定时刷新附近车辆、定位后移动地图、定位权限提示
	 * */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// what 1 reloads cars around the pickup and posts itself again 15 seconds later, so a
			// single post starts an endless cycle that only onDestroy stops by removing messages.
			// what 2 re-posts itself every 500 ms until a fix sets lat2, then centres the map at
			// zoom 17. what 3 only shows a hint.
			if (msg.what == 1) {
				getCarPoint(startLat+"", lon+"");
				handler.sendEmptyMessageDelayed(1, 1000*15);
			}else if(msg.what == 2){
				if (lat2 != 0) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2),17));
				}else{
					//重新定位
					handler.sendEmptyMessageDelayed(2, 500);
				}
			}else if(msg.what == 3){
				Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	private WaitingLayer waitingLayer;

	/**
	 * 0 until the first successful fix; only that fix moves the camera, so later fixes every 3
	 * seconds do not pull the map away from where the user dragged it.
	 */
	private int isFirst = 0;// 标志是否第一次定位成功
	
	/**
	 * Set to 1 after location error 12 or 4 and back to 0 after a successful fix.
	 */
	private int locationErrorCode = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and reused when the fragment recreates its view. Android
		// lets a view have only one parent, so the next lines detach it from the old container
		// before it is returned again.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.callcar_fragment_taxi, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		mActivity = getActivity();
		mContext = mActivity;
		
		//注册activity方便管理
        AppApplication.getApp().addActivity(mActivity);
		
        // Clearing the pickup lets the first location fix of this view fill it.
        startLat = 0;
        lon = 0;
        
        mMapView = (MapView) rootView.findViewById(R.id.callcar_main_map);
		// MapView needs every lifecycle event forwarded to it: onCreate here, and onResume,
		// onPause, onSaveInstanceState and onDestroy below.
		mMapView.onCreate(savedInstanceState);
		
		if (sp == null) {
			sp = mActivity.getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		// Order matters here. initView looks up the views and wheels that initListener, initPopup
		// and initPopup2 then use, and initMap starts location updates that write into fields set
		// up before it.
		initView(rootView);
		
		//注册广播，超时后恢复下单按钮可点击
		IntentFilter filter = new IntentFilter();
		filter.addAction("time_out");
		// The receiver re-enables the call button when a time_out broadcast arrives; onDestroy
		// unregisters it.
		if (myReceiver == null) {
			myReceiver = new MyBoroadCastReceiver();
		}
		mActivity.registerReceiver(myReceiver, filter );
	       
		initListener();
		initPopup();
		initPopup2();
		initMap();
		
		// Loads passId, token and phone before the map loads, because init() needs phoneNumber and
		// tokenId to open the push connection.
		GetPassInfoTask();
		localPointAnima();
		
		checkLocationPermission();
		
		manager = PushManager.getInstance();
		if (passId != null && !passId.equals("")) {
		}
		return rootView;
	}
	/**
	 * 定位权限
	 * */
	private void checkLocationPermission(){
		//判断是否有定位权限
        boolean hasPermissionLocation = mActivity.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                "com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED;
        // Request code 3 is matched in onRequestPermissionsResult.
        if(!hasPermissionLocation)
            ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 3);
	}
	
	@Override  
    public void onRequestPermissionsResult(int requestCode,
    String[] permissions, int[] grantResults) {  
		// If the permission was granted, message 2 waits for a fix and centres the map. If it was
		// denied, or the result array is empty because the request was cancelled, message 3 shows
		// a hint.
		if (requestCode == 3) {
			if (grantResults.length > 0) {
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){   
	            	handler.sendEmptyMessageDelayed(2, 500);
	            }else{  
	            	handler.sendEmptyMessageDelayed(3, 500);
	            }
			}else {	
				handler.sendEmptyMessageDelayed(3, 500);
			}
		}
	}
	
	/**
	 * Reads the login data from the config preferences. When no passId is stored, passId, tokenId
	 * and phoneNumber keep whatever they held.
	 */
	private void GetPassInfoTask() {
		SharedPreferences sp = mActivity.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(sp.getString("passId", ""))) {
			passId = sp.getString("passId", "");
			tokenId = sp.getString("tocken", "");
			phoneNumber = sp.getString("phoneNumber", "");
		}
	}

	private MyBoroadCastReceiver myReceiver;
	
	class MyBoroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the time_out action re-enables the button; other actions are ignored.
            if(intent.getAction().equals("time_out")){
            	call.setEnabled(true);
            } 
        }
    }
	
	/**
	 * 查询是否有未支付的订单
	 * */
	private void getNoPayOrderTask(){
		// Asks the server whether the passenger has an unpaid order. A response with code 0000 and
		// state "1" opens the unpaid dialog, unless a dialog is already showing or isOtherLogin is
		// set. Any other code shows the first sub_errors message.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.passNoPayOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String result) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				Log.e("检车是否有未支付订单", "=  "+result);
				NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(result, NoPayDetailFile.class);
				// GsonFrame parses the whole body; getResponse() is only read when the code is
				// 0000.
				if ("0000".equals(noPayDetailFile.getCode())) {
					if ("1".equals(noPayDetailFile.getResponse().getState())) {
						//有未支付订单
						if (dialog == null || !dialog.isShowing()) {
							if (!isOtherLogin) {
								initDialog(R.layout.order_nopay_dialog);
							}
						}
					}
				}else{
					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("sub_errors");
						JSONObject object2 = array.getJSONObject(0);
						String error_msg = object2.getString("message");
						ToastUtils.showTaost(mActivity, error_msg);
						call.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The button is re-enabled after every successful response, whatever it contained.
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
	 * 判断是否有掉线未完成订单
	 * */
	private void reconnectionTask(){
		// Asks the server for an unfinished order. The result decides between offering to resume
		// that order in a dialog and going on to place a new one through checkOrderInfo.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String result) {
				Log.e("TAGdata", result);
				try {
					// JSONTokener only strips a leading byte order mark and returns the text; the
					// JSONObject below parses the original string.
					if (result != null) {
						JSONTokener(result);

						JSONObject reconnectionJSON = new JSONObject(result);

						JSONObject orderObject = null;
						JSONArray responseArray = null;
						boolean isNull = reconnectionJSON.isNull("response");

						// response may be JSON null or an array; orderObject is taken from the
						// orderInfo of the first element only.
						if (!isNull) {
							responseArray = reconnectionJSON.getJSONArray("response");
							if (responseArray.length() > 0) {
								JSONObject object = responseArray.getJSONObject(0);
								orderObject = object.getJSONObject("orderInfo");
							}
						}

						// Only code 0000 is handled as a real answer; any other code re-enables
						// the button and, for a logged-in user, shows a service error.
						String code = reconnectionJSON.getString("code");
						if (code.equals("0000")) {
							// An empty array means nothing is unfinished. The unpaid-order check
							// starts in parallel, and the order goes ahead right away if the call
							// button started this; it does not wait for the unpaid result. The
							// flag is cleared first, so one press submits at most once.
							if (responseArray == null || responseArray.length() == 0) {
								
								//调用无未支付服务，查看是否有待支付的订单
								getNoPayOrderTask();
								
								if (confirmOrderFlag) {
									confirmOrderFlag = false;
									checkOrderInfo();
								}
									
								return;
							}

							Intent intent = null;
							int orderStatus = orderObject.getInt("orderStatus");
							int orderType =orderObject.getInt("orderType");
							// Status 0 means still waiting. An order with orderType 1 and a
							// non-zero carBusn goes to the seat-matching screen when seatNumber is
							// present. Every other status is treated as having a driver: each
							// array element becomes a Response carrying the driver details for the
							// waiting screen.
							switch (orderStatus) {
			                case 0:
			                	if (orderType == 1 && orderObject.getInt("carBusn") != 0) {
			                		if (!orderObject.isNull("seatNumber")) {
			                			intent=new Intent(mActivity,OrderMatchingActivity.class);
				                        intent.putExtra("seatNumber", orderObject.getString("seatNumber"));
				                        intent.putExtra("singlePrice", orderObject.getString("price"));
									}else {
										intent=new Intent(mActivity,OrderWaitActivity.class);
									}
								}else {
									intent=new Intent(mActivity,OrderWaitActivity.class);
								}
		                        
		                        break;
			                default:
			                	// Every element must have name, loginMobile, plateNum, driverId,
			                	// brand, level and tripStatus, or getString/getDouble throws and
			                	// the catch below re-enables the button.
			                	List<Response> resList=new ArrayList<Response>();
		                		
		                		for (int i = 0; i < responseArray.length(); i++) {
		                			JSONObject responseObj = responseArray.getJSONObject(i);
		                			Response res=new Response();
		                			res.setName(responseObj.getString("name"));
		            				res.setLoginMobile(responseObj.getString("loginMobile"));
		            				res.setPlateNum(responseObj.getString("plateNum"));
		            				if (!responseObj.isNull("imgAvator")) {
		            					res.setImgAvator(responseObj.getString("imgAvator"));
									}else {
										res.setImgAvator("");
									}
	            					res.setDriverId(responseObj.getString("driverId"));
	            					// contains() is checked on the serialized element text, so the
	            					// key only needs to appear somewhere in that JSON text, as a
	            					// key or inside a value.
	            					if (responseObj.toString().contains("casherNum")) {
	            						res.setCasherNum(responseObj.getString("casherNum"));
		            				}
	            					if (responseObj.toString().contains("carColor")) {
	            						res.setPlateColor(responseObj.getString("carColor"));
	            					}
	            					res.setBrand(responseObj.getString("brand"));
	            					if (responseObj.toString().contains("carModel")) {
	            						res.setCarModel(responseObj.getString("carModel"));
									}
	            					res.setAvgEvalStar(responseObj.getDouble("level"));
	            					res.setTripStatus(responseObj.getString("tripStatus"));
	            					resList.add(res);
								}
		                		
			                	intent=new Intent(mActivity,OrderWaitActivity.class);
		                        intent.putExtra("checkCode", "checkCode");
		                        intent.putExtra("resDvdInfo", (Serializable)resList);
		                        break;

			                }

							// These extras are shared by every target screen and describe the
							// resumed order exactly as the server sent it.
							intent.putExtra("carType", "" + orderObject.getInt("carType"));
							intent.putExtra("orderId", orderObject.getString("orderId"));
							intent.putExtra("orderPrescptType", orderObject.getInt("orderPrescptType"));
							intent.putExtra("orderType", ""+orderObject.getInt("orderType"));
							intent.putExtra("orderStatus", orderObject.getInt("orderStatus"));
							intent.putExtra("startString", orderObject.getString("orderStartAddress"));
							intent.putExtra("startLat", orderObject.getDouble("orderStartLat"));
							intent.putExtra("startLon", orderObject.getDouble("orderStartLng"));
							intent.putExtra("terminiString", orderObject.getString("orderEndAddress"));
							intent.putExtra("endLat", orderObject.getDouble("orderEndLat"));
							intent.putExtra("endLon", orderObject.getDouble("orderEndLng"));
							intent.putExtra("orderTime", ""+orderObject.getString("orderTime"));
							intent.putExtra("carBusn", orderObject.getInt("carBusn"));
							intent.putExtra("carNat", "" + orderObject.getInt("carNat"));
							
							// Maps carBusn 0, 1 and 2 to the screen name the next activity
							// expects; any other value leaves type unset.
							if (orderObject.getInt("carBusn") == 0) {
								intent.putExtra("type", "CallcarMainActivity");
							}else if (orderObject.getInt("carBusn") == 1) {
								intent.putExtra("type", "CallcarIntercityActivity");
							}else if (orderObject.getInt("carBusn") == 2) {
								intent.putExtra("type", "CallcarAirportActivity");
							}
							
							String reconnectionInfo;
							// Immediate orders (orderPrescptType 0) show only the start and end;
							// bookings also show the booked time.
							if (orderObject.getInt("orderPrescptType") == 0) {
								reconnectionInfo = "您有未完成订单："
										+ "起点：" + orderObject.getString("orderStartAddress") + "," + "终点："
										+ orderObject.getString("orderEndAddress");
							} else {
								reconnectionInfo = "您有未完成订单："
										+ "时间：" + orderObject.getString("orderTime") + "," + "起点："
										+ orderObject.getString("orderStartAddress") + "," + "终点："
										+ orderObject.getString("orderEndAddress");
							}
							
							// getString on a numeric field returns its decimal text, so "1"
							// matches status 1. The resume dialog appears only for immediate
							// orders with status 1, or for any order with status 0. Other
							// statuses, or an isOtherLogin user, go straight on to placing the new
							// order.
							if (!TextUtils.isEmpty(reconnectionInfo) && isOtherLogin == false) {
								if ("1".equals(orderObject.getString("orderStatus")) && orderObject.getInt("orderPrescptType") == 0) {
									if (waitingLayer != null) {
										waitingLayer.dismiss();
									}
									initDialog2(R.layout.order_reconnection_dialog, reconnectionInfo, intent);
								}else if ("0".equals(orderObject.getString("orderStatus"))) {
									if (waitingLayer != null) {
										waitingLayer.dismiss();
									}
									initDialog2(R.layout.order_reconnection_dialog, reconnectionInfo, intent);
								}else {
									if (confirmOrderFlag) {
										confirmOrderFlag = false;
										checkOrderInfo();
									}
								}
							}else {
								if (confirmOrderFlag) {
									confirmOrderFlag = false;
									checkOrderInfo();
								}
							}
						}else {
							// The service error is only shown when a passenger is logged in; the
							// button is re-enabled either way.
							if (passId != null) {
								if (!passId.equals("")) {
									ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
								}
							}
							
							call.setEnabled(true);
						}
					}else {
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
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				call.setEnabled(true);
				super.onFailure(error);
			}
			
		});
	}
	
	/**
	 * Returns the text without a leading U+FEFF byte order mark; null and other strings are
	 * returned as they are.
	 */
	public  String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists  
		if (in != null && in.startsWith("\ufeff")) {  
			in = in.substring(1);  
		}
		return in;
	}

	/**
	 * 未支付订单提示框
	 * @param layoutResID
	 */
	private void initDialog(int layoutResID) {
		// show() has to come before setContentView, so that the dialog's window exists when the
		// custom layout and size are applied.
		dialog = new AlertDialog.Builder(mActivity).create();
		dialog.show();
		dialog.setContentView(layoutResID);
		Window window = dialog.getWindow();
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is three quarters of the screen, divided first: a 1081 px screen gives 1081/4
		// = 270, and 270*3 = 810 px.
		params.width = display.getWidth() / 4 * 3;
		window.setAttributes(params);
		
		// The only button opens the journey list, where the unpaid order can be handled, and
		// closes the dialog.
		TextView textView = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//跳转到我的行程页面
				startActivity(new Intent(mActivity, MyJourneyActivity.class));
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 掉线未完成订单提示框
	 * @param layoutResID
	 */
	private void initDialog2(int layoutResID, String orderInfo, final Intent intent) {
		try {
			// Shows orderInfo in a resume dialog. Its button stores the fee, starts the prepared
			// intent and finishes the host activity, so the user goes on to the unfinished order's
			// screen.
			dialog = new AlertDialog.Builder(mActivity).create();
			dialog.show();
			dialog.setContentView(layoutResID);
			Window window = dialog.getWindow();
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = display.getHeight()/3;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = display.getWidth() / 4 * 3;
			window.setAttributes(params);
			// 点击Dialog外部不消失
			dialog.setCanceledOnTouchOutside(false);
			
			// 设置内容
			TextView textView = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
			textView.setText(orderInfo);
			
			// 设置确认按钮
			TextView textBtn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
			// Taps outside the dialog do not close it, so this button is the only way forward.
			textBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
					// sum always comes from MONEY and always contains 元, so the stored fee is its
					// number part; for example 2元 stores "2".
					editor.putString("feeMoney", sum.substring(0, sum.indexOf("元")));
					editor.commit();
					
					startActivity(intent);
					mActivity.finish();
					dialog.dismiss();
				}
			});
			
			call.setEnabled(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取附近车辆位置并绘制移动轨迹
	 */
	private void getCarPoint(String lat, String lng){
		// Removes the previous car markers from the map before asking for new ones. The server
		// returns, for each car, a point list stored under the key named by its icu field.
		latLngList = new ArrayList<List<LatLng>>();
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).remove();
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "common.getRandomCarXy");
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("carNat", carNat);
		params.put("tokenId", tokenId);
		params.addSecret();
		
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String result) {
				// A carNum of 0 means there are no cars, and nothing is drawn.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject response = jsonObject.getJSONObject("response");
						int carNum = response.getInt("carNum");
						if (carNum != 0) {//说明有车
							JSONArray posList = response.getJSONArray("posList");
							for (int i = 0; i < posList.length(); i++) {
								JSONObject posObject = posList.getJSONObject(i);
								String key = posObject.getString("icu");
								JSONArray posArray = posObject.getJSONArray(key);
								
								xyList = new ArrayList<LatLng>();
								for (int j = 0; j < posArray.length(); j++) {
									JSONObject posObj = posArray.getJSONObject(j);
									//高德地图不需要转换
									xyList.add(new LatLng(Double.parseDouble(posObj.getString("lat")), Double.parseDouble(posObj.getString("long"))));
								}
								// Tracks with fewer than two points are skipped, because the
								// marker's starting angle needs a next point and getAngle throws
								// without one.
								if (xyList.size() > 1) {
									latLngList.add(xyList);
								}
							}
							
							// Each track gets its own marker and its own animation thread through
							// initRoadData.
							for (int i = 0; i < latLngList.size(); i++) {
								initRoadData(latLngList.get(i));
							}
						}
					} catch (JSONException e) {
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
	
	private View rootView;

	private void initMap() {
		// Creates the location client and geocoder, wires this fragment in as location source,
		// camera, click and geocode listener, then starts location updates in setMapOption.
		mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
		geocoderSearch = new GeocodeSearch(mActivity);

		geocoderSearch.setOnGeocodeSearchListener(this);

		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setZoomPosition(1);// 设置缩放按钮的位置
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型
		aMap.setMyLocationType(2);
		// 设置地图监听，用于刷新ImageView中心点坐标

		aMap.setOnCameraChangeListener(this);

		aMap.setOnMapClickListener(this);
		
		// Once the map is drawn, the fixed centre pin is added and init() starts the car refresh
		// cycle and the push connection.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener(){

			@Override
			public void onMapLoaded() {
				addMarkerInScreenCenter(null);
				init();
			}
			
		});

		setMapOption();

		mLocationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// On a successful fix, the adcode supplies the province code (first two digits)
				// and the city code (first four digits plus 00), along with the names, and the
				// coordinates are saved to preferences. The pickup is set and the camera moved
				// only on the first fix.
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						locationErrorCode = 0;
						// 定位成功回调信息，设置相关消息
						amapLocation.getAddress();

						// 获取参数
						provinceCode = amapLocation.getAdCode().substring(0,2);// 省编号
						provinceName = amapLocation.getProvince();// 省
						// For example, adcode 440305 gives provinceCode 44 and cityCode 440300,
						// the same six-digit form that onActivityResult builds from a chosen
						// address.
						cityCode = amapLocation.getAdCode().substring(0,4) + "00";// 城市编号标识（精确到市）
						
						// The start city comes from the fix only until an address pick sets it.
						if (TextUtils.isEmpty(startCityCode)) {
							startCityCode = cityCode;
						}

						currentCity = amapLocation.getCity();
						currentCityCode = amapLocation.getCityCode();
						districtCode = amapLocation.getAdCode();// 地区编码
						districtName = amapLocation.getDistrict();// 地区名称

						if (provinceName.equals("") || provinceName == null || currentCity.equals("") || currentCity == null
								|| districtName.equals("") || districtName == null) {
							ToastUtils.showTaost(mActivity, "定位错误，请重试");
						}

						// 获取经纬度
						lat2 = amapLocation.getLatitude();
						lon2 = amapLocation.getLongitude();
						
						// Longitude is stored under halfDistrictCode and latitude under
						// halfDistrictName; the error 12 branch reads them back under the same
						// keys.
						SharedPreferences.Editor editor = mActivity
								.getSharedPreferences("config",
										Context.MODE_PRIVATE).edit();
						editor.putString("cityCode", cityCode);
						editor.putString("halfDistrictCode", lon2 + "");
						editor.putString("halfDistrictName", lat2 + "");
						editor.commit();

						// 获取当前街道
						street = amapLocation.getStreet();
						// The pickup is only filled from a fix while it is still 0; a camera
						// settle or an address pick replaces it afterwards.
						if (startLat == 0) {
							startLat = lat2;
							lon = lon2;
						}
						if (isFirst == 0) {
							LatLng latLng = new LatLng(lat2, lon2);
							CameraUpdate cameraUpdate = CameraUpdateFactory
									.newCameraPosition(new CameraPosition(latLng, 17, 0, 0));
							aMap.moveCamera(cameraUpdate);
						}
						// Removes the public marker field if another component has set it; this
						// class never assigns it.
						if (marker != null) {
							marker.remove();
						}

						isFirst = 1;
					} else {
						// 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
						Log.e("AmapError",
								"location Error, ErrCode:"
										+ amapLocation.getErrorCode()
										+ ", errInfo:"
										+ amapLocation.getErrorInfo());
						// On error 12 the map centres on the last saved fix. The preference
						// defaults of "0" put it at 0,0 when nothing has been saved yet.
						if (amapLocation.getErrorCode() == 12) {
							locationErrorCode = 1;
							ToastUtils.showTaost(mActivity, "请开启定位功能");
							SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
							aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
									new LatLng(Double.parseDouble(sp.getString("halfDistrictName", "0")), Double.parseDouble(sp.getString("halfDistrictCode", "0"))), 17, 0, 0)));
						}else if (amapLocation.getErrorCode() == 4) {
							locationErrorCode = 1;
						}
					}
				}
			}
		});

	}

	/**
	 * Continuous high-accuracy updates every 3000 ms, with address fields filled and cached
	 * locations allowed.
	 */
	private void setMapOption() {
		// 给定位客户端对象设置定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 该方法默认为false。
		mLocationOption.setOnceLocation(false);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否开启wifi扫描，如果设置为false时同时会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		mLocationOption.setWifiActiveScan(false);
		// 设置定位间隔
		mLocationOption.setInterval(3000);
		mLocationOption.setLocationCacheEnable(true);

		// startLocation must come after the option is set; the listener from initMap then gets a
		// fix every interval until deactivate or onDestroy stops the client.
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	/**
	 * Looks up all views. The wheel popups are inflated here from separate layouts, so their
	 * buttons and wheels are found in pView and pViewMoney, not in rootView.
	 */
	private void initView(View rootView) {
		
		termsCheckBox = (CheckBox) rootView.findViewById(R.id.termsCheckBox);
		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton button, boolean ischecked) {
				// Unchecked means ride now and hides the time row; checked means booking and shows
				// it. checkOrderInfo and the call button read isNow.
				if (!ischecked) {
					isNow = 0;
					choiceTime.setVisibility(View.GONE);
				}else {
					//预约
					isNow = 1;
					choiceTime.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		// The call button starts visible; onActivityResult also makes it visible after a
		// destination pick, in case it was hidden.
		call = (RelativeLayout) rootView.findViewById(R.id.callcar_main_call);
		call.setVisibility(View.VISIBLE);
		money_ll = (LinearLayout) rootView.findViewById(R.id.money_ll);
		choiceTime = (RelativeLayout) rootView.findViewById(R.id.callcar_choice_time);
		choiceTime.setVisibility(View.GONE);

		start = (TextView) rootView.findViewById(R.id.callcar_main_start);
		termini = (TextView) rootView.findViewById(R.id.callcar_main_termini);
		somebody = (TextView) rootView.findViewById(R.id.callcar_main_somebody);
		leaveword = (TextView) rootView.findViewById(R.id.callcar_main_leaveword);
		detailInfo = (LinearLayout) rootView.findViewById(R.id.callcar_main_detailInfo);
		detailInfo.setVisibility(View.GONE);
		
		// The popup content views are inflated without a parent, because PopupWindow takes them as
		// its root.
		pView = LayoutInflater.from(mActivity).inflate(
				R.layout.callcar_main_wheelview, null);
		pViewMoney = LayoutInflater.from(mActivity).inflate(
				R.layout.callcar_main_wheelview2, null);
		wva = (WheelView) pView.findViewById(R.id.main_wv);
		wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
		wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
		wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
		wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
		wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
		wheel2_cancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
		wheel2_ok = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);
		time = (TextView) rootView.findViewById(R.id.callcar_main_time);
		money = (LinearLayout) rootView.findViewById(R.id.callcar_main_money);
		money2 = (TextView) rootView.findViewById(R.id.callcar_main_money2);
		expand = (ImageView)rootView.findViewById(R.id.callcar_main_expand);
		
		terminiLayout = (LinearLayout) rootView.findViewById(R.id.callcar_main_terminilayout);
		expand = (ImageView)rootView.findViewById(R.id.callcar_main_expand);
		
	}

	private void initListener() {
		choiceTime.setOnClickListener(this);
		start.setOnClickListener(this);
		termini.setOnClickListener(this);
		somebody.setOnClickListener(this);
		leaveword.setOnClickListener(this);
		call.setOnClickListener(this);
		wheel_cancel.setOnClickListener(this);
		wheel_ok.setOnClickListener(this);
		wheel2_cancel.setOnClickListener(this);
		wheel2_ok.setOnClickListener(this);
		money.setOnClickListener(this);
		expand.setOnClickListener(this);

		// Both fields get the same empty watcher, so editing them triggers nothing.
		start.addTextChangedListener(textWatcher);
		termini.addTextChangedListener(textWatcher);
		
	}

	/**
	 * These lists are shared between the wheels and their listeners. They are changed in place and
	 * passed to setItems again, so a wheel shows a change only after setItems is called.
	 */
	List<String> dayList = new ArrayList<String>();
	List<String> hourList = new ArrayList<String>();
	List<String> minutesList = new ArrayList<String>();

	/**
	 * Sets up the booking wheels. The hour and minute wheels show "-" until a day is picked. Each
	 * day pick rebuilds the hour and minute lists and replaces the listeners that write hour and
	 * minutes.
	 */
	private void initPopup() {
		Calendar c = Calendar.getInstance();
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minuteOfHour = c.get(Calendar.MINUTE);

		day = "今天";
		hour = "";
		minutes = "";

		dayList.clear();
		for (int i = 0; i < DAY.length; i++) {
			dayList.add(DAY[i]);
		}

		hourList.clear();
		minutesList.clear();
		hourList.add("-");
		minutesList.add("-");
		wva1.setItems(hourList);
		wva2.setItems(minutesList);
		wva.setItems(dayList);
		// Every day pick reads the clock again, so the trimming below uses the current time, not
		// the time the popup was built.
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			public void onSelected(boolean isSelected, int selectedIndex,
					String item) {

				day = item;
				Calendar c = Calendar.getInstance();
				hourOfDay = c.get(Calendar.HOUR_OF_DAY);
				minuteOfHour = c.get(Calendar.MINUTE);

				if (day.equals("现在")) {
					hourList.clear();
					minutesList.clear();
					hourList.add("-");
					minutesList.add("-");
					wva1.setItems(hourList);
					wva2.setItems(minutesList);
					wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							hour = item;
						}
					});
					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							minutes = item;
						}
					});
				} else if (day.equals("今天")) {
					Calendar c1 = Calendar.getInstance();
					hourOfDay = c1.get(Calendar.HOUR_OF_DAY);
					minuteOfHour = c1.get(Calendar.MINUTE);
					hourList.clear();
					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}

					// Drops the hours that have already passed: at 14:xx the first 14 entries go,
					// and 14点 comes first.
					for (int i = 0; i < hourOfDay; i++) {
						hourList.remove(0);
					}
					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}
					// Each ten-minute block already begun, plus 3 more, is removed as the lead
					// time. At 14:25, tempTime is 5, only 50分 is left, and the earliest booking is
					// 14:50. At 14:38, tempTime is 6, so 14点 is dropped and 15点 offers every slot.
					// At 14:55, tempTime is 8, so 15点 starts at 20分.
					int tempTime = 3 + (minuteOfHour / 10);
					if (tempTime < 6) {
						for (int i = 0; i < tempTime; i++) {
							minutesList.remove(0);
						}
					}else {
						hourList.remove(0);
						for (int i = 0; i < (tempTime - 6); i++) {
							minutesList.remove(0);
						}
					}
					wva1.setItems(hourList);
					wva2.setItems(minutesList);
					wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							hour = item;
							// Hours after the first show all six slots. Index 0, the earliest
							// hour, trims the minutes again with the same rule as above.
							if (selectedIndex != 0) {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}
								wva2.setItems(minutesList);
							} else {
								minutesList.clear();
								for (int i = 0; i < MINUTES.length; i++) {
									minutesList.add(MINUTES[i]);
								}

								int tempTime = 3 + (minuteOfHour / 10);
								if (tempTime < 6) {
									for (int i = 0; i < tempTime; i++) {
										minutesList.remove(0);
									}
								}else {
									if (hourList.size() > 0) {
										hourList.remove(0);
									}
									for (int i = 0; i < (tempTime - 6); i++) {
										minutesList.remove(0);
									}
								}
								
								wva2.setItems(minutesList);
							}
						}
					});
					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							minutes = item;
						}
					});
				} else {
					// Tomorrow and the day after offer every hour and every slot.
					hourList.clear();
					for (int i = 0; i < HOUR.length; i++) {
						hourList.add(HOUR[i]);
					}
					minutesList.clear();
					for (int i = 0; i < MINUTES.length; i++) {
						minutesList.add(MINUTES[i]);
					}
					wva1.setItems(hourList);
					wva2.setItems(minutesList);
					wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							hour = item;
						}
					});
					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

						public void onSelected(boolean isSelected, int selectedIndex, String item) {
							minutes = item;
						}
					});
				}
			}
		});
		WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int height = windowManager.getDefaultDisplay().getHeight();
		// The popup spans the screen width and a third of its height. It is focusable, so it takes
		// input while it is shown.
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height/3, true);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.PopBottom);
		// 点击弹出内容时隐藏popupwindow
		pView.setOnTouchListener(new View.OnTouchListener() {
			// Any touch on the popup's own view closes it. Returning false leaves the event
			// unconsumed, so children such as the wheels can still handle it.
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Fee wheel from 0元 to 10元; sum starts at 0元 and follows the wheel until wheel2_ok copies it
	 * into feeMoney.
	 */
	private void initPopup2() {
		sum = "0元";

		wvaMoney.setItems(Arrays.asList(MONEY));
		wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			public void onSelected(boolean isSelected, int selectedIndex,
					String item) {
				sum = item;
			}
		});

		WindowManager windowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		int height = windowManager.getDefaultDisplay().getHeight();
		popupWindow2 = new PopupWindow(pViewMoney,
				ViewGroup.LayoutParams.MATCH_PARENT, height/3, true);
		// 设置动画效果
		popupWindow2.setAnimationStyle(R.style.PopBottom);
		// 点击弹出内容时隐藏popupwindow
		pViewMoney.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
				}
				return false;
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		// Request codes 101, 201, 4 and 5 sent from here are matched, together with their result
		// codes, in onActivityResult.
		switch (v.getId()) {
		case R.id.callcar_main_start:
			Intent intent1 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
			intent1.putExtra("from", "CallcarMainActivity");
			intent1.putExtra("fromWhere", "CallcarMainActivityStart");
			intent1.putExtra("lat2", lat2);
			intent1.putExtra("lon2", lon2);
			intent1.putExtra("cityName", currentCity);
			startActivityForResult(intent1, 101);
			break;
		case R.id.callcar_main_termini:
			Intent intent2 = new Intent(mActivity,
					CallcarChoiceAddressActivity.class);
			intent2.putExtra("from", "CallcarMainActivity");
			intent2.putExtra("fromWhere", "CallcarMainActivityTermini");
			intent2.putExtra("cityName", currentCity);
			intent2.putExtra("lat2", lat2);
			intent2.putExtra("lon2", lon2);
			startActivityForResult(intent2, 201);			
			break;
		case R.id.callcar_main_somebody:
			Intent intent4 = new Intent(mActivity,
					CallcarSomebodyActivity.class);
			intent4.putExtra("otherName", otherName);
			intent4.putExtra("otherPhone", otherPhone);
			startActivityForResult(intent4, 4);
			break;
		case R.id.callcar_main_leaveword:
			Intent intent5 = new Intent(mActivity,
					CallcarMsgActivity.class);
			// The message field shows either the placeholder 捎话 or 捎话:text; the prefix is
			// stripped, so the editor gets only the text.
			if ("捎话".equals(leaveword.getText().toString())) {
				intent5.putExtra("leaveword", "");
			}else {
				intent5.putExtra("leaveword", leaveword.getText().toString().replace("捎话:", ""));
			}
			startActivityForResult(intent5, 5);
			break;
		case R.id.callcar_main_call:
			// A press is checked in this order: destination present, service city, booking time,
			// login. Only when all pass is the button disabled and the server check started.
			if (TextUtils.isEmpty(termini.getText().toString().trim())) {
				Toast.makeText(mActivity, "请填入目的地", Toast.LENGTH_SHORT).show();
				return;
			}

			String busyCityCode = sp.getString("busyCityCode", "");
			// busyCityCode is tested with substring matching. With a stored value of
			// 440300,110100, a start code of 440300 passes even if the destination is elsewhere;
			// the press is refused only when neither city appears.
			if (!busyCityCode.contains(startCityCode) && !busyCityCode.contains(terminiCityCode)) {
				if (startCityCode.equals(terminiCityCode)) {
					Toast.makeText(mActivity, "您所在的城市没有开通网约车业务", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通网约车业务", Toast.LENGTH_SHORT).show();
				}
				
				return;
			}

			if (isNow == 1) {
				if (TextUtils.isEmpty(time.getText().toString())) {
					Toast.makeText(mActivity, "请选择预约时间", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The flag tells reconnectionTask that this press should end in checkOrderInfo. It is
			// set even when the login popup opens instead.
			confirmOrderFlag = true;
			if (TextUtils.isEmpty(sp.getString("passId", ""))) {
				LoginPopup loginPopup = new LoginPopup();
				loginPopup.showLoginPopupWindow(v);
			}else {
				//重新获取passId
				GetPassInfoTask();
				
				// The start and end text are read again here because orderInfoTask passes them to
				// the waiting screen after a successful order.
				startString = start.getText().toString().trim();
				terminiString = termini.getText().toString().trim();
				if (TextUtils.isEmpty(startString)
						|| TextUtils.isEmpty(terminiString)) {
					if (TextUtils.isEmpty(terminiString)) {
						Toast.makeText(mActivity, "请填入目的地", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// The button is disabled to block repeat presses. It is enabled again by the
				// server responses, the time_out broadcast or onResume.
				call.setEnabled(false);
				waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.show();
				
				reconnectionTask();
			}
			break;
		case R.id.callcar_choice_time:
			popupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.callcar_main_wheelview_ok:
			// Builds text such as 明天 09点:30分. If either wheel has not reported a pick yet, the
			// popup stays open.
			if (day.equals("现在")) {
				time.setText(day);
			} else if (TextUtils.isEmpty(hour) || TextUtils.isEmpty(minutes)) {
				Toast.makeText(mActivity, "请选择预约时间", Toast.LENGTH_SHORT).show();
				return;
			} else {
				time.setText(day + " " + hour + ":" + minutes);
			}
			popupWindow.dismiss();
			break;
		case R.id.callcar_main_wheelview_cancel:
			popupWindow.dismiss();
			break;
		case R.id.callcar_main_money:
			popupWindow2.showAtLocation(call, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.callcar_main_wheelview2_ok:
			// A zero fee hides the fee label. feeMoney keeps the 元 suffix until checkOrderInfo
			// strips it.
			if ("0元".equals(sum)) {
				money2.setVisibility(View.GONE);
			}else {
				money2.setVisibility(View.VISIBLE);
			}
			
			money2.setText(" : " + sum);
			feeMoney = sum;
			popupWindow2.dismiss();
			break;
		case R.id.callcar_main_wheelview2_cancel:
			popupWindow2.dismiss();
			break;
		case R.id.callcar_main_expand:
			// The panel's visibility decides whether it opens or closes; animateClose sets it to
			// GONE only when its animation ends.
			if (detailInfo.getVisibility() == View.GONE) {
				animateOpen(detailInfo);
				animationIvOpen();
			} else {
				animateClose(detailInfo);
				animationIvClose();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 订单相关信息检查
	 */
	private void checkOrderInfo() {
		// Works out orderTime and orderPrescptType from the wheels, rejects bookings in the past,
		// clears unused passenger fields and normalises the fee, then submits the order through
		// orderInfoTask.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		Calendar ca = Calendar.getInstance();

		// Ride-now orders use the current time and type 0.
		if (day.equals("现在") || isNow == 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date currentTime = new Date();
			orderTime = formatter.format(currentTime);
			orderPrescptType = 0;
		} else {
			// For today, the date is built from Calendar fields without zero padding, unlike the
			// yyyy-MM-dd format used for 明天 and 后天. The hour and minute come from the wheel text:
			// 09点 and 30分 give 09:30:00.
			if (day.equals("今天")) {
				int year = ca.get(Calendar.YEAR);
				int month = ca.get(Calendar.MONTH) + 1;
				int day = ca.get(Calendar.DAY_OF_MONTH);
				String hour2 = hour.substring(0, hour.indexOf("点"));
				String minite2 = minutes.substring(0, minutes.indexOf("分"));
				orderTime = year + "-" + month + "-" + day + " " + hour2 + ":"
						+ minite2 + ":00";
				orderPrescptType = 1;
			} else if (day.equals("明天")) {
				ca.add(Calendar.DATE, 1);
				String hour2 = hour.substring(0, hour.indexOf("点"));
				String minite2 = minutes.substring(0, minutes.indexOf("分"));
				orderTime = format.format(ca.getTime()) + " " + hour2 + ":"
						+ minite2 + ":00";
				orderPrescptType = 1;
			} else if (day.equals("后天")) {
				ca.add(Calendar.DATE, 2);
				String hour2 = hour.substring(0, hour.indexOf("点"));
				String minite2 = minutes.substring(0, minutes.indexOf("分"));
				orderTime = format.format(ca.getTime()) + " " + hour2 + ":"
						+ minite2 + ":00";
				orderPrescptType = 1;
			}
		}

		//当前时间
		String nowStr = Util.nowStr();
		
		// A negative result from Util.comparePreTime rejects a booking (type 1) with the lead-time
		// message; ride-now orders skip this check.
		long period = Util.comparePreTime(orderTime, nowStr);
		if (period < 0 && orderPrescptType == 1) {
			ToastUtils.showTaost(mActivity, "预约时间不能早于当前时间20分钟");
			return;
		}

		// When the order is not for another person, no stale name or phone is sent.
		if (isOther.equals("0")) {
			otherName = "";
			otherPhone = "";
		}
		
		String fee = feeMoney.replace("元", "");
		// Both 0元 and 0 mean no added fee.
		if (fee.equals("0")) {
			isAddFee = "0";
			feeMoney = "0";
		}else{
			isAddFee = "1";
			// The fee is the confirmed amount without "元", e.g. "3元" gives "3".
			feeMoney = fee;
		}
		
		
		// An order is only placed once a destination name has been picked through
		// onActivityResult; otherwise the method ends here.
		if (terminiAddress != null && !terminiAddress.equals("")) {
			orderInfoTask();
		}
	}

	/**
	 * 下单
	 */
	private void orderInfoTask() {
		// Sends the order: pickup (startLat/lon), device fix (lat2/lon2), destination, route
		// estimates, options and device identifiers. On code 0000 it opens the waiting screen and
		// stores feeMoney. Otherwise it shows the first sub_errors message, and if the login has
		// expired it clears all config preferences and opens the login screen.
		String deviceId = GetUUID.getUDID(mActivity);
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId", passId);
		params.put("isOther", isOther);
		params.put("otherName", otherName);
		params.put("otherPhone", otherPhone);
		
		params.put("provinceCode", provinceCode);
		params.put("provinceName", provinceName);
		params.put("cityCode", cityCode);
		params.put("cityName", currentCity);
		params.put("districtCode", districtCode);
		params.put("districtName", districtName);
		params.put("addressDetail", addressDetail);
		
		// orderLat/orderLng carry the device fix, while orderStart* below carry the pickup point,
		// which can differ after the map is dragged.
		params.put("orderLng", "" + lon2);
		params.put("orderLat", "" + lat2);
		
		params.put("orderStartLng", "" + lon);
		params.put("orderStartLat", "" + startLat);
		params.put("orderStartAddress", startAddress);

		params.put("orderEndLng", "" + endlon);
		params.put("orderEndLat", "" + endlat);
		params.put("orderEndCityCode", terminiCityCode);
		params.put("orderEndCityName", terminiCityName);
		params.put("orderEndAddress", terminiAddress);
		
		params.put("orderTime", orderTime);
		params.put("carBusn", carBusn);
		params.put("carNat", carNat);
		params.put("carType", carType);
		params.put("orderPrescptType", ""+orderPrescptType);
		params.put("orderType", orderType);
		params.put("isAddFee", isAddFee);
		params.put("feeMoney", feeMoney);
		params.put("countPass", countPass);
		params.put("preMoney", preMoney);
		params.put("preStartTime", preStartTime);
		params.put("preEndTime", preEndTime);
		params.put("preMile", preMile);
		params.put("preTime", preTime);
		params.put("comment", comment);
		params.put("carNum", carNum);

		params.put("tokenId", tokenId);
		params.put("deviceId", deviceId);

		// The IP comes from a preference written elsewhere; the port is always sent empty.
		params.put("orderIp", sp.getString("ipAddress", ""));
		params.put("orderPort", "");
		params.put("orderMac", Util.getMacAddress());

		// 获取设备号
		String deviceImei = Util.getPhoneIMEI(mContext);
		String deviceImsi = Util.getPhoneIMSI(mContext);// Imsi是sim卡序列号
		
		params.put("orderImei", deviceImei);// 国际移动设备身份码
		params.put("orderImsi", deviceImsi);// 国际移动用户识别码
		
		params.put("method", "order.placeCarOrder");
		params.addSecret();

		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg) {
				Log.e("TAGdata", arg);

				Gson gson = new Gson();
				final CallcarFile callcarFile = gson.fromJson(arg, CallcarFile.class);
				if ("0000".equals(callcarFile.getCode())) {
					waitingLayer.dismiss();
					Intent intent=new Intent(mActivity, OrderWaitActivity.class);
					intent.putExtra("type", "CallcarMainActivity");
					intent.putExtra("orderPrescptType", orderPrescptType);
					intent.putExtra("startString", startString);
					intent.putExtra("terminiString", terminiString);
					intent.putExtra("startLat", startLat);
					intent.putExtra("startLon", lon);
					intent.putExtra("endLat", endlat);
					intent.putExtra("endLon", endlon);
					intent.putExtra("orderId", callcarFile.getResponse().getOrderId());
					intent.putExtra("orderType", orderType);
					intent.putExtra("carNat", carNat);
					
					TLog.e("callcarmain   ordertype0" + orderType);
					// The confirmed fee is saved so that later screens can read it from the config
					// preferences.
					SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
					editor.putString("feeMoney", feeMoney);
					editor.commit();
					
					startActivity(intent);
				} else {
					try {
						JSONObject object = new JSONObject(arg);
						JSONArray array = object.getJSONArray("sub_errors");
						JSONObject object2 = array.getJSONObject(0);
						String error_msg = object2.getString("message");
						ToastUtils.showTaost(mActivity, error_msg);
						
						// An expired login clears every key in config, including passId, before
						// the login screen replaces this one.
						if (error_msg.contains("您的登录信息已过期，请重新登录")) {
							SharedPreferences.Editor edit = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();//获取编辑器
				            edit.clear();
				            edit.commit();
				            
							Intent intent = new Intent(mActivity, LoginMainActivity.class);
							mActivity.startActivity(intent);
							mActivity.finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					waitingLayer.dismiss();
				}
				// The button is re-enabled after any successful response, whether the order was
				// accepted or not.
				call.setEnabled(true);
			}

			@Override
			public void onFailure(Throwable arg) {
				super.onFailure(arg);
			}

		});
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Starts an asynchronous driving route query between the two points; its result reaches
	 * onDriveRouteSearched, which updates preMile and preTime.
	 */
	private void initNavi(LatLonPoint start, LatLonPoint end) {
		RouteSearch routeSearch = new RouteSearch(mActivity);
		routeSearch.setRouteSearchListener(this);

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		TLog.e("requestCode  "+requestCode +"  resultCode  "+ resultCode);
		// Start pick (101/1): sets the text and coordinates and adds 00 to the city code to match
		// the six-digit form. The map centres on the new point.
		if (requestCode == 101 && resultCode == 1) {
			start.setText(data.getStringExtra("nameResult"));

			String lonResult = data.getStringExtra("cityLon");
			String latResult = data.getStringExtra("cityLat");
			lon = Double.parseDouble(lonResult);
			startLat = Double.parseDouble(latResult);
			startAddress = data.getStringExtra("nameResult");
			startCityCode = data.getStringExtra("cityCode") + "00";

			// Keeps the next camera settle from replacing the chosen name with a reverse-geocoded
			// one.
			onActivityResultFlag = true;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, lon),17));
		} else if (requestCode == 201 && resultCode == 1) {
			String lonResult = data.getStringExtra("cityLon");
			String latResult = data.getStringExtra("cityLat");

			endlon = Double.parseDouble(lonResult);
			endlat = Double.parseDouble(latResult);
			termini.setText(data.getStringExtra("nameResult"));

			terminiAddress = data.getStringExtra("nameResult");
			TLog.e("terminiAddress		"+terminiAddress);
			terminiCityCode = data.getStringExtra("cityCode") + "00";
			terminiCityName = data.getStringExtra("cityName");

			// The route is planned from the current pickup to the new destination. check makes
			// onResume open the detail panel.
			if (call.getVisibility() == View.GONE) {
				call.setVisibility(View.VISIBLE);
				expand.setVisibility(View.VISIBLE);
			}

			check = 1;
			onActivityResultFlag = true;
			initNavi(new LatLonPoint(startLat, lon), new LatLonPoint(endlat, endlon));
		} else if (requestCode == 3 && resultCode == 1) {
		} else if (requestCode == 4 && resultCode == 2) {
			otherName = data.getStringExtra("name");
			otherPhone = data.getStringExtra("number");

			// Empty name and phone switch back to riding oneself, and the button text returns to
			// its default.
			if (TextUtils.isEmpty(otherName) && TextUtils.isEmpty(otherPhone)) {
				isOther = "0";
				somebody.setText("换乘车人");
			} else {
				isOther = "1";
				somebody.setText(otherName + " " + otherPhone);
			}
		}else if (requestCode == 5 && resultCode == 4) {
			// The message is stored with its 捎话: prefix, and the same text is sent as the order
			// comment.
			if (TextUtils.isEmpty(data.getStringExtra("comment"))) {
				leaveword.setText("捎话");
			}else {
				comment = "捎话:" + data.getStringExtra("comment");
				leaveword.setText(comment);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing all handler messages ends the 15-second car refresh and any pending location
		// retry.
		handler.removeCallbacksAndMessages(null);
		if (myReceiver != null) {
			mActivity.unregisterReceiver(myReceiver);
		}
		mMapView.onDestroy();
		mListener = null;
		if (null != mLocationClient) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = mActivity.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// The city, street and coordinates are saved only after a fix has set currentCity.
		if (currentCity != null && !currentCity.equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("currentCity", currentCity);
			editor.putString("street", street);
			TLog.e("street	"+street);
			editor.putString("lat2", lat2 + "");
			editor.putString("lon2", lon2 + "");
			editor.commit();
		}
		
		call.setEnabled(true);
		
		mMapView.onResume();
		
		// Reopens the detail panel after returning from the destination picker, if it is still
		// closed.
		if (check == 1 && detailInfo.getVisibility() == View.GONE) {
			animateOpen(detailInfo);
			animationIvOpen();
		}
		
		// Loads cars around the pickup; before any fix this asks for 0,0.
		getCarPoint(startLat+"", lon+"");
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onSmsReceive(String code) {
		// The received code goes into LoginPopup's static field, so it is only filled while that
		// popup exists.
		Toast.makeText(mActivity, "验证码为：" + code, Toast.LENGTH_SHORT).show();
		LoginPopup.verifyNumber.setText(code);
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocodes within 100 metres of the point; the result arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100.0f, GeocodeSearch.AMAP);// 根据经纬度查地址
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	private void getPointer(String address, String city) {
		GeocodeQuery query = new GeocodeQuery(address,city);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	@Override
	/** 逆地理编码 */
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is the success code this callback checks. The formatted address loses its province,
		// city, district and township names, so "P C D T rest" becomes "rest", which becomes the
		// start address.
		if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			// 去掉省市区、乡镇后的地址
			startAddress = result.getRegeocodeAddress().getFormatAddress();
			String province = result.getRegeocodeAddress().getProvince();
			String city = result.getRegeocodeAddress().getCity();
			String disrict = result.getRegeocodeAddress().getDistrict();
			String township = result.getRegeocodeAddress().getTownship();
			
			if (startAddress.contains(province)) {
				startAddress = startAddress.replace(province, "");
			}
			if (startAddress.contains(city)) {
				startAddress = startAddress.replace(city, "");
			}
			if (startAddress.contains(disrict)) {
				startAddress = startAddress.replace(disrict, "");
			}
			if (startAddress.contains(township)) {
				startAddress = startAddress.replace(township, "");
			}

			// addressDetail is set only once, from the first address found.
			if (TextUtils.isEmpty(addressDetail)) {
				addressDetail = startAddress;
			}
			
			start.setText(startAddress);
			
			// The pickup moves to the point that was queried, so the coordinates match the
			// displayed address.
			lon = result.getRegeocodeQuery().getPoint().getLongitude();
			startLat = result.getRegeocodeQuery().getPoint().getLatitude();
		}
	}

	@Override
	/**
	 * 地理编码
	 */
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		result.getGeocodeAddressList().get(ISCITY).getLatLonPoint();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this when the location layer is turned on. lat2 and lon2 are still 0
		// before the first fix, so this first move points at 0,0 until a fix corrects it.
		mListener = listener;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2),17));
	}

	@Override
	public void deactivate() {
		// Turning the location layer off also stops and destroys the location client for good.
		mListener = null;
		if (null != mLocationClient) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		// While a zoom is in progress, the centre is pinned to the last settled target, so the
		// pickup under the pin stays the same.
		if (beforeZoom != cameraPosition.zoom && !is_first) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(beforeLatLng));
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The first settle only records the starting zoom and target.
		if (is_first) {
			beforeZoom = cameraPosition.zoom;
			beforeLatLng = cameraPosition.target;
			is_first = false;
		}
		
		// A settle with a changed zoom only records the zoom. A settle at the same zoom is a pan:
		// the pin jumps, cars reload around the new centre and the target is recorded.
		if (beforeZoom != cameraPosition.zoom) {
			beforeZoom = cameraPosition.zoom;
		} else {
			// 改变地图中心点时
			startJumpAnimation();
			// 获取地图中心点附近车辆
			getCarPoint(cameraPosition.target.latitude+"", cameraPosition.target.longitude+"");
			beforeLatLng = cameraPosition.target;
		}
		
		// Reverse geocoding is skipped for exactly one settle after an address pick; the flag is
		// cleared on every settle.
		if (!onActivityResultFlag) {
			getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
		}
		onActivityResultFlag = false;
		
		// With a destination set, every settle plans the route again from the new centre.
		if (cameraPosition.target != null && !TextUtils.isEmpty(termini.getText())) {
			initNavi(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude),
					new LatLonPoint(endlat, endlon));
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	private float mDensity;
	private int mHiddenViewMeasuredHeight;

	private void animateOpen(View v) {
		v.setVisibility(View.VISIBLE);
		mDensity = getResources().getDisplayMetrics().density;
		if (v.getId() == R.id.callcar_main_detailInfo) {
			// The open height is 140 dp converted to pixels and rounded: at density 3, 420.5
			// becomes 420 px.
			mHiddenViewMeasuredHeight = (int) (mDensity * 140 + 0.5);
			ValueAnimator animator = createDropAnimator(v, 0,
					mHiddenViewMeasuredHeight);
			animator.start();
		}
	}

	private void animateClose(final View view) {
		// Shrinks from the current height to 0, then sets the view to GONE so that the expand
		// toggle and onMapClick see it as closed.
		int finalHeight = view.getHeight();
		ValueAnimator animator = createDropAnimator(view, finalHeight, 0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		animator.start();
	}

	/**
	 * 缓动动画
	 */
	private ValueAnimator createDropAnimator(final View v, int start, int end) {
		// Writes each animated value into the view's layout height; no duration is set, so
		// ValueAnimator's default of 300 ms applies.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				int value = (Integer) arg0.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				layoutParams.height = value;
				v.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	private void animationIvOpen() {
		// Turns the arrow 180 degrees about its centre and keeps it there; animationIvClose turns
		// it back.
		RotateAnimation anim = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f); // 顺时针旋转
		anim.setFillAfter(true); // 保持旋转后效果
		anim.setDuration(300);
		expand.startAnimation(anim);
	}

	private void animationIvClose() {
		RotateAnimation anim = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f); // 逆时针旋转
		anim.setFillAfter(true); // 保持旋转后效果
		anim.setDuration(300);
		expand.startAnimation(anim);
	}

	@Override
	public void onMapClick(LatLng latlng) {
		if (detailInfo.getVisibility() == View.VISIBLE) {
			animateClose(detailInfo);
			animationIvClose();
		}
	}
	
	private void initRoadData(List<LatLng> latLngList){
		// Draws a car's track as a polyline with colour 0, which is fully transparent, so only the
		// car icon is visible. A flat, centred car marker is placed on the first point and turned
		// toward the second, then moveLooper moves it along the track.
		if (latLngList.size() == 0) {
			return;
		}
		PolylineOptions polylineOptions = new PolylineOptions();
		for (int i = 0; i < latLngList.size(); i++) {
			polylineOptions.add(latLngList.get(i));
		}
		polylineOptions.width(5).color(0);
		Polyline polyline = aMap.addPolyline(polylineOptions);// 添加折线选项到地图

		markerOptions = new MarkerOptions();
		markerOptions.setFlat(true);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_yellow));
		markerOptions.position(polylineOptions.getPoints().get(0));
		Marker mMoveMarker = aMap.addMarker(this.markerOptions);
		// The marker is tracked so that the next getCarPoint removes it.
		markerList.add(mMoveMarker);

		mMoveMarker.setRotateAngle((float) getAngle(0, polyline));

		moveLooper(mMoveMarker, polyline);
	}

	/**
	 * 根据两点算取图标转的角度
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
		// Gives the marker rotation in degrees from two points. The same longitude gives 0
		// (heading north) or 180 (heading south). Otherwise the result is atan(slope) in degrees,
		// plus 180 when the latitude change and the slope have opposite signs, minus 90. Going
		// north-east (slope 1, latitude rising) gives 45 - 90 = -45. Going south-west (slope 1,
		// latitude falling) gives 45 + 180 - 90 = 135.
		double slope = getSlope(fromPoint, toPoint);
		if (slope == Double.MAX_VALUE) {
			if (toPoint.latitude > fromPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		double deltAngle = 0;
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		double radio = Math.atan(slope);
		double n = 180 * (radio / Math.PI) + deltAngle - 90;
		return n;
	}

	/**
	 * 根据点和斜率算取截距
	 */
	private double getInterception(double slope, LatLng point) {

		// Intercept b of the line latitude = slope * longitude + b through the point; moveLooper
		// uses it to solve longitude for each latitude step.
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	private double getAngle(int startIndex, Polyline mTrueRoad) {
		// Needs a following point; an index with no next point throws.
		if (startIndex + 1 >= mTrueRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mTrueRoad.getPoints().get(startIndex);
		LatLng endPoint = mTrueRoad.getPoints().get(startIndex + 1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据两点算斜率
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
		return slope;

	}

	private double getSlope(int startIndex, Polyline mTrueRoad) {

		if (startIndex + 1 >= mTrueRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mTrueRoad.getPoints().get(startIndex);
		LatLng endPoint = mTrueRoad.getPoints().get(startIndex + 1);
		return getSlope(startPoint, endPoint);
	}

	/**
	 * Latitude change per step, so that each step moves about DISTANCE along the segment: DISTANCE
	 * * |slope| / sqrt(1 + slope^2). For slope 1 that is 0.00001 / 1.414, about 0.00000707. A
	 * vertical segment steps the full DISTANCE.
	 */
	private double getXMoveDistance(double slope) {
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {

		// A background thread walks each segment in steps of about DISTANCE, sleeping 100 ms per
		// step. A segment 0.001 degrees long therefore takes about 100 steps, or 10 seconds. Flat
		// segments step longitude; all others step latitude and solve longitude from the line.
		new Thread() {

			public void run() {

				for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {

					LatLng startPoint = mVirtureRoad.getPoints().get(i);
					LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
					mMoveMarker.setPosition(startPoint);
					mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));

					final double slope = getSlope(startPoint, endPoint);
					// Equal latitudes: only longitude changes, stepped by DISTANCE.
					if (slope == 0) {
						boolean isLeft = startPoint.longitude > endPoint.longitude;
						// The loop runs while k is still on the starting side of the end
						// longitude, stepping toward it in the direction set by isLeft.
						for (double k = startPoint.longitude; (k > endPoint.longitude) == isLeft; k = isLeft ? k - DISTANCE : k + DISTANCE) {
							mMoveMarker.setPosition(new LatLng(startPoint.latitude, k));
							try {
								Thread.sleep(TIME_INTERVAL);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						continue;
					}
					// 是否沿纬度减小方向移动
					boolean isReverse = (startPoint.latitude > endPoint.latitude);

					// Going south, the positive step is subtracted; going north, the negated step
					// is subtracted, so latitude rises. Either way the loop stops once j passes
					// the end latitude.
					double intercept = getInterception(slope, startPoint);

					double xMoveDistance = isReverse ? getXMoveDistance(slope) : getXMoveDistance(slope) * -1;

					for (double j = startPoint.latitude; (j > endPoint.latitude) == isReverse; j = j - xMoveDistance) {
						LatLng latLng = null;
						// Vertical segments keep the starting longitude, since the line formula
						// cannot solve longitude for them.
						if (slope != Double.MAX_VALUE) {
							latLng = new LatLng(j,(j - intercept) / slope);
						} else {
							latLng = new LatLng(j, startPoint.longitude);
						}
						mMoveMarker.setPosition(latLng);
						try {
							Thread.sleep(TIME_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

				}

			}

		}.start();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only the first path is used. Its distance, rounded half-up to two decimal places
		// (1234.567 becomes 1234.57), becomes preMile, and its duration becomes preTime, both in
		// the units DrivePath reports.
		if (rCode == 1000) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				final DrivePath drivePath = result.getPaths().get(0);

				float f = drivePath.getDistance();
				BigDecimal b = new BigDecimal(f);
				preMile = "" + b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				
				long preTimeLong = drivePath.getDuration();
				
				preTime = preTimeLong + "";

				Log.e("地图返回的预估车费", " ,,  " + result.getTaxiCost());
			}
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	@Override
	public void onMapLoaded() {
		// Runs the same set-up as the loaded listener registered in initMap.
		init();
	}

	/**
	 * 连接socket
	 */
	private void init() {
		// Each call posts another message 1, and each such message posts itself again, so each
		// call adds one more 15-second refresh cycle.
		handler.sendEmptyMessageDelayed(1, 1000*15);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loginMobile", phoneNumber);
		params.put("appKey", "android");
		params.put("messageFormat", "json");
		params.put("userType", "2");
		params.put("tokenId", tokenId);
		params.put("icu", "0");
		params.put("version", "1.0");
		//签名
		String sign = ApiUtils.sign(params, "YOUR_APP_SECRET");
		// The JSON is built by hand from the same values that were signed, with the signature
		// added; it is only sent through PushManager as message 256 when a phone number is known.
		String params1 = " {" +"\"loginMobile\":\"" + phoneNumber + "\","
				+"\"appKey\":\"android\","
				+"\"messageFormat\":\"json\","
				+"\"userType\":\"2\","
				+"\"sign\":\"" + sign + "\","
				+"\"tokenId\":\"" + tokenId + "\","
				+"\"icu\":\"0\","
				+"\"version\":\"" + 1.0 + "\""
				+"}";
		
		if (phoneNumber != null && !phoneNumber.equals("")) {
			Log.e("socket连接一 ", "var=  "+params1);
			manager.sendMsg(256, 0, params1);
		}
	}

	void localPointAnima() {
		// Two 400 ms moves: up by 20% of the view's own height, and back down. Both keep their end
		// position; the fragment is their listener, and its callbacks do nothing.
		ani_1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.2f);
		ani_2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF,
				-0.2f, Animation.RELATIVE_TO_SELF, 0);
		ani_1.setInterpolator(new AccelerateDecelerateInterpolator());
		ani_1.setDuration(400);
		ani_1.setFillEnabled(true);
		ani_1.setFillAfter(true);
		ani_1.setAnimationListener(this);

		ani_2.setInterpolator(new AccelerateDecelerateInterpolator());
		ani_2.setDuration(400);
		ani_2.setFillEnabled(true);
		ani_2.setFillAfter(true);
		ani_2.setAnimationListener(this);
	}

	/**
	 * After login the stored passId, token and phone are read again, so the next call press uses
	 * them.
	 */
	@Override
	public void loginSeccess() {
		//更新passId的信息
		GetPassInfoTask();
	}

	public void httpTool(String orderId){
		if (sp == null) {
			sp = mActivity.getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		// The log text joins app version, order id, stored nickname and the phone's system
		// version, model and maker; only a failed upload is reported to the user.
		String content = Util.getVersion(mActivity)+"  ;orderId="+orderId+" ;昵称: "+sp.getString("name", "")+"" +
				"  ;手机系统版本号:" +Util.getSystemVersion()+"  ;手机型号:"+Util.getSystemModel()+"  ;手机厂商:"+Util.getDeviceBrand();
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "exception.appExceptionLog");
		params.put("loginMobile", sp.getString("phoneNumber", ""));
		params.put("excTitle", "安卓乘客端下单日志记录");
		params.put("excContent", content);
		params.addSecret();
		
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg) {
			}

			@Override
			public void onFailure(Throwable arg) {
				ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
			}

		});
	}

	@SuppressWarnings("unused")
	private void addMarkerInScreenCenter(LatLng locationLatLng) {
		// The pin is placed at the camera target's screen point, and setPositionByPixels keeps it
		// fixed on screen while the map moves. Its bottom-centre anchor puts the tip on the map
		// centre.
		currentlatLng = aMap.getCameraPosition().target;
		Point screenPosition = aMap.getProjection().toScreenLocation(currentlatLng);
		locationMarker = aMap.addMarker(new MarkerOptions()
	    .anchor(0.5f, 1)  
	    .icon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi)));
		//设置Marker在屏幕上,不跟随地图移动  
		locationMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
		// The z-index keeps the pin drawn above other markers that have a lower z-index.
		locationMarker.setZIndex(1); 
	}

	/**
	 * 屏幕中心marker 跳动
	 */
	public void startJumpAnimation() {

		// Jumps the centre pin toward a point 50 dp above it. The interpolator makes the motion
		// rise and fall, so the pin returns to where it started.
		if (locationMarker != null) {
			//根据屏幕距离计算需要移动的目标点
			final LatLng latLng = locationMarker.getPosition();
			Point point = aMap.getProjection().toScreenLocation(latLng);
			point.y -= Util.dip2px(getActivity(), 50);
			LatLng target = aMap.getProjection().fromScreenLocation(point);
			//使用TranslateAnimation,填写一个需要移动的目标点
			com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(target);
			animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// 模拟重加速度的interpolator
					if(input <= 0.5) {
						// The curve gives 0 at input 0, 0.5 at input 0.5 and 0.5 - sqrt(0.5 * 0.5)
						// = 0 at input 1, so the pin rises half the 50 dp, about 25 dp, and drops
						// back.
						return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
					} else {
						return (float) (0.5f - Math.sqrt((input - 0.5f)*(1.5f - input)));
					}
				}
			});
			//整个移动所需要的时间
			animation.setDuration(400);
			//设置动画
			locationMarker.setAnimation(animation);
			//开始动画
			locationMarker.startAnimation();

		}

	}

}
