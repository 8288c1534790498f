/*
 * Fetches the dedicated lines between the start and end codes passed in the Intent, shows them in
 * a pull-to-refresh list, and opens a detail screen when a line is tapped. onCreate wires up the
 * views and calls getData once. A pull-to-refresh waits 1.2 s on the shared handler, then fetches
 * again. getData posts both codes, parses the JSON reply with Gson, and either installs a new
 * adapter or clears the old one and shows a hint. The waiting layer is shown before each request
 * and dismissed in both callbacks.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.SpecialLineBean;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SpecialLineAdapter;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * 描述：乘车路线
 *
 */
public class CallCarSpecialLineListActivity extends BaseActivity {
	private XListView mLv;
	private String startCode;
	private String endCode;
	private SpecialLineAdapter mAdapter;
	private List<SpecialLineBean.ResponseBean> mList;
	private LinearLayout mPbLl;
	private TextView callcarSpecialLineHint;
	private WaitingLayer waitingLayer;
	private ImageView backImage;
	private SharedPreferences sp;
	private String currentCity;
	private String is_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_car_special_line_list_activity);
		// is_back and currentCity are only stored here; the request below uses just startCode and
		// endCode.
		this.startCode = getIntent().getStringExtra("startCode");
		this.endCode = getIntent().getStringExtra("endCode");
		this.is_back=getIntent().getStringExtra("is_back");
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		currentCity = sp.getString("choiceCity", "");
		waitingLayer = new WaitingLayer(CallCarSpecialLineListActivity.this, R.style.WaitingLayer);
		// A cancelable layer can be dismissed with Back, but nothing cancels the request, so its
		// callbacks still update the views.
		waitingLayer.setCancelable(true);
		AppApplication.getApp().addActivity(this);
		backImage = (ImageView) findViewById(R.id.callcar_special_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		callcarSpecialLineHint = (TextView) this.findViewById(R.id.callcar_special_line_hint);
		((TextView)findViewById(R.id.callcar_main_currentcity)).setText("请选择乘车路线");
		mLv = (XListView) this.findViewById(R.id.special_line_lv);
		mPbLl = (LinearLayout) this.findViewById(R.id.special_line_pb_ll);
		mPbLl.setVisibility(View.GONE);
		mLv.setXListViewListener(xListViewListener);
		// Pull-to-load-more is disabled because a single response returns the whole list, which is
		// why onLoadMore is empty.
		mLv.setPullLoadEnable(false);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the list header
				SpecialLineBean.ResponseBean mBean = (SpecialLineBean.ResponseBean) mAdapter.getItem(position-1);
				if(mBean!=null){
					Intent intent = new Intent(CallCarSpecialLineListActivity.this, CallcarSpecialLineOneActivity.class);
					intent.putExtra("lineId", mBean.getLineId());
					// Concatenating with "" turns the value into a string, so the next screen has
					// to read it with getStringExtra.
					intent.putExtra("isBack", ""+mBean.getIsBack());
					startActivity(intent);
				}
			}
		});

		getData();
	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread and the delayed
	 * refresh can touch views.
	 */
	Handler handler = new Handler();
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The pull indicator is stopped before the fetch starts, so only the waiting
					// layer covers the request.
					mLv.setRefreshTime("刚刚");
					mLv.stopRefresh();
					getData();
				}
			}, 1200);
		}

		@Override
		public void onLoadMore() {

		}
	};

	private void getData() {

		// If either code is missing, no request is made and the list and hint keep their layout
		// state.
		if (this.startCode != null && this.endCode != null) {
			waitingLayer.show();
			HttpRequestParams httpParams = new HttpRequestParams();
			httpParams.put("method", "dedicatedLine.getLineInfoByFromToCode");
			httpParams.put("fromCode", startCode);
			httpParams.put("toCode", endCode);
			httpParams.addSecret();
			HttpUtil.post("https://api.example", httpParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					Gson gson = new Gson();
					SpecialLineBean mBean = gson.fromJson(content, SpecialLineBean.class);
					String code = mBean.getCode();
					if(CallCarSpecialLineListActivity.this.waitingLayer != null){
						CallCarSpecialLineListActivity.this.waitingLayer.dismiss();
					}
					// "0000" is the success code; any other code falls through to the sub-error
					// handling.
					if (code.equals("0000")) {
						mList = mBean.getResponse();
						// Returning here keeps the existing adapter, so rows from an earlier load
						// stay visible under the hint.
						if (mList == null || mList.size() <= 0) {
							callcarSpecialLineHint.setVisibility(View.VISIBLE);
							callcarSpecialLineHint.setText("未查询到乘车路线");
							return;
						}

						// Each successful load builds a fresh adapter instead of updating the old
						// one, so mAdapter always refers to the current list.
						mAdapter = new SpecialLineAdapter(mList, CallCarSpecialLineListActivity.this);
						mLv.setAdapter(mAdapter);
						callcarSpecialLineHint.setVisibility(View.GONE);
					}else {
						// subCode is "" when there are no sub-errors, so the comparison below
						// fails and the generic branch runs.
						String subCode = mBean.getSub_errors() == null || mBean.getSub_errors().isEmpty() ? "" : mBean.getSub_errors().get(0).getCode();
						if(subCode.equals("DEDICATED_LINE_NULL")) {
							if (mAdapter != null) {
								mAdapter.clear();
							}
							callcarSpecialLineHint.setVisibility(View.VISIBLE);
							callcarSpecialLineHint.setText("当前城市暂未设置专线路线");
						}else {
							if (mAdapter != null) {
								mAdapter.clear();
							}
							// The hint keeps whatever text it already had, either from the layout
							// or from an earlier response.
							callcarSpecialLineHint.setVisibility(View.VISIBLE);
						}
					}
				}
				@Override
				public void onFailure(Throwable error) {
					// A network failure is handled like a generic error: the hint is shown and the
					// list is emptied.
					callcarSpecialLineHint.setVisibility(View.VISIBLE);
					if(CallCarSpecialLineListActivity.this.waitingLayer != null){
						CallCarSpecialLineListActivity.this.waitingLayer.dismiss();
					}
					if (mAdapter != null) {
						mAdapter.clear();
					}
				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		// Passing a null token removes every pending refresh runnable, so getData cannot run after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
