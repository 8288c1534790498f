/*
 * Runs the taxi-booking home screen: an AMap map with a bouncing centre pin, continuous location
 * updates, pickup and destination pickers, a now-or-reserve time wheel, and simulated nearby cars
 * that crawl along routes sent by the server. onCreateView sets up the views, the time popup, the
 * map and location in a fixed order. Each location fix stores codes and coordinates in the
 * "config" SharedPreferences and posts the pickup to RxBus, and each settled camera move
 * reverse-geocodes the map centre into the pickup text and refreshes the cars. getCarPoint draws
 * each car route as a transparent polyline and starts one thread per car in moveLooper;
 * carGeneration, which those threads read, tells older batches to stop. Choosing a destination
 * saves the trip under the *Taxi preference keys and opens CallcarTaxiSelectedActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself implements the map, geocoder, location-source, click, animation, SMS, login
 * and permission callbacks, so every listener registered in initMap, initListener and
 * localPointAnima calls straight back into this object and shares its fields.
 */
public class CallcarTaxiFragment1 extends Fragment implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener,
        AMap.OnMapClickListener, AdapterView.OnItemClickListener,
        SMSReceiver.ISMSListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView mLocationTv;
    private TextView start, termini, time;

    private MapView mMapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private Marker endMarker;
    private Marker startMarker;
    /**
     * Marker for the latest location fix; the location listener removes it and adds a new one on
     * every successful fix.
     */
    public Marker marker;//定位图标
    /**
     * Options reused by initRoadData for each car marker; it is replaced on each call, so it only
     * holds the last car's settings.
     */
    private MarkerOptions markerOptions;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    /**
     * Last successful AMapLocation, stored on each fix.
     */
    private AMapLocation amapLocationss;
    //定位 地址
    private String provinceCode, cityCode, provinceName, districtCode, districtName, startAddress, addressDetail, street, tokenId;
    //定位的位置属性 城市名和城市码
    private String currentCity, currentCityCode;

    //选择的时间属性
    private String orderTime = "", phoneNumber = "";
    /**
     * 0 means ride now and 1 means reservation; only the wheel's OK button sets 1, and the "now"
     * tab resets it to 0.
     */
    private int orderPrescptType = 0;
    //时间选择框
    private int hourOfDay, minuteOfHour;
    /**
     * Current wheel choices; hour and minutes keep their suffix characters ("点", "分"), and
     * getTimeInfo cuts them off when it builds the order time.
     */
    private String day, hour, minutes;
    private WheelView wva, wva1, wva2;

    private ImageView localPoint;

    private RelativeLayout choiceTime;
    private TextView callcar_main_nowtime, callcar_main_pretime;

    private SharedPreferences sp;
    private MyBoroadCastReceiver myReceiver;
    /**
     * Pickup coordinates. 0 means not yet known: the first fix fills them, and a picked start
     * address or a reverse-geocode result replaces them later.
     */
    private double startLat = 0, startLon = 0;
    private String startCityCode = "";//起点城市code
    //标识终点的城市信息
    private String terminiCityCode, terminiCityName, terminiAddress, terminiString, startString;
    /**
     * Latest location fix. It stays 0 until the first fix, which handler message 2 checks before
     * it moves the camera.
     */
    private double lon2, lat2;//纬度lat 经度lon
    /**
     * Destination coordinates kept as the strings returned by the address picker, and saved as
     * they are to preferences.
     */
    private String endlon, endlat;

    private AlertDialog dialog;
    private View pView;
    private PopupWindow popupWindow;
    private TextView wheel_cancel,wheel_ok;

    /**
     * Car type sent with every nearby-car request.
     */
    private String carNat="1";
    public List<Marker> markerList=new ArrayList<>();
    /**
     * Transparent route polylines of the current car batch; getCarPoint removes and clears them
     * before each new request.
     */
    private List<Polyline> polylineList=new ArrayList<>();
    /**
     * Raised whenever the car batch is replaced or the view goes, so older car threads end.
     */
    private volatile int carGeneration = 0;
    private List<LatLng> xyList;
    /**
     * Parsed routes of the latest car response; getCarPoint creates a new list on each call, and
     * xyList is the scratch list for one route.
     */
    private List<List<LatLng>> latLngList;

    private LinearLayout linearLayout, main_smartcall_layout;
    private Animation ani_1, ani_2;

    private SafeCenterPopup mSafeCenterPopup;

    private BottomSheetBehavior<View> sheetBehavior;
    private NestedScrollView bottomSheetView;

    private Activity mActivity;

    /**
     * Day wheel labels. The array is static and initPopup overwrites its three slots with dated
     * labels, so every instance of this fragment shares the last values written.
     */
    public static String[] DAY = {"今天", "明天", "后天"};
    public static final String[] HOUR = {"00点", "01点", "02点", "03点",
            "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点", "12点",
            "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点",
            "22点", "23点"};
    public static final String[] MINUTES = {"00分", "10分", "20分",
            "30分", "40分", "50分"};

    /**
     * Set after a start address is picked, so the camera move that follows does not
     * reverse-geocode the map centre and overwrite the chosen name.
     */
    private boolean onActivityResultFlag = false;
    /**
     * Set after a destination is picked, so the next camera-finish event returns at once: no pin
     * bounce, no car refresh and no geocoding.
     */
    private boolean isEndAddressReturn = false;
    SpecialLineAddressBean specialLineAddressBean;
    private String mChoiceDate, mNextWeek, mAfterWeek;
    List<String> dayList = new ArrayList<>();
    List<String> hourList = new ArrayList<>();
    List<String> minutesList = new ArrayList<>();
    //车辆动画每次移动的距离和间隔
    private static final double DISTANCE = 0.00001;
    /**
     * Each car thread sleeps this many milliseconds between steps of DISTANCE degrees.
     */
    private static final int TIME_INTERVAL = 100;
    private PushManager manager;
    /**
     * True until the first successful fix after onCreateView; that fix centres the camera and
     * stores the city, and cars only refresh on camera moves once it is false.
     */
    private boolean isFirst = true;
    /**
     * Main-thread handler with three messages. 1 refreshes the cars at the pickup point and
     * schedules itself again in 15 s. 2 polls every 500 ms until a fix exists and then zooms to
     * it. 3 shows a toast asking the user to turn on location.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getCarPoint("" + startLat, "" + startLon);
                handler.sendEmptyMessageDelayed(1, 15000);
            }else if (msg.what==2){
                if (lat2!=0){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat2, lon2), 17));
                }else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }else if (msg.what==3){
                Toast.makeText(mActivity,"开启定位能更准确获取您的位置",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reset for each new view, so the first fix after a view is recreated centres the camera
        // again.
        isFirst = true;
        View view = inflater.inflate(R.layout.callcar_fragment_taxi1, container, false);
        mActivity = getActivity();
        startLat = 0;
        startLon = 0;

        mMapView = view.findViewById(R.id.callcar_main_map);
        // The MapView has to receive onCreate before initMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用

        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        initView(view);
        initBottomSheet(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("time_out");
        if (myReceiver == null)
            myReceiver = new MyBoroadCastReceiver();
        // The receiver is registered for every created view and unregistered in onDestroyView, so
        // the two calls come in pairs.
        mActivity.registerReceiver(myReceiver, filter);//注册不同的广播接收器

        // initListener and initPopup use the views found by initView, and the map must exist
        // before checkLocationPermission can lead to message 2 moving the camera, so this order
        // matters.
        initListener();
        initPopup();
        initMap();
        GetPassInfoTask();
        localPointAnima();
        //判断定位权限
        checkLocationPermission();

        manager = PushManager.getInstance();
        return view;
    }

    private void initBottomSheet(View view) {
        // Starts collapsed and can't be hidden; the callback methods are left empty.
        sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetView));
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setHideable(false);
        sheetBehavior.setSkipCollapsed(false);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    private void initView(View view) {
        linearLayout = view.findViewById(R.id.callcar_main_info);
        bottomSheetView=  view.findViewById(R.id.bottomSheetView);
        main_smartcall_layout = view.findViewById(R.id.main_smartcall_layout);
        main_smartcall_layout.setOnClickListener(this);

        mLocationTv = (TextView) view.findViewById(R.id.main_location);
        mLocationTv.setOnClickListener(this);

        choiceTime = view.findViewById(R.id.callcar_choice_time);
        choiceTime.setVisibility(View.GONE);

        callcar_main_nowtime = view.findViewById(R.id.callcar_main_nowtime);
        callcar_main_pretime = view.findViewById(R.id.callcar_main_pretime);

        start = view.findViewById(R.id.callcar_main_start);//起点
        termini = view.findViewById(R.id.callcar_main_termini);//终点
        time = view.findViewById(R.id.callcar_main_time);
        localPoint = view.findViewById(R.id.callcar_main_localpoint);

        // The wheel view is inflated without a parent because it becomes the content of the
        // PopupWindow built in initPopup.
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        wva = pView.findViewById(R.id.main_wv);
        wva1 = pView.findViewById(R.id.main_wv1);
        wva2 = pView.findViewById(R.id.main_wv2);
        wheel_cancel = pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = pView.findViewById(R.id.callcar_main_wheelview_ok);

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
     * Counts RxBus posts of the located start address. It is only ever incremented, so only the
     * first two successful fixes of this fragment instance are posted.
     */
    private int flag = 0;
    /**
     * Attached to both address fields; all three methods are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * 读取已登录乘客的token和手机号
     */
    private void GetPassInfoTask() {
        // The token and phone number are read only when a passenger id is stored, so they stay as
        // before when no one is logged in.
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        String passId = sp.getString("passId", "");
        if (!TextUtils.isEmpty(passId)) {
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");
        }
    }

    /**
     * Loads the city's advertisements once a city code is known; until then it tries again every 5
     * s on a new main-thread Handler.
     */
    private void getAdvertisingList() {
        if (cityCode!=null&&!cityCode.equals("")){
            HttpRequestParams requestParams = new HttpRequestParams();
            requestParams.put("method", "adv.getAdvertisingList");
            requestParams.put("cityCode", cityCode);
            requestParams.put("advSys", "4");
            requestParams.addSecret();
            HttpUtil.post("https://api.example", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.e("aaaaaa", response);
                    Gson gson = new Gson();
                    final AdvertisingListBean advertisingListBean = gson.fromJson(response, AdvertisingListBean.class);
                    // Only code "0000" is handled; any other code, a null response or an empty
                    // list adds nothing.
                    if (advertisingListBean.getCode().equals("0000")) {
                        if (advertisingListBean.getResponse() != null && advertisingListBean.getResponse().getObj() != null) {
                            if (advertisingListBean.getResponse().getObj().size() > 0) {
                                for (int i = 0; i < advertisingListBean.getResponse().getObj().size(); i++) {
                                    // Only items whose flag is "0" get an image view; each view
                                    // shows a placeholder until Glide loads the image URL, and a
                                    // tap opens WebViewActivity with that item's ad URL.
                                    if (advertisingListBean.getResponse().getObj().get(i).getFlag().equalsIgnoreCase("0")) {//轮播广告
                                        ImageView imageView = new ImageView(getContext());
                                        imageView.setImageResource(R.mipmap.welcome1);
                                        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        imageView.setAdjustViewBounds(true);
                                        linearParams.setMargins(0,15,0,0);
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        imageView.setLayoutParams(linearParams);
                                        Glide.with(getActivity()).load(advertisingListBean.getResponse().getObj().get(i).getUrl()).into(imageView);
                                        // Copied into a final local so each click listener keeps
                                        // its own ad URL.
                                        final String url = advertisingListBean.getResponse().getObj().get(i).getAdurl();
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("type", "广告");
                                                intent.putExtra("loadUrl", url);
                                                startActivity(intent);
                                            }
                                        });
                                        linearLayout.addView(imageView);
                                    }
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
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdvertisingList();
                }
            }, 5000);
        }


    }
    /**
     * Asks the server for nearby cars around the given point and starts an animated car for each
     * usable route. It is called from handler message 1, onResume and onCameraChangeFinish.
     */
    private void getCarPoint(String lat, String lng) {
        latLngList=new ArrayList<>();
        // Removes the previous batch of car markers and tracks and ends their threads before
        // asking for new ones. The markers stay in markerList.
        for(int i=0;i<markerList.size();i++){
            markerList.get(i).remove();
        }
        for(int i=0;i<polylineList.size();i++){
            polylineList.get(i).remove();
        }
        polylineList.clear();
        // Any car thread started with the older generation sees the mismatch on its next check and
        // ends.
        carGeneration++;
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "common.getRandomCarXy");
        requestParams.put("lat", lat);
        requestParams.put("lng", lng);
        requestParams.put("carNat", carNat);
        requestParams.put("tokenId", tokenId);
        requestParams.addSecret();

        HttpUtil.post("https://api.example", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response!=null) {
                    try {
                        JSONObject object=new JSONObject(response);
                        // The response must hold response.carNum, and when that is nonzero also
                        // response.posList. Each posList entry has an "icu" field naming another
                        // field of the same entry that holds the route points, each with "lat" and
                        // "long" as strings.
                        JSONObject responseobj=object.getJSONObject("response");
                        int carNum=responseobj.getInt("carNum");
                        if (carNum!=0) {
                            JSONArray posList=responseobj.getJSONArray("posList");
                            for (int i = 0; i <posList.length(); i++) {
                                JSONObject jsonObject=posList.getJSONObject(i);
                                JSONArray jsonArray=jsonObject.getJSONArray(jsonObject.getString("icu"));
                                        xyList=new ArrayList<>();
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonObject1=jsonArray.getJSONObject(a);
                                    xyList.add(new LatLng(Double.parseDouble(jsonObject1.getString("lat")),Double.parseDouble(jsonObject1.getString("long"))));
                                }
                                // Routes with fewer than two points are dropped, because the angle
                                // and slope code needs a second point.
                                if(xyList.size()>1) {
                                    latLngList.add(xyList);
                                }
                            }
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
    private void initMap() {
        // The location client uses the application context, so it does not keep a reference to the
        // activity.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        //逆地址编码接口
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap = mMapView.getMap();
        // 设置定位监听
        aMap.setLocationSource(this);
        aMap.setOnMapLoadedListener(this);
        // 隐藏移动到定位点按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 是否显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);//地图缩放按钮
        // 设置缩放按钮的位置
        aMap.getUiSettings().setZoomPosition(1);
        // Turning on my-location makes AMap call activate on this LocationSource.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        aMap.setOnCameraChangeListener(this);//获取经纬度。事件监听
        aMap.setOnMapClickListener(this);//地图点击事件
        setMapOption();
        // Handles each fix. On success it stores codes and coordinates, posts the start address to
        // RxBus, centres the camera on the first fix, and redraws the direction marker. On error
        // code 12 it shows a toast and moves to the last saved position.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    //可在其中解析amapLocation获取相应内容。
                    if (aMapLocation.getErrorCode() == 0) {
                        String address = aMapLocation.getAddress();
                        // The first digits of the ad code give the province and city codes: for
                        // example "123456" gives provinceCode "12" and cityCode "123400".
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);//省份代码
                        provinceName = aMapLocation.getProvince();//省份名称
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";//城市代码
                        amapLocationss = aMapLocation;
                        // Set only while still empty, so a start city taken from the address
                        // picker is not overwritten by later fixes.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        currentCity = aMapLocation.getCity();//城市名称
                        currentCityCode = aMapLocation.getCityCode();//城市编码有可能为空
                        districtName = aMapLocation.getDistrict();//区县
                        districtCode = aMapLocation.getAdCode();//区县代码
                        lat2 = aMapLocation.getLatitude();//获取纬度
                        lon2 = aMapLocation.getLongitude();//获取经度
                        SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("cityCode", cityCode);
                        editor.putString("choice_city_code", cityCode);
                        // Longitude goes under "halfDistrictCode" and latitude under
                        // "halfDistrictName"; the error branch below reads them back in the same
                        // pairing.
                        editor.putString("halfDistrictCode", Double.toString(lon2));
                        editor.putString("halfDistrictName", Double.toString(lat2));
                        editor.putString("addressDetail", addressDetail);
                        editor.putString("provinceCode", provinceCode);
                        editor.putString("provinceName", provinceName);
                        editor.putString("districtCode", districtCode);
                        editor.putString("districtName", districtName);
                        editor.commit();
                        street = aMapLocation.getStreet();//街道信息
                        // Fills the pickup point only while it is still unknown (0), so later
                        // fixes don't move a pickup that was chosen or geocoded.
                        if (startLat == 0L) {
                            startLat = lat2;
                            startLon = lon2;
                        }
                        if (specialLineAddressBean == null) {
                            specialLineAddressBean = new SpecialLineAddressBean();
                        }
                        // startAddress is whatever the last reverse geocode or picker result set;
                        // it may still be null on the first fix.
                        specialLineAddressBean.setAddress(startAddress);
                        specialLineAddressBean.setCityCode(cityCode);//设置上车城市code
                        specialLineAddressBean.setCityLat(lat2 + "");//设置上车纬度
                        specialLineAddressBean.setCityLon(lon2 + "");//设置上车经度
                        specialLineAddressBean.setCityName(aMapLocation.getCity());

                        /**
                         * 通过Rxbus传递值
                         */
                        RxBusBean rxBusBean = new RxBusBean<SpecialLineAddressBean>();
                        rxBusBean.bean = specialLineAddressBean;
                        rxBusBean.type = "start";
                        rxBusBean.type1 = "location";
                        if (flag < 2) {
                            RxBus.get().post(rxBusBean);//上车地址发生改变
                            Log.i("aaaa", "RxBus");
                            flag++;
                        }

                        // Only the first fix after onCreateView centres the camera at zoom 17 and
                        // writes the city keys; on later fixes the user's panning is left alone.
                        if (isFirst) {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17, 0, 0)));
                            editor.putString("currentCity", currentCity);
                            editor.putString("cityName", currentCity);
                            editor.putString("cityCode", cityCode);
                            editor.putString("choiceCityCode", cityCode);
                            editor.putString("choice_city_code", cityCode);
                            editor.commit();
                        }
                        if (marker != null) {
                            marker.remove();
                        }
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(new LatLng(lat2, lon2));
                        markerOption.visible(true);
                        markerOption.anchor(0.5F, 0.5F);
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.fangxiang));
                        marker = aMap.addMarker(markerOption);
                        isFirst = false;
                    } else {
                        //定位错误 显示错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        if (aMapLocation.getErrorCode() == 12) {
                            ToastUtils.showTaost(mActivity, "请开启定位功能");
                            //移动到上次保存的位置
                            SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            // Missing keys default to "0", so with nothing saved the camera goes
                            // to latitude 0, longitude 0.
                            double half = Double.parseDouble(sp.getString("halfDistrictName", "0"));
                            double half1 = Double.parseDouble(sp.getString("halfDistrictCode", "0"));
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(half, half1), 17, 0, 0)));
                        }
                    }
                }
            }
        });
    }

    private void setMapOption() {
        // High-accuracy continuous location every 2 s, with address lookup and cache enabled.
        AMapLocationClientOption mapOption = new AMapLocationClientOption();
        //设置定位模式
        mapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置持续定位
        mapOption.setOnceLocation(false);
        //设置定位间隔
        mapOption.setInterval(2000);
        //设置定位地址参数
        mapOption.setNeedAddress(true);
        mapOption.setWifiActiveScan(false);
        mapOption.setLocationCacheEnable(true);
        //设置定位参数
        mLocationClient.setLocationOption(mapOption);
        // Location starts here, before initMap attaches the location listener.
        mLocationClient.startLocation();

    }

    /**
     * 初始化PopupWindow
     */
    private void initPopup() {
        // Sets up the three-wheel time picker and the popup that holds it. The hour and minute
        // wheels show "-" until a day is picked.
        Calendar c = Calendar.getInstance();
        //初始化为当前时间
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = c.get(Calendar.MINUTE);
        day = "今天";
        hour = "";
        minutes = "";

        dayList.clear();
        // Builds the day labels from getChoiceDate: today is its "MM月dd日" date followed by "今天",
        // and the other two days are the date followed by the week text from Util.getWeek.
        DAY[0] = getChoiceDate("今天") + "今天";
        DAY[1] = getChoiceDate("明天");
        DAY[2] = getChoiceDate("后天");
        List<String> list2 = Arrays.asList(DAY);
        dayList = new ArrayList<>(list2);
        hourList.clear();
        minutesList.clear();
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);

        wva.setItems(dayList);
        // On each day change the hour and minute lists are rebuilt and new listeners are set on
        // the other two wheels. Each branch sets hour and minutes to the first item, so OK works
        // without touching those wheels.
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {

                day = item;

                Calendar c = Calendar.getInstance();
                //初始化为当前时间
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = c.get(Calendar.MINUTE);

                // "现在" gets placeholder lists; OK then keeps the order immediate.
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
                    List<String> list0 = Arrays.asList(HOUR);
                    hourList = new ArrayList<>(list0);
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }

                    minutesList.clear();
                    List<String> list1 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<>(list1);
                    int m = minuteOfHour / 10;
                    m = m + 3;
                    if (m < 6) {
                        for (int i = 0; i < m; i++) {
                            minutesList.remove(0);
                        }
                    } else {
                        // At hour 23 with m of 6 or more this empties hourList, which is why hour
                        // is guarded with isEmpty below; minutesList loses at most 2 items, so it
                        // never becomes empty.
                        hourList.remove(0);
                        int j = m - 6;
                        for (int i = 0; i < j; i++) {
                            minutesList.remove(0);
                        }
                    }

                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    hour = hourList.isEmpty() ? "" : hourList.get(0);
                    minutes = minutesList.get(0);

                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            // Any hour after the first offers all six minute slots; choosing the
                            // first hour again redoes the same trimming as above.
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                List<String> list2 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<>(list2);
                                wva2.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                List<String> list2 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<>(list2);
                                int m = minuteOfHour / 10;
                                m = m + 3;
                                if (m < 6) {
                                    for (int i = 0; i < m; i++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    // Removes from hourList only; the items already shown on wva1
                                    // stay as they are.
                                    if (hourList.size() > 0) {
                                        hourList.remove(0);
                                    }
                                    int j = m - 6;
                                    for (int i = 0; i < j; i++) {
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
                    List<String> list1 = Arrays.asList(HOUR);
                    hourList = new ArrayList<String>(list1);

                    minutesList.clear();
                    List<String> list2 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<String>(list2);
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    hour = hourList.get(0);
                    minutes = minutesList.get(0);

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
        // The popup is one third of the screen height and focusable, so it takes input while it is
        // shown.
        int height = wm.getDefaultDisplay().getHeight();
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        // Any touch on the popup's own content dismisses it; returning false lets the wheels
        // handle the touch as well.
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                // Anchored to the destination field only to get a window token; Gravity.BOTTOM
                // puts it at the bottom of the screen.
                popupWindow.showAtLocation(termini, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_main_nowtime:
                callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_violet));
                callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time_selected);

                callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_graylight));
                callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time);
                orderPrescptType = 0;
                choiceTime.setVisibility(View.GONE);
                break;
            // This tab only shows the time row; the order stays type 0 until a time is confirmed
            // with OK.
            case R.id.callcar_main_pretime:
                callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_violet));
                callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time_selected);

                callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_graylight));
                callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time);
                choiceTime.setVisibility(View.VISIBLE);
                break;
            case R.id.callcar_main_start:
                // Both pickers get the latest fix and the current city name; results come back in
                // onActivityResult with request code 100 for the start and 200 for the
                // destination.
                Intent intents2 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intents2.putExtra("from", "CallcarMainActivity");
                intents2.putExtra("fromWhere", "CallcarMainActivityStart");
                intents2.putExtra("lat2", lat2);
                intents2.putExtra("lon2", lon2);
                intents2.putExtra("cityName", currentCity);
                startActivityForResult(intents2, 100);
                break;
            case R.id.callcar_main_termini:
                Intent intents3 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intents3.putExtra("from", "CallcarMainActivity");
                intents3.putExtra("fromWhere", "CallcarMainActivityTermini");
                intents3.putExtra("cityName", currentCity);
                intents3.putExtra("lat2", lat2);
                intents3.putExtra("lon2", lon2);
                startActivityForResult(intents3, 200);
                break;
            case R.id.callcar_main_wheelview_cancel:
                popupWindow.dismiss();
                break;
            case R.id.callcar_main_wheelview_ok:
                // If a day other than "现在" is confirmed without both an hour and a minute, the
                // text, time and type stay unchanged and the popup just closes.
                if (day.equals("现在")) {
                    time.setText(day);
                    orderPrescptType = 0;
                } else if (hour.contains("点") && minutes.contains("分")) {
                    // A choice other than "现在" with an hour and minute picked becomes a
                    // reservation (type 1) with the time built by getTimeInfo.
                    if (day.contains("今天")) {
                        // Today's label is "MM月dd日今天", so characters 6 to 7 give "今天"; the other
                        // labels are the date followed by the week text, so characters 6 to 8 give
                        // the start of that week text.
                        time.setText(day.substring(6, 8) + " " + hour + minutes);
                    } else {
                        time.setText(day.substring(6, 9) + " " + hour + minutes);
                    }
                    orderTime = getTimeInfo();
                    orderPrescptType = 1;
                }
                popupWindow.dismiss();
                break;
            case R.id.main_location:
                // Zooms to the latest fix at 16, or to 0,0 before any fix, and collapses the
                // bottom sheet.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat2, lon2), 16));
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.main_smartcall_layout:
                if (mSafeCenterPopup == null)
                    mSafeCenterPopup = new SafeCenterPopup();
                mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
                break;

        }
    }

    /**
     * 回调对选择的位置进行判断
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  "+requestCode+"  resultCode  "+resultCode);
        // Only result code 1 is handled, for the two request codes set in onClick.
        if (requestCode == 100 && resultCode == 1) {
            start.setText(data.getStringExtra("nameResult"));

            startLon = Double.parseDouble(data.getStringExtra("cityLon"));
            startLat = Double.parseDouble(data.getStringExtra("cityLat"));
            startAddress = data.getStringExtra("nameResult");
            // A four-digit city code is padded to six, so "1234" becomes "123400", the same form
            // the location listener builds.
            if (data.getStringExtra("cityCode").length() == 6) {
                startCityCode = data.getStringExtra("cityCode");
            } else {
                startCityCode = data.getStringExtra("cityCode") + "00";
            }

            //移动到选择的上车点
            onActivityResultFlag = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLon), 17));
        } else if (requestCode == 200 && resultCode == 1) {
            isEndAddressReturn = true;
            endlon = data.getStringExtra("cityLon");
            endlat = data.getStringExtra("cityLat");

            termini.setText(data.getStringExtra("nameResult"));
            terminiAddress = data.getStringExtra("nameResult");
            //终点城市code
            TLog.e("terminiAddress\t\t"+terminiAddress);
            if (data.getStringExtra("cityCode").length() == 6) {
                terminiCityCode = data.getStringExtra("cityCode");
            } else {
                terminiCityCode = data.getStringExtra("cityCode") + "00";
            }

            terminiCityName = data.getStringExtra("cityName");

            // Saves the trip under the *Taxi keys for CallcarTaxiSelectedActivity; endlat and
            // endlon are saved as the picker's strings and may be "null" if the picker sent none.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("startLatTaxi", startLat + "");
            editor.putString("startLonTaxi", startLon + "");
            editor.putString("endlatTaxi", endlat + "");
            editor.putString("endlonTaxi", endlon + "");
            editor.putString("orderTimeTaxi", orderTime);
            editor.putString("orderPrescptTypeTaxi", orderPrescptType + "");
            editor.commit();

            //跳到结果界面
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
    //在地图上的相应位置上加载图片 start 起点，endMarke终点
    private void setMapIcon(Double Lat, Double Lon, String type) {

        // A latitude or longitude of exactly 0 is treated as unknown and nothing is drawn.
        if (Lat == (double) 0 || Lon == (double) 0)
            return;
        LatLng point = new LatLng(Lat, Lon);
        //定义图标相关属性
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        markerOptions.draggable(true);//设置Marker可拖拽
        markerOptions.visible(true);
        markerOptions.anchor(0.5f, 0.5f);//偏移中心点锚点
        // Type "0" replaces the start marker; any other type replaces the end marker, so each kind
        // has at most one marker on the map at a time.
        if ("0".equals(type)) {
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

    @Override
    public void onDestroyView() {
        // Stops location, the receiver, the car threads and the handler loop, and frees the map
        // with the view.
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        mActivity.unregisterReceiver(myReceiver);
        // Stops the 15 s car refresh and any pending message 2 or 3.
        handler.removeCallbacksAndMessages(null);
        carGeneration++;
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        mMapView.onDestroy();// 在activity执行onDestroy时执行mMapView.onDestroy()
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a city is known, it saves the city, street and latest fix before the map resumes;
        // then it requests cars at the pickup point, which is 0,0 until the first fix.
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("currentCity", currentCity);
            editor.putString("street", street);
            TLog.e("street\t"+street);
            editor.putString("lat2", lat2 + "");
            editor.putString("lon2", lon2 + "");
            TLog.e("street\t"+lon2);
            editor.commit();
        }
        mMapView.onResume();// 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        Log.i("aaaaaa", "onResume");
        getCarPoint("" + startLat, "" + startLon);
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
        mMapView.onPause();// 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
    }

    /**
     * 监听短信广播
     * 获取验证码，吐司验证码
     */
    @Override
    public void onSmsReceive(String messageText) {
        Toast.makeText(mActivity, "验证码为：" + messageText, Toast.LENGTH_SHORT).show();
        // LoginPopup.verifyNumber is a static field, so this fills the code into whichever login
        // popup last set it.
        LoginPopup.verifyNumber.setText(messageText);
    }

    /**
     * 逆地址编码 通过经纬度显示在marker上
     * 响应逆地理编码
     * 显示逆地理编码结果
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Looks up an address within 100 m of the point; the result arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    /**
     * Starts an asynchronous forward geocode of an address in a city; the result arrives in
     * onGeocodeSearched.
     */
    private void getPointer(final String address ,String sity) {
        GeocodeQuery query = new GeocodeQuery(address, sity);
        geocoderSearch.getFromLocationNameAsyn(query);//异步请求
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            Log.i("RegeocodeResult",result.getRegeocodeAddress().getFormatAddress());
        }
        // Only result code 1000 updates the pickup; any other code is ignored.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                startAddress = result.getRegeocodeAddress().getFormatAddress() + "";
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                String dis = result.getRegeocodeAddress().getDistrict();
                String township = result.getRegeocodeAddress().getTownship();
                // Removes the province, city, district and township names from the formatted
                // address, leaving the street-level part for the start field. A formatted address
                // that reads province, city, district, township and then "Road 8" becomes "Road
                // 8".
                if (startAddress.contains(province)) {
                    startAddress = startAddress.replace(province, "");
                }
                if (startAddress.contains(city)) {
                    startAddress = startAddress.replace(city, "");
                }
                if (startAddress.contains(dis)) {
                    startAddress = startAddress.replace(dis, "");
                }
                if (startAddress.contains(township)) {
                    startAddress = startAddress.replace(township, "");
                }
                // addressDetail takes only the first geocoded address and then keeps it.
                if (TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                Log.i("RegeocodeResult",startAddress);
                start.setText(startAddress);
                // The pickup point becomes the point that was geocoded, which is the map centre
                // when the camera stopped.
                startLon=result.getRegeocodeQuery().getPoint().getLongitude();
                startLat=result.getRegeocodeQuery().getPoint().getLatitude();
            }
        }

    }
    /**
     * 地理编码
     * 响应地理编码
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Takes the first match's coordinates into a local; nothing further is done with them
        // here.
        GeocodeAddress address = result.getGeocodeAddressList().get(0);
        LatLonPoint point = address.getLatLonPoint();
    }
    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // AMap passes its listener here once my-location is enabled; the camera moves to the
        // latest fix, or 0,0 before any fix.
        mListener = listener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat2, lon2), 16));

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and frees the location client; after this, fixes stop until a new client is
        // created in initMap.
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Runs each time the camera settles. It bounces the centre pin, refreshes the cars around the
     * new centre once the first fix has come in, and reverse-geocodes the centre into the pickup
     * unless a start address was just picked.
     */
    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {

        if (isEndAddressReturn) {
            isEndAddressReturn = false;
            return;
        }
        localPoint.startAnimation(ani_1);
        if (!isFirst){
            getCarPoint(""+cameraPosition.target.latitude,""+cameraPosition.target.longitude);
        }

        if (!onActivityResultFlag) {

            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        // The flag covers only one camera move and is cleared whether or not it skipped the
        // geocode.
        onActivityResultFlag = false;
    }

    /**
     * 地图加载事件
     */
    @Override
    public void onMapLoaded() {
        // Map loading starts the car refresh loop and the push login.
        init();
    }

    /**
     * 长连接
     */
    private void init() {
        // Cancels any queued refresh, so a second map load does not start a second 15 s loop.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 15000);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("loginMobile", phoneNumber);//手机号
        paramsMap.put("appKey", "android");
        paramsMap.put("messageFormat", "json");
        paramsMap.put("userType", "2");
        paramsMap.put("tokenId", tokenId);
        paramsMap.put("icu", "0");
        paramsMap.put("version", 1.0 + "");
        // The signature covers the same fields that the JSON body below sends; the body is built
        // by hand and adds the sign field.
        String sign = ApiUtils.sign(paramsMap, "YOUR_SIGN_SECRET");
        String body = " {\"loginMobile\":\"" + phoneNumber
                + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + sign + "\",\"tokenId\":\"" + tokenId
                + "\",\"icu\":\"0\"" + ",\"version\":\"" + 1.0 + "\"}";
        // Without a stored phone number the push login is not sent, but the car refresh loop above
        // still starts.
        if (phoneNumber != null && !phoneNumber.equals(""))
            manager.sendMsg(256, 0, body);
    }

    /**
     * 地图动画
     */
    void localPointAnima() {
        // ani_1 lifts the pin by 20% of its own height over 400 ms and holds there; onAnimationEnd
        // then plays ani_2, which drops it back.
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
        // Only the end of the lift starts the drop, so each camera stop gives one bounce.
        if (animation == ani_1) {
            localPoint.startAnimation(ani_2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void loginSeccess() {
        // Reloads the token and phone number after a login, so the next car request and push login
        // use them.
        GetPassInfoTask();
    }

    /**
     * 获取日期年月
     */
    private String getChoiceDate(String days) {
        // Returns the "MM月dd日" part of the date, which is characters 5 to 10 of the 11-character
        // "yyyy年MM月dd日" form, followed by the week text for the two later days. It also stores
        // that week text in mNextWeek or mAfterWeek so that getTimeInfo can tell which day was
        // picked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String time = "";
        String week = "";
        // Any other input returns an empty string.
        if (days.equals("今天")) {
            calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            mChoiceDate = formatter.format(date);
            time = mChoiceDate.substring(5, 11);
        } else if (days.equals("明天")) {
            calendar.add(Calendar.DATE, 1);
            Date date = calendar.getTime();
            mChoiceDate = formatter.format(date);
            time = mChoiceDate.substring(5, 11);
            week = Util.getWeek(sdf.format(calendar.getTime()));
            mNextWeek = week;
        } else if (days.equals("后天")) {
            calendar.add(Calendar.DATE, 2);
            Date date = calendar.getTime();
            mChoiceDate = formatter.format(date);
            time = mChoiceDate.substring(5, 11);
            week = Util.getWeek(sdf.format(calendar.getTime()));
            mAfterWeek = week;
        }
        return time + week;
    }

    private String getTimeInfo() {
        String info = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat chFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // Today's time uses the raw calendar fields, so month and day are not zero-padded, while
        // the other two branches use yyyy-MM-dd. With "09点" and "30分" the time part is "09:30:00".
        if (day.contains("今天")) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);
            String subStringHour = hour.substring(0, hour.indexOf("点"));
            String subStringMin = minutes.substring(0, minutes.indexOf("分"));
            info = year + "-" + month + "-" + date + " " + subStringHour + ":" + subStringMin + ":00";
            mChoiceDate = month + "月" + date + "日";
        } else if (day.contains(mNextWeek)) {
            calendar.add(Calendar.DATE, 1);
            String subStringHour = hour.substring(0, hour.indexOf("点"));
            String subStringMin = minutes.substring(0, minutes.indexOf("分"));
            info = format.format(calendar.getTime()) + " " + subStringHour + ":" + subStringMin + ":00";
            mChoiceDate = chFormat.format(calendar.getTime());
        } else if (day.contains(mAfterWeek)) {
            calendar.add(Calendar.DATE, 2);
            String subStringHour = hour.substring(0, hour.indexOf("点"));
            String subStringMin = minutes.substring(0, minutes.indexOf("分"));
            info = format.format(calendar.getTime()) + " " + subStringHour + ":" + subStringMin + ":00";
            mChoiceDate = chFormat.format(calendar.getTime());
        }
        return info;
    }

    public String JSONTokener(String in) {
        // Removes a leading byte-order mark (U+FEFF) so a JSON parser can read the text; a null
        // input is returned unchanged.
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    private void checkLocationPermission() {
        // The check is made against the package name given here, not against the running context.
        int permissionPhone = mActivity.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                "com.calridex.XYNetCarPassenger.netcar"); //判断android.permission.ACCESS_COARSE_LOCATION权限是否已被授予
        boolean hasPhonePermission = (permissionPhone == PackageManager.PERMISSION_GRANTED); //获取结果是true或false
        if (!hasPhonePermission) {
            // Request code 3 is the one onRequestPermissionsResult looks for.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 3) {
            // If permission is granted, message 2 waits for the first fix and zooms to it; if it
            // is refused, message 3 shows a toast.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessageDelayed(2, 500);
            } else {
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }

    //广播接收器
    class MyBoroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
    /**
     * Draws one route as an invisible polyline, puts a flat car marker on its first point facing
     * the second, and starts that car's thread. Both the line and the marker are kept in lists so
     * getCarPoint can remove them.
     */
    private void initRoadData(List<LatLng> latLngList) {
        if (latLngList.size() == 0) return;
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < latLngList.size(); i++) {
            polylineOptions.add(latLngList.get(i));
        }

        polylineOptions.width(5f);
        // Transparent, so the route only serves as a path for the car and is not seen on the map.
        polylineOptions.color(Color.TRANSPARENT);

        Polyline virtureRoad = aMap.addPolyline(polylineOptions);
        polylineList.add(virtureRoad);

        markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f,0.5f);

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_yellow));
        markerOptions.position(polylineOptions.getPoints().get(0));

        Marker mMoveMarker = aMap.addMarker(markerOptions);
        markerList.add(mMoveMarker);
        mMoveMarker.setRotateAngle((float) getAngle(0,virtureRoad)); // 设置车的初始角度
        moveLooper(mMoveMarker, virtureRoad);
    }

    //根据两点算取图标转的角度
    private double getAngle(int startIndex, Polyline line) {
        // Needs a following point; calling it with the last index throws.
        if ((startIndex + 1) >= line.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = line.getPoints().get(startIndex);
        LatLng endPoint = line.getPoints().get(startIndex + 1);
        return getAngle(startPoint,endPoint);
    }

    /**
     * Heading from the slope in latitude per longitude. Due north gives 0 and due south 180.
     * Otherwise it is atan(slope) in degrees, minus 90, plus 180 when the latitude change and the
     * slope have opposite signs. From (0,0) to (1,1): slope 1 gives 45 - 90 = -45; from (0,0) to
     * (-1,-1): 45 + 180 - 90 = 135.
     */
    private double getAngle(LatLng fromPoint,LatLng toPoint){

        double slope = getSlope(fromPoint, toPoint);
        if(slope == Double.MAX_VALUE){
            if(toPoint.latitude > fromPoint.latitude){
                return 0;
            }else{
                return 180;
            }
        }
        float deltAngle = 0.0f;
        if((toPoint.latitude - fromPoint.latitude) * slope < 0){
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio/Math.PI) + deltAngle - 90;
        return angle;
    }

    /*
           根据点和斜率算取截距
            */
    private double getInterception(double slope,LatLng point){
        // Intercept b of the line lat = slope * lon + b through the point; moveLooper uses it to
        // find the longitude for each latitude step.
        return point.latitude - slope * point.longitude;
    }
    /*
    算取斜率
     */
    private double getSlope(int startIndex, Polyline line){
        if((startIndex + 1) >= line.getPoints().size()){
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = line.getPoints().get(startIndex);
        LatLng endPoint = line.getPoints().get(startIndex + 1);
        return getSlope(startPoint,endPoint);
    }

    private double getSlope(LatLng fromPoint,LatLng toPoint){
        // Equal longitudes give Double.MAX_VALUE as a marker for a north-south segment, which
        // getAngle, getXMoveDistance and moveLooper each check.
        if(toPoint.longitude == fromPoint.longitude){
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
    }
    /*
    算取循环一次后坐标移动的增加量
     */
    private double getXMoveDistance( double slope){
        // Latitude change per step, chosen so that each step covers about DISTANCE along the
        // segment: |DISTANCE * slope| / sqrt(1 + slope²). A slope of 1 gives about 0.0000071; a
        // north-south segment moves the whole DISTANCE.
        if (slope == Double.MAX_VALUE){
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {

        // Runs on its own thread, so the 100 ms sleeps never block the UI thread. Each call starts
        // one thread per car, and it ends when that car reaches the last point of its route or
        // its batch is replaced.
        final int generation = carGeneration;
        new Thread() {
            public void run() {
                // Moves the car segment by segment. At the start of each segment it jumps to the
                // segment's start point and turns to face the end, then steps along the line every
                // TIME_INTERVAL ms.
                int i = 0;

                // The route has at least two points, because getCarPoint drops shorter ones.
                while (generation == carGeneration && i < mVirtureRoad.getPoints().size() - 1) {
                    final LatLng startPoint = mVirtureRoad.getPoints().get(i);
                    final LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                    i++;
                    mMoveMarker.setPosition(startPoint);
                        mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                        double slope = getSlope(startPoint, endPoint);
                        //是否向下移动（纬度递减）
                        boolean isReverse = (startPoint.latitude > endPoint.latitude);

                        double intercept = getInterception(slope, startPoint);
                        // The step is subtracted from j, so it is positive when heading south and
                        // negative when heading north.
                        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);


                        // Runs while j has not passed the end latitude in the direction of travel.
                        // A slope of 0 (equal latitudes) skips the stepping, so the car jumps
                        // straight to the next segment's start.
                        for (double j = startPoint.latitude; slope != 0 && generation == carGeneration && (j > endPoint.latitude) == isReverse; j = j - xMoveDistance) {
                            LatLng latLng = null;
                            if (slope == Double.MAX_VALUE) {
                                latLng = new LatLng(j, startPoint.longitude);
                            } else {
                                // The longitude for this latitude on the line through the segment,
                                // from lon = (lat - intercept) / slope.
                                latLng = new LatLng(j, (j - intercept) / slope);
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
}
