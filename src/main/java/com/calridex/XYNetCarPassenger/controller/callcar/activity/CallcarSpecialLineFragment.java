/*
 * Lists the dedicated lines that start from the city stored in the "config" shared preferences,
 * and opens CallcarSpecialLineOneActivity for a tapped line. getData reads the city code and name,
 * posts "dedicatedLine.getLineInfoByCityCode", and parses the reply with Gson into
 * SpecialLineBean. A "0000" code with a non-empty list fills the adapter and title, and other
 * outcomes show the hint view instead. Loading runs when the view is created, whenever the
 * fragment becomes visible after onCreate, and 1200 ms after a pull-to-refresh. The shared handler
 * carries the delayed refresh and is cleared in onDestroy.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.SpecialLineBean;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.SpecialLineAdapter;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import me.maxwin.view.XListView;

public class CallcarSpecialLineFragment extends Fragment {

	private SpecialLineAdapter mAdapter;
	private Activity mActivity;
	private Integer pageNo = 1;
	private String pageSize = "10";
	private String currentCity;
	private SharedPreferences sp;
	private LinearLayout mPbLl;
	private TextView callcarSpecialLineHint;
	private TextView titleTv;
	private WaitingLayer waitingLayer;
	private int index = 1;
	protected boolean isCreated = false;
	public XListView mLv;
	private View rootView;
	Handler handler = new Handler();

	private List<SpecialLineBean.ResponseBean> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets setUserVisibleHint ignore visibility changes that arrive before onCreate.
		isCreated = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept and reused when the fragment's view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.callcar_choice_special_line, container, false);
		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mActivity = getActivity();
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		currentCity = sp.getString("choiceCity", "");
		waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
		waitingLayer.setCancelable(true);
		AppApplication.getApp().addActivity(mActivity);

		initView(rootView);
		initListener();
		// This load can run in addition to the one setUserVisibleHint starts, so the same request
		// may go out twice.
		getData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isCreated) {
			return;
		}
		if (isVisibleToUser) {
			getData();

		}
	}

	private void initView(View view) {
		callcarSpecialLineHint = (TextView) view.findViewById(R.id.callcar_special_line_hint);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		mLv = (XListView) view.findViewById(R.id.special_line_lv);
		mPbLl = (LinearLayout) view.findViewById(R.id.special_line_pb_ll);
		mPbLl.setVisibility(View.GONE);
	}

	private void initListener() {
		mLv.setXListViewListener(xListViewListener);
		mLv.setPullLoadEnable(false);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// position is shifted by one because of the list header
				SpecialLineBean.ResponseBean specialLineBean1 = (SpecialLineBean.ResponseBean) mAdapter.getItem(i - 1);
				if (specialLineBean1 != null) {
					Intent intent = new Intent(getActivity(), CallcarSpecialLineOneActivity.class);
					intent.putExtra("lineId", specialLineBean1.getLineId());
					intent.putExtra("isBack", "0");
					intent.putExtra("cityName", specialLineBean1.getFromCityName());
					// When a line has no area name for an end, that end's city name is sent
					// instead.
					if (specialLineBean1.getFromAreaName() != null) {
						intent.putExtra("fromAreaName", specialLineBean1.getFromAreaName());
					} else {
						intent.putExtra("fromAreaName", specialLineBean1.getFromCityName());
					}
					if (specialLineBean1.getToAreaName() != null) {
						intent.putExtra("toAreaName", specialLineBean1.getToAreaName());
					} else {
						intent.putExtra("toAreaName", specialLineBean1.getToCityName());
					}
					startActivity(intent);
				}
			}
		});
	}


	private void getData() {
		final String choiceCityCode = sp.getString("choice_city_code", "");
		currentCity = sp.getString("choiceCity", "");
		// With no city code saved, nothing is requested, and the waiting layer is never shown.
		if (!choiceCityCode.equals("")) {
			waitingLayer.show();
			HttpRequestParams params = new HttpRequestParams();
			params.put("method", "dedicatedLine.getLineInfoByCityCode");
			params.put("cityCode", choiceCityCode);
			params.addSecret();
			HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {
					SpecialLineBean specialLineBean = new Gson().fromJson(s, SpecialLineBean.class);
					String code = specialLineBean.getCode();
					// The waiting layer is dismissed before the code is checked, so every success
					// reply closes it.
					if (waitingLayer != null) {
						waitingLayer.dismiss();
					}
					if (code.equals("0000")) {
						mList = specialLineBean.getResponse();
						// A null or empty list under "0000" leaves the current adapter, hint and
						// title as they were.
						if (mList != null) {
							if (mList.size() > 0) {
								mAdapter = new SpecialLineAdapter(mList, mActivity);
								mLv.setAdapter(mAdapter);
								callcarSpecialLineHint.setVisibility(View.GONE);
								titleTv.setVisibility(View.VISIBLE);
								titleTv.setText("当前定位" + currentCity + "，目前已开通以下路线");
							}
						}

					} else {
						// Only a first sub-error with code "DEDICATED_LINE_NULL" adds a toast; any
						// other error just shows the hint view.
						if (specialLineBean.getSub_errors() != null && !specialLineBean.getSub_errors().isEmpty()
								&& specialLineBean.getSub_errors().get(0).getCode().equals("DEDICATED_LINE_NULL")) {
							callcarSpecialLineHint.setVisibility(View.VISIBLE);
							titleTv.setVisibility(View.GONE);
							ToastUtils.showTaost(mActivity, "当前城市暂未设置专线路线");
						} else {
							callcarSpecialLineHint.setVisibility(View.VISIBLE);
							titleTv.setVisibility(View.GONE);
						}
					}
				}


				@Override
				public void onFailure(Throwable throwable) {
					titleTv.setVisibility(View.GONE);
					callcarSpecialLineHint.setVisibility(View.VISIBLE);
					if (waitingLayer!=null){
						waitingLayer.dismiss();
					}
				}
			});
		}
	}

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// After 1200 ms the refresh indicator is stopped and labelled, and the reload starts,
			// so the indicator closes before the new data arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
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
	protected void loadMore(String order, String orderName) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Drops any pending refresh runnable so it cannot touch the list or start a request after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
