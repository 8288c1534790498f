/*
 * Customer service centre screen with two lists. A four-column grid shows question categories
 * (WtflAdapter), and a vertical list shows the questions of one category (CjwtAdapter). On
 * creation the screen posts a "user.getFaqInfo" request. A successful reply fills the grid with
 * every category and the list with the first category's questions. Tapping a category swaps the
 * list's data and marks that category as selected. Tapping a question opens ProblemDetailsActivity
 * with that question's bean. The back button finishes the screen, the complaint row opens the
 * complaint record, and the phone button opens the dialer. onResume and onPause report to
 * MobclickAgent for usage timing.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.ComplaintRecordActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.CjwtAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.adapter.WtflAdapter;
import com.calridex.XYNetCarPassenger.controller.callcar.customview.FullyGridLayoutManager;
import com.calridex.XYNetCarPassenger.controller.callcar.customview.FullyLinearLayoutManager;
import com.calridex.XYNetCarPassenger.controller.callcar.customview.SpaceItemDecoration;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PositionInfo;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CustomerServiceCenterActivity extends BaseActivity implements View.OnClickListener{


    private ImageView back;
    private RecyclerView wtflRecycleview, cjwtRecycleview;
    private WtflAdapter wtfl_adapter;
    private CjwtAdapter cjwt_adapter;
    private LinearLayout tsLin;
    private TextView phone_btn;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_center1);

        sp = getSharedPreferences("config", MODE_PRIVATE);

        initView();
        initListener();

    }

    private void initView() {
        phone_btn = (TextView) findViewById(R.id.phone_btn);
        tsLin = (LinearLayout) findViewById(R.id.ts_lin);
        back = (ImageView) findViewById(R.id.customer_service_center_back);
        wtflRecycleview = (RecyclerView) findViewById(R.id.wtfl_recycleview);
        cjwtRecycleview = (RecyclerView) findViewById(R.id.cjwt_recycleview);
        //设置布局管理器
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(mContext, 4);
        wtflRecycleview.setLayoutManager(gridLayoutManager);
        //设置Item增加、移除动画
        wtflRecycleview.setItemAnimator(new DefaultItemAnimator());
        wtflRecycleview.addItemDecoration(new SpaceItemDecoration(5));

        wtfl_adapter = new WtflAdapter(mContext);
        wtflRecycleview.setAdapter(wtfl_adapter);

        //设置布局管理器
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(mContext);
        cjwtRecycleview.setLayoutManager(fullyLinearLayoutManager);
        cjwtRecycleview.setItemAnimator(new DefaultItemAnimator());
        // A vertical divider is drawn between the question rows.
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        cjwtRecycleview.addItemDecoration(divider);

        cjwt_adapter = new CjwtAdapter(mContext);
        cjwtRecycleview.setAdapter(cjwt_adapter);

        // The request is sent only after both adapters are attached, because the asynchronous
        // success callback writes into both of them.
        getPositionsInfo();

        cjwt_adapter.setOnItemClickListener(new CjwtAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PositionInfo.ResponseBean.ListBean bean) {
                Intent intent = new Intent(CustomerServiceCenterActivity.this, ProblemDetailsActivity.class);
                // putExtra accepts the bean, so it must be Serializable or Parcelable, and
                // ProblemDetailsActivity reads it back under the key "bean".
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });

        wtfl_adapter.setOnItemClickListener(new WtflAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PositionInfo.ResponseBean positionsBean) {
                // A category tap replaces the question list with that category's list and
                // highlights it. For example, tapping the third tile (position 2) shows that
                // category's questions and marks position 2 as selected.
                cjwt_adapter.changeData(positionsBean.getList());
                wtfl_adapter.setSelectedPosition(position);
            }
        });
    }


    private void initListener() {
        back.setOnClickListener(this);
        tsLin.setOnClickListener(this);
        phone_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_service_center_back:
                finish();
                break;
            case R.id.ts_lin:
                Intent intent = new Intent(CustomerServiceCenterActivity.this, ComplaintRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_btn:
                //客服电话的点击事件监听
                Intent intent2 = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.service_phone)));
                // The dialer is launched in a new task.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
        }
    }

    /*
    获取常见问题类容
    user.getFaqInfo
     */
    private void getPositionsInfo() {
        HttpRequestParams params= new HttpRequestParams();
        params.put("method", "user.getFaqInfo");
        params.put("faqSource", "1");

        // addSecret runs after every request parameter has been put.
        params.addSecret();

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // Gson returns null for an empty body, which is why the result is null-checked
                // before use.
                PositionInfo positionInfo = new Gson().fromJson(content, PositionInfo.class);
                if (positionInfo != null) {
                    // Data is shown only when the code is "0000" and the category list is
                    // non-empty. Any other reply leaves both lists unchanged.
                    if (positionInfo.getCode().equals("0000") && positionInfo.getResponse() != null && positionInfo.getResponse().size()!=0) {
                        List<PositionInfo.ResponseBean> response = positionInfo.getResponse();
                        if (response!=null && response.size()>0) {
                            wtfl_adapter.changeData(response);
                            // The first category's questions are shown by default. Its grid
                            // selection is left unchanged here.
                            cjwt_adapter.changeData(response.get(0).getList());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    //统计时长
    @Override
    public void onResume() {
        super.onResume();
        // The pause call below must pair with this resume call for MobclickAgent to measure time
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
