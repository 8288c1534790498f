/*
 * Runs the taxi booking confirmation screen: it draws the trip's start and end markers on an AMap
 * map, asks for a driving route to fill the estimated mileage and duration, and listens for the
 * device position for about three seconds. Trip coordinates and booking settings come from the
 * "config" preferences and the launching intent in initData, so initData must run before the map,
 * route and marker setup in onCreate. Pressing the call button checks the cities against
 * "busyCityCode", requires a stored passId, validates a reservation time, then posts the order; on
 * success it opens the waiting screen and finishes. Server errors about an unfinished or unpaid
 * order route into reconnectionTask or getNoPayOrderTask, which show dialogs and, through
 * confirmOrderFlag, can resume placement by calling checkOrderInfo again. The call button is
 * disabled during a request and re-enabled by every response path, by onResume and by the
 * "time_out" broadcast.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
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
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BaseDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CallCraPriceBean;
import com.calridex.XYNetCarPassenger.controller.callcar.model.NetCarFuturePriceDetailBean;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.PreMoneyDetailPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallcarTaxiSelectedActivity extends BaseActivity implements OnClickListener,
        LocationSource, OnCameraChangeListener,
        OnMapClickListener, OnItemClickListener, OnRouteSearchListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int ISCITY = 0;
    private AMap aMap;
    private MapView mMapView;// 高德的地图
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    /**
     * Province, city and district names and codes are filled only by a successful location
     * callback and stay null until one arrives; the start and end addresses and the end city come
     * from intent extras in initData.
     */
    private String provinceName, currentCity, districtName, provinceCode, cityCode, districtCode, passId, street, addressDetail, startAddress, terminiCityCode, terminiCityName, terminiAddress;
    private RelativeLayout call;// 约车
    private LinearLayout main_smartcall_layout;//智能呼出
    private TextView textViewShaoHua;
    private TextView somebody;// 下单人
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences sp;
    private LinearLayout money;// 确认金额布局
    private TextView mLocationTv, money2;// 定位
    private WheelView wvaMoney;
    private PopupWindow popupWindow2;
    private TextView wheel2_cancel, wheel2_ok, wheel_cancel, wheel_ok;
    private View pView, pViewMoney;
    /**
     * Last device position; it stays 0 until the first successful location callback, and message 2
     * of the handler keeps polling while lat2 is 0. It is sent as orderLng/orderLat and is the
     * target of the location button.
     */
    private double lat2 = 0, lon2 = 0;
    /**
     * Surcharge choices for the wheel; index 0 means no surcharge, and every entry ends with 元,
     * which checkOrderInfo and the order callbacks strip with substring up to indexOf("元").
     */
    private static final String[] MONEY = new String[]{"0元", "1元", "2元", "3元", "4元", "5元", "6元", "7元", "8元", "9元", "10元"};
    /**
     * Selected wheel item including its 元 suffix; initPopup2 sets it to "0元" and the wheel
     * listener overwrites it. It must keep the suffix, because the substring calls that cut it off
     * would throw if indexOf returned -1.
     */
    private String sum;// 确定的金额
    private ImageView mBack;// 返回
    //下单传递的参数
    private String tokenId, orderTime = "";
    /**
     * Trip coordinates loaded from preferences in initData; a stored value missing or 0 becomes
     * 0.0, which setMapIcon treats as no point.
     */
    private double startLat = 0, startLon = 0, endlat, endlon;
    private Marker startMarker, endMarker;//起点的Marker\终点Marker
    /**
     * startCityCode is replaced by the intent extra in initData; the location callback fills it
     * from cityCode only when it is then null or empty.
     */
    private String startCityCode = "", startDistrictCode = "";
    private String isOther = "0";// 是否是他人叫车
    private String otherName = "";// 他人姓名
    private String otherPhone = "";// 电话
    private String carBusn = "0";//订单业务类型
    private String carNat = "1";// 车辆归属
    private String carType = "0";
    //0:及时  1：预约
    private int orderPrescptType = 0;
    //订单的类型0：经济型, 1：舒适型, 2：商务型, 3：豪华型, 4：豪华6座商务型, 5：豪华7座商务型
    private String orderType = "0";
    //0:无附加费，1：有附加费
    private String isAddFee = "0";

    private String feeMoney = "0";// 附加费
    private String comment = "";//备注
    private String countPass = "1";//乘客的人数
    private String carNum = "1";// 预约车数量
    private Double preMoney = 0.0;//预估车费
    private String preStartTime = "", preEndTime = "";
    private String preMile = "0";//预估里程
    private String preTime = "0";//预估时长
    private String phoneNumber = "";
    /**
     * Set when the user presses call; reconnectionTask clears it and calls checkOrderInfo when no
     * pending order blocks placement, so the check resumes the interrupted order.
     */
    private boolean confirmOrderFlag = false;//是否是点击确认下单
    private PreMoneyDetailPopup mPreMoneyDetailPopup;
    /**
     * While true, reconnectionTask and getNoPayOrderTask show no dialogs.
     */
    private boolean isOtherLogin = false;
    private MyBoroadCastReceiver myReceiver;
    private AlertDialog dialog;
    private WaitingLayer waitingLayer;
    private PushManager manager;

    private LinearLayout detailInfo2;
    private SafeCenterPopup mSafeCenterPopup;

    /**
     * Message 2 re-posts itself every 500 ms until lat2 holds a position and has no other effect;
     * message 3 shows a toast asking the user to enable location.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {//开启
                if (lat2 == 0) {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            } else if (msg.what == 3) {//拒绝
                Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    /**
     * isFirst becomes 1 after the first successful location; locationErrorCode becomes 1 after
     * error code 12 or 4 and returns to 0 on success.
     */
    private int isFirst = 0;
    private int locationErrorCode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_activity_taxi);
        mActivity = this;
        mContext = this;
        manager = PushManager.getInstance();
        waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);// 可以用"返回键"取消
        mMapView = (MapView) findViewById(R.id.callcar_main_map);// 获取地图控件引用
        // The MapView must receive onCreate with the saved state before getMap is used in initMap.
        mMapView.onCreate(savedInstanceState);

        // initView assigns the views that initListener and initPopup2 use, so it must run first.
        initView();
        // 动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        // The receiver re-enables the call button when "time_out" arrives and is unregistered in
        // onDestroy.
        mActivity.registerReceiver(myReceiver, intentFilter);

        initListener();
        // initData loads the trip coordinates and codes that initMap, initNavi and setMapIcon read
        // next, so it must run before them.
        initData();
        initPopup2();
        initMap();
        checkLocationPermission();
        // The route search is asynchronous; preMile and preTime stay "0" until
        // onDriveRouteSearched stores its result.
        initNavi(new LatLonPoint(startLat, startLon),
                new LatLonPoint(endlat, endlon));
        // "0" selects the start marker and "1" the end marker; a zero coordinate skips the marker.
        setMapIcon(startLat, startLon, "0");
        setMapIcon(endlat, endlon, "1");
    }


    /**
     * 初始化定位
     */
    private void initMap() {
        // A new location client per call; the delayed runnable below destroys it after 3000 ms, so
        // with a 1000 ms interval only a few position updates can arrive.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Registering this activity as location source makes AMap call activate, which stores
        // mListener; the callback below ignores every update while mListener is null.
        aMap.setLocationSource(this);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.setMyLocationEnabled(true);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        setMapOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {//定位监听
                // An update counts only while the map listener and the client both exist, so
                // updates after deactivate or teardown are dropped.
                if (null != aMapLocation && mListener != null && mLocationClient != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //获取起点、终点
                        LatLngBounds saobetweenBound1 = Util.createBounds(startLat, startLon, endlat, endlon);
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(saobetweenBound1, 250, 250, 250, 800),
                                200, null);
                        locationErrorCode = 0;
                        // 定位成功回调信息，设置相关消息
                        aMapLocation.getAddress();
                        // The six-digit adcode is cut into levels, for example "123456" gives
                        // provinceCode "12", cityCode "123400" and districtCode "123456".
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);
                        provinceName = aMapLocation.getProvince();//省信息
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                        // A start city passed in the intent wins; the device city fills it only
                        // when none was given.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        currentCity = aMapLocation.getCity();//城市信息
                        districtCode = aMapLocation.getAdCode();
                        //区
                        districtName = aMapLocation.getDistrict();

                        // A missing name only produces a toast; the values are still stored below.
                        if (provinceName.equals("") || provinceName == null || currentCity.equals("") || currentCity == null || districtName.equals("") || districtName == null) {
                            ToastUtils.showTaost(mActivity, "定位错误，请重试");
                        }
                        lat2 = aMapLocation.getLatitude();
                        lon2 = aMapLocation.getLongitude();
                        SharedPreferences preferences = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                        Editor editor = preferences.edit();
                        editor.putString("cityCode", cityCode);
                        // Longitude is stored under "halfDistrictCode" and latitude under
                        // "halfDistrictName"; the error-12 branch reads them back with the same
                        // pairing, so both places must change together.
                        editor.putString("halfDistrictCode", Double.toString(lon2));
                        editor.putString("halfDistrictName", Double.toString(lat2));
                        editor.commit();
                        street = aMapLocation.getStreet();
                        isFirst = 1;
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // On error 12 the camera moves to the last saved position at zoom 17; with
                        // nothing saved, the "0" defaults put it at latitude 0, longitude 0.
                        if (aMapLocation.getErrorCode() == 12) {
                            locationErrorCode = 1;
                            ToastUtils.showTaost(mActivity, "请开启定位功能");
                            SharedPreferences preferences = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(Double.parseDouble(preferences.getString("halfDistrictName", "0")),
                                            Double.parseDouble(preferences.getString("halfDistrictCode", "0"))), 17, 0, 0)));
                        } else if (aMapLocation.getErrorCode() == 4) {
                            locationErrorCode = 1;
                        }
                    }
                }
            }
        });
        // Stops and destroys the client 3 s after setup; deactivate and onDestroy null-check the
        // field, so a later teardown after this one does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mLocationClient) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
                mLocationClient = null;
            }
        }, 3000);

    }


    /**
     * 设置
     */
    private void setMapOption() {
        // 获取定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式为定位精度比较高
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位一次,设置是否只定位一次,默认为false
        option.setOnceLocation(false);
        // 设置定位身时间间隔
        option.setInterval(1000);
        //设置是否返回地址信息（默认返回地址信息）
        option.setNeedAddress(true);
        // Continuous mode with a 1000 ms interval, address lookup and cache enabled; this needs
        // the client created in initMap, and location starts at once, inside the 3 s window.
        option.setWifiActiveScan(false);
        //设置是否开启缓存
        option.setLocationCacheEnable(true);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(option);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * The two wheel layouts are inflated without a parent; pViewMoney holds the surcharge wheel
     * and later becomes the content of popupWindow2.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.callcar_netcar_back);
        mBack.setOnClickListener(this);
        main_smartcall_layout = (LinearLayout) findViewById(R.id.main_smartcall_layout);
        main_smartcall_layout.setOnClickListener(this);
        mLocationTv = (TextView) findViewById(R.id.main_location);
        mLocationTv.setOnClickListener(this);
        call = (RelativeLayout) findViewById(R.id.callcar_main_call);
        somebody = (TextView) findViewById(R.id.callcar_main_somebody);
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        pViewMoney = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview2, null);
        wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        wheel2_cancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
        wheel2_ok = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);
        money = (LinearLayout) findViewById(R.id.callcar_main_money);
        money2 = (TextView) findViewById(R.id.callcar_main_money2);
        textViewShaoHua = (TextView) findViewById(R.id.tv_shaohua);
    }

    /**
     * All these views route to onClick, which switches on the view id.
     */
    private void initListener() {
        somebody.setOnClickListener(this);
        call.setOnClickListener(this);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        wheel2_cancel.setOnClickListener(this);
        wheel2_ok.setOnClickListener(this);
        money.setOnClickListener(this);
    }

    /**
     * 再次加载弹框
     */
    private void initDialog2(int viewID, String content, Intent intent) {
        // Writes "IsOpenAdDialog" as "false" before the dialog is shown.
        Editor edit = sp.edit();
        edit.putString("IsOpenAdDialog", "false");
        edit.commit();
        try {
            // The dialog is shown before setContentView so its window exists when the layout and
            // attributes are applied.
            dialog = new AlertDialog.Builder(mActivity).create();
            dialog.show();
            dialog.setContentView(viewID);
            Window window = dialog.getWindow();
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int hight = defaultDisplay.getHeight();
            attributes.height = hight / 3;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is three quarters of the screen with integer division first, for example 1079
            // px gives 269 × 3 = 807 px.
            attributes.width = (defaultDisplay.getWidth() / 4) * 3;

            window.setAttributes(attributes);
            dialog.setCanceledOnTouchOutside(false);
            TextView dialogInfoTv = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            dialogInfoTv.setText(content);
            TextView mCancleBtn = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
            TextView mConfirmBtn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            mCancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mConfirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the surcharge without its suffix, for example "3元" becomes "3", then
                    // opens the order screen built by reconnectionTask.
                    Editor editor = mActivity.getSharedPreferences("config",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("feeMoney",
                            sum.substring(0, sum.indexOf("元")));
                    editor.commit();
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            // The call button is re-enabled because placement is interrupted by this dialog.
            call.setEnabled(true);//设置button可用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查是否打开定位权限
     */
    private void checkLocationPermission() {
        // checkPermission tests the permission for the package named in its second argument; when
        // it is not granted, request code 3 is answered in onRequestPermissionsResult.
        boolean b = false;
        final PackageManager packageManager = mActivity.getPackageManager();
        if (packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                "com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED) {
            b = true;
        } else {
            b = false;
        }
        if (!b) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Request code 3 matches checkLocationPermission; a denied or empty result posts message 3
        // for the toast, a grant posts message 2, which waits for a position.
        switch (requestCode) {
            case 3:
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    handler.sendEmptyMessageDelayed(3, 500);
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);

                }
                break;

            default:
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void initData() {
        // All booking state is read from the "config" preferences file, which other screens fill
        // before starting this one.
        sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        phoneNumber = sp.getString("phoneNumber", "");
        // getStringExtra returns null for a missing extra, so these fields can be null and are
        // sent that way in the order request.
        addressDetail = getIntent().getStringExtra("addressDetail");
        startAddress = getIntent().getStringExtra("startAddress");
        startCityCode = getIntent().getStringExtra("startCityCode");
        startDistrictCode = getIntent().getStringExtra("startDistrictCode");

        terminiCityCode = getIntent().getStringExtra("terminiCityCode");
        terminiCityName = getIntent().getStringExtra("terminiCityName");
        terminiAddress = getIntent().getStringExtra("terminiAddress");
        // Stored strings are parsed as doubles; the "0" default yields 0.0, which the marker code
        // reads as missing.
        startLat = Double.parseDouble(sp.getString("startLatTaxi", "0"));
        startLon = Double.parseDouble(sp.getString("startLonTaxi", "0"));
        endlat = Double.parseDouble(sp.getString("endlatTaxi", "0"));
        endlon = Double.parseDouble(sp.getString("endlonTaxi", "0"));


        // "1" marks a reservation; only then is the stored order time read, otherwise orderTime
        // stays empty.
        orderPrescptType = Integer.parseInt(sp.getString("orderPrescptTypeTaxi", "0"));

        if (orderPrescptType == 1) {
            orderTime = sp.getString("orderTimeTaxi", "");
        }

    }

    //===============检查是否有未支付订单===============
    private void getNoPayOrderTask() {
        // Posts passengers.passNoPayOrder; on code "0000" with state "1" it shows the unpaid-order
        // dialog unless a dialog is already showing or isOtherLogin is set.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.passNoPayOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                Log.e("检车是否有未支付订单", "=  " + result);
                NoPayDetailFile file = new GsonFrame<NoPayDetailFile>().parseDataWithGson(result, NoPayDetailFile.class);
                if ("0000".equals(file.getCode())) {
                    if ("1".equals(file.getResponse().getState())) {
                        if (dialog == null || !dialog.isShowing()) {
                            if (!isOtherLogin) {
                                Editor edit = sp.edit();
                                edit.putString("IsOpenAdDialog", "false");
                                edit.commit();
                                initDialog(R.layout.order_nopay_dialog);
                            }
                        }
                    }
                } else {
                    // Any other code shows the message of the first "sub_errors" entry; a response
                    // without that array lands in the JSON catch.
                    try {
                        JSONObject obj1 = new JSONObject(result);
                        JSONArray array1 = obj1.getJSONArray("sub_errors");
                        JSONObject jsonObject2 = array1.getJSONObject(0);
                        String content = jsonObject2.getString("message");


                        ToastUtils.showTaost(mActivity, content);
                        call.setEnabled(true);//设置button可用
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every successful response re-enables call; onFailure only calls super, leaving
                // the button state to onResume or the "time_out" broadcast.
                call.setEnabled(true);//设置button可用
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    //===============检车是否有未完成的订单===============
    private void reconnectionTask() {
        // Posts passengers.remindPassOrder and decides, from any pending order, whether to show a
        // resume dialog or to continue placing the order.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.remindPassOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        final String url = "https://api.carservice.example";
        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAGdata", result);
                        try {
                            if (result != null) {
                                // Drops a leading byte order mark so JSONObject can parse the
                                // text.
                                result = JSONTokener(result);
                                Intent intent = null;
                                JSONObject obj = new JSONObject(result);
                                JSONArray array = null;
                                JSONObject orderInfoObject = null;
                                // A null "response" leaves the array null; only the first
                                // element's "orderInfo" describes the pending order.
                                if (!obj.isNull("response")) {
                                    array = obj.getJSONArray("response");
                                    orderInfoObject = array.length() > 0 ? array.getJSONObject(0).getJSONObject("orderInfo") : null;
                                }
                                if (obj.getString("code").equals("0000")) {
                                    // No pending order: check for unpaid orders and, if the user
                                    // pressed call, continue with checkOrderInfo.
                                    if (array == null || array.length() == 0) {
                                        getNoPayOrderTask();
                                        if (confirmOrderFlag) {
                                            confirmOrderFlag = false;
                                            checkOrderInfo();
                                        }
                                    } else {
                                        // Status 0 picks the target screen: orderType 1 with
                                        // nonzero carBusn goes to the matching screen when
                                        // "seatNumber" is present, otherwise every case goes to
                                        // the waiting screen with the task cleared.
                                        if (orderInfoObject.getInt("orderStatus") == 0) {
                                            if (orderInfoObject.getInt("orderType") == 1 && orderInfoObject.getInt("carBusn") != 0) {//转单
                                                if (!orderInfoObject.isNull("seatNumber")) {
                                                    intent = new Intent(mActivity, OrderMatchingActivity.class);
                                                    intent.putExtra("seatNumber", orderInfoObject.getString("seatNumber"));
                                                    intent.putExtra("singlePrice", orderInfoObject.getString("price"));
                                                } else {
                                                    intent = new Intent(mActivity, OrderWaitActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                }
                                            } else {//非转单
                                                intent = new Intent(mActivity, OrderWaitActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            }
                                        } else {//等待接单界面
                                            // For any other status each array element carries
                                            // driver data; optional fields are copied only when
                                            // their name occurs in the element's JSON text.
                                            List<Response> resDvdInfo = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject object = array.getJSONObject(i);
                                                Response response = new Response();
                                                response.setName(object.getString("name"));
                                                response.setLoginMobile(object.getString("loginMobile"));
                                                response.setPlateNum(object.getString("plateNum"));
                                                if (!object.isNull("imgAvator")) {
                                                    response.setImgAvator(object.getString("imgAvator"));
                                                } else {
                                                    response.setImgAvator("");
                                                }
                                                response.setDriverId(object.getString("driverId"));
                                                if (object.toString().contains("casherNum")) {
                                                    response.setCasherNum(object.getString("casherNum"));
                                                }
                                                if (object.toString().contains("carColor")) {
                                                    response.setPlateColor(object.getString("carColor"));
                                                }
                                                response.setBrand(object.getString("brand"));
                                                if (object.toString().contains("carModel")) {
                                                    response.setCarModel(object.getString("carModel"));
                                                }
                                                response.setAvgEvalStar(object.getDouble("level"));
                                                response.setTripStatus(object.getString("tripStatus"));
                                                resDvdInfo.add(response);
                                            }
                                            intent = new Intent(mActivity, OrderWaitActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("checkCode", "checkCode");
                                            intent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                        }

                                        // These extras are shared by every target screen and come
                                        // from the first element's orderInfo.
                                        intent.putExtra("carType", "" + orderInfoObject.getInt("carType"));
                                        intent.putExtra("orderId", orderInfoObject.getString("orderId"));
                                        intent.putExtra("orderPrescptType", orderInfoObject.getInt("orderPrescptType"));
                                        intent.putExtra("orderType", "" + orderInfoObject.getInt("orderType"));
                                        intent.putExtra("orderStatus", orderInfoObject.getInt("orderStatus"));
                                        intent.putExtra("startString", orderInfoObject.getString("orderStartAddress"));
                                        intent.putExtra("startLat", orderInfoObject.getDouble("orderStartLat"));
                                        intent.putExtra("startLon", orderInfoObject.getDouble("orderStartLng"));
                                        intent.putExtra("terminiString", orderInfoObject.getString("orderEndAddress"));
                                        intent.putExtra("endLat", orderInfoObject.getDouble("orderEndLat"));
                                        intent.putExtra("endLon", orderInfoObject.getDouble("orderEndLng"));
                                        intent.putExtra("orderTime", orderInfoObject.getString("orderTime") + "");
                                        intent.putExtra("carNat", orderInfoObject.getInt("carNat") + "");
                                        // carBusn 0, 1 and 2 map to the name of the screen that
                                        // started the order; any other value adds no "type" extra.
                                        if (orderInfoObject.getInt("carBusn") == 0) {
                                            intent.putExtra("type", "CallcarMainActivity");
                                        } else if (orderInfoObject.getInt("carBusn") == 1) {
                                            intent.putExtra("type", "CallcarIntercityActivity");
                                        } else if (orderInfoObject.getInt("carBusn") == 2) {
                                            intent.putExtra("type", "CallcarAirportActivity");
                                        }

                                        //添加弹框状态
                                        String content = "";
                                        // Immediate orders list start and end; reservations also
                                        // include the order time.
                                        if (orderInfoObject.getInt("orderPrescptType") == 0) {
                                            content = "您有未完成订单：" + "起点：" + orderInfoObject.getString("orderStartAddress") + ",终点：" + orderInfoObject.getString("orderEndAddress");
                                        } else {
                                            content = "您有未完成订单：" + "时间：" + orderInfoObject.getString("orderTime") + ",起点：" + orderInfoObject.getString("orderStartAddress") + ",终点：" + orderInfoObject.getString("orderEndAddress");
                                        }
                                        if (!TextUtils.isEmpty(content)) {
                                            if (!isOtherLogin) {
                                                // A dialog appears for status "1" on an immediate
                                                // order or for status "0"; any other status resumes
                                                // placement when the user pressed call.
                                                if ("1".equals(orderInfoObject.getString("orderStatus")) && orderInfoObject.getInt("orderPrescptType") == 0) {
                                                    initDialog2(R.layout.order_reconnection_dialog, content, intent);
                                                } else if ("0".equals(orderInfoObject.getString("orderStatus"))) {//生成订单就弹框
                                                    initDialog2(R.layout.order_reconnection_dialog, content, intent);
                                                } else {
                                                    if (confirmOrderFlag) {
                                                        confirmOrderFlag = false;
                                                        checkOrderInfo();
                                                    }
                                                }
                                            } else {
                                                if (confirmOrderFlag) {
                                                    confirmOrderFlag = false;
                                                    checkOrderInfo();
                                                }
                                            }
                                        } else {
                                            if (confirmOrderFlag) {
                                                confirmOrderFlag = false;
                                                checkOrderInfo();
                                            }
                                        }
                                    }
                                } else {
                                    // A non-"0000" code shows its toast only when a passId is
                                    // stored.
                                    if (passId != null && !passId.equals("")) {
                                        ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
                                    }
                                    call.setEnabled(true);//设置button可用
                                }
                            } else {
                                // A null result re-enables call and reports a network error.
                                call.setEnabled(true);//设置button可用
                                ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("TAG", e.toString());
                            // Parse errors also re-enable call so the user can retry.
                            call.setEnabled(true);//设置button可用
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * 第一次加载dialog
     */
    private void initDialog(int viewID) {
        // Unpaid-order dialog; cancel only dismisses, confirm opens the journey list.
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        dialog.setContentView(viewID);
        Window window = dialog.getWindow();
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same three-quarter width as the resume dialog, for example 1080 px gives 810 px.
        attributes.width = (defaultDisplay.getWidth() / 4) * 3;
        window.setAttributes(attributes);
        TextView mCancleBtn = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
        TextView mConfirmBtn = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
        mCancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyJourneyActivity.class);
                startActivity(intent);
                dialog.dismiss();

            }
        });
    }

    /**
     * 附加费选择弹窗
     */
    private void initPopup2() {
        // Resets the choice to index 0 so an unchanged wheel means no surcharge.
        sum = "0元";
        wvaMoney.setItems(Arrays.asList(MONEY));
        wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isScrolling, int selectedIndex, String item) {
                sum = item;
            }
        });
        WindowManager wm1 = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The popup is one third of the screen high, for example 1920 px gives 640 px.
        int height = wm1.getDefaultDisplay().getHeight();

        popupWindow2 = new PopupWindow(pViewMoney, LayoutParams.MATCH_PARENT,
                height / 3, true);
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        // Any touch on the popup content dismisses it; returning false lets the touch still reach
        // the child views.
        pViewMoney.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_netcar_back://返回
                // Back always returns to CallcarMainActivity and finishes this screen.
                Intent intent = new Intent(this, CallcarMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.callcar_main_somebody://切换个人
                Intent intentSomebody = new Intent(mActivity, CallcarSomebodyActivity.class);
                intentSomebody.putExtra("otherName", otherName);
                intentSomebody.putExtra("otherPhone", otherPhone);
                // Request code 400 is handled in onActivityResult when the result code is 2.
                startActivityForResult(intentSomebody, 400);
                break;
            case R.id.main_location:
                // Before the first position this centres on latitude 0, longitude 0.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
                break;
            case R.id.callcar_main_call://免费呼车
                // The allowed list is a single string tested with contains, for example
                // "100100,200100" accepts a start code "100100"; the order may proceed when either
                // the start or the end city is listed, and an empty code is contained in every
                // string.
                String allowOpenCityStrings = sp.getString("busyCityCode", "");
                if (!(allowOpenCityStrings.contains(startCityCode) || allowOpenCityStrings.contains(terminiCityCode))) {
                    if (startCityCode.equals(terminiCityCode)) {
                        Toast.makeText(mActivity, "您所在的城市没有开通出租车业务", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通出租车业务", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Set before the login check so a later reconnectionTask can resume placement.
                confirmOrderFlag = true;
                SharedPreferences pref = mActivity.getSharedPreferences("config",
                        Context.MODE_PRIVATE);// 创建一个共享参数的类并且取名为config
                String passId = pref.getString("passId", "");
                if (TextUtils.isEmpty(passId)) {//如果passId为空则用户还没有登录过
                    LoginPopup loginPopup = new LoginPopup();
                    loginPopup.showLoginPopupWindow(v);
                    return;
                }
                // Disabled to block a second submit until a response, onResume or the "time_out"
                // broadcast enables it again.
                call.setEnabled(false);//设置button不可用
                checkOrderInfo();
                break;
            case R.id.callcar_main_money:
                Intent intent2 = new Intent(this, CallcarMsgActivity.class);
                // Request code 5 is handled in onActivityResult when the result code is 4,
                // carrying the remark.
                startActivityForResult(intent2, 5);
                break;
            case R.id.callcar_main_wheelview2_cancel:
                popupWindow2.dismiss();
                break;
            case R.id.callcar_main_wheelview2_ok:
                // "0元" hides the label, any other choice shows it as " : 3元"; checkOrderInfo later
                // recomputes feeMoney from sum, so the suffix kept here is not sent.
                if ("0元".equals(sum)) {
                    money2.setVisibility(View.GONE);
                } else {
                    money2.setVisibility(View.VISIBLE);
                }
                money2.setText(" : " + sum);
                feeMoney = sum;
                popupWindow2.dismiss();
                break;
            case R.id.main_smartcall_layout://智能呼出
                if (mSafeCenterPopup == null) {
                    mSafeCenterPopup = new SafeCenterPopup();
                }
                // The background is dimmed to half opacity before the popup opens.
                Util.backgroundAlpha(mActivity, 0.5f);
                mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
                break;
            default:
                break;
        }
    }

    // 点击返回键回到叫车主界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button; returning false after finish stops further
        // handling of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, CallcarMainActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private void checkOrderInfo() {
        // The waiting layer is shown first, and every exit below dismisses it.
        waitingLayer.show();
        String nowTime = Util.nowStr();
        // The time comparison is delegated to Util and only blocks reservations; the toast states
        // a 20-minute limit, and the flag stays set so a retry resumes placement.
        if (Util.comparePreTime(orderTime, nowTime) < 0 && orderPrescptType == 1) {
            if (waitingLayer != null)
                waitingLayer.dismiss();
            ToastUtils.showTaost(mActivity, "预约时间不能早于当前时间20分钟");
            call.setEnabled(true);//设置button可用
            confirmOrderFlag = true;
            return;
        }

        // The suffix is cut off, for example "5元" gives isAddFee "1" and feeMoney "5", while "0元"
        // sends "0" with no surcharge.
        if (sum.equals("0元")) {// 无附加费
            isAddFee = "0";// 附加费
            feeMoney = "0";// 附加费
        } else {//有附加费
            isAddFee = "1";// 附加费
            feeMoney = sum.substring(0, sum.indexOf("元"));// 附加费
        }
        orderInfoTask();

    }


    private void orderInfoTask() {
        String deviceId = GetUUID.getUDID(mActivity);
        // Credentials are read again because the user may have logged in through the popup after
        // initData ran.
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("isOther", isOther);// 是否是他人叫车
        params.put("otherName", otherName);// 他人姓名
        params.put("otherPhone", otherPhone);// 电话

        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", cityCode);
        params.put("cityName", currentCity);
        params.put("districtCode", districtCode);
        params.put("districtName", districtName);
        params.put("addressDetail", addressDetail);
        // The order location is the device position, 0 when no update arrived in the three-second
        // window.
        params.put("orderLng", lon2 + "");
        params.put("orderLat", lat2 + "");

        params.put("orderStartLng", startLon + "");
        params.put("orderStartLat", startLat + "");
        params.put("orderStartAddress", startAddress);

        params.put("orderEndLng", endlon + "");
        params.put("orderEndLat", endlat + "");
        params.put("orderEndCityCode", terminiCityCode);
        params.put("orderEndCityName", terminiCityName);
        params.put("orderEndAddress", terminiAddress);


        params.put("orderTime", orderTime);// 订单时间
        params.put("carBusn", carBusn);
        params.put("carNat", carNat);// 车辆归属
        params.put("carType", carType);
        params.put("orderPrescptType", orderPrescptType + "");// 0:及时 1：预约
        params.put("orderType", orderType);
        // 0:无附加费，1：有附加费
        params.put("isAddFee", isAddFee);// 附加费
        params.put("feeMoney", feeMoney);// 附加费
        params.put("countPass", countPass);
        // preMoney is sent as "0.0" unless changed; preMile and preTime come from the route search
        // and are "0" if it has not returned.
        params.put("preMoney", preMoney + "");
        params.put("preStartTime", preStartTime);
        params.put("preEndTime", preEndTime);
        params.put("preMile", preMile);
        params.put("preTime", preTime);
        params.put("comment", comment);//备注
        params.put("carNum", carNum);// 预约车数量
        params.put("tokenId", tokenId);
        params.put("deviceId", deviceId);

        params.put("orderIp", sp.getString("ipAddress", ""));
        params.put("orderPort", "");//客户端端口(HTTP端口)
        params.put("orderMac", Util.getMacAddress());
        params.put("orderImei", Util.getPhoneIMEI(mContext));//客户端IMEI号

        params.put("orderImsi", Util.getPhoneIMSI(mContext));//客户端IMSI号

        params.put("method", "order.placeCarOrder");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params,
                new AsyncHttpResponseHandler() {
                    @SuppressWarnings("unused")
                    @Override
                    public void onSuccess(String result) {
                        if (waitingLayer != null)
                            waitingLayer.dismiss();
                        Gson gson = new Gson();
                        CallcarFile callcarFile = gson.fromJson(result, CallcarFile.class);
                        // On "0000" the screen hands off to the waiting screen with the new
                        // orderId and finishes.
                        if ("0000".equals(callcarFile.getCode())) {
                            Intent intent = new Intent(mActivity, OrderWaitActivity.class);
                            //当多个界面启动同一个activity的时候，
                            //调用起来的是同一个，并把之前的一个前的所有界面全部结束，
                            //变成我们最先启动alivaty在最顶上，
                            //所以这个时候最恰当的办法是使用清空堆栈方法FLAG_ACTIVITY_CLEAR_TOP了。
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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

                            Editor editor = mActivity.getSharedPreferences("config",
                                    Context.MODE_PRIVATE).edit();
                            // The stored surcharge drops its suffix, for example "2元" becomes "2".
                            editor.putString("feeMoney",
                                    sum.substring(0, sum.indexOf("元")));
                            editor.commit();
                            startActivity(intent);
                            // The order log request is sent after the next screen starts; its
                            // callback still toasts through mActivity on failure.
                            httpTool(callcarFile.getResponse().getOrderId());
                            finish();
                        } else {
                            try {
                                JSONObject obj1 = new JSONObject(result);
                                JSONArray array1 = obj1.getJSONArray("sub_errors");
                                JSONObject jsonObject2 = array1.getJSONObject(0);
                                String content = jsonObject2.getString("message");
                                // Server messages are matched by substring: an unfinished order
                                // runs reconnectionTask, which can call checkOrderInfo again while
                                // confirmOrderFlag is still set; an unpaid order runs
                                // getNoPayOrderTask; anything else is shown.
                                if (content.contains("您有未完成的订单")) {
                                    reconnectionTask();
                                } else if (content.contains("您有未支付的订单")) {
                                    getNoPayOrderTask();
                                } else {
                                    ToastUtils.showTaost(mActivity, content);
                                }
                                // An expired login clears every "config" preference and opens the
                                // login screen; this check is separate, so the message is also
                                // shown as a toast.
                                if (content.contains("您的登录信息已过期，请重新登录")) {
                                    Editor shared = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                                    shared.clear();
                                    shared.commit();
                                    Intent intent = new Intent(mActivity, LoginMainActivity.class);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached after any parsed response, so the button is usable again
                        // whatever the outcome.
                        call.setEnabled(true);//设置button可用
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (waitingLayer != null)
                            waitingLayer.dismiss();
                        // Failure reports a network error and re-enables call.
                        call.setEnabled(true);//设置button可用
                        ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
                        super.onFailure(error);
                    }
                });

    }

    /**
     * 出租车的路径规划
     */
    private void initNavi(LatLonPoint startP, LatLonPoint endP) {
        // Results arrive in onDriveRouteSearched, which fills preMile and preTime; the other route
        // callbacks are empty.
        RouteSearch routesearch = new RouteSearch(mActivity);
        routesearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startP,
                endP);
        routesearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
                fromAndTo, 2, null, null,
                ""));// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a phone resets the order to the user's own name; a phone marks it as an
        // order for someone else and shows name and number.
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
        } else if (requestCode == 5 && resultCode == 4) {
            //获取备注信息
            if (TextUtils.isEmpty(data.getStringExtra("comment"))) {
                textViewShaoHua.setText("捎话");
            } else {
                comment = "捎话:" + data.getStringExtra("comment");
                textViewShaoHua.setText(comment);
            }
        }
    }


    /**
     * 起点终点图标
     */
    private void setMapIcon(Double mlat, Double mlon, String str) {
        // A zero latitude or longitude counts as no point, so no marker is drawn.
        if (mlat == 0 || mlon == 0) {
            return;
        }
        LatLng latLng = new LatLng(mlat, mlon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);// 设置Marker可拖动
        markerOptions.visible(true);
        markerOptions.anchor(0.5f, 0.5f);
        // "0" draws the start marker, any other value the end marker; each old marker is removed
        // first so at most one of each exists.
        if ("0".equals(str)) {//起点
            if (startMarker != null) {
                startMarker.remove();
            }
            startMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(getMyView(1, startAddress))));
        } else {//终点
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(getMyView(2, terminiAddress))));
        }

    }

    /**
     * Builds the marker bitmap source: type 1 uses the start icon, any other type the end icon
     * plus a drawable on the label; the label shows the address passed in.
     */
    protected View getMyView(int type, String startAddress) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.mymarkers, null);
        ImageView marker_img = (ImageView) view.findViewById(R.id.marker_img);
        TextView marker_tv_val = (TextView) view.findViewById(R.id.marker_tv_val);
        if (type == 1) {//起点
            marker_img.setImageResource(R.drawable.start_point);
        } else {//终点
            marker_img.setImageResource(R.drawable.end_point);
            marker_tv_val.setCompoundDrawables(null, getDrawable(R.drawable.end_point), null, null);
        }
        marker_tv_val.setText(startAddress);
        return view;
    }

    @Override
    public void onDestroy() {
        // 销毁地图
        super.onDestroy();
        // Unregisters the receiver from onCreate, then stops the location client if the
        // three-second timer has not already done so.
        mActivity.unregisterReceiver(myReceiver);
        mListener = null;
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        // The map view is destroyed last, after location updates have stopped.
        mMapView.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = mActivity.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // Saves city, street and position only once a location callback has set currentCity.
        if (currentCity != null && !currentCity.equals("")) {
            Editor editor = pref.edit();
            editor.putString("currentCity", currentCity);
            editor.putString("street", street);
            TLog.e("street\t" + street);
            editor.putString("lat2", lat2 + "");
            editor.putString("lon2", lon2 + "");
            editor.commit();
        }
        // Re-enables call whenever the screen returns, for example after the login screen.
        call.setEnabled(true);//设置button可用
        mMapView.onResume();//在activity执行onResume时执行mMapView.onResume（），实现地图生命周期管理
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();//在activity执行onPause时执行mMapView.onPause（），实现地图生命周期管理
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState（），实现地图生命周期管理
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // AMap calls this after the location source is set; storing the listener lets the location
        // callback work, and the camera starts at lat2/lon2 at zoom 16.
        mListener = listener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
    }

    @Override
    public void deactivate() {
        // Clears the listener and tears down the client the same way as the timer and onDestroy.
        mListener = null;
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only error code 1000 with at least one path is handled; the first path is used.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);

                    // Distance is rounded half-up to two decimals and stored as text, for example
                    // 5321.0 gives "5321.0".
                    float mcurrentDistance = drivePath.getDistance();
                    BigDecimal mil = new BigDecimal(mcurrentDistance);
                    float miles = mil.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    preMile = miles + "";//预估里程
                    Log.i("devlog", "preMile=" + preMile);
                    // Duration is stored as returned, as a whole number in text.
                    long mcurrentDuration = drivePath.getDuration();
                    preTime = mcurrentDuration + "";
                    Log.e("地图返回的预估车费", " ,,  " + result.getTaxiCost());
                }
            }
        }

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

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
    public void onMapClick(LatLng latLng) {

    }


    @Override
    public void onMapLoaded() {
        // Socket login waits for the map to finish loading.
        init();
    }


    /**
     * socket推送登录
     */
    private void init() {
        // Posts message 1 to the handler after 15 seconds.
        handler.sendEmptyMessageDelayed(1, 15 * 1000);//推送socket超时时间
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2");
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", "1.0");
        // The signature covers the same seven fields written into the JSON below; a change to one
        // must be made in both.
        String sign = ApiUtils.sign(map, "YOUR_SIGN_KEY");
        String msg = " {\"loginMobile\":\"" + phoneNumber + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + sign + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"1.0\"}";


        // The login message is only sent when a phone number is stored.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            manager.sendMsg(256, 0, msg);
        }
    }

    @Override
    public void loginSeccess() {

    }

    class MyBoroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for "time_out", so this re-enables call after that
            // broadcast.
            if (action.equals("time_out")) {//推送超时
                call.setEnabled(true);//设置button可用
            }
        }

    }


    //订单金额详情dialog
    private void showPriceDetailDialog(NetCarFuturePriceDetailBean bean1) {
        final BaseDialog versionDialog = new BaseDialog(this, R.style.BaseDialog, R.layout.view_premoney_detail_popup);

        TextView starting_fare_tv = versionDialog.findViewById(R.id.starting_fare_tv);//起步价
        TextView mileage_tv = versionDialog.findViewById(R.id.mileage_tv);//里程费
        TextView far_tv = versionDialog.findViewById(R.id.far_tv);//远途费
        TextView discount_rate_tv = versionDialog.findViewById(R.id.discount_rate_tv);//折扣率
        TextView discount_tv = versionDialog.findViewById(R.id.discount_tv);//折扣
        TextView long_tv = versionDialog.findViewById(R.id.long_tv);//长短驻时长费用
        TextView count_money = versionDialog.findViewById(R.id.count_money);//一口价
        TextView look_price_rule_btn = versionDialog.findViewById(R.id.look_price_rule_btn);
        TextView close_ll = versionDialog.findViewById(R.id.close_ll);

        // Two fixed decimals, for example 8 gives "8.00" and 0.5 gives "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        starting_fare_tv.setText(df.format(bean1.getResponse().getStartPrice()) + "元");
        mileage_tv.setText(df.format(bean1.getResponse().getMileagePrice()) + "元");
        far_tv.setText(df.format(bean1.getResponse().getFarAwayMoney()) + "元");
        discount_rate_tv.setText(df.format(bean1.getResponse().getDiscountRate()) + "%");
        // Shows the sum of aMoney and discountMoney, for example 30 + 5 gives "35.00元", while the
        // fixed price line shows aMoney alone.
        discount_tv.setText(df.format(bean1.getResponse().getaMoney().doubleValue() + bean1.getResponse().getDiscountMoney().doubleValue()) + "元");
        long_tv.setText(df.format(bean1.getResponse().getTimeDurationPrice()) + "元");
        count_money.setText(df.format(bean1.getResponse().getaMoney()) + "元");

        //我知道了
        close_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.dismiss();
            }
        });
        //查看计价规则详情
        look_price_rule_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AgreementDetailActivity.class);
                intent.putExtra("title", "计价规则详情");
                // The rule page address carries the current carType, cityCode and
                // startDistrictCode as query parameters.
                intent.putExtra("webUrl", "https://api.carservice.example/priceRuleDetail.jsp?" + "drviceType=0&&carType=" + carType + "&&cityCode=" + cityCode + "&&distCode=" + startDistrictCode);
                mActivity.startActivity(intent);
            }
        });
        versionDialog.show();
        // Not cancelable, so only the close button dismisses it.
        versionDialog.setCancelable(false);
    }


    //-----------------------------预计价格----------------------------

    private void getNetCarFuturePrice() {
        // Requests prices for the estimated mileage and duration; the city code comes from
        // "choice_city_code" rather than the located city.
        HttpRequestParams params = new HttpRequestParams();
        params.put("carNat", carNat);
        params.put("preMile", preMile);
        params.put("duration", preTime);
        params.put("cityCode", sp.getString("choice_city_code",""));
        params.put("distCode", startDistrictCode);//地区区划代码

        params.put("method", "order.getAllFuturePrice");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();

                Gson gson = new Gson();

                CallCraPriceBean bean = gson.fromJson(result, CallCraPriceBean.class);
                // A null bean or a non-"0000" code shows a failure toast.
                if (bean != null && bean.getCode().equals("0000")) {
                    bean.getResponse().getComfortPrice();
                } else {
                    ToastUtils.showTaost(mContext, "获取金额失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    //订单金额详情
    private void getNetCarFuturePriceDetail() {
        // Same estimate inputs plus carType and credentials; a "0000" response opens the price
        // detail dialog.
        HttpRequestParams params = new HttpRequestParams();
        params.put("tokenId", tokenId);
        params.put("carNat", carNat);
        params.put("carType", carType);//订单类型
        params.put("preMile", preMile);
        params.put("duration", preTime);
        params.put("passId", passId);
        params.put("cityCode", sp.getString("choice_city_code",""));
        params.put("distCode", startDistrictCode);//地区区划代码

        params.put("method", "order.getFuturePrice");
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                NetCarFuturePriceDetailBean bean1;

                Gson gson = new Gson();
                bean1 = gson.fromJson(result, NetCarFuturePriceDetailBean.class);
                // Any other code shows a failure toast.
                if (bean1.getCode().equals("0000")) {
                    if (bean1 != null) {
                        showPriceDetailDialog(bean1);
                    }
                } else {
                    ToastUtils.showTaost(mContext, "获取金额详情失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (waitingLayer != null)
                    waitingLayer.dismiss();
                Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /************************************
     * 上报订单异常日志
     ***************************************/
    public void httpTool(String orderId) {
        // Loads preferences on demand so the method works even when sp was never set.
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        String excContent = "";//异常内容
        // The log text joins app version, orderId, stored nickname, system version, model and
        // brand with semicolons.
        excContent = Util.getVersion(mActivity) + "  ;orderId=" + orderId + " ;昵称: " + sp.getString("name", "") + "" +
                "  ;手机系统版本号:" + Util.getSystemVersion() + "  ;手机型号:" + Util.getSystemModel() + "  ;手机厂商:" + Util.getDeviceBrand();//日志内容

        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "exception.appExceptionLog");
        params.put("loginMobile", sp.getString("phoneNumber", ""));//登录手机号
        params.put("excTitle", "安卓乘客端下单日志记录");//日志标题
        params.put("excContent", excContent);//日志内容
        params.addSecret();
        HttpUtil.post("https://api.carservice.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable error) {
                // Only a failure gives feedback; success is ignored.
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }

            ;
        });
    }


    /**
     * Strips a leading U+FEFF so JSON parsing starts at the first brace; other text and null are
     * returned unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }

        return in;
    }

}
