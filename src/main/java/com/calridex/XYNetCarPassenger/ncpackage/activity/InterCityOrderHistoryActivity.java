/*
 * Shows the signed-in passenger's intercity order history as a paged list with pull-to-refresh and
 * load-more. Each onResume and each refresh resets paging and calls initData, which fetches page 1
 * and replaces cityOrderList. Load-more advances a page counter and calls loadMore, which appends
 * results; it stops once the counter passes totalPage, which only the first-page response sets.
 * The adapter reads cityOrderList directly. Tapping an order whose trip status is "1" fetches its
 * full record and opens OrderWaitActivity; any other order opens the history detail screen with
 * its list bean.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.InterCityOrderBean;
import com.calridex.XYNetCarPassenger.bean.InterCityOrderInfo;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class InterCityOrderHistoryActivity extends BaseTitleActivity {
	private XListView xListView;
	private LinearLayout jourPbLl;    //行程加载
	private CuntomAdapter adapter;
	/**
	 * Page sent by initData; reset to 1 on resume and refresh, and set to the requested page by
	 * onLoadMore.
	 */
	private Integer pageNo = 1;
	private String pageSize = "10";
	/**
	 * Page count from the last successful first-page response that had orders. It stays 0 until
	 * then, so load-more refuses at once: 2 > 0.
	 */
	private int totalPage = 0;
	private WaitingLayer waitingLayer;    //服务器通讯提示
	/**
	 * Last page asked for. It starts at 1 because initData loads page 1, and it is incremented
	 * before every load-more check, including refused ones.
	 */
	private int i = 1;
	/**
	 * Backing data for both the adapter and the click handler. initData swaps the reference, while
	 * loadMore appends to it.
	 */
	List<InterCityOrderBean> cityOrderList = new ArrayList<InterCityOrderBean>();
	private String mCarNat = "1";
	Handler handler = new Handler();
	private String passId;
	private String tokenId;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intercity_historyorder);
		initHead("城际订单", false, "");


		if (sp == null) {
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		// Read once here. The order-detail request uses these cached values, while both list
		// requests reread passId from preferences on every call.
		passId = sp.getString("passId", "");
		tokenId = sp.getString("tocken", "");

		initViews();
		initEvents();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Shows the loading layout and hides the list until a page-1 response or failure arrives;
		// both callbacks in initData reverse this.
		jourPbLl.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);

		// Resets paging so that coming back to this screen reloads from page 1 rather than
		// appending to old pages.
		pageNo = 1;
		pageSize = "10";
		i = 1;
		// onResume runs on the UI thread, so this pauses it for one second before the reload
		// starts.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		initData();
	}

	@Override
	public void initViews() {
		xListView = (XListView) findViewById(R.id.xListView);
		jourPbLl = (LinearLayout) findViewById(R.id.journey_pb_ll);

		adapter = new CuntomAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);

		//listView的数据点击监听
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The click position counts the list's header row, so position - 1 indexes
				// cityOrderList; for example, the first order arrives as position 1.
				if ("1".equals(cityOrderList.get(position - 1).getTRIP_STATUS())) {
					getCityOrderInfoByOrderId(cityOrderList.get(position - 1).getORDER_ID());

				} else {
					Intent intent = new Intent(InterCityOrderHistoryActivity.this, InterCityHistoryOrderDetailActivity.class);
					intent.putExtra("orderId", cityOrderList.get(position - 1).getORDER_ID());
					intent.putExtra("orderType", cityOrderList.get(position - 1).getORDER_TYPE());
					intent.putExtra("tripStatus", cityOrderList.get(position - 1).getTRIP_STATUS());
					// The whole bean goes in as an extra, so it must stay Serializable or
					// Parcelable for this putExtra call to compile.
					intent.putExtra("orderInfo", cityOrderList.get(position - 1));
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public void initEvents() {
		xListView.setXListViewListener(xListViewListener);
	}

	/**
	 * @description 加载数据
	 */
	private void initData() {

		//显示加载进度条
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		// The user can cancel the dialog with back. The request still runs, and the callbacks
		// dismiss the layer again, which does no harm.
		waitingLayer.setCancelable(true);
		waitingLayer.show();

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.getOrderListByPassId");

		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String passId = sp.getString("passId", "");

		params.put("passId", passId);
		params.put("pageNo", Integer.toString(pageNo));
		params.put("pageSize", pageSize);
		params.addSecret();

		HttpUtil.post("https://api.carpass.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String result) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				jourPbLl.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
				try {
					InterCityOrderInfo resultInfo = new Gson().fromJson(result, InterCityOrderInfo.class);
					// Only code "0000" counts as success. A null code or response throws, which
					// the catch below just prints, leaving the list as it was.
					if (resultInfo.getCode().equals("0000")) {
						// When total is 0, neither totalPage nor cityOrderList changes, so the
						// adapter keeps whatever rows it already held.
						if (resultInfo.getResponse().getTotal() > 0) {
							totalPage = resultInfo.getResponse().getTotalPage();
							// The adapter reads the field on every call, so replacing the
							// reference and then notifying is enough to redraw.
							cityOrderList = resultInfo.getResponse().getResult();
							adapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(InterCityOrderHistoryActivity.this, "获取城际订单列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Restoring visibility here keeps the screen from staying stuck on the loading
				// layout after a network failure.
				jourPbLl.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				super.onFailure(error);
			}
		});
	}

	/**
	 * Sends the same request as initData for the given page. Unlike initData, it appends results,
	 * never touches totalPage and never toggles the list's visibility.
	 */
	protected void loadMore(String pageNo, String pageSize) {

		//显示加载进度条
		waitingLayer = new WaitingLayer(this, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		waitingLayer.show();

		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.getOrderListByPassId");

		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String passId = sp.getString("passId", "");
		params.put("passId", passId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.addSecret();
		HttpUtil.post("https://api.carpass.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String result) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				jourPbLl.setVisibility(View.GONE);
				try {
					InterCityOrderInfo resultInfo = new Gson().fromJson(result, InterCityOrderInfo.class);
					if (resultInfo.getCode().equals("0000")) {
						if (resultInfo.getResponse().getTotal() > 0) {
							if (resultInfo.getResponse().getResult() != null) {
								// A null result page is skipped. Rows are not de-duplicated, so
								// loading the same page twice would show its orders twice.
								cityOrderList.addAll(resultInfo.getResponse().getResult());
							}
							adapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(InterCityOrderHistoryActivity.this, "获取城际订单列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (waitingLayer != null) {
					waitingLayer.dismiss();
				}
				jourPbLl.setVisibility(View.GONE);
				super.onFailure(error);
			}
		});
	}

	/**
	 * Both actions wait 1200 ms on the UI handler before doing anything.
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				public void run() {

					xListView.setRefreshTime("刚刚");
					// The header collapses before the request starts, not when the data arrives.
					xListView.stopRefresh();
					pageNo = 1;
					pageSize = "10";
					i = 1;
					initData();
				}
			}, 1200);

		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
				public void run() {
					// With totalPage 3 after page 1, the first pull gives j = 2 and the second j =
					// 3, each requesting that page. The third gives j = 4, which is over 3, so the
					// toast shows; i keeps climbing on later pulls until a refresh resets it.
					i++;
					int j = i;
					if (j > totalPage) {
						xListView.stopLoadMore();
						Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					} else {
						pageNo = j;
						loadMore(j + "", pageSize);
						// The footer is reset right after the request is sent, without waiting for
						// the response.
						xListView.stopLoadMore();
					}
				}
			}, 1200);
		}
	};

	/**
	 * Builds rows straight from cityOrderList. getItem returns null and getItemId returns 0, so
	 * callers must index cityOrderList themselves.
	 */
	private class CuntomAdapter extends BaseAdapter {

		private Context context;

		public CuntomAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cityOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, but without a holder the child views are looked up again on
			// every call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.contractcar_orderquery_listitem, null);
			}

			TextView orderId_tv = (TextView) convertView.findViewById(R.id.orderId_tv);
			TextView orderStartTime_tv = (TextView) convertView.findViewById(R.id.orderStartTime_tv);
			TextView payState_tv = (TextView) convertView.findViewById(R.id.payState_tv);
			TextView orderState_tv = (TextView) convertView.findViewById(R.id.orderState_tv);
			TextView totalMoney_tv = (TextView) convertView.findViewById(R.id.totalMoney_tv);
			orderId_tv.setText("订单号:" + cityOrderList.get(position).getORDER_ID());

			String earliestArriveTime="";
			String lastArriveTime="";
			// Only the earliest time's length is checked. A 19-character start keeps its first 16
			// characters, and the end keeps only characters 11 to 15. Any other start length shows
			// both values raw, and a null prints as "null" through concatenation.
			if (cityOrderList.get(position).getEARLIST_ARRIVE_TIME()!=null&&cityOrderList.get(position).getEARLIST_ARRIVE_TIME().length()==19) {
				earliestArriveTime = cityOrderList.get(position).getEARLIST_ARRIVE_TIME().substring(0,16);
				lastArriveTime = cityOrderList.get(position).getLAST_ARRIVE_TIME().substring(11,16);
			}else{
				earliestArriveTime = cityOrderList.get(position).getEARLIST_ARRIVE_TIME();
				lastArriveTime = cityOrderList.get(position).getLAST_ARRIVE_TIME();
			}
			orderStartTime_tv.setText("出发时间:" + earliestArriveTime + " -- " + lastArriveTime);
			// Only cash status "1" shows as paid; any other value, including null, shows as
			// unpaid.
			if ("1".equals(cityOrderList.get(position).getCASH_STATUS())) {
				payState_tv.setText("支付状态 :已支付");
			} else {
				payState_tv.setText("支付状态 :未支付");
			}

			// Trip status takes priority. Order status is shown only when trip status is neither
			// "1" nor "2" and cash status is not "0"; a null cash status still shows it.
			if ("1".equals(cityOrderList.get(position).getTRIP_STATUS())) {
				orderState_tv.setText("行程中");
			}else if ("2".equals(cityOrderList.get(position).getTRIP_STATUS())) {
				orderState_tv.setText("行程结束");
			} else {
				if ("0".equals(cityOrderList.get(position).getCASH_STATUS())) {
					orderState_tv.setText("");
				} else {
					orderState_tv.setText(getOrderStateValue(cityOrderList.get(position).getORDER_STATUS()));
				}

			}
			totalMoney_tv.setText(cityOrderList.get(position).getPRE_MONEY() + "元");
			return convertView;
		}

	}

	/**
	 * Maps order status codes "0" to "7" to their labels. Any other value, including null, gives
	 * an empty string.
	 */
	public static String getOrderStateValue(String orderState) {
		if ("0".equals(orderState)) {
			return "等待接单";
		} else if ("1".equals(orderState)) {
			return "订单已接";
		} else if ("2".equals(orderState)) {
			return "订单取消";
		} else if ("3".equals(orderState)) {
			return "退款中";
		} else if ("4".equals(orderState)) {
			return "退款成功";
		} else if ("5".equals(orderState)) {
			return "拒绝退款";
		} else if ("6".equals(orderState)) {
			return "订单作废";
		} else if ("7".equals(orderState)) {
			return "订单删除";
		}
		return "";
	}

	@Override
	public void confirmClick(View v) {

	}


	/**
	 *根据orderId获取城际订单
	 */
	private void getCityOrderInfoByOrderId(final String orderId) {
		// This is the only request here that also sends tokenId, and it uses the passId cached in
		// onCreate.
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "intercity.getOrderInfoByOrderId");
		params.put("passId", passId);
		params.put("tokenId", tokenId);
		params.put("orderId", orderId);
		params.addSecret();
		HttpUtil.post("https://api.carpass.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				Log.e("TAGdata", arg0);
				try {
					if (arg0 != null) {
						Log.d("TAG", "main remindPassOrder     " + arg0);
						String responseJosnString = JSONTokener(arg0.toString());
						JSONObject jsonObject = new JSONObject(arg0);
						JSONObject jsonObject1 = null;
						String values = null;
						if (!jsonObject.isNull("response")) {
							String response = jsonObject.getString("response");
							jsonObject1 = new JSONObject(response);
							values = jsonObject1.getString("orderInfo");

						}
						String code = jsonObject.getString("code");
						// The response object is expected to hold orderInfo alongside the driver
						// fields (name, loginMobile, plateNum, driverId and the others read below)
						// at the same level.
						if (code.equals("0000")) {
							JSONObject orderInfo = new JSONObject(values);
							if (orderInfo.length() != 0) {
								// An orderStatus of 0 shows the cancelled toast and opens nothing.
								// Every other status opens the wait screen.
								if (orderInfo.getInt("orderStatus") != 0) {
									Response resInfo = new Response();
									resInfo.setName(jsonObject1.getString("name"));
									resInfo.setLoginMobile(jsonObject1.getString("loginMobile"));
									resInfo.setPlateNum(jsonObject1.getString("plateNum"));
									// A missing or null avatar becomes an empty string, so the
									// field is never left unset.
									if (!jsonObject1.isNull("imgAvator")) {
										resInfo.setImgAvator(jsonObject1.getString("imgAvator"));
									} else {
										resInfo.setImgAvator("");
									}
									resInfo.setDriverId(jsonObject1.getString("driverId"));
									// This check searches the serialized text, not the key set.
									// When it fails, the value saved in preferences is used
									// instead.
									if (jsonObject1.toString().contains("casherNum")) {
										resInfo.setCasherNum(jsonObject1.getString("casherNum"));
									} else {
										if (sp == null) {
											sp = getSharedPreferences("config", Context.MODE_PRIVATE);
										}
										resInfo.setCasherNum(sp.getString("casherNum", ""));
									}

									// When carColor is absent, the plate color is left at whatever
									// Response holds by default.
									if (jsonObject1.toString().contains("carColor")) {
										resInfo.setPlateColor(jsonObject1.getString("carColor"));
									}
									resInfo.setCarModel(jsonObject1.getString("carModel"));
									resInfo.setBrand(jsonObject1.getString("brand"));
									// A missing key here, or in any getter below, throws
									// JSONException. The catch then dismisses the layer without
									// opening the screen.
									resInfo.setAvgEvalStar(jsonObject1.getDouble("level"));
									resInfo.setTripStatus(jsonObject1.getString("tripStatus"));

									Intent orderWaitIntent = new Intent(getApplicationContext(), OrderWaitActivity.class);
									orderWaitIntent.putExtra("checkCode", "checkCode");
									List<Response> resDvdInfoList=new ArrayList<Response>();
									resDvdInfoList.add(resInfo);

									// The receiver gets an ArrayList holding just this one
									// Response.
									orderWaitIntent.putExtra("resDvdInfo", (Serializable)resDvdInfoList);
									orderWaitIntent.putExtra("carType", orderInfo.getInt("carType") + "");
									orderWaitIntent.putExtra("orderId", orderInfo.getString("orderId"));
									// Extra types differ by key: orderPrescptType and orderStatus
									// are ints, startLat/startLon are doubles, and endLat/endLon,
									// carType and carNat are strings. The receiver must read each
									// key with the matching getter.
									orderWaitIntent.putExtra("orderPrescptType", orderInfo.getInt("orderPrescptType"));
									orderWaitIntent.putExtra("orderType", orderInfo.getInt("orderType") + "");

									orderWaitIntent.putExtra("orderStatus", orderInfo.getInt("orderStatus"));
									orderWaitIntent.putExtra("startString", orderInfo.getString("orderStartAddress"));
									orderWaitIntent.putExtra("startLat", orderInfo.getDouble("orderStartLat"));
									orderWaitIntent.putExtra("startLon", orderInfo.getDouble("orderStartLng"));
									orderWaitIntent.putExtra("terminiString", orderInfo.getString("orderEndAddress"));
									orderWaitIntent.putExtra("endLat", orderInfo.getDouble("orderEndLat") + "");
									orderWaitIntent.putExtra("endLon", orderInfo.getDouble("orderEndLng") + "");
									orderWaitIntent.putExtra("orderTime", orderInfo.getString("orderTime") + "");
									orderWaitIntent.putExtra("carNat", orderInfo.getInt("carNat") + "");
									orderWaitIntent.putExtra("type", "CallcarIntercityActivity");

									startActivity(orderWaitIntent);
									if (waitingLayer != null) {
										waitingLayer.dismiss();
									}
								} else {
									//该订单已被取消
									ToastUtils.showTaost(InterCityOrderHistoryActivity.this, "该订单已被取消");
								}
							}

						} else {

							if (waitingLayer != null) {
								waitingLayer.dismiss();
							}

							// A non-success code shows this toast only when a passenger id is
							// stored.
							if (passId != null && !passId.equals("")) {
								ToastUtils.showTaost(InterCityOrderHistoryActivity.this, "调用后端服务passengers.remindPassOrder错误，服务不可用。");
							}
						}
					} else {
						if (waitingLayer != null) {
							waitingLayer.dismiss();
						}
						ToastUtils.showTaost(InterCityOrderHistoryActivity.this, "网络错误,请检查网络！");
					}
				} catch (JSONException e) {
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					e.printStackTrace();
					Log.d("TAG", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				// On network failure only the base handler runs, so no message is shown here.
				super.onFailure(arg0);
			}
		});
	}

	//去掉开头的BOM字符
	public String JSONTokener(String in) {
		// Drops one leading U+FEFF byte order mark. Null input and input without the mark come
		// back unchanged.
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
}
