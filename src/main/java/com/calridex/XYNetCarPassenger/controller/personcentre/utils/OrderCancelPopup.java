/*
 * Shows a centred popup in which the passenger ticks one or more of six cancel reasons and submits
 * the cancellation of one order. Callers set the order id, type and icu through the setters, then
 * call showOrderCanclePopupWindow, which reads the token and passenger id from the "config"
 * preferences and wires up the views. The reason texts come from six cached preference keys, or
 * from the server when the first key is empty. Submitting joins the ticked texts and posts them;
 * the outcome is announced through the "orderCancelSuccess" broadcast, while the close button
 * sends "orderCancelClose".
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelOrderFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CancelReasonFile;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的取消
 * */
public class OrderCancelPopup extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Activity mActivity;
	/**
	 * The window actually shown; this class's own PopupWindow base is never displayed, so every
	 * dismissal goes through this field.
	 */
	private PopupWindow orderCancelPopupWindow;
	private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6;
	private TextView cancel;
	private TextView order_cancelorder_close,reason1,reason2,reason3,reason4,reason5,reason6;
	/**
	 * Created on the first show and reused on later shows of the same instance.
	 */
	private SharedPreferences sp;
	private String tokenId;
	private String passId;
	private String mOrderId;
	/**
	 * Reason TextViews rebuilt by init() on each submit; index i here pairs with index i in list.
	 */
	private List<TextView> list2;
	private List<CheckBox> list;
	/**
	 * Only the exact value "CallcarIntercityActivity" switches submission to the intercity cancel
	 * method.
	 */
	private String mType;
	/**
	 * Sent unchanged as the "icu" request parameter.
	 */
	private String mIcu;
	private LinearLayout reasonLayout;
	private LinearLayout reasonLayout1,reasonLayout2,reasonLayout3,reasonLayout4,reasonLayout5,reasonLayout6;

	/**
	 * Must run before any click handler fires, because it binds every view and fills sp, tokenId
	 * and passId.
	 */
	public void showOrderCanclePopupWindow(View view, Activity activity) {
		View inflate = View.inflate(view.getContext(),
				R.layout.order_cancel_popup_window, null);
		mActivity=activity;

		WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// The popup is 4/5 of the display width and 2/3 of its height; on a 1080x1920 display that
		// is 864x1280 (integer arithmetic).
		int sp_width = manager.getDefaultDisplay().getWidth();
		int sp_height = manager.getDefaultDisplay().getHeight();
		orderCancelPopupWindow = new PopupWindow(inflate, sp_width * 4 / 5, sp_height * 2 / 3, true);
        orderCancelPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a tap outside the
		// popup dismisses it.
		orderCancelPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		orderCancelPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Runs on every dismissal, including outside taps, which neither broadcast nor call the
		// local backgroundAlpha.
		orderCancelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.backgroundAlpha(mActivity, 1f);
			}
		});

		if (sp==null){
			sp=mActivity.getSharedPreferences("config",Context.MODE_PRIVATE);
		}
		// The key is read exactly as "tocken"; an absent value yields "" and is still sent.
		tokenId = sp.getString("tocken", "");
		passId = sp.getString("passId", "");

		//组件在popuwindow上面的初始化
		showView(inflate);
		//按钮的监听方法
		initListener();
		//加载取消原因
		initData();
	}

	/**
	 * Only "reason1" is tested: if it is non-empty, all six texts are taken from the cache, even
	 * empty ones, and the server is not asked.
	 */
	private void initData() {
		//加载取消订单原因，取得就显示上次的原因
		if (TextUtils.isEmpty(sp.getString("reason1",""))){
			cancelReasonTask();
		}else{
			reason1.setText(sp.getString("reason1",""));
			reason2.setText(sp.getString("reason2",""));
			reason3.setText(sp.getString("reason3",""));
			reason4.setText(sp.getString("reason4",""));
			reason5.setText(sp.getString("reason5",""));
			reason6.setText(sp.getString("reason6",""));
		}
	}
	/**
	 * The close button gets its own listener, while the submit button and the six reason rows are
	 * wired later in initListener, so this must run first.
	 */
	private void showView(View inflate) {
		order_cancelorder_close=(TextView) inflate.findViewById(R.id.order_cancelorder_close);
		order_cancelorder_close.setOnClickListener(closePopupListener);
		cancel=(TextView) inflate.findViewById(R.id.order_cancelorder_cancel);
		checkBox1=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox1);
		checkBox2=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox2);
		checkBox3=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox3);
		checkBox4=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox4);
		checkBox5=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox5);
		checkBox6=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox6);
		checkBox6=(CheckBox) inflate.findViewById(R.id.order_cancelorder_checkbox6);

		reason1=(TextView) inflate.findViewById(R.id.order_cancelorder_reason11);
		reason2=(TextView) inflate.findViewById(R.id.order_cancelorder_reason22);
		reason3=(TextView) inflate.findViewById(R.id.order_cancelorder_reason33);
		reason4=(TextView) inflate.findViewById(R.id.order_cancelorder_reason44);
		reason5=(TextView) inflate.findViewById(R.id.order_cancelorder_reason55);
		reason6=(TextView) inflate.findViewById(R.id.order_cancelorder_reason66);

		reasonLayout=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason_layout);
		//点击后打钩，否则不打钩
		reasonLayout1=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason1);
		reasonLayout2=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason2);
		reasonLayout3=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason3);
		reasonLayout4=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason4);
		reasonLayout5=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason5);
		reasonLayout6=(LinearLayout) inflate.findViewById(R.id.order_cancelorder_reason6);
	}

	/**
	 * Every one of these views is handled in the shared onClick switch by view id.
	 */
	private void initListener() {
		cancel.setOnClickListener(this);
		reasonLayout1.setOnClickListener(this);
		reasonLayout2.setOnClickListener(this);
		reasonLayout3.setOnClickListener(this);
		reasonLayout4.setOnClickListener(this);
		reasonLayout5.setOnClickListener(this);
		reasonLayout6.setOnClickListener(this);
	}
	//获取服务器取消原因
	private void cancelReasonTask() {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "user.getLabel");
		params.put("tokenId", tokenId);
		params.put("paramType", "passCancel");
		params.addSecret();

		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				TLog.a("TAG", "取消订单user.getLabel  " + content);
				if (content != null) {
					GsonFrame<CancelReasonFile> gsonFrame = new GsonFrame<CancelReasonFile>();
					CancelReasonFile file = gsonFrame.parseDataWithGson(
							content, CancelReasonFile.class);
					if (file == null) {
						return;
					}
					if (file.getCode().equals("0000")) {
						// Fewer than six entries changes nothing and caches nothing; entries after
						// the sixth are ignored.
						if (file.getResponse() == null || file.getResponse().length < 6) {
							return;
						}
						reason1.setText(file.getResponse()[0]);
						reason2.setText(file.getResponse()[1]);
						reason3.setText(file.getResponse()[2]);
						reason4.setText(file.getResponse()[3]);
						reason5.setText(file.getResponse()[4]);
						reason6.setText(file.getResponse()[5]);
						final SharedPreferences.Editor edit = sp.edit();
						edit.putString("reason1",file.getResponse()[0]);
						edit.putString("reason2",file.getResponse()[1]);
						edit.putString("reason3",file.getResponse()[2]);
						edit.putString("reason4",file.getResponse()[3]);
						edit.putString("reason5",file.getResponse()[4]);
						edit.putString("reason6",file.getResponse()[5]);
						// Saves the six texts synchronously, so the next show reads them from the
						// cache instead of calling the server.
						edit.commit();

					} else {
						// A non-"0000" code shows the server's own message; the reasons keep their
						// layout texts.
						ToastUtils.showTaost(mActivity, file.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure shows nothing, and the reasons stay as the layout defines
				// them.
				super.onFailure(error);
			}
		});
	}

	//提交取消,评价
	private void submitCancelTask(String orderId, String reasonLabel,String reasonComment) {
		String method;
		if ("CallcarIntercityActivity".equals(mType)){
			method="intercity.cancelOrder";
		}else{
			method="order.submitCancelOrder";
		}
		String deviceId= GetUUID.getUDID(mActivity);
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", method);
		params.put("tokenId", tokenId);
		params.put("userId", passId);
		params.put("userType", "1");
		params.put("orderId", orderId);
		params.put("reasonLabel", reasonLabel);
		params.put("reasonComment", reasonComment);
		params.put("icu", mIcu);
		// The device id comes from GetUUID.getUDID and is sent with every cancel request.
		params.put("deviceId",deviceId);
		params.addSecret();

		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.e("TAGdata",content);
				GsonFrame<CancelOrderFile> content2 = new GsonFrame<CancelOrderFile>();
				CancelOrderFile file = content2.parseDataWithGson(content,
						CancelOrderFile.class);
				// A response that cannot be parsed shows a failure toast and leaves the popup
				// open.
				if (file == null) {
					ToastUtils.showTaost(mActivity,
							"取消失败,服务器开小差");
					return;
				}
				// On success the order of steps is broadcast, dismiss, then restore the activity
				// window's alpha to 1.
				if (file.getCode().equals("0000")) {
					Intent intent = new Intent("orderCancelSuccess");
					mActivity.sendBroadcast(intent);
					orderCancelPopupWindow.dismiss();
					backgroundAlpha(mActivity, 1f);

				} else if(file.getCode().equals("0009")) {
					try {
						JSONObject json= new JSONObject(content);
						JSONArray sub_errors = json.getJSONArray("sub_errors");
						JSONObject object = sub_errors.getJSONObject(0);
						object.getString("code");
						String message = object.getString("message");
						// A message saying the order is already cancelled is handled like a
						// success, so listeners still receive "orderCancelSuccess".
						if (message.contains("订单已经被取消")||message.contains("订单已取消")){
							Intent intent = new Intent("orderCancelSuccess");
							mActivity.sendBroadcast(intent);
							orderCancelPopupWindow.dismiss();
							backgroundAlpha(mActivity, 1f);
						}else{
							// Any other message closes the popup and shows the text in a dialog
							// the user must confirm.
							orderCancelPopupWindow.dismiss();
							showDialogForDiaoDuFei(mActivity, message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Other codes show a generic failure toast and leave the popup open so the
					// user can retry.
					ToastUtils.showTaost(mActivity, "取消失败");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	//取消按钮和原因条目的监听
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id){
			case R.id.order_cancelorder_reason1:
				if (checkBox1.isChecked()) {
					checkBox1.setChecked(false);
				}else{
					checkBox1.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_reason2:
				if (checkBox2.isChecked()) {
					checkBox2.setChecked(false);
				}else{
					checkBox2.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_reason3:
				if (checkBox3.isChecked()) {
					checkBox3.setChecked(false);
				}else{
					checkBox3.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_reason4:
				if (checkBox4.isChecked()) {
					checkBox4.setChecked(false);
				}else{
					checkBox4.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_reason5:
				if (checkBox5.isChecked()) {
					checkBox5.setChecked(false);
				}else{
					checkBox5.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_reason6:
				if (checkBox6.isChecked()) {
					checkBox6.setChecked(false);
				}else{
					checkBox6.setChecked(true);
				}
				break;
			case R.id.order_cancelorder_cancel:
				//提交取消
				init();
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isChecked()) {
						buff.append(list2.get(i).getText().toString() + ";");
					}
				}
				boolean haveCheck = false;
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).isChecked()) {
						haveCheck = true;
					}
				}
				// With nothing ticked, no request is sent, and a toast asks the user to choose a
				// reason.
				if (haveCheck) {
					submitCancelTask(mOrderId, buff.toString(), "");
				} else {
					ToastUtils.showTaost(mActivity, "请选择取消原因");
					return;
				}
				break;
			default:
				break;
		}
	}
	/**
	 * The two lists must be added in the same order, because onClick pairs them by index.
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
	//关闭按钮的监听
	private View.OnClickListener closePopupListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id=view.getId();
			if (id==R.id.order_cancelorder_close){

				Intent intent = new Intent("orderCancelClose");
				mActivity.sendBroadcast(intent);
				orderCancelPopupWindow.dismiss();
				backgroundAlpha(mActivity, 1f);
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}
	public String getmOrderId() {
		return mOrderId;
	}

	/**
	 * Read only when submitting, so it can be set any time before the cancel button is pressed.
	 */
	public void setmOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}

	public String getmType() {
		return mType;
	}

	/**
	 * Compared against "CallcarIntercityActivity" in submitCancelTask to choose the server method.
	 */
	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmIcu() {
		return mIcu;
	}

	public void setmIcu(String mIcu) {
		this.mIcu = mIcu;
	}

	//手机屏幕透明度
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 显示服务器返回的取消提示dialog
	 * @param text 提示内容
	 */
	private void showDialogForDiaoDuFei(Activity activity,String text) {
		View dialog_specialline_diaodufei=View.inflate(activity, R.layout.special_line_one_diaodufei_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		window.setContentView(dialog_specialline_diaodufei);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		//获得屏幕的宽
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		int screenWidth=defaultDisplay.getWidth();
		WindowManager.LayoutParams params = window.getAttributes();
		//设置dialog的宽和高
		params.width=screenWidth/4*3+80;
		params.height= WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		//dialog中的view
		final TextView tishi_tv=(TextView) dialog_specialline_diaodufei.findViewById(R.id.diaodufei_tishi_tv);
		TextView title=(TextView) dialog_specialline_diaodufei.findViewById(R.id.title);
		String tishi_title="提示";
		title.setText(tishi_title);
		// Two ideographic spaces indent the first line of the server message.
		String tishi_text="\u3000\u3000"+text;
		tishi_tv.setText(tishi_text);

		final LinearLayout tips_confirm_lv=(LinearLayout) dialog_specialline_diaodufei.findViewById(R.id.tips_confirm_lv);
		tips_confirm_lv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
