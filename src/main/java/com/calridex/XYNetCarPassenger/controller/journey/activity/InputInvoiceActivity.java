/*
 * Collects invoice details for the orders the caller selected and submits one invoice application.
 * onCreate creates the shared TextChange watcher before initViews attaches it. initEvents then
 * reads the amount, order count and order ids from the intent and passId from preferences, and
 * requests the saved invoice details to prefill the form. The type held in rbFlag decides which
 * fields checkStatus requires before it enables submit. On submit the email format is checked by
 * regex, then the application is posted, and the activity finishes when the reply code is "0000".
 * The title-bar confirm button opens a tips dialog.
 */
package com.calridex.XYNetCarPassenger.controller.journey.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.journey.bean.InvoicePersonInfoBean;
import com.calridex.XYNetCarPassenger.controller.journey.bean.InvoiceResultBean;
import com.calridex.XYNetCarPassenger.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 乘客APP开发票
 */
public class InputInvoiceActivity extends BaseTitleActivity implements View.OnClickListener{

    /**
     * Reassigned on each showTipsDialog call to the newly inflated content.
     */
    private LinearLayout linearLayoutTips;
    private TextView textViewMoney;
    private TextView textViewNumber;
    private EditText editTextTaitou;
    private EditText editTextShuihao;
    private EditText editTextBank;
    private EditText editTextAddrPhone;
    private EditText editTextBeizhu;
    private EditText editTextEmail;

    private RadioButton radioButtonQiye;
    private RadioButton radioButtonGeren;
    private Button buttonCommit;
    /**
     * Starts at personal (0) and changes only through the radio-button clicks; checkStatus reads
     * it.
     */
    private int rbFlag = 0; //0 个人 1企业

    /**
     * Kept so the async callbacks can show toasts.
     */
    private Context context;
    /**
     * From the "money" extra, default 0; it is displayed and sent as "amount" by string
     * concatenation, so 25.5 becomes "25.5".
     */
    private double money;//总金额
    /**
     * Passed unchanged into the application request; its format is not checked here.
     */
    private String orderIds;//订单号
    private String passId;//乘客id
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contractbill_invoice_activity);
        initHead(getResources().getString(R.string.open_invoice_info), true,getResources().getString(R.string.open_invoice_shuo));
        // Created before initViews, which attaches this one instance to the title, tax-number and
        // email fields.
        textChange = new TextChange();
        context = this;

        // initEvents runs after initViews because it writes to textViewMoney and textViewNumber
        // and its prefill needs the edit fields bound.
        initViews();
        initEvents();
    }

    @Override
    public void confirmClick(View v) {
        showTipsDialog();
    }

    @Override
    public void initViews() {
        textViewMoney = (TextView) findViewById(R.id.tv_money);
        textViewNumber = (TextView) findViewById(R.id.tv_order_number);

        editTextTaitou = (EditText) findViewById(R.id.et_invoice_taitou);
        editTextTaitou.addTextChangedListener(textChange);

        editTextShuihao = (EditText) findViewById(R.id.et_invoice_shuihao);
        editTextShuihao.addTextChangedListener(textChange);

        editTextBank = (EditText) findViewById(R.id.et_invoice_bank);
        editTextAddrPhone = (EditText) findViewById(R.id.et_invoice_add_phone);
        editTextBeizhu = (EditText) findViewById(R.id.et_invoice_beizhu);
        editTextEmail = (EditText) findViewById(R.id.et_invoice_email);
        editTextEmail.addTextChangedListener(textChange);

        radioButtonQiye = (RadioButton) findViewById(R.id.rb_invoice_qiye);
        radioButtonQiye.setOnClickListener(this);

        radioButtonGeren = (RadioButton) findViewById(R.id.rb_invoice_geren);
        radioButtonGeren.setOnClickListener(this);

        buttonCommit = (Button) findViewById(R.id.confirm_bn);
        buttonCommit.setOnClickListener(this);
        // Starts disabled; only checkStatus enables it once the required fields are filled.
        buttonCommit.setEnabled(false);

    }

    @Override
    public void initEvents() {
        // Assigned only here, so the preferences object is fetched once per activity.
        if(sp == null){
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        money = getIntent().getDoubleExtra("money",0d);
        textViewMoney.setText(money+"元");

        // A missing extra defaults to 1, giving "1个行程订单".
        int number =  getIntent().getIntExtra("chooseItemNumber",1);
        textViewNumber.setText(number+"个行程订单");

        orderIds =  getIntent().getStringExtra("orderIds");
        passId = sp.getString("passId", "");
        getBillInvoiceByPassId();
    }

    TextChange textChange;

    /**
     * Only afterTextChanged acts. It rechecks the button after every edit, including the setText
     * calls made by the prefill.
     */
    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkStatus();
        }
    }

    @Override
    public void onClick(View view) {
        // Switching type rechecks at once because the required fields differ between the two
        // types.
        switch (view.getId()){
            case R.id.rb_invoice_qiye:
                rbFlag = 1;
                checkStatus();
                break;
            case R.id.rb_invoice_geren:
                rbFlag = 0;
                checkStatus();
                break;
            case R.id.confirm_bn:
                // The button being enabled only proves the email is non-empty; a format mismatch
                // shows a toast and sends nothing.
                if(checkEmail(editTextEmail.getText().toString())){
                    commitInoice();
                }else{
                    ToastUtils.showTaost(this,"邮箱地址不正确，请重新输入！");
                }
                break;
        }
    }

    /**
     * Enterprise needs title, tax number and email; personal needs title and email. For example,
     * personal with title and email filled but no tax number is enabled, and switching to
     * enterprise disables it.
     */
    private void checkStatus(){
        if(rbFlag ==1 ){
            if(editTextTaitou.length()>0 && editTextShuihao.length()>0 && editTextEmail.length()>0){
                buttonCommit.setEnabled(true);
            }else{
                buttonCommit.setEnabled(false);
            }
        }else if(rbFlag ==0){
            if(editTextTaitou.length()>0 && editTextEmail.length()>0){
                buttonCommit.setEnabled(true);
            }else{
                buttonCommit.setEnabled(false);
            }
        }
    }

    /**
     * 提示对话框样式
     */
    public void showTipsDialog() {
        // A new dialog and content view are built on each call.
        View contentView = View.inflate(this, R.layout.bill_manager_tongzhi, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // An outside touch does not close it; the click handler on tips_confirm_lv dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog window exists only after show(), so the custom content is set afterwards and
        // replaces the default content.
        window.setContentView(contentView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets any editable view in the content interact with the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer division happens first: on a 1080-pixel-wide display, 1080/4=270, times 3 is
        // 810, plus 80 gives 890.
        lp.width = d.getWidth() / 4 * 3 + 80;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        linearLayoutTips = (LinearLayout)contentView.findViewById(R.id.tips_confirm_lv);
        linearLayoutTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取开票信息
     */
    private void getBillInvoiceByPassId(){
        HttpRequestParams params = new HttpRequestParams();
        params.put("method","bill.getBillInvoiceByPassId");
        params.put("passId", passId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                Log.i("onSuccess",content);
                Gson gson = new Gson();
                InvoicePersonInfoBean invoicePersonInfoBean = gson.fromJson(content,InvoicePersonInfoBean.class);
                // A null bean or another code leaves the fields empty; equalsIgnoreCase accepts
                // the code in any letter case.
                if(invoicePersonInfoBean != null && invoicePersonInfoBean.getCode().equalsIgnoreCase("0000")){
                    if(invoicePersonInfoBean.getResponse()!=null){
                        editTextTaitou.setText(invoicePersonInfoBean.getResponse().getTitle());
                        editTextShuihao.setText(invoicePersonInfoBean.getResponse().getTaxNumber());
                        editTextBank.setText(invoicePersonInfoBean.getResponse().getBank());
                        editTextEmail.setText(invoicePersonInfoBean.getResponse().getAddr());
                        editTextAddrPhone.setText(invoicePersonInfoBean.getResponse().getAddressTel());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(context,"申请发票失败");
            }
        });
    }


    /**
     * 提交开票信息
     */
    private void commitInoice(){
        HttpRequestParams params = new HttpRequestParams();
        params.put("method","bill.applyBillInvoice");
        params.put("orderType", "100");
        params.put("applyTime",DataUtils.getTimeString());
        //收货方式
        params.put("receiveMethod", "2");
        params.put("title", editTextTaitou.getText().toString());
        params.put("taxNumber", editTextShuihao.getText().toString());
        params.put("contactName", "");
        params.put("contactMobile", "");
        params.put("addr", editTextEmail.getText().toString());
        params.put("bank", editTextBank.getText().toString());
        params.put("addressTel", editTextAddrPhone.getText().toString());
        params.put("orderIds", orderIds);
        // Same concatenation as the display, so 30 sends "30.0".
        params.put("amount", money+"");
        params.put("passId", passId);
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                Log.i("onSuccess",content);
                Gson gson = new Gson();
                InvoiceResultBean invoiceResultBean = gson.fromJson(content,InvoiceResultBean.class);

                // Success needs a non-null bean and code "0000"; it toasts and finishes. Every
                // other outcome shows the failure toast and keeps the form for another try.
                if (invoiceResultBean != null) {
                    if (invoiceResultBean.getCode().equalsIgnoreCase("0000")) {
                        ToastUtils.showTaost(context,"开票成功");
                        InputInvoiceActivity.this.finish();
                    } else {
                        ToastUtils.showTaost(context,"申请发票失败");
                    }
                } else {
                    ToastUtils.showTaost(context,"申请发票失败");
                }
            }
            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showTaost(context,"申请发票失败");
            }
        });
    }

    /**验证邮箱地址格式*/
    private boolean checkEmail(String emailStr){
        String check = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(emailStr);
        boolean isMatched = matcher.matches();
        return isMatched;
    }


}
