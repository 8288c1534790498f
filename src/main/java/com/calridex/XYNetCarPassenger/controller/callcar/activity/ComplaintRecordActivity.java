/*
 * Shows the signed-in passenger's complaint records as a paged list, fetched by POST with page
 * number, page size and the user id from shared preferences. onCreate builds the views and asks
 * for page 1. Pull-to-refresh resets the paging state and replaces the adapter rows, and load-more
 * asks for the next page and appends its rows. The counter i, pageNo and totalPage are shared by
 * the list listener and the response callbacks. A failed load-more steps i back so the same page
 * is asked for again.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.ComplaintRecordAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.model.ComplaintRecordBean;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import me.maxwin.view.XListView;

public class ComplaintRecordActivity extends BaseActivity implements View.OnClickListener{
    private XListView journeyLv;
    private ImageView back;
    private SharedPreferences sp;
    private ComplaintRecordAdapter adapter;
    private List<ComplaintRecordBean.ResponseBean.ResultBean> recordList;
    private LinearLayout jourPbLl;
    /**
     * Page sent by the next request. Load-more sets it to the computed page and refresh sets it
     * back to 1.
     */
    private Integer pageNo = 1;
    /**
     * Stays 0 until the first successful response, so a load-more before then computes page 2,
     * finds 2 > 0 and sends no request.
     */
    private int totalPage;
    private String pageSize= "10";
    /**
     * Counts the pages asked for so far. Load-more requests page i + 1 and increments it, refresh
     * resets it to 1, and a failed load-more decrements it.
     */
    private int i=1;

    /**
     * Runs the delayed refresh, load-more and error work on the thread that built the activity,
     * which is the UI thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_record_activity);
        back=(ImageView)findViewById(R.id.customer_service_center_back);
        back.setOnClickListener(this);

        sp=getSharedPreferences("config", Context.MODE_PRIVATE);
        journeyLv = (XListView)findViewById(R.id.journey_lv);
        jourPbLl = (LinearLayout) findViewById(R.id.journey_pb_ll);

        // Turns on the load-more footer so that scrolling to the end calls onLoadMore.
        journeyLv.setPullLoadEnable(true);
        journeyLv.setXListViewListener(xListViewListener);
        // The progress layout stays visible until the first response arrives, whether it succeeds
        // or fails.
        jourPbLl.setVisibility(View.VISIBLE);
        adapter = new ComplaintRecordAdapter(ComplaintRecordActivity.this);
        journeyLv.setAdapter(adapter);
        // The first load uses refresh mode, so it replaces whatever rows the adapter holds.
        initData(true);
    }
    /**
     * isReflesh picks between replacing and appending rows, and it also decides whether a failure
     * rolls back i.
     */
    private void initData(final boolean isReflesh){
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "user.getComplaintList");
        params.put("pageNo", Integer.toString(pageNo));
        // The user id is read from the "passId" key and falls back to an empty string when that
        // key is missing.
        params.put("userId", sp.getString("passId", ""));
        params.put("pageSize", pageSize);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
                Gson gson = new Gson();
                ComplaintRecordBean recordBean = gson.fromJson(content, ComplaintRecordBean.class);
                // "0000" marks success. Any other code hides the progress layout and shows a
                // toast, and the rows stay as they are.
                if (recordBean.getCode().equals("0000")) {
                    // totalPage is overwritten by every successful response and is the upper bound
                    // that onLoadMore checks against.
                    totalPage = recordBean.getResponse().getTotalPage();
                    recordList = recordBean.getResponse().getResult();
                    jourPbLl.setVisibility(View.GONE);
                    if(isReflesh){
                        journeyLv.setVisibility(View.VISIBLE);

                        // A null or empty page leaves the current rows in place instead of
                        // clearing them.
                        if (recordList != null && recordList.size() > 0) {
                            adapter.changeData(recordList);
                        }
                    }else {
                        // An empty page adds nothing, so the list keeps the rows it already shows.
                        if(recordList!=null&&recordList.size()>0) {
                            adapter.addData(recordList);
                        }
                    }
                }else {
                    //加载失败
                    jourPbLl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"加载出错稍后重试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Only load-more rolls i back. For example, starting from i = 1, load-more asks
                // for page 2 and sets i to 2, the failure sets i back to 1, and the next pull asks
                // for page 2 again.
                if (!isReflesh) {
                    i--;
                }
                // Hides the progress layout and shows the error toast one second after the
                // failure.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jourPbLl.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"加载出错稍后重试",Toast.LENGTH_SHORT).show();
                    }
                },1000);
            }
        });
    }
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // The refresh work starts 1.2 s after the pull.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    journeyLv.setRefreshTime("刚刚");
                    journeyLv.stopRefresh();
                    // Paging state is reset before the reload so that the next load-more asks for
                    // page 2.
                    pageNo=1;
                    pageSize="10";
                    i=1;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    initData(true);

                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // size is the old i plus one, and i is then incremented. For example, i = 1
                    // gives page 2 and leaves i at 2.
                    int size=1+i++;
                    // Past the last page it stops the footer, shows a toast and sends no request,
                    // but i has already moved forward.
                    if(size>totalPage){
                        journeyLv.stopLoadMore();
                        Toast.makeText(getApplicationContext(),"没有更多数据了",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pageNo=size;
                    initData(false);
                    // The footer stops as soon as the request is sent, not when its response comes
                    // back.
                    journeyLv.stopLoadMore();
                }
            }, 1200);
        }
    };
    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it closes the activity.
        int viewId=v.getId();
        switch (viewId){
            case R.id.customer_service_center_back:
                //客服中心返回键
                finish();
                break;
            default:
                break;
        }
    }
}
