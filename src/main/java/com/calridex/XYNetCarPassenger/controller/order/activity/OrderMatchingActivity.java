/*
 * Shows a passenger's order while a driver match is pending: route endpoints, departure time, a
 * running wait timer, and a car image for how many riders share the car. Rider counts come from
 * three places, all routed through countView: intent extras read in init, a count saved under
 * "msg" in preferences and reread in onStart, and broadcasts handled by MsgReceiver. When a count
 * reaches capacity (seven for carType "2", four otherwise), countView shows the success dialog and
 * posts message 1, and the handler then opens OrderWaitActivity and finishes. A TIMEOVER message
 * posted in init shows a no-match dialog after fifteen minutes. From the popup menu or that dialog
 * the passenger can buy extra tickets in OrderSecondPayActivity or cancel in
 * OrderCancelOrderActivity, whose result can close this screen.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CarPointFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.StateInfoFile;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单匹配中的界面
 */
public class OrderMatchingActivity extends BaseActivity implements View.OnClickListener {
    private TextView more;
    private PopupWindow popupWindow;
    /**
     * pop_item1 and pop_item2 live in the popup layout, and btn1 to btn3 in the no-match dialog
     * layout, not in the activity layout. countView switches the shared label of pop_item1 and
     * btn1 between charter and extra-ticket text.
     */
    private TextView pop_item1, pop_item2, btn1, btn2, btn3;
    private View pView;
    private View dialogView, noDialogView;
    /**
     * dialog holds whichever of the success or no-match dialogs was shown last. dialog2 holds the
     * continue-waiting dialog, and initDialog2 dismisses it before building a new one.
     */
    private AlertDialog dialog,dialog2;
    private TextView start, termini;
    private TextView pNumTxt, time, startTime;
    private ImageView carPNG, back;
    private Chronometer chronometer;
    private String type;
    /**
     * Time of the last back press that only showed the warning toast. It starts at 0, so the first
     * press always just warns.
     */
    private long exitTime;
    private int ttime = 3;
    /**
     * Message code for the fifteen-minute timeout. Every call to countView here also passes it as
     * the second argument, which lets a full car trigger the success dialog and hand-off.
     */
    private static final int TIMEOVER = 2;
    /**
     * Rider count text last stored under "msg" in the "sp_demo" preferences.
     */
    private String msssg;//接收服务
    private MsgReceiver msgReceiver;
    /**
     * Latest rider count as text, written by countView and the receiver. buyTicket reads it to
     * choose flag and ticketNum.
     */
    private String personNum;
    public static OrderMatchingActivity instance;

    /**
     * Created with the no-argument Handler constructor on the UI thread, so messages run on the
     * main looper. Message 1 means the car is full; TIMEOVER means no match within the timeout.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                chronometer.stop();
                // Start and terminus are taken from the text views rather than the intent, so the
                // swap init makes for tag 2 is carried forward. Start coordinates travel as
                // doubles and end coordinates as strings, matching how they are read here.
                Intent in = new Intent(OrderMatchingActivity.this, OrderWaitActivity.class);
                in.putExtra("type", type);
                in.putExtra("startString", start.getText().toString());
                in.putExtra("terminiString", termini.getText().toString());
                in.putExtra("startLat", getIntent().getDoubleExtra("startLat", 0));
                in.putExtra("startLon", getIntent().getDoubleExtra("startLon", 0));
                in.putExtra("endLat", getIntent().getStringExtra("endLat"));
                in.putExtra("endLon", getIntent().getStringExtra("endLon"));
                in.putExtra("orderId", getIntent().getStringExtra("orderId"));
                in.putExtra("orderType",getIntent().getStringExtra("orderType"));
                TLog.e("orderMatch    orderTyoe"+getIntent().getStringExtra("orderType"));

                in.putExtra("tag", getIntent().getIntExtra("tag", 0));
                startActivity(in);
                // Finishing removes the matching screen, so going back from the wait screen does
                // not return here.
                finish();
            } else if (msg.what == TIMEOVER) {
                // initDialog reuses the single noDialogView inflated in initView.
                initDialog(noDialogView);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_matching);

        AppApplication.getApp().addActivity(OrderMatchingActivity.this);
        initView();
        // type is not used by init, but the cancel, pay and hand-off intents forward it.
        type = getIntent().getStringExtra("type");
        initListener();
        init();
        // Set last, so instance refers to the most recently created screen once its views and
        // timer are ready.
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //时时服务
        if(msgReceiver!=null){
            // Any receiver from an earlier start is unregistered before a new one is registered,
            // so repeated starts leave only one registered.
            unregisterReceiver(msgReceiver);
        }
        msgReceiver=new MsgReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.calridex.XYNetCarPassenger.service");
        registerReceiver(msgReceiver,inf);

        // Reapplies the last saved count each time the screen starts. If that count is already at
        // capacity, onStart itself shows the success dialog and starts the hand-off. optionType is
        // read only for the log line.
        SharedPreferences sharedPreferences = getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
        msssg = sharedPreferences.getString("msg", null);
        String optionType = sharedPreferences.getString("optionType", null);
        Log.e("match1  json  ",msssg+optionType);
        if (msssg != null) {
            countView(msssg,TIMEOVER);
        }

    }

    /**
     * 基本初始化
     */
    private void init() {
        // Charter labels are the default until countView has a count to work from.
        pop_item1.setText("包车");
        btn1.setText("包车");

        Intent in = getIntent();
        // The condition reduces to tag == 2. In that case the endpoints are swapped, so the
        // incoming terminus is shown as the start.
        if (getIntent().getIntExtra("tag", 0) != 0&& getIntent().getIntExtra("tag", 0)==2) {
            //onclick   终点变起点
            start.setText(in.getStringExtra("terminiString"));
            termini.setText(in.getStringExtra("startString"));
        } else {
            //列表   详情   终点变终点
            start.setText(in.getStringExtra("startString"));
            termini.setText(in.getStringExtra("terminiString"));
        }
        // countPass and seatNumber are both applied when present. seatNumber runs second, so its
        // value wins for the labels and personNum.
        if(in.getStringExtra("countPass")!=null){
            pNumTxt.setText("已有" + in.getStringExtra("countPass") + "人合乘");
            Log.e("TAGhechegn", in.getStringExtra("countPass"));
            countView(in.getStringExtra("countPass"),TIMEOVER);
        }
        if(in.getStringExtra("seatNumber")!=null){
            pNumTxt.setText("已有" + in.getStringExtra("seatNumber") + "人合乘");
            Log.e("TAGhechegn", in.getStringExtra("countPass") + "qaq");
            countView(in.getStringExtra("seatNumber"),TIMEOVER);
        }

        // Departure text comes from startTimeString first, then orderTime, and falls back to "现在"
        // when both are empty or missing.
        if (TextUtils.isEmpty(in.getStringExtra("startTimeString"))) {
            if (!TextUtils.isEmpty(in.getStringExtra("orderTime"))) {
                startTime.setText(in.getStringExtra("orderTime"));
            } else {
                startTime.setText("现在");
            }
        } else {
            startTime.setText(in.getStringExtra("startTimeString"));
        }
        chronometer.setFormat("您已等待：%s");
        // elapsedRealtime is unaffected by wall-clock changes, so the displayed wait starts at
        // 00:00 and counts steadily.
        chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
        chronometer.start();

        // 15 × 60 × 1000 = 900000 ms. onDestroy removes this message, so it cannot fire after the
        // screen is gone, including after the hand-off finishes it early.
        handler.sendEmptyMessageDelayed(TIMEOVER, 15 * 60 * 1000);

    }

    /**
     * Maps a count string to labels and car image. For carType "2" the strings "1" to "7" are
     * recognised; otherwise "1" to "4". Any other string only updates personNum. A count of 1
     * offers charter ("包车"); higher counts offer extra tickets ("多买票"). The carType extra must be
     * present, since equals is called on it directly.
     */
    private void countView(String ms,int i) {
        personNum = ms;
        Log.e("TAGTAGhechegn", ms+personNum);

        //判断轿车类型
        if (getIntent().getStringExtra("carType").equals("2")) {
            if (ms.equals("1")) {
                pop_item1.setText("包车");
                btn1.setText("包车");
                pNumTxt.setText("已有1人合乘");

                if (getIntent().getStringExtra("carType").equals("2")) {//轿车
                    carPNG.setImageResource(R.drawable.img_one);
                } else {//商务车
                    carPNG.setImageResource(R.drawable.car_one);
                }
            } else if (ms.equals("2")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有2人合乘");
                if (getIntent().getStringExtra("carType").equals("2")) {
                    carPNG.setImageResource(R.drawable.img_two);
                } else {

                    carPNG.setImageResource(R.drawable.car_two);
                }
            } else if (ms.equals("3")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有3人合乘");
                if (getIntent().getStringExtra("carType").equals("2")) {
                    carPNG.setImageResource(R.drawable.img_three);
                } else {
                    carPNG.setImageResource(R.drawable.car_three);
                }
            } else if (ms.equals("4")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有4人合乘");
                if (getIntent().getStringExtra("carType").equals("2")) {
                    carPNG.setImageResource(R.drawable.img_four);
                } else {
                    carPNG.setImageResource(R.drawable.car_four);
                }
            } else if (ms.equals("5")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有5人合乘");
                carPNG.setImageResource(R.drawable.img_five);
            } else if (ms.equals("6")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有6人合乘");
                carPNG.setImageResource(R.drawable.img_six);
            } else if (ms.equals("7")) {
                // At seven riders the pop_item1 and btn1 labels keep their previous text.
                pNumTxt.setText("已有7人合乘");
                carPNG.setImageResource(R.drawable.img_seven);
                if(i==TIMEOVER){
                    // The dialog appears immediately, while message 1 is queued and runs only
                    // after this call returns. The hand-off therefore follows the dialog.
                    initDialog1(dialogView);
                    handler.sendEmptyMessage(1);
                }
            }
        } else {//商务车
            // Business-car branch: capacity is four, and the car_ drawables are used.
            personNum = ms;
            Log.e("TAGTAGhechegn", ms+personNum);
            if (ms.equals("1")) {
                pop_item1.setText("包车");
                btn1.setText("包车");
                pNumTxt.setText("已有" + ms + "人合乘");
                carPNG.setImageResource(R.drawable.car_one);
            } else if (ms.equals("2")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有" + ms + "人合乘");
                carPNG.setImageResource(R.drawable.car_two);
            } else if (ms.equals("3")) {
                pop_item1.setText("多买票");
                btn1.setText("多买票");
                pNumTxt.setText("已有" + ms + "人合乘");
                carPNG.setImageResource(R.drawable.car_three);
            } else if (ms.equals("4")) {
                pNumTxt.setText("已有" + ms + "人合乘");
                carPNG.setImageResource(R.drawable.car_four);
                // Four riders fills a business car, so this mirrors the seven-rider sedan case.
                if(i==TIMEOVER){
                    initDialog1(dialogView);
                    handler.sendEmptyMessage(1);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(msgReceiver!=null){
            unregisterReceiver(msgReceiver);//取消注册
        }
        // Dropping the pending timeout keeps the handler from showing a dialog for a destroyed
        // activity.
        handler.removeMessages(TIMEOVER);
    }

    /**
     * Shows the continue-waiting dialog. show() runs first because AlertDialog builds its own
     * content when shown, and setting the content afterwards keeps the custom layout.
     */
    private void initDialog2(int layoutResID) {

        if (dialog2 != null) {
            dialog2.dismiss();
        }
        dialog2 = new AlertDialog.Builder(this).create();
        dialog2.show();
        dialog2.setContentView(layoutResID);

        Window window = dialog2.getWindow();
        //获取屏幕宽、高用
        Display display = getWindowManager().getDefaultDisplay();

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        //设置高度为自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置宽度为屏幕的3/4
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);

        TextView btn1, btn2;// 分别为继续等待， 取消订单
        btn1 = (TextView) window.findViewById(R.id.order_choicewait_dialog_btn1);
        btn2 = (TextView) window.findViewById(R.id.order_choicewait_dialog_btn2);
        // "Continue waiting" asks the server in the background. The dialog closes only if the
        // reply code is "0000".
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChoiceWaitTask().execute();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 1 marks the cancel screen. onActivityResult checks it to decide
                // whether to finish.
                Intent intent = new Intent(OrderMatchingActivity.this, OrderCancelOrderActivity.class);
                intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                intent.putExtra("type", type);
                intent.putExtra("orderType",getIntent().getStringExtra("orderType"));
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initView() {
        more = (TextView) findViewById(R.id.order_matching_more);
        // The popup and both dialog layouts are inflated once with no parent. Their views exist
        // before initListener attaches listeners, and the same instances are reused each time a
        // dialog opens.
        pView = LayoutInflater.from(this).inflate(R.layout.order_matching_popup, null);
        pop_item1 = (TextView) pView.findViewById(R.id.order_matching_pop_item1);
        pop_item2 = (TextView) pView.findViewById(R.id.order_matching_pop_item2);
        dialogView = LayoutInflater.from(this).inflate(R.layout.order_matching_ok_dialog, null);
        time = (TextView) dialogView.findViewById(R.id.order_matching_ok_dialog_time);
        chronometer = (Chronometer) findViewById(R.id.order_matching_chronometer);
        noDialogView = LayoutInflater.from(this).inflate(R.layout.order_matching_no_dialog, null);
        btn1 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn1);
        btn2 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn2);
        btn3 = (TextView) noDialogView.findViewById(R.id.order_matching_no_dialog_btn3);
        start = (TextView) findViewById(R.id.order_matching_start);
        termini = (TextView) findViewById(R.id.order_matching_termini);
        startTime = (TextView) findViewById(R.id.order_matching_starttime);
        carPNG = (ImageView) findViewById(R.id.order_matching_carpng);
        pNumTxt = (TextView) findViewById(R.id.order_matching_personnum);
        // Runs after pView is inflated, because the popup wraps that view.
        initPopup();

    }

    private void initListener() {
        more.setOnClickListener(this);
        pop_item1.setOnClickListener(this);
        pop_item2.setOnClickListener(this);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

    }

    private void initDialog(View view) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(view);
        // Touches outside the dialog do not dismiss it, so the passenger must choose a button.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initDialog1(View view) {
        // A view can have only one parent. Clearing the container left by an earlier dialog lets
        // dialogView be attached again.
        if(view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeAllViews();//view若之前添过View，则将以前添加的空间Remove就可以
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        //获取屏幕宽、高用
        Display display = getWindowManager().getDefaultDisplay();
        //android.view.WindowManager.LayoutParams: （Window窗口的属性）
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        //设置高度为自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置宽度为屏幕的3/4
        lp.width = display.getWidth() / 4 * 3;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_matching_more:// 获取"更多"的点击事件，进行一个阴影弹框，让我们去选择
                // Opens the menu anchored below the "more" label.
                popupWindow.showAsDropDown(more);
                break;
            case R.id.order_matching_pop_item1:
                buyTicket();
                break;
            case R.id.order_matching_pop_item2:
                Intent intent = new Intent(this, OrderCancelOrderActivity.class);
                intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                intent.putExtra("type", type);
                intent.putExtra("orderType",getIntent().getStringExtra("orderType"));
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_enter,
                        R.anim.activity_exit);
                // The popup is closed after the cancel screen is launched.
                popupWindow.dismiss();
                break;
            case R.id.order_matching_no_dialog_btn1:
                buyTicket();
                break;
            case R.id.order_matching_no_dialog_btn2:
                // Keeps waiting by only closing the dialog. No new timeout is posted, so the
                // no-match dialog does not come back on its own.
                dialog.dismiss();
                break;
            case R.id.order_matching_no_dialog_btn3:
                Intent in = new Intent(this, OrderCancelOrderActivity.class);
                in.putExtra("orderId", getIntent().getStringExtra("orderId"));
                in.putExtra("orderType", getIntent().getStringExtra("orderType"));
                in.putExtra("type", type);
                startActivityForResult(in, 1);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the payment screen with request code 2; onActivityResult acts only on code 1.
     * personNum must already hold a count from countView or the receiver. Any value other than "1"
     * must parse as an integer.
     */
    void buyTicket() {

        Intent inte = new Intent(OrderMatchingActivity.this, OrderSecondPayActivity.class);
        inte.putExtra("from", OrderMatchingActivity.class.getSimpleName());
        inte.putExtra("startCityName", getIntent().getStringExtra("startCityName"));
        inte.putExtra("endCityName", getIntent().getStringExtra("endCityName"));
        inte.putExtra("startString", start.getText().toString());
        inte.putExtra("terminiString", termini.getText().toString());
        inte.putExtra("startLat", getIntent().getDoubleExtra("startLat", 0));
        inte.putExtra("startLon", getIntent().getDoubleExtra("startLon", 0));
        inte.putExtra("endLat", getIntent().getStringExtra("endLat"));
        inte.putExtra("endLon", getIntent().getStringExtra("endLon"));
        inte.putExtra("singlePrice", getIntent().getStringExtra("singlePrice"));// 单买票价
        inte.putExtra("carType", getIntent().getStringExtra("carType"));
        inte.putExtra("orderId", getIntent().getStringExtra("orderId"));
        inte.putExtra("orderType", getIntent().getStringExtra("orderType"));
        inte.putExtra("type", type);
        if (personNum.equals("1")) {// 包车
            inte.putExtra("flag", 1);
            // Charter buys every remaining seat. Capacity is 7 for a sedan and 4 otherwise, so one
            // rider leaves 6 or 3.
            if (getIntent().getStringExtra("carType").equals("2"))// 当前1人合乘  轿车再买6张票   商务车再买3张
                inte.putExtra("ticketNum", 6);
            else
                inte.putExtra("ticketNum", 3);
        } else {
            // Extra tickets fill the remaining seats. For example, a sedan with 3 riders gives 7 −
            // 3 = 4 tickets.
            inte.putExtra("flag", 0);// 多买票
            if (getIntent().getStringExtra("carType").equals("2"))// 轿车多买票
                inte.putExtra("ticketNum", 7 - Integer.parseInt(personNum));
            else
                inte.putExtra("ticketNum", 4 - Integer.parseInt(personNum));
        }
        startActivityForResult(inte, 2);
        overridePendingTransition(R.anim.activity_enter,
                R.anim.activity_exit);
    }

    /**
     * 初始化弹出框
     */
    private void initPopup() {

        // The popup is one third of the screen width and wraps its height.
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();

        // The last argument makes the popup focusable, so it takes touch and back-key input while
        // shown.
        popupWindow = new PopupWindow(pView, width / 3, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.CityListAnimation);

        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the popup content closes it. Returning false still lets the item
                // click listeners receive the event.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();// 关闭弹框
                }
                return false;
            }
        });
    }

    /**
     * 选择正在等待之后的操作
     */

    class ChoiceWaitTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appKey", "android"));// 应用标识
            params.add(new BasicNameValuePair("messageFormat", "json"));// 消息返回格式
            params.add(new BasicNameValuePair("method", "passenger.passIsContinueWaitSendCar"));// 接口名称
            params.add(new BasicNameValuePair("v", "1.0"));// 版本号
            params.add(new BasicNameValuePair("orderId", getIntent().getStringExtra("orderId")));

            String key = "YOUR_SIGN_KEY";

            // baseMap repeats the same five fields as params. The signature is computed over the
            // map with the key and appended only to the list.
            Map<String, String> baseMap = new HashMap<>();
            baseMap.put("appKey", "android");// 应用标识
            baseMap.put("messageFormat", "json");// 消息返回格式
            baseMap.put("method", "passenger.passIsContinueWaitSendCar");// 接口名称
            baseMap.put("v", "1.0");// 版本号
            baseMap.put("orderId", getIntent().getStringExtra("orderId"));
            // 获取签名
            String sign = ApiUtils.sign(baseMap, key);

            params.add(new BasicNameValuePair("sign", sign));
            String url = "https://api.example";
            // GsonFrame.getData sends the parameters to the endpoint and returns the reply text
            // that onPostExecute parses.
            return GsonFrame.getData(url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CarPointFile file = new GsonFrame<CarPointFile>().parseDataWithGson(s, CarPointFile.class);
            // "0000" closes the continue-waiting dialog. Any other code shows a toast suggesting
            // the passenger cancel and order again.
            if (file.getCode().equals("0000")) {
                dialog2.dismiss();
            } else {
                ToastUtils.showTaost(OrderMatchingActivity.this, "对不起，仍然没找到司机，您是否取消重新下单");
            }
        }
    }
    //时时服务
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("match1  json  ",context+"ggg"+intent);
            String json = intent.getStringExtra("json");
            Log.e("match1  json  ",json);

            StateInfoFile stateInfoFile = new GsonFrame<StateInfoFile>().parseDataWithGson(json, StateInfoFile.class);

            if (stateInfoFile.getOptionType() != null) {
                if (stateInfoFile.getOptionType().equals("7")) {

                    Log.e("match1\tjson ", stateInfoFile.getMsg());
                    // Type "7" carries the current rider count in msg, which goes through
                    // countView like every other count.
                    personNum = stateInfoFile.getMsg();
                    countView(stateInfoFile.getMsg(),TIMEOVER);

                } else if (stateInfoFile.getOptionType().equals("0")) {
                    // 附近没有司机，弹出是否继续等待的提示框
                    initDialog2(R.layout.order_waitchoice_dialog);
                    ToastUtils.showTaost(OrderMatchingActivity.this, "附近没有找到司机");
                } else {
                    // Any other type shows its msg text as a toast.
                    ToastUtils.showTaost(OrderMatchingActivity.this, stateInfoFile.getMsg());

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("onActivityResultMat"+"\t"+requestCode+"\t- "+resultCode);
        if (requestCode == 1) {
            if (resultCode == 1) {
                int anInt = data.getIntExtra("finishCheckCode", -1);
                if (anInt == 11) {
                    finish();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否回退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super is not called for the back key, so the default finish never runs; the press
            // goes to exit instead.
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // 判断两次点击的间隔，如果大于2000，则不取消订单
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "在按一次取消订单", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            Intent in = new Intent(this, OrderCancelOrderActivity.class);
            in.putExtra("orderId", getIntent().getStringExtra("orderId"));
            in.putExtra("orderType", getIntent().getStringExtra("orderType"));
            in.putExtra("type", type);
            startActivityForResult(in, 1);
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
    }
}
