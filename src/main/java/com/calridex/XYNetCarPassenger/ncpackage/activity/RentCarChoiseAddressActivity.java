/*
 * Shows a paged, pull-to-refresh list of rental stores for the city code saved in the "config"
 * preferences, and returns the tapped store to the calling screen. onCreate reads the city code,
 * attaches the adapter and asks for page one. The XListView listener later either resets and
 * re-requests page one on refresh, or asks for the next page on load-more, each after a 1200 ms
 * delay. Both request paths post rent.getCmpyInfo and pass the parsed stores through addStores
 * into addressList. That list is the one the adapter renders and the click handler reads. A click
 * puts the chosen store's field map into the result intent and finishes the activity.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.MyJourneyBean;
import com.calridex.XYNetCarPassenger.bean.StoreInfoBean;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class RentCarChoiseAddressActivity extends BaseTitleActivity {

    /**
     * Each map holds one store under the keys written by addStores. The adapter, the click handler
     * and both loaders share this list, and a refresh clears it.
     */
    private List<Map<String, String>> addressList = new ArrayList<Map<String, String>>();

    private ChoiseAddressAdapter adapternew;
    private TextView empty_tv;
    private XListView xListView;
    /**
     * pageNo and pageIndex are both reset to 1 on refresh. Only pageIndex drives the load-more
     * page count, checked against totalPage, which is set from the first-page response.
     */
    private Integer pageNo = 1;
    private String pageSize = "10";
    private SharedPreferences sp;
    private int pageIndex = 1;
    private int totalPage;
    private String cityCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_choiseaddress);
        initHead("门店地址", false, null);
        initViews();
        initEvents();
        // The preferences are read before queryRentCompany so the first request carries the saved
        // city code. With no saved value, an empty code is sent.
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        cityCode = sp.getString("cityCode", "");
        // The adapter must exist before any response arrives, because addStores calls
        // notifyDataSetChanged on it.
        adapternew = new ChoiseAddressAdapter(this);
        xListView.setAdapter(adapternew);
        queryRentCompany();
    }

    class ChoiseAddressAdapter extends BaseAdapter {
        private Context context;

        public ChoiseAddressAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return addressList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only a missing one is inflated. Every row then
            // has all three texts reset, so no stale text from another store remains.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_rentcar_choisedress_listitem, null);
            }
            TextView address1 = (TextView) convertView.findViewById(R.id.address1);
            TextView address2 = (TextView) convertView.findViewById(R.id.address2);
            TextView address3 = (TextView) convertView.findViewById(R.id.address3);
            // The keys name, districtName and cmpyAddr must match those written in addStores, or
            // the row shows empty text.
            address1.setText(addressList.get(position).get("name"));
            address2.setText(addressList.get(position).get("districtName"));
            address3.setText(addressList.get(position).get("cmpyAddr"));
            return convertView;
        }
    }

    @Override
    public void initViews() {
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        empty_tv.setVisibility(View.GONE);
        xListView = (XListView) findViewById(R.id.xListView);
        // Turning on pull-load makes the list call onLoadMore, which fetches the next page.
        xListView.setPullLoadEnable(true);
    }

    @Override
    public void initEvents() {
        xListView.setXListViewListener(xListViewListener);
        xListView.setOnItemClickListener(rentCarItemClick);
    }

    private AdapterView.OnItemClickListener rentCarItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // One is subtracted so the first store row maps to index 0 of addressList, because the
            // list view counts a leading row before the adapter's rows. The HashMap is cast to
            // Serializable so it can travel as an intent extra.
            intent.putExtra("address", (Serializable) addressList.get(position - 1));
            // The caller can tell the launch mode by the result code: 103 when the launching
            // intent had no flags, 104 otherwise.
            if (getIntent().getFlags() == 0) {
                setResult(103, intent);
            } else {
                setResult(104, intent);
            }
            finish();
        }
    };
    Handler handler = new Handler();
    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // After 1.2 s the refresh indicator stops, paging state resets, and the list is
            // emptied and redrawn before page one is requested again, so the new rows do not stack
            // on the old ones.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xListView.setRefreshTime("刚刚");
                    xListView.stopRefresh();
                    pageNo = 1;
                    pageSize = "10";
                    pageIndex = 1;
                    TLog.e("MyJourney getPassHistoryTrip\t2");
                    addressList.clear();
                    adapternew.notifyDataSetChanged();
                    queryRentCompany();
                }
            }, 1200);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pageIndex is advanced and newIndex equals its new value. For example, with
                    // pageIndex 1 and totalPage 3, page 2 is requested. With totalPage 1, newIndex
                    // 2 exceeds it, so the footer stops and a "no more data" toast shows.
                    int i = pageIndex++;
                    int newIndex = i + 1;
                    if (newIndex > totalPage) {
                        xListView.stopLoadMore();
                        Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pageNo = newIndex;
                    // The page number is sent as a string, and pageSize stays "10" unless refresh
                    // resets it to the same value.
                    loadMore(newIndex + "", pageSize);
                    xListView.stopLoadMore();
                }
            }, 1200);
        }
    };

    private void queryRentCompany() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "rent.getCmpyInfo");//接口方法标识
        params.put("code", cityCode);//城市区号
        // This request always asks for page 1, whatever pageNo holds.
        params.put("pageNo", "1");//页码
        params.put("pageSize", pageSize);//分页大小
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("获取租赁公司地址成功", "=  " + content);
                try {
                    Gson gson = new Gson();
                    StoreInfoBean storeInfoBean = gson.fromJson(content, StoreInfoBean.class);
                    // Rows are added only when the code is "0000" and both the response and its
                    // result list are present. Otherwise nothing changes, and any parse error is
                    // caught and printed.
                    if (storeInfoBean.getCode().equals("0000") && storeInfoBean.getResponse() != null && storeInfoBean.getResponse().getResult() != null) {
                        totalPage = storeInfoBean.getResponse().getTotalPage();
                        addStores(storeInfoBean.getResponse().getResult());
                        // The empty label appears only when page one leaves the list with no rows.
                        if (addressList.size() == 0) {
                            empty_tv.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }


    protected void loadMore(String pageNo, String pageSize) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "rent.getCmpyInfo");//接口方法标识
        params.put("code", cityCode);//城市区号
        params.put("pageNo", pageNo);//页码
        params.put("pageSize", pageSize);//分页大小
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("市内历史订单刷新", "= " + content);

                Gson gson = new Gson();
                // The reply is parsed as MyJourneyBean only to read its code. The store rows are
                // parsed again from the same text in loadMoreSucess.
                MyJourneyBean myJourneyBean = gson.fromJson(content, MyJourneyBean.class);
                if (myJourneyBean.getCode().equals("0000")) {
                    xListView.setVisibility(View.VISIBLE);
                    loadMoreSucess(content);
                } else {
                    // A non-"0000" code sends the raw reply to requestFailure, which reads its
                    // sub_errors.
                    requestFailure(content);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }


    protected void loadMoreSucess(String content) {
        try {
            // The rows are read from response.result, as on the first page.
            StoreInfoBean storeInfoBean = new Gson().fromJson(content, StoreInfoBean.class);
            // A reply lacking response or result throws here. The catch prints the error, and no
            // rows are added.
            addStores(storeInfoBean.getResponse().getResult());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds a row for each store. */
    private void addStores(List<StoreInfoBean.ResponseBean.ResultBean> stores) {
        for (int i = 0; i < stores.size(); i++) {
            Map<String, String> addressList1 = new HashMap<>();
            addressList1.put("cmpyAddr", stores.get(i).getStoreAddr());
            addressList1.put("districtCode", stores.get(i).getDistrictCode());
            addressList1.put("districtName", stores.get(i).getDistrictName());
            addressList1.put("id", stores.get(i).getStoreId());
            addressList1.put("name", stores.get(i).getName());
            addressList1.put("storeId", stores.get(i).getStoreId());
            addressList1.put("cmpyId", stores.get(i).getCmpyId());
            addressList.add(addressList1);
            adapternew.notifyDataSetChanged();
        }
    }


    protected void requestFailure(String content) {
        Gson gson = new Gson();
        orderError order = gson.fromJson(content, orderError.class);
        List<orderError.SubErrorsBean> sb = order.getSub_errors();
        // One toast is shown per sub-error message. The list is hidden whenever at least one
        // sub-error exists.
        for (orderError.SubErrorsBean bean : sb) {
            String msg = bean.getMessage();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            xListView.setVisibility(View.GONE);
        }
    }


    @Override
    public void confirmClick(View v) {

    }


    //确保友盟统计页面正确
    @Override
    public void onResume() {
        super.onResume();//统计时长
        // Pairs with MobclickAgent.onPause in onPause so Umeng can time how long this page is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();//统计时长

        MobclickAgent.onPause(this);
    }
}
