/*
 * Shows a paged list of coupon sharing records for the phone number saved under phoneNumber in the
 * config preferences. onCreate wires the list and its adapter, then fetches page 1, which replaces
 * the shared mList. Pull-to-refresh resets the counters and fetches page 1 again, while
 * pull-to-load appends later pages through loadMore. Both paths run after a 1200 ms delay on the
 * same Handler, and refreshGen lets load-more replies that predate a refresh be dropped. An
 * empty-state text replaces the list whenever the first page fails or brings no rows.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.share.adapter.CouponShareDatailAdapter;
import com.calridex.XYNetCarPassenger.controller.share.adapter.CouponShareDetailBean;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class CouponSharingDetailActivity extends BaseTitleActivity {

    private SharedPreferences sp;
    private Integer pageNo = 1;//页码   第几页数据。默认为1
    private String pageSize = "10";//每页显示条数  默认为10

    private List<CouponShareDetailBean.ResponseBean.ResultBean> mList;
    private XListView xListView;
    private CouponShareDatailAdapter adapter;
    private TextView textViewNoPerson;
    /**
     * Set only from a first-page reply with at least one row; otherwise it stays 0, so load-more
     * stops at once because 2 > 0.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_share_detail_activity);
        initHead(getResources().getString(R.string.couponshare), false, getResources().getString(R.string.open_invoice_shuo));
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        // initViews must run before initEvents, which sets the adapter on xListView, and both must
        // run before the fetch, whose callback writes into mList.
        initViews();
        initEvents();
        getCouponSharingDetail();

    }

    private void getCouponSharingDetail() {

        HttpRequestParams hp = new HttpRequestParams();
        hp.put("invitePhone", sp.getString("phoneNumber", ""));
        hp.put("userFlag", "0");
        hp.put("pageNo", Integer.toString(pageNo));
        hp.put("pageSize", pageSize);
        hp.put("method", "passenger.getCouponSharingDetail");
        hp.addSecret();
        HttpUtil.post("https://api.example", hp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The list is cleared as soon as any reply arrives, before the reply is checked,
                // so the new page replaces earlier rows rather than extending them.
                mList.clear();
                Log.i("aaaaaa", content);
                Gson gson = new Gson();
                CouponShareDetailBean couponShareDetailBean;
                // Malformed JSON is treated like a missing reply and falls through to the
                // empty-state branch below.
                try {
                    couponShareDetailBean = gson.fromJson(content, CouponShareDetailBean.class);
                } catch (JsonSyntaxException e) {
                    couponShareDetailBean = null;
                }
                // Only code 0000, matched without regard to case, counts as success; once the code
                // matches, the Response body is assumed non-null.
                if (couponShareDetailBean != null && "0000".equalsIgnoreCase(couponShareDetailBean.getCode())) {
                    if (couponShareDetailBean.getResponse().getResult() != null) {
                        if (couponShareDetailBean.getResponse().getResult().size() > 0) {
                            totalPage = couponShareDetailBean.getResponse().getTotalPage();
                            for (CouponShareDetailBean.ResponseBean.ResultBean data : couponShareDetailBean.getResponse().getResult()
                                    ) {
                                CouponShareDetailBean.ResponseBean.ResultBean coupon = data;
                                mList.add(coupon);
                            }
                            textViewNoPerson.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            textViewNoPerson.setVisibility(View.VISIBLE);
                            xListView.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoPerson.setVisibility(View.VISIBLE);
                        xListView.setVisibility(View.GONE);
                    }
                } else {
                    textViewNoPerson.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                }
            }

            // A network failure shows the empty-state text but leaves mList as it was.
            @Override
            public void onFailure(Throwable error) {
                textViewNoPerson.setVisibility(View.VISIBLE);
                xListView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void initViews() {
        xListView = (XListView) findViewById(R.id.xlv);
        //加入下拉刷新监听
        xListView.setXListViewListener(xListViewListener);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        textViewNoPerson = (TextView) findViewById(R.id.tv_noperson);
    }

    @Override
    public void initEvents() {
        // mList is the adapter's backing list, so later adds and clears show up after
        // notifyDataSetChanged.
        mList = new ArrayList<>();
        adapter = new CouponShareDatailAdapter(mList);
        xListView.setAdapter(adapter);

    }

    @Override
    public void confirmClick(View v) {

    }



    /**
     * Next page index for load-more, minus one: page 1 comes from refresh, so i = 1 means page 2
     * is next.
     */
    private int i = 1;

    /**
     * Bumped on every refresh so that load-more replies from before the refresh are ignored.
     */
    private int refreshGen = 0;

    Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Drops any delayed refresh or load-more Runnable still queued, so none of them runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 在刷新数据接口里面执行
                    xListView.setRefreshTime("刚刚");
                    xListView.stopRefresh();
                    // pageNo and pageSize return to their defaults, and i returns to 1 so the next
                    // load-more asks for page 2 again.
                    pageNo = 1;
                    pageSize = "10";
                    i = 1;
                    // Raising the generation before the new request makes every loadMore callback
                    // started earlier ignore its reply.
                    refreshGen++;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    getCouponSharingDetail();// 获取数据的网络请求
                }
            }, 1200);

        }

        @Override
        public void onLoadMore() {
            // 加载更多数据接口
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 在加载更多数据接口里面执行
                    int page = i++;
                    //page + 1 是要加载的页码，第1页已由下拉刷新请求到
                    //当page + 1 > totalPage,就不要再加载更多了
                    if (page + 1 > totalPage) {
                        // i has already been incremented, so each rejected attempt still moves it
                        // on; only a refresh sets it back.
                        xListView.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        return;

                    }

                    // Example with totalPage 3: the first pull sends page 2 and leaves i at 2, the
                    // second sends page 3 and leaves i at 3, and the third finds 4 > 3 and stops.
                    // The footer is stopped as soon as the request is sent, not when its reply
                    // comes back.
                    loadMore(page + 1 + "", pageSize);
                    xListView.stopLoadMore();
                }
            }, 1200);
        }
    };


    /**
     * Appends one page to mList. A failure rolls the page counter back so the page is requested
     * again; a non-success response leaves the list and the counter as they were.
     */
    protected void loadMore(final String page, String pageSize) {
        // Captures the generation at send time; the callbacks compare it with refreshGen to tell
        // whether a refresh happened in the meantime.
        final int gen = refreshGen;

        HttpRequestParams hp = new HttpRequestParams();
        hp.put("invitePhone", sp.getString("phoneNumber", ""));
        hp.put("userFlag", "0");
        hp.put("pageNo", page);
        hp.put("pageSize", pageSize);
        hp.put("method", "passenger.getCouponSharingDetail");
        hp.addSecret();
        HttpUtil.post("https://api.example", hp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("市内历史订单刷新", "= " + content);
                if (gen != refreshGen) {
                    return;
                }
                CouponShareDetailBean couponShareDetailBean;
                try {
                    couponShareDetailBean = new Gson().fromJson(content, CouponShareDetailBean.class);
                } catch (JsonSyntaxException e) {
                    // Unparseable replies are dropped without touching mList or i.
                    return;
                }
                // Non-success codes and null or empty results append nothing and leave i advanced,
                // so the next pull asks for the following page.
                if (couponShareDetailBean != null && "0000".equalsIgnoreCase(couponShareDetailBean.getCode()) && couponShareDetailBean.getResponse().getResult() != null && couponShareDetailBean.getResponse().getResult().size() > 0) {
                    for (CouponShareDetailBean.ResponseBean.ResultBean data : couponShareDetailBean.getResponse().getResult()
                            ) {
                        CouponShareDetailBean.ResponseBean.ResultBean coupon = data;
                        mList.add(coupon);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                if (gen == refreshGen) {
                    // Rolls i back so the next pull re-sends this page: after a failed page 3, i
                    // goes from 3 to 2, and page = 2 then yields page 3 again. Math.min keeps an
                    // earlier, lower rollback from being raised.
                    i = Math.min(i, Integer.parseInt(page) - 1);
                }
            }

        });
    }

}
