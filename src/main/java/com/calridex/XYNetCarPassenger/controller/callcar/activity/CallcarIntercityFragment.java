/*
 * Runs the intercity booking screen. It takes the start from device location or a picker, and the
 * destination from a picker or an "EndAddressChice" broadcast. It then prices the trip, adds an
 * optional thanks fee, places the order and pays by balance, WeChat or Alipay. Each change of
 * destination, mode, car size or passenger count calls getInterCityList, which rewrites totalStr
 * and the total view. The call button validates the form and opens the pay popup, whose rows run
 * IsOpenCity, checkOrderInfo and confirmOrderAndPay; that last step stores orderId, which every
 * payment request and submitCancelTask use. Successful payments end in OrderWaitActivity.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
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
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CompanyAccountInfo;
import com.calridex.XYNetCarPassenger.bean.InterCityListInfo;
import com.calridex.XYNetCarPassenger.bean.PayResponseInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.NetWorkReceiver3;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.moneypackage.pay.PayResult;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.ncpackage.bean.WXinfo;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.CheckIsCity;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.MonthCustomDatePicker;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak check is silenced for mHandler, an anonymous Handler that holds this fragment
 * while Alipay results are posted to it from the payment thread.
 */
@SuppressLint("HandlerLeak")
public class CallcarIntercityFragment extends Fragment implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * PARTNER becomes the app_id that pay() puts into the Alipay order string; SELLER is read only
     * by getOrderInfo.
     */
    public static final String PARTNER = "YOUR_ALIPAY_APP_ID";
    public static final String SELLER = "seller@merchant.example";
    /**
     * Static, so every instance shares it. onCreateView loads it from the "alipayNotifyurl"
     * preference, and the static buildOrderParamMap sends it as notify_url, so it stays empty
     * until that preference holds a value.
     */
    private static String mNotifyUrl;
    /**
     * Passenger-count wheel items. initPopup1 offers PNUM1 (up to four) to a charter unless
     * carType is "2", and PNUM2 (up to six) in every other case. countPass keeps only the digits
     * before "人".
     */
    private static final String[] PNUM1 = {"1人", "2人", "3人", "4人"};
    private static final String[] PNUM2 = {"1人", "2人", "3人", "4人", "5人", "6人"};
    /**
     * Not final: initTimePopup overwrites all three entries with dated labels from getChoiceDate,
     * so after the first time popup is built the array no longer holds the plain words.
     */
    public static String DAY[] = {"今天", "明天", "后天"};
    public static final String HOUR[] = {"00点", "01点", "02点", "03点", "04点", "05点",
            "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点",
            "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * The minute wheel moves in ten-minute steps, and the "today" trimming in initTimePopup
     * removes items from this list one step at a time.
     */
    public static final String MINUTES[] = {"00分", "10分", "20分", "30分", "40分", "50分"};
    private Activity mActivity;
    private SharedPreferences sp;
    private SharedPreferences flagSp;
    private Button together;
    private Button single;
    private LinearLayout pnumber;
    private static final int SDK_PAY_FLAG = 1;
    private TextView pnum;
    private TextView cnum;
    private LinearLayout carnumber;
    private TextView start;
    private TextView termini;
    private TextView somebodyTv;
    private LinearLayout somebody;
    private LinearLayout leaveword;
    private LinearLayout thanksMoney;
    private TextView mRequireTv;
    private TextView mThanksMoneyTv;
    private TextView call;
    private PopupWindow thanksMoneyWindow;
    private PopupWindow otherThanksMoneyWindow;
    private PopupWindow requireWindow;
    private PopupWindow timePopupWindow;
    private String mRequireComment = "";
    /**
     * Travel-requirement toggles from requirePopup, in order: pet, large luggage, highway. Confirm
     * turns them into mRequireComment and the isPet, isBigLuggage and isHighway flags.
     */
    private boolean checkBG1 = false;
    private boolean checkBG2 = false;
    private boolean checkBG3 = false;
    /**
     * Thanks-fee toggles for the 5, 10, 15 and custom options of thanksPopup; each click in that
     * popup leaves at most one of them true.
     */
    private boolean checkMoneyBG1 = false;
    private boolean checkMoneyBG2 = false;
    private boolean checkMoneyBG3 = false;
    private boolean checkMoneyBG4 = false;
    /**
     * "0" means pool (orderType "1") and "1" means charter (orderType "0"). getInterCityList
     * charges per passenger only for "0", and the pass-count OK button re-prices only then.
     */
    private String checkTogether = "0";
    private AlertDialog dialog;
    private AlertDialog dialog2;
    /**
     * 用于地址编码的方法
     */
    private GeocodeSearch geocoderSearch;
    /**
     * 识别当前城市的定位
     */
    private Context mContext;
    /**
     * 选择时间的用到的
     */
    private MonthCustomDatePicker customDatePicker1, customDatePicker2;
    private PopupWindow popupWindow1;
    private PopupWindow payWindow;
    /**
     * 存储登录后的用户信息
     */
    private String passId;
    private String tokenId = "1";
    private String phoneNumber = "0";

    private LinearLayout carTypeLayout;
    private TextView earliestTime;
    private TextView latestTime;
    private String lastArriveTime;
    private LinearLayout car2;
    private LinearLayout car3;
    private LinearLayout car4;
    private ImageView car22;
    private TextView cart2;
    private ImageView car33;
    private TextView cart3;
    private ImageView car44;
    private TextView cart4;
    private String orderTime = "";
    private LinearLayout totaltxt;
    private TextView totaltxt1;
    private TextView total;
    private TextView wheel_cancel;
    private TextView wheel_ok;
    private String startAddress;
    private String orderStartAddress;
    /**
     * lat/lon hold the chosen start, sent as orderStartLat/Lng, and lat2/lon2 the device location,
     * sent as orderLat/Lng. 0.0 marks an unknown point, which is why the location listener fills
     * them only while lon is still 0.
     */
    private Double lat = 0.0;
    private Double lon = 0.0;
    private Double lat2 = 0.0;
    private Double lon2 = 0.0;
    /**
     * endlat stays 0.0 until a destination arrives, and onActivityResult reads a non-zero endlat
     * as "a destination is set". endlon begins as null and is assigned together with endlat.
     */
    private Double endlat = 0.0;
    private Double endlon;
    private String nowTime;
    private String earlistArriveTime;
    private String cityCode;
    private String cityName;
    private String districtCode;
    private String districtName;
    private String areaCode;
    private String addressDetail;
    /**
     * Six-digit codes of the start and destination cities, tested by IsOpenCity against the
     * "busyCityCode" preference; both begin empty.
     */
    private String startCityCode = "";
    private String terminiCityCode = "";
    private String terminiAddress;
    private String terminiDistrictCode;
    private String provinceCode;
    private String provinceName;
    private String terminiCityName;
    private String cityName2;
    private String c;
    private String lastArriveEndTime;
    /**
     * "1" once another rider's phone was entered through CallcarSomebodyActivity; while it is "0",
     * checkOrderInfo blanks otherName and otherPhone before the order is sent.
     */
    private String isOther = "0";
    private String otherName = "";
    private String otherPhone = "";
    private String carBusn = "1";
    private String carNat = "0";
    private String carType = "1";
    private String orderPrescptType = "1";
    private String orderType = "1";
    /**
     * "1" only after the thanks popup is confirmed with an amount selected. Cancel, or a confirm
     * with nothing selected, sets it back to "0" together with feeMoney.
     */
    private String isAddFee = "0";
    /**
     * Thanks fee as chosen or typed, e.g. "10" or "12.5". It is parsed with Double.parseDouble
     * whenever the total is redrawn, so it has to stay numeric.
     */
    private String feeMoney = "0";
    private String comment = "";
    /**
     * Seat count sent with the order and used by pool pricing. It is the passenger wheel text up
     * to "人", so "3人" gives "3", or a value the car tiles set directly.
     */
    private String countPass = "1";
    private String carNum = "1";
    /**
     * Snapshot of the total view taken in checkOrderInfo, thanks fee included. Every payment
     * request and the Alipay amount use this value rather than totalStr.
     */
    private String preMoney = "0";
    private String preStartTime = "";
    private String preEndTime = "";
    /**
     * preMile and duration are written only by onDriveRouteSearched; while preMile is "0",
     * getCityFuturePrice returns without sending anything.
     */
    private String preMile = "0";
    private String duration = "0";
    /**
     * Base fare without the thanks fee, formatted by Util.moneyFormat. Pricing writes the total
     * view as this plus feeMoney, so redrawing the base never counts the fee twice.
     */
    private String totalStr = "0";
    private String isHighway = "1";//" 是否走高速,//1:不走 2:走
    private String isPet = "1";//是否有宠物,//1没有 2有
    private String isBigLuggage = "1";//是否有行李,//1没有 2有
    private String orderId;//订单编号
    /**
     * Receiving cashier account from getCompanyAccount. It stays null until that request succeeds,
     * and checkOrderInfo refuses to place an order while it is empty.
     */
    private String mCompayCount;
    private WheelView wva, wva1, wva2;
    private WheelView wvaPNum;
    private TextView wheel_cancel1;
    private TextView wheel_ok1;
    private TextView wheel_cancel2;
    private TextView wheel_ok2;
    private View pView;
    private View pViewPNum;
    private View carPNum;
    /**
     * Passenger wheel item last picked. initPopup1 resets it to "1人", and the wheel's OK button
     * copies it into pnum.
     */
    private String p;
    private String check;
    /**
     * Open-service flags written by CityBusnTaskUtils: aCheck when the task's first argument is
     * "1", bCheck otherwise. Both start at 1, and a 0 in either switches the total area to the
     * out-of-service text.
     */
    private int aCheck = 1;
    private int bCheck = 1;
    private List<String> intercityCityList;
    private List<String> intercityCityCodeList;

    /**
     * These receivers are registered in the first onCreateView and unregistered in onDestroy.
     */
    private NetWorkReceiver3 netWorkReceiver;
    private IWXAPI api;
    String orderInfo;
    private PayReceiver payReceiver;
    private NewMsgReceiver newMsgReceiver;
    private String keyPrivate;
    private String outTradeNo;
    private String resultStatus;
    /**
     * Alipay outcome set by mHandler: 0 paid, 1 failed or cancelled, 2 awaiting confirmation.
     * sendOrderMessage opens the wait screen only for 0.
     */
    private int checkAlipayResult;
    private PushManager manager;
    private View rootView;
    private AMapLocationClient mLocationClient;
    /**
     * Waiting layer created anew by each checkOrderInfo that gets through its checks, and closed
     * by the request or payment callbacks; null before the first order.
     */
    private WaitingLayer waitingLayer;
    /**
     * Weekday labels of tomorrow and the day after, set by getChoiceDate. getTimeInfo matches the
     * chosen wheel label against them to tell which day was picked.
     */
    private String mNextWeek;
    private String mAfterWeek;
    /**
     * Last chosen date in Chinese form, written by getChoiceDate and getTimeInfo.
     */
    private String mChoiceDate;


    /**
     * Builds the screen once and reuses it. The inflated view, the receivers and the form state
     * survive as long as this fragment instance does. Each call rebuilds the popups and the
     * location client, and re-reads location and login values from the "config" preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {

        //解决fragment复用的问题
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.callcar_fragment_intercity, container, false);
        }
        // A view can have only one parent, so the kept rootView is detached from the container it
        // was last added to before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        mActivity = getActivity();

        AppApplication.getApp().addActivity(mActivity);

        // initView has to run first: initListener and every popup builder use the views it looks
        // up. initPopup1 also reads orderType and carType, which is why onClick calls it again
        // whenever the mode or car changes.
        initView(rootView);
        initListener();
        //获得Context
        mContext = getActivity();
        //定位
        setMapOption();

        initTimePopup();
        initPopup1();
        requirePopup(R.layout.callcar_intercity_travel_require_popup);
        thanksPopup(R.layout.callcar_intercity_thanks_money_popup, false);
        otherThanksPopup(R.layout.callcar_intercity_other_thanks_money_popup);
        payPopup(R.layout.callcar_intercity_paypopup);
        //注册广播监听网络状态变化
        if (netWorkReceiver == null) {
        // Registration happens only on the first pass, because netWorkReceiver stays non-null
        // afterwards; onDestroy unregisters all three exactly once.
        netWorkReceiver = new NetWorkReceiver3();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //监听网络状态
        mActivity.registerReceiver(netWorkReceiver, filter);
        //支付结果
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.calridex.XYNetCarPassenger.broadcast.intercity");
        intentFilter2.addAction("WXPAyFail");
        intentFilter2.addAction("WXPAyCancel");
        payReceiver = new PayReceiver();
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from inside the app; the
        // payment result actions and "EndAddressChice" arrive this way.
        mActivity.registerReceiver(payReceiver, intentFilter2,
                Context.RECEIVER_NOT_EXPORTED);
        //终点选择
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("EndAddressChice");
        newMsgReceiver = new NewMsgReceiver();
        mActivity.registerReceiver(newMsgReceiver, intentFilter3,
                Context.RECEIVER_NOT_EXPORTED);
        }

        manager = PushManager.getInstance();
        sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Saved state is restored before any location fix. Missing coordinates parse from "0" to
        // 0.0, which lets the location listener fill them, and startCityCode starts as the saved
        // cityCode.
        lat = Double.parseDouble(sp.getString("lat", "0"));
        lon = Double.parseDouble(sp.getString("lon", "0"));
        cityName2 = sp.getString("cityName", "");
        orderStartAddress = sp.getString("addressDetail", "");
        provinceCode = sp.getString("provinceCode", "");
        provinceName = sp.getString("provinceName", "");
        Log.i("aaaaaa", "provinceName" + provinceName);
        cityCode = sp.getString("cityCode", "");
        startCityCode = cityCode;
        cityName = sp.getString("cityName", "");
        districtCode = sp.getString("districtCode", "");
        districtName = sp.getString("districtName", "");
        addressDetail = sp.getString("addressDetail", "");
        lat2 = Double.parseDouble(sp.getString("lat2", "0"));
        lon2 = Double.parseDouble(sp.getString("lon2", "0"));
        // A non-empty saved start also stops onRegeocodeSearched from replacing the start text
        // with a geocoded address.
        start.setText(sp.getString("start", ""));


        // Login state from the "config" preferences; the token is stored under the key "tocken".
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        phoneNumber = sp.getString("phoneNumber", "");
        // The notify URL for Alipay orders comes from preferences; buildOrderParamMap reads it
        // from the static field.
        mNotifyUrl = sp.getString("alipayNotifyurl", "");
        // The WeChat API object is created here and used later only by requestForWX.
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);

        // initDatePicker builds the month pickers. getCompanyAccount starts here so that
        // mCompayCount is usually known by the time a payment row is tapped.
        initDatePicker();

        getCompanyAccount();


        return rootView;
    }

    /**
     * Reloads passId, tokenId and phoneNumber from preferences only when a passId is stored, so an
     * empty stored passId leaves the previous in-memory values in place.
     */
    private void GetPassInfoTask() {
        SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("passId", ""))) {
            passId = sp.getString("passId", "");
            tokenId = sp.getString("tocken", "");
            phoneNumber = sp.getString("phoneNumber", "");
        }
    }

    /**
     * Looks up every screen view, plus the two wheel layouts used by the passenger and car-count
     * popups. pViewPNum has to exist before initPopup1 wraps it in a popup.
     */
    private void initView(View rootView) {
        together = (Button) rootView.findViewById(R.id.callcar_intercity_together);
        single = (Button) rootView.findViewById(R.id.callcar_intercity_single);
        //选择乘车人数的所在的线性布局
        pnumber = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_pnumber);
        pnum = (TextView) rootView.findViewById(R.id.callcar_intercity_p_number);
        cnum = (TextView) rootView.findViewById(R.id.callcar_intercity_c_number);
        carnumber = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_carnumber);
        start = (TextView) rootView.findViewById(R.id.callcar_intercity_start);
        termini = (TextView) rootView.findViewById(R.id.callcar_intercity_termini);
        somebodyTv = (TextView) rootView.findViewById(R.id.callcar_intercity_somebody_tv);
        somebody = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_somebody);
        leaveword = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_leaveword);
        thanksMoney = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_thanks_layout);
        mRequireTv = (TextView) rootView.findViewById(R.id.callcar_intercity_require_tv);
        mThanksMoneyTv = (TextView) rootView.findViewById(R.id.callcar_intercity_thanks_tv);
        call = (TextView) rootView.findViewById(R.id.callcar_intercity_call);
        //获取底部显示法的数据
        pViewPNum = LayoutInflater.from(mActivity).inflate(R.layout.callcar_intercity_wheelview, null);
        wvaPNum = (WheelView) pViewPNum.findViewById(R.id.intercity_wvaPNum);
        carPNum = LayoutInflater.from(mActivity).inflate(R.layout.callcar_intercity_wheelview2, null);
        wheel_cancel1 = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_cancel);
        wheel_ok1 = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_ok);
        wheel_cancel2 = (TextView) carPNum.findViewById(R.id.callcar_intercity_wheelview2_cancel);
        wheel_ok2 = (TextView) carPNum.findViewById(R.id.callcar_intercity_wheelview2_ok);

        //选择时间的线性布局
        earliestTime = (TextView) rootView.findViewById(R.id.callcar_intercity_earliest_time);
        latestTime = (TextView) rootView.findViewById(R.id.callcar_intercity_latest_time);
        //小车大车的父类布局
        carTypeLayout = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_car_type);
        car2 = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_car2);
        car3 = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_car3);
        car4 = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_car4);
        car22 = (ImageView) rootView.findViewById(R.id.callcar_intercity_car22);
        cart2 = (TextView) rootView.findViewById(R.id.callcar_intercity_cart2);
        car33 = (ImageView) rootView.findViewById(R.id.callcar_intercity_car33);
        cart3 = (TextView) rootView.findViewById(R.id.callcar_intercity_cart3);
        car44 = (ImageView) rootView.findViewById(R.id.callcar_intercity_car44);
        cart4 = (TextView) rootView.findViewById(R.id.callcar_intercity_cart4);
        totaltxt = (LinearLayout) rootView.findViewById(R.id.callcar_intercity_totaltxt);
        totaltxt1 = (TextView) rootView.findViewById(R.id.callcar_intercity_totaltxt1);
        total = (TextView) rootView.findViewById(R.id.callcar_intercity_total);


    }

    /**
     * One click handler serves all these views, and onClick tells them apart by view id.
     */
    private void initListener() {
        together.setOnClickListener(this);
        single.setOnClickListener(this);
        earliestTime.setOnClickListener(this);
        latestTime.setOnClickListener(this);
        start.setOnClickListener(this);
        termini.setOnClickListener(this);
        somebody.setOnClickListener(this);
        pnumber.setOnClickListener(this);
        carnumber.setOnClickListener(this);
        leaveword.setOnClickListener(this);
        thanksMoney.setOnClickListener(this);
        call.setOnClickListener(this);
        wheel_cancel1.setOnClickListener(this);
        wheel_ok1.setOnClickListener(this);
        wheel_cancel2.setOnClickListener(this);
        wheel_ok2.setOnClickListener(this);
        car2.setOnClickListener(this);
        car3.setOnClickListener(this);
        car4.setOnClickListener(this);


    }

    /**
     * Starts repeating high-accuracy location updates every 30 seconds, with address data. Each
     * fix refreshes the region codes and asks for a reverse geocode, whose answer fills the start
     * only while the start field is empty.
     */
    private void setMapOption() {
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(mContext);
        // 用于地址编码的方法
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(false);
        //设置定位间隔
        locationOption.setInterval(30000);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置是否主动刷新WIFI
        locationOption.setWifiActiveScan(false);
        //设置是否使用缓存定位
        locationOption.setLocationCacheEnable(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(locationOption);
        //启动定位
        mLocationClient.startLocation();
        // The listener is attached after startLocation. Fixes that are null or carry a non-zero
        // error code are ignored.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        String address = location.getAddress();
                        // Region codes come from the six-digit adCode: "123456" gives province
                        // "120000", city "123400" and district "123456".
                        provinceCode = location.getAdCode().substring(0, 2) + "0000";
                        provinceName = location.getProvince();
                        cityCode = location.getAdCode().substring(0, 4) + "00";
                        // cityCode is replaced on every fix, but startCityCode is filled only
                        // while it is empty, so a start city taken from preferences or the picker
                        // is kept.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        cityName = location.getCity();
                        districtCode = location.getAdCode();
                        districtName = location.getDistrict();

                        // Coordinates are copied only while lon is still 0.0, so a start picked by
                        // the user or restored from preferences is not moved by later fixes.
                        if (lon == 0) {
                            lon = location.getLongitude();
                            lat = location.getLatitude();
                            lon2 = location.getLongitude();
                            lat2 = location.getLatitude();

                        }

                        // A reverse geocode runs on every fix, but onRegeocodeSearched applies its
                        // answer only while the start text is empty.
                        LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        getAddress(latLonPoint);
                    }
                }
            }
        });
    }

    /**
     * Stops and frees the location client when the view is destroyed; the next onCreateView makes
     * a new one through setMapOption.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * The answer arrives asynchronously in onRegeocodeSearched, the listener setMapOption
     * registered on geocoderSearch.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 把经纬度 转换为详细地址
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 1000 is handled, and only while the start text is empty, so a start chosen in
        // the picker is never replaced by a later fix.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null && TextUtils.isEmpty(start.getText().toString())) {
                startAddress = result.getRegeocodeAddress().getFormatAddress();
                String pro = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                String dis = result.getRegeocodeAddress().getDistrict();
                String area = result.getRegeocodeAddress().getTownship();
                // Province, city, district and township names are cut out of the formatted
                // address, so "P省C市D区T街道X路1号" becomes "X路1号". A name that does not appear leaves
                // the text unchanged.
                if (startAddress.contains(pro)) {
                    startAddress = startAddress.replace(pro, "");
                }
                if (startAddress.contains(city)) {
                    startAddress = startAddress.replace(city, "");
                }
                if (startAddress.contains(dis)) {
                    startAddress = startAddress.replace(dis, "");
                }
                if (startAddress.contains(area)) {
                    startAddress = startAddress.replace(area, "");
                }
                addressDetail = startAddress;

                orderStartAddress = addressDetail;
                // The geocoded city also becomes cityName2, the origin that getInterCityList sends
                // as fromCity.
                cityName = city;
                cityName2 = city;
                start.setText(orderStartAddress);
            }
        }
    }

    /**
     * 地理编码回调
     *
     * @param result
     * @param rCode
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * Returns a wheel label for "今天", "明天" or "后天" and stores the full date in mChoiceDate. The
     * "yyyy年MM月dd日" text is cut to characters 5 to 10, which is "MM月dd日". Tomorrow and the day
     * after also get the weekday text from Util.getWeek appended, and that text is kept in
     * mNextWeek or mAfterWeek. Any other input returns an empty string.
     */
    private String getChoiceDate(String dayTxt) {
        String week = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();//获得当前时间
        if (dayTxt.equals("今天")) {
            mChoiceDate = simpleDateFormat2.format(calendar.getTime());
            week = mChoiceDate.substring(5, 11);
            return week;
        } else if (dayTxt.equals("明天")) {
            calendar.add(Calendar.DATE, 1);
            mChoiceDate = simpleDateFormat2.format(calendar.getTime());
            week = mChoiceDate.substring(5, 11) + Util.getWeek(simpleDateFormat.format(calendar.getTime()));
            mNextWeek = Util.getWeek(simpleDateFormat.format(calendar.getTime()));
            return week;
        } else if (dayTxt.equals("后天")) {
            calendar.add(Calendar.DATE, 2);
            mChoiceDate = simpleDateFormat2.format(calendar.getTime());
            week = mChoiceDate.substring(5, 11) + Util.getWeek(simpleDateFormat.format(calendar.getTime()));
            mAfterWeek = Util.getWeek(simpleDateFormat.format(calendar.getTime()));
            return week;
        }
        return week;
    }

    /**
     * Turns the chosen day, hour and minutes into "date HH:mm:00" for the order and for the time
     * checks. hour must contain "点" and minutes must contain "分": "09点" and "40分" give "09:40:00".
     * Today's date is written as year-month-day without zero padding, the other days as
     * yyyy-MM-dd. If day matches none of the three labels, an empty string is returned.
     */
    private String getTimeInfo() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat timeFormat2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();//获得当前时间
        String timeStr = "";
        if (day.contains("今天")) {
            int mYear = calendar.get(Calendar.YEAR);
            int mMonthOfYear = calendar.get(Calendar.MONTH) + 1;
            int mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String hour1 = hour.substring(0, hour.indexOf("点"));
            String minute1 = minutes.substring(0, minutes.indexOf("分"));
            timeStr = mYear + "-" + mMonthOfYear + "-" + mDayOfMonth + " " + hour1 + ":"
                    + minute1 + ":" + "00";
            mChoiceDate = mMonthOfYear + "月" + mDayOfMonth + "日";
        } else if (day.contains(mNextWeek)) {
            calendar.add(Calendar.DATE, 1);//今天的时间加一天
            String hour1 = hour.substring(0, hour.indexOf("点"));
            String minute1 = minutes.substring(0, minutes.indexOf("分"));
            timeStr = timeFormat.format(calendar.getTime()) + " " + hour1 + ":"
                    + minute1 + ":" + "00";
            mChoiceDate = timeFormat2.format(calendar.getTime());
        } else if (day.contains(mAfterWeek)) {
            calendar.add(Calendar.DATE, 2);//今天的时间加两天
            String hour1 = hour.substring(0, hour.indexOf("点"));
            String minute1 = minutes.substring(0, minutes.indexOf("分"));
            timeStr = timeFormat.format(calendar.getTime()) + " " + hour1 + ":"
                    + minute1 + ":" + "00";
            mChoiceDate = timeFormat2.format(calendar.getTime());
        }
        return timeStr;
    }

    /**
     * Central click handler for the form rows, the wheel popups' buttons and the car tiles.
     * Several cases end in getInterCityList, so the price follows the new choice once a
     * destination is known.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Charter: shows the car tiles with the small car selected, hides the car-count row,
            // and sets checkTogether "1", orderType "0" and carType "1".
            case R.id.callcar_intercity_single:
                carTypeLayout.setVisibility(View.VISIBLE);
                car22.setImageResource(R.drawable.callcar_carb1);
                cart2.setTextColor(getResources().getColor(R.color.text_violet));
                car33.setImageResource(R.drawable.callcar_carc2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car44.setImageResource(R.drawable.callcar_card2);
                cart4.setTextColor(getResources().getColor(R.color.callcar_gray_txt));

                car2.setVisibility(View.VISIBLE);
                together.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                single.setTextColor(getResources().getColor(R.color.orange_light));
                carnumber.setVisibility(View.GONE);
                checkTogether = "1";
                // When a pool blocked as out of service left call unclickable, choosing charter
                // makes it clickable again.
                if (!call.isClickable()) {
                    call.setClickable(true);
                    call.setBackgroundResource(R.drawable.assist_submit_green);
                }
                //0单包
                orderType = "0";
                carType = "1";
                // The passenger wheel is rebuilt because its item list depends on orderType and
                // carType.
                initPopup1();
                // Prices are fetched only once a destination city is known; until then the total
                // stays as it is.
                if (!TextUtils.isEmpty(terminiCityName)) {
                    getInterCityList();
                }
                break;
            // Pool: hides the car tiles, shows the passenger row, and sets checkTogether "0",
            // orderType "1" and carType "1".
            case R.id.callcar_intercity_together:
                carTypeLayout.setVisibility(View.GONE);
                car22.setImageResource(R.drawable.callcar_carb1);
                cart2.setTextColor(getResources().getColor(R.color.text_violet));
                car33.setImageResource(R.drawable.callcar_carc2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car44.setImageResource(R.drawable.callcar_card2);
                cart4.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car2.setVisibility(View.VISIBLE);
                together.setTextColor(getResources().getColor(R.color.orange_light));
                single.setTextColor(getResources().getColor(R.color.ff9b9b9b));
                //选择乘车人数的所在的线性布局
                pnumber.setVisibility(View.VISIBLE);
                carnumber.setVisibility(View.GONE);
                checkTogether = "0";
                // totaltxt1 is the out-of-service text that CityBusnTaskUtils shows when either
                // city is closed. In that case pooling is blocked until charter is picked again.
                if (totaltxt1.getVisibility() == View.VISIBLE) {
                    call.setClickable(false);
                    call.setBackgroundResource(R.drawable.assist_submit_gray);
                    ToastUtils.showTaost(mActivity, "不在服务范围内");

                }


                //拼车
                orderType = "1";
                carType = "1";
                initPopup1();
                // "乘车人数" is the placeholder text, so countPass falls back to 1 until a count is
                // chosen; "2人" gives "2".
                if (!"乘车人数".equals(pnum.getText().toString())) {
                    countPass = pnum.getText().toString().substring(0, pnum.getText().toString().indexOf("人"));
                } else {
                    countPass = "1";
                }
                if (!TextUtils.isEmpty(terminiCityName)) {
                    getInterCityList();
                }
                break;
            // Small car: carType "1" and countPass "4". For a charter, carType "1" makes
            // getInterCityList charge four seats.
            case R.id.callcar_intercity_car2:
                car22.setImageResource(R.drawable.callcar_carb1);
                cart2.setTextColor(getResources().getColor(R.color.text_violet));
                car33.setImageResource(R.drawable.callcar_carc2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car44.setImageResource(R.drawable.callcar_card2);
                cart4.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                carNat = "0";
                carType = "1";
                countPass = "4";
                initPopup1();
                if (!TextUtils.isEmpty(terminiCityName)) {
                    getInterCityList();
                }
                break;
            // carType "3" keeps the current countPass. getInterCityList still charges four seats
            // for a charter, because only carType "2" is priced at six.
            case R.id.callcar_intercity_car3:
                car22.setImageResource(R.drawable.callcar_carb2);
                cart2.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car33.setImageResource(R.drawable.callcar_carc1);
                cart3.setTextColor(getResources().getColor(R.color.text_violet));
                car44.setImageResource(R.drawable.callcar_card2);
                cart4.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                carNat = "0";
                carType = "3";

                initPopup1();
                if (!TextUtils.isEmpty(terminiCityName)) {
                    getInterCityList();
                }
                break;
            // Large car: carType "2" and countPass "6", the case getInterCityList prices at six
            // seats for a charter; the rebuilt passenger wheel also offers up to six.
            case R.id.callcar_intercity_car4:
                car22.setImageResource(R.drawable.callcar_carb2);
                cart2.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car33.setImageResource(R.drawable.callcar_carc2);
                cart3.setTextColor(getResources().getColor(R.color.callcar_gray_txt));
                car44.setImageResource(R.drawable.callcar_card1);
                cart4.setTextColor(getResources().getColor(R.color.text_violet));
                carNat = "0";
                carType = "2";
                countPass = "6";
                initPopup1();
                if (!TextUtils.isEmpty(terminiCityName)) {
                    getInterCityList();
                }
                break;
            // Both time rows share one wheel popup, and isEailyTimeFlag records which row the OK
            // button fills.
            case R.id.callcar_intercity_earliest_time:
                isEailyTimeFlag = true;
                timePopupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_intercity_latest_time:
                isEailyTimeFlag = false;
                timePopupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_intercity_pnumber:
                popupWindow1.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;

            // The start picker gets the saved device coordinates, re-read from preferences rather
            // than taken from the in-memory lat2/lon2, plus the mode and the current city. Its
            // answer returns with request code 1.
            case R.id.callcar_intercity_start:
                Intent intent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent.putExtra("from", "CallcarIntercityActivity");
                intent.putExtra("fromWhere", "CallcarIntercityActivityStart");
                lat2 = Double.parseDouble(sp.getString("lat2", "0"));
                lon2 = Double.parseDouble(sp.getString("lon2", "0"));
                intent.putExtra("lat2", lat2);
                intent.putExtra("lon2", lon2);
                intent.putExtra("checkTogether", checkTogether);
                intent.putExtra("cityName", cityName);
                intent.putExtra("cityCode", cityCode);
                startActivityForResult(intent, 1);
                break;
            // The destination picker gets the origin city cityName2. Its answer returns with
            // request code 2, or as an "EndAddressChice" broadcast handled by NewMsgReceiver.
            case R.id.callcar_intercity_termini:
                Intent intent1 = new Intent(mActivity, CallcarChoiceCityActivity.class);
                intent1.putExtra("from", "CallcarIntercityActivity");
                intent1.putExtra("fromWhere", "CallcarIntercityActivityTermini");
                intent1.putExtra("checkTogether", checkTogether);
                intent1.putExtra("cityName", cityName2);
                intent1.putExtra("cityCode", cityCode);
                startActivityForResult(intent1, 2);
                break;
            case R.id.callcar_intercity_somebody:
                Intent intent2 = new Intent(mActivity, CallcarSomebodyActivity.class);
                startActivityForResult(intent2, 4);
                break;
            case R.id.callcar_intercity_leaveword:
                Intent intent3 = new Intent(mActivity, CallcarMsgActivity.class);
                startActivityForResult(intent3, 5);
                break;
            case R.id.callcar_intercity_thanks_layout:
                thanksMoneyWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_intercity_call:
                // Login is checked against the stored passId. When it is empty, only the login
                // popup opens and nothing else in this case runs.
                GetPassInfoTask();
                String passId = mActivity.getSharedPreferences("config",
                        Context.MODE_PRIVATE).getString("passId", "");
                if (TextUtils.isEmpty(passId)) {
                    new LoginPopup().showLoginPopupWindow(v);
                    break;
                }
                // A NetWorkReceiver3 status code of 0 is treated as no connection and stops the
                // submission.
                if (NetWorkReceiver3.networkStatusCode == 0) {
                    ToastUtils.showTaost(mActivity, "网络异常，请检查网络");
                    return;
                }

                startString = start.getText().toString();
                terminiString = termini.getText().toString();
                // The time order is checked before the emptiness checks, and only when both times
                // are present; equal or reversed times are refused.
                if (!TextUtils.isEmpty(earlistArriveTime) && !TextUtils.isEmpty(lastArriveTime)) {
                    int compareTwoTime = Util.compareDate(earlistArriveTime, lastArriveTime);
                    if (compareTwoTime == 0) {
                        ToastUtils.showTaost(mActivity, "最早出发时间不能等于最晚出发时间");
                        return;
                    } else if (compareTwoTime > 0) {
                        ToastUtils.showTaost(mActivity, "最早出发时间不能大于最晚出发时间");
                        return;
                    }
                }

                if (TextUtils.isEmpty(startString)) {
                    ToastUtils.showTaost(mActivity, "请填入出发地");
                    return;
                }
                if (TextUtils.isEmpty(terminiString)) {
                    ToastUtils.showTaost(mActivity, "请填入目的地");
                    return;
                }
                if (TextUtils.isEmpty(earlistArriveTime)) {
                    ToastUtils.showTaost(mActivity, "请填入最早出发时间");
                    return;
                }
                if (TextUtils.isEmpty(lastArriveTime)) {
                    ToastUtils.showTaost(mActivity, "请填入最晚出发时间");
                    return;
                }
                // "0" is the exact text written when pricing is reset or fails, so an unpriced
                // trip cannot reach the pay popup.
                if ("0".equals(total.getText().toString())) {
                    ToastUtils.showTaost(mActivity, "请获取城际订单费后用再支付");
                    return;
                }
                if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(terminiString)) {
                    payWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.callcar_main_wheelview_cancel:
                timePopupWindow.dismiss();
                break;
            // The wheels start with "-" items and the fields with "", so OK is refused until a
            // real hour and minute have been chosen.
            case R.id.callcar_main_wheelview_ok:
                if (!hour.contains("点") || !minutes.contains("分")) {
                    ToastUtils.showTaost(mActivity, "请选择出发时间");
                    return;
                }
                // A new earliest time clears the latest one, because the old latest time may now
                // fall before it.
                if (isEailyTimeFlag) {
                    latestTime.setText("");
                    lastArriveTime = "";
                    if (day.contains("今天")) {
                        // Today's label ends in "今天" at indexes 6 and 7. Every other label is
                        // "MM月dd日" followed by the weekday text, and three characters of that text
                        // are shown.
                        earliestTime.setText(day.substring(6, 8) + " " + hour + minutes);
                    } else {
                        earliestTime.setText(day.substring(6, 9) + " " + hour + minutes);
                    }
                    earlistArriveTime = getTimeInfo();
                } else {
                    // The latest time is computed first and kept only if it is later than the
                    // earliest. A refused choice clears lastArriveTime, leaves the row text as it
                    // was and keeps the popup open.
                    lastArriveTime = getTimeInfo();
                    if (!TextUtils.isEmpty(earlistArriveTime)) {
                        int compareTwoTime = Util.compareDate(earlistArriveTime, lastArriveTime);
                        if (compareTwoTime == 0) {
                            ToastUtils.showTaost(mActivity, "最早出发时间不能等于最晚出发时间");
                            lastArriveTime = "";
                            return;
                        } else if (compareTwoTime > 0) {
                            ToastUtils.showTaost(mActivity, "最早出发时间不能大于最晚出发时间");
                            lastArriveTime = "";
                            return;
                        }
                    }
                    if (day.contains("今天")) {
                        latestTime.setText(day.substring(6, 8) + " " + hour + minutes);
                    } else {
                        latestTime.setText(day.substring(6, 9) + " " + hour + minutes);
                    }
                }
                timePopupWindow.dismiss();

                break;

            // Cancel restores the placeholder text and a single passenger.
            case R.id.callcar_intercity_wheelview_cancel:

                countPass = "1";
                pnum.setText("乘车人数");

                popupWindow1.dismiss();
                break;
            // OK copies the last wheel pick p. A pool is re-priced here because its fare depends
            // on the count.
            case R.id.callcar_intercity_wheelview_ok:
                pnum.setText(p);
                popupWindow1.dismiss();
                countPass = pnum.getText().toString().substring(0, pnum.getText().toString().indexOf("人"));
                if (!TextUtils.isEmpty(terminiCityName) && "0".equals(checkTogether)) {
                    getInterCityList();
                }

                break;
        }
    }

    /**
     * true while the time popup fills the earliest departure time, false while it fills the
     * latest.
     */
    private boolean isEailyTimeFlag = true;

    /**
     * Form text captured on submission and passed on to OrderWaitActivity.
     */
    private String startString;
    private String terminiString;
    /**
     * Hour and minute of the moment the day wheel last changed; the first-hour listener in the
     * today branch reuses minuteOfHour.
     */
    private int hourOfDay;
    private int minuteOfHour;

    /**
     * Builds the three-wheel time popup. Each call resets day to "今天", resets hour and minutes to
     * "", and refreshes the DAY labels. The hour and minute wheels then show a single "-" until
     * the day wheel reports a selection, because only the day listener fills them.
     */
    private void initTimePopup() {
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        Calendar c = Calendar.getInstance();
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = c.get(Calendar.MINUTE);
        day = "今天";
        hour = "";
        minutes = "";
        dayList.clear();
        // Only today's label has "今天" appended, which is what onClick and getTimeInfo test to
        // recognise it.
        DAY[0] = getChoiceDate("今天") + "今天";
        DAY[1] = getChoiceDate("明天");
        DAY[2] = getChoiceDate("后天");
        List<String> temp = Arrays.asList(DAY);
        dayList = new ArrayList<String>(temp);

        hourList.clear();
        minutesList.clear();
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);

        wva.setItems(dayList);

        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean selected, int selectedIndex,
                                   String item) {
                // Each day change rebuilds both wheels and their listeners, and reads the clock
                // again, so the today cut-off uses the current time.
                day = item;
                Calendar c = Calendar.getInstance();
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = c.get(Calendar.MINUTE);
                if (CallcarIntercityFragment.this.day.equals("现在")) {
                    hourList.clear();
                    minutesList.clear();
                    hourList.add("-");
                    minutesList.add("-");
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.minutes = item;
                        }
                    });
                } else if (CallcarIntercityFragment.this.day.contains("今天")) {
                    Calendar c1 = Calendar.getInstance();
                    hourOfDay = c1.get(Calendar.HOUR_OF_DAY);
                    minuteOfHour = c1.get(Calendar.MINUTE);
                    hourList.clear();
                    // The hour and minute lists are copied into ArrayList because Arrays.asList
                    // returns a fixed-size list whose remove would throw, and the trimming below
                    // removes items.
                    List<String> temp2 = Arrays.asList(HOUR);
                    hourList = new ArrayList<String>(temp2);
                    // Drops the hours already past, so the list starts at the current hour: at
                    // 09:xx the first item is "09点". From 23:21 on, the removal below also takes
                    // "23点", so today offers no hour.
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }
                    minutesList.clear();
                    List<String> temp3 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<String>(temp3);
                    // 至少提前30分钟，超过一小时则跳到下一个小时
                    int detaMin = (minuteOfHour + 9) / 10 + 3;
                    if (detaMin < 6) {
                        for (int i = 0; i < detaMin; i++) {
                            minutesList.remove(0);
                        }
                    } else {
                        hourList.remove(0);
                        for (int i = 0; i < detaMin - 6; i++) {
                            minutesList.remove(0);
                        }
                    }
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.hour = item;
                            // Picking any hour but the first gives the full minute list. Picking
                            // the first hour applies the cut above again, using the minute
                            // captured when the day was chosen.
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                List<String> temp3 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<String>(temp3);
                                wva2.setItems(minutesList);
                            } else {

                                minutesList.clear();
                                List<String> temp3 = Arrays.asList(MINUTES);
                                minutesList = new ArrayList<String>(temp3);
                                int detaMin = (minuteOfHour + 9) / 10 + 3;
                                if (detaMin < 6) {
                                    for (int i = 0; i < detaMin; i++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    // The size check keeps remove(0) from throwing when the hour
                                    // list is already empty.
                                    if (hourList.size() > 0) {
                                        hourList.remove(0);
                                    }
                                    for (int i = 0; i < detaMin - 6; i++) {
                                        minutesList.remove(0);
                                    }
                                }

                                wva2.setItems(minutesList);
                            }
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.minutes = item;
                        }
                    });
                } else {
                    hourList.clear();
                    List<String> temp2 = Arrays.asList(HOUR);
                    hourList = new ArrayList<String>(temp2);
                    minutesList.clear();
                    List<String> temp3 = Arrays.asList(MINUTES);
                    minutesList = new ArrayList<String>(temp3);
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex,
                                               String item) {
                            CallcarIntercityFragment.this.minutes = item;
                        }
                    });
                }
            }
        });

        // Like the other popups here, this one takes a third of the screen height, and its last
        // constructor argument makes it focusable.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();

        timePopupWindow = new PopupWindow(pView,
                LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        timePopupWindow.setAnimationStyle(R.style.PopBottom);
        timePopupWindow.setOutsideTouchable(true);
        // A touch that reaches the popup's root view closes the popup; returning false leaves the
        // event unconsumed.
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (timePopupWindow != null && timePopupWindow.isShowing()) {
                    timePopupWindow.dismiss();
                }
                return false;
            }
        });
    }


    /**
     * Current items of the day, hour and minute wheels. When the day changes they are replaced by
     * fresh ArrayList copies rather than edited in place.
     */
    List<String> dayList = new ArrayList<String>();
    List<String> hourList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();
    private String day;
    private String hour;
    private String minutes;

    /**
     * Builds the passenger-count popup. A charter with carType "2" gets up to six, other charters
     * up to four, and pools up to six. Each call resets p to "1人" and replaces popupWindow1 around
     * the same wheel view.
     */
    private void initPopup1() {

        p = "1人";
        if ("0".equals(orderType)) {
            if ("2".equals(carType)) {
                wvaPNum.setItems(Arrays.asList(PNUM2));
            } else {
                wvaPNum.setItems(Arrays.asList(PNUM1));
            }
        } else {
            wvaPNum.setItems(Arrays.asList(PNUM2));
        }

        wvaPNum.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean selected, int selectedIndex,
                                   String item) {
                // Only callbacks with selected true update the row. Pools are priced again because
                // their fare depends on the count.
                if (selected) {
                    p = item;
                    pnum.setText(p);
                    countPass = pnum.getText().toString().substring(0, pnum.getText().toString().indexOf("人"));
                    if (!TextUtils.isEmpty(terminiCityName) && "0".equals(checkTogether)) {
                        getInterCityList();
                    }
                }
            }
        });

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        popupWindow1 = new PopupWindow(pViewPNum, LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        popupWindow1.setAnimationStyle(R.style.PopBottom);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.setTouchable(true);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(false);
        pViewPNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Builds the thanks-fee popup with three fixed amounts (5, 10, 15) and an "other" option, at
     * most one highlighted at a time. When b is true, the popup is rebuilt after a custom amount
     * was entered and shows that amount already selected. Each call replaces thanksMoneyWindow
     * with a new window, and the flags are cleared to match its plain options.
     */
    private void thanksPopup(int layout, boolean b) {
        View view = LayoutInflater.from(mActivity).inflate(layout, null);
        final TextView money1 = (TextView) view.findViewById(R.id.money5);
        final TextView money2 = (TextView) view.findViewById(R.id.money10);
        final TextView money3 = (TextView) view.findViewById(R.id.money15);
        final TextView moneyOher = (TextView) view.findViewById(R.id.money_oher);
        TextView confirm = (TextView) view.findViewById(R.id.thanks_confirm);
        TextView cancle = (TextView) view.findViewById(R.id.thanks_cancle);
        // The new views start unhighlighted, so every flag is cleared to match before the optional
        // custom amount is marked.
        checkMoneyBG1 = checkMoneyBG2 = checkMoneyBG3 = checkMoneyBG4 = false;
        if (b) {
            moneyOher.setText(feeMoney + "元");
            // setcheck with false paints the view as selected and returns true.
            checkMoneyBG4 = setcheck(moneyOher, false);
        }
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        thanksMoneyWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        thanksMoneyWindow.setAnimationStyle(R.style.PopBottom);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (thanksMoneyWindow != null && thanksMoneyWindow.isShowing()) {
                    thanksMoneyWindow.dismiss();
                }
                return false;
            }
        });
        money1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each fixed amount toggles itself and unselects the others. feeMoney is set even
                // when the click turns the option off, and confirm then treats that state as "no
                // fee" because no flag is true.
                checkMoneyBG1 = setcheck(money1, checkMoneyBG1);
                if (checkMoneyBG2) {
                    checkMoneyBG2 = setcheck(money2, checkMoneyBG2);
                }
                if (checkMoneyBG3) {
                    checkMoneyBG3 = setcheck(money3, checkMoneyBG3);
                }
                if (checkMoneyBG4) {
                    moneyOher.setText("其他");
                    checkMoneyBG4 = setcheck(moneyOher, checkMoneyBG4);
                }
                feeMoney = "5";
            }
        });
        money2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMoneyBG2 = setcheck(money2, checkMoneyBG2);
                if (checkMoneyBG1) {
                    checkMoneyBG1 = setcheck(money1, checkMoneyBG1);
                }
                if (checkMoneyBG3) {
                    checkMoneyBG3 = setcheck(money3, checkMoneyBG3);
                }
                if (checkMoneyBG4) {
                    moneyOher.setText("其他");
                    checkMoneyBG4 = setcheck(moneyOher, checkMoneyBG4);
                }
                feeMoney = "10";
            }
        });
        money3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMoneyBG3 = setcheck(money3, checkMoneyBG3);
                if (checkMoneyBG1) {
                    checkMoneyBG1 = setcheck(money1, checkMoneyBG1);
                }
                if (checkMoneyBG2) {
                    checkMoneyBG2 = setcheck(money2, checkMoneyBG2);
                }
                if (checkMoneyBG4) {
                    moneyOher.setText("其他");
                    checkMoneyBG4 = setcheck(moneyOher, checkMoneyBG4);
                }
                feeMoney = "15";
            }
        });
        // The custom amount is typed in a separate window. The screen is dimmed to half opacity
        // until that window is dismissed.
        moneyOher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thanksMoneyWindow != null && thanksMoneyWindow.isShowing()) {
                    thanksMoneyWindow.dismiss();
                }
                otherThanksMoneyWindow.showAtLocation(call, Gravity.CENTER_VERTICAL, 0, 0);
                backgroundAlpha(mActivity, 0.5f);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops any fee. setcheck with true paints each option plain and returns
                // false, and the total shows totalStr alone, so a base of 120 with a former fee of
                // 10 goes back to 120.
                if (thanksMoneyWindow != null && thanksMoneyWindow.isShowing()) {
                    mThanksMoneyTv.setText("感谢费");
                    feeMoney = "0";

                    isAddFee = "0";
                    //二次计算后的订单金额
                    total.setText(Util.moneyFormat(Double.parseDouble(totalStr) + Double.parseDouble(feeMoney)));
                    checkMoneyBG1 = setcheck(money1, true);
                    checkMoneyBG2 = setcheck(money2, true);
                    checkMoneyBG3 = setcheck(money3, true);
                    checkMoneyBG4 = setcheck(moneyOher, true);
                    thanksMoneyWindow.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thanksMoneyWindow != null && thanksMoneyWindow.isShowing()) {
                    thanksMoneyWindow.dismiss();
                }
                // Once a base price is loaded, the shown total is it plus the fee: totalStr 120 with
                // feeMoney 10 shows 130. With no option chosen, feeMoney and isAddFee go back to
                // "0".
                if (checkMoneyBG1 || checkMoneyBG2 || checkMoneyBG3 || checkMoneyBG4) {
                    mThanksMoneyTv.setText("感谢费 :" + feeMoney + "元");
                    isAddFee = "1";
                    //二次计算后的订单金额
                    if (Double.parseDouble(totalStr) > 0) {
                        total.setText(Util.moneyFormat(Double.parseDouble(totalStr) + Double.parseDouble(feeMoney)));
                    }
                } else {
                    mThanksMoneyTv.setText("感谢费");
                    feeMoney = "0";

                    isAddFee = "0";
                    //二次计算后的订单金额
                    total.setText(Util.moneyFormat(Double.parseDouble(totalStr) + Double.parseDouble(feeMoney)));
                }
            }
        });
    }

    /**
     * 其他金额的输入的PopupWindow
     *
     * @param layout
     */
    private void otherThanksPopup(int layout) {
        View view = LayoutInflater.from(mActivity).inflate(layout, null);
        final EditText money = (EditText) view.findViewById(R.id.other_money_ed);
        final TextView confirm = (TextView) view.findViewById(R.id.other_thanks_confirm);
        TextView cancle = (TextView) view.findViewById(R.id.other_thanks_cancle);
        // Confirm starts disabled. The watcher below enables it only for a readable amount above 0
        // and at most 200.
        confirm.setEnabled(false);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        otherThanksMoneyWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        otherThanksMoneyWindow.setAnimationStyle(R.style.PopBottom);
        // Every way of closing this window restores full opacity, undoing the dimming from
        // thanksPopup.
        otherThanksMoneyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (otherThanksMoneyWindow != null && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                return false;
            }
        });
        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 0) {
                    confirm.setEnabled(false);
                    confirm.setBackgroundResource(R.color.graylight);
                } else {
                    // An entry of two or more characters that begins with "0" is cut back to "0",
                    // so "05" becomes "0". setText runs this watcher again, and the one-character
                    // text ends that pass.
                    if (s.toString().trim().length() > 1) {
                        String start = s.toString().trim().substring(0, 1);
                        if ("0".equals(start)) {
                            money.setText(start);
                            money.setSelection(1);
                        }
                    }
                    String strMoney = s.toString().trim();
                    try {
                        // Amounts over 200, and exactly 0, keep confirm disabled: "200" is
                        // accepted, while "200.5" and "0" are not.
                        if (BigDecimal.valueOf(Double.parseDouble(strMoney)).compareTo(new BigDecimal(200)) > 0) {

                            confirm.setEnabled(false);
                            confirm.setBackgroundResource(R.color.graylight);
                        } else if (BigDecimal.valueOf(Double.parseDouble(strMoney)).compareTo(new BigDecimal(0)) == 0) {
                            confirm.setEnabled(false);
                            confirm.setBackgroundResource(R.color.graylight);
                        } else {
                            confirm.setEnabled(true);
                            confirm.setBackgroundResource(R.color.text_violet);
                        }

                    } catch (Exception e) {
                        Toast.makeText(mActivity, "支付金额格式不对", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherThanksMoneyWindow != null && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                // Cancel reopens the fee popup with nothing selected, because thanksPopup with
                // false clears every option.
                thanksPopup(R.layout.callcar_intercity_thanks_money_popup, false);
                thanksMoneyWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherThanksMoneyWindow != null && otherThanksMoneyWindow.isShowing()) {
                    otherThanksMoneyWindow.dismiss();
                }
                // The typed text becomes feeMoney as it is, e.g. "12.5", and the rebuilt fee popup
                // shows it as the selected custom option.
                feeMoney = money.getText().toString();
                thanksPopup(R.layout.callcar_intercity_thanks_money_popup, true);
                thanksMoneyWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Sets the alpha of the activity's whole window: 0.5 dims it behind a popup, and 1 restores
     * it.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    /**
     * 选择出行要求
     *
     * @param layout
     */
    private void requirePopup(int layout) {
        // The three options toggle independently, and the confirm label switches between "确定添加"
        // and "无特殊要求" depending on whether any option is on.
        View view = LayoutInflater.from(mActivity).inflate(layout, null);
        final TextView require1 = (TextView) view.findViewById(R.id.travel_require1);
        final TextView require2 = (TextView) view.findViewById(R.id.travel_require2);
        final TextView require3 = (TextView) view.findViewById(R.id.travel_require3);
        final TextView confirm = (TextView) view.findViewById(R.id.travel_require_confirm);
        TextView cancle = (TextView) view.findViewById(R.id.travel_require_cancle);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        requireWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        requireWindow.setAnimationStyle(R.style.PopBottom);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (requireWindow != null && requireWindow.isShowing()) {
                    requireWindow.dismiss();
                }
                return false;
            }
        });
        require1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBG1 = setcheck(require1, checkBG1);
                if (checkBG1 || checkBG2 || checkBG3) {
                    confirm.setText("确定添加");
                } else {
                    confirm.setText("无特殊要求");
                }
            }
        });
        require2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBG2 = setcheck(require2, checkBG2);
                if (checkBG1 || checkBG2 || checkBG3) {
                    confirm.setText("确定添加");
                } else {
                    confirm.setText("无特殊要求");
                }
            }
        });
        require3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBG3 = setcheck(require3, checkBG3);
                if (checkBG1 || checkBG2 || checkBG3) {
                    confirm.setText("确定添加");
                } else {
                    confirm.setText("无特殊要求");
                }
            }
        });
        // Cancel closes the popup without touching the flags, so the options stay as toggled and
        // count at the next confirm.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requireWindow != null && requireWindow.isShowing()) {
                    requireWindow.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment text is rebuilt from scratch on each confirm and joined with ";":
                // pet and highway give "有宠物;需走高速,高速费由我承担". Each checked option also sets its flag
                // to "2".
                mRequireComment = "";
                if (checkBG1) {
                    isPet = "2";
                    mRequireComment = "有宠物";
                }

                if (checkBG2) {
                    isBigLuggage = "2";
                    if (TextUtils.isEmpty(mRequireComment)) {
                        mRequireComment = "有大件行李";
                    } else {
                        mRequireComment += ";有大件行李";
                    }
                }
                if (checkBG3) {
                    isHighway = "2";
                    if (TextUtils.isEmpty(mRequireComment)) {
                        mRequireComment = "需走高速,高速费由我承担";
                    } else {
                        mRequireComment += ";需走高速,高速费由我承担";

                    }
                }

                if (requireWindow != null && requireWindow.isShowing()) {
                    requireWindow.dismiss();
                }
                if (checkBG1 || checkBG2 || checkBG3) {
                    mRequireTv.setText("出行要求 :" + mRequireComment);
                } else {
                    mRequireTv.setText("出行要求");
                }
            }
        });
    }

    /**
     * 通用点击动作   外边框变色字体变色
     *
     * @param text
     * @param check
     * @return
     */
    private boolean setcheck(TextView text, boolean check) {
        // Flips one option's look and returns the new state, which the caller stores back into its
        // flag. false in gives the checked look and returns true; true in gives the plain look and
        // returns false.
        if (!check) {
            text.setBackgroundResource(R.drawable.travel_require_edittxt_checked);
            text.setTextColor(getResources().getColor(R.color.text_violet));
            check = true;
        } else {
            text.setBackgroundResource(R.drawable.travel_require_edittxt);
            text.setTextColor(getResources().getColor(R.color.text_color_gray));
            check = false;
        }
        return check;
    }

    /**
     * Builds the payment-method popup: row 1 pays by Alipay (payType 2), row 2 by WeChat (1) and
     * row 3 by balance (0). Each row first requires IsOpenCity, then checkOrderInfo places the
     * order and the matching payment follows.
     */
    private void payPopup(int layout) {
        View view = LayoutInflater.from(mActivity).inflate(layout, null);
        LinearLayout pay1 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay1);
        LinearLayout pay2 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay2);
        LinearLayout pay3 = (LinearLayout) view.findViewById(R.id.callcar_intercity_pay3);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        payWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, height / 3, true);
        payWindow.setAnimationStyle(R.style.PopBottom);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (payWindow != null && payWindow.isShowing()) {
                    payWindow.dismiss();
                }
                return false;
            }
        });
        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsOpenCity shows its own toast when it returns false, and the pay popup then
                // stays open.
                if (!IsOpenCity()) {
                    return;
                }
                checkOrderInfo(2);
                payWindow.dismiss();
            }
        });
        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IsOpenCity()) {
                    return;
                }
                checkOrderInfo(1);
                payWindow.dismiss();
            }
        });
        pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IsOpenCity()) {
                    return;
                }
                checkOrderInfo(0);
                payWindow.dismiss();
            }
        });
    }

    /**
     * Last checks before placing the order. It ends by showing the waiting layer and calling
     * confirmOrderAndPay, and whichever later callback ends the flow dismisses the layer.
     */
    private void checkOrderInfo(final Integer payType) {
        if (isOther.equals("0")) {
            otherName = "";
            otherPhone = "";
        }
        // preMoney is the displayed total, including any thanks fee.
        preMoney = total.getText().toString();
        if ("0".equals(preMoney)) {
            ToastUtils.showTaost(mActivity, "订单金额为0,请完整相关信息再下单");
            return;
        }


        String time = Util.nowStr();
        // A negative result means the earliest departure time has already passed, so the order is
        // refused.
        if (Util.compareDate(earlistArriveTime, time) < 0) {
            ToastUtils.showTaost(mActivity, "当前时间不能晚于最早出发时间");
            return;
        }
        // Without a located province, the saved location from preferences is used instead. With
        // none saved, the user is asked to wait for a location fix.
        if (TextUtils.isEmpty(provinceName)) {
            if (TextUtils.isEmpty(sp.getString("provinceName", ""))) {
                ToastUtils.showTaost(mActivity, "还没获取到当前的位置信息,请稍后重试");
                return;
            } else {
                lat = Double.parseDouble(sp.getString("lat", "0"));
                lon = Double.parseDouble(sp.getString("lon", "0"));
                cityName2 = sp.getString("cityName", "");
                orderStartAddress = sp.getString("addressDetail", "");
                provinceCode = sp.getString("provinceCode", "");
                provinceName = sp.getString("provinceName", "");
                cityCode = sp.getString("cityCode", "");
                startCityCode = cityCode;
                cityName = sp.getString("cityName", "");
                districtCode = sp.getString("districtCode", "");
                districtName = sp.getString("districtName", "");
                addressDetail = sp.getString("addressDetail", "");
                lat2 = Double.parseDouble(sp.getString("lat2", "0"));
                lon2 = Double.parseDouble(sp.getString("lon2", "0"));
                start.setText(sp.getString("start", ""));
            }
        }
        // countPass is refreshed from the wheel text. While the placeholder is shown, it keeps the
        // value the car tiles or mode buttons set.
        if (!"乘车人数".equals(pnum.getText().toString())) {
            countPass = pnum.getText().toString().substring(0, pnum.getText().toString().indexOf("人"));
        }
        // Every payment request needs the receiving account. A missing one triggers a new fetch,
        // and the user is asked to retry.
        if (TextUtils.isEmpty(mCompayCount)) {
            getCompanyAccount();
            ToastUtils.showTaost(mActivity, "网络异常，请稍后重试");
            return;
        }
        // A new waiting layer is made for each attempt; back can close it, but a touch outside
        // cannot.
        waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        waitingLayer.setCanceledOnTouchOutside(false);
        waitingLayer.show();
        confirmOrderAndPay(payType);

    }


    /**
     * Applies results from the screens started in onClick: request 1 is the start, 2 the
     * destination, 4 the other rider, and 3 and 5 the message. A "performClick" extra, or request
     * 1 with result 5, switches to charter instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TLog.e(requestCode + "\t:::\t\t" + resultCode);
        if (requestCode == 1 && resultCode == 3) {
            if (data.getStringExtra("performClick") != null && data.getStringExtra("performClick")
                    .equals("performClick")) {
                single.performClick();
            } else if (!TextUtils.isEmpty(data.getStringExtra("nameResult"))) {
                cityName2 = data.getStringExtra("cityName");

                // City codes are padded to six digits: "1234" becomes "123400", and any length
                // other than 6 gets "00" appended.
                cityCode = data.getStringExtra("cityCode").length() == 6 ? data
                        .getStringExtra("cityCode") : data.getStringExtra("cityCode") + "00";
                startCityCode = cityCode;
                start.setText(data.getStringExtra("nameResult"));
                orderStartAddress = data.getStringExtra("address");
                lat = Double.parseDouble(data.getStringExtra("cityLat"));
                lon = Double.parseDouble(data.getStringExtra("cityLon"));
                areaCode = data.getStringExtra("areaCode");
                districtCode = data.getStringExtra("areaCode");

                // When a destination is set and the new start city differs from cityName, the
                // destination and the price are cleared, so no price from the old pair of cities
                // remains.
                if (endlat != 0 && !cityName.equals(cityName2)) {
                    termini.setText("");
                    total.setText("0");
                    totalStr = "0";

                    terminiCityName = "";
                    terminiCityCode = "";
                    terminiAddress = "";
                    terminiDistrictCode = "";
                    endlat = 0.0;
                    endlon = 0.0;

                }
            }
        } else if (requestCode == 2 && resultCode == 3) {
            if (data.getStringExtra("performClick") != null && data.getStringExtra("performClick")
                    .equals("performClick")) {
                single.performClick();
            } else if (!TextUtils.isEmpty(data.getStringExtra("nameResult"))) {
                terminiCityName = data.getStringExtra("cityName");
                terminiCityCode = data.getStringExtra("cityCode").length() == 6 ? data
                        .getStringExtra("cityCode") : data.getStringExtra("cityCode") + "00";
                termini.setText(data.getStringExtra("nameResult"));
                terminiAddress = data.getStringExtra("nameResult");
                endlat = Double.parseDouble(data.getStringExtra("cityLat"));
                endlon = Double.parseDouble(data.getStringExtra("cityLon"));
                terminiDistrictCode = data.getStringExtra("areaCode");

                // A new destination always triggers pricing.
                getInterCityList();
            }
        } else if (requestCode == 3 && resultCode == 4) {
            comment = data.getStringExtra("comment");
        } else if (requestCode == 4 && resultCode == 2) {
            otherName = data.getStringExtra("name");
            otherPhone = data.getStringExtra("number");
            // An empty phone number means no other rider, so the row returns to its default text.
            if (TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
                somebodyTv.setText("换乘车人");
            } else {
                isOther = "1";
                somebodyTv.setText(otherName + " " + otherPhone);
            }
        } else if (requestCode == 1 && resultCode == 5) {
            single.performClick();
        } else if (requestCode == 5 && resultCode == 4) {
            // The message replaces mRequireComment, the value sent as comment with the order.
            comment = data.getStringExtra("comment");
            mRequireComment = comment;
            if (!TextUtils.isEmpty(mRequireComment)) {
                mRequireTv.setText("出行要求 :" + comment);
            } else {
                mRequireTv.setText("出行要求");
            }
        }
    }

    /**
     * Unregisters the three receivers registered in the first onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(payReceiver);
        mActivity.unregisterReceiver(netWorkReceiver);
        mActivity.unregisterReceiver(newMsgReceiver);
    }

    /**
     * The call button is re-enabled each time the screen returns to the foreground, for example
     * after a payment app closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        call.setEnabled(true);
    }

    /**
     *  驾车路线规划
     */
    private void initNavi(LatLonPoint startP, LatLonPoint endP) {
        // The result comes back in onDriveRouteSearched, because this fragment is registered as
        // the route listener.
        RouteSearch mRouteSearch = new RouteSearch(mActivity);
        mRouteSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo mFromAndTo = new RouteSearch.FromAndTo(startP, endP);
        RouteSearch.DriveRouteQuery mDriveRouteQuery = new RouteSearch.DriveRouteQuery(mFromAndTo,
                2, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(mDriveRouteQuery);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult DriveRouteResult, int errCode) {

        // Only the first path of a successful search is used. Its duration, and its distance
        // rounded half-up to two decimals (12345.678 becomes 12345.68), become the duration and
        // preMile strings read by getCityFuturePrice.
        if (errCode == 1000) {
            if (DriveRouteResult != null && DriveRouteResult.getPaths() != null) {
                if (DriveRouteResult.getPaths().size() > 0) {
                    final DrivePath drivePath = DriveRouteResult.getPaths()
                            .get(0);
                    float ditance = drivePath.getDistance();
                    BigDecimal b = new BigDecimal(ditance);
                    duration = drivePath.getDuration() + "";
                    preMile = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
                    long duration = drivePath.getDuration();
                    final float taxiCost = DriveRouteResult.getTaxiCost();
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Asks the server for an estimate from route length and duration. On "0000", totalMoney is
     * stored as totalStr and shown plus the fee, so 80 with a fee of 5 shows 85. Any other code
     * resets both to "0".
     */
    private void getCityFuturePrice() {
        if ("0".equals(preMile)) {
            return;
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.getPrice");
        params.put("duration", duration);
        params.put("preMile", preMile);

        params.put("drviceType", "3");

        params.put("carType", carType);
        params.put("countPass", countPass);
        params.put("orderType", orderType);
        params.put("cityCode", cityCode);
        params.put("distCode", areaCode);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(arg0);
                    String code = jsonObject.getString("code");
                    if (code.equals("0000")) {
                        String result = jsonObject.getString("response");
                        jsonObject = new JSONObject(result);
                        String totalMoney = jsonObject.getString("totalMoney");
                        totalStr = totalMoney;
                        //二次计算后的订单金额
                        total.setText(Util.moneyFormat(Double.parseDouble(totalStr) + Double.parseDouble(feeMoney)));

                    } else {
                        total.setText("0");
                        totalStr = "0";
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
                super.onFailure(e);
            }
        });
    }

    /**
     * 预定
     *
     * @param payType
     */
    private void confirmOrderAndPay(final Integer payType) {
        // Sends every order field. On code "0000" it keeps the returned orderId and starts the
        // payment chosen by payType (0 balance, 1 WeChat, 2 Alipay), leaving the waiting layer
        // open until that payment finishes.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.placeIntercityOrder");
        params.put("passId", passId);
        params.put("isOther", isOther);
        params.put("otherName", otherName);
        params.put("otherPhone", otherPhone);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", cityCode);
        params.put("cityName", cityName);
        params.put("districtCode", districtCode);
        params.put("districtName", districtName);
        params.put("addressDetail", addressDetail);
        // orderLng/Lat carry the device location lat2/lon2, while orderStartLng/Lat carry the
        // chosen start lat/lon.
        params.put("orderLng", lon2 + "");
        params.put("orderLat", lat2 + "");
        params.put("orderStartLng", lon + "");
        params.put("orderStartLat", lat + "");
        params.put("orderStartAddress", orderStartAddress);
        params.put("orderEndLng", endlon + "");
        params.put("orderEndLat", endlat + "");
        params.put("orderEndCityCode", terminiCityCode);
        params.put("orderEndCityName", terminiCityName);
        params.put("orderEndAddress", terminiAddress);
        // orderTime is the moment of submission; the departure window chosen by the user goes in
        // earlistArriveTime and lastArriveTime.
        params.put("orderTime", Util.nowStr());
        params.put("carBusn", carBusn);
        params.put("carNat", carNat);
        params.put("carType", carType);
        params.put("orderPrescptType", orderPrescptType);
        params.put("orderType", orderType);
        params.put("isAddFee", isAddFee);
        params.put("feeMoney", feeMoney);
        params.put("countPass", countPass);
        params.put("preMoney", preMoney);
        params.put("preStartTime", preStartTime);
        params.put("preEndTime", preEndTime);
        params.put("preMile", preMile);
        params.put("preTime", duration);
        params.put("comment", mRequireComment);
        params.put("carNum", carNum);
        params.put("tokenId", tokenId);
        params.put("deviceId", GetUUID.getUDID(mActivity));
        params.put("earlistArriveTime", earlistArriveTime);
        params.put("lastArriveTime", lastArriveTime);

        params.put("isHighway", isHighway);
        params.put("isPet", isPet);
        params.put("isBigLuggage", isBigLuggage);
        params.put("orderIp", sp.getString("ipAddress", ""));
        params.put("orderPort", "");
        params.put("orderMac", Util.getMacAddress());
        params.put("orderImei", Util.getPhoneIMEI(mContext));
        params.put("orderImsi", Util.getPhoneIMSI(mContext));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(arg0);
                    String code = jsonObject.getString("code");
                    if (code.equals("0000")) {
                        String result = jsonObject.getString("response");
                        jsonObject = new JSONObject(result);
                        orderId = jsonObject.getString("orderId");
                        if (payType == 0) {
                            balancePay();
                        } else if (payType == 1) {
                            wxPay();
                        } else if (payType == 2) {
                            initData();
                        }
                    } else {
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        // Error replies carry their text in the first "sub_errors" entry. A reply
                        // without that entry ends in the JSONException branch, which still closes
                        // the waiting layer.
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        jsonObject = jsonArray.getJSONObject(0);
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    }
                } catch (JSONException e) {
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                super.onFailure(e);
            }
        });
    }


    /**
     * Opens the order waiting screen with the order id, the mode and both end points. Each success
     * path in the payment code ends here.
     */
    private void startOrderWaitAcitivity() {
        Intent intent = new Intent(mActivity, OrderWaitActivity.class);
        intent.putExtra("type", "CallcarIntercityActivity");
        intent.putExtra("orderPrescptType", orderPrescptType);
        intent.putExtra("startString", startString);
        intent.putExtra("terminiString", terminiString);
        intent.putExtra("startLat", lat);
        intent.putExtra("startLon", lon);
        intent.putExtra("endLat", endlat);
        intent.putExtra("endLon", endlon);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("carNat", carNat);
        startActivity(intent);
    }


    /**
     * Receives payment outcomes. The intercity action opens the wait screen, and the two WeChat
     * actions cancel the order with a reason naming failure or cancellation.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calridex.XYNetCarPassenger.broadcast.intercity")) {
                startOrderWaitAcitivity();
            }
            if (intent.getAction().equals("WXPAyFail")) {
                submitCancelTask("微信支付失败");
            }
            if (intent.getAction().equals("WXPAyCancel")) {
                submitCancelTask("微信支付取消");
            }
        }

    }

    /**
     * Takes a destination from an "EndAddressChice" broadcast, with the same extras and six-digit
     * padding as request code 2 in onActivityResult, then prices the trip.
     */
    public class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EndAddressChice")) {
                terminiCityName = intent.getStringExtra("cityName");
                terminiCityCode = intent.getStringExtra("cityCode").length() == 6 ? intent
                        .getStringExtra("cityCode") : intent.getStringExtra("cityCode") + "00";
                termini.setText(intent.getStringExtra("nameResult"));
                terminiAddress = intent.getStringExtra("nameResult");
                endlat = Double.parseDouble(intent.getStringExtra("cityLat"));
                endlon = Double.parseDouble(intent.getStringExtra("cityLon"));
                terminiDistrictCode = intent.getStringExtra("areaCode");

                getInterCityList();
            }
        }
    }


    /**
     * Pays preMoney from the rider's balance for orderId. "0000" opens the wait screen. "0009"
     * cancels the order and shows the server's first sub-error message. Any other code, or a
     * network failure, cancels the order with a generic message. Every branch re-enables call.
     */
    private void balancePay() {
        // sp is normally set by onCreateView; if it is null, it is rebuilt from the same "config"
        // file.
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherNum = sp.getString("casherNum", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.balanceConsume");
        params.put("tokenId", tokenId);

        params.put("flag", "1");
        params.put("payCasherId", casherNum);
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("couponList", "[]");
        params.put("payMoneyCount", preMoney);
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", "3401"));
        params.put("orderId", orderId);

        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                GsonFrame<CancelOrderFile> gsonFrame1 = new GsonFrame<CancelOrderFile>();
                CancelOrderFile cancelOrderFile = gsonFrame1.parseDataWithGson(arg0, CancelOrderFile.class);
                // CancelOrderFile is used here only to read the reply's code.
                if (cancelOrderFile.getCode().equals("0000")) {
                    startOrderWaitAcitivity();

                } else if (cancelOrderFile.getCode().equals("0009")) {
                    submitCancelTask("余额支付失败");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(arg0);
                        JSONArray jsonArray = jsonObject.getJSONArray("sub_errors");
                        jsonObject = jsonArray.getJSONObject(0);
                        String errorCode = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    submitCancelTask("余额支付失败");
                    ToastUtils.showTaost(mActivity, "支付失败");
                }
                call.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                submitCancelTask("余额支付失败");
                call.setEnabled(true);
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }

        });
    }

    //拉起微信支付
    private void wxPay() {
        // Asks the server to sign a WeChat payment for orderId. On "0000" the signed fields go to
        // requestForWX; otherwise the order is cancelled. The waiting layer is dismissed in every
        // outcome.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.wxPay");
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("tokenId", tokenId);
        params.put("orderId", orderId);
        params.put("couponList", "[]");
        params.put("flag", "1");
        params.put("totalFee", preMoney);
        params.addSecret();
        HttpUtil.post(
                "https://api.example", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);

                        Log.e("微信支付OrderPayActivity=", " " + arg0);

                        Gson gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            String code = jsonObject.getString("code");
                            if ("0000".equals(code)) {
                                JSONObject respons = jsonObject.getJSONObject("response");
                                // Gson fills WXinfo from the response. The "package" value is
                                // copied in separately through setPackag, since package is a
                                // reserved word in Java and cannot be a plain field name.
                                WXinfo qRResponseInfo = gson.fromJson(respons.toString(), WXinfo.class);
                                qRResponseInfo.setPackag(respons.getString("package"));

                                requestForWX(qRResponseInfo);
                            } else {
                                submitCancelTask("微信支付失败,调用签名不成功");
                                ToastUtils.showTaost(mActivity, "支付失败,服务器开小差啦");
                            }
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                        } catch (JSONException e) {
                            submitCancelTask("微信支付失败,调用签名不成功");
                            if (waitingLayer != null) {
                                waitingLayer.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        submitCancelTask("微信支付失败,调用签名不成功");
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(mActivity, "网络错误，请检查网络");

                    }

                });
    }


    /**
     * Hands the signed fields to the WeChat app, but only when it reports a support level at or
     * above 0x22000001; otherwise a toast says the installed version cannot pay. When sendReq is
     * accepted, the trade number, amount, accounts and orderId are saved to "config" and
     * CheckIsCity.ISCITY is set to 1.
     */
    private void requestForWX(final WXinfo data) {
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        String casherNum = sp.getString("casherNum", "");
        String appId = data.getAppid();
        String nonceStr = data.getNoncestr();
        String packageValue = data.getPackag();
        String partnerId = data.getPartnerid();
        String sign = data.getSign();
        String timeStamp = data.getTimestamp();
        String prepayId = data.getPrepayid();
        String outTradeNo = data.getOutTradeNo();
        //安卓支付
        if (api.getWXAppSupportAPI() >= 0x22000001) {
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.packageValue = packageValue;
            request.sign = sign;
            request.extData = "app data"; // optional
            boolean booleanSuccess = api.sendReq(request);
            // sendReq returning true only means the request was handed over. The payment outcome
            // is not read in this method; PayReceiver handles the WeChat failure and cancel
            // broadcasts.
            if (booleanSuccess) {
                if (flagSp == null) {
                    flagSp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor payType = flagSp.edit();
                payType.putString("payMods", "false");
                payType.putString("outTradeNo", outTradeNo);
                payType.putString("money", preMoney);
                payType.putString("recvCasherId", mCompayCount);
                payType.putString("recvCasherName", "示例平台");
                payType.putString("casherNum", casherNum);
                payType.putString("orderId", orderId);
                payType.putString("flag", "1");
                payType.commit();

                CheckIsCity.ISCITY = 1;
            }
        } else {
            Toast.makeText(mActivity, "您的微信版本暂时不支持支付", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the server for a signed Alipay request for orderId. On "0000" it keeps payRequest and
     * outTradeNo and calls pay. Any other code, and any parse or network error, cancels the order
     * and dismisses the layer.
     */
    private void initData() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.alipay");
        params.put("tokenId", tokenId);
        params.put("couponList", "[]");
        params.put("payVistualCasherId", sp.getString("vistualCasherNum", ""));
        params.put("deductibleCount", "0");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("totalFee", preMoney);
        params.put("flag", "1");
        params.put("orderId", orderId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                try {
                    Gson gson = new Gson();
                    PayResponseInfo data = gson.fromJson(body, PayResponseInfo.class);
                    if ("0000".equals(data.getCode())) {
                        keyPrivate = data.getResponse().getPayRequest();
                        outTradeNo = data.getResponse().getOutTradeNo();
                        pay(keyPrivate, outTradeNo);
                    } else {
                        submitCancelTask("支付宝取消支付");
                        if (waitingLayer != null) {
                            waitingLayer.dismiss();
                        }
                        ToastUtils.showTaost(mActivity, "业务逻辑出错,请稍后重新支付");
                    }
                } catch (Exception e) {
                    submitCancelTask("支付宝取消支付");
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    e.printStackTrace();
                    ToastUtils.showTaost(mActivity, "业务逻辑出错,请稍后重新支付");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                submitCancelTask("支付宝取消支付");
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 向服务器发送阿里支付成功后的信息
     */
    protected void sendOrderMessage() {
        // Reports the Alipay outcome for orderId, with cashStatus "1" for result 9000 and "0"
        // otherwise. resultStatus has to be set first, which mHandler does before it calls here. A
        // "0000" reply opens the wait screen only when checkAlipayResult is 0, and a different
        // code cancels the order.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "cash.thirdPartyConsume");
        params.put("tokenId", tokenId);
        if (resultStatus.equals("9000")) {
            params.put("cashStatus", "1");
        } else {
            params.put("cashStatus", "0");
        }
        params.put("flag", "1");
        params.put("payCasherId", sp.getString("casherNum", ""));
        params.put("payCasherName", sp.getString("name", ""));
        params.put("recvCasherId", mCompayCount);
        params.put("recvCasherName", "示例平台");
        params.put("payMoneyCount", preMoney);
        params.put("cashMethod", "1");
        params.put("otherCashTime", "");
        params.put("otherCashTransNum", "");
        params.put("outTradeNo", outTradeNo);
        params.put("orderId", orderId);
        params.put("normBusn", "0");
        params.put("cityCode", sp.getString("cityCode", ""));
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                CodeData data = gson.fromJson(body, CodeData.class);
                if (data.getCode().equals("0000")) {
                    if (checkAlipayResult == 0) {
                        startOrderWaitAcitivity();
                    }
                } else {
                    submitCancelTask("支付宝回调不成功取消订单");
                    ToastUtils.showTaost(mActivity, "支付失败");
                }
                call.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
                call.setEnabled(true);
            }
        });
    }

    /**
     * Builds the Alipay order string, the URL-encoded fields from buildOrderParamMap followed by
     * "&" and the signed body from the server. PayTask.payV2 runs on a new thread because it
     * blocks until the payment screen returns, and its result map is posted to mHandler with
     * SDK_PAY_FLAG. An empty preMoney is sent as 0.
     */
    public void pay(String body, String outTradeNo) {
        final String orderInfo = buildOrderParam(buildOrderParamMap(PARTNER, "支付", Double.parseDouble(preMoney.equals("") ? "0" : preMoney), "城际支付", outTradeNo),
                true) + '&' + body;

        Log.e("rsaSign3", orderInfo);
        this.orderInfo = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("rsaSign4", "= " + result.toString());
                Log.e("rsaSign4", "= " + result.get("code"));
                Log.e("rsaSign4", "= " + result.get("msg"));
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                Log.e("rsaSign31", result.toString());
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handles the payV2 result and closes the waiting layer. 9000 reports the payment through
     * sendOrderMessage, and 8000 only shows a pending toast and leaves the order in place. 6001
     * and every other status cancel the order with a matching reason. checkAlipayResult records
     * which case ran.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    resultStatus = payResult.getResultStatus();
                    if (waitingLayer != null) {
                        waitingLayer.dismiss();
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkAlipayResult = 0;
                        sendOrderMessage();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 2;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        submitCancelTask("支付宝取消支付");
                        Toast.makeText(mActivity, "订单支付取消", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    } else {
                        submitCancelTask("支付宝支付失败");
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        checkAlipayResult = 1;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Collects the eight Alipay request fields. The double parameter named body becomes
     * total_amount, printed in Java's double form, so 130 becomes "130.0"; the biz_content string
     * becomes the JSON "body" field. subject, body text and trade number are inserted into the
     * hand-built JSON as they are. timestamp is the current time as yyyy-MM-dd HH:mm:ss.
     */
    public static Map<String, String> buildOrderParamMap(String app_id, String subject, double body, String biz_content, String outtradeno) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String dateresult = sdf.format(date);
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + body + "\",\"subject\":\"" + subject + "\",\"body\":\"" + biz_content + "\",\"out_trade_no\":\"" + outtradeno + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("notify_url", mNotifyUrl);
        keyValues.put("sign_type", "RSA");
        keyValues.put("timestamp", dateresult);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * build the order scheme.
     *
     * @param keyValues
     * @param urlE
     * @return
     */
    public static String buildOrderParam(Map<String, String> keyValues, boolean urlE) {
        List<String> keys = new ArrayList<String>(keyValues.keySet());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            sb.append(buildKeyValue(key, keyValues.get(key), urlE)).append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        sb.append(buildKeyValue(tailKey, keyValues.get(tailKey), urlE));
        return sb.toString();
    }

    /**
     * @param key
     * @param value
     * @param isEncode
     * @return
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * 生成商户订单号
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key += r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * Builds an order string of key="value" pairs joined by "&". It first stores a new
     * getOutTradeNo result in the outTradeNo field, which initData also writes.
     */
    private String getOrderInfo(String subject, String body, String price) {
        outTradeNo = getOutTradeNo();
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"http://notify.msp.hk/notify.htm\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * Treats the trip as open when the "busyCityCode" preference contains the start or the
     * destination city code as a substring; String.contains is true for an empty code. When
     * neither is found, the toast differs for same-city and cross-city trips.
     */
    private boolean IsOpenCity() {

        String busyCityCode = sp.getString("busyCityCode", "");
        boolean isOpen = false;
        if (busyCityCode.contains(startCityCode) || busyCityCode.contains(terminiCityCode)) {
            isOpen = true;
        } else {
            if (startCityCode.equals(terminiCityCode)) {
                Toast.makeText(mActivity, "您所在的城市没有开通网约车业务", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "您下单的起点和终点所在城市都没有开通网约车业务", Toast.LENGTH_SHORT).show();
            }
        }
        return isOpen;
    }


    /**
     * 提交取消订单任务
     */
    private void submitCancelTask(String reason) {
        // Cancels orderId on the server, with the given reason as reasonComment and userType "1".
        // The screen does not wait for the reply, and its contents change nothing here.
        String udid = GetUUID.getUDID(mActivity);
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.cancelOrder");
        params.put("tokenId", tokenId);
        params.put("userId", passId);
        params.put("userType", "1");
        params.put("orderId", orderId);
        params.put("reasonLabel", "");
        params.put("reasonComment", reason);
        params.put("icu", "");
        params.put("deviceId", udid);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        GsonFrame<CancelOrderFile> gsonFrame1
                                = new GsonFrame<CancelOrderFile>();
                        CancelOrderFile cancelOrderFile = gsonFrame1.parseDataWithGson
                                (arg0, CancelOrderFile.class);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }
                }
        );

    }

    /**
     * Loads the destinations served from cityName2. If the chosen terminiCityName is among them,
     * the trip is priced from that entry's per-seat price. A charter (checkTogether "1") pays for
     * the whole car: 6 seats when carType is "2", 4 otherwise. A pool pays per passenger. With a
     * price of 50 and a thanks fee of 10: a pool of 3 gives totalStr 150 and shows 160; a 4-seat
     * charter gives 200 and shows 210, both formatted by Util.moneyFormat. If no entry matches,
     * the total is reset to 0.
     */
    private void getInterCityList() {
        // The city lists are replaced on each call, before the reply arrives.
        intercityCityList = new ArrayList<String>();
        intercityCityCodeList = new ArrayList<String>();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "intercity.getToCityByFromCity");
        // Destinations are looked up by the origin city's name, cityName2, not by its code.
        params.put("fromCity", cityName2);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);
                    String code = jsonObject.getString("code");
                    if (code.equals("0000")) {
                        // The total is reset to "0" before the scan, so the call button's "0"
                        // check refuses an unmatched trip. A reply with another code leaves the
                        // previous total.
                        totalStr = "0";
                        total.setText("0");
                        InterCityListInfo gsonFrame1 = gson.fromJson(jsonObject.toString(), InterCityListInfo.class);
                        if (gsonFrame1.getResponse() != null) {
                            for (int i = 0; i < gsonFrame1.getResponse().size(); i++) {
                                InterCityListInfo.ResponseBean bean = gsonFrame1.getResponse().get(i);
                                intercityCityList.add(bean.getToName());
                                // Entries are matched by exact name against terminiCityName, so
                                // the picker and the server need identical spellings. The loop
                                // does not stop at a match, so if names repeat, the last one wins.
                                if (terminiCityName.equals(bean.getToName())) {
                                    Double price = bean.getPrice();
                                    if ("1".equals(checkTogether)) {
                                        if ("2".equals(carType)) {
                                            totalStr = Util.moneyFormat(price * 6);
                                            total.setText(Util.moneyFormat(price * 6 + Double.parseDouble(feeMoney)));
                                        } else {
                                            totalStr = Util.moneyFormat(price * 4);
                                            total.setText(Util.moneyFormat(price * 4 + Double.parseDouble(feeMoney)));
                                        }
                                    } else {
                                        // Integer.parseInt needs countPass to be whole digits,
                                        // which the cut at "人" gives for every wheel item.
                                        totalStr = Util.moneyFormat(price * Integer.parseInt(countPass));
                                        total.setText(Util.moneyFormat(price * Integer.parseInt(countPass) + Double.parseDouble(feeMoney)));
                                    }

                                }
                            }
                        }

                    }

                } catch (JSONException ev) {
                    ev.printStackTrace();
                }
                Log.e("获取城市列表", "= " + body);
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                Log.e("获取城市列表faile", "= " + e);
            }
        });
    }


    //城市业务开通查询
    class CityBusnTaskUtils extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] picks the flag to write ("1" for aCheck, else bCheck), and params[1] is
            // the city name. The same values go into pairMap, so ApiUtils.sign covers every sent
            // field except sign itself.
            check = params[0];
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("appKey", "android"));
            pairs.add(new BasicNameValuePair("v", "1.0"));
            pairs.add(new BasicNameValuePair("messageFormat", "json"));
            pairs.add(new BasicNameValuePair("paramType", "passCancel"));
            pairs.add(new BasicNameValuePair("cityName", params[1]));//原城市
            pairs.add(new BasicNameValuePair("method", "passager.getCityList"));
            pairs.add(new BasicNameValuePair("tokenId", tokenId));
            HashMap<String, String> pairMap = new HashMap<String, String>();
            pairMap.put("appKey", "android");
            pairMap.put("method", "passager.getCityList");
            pairMap.put("v", "1.0");
            pairMap.put("messageFormat", "json");
            pairMap.put("cityName", params[1]);
            pairMap.put("paramType", "passCancel");
            pairMap.put("tokenId", tokenId);
            pairs.add(new BasicNameValuePair("sign", ApiUtils.sign(pairMap, "YOUR_SIGN_KEY")));
            // The request runs synchronously on the AsyncTask's background thread, and its JSON
            // text goes to onPostExecute.
            return GsonFrame.getData("https://api.example", pairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            GsonFrame<AirportListFile> airportGsonFrame = new GsonFrame<AirportListFile>();
            AirportListFile airportListFile = airportGsonFrame.parseDataWithGson(s, AirportListFile.class);
            // onPostExecute runs on the UI thread, so it can change views. Only the first response
            // entry is read, and a busnStatus of 1 means open. Either flag at 0 shows the
            // out-of-service text that the pool button checks.
            if (airportListFile.getCode().equals("0000")) {
                AirportListFile.Response response = airportListFile.getResponse().get(0);
                if (response.getBusnStatus() == 1) {
                    if (check.equals("1")) {
                        aCheck = 1;
                    } else {
                        bCheck = 1;
                    }
                } else {
                    if (check.equals("1")) {
                        aCheck = 0;
                    } else {
                        bCheck = 0;
                    }
                }
                if (aCheck == 0 || bCheck == 0) {
                    totaltxt.setVisibility(View.GONE);
                    totaltxt1.setVisibility(View.VISIBLE);

                } else {
                    totaltxt.setVisibility(View.VISIBLE);
                    totaltxt1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取代理账号
     */
    private void getCompanyAccount() {
        // Fetches the platform's cashier account into mCompayCount. A failure or a non-"0000" code
        // leaves it unchanged, and checkOrderInfo calls this again when it finds it empty.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "pass.getPlatformCasherNum");
        params.put("platformId", "1");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                TLog.e("MyJourney getPassHistoryTrip\t" + body);
                Gson gson = new Gson();
                CompanyAccountInfo data = gson.fromJson(body, CompanyAccountInfo.class);
                if (data.getCode().equals("0000")) {
                    //代理账户号
                    mCompayCount = data.getResponse().getCasherNum();
                }
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * Builds a picker from now to one month ahead. A chosen time becomes earlistArriveTime with
     * ":00" appended and clears the latest time. It also limits the second picker to the rest of
     * that day: picking "yyyy-MM-dd 14:30" sets nowTime to the pick and lastArriveEndTime to that
     * date at 23:59, then rebuilds customDatePicker2.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        nowTime = sdf.format(new Date());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, 1);
        String endTime = sdf.format(calendar.getTime());
        customDatePicker1 = new MonthCustomDatePicker(mActivity, new MonthCustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                earlistArriveTime = time + ":00";
                if (!TextUtils.isEmpty(lastArriveTime)) {
                    lastArriveTime = "";
                    latestTime.setText("");
                }
                earliestTime.setText(time);
                nowTime = time;
                lastArriveEndTime = time.substring(0, 10) + " 23:59";
                initDatePicker2();

            }
        }, nowTime, endTime, false);
        // 允许显示时和分
        customDatePicker1.showSpecificTime(true);
        // 允许循环滚动
        customDatePicker1.setIsLoop(true);
    }

    /**
     * The latest-time picker runs from the chosen earliest time to lastArriveEndTime, so it has to
     * be built after initDatePicker's handler has set both. A pick that is not strictly later than
     * the earliest time is refused and cleared.
     */
    private void initDatePicker2() {

        customDatePicker2 = new MonthCustomDatePicker(mActivity, new MonthCustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                lastArriveTime = time + ":00";
                if (!TextUtils.isEmpty(earlistArriveTime)) {
                    int compareTwoTime = Util.compareDate(earlistArriveTime, lastArriveTime);
                    if (compareTwoTime > 0) {
                        ToastUtils.showTaost(mActivity, "最晚出发时间不能早于最早出发时间");
                        lastArriveTime = "";
                        return;
                    } else if (compareTwoTime == 0) {
                        ToastUtils.showTaost(mActivity, "最晚出发时间不能等于最早出发时间");
                        lastArriveTime = "";
                        return;
                    }
                }
                latestTime.setText(time);

            }
        }, nowTime, lastArriveEndTime, true);

        // 允许显示时和分
        customDatePicker2.showSpecificTime(true);
        // 允许循环滚动
        customDatePicker2.setIsLoop(true);
    }

}
