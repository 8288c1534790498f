package com.calridex.XYNetCarPassenger.controller.journey.activity;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.ResultBean;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.controller.journey.adapter.InvoiceAdapter;
import com.calridex.XYNetCarPassenger.controller.journey.bean.InvoiceListBean;
import com.calridex.XYNetCarPassenger.controller.journey.utils.LoadDataLayout;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Send orders with receipts
 *
 */
public class InvoiceActivity extends BaseTitleActivity implements View.OnClickListener {
    //We chose to check the box，And the list of receipts to be issued


    private List<InvoiceListBean.ResponseBean> mList;


    private int i = 1;

    //Select item total
    private int chooseItemNumber = 0;
    private double money = 0; //Count up selected amount


    private SharedPreferences sp;
    private String passId,tokenId;

    //Quote load layout
    private LoadDataLayout loadDataLayout;
    private InvoiceAdapter adapter;

    //Paging total
    private int totalPage;

    //Swich list item shows or hides
    public boolean isShow;
    public XListView journeyLv;
    private StringBuilder stringBuilder;
    private CheckBox checkBox;//Check box
    private TextView textViewNumber;//The number of chosen is displayed, and the total amount is calculated
    private TextView textViewStart;//To make an invoice
    private RelativeLayout relativeLayout;
    private String test;

    private String mCarNat;
    private TextView confirmTv;
    Handler handler = new Handler();
    List<ResultBean> resul = null;

    private LinearLayout linearLayoutTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_invoice);

        initHead(getResources().getString(R.string.journey_myjourney), true, getResources().getString(R.string.open_invoice_shuo));
        mList = new ArrayList<InvoiceListBean.ResponseBean>();

        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }

        passId = sp.getString("passId", "");
        // The token is read under the key "tocken" as written.
        tokenId=sp.getString("tocken","");
        initViews();

        initEvents();
        stringBuilder = new StringBuilder();

    }




    @Override
    public void onResume() {
        super.onResume();
            // The list is reloaded on every resume, including when returning from
            // InputInvoiceActivity, and this clears the selection flags.
            showJourney();
    }

    @Override
    public void initViews() {
        //Quote a layout structure for prompts
        loadDataLayout = (LoadDataLayout) findViewById(R.id.ldl);
        loadDataLayout.setRefreshListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rv_ly);
        loadDataLayout.setBindView(relativeLayout);
        //Total items
        textViewNumber = (TextView) findViewById(R.id.show_nmuber);
        //To make an invoice
        textViewStart = (TextView) findViewById(R.id.tv_start);
        // The invoice button stays disabled until at least one trip is chosen.
        textViewStart.setEnabled(false);
        textViewStart.setOnClickListener(this);


        checkBox = (CheckBox) findViewById(R.id.check_box_choose);
        checkBox.setOnClickListener(this);
        confirmTv= (TextView) findViewById(R.id.base_confirm_tv);
        journeyLv = (XListView) findViewById(R.id.journey_lv);
        // Paging and pull refresh are off, so the whole list comes from a single request.
        journeyLv.setPullLoadEnable(false);
        journeyLv.setPullRefreshEnable(false);
        loadDataLayout.showLoading();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           //Press to check box -- select all --and delete
            case R.id.check_box_choose:
                // Totals are cleared first so that toggling the box repeatedly starts from zero
                // each time.
                chooseItemNumber = 0;
                money = 0;
                stringBuilder.delete(0, stringBuilder.length());
                // A checked box with an empty list matches neither branch. The totals stay at zero
                // and the button keeps its current enabled state.
                if (checkBox.isChecked() && mList!=null && mList.size()>0) {
                    //Sure, you need to check if there's anything in the list.
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setSelector(true);
                        // Every item is selected, counted and has its id appended, but only
                        // positive fares are added to the total.
                        if (mList.get(i).getTripMoney() > 0) {
                            money = money + mList.get(i).getTripMoney();
                        }
                        // The ids end with a comma, e.g. "12,34,".
                        stringBuilder.append(mList.get(i).getOrderId() + ",");
                        chooseItemNumber++;
                    }
                    //总数
                    textViewStart.setEnabled(true);
                } else if (!checkBox.isChecked() && mList!=null) {
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setSelector(false);
                    }
                     money = 0;
                    chooseItemNumber =0;
                    stringBuilder.delete(0, stringBuilder.length());
                    textViewStart.setEnabled(false);
                }
                adapter.notifyDataSetChanged();
                // Total summation, using BigDecimal, to solve double accuracy loss problem
                moneyDecimal = new BigDecimal(money);
                // Keep two decimal places, rounding half up
                moneys = moneyDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                //总数
                textViewNumber.setText("选中" + chooseItemNumber + "个行程,共" + moneys + "元");
                break;
            case R.id.rv_empty:         //Empty
                showJourney();
                break;
            case R.id.rv_error:         //error
                showJourney();
                break;

            case R.id.tv_start:
                // The limit is checked on the raw sum before rounding. A total of exactly 999 is
                // allowed; anything above it blocks the invoice.
                if(money>999){
                    ToastUtils.showTaost(this,"发票金额不得大于999元，请分次开票");
                    return;
                }
                moneyDecimal = new BigDecimal(money);
                // Keep two decimal places, rounding half up
                moneys = moneyDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                Intent intent = new Intent(this, InputInvoiceActivity.class);
                intent.putExtra("chooseItemNumber", chooseItemNumber);
                // Passes the rounded total, not the raw sum, together with the comma-terminated
                // id string.
                intent.putExtra("money", moneys);
                intent.putExtra("orderIds", stringBuilder.toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void confirmClick(View view) {
        showTipsDialog();
    }

    /**
     * Loads the passenger's orders that can be invoiced.
     */
    private void showJourney() {
        loadDataLayout.showLoading();
        // method + The name of the interface
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "order.getPassOrderByInvoice");
        httpRequestParams.put("passId", passId);
        // Secret parameters are added after passId and method, so both are already present in the
        // params when the secret is added.
        httpRequestParams.addSecret();

        HttpUtil.post("https://api.example", httpRequestParams , new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.i("onSuccess", response);
                // Because the request went well
                Gson gson = new Gson();
                InvoiceListBean invoiceListBean = gson.fromJson(response, InvoiceListBean.class);

                // Only code "0000" counts as success. Any other code sends the same body to
                // requestFailure, which parses it as orderError.
                if (invoiceListBean.getCode().equals("0000")) {
                    //After the request was successful, the loading view was hidden.
                    loadDataLayout.showSuccess();
                    requestSucess(invoiceListBean);
                } else {
                    loadDataLayout.showError();
                    requestFailure(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // When requesting failed, cancel loading view
                loadDataLayout.showError();

            }
        });
    }

/**
 * Fills the list with the orders from a successful response.
 */
protected void requestSucess(final InvoiceListBean invoiceListBean) {
    if (invoiceListBean != null && invoiceListBean.getResponse() != null && invoiceListBean.getResponse().size() > 0) {
        mList.clear();
        for (InvoiceListBean.ResponseBean responseBean : invoiceListBean.getResponse()) {
            String orderEndAddress = responseBean.getOrderEndAddress();
            int carBusn = responseBean.getCarBusn();
            String orderStartAddress = responseBean.getOrderStartAddress();
            String orderId = responseBean.getOrderId();
            Double tripMoney = responseBean.getTripMoney();
            String orderTime = responseBean.getOrderTime();
            // Each order is copied into a new bean with selection false, so every reload starts
            // with nothing selected.
            InvoiceListBean.ResponseBean bean=new InvoiceListBean.ResponseBean(carBusn, orderEndAddress, orderId, tripMoney, orderStartAddress, false,orderTime);
            mList.add(bean);
        }
        if (mList.size() == 0) {
            ToastUtils.showTaost(this,"您目前还没有订单哦");
        }
        // A new adapter is created for each successful load.
        adapter = new InvoiceAdapter(mList, this);
        journeyLv.setAdapter(adapter);
    } else {
        // A missing or empty response list shows the empty layout.
        mList.clear();
        loadDataLayout.showEmpty();
    }
    changeNumber();
}

/**
 * Shows the error messages returned by the server.
 */
protected void requestFailure(String response) {
    Gson gson = new Gson();
    orderError order = gson.fromJson(response, orderError.class);
    String messageCode = "";
    List<orderError.SubErrorsBean> sub_errors = order.getSub_errors();
    for (orderError.SubErrorsBean subError : sub_errors) {
        messageCode = subError.getMessage();

        // One toast is shown for each sub error, so an empty sub error list shows nothing.
        Toast.makeText(getApplicationContext(), messageCode, Toast.LENGTH_SHORT).show();
    }
}

BigDecimal moneyDecimal;
double moneys;

/**
 * Adjust the data in the list
 */
public void changeNumber() {

    Log.i("changeNumber", mList.size() + "");
    // Count, total and ids are rebuilt from scratch on every call, so repeated calls never
    // accumulate.
    chooseItemNumber = 0;
    money = 0;
    stringBuilder.delete(0, stringBuilder.length());
    for (InvoiceListBean.ResponseBean bean : mList) {
        Log.i("changeNumber", bean.toString());
        // Only items that are selected and have a positive fare are counted, summed and added to
        // the id list.
        if (bean.isSelector() && bean.getTripMoney() > 0) {
            chooseItemNumber++;
            money = money + bean.getTripMoney();
            adapter.notifyDataSetChanged();
            stringBuilder.append(bean.getOrderId() + ",");

        }
    }

    if (chooseItemNumber > 0) {
        textViewStart.setEnabled(true);
    } else {
        textViewStart.setEnabled(false);
    }
    // Total summation, using BigDecimal, to solve double accuracy loss problem
    moneyDecimal = new BigDecimal(money);
    // Keep two decimal places, rounding half up
    moneys = moneyDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    //总数
    textViewNumber.setText("选中" + chooseItemNumber + "个行程,共" + moneys + "元");
    Log.i("CheckBox", stringBuilder.toString());
}



    //弹出tips dialog

    public void showTipsDialog() {
        View view = View.inflate(this, R.layout.bill_manager_tongzhi, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        //Prevent touch outline from canceling dialog
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when it is first shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);//Set the window background
        window.setContentView(view);//Frame is used to show dialog.
        // AlertDialog sets this flag when its own content has no text editor, which would keep the
        // soft keyboard away from the custom view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//Reset subrack, remove ALT_FOCUSABLE_IM sign
        //The dialog width
        Display d = getWindowManager().getDefaultDisplay();  // Get screen resolution
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer division runs before the multiplication. A 1080 px screen gives 1080 / 4 * 3 +
        // 80 = 890 px.
        params.width = 80 + (d.getWidth() / 4 * 3); // Three quarters of the screen width plus 80 px
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        linearLayoutTips = (LinearLayout) view.findViewById(R.id.tips_confirm_lv);
        linearLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
