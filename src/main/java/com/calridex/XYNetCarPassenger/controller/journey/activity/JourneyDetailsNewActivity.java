/*
 * Shows one finished trip to the passenger and lets them rate the driver, request an invoice, dial
 * the driver, or open the blacklist, complaint and route screens. onCreate registers a payment
 * broadcast receiver, binds the screen views, builds the rating popup, and then initShow fetches
 * trip detail from one of two server methods. showJourneyDetail fills the screen, stores the ids
 * later actions send, and either loads rating labels for a new review or shows the saved one.
 * Label taps collect texts in the shared list field, and changeUi joins them and submits the
 * review. The popup must be built before detail arrives because showJourneyDetail writes to its
 * views.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.JourneyDetail;
import com.calridex.XYNetCarPassenger.bean.LoadEvaluateData;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.controller.moneypackage.activity.BillManagerActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Unicode2Utf8;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 行程详情界面
public class JourneyDetailsNewActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Points at the live instance from onCreate until onDestroy clears it, so other code can reach
	 * this screen while it exists and sees null afterwards.
	 */
	public static JourneyDetailsNewActivity journeyDetailsActivity = null;
	private CircleImageView journey_driver_img;
	private TextView order_time_tv, start_address_tv, end_address_tv, pay_type_tv,
	pay_amount_tv, journey_driver_name_tv, journey_driver_score_tv,
	journey_driver_car_id_tv, journey_driver_car_color_tv,
	journey_driver_car_brand_tv, journey_phone_tv, journey_blacklist_tv,
	journey_complaint_tv, journey_comment_tv, travel_path_tv,
	pay_detail_tv, draw_bill_tv, evaluateTv,
	lableShow1 ,lableShow2,lableShow3,lableShow4,lableShow5,lableShow6;
	/**
	 * Texts of the labels the passenger has currently selected in the popup. textState adds and
	 * removes entries, showEvaluat empties it when the star count changes, and changeUi reads it
	 * and then clears it.
	 */
	private List<String> list = new ArrayList<String>();


	private PopupWindow commentPopupWindow;
	private RatingBar userEvaluate,userEvaluated;
	/**
	 * Label texts for one to five stars, filled by loadEvaluate. showEvaluat and initLable read
	 * indexes 0 to 5, so each array needs at least six entries. start5 staying null marks that
	 * labels have not loaded yet, which onClick checks before opening the popup.
	 */
	private String[] start1,start2,start3,start4,start5;
	private TextView lable1, lable2, lable3, lable4, lable5, lable6,typeTv,typesTv;
	private EditText evaluateEd;
	private LinearLayout lableLl,lableLl2,visableLl,editBgLl,initialShowLl,shareLl;
	private Button commitBt;
	/**
	 * s accumulates the joined label string in changeUi and starts out null; strIndex holds the
	 * joined result sent as evalLabel. orderId, driverId and loginMobile are set from the server
	 * detail and used by the invoice, blacklist, complaint, dial and review actions.
	 */
	private String s, orderId, tripStatus, cityCode1, driverId,
	payFlag, driverName,  strIndex,
	orderTime, endAddress, startAddress,
	driverNum, couponCode = "",
	orderamount, loginMobile, passId, tokenId, genIdStr,
	carBusnfrommujour,comment,invoiceTaxNumber,invoiceEmail,invoiceTitle,invoiceContactMobile;

	/**
	 * Each flag is true when the next tap on its label should select it. lableListener passes the
	 * flag to textState and then flips it; nomalColor sets all six back to true whenever the label
	 * set changes.
	 */
	private boolean isSelect1 = true, isSelect2 = true, isSelect3 = true,
			isSelect4 = true, isSelect5 = true, isSelect6 = true;
	/**
	 * invoiceFlag 1 means an invoice was already requested and carNat 1 means a cash, meter-priced
	 * trip; both come from the Intent. commentFlag comes from the server: 0 is not yet rated, 1 is
	 * already rated.
	 */
	private int invoiceFlag,carNat, commentFlag;
	private String payStatus;
	private double tripMoney;
	private SharedPreferences sp;
	/**
	 * Envelope of the trip-history response; only its code is checked.
	 */
	private CodeData codeData;
	private PayReceiver4 payReceiver;

	/**
	 * The order of the setup calls matters: the receiver is registered first, then screen views
	 * and popup views are bound, and only then does initShow start the network request whose
	 * callback writes to both sets of views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_details);
		initHead(getResources().getString(R.string.journey_evaluate_title),
				true, "");
		journeyDetailsActivity = this;
		AppApplication.getApp().addActivity(this);
		IntentFilter filter = new IntentFilter();
		// PayReceiver4 closes this screen when this action arrives. RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent from within this app.
		filter.addAction("com.calridex.XYNetCarPassenger.broadcast.intercity");
		payReceiver = new PayReceiver4();
		this.registerReceiver(payReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
		initViews();
		commentPopup();

		initShow();

		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(payReceiver);
		journeyDetailsActivity = null;
	}

	@Override
	public void initViews() {
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		start_address_tv = (TextView) findViewById(R.id.start_address_tv);
		end_address_tv = (TextView) findViewById(R.id.end_address_tv);
		travel_path_tv = (TextView) findViewById(R.id.travel_path_tv);
		pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);
		pay_amount_tv = (TextView) findViewById(R.id.pay_amount_tv);
		pay_detail_tv = (TextView) findViewById(R.id.pay_detail_tv);
		draw_bill_tv = (TextView) findViewById(R.id.draw_bill_tv);
		journey_driver_name_tv = (TextView) findViewById(R.id.journey_driver_name_tv);
		journey_driver_score_tv = (TextView) findViewById(R.id.journey_driver_score_tv);
		journey_driver_img = (CircleImageView) findViewById(R.id.journey_driver_img);
		journey_driver_car_id_tv = (TextView) findViewById(R.id.journey_driver_car_id_tv);
		journey_driver_car_color_tv = (TextView) findViewById(R.id.journey_driver_car_color_tv);
		journey_driver_car_brand_tv = (TextView) findViewById(R.id.journey_driver_car_brand_tv);
		journey_phone_tv = (TextView) findViewById(R.id.journey_phone_tv);
		journey_blacklist_tv = (TextView) findViewById(R.id.journey_blacklist_tv);
		journey_complaint_tv = (TextView) findViewById(R.id.journey_complaint_tv);
		journey_comment_tv = (TextView) findViewById(R.id.journey_comment_tv);
		// This field is declared further down next to onClick; it holds the inline block that
		// shows an already submitted review.
		commment_layout = (LinearLayout) findViewById(R.id.commment_layout);
		userEvaluated = (RatingBar) findViewById(R.id.user_evaluated_rb);
		typesTv = (TextView) findViewById(R.id.types_tv);
		evaluateTv = (TextView) findViewById(R.id.evaluate_tv);
		lableShow1 = (TextView) findViewById(R.id.label_show1);
		lableShow2 = (TextView) findViewById(R.id.label_show2);
		lableShow3 = (TextView) findViewById(R.id.label_show3);
		lableShow4 = (TextView) findViewById(R.id.label_show4);
		lableShow5 = (TextView) findViewById(R.id.label_show5);
		lableShow6 = (TextView) findViewById(R.id.label_show6);


	}

	private void initShow() {
		// The preferences handle is created lazily and kept for later reads.
		if (sp == null) {
			sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		passId = sp.getString("passId", "");
		// The key is spelled "tocken"; it has to match whatever code writes the token into the
		// same "config" file.
		tokenId = sp.getString("tocken", "");
		Intent intent = getIntent();
		genIdStr = intent.getStringExtra("genId");
		payStatus = intent.getStringExtra("payStatus");
		orderTime = intent.getStringExtra("orderTime");
		endAddress = intent.getStringExtra("endAddress");
		startAddress = intent.getStringExtra("startAddress");
		tripStatus = intent.getStringExtra("tripStatus");
		carBusnfrommujour = intent.getStringExtra("carBusn");
		payFlag = intent.getStringExtra("payFlag");
		// getIntExtra falls back to 0 when the extra is absent, so a missing carNat shows network
		// payment and a missing invoiceFlag shows the invoice as not yet requested.
		carNat=intent.getIntExtra("carNat",0);
		invoiceFlag=intent.getIntExtra("invoiceFlag",0);
		//根据订单类型加载行程详情
		if("3".equals(getIntent().getStringExtra("orderType"))){
			daijiaDetail();
		}else {
			userJourneyDetail();
		}


	}


	/**
	 *代驾订单详情
	 */
	private void daijiaDetail() {
		// Posts dsnorder.getPassOrderDetails and, on code "0000", parses the single "response"
		// object into a ResponseBean for showJourneyDetail. Any other code, a JSON error or a
		// network failure is only logged, so the screen keeps its layout defaults.
		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("orderId", getIntent().getStringExtra("orderId"));
		httpRequestParams.put("method", "dsnorder.getPassOrderDetails");
		// Every request in this class calls addSecret last, after all parameters are put.
		httpRequestParams.addSecret();
		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject=new JSONObject(content);
					Gson gson=new Gson();
					if ("0000".equals(jsonObject.getString("code"))){
						JourneyDetail.ResponseBean responseBean = gson.fromJson(
								jsonObject.getJSONObject("response").toString(), JourneyDetail.ResponseBean.class);
							showJourneyDetail(responseBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Posts order.getPassHistoryTripInfo with the genId, token and passenger id. The success
	 * handler calls equals on tripStatus, so the launching Intent must supply it.
	 */
	private void userJourneyDetail() {
		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("method", "order.getPassHistoryTripInfo");
		httpRequestParams.put("genId", genIdStr);
		httpRequestParams.put("tokenId", tokenId);
		httpRequestParams.put("passId", passId);
		httpRequestParams.addSecret();
		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				// The Unicode-decoded text is used only for the envelope check; the detail below
				// is parsed from the raw content.
				String toresult = Unicode2Utf8.decodeUnicode(content);

				Gson gson = new Gson();
				codeData = gson.fromJson(toresult, CodeData.class);

				if (codeData.getCode().equals("0000")) {
					// For trip status "3" or "4" a successful answer fills nothing, so the screen
					// keeps its layout defaults and no click listeners are attached.
					if(tripStatus.equals("3") || tripStatus.equals("4")){

					}else {
						JourneyDetail journeyDetail = gson.fromJson(content,
								JourneyDetail.class);
						// Here the response is a list and only its first element is shown; the
						// server must return at least one entry.
						JourneyDetail.ResponseBean responseBean = journeyDetail.getResponse().get(0);
						showJourneyDetail(responseBean);
					}
				} else {
					showJourneyFailure(content);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Parses the error body and shows one toast per sub-error message; an empty sub-error list
	 * shows nothing.
	 */
	protected void showJourneyFailure(String content) {
		Gson gsonError = new Gson();
		orderError orderError = gsonError.fromJson(content, orderError.class);
		List<orderError.SubErrorsBean> errorList = orderError.getSub_errors();
		for (orderError.SubErrorsBean loadEvaluateError : errorList) {
			String msg = loadEvaluateError.getMessage();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
			.show();
		}
	}

	/**
	 * Fills the screen from one detail record and copies the ids that onClick, applyBillInvoice,
	 * callPhoneNumber and changeUi send later. It is the only place that attaches the screen's
	 * click listeners, so taps before detail arrives do nothing.
	 */
	protected void showJourneyDetail(JourneyDetail.ResponseBean res) {
		loginMobile = res.getLoginMobile();
		orderId = res.getOrderId();
		tripMoney =res.getTripMoney();
		driverId = res.getDriverId();
		cityCode1 = res.getCityCode();
		driverNum = res.getCasherNum();
		driverName = res.getName();
		// A 21-character time drops its last two characters, leaving 19, the length of the
		// yyyy-MM-dd HH:mm:ss pattern used in applyBillInvoice. Any other length, including null,
		// is shown unchanged.
		if (orderTime != null && orderTime.length() == 21) {
			order_time_tv.setText(orderTime.substring(0, 19));
		} else {
			order_time_tv.setText(orderTime);
		}
		start_address_tv.setText(startAddress);
		end_address_tv.setText(endAddress);
		// Cash trips show a fixed meter text instead of an amount; all others show tripMoney
		// formatted by Util.getDecimalFormat.
		if(carNat==1){
			pay_type_tv.setText("现金支付");
			pay_amount_tv.setText("计价器计价");
		}else{
			pay_type_tv.setText("网络支付");
			pay_amount_tv.setText(Util.getDecimalFormat(res.getTripMoney()));
		}

		// Only the first character of the name plus "师傅" is shown; for a three-character name that
		// is its first character followed by 师傅. A null or one-character name leaves the view as
		// laid out.
		if(res.getName() != null && res.getName().length() > 1){
			journey_driver_name_tv.setText(res.getName().substring(0, 1) + "师傅");

		}

		// Concatenating with an empty string turns the numeric level into text for setText.
		journey_driver_score_tv.setText(res.getLevel() + "");
		if (!TextUtils.isEmpty(res.getImgAvator())) {
			// Picasso downloads the avatar, scales it to 80 by 80 with a centre crop, and swaps in
			// the default icon if loading fails; an empty URL uses the icon directly.
			Picasso.with(this).load(res.getImgAvator())
			.error(R.drawable.driver_default_icon).resize(80, 80)
			.centerCrop().into(journey_driver_img);
		} else {
			journey_driver_img.setImageResource(R.drawable.driver_default_icon);
		}

		journey_driver_car_id_tv.setText(res.getPlateNum());
		journey_driver_car_color_tv.setText(res.getCarColor());
		journey_driver_car_brand_tv.setText(res.getBrand());

		if(
				invoiceFlag==1){
			draw_bill_tv.setText("发票已申请");
		}else{
			draw_bill_tv.setText("开发票");				
		}
		travel_path_tv.setOnClickListener(this);
		pay_detail_tv.setOnClickListener(this);
		draw_bill_tv.setOnClickListener(this);
		journey_phone_tv.setOnClickListener(this);
		journey_blacklist_tv.setOnClickListener(this);
		journey_complaint_tv.setOnClickListener(this);
		journey_comment_tv.setOnClickListener(this);

		String evalContent = res.getEvalContent();//留下的字
		String evalLabel =  res.getEvalLabel();//选中的标签
		int evalLevel = res.getEvalLevel();//评价等级
		commentFlag=res.getFlag();
		// Not yet rated: fetch the label sets and make the popup's form editable, with the stars
		// adjustable and the read-only label row hidden.
		if(commentFlag == 0){//判断是否已评价
			//未评价，加载评价标签
			loadEvaluate();
			commitBt.setVisibility(View.VISIBLE);
			editBgLl.setVisibility(View.VISIBLE);
			editBgLl.setOnClickListener(this);
			visableLl.setVisibility(View.VISIBLE);

			userEvaluate.setIsIndicator(false);
			lableLl2.setVisibility(View.GONE);

		}else if (commentFlag == 1){//已经被评价过

			// Already rated: show the saved review inline and hide the button that opens the
			// popup. A flag other than 0 or 1 takes neither branch.
			commment_layout.setVisibility(View.VISIBLE);
			journey_comment_tv.setVisibility(View.GONE);

			List<String> mLabels = new ArrayList<String>();
			if(evalLabel != null){
				// The saved labels are stored as one ";"-separated string. String.split drops
				// trailing empty strings, so "A;B;" yields two labels.
				String[] arr = evalLabel.split(";");
				for (int i = 0; i < arr.length; i++) {
					mLabels.add(arr[i]);
				}

				lableLl.setVisibility(View.GONE);
				lableLl2.setVisibility(View.VISIBLE);
			}else{
				lableLl.setVisibility(View.GONE);
				lableLl2.setVisibility(View.GONE);

			}


			//根据标签个数来设置到不同的控件上
			switch (mLabels.size()) {
			case 1:
				lableShow1.setText(mLabels.get(0));
				lableShow1.setTextColor(Color.WHITE);
				lableShow1.setEnabled(false);
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setVisibility(View.GONE);
				lableShow3.setVisibility(View.GONE);
				lableShow4.setVisibility(View.GONE);
				lableShow5.setVisibility(View.GONE);
				lableShow6.setVisibility(View.GONE);

				break;
			case 2:
				lableShow1.setTextColor(Color.WHITE);
				lableShow2.setTextColor(Color.WHITE);
				lableShow1.setText(mLabels.get(0));
				lableShow2.setText(mLabels.get(1));
				lableShow1.setEnabled(false);
				lableShow2.setEnabled(false);
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow3.setVisibility(View.GONE);
				lableShow4.setVisibility(View.GONE);
				lableShow5.setVisibility(View.GONE);
				lableShow6.setVisibility(View.GONE);
				break;
			case 3:
				lableShow1.setTextColor(Color.WHITE);
				lableShow2.setTextColor(Color.WHITE);
				lableShow3.setTextColor(Color.WHITE);
				lableShow1.setEnabled(false);
				lableShow2.setEnabled(false);
				lableShow3.setEnabled(false);
				lableShow1.setText(mLabels.get(0));
				lableShow2.setText(mLabels.get(1));
				lableShow3.setText(mLabels.get(2));
				lableShow4.setVisibility(View.GONE);
				lableShow5.setVisibility(View.GONE);
				lableShow6.setVisibility(View.GONE);
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 4:
				lableShow1.setTextColor(Color.WHITE);
				lableShow2.setTextColor(Color.WHITE);
				lableShow3.setTextColor(Color.WHITE);
				lableShow4.setTextColor(Color.WHITE);
				lableShow1.setEnabled(false);
				lableShow2.setEnabled(false);
				lableShow3.setEnabled(false);
				lableShow4.setEnabled(false);
				lableShow1.setText(mLabels.get(0));
				lableShow2.setText(mLabels.get(1));
				lableShow3.setText(mLabels.get(2));
				lableShow4.setText(mLabels.get(3));
				lableShow5.setVisibility(View.GONE);
				lableShow6.setVisibility(View.GONE);
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 5:
				lableShow1.setTextColor(Color.WHITE);
				lableShow2.setTextColor(Color.WHITE);
				lableShow3.setTextColor(Color.WHITE);
				lableShow4.setTextColor(Color.WHITE);
				lableShow5.setTextColor(Color.WHITE);
				lableShow1.setEnabled(false);
				lableShow2.setEnabled(false);
				lableShow3.setEnabled(false);
				lableShow4.setEnabled(false);
				lableShow5.setEnabled(false);
				lableShow1.setText(mLabels.get(0));
				lableShow2.setText(mLabels.get(1));
				lableShow3.setText(mLabels.get(2));
				lableShow4.setText(mLabels.get(3));
				lableShow5.setText(mLabels.get(4));
				lableShow6.setVisibility(View.GONE);
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 6:
				lableShow1.setTextColor(Color.WHITE);
				lableShow2.setTextColor(Color.WHITE);
				lableShow3.setTextColor(Color.WHITE);
				lableShow4.setTextColor(Color.WHITE);
				lableShow5.setTextColor(Color.WHITE);
				lableShow6.setTextColor(Color.WHITE);
				lableShow1.setEnabled(false);
				lableShow2.setEnabled(false);
				lableShow3.setEnabled(false);
				lableShow4.setEnabled(false);
				lableShow5.setEnabled(false);
				lableShow6.setEnabled(false);
				lableShow1.setText(mLabels.get(0));
				lableShow2.setText(mLabels.get(1));
				lableShow3.setText(mLabels.get(2));
				lableShow4.setText(mLabels.get(3));
				lableShow5.setText(mLabels.get(4));
				lableShow6.setText(mLabels.get(5));
				lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				lableShow6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			default:
				break;
			}
			// The free-text part of the review is shown only when non-empty.
			if(!TextUtils.isEmpty(evalContent)){
				evaluateTv.setVisibility(View.VISIBLE);
				evaluateTv.setText(evalContent);
			}else{
				evaluateTv.setVisibility(View.GONE);
			}

			// Levels 1 to 5 pick the matching heading string; any other level leaves the heading
			// unchanged.
			switch (evalLevel) {
			case 1:
				typesTv.setText(getResources().getString(R.string.journey_evaluate_start1));
				break;
			case 2:
				typesTv.setText(getResources().getString(R.string.journey_evaluate_start2));
				break;
			case 3:
				typesTv.setText(getResources().getString(R.string.journey_evaluate_start3));
				break;
			case 4:
				typesTv.setText(getResources().getString(R.string.journey_evaluate_start4));
				break;
			case 5:
				typesTv.setText(getResources().getString(R.string.journey_evaluate_start5));
				break;

			default:
				break;
			}

			// The inline rating bar is made read-only and set to the saved level, and the popup's
			// text box receives the saved label string.
			visableLl.setVisibility(View.VISIBLE);
			userEvaluated.setIsIndicator(true);
			userEvaluated.setRating(evalLevel);
			evaluateEd.setText(evalLabel);
			evaluateEd.setEnabled(true);
			evaluateEd.setTextColor(Color.BLACK);
		}
	}

	//加载评价项目

	private void loadEvaluate(){
		// Posts user.getEvaluateLabel for the passenger label sets and copies lists value1 to
		// value5 into start1 to start5. A JSON body without a response would throw inside this
		// callback, so the arrays stay as they were.
		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("method", "user.getEvaluateLabel");
		httpRequestParams.put("paramType", "passEval");
		httpRequestParams.put("tokenId", tokenId);
		httpRequestParams.addSecret();
		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				Gson gson = new Gson();
				LoadEvaluateData	loadEvaluateData = gson.fromJson(content, LoadEvaluateData.class);

				LoadEvaluateData.ResponseBean re = loadEvaluateData.getResponse();
				List<String> value1= re.getValue1();
				List<String> value2 = re.getValue2();
				List<String> value3 = re.getValue3();
				List<String> value4 = re.getValue4();
				List<String> value5 = re.getValue5();

				start1 = new String[value1.size()];
				start2 = new String[value2.size()];
				start3 = new String[value3.size()];
				start4 = new String[value4.size()];
				start5 = new String[value5.size()];
				for (int i = 0; i < value1.size(); i++) {
					start1[i] = value1.get(i);
				}
				for (int i = 0; i < value2.size(); i++) {
					start2[i] = value2.get(i);
				}
				for (int i = 0; i < value3.size(); i++) {
					start3[i] = value3.get(i);
				}
				for (int i = 0; i < value4.size(); i++) {
					start4[i] = value4.get(i);
				}
				for (int i = 0; i < value5.size(); i++) {
					start5[i] = value5.get(i);
				}

				// The rating listener is attached only after all five arrays are filled, because
				// showEvaluat indexes into them. The popup then starts on the five-star set.
				userEvaluate.setOnRatingBarChangeListener(RatingBarChangeListener);
				showEvaluat(5);
			}




			@Override
			public void onFailure(Throwable error) {
				// On failure start5 stays null, so the next tap on the comment button asks for the
				// labels again.
				Toast.makeText(JourneyDetailsNewActivity.this, "网络请求超时", Toast.LENGTH_LONG).show();
			}
		});
	}
	//根据星级显示评价标签
	private void showEvaluat(int mIndex){
		// Every case first restores the unselected look and selection flags, empties the selection
		// list and re-enables the labels, so changing stars discards earlier picks. The star count
		// picks which array fills the heading and six labels; for a rating of 3.5 the listener
		// passes 3 and start3 is shown. A value outside 1 to 5, such as 0 from a rating under one
		// star, changes nothing.
		switch (mIndex) {
		case 1:
			nomalColor();
			list.clear();
			resetLable();
			initialShowLl.setVisibility(View.VISIBLE);
			typeTv.setText(getResources().getString(R.string.journey_evaluate_start1));
			lable1.setText(start1[0]);
			lable2.setText(start1[1]);
			lable3.setText(start1[2]);
			lable4.setText(start1[3]);
			lable5.setText(start1[4]);
			lable6.setText(start1[5]);
			break;
		case 2:
			nomalColor();
			list.clear();
			resetLable();
			initialShowLl.setVisibility(View.VISIBLE);
			typeTv.setText(getResources().getString(R.string.journey_evaluate_start2));
			lable1.setText(start2[0]);
			lable2.setText(start2[1]);
			lable3.setText(start2[2]);
			lable4.setText(start2[3]);
			lable5.setText(start2[4]);
			lable6.setText(start2[5]);
			break;
		case 3:
			nomalColor();
			list.clear();
			resetLable();
			initialShowLl.setVisibility(View.VISIBLE);
			typeTv.setText(getResources().getString(R.string.journey_evaluate_start3));
			lable1.setText(start3[0]);
			lable2.setText(start3[1]);
			lable3.setText(start3[2]);
			lable4.setText(start3[3]);
			lable5.setText(start3[4]);
			lable6.setText(start3[5]);
			break;
		case 4:
			nomalColor();
			list.clear();
			resetLable();

			initialShowLl.setVisibility(View.VISIBLE);
			typeTv.setText(getResources().getString(R.string.journey_evaluate_start4));
			lable1.setText(start4[0]);
			lable2.setText(start4[1]);
			lable3.setText(start4[2]);
			lable4.setText(start4[3]);
			lable5.setText(start4[4]);
			lable6.setText(start4[5]);
			break;
		// Five stars delegate to initLable, which sets the same heading and texts from start5.
		case 5:
			nomalColor();
			list.clear();
			resetLable();
			initialShowLl.setVisibility(View.VISIBLE);
			initLable();
			break;
		}
	}

	/**
	 * Puts all six labels back to the unselected background and black text and resets every
	 * isSelect flag to true. It leaves the selection list alone; callers empty it themselves.
	 */
	private void nomalColor(){
		lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

		lable1.setTextColor(Color.BLACK);
		lable2.setTextColor(Color.BLACK);
		lable3.setTextColor(Color.BLACK);
		lable4.setTextColor(Color.BLACK);
		lable5.setTextColor(Color.BLACK);
		lable6.setTextColor(Color.BLACK);
		isSelect1 = true;
		isSelect2 = true;
		isSelect3 = true;
		isSelect4 = true;
		isSelect5 = true;
		isSelect6 = true;
	}
	//TextView的选中状态
	protected void textState(TextView label, String lableInfo, boolean b,
			TextView label1) {
		// When b is true the label is marked selected and its text added to the list; otherwise it
		// is unmarked and the first equal entry removed. Every caller in this class passes the
		// same view as label and label1.
		if (b) {
			label.setTextColor(Color.WHITE);
			label1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
			list.add(lableInfo);
		} else {
			label.setTextColor(Color.BLACK);
			label1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
			list.remove(lableInfo);
		}
	}
	//重置lable选项为可选
	private void resetLable() {
		// Re-enables all six labels; used when a new star set is shown and after a failed
		// submission.
		lable1.setEnabled(true);
		lable2.setEnabled(true);
		lable3.setEnabled(true);
		lable4.setEnabled(true);
		lable5.setEnabled(true);
		lable6.setEnabled(true);
	}

	/**
	 * Disables the labels after submission so the shown result cannot be toggled.
	 */
	private void doNotClick() {
		lable1.setEnabled(false);
		lable2.setEnabled(false);
		lable3.setEnabled(false);
		lable4.setEnabled(false);
		lable5.setEnabled(false);
		lable6.setEnabled(false);

	}
	//初始化lable
	private void initLable(){
		// Shows the five-star heading and labels; it reads start5 indexes 0 to 5.
		typeTv.setText(getResources().getString(R.string.journey_evaluate_start5));
		lable1.setText(start5[0]);
		lable2.setText(start5[1]);
		lable3.setText(start5[2]);
		lable4.setText(start5[3]);
		lable5.setText(start5[4]);
		lable6.setText(start5[5]);
	}

	private LinearLayout commment_layout;

	/**
	 * Handles the screen's own buttons; popup buttons go to lableListener and closePopupListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_bill_tv:
			// Once an invoice has been requested, the button opens BillManagerActivity instead of
			// the request dialog.
			if( invoiceFlag==1){
				Intent intentInvoice = new Intent(
						v.getContext(), BillManagerActivity.class);
				startActivity(intentInvoice);
			}else{
				showBillDialog();
			}
			break;
		case R.id.journey_phone_tv:
			// With the phone permission already granted the dialer opens; otherwise the permission
			// is requested with code 10001.
			if(hasPermission(Manifest.permission.CALL_PHONE,
					Manifest.permission.CALL_PHONE)){
				callPhoneNumber();
			}else{
				requestPermission(10001,
						Manifest.permission.CALL_PHONE);
			}
			break;
		case R.id.journey_blacklist_tv:
			Intent blacklist = new Intent(v.getContext(),
					BlacklistActivity.class);
			blacklist.putExtra("orderId", orderId);
			blacklist.putExtra("driverId", driverId);
			startActivity(blacklist);

			break;
		case R.id.journey_complaint_tv:
			Intent complain = new Intent(v.getContext(),
					ComplainActivity.class);
			complain.putExtra("orderId", orderId);
			complain.putExtra("type", "JoureyDetailsActivity");
			startActivity(complain);
			break;
		case R.id.journey_comment_tv:
			// A rated trip opens nothing. Otherwise labels are fetched if they are still missing,
			// the popup is shown and the screen dimmed to half opacity.
			if(commentFlag == 1){

			}else{
				if(commentFlag == 0 && start5 == null){
					loadEvaluate();
				}
				commentPopupWindow.showAtLocation(journey_comment_tv,
						Gravity.CENTER_VERTICAL, 0, 0);
				backgroundAlpha(JourneyDetailsNewActivity.this, 0.5f);

			}
			break;
		case R.id.travel_path_tv:
			Intent travel_path_intent = new Intent(v.getContext(), JourneyShareActivity.class);
			travel_path_intent.putExtra("endAddress", endAddress);
			travel_path_intent
			.putExtra("startAddress", startAddress);
			travel_path_intent.putExtra("genId", genIdStr);
			travel_path_intent.putExtra("orderId", orderId);
			startActivity(travel_path_intent);
			break;
		default:
			break;
		}
	}
	//司机电话
	private void callPhoneNumber(){
		// ACTION_DIAL opens the dialer with the driver's number filled in from loginMobile. If the
		// permission is missing it is requested with code 1 and a toast explains that refusing
		// affects the app.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + loginMobile);
		intent.setData(data);
		if(hasPermission(Manifest.permission.CALL_PHONE,
				Manifest.permission.CALL_PHONE)){
			startActivity(intent);
		}else{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
			Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
		}
	}

	//评论弹窗
	private void commentPopup(){
		// Inflates the rating popup, binds its views into fields used by showJourneyDetail,
		// showEvaluat and changeUi, and routes all label and commit taps to lableListener.
		View commentView = LayoutInflater.from(this).inflate(
				R.layout.callcar_intercity_comment_popup, null);
		TextView comment_close_iv = (TextView) commentView
				.findViewById(R.id.order_comment_close);
		comment_close_iv.setOnClickListener(closePopupListener);
		userEvaluate = (RatingBar) commentView.findViewById(R.id.user_evaluate_rb);
		evaluateEd = (EditText) commentView.findViewById(R.id.evaluate_ed);
		commitBt = (Button) commentView.findViewById(R.id.commit_bt);
		lable1 = (TextView) commentView.findViewById(R.id.label_1);
		lable2 = (TextView) commentView.findViewById(R.id.label_2);
		lable3 = (TextView) commentView.findViewById(R.id.label_3);
		lable4 = (TextView) commentView.findViewById(R.id.label_4);
		lable5 = (TextView) commentView.findViewById(R.id.label_5);
		lable6 = (TextView) commentView.findViewById(R.id.label_6);
		typeTv = (TextView) commentView.findViewById(R.id.type_tv);
		lableLl = (LinearLayout) commentView.findViewById(R.id.lable_ll);
		visableLl = (LinearLayout) commentView.findViewById(R.id.ll_visable);
		editBgLl = (LinearLayout) commentView.findViewById(R.id.edit_bg_ll);
		initialShowLl = (LinearLayout) commentView.findViewById(R.id.initial_show_ll);

		lableLl2 = (LinearLayout) commentView.findViewById(R.id.lable_ll2);

		lable1.setOnClickListener(lableListener);
		lable2.setOnClickListener(lableListener);
		lable3.setOnClickListener(lableListener);
		lable4.setOnClickListener(lableListener);
		lable5.setOnClickListener(lableListener);
		lable6.setOnClickListener(lableListener);
		commitBt.setOnClickListener(lableListener);
		lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
		WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width1 = m.getDefaultDisplay().getWidth();
		int height1 = m.getDefaultDisplay().getHeight();

		// The popup is four fifths of the screen width and three quarters of the height plus 120
		// pixels; on a 1080 by 1920 screen that is 864 by 1560. Passing true makes it focusable so
		// the text box can take input.
		commentPopupWindow = new PopupWindow(commentView,
				width1 * 4 / 5, height1 * 3 / 4 + 120, true);
		commentPopupWindow
		.setAnimationStyle(R.style.PopBottom);
		// Dismissing by any route restores full opacity.
		commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置背景颜色变化
				backgroundAlpha(JourneyDetailsNewActivity.this, 1f);
			}
		});
	}

	/**
	 * Hides the label views beyond the number selected, so after selectLable moves the picks into
	 * the first slots no leftover labels show. With two picks lable3 to lable6 are hidden; with 0
	 * or 6 nothing is hidden.
	 */
	private void lableNumber() {
		switch (list.size()) {
		case 1:
			lable2.setVisibility(View.GONE);
			lable3.setVisibility(View.GONE);
			lable4.setVisibility(View.GONE);
			lable5.setVisibility(View.GONE);
			lable6.setVisibility(View.GONE);
			break;
		case 2:
			lable3.setVisibility(View.GONE);
			lable4.setVisibility(View.GONE);
			lable5.setVisibility(View.GONE);
			lable6.setVisibility(View.GONE);
			break;
		case 3:
			lable4.setVisibility(View.GONE);
			lable5.setVisibility(View.GONE);
			lable6.setVisibility(View.GONE);
			break;
		case 4:
			lable5.setVisibility(View.GONE);
			lable6.setVisibility(View.GONE);
			break;
		case 5:
			lable6.setVisibility(View.GONE);
			break;
		}
	}

	//星级变化时切换评价标签
	private RatingBar.OnRatingBarChangeListener RatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		// Truncates the star value to an int before choosing the label set, so 4.5 stars shows the
		// four-star labels.
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (ratingBar.getId() == R.id.user_evaluate_rb) {
				userEvaluate.setRating(rating);
				showEvaluat((int) rating);
			}
		}
	};

	//评论弹窗关闭按钮
	private View.OnClickListener closePopupListener = new View.OnClickListener() {

		// Only the close button is handled; the background reset here repeats what the popup's
		// dismiss listener does.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_comment_close:
				commentPopupWindow.dismiss();
				backgroundAlpha(JourneyDetailsNewActivity.this, 1f);
				break;
			}
		}
	};
	//控制弹窗背景变色 从1到0.5
	public void backgroundAlpha(Activity activity, float bgAlpha) {
		// Changes the whole window's alpha: 0.5 while the popup is open, 1 once it closes.
		android.view.WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * 申请发票对话框
	 */
	public void showBillDialog() {
		// Builds the invoice dialog. The content view is set on the window after show(), because
		// an AlertDialog installs its own content when first shown and would replace an earlier
		// one.
		View dialogView=View.inflate(this, R.layout.contractbill_dialog, null);
		AlertDialog  dialog=new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(dialogView);
		// Clearing this flag lets the soft keyboard appear for the text fields inside the dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The division runs before the multiplication on integers; a 1080-pixel-wide screen gives
		// 1080 / 4 * 3 + 120 = 930 pixels.
		p.width = d.getWidth() / 4 * 3 + 120; // 宽度设置为屏幕的3/4再加120
		window.setAttributes(p);
		final EditText bill1_et=( EditText) dialogView.findViewById(R.id.bill1_et);
		final EditText bill2_et=( EditText) dialogView.findViewById(R.id.bill2_et);
		final EditText bill3_et=( EditText) dialogView.findViewById(R.id.bill3_et);
		final EditText bill4_et=( EditText) dialogView.findViewById(R.id.bill4_et);
		final EditText bill5_et=( EditText) dialogView.findViewById(R.id.bill5_et);

		// Saved invoice details are loaded only when a saved title exists. The values live in
		// fields, so reopening the dialog on this screen prefills what was last confirmed.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String invoiceTitle2 = sp.getString("invoiceTitle", "");
		if (!TextUtils.isEmpty(invoiceTitle2)){
			invoiceTitle = sp.getString("invoiceTitle", "");
			invoiceTaxNumber=sp.getString("invoiceTaxNumber", "");
			comment=sp.getString("comment", "");
			invoiceContactMobile=sp.getString("invoiceContactMobile", "");
			invoiceEmail=sp.getString("invoiceEmail", "");
		}
		//手机号输入满11位时校验格式
		bill4_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(
					CharSequence s,int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(
					CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The warning fires only once the trimmed input reaches exactly 11 characters and
				// does not block typing; confirm checks the number again.
				if (s.toString().trim().length() == 11) {
					if (!Util.isChinaPhoneLegal(s.toString())) {
						ToastUtils.showTaost(JourneyDetailsNewActivity.this, "手机号格式不对");
					}
				}
			}
		});
		if(!TextUtils.isEmpty(invoiceTaxNumber))
			bill1_et.setText(invoiceTaxNumber);
		if(!TextUtils.isEmpty(invoiceTitle))
			bill2_et.setText(invoiceTitle);
		if(!TextUtils.isEmpty(comment))
			bill3_et.setText(comment);
		if(!TextUtils.isEmpty(invoiceContactMobile))
			bill4_et.setText(invoiceContactMobile);
		if(!TextUtils.isEmpty(invoiceEmail))
			bill5_et.setText(invoiceEmail);

		Button cancle=(Button) dialogView.findViewById(R.id.cancle_bn);
		Button confirm_bn=(Button) dialogView.findViewById(R.id.confirm_bn);
		confirm_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: phone, tax number, title, empty email, email format.
				// The first failure shows a toast and returns with the dialog still open; the
				// remark field is optional.
				if (!Util.isChinaPhoneLegal(bill4_et.getText().toString())) {
					ToastUtils.showTaost(JourneyDetailsNewActivity.this, "手机号格式不对");
					return;
				}
				if(TextUtils.isEmpty(bill1_et.getText().toString())){
					ToastUtils.showTaost(JourneyDetailsNewActivity.this, "发票税号不能为空");
					return;
				}
				if(TextUtils.isEmpty(bill2_et.getText().toString())){
					ToastUtils.showTaost(JourneyDetailsNewActivity.this, "发票抬头不能为空");
					return;
				}
				if(TextUtils.isEmpty(bill5_et.getText().toString())){
					ToastUtils.showTaost(JourneyDetailsNewActivity.this, "邮箱不能为空");
					return;
				}
				if (!Util.isEmail(bill5_et.getText().toString())) {
					ToastUtils.showTaost(JourneyDetailsNewActivity.this, "邮箱格式不正确");
					return;
				}
				// Only input that passed every check is stored, saved to "config" with a
				// synchronous commit, and then sent.
				invoiceTaxNumber = bill1_et.getText().toString();
				invoiceTitle = bill2_et.getText().toString();
				comment=bill3_et.getText().toString() ;
				invoiceContactMobile=bill4_et.getText().toString() ;
				invoiceEmail=bill5_et.getText().toString() ;

				//发票信息保存本地
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("invoiceTitle", invoiceTitle);
				edit.putString("invoiceTaxNumber", invoiceTaxNumber);
				edit.putString("comment", comment);
				edit.putString("invoiceContactMobile", invoiceContactMobile);
				edit.putString("invoiceEmail", invoiceEmail);
				edit.commit();
				//申请发票
				applyBillInvoice();
				dialog.dismiss();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the invoice request with fixed orderType "100" and receiveMethod "2", the device's
	 * current time as yyyy-MM-dd HH:mm:ss, and the details collected by showBillDialog. Success
	 * sets invoiceFlag to 1, so the next tap on the invoice button opens BillManagerActivity.
	 */
	protected void applyBillInvoice() {
		HttpRequestParams httpRequestParams = new HttpRequestParams();
		httpRequestParams.put("orderId", orderId);
		httpRequestParams.put("orderType", "100");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datestr = sdf.format(date);
		httpRequestParams.put("applyTime", datestr);

		httpRequestParams.put("receiveMethod", "2");
		httpRequestParams.put("title", invoiceTitle);//发票抬头
		httpRequestParams.put("taxNumber", invoiceTaxNumber);
		httpRequestParams.put("contactMobile",invoiceContactMobile);//联系电话
		httpRequestParams.put("addr", invoiceEmail);//接收邮箱
		httpRequestParams.put("comment", comment);//备注
		httpRequestParams.put("method", "bill.applyBillInvoice");
		httpRequestParams.addSecret();
		HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject  mJSONObject=new JSONObject( content );
					String code = mJSONObject.getString("code" );
					if ("0000".equals(code )) {
						// A success body without a "response" object throws here, so the catch
						// logs it and invoiceFlag stays unchanged.
						mJSONObject.getJSONObject("response");
						Toast.makeText(JourneyDetailsNewActivity.this, "发票已申请,请前往发票管理页面查看"	, Toast.LENGTH_LONG).show();

						invoiceFlag=1;
						draw_bill_tv.setText("发票已申请");
					}else{
						Toast.makeText(JourneyDetailsNewActivity.this, "访问异常"	, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(JourneyDetailsNewActivity.this, "网络请求超时", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Commit runs changeUi; a label tap passes the label's text and current flag to textState and
	 * then flips the flag, so taps alternate between select and deselect.
	 */
	private View.OnClickListener lableListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit_bt:
				changeUi();
				break;
			case R.id.label_1:
				String lable1Info = (String) lable1.getText();
				textState(lable1, lable1Info, isSelect1, lable1);
				isSelect1 = !isSelect1;
				break;
			case R.id.label_2:
				String lable2Info = (String) lable2.getText();
				textState(lable2, lable2Info, isSelect2, lable2);
				isSelect2 = !isSelect2;
				break;
			case R.id.label_3:
				String lable3Info = (String) lable3.getText();
				textState(lable3, lable3Info, isSelect3, lable3);
				isSelect3 = !isSelect3;
				break;
			case R.id.label_4:
				String lable4Info = (String) lable4.getText();
				textState(lable4, lable4Info, isSelect4, lable4);
				isSelect4 = !isSelect4;
				break;
			case R.id.label_5:
				String lable5Info = (String) lable5.getText();
				textState(lable5, lable5Info, isSelect5, lable5);
				isSelect5 = !isSelect5;
				break;
			case R.id.label_6:
				String lable6Info = (String) lable6.getText();
				textState(lable6, lable6Info, isSelect6, lable6);
				isSelect6 = !isSelect6;
				break;
			}
		}
	};

	//点击评价后UI变化方法
	protected void changeUi() {
		// Joins the picks into one string: s starts null, so picks A and B build "nullA;B;" and
		// splitting on "null" takes index 1, "A;B;". At least one label is required. After the
		// text check, the form is locked, the picks are moved into the first label slots, and the
		// review is posted.
		if(list !=null && !list.isEmpty()){
			for(String tag : list){
				String tag2= tag+";"; 
				s= s+tag2;
			}
			strIndex = s.split("null")[1];//去掉拼接时开头的null
		}
		if(TextUtils.isEmpty(strIndex)){
			Toast.makeText(getApplicationContext(), "请选择标签", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(list.size() == 0){
				lableLl.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(evaluateEd.getText())){
				evaluateTv.setVisibility(View.GONE);
			}else{
				evaluateTv.setVisibility(View.VISIBLE);
				Editable evaluate = evaluateEd.getText();

				evaluateTv.setText(evaluate);
			}
			String evaluataString = evaluateEd.getText().toString();
			// Non-empty review text that Util.isInputChinese rejects stops the submission. s and
			// strIndex are reset so the next attempt joins from scratch.
			if(!TextUtils.isEmpty(evaluateEd.getText().toString()) && !Util.isInputChinese(evaluateEd.getText().toString())){
				ToastUtils.showTaost(this, "评价内容里不能含有表情符号");
				s = null;
				strIndex = null;
				return;
			}else{
				userEvaluate.setIsIndicator(true);
				float rating = userEvaluate.getRating();
				userEvaluate.setRating(rating);

				editBgLl.setVisibility(View.GONE);
				commitBt.setVisibility(View.GONE);
				lableNumber();
				selectLable(list);
				doNotClick();
				// The selection list is emptied before the response arrives, so after a failure
				// the passenger must pick labels again.
				list.clear();
				// The float rating is cut to a whole number of stars; 3.5 is sent as "3".
				int score2 = (int) userEvaluate.getRating();

				HttpRequestParams httpRequestParams = new HttpRequestParams();
				httpRequestParams.put("method", "user.SubmitJujde");
				httpRequestParams.put("evalType", "1");
				httpRequestParams.put("orderId", orderId);
				httpRequestParams.put("tokenId", tokenId);
				httpRequestParams.put("beUserId", driverId);
				httpRequestParams.put("fromUserId", passId);
				httpRequestParams.put("evalLevel", score2+"");
				httpRequestParams.put("anousStatus", "1");
				httpRequestParams.put("evalContent", evaluataString);
				httpRequestParams.put("evalLabel", strIndex);
				httpRequestParams.addSecret();
				HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Only success closes the popup. On failure the popup stays open and the
						// form is made editable again.
						commentPopupWindow.dismiss();

						ToastUtils.showTaost(JourneyDetailsNewActivity.this, "评价成功");
					}

					@Override
					public void onFailure(Throwable error) {
						// Reverses the lock applied before posting: labels visible and enabled
						// again, colours and flags reset, stars adjustable, commit and text box
						// shown.
						Toast.makeText(JourneyDetailsNewActivity.this, "网络请求超时", Toast.LENGTH_LONG).show();
						s = null;
						strIndex = null;
						lable2.setVisibility(View.VISIBLE);
						lable3.setVisibility(View.VISIBLE);
						lable4.setVisibility(View.VISIBLE);
						lable5.setVisibility(View.VISIBLE);
						lable6.setVisibility(View.VISIBLE);
						resetLable();
						userEvaluate.setIsIndicator(false);
						editBgLl.setVisibility(View.VISIBLE);
						commitBt.setVisibility(View.VISIBLE);
						nomalColor();
						// No labels loaded means no arrays to show; a rating below one star showed
						// the five-star labels.
						if (start5 != null) {
							showEvaluat(userEvaluate.getRating() < 1 ? 5 : (int) userEvaluate.getRating());
						}
					}
				});
			}
		}
	}

	//根据选择调取不同的选择
	private void selectLable( List<String> options ){
		// Writes the i-th pick into the i-th label with the selected style; picks beyond the sixth
		// are ignored.
		for (int i = 0; i < options.size(); i++) {
			String option = options.get(i);

			switch (i) {
			case 0:
				lable1.setText(option);
				lable1.setTextColor(Color.WHITE);
				lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 1:
				lable2.setText(option);
				lable2.setTextColor(Color.WHITE);
				lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 2:
				lable3.setText(option);
				lable3.setTextColor(Color.WHITE);
				lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 3:
				lable4.setText(option);
				lable4.setTextColor(Color.WHITE);
				lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 4:
				lable5.setText(option);
				lable5.setTextColor(Color.WHITE);
				lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			case 5:
				lable6.setText(option);
				lable6.setTextColor(Color.WHITE);
				lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
				break;
			}
		}
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void confirmClick(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told about resume and pause in pairs so it can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 支付成功后的广播
	 *
	 */
	public class PayReceiver4 extends BroadcastReceiver{

		/**
		 * As an inner class it uses the activity's preferences and finish(). It writes "0" under
		 * feeMoney, shows a payment-success toast, and closes this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//0代表为支付完成
			SharedPreferences sp = getSharedPreferences("config",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("feeMoney", "0");
			edit.commit();
			Toast.makeText(JourneyDetailsNewActivity.this, "支付成功",
					Toast.LENGTH_SHORT).show();
			finish();

		}

	}
	/**
	 * Only forwards to the base class; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
