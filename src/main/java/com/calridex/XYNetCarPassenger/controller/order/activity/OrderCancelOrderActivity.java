/*
 * Lets the passenger cancel an order by ticking up to six preset reasons and/or typing a free-text
 * reason, posts the cancellation to a remote API, and passes the outcome back to the caller in a
 * result Intent. The caller picks the mode through the "type" Intent extra.
 * "RentCatOrderDetailActivity" hides the reason list and needs only typed text.
 * "BusOrderPayActivity" uses the charter cancel call. Any other value uses the standard or
 * intercity cancel call. The six reason labels are read from the "config" SharedPreferences when
 * cached; otherwise they are fetched once and cached there, and most exits set result code 1 with
 * a "finishCheckCode" extra describing what happened.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelReasonFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.RentCancelOrderFile;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the one click listener for the back button, the submit button, the other-reason
 * label and the six reason rows; the checkbox views themselves get no listener here, so ticking
 * goes through the row handlers.
 */
public class OrderCancelOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView back;// 返回
	/**
	 * reasonLayout holds all six rows and is hidden in rent mode; reasonLayout1 to reasonLayout6
	 * are the tappable rows that toggle the matching checkbox.
	 */
	private LinearLayout reasonLayout1,reasonLayout2,reasonLayout3,reasonLayout4,reasonLayout5,
	reasonLayout6,reasonLayout;
	private TextView cancel,otherReason;
	private EditText otherReasonEdit;
	/**
	 * Read from the "tocken" and "passId" preferences only on the non-rent path, defaulting to "";
	 * they are sent as tokenId and userId, so in rent mode they stay null.
	 */
	private String tokenId,passId;
	private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6;
	private TextView reason1,reason2,reason3,reason4,reason5,reason6;
	/**
	 * list and list2 are parallel: index i of list is the checkbox whose label sits at index i of
	 * list2, which is how a ticked box is turned into its reason text.
	 */
	private List<CheckBox> list;
	private List<TextView> list2;
	/**
	 * Each request replaces this with a new layer, and its callbacks dismiss whichever instance
	 * the field holds when they run.
	 */
	private WaitingLayer waitingLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cancel_order);
		AppApplication.getApp().addActivity(this);
		initView();
		initListener();
		//租车订单取消：只显示原因输入框
		if("RentCatOrderDetailActivity".equals(getIntent().getStringExtra("type"))){
			reasonLayout.setVisibility(View.GONE);
			otherReasonEdit.setVisibility(View.VISIBLE);
		}else {
			// Only reason1 decides whether the cache is filled; cancelReasonTask writes all six
			// keys in one commit, so reason1 stands for the whole set.
			SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			tokenId = preferences.getString("tocken", "");
			passId = preferences.getString("passId", "");
			if(TextUtils.isEmpty(preferences.getString("reason1", ""))){
				// Made cancelable so the user can dismiss it while labels load; both callbacks of
				// cancelReasonTask also dismiss it.
				waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
				waitingLayer.setCancelable(true);
				waitingLayer.show();

				cancelReasonTask();
			}else{
				reason1.setText(preferences.getString("reason1", ""));
				reason2.setText(preferences.getString("reason2", ""));
				reason3.setText(preferences.getString("reason3", ""));
				reason4.setText(preferences.getString("reason4", ""));
				reason5.setText(preferences.getString("reason5", ""));
				reason6.setText(preferences.getString("reason6", ""));
			}
		}


	}

	/**
	 * Must run before initListener and before any reason text is set in onCreate, since both use
	 * the fields bound here.
	 */
	private void initView() {
		back = (ImageView)findViewById(R.id.order_cancel_order_back);
		cancel = (TextView)findViewById(R.id.order_cancelorder_cancel);
		otherReason = (TextView)findViewById(R.id.order_cancelorder_otherreason);
		otherReasonEdit = (EditText)findViewById(R.id.order_cancelorder_otherreason_edit);

		checkBox1 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox1);
		checkBox2 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox2);
		checkBox3 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox3);
		checkBox4 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox4);
		checkBox5 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox5);
		checkBox6 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox6);
		checkBox6 = (CheckBox)findViewById(R.id.order_cancelorder_checkbox6);

		reason1 = (TextView)findViewById(R.id.order_cancelorder_reason11);
		reason2 = (TextView)findViewById(R.id.order_cancelorder_reason22);
		reason3 = (TextView)findViewById(R.id.order_cancelorder_reason33);
		reason4 = (TextView)findViewById(R.id.order_cancelorder_reason44);
		reason5 = (TextView)findViewById(R.id.order_cancelorder_reason55);
		reason6 = (TextView)findViewById(R.id.order_cancelorder_reason66);

		reasonLayout=(LinearLayout)findViewById(R.id.order_cancelorder_reason_layout);
		reasonLayout1=(LinearLayout)findViewById(R.id.order_cancelorder_reason1);
		reasonLayout2=(LinearLayout)findViewById(R.id.order_cancelorder_reason2);
		reasonLayout3=(LinearLayout)findViewById(R.id.order_cancelorder_reason3);
		reasonLayout4=(LinearLayout)findViewById(R.id.order_cancelorder_reason4);
		reasonLayout5=(LinearLayout)findViewById(R.id.order_cancelorder_reason5);
		reasonLayout6=(LinearLayout)findViewById(R.id.order_cancelorder_reason6);
	}

	private void initListener() {
		back.setOnClickListener(this);
		cancel.setOnClickListener(this);
		otherReason.setOnClickListener(this);

		reasonLayout1.setOnClickListener(this);		
		reasonLayout2.setOnClickListener(this);
		reasonLayout3.setOnClickListener(this);
		reasonLayout4.setOnClickListener(this);		
		reasonLayout5.setOnClickListener(this);
		reasonLayout6.setOnClickListener(this);
	}

	/**
	 * Back returns finishCheckCode 0, submit validates and hands off to one of three submit
	 * methods, the other-reason label reveals the text box, and each reason row flips its own
	 * checkbox.
	 */
	@Override
	public void onClick(View v) {
		// Set to 1 once any box is found ticked, so 0 after the loop means no preset reason was
		// chosen.
		int checkNum = 0;
		String check = "";
		switch (v.getId()) {
		case R.id.order_cancel_order_back:// 返回
			Intent intent = new Intent();
			intent.putExtra("finishCheckCode", 0);
			setResult(1,intent);
			finish();
			break;
		case R.id.order_cancelorder_cancel:// 取消
			//其他原因格式限制
			if (!TextUtils.isEmpty(otherReasonEdit.getText().toString()) && 
					!Util.isInputChinese(otherReasonEdit.getText().toString())) {
				ToastUtils.showTaost(this, "其他原因格式不对");
				return;
			}
			//租车订单取消
			if("RentCatOrderDetailActivity".equals(getIntent().getStringExtra("type"))){
				if(TextUtils.isEmpty(otherReasonEdit.getText().toString())){
					ToastUtils.showTaost(this, "请填写原因");
					return;
				}else {
					submitRentCancelTask();
				}
			}else{
				// Stays empty when nothing is typed, so an empty reasonComment is sent with only
				// the ticked labels.
				String reasonPhp="";
				if (!TextUtils.isEmpty(otherReasonEdit.getText().toString())) {
					reasonPhp=otherReasonEdit.getText().toString();
				}
				// Rebuilds the parallel lists so the loops below can walk checkboxes and labels by
				// the same index.
				init();
				// Each ticked label is appended with a trailing ";". Example: with boxes 2 and 5
				// ticked and labels A to F, check becomes "B;E;".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isChecked()) {
						buffer.append(list2.get(i).getText().toString() + ";");
					}
				}
				//用于判断列表中checkbox 是否均未选择
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isChecked()) {
						checkNum=1;
					}
				}
				//判断是否有选择取消原因或输入原因
				if (TextUtils.isEmpty(otherReasonEdit.getText().toString()) && checkNum==0) {
					ToastUtils.showTaost(this, "请选择取消原因");
					return;
				}
				check = buffer.toString();
				//人在车订单
				if("BusOrderPayActivity".equals(getIntent().getStringExtra("type"))){
					submitBusCancelTask(getIntent().getStringExtra("orderId"), check,reasonPhp);
				}else{
					// Any other type, including a missing extra, lands here; submitCancelTask then
					// chooses between the intercity and standard method itself.
					submitCancelTask(getIntent().getStringExtra("orderId"), check,reasonPhp);
				}
				
			}
			break;
		case R.id.order_cancelorder_otherreason://其他原因
			// Tapping only reveals the text box; a second tap does not hide it again.
			otherReasonEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.order_cancelorder_reason1://原因1
			// The six row cases are the same toggle and differ only in which checkbox they flip.
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
			}else {
				checkBox1.setChecked(true);
			}
			break;

		case R.id.order_cancelorder_reason2:			
			if (checkBox2.isChecked()) {
				checkBox2.setChecked(false);
			}else {
				checkBox2.setChecked(true);
			}			
			break;

		case R.id.order_cancelorder_reason3:			
			if (checkBox3.isChecked()) {
				checkBox3.setChecked(false);
			}else {
				checkBox3.setChecked(true);
			}		
			break;


		case R.id.order_cancelorder_reason4:			
			if (checkBox4.isChecked()) {
				checkBox4.setChecked(false);
			}else {
				checkBox4.setChecked(true);
			}
			break;

		case R.id.order_cancelorder_reason5:
			if (checkBox5.isChecked()) {
				checkBox5.setChecked(false);
			}else {
				checkBox5.setChecked(true);
			}
			break;

		case R.id.order_cancelorder_reason6:
			if (checkBox6.isChecked()) {
				checkBox6.setChecked(false);
			}else {
				checkBox6.setChecked(true);
			}
			break;

		}
	}
	/**
	 * Runs on every submit and builds fresh lists, with checkboxes and labels added in the same 1
	 * to 6 order.
	 */
	private void init() {
		list = new ArrayList<CheckBox>();
		list.add(checkBox1);
		list.add(checkBox2);
		list.add(checkBox3);
		list.add(checkBox4);
		list.add(checkBox5);
		list.add(checkBox6);
		list2 = new ArrayList<TextView>();
		list2.add(reason1);
		list2.add(reason2);
		list2.add(reason3);
		list2.add(reason4);
		list2.add(reason5);
		list2.add(reason6);
	}
	/**
	 * 取消订单原因
	 */
	private void cancelReasonTask() {
        HttpRequestParams requestParams = new HttpRequestParams();
        // Requests the labels with method user.getLabel and paramType passCancel, using the
        // tokenId read in onCreate.
        requestParams.put("method", "user.getLabel");
        requestParams.put("tokenId", tokenId);
        requestParams.put("paramType", "passCancel");
        requestParams.addSecret();
		HttpUtil.post("https://api.example", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				// Dismissed first so the layer closes on every success path, including the early
				// returns below.
				waitingLayer.dismiss();
				TLog.a("TAG", "取消订单user.getLabel  " +content);
				if (content != null) {
					GsonFrame<CancelReasonFile>parseFrame = new GsonFrame<CancelReasonFile>();
					CancelReasonFile parserData = parseFrame.parseDataWithGson(content, CancelReasonFile.class);
					if (parserData == null) {
						return;
					}
					if (parserData.getCode().equals("0000")) {
						// With fewer than six entries the labels and cache are left untouched, so
						// reason1 stays empty and the next open fetches again.
						if (parserData.getResponse() == null || parserData.getResponse().length < 6) {
							return;
						}
						// Entries 0 to 5 fill reason1 to reason6 in order; any entries past the
						// sixth are ignored.
						reason1.setText(parserData.getResponse()[0]);
						reason2.setText(parserData.getResponse()[1]);
						reason3.setText(parserData.getResponse()[2]);
						reason4.setText(parserData.getResponse()[3]);
						reason5.setText(parserData.getResponse()[4]);
						reason6.setText(parserData.getResponse()[5]);

						// Caching the same six strings lets onCreate skip this request next time;
						// commit writes synchronously before continuing.
						SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("reason1", parserData.getResponse()[0]);
						edit.putString("reason2", parserData.getResponse()[1]);
						edit.putString("reason3", parserData.getResponse()[2]);
						edit.putString("reason4", parserData.getResponse()[3]);
						edit.putString("reason5", parserData.getResponse()[4]);
						edit.putString("reason6", parserData.getResponse()[5]);
						edit.commit();
					}else {
						// Any code other than "0000" shows the server's own message and keeps the
						// preset labels as they are.
						ToastUtils.showTaost(OrderCancelOrderActivity.this, parserData.getMsg());
					}
				}


			}

			@Override
			public void onFailure(Throwable error) {
				waitingLayer.dismiss();
				ToastUtils.showTaost(OrderCancelOrderActivity.this, "网络错误，请检查网络");
				super.onFailure(error);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	/**
	 * 按返回键时回传结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press sets result 0, not auto-repeats; the event is then passed on, so
		// the normal back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("finishCheckCode", 0);
			setResult(1,intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 租车取消订单
	 */
	private void submitRentCancelTask() {

		waitingLayer = new WaitingLayer(OrderCancelOrderActivity.this,R.style.WaitingLayer);
		waitingLayer.show();
		HttpRequestParams requestParams = new HttpRequestParams();
		requestParams.put("method", "rent.cancelOrder");
		requestParams.put("orderId", getIntent().getStringExtra("orderId"));
		// The typed text becomes refundDescription and the caller's "totalCost" extra becomes
		// refundPrice, both read at send time.
		requestParams.put("refundDescription", otherReasonEdit.getText().toString());
		requestParams.put("refundPrice", getIntent().getStringExtra("totalCost"));
		//是否直接退款，1表示直接退款
		requestParams.put("directRefund", "1");
		requestParams.addSecret();
		HttpUtil.post("https://api.example",
				requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				waitingLayer.dismiss();
				GsonFrame<RentCancelOrderFile> parseFrame = new GsonFrame<RentCancelOrderFile>();
				RentCancelOrderFile parserData = parseFrame
						.parseDataWithGson(content,
								RentCancelOrderFile.class);
				if (parserData == null) {
					ToastUtils.showTaost(OrderCancelOrderActivity.this,"取消失败,服务器开小差");
					return;
				}

				// This branch needs the outer code "0000", a non-null response and response code
				// "success" together.
				if (parserData.getCode().equals("0000") && parserData.getResponse() != null && parserData.getResponse().getCode().equals("success")) {
					Intent intent = new Intent(OrderCancelOrderActivity.this,
							CallcarMainActivity.class);
					// CLEAR_TASK has no effect without NEW_TASK. CallcarMainActivity is singleTask,
					// so the screens above it close and it gets the intent. The same intent is also
					// set as the result.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("finishCheckCode", 11);
					setResult(1, intent);
					startActivity(intent);
					finish();
				}else if (parserData.getResponse() != null && parserData.getResponse().getCode().equals("fail")) {
					// A response code of "fail" still closes with finishCheckCode 11 after showing
					// the server message; any other outcome only shows a toast and keeps the
					// screen open.
					ToastUtils.showTaost(OrderCancelOrderActivity.this,parserData.getResponse().getMsg());
					Intent intent = new Intent();
					intent.putExtra("finishCheckCode", 11);
					setResult(1,intent);
					finish();
				}else{
					ToastUtils.showTaost(OrderCancelOrderActivity.this,"取消失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure only closes the layer; the screen stays open so the user can
				// submit again.
				waitingLayer.dismiss();
				super.onFailure(error);
			}
		});
	}
	/**
	 * 提交取消订单
	 * @param orderId
	 * @param reason
	 * @param reasonComment
	 */
	private void submitCancelTask(String orderId,String reason,String reasonComment) {

		waitingLayer = new WaitingLayer(OrderCancelOrderActivity.this,R.style.WaitingLayer);
		waitingLayer.show();
		String method="";
		// Type "CallcarIntercityActivity" selects intercity.cancelOrder; every other type uses
		// order.submitCancelOrder with the same parameters.
		if ("CallcarIntercityActivity".equals(getIntent().getStringExtra("type"))) {
			method="intercity.cancelOrder";
		}else {
			method="order.submitCancelOrder";
		}
		// The device id goes out as deviceId, and "icu" is copied straight from the caller's
		// extra.
		String udid = GetUUID.getUDID(this);

		HttpRequestParams requestParams = new HttpRequestParams();
		requestParams.put("method", method);
		requestParams.put("tokenId", tokenId);
		requestParams.put("userId", passId);
		requestParams.put("userType", "1");
		requestParams.put("orderId", orderId);
		requestParams.put("reasonLabel", reason);
		requestParams.put("reasonComment", reasonComment);
		requestParams.put("icu", getIntent().getStringExtra("icu"));
		requestParams.put("deviceId", udid);
		requestParams.addSecret();
		HttpUtil.post("https://api.example",
				requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.e("TAGdata", content);
				GsonFrame<CancelOrderFile> parseFrame = new GsonFrame<CancelOrderFile>();
				CancelOrderFile parserData = parseFrame.parseDataWithGson(content, CancelOrderFile.class);

				if (parserData == null) {
					ToastUtils.showTaost(OrderCancelOrderActivity.this,"取消失败,服务器开小差");
					waitingLayer.dismiss();
					return;
				}

				// The "0000" branch closes with finishCheckCode 11, the same code the
				// already-cancelled case below uses.
				if (parserData.getCode().equals("0000")) {
					waitingLayer.dismiss();
					Intent intent = new Intent();
					intent.putExtra("finishCheckCode", 11);
					setResult(1,intent);
					finish();	
				}else if (parserData.getCode().equals("0009")) {
					waitingLayer.dismiss();
					try {
						// For "0009" the detail comes from the raw JSON rather than the parsed
						// object: the message of the first sub_errors entry is shown.
						JSONObject jsonObject = new JSONObject(content).getJSONArray("sub_errors").getJSONObject(0);
						jsonObject.getString("code");
						String message = jsonObject.getString("message");
						ToastUtils.showTaost(OrderCancelOrderActivity.this, message);
						// Either wording meaning the order is already cancelled closes the screen
						// with code 11, as on success; other messages leave it open.
						if( message.contains("订单已经被取消") || message.contains("订单已取消") ){
							waitingLayer.dismiss();
							Intent intent = new Intent();
							intent.putExtra("finishCheckCode", 11);
							setResult(1,intent);
							finish();	
						}
					} catch (JSONException e) {
						// A missing or malformed sub_errors array is only logged; the layer is
						// already dismissed, so the screen stays usable.
						e.printStackTrace();
					}
				}else {
					waitingLayer.dismiss();
					ToastUtils.showTaost(OrderCancelOrderActivity.this, "取消失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				waitingLayer.dismiss();
				super.onFailure(error);
			}
		});
	}
	/**
	 * 提交人在车取消订单
	 * @param orderId
	 * @param reason
	 * @param reasonComment
	 */
	private void submitBusCancelTask(String orderId,String reason,String reasonComment) {

		waitingLayer = new WaitingLayer(OrderCancelOrderActivity.this,R.style.WaitingLayer);
		waitingLayer.show();
		HttpRequestParams requestParams = new HttpRequestParams();
		// Uses charter.cancelOrder with a fixed orderState "2" and an empty cashMethod; unlike
		// submitCancelTask it sends no deviceId or icu.
		requestParams.put("method", "charter.cancelOrder");
		requestParams.put("tokenId", tokenId);
		requestParams.put("userId", passId);
		requestParams.put("userType", "1");
		requestParams.put("orderId", orderId);
		requestParams.put("reasonLabel", reason);
		requestParams.put("reasonComment", reasonComment);
		requestParams.put("orderState", "2");
		requestParams.put("cashMethod", "");
		requestParams.addSecret();
		HttpUtil.post("https://api.example",
				requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.e("TAGdata", content);
				GsonFrame<CancelOrderFile> parseFrame = new GsonFrame<CancelOrderFile>();
				CancelOrderFile parserData = parseFrame.parseDataWithGson(content, CancelOrderFile.class);

				if (parserData == null) {
					ToastUtils.showTaost(OrderCancelOrderActivity.this,"取消失败,服务器开小差");
					waitingLayer.dismiss();
					Intent intent = new Intent();
					// A charter parse failure returns 13 and a charter success returns 12. Other
					// order types return 11 on success and stay open on a parse failure.
					intent.putExtra("finishCheckCode", 13);
					setResult(1,intent);
					finish();		
					return;
				}

				if (parserData.getCode().equals("0000")) {
					waitingLayer.dismiss();
					Intent intent = new Intent();
					// Code 12 lets the caller tell a charter cancellation apart from the 11 used
					// by the other order types.
					intent.putExtra("finishCheckCode", 12);
					setResult(1,intent);
					finish();	
				}else if (parserData.getCode().equals("0009")) {
					waitingLayer.dismiss();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content).getJSONArray("sub_errors").getJSONObject(0);
						jsonObject.getString("code");
						String message = jsonObject.getString("message");
						ToastUtils.showTaost(OrderCancelOrderActivity.this, message);
						// Only one wording is matched here; a match starts CallcarMainActivity
						// without flags and finishes without setting a result.
						if (message.contains("订单已经被取消")) {
							waitingLayer.dismiss();
							//跳转到呼叫主界面
							Intent intent = new Intent(OrderCancelOrderActivity.this, CallcarMainActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						// A malformed sub_errors array is only logged, and the screen stays open
						// with the layer already dismissed.
						e.printStackTrace();
					}
				}else {
					waitingLayer.dismiss();
					ToastUtils.showTaost(OrderCancelOrderActivity.this, "取消失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				waitingLayer.dismiss();
				super.onFailure(error);
			}
		});
	}
	@Override  
	public void onResume() {  
	    super.onResume();  
	    // Each onResume report to MobclickAgent is paired with the onPause report below, so the
	    // analytics session matches this screen's visible time.
	    MobclickAgent.onResume(this);  
	}  

	@Override
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	}
}
