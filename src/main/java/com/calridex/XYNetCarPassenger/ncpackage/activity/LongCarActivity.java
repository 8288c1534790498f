/*
 * A booking form for long-term charter orders. Tapping the start or end field opens the address
 * picker, the car-type row opens ChoiseCarActivity, and one of four duration tiles sets chartDays.
 * onActivityResult stores the picked data in the start (suffix 1) and end (suffix 2) fields. Once
 * both coordinates are known, getDistance starts an asynchronous drive-route search that fills
 * orderMile. Confirm runs toNext, which validates the form in a fixed order and packs a Bundle
 * that confirmOrder sends as a charter.createLongBagOrder request.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.HistoryAddressFile;
import com.calridex.XYNetCarPassenger.ncpackage.hyutils.DialogUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LongCarActivity extends BaseActivity implements OnClickListener{

	private View pView;
	
	private TextView longStart, longEnd;//出发地  目的地
	
	private TextView phone_number_tv;//联系人
	
	private TextView carType_tv;
	private TextView peoplenum_tv;//人数
	private LinearLayout one_month_lay;
	private LinearLayout three_month_lay;
	private LinearLayout six_month_lay;
	private LinearLayout one_year_lay;
	
	private Button confirmBtn;//确认
	
	private String currentCity;//当前城市
	
	private String chartType;
	private String chartTypeId;
	private String passId;
	/**
	 * Value sent as chartDays. It defaults to "1", matching the one_month tile, and the other
	 * tiles set "3", "6" or "12".
	 */
	private String chartDays="1";//包车时长
	/**
	 * areaCode1 and areaCode2 come from the address picker for the start and the end, and are sent
	 * as startDistrictCode and endDistrictCode.
	 */
	private String s,areaCode1,areaCode2;//区号
	
	/**
	 * Suffix 1 holds start-address data and suffix 2 end-address data, both filled in
	 * onActivityResult; address1 and address2 are the picker's address followed by its place name.
	 */
	private String terminiCityName1,terminiCityName2,currentCityCode, address1, address2, district1, district2;
	
	/**
	 * Each point stays null until its matching address is picked, and getDistance returns early
	 * until both are set.
	 */
	private LatLonPoint srartLatLonPoint; //开始经纬度
	private LatLonPoint endLatLonPoint; //结束经纬度
	/**
	 * Set asynchronously by the route listener to kilometres rounded to two places; it stays empty
	 * until a drive route comes back.
	 */
	private String orderMile="";//预估里程
	Map<Integer, HistoryAddressFile> addressFileList = new HashMap<>();
	List<TextView> textList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long_bag);
		TextView semidisposableMiddleText = (TextView) findViewById(R.id.title_tv);
		semidisposableMiddleText.setText("长包业务");
		AppApplication.getApp().addActivity(this);
		// The passenger id from the launching intent, sent with the order in confirmOrder.
		passId = this.getIntent().getStringExtra("passId");
		ImageButton left = (ImageButton) findViewById(R.id.back_bn);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().clearView();
			}
		});
		
		// The current city is passed to the address picker as cityName for both start and end.
		currentCity=this.getIntent().getStringExtra("currentCity");
		currentCityCode=this.getIntent().getStringExtra("currentCityCode");
		confirmBtn=(Button) findViewById(R.id.confirm_btn);
		// The button is made visible here and is hidden again only after an order succeeds.
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toNext();
			}
		});
		
		initView();
	}
	

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: empty start, empty
	 * end, same start and end, zero passengers, invalid phone, then any blank passenger, phone or
	 * car-type text. Only when all of them pass is the Bundle built and handed to confirmOrder.
	 */
	private void toNext() {
		// 校验
				if (longStart.getText().toString().equals("")) {
					ToastUtils.showTaost(this, "出发地不能为空");
					return;
				}
				if (longEnd.getText().toString().equals("")) {
					ToastUtils.showTaost(this, "目的地不能为空");
					return;
				}

				if (longStart.getText().toString().equals(longEnd.getText())) {
					ToastUtils.showTaost(this, "目的地不能和出发地一致");
					return;
				} 
				// Strips the "人" suffix, so "0人" becomes "0" and is rejected, while "3人" passes as
				// "3".
				if (  peoplenum_tv.getText().toString().replace("人", "").trim().equals("0")){
					ToastUtils.showTaost(this, "人数不能为0");
					return;
				}
				if (!Util.isChinaPhoneLegal(phone_number_tv.getText().toString().trim())){
					ToastUtils.showTaost(this, "手机号格式不对");
					return;
				}
				// The order proceeds only when the passenger, phone and car-type texts are all
				// non-blank after trimming; otherwise a single generic toast is shown.
				if (!TextUtils.isEmpty(peoplenum_tv.getText().toString().replace("人", "").trim())&&!TextUtils.isEmpty(phone_number_tv.getText().toString().trim())
						&&!TextUtils.isEmpty(carType_tv.getText().toString().trim())){
					
				}else{
					ToastUtils.showTaost(this, "信息填写不能为空!");
					return ;
				}
				// These keys must match the ones read back in confirmOrder. takeAddr is the start
				// field's visible text, which onActivityResult sets to address1.
				Bundle bundle =new Bundle();
				bundle.putString("orderEndAddr", address2);
				bundle.putString("passNum", peoplenum_tv.getText().toString().replace("人", "").trim());
				bundle.putString("contactMobile", phone_number_tv.getText().toString().trim());
				bundle.putString("carTypeId", chartTypeId);
				bundle.putString("chartDays", chartDays);
				bundle.putString("orderStartAddr", address1);
				bundle.putString("endDistrictName", district2);
				bundle.putString("takeAddr", longStart.getText().toString());
				bundle.putString("startDistrictCode", areaCode1);
				bundle.putString("startDistrictName", district1);
				bundle.putString("endDistrictCode", areaCode2);
				confirmOrder(bundle);
		
		
		
	}
	
	private void initView(){
		peoplenum_tv=(TextView) findViewById(R.id.long_peoplenum_tv);
		phone_number_tv=(TextView) findViewById(R.id.phone_number_tv);
		one_month_lay=(LinearLayout) findViewById(R.id.one_month_tv);
		three_month_lay=(LinearLayout) findViewById(R.id.three_month_tv);
		six_month_lay=(LinearLayout) findViewById(R.id.six_month_tv);
		one_year_lay=(LinearLayout) findViewById(R.id.one_year_tv);
		longStart=(TextView) findViewById(R.id.long_car_airport_start);
		longEnd=(TextView) findViewById(R.id.long_car_airport_termini);
		longStart.setOnClickListener(this);
		longEnd.setOnClickListener(this);
		one_month_lay.setOnClickListener(this);
		three_month_lay.setOnClickListener(this);
		six_month_lay.setOnClickListener(this);
		one_year_lay.setOnClickListener(this);
		
		// Warns as soon as exactly 11 characters (after trimming) are entered and the number fails
		// isChinaPhoneLegal. Shorter or longer input gives no toast here, and toNext repeats the
		// check on submit.
		phone_number_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length()==11) {
					if (!Util.isChinaPhoneLegal(s.toString()))
					ToastUtils.showTaost(LongCarActivity.this, "手机号格式不对");
				}
			}
		});
		((RelativeLayout)findViewById(R.id.longCarType_rl)).setOnClickListener(this);
		carType_tv = (TextView) findViewById(R.id.longCarType_tv);
		
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Both address fields open the same picker with request code 1001, and only fromWhere
		// tells them apart. The picker's result code (1001 for start, 1002 for end) decides which
		// field is filled.
		switch(v.getId()){
		case R.id.long_car_airport_start:
			intent = new Intent(this, CallcarChoiceAddressActivity.class);
			intent.putExtra("from", "LongCarActivity");
			intent.putExtra("fromWhere", "LongCarActivityStart");
			intent.putExtra("cityName", currentCity);
			startActivityForResult(intent, 1001);
			break;
		case R.id.longCarType_rl:
			intent = new Intent(this, ChoiseCarActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.long_car_airport_termini:
			intent = new Intent(this, CallcarChoiceAddressActivity.class);
			intent.putExtra("from", "LongCarActivity");
			intent.putExtra("fromWhere", "LongCarActivityEnd");
			intent.putExtra("cityName", currentCity);
			startActivityForResult(intent, 1001);
			break;
		// Each duration tile sets chartDays and takes the selected background while resetting the
		// other three, so after a tap only the tapped tile looks selected.
		case R.id.one_month_tv:
			chartDays="1";
			one_month_lay.setBackgroundResource(R.drawable.long_car_shape_background);
			three_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			six_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			one_year_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			break;
		case R.id.three_month_tv:
			chartDays="3";
			one_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			three_month_lay.setBackgroundResource(R.drawable.long_car_shape_background);
			six_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			one_year_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			break;
		case R.id.six_month_tv:
			chartDays="6";
			one_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			three_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			six_month_lay.setBackgroundResource(R.drawable.long_car_shape_background);
			one_year_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			break;
		case R.id.one_year_tv:
			chartDays="12";
			one_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			three_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			six_month_lay.setBackgroundResource(R.drawable.long_car_type_shape_background);
			one_year_lay.setBackgroundResource(R.drawable.long_car_shape_background);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		/*回传车型*/
		case 1:
			// A car type is taken only when the picker returns result code 1. Any other result,
			// such as RESULT_CANCELED (0), keeps the previous choice.
			if(resultCode==1){
				chartType=data.getStringExtra("chartType");
				chartTypeId=data.getStringExtra("chartTypeId");
				carType_tv.setText(chartType+" ");
			}
			break;
			/*回传地址*/
		case 1001:
			// cityLat and cityLon must be numeric strings, because Double.parseDouble throws on
			// null or malformed values. Each branch calls getDistance, which searches only once
			// both points exist, so picking the second address triggers the search.
			if (resultCode == 1001) {
				String cityLon = data.getStringExtra("cityLon");
				String cityLat = data.getStringExtra("cityLat");
				srartLatLonPoint =new LatLonPoint(Double.parseDouble(cityLat), Double.parseDouble(cityLon));
				String nameResult = data.getStringExtra("nameResult");
				String cityCode=data.getStringExtra("cityCode");
				cityCode = cityCode+"00";
				terminiCityName1 = data.getStringExtra("cityName");
				district1 = data.getStringExtra("district");
				areaCode1=data.getStringExtra("areaCode");
				address1=data.getStringExtra("address") + nameResult;
				longStart.setText(address1);
				getDistance();
			}else if (resultCode == 1002) {
				String cityLon = data.getStringExtra("cityLon");
				String cityLat = data.getStringExtra("cityLat");
				endLatLonPoint =new LatLonPoint(Double.parseDouble(cityLat), Double.parseDouble(cityLon));
				String nameResult = data.getStringExtra("nameResult");
				String cityCode=data.getStringExtra("cityCode");
				cityCode = cityCode+"00";
				terminiCityName2 = data.getStringExtra("cityName");
				district2 = data.getStringExtra("district");
				areaCode2=data.getStringExtra("areaCode");
				address2=data.getStringExtra("address") + nameResult;
				longEnd.setText(address2);
				getDistance();
			}
			break;
		}
	}
	/**
	 * 获取预估里程
	 */
	private void getDistance() {
		// The route search is asynchronous, so orderMile changes later through the listener rather
		// than when this method returns.
		Log.e("地图返回的预估距离0", " ,,  ");
		if (srartLatLonPoint==null||endLatLonPoint==null) {
			return;
		}else{
			Log.e("地图返回的预估距离000", " ,,  ");
			RouteSearch mRouteSearch = new RouteSearch(this);//路径规划搜索对象
			RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener(){
				@Override
				public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
				}
				@Override
				public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
					// A result is used only when rCode equals 1000 and at least one path exists;
					// the first path is taken and the rest are ignored.
					if (rCode == 1000) {
						if (result != null && result.getPaths() != null
								&& result.getPaths().size() > 0) {
							DrivePath drivePath = result.getPaths().get(0);
							// Metres are divided as a float: 2125 m gives 2.125, which HALF_UP at
							// two places rounds to 2.13, stored as "2.13".
							float f=drivePath.getDistance()/1000;
							Log.e("地图返回的预估距离1", " ,,  "+f);
							BigDecimal bg = new BigDecimal(f);
							f = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							orderMile=f+"";//获取到地图报的预估距离
							Log.e("地图返回的预估距离2", " ,,  "+orderMile);
							float time=drivePath.getDuration();
							float cost=result.getTaxiCost();//预估车费
							Log.e("地图返回的预估车费", " ,,  "+cost);
						}
					}
				}
				@Override
				public void onRideRouteSearched(RideRouteResult arg0, int arg1) {
				}
				@Override
				public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
				}
			};
			// The listener is registered before calculateDriveRouteAsyn so it is in place when the
			// result arrives.
			mRouteSearch.setRouteSearchListener(mOnRouteSearchListener);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(srartLatLonPoint, endLatLonPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}
	
	/**
	 * 长包下单
	 * @param bundle
	 */
	private void confirmOrder(final Bundle bundle) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("passId", ""+passId);
		SharedPreferences perfence = getSharedPreferences("config",
				MODE_PRIVATE);
		// The half-district pair is added only when a non-empty code is stored in "config"; the
		// name is sent alongside it without a check of its own.
		if (!TextUtils.isEmpty(perfence.getString("halfDistrictCode", ""))) {
			params.put("halfDistrictCode", perfence.getString("halfDistrictCode", ""));
			params.put("halfDistrictName", perfence.getString("halfDistrictName", ""));
		}
		params.put("orderEndAddr", bundle.getString("orderEndAddr"));
		params.put("passNum", bundle.getString("passNum"));
		params.put("contactMobile", bundle.getString("contactMobile"));
		params.put("carTypeId", bundle.getString("carTypeId"));
		params.put("chartDays", bundle.getString("chartDays"));
		params.put("orderStartAddr", bundle.getString("orderStartAddr"));
		params.put("endDistrictName", bundle.getString("endDistrictName"));
		params.put("takeAddr", bundle.getString("takeAddr"));
		params.put("startDistrictCode", bundle.getString("startDistrictCode"));
		params.put("startDistrictName", bundle.getString("startDistrictName"));
		params.put("endDistrictCode", bundle.getString("endDistrictCode"));
		params.put("method", "charter.createLongBagOrder");
		// addSecret is called only after every order field has been put.
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {	
				try {
					JSONObject resultObject = new JSONObject(content);
					String code = resultObject.getString("code");
					// Only code "0000" counts as placed: a toast appears and the confirm button is
					// hidden, so this screen cannot submit the same form twice. Any other code, a
					// body that is not JSON or lacks "code", and a network failure all show the
					// same retry alert.
					if(code.equals("0000")){
						Toast.makeText(LongCarActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
						confirmBtn.setVisibility(View.GONE);
					}else{
						DialogUtils.ShowAlert(LongCarActivity.this, "提示", "下单失败,请稍后重试");
					}
				} catch (JSONException e) {
					DialogUtils.ShowAlert(LongCarActivity.this, "提示", "下单失败,请稍后重试");
					e.printStackTrace();
				}
				
			}

			
			@Override
			public void onFailure(Throwable error) {
				DialogUtils.ShowAlert(LongCarActivity.this, "提示", "下单失败,请稍后重试");
			}
		});
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		// Both the system back key and the title back button call clearView after leaving this
		// screen.
		BaseApplication.getInstance().clearView();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
