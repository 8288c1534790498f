/*
 * Runs a ride-hailing map screen where the passenger sets a pickup point and a destination. The
 * AMap location client reports the device position every three seconds, stores city data and
 * coordinates in the "config" SharedPreferences, and centres the camera once. Each finished camera
 * pan bounces a pin fixed at screen centre, reverse-geocodes the map centre into the pickup text
 * and fetches nearby car positions, which are drawn as driver markers. A Handler refreshes those
 * cars every 15 seconds and waits for a first fix after a permission grant. Choosing a destination
 * (request 203) hands both points to CallcarDsnSelectActivity, while separate network calls look
 * for unfinished or unpaid orders and offer dialogs to reopen them.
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
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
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
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.SMSReceiver.ISMSListener;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup.LoginBack;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, geocode, location-source, camera, SMS, login and permission-result
 * listener. The bus, ride and walk route callbacks, the animation callbacks, the item-click
 * callback and the map-click callback all have empty bodies here.
 */
public class CallcarDsnDriverFragment1 extends Fragment
        implements OnClickListener, OnGeocodeSearchListener, LocationSource,
                   OnCameraChangeListener, OnMapClickListener, OnItemClickListener,
                   ISMSListener, OnRouteSearchListener, OnMapLoadedListener,
                   AnimationListener, LoginBack, ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView start, termini, mainLocation;
    private String startString;
    private String terminiString, terminiCityName;
    private String terminiAddress;
    /**
     * Set to 1 once a destination comes back from the address chooser in onActivityResult.
     */
    private int check = 0;
    private int isNow = 0;
    private String orderTime = "";
    private MyBoroadCastReceiver myReceiver;
    /**
     * Pickup latitude; 0.0 means "not set yet". The first location fix fills it only while it is
     * still 0.0, and the chooser or reverse geocoding overwrite it later. onCreateView resets it
     * to 0.0.
     */
    private double startLat = 0.0;
    /**
     * Pickup longitude, paired with startLat and overwritten together with it.
     */
    private double lon = 0.0;
    /**
     * Destination coordinates, filled only by the request-203 branch of onActivityResult.
     */
    private double endlat, endlon;
    /**
     * Six-digit pickup city code. It stays empty until a location fix or the chooser fills it, and
     * a fix writes it only while it is still empty.
     */
    private String startCityCode = "", terminiCityCode;
    private MapView mMapView;
    private HashMap<String, String> map;
    /**
     * carNat is sent with every car-position request. The route callback replaces preMile and
     * preTime with the driving distance and duration.
     */
    private String carNat = "3", preMoney = "0", preStartTime = "", preEndTime = "";
    private String preMile = "0", preTime = "0";
    private String sum;

    private SharedPreferences sp;
    private String phoneNumber = "";
    public Marker marker;
    private MarkerOptions markerOptions;
    /**
     * Points of the car track currently being parsed, and the list of tracks kept for drawing,
     * both rebuilt in getCarPoint.
     */
    private List<LatLng> xyList;
    private List<List<LatLng>> latLngList;
    /**
     * Each drawn car adds one marker here and one polyline to polylineList; clearCars removes both
     * from the map and empties both lists.
     */
    public List<Marker> markerList = new ArrayList<Marker>();
    private List<Polyline> polylineList = new ArrayList<Polyline>();
    /**
     * onActivityResultFlag is raised after a chooser result so that the next onCameraChangeFinish
     * skips reverse geocoding once and then lowers it.
     */
    private boolean confirmOrderFlag = false, onActivityResultFlag = false;

    private AMap aMap;
    /**
     * Latest device fix; 0 until the first successful location. Handler message 2 and activate()
     * rely on this value.
     */
    private double lat2;
    private double lon2;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private GeocodeSearch geocoderSearch;

    public static final int ISCITY = 0;
    private String currentCity;
    private String currentCityCode;
    private String districtCode;
    private String districtName;
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String startAddress;
    private String addressDetail;
    private String street;

    /**
     * beforeLatLng holds the last settled map centre, which onCameraChange re-applies while a zoom
     * is in progress.
     */
    private LatLng beforeLatLng, currentlatLng;

    /**
     * Zoom of the last settled camera; it starts at 17, the zoom every camera move in this class
     * uses. is_first stays true until the first camera finish records the baseline.
     */
    private float beforeZoom = 17;
    private boolean is_first = true;
    /**
     * Pin created in addMarkerInScreenCenter and bounced by startJumpAnimation.
     */
    private Marker locationMarker;
    private float mDensity;
    private int mHiddenViewMeasuredHeight;

    private Activity mActivity;
    private Context mContext;
    private PushManager pushManager;
    private LinearLayout cityList;
    private PushManager manager;
    private String passId, tokenId;
    private WaitingLayer waitingLayer;
    /**
     * Set in onCreate; setUserVisibleHint returns early until then.
     */
    protected boolean isCreated = false;
    /**
     * Cached so the layout is inflated only on the first onCreateView.
     */
    private View rootView;
    /**
     * 0 until the first successful fix has moved the camera, then 1.
     */
    private int isFirst = 0;
    /**
     * Set to 0 after a successful fix and to 1 after location error 12 or 4.
     */
    private int locationErrorCode = 0;

    /**
     * Removes a leading U+FEFF byte order mark so the org.json parser sees the opening brace
     * first. Null and strings without a BOM are returned unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Shows a two-button dialog from the given layout with the given text. Confirm starts the
     * given intent and then dismisses the dialog; cancel only dismisses it.
     */
    private void initDialog2(final int layout, String info, final Intent intent) {
        AlertDialog dialog;
        Display display;
        TextView mTv_confirm, mTv_cancle;
        TextView mTv_info;
        try {
            final AlertDialog dialog2 = new AlertDialog.Builder(mActivity).create();
            dialog = dialog2;
            dialog.show();
            // The custom layout is applied only after show(), once the dialog has created its
            // window.
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            display = mActivity.getWindowManager().getDefaultDisplay();
            LayoutParams p = window.getAttributes();
            p.height = LayoutParams.WRAP_CONTENT;
            // Uses integer division before multiplying: a width of 1080 px gives 270 * 3 = 810,
            // and 1001 px gives 250 * 3 = 750.
            p.width = (display.getWidth() / 4) * 3;//设置dialog的宽度为屏幕宽度的四分之三
            window.setAttributes(p);
            // Touching outside does not close the dialog, so one of the two buttons must be used.
            dialog.setCanceledOnTouchOutside(false);

            mTv_info = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            mTv_info.setText(info);
            mTv_confirm = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            mTv_cancle = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
            mTv_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            mTv_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                    dialog2.dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception while building the dialog is only printed, and the caller gets no
            // signal.
            e.printStackTrace();
        }

    }

    /**
     * Checks coarse location permission through the PackageManager for a fixed package name and
     * requests it with code 0x03 when it is not granted. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        PackageManager pkgManager = mActivity.getPackageManager();
        boolean locationPermission = pkgManager.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, "com.calridex.XYNetCarPassenger.netcar") == PackageManager.PERMISSION_GRANTED;
        if (!locationPermission) {
            //定位权限
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0x03);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0x03 is handled. A grant posts message 2 after 500 ms, which centres
        // the camera once a fix exists; a denial or empty result posts message 3, which shows a
        // toast.
        if (requestCode == 0x03) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessageDelayed(2, 500);
            } else {
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }


    @Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        isCreated = true;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isCreated)
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.callcar_fragment_dsndriver1, container, false);
        }
        // A reused view may still be attached to its previous container. Android allows only one
        // parent per view, so adding it again without removing it would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        mActivity = getActivity();
        mContext = getActivity();
        AppApplication.getApp().addActivity(mActivity);
        // Clears the pickup so the next location fix fills it again.
        startLat = 0.0;
        lon = 0.0;
        mMapView = (MapView) rootView.findViewById(R.id.callcar_main_map);
        // MapView must receive onCreate before getMap() is used in initMap. onResume, onPause,
        // onDestroy and onSaveInstanceState forward the other lifecycle calls.
        mMapView.onCreate(savedInstanceState); // 此方法必须调用
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", 0);
        }
        initView(rootView);
        // Registers for "time_out" on each view creation; onDestroyView unregisters it, so each
        // registration is paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("time_out");
        if (myReceiver == null) {
            myReceiver = new MyBoroadCastReceiver();
        }
        mActivity.registerReceiver(myReceiver, filter);
        // initView must run first so the listeners have views to attach to. initMap creates aMap
        // before any handler message or camera callback uses it.
        initListener();
        initMap();
        // Loads passId, tokenId and phoneNumber before the map-loaded callback calls init(), which
        // sends them.
        GetPassInfoTask();
        checkLocationPermission();
        manager = PushManager.getInstance();
        return rootView;
    }

    /**
     * Shows the unpaid-order dialog, whose confirm button opens MyJourneyActivity. Unlike
     * initDialog2 it has no try/catch, and it keeps the default outside-touch behaviour.
     */
    private void initDialog(final int layout) {
        AlertDialog dialog;
        Display display;
        TextView mTv_confirm, mTv_cancle;
        final AlertDialog dialog2 = new AlertDialog.Builder(mActivity).create();
        dialog = dialog2;
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        display = mActivity.getWindowManager().getDefaultDisplay();
        LayoutParams p = window.getAttributes();
        p.height = LayoutParams.WRAP_CONTENT;
        p.width = (display.getWidth() / 4) * 3;//设置dialog的宽度为屏幕宽度的四分之三
        window.setAttributes(p);
        mTv_confirm = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);
        mTv_cancle = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
        mTv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        mTv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyJourneyActivity.class);
                startActivity(intent);
                dialog2.dismiss();
            }
        });
    }

    /**
     * Asks the backend for cars near the given coordinates and draws one marker per car track.
     */
    private void getCarPoint(String lat, String lng) {
        latLngList = new ArrayList<List<LatLng>>();
        // Markers are taken off the map at once, while the request is pending; the list itself is
        // emptied later by clearCars on success.
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).remove();
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "common.getRandomCarXy");
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("carNat", carNat);
        params.put("tokenId", tokenId);
        // addSecret runs after every put, so it sees the complete parameter set.
        params.addSecret();
        HttpUtil.post("https://backend.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    try {

                        JSONObject json = new JSONObject(content);
                        // The code expects an object "response" with an integer "carNum" and, when
                        // that is non-zero, an array "posList".
                        JSONObject response = json.getJSONObject("response");
                        latLngList = new ArrayList<List<LatLng>>();
                        // Old cars are cleared only on a successful reply; a failed request leaves
                        // the map without car markers.
                        clearCars();
                        // A carNum of 0 leaves the map empty.
                        if (response.getInt("carNum") != 0) {
                            JSONArray posList = response.getJSONArray("posList");
                            for (int i = 0; i < posList.length(); i++) {
                                JSONObject jsonObject = posList.getJSONObject(i);
                                // Each posList entry's "icu" value names the key that holds its
                                // point array. For example,
                                // {"icu":"a","a":[{"lat":"30.1","long":"120.2"}]} reads the array
                                // under "a".
                                JSONArray jsonArray = jsonObject.getJSONArray(jsonObject.getString("icu"));
                                xyList = new ArrayList<LatLng>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject object = jsonArray.getJSONObject(j);

                                    // Latitude and longitude arrive as strings under "lat" and
                                    // "long" and are parsed into a LatLng.
                                    xyList.add(new LatLng(Double.parseDouble(object.getString("lat")), Double.parseDouble(object.getString("long"))));
                                }
                                // Tracks with fewer than two points are dropped. For example,
                                // entries with 1, 2 and 5 points produce two drawn cars.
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
     * Message 1 refreshes the cars, message 2 waits for a fix and then centres the camera, and
     * message 3 reports a denied permission.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                // Queries around the pickup rather than the live fix, then reposts itself, which
                // makes a 15-second loop. init() starts the loop and onDestroyView stops it.
                getCarPoint("" + startLat, "" + lon);
                handler.sendEmptyMessageDelayed(1, 15000);
            } else if (msg.what == 2) {
                // lat2 == 0 means no fix yet, so the message is re-posted every 500 ms until a fix
                // arrives; then the camera centres once at zoom 17.
                if (lat2 != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }else if(msg.what==3){
                Toast.makeText(mActivity,"开启定位能更准确获取您的位置",Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void initMap() {
        // The location client is built with the application context, not the activity.
        mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        geocoderSearch = new GeocodeSearch(mActivity);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap = mMapView.getMap();
        // This fragment is the map's LocationSource, so the map calls activate and deactivate on
        // it.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏我的位置按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomPosition(1);
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.setMyLocationType(2);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        // The centre pin needs the projection of a loaded map, so it is added here, followed by
        // init(), which starts the car refresh loop and the socket login.
        aMap.setOnMapLoadedListener(new OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter(null);
                init();
            }
        });
        setMapOption();
        // Receives a fix every 3000 ms, as set in setMapOption. Both branches ignore a null
        // location.
        mLocationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        locationErrorCode = 0;
                        location.getAddress();
                        // Derives codes from the six-digit adcode. For example, "110105" gives
                        // provinceCode "11" and cityCode "1101" + "00" = "110100".
                        provinceCode = location.getAdCode().substring(0, 2);
                        provinceName = location.getProvince();
                        cityCode = location.getAdCode().substring(0, 4) + "00";

                        // Filled only while empty, so a city chosen in the address chooser is not
                        // replaced by later fixes.
                        if (TextUtils.isEmpty(startCityCode)) {
                            startCityCode = cityCode;
                        }
                        currentCity = location.getCity();
                        currentCityCode = location.getCityCode();
                        districtCode = location.getAdCode();
                        districtName = location.getDistrict();
                        if (provinceName.equals("") || provinceName == null || currentCity.equals("") || currentCity == null || districtName.equals("") || districtName == null) {
                            ToastUtils.showTaost(mActivity, "定位错误，请重试");
                        }

                        lat2 = location.getLatitude();
                        lon2 = location.getLongitude();
                        // Longitude is stored under "halfDistrictCode" and latitude under
                        // "halfDistrictName"; the error-12 branch reads them back in that pairing.
                        SharedPreferences.Editor editor = mActivity.getSharedPreferences("config", 0).edit();
                        editor.putString("cityCode", cityCode);
                        editor.putString("halfDistrictCode", Double.toString(lon2));
                        editor.putString("halfDistrictName", Double.toString(lat2));

                        editor.commit();
                        street = location.getStreet();
                        // Only the first fix after the pickup was cleared sets the pickup; later
                        // fixes update lat2/lon2 alone.
                        if (startLat == 0.0) {
                            startLat = lat2;
                            lon = lon2;
                        }
                        // The camera follows only the first fix, so fixes every three seconds do
                        // not pull the map away while the user pans.
                        if (isFirst == 0) {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat2, lon2), 17, 0, 0)));
                            isFirst = 1;
                        }
                        if (marker != null)
                            marker.remove();
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                        // Error code 12 shows a toast asking the user to enable location and moves
                        // the camera to the last saved coordinates. If nothing was saved, the "0"
                        // defaults give (0, 0).
                        if (location.getErrorCode() == 12) {
                            locationErrorCode = 1;
                            ToastUtils.showTaost(mActivity, "请开启定位功能");
                            SharedPreferences preferences = mActivity.getSharedPreferences("config", 0);
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(preferences.getString("halfDistrictName", "0")), Double.parseDouble(preferences.getString("halfDistrictCode", "0"))), 17, 0, 0)));

                        } else if (location.getErrorCode() == 4) {
                            // Error code 4 only raises the error flag; no camera move or toast
                            // follows.
                            locationErrorCode = 1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Configures continuous high-accuracy location every 3000 ms. Address fields are requested
     * because the listener reads the province, city, district and street. Updates start at the end
     * of this method.
     */
    private void setMapOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        option.setOnceLocation(false);
        // 设置定位间隔,单位毫秒
        option.setInterval(3000);
        option.setNeedAddress(true);
        option.setWifiActiveScan(false);
        option.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation();
    }


    private void initView(View rootView) {
        // Binds the pickup text, the destination text and the re-centre button from the inflated
        // layout.
        start = (TextView) rootView.findViewById(R.id.callcar_main_start);
        termini = (TextView) rootView.findViewById(R.id.callcar_main_termini);

        mainLocation = (TextView) rootView.findViewById(R.id.main_location);
    }

    private void initListener() {

        // All three views route clicks to onClick. The text watcher attached here has empty
        // callbacks.
        mainLocation.setOnClickListener(this);
        start.setOnClickListener(this);
        termini.setOnClickListener(this);
        start.addTextChangedListener(textWatcher);
        termini.addTextChangedListener(textWatcher);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * Loads the session only when a non-empty passId is stored; otherwise the previous values stay
     * in place. loginSeccess calls this again after a login.
     */
    private void GetPassInfoTask() {
        SharedPreferences sp1 = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp1.getString("passId", ""))) {
            passId = sp1.getString("passId", "");
            // The token is read from the key "tocken".
            tokenId = sp1.getString("tocken", "");
            phoneNumber = sp1.getString("phoneNumber", "");
        }

    }

    /**
     * Asks whether the passenger has an unpaid order and shows the unpaid dialog when the response
     * state is "1". The waiting layer is dismissed on both success and failure.
     */
    private void getNoPayOrderTask() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.passNoPayOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://backend.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                Log.e("检车是否有未支付订单", "=  " + content);
                NoPayDetailFile noPayDetailFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(content, NoPayDetailFile.class);
                // Any code other than "0000" shows the "message" of the first entry in
                // "sub_errors" as a toast.
                if ("0000".equals(noPayDetailFile.getCode())) {
                    if ("1".equals(noPayDetailFile.getResponse().getState())) {
                        initDialog(R.layout.order_nopay_dialog);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray subErrors = jsonObject.getJSONArray("sub_errors");
                        String message = subErrors.getJSONObject(0).getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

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
     * Asks the backend for the passenger's unfinished order and offers a dialog that reopens it.
     * With no such order, it continues with the unpaid-order check.
     */
    private void reconnectionTask() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passengers.remindPassOrder");
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://backend.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("TAGdata", content);
                if (waitingLayer != null) {
                    waitingLayer.dismiss();
                }
                try {
                    if (content != null) {

                        // A byte order mark is stripped first so that new JSONObject can parse the
                        // reply.
                        content = JSONTokener(content);
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray result = null;
                        JSONObject orderInfo = null;
                        // orderInfo comes only from the first element of the "response" array and
                        // is null when the array is empty or missing.
                        if (!jsonObject.isNull("response")) {
                            result = jsonObject.getJSONArray("response");
                            orderInfo = result.length() > 0 ? result.getJSONObject(0).getJSONObject("orderInfo") : null;
                        }
                        if (jsonObject.getString("code").equals("0000")) {
                            // An empty result means no unfinished order, so the unpaid-order
                            // request is chained from here.
                            if (result == null || result.length() == 0) {
                                getNoPayOrderTask();
                            } else {
                                Intent intent = null;
                                // For orderStatus 0, an orderType of 1 with a non-zero carBusn and
                                // a seatNumber opens OrderMatchingActivity with the seat count and
                                // unit price. Every other case opens OrderWaitActivity.
                                if (orderInfo.getInt("orderStatus") == 0) {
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
                                    // For any other status, each response element becomes a
                                    // Response holding driver details. Missing fields stay unset,
                                    // except imgAvator, which defaults to "".
                                    List<Response> resDvdInfo = new ArrayList<Response>();
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject resDvdInfo1 = result.getJSONObject(i);
                                        Response response = new Response();
                                        if (resDvdInfo1.has("name")) {
                                            response.setName(resDvdInfo1.getString("name"));
                                        }
                                        if (resDvdInfo1.has("loginMobile")) {
                                            response.setLoginMobile(resDvdInfo1.getString("loginMobile"));
                                        }
                                        if (resDvdInfo1.has("plateNum")) {
                                            response.setPlateNum(resDvdInfo1.getString("plateNum"));
                                        }
                                        if (!resDvdInfo1.isNull("imgAvator")) {
                                            response.setImgAvator(resDvdInfo1.getString("imgAvator"));
                                        } else {
                                            response.setImgAvator("");
                                        }
                                        if (resDvdInfo1.has("driverId")) {
                                            response.setDriverId(resDvdInfo1.getString("driverId"));
                                        }
                                        if (resDvdInfo1.toString().contains("casherNum")) {
                                            response.setCasherNum(resDvdInfo1.getString("casherNum"));
                                        }
                                        if (resDvdInfo1.toString().contains("carColor")) {
                                            response.setPlateColor(resDvdInfo1.getString("carColor"));
                                        }
                                        if (resDvdInfo1.has("brand")) {
                                            response.setBrand(resDvdInfo1.getString("brand"));
                                        }
                                        if (resDvdInfo1.toString().contains("carModel")) {
                                            response.setCarModel(resDvdInfo1.getString("carModel"));
                                        }
                                        if (resDvdInfo1.has("level")) {
                                            response.setAvgEvalStar(resDvdInfo1.getDouble("level"));
                                        }
                                        if (resDvdInfo1.has("tripStatus")) {
                                            response.setTripStatus(resDvdInfo1.getString("tripStatus"));
                                        }
                                        resDvdInfo.add(response);
                                    }

                                    // The driver list goes to OrderWaitActivity as a Serializable
                                    // extra, together with a "checkCode" marker extra.
                                    intent = new Intent(mActivity, OrderWaitActivity.class);
                                    intent.putExtra("checkCode", "checkCode");
                                    intent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                }
                                // carType, orderType and carNat are sent as strings, while
                                // orderStatus and orderPrescptType are sent as ints, so the
                                // receiving screens must read each with the matching type.
                                intent.putExtra("carType", "" + orderInfo.getInt("carType"));
                                intent.putExtra("orderId", orderInfo.getString("orderId"));
                                intent.putExtra("orderPrescptType", orderInfo.getInt("orderPrescptType"));
                                intent.putExtra("orderType", "" + orderInfo.getInt("orderType"));
                                intent.putExtra("orderStatus", orderInfo.getInt("orderStatus"));
                                intent.putExtra("startString", orderInfo.getString("orderStartAddress"));
                                intent.putExtra("startLat", orderInfo.getDouble("orderStartLat"));
                                intent.putExtra("startLon", orderInfo.getDouble("orderStartLng"));
                                intent.putExtra("terminiString", orderInfo.getString("orderEndAddress"));
                                intent.putExtra("endLat", orderInfo.getDouble("orderEndLat"));
                                intent.putExtra("endLon", orderInfo.getDouble("orderEndLng"));
                                intent.putExtra("orderTime", "" + orderInfo.getString("orderTime"));
                                intent.putExtra("carNat", "" + orderInfo.getInt("carNat"));
                                // carBusn 0 or 3 maps to "CallcarMainActivity", 1 to intercity and
                                // 2 to airport; any other value leaves the "type" extra unset.
                                if (orderInfo.getInt("carBusn") == 0 || orderInfo.getInt("carBusn") == 3) {
                                    intent.putExtra("type", "CallcarMainActivity");
                                } else if (orderInfo.getInt("carBusn") == 1) {
                                    intent.putExtra("type", "CallcarIntercityActivity");
                                } else if (orderInfo.getInt("carBusn") == 2) {
                                    intent.putExtra("type", "CallcarAirportActivity");
                                }
                                String message = "";
                                // When orderPrescptType is 0, the message lists start and end
                                // only; otherwise it also leads with the order time.
                                if (orderInfo.getInt("orderPrescptType") == 0) {
                                    message = "您有未完成订单：" + "起点：" + orderInfo.getString("orderStartAddress") + "," + "终点：" + orderInfo.getString("orderEndAddress");
                                } else {
                                    message = "您有未完成订单：" + "时间：" + orderInfo.getString("orderTime") + "," + "起点：" + orderInfo.getString("orderStartAddress") + "," + "终点：" + orderInfo.getString("orderEndAddress");
                                }
                                if (!TextUtils.isEmpty(message)) {
                                    // The dialog appears for status "0"; for status "1" only when
                                    // orderPrescptType is 0; and for status "6" only when carBusn
                                    // is 3. Any other status shows nothing.
                                    if ("1".equals(orderInfo.getString("orderStatus"))) {
                                        if (orderInfo.getInt("orderPrescptType") == 0) {
                                            initDialog2(R.layout.order_reconnection_dialog, message, intent);
                                        }
                                    } else if ("0".equals(orderInfo.getString("orderStatus"))) {
                                        initDialog2(R.layout.order_reconnection_dialog, message, intent);
                                    } else if ("6".equals(orderInfo.getString("orderStatus"))) {
                                        if (orderInfo.getInt("carBusn") == 3) {
                                            initDialog2(R.layout.order_reconnection_dialog, message, intent);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A failure code produces a toast only when a passenger is logged in.
                            if (passId != null && !passId.equals("")) {
                                ToastUtils.showTaost(mActivity, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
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
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.callcar_main_start:
                // Opens the address chooser for the pickup with request code 103, passing the last
                // fix and the current city.
                Intent intent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                intent.putExtra("from", "CallcarMainActivity");
                intent.putExtra("fromWhere", "CallcarMainActivityStart");
                intent.putExtra("lat2", lat2);
                intent.putExtra("lon2", lon2);
                intent.putExtra("cityName", currentCity);
                startActivityForResult(intent, 103);
                break;
            case R.id.callcar_main_termini:
                // The destination chooser (request 203) opens only once the pickup text is
                // non-empty; otherwise a toast asks for a pickup point.
                if (!start.getText().toString().equals("")) {
                    intent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                    intent.putExtra("from", "CallcarMainActivity");
                    intent.putExtra("fromWhere", "CallcarMainActivityTermini");
                    intent.putExtra("cityName", currentCity);
                    intent.putExtra("lat2", lat2);
                    intent.putExtra("lon2", lon2);
                    startActivityForResult(intent, 203);
                    break;
                }
                ToastUtils.showTaost(getActivity(), "请选择上车点");
                break;
            case R.id.main_location:
                // beforeLatLng is updated before the move, so the zoom pinning in onCameraChange
                // uses the new centre.
                beforeLatLng = new LatLng(lat2, lon2);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("requestCode  " + requestCode + "  resultCode  " + resultCode);
        // Result code 1 is the chooser's success value; any other combination is ignored.
        if (requestCode == 103 && resultCode == 1) {
            //地址选择回调
            start.setText(data.getStringExtra("nameResult"));
            lon = Double.parseDouble(data.getStringExtra("cityLon"));
            startLat = Double.parseDouble(data.getStringExtra("cityLat"));
            startAddress = data.getStringExtra("nameResult");
            // The chooser's code gets "00" appended. For example, "4401" becomes "440100", the
            // same six-digit form the location listener builds.
            startCityCode = data.getStringExtra("cityCode") + "00";
            // Raised so that the camera move below does not reverse-geocode and overwrite the
            // chosen pickup name.
            onActivityResultFlag = true;

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, lon), 17));
        } else if (requestCode == 203 && resultCode == 1) {
            endlon = Double.parseDouble(data.getStringExtra("cityLon"));
            endlat = Double.parseDouble(data.getStringExtra("cityLat"));
            termini.setText(data.getStringExtra("nameResult"));
            terminiAddress = data.getStringExtra("nameResult");
            TLog.e("terminiAddress\t\t" + terminiAddress);
            terminiCityCode = data.getStringExtra("cityCode") + "00";
            terminiCityName = data.getStringExtra("cityName");
            check = 1;
            // No camera move follows a destination pick, so the flag stays raised until the next
            // camera finish, which then skips one reverse geocode.
            onActivityResultFlag = true;
            // The destination pick moves straight on to the selection screen.
            toSelectActivity();
        }
    }

    /**
     * Passes addressDetail, which holds the first reverse-geocoded address, together with both
     * points, both city codes and the district code of the last fix.
     */
    private void toSelectActivity() {
        Intent intent = new Intent(mActivity, CallcarDsnSelectActivity.class);
        intent.putExtra("addressDetail",addressDetail);
        intent.putExtra("startAddress",startAddress);
        intent.putExtra("startCityCode",startCityCode);
        intent.putExtra("startDistrictCode",districtCode);
        intent.putExtra("terminiCityCode",terminiCityCode);
        intent.putExtra("terminiCityName",terminiCityName);
        intent.putExtra("terminiAddress",terminiAddress);
        intent.putExtra("startLat",startLat);
        intent.putExtra("startLng",lon);
        intent.putExtra("endLat",endlat);
        intent.putExtra("endLng",endlon);
        mActivity.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location client is stopped and destroyed only when it still exists, since deactivate
        // may already have released it.
        mMapView.onDestroy();
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a city is known, it is saved together with the street and the last fix as strings
        // for other screens to read.
        SharedPreferences sp = mActivity.getSharedPreferences("config", 0);

        if (currentCity != null && !currentCity.equals("")) {
            SharedPreferences.Editor localEditor = sp.edit();
            localEditor.putString("currentCity", currentCity);
            localEditor.putString("street", street);
            TLog.e("street\t" + street);
            localEditor.putString("lat2", lat2 + "");
            localEditor.putString("lon2", lon2 + "");
            localEditor.commit();
        }
        mMapView.onResume();
        // Reloads cars around the pickup. On the first resume after onCreateView the pickup is
        // still 0.0, so "0.0","0.0" is sent.
        getCarPoint("" + startLat, "" + lon);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        mActivity.unregisterReceiver(myReceiver);
        // Drops every pending message, which ends both the 15-second car loop and the 500 ms fix
        // poll.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSmsReceive(String code) {
        Toast.makeText(mActivity, "验证码为：" + code, Toast.LENGTH_SHORT).show();
        // Writes the received code into the static verifyNumber field of LoginPopup.
        LoginPopup.verifyNumber.setText(code);
    }


    /**
     * Reverse-geocodes within a 100 m radius; the answer arrives in onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Forward-geocodes an address within a city; the answer arrives in onGeocodeSearched.
     */
    private void getPointer(String address, String cityName) {
        GeocodeQuery query = new GeocodeQuery(address, cityName);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Only the AMap success code 1000 with a formatted address updates the pickup.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                startAddress = result.getRegeocodeAddress().getFormatAddress();
                String province = result.getRegeocodeAddress().getProvince();
                String currentCity = result.getRegeocodeAddress().getCity();
                String district = result.getRegeocodeAddress().getDistrict();
                String street = result.getRegeocodeAddress().getTownship();
                // Removes the province, city, district and township names from the formatted
                // address. For example, "ProvCityDistTownRoad 5" becomes "Road 5".
                if (startAddress.contains(province)) {
                    startAddress = startAddress.replace(province, "");
                }
                if (startAddress.contains(currentCity)) {
                    startAddress = startAddress.replace(currentCity, "");
                }
                if (startAddress.contains(district)) {
                    startAddress = startAddress.replace(district, "");
                }
                if (startAddress.contains(street)) {
                    startAddress = startAddress.replace(street, "");
                }
                // Only the first reverse-geocoded address is kept as addressDetail.
                if (TextUtils.isEmpty(addressDetail)) {
                    addressDetail = startAddress;
                }
                start.setText(startAddress);
                // The pickup takes the queried point, which is the map centre, rather than a point
                // from the result.
                lon = (result.getRegeocodeQuery().getPoint().getLongitude());
                startLat = result.getRegeocodeQuery().getPoint().getLatitude();
            }
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {
        GeocodeAddress address = result.getGeocodeAddressList().get(0);
        LatLonPoint point = address.getLatLonPoint();
    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat2, lon2), 17));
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
    public void onCameraChange(CameraPosition cameraPosition) {
        // While a zoom is in progress after the first settle, the camera is pushed back to
        // beforeLatLng, so zooming keeps the settled centre in place.
        if (beforeZoom != cameraPosition.zoom) {
            if (!is_first) {
                if (beforeLatLng != null)
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(beforeLatLng));
                return;
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The first finish only records the baseline zoom and centre.
        if (is_first) {
            beforeZoom = cameraPosition.zoom;
            beforeLatLng = cameraPosition.target;
            is_first = false;
        }
        // A zoom change only records the new zoom. A pan at the same zoom records the new centre,
        // bounces the pin and reloads cars there; for example, 17 to 18 records 18, while a pan at
        // 17 reloads cars.
        if (beforeZoom != cameraPosition.zoom) {
            beforeZoom = cameraPosition.zoom;
        } else {
            beforeLatLng = cameraPosition.target;
            startJumpAnimation();
            getCarPoint("" + cameraPosition.target.latitude, "" + cameraPosition.target.longitude);
        }
        // Reverse geocoding runs unless a chooser result raised the flag. The flag is lowered
        // after each finish either way.
        if (!onActivityResultFlag) {
            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        onActivityResultFlag = false;
    }

    /**
     * Draws one car: a transparent polyline of width 5 keeps the track on the map without showing
     * it, and a flat, centre-anchored driver marker sits on the first point. An empty list draws
     * nothing.
     */
    private void initRoadData(List<LatLng> mlatLngs) {
        if (mlatLngs.size() != 0) {
            PolylineOptions mPolylineOptions = new PolylineOptions();
            for (int i = 0; i < mlatLngs.size(); i++) {
                mPolylineOptions.add(mlatLngs.get(i));

            }
            mPolylineOptions.width(5).color(Color.TRANSPARENT);
            polylineList.add(aMap.addPolyline(mPolylineOptions));
            markerOptions = new MarkerOptions();
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.driver));
            markerOptions.position(mPolylineOptions.getPoints().get(0));
            Marker marker1 = aMap.addMarker(markerOptions);
            markerList.add(marker1);
        }
    }

    /**
     * Removes every car marker and track polyline from the map and empties both lists.
     */
    private void clearCars() {
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).remove();
        }
        markerList.clear();
        for (int i = 0; i < polylineList.size(); i++) {
            polylineList.get(i).remove();
        }
        polylineList.clear();
    }

    /*
    计算出Marker 需要旋转的角度
     */
    private double getAngle(LatLng before, LatLng after) {
        // Heading in degrees for a marker moving between two points. Moving straight north returns
        // 0 and south returns 180. Otherwise from (0,0) to (1,1) the slope is 1, giving 45 - 90 =
        // -45; to (-1,-1) the opposite direction adds 180, giving 135.
        double slope = getSlope(before, after);
        if (slope == Double.MAX_VALUE) {
            if (after.latitude > before.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((after.latitude - before.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /*
    根据点和斜率算出截距
     */
    private double getInterception(double slope, LatLng point) {
        // Intercept b of lat = slope * lng + b. For example, slope 2 through lat 5, lng 1 gives 3.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /*
    计算斜率
     */
    private double getSlope(LatLng posA, LatLng posB) {
        // Equal longitudes mean a vertical line; Double.MAX_VALUE serves as the marker value that
        // getAngle and getXMoveDistance test for.
        if (posB.longitude == posA.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((posB.latitude) - (posA.latitude)) / ((posB.longitude) - (posA.longitude));
        return slope;
    }

    /*
    根据斜率计算x方向的移动距离
     */
    private double getXMoveDistance(double slope) {
        // Step length along one axis: |DISTANCE * slope / sqrt(1 + slope^2)|. A slope of 1 gives
        // about 0.00000707, and a vertical line returns DISTANCE itself.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

        if (rCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Uses only the first path. The distance is rounded half-up to two places (for
                    // example, 1234.567 becomes 1234.57), and the duration is stored unchanged.
                    DrivePath drivePath = result.getPaths().get(0);
                    float dis = drivePath.getDistance();
                    BigDecimal bg = new BigDecimal(dis);
                    preMile = "" + (bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());//距离
                    preTime = "" + drivePath.getDuration();//总时间
                    Log.e("地图返回的预估车费", " ,,  " + result.getTaxiCost());
                }

            }
        }
    }


    @Override
    public void onMapLoaded() {
        init();
    }

    private void init() {
        // Starts the 15-second car refresh loop through handler message 1.
        handler.sendEmptyMessageDelayed(1, 15000);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginMobile", phoneNumber);
        map.put("appKey", "android");
        map.put("messageFormat", "json");
        map.put("userType", "2");
        map.put("tokenId", tokenId);
        map.put("icu", "0");
        map.put("version", 1.0 + "");
        // Signs the same fields that the JSON below carries, using ApiUtils.sign with a fixed key.
        String mMD5 = ApiUtils.sign(map, "SIGN_SECRET_PLACEHOLDER");
        // The socket payload is assembled by string concatenation and carries the signature in
        // "sign".
        String var = " {\"loginMobile\":\"" + phoneNumber + "\",\"appKey\":\"android\",\"messageFormat\":\"json\",\"userType\":\"2\",\"sign\":\"" + mMD5 + "\",\"tokenId\":\"" + tokenId + "\",\"icu\":\"0\",\"version\":\"" + 1.0 + "\"}";


        // Message 256 is sent over the push socket only when a phone number is stored.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            Log.e("socket连接一 ", "sendMsg 256");
            manager.sendMsg(256, 0, var);
        }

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void loginSeccess() {
        GetPassInfoTask();
    }

    /**
     * Registered for "time_out" broadcasts in onCreateView and unregistered in onDestroyView.
     */
    class MyBoroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("time_out");
        }

    }

    /**
     * Posts a log entry with the app version, the given order id, the stored nickname and the
     * device's OS version, model and brand. A failure shows a network toast, and a success is
     * ignored.
     */
    public void httpTool(final String id) {
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", 0);
        }
        String countext = Util.getVersion(mActivity) + "  ;orderId=" + id + " ;昵称: " + sp.getString("name", "") + "  ;手机系统版本号:" + Util.getSystemVersion() + "  ;手机型号:" + Util.getSystemModel() + "  ;手机厂商:" + Util.getDeviceBrand();
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "exception.appExceptionLog");
        params.put("loginMobile", sp.getString("phoneNumber", ""));
        params.put("excTitle", "安卓代驾下单日志记录");
        params.put("excContent", countext);
        params.addSecret();
        HttpUtil.post("https://backend.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(mActivity, "网络错误，请检查网络");
            }

            @Override
            public void onSuccess(String content) {

            }
        });
    }

    private void addMarkerInScreenCenter(LatLng locationLatLng) {
        // Places the pin at the screen pixel of the current camera target. Because it is
        // positioned by pixels, it stays at screen centre while the map moves under it. The
        // bottom-centre anchor puts the pin's tip on that point.
        currentlatLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(currentlatLng);
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi)));
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        // A z-index of 1 draws the pin above the car markers, which keep the default.
        locationMarker.setZIndex(1.0f);
    }

    public void startJumpAnimation() {
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            // The jump target lies 50 dp above the pin, converted through the map projection back
            // to a LatLng.
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= Util.dip2px(getActivity(), 50);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            com.amap.api.maps.model.animation.Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // The output rises from 0 at input 0 to 0.5 at input 0.5 and falls back to
                        // 0 at input 1 (0.75 gives about 0.067). The pin therefore climbs halfway,
                        // about 25 dp, and lands where it started within 400 ms.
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

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {


    }


    /**
     * Step length in degrees used by getXMoveDistance; TIME_INTERVAL below is a timer interval in
     * milliseconds.
     */
    private static final double DISTANCE = 0.00001;//小车移动的步长

    //小车移动的计时器间隔
    private static final int TIME_INTERVAL = 100;

}
