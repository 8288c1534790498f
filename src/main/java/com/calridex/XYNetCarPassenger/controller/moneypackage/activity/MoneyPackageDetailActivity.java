/*
 * Shows the passenger's wallet balance and a paged list of balance transactions. On creation it
 * fires two independent POSTs: one reads the account and shows count money plus virtual money, and
 * the other loads the first bill page into arrayList, which MyAdapter renders. Pull-to-refresh and
 * a return from the top-up screen both reset paging, empty the list and call initNetData again,
 * while pull-up asks moneyLoadMore for pageNum until totalPage is passed. Tapping a row opens a
 * detail screen, and an Otto bus event can overwrite the balance text; the bus is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.MoneyListInfo;
import com.calridex.XYNetCarPassenger.bean.MoneyPackBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageBean;
import com.calridex.XYNetCarPassenger.bean.MoneyPackageInfo;
import com.calridex.XYNetCarPassenger.bean.balanceDetail;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.BusFactory;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class MoneyPackageDetailActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Account record from the balance response; when the response holds no list it is null and the
     * balance shows "0".
     */
    private MoneyPackageInfo.ResponseBean.ListBean listMonInfo;
    private SharedPreferences sp;
    private TextView money;
    /**
     * Count money from the last balance response; setMoney adds bus amounts to this alone, without
     * the virtual part.
     */
    private double mone;
    private double mVistualMoney = 0;
    private XListView moneyDetailLv;
    private ProgressBar monPb;
    private LinearLayout noDetailLl, moneyLl;
    /**
     * Sent only by moneyLoadMore; the first-page request in initNetData puts no pageSize.
     */
    private String pageSize = "10";
    private MyAdapter myAdapter;
    /**
     * Rows shared by all loaders: each page response appends to it, and MyAdapter reads the field
     * on every call, so a newly assigned list is what it renders next.
     */
    private ArrayList<MoneyListInfo> arrayList;
    /**
     * Page count taken from the latest first-page bill response; onLoadMore stops once pageNum
     * would exceed it.
     */
    private int totalPage;
    /**
     * Scratch value for the row being built, chosen from the income or the pay amount by
     * cashMethod.
     */
    private double moneyNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail_package);
        //初始化化Arrylist
        arrayList = new ArrayList<>();
        //注解订阅者
        BusFactory.getInstance().register(this);
        initHead("余额明细", false, "");
        // Views are bound before initNetData because both of its callbacks write to money, monPb
        // and the list views.
        initViews();
        initNetData();
        initEvents();
    }

    //初始化网络
    private void initNetData() {

        //如果sp为空就赋值
        if (sp == null) {
            // Loaded lazily so refresh and top-up reloads reuse the same preferences; the cashier
            // numbers read below fall back to empty strings when absent.
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        HttpRequestParams hrp = new HttpRequestParams();
        //获取余额-接口
        hrp.put("method", "cash.selectAccountInfo");
        hrp.put("casherNum", sp.getString("casherNum", ""));
        hrp.put("vistualCasherNum", sp.getString("vistualCasherNum", ""));
        // Each request here calls addSecret only after its last put.
        hrp.addSecret();

        // The balance and bill requests run independently, so either callback may finish first; on
        // its normal path only the bill request hides the progress bar.
        HttpUtil.post("https://api.example", hrp, new AsyncHttpResponseHandler() {

            //        获取用户余额
            private MoneyPackageBean moneyPackageBean;

            @Override
            public void onSuccess(String content) {
                Log.i("获取余额= ", content);
                // The body is parsed twice: first into MoneyPackageBean just to read the code,
                // then, when the code is "0000", into MoneyPackageInfo for the payload.
                moneyPackageBean = new Gson().fromJson(content, MoneyPackageBean.class);
                String code = moneyPackageBean.getCode();

                //解析json，将结果赋值给listMonInfo
                if (code.equals("0000")) {
                    MoneyPackageInfo response = new Gson().fromJson(content, MoneyPackageInfo.class);
                    Log.i("获取余额money2 ", "= " + response.toString());
                    MoneyPackageInfo.ResponseBean response1 = response.getResponse();
                    Log.i("获取余额money1 ", "= " + response1.toString());

                    listMonInfo = response1.getList();

                    //判断是否有钱，有就展示
                    if (listMonInfo != null) {
                        // The displayed balance is real plus virtual money: countMoney 12.5 and
                        // vistualMoney 3 give Util.getDecimalFormat(15.5) followed by 元.
                        mone = listMonInfo.getCountMoney();
                        mVistualMoney = listMonInfo.getVistualMoney();
                        money.setText(Util.getDecimalFormat(mone + mVistualMoney) + "元");
                    } else {
                        money.setText("0");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // A balance failure only hides the progress bar; the balance text keeps whatever
                // it had.
                monPb.setVisibility(View.GONE);
            }
        });

        HttpRequestParams p = new HttpRequestParams();
        p.put("method", "cash.selectUserBill");
        // Always asks for page 1 and appends rows, so both reload paths empty arrayList before
        // calling initNetData.
        p.put("pageNo", "1");
        p.put("casherId", sp.getString("casherNum", ""));
        p.addSecret();
        HttpUtil.post("https://api.example", p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                Log.i("获取账单明细", content + "list");
                MoneyPackBean moneyPackBean = new Gson().fromJson(content, MoneyPackBean.class);

                String code = moneyPackBean.getCode();

                if (code.equals("0000")) {

                    monPb.setVisibility(View.GONE);
                    moneyLl.setVisibility(View.VISIBLE);

                    Log.e("test", "1111");

                    balanceDetail moneyPackBean2 = new Gson().fromJson(content, balanceDetail.class);
                    balanceDetail.ResponseBean response = moneyPackBean2.getResponse();

                    List<balanceDetail.ResponseBean.ResultBean> result = response.getResult();

                    totalPage = response.getTotalPage();
                    // A total of zero swaps the list for the empty-state layout; otherwise each
                    // result row is converted and appended.
                    if (response.getTotal() != 0) {
                        for (balanceDetail.ResponseBean.ResultBean list : result) {

                            long cashTime = list.getCashTime();
                            double countResult = list.getCountResult();
                            int cashMethod = list.getCashMethod();
                            // Methods 0 and 5 take the income amount and every other method the
                            // pay amount; for example a row with cashMethod 5, incomeNum 8 and
                            // payNum 0 is stored with moneyNum 8.
                            if (cashMethod == 5 || cashMethod == 0) {

                                moneyNum = list.getIncomeNum();
                            } else {
                                moneyNum = list.getPayNum();
                            }
                            String transNum = list.getTransNum();
                            MoneyListInfo moneyListInfo = new MoneyListInfo(cashTime, countResult, moneyNum, cashMethod, transNum, list.getLogCashRcrdId());
                            arrayList.add(moneyListInfo);

                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        noDetailLl.setVisibility(View.VISIBLE);
                        moneyDetailLv.setVisibility(View.GONE);
                    }
                } else {
                    monPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On a network failure the container is still shown so the balance area stays
                // visible, and a toast reports the error.
                monPb.setVisibility(View.GONE);
                moneyLl.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void initViews() {

        moneyDetailLv = (XListView) findViewById(R.id.money_details);
        moneyLl = (LinearLayout) findViewById(R.id.money_ll);
        monPb = (ProgressBar) findViewById(R.id.mon_pb);
        money = (TextView) findViewById(R.id.balance);
        noDetailLl = (LinearLayout) findViewById(R.id.no_detail_ll);
        myAdapter = new MyAdapter();
        moneyDetailLv.setAdapter(myAdapter);

    }

    @Override
    public void initEvents() {
        moneyDetailLv.setXListViewListener(moneyXListListener);
        moneyDetailLv.setPullLoadEnable(true);
        moneyDetailLv.setOnItemClickListener(this);

    }

    Handler handler = new Handler();

    // pageNum is reset to 1 by onRefresh and by a completed top-up.
    private int pageNum = 1;

    private XListView.IXListViewListener moneyXListListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {

            // Work runs 1200 ms after the pull: it stops the header indicator, resets paging to
            // page 1 and hands initNetData an empty list to fill.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moneyDetailLv.setRefreshTime("刚刚");
                    moneyDetailLv.stopRefresh();
                    pageSize = "10";
                    pageNum = 1;
                    // A new list rather than clear(): the adapter reads the field each time, so it
                    // sees the empty list, and initNetData then appends page 1 to it.
                    arrayList = new ArrayList<>();
                    initNetData();
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageNum is advanced before the check: with totalPage 3 and pageNum 3 it
                    // becomes 4, exceeds the total, and only the no-more-data toast is shown.
                    pageNum++;
                    Log.i("test", pageNum + "page");
                    if (pageNum > totalPage) {
                        moneyDetailLv.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        moneyLoadMore("" + pageNum);
                        // The footer stops right after the request is sent, not when it returns.
                        moneyDetailLv.stopLoadMore();
                    }
                }
            }, 1200);
        }
    };

    //页面上拉加载数据
    private void moneyLoadMore(String currnetPage) {

        HttpRequestParams p = new HttpRequestParams();
        p.put("method", "cash.selectUserBill");
        // Uses pageSize, which onRefresh sets back to 10.
        p.put("pageNo", currnetPage);
        p.put("pageSize", pageSize);
        p.put("casherId", sp.getString("casherNum", ""));
        p.addSecret();
        HttpUtil.post("https://api.example", p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("casherId", "=  " + content);
                super.onSuccess(content);

                MoneyPackBean moneyPackBean = new Gson().fromJson(content, MoneyPackBean.class);
                String code = moneyPackBean.getCode();

                if (code.equals("0000")) {
                    balanceDetail moneyPackBean1 = new Gson().fromJson(content, balanceDetail.class);
                    balanceDetail.ResponseBean response = moneyPackBean1.getResponse();
                    List<balanceDetail.ResponseBean.ResultBean> result = response.getResult();
                    for (balanceDetail.ResponseBean.ResultBean list : result) {
                        long cashTime = list.getCashTime();
                        double countResult = list.getCountResult();
                        int cashMethod = list.getCashMethod();
                        if (cashMethod == 5 || cashMethod == 0) {
                            moneyNum = list.getIncomeNum();
                        } else {
                            moneyNum = list.getPayNum();
                        }
                        String transNum = list.getTransNum();
                        MoneyListInfo moneyListInfo = new MoneyListInfo(cashTime, countResult, moneyNum, cashMethod, transNum, list.getLogCashRcrdId());
                        arrayList.add(moneyListInfo);
                    }
                } else {
                    // When the code is not "0000", pageNum is stepped back so the next pull-up
                    // asks for the same page again; page 2 failing leaves pageNum 1, and the next
                    // load requests 2.
                    pageNum--;
                }
                // Notified on both branches; on the non-"0000" branch the list is unchanged.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A network failure also rolls pageNum back for a retry and leaves the list
                // untouched.
                pageNum--;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly and returns false, so the default handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MoneyPackageDetailActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //优惠卡券
            case R.id.coupon_rl:
                startActivity(new Intent(v.getContext(), CouponActivity.class));
                break;
            case R.id.top_up_ll:
                //前往充值的界面
                Intent it4 = new Intent(MoneyPackageDetailActivity.this, TopUpMoneyActivity.class);
                // Request code 250 pairs with onActivityResult, which reloads only when the result
                // code is also 250.
                startActivityForResult(it4, 250);

                break;
            //余额常见问题
            case R.id.problem_tv:
                startActivity(new Intent(v.getContext(), CommonProblemActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 250 && resultCode == 250) {
            // The list is emptied and a fresh adapter attached before the reload, so page 1 from
            // initNetData is not appended after the old rows.
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            } else {
                arrayList.clear();
            }

            myAdapter = new MyAdapter();
            moneyDetailLv.setAdapter(myAdapter);

            pageNum = 1;
            initNetData();
        }
    }

    @Override
    public void confirmClick(View view) {

    }

    /**
     * Renders arrayList rows; the item click handler indexes arrayList directly instead of going
     * through getItem or getItemId.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return arrayList == null ? 0 : arrayList.size();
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
        public View getView(int position, View view, ViewGroup parent) {

            // Rows are inflated once and their text views cached in a ViewHolder tag, which
            // recycled views reuse.
            if (view == null) {

                view = View.inflate(parent.getContext(), R.layout.view_money_detail_item, null);
                ViewHolder viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                viewHolder.payMode = (TextView) view.findViewById(R.id.top_up_tv);
                viewHolder.time = (TextView) view.findViewById(R.id.time_tv);
                viewHolder.money = (TextView) view.findViewById(R.id.money_detail_tv);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            MoneyListInfo moneyListInfo = arrayList.get(position);
            int cashMethod = moneyListInfo.getCashMethod();
            // Code 0 is labelled top-up (充值), 5 refund (退款), and 1, 2 or any other value
            // consumption (消费).
            if (cashMethod == 0) {
                holder.payMode.setText("充值");
            } else if (cashMethod == 1) {
                holder.payMode.setText("消费");
            } else if (cashMethod == 2) {
                holder.payMode.setText("消费");
            } else if (cashMethod == 5) {
                holder.payMode.setText("退款");
            } else {
                holder.payMode.setText("消费");
            }
            Log.e("TAGlistBean", moneyListInfo.toString());
            Log.e("TAGlistBean", String.valueOf(moneyListInfo.getMoneyNum()));
            long cashTime = moneyListInfo.getCashTime();
            // cashTime is taken as epoch milliseconds and formatted in the device's default time
            // zone, with a new formatter built for each row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = sdf.format(new Date(cashTime));
            holder.time.setText(format);
            // Shows the stored moneyNum, which for codes 0 and 5 is the income amount and
            // otherwise the pay amount.
            holder.money.setText(moneyListInfo.getMoneyNum() + "元");
            return view;
        }
    }

    public class ViewHolder {
        TextView money;
        TextView payMode;
        TextView time;
    }

    /**
     * Otto delivers String events posted on the bus here; the text must parse as a double or
     * Double.valueOf throws. The label becomes ￥ plus the formatted sum of the event amount and
     * mone, leaving out mVistualMoney: "5" with mone 10 shows ￥ with getDecimalFormat(15.0).
     */
    @Subscribe
    public void setMoney(String money) {
        Log.i("test", money + "money");
        Double s = Double.valueOf(money.toString());
        Log.i("test", s + "double");
        this.money.setText("￥ " + Util.getDecimalFormat(s + mone));
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register in onCreate, so the bus keeps no reference to a
        // finished activity.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, ExpenseDetailActivity.class);
        // List position 0 is not a data row; position p maps to arrayList index p-1, so tapping
        // position 1 opens the first transaction, and positions outside 1..size are ignored.
        if (position < 1 || position > arrayList.size()) {
            return;
        }
        intent.putExtra("logCashRcrdId", arrayList.get(position - 1).getLogCashRcrdId());
        intent.putExtra("cashMethod", arrayList.get(position - 1).getCashMethod());
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent session calls are paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
