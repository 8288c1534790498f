/*
 * Lists the signed-in passenger's charter orders. onCreate binds an XListView to an adapter backed
 * by baoCheList and asks the server for page pageNo, 10 orders per page, using the passId stored
 * in "config" preferences. Each element of the reply's response.result array is turned into a
 * BaoChe by Gson and appended to the list, then the adapter is refreshed. Tapping a row opens the
 * detail screen with that row's orderId.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractCarOrderQuery extends BaseActivity{
    /**
     * Sent as the page number; no code in this class changes it, so page 1 is the page requested.
     */
    int pageNo = 1;
	private XListView xListView;
	private CuntomAdapter adapter;
	private SharedPreferences sp;
	/**
	 * Shared by the adapter and the click handler; rows are only appended, and nothing in this
	 * class clears the list.
	 */
	List<BaoChe> baoCheList = new ArrayList<ContractCarOrderQuery.BaoChe>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractcar_orderquery);
		((TextView)findViewById(R.id.title_tv)).setText("包车订单");
		ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xListView = (XListView) findViewById(R.id.xListView);
		adapter = new CuntomAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setPullRefreshEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表第0项为XListView的头部
                Intent it = new Intent(ContractCarOrderQuery.this, ContractCarhistoryOrderDetailActivity.class);
                it.putExtra("orderId", baoCheList.get(position - 1).orderId);
                startActivity(it);
            }
        });
		initDate();
	}
	
	private void initDate() {
		// The preferences are loaded on the first call and reused on any later one.
		if (sp == null) {
			sp = getSharedPreferences("config", MODE_PRIVATE);
		}
		HttpRequestParams params = new HttpRequestParams();
		params.put("method", "charter.getPassCharterOrderInfo");
		// Without a stored passId, an empty string is sent.
		params.put("passId", sp.getString("passId", ""));// 您的用户ID
		params.put("pageNo", pageNo+"");
		params.put("pageSize", "10");
		
		params.addSecret();
		HttpUtil.post("https://apicar.example", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				try {
					JSONObject jo = new JSONObject(content);
					JSONObject jo1 = jo.getJSONObject("response");
					// An empty result array adds no rows, but the adapter is still refreshed.
					JSONArray result = jo1.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject jo3 = result.getJSONObject(i);
						// Gson fills BaoChe fields whose names match the JSON keys; absent keys
						// leave Strings null and totalMoney 0.0.
						BaoChe chuQin = gson.fromJson(jo3.toString(), BaoChe.class);
						baoCheList.add(chuQin);
						
					}
					adapter.notifyDataSetChanged();
					Log.e("包车订单接口baoCheList", "=  " + baoCheList.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Log.e("包车订单接口查询fail", "=  " + arg0);
			}
		});
	}

	/**
	 * Reads baoCheList directly for count and row data; the click handler also indexes the list
	 * itself rather than calling getItem.
	 */
	private class CuntomAdapter extends BaseAdapter {

		private Context context;

		public CuntomAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return baoCheList.size();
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
			// A recycled row view is reused, and its child views are looked up again on every
			// call.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.contractcar_orderquery_listitem, null);
			}
			
			TextView orderId_tv = (TextView) convertView.findViewById(R.id.orderId_tv);
			TextView orderStartTime_tv = (TextView) convertView.findViewById(R.id.orderStartTime_tv);
			TextView payState_tv = (TextView) convertView.findViewById(R.id.payState_tv);
			TextView orderState_tv = (TextView) convertView.findViewById(R.id.orderState_tv);
			TextView totalMoney_tv = (TextView) convertView.findViewById(R.id.totalMoney_tv);
			
			orderId_tv.setText("订单号:" + baoCheList.get(position).orderId);
			orderStartTime_tv.setText("出发时间:" + baoCheList.get(position).orderStartTime);
			payState_tv.setText("支付状态:" + baoCheList.get(position).payState);
			orderState_tv.setText(baoCheList.get(position).orderState);
			// totalMoney is a double, so 150 is shown as "150.0元".
			totalMoney_tv.setText(baoCheList.get(position).totalMoney + "元");
			return convertView;
		}
	}
	
	/**
	 * Target type for Gson; its public field names must match the keys in the server's result
	 * objects.
	 */
	static class BaoChe {
		public String orderId;// 订单编号
		public String orderStartTime;// 用车日期
		public String payState;// 支付状态
		public String orderState;// 包车状态
		public double totalMoney;// 总金额
	}
	
	/********** 统计每天开启的时间和关闭的时间 开始 **********/
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so that the analytics library can time how long
		// this screen is in use.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/********** 统计每天开启的时间和关闭的时间 结束 **********/
}
