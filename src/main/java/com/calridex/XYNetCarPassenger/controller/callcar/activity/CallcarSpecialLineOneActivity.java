/*
 * Lets a passenger book a fixed-route shared ride: it loads one line's details from the server,
 * draws the allowed pick-up and drop-off areas or fixed stops on an AMap map, treats the map
 * centre as the chosen address, and offers half-hour departure slots before handing everything to
 * the payment screen. onCreate wires the views, map, location updates and the server request. The
 * server reply fills the area and stop lists and the time wheels, then message 4 to the handler
 * draws the pick-up side. request_code (0 or 100 for the pick-up, 200 for the drop-off) decides
 * which side every polygon draw, camera move and reverse geocode works on, and onActivityResult
 * switches it when an address comes back from the chooser. isChecked checks the order against the
 * same areas and stops before submission.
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
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.MapDetailInfo;
import com.calridex.XYNetCarPassenger.bean.SpecialLineDetailInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.CustomDatePickerDialogFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.DataUtils;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.SMSReceiver;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 专线拼车   实时选择定点
 */

public class CallcarSpecialLineOneActivity extends BaseActivity implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        SMSReceiver.ISMSListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback,  CustomDatePickerDialogFragment.OnSelectedDateListener, GeoFenceListener, Inputtips.InputtipsListener {
    /**
     * Date label inside the time popup; its text is read back when a slot is confirmed and again
     * when the arrive times are built for the order.
     */
    private TextView mDateChoicetv;
    private View pView;
    /**
     * The two wheels of the time popup: wva1 lists every bookable earliest-departure slot, while
     * wva2 holds a single latest slot, always one hour after what wva1 shows.
     */
    private WheelView wva1, wva2;
    private TextView wheel_ok, wheel_cancel, textTv;
    private Activity mActivity;
    private TextView callcarMainCurrentcity;
    private RelativeLayout affirmBtn;
    private RelativeLayout choiceTime;
    /**
     * Preferences file named config, opened once in onCreate; the location listener, the tips
     * checkbox and the dial button all write through this one editor, so it must exist before any
     * of them runs.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private PopupWindow popupWindow;
    private TextView start, termini, time, mLocationTv, mRangeTv;
    private ImageView phoneBtn, mBack, mRangeTipsColseImg;
    private AMap aMap;
    private com.amap.api.maps.MapView mMapView;
    private Marker locationMarker;
    // 声明AMapLocationClient类对象，定位发起端
    private AMapLocationClient mLocationClient;
    // 地理编码搜索
    private GeocodeSearch geocoderSearch;
    // 定位信息变量
    private double lat2;
    /**
     * Latest device position from the location listener, or the city centre found by
     * onGetInputtips; both address choosers receive it as lat2/lon2.
     */
    private double lon2;
    public Marker marker;
    private String street;
    private SafeCenterPopup mSafeCenterPopup;
    private int check = 0;
    static final String GEOFENCE_BROADCAST_ACTION = "com.amap.geofence";
    /**
     * Intent extra passed on unchanged to the line-details request.
     */
    private String isBack;
    private String provinceName, districtName, orderStartAddress, orderEndAddress, addressDetail, orderLng, orderLat, cityName;
    private String tokenId;
    /**
     * Holds the today label while the chosen date is today; any other value makes initPopupData
     * list slots from the line's opening hour instead of from the current time.
     */
    private String day = "今天";
    private volatile ConcurrentMap<String, GeoFence> fenceMap = new ConcurrentHashMap<>();
    private ConcurrentMap mCustomEntitys;
    private GeoFenceClient mClientInAndStayAction;
    private LatLng currentlatLng;
    private String currentCity;
    private int currentDay;
    private int currentMonth;
    private String carNat = "0";
    /**
     * First successful location fix. It is set only while still 0, so later fixes never move it
     * and the camera fallback returns to where the user was first seen.
     */
    private double startLat = 0;
    private double startLon = 0;
    /**
     * Strings shown by the two wheels; initPopupData clears and refills both, and the wva1
     * listener replaces the latest list.
     */
    List<String> earliestStartTimeList = new ArrayList<>();
    List<String> latestStartTimeList = new ArrayList<>();
    /**
     * Route geometry from the server, each inner list a [longitude, latitude] pair. The area lists
     * are polygon rings and stay null until the server sends a non-empty string; the point lists
     * are fixed stops, start empty and are cleared and refilled in place.
     */
    private List<List<Double>> departAreaList, arriveAreaList, departPointList = new ArrayList<>(), arrivePointList = new ArrayList<>();
    /**
     * Scratch lists for the nearest-stop search in onCameraChangeFinish; entry i of both lists
     * belongs to the same stop, so the index of the smallest distance picks that stop's position.
     */
    private List<MapDetailInfo> mapDetailInfoList = new ArrayList<>();
    private List<Double> mapDetailInfoList1 = new ArrayList<>();
    /**
     * The area rings converted to LatLng inside drawPolygon; polygonCon, movePoint and the bounds
     * helpers all read these, so each side is usable only after drawPolygon has run for it.
     */
    private List<LatLng> departAreaLatList, arriveAreaLatList;
    /**
     * Stays 0 until the first successful location fix has positioned the start point, then 1.
     */
    private int isFirst = 0;
    private String type, callCarPhoneNum;
    /**
     * Which end the map is editing: 0 before any choice, 100 for the pick-up and 200 for the
     * drop-off. drawPolygon, reverse geocoding and the camera handler all branch on it.
     */
    private int request_code = 0;
    private Point screenPosition;
    private double td_lat = 0, td_lon = 0;
    private double price = 0;
    private String startNameResult = "", endNameResult = "";
    /**
     * Last requestCode seen in onActivityResult, or 100 after the locate button; 200 makes the
     * camera handler check the drop-off area and stops, any other value the pick-up ones.
     */
    private int resultcode = 0;
    /**
     * Zoom and centre recorded at the end of the last camera move; onCameraChange uses
     * beforeLatLng to hold the centre still while only the zoom changes.
     */
    private float beforeZoom;
    private LatLng beforeLatLng;
    /**
     * True when the end being edited is a fixed stop; while set, every finished pan sends the
     * camera back to ddPointLat/ddPointLon at zoom 17.
     */
    private boolean isDd = false;
    private double ddPointLat = 0, ddPointLon = 0;
    private Marker startMarker;
    private Marker endMarker;
    private String lineOpenTime, lineCloseTime;
    /**
     * Working values for building slots; initTime advances earliestStratHour and
     * earliestStratMinute in place as it appends each slot.
     */
    private int earliestStratHour, earliestStratMinute, lineOpenHour, lineCloseHour;
    /**
     * Last confirmed wheel choices and date label, restored when the time popup is reopened.
     */
    private String timeStr1, timeStr2, dataTime;
    private String strOpen, strClose;
    private String mChoiceDate;
    private String choiceCity, choiceCityCode;
    /**
     * The current time rounded up to the next half hour by initPopupData, e.g. 14:10 gives hour 14
     * and minute 30, 14:45 gives hour 15 and minute 0; sta1 and sta2 start the slot list from it.
     */
    private int currentInttegerHour, currentInttegerMinute, countHour, hourOfDay, minuteOfHour;
    /**
     * True until the first finished camera move has recorded the starting zoom and centre.
     */
    private boolean is_first = true;
    private String orderStartLat, orderStartLng;
    private LinearLayout mLookRangeLv;
    private String orderEndCityCode;
    private String orderEndCityName;
    private String toCityName = "";
    private String orderEndLat;
    private String orderEndLng;
    private String lineId;
    private String startCityCode;
    private SpecialLineDetailInfo.ResponseBean responseBean;
    private String orderTime;

    /**
     * 定位权限请求码
     */
    private static final int REQUEST_LOCATION_PERMISSION = 3;

    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Runs on the main thread: message 3 shows a toast after location permission is refused, and
     * message 4 is sent once the line details arrive to draw the pick-up side.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    break;
                case 3:
                    Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // With a pick-up ring, drawPolygon draws it and puts the camera on the device
                    // position when inside, otherwise inside the ring. With no ring, drawPolygon
                    // returns straight away, so only the first fixed stop becomes the start and
                    // all stops get markers. With neither, the departure city's centre is looked
                    // up.
                    if (departAreaList != null && departAreaList.size() > 0) {
                        drawPolygon(departAreaList, null, "0");
                    } else {
                        if (departPointList.size() > 0) {
                            drawPolygon(departAreaList, new LatLng(departPointList.get(0).get(1), departPointList.get(0).get(0)), "0");
                            orderStartLat = departPointList.get(0).get(1) + "";
                            orderStartLng = departPointList.get(0).get(0) + "";
                            addMark(departPointList);
                        } else {
                            if (responseBean != null) {
                                if (responseBean.getFromCityName() != null) {
                                    getCityCenterLat(responseBean.getFromCityName());
                                }
                            }

                        }

                    }
                    break;

            }
        }
    };

    private void getCityCenterLat(String fromCityName) {
        // Searches input tips for the city's government office, limited to that city;
        // onGetInputtips takes the first tip with a point as the map centre, which is the fallback
        // when a side has neither a ring nor fixed stops.
        InputtipsQuery inputquery = new InputtipsQuery(fromCityName + "人民政府", fromCityName);
        // 限制在当前城市
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(mActivity, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the map view must get onCreate before initMap uses it, the
        // preferences editor must exist before the location listener writes through it, and the
        // map must exist before the server reply draws on it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callcar_special_line_one);
        Intent intent = getIntent();
        isBack = intent.getStringExtra("isBack");
        departAreaLatList = new ArrayList<>();
        arriveAreaLatList = new ArrayList<>();
        mActivity = this;
        lineId = getIntent().getStringExtra("lineId");
        mCustomEntitys = new ConcurrentHashMap<>();
        mMapView = (com.amap.api.maps.MapView) this
                .findViewById(R.id.callcar_special_map);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);
        if (sp == null) {

            sp = mActivity.getSharedPreferences("config", MODE_PRIVATE);
            edit = sp.edit();
            String password = sp.getString("passId", "");
            // A non-empty passId marks a logged-in user; only then is the stored token read.
            if (!TextUtils.isEmpty(password)) {
                tokenId = sp.getString("tocken", "");
            }

        }
        choiceCity = sp.getString("choiceCity", "");
        choiceCityCode = sp.getString("choice_city_code", "");
        initView();

        // 注册监听函数
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction("time_out");
        mIntentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
        // Created once and registered for connectivity changes, the time_out action and the
        // geofence broadcast; onDestroy unregisters it.
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        mActivity.registerReceiver(myReceiver, mIntentFilter);
        initListener();

        // 初始化地图
        initMap();
        localPointAnima();
        checkLocationPermission();
        addFenceInAndStay();
        GetPassInfoTask();
    }

    /**
     * 初始化地理围栏客户端
     */
    private void addFenceInAndStay() {
        // Geofence client whose enter, leave and stay events are sent as broadcasts with
        // GEOFENCE_BROADCAST_ACTION, the same action the activity's receiver filters on.
        mClientInAndStayAction = new GeoFenceClient(this);
        mClientInAndStayAction.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        mClientInAndStayAction.setGeoFenceListener(this);
        // 设置geoFence的触发事件为进入、离开和停留
        mClientInAndStayAction.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED);
    }

    private void initView() {
        callcarMainCurrentcity = (TextView) findViewById(R.id.callcar_main_currentcity);
        affirmBtn = (RelativeLayout) findViewById(R.id.callcar_main_call);
        mBack = (ImageView) findViewById(R.id.callcar_special_back);
        mRangeTv = findViewById(R.id.special_range);
        mRangeTipsColseImg = (ImageView) findViewById(R.id.look_range_close);
        mLocationTv = findViewById(R.id.main_location);
        mLookRangeLv = findViewById(R.id.look_range_lv);
        phoneBtn = (ImageView) findViewById(R.id.phone_btn);
        choiceTime = (RelativeLayout) findViewById(R.id.callcar_choice_time);
        start = (TextView) findViewById(R.id.callcar_special_start);
        termini = (TextView) findViewById(R.id.callcar_special_termini);
        time = (TextView) findViewById(R.id.callcar_special_time);

        LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
        // The time popup's layout is inflated once here; both wheels, its ok and cancel buttons
        // and the date label live inside it, and initPopup wraps it in the PopupWindow.
        pView = mLayoutInflater.inflate(R.layout.callcar_special_time_wheelview, null);
        wva1 = (WheelView) pView.findViewById(R.id.special_earliest_wv);
        wva1.setTextColor(getResources().getColor(R.color.text3), getResources().getColor(R.color.text2));
        wva1.setLineColor(getResources().getColor(R.color.text4));
        wva2 = (WheelView) pView.findViewById(R.id.special_latest_wv);
        wva2.setTextColor(getResources().getColor(R.color.text3), getResources().getColor(R.color.text2));
        wva2.setLineColor(getResources().getColor(R.color.text4));

        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_special_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_special_wheelview_ok);
        textTv = (TextView) pView.findViewById(R.id.text_tv);
        mDateChoicetv = pView.findViewById(R.id.callcar_special_date_choice_tv);
        // The date label starts at today, matching the initial value of day.
        mDateChoicetv.setText(DataUtils.getMonthDayofYear());
        initPopup();

    }

    private void initListener() {
        // Every click is sent to onClick, which switches on the view id.
        phoneBtn.setOnClickListener(this);
        mRangeTv.setOnClickListener(this);
        affirmBtn.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mRangeTv.setOnClickListener(this);
        mLookRangeLv.setOnClickListener(this);
        mLocationTv.setOnClickListener(this);
        choiceTime.setOnClickListener(this);
        start.setOnClickListener(this);
        termini.setOnClickListener(this);
        start.addTextChangedListener(textWatcher);
        termini.addTextChangedListener(textWatcher);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        mDateChoicetv.setOnClickListener(this);

    }

    private void GetPassInfoTask() {
        // Asks the server for the full line record by lineId and isBack. On code 0000 with a
        // response it shows the tips dialog, stores the booking phone, parses the four geometry
        // strings with Gson, rebuilds the wheels from the open and close times, updates lineId and
        // price, then posts message 4 so the handler draws the pick-up side.
        HttpRequestParams m = new HttpRequestParams();
        m.put("method", "dedicatedLine.getLineAllInfoById");
        m.put("lineId", lineId);
        m.put("isBack", isBack);
        m.addSecret();
        HttpUtil.post("https://api.ride.example", m, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();

                SpecialLineDetailInfo detailInfo = gson.fromJson(content, SpecialLineDetailInfo.class);
                String code = detailInfo.getCode();
                if (code.equals("0000")) {
                    responseBean = detailInfo.getResponse();
                    if (responseBean != null) {
                        showTipsDialog();
                        callCarPhoneNum = responseBean.getCallCarPhoneNum();

                        if (callCarPhoneNum != null) {
                            edit.putString("callCarPhoneNum", callCarPhoneNum);
                            edit.commit();
                        }
                        toCityName = responseBean.getToCityName();
                        cityName = responseBean.getFromCityName();
                        if (cityName != null) {
                            callcarMainCurrentcity.setText(cityName);
                        }
                        String departArea = responseBean.getDepartArea();

                        if (departArea != null && !departArea.equals("")) {
                            // Each area string is JSON such as [[120.1,30.2],[120.3,30.4]],
                            // longitude first, which is why every LatLng in this class is built
                            // from get(1), get(0): the first pair becomes LatLng(30.2, 120.1).
                            departAreaList = gson.fromJson(departArea, new TypeToken<List<List<Double>>>() {
                            }.getType());

                        }
                        String arriveArea = responseBean.getArriveArea();
                        if (arriveArea != null && !arriveArea.equals("")) {
                            arriveAreaList = gson.fromJson(arriveArea, new TypeToken<List<List<Double>>>() {
                            }.getType());

                        }
                        String departPointStr = responseBean.getDepartPointList();
                        if (departPointStr != null && !departPointStr.equals("")) {
                            // The stop lists are cleared before refilling, so a repeated reply
                            // replaces rather than appends stops.
                            departPointList.clear();
                            List<List<Double>> middle1 = gson.fromJson(departPointStr, new TypeToken<List<List<Double>>>() {
                            }.getType());
                            departPointList.addAll(middle1);

                        }
                        String arrivePointStr = responseBean.getArrivePointList();
                        if (arrivePointStr != null && !arrivePointStr.equals("")) {
                            arrivePointList.clear();
                            List<List<Double>> middle2 = gson.fromJson(arrivePointStr, new TypeToken<List<List<Double>>>() {
                            }.getType());
                            arrivePointList.addAll(middle2);

                        }
                        lineOpenTime = responseBean.getLineOpenTime();
                        lineCloseTime = responseBean.getLineCloseTime();
                        if (lineOpenTime != null && lineCloseTime != null) {
                            // Without both times the hint line is hidden, and initPopupData falls
                            // back to opening at 06:00 and closing at 23:30.
                            textTv.setText("约车时间：" + lineOpenTime + "-" + lineCloseTime + "," + "其他时间请使用电话召车下单");
                        } else {
                            textTv.setVisibility(View.GONE);
                        }
                        // The wheels are rebuilt here because their slots depend on lineOpenTime
                        // and lineCloseTime, which are only known once this reply arrives.
                        initPopupData();
                        lineId = responseBean.getLineId();
                        price = responseBean.getPrice();
                        Message message = Message.obtain();
                        message.what = 4;
                        handler.sendMessage(message);
                    }

                }

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Converts a [lng, lat] ring to LatLng and adds a filled, outlined polygon. The target list
     * follows request_code, not the argument: 0 or 100 fills departAreaLatList, anything else
     * arriveAreaLatList, so callers set request_code first. Pairs with fewer than two values are
     * skipped. Type 0 also moves the camera, to mapLatLng when given, otherwise by the rules
     * below; type 1 only draws.
     */
    private void drawPolygon(List<List<Double>> departAreaList, LatLng mapLatLng, String type) {
        if (departAreaList == null || departAreaList.size() == 0) {
            return;
        }
        if (request_code == 0 || request_code == 100) {
            departAreaLatList.clear();
        } else {
            arriveAreaLatList.clear();
        }
        for (int i = 0; i < departAreaList.size(); i++) {
            List<Double> doubles = departAreaList.get(i);
            if (doubles == null || doubles.size() <= 1) {
                continue;
            }
            if (request_code == 0 || request_code == 100) {
                departAreaLatList.add(new LatLng(doubles.get(1), doubles.get(0)));

            } else {
                arriveAreaLatList.add(new LatLng(doubles.get(1), doubles.get(0)));
            }
        }

        PolygonOptions po = new PolygonOptions();
        if (request_code == 0 || request_code == 100) {
            po.addAll(departAreaLatList);
        } else {
            po.addAll(arriveAreaLatList);
        }
        po.fillColor(mActivity.getResources().getColor(R.color.fill));
        po.strokeColor(mActivity.getResources().getColor(R.color.stroke));
        po.strokeWidth(4);
        aMap.addPolygon(po);
        if (type.equals("0")) {
            if (mapLatLng == null) {
                if (request_code == 0 || request_code == 100) {
                    // 定位点在范围内则移到定位点，否则移到区域内
                    boolean b = polygonCon(aMap, departAreaLatList, new LatLng(lat2, lon2));
                    if (b) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                        orderStartLat = lat2 + "";
                        orderStartLng = lon2 + "";
                    } else {
                        movePoint(100);
                    }
                } else {
                    movePoint(200);
                }

            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 17));
            }

        }


    }

    private void movePoint(int tag) {
        // Centres the camera at zoom 17 on a point inside a ring and stores it as the start (tag 0
        // or 100) or the end (any other tag). It tries the ring's centroid first; a concave ring
        // such as an L shape can have its centroid outside, and then the first vertex is used
        // instead.
        if (tag == 0 || tag == 100) {
            boolean b = polygonCon(aMap, departAreaLatList, getCenterOfGravityPoint(departAreaLatList));
            if (b) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(departAreaLatList), 17));
                orderStartLat = getCenterOfGravityPoint(departAreaLatList).latitude + "";
                orderStartLng = getCenterOfGravityPoint(departAreaLatList).longitude + "";
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(departAreaLatList.get(0), 17));
                orderStartLat = departAreaLatList.get(0).latitude + "";
                orderStartLng = departAreaLatList.get(0).longitude + "";
            }
        } else {
            boolean b = polygonCon(aMap, arriveAreaLatList, getCenterOfGravityPoint(arriveAreaLatList));
            if (b) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getCenterOfGravityPoint(arriveAreaLatList), 17));
                orderEndLat = getCenterOfGravityPoint(arriveAreaLatList).latitude + "";
                orderEndLng = getCenterOfGravityPoint(arriveAreaLatList).longitude + "";
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(arriveAreaLatList.get(0), 17));
                orderEndLat = arriveAreaLatList.get(0).latitude + "";
                orderEndLng = arriveAreaLatList.get(0).longitude + "";
            }
        }
    }

    //地图相关
    private void initMap() {

        // Builds the location client and reverse geocoder, makes the map use this activity as its
        // LocationSource, and hides the default location and zoom buttons; setMapOption then
        // starts continuous location updates.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        // 参数返回的是逆地理编码的监听
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // 显示地图
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // 是否显示缩放按钮

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomPosition(1);// 缩放按钮位置
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(2);// 设置定位类型
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Once the map has loaded, the centre pin is placed at the camera target.
                addMarkerInScreenCenter(null);
            }
        });
        // 设置地图参数
        setMapOption();
        // 定位监听
        mLocationClient
                .setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        // Each fix is ignored until the map has activated this LocationSource
                        // (mListener set), and after deactivate or onDestroy has cleared the
                        // client.
                        if (amapLocation != null) {
                            if (mListener == null || mLocationClient == null) {
                                return;
                            }
                            if (amapLocation.getErrorCode() == 0) {
                                String address = amapLocation.getAddress();
                                String s = amapLocation.getProvince();
                                String adCode = amapLocation.getAdCode();
                                // The area code is cut to its first four characters plus 00, e.g.
                                // 123456 becomes 123400, and stored as cityCode.
                                adCode = adCode.substring(0, 4) + "00";
                                String city = amapLocation.getCity();
                                String district = amapLocation.getDistrict();

                                // The device position is kept as orderLat/orderLng only while
                                // nothing has been chosen yet (request_code 0); the locate button
                                // later frames it.
                                if (request_code == 0) {
                                    orderLat = amapLocation.getLatitude() + "";
                                    orderLng = amapLocation.getLongitude() + "";
                                }

                                lat2 = amapLocation.getLatitude();
                                lon2 = amapLocation.getLongitude();
                                edit.putString("cityCode", adCode);
                                // Longitude is stored under halfDistrictCode and latitude under
                                // halfDistrictName; the error branch below reads them back in that
                                // same pairing.
                                edit.putString("halfDistrictCode", Double.toString(lon2));
                                edit.putString("halfDistrictName", Double.toString(lat2));
                                edit.commit();
                                street = amapLocation.getStreet();
                                if (startLat == 0) {
                                    startLat = lat2;
                                    startLon = lon2;
                                }
                                // The direction marker is removed before a new one is added, so
                                // one marker follows the device.
                                if (marker != null) {
                                    marker.remove();
                                }
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(lat2, lon2));
                                markerOptions.visible(true);//设置Marker可见
                                markerOptions.anchor(0.5F, 0.5F);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.fangxiang));
                                marker = aMap.addMarker(markerOptions);
                                // Only the first fix positions the start: inside the pick-up ring
                                // it becomes the start, outside it movePoint(0) moves into the
                                // ring; without a ring the camera goes to the first fixed stop, or
                                // to this first fix when there are none.
                                if (isFirst == 0) {
                                    isFirst = 1;
                                    if (departAreaList != null && departAreaList.size() > 0) {
                                        boolean b = polygonCon(aMap, departAreaLatList, new LatLng(lat2, lon2));
                                        if (b) {
                                            //包含这个地点
                                            orderStartLat = lat2 + "";
                                            orderStartLng = lon2 + "";
                                        } else {
                                            movePoint(0);
                                        }

                                    } else {
                                        if (departPointList.size() > 0) {
                                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(departPointList.get(0).get(1), departPointList.get(0).get(0)), 17));
                                        } else {
                                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLon), 17));
                                        }
                                    }

                                }


                            } else {
                                // 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                                Log.e("AmapError", "location Error, ErrCode:"
                                        + amapLocation.getErrorCode()
                                        + ", errInfo:"
                                        + amapLocation.getErrorInfo());
                                // For error code 12 the user is asked to turn on location and the
                                // camera goes to the last stored position, which is 0,0 when none
                                // was ever stored.
                                if (amapLocation.getErrorCode() == 12) {
                                    ToastUtils.showTaost(mActivity, "请开启定位功能");
                                    SharedPreferences config = mActivity.getSharedPreferences("config", MODE_PRIVATE);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(config.getString("halfDistrictName", "0")), Double.parseDouble(config.getString("halfDistrictCode", "0"))), 17));

                                }

                            }
                        }
                    }
                });
    }

    /**
     * 设置一些amap的属性
     */
    private void setMapOption() {
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否单次定位
        mLocationOption.setOnceLocation(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否主动刷新WIFI
        mLocationOption.setWifiActiveScan(false);

        /***
         * 设置是否开启定位缓存机制
         */
        mLocationOption.setLocationCacheEnable(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private void initPopup() {

        // Whenever wva1 settles on a slot, wva2 is reset to one slot an hour later: 14:30 gives
        // 15:30, and 08:00 gives 09:00 because a zero is added for hours up to 8. An empty item
        // leaves wva2 unchanged.
        wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                if (item == null || item.equals("")) {
                    return;
                }
                int hour1 = Integer.parseInt(item.substring(0, item.indexOf(":")));
                String s = item.substring(item.indexOf(":"), item.length());
                latestStartTimeList.clear();
                if (hour1 < 9) {
                    latestStartTimeList.add("0" + (hour1 + 1) + s);
                } else {
                    latestStartTimeList.add((hour1 + 1) + s);
                }
                wva2.setItems(latestStartTimeList);
            }
        });
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getHeight();
        // Full-width popup that wraps its content and is focusable; the ok and cancel buttons in
        // onClick dismiss it.
        popupWindow = new PopupWindow(pView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        //设置SelectPicPopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.PopBottom);

    }

    private void initPopupData() {
        // Rebuilds both wheels from scratch: reads the current time, parses the line's open and
        // close times or their defaults, rounds the time up to the next half hour, then lets sta1
        // or sta2 append the slots through initTime.
        latestStartTimeList.clear();
        earliestStartTimeList.clear();
        Calendar now = Calendar.getInstance();
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentDay = now.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = sdf.format(curDate);
        String hour = time.substring(0, time.indexOf(":"));
        String minute = time.substring(time.indexOf(":") + 1, time.length());
        // Leading zeros are dropped before parsing, e.g. 09 becomes 9 and 00 becomes 0.
        if (hour.equals("00")) {
            hourOfDay = 0;
        } else if (hour.substring(0, 1).equals("0")) {
            hourOfDay = Integer.parseInt(hour.substring(1, hour.length()));
        } else {
            hourOfDay = Integer.parseInt(hour);
        }

        if (minute.equals("00")) {
            minuteOfHour = 0;
        } else if (minute.substring(0, 1).equals("0")) {
            minuteOfHour = Integer.parseInt(minute.substring(1, minute.length()));
        } else {
            minuteOfHour = Integer.parseInt(minute);
        }

        if (lineOpenTime != null) {
            String substring = lineOpenTime.substring(0, lineOpenTime.indexOf(":"));
            if (substring.equals("00")) {
                lineOpenHour = 0;
            } else if (substring.length() == 2 && substring.startsWith("0")) {
                lineOpenHour = Integer.parseInt(substring.substring(1, substring.length()));
            } else {
                lineOpenHour = Integer.parseInt(substring);
            }
            // strOpen keeps the colon (:30) while strClose drops it (30); sta1 and sta2 only test
            // whether these contain 00 or 30, so either form works.
            strOpen = lineOpenTime.substring(lineOpenTime.indexOf(":"), lineOpenTime.length());
        } else {
            strOpen = ":00";
            lineOpenHour = 6;

        }
        if (lineCloseTime != null) {
            lineCloseHour = Integer.parseInt(lineCloseTime.substring(0, lineCloseTime.indexOf(":")));
            strClose = lineCloseTime.substring(lineCloseTime.indexOf(":") + 1, lineCloseTime.length());
        } else {
            lineCloseHour = 23;
            strClose = "30";
        }
        if (day.equals("今天")) {
            // Minutes 0 to 30 round to the half hour of the same hour (14:10 gives 14 and 30, then
            // sta1); later minutes round to the next full hour (14:45 gives 15 and 0, then sta2).
            if (minuteOfHour <= 30) {
                currentInttegerHour = hourOfDay;
                currentInttegerMinute = 30;
                sta1();
            } else {
                currentInttegerHour = hourOfDay + 1;
                currentInttegerMinute = 0;
                sta2();
            }
        } else {
            // For another day the hour is set one below opening, so sta1 takes its first branch in
            // every case and the list starts at the opening time; currentInttegerMinute keeps its
            // last value.
            currentInttegerHour = lineOpenHour - 1;
            sta1();

        }
        wva1.setItems(earliestStartTimeList);
        wva2.setItems(latestStartTimeList);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_choice_time:
                // The wheels are rebuilt before opening so slots already past disappear, then an
                // earlier confirmation is selected again. An empty earliest list means no slot is
                // left, and a toast appears instead of the popup.
                initPopupData();
                if (timeStr1 != null && timeStr2 != null && dataTime != null) {
                    wva1.setSelectedItem(timeStr1);
                    wva2.setSelectedItem(timeStr2);
                    mDateChoicetv.setText(dataTime);
                }
                if (earliestStartTimeList.size() > 0) {
                    popupWindow.showAtLocation(termini, Gravity.BOTTOM, 0, 0);
                } else {
                    ToastUtils.showTaost(this, "当前时间不可预约");
                }

                break;
            case R.id.callcar_main_call:

                // Only after isChecked passes are both ends, the area names and the price handed
                // to the payment screen. Each arrive time combines the date label with one wheel's
                // selection through Util.getArriveTime, and area names fall back to city names
                // when the line has none.
                if (isChecked()) {
                    Intent intent = new Intent(this, CallcarSpecialLinePayActivity.class);
                    intent.putExtra("lineId", lineId);
                    intent.putExtra("orderTime", Util.nowStr());
                    intent.putExtra("provinceName", provinceName);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("districtName", districtName);
                    intent.putExtra("addressDetail", addressDetail);
                    intent.putExtra("orderLng", orderLng);
                    intent.putExtra("orderLat", orderLat);
                    intent.putExtra("orderStartLng", orderStartLng);
                    intent.putExtra("orderStartLat", orderStartLat + "");
                    intent.putExtra("orderStartAddress", orderStartAddress);
                    intent.putExtra("orderEndLng", orderEndLng + "");
                    intent.putExtra("orderEndLat", orderEndLat + "");
                    intent.putExtra("orderEndCityCode", orderEndCityCode);
                    intent.putExtra("orderEndCityName", toCityName);
                    intent.putExtra("orderEndAddress", orderEndAddress);
                    String strStartTime = Util.getArriveTime(mDateChoicetv.getText().toString(), wva1.getSelectedItem());
                    intent.putExtra("earlistArriveTime", strStartTime);
                    String strEndTime = Util.getArriveTime(mDateChoicetv.getText().toString(), wva2.getSelectedItem());
                    intent.putExtra("lastArriveTime", strEndTime);
                    intent.putExtra("price", price + "");
                    if (responseBean != null) {
                        if (responseBean.getFromAreaName() != null) {
                            intent.putExtra("fromAreaName", responseBean.getFromAreaName());
                        } else if (responseBean.getFromCityName() != null) {
                            intent.putExtra("fromAreaName", responseBean.getFromCityName());
                        }
                        if (responseBean.getToAreaName() != null) {
                            intent.putExtra("toAreaName", responseBean.getToAreaName());
                        } else if (responseBean.getToCityName() != null) {
                            intent.putExtra("toAreaName", responseBean.getToCityName());
                        }
                    }
                    startActivity(intent);
                }
                break;
            case R.id.callcar_special_back:
                finish();
                break;
            case R.id.phone_btn:
                if (callCarPhoneNum != null) {
                    // Opens the dialer with the line's booking number, saving it to preferences
                    // again; without a number only a toast appears.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + callCarPhoneNum));
                    edit.putString("callCarPhoneNum", callCarPhoneNum);
                    edit.commit();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtils.showTaost(this, "暂未设置客服电话");
                }
                break;
            case R.id.callcar_special_wheelview_cancel:
                popupWindow.dismiss();
                break;
            case R.id.callcar_special_wheelview_ok:


                // Confirming saves the selections so reopening restores them, and writes date plus
                // earliest-latest into the time field, whose placeholder text isChecked tests for.
                timeStr1 = wva1.getSelectedItem();
                timeStr2 = wva2.getSelectedItem();
                dataTime = mDateChoicetv.getText().toString();
                time.setText(mDateChoicetv.getText().toString() + wva1.getSelectedItem() + "-" + wva2.getSelectedItem());
                popupWindow.dismiss();
                break;
            case R.id.callcar_special_termini:
                // The destination chooser gets the destination city, the current position and the
                // fixed drop-off stops, and answers in onActivityResult with request code 200; the
                // start chooser below answers with 100.
                Intent intent1 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent1.putExtra("from", "CallcarSpecialLineOneActivity");
                intent1.putExtra("fromWhere", "CallcarMainActivityTermini");
                intent1.putExtra("cityName", toCityName);
                intent1.putExtra("lat2", lat2);
                intent1.putExtra("lon2", lon2);
                intent1.putExtra("arrivePointList", (Serializable) arrivePointList);
                startActivityForResult(intent1, 200);
                break;
            case R.id.callcar_special_start:
                Intent intent2 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent2.putExtra("from", "CallcarSpecialLineOneActivity");
                intent2.putExtra("fromWhere", "CallcarMainActivityStart");
                intent2.putExtra("lat2", lat2);
                intent2.putExtra("lon2", lon2);
                intent2.putExtra("cityName", cityName);
                intent2.putExtra("departPointList", (Serializable) departPointList);

                startActivityForResult(intent2, 100);
                break;
            case R.id.callcar_special_date_choice_tv:
                showDatePickDialog();
                break;
            case R.id.special_range:
                // Shows the whole ring for the end being edited: clears the map, so the centre pin
                // is added again, sets request_code before drawPolygon because drawPolygon picks
                // its list from it, draws without moving the camera, then fits the ring with 100
                // px padding. A missing ring gives a toast instead.
                if (request_code != 200) {
                    if (departAreaList == null || departAreaList.size() <= 0) {
                        ToastUtils.showTaost(this, "没有设置地理围栏");
                        return;
                    }
                    aMap.clear();
                    addMarkerInScreenCenter(null);
                    request_code = 100;
                    drawPolygon(departAreaList, null, "1");
                    LatLngBounds bounds = getLatLngBounds(departAreaLatList);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } else {
                    if (arriveAreaList == null || arriveAreaList.size() <= 0) {
                        ToastUtils.showTaost(this, "没有设置地理围栏");
                        return;
                    }
                    aMap.clear();
                    addMarkerInScreenCenter(null);
                    request_code = 200;
                    drawPolygon(arriveAreaList, null, "1");
                    LatLngBounds bounds = getLatLngBounds(arriveAreaLatList);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
                break;
            case R.id.look_range_lv:
                mLookRangeLv.setVisibility(View.GONE);
                break;
            case R.id.main_location:
                if (cityName != null) {
                    callcarMainCurrentcity.setText(cityName);
                }

                // Goes back to editing the pick-up: redraws its ring, then frames the start, the
                // pick-up ring and the device position (orderLat/orderLng) with the start at the
                // centre through getLatLngBounds2. orderStartLat/Lng and orderLat/Lng are parsed
                // here, so they must already hold numbers.
                isDd = false;
                aMap.clear();
                request_code = 100;
                resultcode = 100;
                if (departAreaList != null && departAreaList.size() > 0) {
                    drawPolygon(departAreaList, null, "1");
                }
                beforeLatLng = new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng));
                LatLngBounds bounds = getLatLngBounds2(new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)), departAreaList != null ? departAreaList : new ArrayList<List<Double>>(), new LatLng(Double.parseDouble(orderLat), Double.parseDouble(orderLng)));
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                addMarkerInScreenCenter(null);

                break;
            default:
                break;
        }
    }

    private void showDatePickDialog() {
        // Gives the picker today at midnight as current and start date and two days later as end
        // date, so the choice covers today and the next two days: the end is today's midnight plus
        // 2 × 86,400,000 = 172,800,000 ms.
        CustomDatePickerDialogFragment end_datePickerDialog = new CustomDatePickerDialogFragment();
        end_datePickerDialog.setOnSelectedDateListener(this);

        Bundle args = new Bundle();

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        current.set(Calendar.HOUR_OF_DAY,0);
        current.set(Calendar.MINUTE,0);
        current.set(Calendar.SECOND,0);
        current.set(Calendar.MILLISECOND,0);
        args.putSerializable("datepicker_current_date",current);
        long today = current.getTimeInMillis();
        long threeDays = today+days*2;
        Calendar dateTime1 = Calendar.getInstance();
        dateTime1.setTimeInMillis(today);
        Calendar dateTime2 = Calendar.getInstance();
        dateTime2.setTimeInMillis(threeDays);
        args.putSerializable("datepicker_start_date", dateTime1);
        args.putSerializable("datepicker_end_date", dateTime2);
        end_datePickerDialog.setArguments(args);
        end_datePickerDialog.show(getFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
    }

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    long days = 24 * 60 * 60 * 1000;
    @Override
    public void onSelectedDate(int eyear, int emonth, int edayOfMonth) {

        // emonth is zero-based, hence the +1. Only the day of month is compared with today, which
        // tells today apart among the picker's three consecutive days. Another day clears day, so
        // initPopupData lists slots from the opening time.
        Calendar now = Calendar.getInstance();
        currentDay = now.get(Calendar.DAY_OF_MONTH);
        currentMonth = emonth+1;

        if (currentDay == edayOfMonth) {
            day = "今天";
        } else {
            day="";
            currentDay = edayOfMonth;

        }

        mDateChoicetv.setText(DataUtils.getYearMonth(emonth, edayOfMonth));
        initPopupData();
    }

    //添加定点标记，“0”是起点，“1”是终点
    private void setMapIcon(Double lat, Double lon, String type) {
        // Keeps at most one start and one end marker by removing the previous one before adding; a
        // zero latitude or longitude means no position and adds nothing.
        if (lat == 0 || lon == 0) {
            return;
        }
        LatLng latLng = new LatLng(lat, lon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        markerOptions.visible(true);
        markerOptions.anchor(0.5F, 0.5F);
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
    public void onDestroy() {
        // Releases what onCreate acquired: location updates and the client, the map view, and the
        // broadcast receiver.
        super.onDestroy();
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        mMapView.onDestroy();
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = mActivity.getSharedPreferences("config", MODE_PRIVATE);

        // Once a reverse geocode has set currentCity, the city, street and last position are saved
        // to config.
        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("currentCity", currentCity);
            edit.putString("street", street);
            TLog.e("street\t" + street);
            edit.putString("lat2", "" + lat2);
            edit.putString("lon2", "" + lon2);
            edit.commit();
        }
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
     * 接收验证码
     */
    @Override
    public void onSmsReceive(String code) {

         // Shows the received code in a toast and writes it into the login popup's static
         // verification field.
         Toast.makeText(mActivity, "验证码为：" + code, Toast.LENGTH_SHORT).show();
        LoginPopup.verifyNumber.setText(code);

    }

    class MyBoroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private MyBoroadCastReceiver myReceiver;

    /**
     * 虚拟围栏创建完毕的回调函数
     *
     * @param fencesList 创建完成的fence
     * @param errorCode  创建完成的结果
     * @param customId   创建的自定义参数，可以用来标识同一批创建的fence
     */
    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> fencesList, int errorCode, String customId) {
    }


    /**
     * 获取当前地址信息
     *
     * @param latLonPoint
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Starts an asynchronous reverse geocode within 100 m of the point; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery
                query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地址转换
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
        // Trims the formatted address to its street part by deleting the province, city, district
        // and township names: with those names ProvA, CityB, DistC and TownD,
        // ProvACityBDistCTownDRoad 8 becomes Road 8. The result fills the start fields for
        // request_code 0 or 100, and the end fields plus a city code cut to four characters and 00
        // for 200.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                if (check == 0) {
                    String address = result.getRegeocodeAddress()
                            .getFormatAddress();
                    String provinceName = result.getRegeocodeAddress().getProvince();
                    String cityName = result.getRegeocodeAddress().getCity();
                    String adCode = result.getRegeocodeAddress().getAdCode();
                    String code = adCode.substring(0, 4) + "00";
                    String districtName = result.getRegeocodeAddress().getDistrict();
                    String township = result.getRegeocodeAddress().getTownship();
                    if (address.contains(provinceName)) {
                        address = address.replace(provinceName, "");
                    }
                    if (address.contains(cityName)) {
                        address = address.replace(cityName, "");
                    }
                    if (address.contains(districtName)) {
                        address = address.replace(districtName, "");
                    }
                    if (address.contains(township)) {
                        address = address.replace(township, "");
                    }
                    if (request_code == 100||request_code == 0 ) {
                        start.setText(address);
                        orderStartAddress = address;
                        this.districtName = districtName;
                        this.provinceName = provinceName;
                        currentCity = cityName;
                        this.cityName = cityName;

                    } else if (request_code == 200) {
                        termini.setText(address);
                        orderEndAddress = address;
                        orderEndCityName = cityName;
                        orderEndCityCode = code;
                    } else {
                        start.setText(address);
                        orderStartAddress = address;
                        addressDetail = address;
                        this.districtName = districtName;
                        this.provinceName = provinceName;
                        currentCity = cityName;
                        this.cityName = cityName;
                    }
                }
            }
        }
    }

    /**
     * 地址转换
     */
    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when its location layer starts; mListener being set is what lets
        // onLocationChanged process fixes.
        mListener = listener;

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The location listener checks both mListener and mLocationClient, so clearing them stops
        // any further fix handling.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // While a zoom is under way after the first recorded move, the centre is pushed back to
        // beforeLatLng, so pinch zooming does not shift the chosen point.
        if (beforeZoom != cameraPosition.zoom && !is_first) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(beforeLatLng));
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 在移动地图或缩小时，触发该事件

        if (is_first) {
            // The first finished move only records the starting zoom and centre; it then falls
            // through and is treated as a pan, because the zoom now matches.
            beforeZoom = cameraPosition.zoom;
            beforeLatLng = cameraPosition.target;
            is_first = false;
        }

        if (beforeZoom != cameraPosition.zoom) {//判断缩放等级不变
            beforeZoom = cameraPosition.zoom;

        } else {//只移动
            // A pan with unchanged zoom makes the new centre the chosen point: the pin bounces,
            // the address is looked up, and the point is stored as start or end by request_code,
            // then kept valid by the checks below.
            beforeLatLng = cameraPosition.target;
            //不改变缩放等级的回调
            startJumpAnimation();
            getAddress(new LatLonPoint(cameraPosition.target.latitude,
                    cameraPosition.target.longitude));
            td_lat = cameraPosition.target.latitude;
            td_lon = cameraPosition.target.longitude;
            if (!isDd)

            {
                if (request_code == 100||request_code == 0 ) {
                    this.orderStartLng = td_lon + "";
                    this.orderStartLat = td_lat + "";
                }
            }
            if (!isDd)
            {
                if (request_code == 200) {
                    this.orderEndLng = td_lon + "";
                    this.orderEndLat = td_lat + "";
                }
            }
            if (isDd)

            {
                // Fixed-stop mode: any pan ends with the camera back on the chosen stop at zoom
                // 17.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ddPointLat, ddPointLon), 17));

            } else
            //非定点乘车模式下逻辑
            {

                    //围栏内判断
                    if(departAreaLatList.size() > 0){
                        if(resultcode == 200){

                        }else{
                            // A centre outside the pick-up ring is moved back inside through
                            // movePoint(100), with a toast.
                            boolean con2 = polygonCon(aMap, departAreaLatList, new LatLng(td_lat, td_lon));
                            if (!con2) {
                                if (!isDd)
                                    ToastUtils.showTaost(mActivity, "当前位置不在上车区域内，已为你定位到可上车区域。");
                                movePoint(100);
                            }
                        }
                    }else if(departPointList.size() > 0){
                        if(resultcode == 200){

                        }else{
                            // Finds the fixed stop nearest the new centre by straight-line
                            // distance and frames it with getLatLngBounds1, which centres the view
                            // on that stop and keeps all stops visible. With stops 300 m and 120 m
                            // away the second wins; equal distances pick the earlier one in the
                            // list.
                            mapDetailInfoList.clear();
                            mapDetailInfoList1.clear();
                            for(int i = 0; i < departPointList.size(); i++){
                                LatLng latLng = new LatLng(departPointList.get(i).get(1), departPointList.get(i).get(0));
                                double betweenDis = AMapUtils.calculateLineDistance(latLng, new LatLng(td_lat, td_lon));
                                MapDetailInfo mapDetailInfo = new MapDetailInfo();
                                mapDetailInfo.setPosition(latLng);
                                mapDetailInfo.setBetweenDis(betweenDis);
                                mapDetailInfoList.add(mapDetailInfo);
                                mapDetailInfoList1.add(betweenDis);
                            }
                            int index = mapDetailInfoList1.indexOf(Collections.min(mapDetailInfoList1));
                            LatLng indexLatlng = mapDetailInfoList.get(index).getPosition();
                            LatLngBounds bounds1 = getLatLngBounds1(indexLatlng, departPointList);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds1, 100));
                            ToastUtils.showTaost(mActivity, "当前线路起点是定点乘车，已帮你移到上车点。");
                        }

                    }

                    if(arriveAreaLatList.size() > 0){
                        if(resultcode == 200){
                            //直接判断是否在围栏内
                            boolean con2 = polygonCon(aMap, arriveAreaLatList, new LatLng(td_lat, td_lon));
                             if (!con2) {
                            if (!isDd)
                                ToastUtils.showTaost(mActivity, "当前位置不在下车区域内，已为你定位到可下车区域。");
                            movePoint(200);

                            }
                        }else{

                        }
                    }else if(arrivePointList.size() > 0){
                        if(resultcode == 200){
                            // Same nearest-stop search for the drop-off, used while the last
                            // chooser answer was for request code 200.
                            mapDetailInfoList.clear();
                            mapDetailInfoList1.clear();
                            for(int i = 0; i < arrivePointList.size(); i++){
                                LatLng latLng = new LatLng(arrivePointList.get(i).get(1), arrivePointList.get(i).get(0));
                                double betweenDis = AMapUtils.calculateLineDistance(latLng, new LatLng(td_lat, td_lon));
                                MapDetailInfo mapDetailInfo = new MapDetailInfo();
                                mapDetailInfo.setPosition(latLng);
                                mapDetailInfo.setBetweenDis(betweenDis);
                                mapDetailInfoList.add(mapDetailInfo);
                                mapDetailInfoList1.add(betweenDis);
                            }
                            int index = mapDetailInfoList1.indexOf(Collections.min(mapDetailInfoList1));
                            LatLng indexLatlng = mapDetailInfoList.get(index).getPosition();
                            LatLngBounds bounds1 = getLatLngBounds1(indexLatlng, arrivePointList);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds1, 100));
                            ToastUtils.showTaost(mActivity, "当前线路终点是定点下车，已帮您移到下车点。");
                        }

                    }

            }


        }

    }

    @Override
    public void onMapLoaded() {
        // Called once the map has loaded; init posts message 1 to the handler after 15 seconds.
        init();
    }

    /**
     * 地图加载完成后延时发送消息
     */
    private void init() {
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    private Animation ani_1;
    private Animation ani_2;

    /**
     * 屏幕中心marker 跳动
     */
    void localPointAnima() {
        // Prepares two 400 ms view translations with ease-in-out: ani_1 lifts a view by 20% of its
        // own height and ani_2 brings it back; both keep their end position and report to this
        // activity's empty animation callbacks.
        ani_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.2f);
        ani_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF, 0);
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

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onGetInputtips(List<Tip> inputTips, int rCode) {

        // Answer to getCityCenterLat: a first tip with no POI id and no point is dropped, then the
        // first tip must have a point. That point becomes lat2/lon2 and beforeLatLng, the camera
        // moves there at zoom 12, and a reverse geocode fills the address.
        if (rCode == 1000) {// 正确返回
            if (inputTips.size() > 0) {
                if (inputTips.get(0).getPoiID().isEmpty()) {
                    if (inputTips.get(0).getPoint() == null) {
                        inputTips.remove(inputTips.get(0));
                    }
                }
                if (inputTips.isEmpty() || inputTips.get(0).getPoint() == null) {
                    return;
                }
                double lon = inputTips.get(0).getPoint().getLongitude();
                double lat = inputTips.get(0).getPoint().getLatitude();
                lat2 = lat;
                lon2 = lon;

                beforeLatLng = new LatLng(lat, lon);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12));
                getAddress(new LatLonPoint(lat, lon));
            }

        }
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

    /**
     * 去掉字符串开头的BOM
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\uFEFF")) {
            in = in.substring(1);
        }
        // Returns the input without a leading U+FEFF byte order mark, or unchanged when it is null
        // or has none.
        return in;
    }

    //android 6.0以上需要动态申请权限
    private void checkLocationPermission() {

        // Checks coarse location for the package name given in the call; if not granted, asks with
        // request code 3, answered in onRequestPermissionsResult.
        boolean result;
        //定位权限
        result = mActivity.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, "com.calridex.XYNetCarPassenger.netcar")
                == PackageManager.PERMISSION_GRANTED ? true : false;
        if (!(result)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    // 权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant posts message 2 and a refusal or empty result posts message 3, each after 500
        // ms; message 3 shows a toast.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //同意权限
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        //拒绝的权限
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                } else {
                    //拒绝的权限
                    handler.sendEmptyMessageDelayed(3, 500);
                }
                break;
        }
    }


    //判断点是否在区域内
    public static boolean polygonCon(AMap aMap, List<LatLng> latLngs, LatLng LatLng) {
        // Tests containment with the map library's own polygon: it adds an invisible polygon from
        // the points, asks whether it contains the point and removes it at once, so a map is
        // needed but nothing stays drawn.
        boolean isCon = false;
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLngsAdd : latLngs) {
            polygonOptions.add(latLngsAdd);
        }
        polygonOptions.visible(false);
        Polygon polygon = aMap.addPolygon(polygonOptions);
        isCon = polygon.contains(LatLng);
        polygon.remove();
        return isCon;
    }


    //判断文本框输入是否完整
    private boolean isChecked() {
        // Checks in order: a time was confirmed, both address fields are filled, then each end
        // against its ring and stops. A point outside its ring passes only when that end also has
        // fixed stops and its field still shows the stored address (orderStartAddress or
        // orderEndAddress); with stops but no ring only that text match counts. The coordinates
        // are parsed, so they must hold numbers when a ring exists.
        if (time.getText().toString().equals("请选择出发时间")) {
            ToastUtils.showTaost(this, "请选择出发时间");
            return false;
        }
        if (start.getText().toString().equals("")) {
            ToastUtils.showTaost(this, "请选择上车点");
            return false;
        }
        if (termini.getText().toString().equals("")) {
            ToastUtils.showTaost(this, "请选择目的地");
            return false;
        }
        if(departAreaLatList.size() > 0){
            boolean b = polygonCon(aMap, departAreaLatList, new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)));
            if(!b){
                if(departPointList.size() > 0){//不在围栏内，起点有定点
                    if(!start.getText().toString().equals(orderStartAddress)){
                        ToastUtils.showTaost(this, "当前位置不在上车区域内，请选择定点或围栏区域内。");
                        return false;
                    }
                }else{
                    ToastUtils.showTaost(this, "请在指定区域内选择上车地点");
                    return false;
                }

            }
        }else if(departPointList.size() > 0){
            if(!start.getText().toString().equals(orderStartAddress)){
                ToastUtils.showTaost(this, "当前位置不在上车区域内，请选择定点或围栏区域内。");
                return false;
            }
        }

        if(arriveAreaLatList.size() > 0){
            boolean b = polygonCon(aMap, arriveAreaLatList, new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng)));
            if(!b){
                if(arrivePointList.size() > 0){//不在围栏内，终点有定点
                    if(!termini.getText().toString().equals(orderEndAddress)){
                        ToastUtils.showTaost(this, "当前位置不在下车区域内，请选择定点或围栏区域内。");
                        return false;
                    }
                }else{
                    ToastUtils.showTaost(this, "请在指定区域内选择目的地");
                    return false;
                }

            }
        }else if(arrivePointList.size() > 0){
            if(!termini.getText().toString().equals(orderEndAddress)){
                ToastUtils.showTaost(this, "当前位置不在下车区域内，请选择定点或围栏区域内。");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  " + requestCode + "  " + "resultCode  " + resultCode);
        // resultcode takes the request code whatever the result, so later pans check the side last
        // handed to the chooser.
        resultcode = requestCode;
        // Result 1 carries a picked address with cityLon, cityLat, nameResult, cityCode and type.
        // Each branch clears the map, adds back the centre pin and stop markers, and sets
        // request_code before any drawPolygon call.
        if (requestCode == 100 && resultCode == 1) {
            if (cityName != null) {
                callcarMainCurrentcity.setText(cityName);
            }

            aMap.clear();
            addMarkerInScreenCenter(null);
            if(departPointList.size() > 0){
                addMark(departPointList);
            }
            request_code = 100;
            orderStartLng = data.getStringExtra("cityLon");
            orderStartLat = data.getStringExtra("cityLat");
            startNameResult = data.getStringExtra("nameResult");
            startCityCode = data.getStringExtra("cityCode");
            // A city code that is not six characters gets 00 appended, e.g. 1234 becomes 123400.
            startCityCode = startCityCode.length() == 6 ? startCityCode : startCityCode + "00";
            type = data.getStringExtra("type");
            // A fixed stop turns on isDd so later pans return to it; the ring, if any, is drawn
            // with the camera on the stop, and the stop's name fills the start field.
            if (type.equals("din_dian_address")) {
                isDd = true;
                //定点  1 地图缩放到定点   2 记录起点位置   3,地图点的移动能改变缩放等级
                ddPointLat = Double.parseDouble(orderStartLat);
                ddPointLon = Double.parseDouble(orderStartLng);
                if (departAreaList != null && departAreaList.size() > 0 ) {
                   drawPolygon(departAreaList, new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)), "0");
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)), 17));
                }
                orderStartAddress = startNameResult;

                start.setText(orderStartAddress);

            } else {
                // For an ordinary address the ring decides: inside, it becomes the start and the
                // camera goes there; outside, drawPolygon with no position picks the device
                // position or a point inside the ring, and the start field keeps its old text.
                isDd = false;
                //围栏，直接判断是否在围栏内
                if (departAreaList != null && departAreaList.size() > 0) {
                    boolean b = polygonCon(aMap, departAreaLatList, new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)));
                    if(b){
                        beforeLatLng = new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng));
                        drawPolygon(departAreaList, new LatLng(Double.parseDouble(orderStartLat), Double.parseDouble(orderStartLng)), "0");
                        orderStartAddress = startNameResult;
                        start.setText(orderStartAddress);
                    }else{
                        drawPolygon(departAreaList, null, "0");
                        ToastUtils.showTaost(mActivity, "当前位置不在上车区域内，已为你定位到可上车区域。");

                    }
                } else {


                    // Without a ring the start is locked like a fixed stop: the first fixed stop
                    // when any exist, otherwise the picked address itself.
                    if (departPointList.size() > 0) {
                        isDd = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(departPointList.get(0).get(1), departPointList.get(0).get(0)), 17));
                        orderStartLat = departPointList.get(0).get(1) + "";
                        orderStartLng = departPointList.get(0).get(0) + "";
                        ddPointLat = departPointList.get(0).get(1);
                        ddPointLon = departPointList.get(0).get(0);
                        start.setText(startNameResult);
                    } else {

                        isDd = true;
                        ddPointLat = Double.parseDouble(orderStartLat);
                        ddPointLon = Double.parseDouble(orderStartLng);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ddPointLat, ddPointLon), 17));
                        start.setText(startNameResult);
                    }
                }

            }

        } else if (requestCode == 200 && resultCode == 1) {
            if (toCityName != null) {
                callcarMainCurrentcity.setText(toCityName);
            }
            aMap.clear();
            addMarkerInScreenCenter(null);
            if(arrivePointList.size() > 0){
                addMark(arrivePointList);
            }
            request_code = 200;
            orderEndLng = data.getStringExtra("cityLon");
            orderEndLat = data.getStringExtra("cityLat");
            endNameResult = data.getStringExtra("nameResult");
            orderEndCityCode = data.getStringExtra("cityCode");
            orderEndCityCode = orderEndCityCode.length() == 6 ? orderEndCityCode : orderEndCityCode + "00";
            orderEndCityName = data.getStringExtra("cityName");

            String type = data.getStringExtra("type");
            if (type.equals("din_dian_address")) {
                ddPointLat = Double.parseDouble(orderEndLat);
                ddPointLon = Double.parseDouble(orderEndLng);
                isDd = true;
                //定点  1 地图缩放到定点   2 记录终点位置   3,地图点的移动能改变缩放等级
                if (arriveAreaList != null && arriveAreaList.size() > 0) {
                    drawPolygon(arriveAreaList, new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng)), "0");

                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng)), 17));
                }
                orderEndAddress = endNameResult;
                termini.setText(orderEndAddress);

            } else {
                isDd = false;
                //围栏，直接判断是否在围栏内

                if (arriveAreaList != null && arriveAreaList.size() > 0) {
                    // The drop-off ring may not be converted yet, since that only happens inside
                    // drawPolygon; it is built here so polygonCon has vertices to test.
                    if(arriveAreaLatList.size() == 0){
                        for (int i = 0; i < arriveAreaList.size(); i++) {
                            List<Double> doubles = arriveAreaList.get(i);
                            if (doubles == null || doubles.size() <= 1) {
                                continue;
                            }
                            arriveAreaLatList.add(new LatLng(doubles.get(1), doubles.get(0)));

                        }
                    }

                    boolean b = polygonCon(aMap, arriveAreaLatList, new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng)));
                    if(b){
                        beforeLatLng = new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng));
                        drawPolygon(arriveAreaList, new LatLng(Double.parseDouble(orderEndLat), Double.parseDouble(orderEndLng)), "0");
                        orderEndAddress = endNameResult;
                        termini.setText(orderEndAddress);
                    }else{
                        drawPolygon(arriveAreaList, null, "0");
                        ToastUtils.showTaost(mActivity, "当前位置不在下车区域内，已为你定位到可下车区域。");

                    }
                } else {


                    if (arrivePointList.size() > 0) {
                        isDd = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(arrivePointList.get(0).get(1), arrivePointList.get(0).get(0)), 17));
                        orderEndLat = arrivePointList.get(0).get(1) + "";
                        orderEndLng = arrivePointList.get(0).get(0) + "";
                        ddPointLat = arrivePointList.get(0).get(1);
                        ddPointLon = arrivePointList.get(0).get(0);
                        termini.setText(endNameResult);
                    } else {

                        isDd = true;
                        ddPointLat = Double.parseDouble(orderEndLat);
                        ddPointLon = Double.parseDouble(orderEndLng);
                        termini.setText(endNameResult);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ddPointLat, ddPointLon), 17));

                    }
                }

            }

        } else if (requestCode == 100 && resultCode == 7) {
            // Result 7 resets the pick-up to its ring, its first fixed stop, or the departure
            // city's centre, in that order of preference.
            if (cityName != null) {
                callcarMainCurrentcity.setText(cityName);
            }
            isDd = false;
            aMap.clear();
            addMarkerInScreenCenter(null);
            if(departPointList.size() > 0){
                addMark(departPointList);
            }
            request_code = 100;
            if (departAreaList != null && departAreaList.size() > 0) {
                drawPolygon(departAreaList, null, "0");
            } else {
                if (departPointList.size() > 0) {
                    isDd = true;

                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(departPointList.get(0).get(1), departPointList.get(0).get(0)), 17));
                    orderStartLat = departPointList.get(0).get(1) + "";
                    orderStartLng = departPointList.get(0).get(0) + "";
                    ddPointLat = departPointList.get(0).get(1);
                    ddPointLon = departPointList.get(0).get(0);

                } else {
                    if(cityName != null){
                        getCityCenterLat(cityName);

                    }
                }

            }

        } else if (requestCode == 200 && resultCode == 7) {
            // Result 7 for the drop-off: same fallback order, with the destination city's centre
            // last.
            if (toCityName != null) {
                callcarMainCurrentcity.setText(toCityName);
            }
            isDd = false;
            aMap.clear();
            addMarkerInScreenCenter(null);
            if(arrivePointList.size() > 0){
                addMark(arrivePointList);
            }
            request_code = 200;

            if (arriveAreaList != null && arriveAreaList.size() > 0) {
                drawPolygon(arriveAreaList, null, "0");

            } else {
                if (arrivePointList.size() > 0) {
                    isDd = true;

                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(arrivePointList.get(0).get(1), arrivePointList.get(0).get(0)), 17));
                    orderEndLat = arrivePointList.get(0).get(1) + "";
                    orderEndLng = arrivePointList.get(0).get(0) + "";
                    ddPointLat = arrivePointList.get(0).get(1);
                    ddPointLon = arrivePointList.get(0).get(0);
                } else {
                    if(toCityName != null){
                        getCityCenterLat(toCityName);
                    }

                }
            }


            // The destination city name falls back to the line's destination city.
            orderEndCityName = toCityName;

        }
    }

    /**
     * 求多边形重心
     *
     * @param pts
     * @return
     */
    public static LatLng getCenterOfGravityPoint(List<LatLng> pts) {
        // Area-weighted centroid of a closed ring by the shoelace formula, treating latitude and
        // longitude as plane x and y; i % size closes the ring back to the first vertex. Square
        // (0,0),(0,2),(2,2),(2,0) gives area 4 and sums Gx = Gy = 4, so the centroid is (1,1). The
        // sign cancels, so either winding works; an empty list or zero area gives NaN.
        double area = 0.0;//多边形面积
        double Gx = 0.0, Gy = 0.0;// 重心的x、y
        for (int i = 1; i <= pts.size(); i++) {
            double iLat = pts.get(i % pts.size()).latitude;
            double iLng = pts.get(i % pts.size()).longitude;
            double nextLat = pts.get(i - 1).latitude;
            double nextLng = pts.get(i - 1).longitude;
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gx += temp * (iLat + nextLat) / 3.0;
            Gy += temp * (iLng + nextLng) / 3.0;
        }
        Gx = Gx / area;
        Gy = Gy / area;
        return new LatLng(Gx, Gy);
    }

    private LatLngBounds getLatLngBounds(List<LatLng> arriveAreaLatList) {
        // Smallest box holding every vertex, used to fit a whole ring on screen.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < arriveAreaLatList.size(); i++) {
            b.include(arriveAreaLatList.get(i));
        }
        return b.build();
    }

    // 以基准点为中心，包含所有点及其对称点的范围
    private LatLngBounds getLatLngBounds1(LatLng latLngBase, List<List<Double>> arriveAreaList) {
        // Adds every stop and its mirror image through the base point, so the box is centred on
        // the base and still holds all stops. Base (30, 120) and stop (30.01, 120.02) add (29.99,
        // 119.98), giving 29.99–30.01 by 119.98–120.02 around the base.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < arriveAreaList.size(); i++) {
            LatLng latLng = new LatLng(arriveAreaList.get(i).get(1), arriveAreaList.get(i).get(0));
            LatLng newLatLng = new LatLng(latLngBase.latitude * 2 - latLng.latitude, latLngBase.longitude * 2 - latLng.longitude);
            b.include(newLatLng);
            b.include(latLng);
        }
        return b.build();


    }

    // 同上，另外包含终点及其对称点
    private LatLngBounds getLatLngBounds2(LatLng latLngBase, List<List<Double>> arriveAreaList, LatLng latLngEnd) {
        // Same as getLatLngBounds1, plus latLngEnd and its mirror; the locate button passes the
        // device position there.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < arriveAreaList.size(); i++) {
            LatLng latLng = new LatLng(arriveAreaList.get(i).get(1), arriveAreaList.get(i).get(0));
            LatLng newLatLng = new LatLng(latLngBase.latitude * 2 - latLng.latitude, latLngBase.longitude * 2 - latLng.longitude);
            b.include(newLatLng);
            b.include(latLng);
        }
        LatLng newLatLng = new LatLng(latLngBase.latitude * 2 - latLngEnd.latitude, latLngBase.longitude * 2 - latLngEnd.longitude);
        b.include(newLatLng);
        b.include(latLngEnd);
        return b.build();
    }


    private void sta1() {


        // Used when the current time was rounded to the half hour. Before opening, the list starts
        // at the opening slot; otherwise at the next full hour. The count depends on whether
        // opening and closing fall on :00 or :30. Example: open 06:00, close 23:00, time 14:10
        // gives first slot 15:00 and count (23 − 15) × 2 = 16, so slots 15:00 to 22:30.
        if (strOpen.contains("00") && strClose.contains("00")) {
            if (currentInttegerHour < lineOpenHour) {
                int count = (lineCloseHour - lineOpenHour) * 2;
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 0;
                initTime(count);
            } else {
                earliestStratHour = currentInttegerHour + 1;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2);
            }

        } else if (strOpen.contains("00") && strClose.contains("30")) {
            if (currentInttegerHour < lineOpenHour) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 0;
                initTime((lineCloseHour - lineOpenHour) * 2 + 1);
            } else {
                earliestStratHour = currentInttegerHour + 1;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2 + 1);
            }

        } else if (strOpen.contains("30") && strClose.contains("00")) {


            if (currentInttegerHour < lineOpenHour || (currentInttegerHour == lineOpenHour && currentInttegerMinute == 0)) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2 - 1);

            } else {
                earliestStratHour = currentInttegerHour + 1;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2);
            }

        } else {
            if (currentInttegerHour < lineOpenHour || (currentInttegerHour == lineOpenHour && currentInttegerMinute == 0)) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2);
            } else {
                earliestStratHour = currentInttegerHour + 1;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2 + 1);
            }

        }

    }

    private void sta2() {

        // Used when the current time was rounded up to a full hour; after opening, the list starts
        // at half past the rounded hour. Example: open 06:00, close 23:00, time 14:45 gives hour
        // 15, first slot 15:30 and count (23 − 15) × 2 − 1 = 15, so slots 15:30 to 22:30.
        if (strOpen.contains("00") && strClose.contains("00")) {
            if (currentInttegerHour < lineOpenHour) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2);
            } else {
                earliestStratHour = currentInttegerHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2 - 1);
            }
        } else if (strOpen.contains("00") && strClose.contains("30")) {
            if (currentInttegerHour < lineOpenHour) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 0;
                initTime((lineCloseHour - earliestStratHour) * 2 + 1);
            } else {
                earliestStratHour = currentInttegerHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2);
            }
        } else if (strOpen.contains("30") && strClose.contains("00")) {
            if (currentInttegerHour < lineOpenHour || (currentInttegerHour == lineOpenHour && currentInttegerMinute == 0)) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2 - 1);
            } else {
                earliestStratHour = currentInttegerHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2 - 1);
            }
        } else {
            if (currentInttegerHour < lineOpenHour || (currentInttegerHour == lineOpenHour && currentInttegerMinute == 0)) {
                earliestStratHour = lineOpenHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2);
            } else {
                earliestStratHour = currentInttegerHour;
                earliestStratMinute = 30;
                initTime((lineCloseHour - earliestStratHour) * 2);
            }
        }


    }

    private void initTime(int countHour) {
        // Appends countHour half-hour slots to earliestStartTimeList, starting from
        // earliestStratHour:earliestStratMinute and advancing them in place, and seeds
        // latestStartTimeList with the first slot plus one hour. Start 14:30 with count 3 gives
        // 14:30, 15:00 and 15:30, with 15:30 as latest. A count of zero or less adds no earliest
        // slots, which onClick reports as no bookable time.
        if (earliestStratHour < 9) {
            latestStartTimeList.add("0" + (earliestStratHour + 1) + ":" + (earliestStratMinute == 0 ? "00" : earliestStratMinute));
        } else {
            latestStartTimeList.add((earliestStratHour + 1) + ":" + (earliestStratMinute == 0 ? "00" : earliestStratMinute));
        }
        for (int i = 0; i < countHour; i++) {
            if (earliestStratHour < 10) {
                earliestStartTimeList.add(("0" + earliestStratHour) + ":" + (earliestStratMinute == 0 ? "00" : earliestStratMinute));
            } else {
                earliestStartTimeList.add(earliestStratHour + ":" + (earliestStratMinute == 0 ? "00" : earliestStratMinute));

            }
            if (earliestStratMinute == 0) {
                earliestStratMinute = 30;
            } else {
                earliestStratMinute = 0;
                earliestStratHour++;
            }
        }

    }

    public void showTipsDialog() {
        // Shows the line summary, with name, area or city names, hours, phone, route comment and
        // price, in a dialog that only the confirm area closes. Width is three quarters of the
        // screen plus 120 px, e.g. 1080 gives 810 + 120 = 930. It reads responseBean, which must
        // already be set.
        View view = View.inflate(this, R.layout.special_line_one_tips_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (d.getWidth() / 4) * 3 + 120;    //宽度设置为屏幕的3/4再加120
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度自适应
        window.setAttributes(p);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView fromCityName = (TextView) view.findViewById(R.id.from_city_name);
        TextView toCityName = (TextView) view.findViewById(R.id.to_city_name);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView servicePhone = (TextView) view.findViewById(R.id.service_phone);
        TextView tjAddressName = (TextView) view.findViewById(R.id.tj_address_name);
        TextView linePrice = (TextView) view.findViewById(R.id.line_price);
        final CheckBox cjCheck = (CheckBox) view.findViewById(R.id.cj_check);
        LinearLayout confirmLv = (LinearLayout) view.findViewById(R.id.tips_confirm_lv);

        if (responseBean.getLineName() != null) {
            title.setText(responseBean.getLineName());
        }
        if (responseBean.getFromAreaName() != null) {
            fromCityName.setText(responseBean.getFromAreaName());
        } else if (responseBean.getFromCityName() != null) {
            fromCityName.setText(responseBean.getFromCityName());
        }
        if (responseBean.getToAreaName() != null) {
            toCityName.setText(responseBean.getToAreaName());
        } else if (responseBean.getToCityName() != null) {
            toCityName.setText(responseBean.getToCityName());
        }
        if (responseBean.getLineOpenTime() != null && responseBean.getLineCloseTime() != null) {
            time.setText(responseBean.getLineOpenTime() + "-" + responseBean.getLineCloseTime());
        } else {
            time.setText("未设置约车时间");
        }
        if (responseBean.getCallCarPhoneNum() != null) {
            servicePhone.setText(responseBean.getCallCarPhoneNum());
        } else {
            servicePhone.setText("未设置叫车电话");
        }
        if (responseBean.getLineComment() != null) {
            tjAddressName.setText(responseBean.getLineComment());
        } else {
            tjAddressName.setText("未设置途径地点");
        }
        linePrice.setText("¥" + Util.getDecimalFormat(responseBean.getPrice()) + "元/人");

        //设置复选框监听器
        cjCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking stores tips_check true together with this line's id; unticking stores
                // false and leaves the saved id.
                if (isChecked) {
                    cjCheck.setChecked(true);
                    edit.putString("lineId", responseBean.getLineId());
                    edit.putBoolean("tips_check", true);
                } else {
                    cjCheck.setChecked(false);
                    edit.putBoolean("tips_check", false);
                }
                edit.commit();
            }
        });
        confirmLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    //添加定点marker
    private void addMark(List<List<Double>> markerList) {
        // Adds one marker per fixed stop from [lng, lat] pairs; aMap.clear() removes them, so
        // callers add them again after each clear.
        if (aMap == null) {
            return;
        }
        for(int i = 0; i < markerList.size(); i++){
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(markerList.get(i).get(1), markerList.get(i).get(0)));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.dingdan));
            markerOptions.anchor(0.5f, 0.5f);
            aMap.addMarker(markerOptions);
        }
    }

    /**
     * 在屏幕中心添加位置marker
     */
    private void addMarkerInScreenCenter(LatLng locationLatLng) {
        // Creates the centre pin, anchored at its bottom middle, and fixes it to a screen pixel
        // rather than a map position, so it stays in place while the map pans beneath it. With a
        // null argument that pixel is the camera target; z-index 1 keeps it above other markers.
        // aMap.clear() removes it, so callers add it again after each clear.
        currentlatLng = aMap.getCameraPosition().target;
        if (locationLatLng != null) {
            screenPosition = aMap.getProjection().toScreenLocation(locationLatLng);
        } else {
            screenPosition = aMap.getProjection().toScreenLocation(currentlatLng);
        }
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.weizhi)));
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(1.0f);
    }

    /**
     * 屏幕中心marker跳动一下
     */
    public void startJumpAnimation() {
        // Bounces the centre pin over 400 ms toward a point 50 dp above it. The interpolator
        // starts and ends at 0 and peaks at 0.5 in the middle, so the pin rises halfway and drops
        // back: input 0.25 gives 0.375, 0.5 gives 0.5, 1 gives 0.
        if (locationMarker != null) {
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= Util.dip2px(this, 50);
            LatLng target = aMap.getProjection().fromScreenLocation(
                    point);
            com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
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

    /**
     * 登录成功后 回掉函数
     */
    @Override
    public void loginSeccess() {

    }

}
