/*
 * Shows the passenger's trip history in a paged pull-to-refresh list and sends a tapped row to the
 * screen that fits its state. showJourney fetches the first page, and requestSucess rebuilds mList
 * and a new adapter from it. The load-more listener asks loadMore for the next page, and
 * loadMoreSucess appends those rows to the same list; currentPage and totalPage, shared by these
 * callbacks, decide when no pages remain. A row tap reads the status fields at that position and
 * shows a toast, toggles a checkbox in edit mode, opens a detail or waiting screen, or first calls
 * the server through userJourneyDetail, reconnectionTask or getCityOrderInfoByOrderId, whose
 * callbacks build the next intent. Every request carries tokenId, and all but the delete request
 * also carry passId, both read from preferences in onCreate.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.JourSuccessInfo;
import com.calridex.XYNetCarPassenger.bean.JourneyDetail;
import com.calridex.XYNetCarPassenger.bean.JourneyReqSucess;
import com.calridex.XYNetCarPassenger.bean.MyJourneyBean;
import com.calridex.XYNetCarPassenger.bean.ResultBean;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.bean.orderError.SubErrorsBean;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.DjJourneyDetail;
import com.calridex.XYNetCarPassenger.controller.journey.adapter.JourneyDetailAdapter;
import com.calridex.XYNetCarPassenger.controller.journey.utils.LoadDataLayout;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderTaxiPayActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：历史行程明细类
 */
public class MyJourneyActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * Sent by showJourney. pageNo is only ever set to 1, so showJourney always asks for the first
	 * page; later pages go through loadMore with an explicit page number.
	 */
	private Integer pageNo=1;
	private String pageSize="10";

	/**
	 * Switches the content area between the loading, success, error and empty states; showJourney
	 * and requestSucess pick the state from each response.
	 */
	private LoadDataLayout loadDataLayout;
	private LinearLayout jourPbLl;
	public XListView journeyLv;
	private JourneyDetailAdapter adapter;
	private RelativeLayout relativeLayout;
	/**
	 * Static, so one view reference is held across all instances of this activity. It is enabled
	 * only after a non-empty first page, and its text also tells the row click handler whether
	 * edit mode is on.
	 */
	public static TextView confirmTv;

	public boolean isShow;
	private CodeData codeData;
	/**
	 * Backs the adapter. requestSucess clears and refills it, and loadMoreSucess appends to it.
	 * Row clicks index it with position - 1, so its order must match the rows on screen.
	 */
	private List<ResultBean> mList;

	/**
	 * The "config" preferences file. passId and tokenId are read once in onCreate and default to
	 * "" when absent.
	 */
	private SharedPreferences sp;
	private String passId;
	private String tokenId;
	/**
	 * totalPage comes from the latest first-page response. currentPage is the last page that
	 * load-more asked for; a refresh resets it to 1, and a failed load-more steps it back.
	 */
	private int totalPage;
	private int currentPage = 1;
	/**
	 * Delete buffers: genIds holds the ';'-joined list that sendDeleteData builds.
	 */
	private String genIds, tempGenId;

	List<ResultBean> resul = null;
	/**
	 * The carNat of the last tapped row as text. reconnectionTask's callback reads it later, so it
	 * must be set before that request is sent.
	 */
	private String mCarNat;

	/**
	 * Holds the most recently created progress dialog. Every network callback dismisses whatever
	 * this field points to when the callback runs.
	 */
	private WaitingLayer waitingLayer;
	/**
	 * Created while the activity is being constructed on the main thread, so the delayed refresh
	 * and load-more runnables run on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_myjourney);
		initHead(getResources().getString(R.string.journey_myjourney), true, getResources().getString(R.string.open_invoice));
		//添加activity到栈中
		AppApplication.getApp().addActivity(this);

		// Must exist before showJourney, because requestSucess clears it and the click handler
		// indexes it.
		mList = new ArrayList<ResultBean>();
		// Loaded lazily. getCityOrderInfoByOrderId repeats the same null check before reading
		// casherNum.
		if (sp == null) {
			sp = getSharedPreferences("config", 0);
		}
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");
		// initViews must come before initEvents and showJourney, because both dereference the
		// views it looks up.
		initViews();
		initEvents();
		//取消编辑状态
		JourneyDetailAdapter.isShow = false;
		// Broadcasts the "btnEnable" action with the extra set to "true" for any receiver
		// registered for it.
		Intent intent = new Intent("btnEnable");
		intent.putExtra("btnEnable","true");
		sendBroadcast(intent);

		//查询历史订单
		pageNo = 1;
		pageSize = "10";
		currentPage = 1;
		TLog.e("MyJourney getPassHistoryTrip	"+1);
		showJourney();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent expects these pause and resume calls in pairs around each visible
		// period of the activity.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 获取历史行程数据
	 */
	private void showJourney() {
		// The loading state stays up until a callback replaces it with success, empty or error.
		loadDataLayout.showLoading();
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "order.getPassHistoryTrip");
		params.put("pageNo", Integer.toString(pageNo));
		params.put("pageSize", pageSize);
		// The query adds the carBusn "3" filter when the screen was opened with orderType "3".
		if ("3".equals(getIntent().getStringExtra("orderType"))) {
			params.put("carBusn", "3");
		}
		params.put("tokenId", tokenId);
		params.put("passId", passId);
		// In every request in this class, addSecret is called only after the last put.
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String str) {
				Log.i("aaaaaa",str);
				Gson gson = new GsonBuilder().create();
				MyJourneyBean bean = gson.fromJson(str, MyJourneyBean.class);
				// totalPage is updated whenever the response object is present, even when the code
				// is not "0000".
				String result = bean.getCode();
				if (bean.getResponse() != null) {
					totalPage = bean.getResponse().getTotalPage();
				}
				// "0000" is the only code treated as success. Any other code is parsed as an error
				// body by requestFailure, and then the error state is shown.
				if (result.equals("0000")) {
					requestSucess(str);
				}
				else {
					requestFailure(str);
					loadDataLayout.showError();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// On a network failure the invoice button is disabled, so it cannot be used over
				// stale or missing data.
				loadDataLayout.showError();
				confirmTv.setEnabled(false);
			}

		});
	}

	/**
	 * Parses the body a second time as JourneyReqSucess to reach the list. Total 0 gives the empty
	 * state. Otherwise mList is rebuilt from the page and bound to a fresh adapter, and the
	 * success state is shown.
	 */
	protected void requestSucess(String str) {
		Gson gson = new Gson();
		JourneyReqSucess journeyReqSucess = gson.fromJson(str, JourneyReqSucess.class);
		JourSuccessInfo jour = journeyReqSucess.getResponse();
		if (jour.getTotal() != 0) {
			//请求数据
			resul = jour.getResult();
			confirmTv.setEnabled(true);
			// Clearing first makes a refresh replace the rows instead of adding to them.
			mList.clear();
			loadDataLayout.showSuccess();

			for (ResultBean bean : resul) {
				String orderEndAddress = bean.getOrderEndAddress();//终点地址

				int carBusn = bean.getCarBusn();
				String endTime = bean.getEndTime();

				String genId = bean.getGenId();

				String orderStartAddress = bean.getOrderStartAddress();
				String orderId = bean.getOrderId();

				String payStatus = bean.getPayStatus();//支付状态
				String tripStatus = bean.getTripStatus();//行程状态

				Double tripMoney = bean.getTripMoney();//行程金额
				String payFlag = bean.getPayFlag();//支付标识
				int carNat = bean.getCarNat();//车辆性质，1为出租车
				int orderStatus = bean.getOrderStatus();//订单状态
				String orderStartLat = bean.getOrderStartLat();
				String orderStartLng = bean.getOrderStartLng();
				String orderEndLat = bean.getOrderEndLat();
				String orderEndLng = bean.getOrderEndLng();
				int invoiceFlag = bean.getInvoiceFlag();
				// A null tripId becomes "", so the click handler sees only an empty or real id.
				String tripId ="";
				if(bean.getTripId()!=null){
					tripId = bean.getTripId();
				}

				// Each row is copied with the selector flag set to false, so every row starts
				// unchecked in edit mode.
				ResultBean resultBean = new ResultBean(carBusn, endTime, genId, orderEndAddress,
						orderId, payStatus, tripStatus, tripMoney, orderStartAddress, false,
						payFlag, carNat, orderStatus, orderStartLat, orderStartLng, orderEndLat, orderEndLng,invoiceFlag,tripId);

				mList.add(resultBean);
			}
			// This covers a nonzero total with an empty result list. It shows the empty state and
			// toast, but the adapter is still set below.
			if (mList.size() == 0) {
				ToastUtils.showTaost(this, "您目前还没有订单哦");
				confirmTv.setEnabled(false);
				loadDataLayout.showEmpty();
			}
			// A new adapter is made on each first-page success. loadMoreSucess notifies whichever
			// adapter this line last created.
			adapter = new JourneyDetailAdapter(mList);
			journeyLv.setAdapter(adapter);

		}
		else {
			// A total of 0 shows the empty layout. Tapping it calls onClick, which calls
			// showJourney again.
			loadDataLayout.showEmpty();
			confirmTv.setEnabled(false);
		}
	}

	/**
	 * Parses the body as orderError and shows one toast per sub-error; the confirm button is
	 * disabled inside the loop. An empty sub-error list shows nothing and leaves the button as it
	 * was.
	 */
	protected void requestFailure(String str) {
		Gson gson = new GsonBuilder().create();
		orderError error = gson.fromJson(str, orderError.class);
		 List<SubErrorsBean> sub_errors = error.getSub_errors();
		 for (SubErrorsBean sub_errorsBean : sub_errors) {
			 String message = sub_errorsBean.getMessage();
			 Toast.makeText(getApplicationContext(),
			 message, Toast.LENGTH_SHORT).show();
			 //查询数据出错 确定按钮不可点击
			 confirmTv.setEnabled(false);
		 }
	}
	@Override
	public void initViews() {

		// Clicks on the empty and error views go to this activity's onClick, which retries
		// showJourney. setBindView gives the layout the content area it shows and hides.
		loadDataLayout = (LoadDataLayout) findViewById(R.id.ldl);
		relativeLayout = (RelativeLayout) findViewById(R.id.rv_ly);
		loadDataLayout.setRefreshListener(this);
		loadDataLayout.setBindView(relativeLayout);
		confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
		journeyLv = (XListView) findViewById(R.id.journey_lv);
		jourPbLl = (LinearLayout) findViewById(R.id.journey_pb_ll);// 菊花动画
		// Turns on the load-more footer, which drives xListViewListener.onLoadMore.
		journeyLv.setPullLoadEnable(true);
	}
	@Override
	public void initEvents() {
		// Must run after initViews has assigned journeyLv.
		journeyLv.setXListViewListener(xListViewListener);
		journeyLv.setOnItemClickListener(journeyItemClick);
	}

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// The refresh waits 1200 ms, closes the pull header, resets paging to page 1 and
			// reloads. Loading this way replaces mList in requestSucess instead of appending to
			// it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					journeyLv.setRefreshTime("刚刚");
					journeyLv.stopRefresh();
					pageNo = 1;
					pageSize = "10";
					currentPage = 1;
					TLog.e("MyJourney getPassHistoryTrip	"+2);
					showJourney();
				}
			}, 1200);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The post-increment makes tempNext equal the new currentPage. Example:
					// currentPage 1 gives tempNext 2 and currentPage 2; with totalPage 3, page 2
					// loads. The next pull loads page 3, and the one after computes 4 > 3 and
					// shows the no-more-data toast.
					int tempNext = currentPage++;
					tempNext=tempNext+1;
					if (tempNext > totalPage) {
						journeyLv.stopLoadMore();
						Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT)
								.show();
					}
					else {
						loadMore(tempNext+"",pageSize);
						// The footer is closed right after the request is sent, without waiting
						// for the response.
						journeyLv.stopLoadMore();
					}
				}
			}, 1200);
		}

	};
	private AdapterView.OnItemClickListener journeyItemClick=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {

			// The row position counts the list's header row ahead of the orders, so position - 1
			// is the mList index.
			final ResultBean beanStatus = mList.get(position-1);

			// For order statuses 2 to 7, the only result is the cancelled-order toast.
			if (beanStatus.getOrderStatus() == 2 || beanStatus.getOrderStatus() == 3
					|| beanStatus.getOrderStatus() ==4 || beanStatus.getOrderStatus() ==5 || beanStatus.getOrderStatus() ==6 ||
					beanStatus.getOrderStatus() ==7) {
				ToastUtils.showTaost(MyJourneyActivity.this, "订单已取消");
			}
			else {
				// Saved before any request so that reconnectionTask's callback can send it as the
				// carNat extra.
				final int mCarNatInt = mList.get(position - 1).getCarNat();
				mCarNat = "" + mCarNatInt;
				if (beanStatus.getCarBusn() == 1) {
					// A carBusn 1 order with status 0 and no trip status opens the waiting screen
					// directly. The coordinates are parsed from the row's strings, and
					// Double.parseDouble throws if one is null or not numeric. finish() then
					// closes this list.
					if (beanStatus.getOrderStatus() == 0 && null == beanStatus.getTripStatus()) {
						Intent intent = new Intent(getApplicationContext(),
								OrderWaitActivity.class);
						intent.putExtra("orderId", beanStatus.getOrderId());
						intent.putExtra("checkCode", "checkCode");
						intent.putExtra("carNat", beanStatus.getCarNat());
						intent.putExtra("carBusn", beanStatus.getCarBusn());
						intent.putExtra("orderPrescptType", 1);
						intent.putExtra("startLat", Double.parseDouble(beanStatus.getOrderStartLat()));
						intent.putExtra("startLon", Double.parseDouble(beanStatus.getOrderStartLng()));
						intent.putExtra("endLat", Double.parseDouble(beanStatus.getOrderEndLat()));
						intent.putExtra("endLon", Double.parseDouble(beanStatus.getOrderEndLng()));

						intent.putExtra("type", "CallcarIntercityActivity");

						startActivity(intent);
						finish();
						return;
					}
					else if (beanStatus.getOrderStatus() == 7 || beanStatus.getOrderStatus() == 6 ||
							beanStatus.getOrderStatus() == 4 || beanStatus.getOrderStatus() == 5) {
						return;
					}
					else if ("1".equals(beanStatus.getTripStatus())||"0".equals(beanStatus.getTripStatus())
							||"5".equals(beanStatus.getTripStatus())||"6".equals(beanStatus.getTripStatus())) {
						getCityOrderInfoByOrderId(beanStatus.getOrderId());
						return;
					}
				}
				else {
					// For carBusn other than 1, these trip statuses show a cancelable progress
					// dialog and ask the server for the current order. The tripId is passed only
					// when it is present.
					if ("1".equals(beanStatus.getTripStatus())||"0".equals(beanStatus.getTripStatus())
							||"5".equals(beanStatus.getTripStatus())||"6".equals(beanStatus.getTripStatus())) {
						waitingLayer = new WaitingLayer(MyJourneyActivity.this,R.style.WaitingLayer);
						waitingLayer.setCancelable(true);
						waitingLayer.show();
						String tripId = beanStatus.getTripId();
						if (null!=tripId && !tripId.equals("")){
							reconnectionTask(beanStatus.getCarBusn(),beanStatus.getTripId());
						}else{
							reconnectionTask(beanStatus.getCarBusn(),"");
						}
						return;
					}
					else if (beanStatus.getOrderStatus() == 0||beanStatus.getOrderStatus() == -1) {
						reconnectionTask(beanStatus.getCarBusn(),"");
						return;
					}
					else if (beanStatus.getPayStatus().equals("0") && beanStatus.getCarBusn()==2) {
						if (beanStatus.getTripStatus().equals("2")) {
							userJourneyDetail(beanStatus.getTripMoney(), 2, beanStatus.getGenId(),mCarNat,beanStatus.getOrderStartAddress()
									,beanStatus.getOrderEndAddress(),mList.get(position - 1).getOrderId());
							return;
						}
					}
				}

				// This block covers screens opened with orderType "3" and all carBusn 3 rows, and
				// it returns. The edit-mode and carBusn 0 handling below therefore only ever sees
				// other rows.
				if ("3".equals(getIntent().getStringExtra("orderType"))|| mList.get(position - 1).getCarBusn()==3) {
					String payStatus = mList.get(position - 1).getPayStatus();
					String tripStatus = mList.get(position - 1).getTripStatus();
					String genId = mList.get(position - 1).getGenId();
					String carBusn = mList.get(position - 1).getCarBusn() + "";
					String payFlag = mList.get(position - 1).getPayFlag() + "";
					String invoiceFlag = mList.get(position - 1).getInvoiceFlag() + "";
					String orderEndAddress = mList.get(position - 1).getOrderEndAddress();//终点地址
					String orderStartAddress = mList.get(position - 1).getOrderStartAddress();


					// An unpaid carBusn 3 row goes to payment with preMoney 0.0. Any other row
					// here opens the detail screen with orderType fixed to "3".
					if(mList.get(position - 1).getCarBusn()==3 && mList.get(position - 1).getPayStatus().equals("0")){
					userJourneyDetail(0.0, 3, genId, mCarNat,orderStartAddress
							,orderEndAddress,mList.get(position - 1).getOrderId());
					}else{
						Intent intent = new Intent(MyJourneyActivity.this, JourneyDetailsNewActivity.class);
						intent.putExtra("orderTime", mList.get(position - 1).getEndTime());
						intent.putExtra("endAddress", orderEndAddress);
						intent.putExtra("startAddress", orderStartAddress);
						intent.putExtra("payStatus", payStatus);
						intent.putExtra("payFlag", mList.get(position - 1).getPayFlag());
						intent.putExtra("genId", genId);
						intent.putExtra("tripStatus", tripStatus);
						intent.putExtra("carBusn",
								mList.get(position - 1).getCarBusn());
						intent.putExtra("orderType", "3");
						intent.putExtra("orderId", mList.get(position - 1).getOrderId());
						intent.putExtra("carNat", mList.get(position - 1).getCarNat());
						intent.putExtra("invoiceFlag", mList.get(position - 1).getInvoiceFlag());
						startActivity(intent);
					}

					return;
				}
				// Edit mode is read from the confirm button text, "完成" or "删除". Checking a row
				// sets the bean's selector and adds the bean to the adapter's static selection
				// list; unchecking removes it. When the last row is unchecked, the text goes back
				// to "完成".
				if (confirmTv.getText().equals("完成") | confirmTv.getText().equals("删除")) {// 出现选择框
					CheckBox cb = (CheckBox) view.findViewById(R.id.change_checkbox);
					if (!cb.isChecked()) {
						cb.setChecked(true);
						ResultBean bean = mList.get(position - 1);
						bean.setSelector(cb.isChecked());
						JourneyDetailAdapter.listInfo.add(bean);
					}
					else {
						ResultBean bean = mList.get(position - 1);
						cb.setChecked(false);
						bean.setSelector(cb.isChecked());
						JourneyDetailAdapter.listInfo.remove(bean);
						if (JourneyDetailAdapter.listInfo.isEmpty()) {
							confirmTv.setText("完成");
						}
					}
				}
				else {
					// Outside edit mode, an unpaid carBusn 0 row goes to payment with preMoney
					// 0.0, and a row with order status 1 opens the detail screen with orderType
					// "0". Any other row does nothing.
					String payStatus = mList.get(position - 1).getPayStatus();
					String tripStatus = mList.get(position - 1).getTripStatus();
					String genId = mList.get(position - 1).getGenId();
					String carBusn = mList.get(position - 1).getCarBusn() + "";
					String orderEndAddress = mList.get(position - 1).getOrderEndAddress();//终点地址
					String orderStartAddress = mList.get(position - 1).getOrderStartAddress();

					if(mList.get(position - 1).getCarBusn()==0 && mList.get(position - 1).getPayStatus().equals("0")){
						Log.i("aaaaaa","gotozhe");
						userJourneyDetail(0.0, 0, genId, mCarNat
								,orderStartAddress,orderEndAddress,mList.get(position - 1).getOrderId());
					} else 	if (mList.get(position - 1).getOrderStatus() == 1) {
						Intent intent = new Intent(MyJourneyActivity.this, JourneyDetailsNewActivity.class);
						intent.putExtra("orderTime", mList.get(position - 1).getEndTime());
						intent.putExtra("endAddress", orderEndAddress);
						intent.putExtra("startAddress", orderStartAddress);
						intent.putExtra("payStatus", payStatus);
						intent.putExtra("payFlag", mList.get(position - 1).getPayFlag());
						intent.putExtra("genId", genId);
						intent.putExtra("tripStatus", tripStatus);
						intent.putExtra("carBusn",
								mList.get(position - 1).getCarBusn());
						intent.putExtra("orderType", "0");
						intent.putExtra("orderId", mList.get(position - 1).getOrderId());
						intent.putExtra("carNat", mList.get(position - 1).getCarNat());
						intent.putExtra("invoiceFlag", mList.get(position - 1).getInvoiceFlag());
						startActivity(intent);
					}
				}
			}
		}
	};

	@Override
	public void confirmClick(View v) {
		// Reached from the title bar's confirm button (base_confirm_tv). The list callbacks enable
		// or disable that button, which controls whether the invoice screen can be opened.
		Intent intent = new Intent(this,InvoiceActivity.class);
		startActivity(intent);
	}

	/**
	 * 根据多个genId删除数据
	 */
	private void sendDeleteData(List<String> tempId, List<String> tempOrderId) {
		// Each genId is followed by ';', for example ["a","b"] gives "a;b;". The order ids are
		// joined without a trailing separator, for example ["x","y"] gives "x;y". With an empty id
		// list, genIds keeps whatever value it held before.
		StringBuffer sb = new StringBuffer();
		for (String tempDeleteId : tempId) {
			tempGenId = tempDeleteId + ";";
			sb.append(tempGenId);
			genIds = sb.toString();
		}
		String orderids="";
		for (int i =0;i<tempOrderId.size();i++){
			if (i==0){
				 orderids = tempOrderId.get(i);
			}else{
				orderids = orderids+";"+tempOrderId.get(i);
			}
		}

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "order.delectTripInfo");
		params.put("tokenId", tokenId);
		params.put("genId", genIds);
		params.put("orderId", orderids);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				Gson gson = new GsonBuilder().create();
				CodeData codeData = gson.fromJson(json, CodeData.class);
				// A success code does nothing further. Any other code toasts the server's
				// sub-errors, and a network failure is ignored.
				if (codeData.getCode().equals("0000")) {

				}
				else {
					deleteFailure(json);
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	/**
	 * Shows one toast per sub-error in the delete response, without touching the confirm button.
	 */
	protected void deleteFailure(String str) {
		Gson gson = new GsonBuilder().create();
		orderError error = gson.fromJson(str, orderError.class);
		List<SubErrorsBean> sub_errors = error.getSub_errors();
		for (SubErrorsBean sub_errorsBean : sub_errors) {
			String message = sub_errorsBean.getMessage();
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the same history query as showJourney but for the given page, and leaves the loading
	 * layout as it is. A non-success code goes through requestFailure, which also disables the
	 * confirm button.
	 */
	protected void loadMore(String pageNo, String pageSize) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "order.getPassHistoryTrip");
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		if ("3".equals(getIntent().getStringExtra("orderType"))) {
			params.put("carBusn", "3");
		}
		params.put("tokenId", tokenId);
		params.put("passId", passId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String str) {
				Log.e("市内历史订单刷新","= "+str);
				Gson gson = new GsonBuilder().create();
				MyJourneyBean bean = gson.fromJson(str, MyJourneyBean.class);
				String result = bean.getCode();
				if (result.equals("0000")) {
					loadMoreSucess(str);
				}
				else {
					requestFailure(str);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				// Stepping back lets the next load-more ask for the same page again. Example:
				// currentPage 2 fails and returns to 1, so the next pull computes page 2 again.
				currentPage--;
				error.printStackTrace();
			}

		});

	}

	/**
	 * Appends unchecked copies of the page's rows to mList and refreshes the adapter. Unlike
	 * requestSucess, it does not look at the total or change the layout state.
	 */
	protected void loadMoreSucess(String str) {
		Gson gson = new GsonBuilder().create();
		JourneyReqSucess journeyReqSucess = gson.fromJson(str, JourneyReqSucess.class);
		JourSuccessInfo response = journeyReqSucess.getResponse();
		List<ResultBean> result = response.getResult();
		for (ResultBean bean : result) {
			int carBusn = bean.getCarBusn();
			String endTime = bean.getEndTime();
			String genId = bean.getGenId();

			String orderEndAddress = bean.getOrderEndAddress();
			String orderStartAddress = bean.getOrderStartAddress();
			String orderId = bean.getOrderId();

			String payStatus = bean.getPayStatus();
			String tripStatus = bean.getTripStatus();

			Double tripMoney = bean.getTripMoney();
			String payFlag = bean.getPayFlag();
			int carNat = bean.getCarNat();//车辆性质，1为出租车
			int orderStatus = bean.getOrderStatus();//订单状态
			String orderStartLat = bean.getOrderStartLat();
			String orderStartLng = bean.getOrderStartLng();
			String orderEndLat = bean.getOrderEndLat();
			String orderEndLng = bean.getOrderEndLng();
			int invoiceFlag = bean.getInvoiceFlag();
			String tripId ="";
			if(bean.getTripId()!=null){
				tripId = bean.getTripId();
			}

			ResultBean resultBean = new ResultBean(carBusn, endTime, genId, orderEndAddress,
					orderId, payStatus, tripStatus, tripMoney, orderStartAddress, false,
					payFlag, carNat, orderStatus, orderStartLat, orderStartLng, orderEndLat, orderEndLng,invoiceFlag,tripId);

			// Adding at index size() appends, so the new page keeps the server's order after the
			// rows already shown.
			mList.add(mList.size(), resultBean);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 历史订单详情页 ，已支付、未支付（支付中）
	 *
	 */
	private void userJourneyDetail(final Double preMoney, final int carBusn, String genId, final String carNat, final String orderStartAddress, final String orderEndAddress,final String orderId) {
		// carBusn 3 asks the order-details method and also sends orderId. Every other carBusn asks
		// the history trip-info method by genId alone.
		HttpRequestParams params = new HttpRequestParams();
		if (carBusn==3) {
			params.put("method", "dsnorder.getPassOrderDetails");
			params.put("orderId",orderId);
		}else{
			params.put("method", "order.getPassHistoryTripInfo");
		}

		params.put("genId", genId);
		params.put("tokenId", tokenId);
		params.put("passId", passId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				// The success handler picks the parser and target from carBusn and carNat. carBusn
				// 3 goes to OrderPayActivity, carBusn 0 with carNat "1" goes to
				// OrderTaxiPayActivity, and any other combination goes to OrderPayActivity. A
				// non-"0000" code opens nothing.
				if (carBusn==3) {
					DjJourneyDetail response = new Gson().fromJson(json, DjJourneyDetail.class);
					if (response.getCode().equals("0000")) {
						DjJourneyDetail.ResponseBean responseBean = response.getResponse();
						List<Response> driverInfo = new ArrayList<Response>();
						// For carBusn 3 the response has no car details, so those fields are set
						// to "" and only name, level, driver id and cashier number are copied.
						Response r = new Response();

						r.setName(responseBean.getName());
						r.setCarModel("");
						// The level arrives as a string; parseDouble throws if it is not numeric.
						r.setAvgEvalStar(Double.parseDouble(responseBean.getLevel()));
						r.setBrand("");
						r.setDriverId(responseBean.getDrvId());
						r.setCasherNum(responseBean.getCasherNum());
						r.setImgAvator("");
						r.setPlateColor("");
						r.setPlateNum("");
						driverInfo.add(r);
						Intent intent = new Intent(MyJourneyActivity.this, OrderPayActivity.class);
						// SINGLE_TOP reuses the payment screen if it is already on top of the
						// stack instead of stacking a second copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("carNat", carNat);
						intent.putExtra("startString", orderStartAddress);
						intent.putExtra("terminiString", orderEndAddress);
						intent.putExtra("orderId",orderId);
						intent.putExtra("driverInfo", (Serializable) driverInfo);
						intent.putExtra("carBusn", carBusn);
						intent.putExtra("preMoney", preMoney);
						startActivity(intent);
					}
				}else if(carBusn==0 && carNat.equalsIgnoreCase("1")){
					JourneyDetail detail = new Gson().fromJson(json, JourneyDetail.class);
					if (detail.getCode().equals("0000")) {
						// Only the first entry of the response list supplies the driver data.
						JourneyDetail.ResponseBean bean = detail.getResponse().get(0);
						List<Response> driverInfo = new ArrayList<Response>();
						Response r = new Response();

						r.setName(bean.getName());
						r.setCarModel(bean.getCarModel());
						r.setAvgEvalStar(bean.getLevel());
						r.setBrand(bean.getBrand());
						r.setDriverId(bean.getDriverId());
						r.setCasherNum(bean.getCasherNum());
						r.setImgAvator(bean.getImgAvator());
						r.setPlateColor(bean.getPlateColor());
						r.setPlateNum(bean.getPlateNum());

						driverInfo.add(r);
						Intent intent = new Intent(MyJourneyActivity.this, OrderTaxiPayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("carNat", carNat);
						intent.putExtra("startString", orderStartAddress);
						intent.putExtra("terminiString", orderEndAddress);
						intent.putExtra("orderId",orderId);
						intent.putExtra("driverInfo", (Serializable) driverInfo);
						intent.putExtra("carBusn", carBusn);
						intent.putExtra("preMoney", preMoney);
						startActivity(intent);
					}
				}else{
					JourneyDetail detail = new Gson().fromJson(json, JourneyDetail.class);
					if (detail.getCode().equals("0000")) {
						JourneyDetail.ResponseBean bean = detail.getResponse().get(0);
						List<Response> driverInfo = new ArrayList<Response>();
						Response r = new Response();

						r.setName(bean.getName());
						r.setCarModel(bean.getCarModel());
						r.setAvgEvalStar(bean.getLevel());
						r.setBrand(bean.getBrand());
						r.setDriverId(bean.getDriverId());
						r.setCasherNum(bean.getCasherNum());
						r.setImgAvator(bean.getImgAvator());
						r.setPlateColor(bean.getPlateColor());
						r.setPlateNum(bean.getPlateNum());

						driverInfo.add(r);
						Intent intent = new Intent(MyJourneyActivity.this, OrderPayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("carNat", carNat);
						intent.putExtra("startString", orderStartAddress);
						intent.putExtra("terminiString", orderEndAddress);
						intent.putExtra("orderId",orderId);
						intent.putExtra("driverInfo", (Serializable) driverInfo);
						intent.putExtra("carBusn", carBusn);
						intent.putExtra("preMoney", preMoney);
						startActivity(intent);
					}
				}

			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure only logs, and no screen is opened.
				error.printStackTrace();
			}

		});
	}

	/**
	 * Asks the server for the passenger's current order by passId alone; the tapped row only
	 * supplies carBusn, tripId and, through mCarNat, carNat. The first array entry's orderInfo
	 * decides whether a waiting screen opens. This activity then finishes, and every exit path
	 * dismisses the progress dialog.
	 */
	private void reconnectionTask(final int carBusn,final String tripId) {

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "passengers.remindPassOrder");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				// 通过remindPassOrder接口，我们可以获取到乘客当前订单的状态、司机的信息。
				Intent intent = null;

					Log.i("aaaaaa",json);
					List<Response> driverInfoList = null;
					try {
						if (null != json) {
							JSONTokener(json);
							JSONObject jsonObj = new JSONObject(json);
							JSONArray orderInfo =null;
							JSONObject orderInfos=null;
							if(!jsonObj.isNull("response")){
								orderInfo = jsonObj.getJSONArray("response");
								// orderInfos stays null for a missing or empty response array. The
								// length check below keeps that case away from orderInfos.
								orderInfos = orderInfo.length() > 0 ? orderInfo.getJSONObject(0).getJSONObject("orderInfo") : null;
							}

							final String code = jsonObj.getString("code");
							if (code.equals("0000")) {
								if (orderInfo != null && orderInfo.length() != 0) {
									Log.i("aaaaaa","orderStatus888888887");
									// A nonzero order status builds one driver entry from each
									// element of the response array and attaches the list and
									// tripId to a waiting-screen intent.
									if (orderInfos.getInt("orderStatus") != 0) {
										Log.i("aaaaaa","orderStatus77777777");
										driverInfoList = new ArrayList<Response>();
										Response dvd = null;
										for (int i = 0; i < orderInfo.length(); i++) {
											JSONObject driverInfo = orderInfo.getJSONObject(i);
											dvd = new Response();
											dvd.setName(driverInfo.getString("name"));
											dvd.setLoginMobile(driverInfo.getString("loginMobile"));
											if(!driverInfo.isNull("plateNum")){
												dvd.setPlateNum(driverInfo.getString("plateNum"));
											}
											if(!driverInfo.isNull("imgAvator")){
												dvd.setImgAvator(driverInfo.getString("imgAvator"));
											}else{
												dvd.setImgAvator("");
											}
											dvd.setDriverId(driverInfo.getString("driverId"));
											// The test is on the serialized object text, so the
											// name appearing anywhere in it, as a key or a value,
											// counts. If the key is then absent, getString throws,
											// and the catch block dismisses the dialog.
											if (driverInfo.toString().contains("casherNum")) {
												dvd.setCasherNum(driverInfo.getString("casherNum"));
											}
											if (driverInfo.toString().contains("carColor")) {
												dvd.setPlateColor(driverInfo.getString("carColor"));
											}
											if (driverInfo.toString().contains("brand")) {
												dvd.setBrand(driverInfo.getString("brand"));
											}
											// level and tripStatus are required; a missing one
											// throws JSONException, which the catch handles.
											dvd.setAvgEvalStar(driverInfo.getDouble("level"));
											dvd.setTripStatus(driverInfo.getString("tripStatus"));
											driverInfoList.add(dvd);

										}
										intent = new Intent(getApplicationContext(),
												OrderWaitActivity.class);
										intent.putExtra("checkCode", "checkCode");
										intent.putExtra("carBusn", carBusn);
										intent.putExtra("resDvdInfo",
												(Serializable) driverInfoList);
										if(tripId!=null && !tripId.equals("")){
											intent.putExtra("tripId", tripId);
										}
										// For status -1 with carBusn 2 the intent is replaced. The
										// checkCode, driver list, carBusn and tripId extras put
										// above are then absent from the intent that starts.
										if(orderInfos.getInt("orderStatus") == -1
												&& carBusn == 2){
											intent = new Intent(MyJourneyActivity.this,
													OrderWaitActivity.class);
										}
									}
									else{
										// Status 0 opens the waiting screen without driver data,
										// but only for carBusn 2 or 0. Other carBusn values leave
										// intent null and end at the check below.
										if(orderInfos.getInt("orderStatus") == 0
												&& carBusn == 2){
											Log.i("aaaaaa","orderStatus12312321");
											intent = new Intent(MyJourneyActivity.this,
													OrderWaitActivity.class);
										}
										if(orderInfos.getInt("orderStatus") == 0
												&& carBusn == 0){
											Log.i("aaaaaa","orderStatus12312321");
											intent = new Intent(MyJourneyActivity.this,
													OrderWaitActivity.class);
										}
									}
									if (intent == null) {
										Log.i("aaaaaa","orderStatus15435435321");
										if (waitingLayer != null) {
											waitingLayer.dismiss();
										}
										return;
									}
									// Every order field read here is required; a missing one
									// throws, and the catch dismisses the dialog without opening
									// anything.
									intent.putExtra("carType",
											"" + orderInfos.getInt("carType"));
									intent.putExtra("orderId",
											orderInfos.getString("orderId"));
									intent.putExtra("orderPrescptType",
											orderInfos.getInt("orderPrescptType"));
									intent.putExtra("orderType", "" + orderInfos.getInt("orderType"));
									intent.putExtra("orderStatus", orderInfos.getInt("orderStatus"));
									intent.putExtra("startString", orderInfos.getString("orderStartAddress"));
									intent.putExtra("startLat", orderInfos.getDouble("orderStartLat"));
									intent.putExtra("startLon", orderInfos.getDouble("orderStartLng"));
									intent.putExtra("terminiString",
											orderInfos.getString("orderEndAddress"));
									intent.putExtra("endLat", orderInfos.getDouble("orderEndLat"));
									intent.putExtra("endLon", orderInfos.getDouble("orderEndLng"));
									intent.putExtra("orderTime",
											"" + orderInfos.getString("orderTime"));
									intent.putExtra("createTime",
											"" + orderInfos.getString("createTime"));
									intent.putExtra("carNat", mCarNat);

									// The type extras tell the waiting screen which flow it came
									// from: carBusn 2 gets two markers, carBusn 1 gets one, and
									// any other value gets this activity's name.
									if (carBusn == 2) {
										intent.putExtra("type", "CallcarIntercityActivity");
										intent.putExtra("type1", "CallcarSpecialLinePayActivity");
									}else if(carBusn == 1){
										intent.putExtra("type", "CallcarIntercityActivity");
									}else{
										intent.putExtra("type","MyJourneyActivity" );
									}
									startActivity(intent);
									// The list finishes before the dialog is dismissed.
									finish();
									if (waitingLayer != null) {
										waitingLayer.dismiss();
									}
								} else {
									if (waitingLayer != null) {
										waitingLayer.dismiss();
									}
								}
							} else {
								if (waitingLayer != null) {
									waitingLayer.dismiss();
								}
								// With a failure code, the service-error toast shows only when a
								// passId is stored.
								if (passId != null && !passId.equals("")) {
									ToastUtils.showTaost(MyJourneyActivity.this,
											"调用后端服务passengers.remindPassOrder错误，服务不可用。");
								}
							}
						} else {
							if (waitingLayer != null) {
								waitingLayer.dismiss();
							}
							// A null body gets the network-error toast.
							ToastUtils.showTaost(MyJourneyActivity.this, "网络错误,请检查网络！");
						}
					} catch (JSONException e) {
						// A parse failure only dismisses the dialog and logs, so the user stays on
						// the list.
						if (waitingLayer != null) {
							waitingLayer.dismiss();
						}
						e.printStackTrace();
						Log.d("TAG", e.toString());
					}



			}

			@Override
			public void onFailure(Throwable error) {
				// Dismisses the dialog and then hands the failure to the base handler.
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				super.onFailure(error);
			}

		});
	}


	/**
	 *根据订单号查看订单状态
	 */
	private void getCityOrderInfoByOrderId(String orderId) {
		// Shows a cancelable dialog and fetches one intercity order by id. Driver fields sit at
		// the top of the response object, and the order fields sit in its nested orderInfo.
		waitingLayer = new WaitingLayer(MyJourneyActivity.this,R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.getOrderInfoByOrderId");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.addSecret();
		HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				Log.e("TAGdata",json);
				if (null != json) {
					try {
						Log.d("TAG", "main remindPassOrder     "+json);
						JSONTokener(json);
						JSONObject json2 = new JSONObject(json);

						String orderInfo ;
						JSONObject responseJson=null;
						if(!json2.isNull("response")){
							// The nested objects are read as strings and parsed again into
							// JSONObject instances.
							orderInfo = json2.getString("response");
							responseJson = new JSONObject(orderInfo);
							orderInfo = responseJson.getString("orderInfo");
						}else{
							orderInfo =null;
						}

						 // A missing orderInfo becomes an empty object, so the length check below
						 // ends the flow by dismissing the dialog with no message.
						 final JSONObject json1 = orderInfo != null ? new JSONObject(orderInfo) : new JSONObject();
						final JSONObject orderInfoJson = json1;
						final String code = json2.getString("code");
						if (code.equals("0000")) {
							if(json1.length()==0){
								if (waitingLayer != null) {
									waitingLayer.dismiss();
								}
								return;
							}
							// Status 0 is shown as a cancelled order and does not open the waiting
							// screen.
							if(json1.getInt("orderStatus") == 0){
								if (waitingLayer != null) {
									waitingLayer.dismiss();
								}
								ToastUtils.showTaost(MyJourneyActivity.this, "该订单已被取消");
								return;
							}
								Response dvd = new Response();
								// name, loginMobile, plateNum, driverId, carModel, brand, level
								// and tripStatus are required; a missing one throws, and the catch
								// dismisses the dialog.
								dvd.setName(responseJson.getString("name"));
								dvd.setLoginMobile(responseJson.getString("loginMobile"));
								dvd.setPlateNum(responseJson.getString("plateNum"));
								if(!responseJson.isNull("imgAvator")){
									dvd.setImgAvator(responseJson.getString("imgAvator"));
								}else{
									dvd.setImgAvator("");
								}
								dvd.setDriverId(responseJson.getString("driverId"));
								// When the response lacks casherNum, the value stored in
								// preferences is used, defaulting to "".
								if (responseJson.toString().contains("casherNum")) {
									dvd.setCasherNum(responseJson.getString("casherNum"));
								}else{
									if (sp == null) {
										sp = getSharedPreferences("config", 0);
									}
									dvd.setCasherNum(sp.getString("casherNum", ""));
								}
								if (responseJson.toString().contains("carColor")) {
									dvd.setPlateColor(responseJson.getString("carColor"));
								}

								dvd.setCarModel(responseJson.getString("carModel"));
								dvd.setBrand(responseJson.getString("brand"));
								dvd.setAvgEvalStar(responseJson.getDouble("level"));
								dvd.setTripStatus(responseJson.getString("tripStatus"));
								Intent intent = new Intent(getApplicationContext(),
										OrderWaitActivity.class);
								intent.putExtra("checkCode", "checkCode");
								List<Response> driverInfoList = new ArrayList<Response>();
								driverInfoList.add(dvd);
								intent.putExtra("resDvdInfo",(Serializable) driverInfoList);

								intent.putExtra("carType","" + orderInfoJson.getInt("carType"));
								intent.putExtra("orderId", orderInfoJson.getString("orderId"));
								intent.putExtra("orderPrescptType",
										orderInfoJson.getInt("orderPrescptType"));
								intent.putExtra("orderType",
										"" + orderInfoJson.getInt("orderType"));
								intent.putExtra("orderStatus", orderInfoJson.getInt("orderStatus"));
								intent.putExtra("startString",
										orderInfoJson.getString("orderStartAddress"));
								intent.putExtra("startLat",orderInfoJson.getDouble("orderStartLat"));
								intent.putExtra("startLon", orderInfoJson.getDouble("orderStartLng"));
								intent.putExtra("terminiString",
										orderInfoJson.getString("orderEndAddress"));
								intent.putExtra("endLat", orderInfoJson.getDouble("orderEndLat"));
								intent.putExtra("endLon", orderInfoJson.getDouble("orderEndLng"));
								intent.putExtra("orderTime", ""
										+ orderInfoJson.getString("orderTime"));
								// Here carNat comes from the response's orderInfo, while
								// reconnectionTask takes it from the tapped row.
								intent.putExtra("carNat",""+orderInfoJson.getInt("carNat"));
								intent.putExtra("type","CallcarIntercityActivity" );

								startActivity(intent);
								if (waitingLayer != null) {
									waitingLayer.dismiss();
								}
								// The dialog is dismissed before finish, the reverse of the order
								// used in reconnectionTask.
								finish();

						} else {
							// A failure code shows the same service-error text as
							// reconnectionTask, and only when a passId is stored.
							if (waitingLayer != null) {
								waitingLayer.dismiss();
							}
							if (passId != null && !passId.equals("")) {
								ToastUtils.showTaost(MyJourneyActivity.this,
										"调用后端服务passengers.remindPassOrder错误，服务不可用。");
							}
						}
					} catch (JSONException e) {
						if (waitingLayer != null) {
							waitingLayer.dismiss();
						}
						e.printStackTrace();
						Log.d("TAG", e.toString());
					}
				} else {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					ToastUtils.showTaost(MyJourneyActivity.this, "网络错误,请检查网络！");
				}


			}

			@Override
			public void onFailure(Throwable error) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				// A network failure dismisses the dialog, shows the network toast and then calls
				// the base handler.
				ToastUtils.showTaost(MyJourneyActivity.this, "网络错误,请检查网络！");
				super.onFailure(error);
			}

		});
	}

	public String JSONTokener( String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	@Override
	public void onClick(View v) {
		// Both the empty and the error layouts retry the first-page query, because initViews
		// registered this activity as the layout's refresh listener.
		switch (v.getId()) {
			/** 空白页面显示 **/
			case R.id.rv_empty:
				showJourney();
				break;
			/** 错误页面显示 **/
			case R.id.rv_error:
				showJourney();
				break;
			default:
				break;
		}
	}
}
