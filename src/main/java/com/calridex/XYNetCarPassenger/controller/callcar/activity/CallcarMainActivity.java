/*
 * Runs the passenger home screen. It reads the saved session and chosen city from the "config"
 * preferences and asks the server for the service-city list, which sets up the ViewPager tabs
 * through MapHomeAdapter. Once fine location is granted, it starts repeating AMap location fixes
 * and writes each reverse-geocoded address back into the same preferences. The first fix that
 * lands in a city other than the displayed one switches the tabs to the located city through
 * MyHandler message 100; after that, mInitFlag stays false, so later fixes never override the
 * choice. On the first resume of a logged-in user it checks for an unfinished or unpaid order. The
 * avatar button opens a side-menu popup, two broadcast receivers track connectivity and a forced
 * logout from another device, and coupon and ad dialogs route to their detail screens.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.ActivityCollector;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.bean.LoginSuccessBean;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.bean.UserInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.MapHomeAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.customview.FixedSpeedScroller;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BaseDialog;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.BusnCityDataBean;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.AdvertisingBean;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.CouponListActivity;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.MoneyPackageActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.MoreNoticeActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.PersionMessageActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StateGetDataBean;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.calridex.XYNetCarPassenger.controller.setting.activity.CustomerServiceCenterActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.FeedBackSuggestionsActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.OneKeyPlicemanActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingActivity;
import com.calridex.XYNetCarPassenger.controller.share.activity.RecommendActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.AgreementDetailActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.utils.ACache;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.LocalDB;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.UpdateChecker;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

//手机主页面
public class CallcarMainActivity extends BaseActivity implements OnClickListener, OnGeocodeSearchListener {
    /**
     * Twenty-four hour labels whose index equals the hour of day, so HOUR[9] is "09点" and HOUR[23]
     * is "23点".
     */
    public static final String[] HOUR = {"00点", "01点", "02点", "03点", "04点", "05点",
            "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点", "14点",
            "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * Start longitude, paired with startLat. Both use 0.0 as "not set yet": the first successful
     * fix fills them, and every reverse-geocode result then overwrites them with its query point
     * before they are saved as "lon" and "lat".
     */
    private double lon = 0.0;
    private double startLat = 0.0;
    /**
     * Holds the city code of the first successful fix only. It is filled while empty and never
     * reset afterwards.
     */
    private String startCityCode = "";
    private String currentCity;
    private String provinceName;
    private String districtName;
    /**
     * City code exactly as AMap reports it. It differs from cityCode, which is built from the
     * six-digit adcode.
     */
    private String currentCityCode;
    /**
     * Maps a service-city name to its business code string, filled by getBusnCityList. A name that
     * appears twice keeps the last code received. Lookups use the displayed city name, so a city
     * missing from the list gives null.
     */
    Map<String, String> busyCityMap = new HashMap<>();
    /**
     * Business code string of the displayed city. It is handed to mPageAdapter.init and later
     * substring-tested in onNewIntent, and it is null whenever busyCityMap has no entry for that
     * city.
     */
    private String busyCodeArr;
    private List<String> mCityList;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private MapHomeAdapter mPageAdapter;
    /**
     * Scroller put into the ViewPager by reflection in onCreate. After every programmatic page
     * jump its duration is set to 0.
     */
    private FixedSpeedScroller mScroller;
    /**
     * Name of the city shown in cityListTv. It starts as the saved "currentCity", or 合肥市 when none
     * is saved, and changes on user choice or on the first mismatching location fix.
     */
    private String choiceCity;
    private TextView cityListTv;
    private ImageView login;
    private ImageView msg;
    /**
     * The "config" preferences, plus one editor kept for the life of the screen. Every write here
     * goes through edit and is flushed synchronously with commit.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private String passId;
    private String tokenId;
    /**
     * Connectivity state shared by every instance: -1 before the first check, 1 no network, 2
     * mobile data, 3 Wi-Fi. On mobile data with the cue set to "never", the value is left as it
     * was. While it is 1, the avatar and message buttons do nothing.
     */
    public static int networkStatus = -1;
    private Activity mActivity;
    /**
     * Builder for the location-permission dialog. It is created once and reused on later denials.
     */
    AlertDialog.Builder builder;
    /**
     * Network-settings dialog from initNetworkDialog. It is created once, and NetWorkReceiver
     * dismisses it when a network becomes available.
     */
    AlertDialog dialog;
    /**
     * Wi-Fi cue dialog from initNetworkDialog2. Any connectivity broadcast dismisses it.
     */
    private AlertDialog dialog2;
    private AlertDialog mAdDialog;
    private Intent pushService;
    MsgReceiver msgReceiver;
    private NetWorkReceiver netWorkReceiver;
    /**
     * Handler holding only a weak reference to this activity, so the delayed socket-start message
     * does not keep a destroyed screen alive.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * True until the first onResume finishes, so the preference refresh, forced-logout check and
     * order check run once per instance.
     */
    private boolean isFirst = true;
    /**
     * Set once another device has taken over the account. It suppresses the order dialogs, and it
     * makes the back key send a logout first.
     */
    private boolean isOtherLogin = false;
    /**
     * Persists the cross-device-login flag in the "other" file under key "other". The value
     * "other" means a logout is still pending, and "n" means it has been handled.
     */
    private SPUtil spUtil = new SPUtil();

    //定位用类
    private AMapLocationClient mLocationClient;
    /**
     * Latitude of the most recent successful fix; lon2 holds the matching longitude. Both are
     * written to preferences as text.
     */
    private double lat2;
    private double lon2;
    /**
     * Province code built from the adcode's first two digits followed by "0000".
     */
    private String provinceCode;
    /**
     * City code built from the adcode's first four digits followed by "00". While mInitFlag is
     * true it is also saved as the chosen city code.
     */
    private String cityCode;
    /**
     * The full adcode of the latest fix.
     */
    private String districtCode;
    private String street;
    /**
     * Initial tab index, taken from the "currentPage" extra (default 0). Every adapter reset jumps
     * back to it.
     */
    private int current = 0;
    /**
     * True until a city is picked by hand or the first mismatching fix switches it. While true,
     * each fix rewrites the chosen-city codes in preferences.
     */
    public boolean mInitFlag = true;
    /**
     * Raw ad list from the last getAdvPic response.
     */
    private List<AdvertisingBean.ResponseBean.ObjBean> advertisingList;
    /**
     * Ads whose flag is "0". The same list backs the ad dialog's pages and its per-page click
     * targets.
     */
    private List<AdvertisingBean.ResponseBean.ObjBean> imageList = new ArrayList<>();
    // 地位置处理的类，包括经纬度转换成地址和地址转成经纬度
    private GeocodeSearch geocoderSearch;
    /**
     * Address text taken from the first reverse-geocode result only. It stays fixed after that and
     * is saved as both "addressDetail" and "start".
     */
    private String addressDetail;
    // 起点名称
    private String startAddress;
    /**
     * Pixel distance between the first two dots of the ad dialog. It stays 0 when there is only
     * one dot, so the red point never moves.
     */
    private int leftmax;
    private ImageView iv_red_point;
    /**
     * Row that holds one dot per ad.
     */
    private LinearLayout ll_point_group;
    /**
     * One ImageView page per ad, in the same order as imageList, so a page index is also an ad
     * index.
     */
    private ArrayList<ImageView> imageViews;

    /**
     * The order of setup matters. Views and preferences come first, then the async city request,
     * then the adapter and scroller, which exist before that request's callback runs. Network
     * state, the update check, the notice fetch and the profile fetch follow. A socket start is
     * scheduled after 3000 ms, and last comes the location permission request that starts
     * positioning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcar_main1);
        // Behind a proxy the screen shows a toast and stops here. No receivers are registered, no
        // tabs are built and location never starts.
        if (isWifiProxy(this)) {
            ToastUtils.showTaost(this, "禁止代理网络访问");
            return;
        }
        // A translucent status bar is applied only on API 19 and 20. From API 23 on, the
        // light-status-bar flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers with the application's activity list, so AppApplication.getApp().exit() in
        // exit() can close this screen too.
        AppApplication.getApp().addActivity(this);
        mActivity = this;
        mViewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        // MsgReceiver listens for both actions, but its onReceive acts only on "OtherLogin". The
        // flag RECEIVER_NOT_EXPORTED keeps other apps from delivering these broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("OtherLogin");
        filter.addAction("SelectedFragment");
        msgReceiver = new MsgReceiver();
        this.registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        cityListTv = (TextView) findViewById(R.id.callcar_main_currentcity);
        login = (ImageView) findViewById(R.id.callcar_main_login);
        msg = (ImageView) findViewById(R.id.callcar_main_msg);
        cityListTv.setOnClickListener(this);
        // The editor is created together with sp and then reused by every later write.
        if (sp == null) {
            sp = getSharedPreferences("config",
                    MODE_PRIVATE);
            edit = sp.edit();
        }
        // An empty string means no logged-in passenger. The token is stored under the key
        // "tocken".
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        //当前城市
        choiceCity = sp.getString("currentCity", "");
        // With no saved current city, the screen starts on 合肥市, and that default is still
        // persisted as "choiceCity" below.
        if (TextUtils.isEmpty(choiceCity)) {
            choiceCity = "合肥市";
        }
        edit.putString("choiceCity", choiceCity);
        edit.commit();
        cityListTv.setText(choiceCity);
        // The request runs asynchronously, and its success handler builds the tabs from
        // mPageAdapter and mScroller. Both are assigned in the lines below, so they are in place
        // before the response is handled.
        getBusnCityList();
        login.setOnClickListener(this);
        msg.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The "currentPage" extra selects which tab is shown first, and the value is passed
            // into the adapter too.
            current = intent.getIntExtra("currentPage", 0);
        }
        mPageAdapter = new MapHomeAdapter(getSupportFragmentManager(), this, current);
        // ViewPager keeps its scroller in a private field named mScroller. Replacing it through
        // reflection lets page-change speed be controlled with setmDuration. If the field cannot
        // be reached, the exception is only printed.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
            field.set(mViewPager, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers the connectivity receiver and computes networkStatus right away, so button
        // clicks have a value before any broadcast arrives.
        checkNetwork();
        UpdateChecker checker = new UpdateChecker(this);
        checker.checkAppUpdate(false);
        // Loads page 1 of the notice list, ten notices per page, to set the message icon.
        stateGetData(1);
        init();
        // The profile is fetched only while "vistualCasherNum" is missing. getPersonData stores
        // that key on success, so later launches skip the call.
        String cashNum = sp.getString("vistualCasherNum", "");
        if (TextUtils.isEmpty(cashNum)) {
            getPersonData();
        }
        // Message 7 reaches MyHandler after three seconds and starts the application's socket.
        myHandler.sendEmptyMessageDelayed(7, 3000);
        // Location starts only when fine location is granted. On denial the explanation dialog is
        // shown instead, mLocationClient and geocoderSearch stay null, and no fix is ever
        // delivered.
        PermissionX.init(this).permissions(Manifest.permission.ACCESS_FINE_LOCATION).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (!allGranted) {
                    checkPermission();
                } else {
                    setMapOption();
                }
            }
        });
    }

    /**
     * 检查定位权限
     */
    public void checkPermission() {
        // Reuses one builder across denials. The positive button, labelled 取消, only dismisses,
        // while the negative button opens this app's system details page so the user can grant
        // location there.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        } else {
            if (builder.create().isShowing()) {
                return;
            }
        }
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("定位权限申请");
        builder.setMessage("约车功能需要获取用户当前位置才能继续使用");
        builder.setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        builder.setNegativeButton("开启定位权限",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI carrying this app's package name is what the
                        // application-details settings action expects in order to open this app's
                        // page.
                        Uri uri = Uri.fromParts("package",
                                mContext.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Only writes to the log: the millisecond value of a fixed time string and the current time,
     * both divided by 1000 to give seconds. No field or preference changes.
     */
    private void init() {
        DataUtils.getTimeToLong("2019-06-15 09:50:44");
        Log.i("orderTime", "orderTime:" + DataUtils.getTimeToLong("2019-06-15 09:50:44") / 1000);
        Log.i("orderTime", "noworderTime:" + System.currentTimeMillis() / 1000);
    }

    /**
     * Creates the reverse geocoder first, because the location listener calls getAddress, which
     * needs geocoderSearch. It then configures repeating high-accuracy fixes with address data and
     * cached locations allowed.
     */
    private void setMapOption() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setOnceLocation(false);
        // With setOnceLocation(false), the client keeps delivering fixes, one every 30000 ms,
        // which is 30 seconds.
        mLocationOption.setInterval(30000);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);

        //设置是否强制刷新WIFI，默认为true，强制刷新。
        mLocationOption.setWifiActiveScan(false);
        //设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // 设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A fix that arrives after onDestroy has set mLocationClient to null is ignored.
                if (location == null || mLocationClient == null)
                    return;
                if (location.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    String currentAddr = location.getAddress();
                    // Builds province and city codes by truncating the six-digit adcode. For
                    // adcode "110105", provinceCode is "110000" and cityCode is "110100".
                    provinceCode = location.getAdCode().substring(0, 2) + "0000";
                    provinceName = location.getProvince();
                    cityCode = location.getAdCode().substring(0, 4) + "00";
                    if (TextUtils.isEmpty(startCityCode)) {
                        startCityCode = cityCode;
                    }
                    currentCity = location.getCity();
                    currentCityCode = location.getCityCode();
                    // The located city code is written under all three keys used for the chosen
                    // city until the user picks a city (mInitFlag), so a fix keeps a manual choice.
                    if (mInitFlag) {
                        edit.putString("cityCode", cityCode);
                        edit.putString("choiceCityCode", cityCode);
                        edit.putString("choice_city_code", cityCode);
                        edit.commit();
                    }
                    districtCode = location.getAdCode();
                    districtName = location.getDistrict();
                    // A toast asks for a retry when the province, city or district name is empty.
                    // The fix is still used below.
                    if (provinceName.equals("") || provinceName == null ||
                            currentCity.equals("") || currentCity == null ||
                            districtName.equals("") || districtName == null) {
                        ToastUtils.showTaost(CallcarMainActivity.this, "定位错误，请重试");
                    }
                    lat2 = location.getLatitude();
                    lon2 = location.getLongitude();
                    street = location.getStreet();
                    // startLat of exactly 0 means no start point has been set yet, so only the
                    // first fix seeds startLat and lon here.
                    if (startLat == 0) {
                        startLat = lat2;
                        lon = lon2;
                    }
                    // If the located city differs from the label while mInitFlag is still true,
                    // message 100 is handled synchronously. This is a direct call, not a post. It
                    // moves the label, preferences and tabs to the located city and clears
                    // mInitFlag, so the switch happens at most once.
                    String currentCity2 = currentCity;
                    if (!currentCity2.equals(cityListTv.getText().toString()) && mInitFlag) {
                        Message message = Message.obtain();
                        message.what = 100;
                        myHandler.handleMessage(message);
                    }
                    // Every fix is reverse-geocoded. The answer arrives in onRegeocodeSearched,
                    // which saves the address and coordinates.
                    getAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    int error = location.getErrorCode();
                }
            }
        });
    }


    /**
     * Reports the pause to Umeng analytics after the framework pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //选择城市返回也走这个
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On the first resume only, it re-saves the current city together with whatever street and
     * coordinates the location callback has set so far. Those are null and 0.0 before the first
     * fix. It then handles a pending cross-device logout and checks for unfinished orders.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst && sp != null) {
            currentCity = sp.getString("currentCity", "");
            if (currentCity != null && !currentCity.equals("")) {
                edit.putString("currentCity", currentCity);
                edit.putString("street", street);
                TLog.e("street\t" + street);
                edit.putString("lat2", lat2 + "");
                edit.putString("lon2", lon2 + "");
                edit.commit();
            }
            // The value "other" in the "other" file marks a logout that is still pending. It is
            // switched to "n" at once so the dialog is not repeated. The token is read before
            // clear() so httpQuit can still send it, and all config keys are wiped except
            // IsOpenAdDialog, which is set to "false".
            String spString = spUtil.get(this, "other", "other", "");
            if (spString.equals("other")) {
                spUtil.put(this, "other", "other", "n");
                isOtherLogin = true;
                if (sp == null)
                    sp = getSharedPreferences("config",
                            MODE_PRIVATE);
                tokenId = sp.getString("tocken", "");
                edit.clear();
                edit.putString("IsOpenAdDialog", "false");
                edit.commit();
                showUpdateDialog(this);
            }
            isFirst = false;
            // The unfinished-order check needs a logged-in passenger, so it is skipped when passId
            // is empty.
            if (passId != null && !passId.equals("")) {
                reconnectionTask();
            }
        }
    }

    /**
     * The side-menu popup. It is set to null after each dismissal triggered from inside the menu,
     * so the next click builds a new one.
     */
    private PopupWindow slidingPopupWindow;
    /**
     * Row maps for the side-menu list. They must be assigned, through getData, before initViews
     * binds the adapter.
     */
    private List<Map<String, Object>> data;
    private TextView numberTv;
    private String imgUrl;
    public ImageView photoIv;

    /**
     * Forced-logout dialog that cannot be cancelled or dismissed by touching outside. Both buttons
     * stop the socket before logging out. "登录" calls httpQuit(1), which leads to the login screen,
     * and "退出" calls httpQuit(2), which closes every activity and ends the process.
     */
    @Override
    public void showUpdateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CallcarMainActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他设备登录，请退出或重新登录！");
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseApplication.getInstance().stopSocket();
                httpQuit(1);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseApplication.getInstance().stopSocket();
                httpQuit(2);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the side menu at screen width minus one fifth: a 1080 px display gives 1080 − 216 =
     * 864 px. It is focusable, so the back key reaches the root view's key listener. A key or
     * touch on the root view dismisses it, and dismissal restores full window opacity.
     */
    protected void initPopuptWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sliding_menu, null, false);
        initViews(view);
        // 获取屏幕的宽度
        Display display = getWindowManager().getDefaultDisplay();
        slidingPopupWindow = new PopupWindow(view, display.getWidth() - display.getWidth() / 5, LayoutParams.MATCH_PARENT, true);
        slidingPopupWindow.setAnimationStyle(R.style.AnimationFade);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener returns false, so the key event is not consumed after the popup
                // closes.
                if (keyCode == KeyEvent.KEYCODE_BACK && slidingPopupWindow != null) {
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                }
                return false;
            }
        });
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the root view closes the menu. Returning false leaves the
                // event unconsumed.
                if (slidingPopupWindow != null && slidingPopupWindow.isShowing()) {
                    slidingPopupWindow.dismiss();
                    slidingPopupWindow = null;
                }
                return false;
            }
        });
        slidingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
    }

    /**
     * Binds the five list rows through a SimpleAdapter, mapping "img" to iv_icon and "title" to
     * tv_title. It also wires the avatar, recommend and safety links; each one starts its screen,
     * then dismisses and nulls the popup.
     */
    private void initViews(View view) {
        final ListView lv = (ListView) view.findViewById(R.id.person_center_lv);
        photoIv = view.findViewById(R.id.persion_photo_iv);
        numberTv = view.findViewById(R.id.sliding_number_tv);

        TextView recommender_tv = view.findViewById(R.id.recommender_tv);
        TextView safe_tv = view.findViewById(R.id.safe_tv);
        SimpleAdapter simapadp = new SimpleAdapter(view.getContext(), data, R.layout.view_person_list_item, new String[]{
                "img", "title"}, new int[]{R.id.iv_icon, R.id.tv_title});
        lv.setAdapter(simapadp);
        lv.setDividerHeight(0);
        lv.setOnItemClickListener(popOnItemListener);
        photoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),
                        PersionMessageActivity.class);
                intent.putExtra("photoUrl", imgUrl);
                // Request code 29 is matched in onActivityResult, which takes the returned
                // nickname when the result code is also 29.
                startActivityForResult(intent, 29);
                slidingPopupWindow.dismiss();
                slidingPopupWindow = null;
            }
        });
        recommender_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RecommendActivity.class);
                intent.putExtra("phoneNumber", sp.getString("phoneNumber", ""));
                startActivity(intent);
                slidingPopupWindow.dismiss();
                slidingPopupWindow = null;
            }
        });
        safe_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), OneKeyPlicemanActivity.class));
                slidingPopupWindow.dismiss();
                slidingPopupWindow = null;
            }
        });
    }

    //获取用户信息
    private void getPersonData() {
        // Posts "passager.showPassInfo" for the stored passId. When the code is "0000", it parses
        // the same body again as UserInfo and stores name, email, passId, balances and avatar URL
        // in config. A sex value of 1 is saved as "女" and any other value as "男". Failures are
        // ignored.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "config", MODE_PRIVATE);
        String passId = sharedPreferences.getString("passId", "");
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "passager.showPassInfo");
        httpRequestParams.put("passId", passId);
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        LoginSuccessBean loginSuccessBean = new Gson().fromJson(content, LoginSuccessBean.class);
                        if (loginSuccessBean.getCode().equals("0000")) {
                            UserInfo b = new Gson().fromJson(content, UserInfo.class);
                            UserInfo.ResponseBean response = b.getResponse();
                            if (response != null) {
                                int sex = response.getSex();
                                String nickName = response.getNickName();
                                String email = response.getEmail();
                                String passId = response.getPassId();
                                String imgAvator = response.getImgAvator();
                                String casherNum = response.getCasherNum();
                                String vistualCasherNum = response.getVistualCasherNum();
                                if (sp == null) {
                                    sp = getSharedPreferences("config",
                                            MODE_PRIVATE);
                                }
                                edit.putString("name", nickName);
                                edit.putString("email", email);
                                edit.putString("passId", passId);
                                edit.putString("casherNum", casherNum);
                                edit.putString("vistualCasherNum", vistualCasherNum);

                                edit.putString("imageUrl", imgAvator);

                                if (sex == 1) {
                                    edit.putString("sex", "女");
                                } else {
                                    edit.putString("sex", "男");
                                }
                                edit.commit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                });
    }

    /**
     * Each call rebuilds the row data and a fresh popup through initPopuptWindow, which replaces
     * slidingPopupWindow. It then loads the saved avatar with Picasso, falling back to the default
     * icon when there is no URL or loading fails.
     */
    private void showSuerData() {
        data = getData();
        initPopuptWindow();
        imgUrl = sp.getString("imageUrl", "");
        Log.i("test", imgUrl + "url");
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).placeholder(R.drawable.driver_default_icon)
                    .error(R.drawable.driver_default_icon).into(photoIv);
        } else {
            photoIv.setImageResource(R.drawable.driver_default_icon);
        }
    }

    /**
     * Sets the alpha of the whole window: 0.5 dims the screen while the side menu is open, and 1
     * restores it.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    /**
     * Handles three views. The city label opens the city chooser with request code 1. The avatar
     * opens the side menu, and the message icon opens the notice list. Both of those are ignored
     * while networkStatus is 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_main_currentcity:
                Intent intent = new Intent(this, CallcarChoiceBusnCityActivity.class);
                intent.putExtra("fromWhere", "CallcarMainActivity");
                intent.putExtra("cityName", currentCity);
                startActivityForResult(intent, 1);
                break;
            case R.id.callcar_main_login:

                if (networkStatus == 1) {
                    return;
                }
                // Refreshes passId and tokenId from preferences first. The popup is then rebuilt
                // and shown at the top-left corner with the background dimmed, and its header
                // shows the saved name, or the phone number when no name is saved.
                GetPassInfoTask();
                data = getData();
                getPopupWindow();
                showSuerData();
                slidingPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
                backgroundAlpha(mActivity, 0.5f);
                String name = sp.getString("name", "");
                if (name == null || "".equals(name)) {
                    showNumber(v);
                } else {
                    numberTv.setText(name);
                }
                break;
            case R.id.callcar_main_msg:
                if (networkStatus == 1) {
                    return;
                }
                Intent moreIntent = new Intent(this, MoreNoticeActivity.class);
                startActivity(moreIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The stored phone number defaults to "", so StringUtils.missNumber still runs when no number
     * is saved; it is given numberTv and the number.
     */
    private void showNumber(View view) {
        String number = sp.getString("phoneNumber", "");
        if (number == null) {
            return;
        }
        StringUtils.missNumber(numberTv, number);
    }


    /**
     * Row titles in menu order. Each entry pairs with imag at the same index, and
     * popOnItemListener reads the same order by position, so all three must change together.
     */
    private String[] title = {"行程订单", "我的账单", "意见反馈", "客服中心", "设置中心"};
    // 图片封装为一个数组
    private int[] imag = {R.drawable.xingcheng, R.drawable.qianbao,
            R.drawable.yijianfankui, R.drawable.kefu, R.drawable.shezhi};

    /**
     * Positions follow the order of title: 0 opens trips with orderType "0,1", 1 opens the money
     * package, 2 feedback, 3 customer service and 4 settings. Any other position does nothing.
     */
    private OnItemClickListener popOnItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    Intent intent1 = new Intent(CallcarMainActivity.this, MyJourneyActivity.class);
                    intent1.putExtra("orderType", "0,1");
                    startActivity(intent1);
                    break;
                case 1:
                    Intent intent = new Intent(view.getContext(),
                            MoneyPackageActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    startActivity(new Intent(view.getContext(),
                            FeedBackSuggestionsActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(view.getContext(),
                            CustomerServiceCenterActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(view.getContext(),
                            SettingActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An existing popup is dismissed but not set to null, and the method returns without
     * rebuilding it. A new popup is built only when none exists.
     */
    private void getPopupWindow() {
        if (null != slidingPopupWindow) {
            slidingPopupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Builds one map per title, using the keys "img" and "title" that match the SimpleAdapter's
     * from-array in initViews.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < title.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", imag[i]);
            map.put("title", title[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Copies passId and token from preferences only when a passId is stored. An empty stored value
     * leaves the previous field values in place.
     */
    private void GetPassInfoTask() {
        SharedPreferences sharedPreferences = getSharedPreferences("config",
                MODE_PRIVATE);
        String passId = sharedPreferences.getString("passId", "");
        if (!TextUtils.isEmpty(passId)) {
            this.passId = sharedPreferences.getString("passId", "");
            this.tokenId = sharedPreferences.getString("tocken", "");
        }
    }


    /**
     * Acts only when request and result codes match. 29/29 updates the displayed and saved
     * nickname. 1/1 applies a chosen city: mInitFlag is cleared so later fixes cannot override it,
     * the chosen codes are saved, and the tabs are rebuilt from that city's business codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 29 && resultCode == 29) {
            numberTv.setText(data.getStringExtra("nickName"));
            edit.putString("name", data.getStringExtra("nickName"));
            edit.commit();
        } else if (requestCode == 1 && resultCode == 1) {
            choiceCity = data.getStringExtra("choiceCity");
            String choiceCityCode = data.getStringExtra("choiceCityCode");
            mInitFlag = false;
            cityListTv.setText(choiceCity);
            edit.putString("choiceCity", choiceCity);
            edit.putString("choiceCityCode", choiceCityCode);
            edit.putString("choice_city_code", choiceCityCode);
            edit.commit();
            busyCodeArr = busyCityMap.get(choiceCity);
            Log.e("aaaaaa", "busyCodeArr:" + busyCodeArr + "choiceCity:" + choiceCity + "choiceCityCode:" + choiceCityCode +
                    "currentCity:" + sp.getString("currentCity", ""));

            // The adapter's second argument is true only when the chosen city equals the saved
            // "currentCity". For example, choosing the same city as "currentCity" passes true, and
            // any other city passes false.
            if (sp.getString("currentCity", "").equals(choiceCity)) {
                mPageAdapter.init(busyCodeArr, true);
            } else {
                mPageAdapter.init(busyCodeArr, false);
            }
            mViewPager.setAdapter(mPageAdapter);
            mViewPager.setCurrentItem(current, false);
            mScroller.setmDuration(0);
            // Keeps up to six pages on each side of the current one alive instead of recreating
            // them.
            mViewPager.setOffscreenPageLimit(6);
            final TabLayout tablodger = findViewById(R.id.tabs);
            tablodger.setupWithViewPager(mViewPager);
            // Custom tab views are set after setupWithViewPager, because that call repopulates the
            // tabs from the adapter and would replace any views set earlier.
            for (int i = 0; i < tablodger.getTabCount(); i++) {
                TabLayout.Tab tab = tablodger.getTabAt(i);
                tab.setCustomView(mPageAdapter.getTabView(i));
            }
        }
    }

    //网络状态检查
    private void checkNetwork() {
        //监测当前网络状态
        netWorkReceiver = new NetWorkReceiver();
        // The receiver registered here is unregistered in onDestroy. The status is then computed
        // once right away, with the same rules NetWorkReceiver applies on every change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == connectionManager.TYPE_WIFI) {
                networkStatus = 3;
            } else {
                SharedPreferences sp = getSharedPreferences("isShowWIFICue", MODE_PRIVATE);
                String status = sp.getString("status", "");
                // Mobile data sets status 2 unless the Wi-Fi cue has been turned off with "never".
                // In that case networkStatus keeps its previous value, which is -1 on a fresh
                // process.
                if (!status.equals("never")) {
                    networkStatus = 2;
                }
            }
        } else {
            networkStatus = 1;
        }
    }

    /**
     * The settings prompt reuses one dialog instance. The layout is set after show(), so the
     * inflated view replaces the content the AlertDialog installs when it is shown.
     */
    private void initNetworkDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.callcar_main_network_dialog, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
        }
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = LayoutParams.WRAP_CONTENT;
        // The width is three quarters of the screen, dividing first: a 1081 px display gives 1081
        // / 4 = 270, times 3 = 810 px.
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);
        TextView dialogOk = (TextView) window.findViewById(R.id.callcar_main_network_dialog_ok);
        TextView dialogCancel = (TextView) window.findViewById(R.id.callcar_main_network_dialog_cancel);
        dialogOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the system Settings main screen by its explicit component name.
                ComponentName componentName = ComponentName.unflattenFromString("com.android.settings/com.android.settings.Settings");
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The back key never reaches super.onKeyDown. After a cross-device login it first sends logout
     * type 1, and exit() then applies the double-press rule. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOtherLogin) {
                httpQuit(1);
            }
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    /**
     * Exits only if the second press comes within 2000 ms. A press at t shows the toast and
     * records t; a press at t + 1500 exits, while one at t + 2500 shows the toast again. On exit
     * it resets IsOpenAdDialog, stores item 1, closes all registered activities and ends the
     * process.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            edit.putString("IsOpenAdDialog", "");
            edit.putInt("item", 1);
            edit.commit();
            AppApplication.getApp().exit();
            System.exit(0);

        }
    }

    /**
     * Sends "passager.logout" with the device id and the current token as sessionId. On "0000" it
     * deletes the downloaded photo file. Type 2 then closes every activity and ends the process,
     * and any other type opens the login screen. A non-"0000" code opens the login screen whatever
     * the type, and a network failure does nothing.
     */
    private void httpQuit(int type) {
        String udid = GetUUID.getUDID(this);
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "passager.logout");
        httpRequestParams.put("deviceId", udid);
        httpRequestParams.put("sessionId", tokenId);
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        CodeData codeData = new Gson().fromJson(content, CodeData.class);
                        if (codeData.getCode().equals("0000")) {
                            File fileDir = new File(Environment.getExternalStorageDirectory(),
                                    "/download_test/photo.jpg");
                            fileDir.delete();
                            if (type == 2) {
                                ActivityCollector.finishAll();
                                System.exit(0);
                            } else {
                                Intent intent = new Intent(CallcarMainActivity.this, LoginMainActivity.class);
                                CallcarMainActivity.this.startActivity(intent);
                                CallcarMainActivity.this.finish();
                            }
                        } else {
                            Intent intent = new Intent(CallcarMainActivity.this, LoginMainActivity.class);
                            CallcarMainActivity.this.startActivity(intent);
                            CallcarMainActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                });
    }

    /**
     * Requests notice page pn, ten per page, for the passId held in ACache. The reply counts as
     * successful whenever its text contains "0000" anywhere. When results are present, the message
     * icon is set to the xiaoxi drawable.
     */
    private void stateGetData(int pn) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "common.noticeInfoList");
        httpRequestParams.put("pageSize", "10");
        httpRequestParams.put("pageNo", pn + "");
        httpRequestParams.put("userId", ACache.get(mActivity).getAsString("passId"));
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.e("info", "------------" + content);
                        Gson gson = new Gson();
                        if (content.contains("0000")) {
                            StateGetDataBean bean = gson.fromJson(content, StateGetDataBean.class);
                            if (bean.getResponse().getResult() != null) {
                                List<StateGetDataBean.ResponseBean.ResultBean> mResultBeans = bean.getResponse().getResult();
                                List<StateGetDataBean.ResponseBean.ResultBean> list = new ArrayList<StateGetDataBean.ResponseBean.ResultBean>();
                                if (LocalDB.getNoticeRecord().size() >= mResultBeans.size()) {
                                    msg.setImageDrawable(getResources().getDrawable(R.drawable.xiaoxi));
                                } else {
                                    msg.setImageDrawable(getResources().getDrawable(R.drawable.xiaoxi));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    /**
     * 获取广告图
     */
    public void getAdvPic() {
        // Requests ads for the saved "cityCode" with advSys "2". Ads whose flag is "0" go into
        // imageList, and the ad dialog opens only when that list is non-empty. A network failure
        // shows a toast.
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "adv.getAdvPic");
        httpRequestParams.put("cityCode", sp.getString("cityCode", ""));
        httpRequestParams.put("advSys", "2");
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        if (content != null) {
                            AdvertisingBean advertisingBean = new Gson().fromJson(content, AdvertisingBean.class);
                            if (advertisingBean != null) {
                                if (advertisingBean.getCode().equals("0000")) {
                                    if (advertisingBean.getResponse() != null) {
                                        advertisingList = advertisingBean.getResponse().getObj();
                                        if (advertisingList != null && advertisingList.size() > 0) {
                                            //只保留flag为0的数据
                                            imageList.clear();
                                            for (AdvertisingBean.ResponseBean.ObjBean objBean : advertisingList) {
                                                if (objBean.getFlag().equals("0")) {
                                                    imageList.add(objBean);
                                                }
                                            }
                                        }
                                        if (imageList.size() > 0) {
                                            initAdvertisingDialog(R.layout.advertising_dialog_layout, imageList);
                                        }
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ToastUtils.showTaost(CallcarMainActivity.this, "网络错误，请检查网络");
                    }

                });
    }

    /**
     * 获取代金券
     */
    public void getCoupon(final String phone, final String city) {
        // Runs in two steps. First "user.takeSignCore" returns a sign for the phone number and
        // city, which are sent as a JSON string. That sign then goes to
        // WebServiceClient.getCoupon. A non-empty coupon list opens the coupon dialog; an empty
        // one falls through to the ad request, so only one of the two dialogs is shown.
        RequestParams httpRequestParams = new RequestParams();
        httpRequestParams.put("method", "user.takeSignCore");
        httpRequestParams.put("v", "1.0");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phonenumber", phone);
            jsonObject.put("city", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequestParams.put("sign", jsonObject.toString());
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        TakeSignInfo takeSignInfo = new Gson().fromJson(content, TakeSignInfo.class);
                        if (takeSignInfo.getCode().equals("0000")) {
                            String mysign = takeSignInfo.getResponse().getMysign();

                            WebServiceClient.getSharedClient(mActivity).getCoupon(phone, city, mysign, new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                                @Override
                                public void success(CouponResultResponse data) {
                                    if (data != null) {
                                        if (data.getCouponList() != null && data.getCouponList().size() > 0) {
                                            String error_msg = data.getError_msg();
                                            initCouponInfoDialog(R.layout.coupon_info_dialog, error_msg);
                                        } else {
                                            getAdvPic();
                                        }
                                    }

                                }

                                @Override
                                public void failure(RetrofitError error, String msg) {
                                    // The network toast appears only when the failure carries a
                                    // non-empty message.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                });
    }

    /**
     * 获得所有的规定城市名称
     */
    public void getBusnCityList() {
        // Fetches every service city. On "0000" it fills busyCityMap with name → business code and
        // mCityList with the names, and saves all city codes comma-joined, so codes "110100" and
        // "310100" become "110100,310100". The tab setup after the if runs even for other codes,
        // using whatever the map holds. Any exception in parsing or setup is only printed.
        HttpRequestParams request = new HttpRequestParams();
        request.put("method", "passager.getBusnCityList");
        request.addSecret();
        HttpUtil.post("https://api.example", request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                if (arg0 != null) {
                    try {
                        BusnCityDataBean bcd = new GsonFrame<BusnCityDataBean>().parseDataWithGson(arg0, BusnCityDataBean.class);
                        if ("0000".equals(bcd.getCode())) {
                            mCityList = new ArrayList<String>();
                            String cityStr = "";
                            for (int i = 0; i < bcd.getResponse().size(); i++) {
                                String cityName = bcd.getResponse().get(i).getCityName();
                                String cityCode = bcd.getResponse().get(i).getCityCode();
                                String busnCode = bcd.getResponse().get(i).getBusnCode();

                                if (TextUtils.isEmpty(cityStr)) {
                                    cityStr = cityCode;
                                } else {
                                    cityStr = cityStr + "," + cityCode;
                                }

                                busyCityMap.put(cityName, busnCode);
                                mCityList.add(cityName);
                            }
                            edit.putString("busyCityCode", cityStr);
                            edit.commit();
                        }
                        busyCodeArr = busyCityMap.get(choiceCity);
                        // The tabs are first built with true as the second argument;
                        // onActivityResult passes false when the chosen city differs from the
                        // saved current city.
                        mPageAdapter.init(busyCodeArr, true);
                        mViewPager.setAdapter(mPageAdapter);
                        mViewPager.setCurrentItem(current, false);
                        mScroller.setmDuration(0);

                        mViewPager.setOffscreenPageLimit(6);
                        final TabLayout tablodger = findViewById(R.id.tabs);
                        tablodger.setupWithViewPager(mViewPager);
                        for (int i = 0; i < tablodger.getTabCount(); i++) {
                            TabLayout.Tab tab = tablodger.getTabAt(i);
                            tab.setCustomView(mPageAdapter.getTabView(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(CallcarMainActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 广告弹窗
     *
     * @param layoutResId
     * @param url
     */
    private void initAdDialog(int layoutResId, final String url, final String adurl) {
        // Shows one ad image loaded from url. The dialog is three quarters of the screen width
        // plus 40 px and cannot be closed by an outside touch. Tapping the image opens adurl in
        // AgreementDetailActivity titled "广告" and closes the dialog; the close button only
        // dismisses it.
        try {
            mAdDialog = new AlertDialog.Builder(this).create();
            mAdDialog.show();
            mAdDialog.setContentView(layoutResId);
            Window window = mAdDialog.getWindow();
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            int height = d.getHeight() / 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = d.getWidth() / 4 * 3 + 40;
            window.setAttributes(lp);
            mAdDialog.setCanceledOnTouchOutside(false);
            LinearLayout alerDialogBack = (LinearLayout) window.findViewById(R.id.close_ad_btn);
            ImageView ad = window.findViewById(R.id.ad_image);
            //加载广告图
            Picasso.with(CallcarMainActivity.this).load(url).into(ad);
            alerDialogBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdDialog.dismiss();
                }
            });
            ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CallcarMainActivity.this, AgreementDetailActivity.class);
                    intent.putExtra("title", "广告");
                    intent.putExtra("webUrl", adurl);
                    startActivity(intent);
                    mAdDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in onCreate unless it returned early behind a proxy. The
        // location client is stopped and released before its reference is dropped.
        if (netWorkReceiver != null) {
            unregisterReceiver(netWorkReceiver);
        }
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // With the field null, any fix still delivered makes onLocationChanged return at once.
        mLocationClient = null;
    }

    /***
     * 接收服务器推送信息
     *
     */
    public class MsgReceiver extends BroadcastReceiver {
        /**
         * Handles only "OtherLogin". It writes "n" rather than "other" to the flag, so onResume
         * will not repeat the dialog. It marks isOtherLogin and reads the token before a fresh
         * editor clears config, keeping only IsOpenAdDialog as "false". It then shows the
         * forced-logout dialog, and any exception is only printed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("OtherLogin")) {
                Log.i("TAG", "MsgReceiverOtherLogin");
                try {
                    spUtil.put(CallcarMainActivity.this, "other", "other", "n");
                    isOtherLogin = true;
                    if (sp == null)
                        sp = getSharedPreferences("config",
                                MODE_PRIVATE);
                    tokenId = sp.getString("tocken", "");
                    SharedPreferences.Editor edit = sp.edit();
                    edit.clear();
                    edit.putString("IsOpenAdDialog", "false");
                    edit.commit();
                    showUpdateDialog(CallcarMainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without a call to super, the framework saves no view or fragment state for this screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Recomputes networkStatus on every connectivity broadcast with the same rules as
     * checkNetwork. It always closes the Wi-Fi cue dialog, and it closes the settings dialog when
     * a network is available.
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获得ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取当前活动网络的信息
                NetworkInfo wifiNetworkInfo = connMgr.getActiveNetworkInfo();
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                }
                if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (wifiNetworkInfo.getType() == connMgr.TYPE_WIFI) {
                        networkStatus = 3;
                    } else {
                        SharedPreferences sp = getSharedPreferences("isShowWIFICue", MODE_PRIVATE);
                        String status = sp.getString("status", "");
                        if (!status.equals("never")) {
                            networkStatus = 2;
                        }
                    }
                } else {
                    networkStatus = 1;
                }
            }
        }
    }

    /**
     * State of the cue dialog's "don't show again" tick. It is static, so it lasts for the process
     * rather than for one dialog.
     */
    private static boolean noShowNetworkCue;

    /**
     * Wi-Fi cue dialog. OK turns Wi-Fi on if it is off. Both OK and cancel store "never" when the
     * tick is set, and from then on mobile data no longer sets networkStatus to 2. Tapping the
     * tick toggles it between checked and unchecked images.
     */
    private void initNetworkDialog2() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_network_dialog2, null);
        dialog2 = new AlertDialog.Builder(mActivity).create();
        dialog2.show();
        dialog2.setContentView(view);
        Window window = dialog2.getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);
        TextView dialogOk = (TextView) window.findViewById(R.id.callcar_main_network_dialog2_ok);
        TextView dialogCancel = (TextView) window.findViewById(R.id.callcar_main_network_dialog2_cancel);
        final ImageView networkDialog2Nevershow = (ImageView) window.findViewById(R.id.callcar_main_network_dialog2_tick);
        dialogOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wm = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                boolean wifiIsEnable = wm.isWifiEnabled();
                if (!wifiIsEnable) {
                    wm.setWifiEnabled(true);
                }
                if (noShowNetworkCue) {
                    SharedPreferences sp = mActivity.getSharedPreferences("isShowWIFICue", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("status", "never");
                    edit.commit();
                }
                dialog2.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noShowNetworkCue) {
                    SharedPreferences sp = mActivity.getSharedPreferences("isShowWIFICue", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("status", "never");
                    edit.commit();
                }
                dialog2.dismiss();
            }
        });
        networkDialog2Nevershow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noShowNetworkCue) {
                    networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_down);
                    noShowNetworkCue = true;
                } else {
                    networkDialog2Nevershow.setImageResource(R.drawable.order_checkbox_up);
                    noShowNetworkCue = false;
                }
            }
        });
    }

    /**
     * 返回查询条件
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // The first forward-geocoding result's point is read, but nothing is stored; only reverse
        // geocoding feeds preferences.
        GeocodeAddress geocodeAddress = result.getGeocodeAddressList().get(0);
        LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();

    }

    /**
     * 返回名称
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is treated as success. The formatted address has the province,
        // city, district and township names removed one after another, so "P C D T Road 5" leaves
        // " Road 5". An empty name changes nothing, because replacing "" returns the same text.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                startAddress = result.getRegeocodeAddress().getFormatAddress();

                String provinceName = result.getRegeocodeAddress().getProvince();
                String cityName = result.getRegeocodeAddress().getCity();
                String districtName = result.getRegeocodeAddress().getDistrict();
                String townName = result.getRegeocodeAddress().getTownship();
                if (startAddress.contains(provinceName)) {
                    startAddress = startAddress.replace(provinceName, "");
                }
                if (startAddress.contains(cityName)) {
                    startAddress = startAddress.replace(cityName, "");
                }
                if (startAddress.contains(districtName)) {
                    startAddress = startAddress.replace(districtName, "");
                }
                if (startAddress.contains(townName)) {
                    startAddress = startAddress.replace(townName, "");
                }
                // Only the first trimmed address is kept, so "addressDetail" and "start" keep the
                // first location while "lat" and "lon" follow every later result.
                if (TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                // lon and startLat take the point of the query that produced this result, so they
                // always match the fix that was geocoded.
                lon = result.getRegeocodeQuery().getPoint().getLongitude();
                startLat = result.getRegeocodeQuery().getPoint().getLatitude();
                // The keys are kept as they stand: "halfDistrictCode" stores lon2 and
                // "halfDistrictName" stores lat2, both as decimal text.
                edit.putString("halfDistrictCode", Double.toString(lon2));
                edit.putString("halfDistrictName", Double.toString(lat2));
                edit.putString("provinceCode", provinceCode);
                edit.putString("provinceName", this.provinceName);
                edit.putString("cityCode", cityCode);
                edit.putString("cityName", currentCity);
                edit.putString("districtCode", districtCode);
                edit.putString("districtName", this.districtName);
                edit.putString("addressDetail", addressDetail);
                edit.putString("lat2", lat2 + "");
                edit.putString("lon2", lon2 + "");
                edit.putString("lat", startLat + "");
                edit.putString("lon", lon + "");
                edit.putString("start", addressDetail);
                edit.commit();
            }
        }

    }

    /**
     * 根据坐标点返回地址
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // Asks for the address within 100 m of the point, in AMap's "autonavi" coordinate system.
        // The call is asynchronous and requires geocoderSearch from setMapOption.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Asks the server for the passenger's open order. An empty "0000" reply moves on to the
     * unpaid-order check. Otherwise it builds an Intent for the first order's screen and, unless
     * another device has logged in, offers it in a reconnection dialog.
     */
    private void reconnectionTask() {
        //检查是否有未完成订单
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "passengers.remindPassOrder");
        httpRequestParams.put("passId", passId);
        httpRequestParams.put("tokenId", tokenId);
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i("TAGdata", content);
                        try {
                            if (content != null) {
                                JSONTokener(content);
                                JSONObject jsonObject = new JSONObject(content);
                                JSONArray response = null;
                                JSONObject temp = null;
                                JSONObject orderInfo = null;
                                Log.i("createTime", "bbbbbbbb333333333");
                                // response and orderInfo stay null when "response" is missing or
                                // empty. In that case the "0000" branch below goes to
                                // getNoPayOrderTask and never reads orderInfo.
                                if (!jsonObject.isNull("response")) {
                                    response = jsonObject.getJSONArray("response");
                                    if (response.length() > 0) {
                                        temp = response.getJSONObject(0);
                                        orderInfo = temp.getJSONObject("orderInfo");
                                    }
                                }
                                String code = jsonObject.getString("code");
                                if (code.equals("0000")) {
                                    Log.i("createTime", "aaaaaa100000000");
                                    if (response == null || response.length() == 0) {
                                        getNoPayOrderTask();
                                    } else {
                                        Log.i("createTime", "aaaaaa1111111111");
                                        Intent intent;
                                        int orderStatus = orderInfo.getInt("orderStatus");
                                        // Status 0 is routed by order type. Type 1 with a non-zero
                                        // carBusn and a seatNumber goes to matching, carrying seat
                                        // and price. Without a seatNumber, or for any other type,
                                        // it goes to the waiting screen.
                                        if (orderStatus == 0) {
                                            if (orderInfo.getInt("orderType") == 1 && orderInfo.getInt("carBusn") != 0) {
                                                if (!orderInfo.isNull("seatNumber")) {
                                                    intent = new Intent(mActivity, OrderMatchingActivity.class);
                                                    intent.putExtra("seatNumber", orderInfo.getString("seatNumber"));
                                                    intent.putExtra("singlePrice", orderInfo.getString("price"));
                                                } else {
                                                    intent = new Intent(mActivity, OrderWaitActivity.class);
                                                }
                                            } else {
                                                intent = new Intent(mActivity, OrderWaitActivity.class);
                                            }
                                        } else {
                                            // For any other status, every element of the response
                                            // array becomes a Response driver record for the
                                            // waiting screen. The casherNum, carColor and carModel
                                            // checks search the element's whole JSON text, so a
                                            // match inside any key or value counts. carColor is
                                            // stored as the plate colour.
                                            List<Response> list = new ArrayList<>();
                                            for (int i = 0; i < response.length(); i++) {
                                                JSONObject jObject = response.getJSONObject(i);
                                                Response respData = new Response();
                                                if (jObject.has("name"))
                                                    respData.setName(jObject.getString("name"));
                                                if (jObject.has("loginMobile"))
                                                    respData.setLoginMobile(jObject.getString("loginMobile"));
                                                if (jObject.has("plateNum"))
                                                    respData.setPlateNum(jObject.getString("plateNum"));
                                                if (!jObject.isNull("imgAvator"))
                                                    respData.setImgAvator(jObject.getString("imgAvator"));
                                                else
                                                    respData.setImgAvator("");
                                                if (jObject.has("driverId"))
                                                    respData.setDriverId(jObject.getString("driverId"));
                                                if (jObject.toString().contains("casherNum"))
                                                    respData.setCasherNum(jObject.getString("casherNum"));
                                                if (jObject.toString().contains("carColor")) {
                                                    respData.setPlateColor(jObject.getString("carColor"));
                                                }
                                                if (jObject.has("brand"))
                                                    respData.setBrand(jObject.getString("brand"));
                                                if (jObject.toString().contains("carModel"))
                                                    respData.setCarModel(jObject.getString("carModel"));
                                                if (jObject.has("level"))
                                                    respData.setAvgEvalStar(jObject.getDouble("level"));
                                                if (jObject.has("tripStatus")) {
                                                    respData.setTripStatus(jObject.getString("tripStatus"));
                                                }
                                                list.add(respData);
                                            }
                                            intent = new Intent(mActivity, OrderWaitActivity.class);
                                            intent.putExtra("checkCode", "checkCode");
                                            intent.putExtra("resDvdInfo", (Serializable) list);
                                        }
                                        // These extras are added whichever screen was chosen, and
                                        // tripId is included only when the first element's text
                                        // mentions it.
                                        intent.putExtra("carType", orderInfo.getInt("carType") + "");
                                        intent.putExtra("orderId", orderInfo.getString("orderId"));
                                        if (temp.toString().contains("tripId"))
                                            intent.putExtra("tripId", temp.getString("tripId"));
                                        intent.putExtra("orderPrescptType", orderInfo.getInt("orderPrescptType"));
                                        intent.putExtra("orderType", orderInfo.getInt("orderType") + "");
                                        intent.putExtra("orderStatus", orderInfo.getInt("orderStatus"));
                                        intent.putExtra("startString", orderInfo.getString("orderStartAddress"));
                                        intent.putExtra("startLat", orderInfo.getDouble("orderStartLat"));
                                        intent.putExtra("startLon", orderInfo.getDouble("orderStartLng"));
                                        intent.putExtra("terminiString", orderInfo.getString("orderEndAddress"));
                                        intent.putExtra("endLat", orderInfo.getDouble("orderEndLat"));
                                        intent.putExtra("endLon", orderInfo.getDouble("orderEndLng"));
                                        intent.putExtra("orderTime", orderInfo.getString("orderTime") + "");
                                        intent.putExtra("createTime", orderInfo.getString("createTime") + "");
                                        Log.i("createTime", "createTime:::" + orderInfo.getString("createTime"));
                                        intent.putExtra("carNat", orderInfo.getInt("carNat") + "");
                                        // carBusn 0 or 3 sets type "CallcarMainActivity", and 1
                                        // sets "CallcarIntercityActivity". Value 2 sets that same
                                        // type plus type1 "CallcarSpecialLinePayActivity". Any
                                        // other value leaves type unset.
                                        if (orderInfo.getInt("carBusn") == 0 || orderInfo.getInt("carBusn") == 3) {
                                            intent.putExtra("type", "CallcarMainActivity");
                                        } else if (orderInfo.getInt("carBusn") == 1) {
                                            intent.putExtra("type", "CallcarIntercityActivity");
                                        } else if (orderInfo.getInt("carBusn") == 2) {
                                            intent.putExtra("type", "CallcarIntercityActivity");
                                            intent.putExtra("type1", "CallcarSpecialLinePayActivity");
                                        }
                                        Log.i("createTime", "aaaaaa222222222" + orderInfo.toString());
                                        String orderInfoToString;
                                        // Orders with orderPrescptType 0 are described by start
                                        // and end address; any other type also shows orderTime
                                        // first.
                                        if (orderInfo.getInt("orderPrescptType") == 0) {
                                            orderInfoToString = "您有未完成订单：起点：" + orderInfo.getString("orderStartAddress") +
                                                    ",终点：" + orderInfo.getString("orderEndAddress");
                                        } else {
                                            orderInfoToString = "您有未完成订单：时间：" + orderInfo.getString("orderTime") + ",起点：" +
                                                    orderInfo.getString("orderStartAddress") + ",终点：" + orderInfo.getString("orderEndAddress");
                                        }
                                        // The dialog appears only for status "1" with
                                        // orderPrescptType 0, for status "0", or for status "6"
                                        // with carBusn 3. On Android, getString gives a numeric
                                        // status as text, so "1".equals works. Any other case
                                        // builds the Intent but shows nothing.
                                        if (!TextUtils.isEmpty(orderInfoToString) && !isOtherLogin) {
                                            if ("1".equals(orderInfo.getString("orderStatus")) && orderInfo.getInt("orderPrescptType") == 0) {
                                                initDialog2(R.layout.order_reconnection_dialog, orderInfoToString, intent);
                                            } else if ("0".equals(orderInfo.getString("orderStatus"))) {
                                                initDialog2(R.layout.order_reconnection_dialog, orderInfoToString, intent);
                                            } else if ("6".equals(orderInfo.getString("orderStatus")) && orderInfo.getInt("carBusn") == 3) {
                                                initDialog2(R.layout.order_reconnection_dialog, orderInfoToString, intent);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-"0000" code shows the service-error toast only for a
                                    // logged-in passenger.
                                    if (passId != null && !passId.equals("")) {
                                        ToastUtils.showTaost(mActivity, "网络服务错误,请检查网络！");
                                    }
                                }
                            } else {
                                ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("TAG", e.toString());
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("TAG", String.valueOf(content));
                    }
                });
    }


    /**
     * 获取未支付订单
     */
    private void getNoPayOrderTask() {
        // Asks whether the passenger has an unpaid order. On "0000", a state of "1" opens the
        // unpaid-order dialog unless another device has logged in. Any other code reads the first
        // sub_errors entry and shows a generic network toast when its message is non-empty.
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "passengers.passNoPayOrder");
        httpRequestParams.put("passId", passId);
        httpRequestParams.put("tokenId", tokenId);
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        NoPayDetailFile nopayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(content, NoPayDetailFile.class);
                        if ("0000".equals(nopayDetailFile.getCode())) {
                            if ("1".equals(nopayDetailFile.getResponse().getState())) {
                                //有未支付订单
                                if (!isOtherLogin)
                                    initDialog(R.layout.order_nopay_dialog);
                            }
                        } else {
                            try {
                                JSONObject jo = new JSONObject(content);
                                JSONArray array = jo.getJSONArray("sub_errors");
                                JSONObject obj = array.getJSONObject(0);
                                String errorMsg = obj.getString("message");
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    com.calridex.XYNetCarPassenger.utils.ToastUtils.showTaost(mActivity, "网络错误,请检查网络！");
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
     * 代金券弹窗
     *
     * @param layoutResId
     */
    private void initCouponInfoDialog(int layoutResId, String title) {
        // Coupon dialog built from the given layout. Tapping the coupon area opens the coupon list
        // with an order amount of 100.00 under request code 87, and the close button only
        // dismisses. setCancelable(false) runs after show(), so the back key cannot close the
        // dialog.
        final BaseDialog versionDialog = new BaseDialog(this, R.style.BaseDialog, layoutResId);
        LinearLayout alerDialogBack = (LinearLayout) versionDialog.findViewById(R.id.close_ad_btn);
        LinearLayout couponLayout = (LinearLayout) versionDialog.findViewById(R.id.ad_image_view);
        alerDialogBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.dismiss();
            }
        });
        couponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CallcarMainActivity.this, CouponListActivity.class);
                intent.putExtra("orderamount", Util.getDecimalFormat(100.00));
                startActivityForResult(intent, 87);
                versionDialog.dismiss();
            }
        });
        versionDialog.show();
        versionDialog.setCancelable(false);
    }

    /**
     * 广告图弹窗
     *
     * @param layoutResId
     */
    private void initAdvertisingDialog(int layoutResId, final List<AdvertisingBean.ResponseBean.ObjBean> advertisingList) {
        // Builds a paged ad dialog: one ImageView page and one dot per ad. The dots are 6 dp
        // squares with a 6 dp gap before every dot except the first. The red point slides over
        // them as pages scroll, and tapping the current page opens its ad URL in WebViewActivity.
        final BaseDialog versionDialog = new BaseDialog(this, R.style.BaseDialog, layoutResId);
        LinearLayout alerDialogBack = (LinearLayout) versionDialog.findViewById(R.id.close_ad_btn);
        ViewPager viewpager = (ViewPager) versionDialog.findViewById(R.id.viewpager);
        ll_point_group = (LinearLayout) versionDialog.findViewById(R.id.ll_point_group);
        iv_red_point = (ImageView) versionDialog.findViewById(R.id.iv_red_point);

        //准备小圆点
        int dotIntervalDistance = Util.dip2px(this, 6);
        //创建一个ImageView添加到ll_point_group中
        imageViews = new ArrayList<>();
        // Each loop pass appends a page and a dot at the same index, so dot i and
        // imageViews.get(i) both belong to ad i.
        for (int i = 0; i < advertisingList.size(); i++) {
            //添加多个item
            ImageView imageiew = new ImageView(this);
            imageiew.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            //批量请求网络
            Picasso.with(this).load(advertisingList.get(i).getUrl())
                    .error(R.drawable.__picker_ic_photo_black_48dp)
                    .into(imageiew);
            imageViews.add(imageiew);
            //设置点
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.icon_start);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotIntervalDistance, dotIntervalDistance);
            // On a 3x density screen a dot is 18 px with an 18 px gap, so neighbouring dots start
            // 36 px apart, which MyOnGlobalLayoutListener then records as leftmax.
            if (i != 0) {
                //设置圆点之间的留白间隙
                layoutParams.leftMargin = dotIntervalDistance;
            }
            point.setLayoutParams(layoutParams);

            //将点点加入到ll_point_group
            ll_point_group.addView(point);
        }
        //准备一个适配器
        viewpager.setAdapter(new MyPagerAdapter());

        //当布局执行结束后该方法被调用
        iv_red_point.getViewTreeObserver().addOnGlobalLayoutListener(
                new MyOnGlobalLayoutListener());

        //监听页面的切换
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Only the page shown first gets its click listener here. The others get theirs in
        // onPageSelected when they are reached.
        imageViews.get(viewpager.getCurrentItem())
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CallcarMainActivity.this,
                                WebViewActivity.class).putExtra("type", "广告详情")
                                .putExtra(
                                        "loadUrl",
                                        advertisingList.get(viewpager
                                                .getCurrentItem()).getAdurl()));
                    }
                });

        alerDialogBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.dismiss();
            }
        });
        versionDialog.show();
        versionDialog.setCancelable(false);
    }


    /**
     * Unpaid-order prompt, three quarters of the screen width. Cancel only dismisses it, while OK
     * opens the journey list without an orderType extra and then dismisses.
     */
    private void initDialog(int layoutResId) {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        dialog.setContentView(layoutResId);
        Window window = dialog.getWindow();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);
        TextView dialogCancle = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
        TextView dialogOk = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
        dialogCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mActivity, MyJourneyActivity.class));
                dialog.dismiss();
            }
        });
    }

    /**
     * @param layoutResId
     */
    private void initDialog2(int layoutResId, String content, final Intent intent) {
        // Reconnection prompt that shows content and cannot be closed by an outside touch. OK
        // starts the prepared order Intent, cancel just dismisses, and any exception while
        // building the dialog is only printed.
        try {
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            dialog.show();
            dialog.setContentView(layoutResId);
            Window window = dialog.getWindow();
            Display d = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            int height = d.getHeight() / 3;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.width = d.getWidth() / 4 * 3;
            window.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            TextView info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            info.setText(content);
            TextView dialogCancle = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
            TextView dialogOk = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            dialogCancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialogOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 去除UTF-8中的BOM字头，防止对json解析产生干扰。
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            return in.substring(1);
        }
        return in;
    }

    /**
     * 优惠券跳转
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A "use_range" extra chooses the tab, after the side menu is closed. Each code is paired
        // with a digit that must appear anywhere in busyCodeArr: "2" with "1" returns to the
        // initial tab, "3" with "7" jumps to the last page, and "6" with "5" jumps to the tab
        // titled "代驾". Nothing happens when busyCodeArr is null or empty.
        super.onNewIntent(intent);
        String use_range = intent.getStringExtra("use_range");
        if (use_range != null && !use_range.equals("")) {
            if (slidingPopupWindow != null) {
                slidingPopupWindow.dismiss();
            }
            if (busyCodeArr != null && !busyCodeArr.equals("")) {
                // For a comma list, the first code whose pair matches wins. With "6,3" and a
                // busyCodeArr holding "7" but no "5", the "6" test fails and "3" jumps to the last
                // page.
                if (use_range.contains(",")) {
                    String[] split = use_range.split(",");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i].equals("2") && busyCodeArr.contains("1")) {
                            mViewPager.setCurrentItem(current, false);
                            mScroller.setmDuration(0);
                            break;
                        } else if (split[i].equals("3") && busyCodeArr.contains("7")) {
                            int item = mPageAdapter.getCount() - 1;
                            mViewPager.setCurrentItem(item, false);
                            mScroller.setmDuration(0);
                            break;
                        } else if (split[i].equals("6") && busyCodeArr.contains("5")) {
                            for (int i1 = 0; i1 < tabLayout.getTabCount(); i1++) {
                                if (tabLayout.getTabAt(i1).getText().toString().equals("代驾")) {
                                    mViewPager.setCurrentItem(i1, false);
                                    mScroller.setmDuration(0);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } else if (use_range.equals("3") && busyCodeArr.contains("7")) {
                    if (busyCodeArr != null && !busyCodeArr.equals("")) {
                        int item = mPageAdapter.getCount() - 1;
                        mViewPager.setCurrentItem(item, false);
                        mScroller.setmDuration(0);
                    }
                } else if (use_range.equals("2") && busyCodeArr.contains("1")) {
                    mViewPager.setCurrentItem(current, false);
                    mScroller.setmDuration(0);
                } else if (use_range.equals("6") && busyCodeArr.contains("5")) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        if (tabLayout.getTabAt(i).getText().toString().equals("代驾")) {
                            mViewPager.setCurrentItem(i, false);
                            mScroller.setmDuration(0);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirm button of the tips dialog.
     */
    private TextView linearLayoutTips;

    /**
     * 展示更新的提示信息
     */
    public void showTipsDialog() {
        // Version-tips dialog built with the platform AlertDialog on a transparent background,
        // sized to three quarters of the screen plus 80 px (a 1080 px display gives 890 px). It
        // can be neither cancelled nor dismissed by an outside touch, so only the confirm text
        // closes it.
        View rootView = View.inflate(mContext, R.layout.show_new_version_dialog, null);
        final android.app.AlertDialog versionInfoDialog = new android.app.AlertDialog.Builder(mContext).create();
        versionInfoDialog.setCanceledOnTouchOutside(false);
        versionInfoDialog.show();
        versionInfoDialog.setCancelable(false);
        Window window = versionInfoDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(rootView);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth() / 4 * 3 + 80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        linearLayoutTips = (TextView) rootView.findViewById(R.id.tips_confirm_tv);
        linearLayoutTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                versionInfoDialog.dismiss();
            }
        });
    }

    /**
     * Static handler with a weak reference, so the delayed message from onCreate does not keep a
     * destroyed activity alive. what 7 starts the socket. what 100, called directly from the
     * location listener, makes the located city the chosen one, clears mInitFlag and rebuilds the
     * adapter and tabs.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CallcarMainActivity> mActivity;
        private Bundle bundle;

        public MyHandler(CallcarMainActivity activity) {
            mActivity = new WeakReference<CallcarMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Drops the message once the activity has been collected.
            if (mActivity.get() == null) {
                return;
            }
            int i = msg.what;
            if (i == 7) {
                BaseApplication.getInstance().startSocket();
            } else if (i == 100) {
                mActivity.get().mInitFlag = false;
                mActivity.get().choiceCity = mActivity.get().currentCity;
                mActivity.get().cityListTv.setText(mActivity.get().currentCity);
                mActivity.get().edit.putString("choiceCity", mActivity.get().currentCity);
                mActivity.get().edit.putString("choiceCityCode", mActivity.get().cityCode);
                mActivity.get().edit.putString("choice_city_code", mActivity.get().cityCode);
                mActivity.get().edit.commit();

                mActivity.get().busyCodeArr = mActivity.get().busyCityMap.get(mActivity.get().currentCity);
                mActivity.get().mPageAdapter.init(mActivity.get().busyCodeArr, true);
                mActivity.get().mViewPager.setAdapter(mActivity.get().mPageAdapter);
                mActivity.get().mViewPager.setCurrentItem(mActivity.get().current, false);
                mActivity.get().mScroller.setmDuration(0);
                mActivity.get().mViewPager.setOffscreenPageLimit(6);
                mActivity.get().tabLayout.setupWithViewPager(mActivity.get().mViewPager);
                for (int i1 = 0; i1 < mActivity.get().tabLayout.getTabCount(); i1++) {
                    TabLayout.Tab tab = mActivity.get().tabLayout.getTabAt(i1);
                    tab.setCustomView(mActivity.get().mPageAdapter.getTabView(i1));
                }
            }
        }
    }

    /**
     * Pager over the prebuilt ad ImageViews. A page's key object is the view itself, which is
     * added to the container when created and removed when destroyed.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        //初始化item布局
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //position 具体的某一个位置
            ImageView imageview = imageViews.get(position);
            container.addView(imageview);
            return imageview;
        }

        //销毁item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //当layout执行结束后回掉该方法
    class MyOnGlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs once: it removes itself before measuring, then sets leftmax from the left edges of
         * the first two dots. With fewer than two dots, leftmax stays 0.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            iv_red_point.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            //计算两个点的距离
            if (ll_point_group.getChildCount() > 1) {
                leftmax = ll_point_group.getChildAt(1).getLeft()
                        - ll_point_group.getChildAt(0).getLeft();
            }
        }
    }

    //监听页面改变
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        //当页面发生滚动时候回调该方法
        //position 当前位置
        //positionOffset:偏移百分比
        //positionOffsetPxixes:具体便宜的值
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            //两个值相加就是红点当前的位置
            int leftmargin = (int) (position * leftmax + positionOffset * leftmax);
            // The red point moves by (position + offset) × leftmax, truncated to an int; with
            // leftmax 36, position 1 and offset 0.5 that is 36 + 18 = 54 px. The cast requires the
            // red point's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_red_point
                    .getLayoutParams();
            params.leftMargin = leftmargin;
            iv_red_point.setLayoutParams(params);
        }

        /**
         * Attaches the click target to the newly selected page, reading the ad URL from imageList
         * at the same index. That is the same list getAdvPic passed into the dialog.
         */
        @Override
        public void onPageSelected(int postion) {
            imageViews.get(postion).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivity(new Intent(CallcarMainActivity.this, WebViewActivity.class).putExtra("type","广告详情").putExtra("loadUrl", imageList.get(postion).getAdurl()));
                }

            });
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }


}
