/*
 * Shows the details of one chartered-car order fetched from the server. onCreate sets the title
 * and back button, initView binds the text views and hides the pay button, then initData posts the
 * order id taken from the launching Intent. A response with code "0000" is parsed with Gson into
 * orderInfo, and refreshData copies its fields into the views and decides whether the pay button
 * appears. The pay button is made visible only inside refreshData, after orderInfo has been set.
 * Its click hands the order's total and id to TeamActivity.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.ncpackage.bean.OrderInfo;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

//包车历史订单详情
public class ContractCarhistoryOrderDetailActivity extends BaseActivity {
    /**
     * Stays null until a successful detail response arrives; refreshData and the pay button's
     * click listener both read it.
     */
    private OrderInfo orderInfo;
    private TextView orderId_tv;//订单id
    private TextView orderStartAddr_tv;//起始点
    private TextView orderEndAddr_tv;//终点
    private TextView orderStartTime_tv;//包车开始时间
    private TextView contactName_tv;//联系人姓名
    private TextView contactMobile_tv;//联系人电话
    private TextView orderEndTime_tv;//包车结束时间
    private TextView createTime_tv;//下单时间
    private TextView takeAddr_tv;//包车接乘地址
    private TextView takeTime_tv;//包车接乘时间
    private TextView chartType_tv;//包车车型
    private TextView carNum_tv;//包车数量
    private TextView passNum_tv;//包车人数
    private TextView orderState_tv;//订单状态
    private TextView payState_tv;//支付状态
    private TextView totalMoney_tv;//支付金额
    private Button payOrder_bn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractcar_historyorder_datail);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("订单查询");
        ((ImageButton) findViewById(R.id.back_bn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             finish();
            }
        });
       initView();
       initData();
    }

    private void initView() {
        orderId_tv=(TextView)findViewById(R.id.orderId_tv);
        orderStartAddr_tv=(TextView)findViewById(R.id.orderStartAddr_tv);
        orderEndAddr_tv=(TextView)findViewById(R.id.orderEndAddr_tv);
        orderStartTime_tv=(TextView)findViewById(R.id.orderStartTime_tv);
        orderEndTime_tv=(TextView)findViewById(R.id.orderEndTime_tv);
        createTime_tv=(TextView)findViewById(R.id.createTime_tv);
        contactName_tv=(TextView)findViewById(R.id.contactName_tv);
        contactMobile_tv=(TextView)findViewById(R.id.contactMobile_tv);
        takeAddr_tv=(TextView)findViewById(R.id.takeAddr_tv);
        takeTime_tv=(TextView)findViewById(R.id.takeTime_tv);
        chartType_tv=(TextView)findViewById(R.id.chartType_tv);
        carNum_tv=(TextView)findViewById(R.id.carNum_tv);
        passNum_tv=(TextView)findViewById(R.id.passNum_tv);
        orderState_tv=(TextView)findViewById(R.id.orderState_tv);
        payState_tv=(TextView)findViewById(R.id.payState_tv);
        totalMoney_tv=(TextView)findViewById(R.id.totalMoney_tv);
        payOrder_bn=(Button)findViewById(R.id.payOrder_bn);
        // Starts hidden so the button cannot be tapped while orderInfo is still null; refreshData
        // shows it only for unpaid orders.
        payOrder_bn.setVisibility(View.INVISIBLE);
        payOrder_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ContractCarhistoryOrderDetailActivity.this, TeamActivity.class);
                // Both extras are sent as strings, built by appending an empty string to whatever
                // type the fields hold.
                intent.putExtra("totalmoney",orderInfo.totalMoney+"");
                intent.putExtra("orderId",orderInfo.orderId+"");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        HttpRequestParams params=new HttpRequestParams();
        // The caller must put the order id under the "orderId" extra; it is sent unchanged as the
        // request's orderId parameter.
        params.put("orderId",getIntent().getStringExtra("orderId"));
        params.put("method","charter.getOrderDetailInfoByOrderId");
        params.addSecret();
       HttpUtil.post("https://api.example",params,new AsyncHttpResponseHandler() {
           @Override
           public void onSuccess(String s) {
             Gson gson=new Gson();
               try {
                   JSONObject object=new JSONObject(s);
                   // Only the code "0000" fills the screen; any other code leaves the layout's
                   // default texts without a message, and a response missing "code" or "response"
                   // ends in the JSONException catch below.
                   if("0000".equals(object.getString("code"))){
                   JSONObject response= object.getJSONObject("response");
                   // Gson maps the "response" object onto OrderInfo by field name, replacing any
                   // earlier orderInfo.
                   orderInfo=gson.fromJson(response.toString(),OrderInfo.class);
                       refreshData();}
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onFailure(Throwable throwable) {
               // A network failure is only logged, so the screen keeps its empty layout values.
               Log.e("包车订单闲情fail=",throwable+"");
           }
       });
    }

    /**
     * Must run only after orderInfo is set; the success branch of initData is its only caller
     * here.
     */
    void refreshData(){
        orderId_tv.setText(orderInfo.orderId);
        orderStartAddr_tv.setText(orderInfo.orderStartAddr);
        orderEndAddr_tv.setText(orderInfo.orderEndAddr);
        orderStartTime_tv.setText(orderInfo.orderStartTime);
        orderEndTime_tv.setText(orderInfo.orderEndTime);
        createTime_tv.setText(orderInfo.createTime);
        contactName_tv.setText(orderInfo.contactName);
        contactMobile_tv.setText(orderInfo.contactMobile);
        takeAddr_tv.setText(orderInfo.takeAddr);
        takeTime_tv.setText(orderInfo.takeTime);
        chartType_tv.setText(orderInfo.chartType);
        // Appends the unit to the count, e.g. a carNum of 2 shows as "2辆", and passNum 5 as "5人".
        carNum_tv.setText(orderInfo.carNum+"辆");
        passNum_tv.setText(orderInfo.passNum+"人");
        // Maps orderState: 0 unconfirmed, 1 confirmed, 3 voided for not being paid within two
        // hours, and any other value, 2 included, is shown as refunded.
        if (orderInfo.orderState==0) {
            orderState_tv.setText("未确认");
               // This hide is overridden by the payment check that follows, so an order in state 0
               // with payState 0 still ends with the button visible.
               payOrder_bn.setVisibility(View.INVISIBLE);
        }else if (orderInfo.orderState==1) {
            orderState_tv.setText("已确认");
        }else if (orderInfo.orderState==3) {
            orderState_tv.setText("订单作废(下单两小时内未支付)");
        }else  {
            orderState_tv.setText("已退款");
        }

        // payState 0 turns the status text red and reveals the pay button; every other value reads
        // as paid and leaves the button as it was.
        if (orderInfo.payState==0) {
            payState_tv.setText("未支付");
            payState_tv.setTextColor(getResources().getColor(R.color.ffe67a78));
            payOrder_bn.setVisibility(View.VISIBLE);
        }else {
            payState_tv.setText("已支付");
        }
        totalMoney_tv.setText(orderInfo.totalMoney+"");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs the onResume call here and the matching onPause call below
        // to measure time on this screen.
        MobclickAgent.onResume(this);

    }



    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
