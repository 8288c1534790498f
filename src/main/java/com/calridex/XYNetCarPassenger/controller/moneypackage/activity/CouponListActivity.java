/*
 * Lists the user's coupons in a pull-to-refresh list and returns the tapped coupon to the calling
 * screen. Each fetch makes two requests. getCoupon first posts a signing request. On code "0000"
 * it asks WebServiceClient for coupons, either filtered by the "use_range" extra, order amount and
 * city, or unfiltered and paged by pageNo. onResume and pull-to-refresh reset paging and reload
 * with isReflesh true, which replaces the adapter's data. Load-more raises pageNo and fetches with
 * false, which appends. pageNo is shared by these paths, so a failed load-more subtracts its step
 * again.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.bean.TakeSignInfo;
import com.calridex.XYNetCarPassenger.controller.moneypackage.adapter.CouponListAdapter;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.calridex.XYNetCarPassenger.utils.WebServiceClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class CouponListActivity extends BaseTitleActivity {
    /**
     * Supplies the pull-down refresh and pull-up load-more gestures, answered by
     * xListViewListener.
     */
    public XListView couponLv;
    private CouponListAdapter adapter;

    private String phoneNumber;
    private String keepData;
    private SharedPreferences sp;
    private WaitingLayer layer;
    private String text;
    /**
     * Page asked for by the unfiltered query; it starts at 1, loadMore adds 1, and a failed
     * load-more subtracts that 1 again.
     */
    private Integer pageNo = 1;
    private String pageSize = "10";
    /**
     * Taken from the launching Intent; it is sent with the filtered query and handed back with the
     * chosen coupon.
     */
    private String orderamount;
    private LinearLayout coupon_pb_null;
    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // A non-empty use_range switches every fetch to the filtered, single-page query.
        useRange = getIntent().getStringExtra("use_range");
        initHead(getResources().getString(R.string.coupon_list), false,"");
        AppApplication.getApp().addActivity(this);
        mList = new ArrayList<>();
        layer = new WaitingLayer(CouponListActivity.this);
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        phoneNumber = sp.getString("phoneNumber", "");
        orderamount = getIntent().getStringExtra("orderamount");
        cityCode = sp.getString("choice_city_code","");
        initViews();
        initEvents();
        // The flag is static, so clearing it here affects every user of CouponListAdapter, not
        // only this list.
        CouponListAdapter.isShow = false;
        adapter = new CouponListAdapter();
        couponLv.setAdapter(adapter);
        adapter.setOnItemClickListener(new CouponListAdapter.OnItemClickListener() {

            @Override
            public void onClick(CouponResultResponse.ResponseBean response) {
                // Result code 88 carries bar code, amount, order amount, range and area back to
                // the caller, then the screen closes.
                Intent intent = new Intent();
                intent.putExtra("code",response.getBar_code());
                intent.putExtra("amount",response.getAmount());
                intent.putExtra("orderamount",orderamount);
                intent.putExtra("use_range",response.getUse_range());
                intent.putExtra("coupon_area",response.getCoupon_area());
                setResult(88,intent);
                finish();
            }
        });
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
        // Every return to the screen restarts from the first page and reloads, so the list
        // reflects coupons used or gained elsewhere.
        pageNo = 1;
        pageSize = "10";
        page = 1;
        getCoupon(true);
        TLog.e("MyJourney getPassHistoryTrip\t1");
    }
    private int page = 1;
    private List<CouponResultResponse.ResponseBean> mList ;
    private String useRange = "";
    public void getCoupon(final boolean isReflesh) {
        RequestParams params = new RequestParams();
        params.put("method", "user.takeSignCore");
        params.put("v", "1.0");
        JSONObject mySign = new JSONObject();
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        // keep is a 14-digit timestamp plus a fixed six-digit suffix; the same string is later
        // passed to getCoupon1, so it matches what was signed.
        keepData = formatter.format(currentTime) + "654321";
        try {
            // The filtered payload carries range, city, keep, amount and a lowercase "phonenumber"
            // key; the unfiltered one sends only a "phoneNumber" key with a capital N.
            if(useRange!=null && !useRange.equals("")) {
                mySign.put("use_range",useRange);
                mySign.put("city",cityCode);
                mySign.put("keep",keepData);
                mySign.put("orderamount",orderamount);
                mySign.put("phonenumber", phoneNumber);
            }else{
                mySign.put("phoneNumber", phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("sign", mySign.toString());
        HttpUtil.post("https://api.example", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        Gson gson = new Gson();
                        TakeSignInfo result = gson.fromJson(content, TakeSignInfo.class);
                        // Any code other than "0000" ends the fetch without a message and leaves
                        // the list unchanged.
                        if (result.getCode().equals("0000")) {
                            String mysign = result.getResponse().getMysign();

                            WebServiceClient sharedClient = WebServiceClient.getSharedClient(CouponListActivity.this);
                            // useRange is read again inside the callback, and that reading picks
                            // the query that runs.
                            if (useRange != null && !useRange.equals("")) {
                                sharedClient.getCoupon1(
                                        phoneNumber,
                                        orderamount,
                                        cityCode,
                                        useRange,
                                        mysign,
                                        keepData,
                                        new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                                            @Override
                                            public void success(CouponResultResponse user) {
                                                TLog.e("liming" + user);
                                                mList = user.getCouponList();
                                                // In filtered mode only refresh replies change the
                                                // list; onLoadMore never fetches in this mode, so no
                                                // other reply is expected.
                                                if (isReflesh == true) {
                                                    if (mList != null && mList.size() != 0) {
                                                        coupon_pb_null.setVisibility(View.GONE);
                                                        chageData(isReflesh, mList);
                                                    } else {
                                                        // A missing or empty list shows the empty-state
                                                        // layout and clears stale rows from the adapter.
                                                        coupon_pb_null.setVisibility(View.VISIBLE);
                                                        adapter.clear();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error, String failReason) {
                                                coupon_pb_null.setVisibility(View.VISIBLE);
                                                adapter.clear();
                                            }
                                        });
                            } else {
                                // 不限使用范围时按页加载
                                sharedClient.getCoupon2(
                                        phoneNumber,
                                        mysign,
                                        pageNo + "",
                                        new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                                            @Override
                                            public void success(CouponResultResponse user) {
                                                TLog.e("liming" + user);
                                                mList = user.getCouponList();
                                                if (isReflesh == true) {
                                                    if (mList != null && mList.size() != 0) {
                                                        coupon_pb_null.setVisibility(View.GONE);
                                                        chageData(isReflesh, mList);
                                                    } else {
                                                        coupon_pb_null.setVisibility(View.VISIBLE);
                                                        adapter.clear();
                                                    }
                                                } else if (mList != null && mList.size() != 0) {
                                                    coupon_pb_null.setVisibility(View.GONE);
                                                    chageData(isReflesh, mList);
                                                } else {
                                                    coupon_pb_null.setVisibility(View.GONE);
                                                    ToastUtils.showTaost(CouponListActivity.this, "暂无更多数据");
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error, String failReason) {
                                                if (isReflesh) {
                                                    coupon_pb_null.setVisibility(View.VISIBLE);
                                                    adapter.clear();
                                                } else {
                                                    // Undoes loadMore's increment so the next pull asks
                                                    // for the same page again: page 2 failing sets
                                                    // pageNo back to 1, and the next load-more requests
                                                    // 2 again.
                                                    pageNo = pageNo - 1;
                                                }
                                            }
                                        });
                            }



                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Same rollback when the signing request itself fails, so pageNo stays on
                        // the last page that loaded.
                        if (!isReflesh) {
                            pageNo = pageNo - 1;
                        }
                        // The error toast is shown one second later through the shared handler.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                });

    }



    /**
     * Both callbacks post their work 1200 ms later on handler, so the list's header or footer
     * stays visible for that time before it is closed.
     */
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refresh closes the header and resets every paging counter before reloading
                    // from page 1.
                    couponLv.setRefreshTime("刚刚");
                    couponLv.stopRefresh();
                    pageNo = 1;
                    pageSize = "10";
                    page = 1;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    getCoupon(true);
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {
            // Filtered results come as a single page, so load-more only reports that nothing is
            // left and closes the footer.
            if(useRange!=null && !useRange.equals("")){
                ToastUtils.showTaost(CouponListActivity.this,"暂无更多数据");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponLv.stopLoadMore();
                    }
                }, 1200);
            }else {
                // The footer is closed after a fixed 1200 ms, whether or not the request has
                // answered by then.
                loadMore(pageNo+"",pageSize);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponLv.stopLoadMore();
                    }
                }, 1200);
            }
        }
    };
    /**
     * Created along with the Activity on the main thread, so runnables posted from the list
     * listener and the network failure path run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    public void initViews() {
        couponLv = (XListView) findViewById(R.id.coupon_lv);
        coupon_pb_null = (LinearLayout)findViewById(R.id.coupon_pb_null);
        coupon_pb_null.setVisibility(View.GONE);
        // Enables the pull-up footer whose gesture triggers onLoadMore.
        couponLv.setPullLoadEnable(true);
    }

    @Override
    public void initEvents() {
        couponLv.setXListViewListener(xListViewListener);
    }

    @Override
    public void confirmClick(View v) {

    }


    /**
     * A refresh replaces the adapter's contents, otherwise the new page is appended; nothing
     * happens before the adapter exists.
     */
    private void chageData(boolean isRefresh, List<CouponResultResponse.ResponseBean> data) {
        if (adapter == null) {
            return;
        }

        if (isRefresh) {
            adapter.changeData(data);
        } else {
            adapter.addData(data);
        }
    }

    /**
     * Raises the field through this.pageNo because the parameter has the same name, then fetches
     * with isReflesh false so the reply is appended.
     */
    protected void loadMore(String pageNo,String pageSize) {
        this.pageNo = this.pageNo+1;
        getCoupon(false);
    }

}
