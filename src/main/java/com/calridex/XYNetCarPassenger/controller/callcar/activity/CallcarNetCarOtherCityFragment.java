/*
 * Shows an AMap map centred on the city stored as "choiceCity", where the passenger picks a start
 * and a destination, chooses to ride now or book a slot within three days, and is then sent to the
 * car-selection screen. When the view is created, an input-tips lookup for the city finds a point
 * in it; that point sets lat2/lon2 and the city, province and district codes, and the advertising
 * request waits on those codes. Each camera stop bounces the centre pin and reverse-geocodes the
 * map centre into the start field. Nearby cars are drawn as markers that slide along transparent
 * polylines, each moved by its own thread. The handler, the flags check, onActivityResultFlag and
 * isEndAddressReturn, and the lists of markers, lines and threads are state shared between these
 * callbacks.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.bumptech.glide.Glide;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AdvertisingListBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.SMSReceiver;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图主页面
 */

public class CallcarNetCarOtherCityFragment extends Fragment implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
		AdapterView.OnItemClickListener, SMSReceiver.ISMSListener, AMap.OnMapLoadedListener, Animation.AnimationListener,
		LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback, Inputtips.InputtipsListener {

	/**
	 * Sent unchanged as the carNat parameter of the car-position request; nothing in this fragment
	 * reassigns it.
	 */
	private String carNat = "0";
	/**
	 * Created with no Looper, so it posts to the thread that builds the fragment. Message 1
	 * reloads cars and schedules itself again, which keeps a 15-second loop going until
	 * onDestroyView clears the queue. Message 2 waits for the city point. Message 3 shows the
	 * location hint.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Uses the last start coordinates, not the camera centre. Both are 0 until a start
				// is geocoded or picked, so the first requests send "0.0".
				getCarPoint(startLat + "", startLon + "");
				handler.sendEmptyMessageDelayed(1, 15 * 1000);
			} else if (msg.what == 2) {
				// lat2 stays 0.0 until onGetInputtips stores the city point, so this re-posts
				// itself every 500 ms, with no limit, until that happens.
				if (lat2!= 0.0){
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
				}else {
					handler.sendEmptyMessageDelayed(2, 500);
				}
			} else if (msg.what == 3){
				Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private TextView mLocationTv;
	private TextView start, termini, time, callcar_main_nowtime, callcar_main_pretime;
	private ImageView localPoint;
	private RelativeLayout choiceTime;
	private MapView mMapView;
	private AMap aMap;
	private MarkerOptions markerOptions;
	public Marker marker;
	private Marker startMarker, endMarker;
	/**
	 * markerList, polylineList and moveThreads each gain one entry per animated car, in
	 * initRoadData and moveLooper. getCarPoint empties all three together before each new request.
	 */
	public List<Marker> markerList = new ArrayList<Marker>();
	private List<Polyline> polylineList = new ArrayList<Polyline>();
	private List<Thread> moveThreads = new ArrayList<Thread>();
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private GeocodeSearch geocoderSearch;
	private InputtipsQuery inputquery;
	private Activity mActivity;
	private View pView;
	private PopupWindow popupWindow;
	private WheelView wva, wva1, wva2;
	private TextView wheel_ok, wheel_cancel;

	/**
	 * Not final, and initPopup overwrites its three entries with date labels, so every instance of
	 * this fragment shares the last labels written.
	 */
	public static String[] DAY = {"今天", "明天", "后天"};
	public static final String HOUR[] = {"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点",
		"12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
	/**
	 * Ten-minute steps. getTimeInfo later strips the trailing unit character from the chosen hour
	 * and minute items.
	 */
	public static final String MINUTES[] = {"00分", "10分", "20分", "30分", "40分", "50分"};

	/**
	 * Clock snapshot taken when the day wheel changes, used to trim past slots from today's hour
	 * and minute wheels.
	 */
	private int hourOfDay, minuteOfHour;
	/**
	 * Current wheel choices. hour and minutes start as "" and stay "" or "-" until the user
	 * scrolls those wheels, and the OK button refuses such values.
	 */
	private String day = "", hour = "", minutes = "";

	/**
	 * lat2/lon2 hold the city point from the input-tips lookup; 0.0 in lat2 means it has not
	 * arrived yet. startLat/startLon hold the start point.
	 */
	private double startLat = 0, startLon = 0, lat2, lon2;

	private SharedPreferences sp;
	private String street, currentCity;
	private String cityCode = "", currentCityCode = "";
	private String startCityCode = "";
	/**
	 * Set when a start address comes back from the picker, so that the camera move it causes does
	 * not reverse-geocode over the picked name. The next onCameraChangeFinish clears it.
	 */
	private boolean onActivityResultFlag = false;
	/**
	 * Set when a destination comes back; the next onCameraChangeFinish sees it, clears it and
	 * returns at once.
	 */
	private boolean isEndAddressReturn = false;
	private LinearLayout main_smartcall_layout, linearLayout;
	private String terminiString, startString;

	private String mChoiceDate;
	private String mNextWeek, mAfterWeek;
	private SafeCenterPopup mSafeCenterPopup;

	private String phoneNumber = "";
	private String orderTime = "";
	private MyBoroadCastReceiver myReceiver;
	private ArrayList<LatLng> xyList;
	private List<List<LatLng>> latLngList;
	private PushManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be assigned before any findViewById call below; initView also reads views through
		// it.
		rootView = inflater.inflate(R.layout.callcar_fragment_netcar_guanggao, container, false);
		/* 获得activity */
		mActivity = getActivity();
		// Reset on each view creation, so the car refresh does not reuse a start from an earlier
		// view.
		startLat = 0;
		startLon = 0;
		/* 地图 */
		mMapView = (MapView) rootView.findViewById(R.id.callcar_main_map);
		// MapView needs the fragment lifecycle forwarded to it: onCreate here, and onResume,
		// onPause, onSaveInstanceState and onDestroy in the matching callbacks below.
		mMapView.onCreate(savedInstanceState);
		if (sp == null){
			sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		// Searches for the city's government office, limited to that city, to get one point inside
		// it. onGetInputtips receives the answer asynchronously and fills lat2/lon2 and the city
		// codes.
		inputquery = new InputtipsQuery(sp.getString("choiceCity", "") + "人民政府", sp.getString("choiceCity", ""));
		inputquery.setCityLimit(true);
		Inputtips inputtips = new Inputtips(mActivity, inputquery);
		inputtips.setInputtipsListener(this);
		inputtips.requestInputtipsAsyn();
		/* 初始化 */
		initView(rootView);
		// 初始化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("time_out");
		if (myReceiver == null){
			myReceiver = new MyBoroadCastReceiver();
		}
		// Registered on the activity and removed in onDestroyView, so registration and removal
		// come in pairs per view.
		mActivity.registerReceiver(myReceiver, filter);

		// initView must run before initListener and initPopup, because both use the views it looks
		// up. getAdvertisingList runs before cityCode is known and keeps retrying until
		// onGetInputtips sets it.
		initListener();
		initPopup();
		initMap();
		GetPassInfoTask();
		localPointAnima();
		checkLocationPermission();
		getAdvertisingList();
		// init() needs this push manager once the map has loaded.
		manager=PushManager.getInstance();
		return rootView;
	}

 	private void initView(View view) {
		// 智能用车
 		main_smartcall_layout = view.findViewById(R.id.main_smartcall_layout);
		main_smartcall_layout.setOnClickListener(this);
		// 回到定位中心的提示信息
		mLocationTv = (TextView) view.findViewById(R.id.main_location);
		mLocationTv.setOnClickListener(this);

		linearLayout=(LinearLayout) view.findViewById(R.id.callcar_main_info);
		choiceTime = (RelativeLayout) view.findViewById(R.id.callcar_choice_time);
		choiceTime.setVisibility(View.GONE);

		callcar_main_nowtime = (TextView) view.findViewById(R.id.callcar_main_nowtime);
		callcar_main_pretime = (TextView) view.findViewById(R.id.callcar_main_pretime);
		start = (TextView) view.findViewById(R.id.callcar_main_start);
		termini = (TextView) view.findViewById(R.id.callcar_main_termini);
		time = (TextView) view.findViewById(R.id.callcar_main_time);
		localPoint = view.findViewById(R.id.callcar_main_localpoint);

		// Inflated with no parent; the PopupWindow built in initPopup becomes its host.
		pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
		wva = (WheelView) pView.findViewById(R.id.main_wv);
		wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
		wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
		wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
		wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
	}

	private void initListener() {
		callcar_main_nowtime.setOnClickListener(this);
		callcar_main_pretime.setOnClickListener(this);
		choiceTime.setOnClickListener(this);
		start.setOnClickListener(this);
		termini.setOnClickListener(this);
		start.addTextChangedListener(textWatcher);
		termini.addTextChangedListener(textWatcher);

		wheel_cancel.setOnClickListener(this);
		wheel_ok.setOnClickListener(this);
	}

	/**
	 * Loads the token and phone number only when a passId is stored; otherwise the previous values
	 * stay (null token, "" phone at first). Called again from loginSeccess.
	 */
	private void GetPassInfoTask() {
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(sharedPreferences.getString("passId", ""))) {
			tokenId = sharedPreferences.getString("tocken", "");
			phoneNumber = sharedPreferences.getString("phoneNumber", "");
		}
	}

	@Override
	public void onGetInputtips(List<Tip> tips, int code) {
		// 1000 is the success code that AMap search callbacks report.
		if (code == 1000) {
			if (tips.size() > 0) {
				// A first tip with neither POI id nor point is dropped, and the next tip is used.
				// If no tip is left, or it has no point, nothing is done.
				if (tips.get(0).getPoiID().isEmpty() && tips.get(0).getPoint() == null){
					tips.remove(tips.get(0));
				}
				if (tips.isEmpty() || tips.get(0).getPoint() == null) {
					return;
				}

				String cityName = tips.get(0).getDistrict();
				// Drops everything up to and including "省". When there is no "省", indexOf returns
				// -1, so substring(0) keeps the whole district. For example, "江苏省南京市玄武区" gives
				// "南京市玄武区 - ".
				String cityArea = cityName.substring(cityName.indexOf("省") + 1) + " - ";
				HashMap map = new HashMap();
				map.put("name", tips.get(0).getName());
				map.put("district", cityName);
				map.put("address", tips.get(0).getAddress());
				double cityLon = tips.get(0).getPoint().getLongitude();
				double cityLat = tips.get(0).getPoint().getLatitude();
				map.put("cityLon", cityLon + "");
				map.put("cityLat", cityLat + "");
				map.put("cityArea", cityArea + tips.get(0).getAddress());
				// The first four digits of a six-digit adcode identify the city, e.g. "320102"
				// gives "3201" here and "320100" in cityCode below.
				map.put("cityCode", tips.get(0).getAdcode().substring(0, 4) + "");
				map.put("areaCode", tips.get(0).getAdcode() + "");
				// Takes the text after "省" up to and including "市"; for "江苏省南京市玄武区" the indexes
				// are 2 and 5, giving substring(3, 6) = "南京市". Without "市", Math.max makes the end
				// equal to the start, giving "".
				map.put("cityName", cityName.substring(cityName.indexOf("省") + 1, Math.max(cityName.indexOf("省") + 1, cityName.indexOf("市") + 1)) + "");

				// A non-empty cityCode is what lets the retrying getAdvertisingList send its
				// request.
				cityCode = tips.get(0).getAdcode().substring(0, 4) + "00";
				currentCity = sp.getString("choiceCity", "");
				provinceCode = tips.get(0).getAdcode().substring(0, 2);
				// With no "省", indexOf gives -1 and the +1 makes this substring(0, 0), which is
				// "".
				provinceName = cityName.substring(0, cityName.indexOf("省") + 1);
				districtCode =  tips.get(0).getAdcode() + "";
				districtName = cityArea + tips.get(0).getAddress();

				// The default start city code, used until a start address is picked in
				// onActivityResult.
				startCityCode = tips.get(0).getAdcode().substring(0, 4) + "00";

				lat2 = cityLat;
				lon2 = cityLon;
				// Zoom 12 shows the whole city. This move also ends in onCameraChangeFinish, which
				// reverse-geocodes the new centre into the start field.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 12));

			}
		}
	}

	private void getAdvertisingList() {
		// Retries every 5 seconds through a new Handler, until onGetInputtips sets cityCode. The
		// shared handler's removeCallbacksAndMessages in onDestroyView does not reach these posts.
		if (cityCode == null || cityCode.equals("")){
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getAdvertisingList();
				}
			}, 5000);
		}else {
			HttpRequestParams httpRequestParams = new HttpRequestParams();
			httpRequestParams.put("method", "adv.getAdvertisingList");
			httpRequestParams.put("cityCode", cityCode);
			httpRequestParams.put("advSys", "4");
			httpRequestParams.addSecret();

			HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String responseBody) {
					Log.e("aaaaaa", responseBody);
					// A fragment that has left its screen has no context to show the banner in.
					if (getActivity() == null) {
						return;
					}
					AdvertisingListBean advertisingListBean= new Gson().fromJson(responseBody, AdvertisingListBean.class);

					// Only a "0000" code with a non-empty object list draws banners. Only entries
					// whose flag is "0" become images, and each is appended after the views
					// already in linearLayout.
					if (advertisingListBean.getCode().equals("0000")){
						if (advertisingListBean.getResponse() != null && advertisingListBean.getResponse().getObj() != null && advertisingListBean.getResponse().getObj().size() > 0) {
							for (int i =0 ; i < advertisingListBean.getResponse().getObj().size(); i++) {
								if (advertisingListBean.getResponse().getObj().get(i).getFlag().equalsIgnoreCase("0")) {
									ImageView img = new ImageView(getContext());
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.setMargins(0, 10, 0, 10);
									img.setAdjustViewBounds(true);
									img.setLayoutParams(lp);

									Glide.with(getActivity()).asBitmap().load(advertisingListBean.getResponse().getObj().get(i).getUrl()).into(img);

									// A one-element array lets the anonymous click listener
									// capture this entry's link as a final local.
									final String[] url = {advertisingListBean.getResponse().getObj().get(i).getAdurl()};
									img.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(getActivity(), WebViewActivity.class);
											intent.putExtra("type", "广告");
											intent.putExtra("loadUrl", url[0]);
											startActivity(intent);
										}
									});
									linearLayout.addView(img);
								}
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}

	private int isFirst = 0;

	/**
	 * Removes the previous cars, lines and move threads before asking for random car tracks around
	 * the given point. latLngList is replaced before the request, so the response fills the newest
	 * list.
	 */
	private void getCarPoint(String latitude, String lontitude) {
		latLngList = new ArrayList<>();

		 for(int i = 0 ; i< markerList.size(); i++){
			markerList.get(i).remove();
		}
		markerList.clear();
		for (int i = 0; i < polylineList.size(); i++) {
			polylineList.get(i).remove();
		}
		polylineList.clear();
		for (int i = 0; i < moveThreads.size(); i++) {
			// Interrupting a thread that is sleeping makes its InterruptedException handler
			// return, which ends that car's animation.
			moveThreads.get(i).interrupt();
		}
		moveThreads.clear();

		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("method", "common.getRandomCarXy");
		httpRequestParams.put("lat", latitude);
		httpRequestParams.put("lng", lontitude);
		httpRequestParams.put("carNat", carNat);
		httpRequestParams.put("tokenId", tokenId);
		httpRequestParams.addSecret();

		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				//JSON格式转换
				if (responseBody != null){
					String mResult = responseBody;

					try {
						JSONObject jsonObject=new JSONObject(mResult);
						JSONObject json=jsonObject.getJSONObject("response");
						// carNum 0 means no cars: nothing is drawn, and the old cars were already
						// removed above.
						if (json.getInt("carNum") != 0){
							JSONArray posList = json.getJSONArray("posList");
							for (int i = 0; i < posList.length(); i++) {
								JSONObject json1 = posList.getJSONObject(i);
								// Each position entry names its own point array: the key is the
								// value of that entry's "icu" field.
								JSONArray dtl = json1.getJSONArray(json1.getString("icu"));

								xyList = new ArrayList<>();
								for (int j = 0; j < dtl.length(); j++) {
									JSONObject json2 = dtl.getJSONObject(j);
									xyList.add(new LatLng(Double.parseDouble(json2.getString("lat")),
											Double.parseDouble(json2.getString("long"))));
								}

								// A track needs at least two points, because getAngle(0, …) in
								// initRoadData throws when there is no second point.
								if (xyList.size() > 1){
									latLngList.add(xyList);
								}

							}

							for (int i =0 ; i< latLngList.size(); i++){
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

	private void initMap() {
		mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
		geocoderSearch = new GeocodeSearch(mActivity);
		geocoderSearch.setOnGeocodeSearchListener(this);

		// setLocationSource must come before setMyLocationEnabled(true), because enabling the
		// layer is what calls activate() on this source.
		aMap = mMapView.getMap();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapLoadedListener(this);

		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否显示默认的定位按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setZoomPosition(1);
		aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是flase
		aMap.setMyLocationType(2);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
	}

	private void setMapOption() {
		// Continuous high-accuracy fixes every 2000 ms, with addresses and cached fixes allowed.
		AMapLocationClientOption mapOption = new AMapLocationClientOption();
		mapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mapOption.setOnceLocation(false);
		mapOption.setInterval(2000);
		mapOption.setNeedAddress(true);
		mapOption.setWifiActiveScan(false);
		mapOption.setLocationCacheEnable(true);
		mLocationClient.setLocationOption(mapOption);
		mLocationClient.startLocation();
	}

	/**
	 * Builds the three day labels from getChoiceDate. The first entry is "MM月dd日" followed by
	 * "今天"; the other two are "MM月dd日" followed by the weekday text. Until a day is chosen, the
	 * hour and minute wheels hold a single "-".
	 */
	private void initPopup() {
		Calendar c = Calendar.getInstance();
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minuteOfHour = c.get(Calendar.MINUTE);

		day = "今天";
		hour = "";
		minutes = "";

		dayList.clear();
		DAY[0] = getChoiceDate("今天") + "今天";
		DAY[1] = getChoiceDate("明天");
		DAY[2] = getChoiceDate("后天");
		List a = Arrays.asList(DAY);
 		dayList = new ArrayList<>(a);

		hourList.clear();

		minutesList.clear();

		hourList.add("-");
		minutesList.add("-");

		wva1.setItems(hourList);
		wva2.setItems(minutesList);

		wva.setItems(dayList);
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				day = item;

				final Calendar c = Calendar.getInstance();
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
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							hour = item;
						}
					});

					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							minutes = item;
						}
					});

				} else if (day.contains("今天")) {
					hourOfDay = c.get(Calendar.HOUR_OF_DAY);
					minuteOfHour = c.get(Calendar.MINUTE);
					hourList.clear();

					List a1 = Arrays.asList(HOUR);
					hourList = new ArrayList<>(a1);

					// Removes the hours already past; at 14:xx the wheel starts at "14点".
					for (int i = 0; i < hourOfDay; i++) {
						hourList.remove(0);
					}

					minutesList.clear();
					List a2 = Arrays.asList(MINUTES);
					minutesList = new ArrayList<>(a2);

					// Skips three more ten-minute slots than have passed, so the earliest slot is
					// 20 to 30 minutes ahead. At 14:25, margin is 5, so only "50分" is left for
					// 14点. At 14:35, margin is 6, so 14点 is dropped and all minutes of 15点 stay.
					// At 14:55, margin is 8, so 15点 starts at "20分". From 23:30 on, the hour list
					// ends up empty.
					int margin = (minuteOfHour / 10) + 3;
					if (margin < 6){
						for (int i = 0; i < margin; i++) {
							minutesList.remove(0);
						}
					}else {
						hourList.remove(0);
						for (int i = 0; i < margin - 6; i++) {
							minutesList.remove(0);
						}
					}

					wva1.setItems(hourList);
					wva2.setItems(minutesList);

					wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							hour = item;

							int index = selectedIndex;
							// A later hour gets all six minute slots; only the earliest hour
							// (index 0) gets the trimmed list again.
							if (!(index == 0)) {

								minutesList.clear();
								List a1 = Arrays.asList(MINUTES);
								minutesList = new ArrayList<>(a1);
								wva2.setItems(minutesList);

							} else {
								minutesList.clear();
								List a1 = Arrays.asList(MINUTES);
								minutesList = new ArrayList<>(a1);

								int margin = (minuteOfHour / 10) + 3;
								if (margin < 6){
									for (int i = 0; i < margin; i++) {
										minutesList.remove(0);
									}
								}else {
									if (hourList.size() > 0){
										hourList.remove(0);
									}

									for (int i = 0; i < margin - 6; i++) {
										minutesList.remove(0);
									}
								}
								wva2.setItems(minutesList);
							}
						}
					});

					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							minutes = item;
						}
					});

				} else {
					hourList.clear();

					List a1 = Arrays.asList(HOUR);
					hourList = new ArrayList<>(a1);

					minutesList.clear();
					List a2 = Arrays.asList(MINUTES);
					minutesList = new ArrayList<>(a2);
					wva1.setItems(hourList);
					wva2.setItems(minutesList);

					wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							hour = item;
						}
					});

					wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
							minutes = item;
						}
					});

				}
			}
		});

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// A focusable popup one third of the screen high, which slides in with the PopBottom
		// style.
		popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
		popupWindow.setAnimationStyle(R.style.PopBottom);

		// Touches that reach the popup's root view close it; returning false lets the event carry
		// on.
		pView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();// 关闭
				}
				return false;
			}
		});

	}

	public String JSONTokener(String in) {
		// Strips a leading byte-order mark (U+FEFF); null is returned unchanged.
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	List<String> dayList = new ArrayList<String>();
	List<String> hourList = new ArrayList<String>();
	List<String> minutesList = new ArrayList<String>();
	private String provinceCode, provinceName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.callcar_choice_time:
				// 选择时间
				popupWindow.showAtLocation(termini, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.callcar_main_nowtime:
				callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_violet));
				callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time_selected);
				callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_graylight));
				callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time);
				// 0 means ride now and 1 means booked. Choosing "pre-book" only shows the time
				// row; the type becomes 1 only after a valid wheel confirmation.
				orderPrescptType = 0;
				choiceTime.setVisibility(View.GONE);
				break;
			case R.id.callcar_main_pretime:
				callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_violet));
				callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time_selected);
				callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_graylight));
				callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time);
				choiceTime.setVisibility(View.VISIBLE);
				break;
			case R.id.callcar_main_start:
				// 跳转到地址选择界面
				Intent mIntent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
				mIntent.putExtra("from", "CallcarMainActivity");
				mIntent.putExtra("fromWhere", "CallcarMainActivityStart");
				mIntent.putExtra("lat2", lat2);
				mIntent.putExtra("lon2", lon2);
				mIntent.putExtra("cityName", sp.getString("choiceCity", ""));
				// Request codes 100 (start) and 200 (destination) are matched in onActivityResult,
				// together with result code 1.
				startActivityForResult(mIntent, 100);
				break;

			case R.id.callcar_main_termini:
				Intent endIntent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
				endIntent.putExtra("from", "CallcarMainActivity");
				endIntent.putExtra("fromWhere", "CallcarMainActivityTermini");
				endIntent.putExtra("cityName", sp.getString("choiceCity", ""));
				endIntent.putExtra("lat2", lat2);
				endIntent.putExtra("lon2", lon2);
				startActivityForResult(endIntent, 200);
				break;
			case R.id.callcar_main_wheelview_cancel:
				// 时间选择器取消
				popupWindow.dismiss();
				break;
			case R.id.callcar_main_wheelview_ok:
				if (day.equals("现在")) {
					time.setText(day);
					orderPrescptType = 0;
				} else {
					if (!hour.contains("点") || !minutes.contains("分")) {
						Toast.makeText(mActivity, "请选择时间", Toast.LENGTH_SHORT).show();
						break;
					}
					if (day.contains("今天")) {
						// The day label starts with the six-character "MM月dd日", so characters 6 to
						// 7 are "今天" and characters 6 to 8 of the other labels are the text after
						// the date.
						time.setText(day.substring(6, 8) + " " + hour + ":" + minutes);
					} else {
						time.setText(day.substring(6, 9) + " " + hour + ":" + minutes);
					}
					// The booked time is saved to preferences only later, when a destination comes
					// back.
					orderTime = getTimeInfo();
					orderPrescptType = 1;
				}
				popupWindow.dismiss();
				break;
			case R.id.main_location:
				// Recentres on the city point from the input-tips lookup, not on a device location
				// fix.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
				break;
			case R.id.main_smartcall_layout:
				if (mSafeCenterPopup == null) {
					mSafeCenterPopup = new SafeCenterPopup();
				}
				mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
		if (requestCode == 100 && resultCode == 1) {
			start.setText(data.getStringExtra("nameResult"));
			startLon = Double.parseDouble(data.getStringExtra("cityLon"));
			startLat = Double.parseDouble(data.getStringExtra("cityLat"));
			startAddress = data.getStringExtra("nameResult");
			// Codes that are not six characters long get "00" appended, e.g. "3201" becomes
			// "320100".
			startCityCode = data.getStringExtra("cityCode").length() == 6 ? data.getStringExtra("cityCode") : data.getStringExtra("cityCode") + "00";

			onActivityResultFlag = true;
			// This move reaches onCameraChangeFinish with onActivityResultFlag set, so the picked
			// name stays in the start field.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLon), 17));
		} else if (requestCode == 200 && resultCode == 1) {
			isEndAddressReturn = true;
			endlon = data.getStringExtra("cityLon");
			endlat = data.getStringExtra("cityLat");
			termini.setText(data.getStringExtra("nameResult"));
			terminiAddress = data.getStringExtra("nameResult");
			TLog.e("terminiAddress\t\t" + terminiAddress);
			terminiCityCode = data.getStringExtra("cityCode").length() == 6 ? data.getStringExtra("cityCode") : data.getStringExtra("cityCode") + "00";
			terminiCityName = data.getStringExtra("cityName");
			// check 1 stops onRegeocodeSearched from rewriting the start address until the user
			// moves the map again; onCameraChangeFinish sets it back to 0.
			check = 1;

			// setMapIcon ignores a zero coordinate, so no start marker appears while the start is
			// still (0, 0).
			setMapIcon(startLat, startLon, "0");
			setMapIcon(Double.parseDouble(endlat), Double.parseDouble(endlon), "1");
			LatLngBounds bounds = Util.createBounds(startLat, startLon, Double.parseDouble(endlat), Double.parseDouble(endlon));
			// Fits both points with 100 px padding over one second. isEndAddressReturn makes the
			// camera stop that follows skip its usual work.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 1000, null);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("startLat", startLat + "");
			editor.putString("startLon", startLon + "");
			editor.putString("endlat", endlat + "");
			editor.putString("endlon", endlon + "");

			// orderTime is still "" when no booked slot has been confirmed.
			editor.putString("orderTime", orderTime);
			editor.putString("orderPrescptType", orderPrescptType + "");
			editor.commit();
			Intent mIntent = new Intent(mActivity, CallcarNetCarSelectedActivity.class);
			// addressDetail is the first start address ever reverse-geocoded; districtCode comes
			// from the input-tips lookup.
			mIntent.putExtra("addressDetail", addressDetail);
			mIntent.putExtra("startAddress", startAddress);
			mIntent.putExtra("startCityCode", startCityCode);
			mIntent.putExtra("startDistrictCode", districtCode);
			mIntent.putExtra("terminiCityCode", terminiCityCode);
			mIntent.putExtra("terminiCityName", terminiCityName);
			mIntent.putExtra("terminiAddress", terminiAddress);
			mActivity.startActivity(mIntent);
		}

	}

	/**
	 * Keeps at most one start marker and one end marker: type "0" replaces the start marker, and
	 * any other type replaces the end marker.
	 */
	private void setMapIcon(Double lat, Double longitude, String type) {
		if (0 != lat && 0 != longitude) {
			LatLng latlng = new LatLng(lat, longitude);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latlng);
			markerOption.draggable(true);// 设置Marker可拖动
			markerOption.visible(true);
			markerOption.anchor(0.5f, 0.5f);
			if ("0".equals(type)) {
				if (startMarker != null)
					startMarker.remove();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
				startMarker = aMap.addMarker(markerOption);
			} else {
				if (endMarker != null)
					endMarker.remove();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
				endMarker = aMap.addMarker(markerOption);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Stops location, destroys the map, removes the receiver, clears every queued handler
		// message (which ends the 15-second car loop) and interrupts the car threads.
		super.onDestroyView();
		mListener = null;
		if (null != mLocationClient) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
		mMapView.onDestroy();
		mActivity.unregisterReceiver(myReceiver);
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < moveThreads.size(); i++) {
			moveThreads.get(i).interrupt();
		}
		moveThreads.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preference write below happens only after onGetInputtips has set currentCity.
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (currentCity != null && !currentCity.equals("")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("street", street);
			TLog.e("street\t" + street);
			editor.putString("lat2", lat2 + "");
			editor.putString("lon2", lon2 + "");
			editor.commit();
		}
		mMapView.onResume();

		// Reloads cars on every resume, around the stored start, which is (0, 0) before any start
		// is known.
		getCarPoint(startLat + "", startLon + "");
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
		Toast.makeText(mActivity, "验证码为：" + code, Toast.LENGTH_SHORT).show();
		// Writes the code into the login popup's static field.
		LoginPopup.verifyNumber.setText(code);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};
	private String tokenId;

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches a 100 m radius; the result arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 响应地理编码
	 */
	private void getPointer(String name, String city) {
		// Asynchronous; the result arrives in onGeocodeSearched.
		GeocodeQuery query = new GeocodeQuery(name, city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				// check is 1 after a destination returns, which keeps the start text; a later
				// camera stop sets it back to 0.
				if (check == 0) {

					startAddress = result.getRegeocodeAddress().getFormatAddress();

					String provinceName = result.getRegeocodeAddress().getProvince();
					String city = result.getRegeocodeAddress().getCity();
					String district = result.getRegeocodeAddress().getDistrict();
					String township = result.getRegeocodeAddress().getTownship();
					// Removes the province, city, district and township names from the formatted
					// address, so a "P省C市D区T街道R路" address shows as "R路".
					if (startAddress.contains(provinceName)) {
						startAddress = startAddress.replace(provinceName, "");
					}
					if (startAddress.contains(city)) {
						startAddress = startAddress.replace(city, "");
					}
					if (startAddress.contains(district)) {
						startAddress = startAddress.replace(district, "");
					}
					if (startAddress.contains(township)) {
						startAddress = startAddress.replace(township, "");
					}

					// Filled once, from the first non-empty result; later camera moves do not
					// change it.
					if (TextUtils.isEmpty(addressDetail)){
						addressDetail = startAddress;
					}

					start.setText(startAddress);

					// The query point is the camera target passed in by onCameraChangeFinish.
					startLon = result.getRegeocodeQuery().getPoint().getLongitude();
					startLat = result.getRegeocodeQuery().getPoint().getLatitude();
				}
			}
		}
	}

	private void checkLocationPermission(){
		boolean flag = mActivity.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
				"com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED;

		if(!flag){
			// Request code 3 is the one onRequestPermissionsResult expects. The call goes through
			// the activity, so this fragment sees the answer only if the activity passes it on.
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
		if(requestCode == 3) {
			if (grantResults != null && grantResults.length > 0) {
				// If granted, message 2 centres the map once the city point is known. If denied,
				// or if the result is empty, the location hint is shown after 500 ms.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					handler.sendEmptyMessageDelayed(2, 500);

				} else {
					handler.sendEmptyMessageDelayed(3, 500);
				}
			}else {
				handler.sendEmptyMessageDelayed(3, 500);
			}
		}
	}

	/**
	 * 地理编码回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		GeocodeAddress address = result.getGeocodeAddressList().get(0);
		LatLonPoint latLonPoint = address.getLatLonPoint();

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Uses lat2/lon2 as they stand; they are 0.0 until onGetInputtips runs.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (null != mLocationClient) {
			// Also nulls the client, so a later onDestroyView skips the stop and destroy calls.
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	private String startAddress;

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	private String addressDetail;
	private int check = 0;

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Consumes the one skip set by a returned destination, so the route framing stays and no
		// reverse geocode runs.
		if(isEndAddressReturn){
			isEndAddressReturn = false;
			return;
		}

		localPoint.startAnimation(aniUp);
		// Nothing in this fragment assigns isFirst, so it stays 0 and this branch does not run.
		if (isFirst==1){
			getCarPoint(cameraPosition.target.latitude+"", cameraPosition.target.longitude + "");
		}

		if (!onActivityResultFlag) {
			// Lets a later user drag update the start again after a destination has been set.
			check = 0;
			getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
		}
		onActivityResultFlag = false;
	}

	private String endlon, endlat, terminiAddress;
	private int orderPrescptType = 0;
	private String terminiCityCode;
	private String terminiCityName;
	private String districtCode, districtName;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Length of one animation step, in degrees, along a car's segment.
	 */
	static final private double DISTANCE = 0.00001;

	private void initRoadData(List<LatLng> latLngList) {
		if (0 == latLngList.size()) {
			return;
		}
		PolylineOptions polylineOptions = new PolylineOptions();
		for (int i = 0; i < latLngList.size(); i++) {

			polylineOptions.add(latLngList.get(i));
		}
		polylineOptions.width(5);
		// The polyline is transparent: it only stores the path the car marker follows, and it is
		// tracked so getCarPoint can remove it.
		polylineOptions.color(Color.TRANSPARENT);

		Polyline virtualRoad = aMap.addPolyline(polylineOptions);
		polylineList.add(virtualRoad);
		markerOptions = new MarkerOptions();

		markerOptions.setFlat(true);
		markerOptions.anchor(0.5f, 0.5f);

		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_white));

		markerOptions.position(polylineOptions.getPoints().get(0));

		Marker moveMark = aMap.addMarker(markerOptions);
		markerList.add(moveMark);

		// Points the car from its first point toward its second before the thread starts moving
		// it.
		moveMark.setRotateAngle((float) getAngle(0, virtualRoad));

		moveLooper(moveMark, virtualRoad);
	}

	private double getAngle(int startIndex, Polyline polyline) {
		if ((startIndex + 1) >= polyline.getPoints().size()) {
			// Thrown when startIndex is the last point or beyond, because no next point exists.
			throw new RuntimeException("index out of bonds");
		}

		LatLng startPoint = polyline.getPoints().get(startIndex);
		LatLng endPoint = polyline.getPoints().get(startIndex + 1);

		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {
		double angle = 0;
		double slope = getSlope(fromPoint, toPoint);
		// Equal longitudes: 0 when heading north, 180 when heading south.
		if (slope == Double.MAX_VALUE) {
			if (toPoint.latitude > fromPoint.latitude) {
				angle = 0;
			} else {
				angle = 180;
			}
			return angle;
		}
		float deltAngle = 0;
		// Adds 180 when the latitude change and the slope have opposite signs. With slope 1
		// heading north-east, atan gives 45, so the angle is 45 - 90 = -45. With slope 1 heading
		// south-west, the product is negative, so 45 + 180 - 90 = 135. A horizontal segment gives
		// a product of 0 and -90 whichever way it runs.
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		angle = (Math.atan(slope) / Math.PI) * 180 + deltAngle - 90;
		return angle;
	}

	private double getInterception(double slope, LatLng point) {

		// The b in latitude = slope × longitude + b; moveLooper uses it to turn a latitude back
		// into a longitude.
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	private double getSlope(int startIndex, Polyline polyline) {

		if ((startIndex + 1) >= polyline.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = polyline.getPoints().get(startIndex);
		LatLng endPoint = polyline.getPoints().get(startIndex + 1);

		return getSlope(startPoint, endPoint);
	}

	/**
	 * Latitude change over longitude change. Double.MAX_VALUE marks a vertical segment, and the
	 * callers test for that exact value.
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
		return slope;

	}

	private double getXMoveDistance(double slope) {
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		// The latitude part of one DISTANCE step, DISTANCE·|m|/√(1+m²). For slope 1 that is
		// 0.00001/1.414, about 0.0000071. A slope of 0 gives 0.
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	private static final int TIME_INTERVAL = 100;

	/**
	 * Each call starts its own thread, which steps the marker every TIME_INTERVAL ms. The thread
	 * ends after the last segment, or when it is interrupted.
	 */
	public void moveLooper(final Marker moveMarker, final Polyline virtualRoad) {
		Thread moveThread = new Thread() {
			public void run() {
				// Index of the segment's start point; the loop ends at the second-to-last point.
				int post = 0;

				while (post < virtualRoad.getPoints().size() - 1) {
					LatLng startPoint = virtualRoad.getPoints().get(post);

					LatLng endPoint = virtualRoad.getPoints().get(post + 1);
					moveMarker.setPosition(startPoint);
					moveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
					double slope = getSlope(startPoint, endPoint);

					// 是否为反向（纬度递减）
					boolean isReverse = (startPoint.latitude > endPoint.latitude);

					double intercept = getInterception(slope, startPoint);

					// The loop subtracts this step from the latitude, so a positive step moves
					// south (reverse) and a negative one moves north.
					double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
					// A horizontal segment has a latitude step of 0, which would keep the loop
					// below at the same latitude forever, so the marker jumps straight to the next
					// segment.
					if (xMoveDistance == 0) {
						post++;
						continue;
					}

					// Northbound it runs while j ≤ end latitude; southbound while j > end. A
					// vertical rise of 0.00003 takes about four 100 ms steps.
					for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
						LatLng latLng = null;
						if (slope != Double.MAX_VALUE) {
							// Longitude from the line equation: longitude = (latitude − b) /
							// slope.
							latLng = new LatLng(j, (j - intercept) / slope);
						} else {
							latLng = new LatLng(j, startPoint.longitude);
						}

						moveMarker.setPosition(latLng);

						try {
							Thread.sleep(TIME_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}

					post++;
				}
			}
		};
		// Added before start, so getCarPoint and onDestroyView can always find and interrupt it.
		moveThreads.add(moveThread);
		moveThread.start();
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public void onMapLoaded() {
		init();
	}

	private void init() {
		// Removing pending 1-messages first stops a second map load from starting a second
		// 15-second loop.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 15 * 1000);

		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("loginMobile", phoneNumber);
		mHashMap.put("appKey", "android");
		mHashMap.put("messageFormat", "json");
		mHashMap.put("userType", "2");
		mHashMap.put("tokenId", tokenId);
		mHashMap.put("icu", "0");
		mHashMap.put("version", "1.0");
		// The sign covers the same seven fields the message carries, apart from the sign itself.
		String mSign = ApiUtils.sign(mHashMap, "YOUR_SIGN_SECRET");

		String mMessage = " {\"loginMobile\":\"" + phoneNumber + "\",\"appKey\":\"" + "android"
				+ "\",\"messageFormat\":\"" + "json" + "\",\"userType\":\"" + "2" + "\",\"sign\":\"" + mSign +
				"\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";

		// Sent only once a phone number has been loaded by GetPassInfoTask.
		if(phoneNumber!=null && !phoneNumber.equals("")){
			manager.sendMsg(0X100, 0, mMessage);
		}
	}

	//首先的动画
	Animation aniUp;
	//结束的动画
	Animation aniDown;
	void localPointAnima(){
		// aniUp lifts the pin by 20% of its own height over 400 ms; aniDown brings it back.
		// fillAfter keeps each end position, so the two run as one bounce.
		aniUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.2f);
		aniDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0);

		aniUp.setInterpolator(new AccelerateDecelerateInterpolator());
		aniUp.setDuration(400);
		aniUp.setFillEnabled(true);
		aniUp.setFillAfter(true);
		aniUp.setAnimationListener(this);

		aniDown.setInterpolator(new AccelerateDecelerateInterpolator());
		aniDown.setDuration(400);
		aniDown.setFillEnabled(true);
		aniDown.setFillAfter(true);
		aniDown.setAnimationListener(this);
	}

	class MyBoroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the up animation starts the down one, so each camera stop gives exactly one bounce.
		if(animation == aniUp){
			localPoint.startAnimation(aniDown);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void loginSeccess() {
		// Reloads the token and phone number; it does not resend the push login that init() sent.
		GetPassInfoTask();
	}

	/**
	 * 获取预约时间信息
	 *
	 */
	private String getChoiceDate(String day) {
		String choiceData = "";
		String str = "";
		SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat yyyy_MM_dd1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		Calendar c = Calendar.getInstance();

		if (day.equals("今天")) {
			mChoiceDate = yyyy_MM_dd1.format(c.getTime());
			// "yyyy年MM月dd日" puts the month at index 5, so substring(5, 11) is "MM月dd日". Any other
			// day word returns "".
			choiceData = mChoiceDate.substring(5, 11);
		} else if (day.equals("明天")) {
			c.add(Calendar.DAY_OF_MONTH, +1);
			mChoiceDate = yyyy_MM_dd1.format(c.getTime());
			choiceData = mChoiceDate.substring(5, 11);
			// Stored so getTimeInfo can tell which day label was chosen by matching this weekday
			// text.
			mNextWeek = Util.getWeek(yyyy_MM_dd.format(c.getTime()));
			str = mNextWeek;
		} else if (day.equals("后天")) {
			c.add(Calendar.DAY_OF_MONTH, +2);
			mChoiceDate = yyyy_MM_dd1.format(c.getTime());
			choiceData = mChoiceDate.substring(5, 11);
			mAfterWeek = Util.getWeek(yyyy_MM_dd.format(c.getTime()));
			str = mAfterWeek;
		}

		return choiceData + str;
	}

	/**
	 * 获取预约时间信息
	 *
	 */
	private String getTimeInfo() {
		String c1 = "";
		SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat yyyy_MM_dd1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		Calendar c = Calendar.getInstance();

		// Gives "yyyy-M-d H:mm:00" from plain integers, so a one-digit month or day is not padded
		// here, while the other two branches use yyyy-MM-dd. For "14点" and "50分" the time part is
		// "14:50:00". If no branch matches, the result is "".
		if (day.contains("今天")) {
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

			String mhour = hour.substring(0, hour.indexOf("点"));
			String mminutes = minutes.substring(0, minutes.indexOf("分"));
			c1 = year + "-" + month + "-" + dayOfMonth + " " + mhour + ":" + mminutes + ":00";
			mChoiceDate = month + "月" + dayOfMonth + "日";
		} else if (day.contains(mNextWeek)) {
			c.add(Calendar.DAY_OF_MONTH, +1);
			String mhour = hour.substring(0, hour.indexOf("点"));
			String mminutes = minutes.substring(0, minutes.indexOf("分"));
			c1 = yyyy_MM_dd.format(c.getTime()) + " " + mhour + ":" + mminutes + ":00";
			mChoiceDate = yyyy_MM_dd1.format(c.getTime());
		} else if (day.contains(mAfterWeek)) {
			c.add(Calendar.DAY_OF_MONTH, +2);
			String mhour = hour.substring(0, hour.indexOf("点"));
			String mminutes = minutes.substring(0, minutes.indexOf("分"));
			c1 = yyyy_MM_dd.format(c.getTime()) + " " + mhour + ":" + mminutes + ":00";
			mChoiceDate = yyyy_MM_dd1.format(c.getTime());
		}
		return c1;
	}

	private View rootView;

}
