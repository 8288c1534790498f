/*
 * Runs the map screen where a passenger picks a taxi pickup point, a destination and an optional
 * reservation time. An AMap location client feeds fixes that update shared preferences, post the
 * start address on RxBus and redraw the position marker. Each finished camera move
 * reverse-geocodes the map centre into the start field and reloads simulated nearby cars, which
 * are drawn as invisible polylines with markers moved by one background thread per car. Start and
 * destination come back from CallcarChoiceAddressActivity through onActivityResult, and a returned
 * destination launches CallcarTaxiSelectedActivity. After the map loads, a Handler polls cars
 * every 15 seconds until onDestroyView cancels it and interrupts the car threads.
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
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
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
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBus;
import com.calridex.XYNetCarPassenger.controller.callcar.model.RxBusBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.SMSReceiver;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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

public class CallcarOtherTaxiFragment1 extends Fragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AdapterView.OnItemClickListener, SMSReceiver.ISMSListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback, Inputtips.InputtipsListener {
    /**
     * True until the first successful location fix. While true, a fix moves the camera to zoom 17
     * and saves the city, and onCameraChangeFinish skips car loading.
     */
    private boolean isFirst = true;
    /**
     * Reused for every location fix and posted on RxBus as the "start"/"location" payload, so
     * later fixes change the same object.
     */
    SpecialLineAddressBean specialLineAddressBean;
    List<String> dayList = new ArrayList<>();
    List<String> hourList = new ArrayList<>();
    List<String> minutesList = new ArrayList<>();
    /**
     * Last known position as a latitude/longitude pair (lat2/lon2), set by location fixes or by
     * the first input tip. It stays 0 until then, and Handler message 2 keeps waiting while lat2
     * is 0.
     */
    private double lat2;
    private double lon2;
    private AMap aMap;
    private MapView mMapView;
    private GeocodeSearch geocoderSearch;
    private TextView start, termini, time;
    private ImageView localPoint;
    private String day, hour, minutes;
    private int hourOfDay, minuteOfHour;
    private WheelView wva, wva1, wva2;
    private View pView;
    private PopupWindow popupWindow;
    private AlertDialog dialog;
    private String orderTime = "";
    /**
     * Pickup point sent with car queries. Zero means no pickup yet: the first fix fills it only
     * while it is still 0, and reverse geocoding or a picked start address overwrite it later.
     */
    private double startLat = 0;
    private double startLon = 0;
    /**
     * Six-digit city code of the pickup, empty until the first fix or input tip sets it. A fix
     * fills it only while it is empty, so a value from the address picker or the input tip is
     * kept.
     */
    private String startCityCode = "";
    private String endlat;
    private String endlon;
    private String terminiAddress;
    private String carNat = "1";
    /**
     * 0 for an immediate ride, 1 after the time wheel's OK button accepted an hour and minute; it
     * is saved with the destination as orderPrescptTypeTaxi.
     */
    private int orderPrescptType = 0;
    private String tokenId;
    private String phoneNumber = "";

    /**
     * markerList, polylineList and moveThreads grow together, with one entry per simulated car,
     * and getCarPoint empties all three before a new query.
     */
    public List<Marker> markerList = new ArrayList<>();
    private List<Polyline> polylineList = new ArrayList<>();
    private List<Thread> moveThreads = new ArrayList<>();
    /**
     * The arrow marker at the current fix. It is removed and re-added on every successful fix, so
     * only one exists at a time.
     */
    public Marker marker;
    private Marker startMarker, endMarker;
    private TextView mLocationTv;
    private TextView callcar_main_nowtime, callcar_main_pretime;
    private TextView wheel_cancel, wheel_ok;
    private String startAddress;
    private String terminiCityCode;
    private String terminiCityName;
    private String mChoiceDate;
    private String mNextWeek;
    private String mAfterWeek;
    private String startString;
    private String terminiString;

    /**
     * Set when a start address comes back from the picker, so that the camera move to it does not
     * trigger a reverse geocode that would overwrite the chosen name. onCameraChangeFinish clears
     * it again.
     */
    private boolean onActivityResultFlag = false;
    private PushManager manager;
    private Animation ani_1;
    private Animation ani_2;
    private SharedPreferences sp;
    private RelativeLayout choiceTime;
    private LinearLayout main_smartcall_layout;
    private SafeCenterPopup mSafeCenterPopup;
    private NestedScrollView bottomSheetView;
    private BottomSheetBehavior<View> sheetBehavior;
    private InputtipsQuery inputquery;

    /**
     * Static and mutable: initPopup overwrites all three entries with date-prefixed labels, so
     * every instance of this fragment shares the last values written. The first entry still ends
     * in "今天", which the contains("今天") checks rely on.
     */
    public static String[] DAY = new String[]{"今天", "明天", "后天"};
    /**
     * Index equals the hour of day, so removing hourOfDay leading entries leaves the current hour
     * first.
     */
    public static final String[] HOUR = new String[]{"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点",
            "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点", "16点", "17点",
            "18点", "19点", "20点", "21点", "22点", "23点"};

    /**
     * Six 10-minute steps. The "today" branch drops a leading count of them computed from the
     * current minute.
     */
    public static final String[] MINUTES = new String[]{"00分", "10分", "20分", "30分", "40分", "50分"};
    private List<List<LatLng>> latLngList;

    /**
     * One-shot flag set when a destination returns. The next onCameraChangeFinish clears it and
     * returns before animating the pin, loading cars or reverse geocoding.
     */
    private boolean isEndAddressReturn = false;
    /**
     * Milliseconds a car thread sleeps between two position steps.
     */
    private static final int TIME_INTERVAL = 100;
    /**
     * Length of one car step along a segment, in degrees. getXMoveDistance turns it into the
     * latitude part of that step.
     */
    private static final double DISTANCE = 0.00001;
    /**
     * Scratch list rebuilt for each car in a getRandomCarXy response. Only lists with at least two
     * points are kept in latLngList.
     */
    private List<LatLng> xyList;

    /**
     * Filled only by the first reverse-geocode result, because onRegeocodeSearched writes it only
     * while it is empty; it is later passed to CallcarTaxiSelectedActivity.
     */
    private String addressDetail;//详细地址
    private String provinceCode;//省编码
    private String provinceName;//省名称
    private String cityCode;//城市编码
    private String currentCity;//城市名称
    private String currentCityCode;//定位返回的城市编码
    private String districtCode;//区编码
    private String districtName;//区名称
    private String street;//街道名称
    /**
     * Overwritten for every car marker created in initRoadData.
     */
    private MarkerOptions markerOptions;
    private LinearLayout linearLayout;
    private AMapLocationClient mLocationClient;
    /**
     * Stored in activate and cleared in deactivate and onDestroyView.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Registered for the "time_out" action in onCreateView and unregistered in onDestroyView. Its
     * onReceive does nothing.
     */
    private MyBoroadCastReceiver myReceiver;
    private Activity mActivity;

    /**
     * Last successful location fix.
     */
    private AMapLocation amapLocationss;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so that a recreated view treats its next location fix as the first one again.
        isFirst = true;
        View v = inflater.inflate(R.layout.callcar_fragment_taxi1, container, false);
        mActivity = getActivity();
        // Zeroing the pickup lets the first fix of the new view seed it.
        startLat = 0;
        startLon = 0;
        mMapView = (MapView) v.findViewById(R.id.callcar_main_map);
        // The MapView must receive onCreate with the saved state before initMap calls getMap on
        // it.
        mMapView.onCreate(savedInstanceState);
        if (sp == null)
            sp = mActivity.getSharedPreferences("config", 0);
        String choiceCity = sp.getString("choiceCity", "");
        //inputquery变量中第二个字段表示城市名字或者城市编码，第一个参数keyWord表示搜索关键词
        inputquery = new InputtipsQuery(sp.getString("choiceCity", "") + "人民政府", choiceCity);
        //true表示限制范围在城市内，false表示整个国家
        inputquery.setCityLimit(true);
        Inputtips inputtips = new Inputtips(mActivity, inputquery);
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
        // initView must run first, because initBottomSheet, initListener and initPopup use the
        // views and wheels it looks up.
        initView(v);
        initBottomSheet(v);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        mActivity.registerReceiver(myReceiver, intentFilter);
        initListener();
        initPopup();
        // initMap creates the location client and starts locating. Its fixes later depend on sp
        // and the views prepared above.
        initMap();
        // Reads the token and phone number before onResume first queries cars and before init
        // sends the login message.
        GetPassInfoTask();
        localPointAnima();
        checkLocationPermission();
        // The push manager is used by init() after the map has loaded.
        manager = PushManager.getInstance();
        return v;
    }

    /**
     * 初始化底部弹框控件
     *
     * @param v
     */
    private void initBottomSheet(View v) {
        // The sheet starts collapsed and cannot be hidden. Both callbacks are empty, and only the
        // location button collapses it again.
        sheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.bottomSheetView));
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setHideable(false);
        sheetBehavior.setSkipCollapsed(false);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }


    private void initView(View v) {
        linearLayout = (LinearLayout) v.findViewById(R.id.callcar_main_info);
        bottomSheetView = (NestedScrollView) v.findViewById(R.id.bottomSheetView);
        main_smartcall_layout = (LinearLayout) v.findViewById(R.id.main_smartcall_layout);
        main_smartcall_layout.setOnClickListener(this);
        mLocationTv = (TextView) v.findViewById(R.id.main_location);
        mLocationTv.setOnClickListener(this);
        choiceTime = (RelativeLayout) v.findViewById(R.id.callcar_choice_time);
        // Hidden until the reservation button is pressed.
        choiceTime.setVisibility(View.GONE);
        callcar_main_nowtime = (TextView) v.findViewById(R.id.callcar_main_nowtime);
        callcar_main_pretime = (TextView) v.findViewById(R.id.callcar_main_pretime);
        start = (TextView) v.findViewById(R.id.callcar_main_start);
        termini = (TextView) v.findViewById(R.id.callcar_main_termini);
        time = (TextView) v.findViewById(R.id.callcar_main_time);
        localPoint = (ImageView) v.findViewById(R.id.callcar_main_localpoint);
        // The wheel popup content is inflated with no parent; initPopup wraps pView in a
        // PopupWindow, and the three wheels and two buttons are looked up inside it.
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

        // The shared textWatcher has empty callbacks, so edits to the start or destination text
        // trigger nothing.
        start.addTextChangedListener(textWatcher);
        termini.addTextChangedListener(textWatcher);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
    }


    /**
     * The token and phone number are read only when a passId is stored. Otherwise tokenId keeps
     * its earlier value (null on first load) and phoneNumber stays "", which stops init() from
     * sending the login message. loginSeccess calls this again.
     */
    private void GetPassInfoTask() {
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        String passId = sp.getString("passId", "");
        if (!TextUtils.isEmpty(passId)) {
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");
        }

    }

    /**
     * Needs cityCode, which is set by a location fix or an input tip. Until one of them has set
     * it, the method reschedules itself every 5 seconds on a new Handler.
     */
    private void getAdvertisingList() {
        if (cityCode != null && !cityCode.equals("")) {
            HttpRequestParams params = new HttpRequestParams();
            params.put("method", "adv.getAdvertisingList");
            params.put("cityCode", cityCode);
            params.put("advSys", "4");
            params.addSecret();

            HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.e("aaaaaa", response);
                    Gson gson = new Gson();
                    final AdvertisingListBean advertisingListBean = gson.fromJson(response, AdvertisingListBean.class);
                    // Entries are added only for code "0000" with a non-empty obj list; any other
                    // response leaves the layout unchanged.
                    if ((advertisingListBean.getCode()).equals("0000") && advertisingListBean.getResponse() != null && advertisingListBean.getResponse().getObj() != null && advertisingListBean.getResponse().getObj().size() > 0) {
                        for (int i = 0; i < advertisingListBean.getResponse().getObj().size(); i++) {
                            // Only entries whose flag is "0" get an image. Each is appended below
                            // the previous ones in linearLayout with a 15 px top margin, showing
                            // welcome1 until Glide loads the entry's url.
                            if (advertisingListBean.getResponse().getObj().get(i).getFlag().equalsIgnoreCase("0")) {
                                ImageView advertisingImg = new ImageView(getContext());
                                advertisingImg.setImageResource(R.mipmap.welcome1);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                advertisingImg.setAdjustViewBounds(true);
                                layoutParams.setMargins(0, 15, 0, 0);
                                advertisingImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                advertisingImg.setLayoutParams(layoutParams);
                                Glide.with(getActivity()).load(advertisingListBean.getResponse().getObj().get(i).getUrl()).into(advertisingImg);
                                // Captured per entry, so each image opens its own adurl in
                                // WebViewActivity.
                                final String url = advertisingListBean.getResponse().getObj().get(i).getAdurl();
                                advertisingImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(getActivity(), WebViewActivity.class);
                                        it.putExtra("type", "广告");
                                        it.putExtra("loadUrl", url);
                                        startActivity(it);
                                    }
                                });
                                linearLayout.addView(advertisingImg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }
            });
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdvertisingList();
                }
            }, 5000);
        }
    }

    /**
     * Called from onResume, the 15-second Handler poll and every camera-move finish. Each call
     * first removes the previous cars so old markers, invisible routes and moving threads do not
     * pile up.
     */
    private void getCarPoint(String lat, String lng) {
        latLngList = new ArrayList<>();
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            marker.remove();
        }
        markerList.clear();
        for (int i = 0; i < polylineList.size(); i++) {
            polylineList.get(i).remove();
        }
        polylineList.clear();
        for (int i = 0; i < moveThreads.size(); i++) {
            // The interrupt makes each car thread's sleep throw, and the thread then returns.
            moveThreads.get(i).interrupt();
        }
        moveThreads.clear();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getRandomCarXy");
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("carNat", carNat);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        JSONObject responseJson = object.getJSONObject("response");

                        // A carNum of 0 draws nothing, leaving the map empty after the cleanup
                        // above.
                        if (responseJson.getInt("carNum") != 0) {
                            JSONArray posList = responseJson.getJSONArray("posList");
                            for (int i = 0; i < posList.length(); i++) {
                                JSONObject jsonObject = posList.getJSONObject(i);
                                // Each posList entry names, in its "icu" field, the key under
                                // which its own array of points is stored; the points carry "lat"
                                // and "long" strings.
                                JSONArray icujd = jsonObject.getJSONArray(jsonObject.getString("icu"));
                                xyList = new ArrayList<>();
                                for (int j = 0; j < icujd.length(); j++) {
                                    JSONObject latlngs = icujd.getJSONObject(j);
                                    xyList.add(new LatLng(Double.parseDouble(latlngs.getString("lat")), Double.parseDouble(latlngs.getString("long"))));
                                }
                                // Paths with fewer than two points are dropped, because
                                // initRoadData asks getAngle for the first segment, which throws
                                // when there is no second point.
                                if (xyList.size() > 1) {
                                    latLngList.add(xyList);
                                }
                            }
                            for (int j = 0; j < latLngList.size(); j++) {
                                initRoadData(latLngList.get(j));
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

    /**
     * 初始化地图的位置
     */
    private void initMap() {
        // The client is created here, but setMapOption below configures and starts it.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap = mMapView.getMap();
        // Makes AMap call activate and deactivate on this fragment.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap.setMyLocationType(2);// 定位图层的模式
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        // Starts locating every 2 seconds. Fixes arrive on the listener registered just below.
        setMapOption();
        //地图定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        aMapLocation.getAddress();
                        // The first two digits of the adcode give the province and the first four
                        // plus "00" give the city; for example, adcode "440305" gives province
                        // "44" and city "440300".
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);
                        provinceName = aMapLocation.getProvince();
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                        amapLocationss = aMapLocation;
                        // A city code already taken from the picker or an input tip is kept.
                        if (TextUtils.isEmpty(startCityCode))
                            startCityCode = cityCode;

                        currentCity = aMapLocation.getCity();
                        currentCityCode = aMapLocation.getCityCode();
                        districtCode = aMapLocation.getAdCode();
                        districtName = aMapLocation.getDistrict();
                        lat2 = aMapLocation.getLatitude();
                        lon2 = aMapLocation.getLongitude();
                        // Under "halfDistrictCode" the longitude is stored and under
                        // "halfDistrictName" the latitude, and the error branch below reads them
                        // back in that order. addressDetail may still be null here if no reverse
                        // geocode has finished.
                        SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("cityCode", cityCode);
                        editor.putString("choice_city_code", cityCode);
                        editor.putString("halfDistrictCode", Double.toString(lon2));
                        editor.putString("halfDistrictName", Double.toString(lat2));
                        editor.putString("addressDetail", addressDetail);
                        editor.putString("provinceCode", provinceCode);
                        editor.putString("provinceName", provinceName);
                        editor.putString("districtCode", districtCode);
                        editor.putString("districtName", districtName);
                        editor.commit();
                        street = aMapLocation.getStreet();
                        // The pickup is seeded only once. Later fixes move the arrow but not the
                        // pickup.
                        if (startLat == 0) {
                            startLat = lat2;
                            startLon = lon2;
                        }
                        if (specialLineAddressBean == null) {
                            specialLineAddressBean = new SpecialLineAddressBean();
                        }
                        specialLineAddressBean.setAddress(startAddress);
                        specialLineAddressBean.setCityCode(cityCode);
                        specialLineAddressBean.setCityLat("" + lat2);
                        specialLineAddressBean.setCityLon("" + lon2);
                        specialLineAddressBean.setCityName(aMapLocation.getCity());
                        RxBusBean rxBusBean = new RxBusBean<>();
                        rxBusBean.bean = specialLineAddressBean;
                        rxBusBean.type = "start";
                        rxBusBean.type1 = "location";
                        // flag counts posts, so only the first two successful fixes broadcast the
                        // start address. startAddress may still be null for those posts if
                        // geocoding has not finished.
                        if (flag < 2) {
                            RxBus.get().post(rxBusBean);
                            Log.i("aaaa", "RxBus");
                            flag++;
                        }


                        // Only the first fix of this view moves the camera and saves the city.
                        // Later fixes leave the camera wherever the user dragged it.
                        if (isFirst) {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17, 0, 0)));
                            SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sp.edit();
                            editor1.putString("currentCity", currentCity);
                            editor1.putString("cityName", currentCity);
                            editor1.putString("cityCode", cityCode);
                            editor1.putString("choiceCityCode", cityCode);
                            editor1.putString("choice_city_code", cityCode);
                            editor1.commit();

                        }
                        // Replaced on every fix, which arrives about every 2 seconds, so the arrow
                        // follows the device.
                        if (marker != null) {
                            marker.remove();
                        }
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(lat2, lon2));
                        markerOptions.visible(true);
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fangxiang));
                        marker = aMap.addMarker(markerOptions);
                        // From now on, camera moves also reload nearby cars.
                        isFirst = false;
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                        // For error code 12 the user is asked to turn on location, and the camera
                        // moves to the coordinates saved by an earlier fix. With nothing saved,
                        // both default to "0", giving latitude 0 and longitude 0.
                        if (aMapLocation.getErrorCode() == 12) {
                            ToastUtils.showTaost(mActivity, "请开启定位功能");
                            SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);

                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(sp.getString("halfDistrictName", "0")), Double.parseDouble(sp.getString("halfDistrictCode", "0"))), 17, 0, 0)));

                        }
                    }
                }
            }
        });
    }

    //初始化AMapLocationClientOption对象
    private void setMapOption() {
        // Continuous mode with a 2000 ms interval, address lookup and cached locations. The client
        // is started at the end of this method.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否单次定位
        mLocationOption.setOnceLocation(false);
        //发送定位请求的时间间隔
        mLocationOption.setInterval(2000);
        //设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否开启wifi扫描
        mLocationOption.setWifiActiveScan(false);
        //设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();//启动定位
    }

    /**
     * Counts RxBus start-address posts from location fixes; the post stops after two.
     */
    private int flag = 0;

    /**
     * 初始化弹出框
     */
    private void initPopup() {
        // Snapshot of the current time. The "today" branch of the day-wheel listener takes a fresh
        // one each time a day is selected.
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(Calendar.MINUTE);
        day = "今天";
        // Empty hour and minutes make the OK button ignore presses until the user has scrolled the
        // day wheel to a day.
        hour = "";
        minutes = "";
        dayList.clear();
        // getChoiceDate returns "MM月dd日" for today, so DAY[0] becomes "MM月dd日今天". The other two
        // labels are the date followed by the weekday text from Util.getWeek.
        DAY[0] = getChoiceDate("今天") + "今天";
        DAY[1] = getChoiceDate("明天");
        DAY[2] = getChoiceDate("后天");
        List<String> items = Arrays.asList(DAY);
        dayList = new ArrayList<>(items);

        hourList.clear();
        minutesList.clear();
        // Until a day is selected, the hour and minute wheels show a single "-".
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);
        wva.setItems(dayList);
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                       @Override
                                       public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                                           day = item;
                                           Calendar calendar = Calendar.getInstance();
                                           hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                                           minuteOfHour = calendar.get(Calendar.MINUTE);

                                           // An item equal to "现在" resets both wheels to "-" and
                                           // rebinds listeners that only record the selection.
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
                                               // This branch builds the hour and minute lists for
                                               // today so that only reservations in the future can
                                               // be picked.
                                               hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                                               minuteOfHour = calendar.get(Calendar.MINUTE);
                                               hourList.clear();
                                               List<String> items2 = Arrays.asList(HOUR);
                                               hourList = new ArrayList<>(items2);
                                               //去除不可取的小时
                                               for (int i = 0; i < hourOfDay; i++) {
                                                   hourList.remove(0);
                                               }

                                               minutesList.clear();
                                               List<String> items3 = Arrays.asList(MINUTES);
                                               minutesList = new ArrayList<>(items3);

                                               // Removes minute/10 + 3 leading minutes. At 14:25,
                                               // cut = 5 leaves "50分" under "14点". At 14:35, cut =
                                               // 6 drops "14点" and keeps all minutes, so the
                                               // earliest choice is 15:00. At 14:55, cut = 8 drops
                                               // "14点" and removes "00分" and "10分", giving 15:20.
                                               int minutesCut = minuteOfHour / 10 + 3;
                                               //去除不可取的分钟
                                               if (minutesCut < 6) {
                                                   for (int i = 0; i < minutesCut; i++) {
                                                       minutesList.remove(0);
                                                   }
                                               } else {
                                                   hourList.remove(0);
                                                   for (int i = 0; i < (minutesCut - 6); i++) {
                                                       minutesList.remove(0);
                                                   }
                                               }


                                               wva1.setItems(hourList);
                                               wva2.setItems(minutesList);
                                               // Choosing any hour other than the first restores
                                               // all six minutes, because only the first hour is
                                               // partly past. Choosing the first hour again
                                               // re-applies the cut, computed from the minuteOfHour
                                               // captured when the day was selected.
                                               wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                                                   @Override
                                                   public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                                                       hour = item;
                                                       if (selectedIndex != 0) {
                                                           minutesList.clear();
                                                           List<String> items3 = Arrays.asList(MINUTES);
                                                           minutesList = new ArrayList<>(items3);
                                                           wva2.setItems(minutesList);
                                                       } else {
                                                           minutesList.clear();
                                                           List<String> items3 = Arrays.asList(MINUTES);
                                                           minutesList = new ArrayList<>(items3);

                                                           int minutesCut = minuteOfHour / 10 + 3;
                                                           //去除不可取的分钟
                                                           if (minutesCut < 6) {
                                                               for (int i = 0; i < minutesCut; i++) {
                                                                   minutesList.remove(0);
                                                               }
                                                           } else {
                                                               if (hourList.size() > 0)
                                                                   hourList.remove(0);
                                                               for (int i = 0; i < (minutesCut - 6); i++) {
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
                                               // Tomorrow and the day after offer every hour and
                                               // minute.
                                               hourList.clear();
                                               List<String> items2 = Arrays.asList(HOUR);
                                               hourList = new ArrayList<>(items2);

                                               minutesList.clear();
                                               List<String> items3 = Arrays.asList(MINUTES);
                                               minutesList = new ArrayList<>(items3);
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
                                   }

        );

        // The popup is one third of the display height: 2/3 and then halved, so 1920 px gives 640
        // px. It is focusable, so it takes input while showing.
        WindowManager m = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        int poupupHeight = d.getHeight();
        int poupupHeight2 = poupupHeight * 2 / 3;

        popupWindow = new PopupWindow(pView,
                ViewGroup.LayoutParams.MATCH_PARENT, poupupHeight2 / 2, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        // A touch that reaches pView itself dismisses the popup. Returning false lets the touch
        // continue to be handled.
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.callcar_choice_time:
                // Shown anchored to the bottom of the window; the termini view only supplies the
                // window token.
                popupWindow.showAtLocation(termini, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.callcar_main_nowtime:
                callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_violet));
                callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time_selected);
                callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_graylight));
                callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time);
                // Switching back to an immediate ride hides the time row. orderTime keeps any
                // earlier reservation string and is still saved with the destination.
                orderPrescptType = 0;
                choiceTime.setVisibility(View.GONE);
                break;

            case R.id.callcar_main_pretime:
                callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_violet));
                callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time_selected);
                callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_graylight));
                callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time);
                // This only reveals the time row. orderPrescptType stays 0 until OK accepts an
                // hour and minute.
                choiceTime.setVisibility(View.VISIBLE);
                break;

            case R.id.callcar_main_start:
                // Request code 100 marks a start-address pick and 200 a destination pick, and
                // onActivityResult handles only these two with result code 1.
                Intent intent_start = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent_start.putExtra("from", "CallcarMainActivity");
                intent_start.putExtra("fromWhere", "CallcarMainActivityStart");
                intent_start.putExtra("lat2", lat2);
                intent_start.putExtra("lon2", lon2);
                intent_start.putExtra("cityName", currentCity);
                startActivityForResult(intent_start, 100);
                break;

            case R.id.callcar_main_termini:
                Intent intent_end = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent_end.putExtra("from", "CallcarMainActivity");
                intent_end.putExtra("fromWhere", "CallcarMainActivityTermini");
                intent_end.putExtra("cityName", currentCity);
                intent_end.putExtra("lat2", lat2);
                intent_end.putExtra("lon2", lon2);
                startActivityForResult(intent_end, 200);
                break;
            case R.id.callcar_main_wheelview_cancel:
                popupWindow.dismiss();
                break;
            case R.id.callcar_main_wheelview_ok:
                if (day.equals("现在")) {
                    time.setText(day.toString());
                    orderPrescptType = 0;
                } else {
                    // If an hour or minute is still missing, the popup stays open and nothing
                    // changes.
                    if (TextUtils.isEmpty(hour) || TextUtils.isEmpty(minutes)) {
                        break;
                    }
                    if (day.contains("今天")) {
                        // For today, characters 6 to 7 of "MM月dd日今天" are "今天". For the other days,
                        // characters 6 to 8 are the first three characters after the date, taken
                        // from the weekday text.
                        time.setText(day.substring(6, 8) + " " + hour + minutes);
                    } else {
                        time.setText(day.substring(6, 9) + " " + hour + minutes);
                    }
                    // Builds the "yyyy-MM-dd HH:mm:00" string that is later saved as
                    // orderTimeTaxi.
                    orderTime = getTimeInfo();
                    orderPrescptType = 1;
                }
                popupWindow.dismiss();
                break;
            case R.id.main_location:
                //回到当前位置，底部弹框收起
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.main_smartcall_layout:
                // Created on first use and reused afterwards.
                if (mSafeCenterPopup == null) {
                    mSafeCenterPopup = new SafeCenterPopup();
                }
                mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The local cityCode hides the field of the same name, so picked codes never change the
        // city used for adverts.
        TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
        String cityCode = "";
        if (requestCode == 100 && resultCode == 1) {
            //start地址
            start.setText(data.getStringExtra("nameResult"));
            startLon = Double.parseDouble(data.getStringExtra("cityLon"));
            startLat = Double.parseDouble(data.getStringExtra("cityLat"));
            startAddress = data.getStringExtra("nameResult");

            cityCode = data.getStringExtra("cityCode");
            // A six-digit code is used as it is, and any other code gets "00" appended; for
            // example, "4403" becomes "440300".
            if (cityCode.length() == 6) {
                startCityCode = cityCode;

            } else {
                startCityCode = cityCode + "00";
            }
            // Must be set before moveCamera, so that the camera-change finish it causes skips
            // reverse geocoding and keeps the picked name.
            onActivityResultFlag = true;
            //聚焦start地址
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLon), 17));
        } else if (requestCode == 200 && resultCode == 1) {
            // Makes the next camera-change finish return early.
            isEndAddressReturn = true;
            endlon = data.getStringExtra("cityLon");
            endlat = data.getStringExtra("cityLat");
            termini.setText(data.getStringExtra("nameResult"));
            terminiAddress = data.getStringExtra("nameResult");
            TLog.e("terminiAddress\t\t" + terminiAddress);
            cityCode = data.getStringExtra("cityCode");

            if (cityCode.length() == 6) {
                terminiCityCode = cityCode;

            } else {
                terminiCityCode = cityCode + "00";
            }
            terminiCityName = data.getStringExtra("cityName");
            // The trip's coordinates, time and type reach the next screen only through these
            // preference keys. Names and codes go in the intent extras below.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("startLatTaxi", startLat + "");
            edit.putString("startLonTaxi", startLon + "");
            edit.putString("endlatTaxi", endlat + "");
            edit.putString("endlonTaxi", endlon + "");
            edit.putString("orderTimeTaxi", orderTime);
            edit.putString("orderPrescptTypeTaxi", orderPrescptType + "");
            edit.commit();

            // Opened on every destination pick, whether or not a pickup address has resolved yet.
            Intent intent = new Intent(mActivity, CallcarTaxiSelectedActivity.class);
            intent.putExtra("addressDetail", addressDetail);
            intent.putExtra("startAddress", startAddress);
            intent.putExtra("startCityCode", startCityCode);
            intent.putExtra("startDistrictCode", districtCode);
            intent.putExtra("terminiCityCode", terminiCityCode);
            intent.putExtra("terminiCityName", terminiCityName);
            intent.putExtra("terminiAddress", terminiAddress);
            mActivity.startActivity(intent);
        }
    }

    /**
     * A zero latitude or longitude means no point, and nothing is drawn. Flag "0" replaces the
     * start marker, and any other flag replaces the end marker.
     */
    private void setMapIcon(Double cityLat, Double cityLon, String flag) {
        if (cityLat != 0 && cityLon != 0) {
            LatLng cenpt = new LatLng(cityLat, cityLon);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(cenpt);
            markerOptions.draggable(true);
            markerOptions.visible(true);
            markerOptions.anchor(0.5f, 0.5f);
            if ("0".equals(flag)) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
                startMarker = aMap.addMarker(markerOptions);
            } else {
                if (endMarker != null) {
                    endMarker.remove();
                }
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
                endMarker = aMap.addMarker(markerOptions);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both the 15-second car poll (message 1) and any pending waits or toasts
        // (messages 2 and 3) so none of them run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        mActivity.unregisterReceiver(myReceiver);
        // Interrupting ends each car thread at its current or next sleep.
        for (int i = 0; i < moveThreads.size(); i++) {
            moveThreads.get(i).interrupt();
        }
        moveThreads.clear();
        mListener = null;
        // Stops the fixes. After this mLocationClient is null, so only a new view creates another
        // client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        // The MapView must be destroyed after the markers and threads that use it have been
        // stopped.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // City, street and coordinates are saved only after a location fix or input tip has set
        // currentCity.
        if ((currentCity != null && !currentCity.equals(""))) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("currentCity", currentCity);
            edit.putString("street", street);
            TLog.e("street\t" + street);
            edit.putString("lat2", lat2 + "");
            edit.putString("lon2", lon2 + "");
            TLog.e("street\t" + lon2);
            edit.commit();
        }

        mMapView.onResume();
        Log.i("aaaaaa", "onResume");
        // Queries cars around the pickup. On the very first resume the pickup is still 0, so the
        // query is sent as "0.0", "0.0".
        getCarPoint(startLat + "", startLon + "");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("aaaaaa", "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("aaaaaa", "onPause");
        // MapView needs its own onPause, onResume, onSaveInstanceState and onDestroy calls from
        // the matching fragment callbacks.
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 显示短信的通知
     *
     * @param msg
     */
    @Override
    public void onSmsReceive(String msg) {
        // The code is shown as a toast and also written into LoginPopup's static verifyNumber
        // field.
        Toast.makeText(mActivity, "验证码为：" + msg, Toast.LENGTH_SHORT).show();
        LoginPopup.verifyNumber.setText(msg);
    }


    /**
     * 根据经度纬度获取到Address
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The result arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint,// 位置信息
                100f,// 范围
                GeocodeSearch.AMAP);// 坐标系
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void getPointer(String address, String cityCode) {
        // The result arrives asynchronously in onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(address, cityCode);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 将经度纬度转换成地址
     *
     * @param regeocodeResult
     * @param i
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Results are used only for code 1000 with a formatted address present.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.i("RegeocodeResult", regeocodeResult.getRegeocodeAddress().getFormatAddress());
                startAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                String province = regeocodeResult.getRegeocodeAddress().getProvince();
                String city = regeocodeResult.getRegeocodeAddress().getCity();
                String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                String township = regeocodeResult.getRegeocodeAddress().getTownship();
                // Province, city, district and township names are removed from the formatted
                // address in this order, leaving the street-level part. For example,
                // "ProvinceCityDistrictTownshipRoad 1" becomes "Road 1".
                if (startAddress.contains(province)) {
                    startAddress = startAddress.replace(province, "");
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
                // Only the first resolved address is kept as addressDetail.
                if (TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                Log.i("RegeocodeResult", startAddress);
                start.setText(startAddress);
                // The pickup coordinates come from the query point, which is the camera target
                // that was reverse-geocoded.
                startLon = regeocodeResult.getRegeocodeQuery().getPoint().getLongitude();
                startLat = regeocodeResult.getRegeocodeQuery().getPoint().getLatitude();
            }
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Reads the first result's point, which is not stored anywhere.
        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
        address.getLatLonPoint();
    }

    //激活定位
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Centres on the last known position at zoom 16, which is latitude 0 and longitude 0
        // before any fix.
        mListener = onLocationChangedListener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
    }

    //停止定位
    @Override
    public void deactivate() {
        // Stops and destroys the client, so no more fixes arrive until onCreateView builds a new
        // one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 地图移动完成监听
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // A returning destination skips exactly one camera-change finish.
        if (isEndAddressReturn) {
            isEndAddressReturn = false;
            return;
        }
        // Starts the pin bounce: ani_1 lifts the pin and onAnimationEnd chains ani_2 to drop it
        // back.
        localPoint.startAnimation(ani_1);
        // Cars follow the map centre only after the first location fix.
        if (!isFirst) {
            getCarPoint(cameraPosition.target.latitude + "", cameraPosition.target.longitude + "");
        }
        if (!onActivityResultFlag) {
            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        // Cleared on every finish, so a picked start address protects only the first camera move
        // after it.
        onActivityResultFlag = false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 用坐标点画出透明路线，并让车辆图标沿路线移动
     *
     * @param latLngs
     */
    private void initRoadData(List<LatLng> latLngs) {

        // The route is drawn 5 px wide but transparent, so only the car marker moving along it is
        // visible.
        if (latLngs.size() != 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (int i = 0; i < latLngs.size(); i++) {
                polylineOptions.add(latLngs.get(i));
            }
            polylineOptions.width(5);
            polylineOptions.color(Color.TRANSPARENT);

            Polyline polyline = aMap.addPolyline(polylineOptions);
            polylineList.add(polyline);

            markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);//设置marker平贴地图效果
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_yellow));
            // The car starts on the first point, lies flat on the map and is turned to face the
            // first segment before its thread starts.
            markerOptions.position(polylineOptions.getPoints().get(0));
            Marker marker = aMap.addMarker(markerOptions);
            markerList.add(marker);
            float rotateAngle = (float) getAngle(0, polyline);
            marker.setRotateAngle(rotateAngle);

            moveLooper(marker, polyline);
        }
    }

    /**
     * 获得两点线段之间的角度
     *
     * @param firstIndex
     * @param polyline
     * @return
     */
    private double getAngle(int firstIndex, Polyline polyline) {
        // Throws when firstIndex is the last point. initRoadData calls this only for paths with at
        // least two points.
        int secondIndex = firstIndex + 1;
        if (secondIndex >= polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng first = polyline.getPoints().get(firstIndex);
        LatLng second = polyline.getPoints().get(secondIndex);
        return getAngle(first, second);
    }

    /**
     * 计算每次转动后的marker角度是多少
     */
    private double getAngle(LatLng from, LatLng to) {
        double slope = getSlope(from, to);
        // Equal longitudes give the Double.MAX_VALUE slope: the car faces 0 when moving north and
        // 180 otherwise.
        if (slope == Double.MAX_VALUE) {
            if (to.latitude > from.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // dlat × slope equals dlat²/dlon, so it is negative only when the car moves west, and then
        // 180 is added. For example, north-east with slope 1 gives 45 − 90 = −45, and south-west
        // with slope 1 gives 45 + 180 − 90 = 135.
        if ((to.latitude - from.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 算两点线段的斜率
     */
    private double getSlope(int firstIndex, Polyline polyline) {
        // Same bounds rule as getAngle(int, Polyline).
        int secondIndex = firstIndex + 1;
        if (secondIndex >= polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng first = polyline.getPoints().get(firstIndex);
        LatLng second = polyline.getPoints().get(secondIndex);
        return getSlope(first, second);
    }

    /**
     * 算斜率
     */
    private double getSlope(LatLng from, LatLng to) {
        // Double.MAX_VALUE marks a segment with equal longitudes, where latitude/longitude
        // division is impossible. getAngle, getXMoveDistance and moveLooper check for this value.
        if (to.longitude == from.longitude) {
            return Double.MAX_VALUE;
        }
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);

    }

    /**
     * 算截距
     */
    private double getInterception(double slope, LatLng point) {

        // Solves latitude = slope × longitude + intercept for the intercept. moveLooper uses it
        // only when the slope is finite.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 计算每次marker移动x轴方向的距离
     */
    private double getXMoveDistance(double slope) {
        // A segment with equal longitudes moves the whole DISTANCE in latitude at each step.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        // Latitude part of a step of length DISTANCE along the line: DISTANCE·|s|/√(1+s²). Slope 1
        // gives about 0.00000707, and slope 0 gives 0, so moveLooper skips flat segments.
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * @param moveMarker  沿连线移动的marker
     * @param virtureRoad 传入连线对象
     */
    public void moveLooper(final Marker moveMarker, final Polyline virtureRoad) {
        // One thread per car walks the path once and then ends. Each segment starts with the
        // marker on its first point, turned toward the next point.
        Thread moveThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < virtureRoad.getPoints().size() - 1; i++) {

                    final LatLng startPoint = virtureRoad.getPoints().get(i);
                    final LatLng endPoint = virtureRoad.getPoints().get(i + 1);
                    moveMarker.setPosition(startPoint);
                    moveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                    final double slope = getSlope(startPoint, endPoint);
                    // 是否向南移动（纬度递减）
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);

                    double intercept = getInterception(slope, startPoint);
                    double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
                    // A zero step happens for segments with no change in latitude, and the marker
                    // jumps straight to the next segment.
                    if (xMoveDistance == 0) {
                        continue;
                    }

                    // Northbound steps go on while j ≤ end latitude and southbound steps while j >
                    // end. A segment 0.0001 degrees of latitude long with equal longitudes takes
                    // about ten 100 ms steps.
                    for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                        LatLng latLng = null;
                        if (slope != Double.MAX_VALUE) {
                            // Longitude comes from the line equation at latitude j, keeping the
                            // marker on the segment.
                            latLng = new LatLng(j, (j - intercept) / slope);
                        } else {
                            latLng = new LatLng(j, startPoint.longitude);
                        }
                        moveMarker.setPosition(latLng);
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt from getCarPoint or onDestroyView ends the thread here.
                            return;
                        }
                    }
                }
            }
        };
        moveThreads.add(moveThread);
        moveThread.start();
    }

    /**
     * 地图加载完成的回调
     */
    @Override
    public void onMapLoaded() {
        init();
    }

    private void init() {
        // Starts the 15-second car poll that Handler message 1 keeps rescheduling.
        handler.sendEmptyMessageDelayed(1, 15000);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("loginMobile", phoneNumber);
        hashMap.put("appKey", "android");
        hashMap.put("messageFormat", "json");
        hashMap.put("userType", "2");
        hashMap.put("tokenId", tokenId);
        hashMap.put("icu", "0");
        hashMap.put("version", "1.0");


        // The sign covers the same seven fields that are written into the JSON below. The sign
        // itself is not part of the signed map.
        String sign = ApiUtils.sign(hashMap, "YOUR_SIGN_KEY");
        // The JSON is built by hand. The version is appended from the double 1.0 and so reads
        // "1.0", matching the signed value.
        String msg = " {\"loginMobile\":\"" + phoneNumber + "\"," +
                "\"appKey\":\"android\"," +
                "\"messageFormat\":\"json\"," +
                "\"userType\":\"2\"," +
                "\"sign\":\"" + sign + "\"," +
                "\"tokenId\":\"" + tokenId + "\"," +
                "\"icu\":\"0\"," +
                "\"version\":\"" + 1.0 + "\"}";

        // The message is sent only when a phone number was loaded, which needs a stored passId.
        if (!(phoneNumber == null || phoneNumber.equals("")))
            manager.sendMsg(0x100, 0, msg);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 reloads cars around the pickup and schedules itself again in 15 seconds,
            // until onDestroyView removes it.
            if (msg.what == 1) {
                getCarPoint(startLat + "", startLon + "");
                handler.sendEmptyMessageDelayed(1, 15000);
            } else if (msg.what == 2) {
                // Message 2 checks every 500 ms until a fix sets lat2, then centres on it once at
                // zoom 17.
                if (lat2 != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            } else if (msg.what == 3) {
                Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
            }


        }
    };

    void localPointAnima() {
        // ani_1 lifts the pin by 20% of its own height over 400 ms, and ani_2 brings it back.
        // fillAfter keeps each end position in place until the other animation starts.
        ani_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -0.2f);

        ani_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF,
                0.0f);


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


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of ani_1 starts ani_2, so one bounce runs per camera-move finish.
        if (animation == ani_1) {
            localPoint.startAnimation(ani_2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void loginSeccess() {

        // After a login the token and phone number are read again, so later car queries use the
        // new token.
        GetPassInfoTask();
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    class MyBoroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }


    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        if (rCode == 1000) {
            if (list.size() > 0) {
                // A first tip with neither a POI id nor a point is dropped. If that was the only
                // tip, or the first tip has no point, nothing is done.
                if (list.get(0).getPoiID().isEmpty() && list.get(0).getPoint() == null) {
                    // getPoiID() is assumed non-null here; an empty id together with a missing
                    // point marks the tip as unusable.
                    list.remove(list.get(0));
                }
                if (list.isEmpty() || list.get(0).getPoint() == null) {
                    return;
                }
                String district = list.get(0).getDistrict();
                // The text after "省" plus " - ". Without "省", indexOf gives −1 and the whole
                // district is kept.
                String mCityArea = district.substring(district.indexOf("省") + 1) + " - ";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", list.get(0).getName());
                map.put("district", district);
                map.put("address", list.get(0).getAddress());
                double longitude = list.get(0).getPoint().getLongitude();
                double latitude = list.get(0).getPoint().getLatitude();

                map.put("cityLon", longitude + "");
                map.put("cityLat", latitude + "");
                map.put("cityArea", mCityArea + list.get(0).getAddress());
                map.put("cityCode", list.get(0).getAdcode().substring(0, 4) + "");
                map.put("areaCode", list.get(0).getAdcode() + "");
                map.put("cityName", district.substring(district.indexOf("省") + 1, Math.max(district.indexOf("省") + 1, district.indexOf("市") + 1)) + "");
                // The city code is the first four adcode digits plus "00". It also overwrites
                // startCityCode, which a later location fix then leaves alone because it is no
                // longer empty.
                cityCode = list.get(0).getAdcode().substring(0, 4) + "00";
                // The city name is taken from the chosen city in preferences, not from the tip.
                currentCity = sp.getString("choiceCity", "");
                provinceCode = list.get(0).getAdcode().substring(0, 2);
                provinceName = district.substring(0, district.indexOf("省") + 1);
                districtCode="" + list.get(0).getAdcode();
                districtName = mCityArea + list.get(0).getAddress();
                startCityCode=list.get(0).getAdcode().substring(0, 4) + "00";

                lat2 = latitude;
                lon2 = longitude;
                // Centres on the tip at zoom 12. The camera-change finish that follows
                // reverse-geocodes this point into the start field unless a start address was just
                // picked.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 12));
            }
        }
    }

    //获取预约日期的显示文字
    private String getChoiceDate(String choiceDay) {
        // Formats "yyyy年MM月dd日", and characters 5 to 10 are "MM月dd日". Tomorrow and the day after
        // also append the weekday text and save it in mNextWeek or mAfterWeek, which getTimeInfo
        // uses to recognise the chosen day label.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        Calendar calendar = Calendar.getInstance();
        String choiceDate = "";
        String week = "";
        if (choiceDay.equals("今天")) {
            mChoiceDate = format1.format(calendar.getTime());
            choiceDate = mChoiceDate.substring(5, 11);
        } else if (choiceDay.equals("明天")) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            mChoiceDate = format1.format(calendar.getTime());
            choiceDate = mChoiceDate.substring(5, 11);
            String nextDate = format.format(calendar.getTime());
            week = Util.getWeek(nextDate);
            mNextWeek = week;
        } else if (choiceDay.equals("后天")) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            mChoiceDate = format1.format(calendar.getTime());
            choiceDate = mChoiceDate.substring(5, 11);
            String afterDate = format.format(calendar.getTime());
            week = Util.getWeek(afterDate);
            mAfterWeek = week;
        }
        return choiceDate + week;
    }

    //获取预约时间
    private String getTimeInfo() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        int yearS;
        int monthOfYear;
        int dayOfMonth;
        String nextIme;
        String hour1;
        String minutes1;
        String mAfter;

        // mNextWeek and mAfterWeek must have been set by initPopup, because contains() throws on
        // null. A label that matches none of the branches gives an empty time.
        if (day.contains("今天")) {
            yearS = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH) + 1;
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hour1 = hour.substring(0, hour.indexOf("点"));
            minutes1 = minutes.substring(0, minutes.indexOf("分"));
            // Today's month and day are not zero-padded, so month 5, day 7 gives "-5-7". The other
            // two branches format with df and are padded. "14点" and "50分" give "14:50:00".
            nextIme = yearS + "-" + monthOfYear + "-" + dayOfMonth + " " + hour1 + ":" + minutes1 + ":" + "00";
            mChoiceDate = monthOfYear + "月" + dayOfMonth + "日";
        } else if (day.contains(mNextWeek)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            hour1 = hour.substring(0, hour.indexOf("点"));
            minutes1 = minutes.substring(0, minutes.indexOf("分"));
            mAfter = df.format(calendar.getTime());
            nextIme = mAfter + " " + hour1 + ":" + minutes1 + ":" + "00";
            mChoiceDate = df1.format(calendar.getTime());
        } else if (day.contains(mAfterWeek)) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            hour1 = hour.substring(0, hour.indexOf("点"));
            minutes1 = minutes.substring(0, minutes.indexOf("分"));
            mAfter = df.format(calendar.getTime());
            nextIme = mAfter + " " + hour1 + ":" + minutes1 + ":" + "00";
            mChoiceDate = df1.format(calendar.getTime());
        } else {
            nextIme = "";
        }
        return nextIme;
    }

    /**
     * 去掉BOM -- json字符串
     */
    public String JSONTokener(String in) {
        // Drops one leading U+FEFF byte-order mark, if present, so the text can be parsed as JSON;
        // null is returned unchanged.
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    //检查定位权限
    private void checkLocationPermission() {
        String PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
        boolean hasRead = false;
        PackageManager pm = mActivity.getPackageManager();

        // Checks the coarse location permission against the package name written here. When it is
        // not granted, permission is requested with request code 3.
        if (pm.checkPermission(PERMISSION, "com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED)
            hasRead = true;

        if (!hasRead) {//表示未开启定位权限
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant queues Handler message 2, which centres on the first fix. Denial or an empty
        // result queues the toast (message 3). Both run 500 ms later.
        if (requestCode == 3) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    handler.sendEmptyMessageDelayed(2, 500);
                else
                    handler.sendEmptyMessageDelayed(3, 500);
            } else {
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }

}
