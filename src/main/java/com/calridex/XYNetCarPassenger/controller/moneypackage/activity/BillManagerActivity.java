/*
 * Lists the passenger's invoices page by page and opens an issued one for viewing. onCreate reads
 * the phone number from the "config" preferences, wires up the XListView and calls getBillList for
 * page 1. getBillList posts the passId, page number and page size, and on each success it rebuilds
 * the adapter from mList. Pull-to-refresh resets paging to page 1, while load-more advances
 * currentPage and fetches only if it does not pass totalPage, which each response recomputes.
 * Tapping a row with status 1 starts BillPdfActivity with that row's imgUrl, and the header
 * confirm button opens a tips dialog.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.BillInfoResponse;
import com.calridex.XYNetCarPassenger.bean.BillResultBean;
import com.calridex.XYNetCarPassenger.controller.moneypackage.adapter.BillManagerAdapter;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class BillManagerActivity extends BaseTitleActivity {
    public XListView mBillLv;
    private List<BillResultBean> mList;
    private String phoneNumber, orderamount, string, keepData;
    private BillManagerAdapter adapter;
    private SharedPreferences sp;
    private WaitingLayer layer;
    private LinearLayout coupon_pb_null, linearLayoutTips;
    /**
     * pageNo is the page sent with the next request, currentPage is the load-more counter it is
     * copied from, and totalPage is the highest page the last response suggests exists.
     */
    private Integer pageNo = 1;
    private String pageSize = "10";//第一次加载的数据条数
    private int totalPage;//总页数
    private int currentPage = 1;
    /**
     * Created on the main thread when the activity is built, so the delayed refresh, load-more and
     * error-toast work all run on the UI thread.
     */
    Handler handler = new Handler();//加载延时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_manager);
        initHead("发票管理", true, "开票说明");
        AppApplication.getApp().addActivity(this);
        mList = new ArrayList<>();
        layer = new WaitingLayer(this);
        if (sp == null) {
            sp = this.getSharedPreferences("config", MODE_PRIVATE);
        }
        phoneNumber = sp.getString("phoneNumber", "");
        initViews();
        initEvents();
        // Reset before the first load; isShow is a static flag, so without this it would keep the
        // value an earlier screen left in it.
        BillManagerAdapter.isShow=false;
        getBillList();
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
        TLog.e("MyJourney getPassHistoryTrip\t1");

    }

    public void getBillList() {
        HttpRequestParams rp = new HttpRequestParams();
        rp.put("method", "bill.billInvoiceList");
        rp.put("passId", sp.getString("passId", ""));
        rp.put("pageNo", String.valueOf(pageNo));
        rp.put("pageSize", pageSize);
        rp.addSecret();
        HttpUtil.post("https://api.example", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("aaaaaa", content);
                BillInfoResponse response = new Gson().fromJson(content, BillInfoResponse.class);
                // Any code other than "0000" is dropped silently: the list stays as it was and no
                // toast appears.
                if (response.getCode().equals("0000")) {
                    List<BillResultBean> result = response.getResponse().getResult();
                    if (result != null) {
                        // A short page is treated as the last one. With pageSize 10, ten rows on
                        // page 1 give totalPage 2, so load-more may ask for page 2. Four rows on
                        // page 2 then give totalPage 2, and the next load-more stops.
                        totalPage = result.size() < Integer.parseInt(pageSize) ? pageNo : pageNo + 1;
                        mBillLv.setVisibility(View.VISIBLE);
                        // Later pages are appended to the rows already shown, while page 1
                        // replaces the list, which is how a refresh drops old rows.
                        if (pageNo > 1) {
                            mList.addAll(result);
                        } else {
                            mList = result;
                        }
                        // A new adapter wraps mList on each successful response instead of reusing
                        // the previous one.
                        adapter = new BillManagerAdapter(mList);
                        mBillLv.setAdapter(adapter);
                        coupon_pb_null.setVisibility(View.GONE);
                    } else {
                        // A null result means the requested page holds nothing, so totalPage drops
                        // below pageNo and the next load-more stops; on page 1 the empty-state
                        // view is shown.
                        totalPage = pageNo - 1;
                        if (pageNo == 1) {
                            coupon_pb_null.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Undoes the load-more increment so the same page is requested again next time;
                // page 1 has no increment to undo.
                if (pageNo > 1) {
                    currentPage--;
                }
                // The error toast is shown one second after the failure.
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
        mBillLv = findViewById(R.id.bill_lv);
        coupon_pb_null = findViewById(R.id.bill_pb_null);
        coupon_pb_null.setVisibility(View.GONE);
        mBillLv.setPullLoadEnable(true);

    }

    @Override
    public void confirmClick(View view) {
        showTipsDialog();

    }

    @Override
    public void initEvents() {
        mBillLv.setXListViewListener(xListViewListener);
        mBillLv.setOnItemClickListener(journeyItemClick);

    }

    // 加载更多
    protected void loadMore(final String longitude, final String latitude) {
        // Both arguments are ignored; it fetches whatever page pageNo holds at the time.
        getBillList();
    }

    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Waits 1.2 seconds, then resets paging to page 1 and reloads; because page 1 replaces
            // mList, rows from later pages disappear.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBillLv.setRefreshTime("刚刚");
                    mBillLv.stopRefresh();
                    pageNo = 1;
                    pageSize = "10";//第一次加载的数据条数
                    currentPage = 1;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    getBillList();
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // currentPage is incremented before the test. With totalPage 2, page 1 moves
                    // to 2 and is fetched. The next pull makes it 3, which passes totalPage and
                    // ends with the no-more toast.
                    if (++currentPage > totalPage) {
                        mBillLv.stopLoadMore();
                        Toast.makeText(
                                getApplicationContext(),
                                "没有更多数据了", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pageNo = currentPage;
                    getBillList();
                    // The footer is stopped as soon as the request is sent, not when its response
                    // arrives.
                    mBillLv.stopLoadMore();
                }
            }, 1200);
        }
    };
    private AdapterView.OnItemClickListener journeyItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("aaaaaa", adapter.getItem(position).toString() + "status" + position);
            // The tapped position is reduced by one before indexing mList, to skip XListView's
            // header row above the data; rows with any status other than 1 ignore the tap.
            if (mList.get(position - 1).getStatus() == 1) {
                Intent intent = new Intent(view.getContext(), BillPdfActivity.class);
                intent.putExtra("imageUrl", mList.get(position - 1).getImgUrl());
                startActivity(intent);
            }
        }
    };

    public void showTipsDialog() {
        View tipsView = View.inflate(this, R.layout.bill_manager_tongzhi, null);
        // The tips view is set on the window after show, so it replaces the builder's default
        // dialog layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(tipsView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值
        // Integer division comes first: a 1080-pixel-wide display gives 1080 / 4 = 270, times 3 =
        // 810, plus 80 = 890 pixels.
        p.width = d.getWidth() / 4 * 3 + 80;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        // Only this confirm area closes the dialog, since touches outside it were disabled above.
        linearLayoutTips = tipsView.findViewById(R.id.tips_confirm_lv);
        linearLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
