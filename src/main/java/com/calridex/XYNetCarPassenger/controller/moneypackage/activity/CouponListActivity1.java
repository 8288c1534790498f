/*
 * Shows the user's coupons in a pull-to-refresh XListView and hands the tapped coupon back to the
 * calling screen. Every load makes two requests: it first posts a JSON "sign" to the
 * user.takeSignCore method, and only when that reply's code is "0000" does it use the returned
 * mysign to fetch coupons through WebServiceClient. With no use_range extra, coupons are paged
 * through getCoupon2 by pageNo, and load-more appends the next page. With a use_range extra, a
 * filtered set comes from getCoupon1, and load-more only shows a toast. A refresh (onResume or
 * pull-down) resets pageNo to 1 and replaces the adapter's data.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.calridex.XYNetCarPassenger.controller.moneypackage.adapter.CouponListAdapter1;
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

/**
 * 优惠券列表界面
 */
public class CouponListActivity1 extends BaseTitleActivity {


    /**
     * Holds the rows on screen; refresh results replace its data and load-more results are
     * appended through chageData.
     */
    private CouponListAdapter1 adapter;

    /**
     * Holds only the latest page returned by the server, replaced on each success, so it never
     * accumulates earlier pages.
     */
    private List<CouponResultResponse.ResponseBean> mList;
    private WaitingLayer layer;
    private SharedPreferences sp;

    private String orderamount;
    /**
     * Null or "" selects the paged getCoupon2 path; any other value selects the filtered
     * getCoupon1 path, both here and in onLoadMore.
     */
    private String useRange = "";
    private String cityCode;

    /**
     * 1-based page sent to getCoupon2; loadMore raises it before requesting and the failure
     * handlers lower it again.
     */
    private Integer pageNo = 1;
    private String pageSize = "10";
    private String string;


    private String phoneNumber;
    /**
     * Rebuilt on every getCoupon call and sent both inside the sign JSON and to getCoupon1, so
     * both requests of one load carry the same value.
     */
    private String keepData;
    /**
     * Empty-state view, hidden in initViews and shown when a refresh returns nothing or the
     * filtered request fails.
     */
    private LinearLayout coupon_pb_null;
    public XListView couponLv;

    private int i = 1;
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Waits 1200 ms, then stops the refresh animation and reloads from page 1 in replace
            // mode.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            couponLv.setRefreshTime("刚刚");
                            couponLv.stopRefresh();
                            pageNo = 1;
                            pageSize = "10";
                            i = 1;
                            TLog.e("MyJourney getPassHistoryTrip\t2");
                            getCoupon(true);

                        }
                    }
                    , 1200);
        }

        @Override
        public void onLoadMore() {
            // Only the paged mode can load more; in filtered mode the whole set arrives in one
            // request, so this just tells the user there is nothing more.
            if (useRange==null||useRange.equals("")) {
                loadMore(pageNo + "", pageSize);
                // Stops the footer spinner after a fixed 1200 ms, whether or not the request has
                // finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponLv.stopLoadMore();
                    }
                }, 1200);
            } else {
                ToastUtils.showTaost(CouponListActivity1.this, "暂无更多数据");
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
     * Created on the main thread, so the delayed runnables above can touch the views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // Read first because it decides the request fields, the service call and the load-more
        // behaviour for the life of the screen.
        useRange = getIntent().getStringExtra("use_range");
        initHead(getResources().getString(R.string.coupon_list), false, "");
        AppApplication.getApp().addActivity(this);
        mList = new ArrayList<>();
        layer = new WaitingLayer(this);

        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }

        //从本地获取手机号
        phoneNumber = sp.getString("phoneNumber", "");
        // Kept only to send with the filtered request and to pass back unchanged in the result
        // intent.
        orderamount = getIntent().getStringExtra("orderamount");
        //获取城市编号
        cityCode = sp.getString("choice_city_code", "");
        initViews();
        initEvents();


        /**
         * 默认不改变
         *
         */
        CouponListAdapter.isShow = false;

        //实例化适配器
        adapter = new CouponListAdapter1();
        //初始化适配器

        couponLv.setAdapter(adapter);


        // Returns result code 88 with the coupon's bar code, amount, range and area, plus the
        // incoming orderamount, then closes the list.
        adapter.setOnItemClickListener( new CouponListAdapter1.OnItemClickListener() {
            @Override
            public void onClick(CouponResultResponse.ResponseBean bean) {
                Intent intent = new Intent();
                intent.putExtra("code", bean.getBar_code());
                intent.putExtra("amount", bean.getAmount());
                intent.putExtra("orderamount", orderamount);
                intent.putExtra("use_range", bean.getUse_range());
                intent.putExtra("coupon_area",bean.getCoupon_area());
                setResult(88, intent);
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
        // Runs on every return to the foreground, including the first start after onCreate, so the
        // list always reloads from page 1 and replaces what was shown.
        pageNo = 1;
        pageSize = "10";
        i = 1;
        getCoupon(true);
        TLog.e("MyJourney getPassHistoryTrip\t1");

    }


    /**
     * With isReflesh true the page replaces the list and an empty result shows the empty view;
     * with false the page is appended and an empty result only toasts.
     */
    public void getCoupon(final boolean isReflesh) {

        RequestParams mParam = new RequestParams();
        mParam.put("method", "user.takeSignCore");
        mParam.put("v", "1.0");

        JSONObject sign = new JSONObject();
        Date date = new Date();

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        // The timestamp is formatted to the second, so two loads within the same second produce
        // the same keepData.
        keepData = format.format(date) + "654321";
        String jsStr = null;
        //添加手机号码
        try {
            // Paged mode signs only phoneNumber; filtered mode signs range, city, keepData, order
            // amount and the phone under the lower-case key "phonenumber".
            if (useRange==null||useRange.equals("")) {
                sign.put("phoneNumber", phoneNumber);
            } else {
                sign.put("use_range",useRange);
                sign.put("city",cityCode);
                sign.put("keep", keepData);
                sign.put("orderamount",orderamount);
                sign.put("phonenumber",phoneNumber);
            }

        } catch (JSONException e) {
            // On a JSONException the sign keeps whatever fields were put before the failure and is
            // still sent.
            e.printStackTrace();
        }

        jsStr = sign.toString();
        mParam.put("sign", jsStr);

        TLog.e("aaaaaajsStr----" + jsStr);

        HttpUtil.post("https://service.example", mParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data1) {
                TLog.e("aaaaaadata----" + data1);

                TakeSignInfo info = new Gson().fromJson(data1, TakeSignInfo.class);

                //获取返回的code码
                String code = info.getCode();
                //校验接口
                if (code.equals("0000")) {
                    String mysign1 = info.getResponse().getMysign();
                    //调用网络请求获取优惠券
                    WebServiceClient sharedClient = WebServiceClient.getSharedClient(CouponListActivity1.this);

                    if (useRange==null||useRange.equals("")){
                        // Only the page number is sent; the pageSize field does not reach this
                        // call.
                        sharedClient.getCoupon2(phoneNumber, mysign1, pageNo + "",
                                new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                                    @Override
                                    public void success(CouponResultResponse couponResultResponse) {
                                        TLog.e("wangzongwei" + couponResultResponse);

                                        mList = couponResultResponse.getCouponList();

                                        if (isReflesh) {
                                            if (mList == null || mList.size() == 0) {
                                                coupon_pb_null.setVisibility(View.VISIBLE);
                                                adapter.clear();
                                            } else {

                                                coupon_pb_null.setVisibility(View.GONE);
                                                chageData(isReflesh, mList);
                                            }
                                        } else {

                                            // An empty next page leaves pageNo raised; for
                                            // example, if page 2 is empty, pageNo stays 2 and the
                                            // next load-more asks for page 3.
                                            if (mList == null || mList.size() == 0) {
                                                coupon_pb_null.setVisibility(View.GONE);

                                                ToastUtils.showTaost(CouponListActivity1.this, "暂无更多数据");
                                            } else {
                                                coupon_pb_null.setVisibility(View.GONE);
                                                chageData(isReflesh, mList);
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error, String msg) {
                                        // Clears the list and shows the empty view only when a
                                        // refresh fails. A failed load-more page steps pageNo back.
                                        if (isReflesh) {
                                            coupon_pb_null.setVisibility(View.VISIBLE);
                                            adapter.clear();
                                        } else {
                                            pageNo = pageNo - 1;
                                        }
                                    }
                                });
                    }else {
                        // Within this class, the filtered path is reached only from onResume and
                        // onRefresh, both with isReflesh true, so only the refresh branch below is
                        // handled.
                        sharedClient.getCoupon1(phoneNumber, orderamount, cityCode, useRange, mysign1, keepData,
                                new WebServiceClient.WebServiceCallback<CouponResultResponse>() {
                                    @Override
                                    public void success(CouponResultResponse couponResultResponse) {
                                        TLog.e("aaaaaa"+couponResultResponse);

                                        mList = couponResultResponse.getCouponList();

                                        if (isReflesh) {
                                            if (mList == null || mList.size() == 0) {
                                                coupon_pb_null.setVisibility(View.VISIBLE);
                                                adapter.clear();
                                            } else {

                                                coupon_pb_null.setVisibility(View.GONE);
                                                chageData(isReflesh, mList);
                                            }
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error, String msg) {
                                        // Unlike the paged path, any failure here clears the list
                                        // and shows the empty view.
                                        coupon_pb_null.setVisibility(View.VISIBLE);
                                        adapter.clear();
                                    }
                                });
                    }



                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Network failure of the sign request shows a toast after 1000 ms and leaves the
                // list untouched; a failed load-more steps pageNo back.
                if (!isReflesh) {
                    // Mirrors the increment in loadMore, so a retry asks for the same page again.
                    pageNo = pageNo - 1;
                }
                // The toast is delayed 1000 ms and posted through the main-thread handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "加载出错稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }

        });

    }


    @Override
    public void initViews() {
        couponLv = (XListView) findViewById(R.id.coupon_lv);
        coupon_pb_null = (LinearLayout) findViewById(R.id.coupon_pb_null);
        coupon_pb_null.setVisibility(View.GONE);
        // Pull-to-load is enabled in both modes; in filtered mode onLoadMore only toasts.
        couponLv.setPullLoadEnable(true);
    }

    @Override
    public void initEvents() {
        couponLv.setXListViewListener(xListViewListener);

    }


    @Override
    public void confirmClick(View view) {

    }


    /**
     * The arguments are ignored. pageNo is not rolled back when the next page comes back empty,
     * and is stepped back when it fails.
     */
    protected void loadMore(String pageNo2, String pageSize2) {
        pageNo = pageNo + 1;
        getCoupon(false);

    }

    private void chageData(boolean isRefresh, List<CouponResultResponse.ResponseBean> list) {
        // Guards against calls before onCreate has created the adapter.
        if (adapter == null) {
            return;
        }
        if (isRefresh) {
            adapter.changeData(list);
        } else {
            adapter.addData(list);

        }
    }
}
