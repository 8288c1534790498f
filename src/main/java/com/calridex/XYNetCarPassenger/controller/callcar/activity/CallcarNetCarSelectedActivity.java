/*
 * Shows the chosen trip on a map, estimates the fare for three vehicle classes and places a ride
 * order. onCreate reads the trip: addresses and codes come from intent extras, and coordinates and
 * the order kind come from the "config" preferences. It then draws start and end markers and
 * starts a short-lived location client and an async driving-route search. The route result fills
 * preMile and preTime and triggers the price request, which sets the per-class prices and a
 * default preMoney. The call button places the order through checkOrderInfo and orderInfoTask; a
 * rejected order leads to the unfinished-order or unpaid-order checks. The call button's enabled
 * state is shared across these callbacks, which turn it off and back on.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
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
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the click, location source, drive-route, map-loaded and permission callbacks have bodies.
 * The camera, map click, item click, bus, ride and walk route, animation and login callbacks are
 * all empty, so changes to those events go nowhere.
 */
public class CallcarNetCarSelectedActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AdapterView.OnItemClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final int ISCITY = 0;
    private MapView mMapView;
    private Context mContext;
    private AMap aMap;
    private ImageView mBack;
    private RelativeLayout call;
    private TextView somebody;

    private LinearLayout haohuaCar;
    private LinearLayout haohuaLin;
    private TextView haohuaPrice;
    private LinearLayout shushiCar;
    private LinearLayout shushiLin;
    private TextView shushiPrice;
    private LinearLayout shangwuCar;
    private LinearLayout shangwuLin;
    private TextView shangwuPrice;

    private Marker startMarker;
    private Marker endMarker;

    private TextView wheel_cancel;
    private TextView wheel_ok;
    private View pView;
    private TextView wheel2_cancel;
    private TextView wheel2_ok;
    private View pViewMoney;

    /**
     * Tip choices for the money wheel, eleven entries from 0 to 10 yuan. The text of the selected
     * entry, unit included, is copied into sum. checkOrderInfo strips the unit before it is sent,
     * and initDialog2 strips it before storing, so every entry must keep the trailing 元.
     */
    private static final String[] MONEY = {"0元", "1元", "2元", "3元", "4元", "5元", "6元", "7元", "8元", "9元", "10元",};
    private WheelView wvaMoney;

    /**
     * Stays empty unless initData finds orderPrescptType 1. In that case it holds the stored order
     * time that checkOrderInfo compares with the current time.
     */
    private String orderTime = "";
    private String startAddress;
    private String startCityCode = "";
    private String startDistrictCode = "";
    /**
     * Start and end coordinates come from preferences strings in initData, defaulting to 0.
     * setMapIcon treats a 0 latitude or longitude as missing and draws no marker.
     */
    private double startLat = 0;
    private double startLon = 0;
    private double endlat;
    private double endlon;
    private String terminiCityCode;
    private String terminiCityName;
    private String terminiAddress;

    /**
     * isOther is switched between "0" and "1" by onActivityResult, depending on whether another
     * rider's phone number was returned. orderInfoTask sends it with otherName and otherPhone.
     */
    private String isOther = "0";
    private String otherName = "";
    private String otherPhone = "";
    private String carBusn = "0";
    private String carNat = "0";
    /**
     * Vehicle class code sent with the order: "1" for the comfort tile (the default), "2" for the
     * business tile and "3" for the luxury tile, as assigned in onClick.
     */
    private String carType = "1";
    /**
     * A value of 1 makes the order scheduled: initData then loads orderTime and checkOrderInfo
     * checks it against now. Any other value skips both steps.
     */
    private int orderPrescptType = 0;
    private String orderType = "0";

    /**
     * isAddFee and feeMoney are rewritten from the confirmed tip by checkOrderInfo just before
     * sending. Until then feeMoney may hold the wheel text with its unit.
     */
    private String isAddFee = "0";
    private String feeMoney = "0";
    private String comment = "";
    private String countPass = "1";
    private String carNum = "1";

    /**
     * Estimated fare of the selected class. A value of 0 blocks the call button. The price
     * response sets it to the comfort price, and a tile click replaces it with that tile's price.
     */
    private Double preMoney = 0.00;

    private String preStartTime = "";
    private String preEndTime = "";
    /**
     * Filled from the first driving path in onDriveRouteSearched. They stay "0" if the route
     * search fails or returns no path, and both the price request and the order send them as
     * strings.
     */
    private String preMile = "0";
    private String preTime = "0";

    /**
     * passId and tokenId are loaded in initData and reread from preferences in orderInfoTask, so a
     * login completed while this screen is open is picked up for the order.
     */
    private String passId;
    private String phoneNumber = "";
    private String tokenId;

    private SharedPreferences sp;
    private PushManager manager;

    private LinearLayout money;
    private TextView money2;
    /**
     * Current wheel selection text, such as "3元". It changes on every wheel selection, not only on
     * OK, and starts as "0元" in initPopup2.
     */
    private String sum;
    private LinearLayout detailInfo2;
    private String addressDetail;
    /**
     * Set when the call button is pressed. After an order fails with the unfinished-order message,
     * reconnectionTask clears it and retries checkOrderInfo once, so it acts as a one-shot retry
     * token.
     */
    private boolean confirmOrderFlag = false;
    /**
     * When true, the unfinished-order and unpaid-order dialogs are suppressed.
     */
    private boolean isOtherLogin = false;
    /**
     * Latest device position from the location listener. Both stay 0 until the first successful
     * fix, which the handler's message 2 waits for.
     */
    private double lat2;
    private double lon2;
    /**
     * Message 2 reposts itself every 500 ms while lat2 is still 0 and does nothing else once a fix
     * has arrived. Message 3 shows a toast asking the user to turn on location. Both are posted
     * from onRequestPermissionsResult, and onDestroy clears any still pending.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // keep polling until a location has arrived
                if (lat2 == 0) {
                    handler.sendEmptyMessageDelayed(2, 500);
                }

            } else if (msg.what == 3) {
                Toast.makeText(mActivity, "开启定位能更准确获取您的位置", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };
    private int isFirst = 0;
    /**
     * Set to 1 on location error codes 12 and 4, and back to 0 on a successful fix.
     */
    private int locationErrorCode = 0;
    private Activity mActivity;
    /**
     * Administrative codes and names of the device position, filled only by a successful fix.
     * orderInfoTask sends them, so they are still null if no fix arrived before the order.
     */
    private String cityCode;
    private String districtCode;
    private String districtName;
    private String currentCity;
    private String provinceCode;
    private String provinceName;
    private String street;
    private AlertDialog dialog;
    private PopupWindow popupWindow2;
    private WaitingLayer waitingLayer;
    private SafeCenterPopup mSafeCenterPopup;
    private LinearLayout main_smartcall_layout;
    private TextView mLocationTv;
    private PreMoneyDetailPopup mPreMoneyDetailPopup;
    private MyBoroadCastReceiver myReceiver;

    /**
     * Per-class prices from getNetCarFuturePrice. A null value means the response had no price for
     * that class; clicking that tile then shows a toast and leaves the current selection
     * unchanged.
     */
    private Double haohua_pre_money;
    private Double shushi_pre_money;
    private Double shangwu_pre_money;


    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.callcar_fragment_netcar_selected);
        mActivity = this;
        mContext = this;

        manager = PushManager.getInstance();

        waitingLayer = new WaitingLayer(mActivity,R.style.WaitingLayer);
        waitingLayer.setCancelable(true);

        mMapView = (MapView) findViewById(R.id.callcar_main_map);
        // The MapView must receive the saved state before initMap asks it for the map.
        mMapView.onCreate(savedInstanceState);
        // initView must run before initListener and initPopup2, because both use the views it
        // looks up.
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        // The "time_out" broadcast re-enables the call button. onDestroy unregisters this
        // receiver, which has to pair with this registration.
        mActivity.registerReceiver(myReceiver, filter);
        initListener();
        // initData has to come before initNavi and setMapIcon, since it loads the coordinates and
        // addresses they use.
        initData();
        initPopup2();
        // initMap assigns aMap, which setMapIcon needs to add markers, so it must run before the
        // marker calls below.
        initMap();
        checkLocationPermission();
        // The route search runs asynchronously. Its result arrives in onDriveRouteSearched, which
        // in turn starts the price request.
        initNavi(new LatLonPoint(startLat, startLon), new LatLonPoint(endlat, endlon));
        // "0" draws the start marker and "1" the end marker. Either call does nothing while its
        // coordinates are still 0.
        setMapIcon(startLat, startLon, "0");
        setMapIcon(endlat, endlon, "1");
    }

    /**
     * Created in initMap. It is destroyed and set to null three seconds later, or earlier by
     * deactivate or onDestroy. After that the listener returns early for any late callback.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Handed over by the map through activate and cleared by deactivate and onDestroy. While it is
     * null, location callbacks are ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Sets up the map and a location client whose callbacks fill the device position,
     * administrative codes and stored last position. Locating is stopped after three seconds by a
     * delayed task.
     */
    private void initMap() {
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());

        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        // Registering this activity as the location source, together with enabling my-location
        // below, is what makes the map call activate.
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
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null || mListener == null || mLocationClient == null) {
                    return;
                }
                // On a successful fix, the camera is animated over 200 ms to frame both trip
                // points. It uses paddings of 250, 250, 250 and 800, which leaves room below the
                // route for the bottom panel.
                if (aMapLocation.getErrorCode() == 0) {
                    LatLngBounds bounds = Util.createBounds(startLat, startLon, endlat, endlon);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 250, 250, 250, 800), 200, null);
                    locationErrorCode = 0;
                    aMapLocation.getAddress();
                    // The adCode's first two digits give the province code, and its first four
                    // digits plus "00" give the city code. For example, "123456" yields "12" and
                    // "123400".
                    provinceCode = aMapLocation.getAdCode().substring(0, 2);
                    provinceName = aMapLocation.getProvince();

                    cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                    // The intent may leave startCityCode null or empty. Only then is the located
                    // city used, because the call button's service check needs a start city code.
                    if(TextUtils.isEmpty(startCityCode)){
                        startCityCode = cityCode;
                    }

                    currentCity = aMapLocation.getCity();
                    districtCode = aMapLocation.getAdCode();
                    districtName = aMapLocation.getDistrict();

                    if (provinceName.equals("") || provinceName == null || currentCity.equals("") || currentCity == null || districtName.equals("") || districtName == null) {
                        ToastUtils.showTaost(mActivity, "定位错误，请重试");
                    }

                    // Each successful fix updates these fields and writes them to preferences, so
                    // the camera fallback on error code 12 can reuse the last position.
                    lat2 = aMapLocation.getLatitude();
                    lon2 = aMapLocation.getLongitude();

                    // the last known position is stored under these keys (longitude / latitude)
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE).edit();
                    editor.putString("cityCode", cityCode);
                    editor.putString("halfDistrictCode", Double.toString(lon2));
                    editor.putString("halfDistrictName", Double.toString(lat2));
                    // commit writes synchronously. The stored values are therefore available at
                    // once to the error branch and to other screens.
                    editor.commit();

                    street = aMapLocation.getStreet();
                    isFirst = 1;
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Error code 12 gets a request to turn location on and a camera move to the
                    // last stored position, read back from the same swapped keys. If nothing was
                    // stored, both default to "0" and the camera goes to 0,0 at zoom 17.
                    if (aMapLocation.getErrorCode() == 12) {
                        locationErrorCode = 1;
                        ToastUtils.showTaost(mActivity, "请开启定位功能");
                        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                new LatLng(Double.parseDouble(sharedPreferences.getString("halfDistrictName", "0")),
                                        Double.parseDouble(sharedPreferences.getString("halfDistrictCode", "0"))), 17, 0, 0)));
                    } else if (aMapLocation.getErrorCode() == 4){
                        locationErrorCode = 1;
                    }

                }
            }
        });
        // stop locating after a short while
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setMapOption asks for continuous fixes every 1000 ms, so this delayed task is
                // the only thing ending normal locating. Clearing the field also makes any later
                // listener call return early.
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
                mLocationClient = null;
            }
        }, 3000);
    }

    /**
     * Must run after mLocationClient is created in initMap, because it configures that client and
     * then starts it.
     */
    private void setMapOption() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(1000);
        // The listener reads the adCode, province, city, district and street, which come with
        // address data.
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.callcar_netcar_back);
        mBack.setOnClickListener(this);
        main_smartcall_layout = (LinearLayout) findViewById(R.id.main_smartcall_layout);
        main_smartcall_layout.setOnClickListener(this);
        mLocationTv = (TextView) findViewById(R.id.main_location);
        mLocationTv.setOnClickListener(this);

        detailInfo2 = (LinearLayout) findViewById(R.id.callcar_main_detailinfo2);
        call = (RelativeLayout) findViewById(R.id.callcar_main_call);
        somebody = (TextView) findViewById(R.id.callcar_main_somebody);

        // Both popup layouts are inflated without a parent, so their own root layout parameters do
        // not apply. popupWindow2 later sets its size explicitly.
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        pViewMoney = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview2, null);

        wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);
        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        wheel2_cancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
        wheel2_ok = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);

        // Each vehicle class has two views. The outer Car tile selects the class and its price.
        // The inner Lin area opens the price detail, which onClick only allows for the selected
        // class.
        haohuaCar = findViewById(R.id.haohua_car);
        haohuaLin = findViewById(R.id.haohua_lin);
        haohuaPrice = findViewById(R.id.haojua_price);
        shushiCar = findViewById(R.id.shushi_car);
        shushiLin = findViewById(R.id.shushi_lin);
        shushiPrice = findViewById(R.id.shushi_price);
        shangwuCar = findViewById(R.id.shangwu_car);
        shangwuLin = findViewById(R.id.shangwu_lin);
        shangwuPrice = findViewById(R.id.shangwu_price);
        money = (LinearLayout) findViewById(R.id.callcar_main_money);
        money2 = (TextView) findViewById(R.id.callcar_main_money2);
    }

    /**
     * Every view here routes to this activity's onClick, which dispatches on the view id.
     */
    private void initListener() {
        somebody.setOnClickListener(this);

        haohuaCar.setOnClickListener(this);
        shushiCar.setOnClickListener(this);
        shangwuCar.setOnClickListener(this);

        haohuaLin.setOnClickListener(this);
        shushiLin.setOnClickListener(this);
        shangwuLin.setOnClickListener(this);


        call.setOnClickListener(this);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        wheel2_cancel.setOnClickListener(this);
        wheel2_ok.setOnClickListener(this);
        money.setOnClickListener(this);
    }

    /**
     * Shows the unfinished-order dialog, and its confirm button opens the given intent. First it
     * sets the "IsOpenAdDialog" preference to "false", so that flag is off whenever this dialog
     * appears.
     */
    private void initDialog2(int layoutResID, String info,
                               final Intent intent) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("IsOpenAdDialog", "false");
        editor.commit();
        try {
            dialog = new AlertDialog.Builder(mActivity).create();
            // setContentView comes after show because an AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier.
            dialog.show();
            dialog.setContentView(layoutResID);
            Window window = dialog.getWindow();
            Display display = (mActivity).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            int h = display.getHeight() / 3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The width is three quarters of the display width, computed in integers. For a width
            // of 1080, 1080 / 4 is 270 and 270 * 3 is 810.
            lp.width = display.getWidth() / 4 * 3;
            window.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);

            TextView textInfo = (TextView) window
                    .findViewById(R.id.order_reconnection_dialog_info);
            TextView cancleBtn = (TextView) window
                    .findViewById(R.id.order_reconnection_dialog_cancle_btn);
            TextView sureBtn = (TextView) window
                    .findViewById(R.id.order_reconnection_dialog_btn);
            textInfo.setText(info);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", MODE_PRIVATE).edit();
                    // Every MONEY item and the initial sum end in 元, so indexOf finds the unit.
                    // For example, "7元" stores "7". This uses the wheel's current selection, which
                    // may differ from the tip last confirmed with OK.
                    editor.putString("feeMoney", sum.substring(0, sum.indexOf("元")));
                    editor.commit();
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            // Order placement stops while this dialog is up, so the call button is enabled again
            // here.
            call.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkLocationPermission() {
        boolean checkRx = PackageManager.PERMISSION_GRANTED == mActivity.getPackageManager().checkPermission
                (Manifest.permission.ACCESS_COARSE_LOCATION, "com.calridex.XYNetCarPassenger.netcar");
        if (!checkRx) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        handler.sendEmptyMessageDelayed(3, 500);
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(3, 500);
                }
                break;
        }
    }

    /**
     * Coordinates and the order kind are stored as strings in preferences and parsed here, with
     * "0" when a key is missing. A stored value that is not a number would make parseDouble or
     * parseInt throw during onCreate.
     */
    private void initData() {
        sp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        phoneNumber = sp.getString("phoneNumber", "");
        addressDetail = getIntent().getStringExtra("addressDetail");
        startAddress = getIntent().getStringExtra("startAddress");
        // These extras are null when the intent lacks them. startCityCode can still be filled
        // later by the location listener.
        startCityCode = getIntent().getStringExtra("startCityCode");
        startDistrictCode = getIntent().getStringExtra("startDistrictCode");
        terminiCityCode = getIntent().getStringExtra("terminiCityCode");
        terminiCityName = getIntent().getStringExtra("terminiCityName");
        terminiAddress = getIntent().getStringExtra("terminiAddress");
        startLat = Double.parseDouble(sp.getString("startLat", "0"));
        startLon = Double.parseDouble(sp.getString("startLon", "0"));
        endlat = Double.parseDouble(sp.getString("endlat", "0"));
        endlon = Double.parseDouble(sp.getString("endlon", "0"));
        orderPrescptType = Integer.parseInt(sp.getString("orderPrescptType", "0"));
        if (orderPrescptType == 1) {
            orderTime = sp.getString("orderTime", "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 400 matches the check in onActivityResult. Passing the current name and
            // phone lets the picker show the previous choice.
            case R.id.callcar_main_somebody:
                Intent intent = new Intent(mActivity, CallcarSomebodyActivity.class);
                intent.putExtra("otherName", otherName);
                intent.putExtra("otherPhone", otherPhone);
                startActivityForResult(intent, 400);
                break;

            case R.id.callcar_main_wheelview2_cancel:
                popupWindow2.dismiss();
                break;
            case R.id.callcar_main_wheelview2_ok:
                // "0元" hides the tip label. feeMoney gets the full "N元" text, whose unit
                // checkOrderInfo strips before sending.
                if ("0元".equals(sum)) {
                    money2.setVisibility(View.GONE);
                } else {
                    money2.setVisibility(View.VISIBLE);
                }
                money2.setText(" : " + sum);
                feeMoney = sum;
                popupWindow2.dismiss();
                break;

            case R.id.callcar_main_money:
                // The call view is used only to get a window token. Gravity.BOTTOM puts the
                // one-third-height wheel popup at the bottom of the screen.
                popupWindow2.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.callcar_main_call: {
                // The service check is a substring test on the stored text. With a stored value of
                // "110100,310100", a start code "310100" passes. The order is allowed if either
                // the start or the end city code appears.
                String busyCityCode = sp.getString("busyCityCode", "");
                if (!busyCityCode.contains(startCityCode) && !busyCityCode.contains(terminiCityCode)) {
                    // Matching start and end codes give the single-city message. Otherwise the
                    // message says both cities lack service.
                    if (startCityCode.equals(terminiCityCode)) {
                        Toast.makeText(mActivity, "您所在的城市没有开通网约车业务", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通网约车业务", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // preMoney stays 0 until a price response or a tile click sets it, so ordering
                // before prices load is refused here.
                if (preMoney==0) {
                    Toast.makeText(mActivity, "未获取到价格", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The flag is set before the login check. If the login popup shows instead, the
                // flag stays true for a later reconnectionTask retry.
                confirmOrderFlag = true;
                if (TextUtils.isEmpty(mActivity.getSharedPreferences("config", MODE_PRIVATE).getString("passId", ""))) {
                    LoginPopup mLoginPopup = new LoginPopup();
                    mLoginPopup.showLoginPopupWindow(v);
                } else {
                    // Disabling the button prevents a second submission while the order is in
                    // flight. It is enabled again by the response handlers, the dialogs, the
                    // "time_out" broadcast and onResume.
                    call.setEnabled(false);
                    checkOrderInfo();
                }
                break;
            }

            case R.id.callcar_netcar_back:
                // Back goes explicitly to CallcarMainActivity and finishes this screen. onKeyDown
                // does the same for the hardware back key.
                startActivity(new Intent(this, CallcarMainActivity.class));
                finish();
                break;
            case R.id.main_smartcall_layout:
                if (mSafeCenterPopup == null) {
                    mSafeCenterPopup = new SafeCenterPopup();
                }
                Util.backgroundAlpha(mActivity, 0.5f);
                mSafeCenterPopup.showSafeCenterWindow(v, mActivity);
                break;
            case R.id.main_location:
                // Before the first fix, lat2 and lon2 are 0, so this centers the map on 0,0.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
                break;
            case R.id.netcar_money_layout:
                orderType = "0";
                Util.backgroundAlpha(mActivity, 0.5f);
                if (mPreMoneyDetailPopup == null) {
                    mPreMoneyDetailPopup = new PreMoneyDetailPopup();
                }
                mPreMoneyDetailPopup.showDetailPopupWindow(v, mActivity);
                break;
                case R.id.haohua_car:
                    // A tile click returns early with a toast when that class has no price.
                    // Otherwise it sets carType and preMoney together and updates the tile
                    // backgrounds and price colors. Only the chosen class's inner area stays
                    // enabled, and a disabled view does not fire its click listener, so the detail
                    // opens only for the selected class.
                    if (haohua_pre_money == null){
                        ToastUtils.showTaost(this,"平台未设置豪华车价格");
                        return;
                    }
                    carType = "3";
                    haohuaLin.setEnabled(true);
                    shushiLin.setEnabled(false);
                    shangwuLin.setEnabled(false);
                    haohuaCar.setBackground(getResources().getDrawable(R.drawable.haohuaxing1));
                    shushiCar.setBackground(getResources().getDrawable(R.drawable.shushichexingbeijing));
                    shangwuCar.setBackground(getResources().getDrawable(R.drawable.shangwuxingzhezhao));
                    haohuaPrice.setTextColor(getResources().getColor(R.color.black));
                    shushiPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    shangwuPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    preMoney = haohua_pre_money;
                    break;
                case R.id.shushi_car:
                    if (shushi_pre_money == null){
                        ToastUtils.showTaost(this,"平台未设置舒适车价格");
                        return;
                    }
                    carType = "1";
                    haohuaLin.setEnabled(false);
                    shushiLin.setEnabled(true);
                    shangwuLin.setEnabled(false);
                    haohuaCar.setBackground(getResources().getDrawable(R.drawable.haohuaxing));
                    shushiCar.setBackground(getResources().getDrawable(R.drawable.shushichexingbeijing1));
                    shangwuCar.setBackground(getResources().getDrawable(R.drawable.shangwuxingzhezhao));
                    haohuaPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    shushiPrice.setTextColor(getResources().getColor(R.color.black));
                    shangwuPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    preMoney = shushi_pre_money;
                    break;
                case R.id.shangwu_car:
                    if (shangwu_pre_money == null){
                        ToastUtils.showTaost(this,"平台未设置商务车价格");
                        return;
                    }
                    carType = "2";
                    haohuaLin.setEnabled(false);
                    shushiLin.setEnabled(false);
                    shangwuLin.setEnabled(true);
                    haohuaCar.setBackground(getResources().getDrawable(R.drawable.haohuaxing));
                    shushiCar.setBackground(getResources().getDrawable(R.drawable.shushichexingbeijing));
                    shangwuCar.setBackground(getResources().getDrawable(R.drawable.shangwuxingzhezhao1));
                    haohuaPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    shushiPrice.setTextColor(getResources().getColor(R.color.dd_text_color));
                    shangwuPrice.setTextColor(getResources().getColor(R.color.black));
                    preMoney = shangwu_pre_money;
                    break;
                case R.id.haohua_lin:
                    // Sets carType, which the detail request sends, and shows the waiting layer
                    // that the response callbacks dismiss. Nothing happens when this class has no
                    // price.
                    if (haohua_pre_money != null){
                        carType = "3";
                        waitingLayer.show();
                        getNetCarFuturePriceDetail();
                    }
                    break;
                case R.id.shushi_lin:
                    if (shushi_pre_money != null){
                        carType = "1";
                        waitingLayer.show();
                        getNetCarFuturePriceDetail();
                    }

                    break;
                case R.id.shangwu_lin:
                    if (shangwu_pre_money != null){
                        carType = "2";
                        waitingLayer.show();
                        getNetCarFuturePriceDetail();
                    }

                    break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, going to the main screen and finishing, in place of the
        // default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, CallcarMainActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkOrderInfo() {
        waitingLayer.show();

        String nowTime = Util.nowStr();
        // A negative result from Util.comparePreTime rejects only scheduled orders
        // (orderPrescptType 1), with the shown message. For immediate orders orderTime is "" and
        // the result is ignored.
        int compareResult = Util.comparePreTime(orderTime, nowTime);
        if ((compareResult < 0) && (orderPrescptType == 1)) {
            if (waitingLayer != null) {
                waitingLayer.dismiss();
            }
            ToastUtils.showTaost(mActivity, "预约时间不能早于当前时间20分钟");
            call.setEnabled(true);
            // The flag stays set, so a later unfinished-order check can still retry the order.
            confirmOrderFlag = true;
            return;
        }

        // The fee is the one confirmed with the wheel's OK button, without its unit: "0元" gives
        // isAddFee "0" and feeMoney "0", and "7元" gives "1" and "7".
        String fee = feeMoney.replace("元", "");
        if (fee.equals("0")) {
            isAddFee = "0";
            feeMoney = "0";
        } else {
            isAddFee = "1";
            feeMoney = fee;
        }
        // By this point feeMoney holds only the digits of the confirmed tip, such as "7", or "0"
        // when there is none.
        orderInfoTask();
    }


    private void orderInfoTask() {
        String deviceId = GetUUID.getUDID(mActivity);
        String command = "order.placeCarOrder";
        // Reread just before sending, so a login finished on this screen is included.
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");

        HttpRequestParams entity = new HttpRequestParams();
        entity.put("passId", passId);
        entity.put("isOther", isOther);
        entity.put("otherName", otherName);
        entity.put("otherPhone", otherPhone);
        entity.put("provinceCode", provinceCode);
        entity.put("provinceName", provinceName);
        entity.put("cityCode", cityCode);
        entity.put("cityName", currentCity);
        entity.put("districtCode", districtCode);
        entity.put("districtName", districtName);
        entity.put("addressDetail", addressDetail);
        // orderLng and orderLat carry the device position from the location listener. The
        // orderStart fields carry the trip start read in initData, and the two may differ.
        entity.put("orderLng", lon2 + "");
        entity.put("orderLat", lat2 + "");
        entity.put("orderStartLng", startLon + "");
        entity.put("orderStartLat", startLat + "");
        entity.put("orderStartAddress", startAddress);
        entity.put("orderEndLng", endlon + "");
        entity.put("orderEndLat", endlat + "");
        entity.put("orderEndCityCode", terminiCityCode);
        entity.put("orderEndCityName", terminiCityName);
        entity.put("orderEndAddress", terminiAddress);
        entity.put("orderTime", orderTime);
        entity.put("carBusn", carBusn);
        entity.put("carNat", carNat);
        entity.put("carType", carType);
        entity.put("orderPrescptType", orderPrescptType + "");
        entity.put("orderType", orderType);
        entity.put("isAddFee", isAddFee);
        entity.put("feeMoney", feeMoney);
        entity.put("countPass", countPass);
        // The Double is concatenated as text, so a price of 25.5 is sent as "25.5".
        entity.put("preMoney", preMoney + "");
        entity.put("preStartTime", preStartTime);
        entity.put("preEndTime", preEndTime);
        entity.put("preMile", preMile);
        entity.put("preTime", preTime);
        entity.put("comment", comment);
        entity.put("carNum", carNum);
        entity.put("tokenId", tokenId);
        entity.put("deviceId", deviceId);
        entity.put("orderIp", sp.getString("ipAddress", ""));
        entity.put("orderPort", "");
        entity.put("orderMac", Util.getMacAddress());
        entity.put("orderImei", Util.getPhoneIMEI(mContext));
        entity.put("orderImsi", Util.getPhoneIMSI(mContext));
        entity.put("method", command);
        // addSecret is called after every field has been put, so it sees the full parameter set.
        entity.addSecret();
        HttpUtil.post("https://service.example", entity,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        CallcarFile file = new Gson().fromJson(data, CallcarFile.class);
                        // Code "0000" means the order was accepted. Its orderId goes to the
                        // waiting screen and to the order log sent by httpTool.
                        if ("0000".equals(file.getCode())) {
                            Intent intent = new Intent(mActivity, OrderWaitActivity.class);
                            // CLEAR_TASK has no effect without NEW_TASK, so the main screen stays
                            // below; this screen finishes, so back from there does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("type", "CallcarMainActivity");
                            intent.putExtra("orderPrescptType", orderPrescptType);
                            intent.putExtra("startString", startAddress);
                            intent.putExtra("terminiString", terminiAddress);
                            intent.putExtra("startLat", startLat);
                            intent.putExtra("startLon", startLon);
                            intent.putExtra("endLat", endlat);
                            intent.putExtra("endLon", endlon);
                            intent.putExtra("orderId", file.getResponse().getOrderId());
                            intent.putExtra("orderType", orderType);
                            intent.putExtra("carNat", carNat);
                            SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", MODE_PRIVATE).edit();
                            // The stored feeMoney is the digits-only tip computed in
                            // checkOrderInfo.
                            editor.putString("feeMoney", feeMoney);
                            editor.commit();
                            startActivity(intent);
                            httpTool(file.getResponse().getOrderId());
                            // This screen finishes after starting the waiting screen, so returning
                            // from there does not show the trip again.
                            finish();
                        } else {
                            try {
                                // An error response carries its first message in sub_errors. An
                                // unfinished order leads to reconnectionTask and an unpaid order
                                // to getNoPayOrderTask. Any other message is shown as a toast. If
                                // the JSON lacks these keys, the exception is only printed.
                                JSONObject object = new JSONObject(data);
                                JSONArray array = object.getJSONArray("sub_errors");
                                String message = array.getJSONObject(0)
                                        .getString("message");

                                if (message.contains("您有未完成的订单")) {
                                    reconnectionTask();
                                } else if (message.contains("您有未支付的订单")) {
                                    getNoPayOrderTask();
                                } else {
                                    ToastUtils.showTaost(mActivity, message);
                                }

                                // An expired login clears every "config" preference, including the
                                // stored trip and passId, and then opens the login screen.
                                if (message.contains("您的登录信息已过期，请重新登录")) {
                                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(mActivity, LoginMainActivity.class);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        // Every successful response, accepted or not, enables the call button
                        // again. onFailure only dismisses the waiting layer.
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
     * Listens for the "time_out" action registered in onCreate and only enables the call button
     * again.
     */
    class MyBoroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("time_out")) {
                call.setEnabled(true);
            }

        }
    }

    /**
     * Builds a driving query between the two points with no pass-by points or avoid areas. The
     * asynchronous result goes to onDriveRouteSearched through the listener set here.
     */
    private void initNavi(LatLonPoint startPoint, LatLonPoint endPoint) {
        RouteSearch mRouteSearch = new RouteSearch(mActivity);
        mRouteSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400) {
            if (resultCode == 2) {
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
    }

    /**
     * Does nothing when either coordinate is 0. Any existing start or end marker is removed before
     * the new one is added, so there is at most one of each.
     */
    private void setMapIcon(Double lat, Double lon, String startOrEnd) {
        if (lat == 0 || lon == 0) {
            return;
        }
        LatLng mlocation = new LatLng(lat, lon);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(mlocation);
        markerOption.draggable(true);
        markerOption.visible(true);
        markerOption.anchor(0.5f, 0.5f);
        if ("0".equals(startOrEnd)) {
            if (startMarker != null) {
                startMarker.remove();
            }
            // The marker icon is a bitmap rendered from the inflated layout, so the address text
            // is frozen into the image when the marker is made.
            startMarker = aMap.addMarker(new MarkerOptions().position(mlocation).icon(BitmapDescriptorFactory.fromView(getMyView(1, startAddress))));
        } else {
            if (endMarker != null) {
                endMarker.remove();
            }
            endMarker = aMap.addMarker(new MarkerOptions().position(mlocation).icon(BitmapDescriptorFactory.fromView(getMyView(2, terminiAddress))));
        }
    }

    /**
     * Inflates the marker layout with the start image when startORend is 1 and the end image for
     * any other value, then sets the address text.
     */
    protected View getMyView(int startORend, String address) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.mymarkers, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.marker_img);
        TextView textView = (TextView) view.findViewById(R.id.marker_tv_val);
        if (startORend == 1) {
            imageView.setImageResource(R.drawable.start_point);
        } else {
            imageView.setImageResource(R.drawable.end_point);
            textView.setCompoundDrawables(null, getDrawable(R.drawable.end_point), null, null);
        }
        textView.setText(address);
        return view;
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are removed so the location poll stops. Then the receiver is
        // unregistered, the location client is stopped and the map view is destroyed last.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        mActivity.unregisterReceiver(myReceiver);
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        // Once a city is known, the current city, street and last position are saved to
        // preferences. Every resume also enables the call button.
        super.onResume();
        SharedPreferences pref = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("currentCity", currentCity);
            editor.putString("street", street);
            TLog.e("street\t" + street);
            editor.putString("lat2", lat2 + "");
            editor.putString("lon2", lon2 + "");
            editor.commit();
        }
        call.setEnabled(true);
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 16));
    }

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
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    /**
     * Sets up the tip wheel and its popup. sum starts as "0元", the first wheel entry, and follows
     * each selection. The popup is focusable and one third of the display height; for example,
     * 1920 gives 640.
     */
    private void initPopup2() {
        sum = 0 + "元";
        wvaMoney.setItems(Arrays.asList(MONEY));
        wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex,
                                   String item) {
                sum = item;
            }
        });
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int h = wm.getDefaultDisplay().getHeight();
        popupWindow2 = new PopupWindow(pViewMoney, WindowManager.LayoutParams.MATCH_PARENT, h / 3, true);
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        // Any touch on the popup view itself dismisses the popup without changing feeMoney.
        // Returning false lets the touch continue to the child views.
        pViewMoney.setOnTouchListener(new View.OnTouchListener() {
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
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // rCode 1000 is the route search's success code. Only the first path is used, and any
        // other result leaves preMile and preTime at "0" with no price request.
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    float distance = drivePath.getDistance();
                    // The distance is rounded half-up to two decimals and turned back into a float
                    // string. For example, 12345.678f becomes "12345.68".
                    preMile = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
                    Log.i("routeInfo", "preMile="+preMile);
                    preTime = drivePath.getDuration() + "";
                    Log.e("地图返回的预估车费", " ,,  " + result.getTaxiCost());
                    waitingLayer.show();
                    getNetCarFuturePrice();
                }
            }
        }
    }

    /**
     * Requests the prices of all classes for the route distance and duration. It uses the stored
     * "choice_city_code" and the start district code. A class missing from the response shows
     * "未设置" and keeps its field unchanged.
     */
    private void getNetCarFuturePrice() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("carNat", carNat);
        params.put("preMile", preMile);
        params.put("duration", preTime);
        params.put("cityCode", sp.getString("choice_city_code", ""));
        params.put("distCode", startDistrictCode);
        params.put("method", "order.getAllFuturePrice");
        params.addSecret();
        HttpUtil.post("https://service.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                Gson gson = new Gson();
                CallCraPriceBean callCraPriceBeans = gson.fromJson(content, CallCraPriceBean.class);
                if (callCraPriceBeans != null && callCraPriceBeans.getCode().equals("0000")) {
                    if (callCraPriceBeans.getResponse().getLuxuryPrice() != null){
                        haohuaPrice.setText(callCraPriceBeans.getResponse().getLuxuryPrice() + "元");
                        haohua_pre_money = callCraPriceBeans.getResponse().getLuxuryPrice();
                    }else {
                        haohuaPrice.setText("未设置");
                    }
                    if (callCraPriceBeans.getResponse().getBusinessPrice() != null){
                        shangwuPrice.setText(callCraPriceBeans.getResponse().getBusinessPrice() + "元");
                        shangwu_pre_money = callCraPriceBeans.getResponse().getBusinessPrice();
                    }else {
                        shangwuPrice.setText("未设置");
                    }
                    if (callCraPriceBeans.getResponse().getComfortPrice() != null){
                        shushiPrice.setText(callCraPriceBeans.getResponse().getComfortPrice() + "元");
                        shushi_pre_money = callCraPriceBeans.getResponse().getComfortPrice();
                        // Only the comfort price becomes preMoney, matching the default carType
                        // "1". If comfort has no price, preMoney stays 0 and ordering is refused
                        // until another tile is chosen.
                        preMoney = shushi_pre_money;
                    }else {
                        shushiPrice.setText("未设置");
                    }
                } else {
                    ToastUtils.showTaost(mContext, "获取金额失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Requests the fare breakdown for the current carType, sending the same distance, duration and
     * area as the price request plus the user's passId and tokenId.
     */
    private void getNetCarFuturePriceDetail() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("tokenId", tokenId);
        params.put("carNat", carNat);
        params.put("carType", carType);
        params.put("preMile", preMile);
        params.put("duration", preTime);
        params.put("passId", passId);
        params.put("cityCode", sp.getString("choice_city_code", ""));
        params.put("distCode", startDistrictCode);
        params.put("method", "order.getFuturePrice");
        params.addSecret();
        HttpUtil.post("https://service.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                Gson gson = new Gson();
                NetCarFuturePriceDetailBean callCraPriceBean = gson.fromJson(content, NetCarFuturePriceDetailBean.class);
                if (callCraPriceBean != null && callCraPriceBean.getCode().equals("0000")) {
                    if (callCraPriceBean != null) {
                        showPriceDetailDialog(callCraPriceBean);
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
                Toast.makeText(mActivity, "网络请求超时 " + error, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }


    /**
     * Shows the fare breakdown in a dialog that can only be closed with its close button, since
     * setCancelable(false) blocks back and outside touches.
     */
    private void showPriceDetailDialog(NetCarFuturePriceDetailBean callCraPriceBean) {
        final BaseDialog dialog = new BaseDialog(this, R.style.BaseDialog,R.layout.view_premoney_detail_popup);

        TextView starting_fare_tv = dialog.findViewById(R.id.starting_fare_tv);
        TextView mileage_tv = dialog.findViewById(R.id.mileage_tv);
        TextView far_tv = dialog.findViewById(R.id.far_tv);
        TextView discount_rate_tv = dialog.findViewById(R.id.discount_rate_tv);
        TextView discount_tv = dialog.findViewById(R.id.discount_tv);
        TextView long_tv = dialog.findViewById(R.id.long_tv);
        TextView count_money_tv = dialog.findViewById(R.id.count_money);
        TextView look_price_rule_btn = dialog.findViewById(R.id.look_price_rule_btn);
        TextView close_btn = dialog.findViewById(R.id.close_ll);


        // Two fixed decimals: 3.5 shows as "3.50" and 12 as "12.00".
        DecimalFormat df = new DecimalFormat("#0.00");

        starting_fare_tv.setText(df.format(callCraPriceBean.getResponse().getStartPrice()) + "元");

        mileage_tv.setText(df.format(callCraPriceBean.getResponse().getMileagePrice()) + "元");
        far_tv.setText(df.format(callCraPriceBean.getResponse().getFarAwayMoney()) + "元");
        discount_rate_tv.setText(df.format(callCraPriceBean.getResponse().getDiscountRate()) + "%");
        // The discount line shows aMoney plus discountMoney. For example, 20.0 and 5.0 give
        // "25.00元", while the total line below shows aMoney alone.
        discount_tv.setText(df.format(callCraPriceBean.getResponse().getaMoney().doubleValue() + callCraPriceBean.getResponse().getDiscountMoney().doubleValue()) + "元");
        long_tv.setText(df.format(callCraPriceBean.getResponse().getTimeDurationPrice()) + "元");
        count_money_tv.setText(df.format(callCraPriceBean.getResponse().getaMoney()) + "元");

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        look_price_rule_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AgreementDetailActivity.class);
                intent.putExtra("title", "计价规则详情");
                // The rule page gets the current carType, the located cityCode and the start
                // district code. The rule page's cityCode is the located one, while the price
                // request uses the stored "choice_city_code".
                intent.putExtra("webUrl", "https://service.example/priceRuleDetail.jsp?drviceType=0" + "&&carType=" + carType + "&&cityCode=" + cityCode + "&&distCode=" + startDistrictCode);
                mActivity.startActivity(intent);
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }


    @Override
    public void loginSeccess() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {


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

    @Override
    public void onMapLoaded() {
        init();
    }

    private void init() {
        handler.sendEmptyMessageDelayed(1, 15000);
        // The same field values go into the signed map and into the JSON text. Concatenating the
        // double 1.0 writes "1.0", matching the signed "version". The message is sent through
        // PushManager only when a phone number is stored.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2");
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", "1.0");
        String sign = ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER");
        String orderSuccess = " {\"loginMobile\":\"" + phoneNumber
                + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + sign
                + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\""
                + 1.0 + "\"}";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            manager.sendMsg(256, 0, orderSuccess);
        }

    }

    /**
     * Fetches the user's pending order. Depending on its status it shows a dialog that can resume
     * that order, checks for unpaid orders, or retries the order the user just requested.
     */
    private void reconnectionTask() {
        String command = "passengers.remindPassOrder";

        HttpRequestParams entity = new HttpRequestParams();
        entity.put("method", command);
        entity.put("passId", passId);
        entity.put("tokenId", tokenId);
        entity.addSecret();

        HttpUtil.post("https://service.example", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("TAGdata", data);
                try {
                    if (data != null) {
                        JSONTokener(data);
                        // The response's first entry carries orderInfo, whose fields drive every
                        // later branch. An empty or missing response array leaves jsonObject null.
                        JSONObject jsonObjects = new JSONObject(data);
                        JSONArray jsonArray = null;
                        JSONObject jsonObject = null;
                        if (!jsonObjects.isNull("response")) {
                            jsonArray = jsonObjects.getJSONArray("response");
                            jsonObject = jsonArray.length() > 0 ? jsonArray.getJSONObject(0)
                                    .getJSONObject("orderInfo") : null;
                        }
                        String statusCode = jsonObjects.getString("code");
                        if (statusCode.equals("0000")) {
                            if (jsonArray != null && jsonArray.length() != 0) {
                                Intent intent = null;

                                // Status 0 goes to the matching screen only when orderType is 1,
                                // carBusn is nonzero and a seat number is present. Otherwise it
                                // goes to the waiting screen.
                                if (jsonObject.getInt("orderStatus") == 0) {
                                    if (jsonObject.getInt("orderType") == 1 && jsonObject.getInt("carBusn") != 0 && (!jsonObject.isNull("seatNumber"))) {
                                        intent = new Intent(mActivity, OrderMatchingActivity.class);
                                        intent.putExtra("seatNumber", jsonObject.getString("seatNumber"));
                                        intent.putExtra("singlePrice", jsonObject.getString("price"));
                                    } else {
                                        intent = new Intent(mActivity, OrderWaitActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                } else {
                                    // For any other status, each array entry becomes a driver
                                    // Response, passed to the waiting screen as a serializable
                                    // list.
                                    List<Response> resDvdList = new ArrayList<Response>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                                        Response details = new Response();
                                        details.setName(jsonArrayObject.getString("name"));
                                        details.setLoginMobile(jsonArrayObject.getString("loginMobile"));
                                        details.setPlateNum(jsonArrayObject.getString("plateNum"));
                                        if (!jsonArrayObject.isNull("imgAvator")) {
                                            details.setImgAvator(jsonArrayObject.getString("imgAvator"));
                                        } else {
                                            details.setImgAvator("");
                                        }
                                        details.setDriverId(jsonArrayObject.getString("driverId"));
                                        // These optional keys are detected by searching the
                                        // entry's JSON text. A value elsewhere in the entry that
                                        // contains the key name would also pass this test.
                                        if (jsonArrayObject.toString().contains("casherNum")) {
                                            details.setCasherNum(jsonArrayObject.getString("casherNum"));
                                        }
                                        if (jsonArrayObject.toString().contains("carColor")) {
                                            details.setPlateColor(jsonArrayObject.getString("carColor"));
                                        }
                                        details.setBrand(jsonArrayObject.getString("brand"));
                                        if (jsonArrayObject.toString().contains("carModel")) {
                                            details.setCarModel(jsonArrayObject.getString("carModel"));
                                        }
                                        details.setAvgEvalStar(jsonArrayObject.getDouble("level"));
                                        details.setTripStatus(jsonArrayObject.getString("tripStatus"));
                                        resDvdList.add(details);
                                    }
                                    intent = new Intent(mActivity, OrderWaitActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("checkCode", "checkCode");
                                    intent.putExtra("resDvdInfo", (Serializable) resDvdList);
                                }
                                intent.putExtra("carType", jsonObject.getInt("carType") + "");
                                intent.putExtra("orderId", jsonObject.getString("orderId"));
                                intent.putExtra("orderPrescptType", jsonObject.getInt("orderPrescptType"));
                                intent.putExtra("orderType", jsonObject.getInt("orderType") + "");
                                intent.putExtra("orderStatus", jsonObject.getInt("orderStatus"));
                                intent.putExtra("startString", jsonObject.getString("orderStartAddress"));
                                intent.putExtra("startLat", jsonObject.getDouble("orderStartLat"));
                                intent.putExtra("startLon", jsonObject.getDouble("orderStartLng"));
                                intent.putExtra("terminiString", jsonObject.getString("orderEndAddress"));
                                intent.putExtra("endLat", jsonObject.getDouble("orderEndLat"));
                                intent.putExtra("endLon", jsonObject.getDouble("orderEndLng"));
                                intent.putExtra("orderTime", jsonObject.getString("orderTime") + "");
                                intent.putExtra("carNat", jsonObject.getInt("carNat") + "");
                                // carBusn 0, 1 and 2 map to the main, intercity and airport call
                                // screens as the "type" extra. Other values leave "type" unset.
                                if (jsonObject.getInt("carBusn") == 0) {
                                    intent.putExtra("type", "CallcarMainActivity");
                                } else if (jsonObject.getInt("carBusn") == 1) {
                                    intent.putExtra("type", "CallcarIntercityActivity");
                                } else if (jsonObject.getInt("carBusn") == 2) {
                                    intent.putExtra("type", "CallcarAirportActivity");
                                }

                                String stateDetail = "";
                                // Immediate orders (orderPrescptType 0) list only the start and
                                // end. Scheduled orders also show the order time.
                                if (jsonObject.getInt("orderPrescptType") == 0) {
                                    stateDetail = "您有未完成订单：起点："
                                            + jsonObject.getString("orderStartAddress")
                                            + ",终点："
                                            + jsonObject.getString("orderEndAddress");
                                } else {
                                    stateDetail = "您有未完成订单：时间："
                                            + jsonObject.getString("orderTime")
                                            + ",起点："
                                            + jsonObject.getString("orderStartAddress")
                                            + ",终点："
                                            + jsonObject.getString("orderEndAddress");
                                }
                                if (!TextUtils.isEmpty(stateDetail) && !isOtherLogin) {
                                    // getString turns the numeric status into text. A dialog
                                    // appears for status "1" on an immediate order, or for status
                                    // "0". Any other status retries the requested order once if
                                    // the call flag is set.
                                    if ("1".equals(jsonObject.getString("orderStatus")) && jsonObject.getInt("orderPrescptType") == 0) {
                                        initDialog2(R.layout.order_reconnection_dialog, stateDetail, intent);
                                    } else if ("0".equals(jsonObject.getString("orderStatus"))) {
                                        initDialog2(R.layout.order_reconnection_dialog, stateDetail, intent);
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
                                // With no pending order, the unpaid-order check runs, and a
                                // just-requested order is retried once.
                                getNoPayOrderTask();
                                if (confirmOrderFlag) {
                                    confirmOrderFlag = false;
                                    checkOrderInfo();
                                }
                            }
                        } else {
                            // A non-success code shows the service error only to a logged-in user,
                            // and always enables the call button again.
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

            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Asks whether the user has an unpaid order. State "1" opens the unpaid-order dialog, unless
     * another dialog is already showing or isOtherLogin is set.
     */
    private void getNoPayOrderTask() {
        String command = "passengers.passNoPayOrder";

        HttpRequestParams entity = new HttpRequestParams();
        entity.put("method", command);
        entity.put("passId", passId);
        entity.put("tokenId", tokenId);
        entity.addSecret();

        HttpUtil.post("https://service.example", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Log.e("检车是否有未支付订单", "=  " + data);
                GsonFrame<NoPayDetailFile> gsonFrame = new GsonFrame<NoPayDetailFile>();
                NoPayDetailFile file = gsonFrame.parseDataWithGson(data,
                        NoPayDetailFile.class);
                if ("0000".equals(file.getCode())) {
                    String state = file.getResponse().getState();
                    if ("1".equals(state) && (dialog == null || !dialog.isShowing()) && !isOtherLogin) {
                        SharedPreferences.Editor editor2 = sp.edit();
                        editor2.putString("IsOpenAdDialog", "false");
                        editor2.commit();
                        initDialog(R.layout.order_nopay_dialog);
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject(data);
                        JSONArray array = object.getJSONArray("sub_errors");
                        String message = array.getJSONObject(0).getString("message");
                        ToastUtils.showTaost(mActivity, message);
                        call.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every successful response, including an error code, enables the call button
                // again.
                call.setEnabled(true);
            }

            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Shows the unpaid-order dialog at three quarters of the display width. The confirm button
     * opens the journey list, and the dialog can still be cancelled by an outside touch.
     */
    private void initDialog(int id) {
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        dialog.setContentView(id);
        Window window = dialog.getWindow();
        Display display = (mActivity).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);

        TextView cancleBtn = (TextView) window
                .findViewById(R.id.order_nopay_dialog_cancle_btn);
        TextView sureBtn = (TextView) window
                .findViewById(R.id.order_nopay_dialog_btn);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyJourneyActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends an order log entry after a successful order. The entry holds the app version, orderId,
     * stored nickname, system version, device model and brand. Its preferences are loaded here if
     * sp is still null.
     */
    public void httpTool(final String orderId) {
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", MODE_PRIVATE);
        }
        String version = Util.getVersion(mActivity);
        String nickname = sp.getString("name", "");
        String excContent = version + "  ;orderId=" + orderId + " ;昵称: " + nickname + "  ;手机系统版本号:"
                + Util.getSystemVersion() + "  ;手机型号:"
                + Util.getSystemModel() + "  ;手机厂商:"
                + Util.getDeviceBrand();
        HttpRequestParams param = new HttpRequestParams();
        param.put("method", "exception.appExceptionLog");
        param.put("loginMobile", sp.getString("phoneNumber", ""));
        param.put("excTitle", "安卓乘客端下单日志记录");
        param.put("excContent", excContent);
        param.addSecret();
        HttpUtil.post("https://service.example", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }
        });
    }

    // strips a leading byte order mark
    public String JSONTokener(String in) {
        // Removes only one leading U+FEFF character. A null input is returned as null.
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

}
