/*
 * Paged notice list with pull-to-refresh, load-more and swipe-to-delete. stateGetData posts
 * common.noticeInfoList for pageNo with a page size of 10 and the passId stored in ACache. A
 * refresh replaces both the adapter contents and the shared result list, while a later page is
 * only appended to the adapter. onStart reloads page one each time the screen becomes visible.
 * Tapping the swipe delete item sends common.delNotice for that row's noticeId, removes the row
 * from result at once, and reloads page one on every outcome. totalPage from the latest response
 * limits load-more.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseDrvidTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.personcentre.adapter.MoreNoticeAdapter;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.MySwipementListView;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StateGetDataBean;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SwipeMenu;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SwipeMenuCreator;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.SwipeMenuItem;
import com.calridex.XYNetCarPassenger.utils.ACache;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MoreNoticeActivity extends BaseDrvidTitleActivity implements MySwipementListView.OnMenuItemClickListener {
	private ImageView mImgBg;
	private MoreNoticeAdapter adapter;
	private ArrayList<String> data;
	private MySwipementListView listView;
	private View footer;
	private StateGetDataBean stateGetDataBean;
	/**
	 * Rows of the last refreshed first page; deletions index into it by adapter position.
	 */
	private List<StateGetDataBean.ResponseBean.ResultBean> result;
	private Handler mHandler;
	private Gson gson=new Gson();
	private TextView tvFoot;
	/**
	 * pageNo is the page the next request asks for; a refresh resets it and currentPage to 1.
	 */
	private Integer pageNo=1;//页码
	/**
	 * The request sends the literal "10" rather than this field.
	 */
	private String pageSize="10";
	/**
	 * Stays 0 until the first successful response, so a load-more before then computes page 2 > 0
	 * and stops.
	 */
	private int totalPage;//总页数
	private int currentPage=1;
	Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notice);
		mHandler = new Handler();
		initHead("消息", "", false);
		initView();
		adapter = new MoreNoticeAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void initView() {
		mImgBg = (ImageView) findViewById(R.id.list_view_null);
		listView = (MySwipementListView) findViewById(R.id.more_notice_listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(xListViewListener);
	}

	/**
	 * Called on both success and failure, so the refresh and load-more indicators always end.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
    private XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {
    	@Override
		public void onRefresh() {
			// The reload runs 1200 ms after the pull.
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	listView.setRefreshTime("刚刚");
                	listView.stopRefresh();
					pageNo=1;
					pageSize="10";
					currentPage=1;
					TLog.e("MyJourney getPassHistoryTrip\t2");
					stateGetData(true);
                }

            }, 1200);
		}

		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
					// the page counter advances even when there are no more pages
					int page = currentPage++ + 1;
					// With totalPage 2: the first load-more requests page 2 and leaves currentPage
					// at 2; the next computes 3 > 2 and only shows the toast.
					if(page>totalPage){
						listView.stopLoadMore();//加载完成了
						Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
						return;
					}else{
						pageNo= page;
						stateGetData(false);
					}
					listView.stopLoadMore();//加载完成了
                }

            }, 1200);
		}
	};

	/**
	 * Sends the given method for the notice at position; the list is reloaded on every outcome.
	 */
	private void extracted(int position,String method,int flag) {
		if(stateGetDataBean.getResponse().getResult()!=null){
		 	HttpRequestParams params=new HttpRequestParams();
		 	params.put("method",method);
			// The position must exist in result, the first-page list, not the appended pages.
			params.put("noticeId",result.get(position).getNoticeId());
			params.addSecret();
			HttpUtil.post("https://api.example",params,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					stateGetData(true);
				}
				@Override
				public void onSuccess(String result) {
					// Success is detected by "0000" appearing anywhere in the body rather than by
					// a parsed code.
					if(result.contains("0000")){
						stateGetData(true);
						// The adapter is refilled from result immediately, while the reload
						// started on the line above is still pending.
						adapter.clear();
						adapter.changeData(MoreNoticeActivity.this.result);
					}else{
						Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
						stateGetData(true);
					}
				}
			});
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, views are re-bound and the list is reloaded from
		// the first page, replacing the adapter contents.
		initView();
		initEvent();
		stateGetData(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void stateGetData(final boolean isReflesh) {
		Log.e("info","------------");
		// A reload starts again from the first page, as a pull-down refresh does.
		if (isReflesh) {
			pageNo=1;
			currentPage=1;
		}
		HttpRequestParams params=new HttpRequestParams();
		params.put("method","common.noticeInfoList");
		params.put("pageSize","10");
		params.put("pageNo",pageNo+"");
		// The user id is the passId cached in ACache.
		params.put("userId",ACache.get(MoreNoticeActivity.this).getAsString("passId"));
		params.addSecret();
		HttpUtil.post("https://api.example",params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				onLoad();
			}
			@Override
			public void onSuccess(final String result) {
				 onLoad();
				// 远程返回的信息
				Log.e("info","------------"+result);
				// A body without "0000" leaves the list unchanged; the indicators were already
				// stopped by onLoad.
				if (result.contains("0000")) {
					stateGetDataBean = gson.fromJson(result,StateGetDataBean.class);
					// totalPage is taken from every successful response, including appended pages.
					totalPage = stateGetDataBean.getResponse().getTotalPage();
					if(stateGetDataBean.getResponse().getResult()!=null){
						if (isReflesh) { //刷新逻辑
							MoreNoticeActivity.this.result = stateGetDataBean.getResponse().getResult();
							// An empty first page keeps the rows already shown.
							if (MoreNoticeActivity.this.result!=null&&MoreNoticeActivity.this.result.size() > 0) {
                                adapter.clear();
								adapter.changeData(MoreNoticeActivity.this.result);
							}
						}else{
							// A further page is appended to the shown list, the one rows are deleted
							// from by position.
							if (stateGetDataBean.getResponse().getResult().size() > 0) {
								adapter.addData(stateGetDataBean.getResponse().getResult());
							}
						}
						mImgBg.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// The swipe menu is reinstalled after every load that returns a non-null
						// result.
						initMenuListView();
					}else{
						// A null result shows the empty-state image in place of the list.
						mImgBg.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	private void initMenuListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MoreNoticeActivity.this);
				// set item background
				deleteItem.setBackground(R.drawable.btn_delete);
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
	}
	private int dp2px(int dp) {
		// The cast truncates, so 25 dp at density 1.5 (37.5) gives 37 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initEvent() {

	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// Only index 0, the single delete item, is handled; the request is issued before the
			// row is removed locally below.
			extracted(position,"common.delNotice",1);
			if(stateGetDataBean.getResponse().getResult()!=null){
				// With more rows left, the row is removed and the adapter refreshed; removing the
				// last row refills the adapter from the now-empty list.
				if(result.size()>1){
					result.remove(position);
					adapter.notifyDataSetChanged();
				}else{
					result.remove(position);
					adapter.clear();
					adapter.changeData(result);
				}
			}
			break;
		}
		// Returns false for every index.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
