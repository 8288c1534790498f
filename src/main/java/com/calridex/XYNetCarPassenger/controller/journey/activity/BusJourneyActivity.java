/*
 * Shows the passenger's charter orders in an XListView, one page of ten at a time, with
 * pull-to-refresh and pull-to-load-more. showJourney fetches page pageNo, replaces the whole list
 * with a new adapter and records totalPage. onLoadMore advances the counter i, stops once i passes
 * totalPage, and otherwise calls loadMore, whose success appends that page to mList through
 * loadMoreSucess. Both requests send the same seven fields plus a sign computed by ApiUtils.sign
 * over a HashMap copy of them. Error codes go to requestFailure, and tapping a row opens
 * BusJourneyDetailsActivity with that order's fields.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.bean.BusJourneyBean;
import com.calridex.XYNetCarPassenger.bean.BusJourSuccessInfo;
import com.calridex.XYNetCarPassenger.bean.BusJourneyReqSucess;
import com.calridex.XYNetCarPassenger.bean.BusListBean;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.controller.journey.adapter.BusJourneyListAdapter;
import com.calridex.XYNetCarPassenger.controller.journey.adapter.JourneyDetailAdapter;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class BusJourneyActivity extends BaseTitleActivity{
    private TextView confirmTv;
    public XListView journeyLv;
    private LinearLayout jourPbLl;
    private BusJourneyListAdapter adapter;
    private String passId;

    private WaitingLayer layer;
    private SharedPreferences sp;
    private String tokenId;
    private String string;
    public boolean isShow;
    /**
     * Page number sent by showJourney; onResume and onRefresh reset it to 1, and onLoadMore sets
     * it to each page it requests.
     */
    private Integer pageNo=1;
    /**
     * Kept as a string because it is only ever sent as a request field.
     */
    private String pageSize="10";
    /**
     * Set only by a successful showJourney response, so it stays 0 until then and any load-more
     * pull before that ends in the "no more data" branch: i becomes 2, and 2 > 0.
     */
    private int totalPage;
    private String test;
    /**
     * Last page asked for by load-more; starting at 1 treats page 1, loaded by showJourney, as
     * already fetched.
     */
    private int i=1;
    /**
     * Created with the activity on the main thread, so the delayed runnables below run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Rows behind the adapter: showJourney replaces it with the list from the response, and
     * loadMoreSucess appends to it before notifying the adapter built from it.
     */
    private List<BusListBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_myjourney);
        initHead(getResources().getString(R.string.journey_busjourney),false, "");
        AppApplication.getApp().addActivity(this);

        mList = new ArrayList<>();
        layer = new WaitingLayer(this);
        if (sp==null) {
            sp=getSharedPreferences("config", 0);
        }
        passId = sp.getString("passId","");
        tokenId = sp.getString("tocken","");
        initViews();
        initEvents();
        JourneyDetailAdapter.isShow = false;
        // onResume also runs after onCreate and calls showJourney again, so page 1 is requested at
        // start-up from both places.
        showJourney();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The list stays hidden behind the progress layout until the reload answers or fails.
        jourPbLl.setVisibility(View.VISIBLE);
        journeyLv.setVisibility(View.GONE);
        pageSize="10";
        // i goes back to 1 so load-more starts again at page 2. pageNo goes back to 1, and that
        // is the page showJourney sends.
        pageNo=1;
        i=1;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TLog.e("MyJourney getPassHistoryTrip\t"+1);
        showJourney();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void showJourney() {
        // The sign is computed from this map alone while datas is what gets posted, so the two
        // carry the same seven fields; a field added to one but not the other leaves the sign over
        // a different set than the one sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "charter.getPassCharterOrderInfo");
        params.put("appKey", "android");
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize",pageSize);
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("passId",passId);

        RequestParams datas = new RequestParams();
        datas.put("method", "charter.getPassCharterOrderInfo");
        datas.put("appKey", "android");
        datas.put("pageNo", Integer.toString(pageNo));
        datas.put("pageSize",pageSize);
        datas.put("v", "1.0");
        datas.put("messageFormat", "json");
        datas.put("passId",passId);
        datas.put("sign", ApiUtils.sign(params, "YOUR_SIGN_SECRET"));

        HttpUtil.post("https://api.example", datas, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                TLog.e("MyJourney getPassHistoryTrip\t"+content);
                BusJourneyBean myJourneyBean = new Gson().fromJson(content, BusJourneyBean.class);
                String code = myJourneyBean.getCode();
                if (code.equals("0000")){
                    jourPbLl.setVisibility(View.GONE);
                    journeyLv.setVisibility(View.VISIBLE);
                    // A successful first page discards any pages appended by load-more and
                    // installs a fresh adapter on the new list.
                    mList = myJourneyBean.getResponse().getResult();
                    totalPage = myJourneyBean.getResponse().getTotalPage();
                    adapter = new BusJourneyListAdapter(mList);
                    journeyLv.setAdapter(adapter);
                }else {
                    requestFailure(content);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                // After 1000 ms the progress layout is hidden, the list is shown so it can be
                // pulled to refresh, and confirmTv is disabled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jourPbLl.setVisibility(View.GONE);
                        journeyLv.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
                        confirmTv.setEnabled(false);
                    }
                },1000);
            }

        });

    }

    /**
     * Parses the body as an orderError and toasts each sub-error message; if sub_errors is empty,
     * nothing is shown and the progress layout stays as it was.
     */
    protected void requestFailure(String content) {
        orderError error = new Gson().fromJson(content, orderError.class);
        List<orderError.SubErrorsBean> subErrors = error.getSub_errors();
        for (orderError.SubErrorsBean errorsBean : subErrors) {
            String message = errorsBean.getMessage();
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            jourPbLl.setVisibility(View.GONE);
            // Disabled on error both here and in showJourney's network failure.
            confirmTv.setEnabled(false);
        }

    }

    @Override
    public void confirmClick(View v) {

    }
    @Override
    public void initViews() {
        confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
        journeyLv = (XListView) findViewById(R.id.journey_lv);
        jourPbLl = (LinearLayout) findViewById(R.id.journey_pb_ll);
        journeyLv.setPullLoadEnable(true);
    }

    @Override
    public void initEvents() {
        journeyLv.setXListViewListener(xListViewListener);
        journeyLv.setOnItemClickListener(journeyItemClick);
    }

    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {

            // After 1200 ms the header is closed first and the first page is then requested, so
            // the header does not wait for the response.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    journeyLv.setRefreshTime("刚刚");
                    journeyLv.stopRefresh();

                    pageNo=1;
                    pageSize="10";
                    i=1;
                    TLog.e("MyJourney getPassHistoryTrip\t"+2);
                    showJourney();
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example with totalPage 3: the first pull sets i to 2 and fetches page 2, the
                    // next sets 3 and fetches page 3, and the third sets 4, which exceeds 3, so
                    // only the toast appears; further pulls keep raising i and stay on that
                    // branch.
                    i++;
                    int temp=i;
                    if (temp>totalPage) {
                        journeyLv.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }else {
                        // onResume and onRefresh set pageNo back to 1 before showJourney.
                        pageNo=temp;
                        loadMore(temp+"",pageSize);
                        // The footer is closed as soon as the request is sent, not when it
                        // answers.
                        journeyLv.stopLoadMore();
                    }
                }
            }, 1200);
        }
    };

    /**
     * 加载更多
     *
     *
     * */


    protected void loadMore(String temp, String pageSize) {
        // Kept so a failed request can roll i back to the page before this one.
        final int page = Integer.parseInt(temp);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "charter.getPassCharterOrderInfo");
        params.put("appKey", "android");
        params.put("pageNo", temp);
        params.put("pageSize", pageSize);
        params.put("v", "1.0");
        params.put("messageFormat", "json");
        params.put("passId",passId);

        RequestParams datas = new RequestParams();
        datas.put("method", "charter.getPassCharterOrderInfo");
        datas.put("appKey", "android");
        datas.put("pageNo", temp);
        datas.put("pageSize", pageSize);
        datas.put("v", "1.0");
        datas.put("messageFormat", "json");
        datas.put("passId",passId);
        datas.put("sign", ApiUtils.sign(params, "YOUR_SIGN_SECRET"));


        HttpUtil.post("https://api.example", datas, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                BusJourneyBean jiaoJianfan = new Gson().fromJson(content, BusJourneyBean.class);
                String code = jiaoJianfan.getCode();
                if (code.equals("0000")){
                    jourPbLl.setVisibility(View.GONE);
                    loadMoreSucess(content);
                }else {
                    requestFailure(content);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // Rolling i back makes the next pull ask for the same page again, e.g. page 3
                // failing with i at 3 leaves i at 2; the check skips the rollback when a refresh
                // has already reset i below this page.
                if (i >= page) {
                    i = page - 1;
                }
                Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
            }

        });

    }
    /**
     * Parses the page a second time into BusJourneyReqSucess and appends a row for each result in
     * order.
     */
    protected void loadMoreSucess(String content) {
        BusJourneyReqSucess reqSucess = new Gson().fromJson(content, BusJourneyReqSucess.class);
        BusJourSuccessInfo cbResponse = reqSucess.getResponse();
        List<BusListBean> result = cbResponse.getResult();

        // The page is appended to the pages already shown.
        for (BusListBean resultBean : result){
            String orderId = resultBean.getOrderId();
            String orderState = resultBean.getOrderState();
            String payState = resultBean.getPayState();
            String orderStartTime = resultBean.getOrderStartTime();
            String totalMoney = resultBean.getTotalMoney();
            String chartDays = resultBean.getChartDays();
            String examine = resultBean.getExamine();
            String examineStatus = resultBean.getExamineStatus();
            String examineMsg = resultBean.getExamineMsg();
            String payItem = resultBean.getPayItem();
            String payMoney = resultBean.getPayMoney();

            // Each row is rebuilt from eleven getters through the constructor, so a field added to
            // BusListBean must also be copied here, while first-page rows come straight from Gson.
            BusListBean busListBean = new BusListBean(orderId, orderState, payState, orderStartTime, totalMoney, chartDays, examine, examineStatus, examineMsg, payItem,payMoney);
            mList.add(mList.size(),busListBean);
        }
        // adapter was created by a successful showJourney; this call makes it redraw with the
        // appended rows.
        adapter.notifyDataSetChanged();
    }




    private AdapterView.OnItemClickListener journeyItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {

            // XListView puts its pull-to-refresh header at position 0, so row n of mList sits at
            // position n+1.
            BusListBean info = mList.get(position-1);
            Intent intent = new Intent(BusJourneyActivity.this,BusJourneyDetailsActivity.class);
            String examine = info.getExamine();
            // examineStatus and examineMsg are passed only when examine is "1"; otherwise the
            // details screen gets neither extra.
            if ("1".equals(examine)){
                String examineStatus = info.getExamineStatus();
                intent.putExtra("examineStatus", examineStatus);
                String examineMsg = info.getExamineMsg();
                intent.putExtra("examineMsg", examineMsg);
            }
            intent.putExtra("payState", info.getPayState());
            String payItem = info.getPayItem();
            intent.putExtra("payItem", payItem);
            String orderState = info.getOrderState();
            intent.putExtra("orderState", orderState);
            String totalMoney = info.getTotalMoney();
            // A non-numeric totalMoney throws NumberFormatException and a null one
            // NullPointerException here, before the details screen opens.
            double doubleTotalMoney = Double.parseDouble(totalMoney);
            String totalPrePrice = Util.getDecimalFormat(doubleTotalMoney);
            intent.putExtra("totalPrePrice", totalPrePrice+"");
            String orderId = info.getOrderId();
            intent.putExtra("orderId", orderId);

            startActivity(intent);
        }

    };
}
