/*
 * Runs the driver-service booking screen on an AMap map. A repeating location client fills the
 * city, district and coordinate fields. Panning the map reverse-geocodes the centre into the start
 * address, and a chosen destination starts a driving route search whose distance is sent to
 * dsnorder.getFuturePrice for an estimate. Pressing call first asks passengers.remindPassOrder
 * about unfinished orders, which may divert to a reconnect dialog; otherwise checkOrderInfo builds
 * the order fields and orderInfoTask posts dsnorder.placeCarOrder. A Handler refreshes nearby car
 * markers every 15 seconds, and the call button is disabled while an order request is running.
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
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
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
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, geocode, location-source, camera, route-search and login
 * callback, so most state lives in fields shared by these callbacks. The start point is in
 * startLat and lon, the latest fix in lat2 and lon2, and the destination in endlat and endlon.
 * Order options are kept as strings and sent as they are to the gateway.
 */
public class CallcarDsnDriverFragment extends Fragment implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AdapterView.OnItemClickListener, SMSReceiver.ISMSListener, RouteSearch.OnRouteSearchListener,
        AMap.OnMapLoadedListener, Animation.AnimationListener, LoginPopup.LoginBack,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private LinearLayout money, cityList;
    private TextView money2;
    private RelativeLayout call, choiceTime;
    private LinearLayout detailInfo;
    private TextView time, somebody, leaveword;
    private TextView start, termini;
    private ImageView expand;
    private CheckBox termsCheckBox;
    private LinearLayout dsn_money_layout;
    private TextView dsnMoneyTv;

    private TextView wheel_cancel, wheel_ok, wheel2_cancel, wheel2_ok;
    private WheelView wva, wva1, wva2, wvaMoney;
    private PopupWindow popupWindow, popupWindow2;
    private View pView, pViewMoney;
    private AlertDialog dialog;
    private MapView mMapView;
    private AMap aMap;
    private Activity mActivity;
    private Context mContext;

    /**
     * Pause between marker steps in moveLooper, in milliseconds.
     */
    private static final int TIME_INTERVAL = 100;
    /**
     * Length of one marker step; getXMoveDistance splits it into a latitude change, so slope 1
     * moves the latitude by about 0.0000071 per step.
     */
    private static final double DISTANCE = 0.00001;

    /**
     * Wheel choices kept as their shown labels, e.g. 今天, 09点 and 30分; checkOrderInfo cuts at the 点
     * and 分 markers, so hour and minutes must keep that form.
     */
    private String day = "今天", hour, minutes;

    public static final String[] DAY = new String[]{"今天", "明天", "后天"};

    public static final String[] HOUR = new String[]{"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点",
            "12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};

    /**
     * Six ten-minute slots; the minute trimming in initPopup counts on exactly six entries, one
     * per ten minutes.
     */
    public static final String[] MINUTES = new String[]{"00分", "10分", "20分", "30分", "40分", "50分"};

    /**
     * Labels for the extra-fee wheel; sum holds the label last scrolled to, and the digits before
     * 元 become the fee that is sent.
     */
    private static final String[] MONEY = new String[]{"0元", "1元", "2元", "3元", "4元", "5元", "6元", "7元", "8元", "9元",
            "10元"};

    private String sum;

    private int hourOfDay, minuteOfHour;

    private View rootView;

    private SharedPreferences sp;

    public static final int ISCITY = 0;

    private String startString, terminiString;

    private LatLng currentlatLng;
    public Marker marker;
    private Marker locationMarker;
    /**
     * lat2 and lon2 hold the latest successful fix and stay 0 until the first one, which handler
     * message 2 polls for.
     */
    private double lat2, lon2;
    private String currentCity, currentCityCode, provinceName, districtName, districtCode, provinceCode, cityCode,
            addressDetail, street;
    /**
     * startLat and lon are the order's start point (lon is its longitude); 0 means unset, so the
     * next location fix fills them. endlat and endlon are the destination returned by the address
     * picker.
     */
    private double startLat = 0, lon = 0, endlat, endlon;
    /**
     * City codes end in 00 and are built from the first four digits of a district code; the call
     * button looks them up in the saved openCityCode string.
     */
    private String startCityCode = "", terminiCityCode, terminiCityName;
    /**
     * isOther becomes 1 when another rider's name or phone is given; carBusn 3 is also the value
     * orderInfoTask sends in every order.
     */
    private String isOther = "0", otherName = "", otherPhone = "", carBusn = "3", carNat = "3", carType = "1";
    private int orderPrescptType = 0;
    /**
     * feeMoney holds the 元 label after the wheel's OK and digits after checkOrderInfo. preMoney
     * comes from getFuturePrice, preMile and preTime from the route search, and all are posted
     * with the order.
     */
    private String orderTime = "", orderType = "0", isAddFee = "0", feeMoney = "0", comment = "", countPass = "1",
            carNum = "1", preMoney = "0", preStartTime = "", preEndTime = "", preMile = "0", preTime = "0";
    private String startAddress, terminiAddress, tokenId, passId;
    /**
     * Becomes 1 once a destination has been picked; onResume then reopens the detail panel.
     */
    private int check = 0;
    private HashMap<String, String> map;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private MarkerOptions markerOptions;
    private GeocodeSearch geocoderSearch;
    private WaitingLayer waitingLayer;
    private int isNow = 0;// 1为预约 0为现在
    private PushManager pushManager;
    private String phoneNumber = "";
    private List<Map<String, Object>> data;
    /**
     * Car markers and their transparent track lines from the last getCarPoint answer, removed from
     * the map and cleared before each redraw.
     */
    public List<Marker> markerList = new ArrayList<Marker>();
    private List<Polyline> polylineList = new ArrayList<Polyline>();
    /**
     * Camera centre and zoom from the last finished camera move; onCameraChange uses them to hold
     * the centre still while the zoom changes.
     */
    private LatLng beforeLatLng;
    private float beforeZoom;
    private PushManager manager;
    private List<List<LatLng>> latLngList;
    private List<LatLng> xyList;
    /**
     * Set by the call button so reconnectionTask continues into checkOrderInfo once no unfinished
     * order stops it; it is cleared before that call, so one press leads to at most one
     * checkOrderInfo.
     */
    private boolean confirmOrderFlag = false;
    private boolean isOtherLogin = false;
    /**
     * Set when a picked address moved the camera, so the next onCameraChangeFinish does not
     * reverse-geocode over the picked name; it is cleared after that one camera event.
     */
    private boolean onActivityResultFlag = false;
    /**
     * Message 1 reloads nearby cars around the start point and schedules itself again every 15000
     * ms until onDestroy empties the queue. Message 2 retries every 500 ms until a fix has set
     * lat2, then centres the map at zoom 17. Message 3 shows a toast asking the user to turn on
     * location.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getCarPoint(startLat + "", lon + "");
                handler.sendEmptyMessageDelayed(1, 15000);
            } else if (msg.what == 2) {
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

    /**
     * is_first marks the first finished camera move, which records zoom and centre; isFirst stays
     * 0 until the first fix has centred the map.
     */
    private boolean is_first = true;
    private int isFirst = 0;

    /**
     * rootView is reused when the view is rebuilt, and it is detached from any old parent first,
     * because adding a view that already has a parent throws. Order matters here: MapView.onCreate
     * must run before initMap asks for the map, and initView must find the widgets before
     * initListener, initPopup and initPopup2 use them. startLat and lon are reset to 0 so the next
     * fix becomes the start point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.callcar_fragment_dsndriver, container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        mActivity = getActivity();
        mContext = getActivity();

        AppApplication.getApp().addActivity(mActivity);

        startLat = 0;
        lon = 0;

        mMapView = (MapView) rootView.findViewById(R.id.callcar_main_map);
        mMapView.onCreate(savedInstanceState);

        // 获取SharedPreferences对象
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        initView(rootView);

        //广播接收
        IntentFilter filter = new IntentFilter();
        // A time_out broadcast re-enables the call button through MyBoroadCastReceiver; onDestroy
        // unregisters the receiver.
        filter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }

        //注册广播
        mActivity.registerReceiver(myReceiver, filter);
        initListener();

        initPopup();

        initPopup2();

        initMap();

        // Fills passId, tokenId and phoneNumber from config; the order requests and init's socket
        // message read them.
        GetPassInfoTask();

        checkLocationPermission();

        manager = PushManager.getInstance();

        if (passId == null || passId.equals("")) {
        }

        return rootView;
    }
    
    /**
     * Removes a leading byte-order mark (U+FEFF), which org.json would reject because a JSON
     * object text must begin with a brace. Null input, or text without the mark, is returned
     * unchanged.
     */
    public String JSONTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    private MyBoroadCastReceiver myReceiver;

    /**
     * Shows the unfinished-order dialog with info. Its single button saves the digits of the
     * chosen fee to config (sum 5元 gives 5, the default 0元 gives 0), opens the order screen held
     * in intent and finishes the host activity. Touching outside does not close it, so the button
     * is the way on; call is re-enabled once the dialog is up.
     */
    private void initDialog2(int layoutId, String info, final Intent intent) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            dialog = builder.create();
            dialog.show();
            dialog.setContentView(layoutId);
            Window window = dialog.getWindow();
            Display display = mActivity.getWindowManager().getDefaultDisplay();

            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            // The height ends as WRAP_CONTENT because that assignment comes last; the width is
            // three quarters of the screen, e.g. 1080 / 4 * 3 = 810 px.
            lp.height = display.getHeight() / 3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = display.getWidth() / 4 * 3;
            window.setAttributes(lp);

            dialog.setCanceledOnTouchOutside(false);

            TextView order_reconnection_dialog_info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            order_reconnection_dialog_info.setText(info);

            TextView order_reconnection_dialog_btn = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            order_reconnection_dialog_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("feeMoney", sum.substring(0, sum.indexOf("元")));
                    editor.commit();

                    startActivity(intent);
                    mActivity.finish();

                    dialog.dismiss();
                }
            });
            call.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests coarse location with request code 3 when the package manager does not report it as
     * granted (0 means granted); the answer comes back in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        int permissionCheck = mActivity.getPackageManager()
                .checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.calridex.XYNetCarPassenger.netcar");
        boolean hasPermission = (permissionCheck == 0);
        if (!hasPermission) {
            // 动态获取权限
            requestPermissions(new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 3);
        }
    }

    /*
        激活定位时，将地图移动至当前定位处
        listener 定位监听回调
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // Before the first fix lat2 and lon2 are still 0, so the camera goes to 0,0 until the
        // location callback or handler message 2 moves it.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
    }

    /**
     * Request code 3 matches checkLocationPermission. A grant (result 0) schedules message 2,
     * which waits for a fix and then centres the map. A denial, or an empty result array as given
     * when the request is interrupted, schedules the message 3 toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    handler.sendEmptyMessageDelayed(2, 500);
                } else {
                    handler.sendEmptyMessageDelayed(3, 500);
                }
            } else {
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
    };
    
    /**
     * Copies the stored login into the fields only when a passId is stored, so after a logout the
     * fields keep their earlier values. The token is read under the key tocken.
     */
    private void GetPassInfoTask() {

        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);

        if (!TextUtils.isEmpty(sp.getString("passId", ""))){
            passId = sp.getString("passId", "");
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");
        }

    }

    /**
     * Asks passengers.passNoPayOrder whether the passenger still owes a payment. State 1 opens the
     * unpaid-order dialog unless a dialog is already showing or isOtherLogin is set. A code other
     * than 0000 shows the first sub_errors message. Every success path ends by re-enabling call,
     * while a failed request only dismisses the waiting layer.
     */
    private void getNoPayOrderTask() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.passNoPayOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://gateway.example", params, new AsyncHttpResponseHandler() {
            // 请求后台检验当前乘客是否还有未支付的订单
            @Override
            public void onSuccess(String response) {
                // 获取数据成功会调用这里
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }  
                Log.e("检车是否有未支付订单", "=  " + response);
                NoPayDetailFile npdf = new GsonFrame<NoPayDetailFile>().parseDataWithGson(response, NoPayDetailFile.class);

                if ("0000".equals(npdf.getCode())) {
                    if ("1".equals(npdf.getResponse().getState())) {
                        
                        if (dialog == null || !dialog.isShowing())
                            if (!isOtherLogin) {
                                initDialog(R.layout.order_nopay_dialog);
                            }
                    }
                } else {

                    // 获取数据出错，调用这里
                    try {
                        // Error bodies carry a sub_errors array, and only its first message is
                        // shown.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray sub_errors = jsonObject.getJSONArray("sub_errors");
                        JSONObject jsonObject2 = sub_errors.getJSONObject(0);
                        String message = jsonObject2.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                        call.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                call.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                // 只要请求失败就会调用这里
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                super.onFailure(e);
            }
        });
    }

    /**
     * First step of placing an order: passengers.remindPassOrder lists the passenger's unfinished
     * orders. If one exists, an intent for the fitting order screen is built from the first
     * entry's orderInfo and may be offered in a dialog. If none exists, the unpaid check runs and,
     * when confirmOrderFlag is set, checkOrderInfo continues the booking. Every failure path
     * re-enables call.
     */
    private void reconnectionTask() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.remindPassOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();

        HttpUtil.post("https://gateway.example", params, new AsyncHttpResponseHandler() {

            // 请求后台，查看当前乘客是否有未完成的订单
            @SuppressWarnings("deprecation")

            @Override
            public void onSuccess(String response) {
                String data = response;
                Log.e("TAGdata", response);
                try {
                    if (data == null) {
                        call.setEnabled(true);
                        ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");

                        return;
                    }

                    // The body may begin with a byte-order mark, which JSONTokener removes before
                    // parsing.
                    data = JSONTokener(data);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = null;
                    JSONObject jsonObject2 = null;
                    // A missing or null response and an empty array both count as no unfinished
                    // order; jsonObject2 is read only from the first element.
                    if (!jsonObject.isNull("response")) {
                        array = jsonObject.getJSONArray("response");
                        if (array.length() != 0) {
                            jsonObject2 = array.getJSONObject(0).getJSONObject("orderInfo");
                        }
                    }
                    String code = jsonObject.getString("code");

                    if (code.equals("0000")) {
                        if (array != null && array.length() != 0) {

                            Intent intent;
                            // A waiting order (status 0) of orderType 1 whose carBusn is not 0
                            // goes to OrderMatchingActivity with its seat count and price when it
                            // has a seatNumber, and to OrderWaitActivity otherwise. Any other
                            // status-0 order goes to OrderWaitActivity. An order in any other
                            // status goes there too, with checkCode and the driver list.
                            if (jsonObject2.getInt("orderStatus") == 0 && jsonObject2.getInt("orderType") == 1 && jsonObject2.getInt("carBusn") != 0) {
                                if (!jsonObject2.isNull("seatNumber")) {
                                    intent = new Intent(mActivity, OrderMatchingActivity.class);
                                    intent.putExtra("seatNumber", jsonObject2.getString("seatNumber"));
                                    intent.putExtra("singlePrice", jsonObject2.getString("price"));
                                } else {
                                    intent = new Intent(mActivity, OrderWaitActivity.class);
                                }
                            } else if (jsonObject2.getInt("orderStatus") == 0) {
                                intent = new Intent(mActivity, OrderWaitActivity.class);
                            } else {
                                // Each array entry holds driver fields. imgAvator, casherNum,
                                // carColor and carModel are read only when present, the avatar
                                // defaulting to empty. name, loginMobile, plateNum, driverId,
                                // brand, level and tripStatus must exist, or the JSONException
                                // branch reports a service error.
                                List<Response> list = new ArrayList<Response>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject3 = array.getJSONObject(i);
                                    Response resp = new Response();
                                    // 司机姓名
                                    resp.setName(jsonObject3.getString("name"));
                                    // 司机手机号码
                                    resp.setLoginMobile(jsonObject3.getString("loginMobile"));
                                    // 车牌号
                                    resp.setPlateNum(jsonObject3.getString("plateNum"));
                                    // 司机照片
                                    if (!jsonObject3.isNull("imgAvator")) {
                                        resp.setImgAvator(jsonObject3
                                                .getString("imgAvator"));
                                    } else {
                                        resp.setImgAvator("");
                                    }
                                    // 司机id
                                    resp.setDriverId(jsonObject3
                                            .getString("driverId"));

                                    // contains looks at the whole serialized entry, so the key
                                    // text appearing anywhere in it, even inside a value, counts
                                    // as present.
                                    if (jsonObject3.toString().contains("casherNum")) {
                                        resp.setCasherNum(jsonObject3.getString("casherNum"));
                                    }

                                    if (jsonObject3.toString().contains("carColor")) {
                                        resp.setPlateColor(jsonObject3.getString("carColor"));
                                    }
                                    // 车辆品牌
                                    resp.setBrand(jsonObject3.getString("brand"));
                                    if (jsonObject3.toString().contains("carModel")) {
                                        resp.setCarModel(jsonObject3.getString("carModel"));
                                    }
                                    // 评价星级
                                    resp.setAvgEvalStar(jsonObject3.getDouble("level"));
                                    // 司机行程状态
                                    resp.setTripStatus(jsonObject3
                                            .getString("tripStatus"));

                                    list.add(resp);
                                }

                                intent = new Intent(mActivity, OrderWaitActivity.class);
                                intent.putExtra("checkCode", "checkCode");

                                // The list travels as a Serializable extra, so each Response must
                                // be serializable for the intent to be delivered.
                                intent.putExtra("resDvdInfo", (Serializable) list);

                            }
                            intent.putExtra("carType", jsonObject2.getInt("carType") + "");
                            intent.putExtra("orderId", jsonObject2.getString("orderId"));
                            intent.putExtra("orderPrescptType", jsonObject2.getInt("orderPrescptType"));
                            intent.putExtra("orderType", jsonObject2.getInt("orderType") + "");
                            intent.putExtra("orderStatus", jsonObject2.getInt("orderStatus"));// 订单状态
                            intent.putExtra("startString", jsonObject2.getString("orderStartAddress"));
                            intent.putExtra("startLat", jsonObject2.getDouble("orderStartLat"));
                            intent.putExtra("startLon", jsonObject2.getDouble("orderStartLng"));
                            intent.putExtra("terminiString", jsonObject2.getString("orderEndAddress"));
                            intent.putExtra("endLat", jsonObject2.getDouble("orderEndLat"));
                            intent.putExtra("endLon", jsonObject2.getDouble("orderEndLng"));
                            intent.putExtra("orderTime", jsonObject2.getString("orderTime") + "");
                            intent.putExtra("carNat", jsonObject2.getInt("carNat") + "");

                            // carBusn 0, 1 and 2 name the booking screen the order came from;
                            // other values, such as this screen's 3, add no type extra.
                            if (jsonObject2.getInt("carBusn") == 0) {
                                intent.putExtra("type", "CallcarMainActivity");
                            } else if (jsonObject2.getInt("carBusn") == 1) {
                                intent.putExtra("type", "CallcarIntercityActivity");
                            } else if (jsonObject2.getInt("carBusn") == 2) {
                                intent.putExtra("type", "CallcarAirportActivity");
                            }

                            // Immediate orders (orderPrescptType 0) name start and end; bookings
                            // put the order time first.
                            String info;
                            if (jsonObject2.getInt("orderPrescptType") == 0) {
                                info = "您有未完成订单：起点：" + jsonObject2.getString("orderStartAddress") + ",终点：" + jsonObject2.getString("orderEndAddress");
                            } else {
                                info = "您有未完成订单：时间：" + jsonObject2.getString("orderTime") + ",起点：" + jsonObject2.getString("orderStartAddress") + ",终点："
                                        + jsonObject2.getString("orderEndAddress");
                            }

                            if (!TextUtils.isEmpty(info) && !isOtherLogin) {
                                // The dialog appears for an immediate order in status 1 or any
                                // order in status 0. getString returns these numeric fields in
                                // string form, so the comparisons with "1" and "0" match. Any
                                // other state, or isOtherLogin, lets a pending call go on to
                                // checkOrderInfo.
                                if ("1".equals(jsonObject2.getString("orderStatus")) && jsonObject2.getInt("orderPrescptType") == 0) {
                                    if (waitingLayer != null) {
                                        waitingLayer.dismiss();
                                    }
                                    initDialog2(R.layout.order_reconnection_dialog, info, intent);
                                } else if ("0".equals(jsonObject2.getString("orderStatus"))) {
                                    if (waitingLayer != null) {
                                        waitingLayer.dismiss();
                                    }
                                    initDialog2(R.layout.order_reconnection_dialog, info, intent);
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
                            // 有可能有未支付的行程
                            getNoPayOrderTask();
                            // getNoPayOrderTask runs asynchronously, so checkOrderInfo starts at
                            // once without waiting for the unpaid check.
                            if (confirmOrderFlag) {
                                confirmOrderFlag = false;
                                checkOrderInfo();
                            }
                        }
                    } else {
                        // With no stored passId the error shows no toast, but call is still
                        // re-enabled.
                        if (passId != null && !passId.equals("")) {
                            ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
                        }

                        call.setEnabled(true);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TAG", e.toString());
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
                    call.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // 只要请求失败就会调用这里
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                call.setEnabled(true);
                super.onFailure(e);
            }
        });
    }

    // 未支付订单提示框
    private void initDialog(int layoutId) {

        // The unpaid-order dialog is three quarters of the screen wide; its button opens
        // MyJourneyActivity and closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        dialog = builder.create();
        dialog.show();
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);

        TextView order_nopay_dialog_btn = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
        order_nopay_dialog_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MyJourneyActivity.class));
                dialog.dismiss();
            }
        });

    }

    /**
     * Loads nearby cars for the given point and carNat through common.getRandomCarXy and redraws
     * them. Once the response object is read, all old markers and lines are removed. Each posList
     * entry's track is then read from the array whose key is that entry's own icu value. Tracks
     * with two or more points become a transparent line plus a car marker at the track's first
     * point.
     */
    @SuppressWarnings("deprecation")
    private void getCarPoint(String lat, String lon) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getRandomCarXy");
        params.put("lat", lat);
        params.put("lng", lon);
        params.put("carNat", carNat);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://gateway.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // 获取数据成功会调用这里
                if (response == null)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("response");
                    latLngList = new ArrayList<List<LatLng>>();
                    // 删除上次查询得到的车辆标记
                    for (int i = 0; i < markerList.size(); i++) {
                        markerList.get(i).remove();
                    }
                    markerList.clear();
                    for (int i = 0; i < polylineList.size(); i++) {
                        polylineList.get(i).remove();
                    }
                    polylineList.clear();
                    int carNum = object.getInt("carNum");
                    if (carNum != 0) {
                        JSONArray posList = object.getJSONArray("posList");
                        for (int i = 0; i < posList.length(); i++) {
                            JSONObject object2 = posList.getJSONObject(i);
                            // Example: an entry {"icu":"a1","a1":[{"lat":"30.1","long":"120.2"},
                            // ...]} yields one track; lat and long arrive as strings and are
                            // parsed with Double.parseDouble.
                            JSONArray jsonArray = object2.getJSONArray(object2.getString("icu"));
                            xyList = new ArrayList<LatLng>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object3 = jsonArray.getJSONObject(j);
                                xyList.add(new LatLng(Double.parseDouble(object3.getString("lat")), Double.parseDouble(object3
                                        .getString("long"))));
                            }
                            // A single point gives no heading, so only tracks of two or more
                            // points are kept.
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

            @Override
            public void onFailure(Throwable e) {
                // 只要请求失败就会调用这里
                super.onFailure(e);
            }
        });

    }

    // 如果aMap为空就实例化
    private void initMap() {
        // Sets up the location client, the geocoder that answers in onRegeocodeSearched, and the
        // map with this fragment as its location source. Each successful fix updates the city and
        // district fields, stores cityCode and the coordinates in config, fills the start point if
        // it is unset, centres the map on the first fix and redraws the own-position marker. When
        // the map has loaded, the centre pin is added and init starts the car refresh and the
        // socket login.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        //初始化地理编码搜索
        geocoderSearch = new GeocodeSearch(mActivity);
        //设置地理编码回调监听
        geocoderSearch.setOnGeocodeSearchListener(this);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(2);
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器

        setMapOption();//设置定位参数

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        locationErrorCode = 0;
                        //定位成功回调信息，设置相关消息
                        String address = aMapLocation.getAddress();
                        //省编码前2位
                        provinceCode = aMapLocation.getAdCode().substring(0, 2);
                        // 省份
                        provinceName = aMapLocation.getProvince();
                        // 市编码：区县编码前4位+“00”
                        cityCode = aMapLocation.getAdCode().substring(0, 4) + "00";
                        // cityCode was built above from adCode, e.g. 110105 gives provinceCode 11
                        // and cityCode 110100. startCityCode takes it only while empty, so a start
                        // picked in another city keeps that city's code.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        // 当前城市用于显示
                        currentCity = aMapLocation.getCity();
                        //API当前城市的编码
                        currentCityCode = aMapLocation.getCityCode();
                        // 区县编码
                        districtCode = aMapLocation.getAdCode();
                        //区县名称
                        districtName = aMapLocation.getDistrict();

                        //定位信息异常
                        if (provinceName.equals("") || provinceName == null || currentCity.equals("") || currentCity == null
                                || districtName.equals("") || districtName == null) {
                            // A blank province, city or district name only warns; the fix is still
                            // used below.
                            ToastUtils.showTaost(mActivity, "定位错误，请重试");
                        }

                        //获得经度和纬度
                        lat2 = aMapLocation.getLatitude();
                        lon2 = aMapLocation.getLongitude();

                        // Longitude is saved under halfDistrictCode and latitude under
                        // halfDistrictName; the error-12 branch below reads them back in that
                        // pairing as the fallback camera position.
                        SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("cityCode", cityCode);
                        editor.putString("halfDistrictCode", Double.toString(lon2));
                        editor.putString("halfDistrictName", Double.toString(lat2));
                        editor.commit();
                        street = aMapLocation.getStreet();
                        // Only an unset start (0) follows the device; once a start has been picked
                        // or geocoded it stays where it is.
                        if (startLat == 0) {
                            startLat = lat2;
                            lon = lon2;
                        }
                        // isFirst becomes 1 after the first fix, so later fixes move the marker
                        // but not the camera.
                        if (isFirst == 0) {
                            // 首次移动地图
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17, 0, 0)));
                        }

                        // 我的位置图标
                        if (marker != null) {
                            marker.remove();
                        }
                        // The own-position marker is replaced on each fix, about every 3000 ms,
                        // and its 0.5, 0.5 anchor centres the icon on the point.
                        MarkerOptions myMarkerOption = new MarkerOptions();
                        LatLng ll = new LatLng(lat2, lon2);
                        myMarkerOption.position(ll);
                        myMarkerOption.visible(true);
                        myMarkerOption.anchor(0.5f, 0.5f);
                        myMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
                        marker = aMap.addMarker(myMarkerOption);
                        isFirst = 1;
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // For error 12 a toast asks the user to turn on location, and the map
                        // falls back to the last saved coordinates, or 0,0 when none were stored.
                        // Error 4 only records the failure in locationErrorCode.
                        if (aMapLocation.getErrorCode() == 12) {
                            locationErrorCode = 1;
                            ToastUtils.showTaost(mActivity, "请开启定位功能");
                            SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(sp.getString("halfDistrictName",
                                    "0")), Double.parseDouble(sp.getString("halfDistrictCode", "0"))), 17, 0, 0)));
                        } else if (aMapLocation.getErrorCode() == 4) {
                            locationErrorCode = 1;
                        }
                    }
                }
            }
        });

        //地图加载完成后在屏幕中心添加标记
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            // Runs once the map has its size, which addMarkerInScreenCenter needs to project the
            // camera centre into screen pixels.
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter(null);
                init();
            }
        });
    }

    //设置定位参数信息
    private void setMapOption() {

        // Repeating high-accuracy fixes every 3000 ms with address fields, which the listener
        // needs for getAdCode, getCity and getStreet; startLocation begins delivery to the
        // listener registered in initMap.
        AMapLocationClientOption clientOption = new AMapLocationClientOption();

        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        clientOption.setOnceLocation(false);

        clientOption.setInterval(3000);

        clientOption.setNeedAddress(true);

        clientOption.setWifiActiveScan(false);

        clientOption.setLocationCacheEnable(true);

        mLocationClient.setLocationOption(clientOption);

        mLocationClient.startLocation();

    }

    /**
     * Binds the widgets; choiceTime and detailInfo start hidden. The two wheel layouts are
     * inflated without a parent and later become the content of popupWindow and popupWindow2.
     */
    private void initView(View v) {
        /* 代驾相关信息 */
        dsn_money_layout = (LinearLayout) v.findViewById(R.id.dsn_money_layout);
        dsnMoneyTv = (TextView) v.findViewById(R.id.dsn_money_tv);

        termsCheckBox = (CheckBox) v.findViewById(R.id.termsCheckBox);
        // Checking the box makes the order a booking (isNow 1) and shows the time row. Unchecking
        // returns to an immediate order and hides the row, while any time text already chosen
        // stays.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    isNow = 0;
                    choiceTime.setVisibility(View.GONE);
                } else {
                    // 如果是预约则弹出选择条
                    isNow = 1;
                    choiceTime.setVisibility(View.VISIBLE);
                    if ("0".equals(carNat)) {
                    }

                }
            }
        });

        //确认呼叫
        call = (RelativeLayout) v.findViewById(R.id.callcar_main_call);
        call.setVisibility(View.VISIBLE);
        choiceTime = (RelativeLayout) v.findViewById(R.id.callcar_choice_time);
        choiceTime.setVisibility(View.GONE);

        start = (TextView) v.findViewById(R.id.callcar_main_start);
        termini = (TextView) v.findViewById(R.id.callcar_main_termini);
        somebody = (TextView) v.findViewById(R.id.callcar_main_somebody);
        leaveword = (TextView) v.findViewById(R.id.callcar_main_leaveword);
        detailInfo = (LinearLayout) v.findViewById(R.id.callcar_main_detailInfo);
        detailInfo.setVisibility(View.GONE);

        // 分别是popup wheelview的layout
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        pViewMoney = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview2, null);
        /*
        wheelview控件初始化,分别是
        wva,day;
        wva1,hour;
        wva2,minutes;
        wvaMoney,money;
         */

        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        wvaMoney = (WheelView) pViewMoney.findViewById(R.id.main_wvaMoney);

        //选择时间和金额的取消和确定按钮
        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        wheel2_cancel = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_cancel);
        wheel2_ok = (TextView) pViewMoney.findViewById(R.id.callcar_main_wheelview2_ok);

        //选择时间文本框
        time = (TextView) v.findViewById(R.id.callcar_main_time);
        //金额选择文本框
        money = (LinearLayout) v.findViewById(R.id.callcar_main_money);
        //金额
        money2 = (TextView) v.findViewById(R.id.callcar_main_money2);

        expand = (ImageView) v.findViewById(R.id.callcar_main_expand);
        expand = (ImageView) v.findViewById(R.id.callcar_main_expand);

    }

    //各项控件绑定监听
    private void initListener() {

        // Every clickable widget goes to onClick, which branches on the view id.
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
        //首页起点终点

        start.addTextChangedListener(textWatcher);
        termini.addTextChangedListener(textWatcher);

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };

    //初始化时间，
    private void initPopup() {
        // Prepares the time wheels. The day wheel lists DAY, and until a day is picked the hour
        // and minute wheels hold a single "-" placeholder. Picking a day rebuilds the hour and
        // minute lists, and their listeners, for that day.
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(calendar.MINUTE);
        day = "今天";
        hour = "";
        minutes = "";

        dayList.clear();
        List<String> tempDayList = Arrays.asList(DAY);
        dayList = new ArrayList<String>(tempDayList);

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
                hourOfDay = calendar.get(calendar.HOUR_OF_DAY);
                minuteOfHour = calendar.get(calendar.MINUTE);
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
                } else if (day.equals("今天")) {  // 获取当前小时，分钟，去掉已过去的时段作为选择值

                    Calendar calendar2 = Calendar.getInstance();
                    hourOfDay = calendar2.get(calendar2.HOUR_OF_DAY);
                    minuteOfHour = calendar2.get(calendar2.MINUTE);

                    hourList.clear();
                    // Copied into an ArrayList because the Arrays.asList view has a fixed size,
                    // and remove(0) on it would throw UnsupportedOperationException.
                    List<String> tempHourList = Arrays.asList(HOUR);
                    hourList = new ArrayList<String>(tempHourList);

                    // Drops the hours that have already begun; at 14:25 the first 14 entries go
                    // and the list starts at 14点.
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }
                    minutesList.clear();
                    List<String> tempMinutesList = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<String>(tempMinutesList);
                    //去掉距当前时间过近的分钟选项，超出本小时则从下一小时开始
                    int index = (minuteOfHour / 10)+3;
                    // index counts the minute slots to skip, which leaves at least 21 minutes
                    // before the earliest choice. At 14:25 it is 2 + 3 = 5, leaving 14:50. At
                    // 14:47 it is 7, so 14点 and one slot are dropped and 15:10 comes first. From
                    // 23:30 on, the hour list ends up empty.
                    if (index < 6) {
                        for (int i = 0; i < index; i++) {
                            minutesList.remove(0);
                        }
                    } else {
                        hourList.remove(0);
                        for (int i = 0; i < index-6; i++) {
                            minutesList.remove(0);
                        }
                    }
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);

                    // Choosing the first hour applies the current-hour minute trimming again; any
                    // later hour offers all six slots. minuteOfHour is the value read when the day
                    // was picked, not read again here.
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                List<String> temHourList = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<String>(temHourList);
                                wva2.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                List<String> tempMinutesList = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<String>(tempMinutesList);
                                int index = (minuteOfHour / 10)+3;
                                if (index < 6) {
                                    for (int i = 0; i < index; i++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    if (hourList.size() > 0)
                                        hourList.remove(0);
                                    for (int i = 0; i < index-6; i++) {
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
                    // 明天 and 后天 offer all 24 hours and all six minute slots.
                    hourList.clear();
                    List<String> tempHourList = Arrays.asList(HOUR);
                    hourList = new ArrayList<String>(tempHourList);

                    minutesList.clear();
                    List<String> tempMinutesList = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<String>(tempMinutesList);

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

        // ---------------------------

        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        // The picker takes a third of the screen height and is focusable (last argument true), so
        // it receives input while shown; a touch listener on its content view dismisses it.
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
        // 设置弹出动画样式
        popupWindow.setAnimationStyle(R.style.PopBottom);
        // 点击弹出框时将其关闭
        pView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    //金额选择初始化
    private void initPopup2() {
        sum = "0元";  //初始化0元

        List<String> tempList = Arrays.asList(MONEY);

        // The money wheel updates sum as it scrolls. Only the OK button copies sum into feeMoney,
        // so cancelling keeps the last confirmed fee.
        wvaMoney.setItems(tempList);// 设置显示的数据

        wvaMoney.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {

                sum = item;

            }
        });

        // ---------------------------

        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        popupWindow2 = new PopupWindow(pViewMoney, ViewGroup.LayoutParams.MATCH_PARENT, height / 3, true);
        // 设置弹出动画样式
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        // 点击弹出框时将其关闭
        pViewMoney.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, MotionEvent event) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                return false;
            }
        });
    }
    //页面各选择控件对应的响应事件

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_main_call: //呼叫按钮
                // Call button checks: a destination is required, then the start or destination
                // city code must occur in the saved openCityCode string, which is a substring
                // test. A booking also needs a chosen time, and carNat 0 needs an estimate other
                // than 0, with "*" counted as 0. A logged-in user then gets call disabled, the
                // waiting layer and reconnectionTask; a logged-out user gets the login popup.
                if (TextUtils.isEmpty(termini.getText().toString().trim())) {
                    Toast.makeText(mActivity, "请填入目的地", Toast.LENGTH_SHORT).show();
                    return;
                }

                String openCityCodeStr = sp.getString("openCityCode", "");
                if (openCityCodeStr.contains(startCityCode) || openCityCodeStr.contains(terminiCityCode)) {

                    if (isNow == 1 && TextUtils.isEmpty(time.getText().toString())) {
                        Toast.makeText(mActivity, "请选择预约时间", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if ("*".equals(preMoney)) {
                        preMoney = "0";
                    }
                    if ("0".equals(carNat)) {
                        if ("0".equals(preMoney)) {
                            Toast.makeText(mActivity, "未获取到预估价格", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    confirmOrderFlag = true;

                    // 判断是否登录
                    SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                    if (!TextUtils.isEmpty(sp.getString("passId", ""))) {

                        GetPassInfoTask();

                        startString = start.getText().toString().trim();
                        terminiString = termini.getText().toString().trim();
                        if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(terminiString)) {
                            call.setEnabled(false);
                            waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
                            waitingLayer.setCancelable(true);
                            waitingLayer.show();
                            reconnectionTask();
                        } else {

                            if (TextUtils.isEmpty(terminiString)) {
                                Toast.makeText(mActivity, "请填入目的地", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        new LoginPopup().showLoginPopupWindow(v);
                    }

                } else if (startCityCode.equals(terminiCityCode)) {
                    Toast.makeText(mActivity, "您所在的城市没有开通网约车业务", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通网约车业务", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.callcar_choice_time: // 预约时间
                // 弹出预约时间框
                popupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.callcar_main_start: // 起点
                Intent intent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent.putExtra("from", "CallcarMainActivity");
                // 从起点进入地址选择
                intent.putExtra("fromWhere", "CallcarMainActivityStart");
                intent.putExtra("lat2", lat2);
                intent.putExtra("lon2", lon2);
                intent.putExtra("cityName", currentCity);
                // Request codes 103 and 203 tell onActivityResult whether the picked place is the
                // start or the destination; both pass the latest fix and city as search context.
                startActivityForResult(intent, 103);
                break;

            case R.id.callcar_main_termini: // 终点

                Intent intent2 = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent2.putExtra("from", "CallcarMainActivity");
                // 从终点进入地址选择
                intent2.putExtra("fromWhere", "CallcarMainActivityTermini");
                intent2.putExtra("cityName", currentCity);
                intent2.putExtra("lat2", lat2);
                intent2.putExtra("lon2", lon2);
                startActivityForResult(intent2, 203);
                break;

            case R.id.callcar_main_somebody: // 换乘车人
                Intent intent3 = new Intent(mActivity, CallcarSomebodyActivity.class);
                intent3.putExtra("otherName", otherName);
                intent3.putExtra("otherPhone", otherPhone);

                // The rider screen answers with result code 2 and the name and number to use.
                startActivityForResult(intent3, 4);
                break;

            case R.id.callcar_main_leaveword: // 留言
                Intent intent4 = new Intent(mActivity, CallcarMsgActivity.class);
                // 捎话 is the label shown when there is no message; otherwise the 捎话: prefix is
                // removed so the editor gets only the text.
                if ("捎话".equals(leaveword.getText().toString())) {
                    intent4.putExtra("leaveword", "");
                } else {

                    intent4.putExtra("leaveword", leaveword.getText().toString().replace("捎话:", ""));
                }
                startActivityForResult(intent4, 5);
                break;

            case R.id.callcar_main_wheelview_cancel: // cancel time
                popupWindow.dismiss();
                break;

            case R.id.callcar_main_wheelview_ok: // 选择时间
                // The label is built from the wheel labels, e.g. 明天 09点:30分. checkOrderInfo reads
                // day, hour and minutes rather than this text, which only has to be non-empty for
                // the call button.
                if (day.equals("现在")) {
                    time.setText(day);
                } else {
                    time.setText(day + " " + hour + ":" + minutes);
                }
                popupWindow.dismiss();
                break;

            case R.id.callcar_main_wheelview2_cancel: // cancel money
                popupWindow2.dismiss();
                break;

            case R.id.callcar_main_wheelview2_ok: // 选择金额
                // A fee of 0元 hides the fee label.
                if ("0元".equals(sum)) {
                    money2.setVisibility(View.GONE);
                } else {
                    money2.setVisibility(View.VISIBLE);
                }
                money2.setText(" : " + sum);
                // feeMoney keeps the "元" form here. checkOrderInfo strips the unit.
                feeMoney = sum;
                popupWindow2.dismiss();
                break;

            case R.id.callcar_main_money: // 选择额外费用
                popupWindow2.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;

            // Toggles the detail panel and turns the arrow with it.
            case R.id.callcar_main_expand: // 展开或收起详情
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
     * Working lists behind the hour and minute wheels; a day pick in initPopup replaces them with
     * fresh copies.
     */
    List<String> dayList = new ArrayList<String>();
    List<String> hourList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();

    // 点击呼叫按钮验证订单信息
    private void checkOrderInfo() {
        // Turns the picked day and time into orderTime, checks it against now, resolves the fee
        // and copies every order field into map. Immediate orders use the current time with
        // orderPrescptType 0. Bookings use a date plus the wheel hour and minute, e.g. 明天 with 09点
        // and 30分 gives tomorrow's yyyy-MM-dd date followed by 09:30:00. The order is posted only
        // when a destination address exists.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        Calendar calendar = Calendar.getInstance();

        if (day.equals("现在") || isNow == 0) {
            orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            orderPrescptType = 0;
        } else {
            if (day.equals("今天")) {

                calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                // This local day hides the day field inside the branch. The date here is built
                // from plain numbers, so month 3 and day 5 give -3-5, not the zero-padded -03-05
                // that the yyyy-MM-dd format gives on the other days.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // This needs hour and minutes to still hold wheel items such as "09点" and "30分".
                // An unscrolled "" or "-" lacks the marker, so it is rejected before substring.
                if (hour.indexOf("点") < 0 || minutes.indexOf("分") < 0) {
                    ToastUtils.showTaost(mActivity, "请选择预约时间");
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    call.setEnabled(true);
                    return;
                }
                String hourR = hour.substring(0, hour.indexOf("点"));
                String minutesR = minutes.substring(0, minutes.indexOf("分"));
                orderTime = year + "-" + month + "-" + day + " " + hourR + ":" + minutesR + ":00";
                orderPrescptType = 1; // 预约

            } else if (day.equals("明天")) {
                // Calendar.add carries over month and year ends, so the day after the last of a
                // month is the first of the next.
                calendar.add(Calendar.DATE, 1);
                String hour = this.hour.substring(0, this.hour.indexOf("点"));
                String minutes = this.minutes.substring(0, this.minutes.indexOf("分"));
                orderTime = sdf.format(calendar.getTime()) + " " + hour + ":" + minutes + ":00";
                orderPrescptType = 1;

            } else if (day.equals("后天")) {
                calendar.add(Calendar.DATE, 2);
                String hourR = hour.substring(0, hour.indexOf("点"));
                String minutesR = minutes.substring(0, minutes.indexOf("分"));
                orderTime = sdf.format(calendar.getTime()) + " " + hourR + ":" + minutesR + ":00";
                orderPrescptType = 1;

            }
        }

        String nowStr = Util.nowStr();
        // A negative comparison against now rejects a booking; immediate orders skip this check.
        int comparePreTime = Util.comparePreTime(orderTime, nowStr);
        if (comparePreTime < 0 && orderPrescptType == 1) {
            ToastUtils.showTaost(mActivity, "预约时间不能早于当前时间20分钟");
            if (waitingLayer != null) {
                waitingLayer.dismiss();
            }
            call.setEnabled(true);
            return;
        }

        // With no other rider, the name and phone are blanked so values left from an earlier
        // choice are not sent.
        if (isOther.equals("0")) {
            otherName = "";
            otherPhone = "";
        }

        // The fee is the one confirmed with the wheel's OK button.
        String fee = feeMoney.replace("元", "");
        // Example: 5元 becomes fee 5 with isAddFee 1, while 0元 or the untouched default 0 gives
        // isAddFee 0.
        if (fee.equals("0")) {
            isAddFee = "0";
            feeMoney = "0";
        } else {
            isAddFee = "1";
            feeMoney = fee;
        }

        // map is a snapshot of the fields. orderInfoTask reads most values from it, but passId,
        // isOther, otherName, otherPhone, provinceCode and provinceName straight from the fields.
        map = new HashMap<String, String>();
        map.put("passId", passId);
        map.put("tokenId", tokenId);
        map.put("isOther", isOther);
        map.put("otherName", otherName);
        map.put("otherPhone", otherPhone);
        map.put("provinceCode", provinceCode);
        map.put("provinceName", provinceName);
        map.put("cityCode", cityCode);
        map.put("cityName", currentCity);
        map.put("districtCode", districtCode);
        map.put("districtName", districtName);
        map.put("addressDetail", addressDetail);
        map.put("orderLng", lon2 + "");
        map.put("orderLat", lat2 + "");
        map.put("orderStartLng", lon + "");
        map.put("orderStartLat", startLat + "");
        map.put("orderStartAddress", startAddress);
        map.put("orderEndLng", endlon + "");
        map.put("orderEndLat", endlat + "");
        map.put("orderEndCityCode", terminiCityCode);
        map.put("orderEndCityName", terminiCityName);
        map.put("orderEndAddress", terminiAddress);
        map.put("orderTime", orderTime);

        map.put("carBusn", carBusn);
        map.put("carNat", carNat);
        map.put("carType", carType);
        map.put("orderPrescptType", orderPrescptType + "");
        map.put("orderType", orderType);
        map.put("isAddFee", isAddFee);
        map.put("feeMoney", feeMoney);
        map.put("comment", comment);
        map.put("countPass", countPass);
        map.put("carNum", carNum);
        map.put("preMoney", preMoney);
        map.put("preStartTime", preStartTime);
        map.put("preEndTime", preEndTime);
        map.put("preMile", preMile);
        map.put("preTime", preTime);

        if (terminiAddress != null && !terminiAddress.equals("")) {
            orderInfoTask(map);
        } else {
            if (passId != null && !passId.equals("")) {

            }
        }

    }

    private void orderInfoTask(HashMap<String, String> map) {

        // Posts dsnorder.placeCarOrder with the order fields plus device details: the UDID, the
        // saved ipAddress, MAC, IMEI and IMSI, and an empty port. carBusn is sent as 3 whatever
        // map holds. On code 0000 it opens OrderWaitActivity with the start, destination and new
        // order id; otherwise it shows the first sub_errors message.
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("isOther", isOther);
        params.put("otherName", otherName);
        params.put("otherPhone", otherPhone);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", map.get("cityCode"));
        params.put("cityName", map.get("cityName"));
        params.put("districtCode", map.get("districtCode"));
        params.put("districtName", map.get("districtName"));
        params.put("addressDetail", map.get("addressDetail"));
        params.put("orderLng", map.get("orderLng"));
        params.put("orderLat", map.get("orderLat"));
        params.put("orderStartLng", map.get("orderStartLng"));
        params.put("orderStartLat", map.get("orderStartLat"));
        params.put("orderStartAddress", map.get("orderStartAddress"));
        params.put("orderEndLng", map.get("orderEndLng"));
        params.put("orderEndLat", map.get("orderEndLat"));
        params.put("orderEndCityCode", map.get("orderEndCityCode"));
        params.put("orderEndCityName", map.get("orderEndCityName"));
        params.put("orderEndAddress", map.get("orderEndAddress"));
        params.put("orderTime", map.get("orderTime"));

        params.put("carBusn", "3");
        params.put("carNat", map.get("carNat"));
        params.put("carType", map.get("carType"));
        params.put("orderPrescptType", map.get("orderPrescptType"));

        params.put("orderType", map.get("orderType"));
        params.put("isAddFee", map.get("isAddFee"));
        params.put("feeMoney", map.get("feeMoney"));
        params.put("countPass", map.get("countPass"));
        params.put("preMoney", map.get("preMoney"));
        params.put("preStartTime", map.get("preStartTime"));
        params.put("preEndTime", map.get("preEndTime"));
        params.put("preMile", map.get("preMile"));
        params.put("preTime", map.get("preTime"));

        params.put("comment", map.get("comment"));
        params.put("carNum", map.get("carNum"));

        params.put("tokenId", map.get("tokenId"));

        params.put("deviceId", GetUUID.getUDID(mActivity));

        // 保存的IP地址
        params.put("orderIp", sp.getString("ipAddress", ""));
        // 端口传空
        params.put("orderPort", "");

        // MAC地址
        params.put("orderMac", Util.getMacAddress());

        params.put("orderImei", Util.getPhoneIMEI(mContext));
        params.put("orderImsi", Util.getPhoneIMSI(mContext));

        params.put("method", "dsnorder.placeCarOrder");

        params.addSecret();

        HttpUtil.post("https://gateway.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                waitingLayer.dismiss();
                Gson gson = new Gson();
                CallcarFile callfile = gson.fromJson(response, CallcarFile.class);

                if ("0000".equals(callfile.getCode())) {
                    Intent intent = new Intent(mActivity, OrderWaitActivity.class);

                    intent.putExtra("type", "CallcarMainActivity");
                    intent.putExtra("orderPrescptType", orderPrescptType);
                    intent.putExtra("startString", startString);
                    intent.putExtra("terminiString", terminiString);
                    intent.putExtra("startLat", startLat);
                    intent.putExtra("startLon", lon);
                    intent.putExtra("endLat", endlat);
                    intent.putExtra("endLon", endlon);

                    intent.putExtra("orderId", callfile.getResponse().getOrderId());
                    intent.putExtra("orderType", orderType);

                    // 传递车辆类型
                    intent.putExtra("carNat", carNat);

                    TLog.e("callcarmain   ordertype0" + orderType);

                    SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Stores the extra fee as sent, digits only, for example "5元" gives "5".
                    editor.putString("feeMoney", feeMoney);
                    editor.commit();

                    startActivity(intent);
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray sub_errors = jsonObject.getJSONArray("sub_errors");
                        JSONObject jsonObject2 = sub_errors.getJSONObject(0);
                        String message = jsonObject2.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                        if (message.contains("您的登录信息已过期，请重新登录")) {
                            SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            // clear() removes every config key, passId included, so this screen
                            // treats the user as logged out from then on.
                            edit.clear();
                            edit.commit();
                            Intent intent2 = new Intent(mActivity, LoginMainActivity.class);
                            mActivity.startActivity(intent2);
                            mActivity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Re-enabled after either branch of a successful response.
                call.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                // 只要请求失败就会调用这里
                call.setEnabled(true);
                super.onFailure(e);
            }
        });
    }

    @SuppressWarnings("unused")
    private void initNavi(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Starts an asynchronous driving route search between the two points. The result arrives
        // in onDriveRouteSearched, which sets preMile and preTime and requests the price estimate.
        RouteSearch mRouteSearch = new RouteSearch(mActivity);
        //设置监听方法
        mRouteSearch.setRouteSearchListener(this);
        //设置起点以及终点的经纬度
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        //第一个参数表示路径规划的起点和终点
        //第二个参数表示计算路径的模式
        //第三个参数表示途经点
        //第四个参数表示避让区域
        //第五个参数表示避让道路名称
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
        // Result 1 for the start: the picked name, coordinates and city code replace the start,
        // with 00 appended to the code, so 1101 would become 110100. The camera then moves there
        // with onActivityResultFlag set, so the camera callback keeps this name instead of
        // reverse-geocoding.
        if (requestCode == 103) {
            if (resultCode == 1) {

                start.setText(data.getStringExtra("nameResult"));
                lon = Double.parseDouble(data.getStringExtra("cityLon"));
                startLat = Double.parseDouble(data.getStringExtra("cityLat"));
                startAddress = data.getStringExtra("nameResult");
                startCityCode = data.getStringExtra("cityCode") + "00";
                onActivityResultFlag = true;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, lon), 17));
            }
        } else if (requestCode == 203) {

            // Destination: stores coordinates, name and city and shows call and the expand arrow.
            // It sets check so onResume opens the detail panel, and starts a route search from the
            // current start to get the estimate.
            if (resultCode == 1) {
                endlon = Double.parseDouble(data.getStringExtra("cityLon"));
                endlat = Double.parseDouble(data.getStringExtra("cityLat"));
                termini.setText(data.getStringExtra("nameResult"));
                terminiAddress = data.getStringExtra("nameResult");
                TLog.e("terminiAddress" + "\t\t" + terminiAddress);
                terminiCityCode = data.getStringExtra("cityCode") + "00";
                terminiCityName = data.getStringExtra("cityName");
                if (call.getVisibility() == View.GONE) {
                    call.setVisibility(View.VISIBLE);
                    expand.setVisibility(View.VISIBLE);
                }
                check = 1;
                onActivityResultFlag = true;
                initNavi(new LatLonPoint(startLat, lon), new LatLonPoint(endlat, endlon));
            }
        } else if (requestCode == 4) {
            // If both fields come back empty, the order goes back to being for the passenger;
            // otherwise isOther becomes 1 and the label shows name and number.
            if (resultCode == 2) {

                otherName = data.getStringExtra("name");
                otherPhone = data.getStringExtra("number");

                if (TextUtils.isEmpty(otherName) && TextUtils.isEmpty(otherPhone)) {
                    isOther = "0";
                    somebody.setText("换乘车人");
                } else {
                    isOther = "1";
                    somebody.setText(otherName + " " + otherPhone);
                }

            }
        } else if (requestCode == 5) {
            // An empty message resets the label but leaves comment as it was. A message is stored
            // with its 捎话: prefix, and that whole string is sent as comment.
            if (resultCode == 4) {
                if (TextUtils.isEmpty(data.getStringExtra("comment"))) {
                    leaveword.setText("捎话");
                } else {
                    comment = "捎话:" + data.getStringExtra("comment");
                    leaveword.setText(comment);
                }
            }
        }

    }

    /**
     * removeCallbacksAndMessages(null) stops the 15-second car refresh and any pending location
     * messages, which would otherwise run after the map is destroyed. The location client is
     * stopped before it is destroyed and set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        mListener = null;
        if (myReceiver != null) {
            mActivity.unregisterReceiver(myReceiver);
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Called by the map when its location layer is turned off. It stops and releases the location
     * client, and since only initMap creates one, fixes do not resume until the view is created
     * again.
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

    /**
     * Once a city is known, saves the current city, street and latest fix to config for other
     * screens. It then re-enables call, reopens the detail panel when a destination is set, and
     * reloads cars around the start point.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp1 = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 当城市存在时放在SharedPreferences中，方便其他位置地点定位时候用
        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor edit = sp1.edit();
            edit.putString("currentCity", currentCity);
            edit.putString("street", street);
            TLog.e("street" + "\t" + street);
            edit.putString("lat2", lat2 + "");
            edit.putString("lon2", lon2 + "");
            edit.commit();
        }
        call.setEnabled(true);

        mMapView.onResume();
        if (check == 1) {

            if (detailInfo.getVisibility() == View.GONE) {
                animateOpen(detailInfo);
                animationIvOpen();
            }

        }

        getCarPoint(startLat + "", lon + "");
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

    /**
     * Writes the received code into the login popup's static verifyNumber field, which has to be
     * set before an SMS arrives.
     */
    @Override
    public void onSmsReceive(String smsContent) {
        Toast.makeText(mActivity, "验证码为：" + smsContent, Toast.LENGTH_SHORT).show();
        LoginPopup.verifyNumber.setText(smsContent);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 给逆地理编码设置查询参数
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
        // Reverse-geocodes within 100 metres in AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 响应地理编码（得到经纬度）
     */
    private void getPointer(String addressName, String cityName) {
        // Forward geocoding; the answer arrives in onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(addressName, cityName);// 第一个参数表示地址，第二个参数表示查询城市
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 逆地理变换响应的回调（地址信息）
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the search API's success code. The formatted address is shortened by removing
        // the province, city, district and township names, so ProvinceCityDistrictTownshipRoad 8
        // becomes Road 8 as the start label. The first such address also becomes addressDetail,
        // and the queried point becomes the start point.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                startAddress = result.getRegeocodeAddress().getFormatAddress();
                String province = result.getRegeocodeAddress().getProvince();// 省
                String city = result.getRegeocodeAddress().getCity();// 市
                String district = result.getRegeocodeAddress().getDistrict();// 区
                String township = result.getRegeocodeAddress().getTownship();// 街道
                if (startAddress.contains(province))
                    startAddress = startAddress.replace(province, "");
                if (startAddress.contains(city))
                    startAddress = startAddress.replace(city, "");
                if (startAddress.contains(district))
                    startAddress = startAddress.replace(district, "");
                if (startAddress.contains(township))
                    startAddress = startAddress.replace(township, "");

                if (TextUtils.isEmpty(addressDetail))
                    addressDetail = startAddress;

                start.setText(startAddress);

                lon = result.getRegeocodeQuery().getPoint().getLongitude();
                startLat = result.getRegeocodeQuery().getPoint().getLatitude();
            }
        }
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        GeocodeAddress address = result.getGeocodeAddressList().get(0);
        LatLonPoint area = address.getLatLonPoint();
    }

    /**
     * While the zoom differs from the last finished move, the camera is pushed back to the stored
     * centre, so zooming keeps the pickup point fixed. The first move is left alone because
     * nothing is stored yet.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // 地图缩放
        if (beforeZoom != cameraPosition.zoom) {
            if (!is_first) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(beforeLatLng));
            }
        }
    }

    /**
     * The first finish records zoom and centre and then goes on as a pan. A finish with a new zoom
     * only updates the zoom. A finish at the same zoom is a pan: it stores the new centre, bounces
     * the centre pin and reloads cars around it. The centre is reverse-geocoded into the start
     * unless a picked address caused the move, and with a destination set the route and estimate
     * are worked out again from the new centre.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (is_first) {
            beforeZoom = cameraPosition.zoom;
            beforeLatLng = cameraPosition.target;
            is_first = false;
        }

        // 地图移动
        if (beforeZoom != cameraPosition.zoom) {
            beforeZoom = cameraPosition.zoom;
        } else {
            beforeLatLng = cameraPosition.target;
            startJumpAnimation();
            getCarPoint(cameraPosition.target.latitude+"", cameraPosition.target.longitude+"");
        }

        if (!onActivityResultFlag) {
            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        onActivityResultFlag = false;

        if (cameraPosition.target != null && !TextUtils.isEmpty(termini.getText())) {
            initNavi(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), new LatLonPoint(endlat, endlon));

        }
    }

    /**
     * Open height of the detail panel in pixels, and the screen density it was derived from.
     */
    private int mHiddenViewMeasuredHeight;
    private float mDensity;

    /**
     * Only detailInfo is animated. Its height grows from 0 to 140 dp, so density 3 gives (int)(420
     * + 0.5) = 420 px, and the fee layout inside it is shown. Other views are just made visible.
     */
    private void animateOpen(View list) {

        list.setVisibility(View.VISIBLE);
        mDensity = getResources().getDisplayMetrics().density;
        if (list.getId() == R.id.callcar_main_detailInfo) {
            // 代驾特殊处理
            dsn_money_layout.setVisibility(View.VISIBLE);

            mHiddenViewMeasuredHeight = (int) (mDensity * 140 + 0.5);

            ValueAnimator animator = createDropAnimator(list, 0, mHiddenViewMeasuredHeight);
            animator.start();
        }
    }

    /**
     * Shrinks the view from its current height to 0 and hides it when done; that height of 0 is
     * where animateOpen starts the next time.
     */
    private void animateClose(View list) {

        int origHeight = list.getHeight();
        ValueAnimator animator = createDropAnimator(list, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                list.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height; setLayoutParams then has
     * the parent lay it out again.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Turns the arrow 180 degrees about its centre over 300 ms. Fill-after keeps it turned, and
     * animationIvClose turns it back.
     */
    private void animationIvOpen() {
        RotateAnimation rotateDown = new RotateAnimation(0.0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setFillAfter(true);
        rotateDown.setDuration(300);
        expand.startAnimation(rotateDown);
    }

    private void animationIvClose() {
        RotateAnimation rotateDown = new RotateAnimation(180.0f, 0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setFillAfter(true);
        rotateDown.setDuration(300);
        expand.startAnimation(rotateDown);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * A tap on the map folds away an open detail panel.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (detailInfo.getVisibility() == View.VISIBLE) {
            animateClose(detailInfo);
            animationIvClose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The line colour 0x00000000 is fully transparent in ARGB, so the track stays on the map
     * without being seen. The flat car marker sits at the track's first point and turns with the
     * map.
     */
    private void initRoadData(List<LatLng> xyList2) {
        if (xyList2.size() == 0) {
            return;
        }
        PolylineOptions lineOptions = new PolylineOptions();
        //添加路径节点
        for (int i = 0; i < xyList2.size(); i++) {
            LatLng latLng = xyList2.get(i);
            lineOptions.add(latLng);
        }
        //设置线宽
        lineOptions.width(5);
        lineOptions.color(0x00000000);
        polylineList.add(aMap.addPolyline(lineOptions));

        markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.dsndriver));
        markerOptions.position(lineOptions.getPoints().get(0));

        Marker marker1 = aMap.addMarker(markerOptions);
        markerList.add(marker1);
    }

    /**
     * Heading of the segment from point startIndex to the next one; an index with no following
     * point throws.
     */
    private double getAngle(int startIndex, Polyline object) {
        if ((startIndex + 1) >= object.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = object.getPoints().get(startIndex);
        LatLng endPoint = object.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngle(LatLng startPoint, LatLng endPoint) {
        // Returns a marker rotation in degrees with 0 for due north; a vertical segment gives 0 or
        // 180. Otherwise it takes atan of the slope in degrees, adds 180 when the latitude change
        // and the slope have opposite signs, and subtracts 90. So northeast (slope 1, rising)
        // gives 45 - 90 = -45, southwest gives 45 + 180 - 90 = 135, and due east (slope 0) gives
        // -90.
        double slope = getSlope(startPoint, endPoint);
        if (slope == Double.MAX_VALUE) {
            if (endPoint.latitude > startPoint.latitude) {// 向北
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 根据点和斜率算出截距
     */
    private double getInterception(double slope, LatLng point) {

        // Latitude intercept b of lat = slope * lon + b; slope 2 through latitude 3 and longitude
        // 1 gives 3 - 2 = 1.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 算出斜率
     */
    private double getSlope(LatLng startPoint, LatLng endPoint) {
        // Slope is the latitude change over the longitude change. Equal longitudes return
        // Double.MAX_VALUE, the vertical marker value that getAngle and moveLooper test for.
        if (endPoint.longitude == startPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
        return slope;

    }

    /**
     * 计算每次移动的距离
     */
    private double getXMoveDistance(double slope) {
        // Latitude change per step is DISTANCE times |slope| / sqrt(1 + slope²), so each step
        // along the line is about DISTANCE long. Slope 1 gives 0.00001 / 1.414 ≈ 0.0000071, and a
        // vertical line steps the full DISTANCE.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Moves a marker along the polyline's points on a background thread. For each segment it
     * places the marker at the start, turns it to the segment's heading, then steps the latitude
     * toward the segment's end every TIME_INTERVAL ms, taking the longitude from the line through
     * the start. Heading north makes the step negative so j grows, and the loop runs until j
     * passes the end latitude in the direction of travel.
     */
    public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {
        new Thread() {
            public void run() {
                for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
                    LatLng startPoint = mVirtureRoad.getPoints().get(i);
                    LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
                    mMoveMarker.setPosition(startPoint);
                    mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                    double slope = getSlope(startPoint, endPoint);
                    //是否向南移动
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);

                    double intercept = getInterception(slope, startPoint);

                    double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);

                    // Example heading north from latitude 0 to 0.00002 on a vertical segment: j
                    // takes 0, 0.00001 and 0.00002, then stops once j would exceed the end.
                    for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                        LatLng latLng = null;
                        if (slope != Double.MAX_VALUE) {
                            latLng = new LatLng(j, (j - intercept) / slope);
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
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    /**
     * Uses the first driving path. Its distance, rounded half-up to two decimals, becomes preMile
     * (1234.567 becomes 1234.57), its duration becomes preTime, and a waiting layer covers the
     * getFuturePrice request. A failed search (rCode not 1000) or a result without paths leaves
     * the earlier estimate in place.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        if (rCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    Float mile = drivePath.getDistance();
                    BigDecimal bg = new BigDecimal(mile);
                    float oneFloat = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    preMile = oneFloat + "";
                    preTime = drivePath.getDuration() + "";
                    Log.e("地图返回的预估车费", " ,,  " + driveRouteResult.getTaxiCost());
                    waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
                    waitingLayer.setCancelable(true);
                    waitingLayer.show();
                    getDaiJiaFuturePrice();
                }
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    /** 获取预估价格 **/
    private void getDaiJiaFuturePrice() {

        // Sends preMile with the location's city and district codes. On 0000, response.aMoney is
        // shown and kept in preMoney, which the call button checks for carNat 0 and which is sent
        // with the order, and call is re-enabled. Other codes only show a toast and leave preMoney
        // unchanged.
        HttpRequestParams params = new HttpRequestParams();
        params.put("preMile", preMile);
        params.put("cityCode", cityCode);
        params.put("distCode", districtCode);
        params.put("method", "dsnorder.getFuturePrice");
        params.addSecret();
        final String url = "https://gateway.example";
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");

                    if (code.equals("0000")) {
                        JSONObject aMoney = jsonObject.getJSONObject("response");
                        dsnMoneyTv.setText(aMoney.getString("aMoney"));
                        preMoney = aMoney.getString("aMoney");
                        call.setEnabled(true);
                    } else {
                        Toast.makeText(mActivity, "获取预估金额失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                Toast.makeText(mActivity, "网络请求超时 " + e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same start-up as the listener registered in initMap, but without adding the centre pin.
     */
    @Override
    public void onMapLoaded() {
        init();
    }

    /**
     * Re-enables the call button when a time_out broadcast arrives; it is registered in
     * onCreateView and unregistered in onDestroy.
     */
    class MyBoroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("time_out")) {
                call.setEnabled(true);
            }
        }
    }

    // 定时刷新周边车辆并发送socket连接参数
    private void init() {
        // The first car refresh comes 15000 ms after the map loads; handler message 1 then repeats
        // it.
        handler.sendEmptyMessageDelayed(1, 15000);

        // The sign covers the same seven fields that are written into the JSON string, so both
        // must carry the same values. The char '2' and int 0 concatenate as 2 and 0, and the
        // double 1.0 as 1.0, matching the map's strings.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2");
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", "1.0");
        String sign = ApiUtils.sign(map, "YOUR_SIGN_SECRET");

        String vars = " {\"loginMobile\":\"" + phoneNumber + "\"," + "\"appKey\":\"android\"," + "\"messageFormat\":\"json\"," + "\"userType\":\"" + '2' + "\","
                + "\"sign\":\"" + sign + "\"," + "\"tokenId\":\"" + tokenId + "\"," + "\"icu\":\"" + 0 + "\"," + "\"version\":\"" + 1.0 + "\"" + "}";
        // Sent only when a phone number is stored, i.e. for a user who has logged in.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            Log.e("socket连接一 ", "send init message");
            manager.sendMsg(256, 0, vars);
        }

    }

    /**
     * After a login through the popup, reloads the stored passId, token and phone so the next call
     * click sends them.
     */
    @Override
    public void loginSeccess() {
        GetPassInfoTask();
    }

    /**
     * Posts an order log to exception.appExceptionLog with the app version, the given order id,
     * the stored nickname and the device's OS version, model and brand. Only a failure gives
     * feedback, as a toast.
     */
    public void httpTool(String val) {
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        String excContent = Util.getVersion(mActivity) + "  ;orderId=" + val + " ;昵称: " + sp.getString("name", "") + "  ;手机系统版本号:" + Util.getSystemVersion()
                + "  ;手机型号:" + Util.getSystemModel() + "  ;手机厂商:" + Util.getDeviceBrand();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "exception.appExceptionLog");
        params.put("loginMobile", sp.getString("phoneNumber", ""));
        params.put("excTitle", "安卓代驾下单日志记录");
        params.put("excContent", excContent);
        params.addSecret();
        final String URL = "https://gateway.example";
        HttpUtil.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }

    /**
     * Set to 1 after location error 12 or 4, and to 0 after a successful fix.
     */
    private int locationErrorCode = 0;

    /**
     * Fixes the centre marker by screen pixels so it stays at the screen centre while the map pans
     * under it. The bottom-centre anchor puts the pin's tip on the camera target, and z-index 1
     * draws it above markers left at a lower z-index.
     */
    private void addMarkerInScreenCenter(LatLng locationLatLng) {
        currentlatLng = aMap.getCameraPosition().target;

        Point screenPosition = aMap.getProjection().toScreenLocation(currentlatLng);

        //设置中心的坐标点的一个图标
        locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)//设置锚点
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi)));

        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);

        locationMarker.setZIndex(1);
    }

    /**
     * Bounces the centre pin toward a point 50 dp above its screen position, converted back to map
     * coordinates, over 400 ms. Nothing happens before the map has loaded and added the pin.
     */
    public void startJumpAnimation() {

        if (locationMarker != null) {
            //根据屏幕的距离计算动画的结束位置
            LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y = point.y - Util.dip2px(getActivity(), 50);
            LatLng tem = aMap.getProjection().fromScreenLocation(point);

            //使用TranslateAnimation,填写一个需要移动的目标点
            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(tem);
            // The curve rises and falls back: input 0 gives 0, 0.25 gives 0.375, 0.5 gives 0.5 and
            // 1 gives 0.5 - sqrt(0.25) = 0. The pin therefore reaches half of the 50 dp at
            // mid-time and lands back where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    //模拟重加速度的interpolator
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

}
