/*
 * Runs the passenger's booking map screen as a fragment. It locates the user with continuous AMap
 * fixes, centres the map on them and reverse-geocodes the map centre to fill the pickup field. It
 * shows nearby cars that animate along server-supplied tracks, loads advertising images for the
 * located city, and lets the user pick an immediate or scheduled departure from a three-wheel time
 * popup. Picking a pickup address and then a destination in CallcarChoiceAddressActivity saves the
 * trip to the "config" preferences and opens CallcarNetCarSelectedActivity. Most state lives in
 * fields that the location callback, camera callbacks, activity results and a message Handler all
 * read and write on the main thread, apart from the per-car animation threads.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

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

public class CallcarNetCarFragment extends Fragment implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AdapterView.OnItemClickListener, SMSReceiver.ISMSListener, AMap.OnMapLoadedListener, Animation.AnimationListener,
        LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Empty until GetPassInfoTask finds a stored passId; init only sends the push login message
     * when this is non-empty.
     */
    private String phoneNumber = "";

    private View pView;
    private RelativeLayout choiceTime;
    private AMap aMap;
    //定位

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private GeocodeSearch geocoderSearch;
    private MapView mMapView;
    private Marker startMarker, endMarker;

    private ImageView localPoint;

    private String currentCity;
    private String currentCityCode;
    private String provinceCode;
    private String provinceName;
    // 行政区编码
    private String districtCode;
    // 行政区名称
    private String districtName;
    private String cityCode;
    private Activity mActivity;
    private SharedPreferences sp;
    /**
     * Not final: initPopup overwrites all three entries with month-day labels, and the day wheel
     * and the time-text substrings depend on that format.
     */
    public static String[] DAY = new String[]{"今天", "明天", "后天"};
    public static final String[] HOUR = new String[]{"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点",
            "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * Ten-minute steps; the "today" branch of the day wheel trims this list by the current minute
     * so that only slots at least about 20 minutes ahead remain.
     */
    public static final String[] MINUTES = new String[]{"00分", "10分", "20分", "30分", "40分", "50分"};

    private String day;
    private String hour;
    private String minutes;
    /**
     * Snapshot of the clock, refreshed each time the day wheel fires; used to trim the hour and
     * minute lists for "today".
     */
    private int hourOfDay;
    private int minuteOfHour;
    /**
     * Stays empty for immediate orders; set by getTimeInfo when a scheduled time is confirmed and
     * saved to preferences with the destination.
     */
    private String orderTime = "";

    private WheelView wva, wva1, wva2;
    private TextView wheel_cancel, wheel_ok;//picker_time
    private PopupWindow popupWindow;
    private TextView time;
    private TextView textViewGo;//在这里上车

    private String tokenId;
    private String startAddress;   //出发地具体地址
    private String terminiAddress; //目的地具体地址
    private String street;
    public Marker marker;
    /**
     * Latest raw location fix; stays 0.0 until the first successful fix, which the handler's
     * what==2 branch uses as its "no fix yet" test.
     */
    private double lat2;
    private double lon2;//定位
    /**
     * Pickup coordinates. 0 means unset, so the first fix fills them; afterwards only reverse
     * geocoding or a chosen start address changes them.
     */
    private double startLat = 0;
    private double startLon = 0;
    /**
     * Six-digit city code for the pickup, seeded by the first fix and replaced when the user picks
     * a start address.
     */
    private String startCityCode ="";

    private TextView start, termini;
    private String startString, terminiString;
    private String terminiCityCode, terminiCityName;

    private String endlat, endlon;
    /**
     * Sent unchanged as the carNat parameter on every nearby-car request.
     */
    private String carNat = "0";

    private MarkerOptions markerOptions;
    private LinearLayout linearLayout;
    private LinearLayout main_smartcall_layout;
    private TextView mLocationTv;
    private TextView callcar_main_nowtime, callcar_main_pretime;

    private String addressDetail;
    private SafeCenterPopup mSafeCenterPopup;
    private String mAfterWeek;
    private String mNextWeek;
    private String mChoiceDate;
    private PushManager manager;
    public List<Marker> markerList = new ArrayList<>();
    private List<Polyline> polylineList = new ArrayList<>();
    /**
     * One animation thread per displayed car; getCarPoint and onDestroyView interrupt and clear
     * them so no thread keeps moving a removed marker.
     */
    private List<Thread> moveThreads = new ArrayList<>();
    private List<List<LatLng>> latLngList;
    private List<LatLng> xyList;
    private AlertDialog dialog;
    private AMapLocation amapLocationss;
    /**
     * 0 for an immediate order, 1 once a scheduled time has been confirmed; stored as a string
     * with the trip.
     */
    private int orderPrescptType = 0;
    /**
     * Set after a start address is picked so that the camera move it triggers does not
     * reverse-geocode over the chosen name; cleared by the next camera-finish event.
     */
    private boolean onActivityResultFlag = false;
    /**
     * Set when a destination returns; the next onCameraChangeFinish consumes it and does nothing
     * else.
     */
    private boolean isEndAddressReturn = false;
    List<String> dayList = new ArrayList<String>();
    List<String> hourList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();
    private MyBoroadCastReceiver myReceiver;

    /**
     * Reused on every fix to carry the current location to RxBus subscribers.
     */
    SpecialLineAddressBean specialLineAddressBean;

    private BottomSheetBehavior<View> sheetBehavior;
    private NestedScrollView bottomSheetView;

    /**
     * Attached to both address fields; all three callbacks are empty, so text changes trigger
     * nothing here.
     */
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

    /**
     * Order matters here: the map view must get onCreate before initMap calls getMap, views must
     * be bound before listeners and the popup use them, and the pin animations must exist before
     * the first camera-finish callback starts one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirst = true;
        View inflate = inflater.inflate(R.layout.callcar_fragment_netcar_guanggao, container, false);

        mActivity = getActivity();
        // Reset so the first location fix of this view fills the pickup coordinates again.
        startLat = 0;
        startLon = 0;

        mMapView = inflate.findViewById(R.id.callcar_main_map);
        mMapView.onCreate(savedInstanceState);

        // The same "config" file is shared by the location callback, onResume and the destination
        // result.
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        initView(inflate);
        initBottomSheet(inflate);
        //广播注册
        IntentFilter filter = new IntentFilter();
        // The receiver for this action has an empty onReceive; it is unregistered in
        // onDestroyView, so the two calls must stay paired.
        filter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        mActivity.registerReceiver(myReceiver, filter);

        initListener();
        initPopup();
        initMap();
        GetPassInfoTask();

        localPointAnima();

        checkLocationPermission();

        // May run before any location fix; it then polls itself until cityCode is known.
        getAdvertisingList();

        manager = PushManager.getInstance();

        return inflate;
    }

    /**
     * The sheet starts collapsed and cannot be hidden; the location button collapses it again
     * after recentring.
     */
    private void initBottomSheet(View view) {
        sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetView));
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

    private void initView(View view) {
        linearLayout = view.findViewById(R.id.callcar_main_info);
        bottomSheetView = view.findViewById(R.id.bottomSheetView);
        main_smartcall_layout = view.findViewById(R.id.main_smartcall_layout);
        main_smartcall_layout.setOnClickListener(this);
        mLocationTv = view.findViewById(R.id.main_location);
        mLocationTv.setOnClickListener(this);
        textViewGo = view.findViewById(R.id.tv_go_car);

        choiceTime = view.findViewById(R.id.callcar_choice_time);
        choiceTime.setVisibility(View.GONE);
        callcar_main_nowtime = view.findViewById(R.id.callcar_main_nowtime);
        callcar_main_pretime = view.findViewById(R.id.callcar_main_pretime);
        start = view.findViewById(R.id.callcar_main_start);
        termini = view.findViewById(R.id.callcar_main_termini);
        time = view.findViewById(R.id.callcar_main_time);
        localPoint = view.findViewById(R.id.callcar_main_localpoint);
        // The wheel popup's content is inflated apart from the fragment layout and later wrapped
        // by the PopupWindow built in initPopup.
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
     * Token and phone number are read only when a passId is stored, so a logged-out user keeps an
     * empty phone and a null token; loginSeccess calls this again after login.
     */
    private void GetPassInfoTask() {
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("passId", ""))) {
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");
        }
    }

    /**
     * cityCode is filled by the location listener, so until the first fix this re-posts itself
     * every 5000 ms. Once it is known, the ad list for that city is requested and each entry with
     * flag "0" becomes a full-width image appended to the info layout, which opens its target URL
     * in WebViewActivity when tapped.
     */
    private void getAdvertisingList() {
        if (cityCode == null || cityCode.equals("")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdvertisingList();
                }
            }, 5000);
        } else {
            HttpRequestParams params = new HttpRequestParams();
            params.put("method", "adv.getAdvertisingList");
            params.put("cityCode", cityCode);
            params.put("advSys", "4");
            params.addSecret();
            HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    Log.e("aaaaaa", content);
                    Gson gson = new Gson();
                    final AdvertisingListBean bean = gson.fromJson(content, AdvertisingListBean.class);
                    // Only the "0000" code is handled; any other code, or an empty list, adds no
                    // images and shows nothing.
                    if (bean.getCode().equals("0000")) {
                        if (bean.getResponse() != null && bean.getResponse().getObj() != null && bean.getResponse().getObj().size() > 0) {
                            for (int i = 0; i < bean.getResponse().getObj().size(); i++) {
                                if (bean.getResponse().getObj().get(i).getFlag().equalsIgnoreCase("0")) {
                                    ImageView imageView = new ImageView(mActivity);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // The 10-pixel top and bottom margins keep stacked ads apart;
                                    // adjustViewBounds lets the height follow the loaded bitmap's
                                    // aspect ratio.
                                    layoutParams.setMargins(0, 10, 0, 10);
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setLayoutParams(layoutParams);
                                    Glide.with(mActivity)
                                            .asBitmap()
                                            .load(bean.getResponse().getObj().get(i).getUrl())
                                            .into(imageView);
                                    // Copied to a final local so each click listener keeps its own
                                    // entry's target URL.
                                    final String url = bean.getResponse().getObj().get(i).getAdurl();
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }
            });
        }
    }

    /**
     * Replaces every car on the map: old markers and track polylines are removed and their
     * animation threads interrupted before the request, so cars from an older request cannot
     * outlive a newer one. The response's posList holds one object per car; its "icu" value names
     * the key of that car's point array, each point giving "lat" and "long" as strings.
     */
    private void getCarPoint(String lat, String lng) {
        latLngList = new ArrayList<>();
        for (int l = 0; l < markerList.size(); l++) {
            markerList.get(l).remove();
        }
        markerList.clear();
        for (int l = 0; l < polylineList.size(); l++) {
            polylineList.get(l).remove();
        }
        polylineList.clear();
        for (int l = 0; l < moveThreads.size(); l++) {
            moveThreads.get(l).interrupt();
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
            public void onSuccess(String s) {
                //s发送经纬度时的网络返回
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                        int carNum = jsonObject1.getInt("carNum");
                        // With carNum 0 the old cars are already gone, so the map simply shows no
                        // cars.
                        if (carNum != 0) {
                            JSONArray posList = jsonObject1.getJSONArray("posList");
                            for (int i = 0; i < posList.length(); i++) {
                                JSONObject jsonObject2 = posList.getJSONObject(i);
                                JSONArray jsonArray = jsonObject2.getJSONArray(jsonObject2.getString("icu"));
                                xyList = new ArrayList<>();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(k);
                                    LatLng latLng1 = new LatLng(Double.parseDouble(jsonObject3.getString("lat")), Double.parseDouble(jsonObject3.getString("long")));
                                    xyList.add(latLng1);
                                }
                                //获取所有的点集合，后面实现车动过程。
                                if (xyList.size() > 1) {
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

    /**
     * Builds the location client and geocoder, binds this fragment as the map's location source
     * and camera and click listener, and installs the fix handler. Each successful fix derives
     * province and city codes from the six-digit adCode and persists them, publishes the location
     * on RxBus at most twice, centres the camera on the first fix only and redraws the heading
     * marker.
     */
    private void initMap() {
        // 声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);

        aMap = mMapView.getMap();

        /**
         * 设置地图的定位监听
         */
        aMap.setLocationSource(this);// 设置定位监听

        aMap.setOnMapLoadedListener(this);//地图加载完成监听
        /**
         * 设置和定位相关的按钮
         */
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮
        aMap.getUiSettings().setZoomPosition(1);
        /**
         * 设置是否显示定位小蓝点
         */
        aMap.setMyLocationEnabled(true);
        /**
         * 设置定位的类型
         */
        aMap.setMyLocationType(2);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        // 设置并启动定位
        setMapOption();

        /**
         * 设置定位回调监听
         */
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        // This return value is unused; the street-level address is obtained
                        // separately by reverse geocoding the map centre.
                        aMapLocation.getAddress();
                        // adCode is six digits; for "123456" the province code becomes "12" and
                        // the city code "123400", so all districts of one city share a city code.
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);
                        provinceName = aMapLocation.getProvince();
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                        amapLocationss = aMapLocation;
                        // Only the first fix seeds the pickup city; later fixes leave a city
                        // chosen through the start-address picker alone.
                        if(TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        currentCity = aMapLocation.getCity();
                        currentCityCode = aMapLocation.getCityCode();
                        districtCode = aMapLocation.getAdCode();
                        districtName = aMapLocation.getDistrict();

                        lat2 = aMapLocation.getLatitude() ;
                        lon2 = aMapLocation.getLongitude() ;

                        SharedPreferences.Editor edit = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        edit.putString("cityCode", cityCode);
                        edit.putString("choice_city_code", cityCode);
                        // The key "halfDistrictCode" stores longitude and "halfDistrictName"
                        // stores latitude; the error-12 branch below reads them back in that
                        // pairing.
                        edit.putString("halfDistrictCode",Double.toString(lon2));
                        edit.putString("halfDistrictName",Double.toString( lat2));
                        edit.putString("addressDetail", addressDetail);
                        edit.putString("provinceCode", provinceCode);
                        edit.putString("provinceName", provinceName);
                        edit.putString("districtCode", districtCode);
                        edit.putString("districtName", districtName);
                        edit.commit();
                        street = aMapLocation.getStreet();
                        // The pickup follows the device only until it is first set; after that,
                        // map drags and address picks own it.
                        if(startLat ==0){
                            startLat = lat2 ;
                            startLon = lon2 ;
                        }
                        if (specialLineAddressBean == null) {
                            specialLineAddressBean = new SpecialLineAddressBean();
                        }
                        specialLineAddressBean.setAddress(startAddress);
                        specialLineAddressBean.setCityCode(cityCode);
                        specialLineAddressBean.setCityLat(lat2 + "");
                        specialLineAddressBean.setCityLon(lon2 + "");
                        specialLineAddressBean.setCityName(aMapLocation.getCity());
                        RxBusBean<Object> rxBusBean = new RxBusBean<>();
                        rxBusBean.bean = specialLineAddressBean;
                        rxBusBean.type = "start";
                        rxBusBean.type1 = "location";
                        // flag counts posts across fixes, so only the first two fixes of the
                        // fragment's life reach RxBus subscribers.
                        if(flag < 2){
                            RxBus.get().post(rxBusBean);
                            Log.i("aaaa", "RxBus");
                            flag++;
                        }
                        // On the first fix after view creation only, the camera jumps to the fix
                        // at zoom 17 and the city is stored under the extra keys; later fixes
                        // never move the camera, so the user's panning is kept.
                        if (isFirst) {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17, 0,0)));
                            edit.putString("currentCity", currentCity);
                            edit.putString("cityName", currentCity);
                            edit.putString("cityCode", cityCode);
                            edit.putString("choiceCityCode", cityCode);
                            edit.putString("choice_city_code", cityCode);
                            edit.commit();
                        }

                        // The heading marker is removed and re-added on every fix (every 2000 ms)
                        // so only one exists at a time.
                        if(marker != null) {
                            marker.remove();
                        }

                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(new LatLng(lat2, lon2));
                        markerOption.visible(true);
                        markerOption.anchor(0.5f, 0.5f);
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.fangxiang));
                        marker = aMap.addMarker(markerOption);
                        isFirst = false;
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // For this error code the map falls back to the last saved coordinates;
                        // with nothing saved both default to "0", centring at 0,0.
                        if(aMapLocation.getErrorCode() == 12) {
                            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            String centerX = sharedPreferences.getString("halfDistrictName", "0");
                            String centerY = sharedPreferences.getString("halfDistrictCode", "0");
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(centerX), Double.parseDouble(centerY)), 17, 0,0)));
                        }
                    }
                }
            }
        });
    }

    /**
     * Continuous high-accuracy mode with a 2000 ms interval and address lookup, so the listener in
     * initMap keeps firing while the client runs; deactivate and onDestroyView stop it.
     */
    private void setMapOption() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        //使用连续
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);//设置是否单次定位
        mLocationOption.setInterval(2000);//设置定位间隔
        mLocationOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mLocationOption.setWifiActiveScan(false);//设置是否强制刷新WIFI
        mLocationOption.setLocationCacheEnable(true); //设置是否使用缓存定位

        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Fills the day wheel with three dated labels and the hour and minute wheels with a "-"
     * placeholder that the OK button rejects. Picking a day rebuilds the hour and minute wheels
     * and replaces their listeners; those listeners write the chosen labels into the hour and
     * minutes fields that onClick and getTimeInfo parse.
     */
    private void initPopup() {

        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//时
        minuteOfHour = calendar.get(Calendar.MINUTE);//分
        day = "今天";
        hour = "";
        minutes = "";
        dayList.clear();
        // getChoiceDate returns "MM月dd日" (six characters), so today's label is those six
        // characters followed by 今天; onClick relies on that when it cuts out substring(6, 8).
        DAY[0] = getChoiceDate("今天")+"今天";
        DAY[1] = getChoiceDate("明天");
        DAY[2] = getChoiceDate("后天");
        List<String> strings = Arrays.asList(DAY);
        dayList = new ArrayList<>(strings);
        //设置初始化数据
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
                Calendar calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//现在时
                minuteOfHour = calendar.get(Calendar.MINUTE);//现在分
                // No day label equals 现在 after DAY is overwritten above, so the day wheel normally
                // takes the 今天 or later-day branches.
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
                    hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//现在时
                    minuteOfHour = calendar.get(Calendar.MINUTE);//现在分
                    hourList.clear();
                    List<String> strings = Arrays.asList(HOUR);
                    hourList = new ArrayList<>(strings);
                    // Drops every hour already past: at hourOfDay 14 the list starts at "14点".
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }
                    minutesList.clear();
                    List<String> strings1 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<>(strings1);
                    // s counts minute slots to drop, keeping a lead of at least two ten-minute
                    // steps. At minute 25, s = 5 and only "50分" remains; at minute 37, s = 6 so
                    // the current hour is dropped too and minutes start at "00分" of the next hour;
                    // at minute 59, s = 8 so the next hour starts at "20分".
                    int s = minuteOfHour / 10 + 3;
                    if (s < 6) {
                        for (int i = 0; i < s; i++) {
                            minutesList.remove(0);
                        }
                    } else {
                        hourList.remove(0);
                        for (int i = 0; i < s - 6; i++) {
                            minutesList.remove(0);
                        }
                    }

                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener()

                    {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            // Any hour after the first offers all six minute slots; only the
                            // earliest hour uses the trimmed list again.
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                List<String> strings1 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<>(strings1);
                                wva2.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                List<String> strings1 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<>(strings1);
                                int s = minuteOfHour / 10 + 3;
                                if (s < 6) {
                                    for (int i = 0; i < s; i++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    if (hourList.size() > 0) {
                                        hourList.remove(0);
                                    }
                                    for (int i = 0; i < s - 6; i++) {
                                        minutesList.remove(0);
                                    }
                                }
                                wva2.setItems(minutesList);
                            }
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener()

                    {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else {
                    // Tomorrow and the day after offer every hour and minute without trimming.
                    hourList.clear();
                    List<String> strings = Arrays.asList(HOUR);
                    hourList = new ArrayList<>(strings);
                    minutesList.clear();
                    List<String> strings1 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<>(strings1);
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener()

                    {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener()

                    {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                }
            }
        });
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The popup takes a third of the screen height, full width, and is focusable so outside
        // touches close it.
        int height = wm.getDefaultDisplay().getHeight();//得到屏幕的高度  用于设置高度
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        // A touch on the popup's root view closes it; returning false leaves the event to the
        // view's normal handling.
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
                // Shown at the bottom anchored to the destination field; this row is only visible
                // after the scheduled option is chosen.
                popupWindow.showAtLocation(termini, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_main_nowtime:
                callcar_main_nowtime.setTextColor(getResources().getColor(R.color.text_violet));
                callcar_main_nowtime.setBackgroundResource(R.drawable.background_up_time_selected);
                callcar_main_pretime.setTextColor(getResources().getColor(R.color.text_graylight));
                callcar_main_pretime.setBackgroundResource(R.drawable.background_up_time);
                // Switching back to immediate resets the type but leaves any earlier orderTime in
                // place; it is saved along with the type.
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
            case R.id.callcar_main_start:  //出发地
                Intent intent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent.putExtra("from", "CallcarMainActivity");
                intent.putExtra("fromWhere", "CallcarMainActivityStart");
                intent.putExtra("lat2", lat2);
                intent.putExtra("lon2", lon2);
                intent.putExtra("cityName", currentCity);
                // Request code 100 marks a start-address pick and 200 a destination pick;
                // onActivityResult only acts on result code 1.
                startActivityForResult(intent, 100);
                break;
            case R.id.callcar_main_termini:   //目的地
                Intent intent2 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent2.putExtra("from", "CallcarMainActivity");
                intent2.putExtra("fromWhere", "CallcarMainActivityTermini");
                intent2.putExtra("cityName", currentCity);
                intent2.putExtra("lat2", lat2);
                intent2.putExtra("lon2", lon2);
                startActivityForResult(intent2, 200);
                break;
            case R.id.callcar_main_wheelview_cancel:
                popupWindow.dismiss();
                break;
            case R.id.callcar_main_wheelview_ok:
                if (day.equals("现在")) {
                    time.setText(day);
                    orderPrescptType = 0;
                } else {
                    // Rejects the "-" placeholders, so a day must be followed by an hour and a
                    // minute pick before the time is accepted.
                    if (!hour.contains("点") || !minutes.contains("分")) {
                        Toast.makeText(mActivity, "请选择时间", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (day.contains("今天")) {
                        // Today's label has the six-character date before 今天, so characters 6 to 8
                        // yield 今天; for the other days characters 6 to 9 are the three characters
                        // getChoiceDate appended after the date.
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
                //点击定位回到定位位置
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.main_smartcall_layout:   //安全中心
                if (mSafeCenterPopup == null) {
                    mSafeCenterPopup = new SafeCenterPopup();

                }
                mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
                break;
            default:
                break;
        }
    }


    /**
     * A picked start moves the camera there and sets onActivityResultFlag so the resulting
     * camera-finish keeps the chosen name instead of reverse-geocoding it. A picked destination
     * completes the trip: coordinates, time and type go to preferences and the extras go to
     * CallcarNetCarSelectedActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
        if (requestCode == 100 && resultCode == 1) {

            //获取出发地
            start.setText(data.getStringExtra("nameResult"));
            startLon = Double.parseDouble(data.getStringExtra("cityLon"));
            startLat = Double.parseDouble(data.getStringExtra("cityLat"));
            startAddress = data.getStringExtra("nameResult");
            // City codes shorter or longer than six characters get "00" appended, turning "1234"
            // into "123400" to match the six-digit form used elsewhere.
            startCityCode =  data.getStringExtra("cityCode").length() == 6?data.getStringExtra("cityCode"):(data.getStringExtra("cityCode")+"00");
            onActivityResultFlag = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLon), 17));

            // Restores the boarding label after a second, since the camera move above sets it to
            // the "locating" text and no reverse geocode runs to replace it.
            handler.sendEmptyMessageDelayed(5, 1000);
        } else if (requestCode == 200 && resultCode == 1) {
            // The next onCameraChangeFinish only clears this flag and returns, so that one camera
            // event neither refreshes cars nor reverse-geocodes.
            isEndAddressReturn = true;
            endlon = data.getStringExtra("cityLon");
            endlat = data.getStringExtra("cityLat");
            termini.setText(data.getStringExtra("nameResult"));
            terminiAddress = data.getStringExtra("nameResult");
            TLog.e("terminiAddress\t\t" + terminiAddress);
            terminiCityCode =  data.getStringExtra("cityCode").length() == 6?data.getStringExtra("cityCode"):(data.getStringExtra("cityCode")+"00");
            terminiCityName = data.getStringExtra("cityName");
            //用Sharedpreferens把得到的经纬度和地址名称保存
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("startLat", startLat + "");
            edit.putString("startLon", startLon + "");
            edit.putString("endlat", endlat + "");
            edit.putString("endlon", endlon + "");
            edit.putString("orderTime", orderTime);
            edit.putString("orderPrescptType", orderPrescptType + "");
            edit.commit();
            Intent intent = new Intent(mActivity, CallcarNetCarSelectedActivity.class);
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
     * Zero in either coordinate counts as "no point" and draws nothing. DriverFlag "0" replaces
     * the start marker and any other value replaces the end marker, so at most one of each exists.
     */
    private void setMapIcon(Double LatginLat, Double LatginLot, String DriverFlag) {
        if (LatginLat != 0.0 && LatginLot != 0.0) {
            LatLng latLng = new LatLng(LatginLat, LatginLot);

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.draggable(true);
            markerOption.visible(true);
            markerOption.anchor(0.5f, 0.5f);
            // 设置Marker覆盖物的图标
            if ("0".equals(DriverFlag)) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
                startMarker = aMap.addMarker(markerOption);
            } else {
                if (endMarker != null) {
                    endMarker.remove();
                }
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
                endMarker = aMap.addMarker(markerOption);
            }
        }

    }

    /**
     * Mirrors onCreateView: stops location, destroys the map view, unregisters the receiver, drops
     * pending handler messages (including the 15-second car refresh) and interrupts every car
     * animation thread.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mListener) {
            mListener = null;
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        mMapView.onDestroy();
        mActivity.unregisterReceiver(myReceiver);
        handler.removeCallbacksAndMessages(null);
        for (int l = 0; l < moveThreads.size(); l++) {
            moveThreads.get(l).interrupt();
        }
        moveThreads.clear();
    }

    /**
     * Saves the city, street and last fix once a city is known, then refreshes cars around the
     * pickup point; before any fix that request goes out with "0.0" for both coordinates.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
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
        getCarPoint(startLat +"", startLon +"");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("aaaaaa", "onStop");
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("aaaaaa", "onPause");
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

    @Override
    public void onSmsReceive(String message) {
        Toast.makeText(mActivity, "验证码为：" + message, Toast.LENGTH_SHORT).show();
        // Writes into a static field of LoginPopup, so it relies on that popup's view having been
        // created.
        LoginPopup.verifyNumber.setText(message);
    }

    /**
     * Asynchronous; the result arrives in onRegeocodeSearched, which overwrites the pickup address
     * and coordinates.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // 异步查询
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 响应地理编码
     */
    private void getPointer(String address, String cityName) {
        // Asynchronous forward geocoding; the result is delivered to onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(address, cityName);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
    }


    /**
     * 1000 is the geocoder's success code; other codes leave the pickup fields as they were. The
     * formatted address is shortened by removing the province, city, district and township names,
     * so "ProvinceCityDistrictTownRoad 1" becomes "Road 1". The pickup coordinates are then taken
     * from the query point, which is the map centre that was searched.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                Log.i("RegeocodeResult", result.getRegeocodeAddress().getFormatAddress());
                startAddress = result.getRegeocodeAddress().getFormatAddress();
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                String district = result.getRegeocodeAddress().getDistrict();
                String township = result.getRegeocodeAddress().getTownship();
                if(startAddress.contains(province)){
                    startAddress = startAddress.replace(province, "");
                }
                if(startAddress.contains(city)){
                    startAddress = startAddress.replace(city, "");
                }
                if(startAddress.contains(district)){
                    startAddress = startAddress.replace(district, "");
                }
                if(startAddress.contains(township)){
                    startAddress = startAddress.replace(township, "");
                }
                // addressDetail keeps the first resolved address of the fragment's life; later
                // geocodes only update startAddress.
                if(TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                Log.i("RegeocodeResult", startAddress);
                start.setText(startAddress);
                textViewGo.setText("在这里上车");

                startLon = result.getRegeocodeQuery().getPoint().getLongitude();
                startLat = result.getRegeocodeQuery().getPoint().getLatitude();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        result.getGeocodeAddressList().get(0).getLatLonPoint();
    }

    /**
     * Called by the map once setLocationSource is set; before the first fix lat2 and lon2 are 0.0,
     * so the camera goes to 0,0 until the first fix moves it.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        this.mListener = listener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
    }

    /**
     * Stops and destroys the client, so location updates end until a new view creates a new
     * client; onDestroyView checks for null because this may already have run.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Shown while dragging; onRegeocodeSearched or the what==5 message restores the boarding
        // label.
        textViewGo.setText("正在获取上车地点");
    }

    /**
     * Runs after every camera move. The first event after a destination pick is swallowed;
     * otherwise the pin bounces, cars refresh for the new centre unless no fix has been handled
     * yet, and the centre is reverse-geocoded unless the move came from a picked start address.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(isEndAddressReturn) {
            isEndAddressReturn = false;
            return;
        }
        localPoint.startAnimation(ani_1);
        if (!isFirst) {
            getCarPoint(cameraPosition.target.latitude + "", cameraPosition.target.longitude + "");
        }
        if(!onActivityResultFlag) {
            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        onActivityResultFlag = false;
    }

    /**
     * The polyline is drawn transparent and serves only as the stored track. The car marker starts
     * on its first point, facing the second, and a moveLooper thread walks it along the track.
     */
    private void initRoadData(List<LatLng> latLngList) {
        if (latLngList.size() != 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (int i = 0; i < latLngList.size(); i++) {
                polylineOptions.add(latLngList.get(i));
            }
            polylineOptions.width(5);
            polylineOptions.color(Color.TRANSPARENT);
            Polyline polyline = aMap.addPolyline(polylineOptions);
            polylineList.add(polyline);
            markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.car_white));
            markerOptions.position(polylineOptions.getPoints().get(0));
            Marker mMoveMarker = aMap.addMarker(markerOptions);
            markerList.add(mMoveMarker);
            mMoveMarker.setRotateAngle((float) getAngle(0, polyline));
            moveLooper(mMoveMarker, polyline);
        }
    }

    /**
     * Heading of the segment from point index to index + 1; the last index has no next point and
     * throws, which is why tracks with fewer than two points are never drawn.
     */
    private double getAngle(int index, Polyline mPolylineOptions) {
        if ((index + 1) < mPolylineOptions.getPoints().size()) {
            return getAngle(mPolylineOptions.getPoints().get(index), mPolylineOptions.getPoints().get(index + 1));
        } else {
            throw new RuntimeException("index out of bonds");
        }
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(LatLng firstPoint, LatLng secondPoint) {
        double slope = getSlope(firstPoint, secondPoint);
        if (slope == Double.MAX_VALUE) {
            if (secondPoint.latitude > firstPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan only covers -90..90 degrees, so when the movement runs against the slope's sign the
        // angle is turned by 180 to face the other half-plane.
        if ((secondPoint.latitude - firstPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    /**
     * 根据点和斜率算出截距
     */
    private double getInterception(double slope, LatLng point) {

        // Latitude where the segment's line, written as lat = slope * lon + b, crosses longitude
        // 0; moveLooper uses it to recover longitude from latitude.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    private double getSlope(int index, Polyline mPolylineOptions) {
        if ((index + 1) < mPolylineOptions.getPoints().size()) {
            return getSlope(mPolylineOptions.getPoints().get(index),
                    mPolylineOptions.getPoints().get(index + 1));
        } else {
            throw new RuntimeException("index out of bonds");
        }
    }

    /**
     * 根据点算斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes mean a north-south segment; Double.MAX_VALUE marks it, and every caller
        // checks for that value before dividing by the slope.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /**
     * Milliseconds between animation steps.
     */
    private final static int TIME_INTERVAL = 100;
    /**
     * Step length in degrees measured along the segment; getXMoveDistance turns it into a latitude
     * step.
     */
    private final static double DISTANCE = 0.00001;

    /**
     * 计算每次标记移动的距离
     *
     * @param slope
     * @return
     */
    private double getXMoveDistance(double slope) {
        // Returns the latitude change per step so that each step covers DISTANCE along the line:
        // for slope 1 that is 0.00001 / sqrt(2), about 0.0000071; a north-south segment moves the
        // full DISTANCE in latitude.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Each call starts its own background thread. The thread walks every segment of the road and
     * moves the marker in small steps, one step every TIME_INTERVAL ms, until it is interrupted.
     */
    public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {
        // The thread finishes on its own after the last segment; it ends early only when
        // interrupted during its sleep.
        Thread moveThread = new Thread() {
            public void run() {
                for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
                    LatLng startPoint = mVirtureRoad.getPoints().get(i);
                    LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                    mMoveMarker.setPosition(startPoint);
                    mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                    double slope = getSlope(startPoint, endPoint);
                    // 是否向南移动（纬度递减）
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);
                    double intercept = getInterception(slope, startPoint);
                    // Stepping is done in latitude, which does not change on an east-west segment,
                    // so the marker stays at the segment start and goes straight to the next one.
                    if (slope == 0) {
                        continue;
                    }
                    // The loop subtracts this value, so it is negative for northbound segments
                    // (latitude grows) and positive for southbound ones (latitude falls).
                    double xMoveDistance = isReverse ? getXMoveDistance(slope) :
                            -1 * getXMoveDistance(slope);
                    // Northbound, the XOR keeps looping while j is at most the end latitude;
                    // southbound, it loops while j is still above it, so both directions stop once
                    // the end point is passed.
                    for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                        LatLng latLng = null;
                        if (slope != Double.MAX_VALUE) {
                            // Longitude comes from the line equation: lon = (lat - intercept) /
                            // slope.
                            latLng = new LatLng(j, (j - intercept) / slope);
                        } else {
                            latLng = new LatLng(j, startPoint.longitude);
                        }
                        mMoveMarker.setPosition(latLng);
                        try {
                            Thread.sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Interruption from getCarPoint or onDestroyView ends the thread here;
                            // the interrupt arrives during the sleep.
                            return;
                        }
                    }
                }

            }

        };
        moveThreads.add(moveThread);
        moveThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Starts the 15-second car refresh and the push login only once the map has loaded.
     */
    @Override
    public void onMapLoaded() {
        init();
    }

    class MyBoroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Schedules the first periodic car refresh, then signs the login fields with ApiUtils.sign and
     * sends them, with the signature, as JSON over the push channel. The send is skipped without a
     * phone number, but the refresh still runs.
     */
    private void init() {
        handler.sendEmptyMessageDelayed(1, 15000);
        // 签名后经推送通道发送
        HashMap<String, String> map = new HashMap<>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2");
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", "1.0");
        String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");
        String msg = " {\"loginMobile\":\"" + phoneNumber
                + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + sign
                + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            manager.sendMsg(256, 0, msg);
        }
    }

    /**
     * Message codes: 1 refreshes cars around the pickup and re-arms itself every 15000 ms; 2
     * centres on the first fix, retrying every 500 ms while lat2 is still 0; 3 asks the user to
     * enable location; 5 restores the boarding label.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getCarPoint(startLat + "", startLon + "");
                handler.sendEmptyMessageDelayed(1, 15000);
            } else if(msg.what == 2){
                if(lat2 !=0){
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                }else{
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }else if(msg.what == 3){
                Toast.makeText(mActivity, "开启定位能更准确获取您的位置",Toast.LENGTH_SHORT).show();
            }else if(msg.what == 5){
                textViewGo.setText("在这里上车");
            }
        }
    };

    /**
     * ani_1 lifts the centre pin by 20 percent of its own height in 400 ms and ani_2 lowers it
     * back; onAnimationEnd starts ani_2 when ani_1 ends, giving one bounce per camera stop.
     */
    void localPointAnima(){
        ani_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF,-0.2f
        );
        ani_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF,0f
        );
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
     * True until the first successful fix is handled; until then camera stops do not fetch cars,
     * and that first fix moves the camera.
     */
    private boolean isFirst = true;
    private Animation ani_1;
    private Animation ani_2;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == ani_1){
            localPoint.startAnimation(ani_2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Counts RxBus location posts; capped at two in the location listener.
     */
    private int flag = 0;

    @Override
    public void loginSeccess() {
        GetPassInfoTask();
    }

    /**
     * 获取选择日期 格式
     */
    private String getChoiceDate(String mDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar ca = Calendar.getInstance();
        if (mDate.equals("今天")) {
            mChoiceDate = sdf1.format(ca.getTime());
            int length = mChoiceDate.length();
            //去掉年份，只保留月日
            String monthDay = mChoiceDate.substring(5, length);
            return monthDay + "";
        } else if (mDate.equals("明天")) {
            ca.add(Calendar.DATE, 1); // Calendar.DATE表示天
            mChoiceDate = sdf1.format(ca.getTime());
            int length = mChoiceDate.length();
            //去掉年份，只保留月日
            String monthDay = mChoiceDate.substring(5, length);
            mNextWeek =  Util.getWeek(sdf.format(ca.getTime()));
            return monthDay + mNextWeek;
        } else if (mDate.equals("后天")) {
            ca.add(Calendar.DATE, 2); // Calendar.DATE表示天
            mChoiceDate = sdf1.format(ca.getTime());
            int length = mChoiceDate.length();
            //去掉年份，只保留月日
            String monthDay = mChoiceDate.substring(5, length);
            mAfterWeek =  Util.getWeek(sdf.format(ca.getTime()));
            return monthDay + mAfterWeek;
        } else {
            return "";
        }
    }

    /**
     * Turns the chosen day label and the "HH点"/"mm分" picks into "yyyy-MM-dd HH:mm:00". Today's
     * branch builds the date from Calendar fields without zero padding, so a single-digit month
     * gives "-3-"; the other days use the padded formatter. Tomorrow and the day after are told
     * apart by the week text their labels end with.
     */
    private String getTimeInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar ca = Calendar.getInstance();
        String datetime = "";
        if (day.contains("今天")) {
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH) + 1;
            int date = ca.get(Calendar.DAY_OF_MONTH);
            // Keeps what comes before 点 and 分, so "09点" and "30分" give "09:30".
            String hour = this.hour.substring(0, this.hour.indexOf("点"));
            String minutes = this.minutes.substring(0, this.minutes.indexOf("分"));
            datetime = year + "-" + month + "-" + date + " " + hour + ":" + minutes + ":00";
            mChoiceDate = month + "月" + date + "日";
        } else {
            if (day.contains(mNextWeek)) {
                //明天
                ca.add(Calendar.DATE, 1); // Calendar.DATE表示天
                String hour = this.hour.substring(0, this.hour.indexOf("点"));
                String minutes = this.minutes.substring(0, this.minutes.indexOf("分"));
                datetime = sdf.format(ca.getTime()) + " " + hour + ":" + minutes + ":00";
                mChoiceDate = sdf1.format(ca.getTime());
            }else {
                //后天
                if (day.contains(mAfterWeek)) {
                    ca.add(Calendar.DATE, 2); // Calendar.DATE表示天
                    String hour = this.hour.substring(0, this.hour.indexOf("点"));
                    String minutes = this.minutes.substring(0, this.minutes.indexOf("分"));
                    datetime = sdf.format(ca.getTime()) + " " + hour + ":" + minutes + ":00";
                    mChoiceDate = sdf1.format(ca.getTime());
                }
            }

        }
        return datetime;
    }

    /**
     * 去掉json字符串开头的BOM
     *
     * @param json
     * @return
     */
    public String JSONTokener(String json) {
        // Drops a leading byte-order mark so the JSON parser sees "{" as the first character.
        if (json != null && json.startsWith("\uFEFF")) {
            json = json.substring(1);
        }
        return json;
    }

    /*
  判断定位权限
   */
    private void checkLocationPermission() {
        // Checks the coarse-location permission under the package name given here; when it is not
        // granted, the request uses code 3, which onRequestPermissionsResult matches.
        boolean granted = mActivity.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            String[] permissions = new String[]{
                    "android.permission.ACCESS_COARSE_LOCATION",
            };
            ActivityCompat.requestPermissions(
                    mActivity,
                    permissions,
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant waits 500 ms and then recentres on the first fix via message 2; a denial or an
        // empty result shows the hint via message 3.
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
}
