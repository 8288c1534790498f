/*
 * Runs the passenger's screen for one order, from waiting for a driver through pickup to the trip
 * in progress. It hands off to the pay or comment screen when the trip ends, and closes when a
 * cancellation succeeds. State changes arrive two ways: a single-shot 5-second poll
 * (autoChangeStatus to getOrderType, with restartOrder when the polled order differs or is gone)
 * that its own callbacks re-arm, and pushed broadcasts that MsgReceiver handles by optionType.
 * Both paths fill the driverInfo list that VpAdapter renders as driver cards, and both treat the
 * title text (等待接单, 等待接驾, 等待出发, 行程中) as the current state. The map shows a searched driving route,
 * the driver's position and, once the trip runs, the passenger's own fixes as a rotating car that
 * is also appended to a local path record for the orderId. onCreate calls initView, initListener,
 * initMap and init in that order because init reads the start and end points and may restore
 * drivers onto views, the map and a popup created just before it.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.ActivityCollector;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.DriverPositionFile;
import com.calridex.XYNetCarPassenger.bean.OrderStatueBean;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallHelpFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CarPointFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.DriverInfoFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.DriverInfoResponse;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ComplainActivity;
import com.calridex.XYNetCarPassenger.controller.order.model.Route;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.OrderCancelPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SafeCenterPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.ShareTripPopup;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingContactActivity;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.DbAdapter;
import overlay.PathRecord;

public class OrderWaitActivity extends BaseActivity implements
		View.OnClickListener, LocationSource,
		RouteSearch.OnRouteSearchListener,
		AMap.OnMapScreenShotListener,ViewPager.OnPageChangeListener,AMapLocationListener {

	private LinearLayout callcar_wait_cancle;
	private TextView order_wait_info;
	private LinearLayout orderinfo;
	private LinearLayout rightLin;
	private TextView mLocationTv;
	private TextView more;
	private ImageView smartCall;
	/**
	 * Same list instance that VpAdapter holds, so adding, removing or clearing entries here
	 * changes the cards once notifyDataSetChanged or setAdapter runs.
	 */
	private List<Response> driverInfo;
	private ViewPager vp;
	private ImageView back;
	private CircleImageView circleImageView;
	private TextView driverName;
	private TextView driverCarId;
	private TextView driverCarColor;
	private TextView driverCarBrand;
	private TextView tripStatus;
	/**
	 * Filled only inside VpAdapter.instantiateItem for cards without a brand; it picks which
	 * bottom buttons show.
	 */
	private String trip_status;
	private TextView order_wait_cancle_order;
	private TextView contact_customer_service;
	private TextView contact_customer_service1;
	private TextView order_wait_share_journey;
	private TextView one_button_alarm;
	private TextView driverPhone;
	/**
	 * Overwritten by every instantiateItem call, so it holds the mobile of the last card built;
	 * doYourNeedDo dials whatever it holds at tap time.
	 */
	private String driverNumber;
	private TextView driverCarScore;
	private TextView title;
	/**
	 * Counts up from the order's creation time, not from when this screen opened; init sets its
	 * base.
	 */
	private Chronometer chronometer;
	private AlertDialog dialog;
	private AlertDialog dialog2;
	private AlertDialog dialog3;
	private AlertDialog dialog4;
	private AlertDialog dialog5;
	private LinearLayout pop1_item1;
	private LinearLayout pop1_item2;
	private LinearLayout pop2_item1;
	private LinearLayout pop2_item2;
	private LinearLayout pop2_item3;
	private LinearLayout pop2_item4;
	private LinearLayout pop3_item1;
	private LinearLayout pop3_item2;
	private LinearLayout pop3_item3;
	private LinearLayout pop3_item4;
	private MapView mMapView;
	private AMap aMap;
	private View pView;
	private PopupWindow popupWindow;
	private VpAdapter adapter;
	/**
	 * Last poll response parsed by Gson in getOrderType; VpAdapter and the alarm button read it,
	 * so it is null until the first poll succeeds.
	 */
	private OrderStatueBean orderStatueBean;
	/**
	 * autoHandler and autoRunnable are replaced on every autoChangeStatus call, so removeCallbacks
	 * only cancels the most recently posted poll.
	 */
	private Handler autoHandler;
	private Runnable autoRunnable;
	/**
	 * Repeating 20-second task that re-activates location while the trip runs; onDestroy,
	 * onKeyDown and the cancel and finish paths remove it.
	 */
	private Runnable autoRefreshCarRunnable;
	private Handler autoRefreshCarHandler;
	private String orderId;
	private String passId;
	private String tokenId;
	private String driverId;
	private String tripId;
	private String address;
	private SharedPreferences sp;
	/**
	 * A value of 1 makes initDialog3 show the return-to-home button; any other value hides it.
	 */
	private int orderPrescptType = 0;
	private String orderTime;
	private String createTime;
	/**
	 * Set once the trip-state map has been cleared and redrawn with start and end icons; while
	 * false, location fixes may refit the camera and the car rotation is measured from the start
	 * point.
	 */
	private boolean clearFlag = false;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static OrderWaitActivity waitActivityInstance;
 	/**
 	 * Pickup coordinates from the "startLat" and "startLon" extras, defaulting to 0; setMapIcon
 	 * and initRoadData skip drawing when a coordinate is 0.
 	 */
 	private double lat;
	private double lon;
	/**
	 * Destination coordinates from the "endLat" and "endLon" extras, used for the end icon, route
	 * searches and camera bounds.
	 */
	private double endLat;
	private double endLon;
	private int driverSize;
	private RelativeLayout reLin,specialCancleRe,specialServiceRe;
	private LinearLayout specialLineLin;
	NewMsgReceiver newMsgReceiver;
	private MsgReceiver msgReceiver;// 接收订单状态推送广播
	DriverInfoFile driverInfoFiledaijia;

	/**
	 * Driver list from the polled JSON or from the "resDvdInfo" extra; its first entry supplies
	 * the cashernum extra when leaving for payment.
	 */
	private ArrayList<Response> listObj;
	/**
	 * Guards the launches in restartOrder, reconnectionDriverInfo and the "5" push so that the
	 * first of them to fire starts the next screen and the others do not.
	 */
	private boolean gotoPayFlag = false;// 是否去支付

	/**
	 * Becomes true when the trip starts; from then on onLocationChanged records the path and draws
	 * the car, and the 20-second task re-activates location. Nothing shown here sets it back to
	 * false.
	 */
	private boolean orderRunFlag = false;
	private String type1;
	private double mCurrentLat;
	private double mCurrentLon;
	private DbAdapter DbHepler;
	private PathRecord record;
	/**
	 * Bounds of the segment just recorded; getDuration and getAverage both work from their
	 * difference in milliseconds.
	 */
	private long mStartTime;
	private long mEndTime;

	private Marker marker;
	private Marker carMarker;
	/**
	 * Seeded with the pickup point in init, then appended with each trip fix and trimmed so it
	 * holds at most three points; the car's rotation is measured from its first entry.
	 */
	private List<LatLng> latLngList = new ArrayList<LatLng>();
	private MarkerOptions markerOptionsCar;
	/**
	 * True while the cancel popup is open; the "orderCancelClose" broadcast resets it, and the "7"
	 * push skips its dialog while it is set.
	 */
	private boolean isOpenCancelWindow = false;
	/**
	 * Lets the "7" push open the continue-waiting dialog once; the long-distance dialog's first
	 * button clears it so a later push can ask again.
	 */
	private boolean continueFlag = false;
	/**
	 * Ensures the long-distance dialog for carNat "3" appears at most once per screen.
	 */
	private boolean longDistanceFlag = false;
	/**
	 * When true for an intercity order, every successful route result calls passEndTrip with that
	 * route's distance.
	 */
	private boolean intercityPassEndTripFlag = false;
	/**
	 * Passed to Route when drawing: true while no driver position has been applied, false after
	 * getDriverPositionNoLineTask gets a valid fix.
	 */
	private boolean isEndPointFlag = true;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	/**
	 * optionType of the last accepted push, reset to null at the start of each broadcast.
	 */
	private String checkStatuString;

	private String type;
	/**
	 * Copied from initNavi's argument; because route results arrive later, onDriveRouteSearched
	 * reads the value set by the most recent initNavi call.
	 */
	private boolean waitInfoFlag = false;
	private OrderCancelPopup mOrderCancelPopup;
	private SafeCenterPopup mSafeCenterPopup;
	private ShareTripPopup mShareTripPopup;
	/**
	 * Replaced in onCreate by the "carNat" extra. "1" sends finished orders to the comment screen
	 * instead of payment and picks the yellow car icon; "3" enables the long-distance dialog and
	 * its own driver icon.
	 */
	private String carNat = "0"; // 车辆级别
	/**
	 * Only when this is 0 does the timeout message open the continue-waiting dialog.
	 */
	private int carBusn;
	private Bitmap driverBitmap;
	private String servicePhoneNum;
	/**
	 * Holds the one or two most recent driver positions; the oldest is the reference for redraw
	 * checks and marker rotation.
	 */
	private List<LatLng> driverLatLngList = new ArrayList<LatLng>();
	private Button mPreSelectedBt;
	/**
	 * Set by activate while the trip runs so the next successful fix refits the camera once.
	 */
	private boolean onCameraChangeFlag = false;
	/**
	 * Stored from the accept push and passed on as cashernum when the "5" push opens the pay
	 * screen.
	 */
	private String casherNum;
	private int icu;
	private PushManager pushManager;
	private final int REQUESTCODE = 101;

	// 语音播报回调，不做处理
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onSpeakResumed() {
		}
	};

	// 1：每15秒循环一次；2：超时无人接单时弹出是否继续等待
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 only re-posts itself every 15000 ms; the cycle runs until onDestroy
			// removes it.
			if (msg.what == 1) {
				handler.sendEmptyMessageDelayed(1, 15000);
			} else if (msg.what == 2 && carBusn == 0) {
				// Timeout dialog offering to keep waiting or cancel. init posts message 2 for 300
				// × 1000 = 300000 ms, cancellations re-post it for 15 × 60 × 1000 = 900000 ms, and
				// every driver acceptance removes it.
				initDialog4(R.layout.order_wait_dialog2);
			}
		}
	};

	/**
	 * Reads the order from the launching Intent, registers receivers, builds views and map, then
	 * starts the poll, the 15-second message cycle and the 20-second location refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getApp().addActivity(this);
		// type1 equal to "CallcarSpecialLinePayActivity" switches the screen to its special-line
		// layout and service number throughout.
		type1 = getIntent().getStringExtra("type1");
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// One receiver takes the app's own order-status broadcasts; the other takes results from
		// the cancel popup. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calridex.XYNetCarPassenger.service");// 接收本APP所发的广播
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("orderCancelSuccess");
		filter1.addAction("orderCancelClose");
		msgReceiver = new MsgReceiver();
		newMsgReceiver = new NewMsgReceiver();
		this.registerReceiver(msgReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
		this.registerReceiver(newMsgReceiver, filter1,
				Context.RECEIVER_NOT_EXPORTED);
		setContentView(R.layout.order_wait);
		mMapView = (MapView) this.findViewById(R.id.order_wait_map);
		// MapView needs its lifecycle calls forwarded; onCreate here must come before getMap is
		// used in initMap.
		mMapView.onCreate(savedInstanceState);

		// The adapter wraps this exact list, so later changes are shown without creating a new
		// adapter.
		driverInfo=new ArrayList<>();
		adapter = new VpAdapter(this, driverInfo);
		type = getIntent().getStringExtra("type");
		title = (TextView) findViewById(R.id.order_wait_title);
		// A non-empty "serveType" extra uses the 等待应答 title; only the 等待接单 title makes
		// onLocationChanged frame pickup and destination.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))){
			title.setText("等待应答");
		}else{
			title.setText("等待接单");
		}

		// orderId is used in every request; when the polled order differs from the "orderId"
		// extra, getOrderType hands over to restartOrder.
		orderId = getIntent().getStringExtra("orderId");
		orderPrescptType = getIntent().getIntExtra("orderPrescptType", 0);
		carNat = getIntent().getStringExtra("carNat");
		carBusn = getIntent().getIntExtra("carBusn", 0);
		orderTime = getIntent().getStringExtra("orderTime");
		createTime = getIntent().getStringExtra("createTime");
		tripId = getIntent().getStringExtra("tripId");
		// Starts the 15-second message 1 cycle.
		handler.sendEmptyMessage(1);

		waitActivityInstance = this;

		// initView must precede initListener and init because both use its views; initMap must
		// precede init because the restored-driver path clears the map.
		initView();
		vp.setVisibility(View.GONE);
		initListener();
		initMap();
		init();
		// Opens the push connection whose broadcasts MsgReceiver handles, then schedules the first
		// poll after 5 s and the first location refresh after 20 s.
		pushManager = new PushManager();
		pushManager.Connect();
		autoChangeStatus();
		autoRefreshCarAddress();
		// Special-line orders hide the regular bar and wire the special cancel and hotline buttons
		// instead.
		if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {//特殊专线
			reLin.setVisibility(View.GONE);
			servicePhoneNum=sp.getString("servicePhoneNum", "");
			specialCancleRe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOrderCancleWindow(v);
					overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
				}
			});
			specialServiceRe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials the "servicePhoneNum" preference if set; otherwise only a toast is
					// shown.
					if (servicePhoneNum!=null&&!servicePhoneNum.equals("")){
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+servicePhoneNum));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else {
						ToastUtils.showTaost(OrderWaitActivity.this,"暂未设置客服热线");
					}
				}
			});
		}
	}

	/**
	 * Schedules one getOrderType run 5000 ms later. Polling continues only because the request
	 * callbacks, or restartOrder, call this again.
	 */
	private void autoChangeStatus() {
		autoHandler = new Handler();
		autoRunnable = new Runnable() {
			@Override
			public void run() {
				getOrderType();
			}
		};
		autoHandler.postDelayed(autoRunnable, 5000);
	}

	/**
	 * Sends the same remindPassOrder query as getOrderType with the current passId and tokenId;
	 * only toDriverInfo uses the result, so drivers appear on a later poll.
	 */
	private void checkReconnectionTask() {

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						toDriverInfo(result);// 解析返回的订单及司机数据
					}

					@Override
					public void onFailure(Throwable error) {
						ToastUtils.showTaost(OrderWaitActivity.this, "网络错误，请检查网络");
					}
				});
	}

	/**
	 * Parses a remindPassOrder JSON reply into listObj and, when driverInfo is empty, into
	 * driverInfo. Parse errors are caught and logged.
	 */
	private void toDriverInfo(String result) {
		try {
			JSONObject orderInfo=null;
			JSONArray jsonResult=null;
			// A null reply only produces a network-error toast.
			if (result!=null){
				Log.d("TAG", "main remindPassOrder     "+result);
				Gson gson=new Gson();
				JSONTokener(result);
				JSONObject json=new JSONObject(result);
				// orderInfo comes from the first element of "response"; it stays null when the
				// array is empty, which the length check below covers.
				if (!json.isNull("response")) {
					 jsonResult = json.getJSONArray("response");
					 orderInfo=jsonResult.length()>0?jsonResult.getJSONObject(0).getJSONObject("orderInfo"):null;
				}
				// Drivers are built only when code is "0000" and the response array is non-empty.
				if (json.getString("code").equals("0000")) {
					if (jsonResult!=null&&jsonResult.length()!=0) {
						// orderStatus 0 means no driver yet, so the screen stays in its waiting
						// form.
						if (orderInfo.getInt("orderStatus")==0){
							isEndPointFlag=true;
						}else {
							// One Response per array element; "name", "loginMobile" and
							// "tripStatus" are read unconditionally, so a missing key throws and
							// skips the whole list.
							ArrayList<Response> list = new ArrayList<>();//订单已经抢单，开始处理数据
							for (int i=0;i<jsonResult.length();i++) {
								JSONObject jsonResultJSONObject = jsonResult.getJSONObject(i);
								Response response1 = new Response();
								response1.setName(jsonResultJSONObject.getString("name"));
								response1.setLoginMobile(jsonResultJSONObject.getString("loginMobile"));
								if (!jsonResultJSONObject.isNull("plateNum"))
									response1.setPlateNum(jsonResultJSONObject.getString("plateNum"));
								if (!jsonResultJSONObject.isNull("imgAvator"))
									response1.setImgAvator(jsonResultJSONObject.getString("imgAvator"));
								if (!jsonResultJSONObject.isNull("driverId"))
									response1.setDriverId(jsonResultJSONObject.getString("driverId"));
								if (!jsonResultJSONObject.isNull("casherNum"))
									response1.setCasherNum(jsonResultJSONObject.getString("casherNum"));
								if (!jsonResultJSONObject.isNull("carColor"))
									response1.setPlateColor(jsonResultJSONObject.getString("carColor"));
								if (!jsonResultJSONObject.isNull("brand"))
									response1.setBrand(jsonResultJSONObject.getString("brand"));
								if (!jsonResultJSONObject.isNull("level"))
									response1.setAvgEvalStar(jsonResultJSONObject.getDouble("level"));
								response1.setTripStatus(jsonResultJSONObject.getString("tripStatus"));
								list.add(response1);
							}
						listObj=list;
						// Fills driverInfo only when empty so repeated polls do not duplicate
						// cards.
						if (driverInfo.size() == 0) {
							driverInfo.addAll(listObj);
						}
						}
					}
				} else {
					if (passId != null && !passId.equals("")) {
					}
				}
			}else {
				ToastUtils.showTaost(this, "网络错误,请检查网络！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("TAG",e.toString());
		}
	}


	/**
	 * One poll: asks the server for the passenger's current order and moves the screen to the
	 * matching state. Each path except two early returns ends in autoChangeStatus or restartOrder,
	 * which keeps polling alive.
	 */
	protected void getOrderType() {
		// 查询当前订单状态
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");

		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// passId and tokenId are refreshed from preferences only when a passId is stored;
		// otherwise the request goes without them.
		if (!TextUtils.isEmpty(sp.getString("passId", ""))) {
			passId = sp.getString("passId", "");
			tokenId = sp.getString("tocken", "");
			params.put("passId", passId);
			params.put("tokenId", tokenId);
		}

		params.addSecret();

		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
						// A failed request still schedules the next poll.
						autoChangeStatus();
					}

					@Override
					public void onSuccess(String arg0) {
						Log.e("TAGarg0",arg0);
						Log.e("TAGarg0","aaaaaaaabbbbb"+driverInfo.size());
						// toDriverInfo runs first so driverInfo may already be filled before the
						// branches below test its size.
						toDriverInfo(arg0);
						orderStatueBean = new Gson().fromJson(
								arg0, OrderStatueBean.class);
						// 优先从Intent恢复司机信息，否则重新查询
						if (getIntent().getStringExtra("checkCode")!=null&&driverInfo.size()==0) {
							// With a "checkCode" extra and no cards yet, drivers are restored from
							// the launching Intent.
							listObj = (ArrayList<Response>) getIntent()
									.getSerializableExtra("resDvdInfo");
							// Returning here schedules no next poll.
							if (listObj==null){
								Log.e("TAGarg0","aaaaaaaaaaaaaa1111"+driverInfo.size());
								return;
							}
							if (driverInfo.size() == 0) {
								driverInfo.addAll(listObj);
							}
						}else if (listObj==null&&driverInfo.size()==0){
							// Nothing known about drivers yet, so a second query is sent; its
							// result only fills the lists.
							checkReconnectionTask();
							Log.e("TAGarg0","aaaaaaaaaaaaaa2222"+driverInfo.size());
						}

						// A non-empty response means an active order exists for the passenger.
						if (orderStatueBean.getResponse() != null
								&& orderStatueBean.getResponse().size() > 0) {
							Log.e("TAGarg0","aaaaaaaaaaaaaa33333"+driverInfo.size());
							if (orderStatueBean.getResponse().get(0).getTripId() != null) {
								tripId = orderStatueBean.getResponse().get(0)
										.getTripId();
								Log.e("TAGarg0","aaaaaaaaaaaaaa33333"+tripId);

							}
							// The active order is not this screen's order. With cards shown,
							// restartOrder decides what happened to this order; either way this
							// poll does not re-arm itself here.
							if (!getIntent().getStringExtra("orderId").equals(
									orderStatueBean.getResponse().get(0)
											.getOrderInfo().getOrderId())) {
								if (driverInfo != null && driverInfo.size()>0) {
									handler.removeMessages(2);
									restartOrder();
								}
								return;
							}
							Log.e("TAGarg0",
									"aaaaaaaaaaaaaa444444444"+driverInfo.size());
							driverId = orderStatueBean.getResponse().get(0)
									.getDriverId();
							// orderStatus 1 covers accepted orders; tripStatus then picks the
							// stage: "0" pickup, "6" with carBusn 3 driver waiting, "1" trip
							// started.
							if (orderStatueBean.getResponse().get(0)
									.getOrderInfo().getOrderStatus() == 1) {
								if (orderStatueBean.getResponse().get(0)
										.getTripStatus().equals("0")) {
									Log.e("TAGarg0","aaaaaaaaaaaaaa555555");
									// The title check makes the card setup, popup swap and spoken
									// prompt happen once per transition instead of on every poll.
									if (!"等待接驾".equals(title.getText()
											.toString())) {
										if (driverInfo != null && driverInfo.size()!=0) {
											try {
												driverSize = driverInfo.size();
												addVpIndicator();
												Log.e("TAGarg0","aaaaaaaaaaaaaa555555"+driverInfo.size());
												vp.setAdapter(adapter);
												adapter.notifyDataSetChanged();
												if (popupWindow != null) {
													popupWindow.dismiss();
												}
												orderinfo
														.setVisibility(View.GONE);
												specialLineLin
														.setVisibility(View.GONE);
												vp.setVisibility(View.VISIBLE);
											} catch (Exception e) {
												e.printStackTrace();
											}
											handler.removeMessages(2);
											title.setText("等待接驾");
											aMap.clear();
											initPopup(R.layout.order_wait_popup2);
											BaseApplication
													.getMySynthesizer()
													.startSpeaking("司机已接单", mTtsListener);
										}
									}

									// Runs on every poll in this stage, so the driver's position
									// and route refresh every 5 s or so.
									getDriverPositionNoLineTask();
								} else if (orderStatueBean.getResponse()
										.get(0).getTripStatus().equals("6")) {
									// Only carBusn 3 orders get the 等待出发 stage; tripStatus "6" for
									// other orders changes nothing.
									if (orderStatueBean.getResponse().get(0).getOrderInfo().getCarBusn() == 3) {
										Log.e("TAGarg0","aaaaaaaaaaaaaa66666666");
										if (!"等待出发".equals(title.getText().toString())) {
											if (driverInfo != null && driverInfo.size()!=0) {
												try {
													driverSize = driverInfo.size();
													addVpIndicator();
													vp.setAdapter(adapter);
													adapter.notifyDataSetChanged();
													if (popupWindow != null) {
														popupWindow.dismiss();
													}
													orderinfo.setVisibility(View.GONE);
													specialLineLin.setVisibility(View.GONE);
													vp.setVisibility(View.VISIBLE);
												} catch (Exception e) {
													e.printStackTrace();
												}
												handler.removeMessages(2);
												title.setText("等待出发");
												aMap.clear();
												initPopup(R.layout.order_wait_popup2);
												BaseApplication
														.getMySynthesizer()
														.startSpeaking("代驾司机已到达", mTtsListener);
											}
										}
										getDriverPositionNoLineTask();
									}
								}else if (orderStatueBean.getResponse()
										.get(0).getTripStatus().equals("1")) {
									Log.e("TAGarg0","aaaaaaaaaaaaaa777777");
									//此处只有行程中
									if (!"行程中".equals(title.getText()
											.toString())) {
										// First poll seeing the trip started: stop location,
										// switch cards and popup to trip mode, redraw start and
										// end icons, then restart location through activate.
										orderRunFlag = true;
										callcar_wait_cancle
												.setVisibility(View.GONE);
										order_wait_info
												.setVisibility(View.GONE);
										// The client is destroyed and nulled so activate builds a
										// fresh one with trip settings.
										if (mlocationClient != null) {
											mlocationClient.stopLocation();
											mlocationClient.onDestroy();
										}
										mlocationClient = null;
										handler.removeMessages(2);
										title.setText("行程中");
										shareFlag= 1;
										order_wait_cancle_order
												.setVisibility(View.GONE);
										driverPhone.setVisibility(View.GONE);
										contact_customer_service
												.setVisibility(View.VISIBLE);
										one_button_alarm
												.setVisibility(View.VISIBLE);
										if (type1 != null
												&& type1.equals("CallcarSpecialLinePayActivity")){
											order_wait_share_journey.setVisibility(View.VISIBLE);
											contact_customer_service1.setVisibility(View.GONE);
											Log.e("aaaaaa", "type1:" + type1);
										}
										tripStatus.setText("行程已开始,请系好安全带");
										initPopup(R.layout.order_wait_popup3);
										aMap.clear();
										// 展示图标
										activate(mListener);
										setMapIcon(lat, lon, ("0"));
										setMapIcon(endLat, endLon, ("1"));
										clearFlag = true;
									} else {
										// Title already 行程中: only redraw the icons if the
										// trip-state map has not been drawn yet, as when the push
										// path set the title first.
										orderRunFlag = true;
										callcar_wait_cancle
												.setVisibility(View.GONE);
										order_wait_info
												.setVisibility(View.GONE);
										if (!clearFlag) {
											aMap.clear();
											// 展示图标
											setMapIcon(lat, lon, "0");
											setMapIcon(endLat, endLon, "1");
											activate(mListener);
											clearFlag = true;
										}
									}
								}
							}
							// Re-arms polling after any handled active order.
							autoChangeStatus();
						} else {
							// No active order: with cards shown, restartOrder checks whether the
							// trip ended or was cancelled; otherwise keep waiting.
							if (driverInfo != null && driverInfo.size()>0) {
								handler.removeMessages(2);
								restartOrder();
							} else {
								autoChangeStatus();
							}
						}
					}
				});
	}


	/**
	 * Strips a leading U+FEFF byte order mark; any other string is returned as is.
	 */
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * Checks trip status by orderId once the polled order no longer matches. Polling is re-armed
	 * on failure, on a code other than "0000", and on statuses other than 2 and 4. Status 2 leaves
	 * the screen; status 4 re-arms only when the screen returns to waiting; a null parse does not
	 * re-arm.
	 */
	private void restartOrder() {
		// Queries by this screen's orderId rather than by passenger.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passenger.getDriverInfoAndTripStatus");
		params.put("orderId", orderId);
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
						autoChangeStatus();
					}

					@Override
					public void onSuccess(String arg0) {
						// A null parse result skips every branch.
						DriverInfoResponse data = new GsonFrame<DriverInfoResponse>()
								.parseDataWithGson(arg0,
										DriverInfoResponse.class);
						if (data != null) {
							if (data.getCode().equals("0000")) {
								if (data.getResponse() != null
										&& data.getResponse().getTripStatus() == 2) {// 到达终点
									if (!gotoPayFlag) {
										gotoPayFlag = true;
										Intent intent = null;
										// Intercity orders go to the comment screen; others go to
										// comment when carNat is "1" and to payment otherwise.
										if ("CallcarIntercityActivity"
												.equals(type)) {
											intent = new Intent(
													OrderWaitActivity.this,
													OrderCommentAcitvity.class);
										} else {
											if (carNat.equalsIgnoreCase("1")) {
												intent = new Intent(
														OrderWaitActivity.this,
														OrderCommentAcitvity.class);
												intent.putExtra(
														"orderId",
														getIntent()
																.getStringExtra(
																		"orderId"));
												intent.putExtra("driverInfo",
														(Serializable) driverInfo);

											} else {
												intent = new Intent(
														OrderWaitActivity.this,
														OrderPayActivity.class);
											}
										}
										// CLEAR_TOP with SINGLE_TOP reuses an existing instance of
										// the target activity instead of stacking another.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.putExtra("carNat", carNat);
										intent.putExtra("carBusn", carBusn);
										intent.putExtra("orderId", orderId);
										intent.putExtra("startString",
												getIntent().getStringExtra(
														"startString"));
										intent.putExtra("terminiString",
												getIntent().getStringExtra(
														"terminiString"));
										intent.putExtra("driverInfo",
												(Serializable) driverInfo);
										// cashernum prefers the polled or restored listObj,
										// falling back to the first shown card.
										if (listObj != null) {
											intent.putExtra(
													"cashernum",
													listObj.get(0)
															.getCasherNum());

										} else if (driverInfo != null
												&& driverInfo.size() > 0) {
											intent.putExtra(
													"cashernum",
													driverInfo.get(0)
															.getCasherNum());
										}
										startActivity(intent);
										overridePendingTransition(
												R.anim.activity_enter,
												R.anim.activity_exit);
										finish();
									}
								} else if (data.getResponse() != null
										&& data.getResponse().getTripStatus() == 4) {// 订单取消
									// A cancellation is handled only while the title is "等待接驾" and
									// a driver is known. The screen returns to waiting: cards are
									// cleared, a new 900000 ms (15 × 60 × 1000) timeout is posted,
									// and the start-to-end route is redrawn. Polling is then
									// re-armed.
									if ("等待接驾".equals(title.getText().toString())) {
										ToastUtils.showTaost(
												OrderWaitActivity.this, "订单已取消");
										BaseApplication.getMySynthesizer()
												.startSpeaking("订单已取消",
														mTtsListener);
										// With no cards shown, nothing is reset and no poll is
										// scheduled on this path.
										if (driverInfo.size() > 0) {
											if (type1 != null
													&& type1.equals("CallcarSpecialLinePayActivity")) {
												orderinfo
														.setVisibility(View.GONE);
												specialLineLin
														.setVisibility(View.VISIBLE);
											} else {
												orderinfo
														.setVisibility(View.VISIBLE);
												specialLineLin
														.setVisibility(View.GONE);
											}
											vp.setVisibility(View.GONE);
											driverInfo.clear();
											title.setText("等待接单");
											handler.sendEmptyMessageDelayed(2,
													15 * 60 * 1000);
											isEndPointFlag=true;
											driverLatLngList.clear();
											order_wait_info
													.setVisibility(View.GONE);
											aMap.clear();
											initNavi(new LatLonPoint(lat, lon),
													new LatLonPoint(endLat,
															endLon), false);
											autoChangeStatus();
										}
									}
								} else {
									autoChangeStatus();
								}
							} else {
								autoChangeStatus();
							}
						}
					}
				});
	}

	/**
	 * Restores driver cards from the "resDvdInfo" extra when the screen was opened with
	 * "checkCode", then jumps to the stage given by the first driver's tripStatus.
	 */
	private void reconnectionDriverInfo() {
		// Without "checkCode" nothing happens, and init draws the pickup-to-destination route
		// instead.
		if (getIntent().getStringExtra("checkCode") != null) {
			listObj = (ArrayList<Response>) getIntent().getSerializableExtra(
					"resDvdInfo");
			if (listObj == null) {
				return;
			}
			if(driverInfo.size() == 0){
				driverInfo.addAll(listObj);
			}
			driverSize = driverInfo.size();
			// The first restored driver supplies tripId for trip sharing.
			if (driverInfo.get(0).getTripId() != null) {
				tripId = driverInfo.get(0).getTripId();
			}
			addVpIndicator();
			vp.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			popupWindow.dismiss();
			orderinfo.setVisibility(View.GONE);
			specialLineLin.setVisibility(View.GONE);
			vp.setVisibility(View.VISIBLE);
			aMap.clear();
			handler.removeMessages(2);
			// tripStatus "0": waiting for pickup. driverId and tokenId are set just before the
			// second position request; the first one, sent earlier, uses whatever driverId held
			// then.
			if (listObj.get(0).getTripStatus().equals("0")) {
				getDriverPositionNoLineTask();
				title.setText("等待接驾");
				initPopup(R.layout.order_wait_popup2);
				tokenId = getSharedPreferences("config", MODE_PRIVATE)
						.getString("tocken", "");
				driverId = listObj.get(0).getDriverId();
				aMap.clear();
				getDriverPositionNoLineTask();
			} else if (listObj.get(0).getTripStatus().equals("1")) {
				// tripStatus "1": trip under way, set up the same way as the poll and push paths
				// do.
				orderRunFlag = true;
				callcar_wait_cancle.setVisibility(View.GONE);
				order_wait_info.setVisibility(View.GONE);
				if (mlocationClient != null) {
					mlocationClient.stopLocation();
					mlocationClient.onDestroy();
				}
				mlocationClient = null;
				title.setText("行程中");
				shareFlag = 1;
				initPopup(R.layout.order_wait_popup3);
				aMap.clear();
				// 展示图标
				activate(mListener);
				setMapIcon(lat, lon, "0");
				setMapIcon(endLat, endLon, "1");
			} else if (listObj.get(0).getTripStatus().equals("2")) {
				// tripStatus "2": trip finished. A "type" extra is needed to pick the next screen;
				// the activity finishes either way.
				initPopup(R.layout.order_wait_popup3);
				if (getIntent().getStringExtra("type") != null) {
					Intent intent = null;
					// Orders from the main, journey or airport screens go to comment when carNat
					// is "1" and to payment otherwise; other types go to comment.
					if (getIntent().getStringExtra("type").equals(
							"CallcarMainActivity")
							|| getIntent().getStringExtra("type").equals(
									"MyJourneyActivity")
							|| getIntent().getStringExtra("type").equals(
									"CallcarAirportActivity")) {
						if (carNat.equalsIgnoreCase("1")) {
							intent = new Intent(OrderWaitActivity.this,
									OrderCommentAcitvity.class);
							intent.putExtra("orderId",
									getIntent().getStringExtra("orderId"));
							intent.putExtra("driverInfo",
									(Serializable) driverInfo);

						} else {
							intent = new Intent(OrderWaitActivity.this,
									OrderPayActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("carNat", carNat);
							intent.putExtra("carBusn", carBusn);
						}
					} else {
						intent = new Intent(OrderWaitActivity.this,
								OrderCommentAcitvity.class);
					}
					intent.putExtra("startString",
							getIntent().getStringExtra("startString"));
					intent.putExtra("terminiString",
							getIntent().getStringExtra("terminiString"));
					intent.putExtra("orderId", orderId);
					intent.putExtra("driverInfo", (Serializable) driverInfo);
					intent.putExtra("cashernum", listObj.get(0).getCasherNum());
					// Only the first finishing path to get here starts the next screen.
					if (!gotoPayFlag) {
						gotoPayFlag = true;
						startActivity(intent);
					}
				}
				overridePendingTransition(R.anim.activity_enter,
						R.anim.activity_exit);
				finish();
			} else {
				// Any other status is shown as 行程中 without redrawing the map icons.
				orderRunFlag = true;
				callcar_wait_cancle.setVisibility(View.GONE);
				order_wait_info.setVisibility(View.GONE);
				if (mlocationClient != null) {
					mlocationClient.stopLocation();
					mlocationClient.onDestroy();
				}
				mlocationClient = null;
				title.setText("行程中");
				shareFlag = 1;
				initPopup(R.layout.order_wait_popup3);

			}
		}
	}

	/**
	 * Sets the waiting layout, the order timer, the popup menu, the pickup and end points and the
	 * first timeout, then restores drivers or draws the route.
	 */
	private void init() {

		if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {
			orderinfo.setVisibility(View.GONE);
			specialLineLin.setVisibility(View.VISIBLE);
		} else {
			orderinfo.setVisibility(View.VISIBLE);
			specialLineLin.setVisibility(View.GONE);
		}
		vp.setVisibility(View.GONE);
		// Timer base is elapsedRealtime minus the order's age. Example: created 90000 ms ago gives
		// a base 90000 ms in the past, so the timer reads 01:30. A null createTime leaves ss at 0
		// and the timer starts at 00:00.
		long ss = 0;
		// 初始化计时器，从下单时间开始计时
		if (createTime != null) {
			Log.i("createTime", "createTime:" + createTime);
			ss = System.currentTimeMillis() - DataUtils.getTimeToLong(createTime);
		}
		chronometer.setBase(SystemClock.elapsedRealtime() - ss);
		Log.i("createTime", "ss:" + ss + "SystemClock.elapsedRealtime()"
				+ SystemClock.elapsedRealtime());
		// 启动计时器
		chronometer.start();

		// 初始化popupWindow
		initPopup(R.layout.order_wait_popup1);

		// Missing extras give 0, which setMapIcon treats as no point.
		double mlat = getIntent().getDoubleExtra("startLat", 0);
		double mlon = getIntent().getDoubleExtra("startLon", 0);
		lat = mlat;
		lon = mlon;
		endLat = getIntent().getDoubleExtra("endLat", 0);
		endLon = getIntent().getDoubleExtra("endLon", 0);
		// The pickup point seeds latLngList so the first trip fix has a rotation reference.
		latLngList.add(new LatLng(mlat, mlon));

		// This activity is the page listener; onPageSelected acts only when mPreSelectedBt is set.
		vp.setOnPageChangeListener(this);
		// 5分钟内无司机接单时弹出是否继续等待
		handler.sendEmptyMessageDelayed(2, 300 * 1000);
		// Runs after initPopup and initMap because it may dismiss the popup and clear the map; the
		// route is drawn only when it restored no drivers.
		reconnectionDriverInfo();
		if (listObj != null && listObj.size() != 0) {

		} else {
			initNavi(new LatLonPoint(mlat, mlon),
					new LatLonPoint(endLat, endLon), false);
		}

	}

	/**
	 * Continue-waiting dialog for the "7" push: keep waiting or open the cancel window. Content is
	 * set after show(), once the dialog window exists.
	 */
	private void initDialog2(int layoutid) {
		dialog2 = new AlertDialog.Builder(this).create();
		dialog2.show();
		dialog2.setContentView(layoutid);

		Window window = dialog2.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		int height = d.getHeight() / 3;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is three quarters of the screen: integer division first, so a 1080-pixel width
		// gives 1080 / 4 × 3 = 810.
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);

		TextView btn1 = (TextView) window
				.findViewById(R.id.order_choicewait_dialog_btn1);
		TextView btn2 = (TextView) window
				.findViewById(R.id.order_choicewait_dialog_btn2);

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				continueWaitCar();
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				openOrderCancleWindow(v);
			}

		});

	}

	/**
	 * Long-distance dialog shown for carNat "3" on the "7" push.
	 */
	private void initDialog5(int layoutid) {
		dialog5 = new AlertDialog.Builder(this).create();
		dialog5.show();
		dialog5.setContentView(layoutid);

		Window window = dialog5.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		int height = d.getHeight() / 3;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);

		TextView btn1 = (TextView) window
				.findViewById(R.id.order_long_distance_dialog_btn1);
		TextView btn2 = (TextView) window
				.findViewById(R.id.order_long_distance_dialog_btn2);

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog5.dismiss();
				// Clearing continueFlag lets a later "7" push open the regular continue-waiting
				// dialog.
				continueFlag=false;
				findLongDistanceDsnDriver();
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog5.dismiss();
				openOrderCancleWindow(v);
			}

		});

	}

	/**
	 * Timeout dialog opened by handler message 2; outside taps do not close it, so the passenger
	 * must choose.
	 */
	private void initDialog4(int layoutid) {
		dialog4 = new AlertDialog.Builder(this).create();
		dialog4.show();
		dialog4.setContentView(layoutid);
		dialog4.setCanceledOnTouchOutside(false);
		Window window = dialog4.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);

		TextView btn1 = (TextView) window
				.findViewById(R.id.order_wait_dialog2_btn1);
		TextView btn2 = (TextView) window
				.findViewById(R.id.order_wait_dialog2_btn2);

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
				continueWaitCar();
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
				openOrderCancleWindow(v);
			}
		});
	}

	/**
	 * Tells the server the passenger will keep waiting for this order; the screen keeps its state
	 * either way.
	 */
	private void continueWaitCar() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.put("method", "passenger.passIsContinueWaitSendCar");
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						CarPointFile data = new GsonFrame<CarPointFile>()
								.parseDataWithGson(arg0, CarPointFile.class);
						if (data.getCode().equals("0000")) {
						} else {
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);

					}
				});

	}
	/**
	 * Tells the server the passenger accepts a far-away driver for this order.
	 */
	private void findLongDistanceDsnDriver() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("orderId", orderId);
		params.put("method", "passenger.passChooseFarDispatchOrder");
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						CarPointFile data = new GsonFrame<CarPointFile>()
								.parseDataWithGson(arg0, CarPointFile.class);
						if (data.getCode().equals("0000")) {
						} else {
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);

					}
				});

	}
	// 缓存司机casherNum
	private void saveCasherNum(String casherNum){
		// Written to a separate "casherNum" preferences file; commit writes synchronously before
		// returning.
		SharedPreferences FirstLoadSP = getSharedPreferences("casherNum", MODE_PRIVATE);
		SharedPreferences.Editor FirstLoadSPEditor = FirstLoadSP.edit();
		FirstLoadSPEditor.putString("casherNum", casherNum);
		FirstLoadSPEditor.commit();
	}

	// 获取司机坐标并规划司机到上车点的路线
	private void getDriverPositionNoLineTask() {
		// Result handling depends on driverLatLngList: empty means first fix, otherwise it is
		// compared with the oldest stored position.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "driver.getCarCoorByDriverId");
		params.put("driverId", driverId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {

						if (result != null) {
							ArrayList<DriverPositionFile> listObj = new ArrayList<DriverPositionFile>();
							DriverPositionFile response = new GsonFrame<DriverPositionFile>().parseDataWithGson(
									result, DriverPositionFile.class);
							// Concatenating with "" turns a null response into the text "null",
							// which the check below rejects.
							String res = response.getResponse()+"";
							Log.e("TAgresult",result+res);

							if (response.getCode().equals("0000")&&!res.equals("")&&!res.equals("null")) {
								Double lng = response.getResponse().getRcrdLng();//司机实时坐标经度
								Double lat = response.getResponse().getRcrdLat();//司机实时坐标纬度
								isEndPointFlag=false;
								// A new fix redraws only when both its latitude and longitude
								// differ from the oldest stored one; a fix matching in either
								// coordinate is ignored.
								if (driverLatLngList.size() > 0) {
									if (driverLatLngList.get(0).latitude != lat
											&& driverLatLngList.get(0).longitude != lng) {
										aMap.clear();
										// initNavi searches from its second argument to its first,
										// so this route runs from the driver to the pickup point
										// with the arrival text enabled.
										initNavi(new LatLonPoint(OrderWaitActivity.this.lat, OrderWaitActivity.this.lon), new LatLonPoint(lat, lng), true);
										// Frames pickup and driver with 100-pixel padding,
										// animated over 1000 ms.
										LatLngBounds bounds = createBounds(OrderWaitActivity.this.lat, OrderWaitActivity.this.lon, lat, lng);
										aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 1000, null);
										driverLatLngList.add(new LatLng(lat, lng));
										// Keeps at most two positions, dropping the oldest.
										if (driverLatLngList.size() > 2) {
											driverLatLngList.remove(0);
										}
									}
								} else {
									// First fix: draw without comparison.
									initNavi(new LatLonPoint(OrderWaitActivity.this.lat, OrderWaitActivity.this.lon), new LatLonPoint(lat, lng), true);
									LatLngBounds bounds = createBounds(OrderWaitActivity.this.lat, OrderWaitActivity.this.lon, lat, lng);
									aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 1000, null);
									driverLatLngList.add(new LatLng(lat, lng));
									if (driverLatLngList.size() > 2) {
										driverLatLngList.remove(0);
									}
								}
							} else {

							}
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});
	}
	//接驾的获取司机位置接口
	private void getDriverPositionTask() {

		// Clears the map before the request, so route and icons disappear even if the request
		// fails.
		aMap.clear();
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "driver.getCarCoorByDriverId");
		params.put("driverId", driverId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {

						if (result != null) {
							ArrayList<DriverPositionFile> listObj = new ArrayList<DriverPositionFile>();
							DriverPositionFile response = new GsonFrame<DriverPositionFile>()
									.parseDataWithGson(result, DriverPositionFile.class);
							String res = response.getResponse()+"";

							if (response.getCode().equals("0000")&&!res.equals("")&&!res.equals("null")) {
								Double lng = response.getResponse().getRcrdLng();
								Double lat = response.getResponse().getRcrdLat();
								driverLatLngList.add(new LatLng(lat, lng));
								if(driverLatLngList.size() > 2){
									driverLatLngList.remove(0);
								}
								// Only the car marker is drawn here; no route search runs.
								initRoadData(lat, lng);//司机坐标的地图展示
							} else {
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});

	}

	/**
	 * Blocking download, run from getImageTask's background thread. Returns null on IO errors or
	 * any response code other than 200.
	 */
	private Bitmap getImageForJava(String imageUrl) {
		URL url = null;
		HttpURLConnection conn = null;
		Bitmap bitmap = null;

		try {
			url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			int netStatu = conn.getResponseCode();
			if (netStatu == 200) {
				InputStream input = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	// 求助确认对话框
	private void initDialog(int layoutid) {
		// Help confirmation: confirming sends help type "0" with order type 0.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(layoutid);

		Window window = dialog.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);

		TextView ok = (TextView) window
				.findViewById(R.id.order_wait_smallcall_ok);
		TextView cancel = (TextView) window
				.findViewById(R.id.order_wait_smallcall_cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callHelpTask("0", 0);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Binds the layout views used before any driver card exists.
	 */
	private void initView() {
		reLin = (RelativeLayout) findViewById(R.id.re_lin);
		specialLineLin = (LinearLayout) findViewById(R.id.special_line_lin);
		specialCancleRe=(RelativeLayout) findViewById(R.id.special_cancle_re);
		specialServiceRe=(RelativeLayout) findViewById(R.id.special_service_re);
		callcar_wait_cancle = (LinearLayout) findViewById(R.id.callcar_wait_cancle);
		order_wait_info = (TextView) this.findViewById(R.id.order_wait_info);
		callcar_wait_cancle.setOnClickListener(this);

		smartCall = (ImageView) this.findViewById(R.id.order_wait_smartcall_layout);

		orderinfo = (LinearLayout) this.findViewById(R.id.order_wait_orderinfo);

		mLocationTv = (TextView) this.findViewById(R.id.order_wait_location);
		more = (TextView) this.findViewById(R.id.order_wait_more);

		chronometer = (Chronometer) findViewById(R.id.order_wait_chronometer);

		back = (ImageView) findViewById(R.id.order_wait_back);

		vp = (ViewPager) findViewById(R.id.order_wait_vp);
		// Returning false leaves touch handling to the pager, so swipes still work.
		vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	/**
	 * setLocationSource(this) makes the map call activate and deactivate on this activity.
	 */
	private void initMap() {

		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
		aMap.getUiSettings().setZoomPosition(1);
		aMap.setLocationSource(this);//设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);
		aMap.setMapType(1);
		aMap.setTrafficEnabled(true);// 显示实时交通状况
	}

	/**
	 * Besides the click listeners, binds driver-card fields to the activity layout; VpAdapter
	 * later rebinds them to each card it builds.
	 */
	private void initListener() {
		more.setOnClickListener(this);
		smartCall.setOnClickListener(this);
		mLocationTv.setOnClickListener(this);
		back.setOnClickListener(this);

		circleImageView = (CircleImageView) findViewById(R.id.order_wait_driver_img);
		driverName = (TextView) findViewById(R.id.order_wait_driver_name);
		driverCarId = (TextView) findViewById(R.id.order_wait_driver_car_id);
		driverCarColor = (TextView) findViewById(R.id.order_wait_driver_car_color);
		driverCarBrand = (TextView) findViewById(R.id.order_wait_driver_car_brand);
		driverCarScore = (TextView) findViewById(R.id.order_wait_driver_score_txt);
	}

	// 规划两点间的驾车路线，waitInfoFlag为true时显示司机到达提示
	private void initNavi(LatLonPoint startPoint, LatLonPoint endPoint,
			boolean waitInfoFlag) {
		// The search runs asynchronously; onDriveRouteSearched receives the result on this
		// activity.
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// FromAndTo gets endPoint first, so the route is searched from endPoint to startPoint.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				endPoint, startPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, 2, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
		// Set after the request is queued; the callback reads whatever the latest call stored.
		this.waitInfoFlag = waitInfoFlag;
	}
	// 初始化更多菜单弹窗，type为弹窗布局id
	private void initPopup(int type) {
		// Each call creates a new popup in popupWindow, so callers dismiss the previous one first
		// when it may be showing.
		WindowManager wmManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wmManager.getDefaultDisplay();
		int ScreenWidth = d.getWidth(); // 取得屏幕宽度
		LayoutInflater inflater = LayoutInflater.from(this);
		// find wires the items of this layout to onClick.
		pView = inflater.inflate(type, null);
		find(type, pView);
		// Popup width is a third of the screen: 1080 pixels gives 360.
		popupWindow = new PopupWindow(pView, (ScreenWidth / 3),
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.CityListAnimation);
		// Any touch on the content closes the popup; returning false still lets the item clicks
		// through.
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

	/**
	 * Binds the menu items of whichever of the three popup layouts was inflated; other ids bind
	 * nothing.
	 */
	private void find(int type, View pView) {
		if (type == R.layout.order_wait_popup1) {
			pop1_item1 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop1_item1);
			pop1_item2 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop1_item2);
			pop1_item1.setOnClickListener(this);
			pop1_item2.setOnClickListener(this);
		} else if (type == R.layout.order_wait_popup2) {
			pop2_item1 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop2_item1);
			pop2_item2 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop2_item2);
			pop2_item3 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop2_item3);
			pop2_item4 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop2_item4);
			pop2_item1.setOnClickListener(this);
			pop2_item2.setOnClickListener(this);
			pop2_item3.setOnClickListener(this);
			pop2_item4.setOnClickListener(this);
		} else if (type == R.layout.order_wait_popup3) {
			pop3_item1 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop3_item1);
			pop3_item2 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop3_item2);
			pop3_item3 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop3_item3);
			pop3_item4 = (LinearLayout) pView
					.findViewById(R.id.order_wait_pop3_item4);
			pop3_item1.setOnClickListener(this);
			pop3_item2.setOnClickListener(this);
			pop3_item3.setOnClickListener(this);
			pop3_item4.setOnClickListener(this);
		}
	}
	/**
	 * 1 once the trip has started; the share button then sends orderId and tripId to the share
	 * window.
	 */
	private int shareFlag = 0;//1表明出行，0表明接单
	/**
	 * Handles the activity's own buttons and the items of all three popup menus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_wait_back:// 返回
			startActivity(new Intent(OrderWaitActivity.this,
					CallcarMainActivity.class));
			finish();
			break;
		case R.id.order_wait_more:// 点击更多
			// Drops the current menu below the "more" button.
			popupWindow.showAsDropDown(more);// 这是向下弹窗
			break;
		case R.id.order_wait_smartcall_layout:// 点击安全更多
			if(type1!=null&&type1.equals("CallcarSpecialLinePayActivity")){
				if (servicePhoneNum!=null&&!servicePhoneNum.equals("")){
					Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+servicePhoneNum));
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);
				}else {
					ToastUtils.showTaost(OrderWaitActivity.this,"未设置客服热线");
				}
			}else {
				if (mSafeCenterPopup == null) {
					mSafeCenterPopup = new SafeCenterPopup();
				}
				mSafeCenterPopup.showSafeCenterWindow(v, this);
			}
			
			break;
		case R.id.order_wait_location:// 点击定位
		{
			// Centres on the last fix at zoom 16; before any fix both values are 0.0.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					mCurrentLat, mCurrentLon), 16));

		}
			break;
		case R.id.callcar_wait_cancle:// 取消订单
			openOrderCancleWindow(v);
			overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
			break;
		case R.id.order_wait_pop1_item1:// 取消订单
			openOrderCancleWindow(v);
			overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
			break;
		case R.id.order_wait_pop1_item2:// 联系客服
			// Dials the stored customer service number when CALL_PHONE is held; otherwise it
			// requests the permission with code 10001 and dials nothing on this tap.
			try {
				// 判断是否有拨号权限
				if (hasPermission("android.permission.CALL_PHONE",
						"android.permission.CALL_PHONE")) {
					// 如果有权限，直接拨打电话
					if (sp == null) {
						sp = getSharedPreferences("config", MODE_PRIVATE);
					}

					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ sp.getString("customerServicePhone", "")));
					startActivity(intent);
				} else {
					requestPermission(
							10001,
							"android.permission.CALL_PHONE");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		case R.id.order_wait_pop2_item1:// 取消订单
			openOrderCancleWindow(v);
			overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
			break;
		case R.id.order_wait_pop2_item2:// 分享行程
			showJourneyShare();
			break;
		case R.id.order_wait_pop2_item3:// 投诉
			Intent intent = new Intent(this, ComplainActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("type", "OrderWaitActivity");
			// Request code 3; onActivityResult reacts only to its "finishCheckCode" extra.
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;
		case R.id.order_wait_pop2_item4:// 联系客服
			try {
				// 判断是否有拨号权限
				if (hasPermission("android.permission.CALL_PHONE",
						"android.permission.CALL_PHONE")) {
					// 如果有权限，直接拨打电话
					if (sp == null) {
						sp = getSharedPreferences("config", MODE_PRIVATE);
					}

					Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ sp.getString("customerServicePhone", "")));
					startActivity(intent1);
				} else {
					requestPermission(
							10001,
							"android.permission.CALL_PHONE");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		case R.id.order_wait_pop3_item1:// 分享行程

			if (mShareTripPopup == null)
				mShareTripPopup = new ShareTripPopup();
			// Dims the window to half opacity while the share window is open.
			backgroundAlpha(this, 0.5f);
			mShareTripPopup.showTripWindow(v, this,orderId,tripId);
			
			break;
		case R.id.order_wait_pop3_item2:// 投诉
			Intent intent2 = new Intent(this, ComplainActivity.class);
			intent2.putExtra("orderId", orderId);
			intent2.putExtra("type", "OrderWaitActivity");
			startActivity(intent2);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;
		case R.id.order_wait_pop3_item3:// 联系客服
			try {
				// 判断是否有拨号权限
				if (hasPermission("android.permission.CALL_PHONE",
						"android.permission.CALL_PHONE")) {
					// 如果有权限，直接拨打电话
					if (sp == null) {
						sp = getSharedPreferences("config", MODE_PRIVATE);
					}

					Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ sp.getString("customerServicePhone", "")));
					startActivity(intent1);
				} else {
					requestPermission(
							10001,
							"android.permission.CALL_PHONE");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		case R.id.order_wait_pop3_item4:// 添加紧急联系人
			// Closes the help dialog if one exists before and after opening the contact settings.
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent3 = new Intent(this, SettingContactActivity.class);
			startActivity(intent3);
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置页面透明度
	 *
	 * @param bgAlpha
	 *            0.0-1.0
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Changes alpha on the window's attributes and writes them back, since changes to the copy
		// have no effect until then.
		WindowManager.LayoutParams lp = context
				.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	// 单乘司机送达终点
	private void passEndTrip(String f) {
		// Ends an intercity trip on the passenger's side and, on "0000", opens the comment screen
		// and finishes.
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId", passId);
		params.put("orderId", orderId);
		// The end point comes from the launch extras, not from the current fix.
		params.put("tripEndLng", "" + getIntent().getDoubleExtra("endLon", 0));
		params.put("tripEndLag", "" + getIntent().getDoubleExtra("endLat", 0));
		params.put("actualDistance", f);
		params.put("orderEndAddress", getIntent()
				.getStringExtra("terminiString"));
		params.put("method", "intercity.passEndTrip");
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							// Any other code only shows a failure toast and the screen stays.
							if (json.getString("code").equals("0000")) {
								Intent intent = new Intent(
										OrderWaitActivity.this,
										OrderCommentAcitvity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("orderId", orderId);
								intent.putExtra("driverInfo",
										(Serializable) driverInfo);
								intent.putExtra("cashernum", listObj.get(0)
										.getCasherNum());
								intent.putExtra("carNat", getIntent()
										.getStringExtra("carNat"));
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(OrderWaitActivity.this,
										"行程结束失败,请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});
	}

	// 发起求助，type为求助类型，drvtype为订单类型
	private void callHelpTask(String type, int drvtype) {
		// The help location sent is the order's pickup point, not the current fix; address is the
		// last resolved fix address.
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId", passId);
		params.put("helpType", type);
		params.put("helpLat", lat + "");
		params.put("helpLng", lon + "");
		params.put("helpAddr", address);
		params.put("tokenId", tokenId);
		params.put("drvType", drvtype + "");
		params.put("orderId", orderId);
		params.put("method", "user.userSeekHelpInfo");
		params.addSecret();
		HttpUtil.post("https://server.example", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						CallHelpFile data = new GsonFrame<CallHelpFile>()
								.parseDataWithGson(arg0, CallHelpFile.class);
						// "0000" shows the server's text; "0009" confirms help, then 3000 ms later
						// asks the user to set an emergency contact.
						if (data.getCode().equals("0000")) {
							ToastUtils.showTaost(OrderWaitActivity.this,
									data.getResponse());
						} else if (data.getCode().equals("0009")) {
							ToastUtils.showTaost(OrderWaitActivity.this, "求助成功");
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showTaost(OrderWaitActivity.this,
											"请设置紧急联系人");
								}
							}, 3000);
						} else {
							ToastUtils.showTaost(OrderWaitActivity.this,
									data.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
					}
				});
	}

	/**
	 * Draws the first returned driving path and, when waitInfoFlag is set, the distance and time
	 * to arrival.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult,  int errorCode) {
		// 1000 is the success code of the route search; other codes or empty results draw nothing.
		if (errorCode == 1000
				&& driveRouteResult != null
				&& driveRouteResult.getPaths() != null
				&& driveRouteResult.getPaths().size() > 0) {
			DrivePath drivePath = driveRouteResult.getPaths().get(0);//获取路径
			float dis = drivePath.getDistance();// 行驶路程数目。单位：米
			BigDecimal bb = new BigDecimal(dis);
			// Distance in metres rounded half-up to two decimals: 1234.5678 becomes 1234.57.
			dis = bb.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			String fdis = dis + "";
			long dur = drivePath.getDuration();// 为此方案预计行驶时间。单位：秒
			// Duration split into minutes and seconds: 125 s gives fen 2 and miao 5, shown as
			// 预计2分钟5秒钟到达.
			long fen = dur / 60;
			long miao = dur - 60 * fen;
			String waitInfoStr = "";
			if (waitInfoFlag) {
				// Under 60 s the arrival is reported as already near the pickup point.
				if (fen == 0) {
					waitInfoStr = "司机已到达出发地附近";
					order_wait_info.setText("司机已到达出发地附近");
				} else {
					order_wait_info.setText(waitInfoStr = ("距您 " + fdis + " 米,预计"
							+ fen + "分钟" + miao + "秒钟到达"));
				}
			}

			// 单乘司机送达终点--->>距离
			if ("CallcarIntercityActivity".equals(type) && intercityPassEndTripFlag) {
				// Uses the route's rounded distance as the trip's actual distance.
				passEndTrip(fdis);
			}
			// Route draws the path with isEndPointFlag and the arrival text; removeFromMap before
			// addToMap keeps this overlay from being added twice.
			Route drivingRouteOverlay = new Route(this, aMap, drivePath,
					driveRouteResult.getStartPos(), driveRouteResult
							.getTargetPos(), null,isEndPointFlag,carNat,this,waitInfoStr);
			drivePath.getDuration();
			driveRouteResult.getTaxiCost();
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.setNodeIconVisibility(false);//是否用节点图标
		}
	}



	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}



	/**
	 * Closes the menu so it is not left attached when the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		popupWindow.dismiss();
	}

	/**
	 * Releases everything onCreate and activate started: map, both receivers, both messages, the
	 * latest poll, the refresh task, the static handle and the location client.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TLog.e("wait   onDestroyonDestroyonDestroy");
		mMapView.onDestroy();
		unregisterReceiver(msgReceiver);

		unregisterReceiver(newMsgReceiver);

		handler.removeMessages(1);
		handler.removeMessages(2);

		autoHandler.removeCallbacks(autoRunnable);
		autoRefreshCarHandler.removeCallbacks(autoRefreshCarRunnable);
		waitActivityInstance = null;

		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Reloads passId and tokenId on every resume so later requests use the latest stored login.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mMapView.onResume();// 在activity执行onResume时执行mMapView.onResume
		// ()，实现地图生命周期管理
		SharedPreferences sharedPreferences=getSharedPreferences("config",MODE_PRIVATE);
		passId=sharedPreferences.getString("passId","");
		tokenId=sharedPreferences.getString("tocken","");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TLog.e("wait   onPauseonPauseonPause");
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
		// activity许多生命周期方法一定要执行MapView的生命周期方法这样才能确保地图界面正常工作。
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onMapScreenShot(Bitmap b) {

	}

	/**
	 * Saves the map screenshot to external storage under a timestamped name and reports the result
	 * by toast.
	 */
	@Override
	public void onMapScreenShot(Bitmap b, int a) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date());
		// 设置保存路径
		String str = Environment.getExternalStorageDirectory().toString()
				+ "/netcar_" + time + ".jpg";

		// A null bitmap saves nothing and shows no toast.
		if (null == b) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(str);
			boolean whether = b.compress(Bitmap.CompressFormat.PNG, 100, fos);

			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (whether) {
				ToastUtils.showTaost(OrderWaitActivity.this, "截屏成功");
			} else {
				ToastUtils.showTaost(OrderWaitActivity.this, "截屏失败");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One page per driver in the shared list. Each page is built from scratch and rebinds the
	 * activity's card fields to its own views.
	 */
	class VpAdapter extends PagerAdapter {
		private Context context;
		private List<Response> list;
		private LinearLayout bottonRightLin;
		private LinearLayout bottonLeftLin;
		private LinearLayout bottonCenterLin;

		public VpAdapter(Context context, List<Response> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.order_wait_driver_vp, null);
			// Tagging by driverId lets the cancel push find and remove this page.
			view.setTag(list.get(position).getDriverId());
			// After this call, rightLin, tripStatus, driverPhone and the other card fields refer
			// to this page, so later updates from the poll or push paths reach the last page
			// built.
			rightLin = (LinearLayout) view.findViewById(R.id.right_lin);
			bottonRightLin = (LinearLayout) view.findViewById(R.id.botton_right_lin);
			bottonLeftLin = (LinearLayout) view.findViewById(R.id.botton_left_lin);
			bottonCenterLin = (LinearLayout) view.findViewById(R.id.botton_center_lin);
			tripStatus = (TextView) view.findViewById(R.id.order_wait_trip_status);
			driverPhone = (TextView) view.findViewById(R.id.order_wait_phone);
			circleImageView = (CircleImageView) view.findViewById(R.id.order_wait_driver_img);
			driverName = (TextView) view.findViewById(R.id.order_wait_driver_name);
			driverCarId = (TextView) view.findViewById(R.id.order_wait_driver_car_id);
			driverCarColor = (TextView) view.findViewById(R.id.order_wait_driver_car_color);
			driverCarBrand = (TextView) view.findViewById(R.id.order_wait_driver_car_brand);
			driverCarScore = (TextView) view.findViewById(R.id.order_wait_driver_score_txt);

			order_wait_cancle_order = (TextView) view.findViewById(R.id.order_wait_cancle_order);
			contact_customer_service = (TextView) view.findViewById(R.id.contact_customer_service);
			contact_customer_service1 = (TextView) view.findViewById(R.id.contact_customer_service1);
			order_wait_share_journey = (TextView) view.findViewById(R.id.order_wait_share_journey);
			one_button_alarm = (TextView) view.findViewById(R.id.one_button_alarm);

			// driverNumber is overwritten on every page build.
			driverNumber = list.get(position).getLoginMobile();
			// Shows the first character plus 师傅 for names of two or more characters; a
			// one-character name leaves the view's text unchanged.
			if (list.get(position).getName().length() > 1) {
				driverName.setText(list.get(position).getName().substring(0, 1) + "师傅");//姓名
			}

			driverCarId.setText(list.get(position).getPlateNum());//车牌号

			if(!TextUtils.isEmpty(list.get(position).getPlateColor())){
				driverCarColor.setText(list.get(position).getPlateColor() + "·");//车辆颜色
			}
			// Cards with a brand adjust their buttons from the current title; cards without one
			// hide the right column and use trip_status instead.
			if (list.get(position).getBrand() != null
					&& !list.get(position).getBrand().equals("")) {//车辆品牌
				if(title.getText().toString().trim().equals("行程中")){
					order_wait_cancle_order.setVisibility(View.GONE);
					driverPhone.setVisibility(View.GONE);
					contact_customer_service.setVisibility(View.VISIBLE);
					one_button_alarm.setVisibility(View.VISIBLE);
					tripStatus.setText("行程已开始,请系好安全带");
					Log.e("aaaaaa", "type1:" + type1);
					if(type1!=null&&type1.equals("CallcarSpecialLinePayActivity")){
						order_wait_share_journey.setVisibility(View.VISIBLE);
						contact_customer_service1.setVisibility(View.GONE);
						Log.e("aaaaaa", "type1:" + type1);
					}
				}
				if(type1!=null&&type1.equals("CallcarSpecialLinePayActivity")){
					if(title.getText().toString().trim().equals("等待接驾")){
						order_wait_share_journey.setVisibility(View.GONE);
						order_wait_cancle_order.setVisibility(View.VISIBLE);
						contact_customer_service1.setVisibility(View.VISIBLE);
					}
				}
			} else {
				rightLin.setVisibility(View.GONE);
				// tripStatus priority: the card's own value, then the last poll response, then "".
				if (list.get(position).getTripStatus() != null) {
					trip_status = list.get(position).getTripStatus();
				} else {
					if (orderStatueBean != null
							&& orderStatueBean.getResponse() != null
							&& orderStatueBean.getResponse().size() > 0
							&& orderStatueBean
							.getResponse()
							.get(0)
							.getTripStatus() != null) {
						trip_status = orderStatueBean
								.getResponse()
								.get(0)
								.getTripStatus();
					} else {
						trip_status = "";
					}

				}
				// "0" shows centre and left buttons and announces acceptance; "6" and "1" show
				// right and left, with "6" announcing arrival and "1" showing the alarm.
				if (trip_status.equals("0")) {
					bottonRightLin.setVisibility(View.GONE);
					bottonCenterLin.setVisibility(View.VISIBLE);
					bottonLeftLin.setVisibility(View.VISIBLE);
					BaseApplication.getMySynthesizer().startSpeaking("司机已接单",
							mTtsListener);
				} else if (trip_status.equals("6")) {
					bottonCenterLin.setVisibility(View.GONE);
					bottonRightLin.setVisibility(View.VISIBLE);
					bottonLeftLin.setVisibility(View.VISIBLE);
					BaseApplication.getMySynthesizer().startSpeaking("司机已到达预定地点，请准备出发",
							mTtsListener);
				} else if (trip_status.equals("1")) {
					bottonCenterLin.setVisibility(View.GONE);
					bottonRightLin.setVisibility(View.VISIBLE);
					bottonLeftLin.setVisibility(View.VISIBLE);
					one_button_alarm.setVisibility(View.VISIBLE);
					one_button_alarm.setText("紧急求助");
				}
			}
			// Brand alone, or brand followed directly by model when a model is set.
			if (TextUtils.isEmpty(list.get(position).getCarModel())) {
				driverCarBrand.setText(list.get(position).getBrand());
			} else {
				driverCarBrand.setText(list.get(position).getBrand()+list.get(position).getCarModel());
			}


			// The score keeps its first three characters: 4.8666 shows as 4.8, 5.0 stays 5.0.
			if (list.get(position).getAvgEvalStar() != null) {
				//评价星级
				String sss = Double.toString(list.get(position).getAvgEvalStar());
				if (list.get(position).getAvgEvalStar().toString().length() > 3) {
					driverCarScore.setText(sss.substring(0, 3));// 得分
				} else {
					driverCarScore.setText(sss);// 得分
				}

			}
			// The avatar loads asynchronously; without a URL the default icon is shown.
			if (!TextUtils.isEmpty(list.get(position).getImgAvator())) {
				new getImageTask().execute(list.get(position).getImgAvator());// 异步加载司机头像
			} else {
				circleImageView.setImageResource(R.drawable.driver_default_icon);
			}

			// Dials driverNumber when CALL_PHONE is held; otherwise it requests it with code
			// 10001.
			driverPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 拨打电话

					if (hasPermission("android.permission.CALL_PHONE",
							"android.permission.CALL_PHONE")) {
						doYourNeedDo();
					} else {
						requestPermission(
								10001,
								"android.permission.CALL_PHONE");
					}
				}
			});

			order_wait_cancle_order
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openOrderCancleWindow(v);
							overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
						}
					});
			contact_customer_service
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (hasPermission(
										"android.permission.CALL_PHONE",
										"android.permission.CALL_PHONE")) {

									if (sp == null) {
										sp = getSharedPreferences("config",
												Context.MODE_PRIVATE);
									}
									if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {
										Intent i1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("servicePhoneNum", "")));
										startActivity(i1);
									}else {
										Intent i2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("customerServicePhone", "")));
										startActivity(i2);
									}
								} else {
									requestPermission(
											10001,
											"android.permission.CALL_PHONE");
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							}
						}
					});
			contact_customer_service1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (hasPermission(
										"android.permission.CALL_PHONE",
										"android.permission.CALL_PHONE")) {

									if (sp == null) {
										sp = getSharedPreferences("config",
												Context.MODE_PRIVATE);
									}
									if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {
										Intent i1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("servicePhoneNum", "")));
										startActivity(i1);
									}else {
										Intent i2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("customerServicePhone", "")));
										startActivity(i2);
									}
								} else {
									requestPermission(
											10001,
											"android.permission.CALL_PHONE");
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							}
						}
					});

			// Needs a parsed poll response with order info; carBusn 3 sends order type 1, others
			// 0.
			one_button_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 紧急求助
					if (orderStatueBean != null
							&& orderStatueBean.getResponse() != null
							&& orderStatueBean.getResponse().get(0)
									.getOrderInfo() != null) {
						if (orderStatueBean.getResponse().get(0)
								.getOrderInfo().getCarBusn() == 3) {
							callHelpTask("0", 1);
						} else {
							callHelpTask("0", 0);
						}
					}

				}
			});
			order_wait_share_journey
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mShareTripPopup == null)
								mShareTripPopup = new ShareTripPopup();
							backgroundAlpha(OrderWaitActivity.this, 0.5f);
							// After the trip has started the share window gets orderId and tripId;
							// before that it opens without them.
							if (shareFlag == 1) {
								mShareTripPopup.showTripWindow(v, OrderWaitActivity.this,orderId, tripId);
							} else {
								mShareTripPopup.showTripWindow(v, OrderWaitActivity.this);
							}
						}
					});
			// The page must be added to the container before it is returned.
			container.addView(view);
			return view;
		}
		/**
		 * Opens the dialer with driverNumber, which belongs to the last page built.
		 */
		protected void doYourNeedDo() {// 拨打电话
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + driverNumber));
				startActivity(intent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Removes the page view that instantiateItem added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Downloads an avatar off the main thread and applies it on the main thread.
	 */
	class getImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... arg0) {
			// Only the first URL is used.
			return getImageForJava(arg0[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// The bitmap is kept in driverBitmap so savaImage can retry after permission is
			// granted; it goes into circleImageView, which points at the last page built.
			if (result != null) {
				driverBitmap = result;
				savaImage(result);
				circleImageView.setImageBitmap(result);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	/**
	 * Resets the background of mPreSelectedBt when it is set; otherwise page changes do nothing.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (mPreSelectedBt!=null){
			mPreSelectedBt.setBackgroundResource(R.drawable.callcar_slide_gray);
		}

	}


	// 显示分享界面
	private void showJourneyShare() {
		// Builds an invite link from the stored share site and phone number, with fixed region
		// codes when none are stored.
		if (sp == null) {
			sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		String phoneNumber = sp.getString("phoneNumber", "");
		String shareWeb = sp.getString("shareWebsite", "") + "?invitePhone="
				+ sp.getString("phoneNumber", "") + "&userFlag=0"
				+ "&inviterPrvCode=" + sp.getString("provinceCode", "340000")
				+ "&inviterCityCode=" + sp.getString("cityCode", "340100")
				+ "&inviterDistCode=" + sp.getString("districtCode", "340104");
		// OnekeyShare shows the platform picker with these fields; Facebook is left out of the
		// list.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("示例乘客端");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareWeb);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("开启网约车,享受新体验");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		oks.setImageUrl(sp.getString("shareLogo", ""));
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareWeb);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("示例就是好");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("示例");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareWeb);
		oks.addHiddenPlatform("Facebook");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Back outside the trip stage, and not on an intercity order, returns to the main screen and
	 * consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The title text decides the stage here, so the trip stage is only recognised once the
		// title reads 行程中.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !title.getText().toString().trim().equals("行程中")&&!type.equals("CallcarIntercityActivity")) {
			startActivity(new Intent(this, CallcarMainActivity.class));
			finish();
			return false;
		}
		// 音量键不处理
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			// Any other non-volume key stops polling, the refresh task and location, opens the
			// main screen and then lets the default handling run.
			autoHandler.removeCallbacks(autoRunnable);
			autoRefreshCarHandler
					.removeCallbacks(autoRefreshCarRunnable);
			mListener = null;
			if (mlocationClient != null) {
				mlocationClient.stopLocation();
				mlocationClient.onDestroy();
			}
			mlocationClient = null;
			startActivity(new Intent(OrderWaitActivity.this,
					CallcarMainActivity.class));
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}

	/**
	 * Cancel confirmation dialog; unlike the others its view is set before show(), so buttons are
	 * found on the inflated view.
	 */
	private void initDialog3(int layoutid) {
		View view = View.inflate(OrderWaitActivity.this, layoutid, null);
		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.setView(view);
		dialog3.show();

		Window window = dialog3.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		int height = d.getHeight() / 3;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = d.getWidth() / 4 * 3;
		window.setAttributes(params);
		dialog3.setCanceledOnTouchOutside(false);
		TextView btn1 = (TextView) view.findViewById(R.id.order_wait_dialog_ok);
		TextView btn2 = (TextView) view.findViewById(R.id.order_wait_dialog_cancel);

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				openOrderCancleWindow(v);
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.dismiss();
			}

		});

		// 返回首页按钮
		TextView mainActivityReturn = (TextView) view.findViewById(R.id.return_main_activity);
		// Only orders with orderPrescptType 1 offer the return-to-home button.
		if (1 == orderPrescptType) {
			mainActivityReturn.setVisibility(View.VISIBLE);
			mainActivityReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(OrderWaitActivity.this,
							CallcarMainActivity.class);
					startActivity(intent);
					dialog3.dismiss();
				}
			});
		} else {
			mainActivityReturn.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理推送的订单状态变化
	 */
	public class MsgReceiver extends BroadcastReceiver {

		/**
		 * Handles a pushed status message from the "json" extra by optionType: 1 accept, 2 and 3
		 * pickup updates, 4 trip start, 5 finished, 6 driver cancelled, 7 no driver yet, 8 signed
		 * in elsewhere.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("TAGarg0","aaaaaaaaaaaaaa88888888");
			String jsonString = intent.getStringExtra("json");
			Log.e("TAGarg0","MsgReceiver:" + jsonString);
			checkStatuString = null;
			DriverInfoFile data = new GsonFrame<DriverInfoFile>()
					.parseDataWithGson(jsonString, DriverInfoFile.class);
			// Messages without optionType are ignored; other codes show the server's message.
			if (data.getOptionType() != null) {
				if ("0000".equals(data.getCode())){
					checkStatuString = data.getOptionType();
					Log.e("TAGarg0","checkStatuString"+checkStatuString);
					// A driver accepted: build a card from the push, add it unless a card with the
					// same icu exists, then switch to 等待接驾 and start tracking the driver.
					if (checkStatuString.equals("1")) {// 司机接单
						Response responseDriver = new Response();
						driverId = data.getDriverId();
						// The driverId inside the response replaces the top-level one read just
						// before.
						driverId = data.getResponse().getDriverId();

						// Orders with a serveType keep the whole push for later use.
						if(!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))){
							driverInfoFiledaijia = data;
						}
						// Saved to preferences and kept in casherNum for the pay screen.
						saveCasherNum(data.getResponse().getCasherNum());
						casherNum = data.getResponse().getCasherNum();
						icu = data.getResponse().getIcu();

						responseDriver.setCasherNum(data.getResponse().getCasherNum());
						responseDriver.setDriverId(data.getResponse().getDriverId());
						icu = data.getResponse().getIcu();
						responseDriver.setIcu(data.getResponse().getIcu());
						responseDriver.setLoginMobile(data.getResponse().getLoginMobile());
						responseDriver.setName(data.getResponse().getName());
						responseDriver.setPlateNum(data.getResponse().getPlateNum());
						if(!TextUtils.isEmpty(data.getResponse().getPlateColor())){
							responseDriver.setPlateColor(data.getResponse().getPlateColor());
						}else{
							responseDriver.setPlateColor("");
						}
						responseDriver.setBrand(data.getResponse().getBrand());
						responseDriver.setCarModel(data.getResponse().getCarModel());
						// Every branch stores the same numeric value as the push; display
						// truncation happens in VpAdapter.
						if (data.getResponse().getAvgEvalStar() != null) {
							String score = Double.toString(data.getResponse()
									.getAvgEvalStar());
							if (score.length() > 3) {
								responseDriver.setAvgEvalStar(Double
										.parseDouble(score));// 得分
							} else if (score.length() == 1) {
								score += ".0";
								responseDriver.setAvgEvalStar(Double
										.parseDouble(score));// 得分
							} else {
								responseDriver.setAvgEvalStar(data
										.getResponse().getAvgEvalStar());
							}
						}
						if (!TextUtils.isEmpty(data.getResponse().getImgAvator())) {
							responseDriver.setImgAvator(data.getResponse().getImgAvator());
						}else{
							responseDriver.setImgAvator("");
						}

						// Duplicates are detected by icu: j counts cards with the same icu, and
						// the new card is added only when j stays 0.
						if (driverInfo.size() == 0) {
							driverInfo.add(responseDriver);
						} else {
							int j = 0;
							for (int i = 0; i < driverInfo.size(); i++) {
								if (icu == driverInfo.get(i).getIcu()) {
									j++;
								}
							}
							if (j == 0) {
								driverInfo.add(responseDriver);
							}
						}
						// Adapter is reset so the pager rebuilds its pages with the new list.
						driverSize = driverInfo.size();
						addVpIndicator();
						vp.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						handler.removeMessages(2);
						title.setText("等待接驾");
						popupWindow.dismiss();
						initPopup(R.layout.order_wait_popup2);
						orderinfo.setVisibility(View.GONE);
						specialLineLin.setVisibility(View.GONE);
						vp.setVisibility(View.VISIBLE);
						BaseApplication.getMySynthesizer().startSpeaking(
								"司机已接单", mTtsListener);
						aMap.clear();
						getDriverPositionNoLineTask();
					} else if ("2".equals(checkStatuString)) {
						// Pickup update: title and timeout only, plus a fresh driver position.
						title.setText("等待接驾");
						handler.removeMessages(2);
						getDriverPositionNoLineTask();
					} else if ("3".equals(checkStatuString)) {//司机到达上车地点
						// Driver reached the pickup point: title, timeout and a spoken prompt.
						title.setText("等待接驾");
						handler.removeMessages(2);
						BaseApplication.getMySynthesizer().startSpeaking(
								"司机已到达上车地点", mTtsListener);
					} else if ("4".equals(checkStatuString)) {// 行程开始
						// Trip started: same switch as the poll's 行程中 path, with null checks
						// because a card may not exist yet.
						orderRunFlag = true;
						callcar_wait_cancle.setVisibility(View.GONE);
						order_wait_info.setVisibility(View.GONE);
						if (mlocationClient != null) {
							mlocationClient.stopLocation();
							mlocationClient.onDestroy();
						}
						mlocationClient = null;
						title.setText("行程中");
						shareFlag=1;
						// 司机卡片可能尚未创建，需判空
						if (order_wait_cancle_order!=null){
							order_wait_cancle_order.setVisibility(View.GONE);
						}
						if (driverPhone!=null){
							driverPhone.setVisibility(View.GONE);
						}
						if (contact_customer_service!=null){
							contact_customer_service.setVisibility(View.VISIBLE);
						}
						if (one_button_alarm!=null){
							one_button_alarm.setVisibility(View.VISIBLE);
						}
						popupWindow.dismiss();
						handler.removeMessages(2);
						tripStatus.setText("行程已开始,请系好安全带");
						if(type1!=null&&type1.equals("CallcarSpecialLinePayActivity")){
							order_wait_share_journey.setVisibility(View.VISIBLE);
							contact_customer_service1.setVisibility(View.GONE);
							Log.e("aaaaaa", "type1:" + type1);
						}
						initPopup(R.layout.order_wait_popup3);
						// Closes the matching screen if it is still open.
						if (OrderMatchingActivity.instance != null) {
							OrderMatchingActivity.instance.finish();
						}
						aMap.clear();
						// 展示图标
						activate(mListener);
						setMapIcon(lat, lon, ("0"));
						setMapIcon(endLat, endLon, ("1"));
					} else if ("5".equals(checkStatuString)) {// 订单完成，跳转至支付页面
						// Trip finished: leave for the pay or comment screen, but only when a
						// "type" extra is present; otherwise the screen stays.
						handler.removeMessages(2);
						popupWindow.dismiss();
						// Main, journey and airport orders go to comment when carNat is "1" and
						// payment otherwise; other types go to comment.
						if (getIntent().getStringExtra("type") != null) {
							Intent intent1 = null;
							if (getIntent().getStringExtra("type").equals(
									"CallcarMainActivity")
									|| getIntent().getStringExtra("type")
											.equals("MyJourneyActivity")
									|| getIntent().getStringExtra("type")
											.equals("CallcarAirportActivity")) {
								if (carNat.equalsIgnoreCase("1")) {
									intent1 = new Intent(
											OrderWaitActivity.this,
											OrderCommentAcitvity.class);
									intent1.putExtra(
											"orderId",
											getIntent()
													.getStringExtra(
															"orderId"));
									intent1.putExtra("driverInfo",
											(Serializable) driverInfo);

								} else {
									intent1 = new Intent(
											OrderWaitActivity.this,
											OrderPayActivity.class);
									intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent1.putExtra("carNat", carNat);
									intent1.putExtra("carBusn", carBusn);
									intent1.putExtra("startString",
											getIntent().getStringExtra(
													"startString"));
									intent1.putExtra("terminiString",
											getIntent().getStringExtra(
													"terminiString"));
									intent1.putExtra("orderId",
											getIntent().getStringExtra(
													"orderId"));
									intent1.putExtra("driverInfo",
											(Serializable) driverInfo);
									intent1.putExtra("cashernum", casherNum);
								}
							} else {
								intent1 = new Intent(OrderWaitActivity.this,
										OrderCommentAcitvity.class);
								intent1.putExtra("orderId",
										getIntent().getStringExtra("orderId"));
								intent1.putExtra("driverInfo",
										(Serializable) driverInfo);

							}
							if(!TextUtils.isEmpty(getIntent().getStringExtra("serveType"))){
								intent1.putExtra("serveType","daijia");
							}
							// Only the first finishing path starts the next screen; the activity
							// finishes regardless.
							if (!gotoPayFlag) {
								gotoPayFlag = true;

								startActivity(intent1);
							}
							overridePendingTransition(R.anim.activity_enter,
									R.anim.activity_exit);
							finish();
						}
					} else if ("6".equals(checkStatuString)) {// 订单取消
						ToastUtils.showTaost(OrderWaitActivity.this, "订单已取消");
						BaseApplication.getMySynthesizer().startSpeaking(
								"后台推送订单已取消", mTtsListener);
						// With a single card the whole screen returns to waiting: cards hidden,
						// 900000 ms timeout re-posted and the pickup-to-destination route redrawn.
						if (driverInfo.size() == 1) {
							if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {
								orderinfo.setVisibility(View.GONE);
								specialLineLin.setVisibility(View.VISIBLE);
							} else {
								orderinfo.setVisibility(View.VISIBLE);
								specialLineLin.setVisibility(View.GONE);
							}
							vp.setVisibility(View.GONE);
							driverInfo.clear();
							title.setText("等待接单");
							handler.sendEmptyMessageDelayed(2, 15 * 60 * 1000);
							isEndPointFlag=true;
							driverLatLngList.clear();
							order_wait_info.setVisibility(View.GONE);
							aMap.clear();
							initNavi(new LatLonPoint(lat, lon),
									new LatLonPoint(endLat, endLon), false);
						} else {// 移除取消订单的司机
							// With several cards only the matching driverId is removed, along with
							// its page view found by tag; at most one card goes per push.
							String cacelDriverId = data.getDriverId();
							for (int i = 0; i < driverInfo.size(); i++) {
								if (driverInfo.get(i).getDriverId()
										.equals(cacelDriverId)) {
									driverInfo.remove(i);
									vp.removeView(vp.findViewWithTag(cacelDriverId));
									adapter.notifyDataSetChanged();
									break;
								}
							}
							// If removal left no cards, reset to waiting as in the single-card
							// case; otherwise rebind the adapter to the shorter list.
							if (driverInfo.size() == 0) {
								if (type1 != null && type1.equals("CallcarSpecialLinePayActivity")) {
									orderinfo.setVisibility(View.GONE);
									specialLineLin.setVisibility(View.VISIBLE);
								} else {
									orderinfo.setVisibility(View.VISIBLE);
									specialLineLin.setVisibility(View.GONE);
								}
								vp.setVisibility(View.GONE);
								title.setText("等待接单");
								handler.sendEmptyMessageDelayed(2,
										15 * 60 * 1000);
								isEndPointFlag=true;
								driverLatLngList.clear();
								order_wait_info.setVisibility(View.GONE);
								aMap.clear();
								initNavi(new LatLonPoint(lat, lon),
										new LatLonPoint(endLat, endLon), false);
							} else {
								addVpIndicator();
								vp.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					} else if ("7".equals(checkStatuString)) {// 弹出是否继续等待

						// continueFlag makes this dialog appear once until cleared. carNat "3"
						// orders get the long-distance dialog first; later pushes fall back to the
						// regular one unless the cancel window is open.
						if(!continueFlag){
							continueFlag = true;
							if("3".equals(carNat)&&!longDistanceFlag){
								initDialog5(R.layout.order_long_distance_dialog);
								longDistanceFlag = true;
							}else{
							if (!isOpenCancelWindow) {
								initDialog2(R.layout.order_waitchoice_dialog);
								continueFlag = true;
							}
						 }
						}
					} else if ("8".equals(checkStatuString)) {// 账号已在其他设备登录
						// Signed in elsewhere: remove the stored photo file, clear all config
						// preferences and close every collected activity.
						File sdcard = Environment.getExternalStorageDirectory();
						File appFile = new File(sdcard, "/download_test/photo.jpg");
						appFile.delete();

						if (sp == null) {
							sp = getSharedPreferences("config",
									Context.MODE_PRIVATE);
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.clear();
						edit.commit();
						ToastUtils.showTaost(OrderWaitActivity.this,
								"你的账号已被其他设备登录");
						ActivityCollector.finishAll();
					}
				} else {
					ToastUtils.showTaost(OrderWaitActivity.this, data.getMsg());
				}
			}
		}
	}

	/**
	 * Called by the map through setLocationSource and directly when the trip starts or every 20 s
	 * while it runs; each call reapplies the options and starts location.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		Log.i("OrderWaitActivity", "mlocationClient");
		if (mlocationClient == null) {
			// The client is built only when none exists; the trip-start paths null it first so a
			// new one is built.
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			mLocationOption.setInterval(2000);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setWifiActiveScan(true);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}
		// While the trip runs, onCameraChangeFlag is set so the next successful fix refits the
		// camera once.
		if(orderRunFlag){
			// 行程中定位后重新调整地图视野
			mLocationOption.setOnceLocation(false);
			onCameraChangeFlag = true;
		}else{
			mLocationOption.setOnceLocation(false);
		}


		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
		// 在定位结束后，在合适的生命周期调用onDestroy()方法
		// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
		mlocationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears the listener and destroys the client, so onLocationChanged ignores fixes until
		// activate runs again.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Handles each fix: stores the address, may refit the camera and, while the trip runs, records
	 * the path and moves the car marker.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Fixes are ignored unless activate has set a listener and a client exists.
			if (mListener != null && mlocationClient != null) {
				if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					// Kept for the help request's address.
					address=location.getAddress();
					// Camera refit runs before the trip map is drawn or once after activate asked
					// for it; only the 等待接单 title frames pickup and destination.
					if(!clearFlag || onCameraChangeFlag){

					if ("等待接单".equals(title.getText().toString())) {
						LatLngBounds bounds = createBounds(lat, lon, endLat, endLon);
						//中心点发生偏移，防止终点图标被底部弹窗挡住
						aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 150, 150, 150, 600), 200, null);
						}
						// Cleared whether or not the camera moved, so one refit request is used
						// per fix.
						onCameraChangeFlag = false;
					}
					mCurrentLat = location.getLatitude();
					mCurrentLon = location.getLongitude();
					// Trip stage: frame current position and destination with 150-pixel padding on
					// three sides and 600 at the bottom.
					if (orderRunFlag) {
						// 存放定位点
						LatLngBounds bounds = createBounds(location.getLatitude(),location.getLongitude(),endLat, endLon);
						aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 150, 150, 150, 600), 200, null);
						if (orderRunFlag) {
							// Later fixes save a single-point list; the segment runs from the
							// previous save time to now.
							if (record != null) {
								mStartTime = mEndTime;
								mEndTime = System.currentTimeMillis();
								List<AMapLocation> amapList = new ArrayList<AMapLocation>();
								amapList.add(location);
								saveRecord(amapList, record.getDate());
							} else {
								// 创建轨迹记录
								record = new PathRecord();
								// First trip fix creates the record, dates it and saves it with
								// its one point.
								mStartTime = System.currentTimeMillis();
								// 记录时间
								record.setDate((getcueDate(mStartTime)));
								// 记录起点
								record.addpoint(location);
								mEndTime = System.currentTimeMillis();
								saveRecord(record.getPathline(), record.getDate());
							}
							if (marker != null) {
								marker.remove();
							}
							// 中间点
							PolylineOptions oo = new PolylineOptions();
							// A one-point transparent polyline only supplies the car marker's
							// position.
							oo.add(new LatLng(location.getLatitude(), location.getLongitude()));
							oo.width(5);
							oo.color(Color.TRANSPARENT);
							aMap.addPolyline(oo);
							MarkerOptions options = new MarkerOptions();
							options.setFlat(true);
							options.anchor(0.5f, 0.5f);
						    if ("1".equals(carNat)) {
								options.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.car_yellow));
							} else {
								options.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.car_white));
							}
							// The previous car marker is removed before adding the new one so only
							// one car shows.
							options.position(oo.getPoints().get(0));
							// 先移除上一次添加的车辆标记，避免重叠
							if(carMarker != null){
								carMarker.remove();
							}
							carMarker = aMap.addMarker(options);
							// Once the trip map is drawn, rotation runs from the oldest stored
							// point to this fix; before that, from the pickup point.
							if(clearFlag){
								carMarker.setRotateAngle((float) getAngle(latLngList.get(0),
										new LatLng(location.getLatitude(),location.getLongitude())));
							}else{
								carMarker.setRotateAngle((float) getAngle(new LatLng(lat,lon),
										new LatLng(location.getLatitude(),location.getLongitude())));
							}

							// latLngList is capped at three points, so the car faces along the
							// path from about three fixes back.
							latLngList.add(new LatLng(location.getLatitude(),
									location.getLongitude()));
							if (latLngList.size() >= 4) {
								latLngList.remove(0);
							}
						}
					}
				} else {
				}
			}
		} else {
		}
	}

	/**
	 * Formats a timestamp as the record's date string, including its double and trailing spaces.
	 */
	private String getcueDate(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss ");
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}


	/**
	 * Adds the fixes to the local path record for this orderId, creating it or extending it. Empty
	 * or null lists are ignored.
	 */
	protected void saveRecord(List<AMapLocation> list, String time) {
		if (list != null && list.size() > 0) {
			// The database is opened and closed within each call.
			DbHepler = new DbAdapter(this);
			DbHepler.open();
			// Duration and average speed come from mStartTime and mEndTime, so callers set both
			// before calling.
			String duration = getDuration();
			float distance = getDistance(list);
			String average = getAverage(distance);
			String pathline = getPathLineString(list);
			AMapLocation firstLocaiton = list.get(0);
			AMapLocation lastLocaiton = list.get(list.size() - 1);
			String stratpoint = amapLocationToString(firstLocaiton);
			String endpoint = amapLocationToString(lastLocaiton);
			// An existing record with points is extended; a record without points is created
			// again.
			PathRecord pathrecord = DbHepler.queryRecordByOrderId(orderId);
			if (pathrecord != null) {
				// 如果有则更新当前数据
				List<AMapLocation> oldlist = pathrecord.getPathline();
				if (oldlist != null && oldlist.size() != 0) {
					String duration2 = pathrecord.getDuration();
					String distance2 = pathrecord.getDistance();
					String pathline2 = getPathLineString(oldlist);
					// Durations are summed in seconds: 12.5 stored plus 2.0 new gives 14.5.
					Double duration3 = Double.parseDouble(duration)
							+ Double.parseDouble(duration2);
					List<AMapLocation> joinList = new ArrayList<AMapLocation>();
					joinList.add(oldlist.get(oldlist.size() - 1));
					joinList.add(firstLocaiton);
					// Total distance is old distance plus new distance plus the gap from the old
					// last point to the new first point. Example: 120.0 stored, 0 for a one-point
					// list and a 15-metre gap give 135.0.
					Double distance3 = Double.parseDouble(String
							.valueOf(distance)) + Double.parseDouble(distance2)
							+ getDistance(joinList);
					DbHepler.updateRecord(Double.toString(distance3),
							Double.toString(duration3), average, pathline2
									+ ";" + pathline, endpoint, orderId);
				} else {
					DbHepler.createrecord(String.valueOf(distance), duration,
							average, pathline, stratpoint, endpoint, time,orderId);
				}
			} else {
				// No record for this order yet: create one with this list as start and end.
				DbHepler.createrecord(String.valueOf(distance), duration,average, pathline, stratpoint, endpoint, time,orderId);
			}
			DbHepler.close();
		}
	}

	/**
	 * Elapsed seconds as text: 2500 ms gives "2.5".
	 */
	private String getDuration() {
		return String.valueOf((mEndTime - mStartTime) / 1000f);
	}

	/**
	 * Metres per millisecond; zero elapsed time gives NaN for zero distance and Infinity
	 * otherwise.
	 */
	private String getAverage(float distance) {
		return String.valueOf(distance / (mEndTime - mStartTime));
	}

	/**
	 * Sums straight-line distances between consecutive fixes; zero or one fix gives 0.
	 */
	private float getDistance(List<AMapLocation> list) {
		float distance = 0;
		if (list == null || list.size() == 0) {
			return distance;
		}
		for (int i = 0; i < list.size() - 1; i++) {
			AMapLocation firstpoint = list.get(i);
			AMapLocation secondpoint = list.get(i + 1);
			LatLng firstLatLng = new LatLng(firstpoint.getLatitude(),
					firstpoint.getLongitude());
			LatLng secondLatLng = new LatLng(secondpoint.getLatitude(),
					secondpoint.getLongitude());
			double betweenDis = AMapUtils.calculateLineDistance(firstLatLng,
					secondLatLng);
			distance = (float) (distance + betweenDis);
		}
		return distance;
	}

	/**
	 * Joins each fix's text with ";" and drops the trailing separator; an empty list gives "".
	 */
	private String getPathLineString(List<AMapLocation> list) {
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuffer pathline = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			AMapLocation location = list.get(i);
			String locationjson = amapLocationToString(location);
			pathline.append(locationjson).append(";");
		}
		String pathLineString = pathline.toString();
		pathLineString = pathLineString.substring(0,
				pathLineString.length() - 1);
		return pathLineString;
	}

	/**
	 * Encodes a fix as latitude, longitude, provider, time, speed and bearing separated by commas.
	 */
	private String amapLocationToString(AMapLocation location) {
		StringBuffer locJson = new StringBuffer();
		locJson.append(location.getLatitude()).append(",");
		locJson.append(location.getLongitude()).append(",");
		locJson.append(location.getProvider()).append(",");
		locJson.append(location.getTime()).append(",");
		locJson.append(location.getSpeed()).append(",");
		locJson.append(location.getBearing());
		return locJson.toString();
	}

	/**
	 * Reacts to a "finishCheckCode" extra from a child screen: 1 stops polling and the refresh
	 * task; 11 also finishes, opening the main screen first for intercity orders.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.a("onActivityResult", "onActivityResult" + requestCode + "- "
				+ resultCode);
		if (data != null) {
			try {
				if (data.getIntExtra("finishCheckCode", 0) == 1) {
					autoHandler.removeCallbacks(autoRunnable);
					autoRefreshCarHandler
							.removeCallbacks(autoRefreshCarRunnable);
				}
				if (data.getIntExtra("finishCheckCode", 0) == 11) {
					autoHandler.removeCallbacks(autoRunnable);
					autoRefreshCarHandler
							.removeCallbacks(autoRefreshCarRunnable);
					if (type.equals("CallcarIntercityActivity")) {
						Intent intent = new Intent(OrderWaitActivity.this,
								CallcarMainActivity.class);
						startActivity(intent);
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the driver photo as PNG to a fixed path on external storage, replacing any previous
	 * file.
	 */
	public void savaImage(Bitmap bmp) {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int i = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// -1 is PERMISSION_DENIED; the request uses code 101, whose result retries this save.
			if (i == -1){
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
			}
		}
		// mkdir creates only the last directory of the path.
		File fileName = new File(Environment.getExternalStorageDirectory().getPath()+"/crash/XYNetCarPassenger/");
		if(!fileName.exists()){
			fileName.mkdir();
		}
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/crash/XYNetCarPassenger/driverPhoto.png");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/crash/XYNetCarPassenger/driverPhoto.png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Code 101 retries the photo save with the kept bitmap once write access is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 101:
				if (permissions.length>0&& grantResults.length>0 &&
						permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
					savaImage(driverBitmap);
				}
				break;
		}
	}

	/**
	 * 每隔20秒 刷新车辆的位置
	 */
	private void autoRefreshCarAddress() {
		// Posts a task that reruns every 20000 ms until removed; it restarts location only while
		// the trip runs.
		autoRefreshCarHandler = new Handler();
		autoRefreshCarRunnable = new Runnable() {
			@Override
			public void run() {
				if (orderRunFlag) {
					activate(mListener);
				}
				// Reposting itself before returning keeps the cycle going.
				autoRefreshCarHandler.postDelayed(this, 1000 * 20);
			}
		};
		autoRefreshCarHandler.postDelayed(autoRefreshCarRunnable, 1000 * 20);
	}

	/**
	 * Opens the cancel popup and dims the window; the popup is created once, with the orderId,
	 * type and icu values present at the first call.
	 */
	private void openOrderCancleWindow(View v){

		if(mOrderCancelPopup == null){
			mOrderCancelPopup = new OrderCancelPopup();
			mOrderCancelPopup.setmOrderId(orderId);
			mOrderCancelPopup.setmType(type);
			mOrderCancelPopup.setmIcu(icu+"");
		}
		mOrderCancelPopup.showOrderCanclePopupWindow(v,this);
		// Set so the "7" push does not open its dialog over the cancel window.
		backgroundAlpha(this, 0.5f);
		isOpenCancelWindow = true;
	}

	/**
	 * 接收取消订单弹窗的结果
	 */
	public class NewMsgReceiver extends BroadcastReceiver {

		/**
		 * "orderCancelSuccess" stops polling and the refresh task and closes the screen, opening
		 * the main screen for orders from it; "orderCancelClose" only clears isOpenCancelWindow.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("orderCancelSuccess")){

				try {
					autoHandler.removeCallbacks(autoRunnable);
					autoRefreshCarHandler.removeCallbacks(autoRefreshCarRunnable);
					if (type.equals("CallcarMainActivity")) {
						Intent intent1 = new Intent(OrderWaitActivity.this,
								CallcarMainActivity.class);
						startActivity(intent1);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(intent.getAction().equals("orderCancelClose")){
				isOpenCancelWindow=false;
			}
		}

	}

	/**
	 * 在地图上添加起点（type为"0"）或终点图标
	 * @param lat
	 * @param lon
	 */
	private void setMapIcon(Double lat, Double lon, String type) {
		 // Either coordinate equal to 0 draws nothing, so missing extras leave no icon.
		 if (lat != 0 && lon != 0) {
			 LatLng point = new LatLng(lat, lon);
			 MarkerOptions options2 = new MarkerOptions();
			 options2.position(point);
			 options2.draggable(true);
			 options2.visible(true);
			 options2.anchor(0.5f, 0.5f);
			 //设置用户起点、终点不同的图标
			 if("0".equals(type)){
				 options2.icon(BitmapDescriptorFactory
						 .fromResource(R.drawable.start_point));
			 }else{
				 options2.icon(BitmapDescriptorFactory
						 .fromResource(R.drawable.end_point));
			 }
			 aMap.addMarker(options2);
		 }
     }
	/**
	 * Draws the driver's car at the given point, facing from the oldest stored driver position;
	 * either coordinate equal to 0 draws nothing.
	 */
	private void initRoadData(Double lat, Double lon) {
		if (lat != 0 && lon != 0) {
			// The old car marker goes, along with every marker carrying MarkerOptions as its
			// object, which is what marks car markers here.
			if(marker != null){
				marker.remove();
				clearMarkers();
			}

			LatLng point = new LatLng(lat, lon);
			markerOptionsCar = new MarkerOptions();
			markerOptionsCar.position(point);
			markerOptionsCar.draggable(true);
			markerOptionsCar.visible(true);
			markerOptionsCar.anchor(0.5f,0.5f);
			if ("1".equals(carNat)) {
				markerOptionsCar.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.car_yellow));
			} else if("3".equals(carNat)){
				markerOptionsCar.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.dsndriver));
			} else{
				markerOptionsCar.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.car_white));
			}

			marker = aMap.addMarker(markerOptionsCar);

			marker.setObject(markerOptionsCar);
			// driverLatLngList must already hold this fix or an earlier one, as
			// getDriverPositionTask ensures before calling.
			marker.setRotateAngle((float) getAngle(driverLatLngList.get(0),
					new LatLng(lat, lon)));
			Log.e("TAG","小车跑起来。。。");
		}
	}

	/**
	 * 移除地图上以MarkerOptions为附加对象的标记
	 */
	private void clearMarkers() {
		// Removes only markers whose attached object is a MarkerOptions; start and end icons carry
		// none and stay.
		List<Marker> mapScreenMarkers = this.aMap.getMapScreenMarkers();

		for (int j = 0; j < mapScreenMarkers.size(); j++) {

			Marker marker2 = mapScreenMarkers.get(j);

			if (marker2.getObject() instanceof MarkerOptions) {
				marker2.remove();
			}
		}
	}
	/**
	 * Angle of the segment starting at startIndex; throws when no next point exists.
	 */
	private double getAngle(int startIndex,Polyline virtureRoad) {
		if ((startIndex + 1) >= virtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = virtureRoad.getPoints().get(startIndex);
		LatLng endPoint = virtureRoad.getPoints().get(startIndex + 1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngle(LatLng startPoint, LatLng endPoint) {
		// Converts a segment into a marker rotation in degrees, using latitude over longitude as
		// the slope.
		double slope = getSlope(startPoint, endPoint);
		// Same longitude: 0 when moving north, 180 otherwise.
		if (slope == Double.MAX_VALUE) {
			if (endPoint.latitude > startPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		// Adds 180 when the latitude change and slope differ in sign.
		if ((endPoint.latitude - startPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		double radio = Math.atan(slope);
		// Example: from (0,0) to latitude 1, longitude 1 gives slope 1, atan 45°, no extra, so
		// -45; to latitude 1, longitude -1 gives slope -1, an extra 180, so 45.
		double angle = 180 * (radio / Math.PI) + deltAngle - 90;
		return angle;
	}

	/**
	 * Intercept of the line latitude = slope × longitude + b through the point.
	 */
	private double getInterception(double slope, LatLng point) {

		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	/**
	 * 算出斜率
	 */
	private double getSlope(int i,Polyline virtureRoad) {
		// Slope of the segment starting at i; throws when no next point exists.
		if ((i + 1) >= virtureRoad.getPoints().size())
			throw new RuntimeException("index out of bonds");
		LatLng startPoint = virtureRoad.getPoints().get(i);
		LatLng endPoint = virtureRoad.getPoints().get(i + 1);
		return getSlope(startPoint, endPoint);
	}

	/**
	 * 算出斜率
	 *
	 * @param startPoint
	 * @param endPoint
	 * @return
	 */
	private double getSlope(LatLng startPoint, LatLng endPoint) {
		// Equal longitudes give Double.MAX_VALUE, which the callers treat as a north-south
		// segment.
		if (endPoint.longitude == startPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((endPoint.latitude - startPoint.latitude) / (endPoint.longitude - startPoint.longitude));
		return slope;

	}

	private static final int TIME_INTERVAL = 100; //每次移动间隔100毫秒
	private static final double DISTANCE = 0.00001;//图标每次移动的距离
	/**
	 * 根据斜率算出每次移动的距离
	 *
	 * @return
	 */
	private double getXMoveDistance(double slope) {
		// Latitude step per tick for the marker animation: the share of DISTANCE along latitude.
		// Slope 1 gives 0.00001 / √2 ≈ 0.00000707; north-south gives the full DISTANCE.
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}
	/**
	 * 循环进行移动逻辑
	 * @param mMoveMarker
	 * @param mVirtureRoad
	 */
	public void moveLooper(final Marker mMoveMarker, final Polyline mVirtureRoad) {
		// Moves a marker along every segment of the polyline on a background thread, stepping
		// latitude each TIME_INTERVAL and computing longitude from the segment's line.
		new Thread() {
			public void run() {
				for (int i = 0; i < mVirtureRoad.getPoints().size() - 1; i++) {
					LatLng startPoint = mVirtureRoad.getPoints().get(i);
					LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
					mMoveMarker.setPosition(startPoint);
					mMoveMarker.setRotateAngle((float) getAngle(startPoint,
							endPoint));
					double slope = getSlope(startPoint, endPoint);
					// 是不是正向的标示
					boolean isInverse = (startPoint.latitude > endPoint.latitude);
					// Points are derived from the line through the segment's start, so each step
					// stays on that segment.
					double intercept = getInterception(slope, startPoint);
					// The step sign follows direction: positive moving south, negative moving
					// north, since the loop subtracts it.
					double xMoveDistance = isInverse ? getXMoveDistance(slope)
							: 0 - getXMoveDistance(slope);

					// The loop runs until latitude passes the segment end in the travel direction.
					for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isInverse); j = j
							- xMoveDistance) {
						LatLng latLng = null;
						if (slope != Double.MAX_VALUE) {
							latLng = new LatLng(j,
									(j - intercept) / slope);
						} else {
							latLng = new LatLng(j,
									startPoint.longitude);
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

	/**
	 * Orders two points into a bounds box: larger latitude and longitude form the north-east
	 * corner. Example: (31.8, 117.2) and (31.9, 117.1) give north-east (31.9, 117.2) and
	 * south-west (31.8, 117.1).
	 */
	static public LatLngBounds createBounds(Double lat1, Double lng1,  Double lat2,  Double lng2) {
		if (!(lat1 >= lat2)) {
			Double tmp = lat2; lat2 = lat1; lat1 = tmp;
		}

		if (!(lng1 >= lng2)) {
			Double tmp = lng2; lng2 = lng1; lng1 = tmp;
		}

		LatLng ne = new LatLng(lat1, lng1);
		LatLng sw = new LatLng(lat2, lng2);
		LatLngBounds bounds = new LatLngBounds(sw, ne);
		return bounds;
	}
	private void addVpIndicator() {

	}

}
