/*
 * Runs a charter-vehicle booking form. The passenger picks the start and destination through
 * CallcarChoiceAddressActivity, a date and time on a three-wheel popup, people and car counts on a
 * number popup and a vehicle type through ChoiseCarActivity. Dialogs optionally add a return leg,
 * invoice details and up to five via addresses. Nearly every change is written at once to the
 * "contractCar" preferences, and setSaveData reloads them in onCreate. Once both route points are
 * known, an AMap drive search fills the distance and duration fields, and toNext checks the form
 * and hands everything in a Bundle to ContractCarBeforeIndentActivity.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarChoiceAddressActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.HistoryAddressFile;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click listener for the form rows and for the wheel popup's OK text, so
 * onClick dispatches on view id. The long-click interface is implemented, but its handler returns
 * false.
 */
public class ContractCarActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Hour labels for the hour wheel. On the today branch of the date wheel the first hourOfDay
     * entries are removed, so at 14:xx the list starts at "14点". The OK handler later turns "点"
     * into a colon.
     */
    public static final String[] HOUR = {"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * Minute labels in ten-minute steps. There are six entries, which is why the today branch
     * compares its skip count tt against 6: a count of 6 or more rolls over into dropping one
     * hour.
     */
    public static final String[] MINUTES = {"00分", "10分", "20分", "30分", "40分", "50分"};
    /**
     * Months that have 31 days, filled by initPopup; maxDay for the current month is derived from
     * it.
     */
    List<Integer> dayLists = new ArrayList<Integer>();
    /**
     * Labels shown on the date wheel: "今天" first, then 30 "MM月DD号" entries built in initPopup. The
     * OK handler parses the selected label back into a year-month-day string.
     */
    List<String> dayList = new ArrayList<>();
    /**
     * Backing lists for the hour and minute wheels. They start as a single "-" placeholder, and
     * the OK handler refuses to go on while hourList is empty or still holds it.
     */
    List<String> hourList = new ArrayList<>();
    List<String> minutesList = new ArrayList<>();
    private PopupWindow popupWindow;
    private View pView;
    private View pView1;
    private WheelView wva;
    private WheelView wva1;
    private WheelView wva2;
    private TextView time_tv;
    private TextView minute_tv;
    private TextView carType_tv;
    private TextView waitTime_tv;
    private TextView peoplenum_tv;
    private TextView carNum_tv;
    /**
     * Seat figures from the vehicle type picker, restored from preferences only when a type label
     * was saved. maxManNum feeds the capacity check in toNext: with 7 seats and 2 cars, at most 14
     * passengers pass.
     */
    private String manNum = "1";
    private String maxManNum = "1";
    private TextView userName_tv;
    private EditText phone_number_tv;
    /**
     * Read by the wheel OK handler: 0 stores the departure date and time, while 1 stores the
     * return date and reopens the return dialog. startTime_ll sets 0 and the return dialog's time
     * field sets 1, each before showing the popup.
     */
    private int timeType = 0;//0代表出发时间，1代表返程时间
    private SharedPreferences sp;
    private String chartType;
    /**
     * 0 for one-way, 1 for round trip. It is kept in step with radioGroup and saved on every
     * change, and toNext adds the return-leg extras only when it is 1.
     */
    private int roungStatus = 0;
    /**
     * 0 without invoice, 1 with one; when it is 1, toNext adds the five invoice fields to the
     * Bundle.
     */
    private int invoiceSatus = 0;
    /**
     * Address views of the most recent return dialog. They are fields because onActivityResult
     * writes the return pick-up (result 105) and drop-off (result 106) names into them after the
     * picker closes.
     */
    private TextView end1_et;
    private TextView end2_et;
    /**
     * Date wheel indexes of the departure and return days; they are saved with the form.
     */
    private int begin = 0;
    private int end = 0;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    /**
     * Filled by the drive route callback in getDistance and restored from preferences. toNext
     * sends orderTime always and, for a round trip, the return pair as well.
     */
    private String orderTime = "";
    private String orderBackMile = "";
    private String orderBackTime = "";
    /**
     * Stays false while setSaveData restores the radio buttons, so their listeners save the state
     * without opening the return or invoice dialog. setSaveData sets it to true right after.
     */
    private boolean initFlag = false;
    /**
     * Values 1 to 99 for the count wheel. 0 is not offered, so the zero checks in toNext only meet
     * text that did not come from this wheel.
     */
    List<String> numList = new ArrayList<String>();
    private RelativeLayout takeCar_rl;
    private TextView take_address_tv;
    /**
     * District extras from the picker for start and destination, saved and restored along with the
     * other address fields.
     */
    private String district1;
    private String district2;

    /**
     * Builds the screen in a fixed order. initView inflates the time wheels into pView, initView1
     * builds the count popup, initPopup fills the wheels and wraps pView in popupWindow, and
     * setSaveData fills the views from preferences. initPopup needs the wheels from initView, and
     * setSaveData needs every view to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractcar);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("网约定制公交");
        AppApplication.getApp().addActivity(this);
        // All form state lives in this private preferences file, so the form comes back filled on
        // the next visit.
        sp = getSharedPreferences("contractCar", Context.MODE_PRIVATE);
        // passId is only passed on, to LongCarActivity and to the next screen in toNext.
        passId = getIntent().getStringExtra("passId");
        ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
        // The back arrow both finishes and calls clearView, the same pair the hardware back key
        // runs.
        back_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractCarActivity.this.finish();
                BaseApplication.getInstance().clearView();
            }
        });
        currentCity = getIntent().getStringExtra("currentCity");
        currentCityCode = getIntent().getStringExtra("currentCityCode");
        Button choisecar_bn = (Button) findViewById(R.id.choisecar_bn);
        // Kept as a field because both popups are shown anchored to this button at the bottom of
        // the screen.
        this.choisecar_bn = choisecar_bn;
        choisecar_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext();
            }
        });
        initView();
        initView1();
        initPopup();
        // Runs last: checking the radio buttons fires their listeners, which need sp set and
        // initFlag still false.
        setSaveData();
    }

    /**
     * One wheel shared by the people, car and wait-hour choices; tagType tells the confirm button
     * which field receives the pick.
     */
    private WheelView wheel4;
    /**
     * 0 writes the people count, 1 the car count, and any other value the wait hours. onClick sets
     * it just before choiseNum shows the popup.
     */
    private int tagType = 0;

    /**
     * Builds the number popup once. The same instance is reused for every count, and only tagType
     * changes between uses.
     */
    private void initView1() {
        pView1 = LayoutInflater.from(this).inflate(R.layout.callcar_intercity_wheelview3, null);
        wheel4 = (WheelView) pView1.findViewById(R.id.wheel1);
        choise_type = (TextView) pView1.findViewById(R.id.choise_type);
        Button cancel_bn1 = (Button) pView1.findViewById(R.id.cancle_bn);
        Button confirm_bn1 = (Button) pView1.findViewById(R.id.confirm_bn);

        confirm_bn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tagType=", tagType + "");
                String num = wheel4.getSelectedItem();
                // People and car counts are stored with their unit suffix. For example, picking 3
                // with tagType 1 gives "3辆", and toNext strips the suffix again before parsing.
                // Wait hours are shown but not saved.
                if (tagType == 0) {
                    peoplenum_tv.setText(num + "人");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("peoplenum_tv", peoplenum_tv.getText().toString());
                    editor.commit();
                } else if (tagType == 1) {
                    carNum_tv.setText(num + "辆");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("carNum_tv", carNum_tv.getText().toString());
                    editor.commit();
                } else {
                    waitTime_tv.setText(num + "小时");
                }
                popupWindow1.dismiss();
            }
        });
        cancel_bn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
            }
        });
        // Clearing first keeps the list from holding duplicates; it ends as "1" to "99".
        numList.clear();
        for (int i = 1; i < 100; i++) {
            numList.add(i + "");
        }
        wheel4.setItems(numList);
        wheel4.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean selected, int selectedIndex, String item) {

            }
        });
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // The popup takes the full width and a third of the screen height; the true flag makes it
        // focusable.
        popupWindow1 = new PopupWindow(pView1, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3, true);
        popupWindow1.setAnimationStyle(R.style.PopBottom);
        // A touch that reaches the popup's root view dismisses it. Returning false leaves the
        // event unconsumed.
        pView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                return false;
            }
        });
    }

    private TextView choise_type;

    /**
     * Shows the count popup. The view argument plays no part in placement, so the caller must set
     * tagType beforehand.
     */
    private void choiseNum(View view) {
        popupWindow1.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. Only when
     * every check passes does it build the Bundle and open ContractCarBeforeIndentActivity. The
     * checks read the visible texts, not the saved preferences.
     */
    private void toNext() {
        if (callcar_airport_start.getText().toString().equals("")) {
            ToastUtils.showTaost(this, "出发地不能为空");
            return;
        }
        if (callcar_airport_termini.getText().toString().equals("")) {
            ToastUtils.showTaost(this, "目的地不能为空");
            return;
        }
        if (callcar_airport_start.getText().toString().equals(callcar_airport_termini.getText())) {
            ToastUtils.showTaost(this, "目的地不能和出发地一致");
            return;
        }
        // Counts are read back from their labels by removing the unit suffix, so "0人" trims to "0"
        // and is refused.
        if (peoplenum_tv.getText().toString().replace("人", "").trim().equals("0")) {
            ToastUtils.showTaost(this, "人数不能为0");
            return;
        }
        if (carNum_tv.getText().toString().replace("辆", "").trim().equals("0")) {
            ToastUtils.showTaost(this, "包车数量不能为0");
            return;
        }
        // Only the length is enforced here. The format check runs in the phone field's watcher,
        // which just shows a toast.
        if (phone_number_tv.getText().toString().trim().length() != 11) {
            ToastUtils.showTaost(this, "手机号格式不对");
            return;
        }
        // A filled recommender number must be 11 characters. The name format is checked with
        // Util.isChinaName only when no recommender number is given and the name is not empty.
        if (!TextUtils.isEmpty(recommender_tv.getText().toString().trim())) {
            if (recommender_tv.getText().toString().trim().length() != 11) {
                ToastUtils.showTaost(this, "手机号格式不对");
                return;
            }
        } else {
            if (TextUtils.isEmpty(userName_tv.getText().toString().trim())) {
            } else {
                if (!Util.isChinaName(userName_tv.getText().toString())) {
                    ToastUtils.showTaost(this, "姓名格式不对");
                    return;
                }
            }
        }

        // Each listed field must be non-empty after its unit suffix is removed, including contact
        // name, departure time and car type; otherwise the generic empty-field toast shows.
        if (!TextUtils.isEmpty(peoplenum_tv.getText().toString().replace("人", "").trim()) && !TextUtils.isEmpty(carNum_tv.getText().toString().replace("辆", "").trim()) && !TextUtils.isEmpty(userName_tv.getText().toString().trim()) && !TextUtils.isEmpty(phone_number_tv.getText().toString().trim()) && !TextUtils.isEmpty(minute_tv.getText().toString().trim()) && !TextUtils.isEmpty(carType_tv.getText().toString().trim()) && !TextUtils.isEmpty(waitTime_tv.getText().toString().replace("小时", "").trim())) {
            String passNum = peoplenum_tv.getText().toString().replace("人", "").trim();
            String carNum = carNum_tv.getText().toString().replace("辆", "").trim();
            // Capacity rule: passengers may not exceed cars times maxManNum. With 20 people, 2
            // cars and maxManNum 9 the limit is 18, so the order is refused.
            if (Integer.parseInt(passNum) > (Integer.parseInt(carNum) * Integer.parseInt(maxManNum))) {
                ToastUtils.showTaost(this, chartType + "最大载客数是" + maxManNum + ",乘车人数不能大于最大载客数");
                return;
            }

            Bundle bundle = new Bundle();
            // The chosen start and destination names are sent both as district names and as
            // addresses. The area codes come from the picker result or from preferences.
            bundle.putString("startDistrictCode", areaCode1);
            bundle.putString("startDistrictName", district1Name);
            // These two carry the values that onActivityResult stored under these names when the
            // start point was picked.
            bundle.putString("HALF_DISTRICT_CODE", HALF_DISTRICT_CODE);
            bundle.putString("HALF_DISTRICT_NAME", HALF_DISTRICT_NAME);
            bundle.putString("orderStartAddr", district1Name);
            bundle.putString("endDistrictCode", areaCode2);
            bundle.putString("endDistrictName", district2Name);
            bundle.putString("orderEndAddr", district2Name);
            bundle.putString("takeAddr", take_address_tv.getText().toString());
            bundle.putString("passNum", peoplenum_tv.getText().toString().replace("人", "").trim());
            bundle.putString("carNum", carNum_tv.getText().toString().replace("辆", "").trim());
            bundle.putString("contactName", userName_tv.getText().toString().trim());
            bundle.putString("contactMobile", phone_number_tv.getText().toString().trim());
            // Start and end dates go out as dates at midnight; the clock time goes separately in
            // takeTime.
            bundle.putString("orderStartTime", mStartTime + " 00:00:00");
            if (TextUtils.isEmpty(orderEndTime)) {
                bundle.putString("orderEndTime", "");
            } else {
                bundle.putString("orderEndTime", orderEndTime + " 00:00:00");
            }
            // mMinute holds wheel labels such as "14点30分". "点" and "分" each become ":" and "00" is
            // appended, giving "14:30:00".
            String takeTime = mMinute.replace("点", ":").replace("分", ":") + "00";
            bundle.putString("takeTime", mStartTime + " " + takeTime);
            bundle.putString("roungStatus", roungStatus + "");
            bundle.putString("carTypeId", chartTypeId);
            bundle.putString("chartType", chartType);
            bundle.putString("invoiceSatus", invoiceSatus + "");
            bundle.putString("orderMile", orderMile + "");
            bundle.putString("orderTime", orderTime + "");
            // A one-way order is a one-day charter. A round trip counts the days from the departure
            // date to the return date, both included: 2nd to 5th is 4 days. No return date, or one
            // before the departure, counts as one day.
            int chartDays = roungStatus == 0 || TextUtils.isEmpty(orderEndTime) ? 1
                    : Math.max(1, Util.getDaysDifference(mStartTime, orderEndTime, true) + 1);
            bundle.putString("chartDays", chartDays + "");
            String nowTime = Util.nowStr();
            // Compares the pick-up time with Util.nowStr(), and a negative result refuses the
            // order. This runs after the Bundle is filled, but nothing leaves the screen unless it
            // passes.
            if (Util.comparePreTime(mStartTime + " " + takeTime, nowTime) < 0) {
                ToastUtils.showTaost(this, "上车时间不能早于当前时间20分钟");
                return;
            }
            // Return-leg extras go only with a round trip. They are the addresses and time
            // confirmed in the return dialog and the distance from getDistance("1").
            if (roungStatus == 1) {
                bundle.putString("orderBackTakeAddr", orderBackTakeAddr);
                bundle.putString("orderBackDebusAddr", orderBackDebusAddr);
                bundle.putString("takeBackTime", takeBackTime);
                bundle.putString("orderBackMile", orderBackMile);
                bundle.putString("orderBackTime", orderBackTime);
            }
            if (invoiceSatus == 1) {
                bundle.putString("invoiceTitle", invoiceTitle);
                bundle.putString("invoiceTaxNumber", invoiceTaxNumber);
                bundle.putString("invoiceContactName", invoiceContactName);
                bundle.putString("invoiceContactMobile", invoiceContactMobile);
                bundle.putString("invoiceEmail", invoiceEmail);
            }
            // Builds a bracketed list of via-address names from addressFileList in the map's
            // iteration order. With entries A and B the result is [ " A " , " B " ]: each entry
            // adds a quoted name and a comma, the last comma is cut off, then "]" is added.
            if (addressFileList.size() > 0) {
                String halfAddr = "[";
                Set<Integer> set = addressFileList.keySet();
                for (Integer key : set) {
                    HistoryAddressFile file = addressFileList.get(key);
                    halfAddr += (" \" " + file.getAddress() + " \" ,");
                }
                halfAddr = halfAddr.substring(0, halfAddr.length() - 1);
                halfAddr += "]";
                bundle.putString("halfAddr", halfAddr);
                halfAddr_tv.setText("已选择");
                Log.e("halfAddr", "= " + halfAddr);
            }
            String extreInfo = extreInfo_et.getText().toString().trim();
            // waitTime is sent as "0" whatever waitTime_tv shows, and an empty note is sent as the
            // text "null".
            bundle.putString("waitTime", "0");
            if (!TextUtils.isEmpty(extreInfo)) {
                bundle.putString("passNote", extreInfo);//备注信息
            } else {
                bundle.putString("passNote", "null");
            }
            // Company code and recommender number are sent as typed, whether empty or not.
            bundle.putString("cmpyId", part_compay_code_tv.getText().toString());//单位或者代码
            bundle.putString("recommenderMobile", recommender_tv.getText().toString());//推荐专员手机号码
            Intent i = new Intent(this, ContractCarBeforeIndentActivity.class);
            i.putExtra("passId", passId);
            i.putExtras(bundle);
            // The screen registers itself with BaseApplication before moving on; the back handlers
            // here call clearView on the same object.
            BaseApplication.getInstance().addView(this);
            startActivity(i);
        } else {
            ToastUtils.showTaost(this, "信息填写不能为空!");
        }
    }

    private RelativeLayout long_car_rl;

    /**
     * Binds the form views and registers this activity as the click listener of the rows. It also
     * attaches the radio listeners and the text watchers that save each field as it changes. The
     * wait-time row and text are hidden, though the row keeps its click handler.
     */
    private void initView() {
        halfAddr_rl = (RelativeLayout) findViewById(R.id.halfAddr_rl);
        halfAddr_tv = (TextView) findViewById(R.id.halfAddr_tv);
        halfAddr_rl.setOnClickListener(this);
        extreInfo_et = (EditText) findViewById(R.id.extreInfo_et);
        extreInfo_et_rl = (RelativeLayout) findViewById(R.id.extreInfo_et_layout);
        extreInfo_et_rl.setOnClickListener(this);
        choise_peopleNum = (RelativeLayout) findViewById(R.id.choise_peopleNum);
        carNum_rl = (RelativeLayout) findViewById(R.id.carNum_rl);
        waitTime_rl = (RelativeLayout) findViewById(R.id.waitTime_rl);
        long_car_rl = (RelativeLayout) findViewById(R.id.long_car_rl);
        waitTime_rl.setVisibility(View.GONE);
        choise_peopleNum.setOnClickListener(this);
        carNum_rl.setOnClickListener(this);
        waitTime_rl.setOnClickListener(this);
        long_car_rl.setOnClickListener(this);
        waitTime_tv = (TextView) findViewById(R.id.waitTime_tv);
        waitTime_tv.setVisibility(View.GONE);
        take_address_tv = (TextView) findViewById(R.id.take_address_tv);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
        radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
        // Switching to round trip opens the return dialog once initFlag is set, and the status is
        // saved in both directions. The dialog's cancel button checks radioButton1, which runs
        // this listener again with status 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rid) {
                if (rid == R.id.radioButton1) {
                    roungStatus = 0;
                } else {
                    if (initFlag)
                        showEndAddressDialog();
                    roungStatus = 1;
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("roungStatus", roungStatus);
                editor.commit();
            }
        });
        // Same pattern for the invoice choice: picking radioButton4 after start-up opens the
        // invoice dialog, and its cancel button checks radioButton3 again.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rid) {
                if (rid == R.id.radioButton3) {
                    invoiceSatus = 0;
                } else {
                    if (initFlag)
                        showBillDialog();
                    invoiceSatus = 1;
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("invoiceSatus", invoiceSatus);
                editor.commit();
            }
        });
        carNum_tv = (TextView) findViewById(R.id.carNum_tv);
        peoplenum_tv = (TextView) findViewById(R.id.peoplenum_tv);
        userName_tv = (TextView) findViewById(R.id.userName_tv);
        phone_number_tv = (EditText) findViewById(R.id.phone_number_tv);
        part_compay_code_tv = (EditText) findViewById(R.id.part_compay_code_tv);
        // These watchers save text only when its trimmed length is above 1. A single character is
        // therefore never saved, and clearing a field leaves the previous value in preferences, to
        // be restored on the next visit.
        part_compay_code_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("part_compay_code_tv", s.toString());
                    editor.commit();
                }
            }
        });
        recommender_tv = (EditText) findViewById(R.id.recommender_tv);
        recommender_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("recommender_tv", s.toString());
                    editor.commit();
                }
            }
        });
        userName_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("userName_tv", s.toString());
                    editor.commit();
                }
            }
        });
        // The phone number is saved only at exactly 11 characters. A number that fails the format
        // check is still saved, after a toast.
        phone_number_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 11) {
                    if (!Util.isChinaPhoneLegal(s.toString())) {
                        ToastUtils.showTaost(ContractCarActivity.this, "手机号格式不对");
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("phone_number_tv", s.toString());
                    editor.commit();
                }
            }
        });
        // recommender_tv carries two watchers. The earlier one saves any text longer than one
        // character; this one adds the format toast at 11 characters and saves again.
        recommender_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 11) {
                    if (!Util.isChinaPhoneLegal(s.toString())) {
                        ToastUtils.showTaost(ContractCarActivity.this, "手机号格式不对");
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("recommender_tv", s.toString());
                    editor.commit();
                }
            }
        });

        // The note is saved under the same length rule as the other text fields.
        extreInfo_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("extreInfo_et", s.toString());
                    editor.commit();
                }
            }
        });
        // The start and destination rows open the address picker through onClick, and their
        // results come back as codes 101 and 102.
        callcar_airport_start = (TextView) findViewById(R.id.callcar_airport_start);
        callcar_airport_termini = (TextView) findViewById(R.id.callcar_airport_termini);
        callcar_airport_start.setOnClickListener(this);
        callcar_airport_termini.setOnClickListener(this);
        RelativeLayout carType_rl = (RelativeLayout) findViewById(R.id.carType_rl);
        carType_rl.setOnClickListener(this);
        carType_tv = (TextView) findViewById(R.id.carType_tv);
        RelativeLayout startTime_ll = (RelativeLayout) findViewById(R.id.startTime_ll);
        startTime_ll.setOnClickListener(this);
        // The time popup's view is inflated here, not in initPopup, because initPopup fills these
        // three wheels and needs them to exist. The OK text is handled in onClick.
        pView = LayoutInflater.from(this).inflate(R.layout.callcar_main_wheelview, null);
        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        TextView ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        ok.setOnClickListener(this);
        time_tv = (TextView) findViewById(R.id.time_tv);
        minute_tv = (TextView) findViewById(R.id.minute_tv);
    }

    /**
     * Opens the invoice dialog, prefilled from preferences or from the values kept in fields.
     * Confirm needs a legal mobile number in bill4_et, then stores all five fields in the activity
     * and in preferences. Cancel turns the invoice choice back off.
     */
    public void showBillDialog() {
        View layout = View.inflate(this, R.layout.contractbill_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(layout);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the edit texts inside the AlertDialog bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText bill1_et = (EditText) layout.findViewById(R.id.bill1_et);
        final EditText bill2_et = (EditText) layout.findViewById(R.id.bill2_et);
        final EditText bill3_et = (EditText) layout.findViewById(R.id.bill3_et);
        final EditText bill4_et = (EditText) layout.findViewById(R.id.bill4_et);
        final EditText bill5_et = (EditText) layout.findViewById(R.id.bill5_et);
        // Saved invoice values are reloaded only when a title was saved; otherwise the fields keep
        // what this session set.
        if (!TextUtils.isEmpty(sp.getString("invoiceTitle", ""))) {
            invoiceTitle = sp.getString("invoiceTitle", "");
            invoiceTaxNumber = sp.getString("invoiceTaxNumber", "");
            invoiceContactName = sp.getString("invoiceContactName", "");
            invoiceContactMobile = sp.getString("invoiceContactMobile", "");
            invoiceEmail = sp.getString("invoiceEmail", "");
        }
        // The format is only hinted while typing: at 11 characters a number that fails the check
        // shows a toast. The hard check is in confirm.
        bill4_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int start, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 11) {
                    if (!Util.isChinaPhoneLegal(s.toString())) {
                        ToastUtils.showTaost(ContractCarActivity.this, "手机号格式不对");
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(invoiceTitle)) {
            bill1_et.setText(invoiceTitle);
        }
        if (!TextUtils.isEmpty(invoiceTaxNumber)) {
            bill2_et.setText(invoiceTaxNumber);
        }
        if (!TextUtils.isEmpty(invoiceContactName)) {
            bill3_et.setText(invoiceContactName);
        }
        if (!TextUtils.isEmpty(invoiceContactMobile)) {
            bill4_et.setText(invoiceContactMobile);
        }
        if (!TextUtils.isEmpty(invoiceEmail)) {
            bill5_et.setText(invoiceEmail);
        }
        Button cancel_bn = (Button) layout.findViewById(R.id.cancle_bn);
        Button confirm_bn = (Button) layout.findViewById(R.id.confirm_bn);
        confirm_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the mobile number is validated; title, tax number, name and email may be
                // saved empty.
                if (!Util.isChinaPhoneLegal(bill4_et.getText().toString())) {
                    ToastUtils.showTaost(ContractCarActivity.this, "手机号格式不对");
                    return;
                }
                invoiceTitle = bill1_et.getText().toString();
                invoiceTaxNumber = bill2_et.getText().toString();
                invoiceContactName = bill3_et.getText().toString();
                invoiceContactMobile = bill4_et.getText().toString();
                invoiceEmail = bill5_et.getText().toString();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("invoiceTitle", invoiceTitle);
                editor.putString("invoiceTaxNumber", invoiceTaxNumber);
                editor.putString("invoiceContactName", invoiceContactName);
                editor.putString("invoiceContactMobile", invoiceContactMobile);
                editor.putString("invoiceEmail", invoiceEmail);
                editor.commit();

                dialog.dismiss();
            }
        });
        cancel_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking radioButton3 runs radioGroup1's listener, which sets invoiceSatus to 0
                // and saves it.
                radioButton3.setChecked(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the return-leg dialog. end1_et and end2_et are reassigned to this dialog's views so
     * picker results land in the dialog on screen. Picking the return time closes the dialog, and
     * the wheel's OK opens a fresh one that reads the fields set here.
     */
    public void showEndAddressDialog() {
        View layout = View.inflate(this, R.layout.contract_endaddress_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(layout);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        end1_et = (TextView) layout.findViewById(R.id.end1_et);
        end2_et = (TextView) layout.findViewById(R.id.end2_et);
        final TextView end3_et = (TextView) layout.findViewById(R.id.end3_et);

        // The addresses come from the fields, which hold saved values or what was entered before
        // the time wheel was opened.
        if (!TextUtils.isEmpty(orderBackTakeAddr)) {
            end1_et.setText(orderBackTakeAddr);
        }
        if (!TextUtils.isEmpty(orderBackDebusAddr)) {
            end2_et.setText(orderBackDebusAddr);
        }
        if (!TextUtils.isEmpty(sp.getString("end3_et", ""))) {
            end3_et.setText(sp.getString("end3_et", ""));
        }
        // ss becomes 1 once the return time wheel was opened from this dialog. While the wheel was
        // last opened for the return time, the time text and takeBackTime follow its current
        // selection, with "14点30分" turned into "14:30:00".
        if (ss == 1 && timeType == 1) {
            end3_et.setText(s + "  " + wva1.getSelectedItem() + wva2.getSelectedItem());
            takeBackTime = s + " " + wva1.getSelectedItem() + wva2.getSelectedItem();
            if (takeBackTime.contains("点")) {
                takeBackTime = takeBackTime.replace("点", ":");
            }
            if (takeBackTime.contains("分")) {
                takeBackTime = takeBackTime.replace("分", ":00");
            }
        }
        // orderEndTime is set by the wheel's OK for the return time, or restored in setSaveData;
        // toNext sends an empty end time if it is empty.
        end1_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ContractCarActivity.this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "contractCarActivityReturnStart");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
            }
        });
        end2_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ContractCarActivity.this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "contractCarActivityReturnEnd");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
            }
        });
        // Before the dialog closes, the entered addresses are copied into the fields, because the
        // dialog that reopens after the wheel's OK fills its address views only from them.
        // timeType 1 sends the OK handler down the return branch.
        end3_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                timeType = 1;
                ss = 1;
                orderBackTakeAddr = end1_et.getText().toString();
                orderBackDebusAddr = end2_et.getText().toString();
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
                end3_et.setText(s + "  " + wva1.getSelectedItem() + wva2.getSelectedItem());
            }
        });
        Button cancel_bn = (Button) layout.findViewById(R.id.cancle_bn);
        Button confirm_bn = (Button) layout.findViewById(R.id.confirm_bn);
        // Confirm checks, in order, that the pick-up is set, the drop-off is set, the two differ,
        // a return time is chosen and the return time is not before the departure time. Only then
        // are the return values saved.
        confirm_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderBackTakeAddr = end1_et.getText().toString();
                orderBackDebusAddr = end2_et.getText().toString();
                if ("".equals(orderBackTakeAddr)) {
                    ToastUtils.showTaost(ContractCarActivity.this, "请输入上车地点");
                    return;
                }
                if ("".equals(orderBackDebusAddr)) {
                    ToastUtils.showTaost(ContractCarActivity.this, "请输入下车地点");
                    return;
                }

                if (!"".equals(orderBackTakeAddr) && orderBackTakeAddr.equals(orderBackDebusAddr)) {
                    ToastUtils.showTaost(ContractCarActivity.this, "上车地点不能和下车地点一致");
                    return;
                }
                String et3 = end3_et.getText().toString();
                if (!orderBackTakeAddr.equals("") && !orderBackDebusAddr.equals("") && et3.equals("")) {
                    ToastUtils.showTaost(ContractCarActivity.this, "请选择返程时间");
                    return;
                }
                // Both times are reduced the same way before Util.compareDate: a text ending
                // "14点30分" ends "14:30" once "点" becomes ":" and "分" is dropped. A text lacking
                // either mark reduces to an empty string. A positive result, meaning departure
                // later than return, is refused.
                String date = "";
                String minute = "";
                if (et3.contains("点")) {
                    date = et3.replace("点", ":");
                }
                if (et3.contains("分")) {
                    minute = date.replace("分", "");
                }
                String depart = minute_tv.getText().toString();
                String date1 = "";
                String minute1 = "";
                if (depart.contains("点")) {
                    date1 = depart.replace("点", ":");
                }
                if (depart.contains("分")) {
                    minute1 = date1.replace("分", "");
                }
                if (!depart.equals("") && !et3.equals("") && Util.compareDate(minute1, minute) > 0) {
                    ToastUtils.showTaost(ContractCarActivity.this, "返程时间不能早于出发时间");
                    return;
                }

                // The return values are saved together, so the next visit restores the same return
                // leg and end3_et text.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("orderBackTakeAddr", orderBackTakeAddr);
                editor.putString("orderBackDebusAddr", orderBackDebusAddr);
                editor.putString("takeBackTime", takeBackTime);
                editor.putString("orderEndTime", orderEndTime);
                editor.putString("end3_et", end3_et.getText().toString());
                editor.commit();

                dialog.dismiss();
            }
        });
        cancel_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking radioButton1 runs radioGroup's listener, setting roungStatus back to 0.
                // The return values kept in fields stay as they are.
                radioButton1.setChecked(true);
                dialog.dismiss();
            }
        });
    }

    private AlertDialog mDelDialog;
    private TextView delDialogOk;
    private TextView delDialogCancel;
    private TextView addDialogOk;

    /**
     * Creates and shows a fresh dialog on each call, replacing mDelDialog and the button fields,
     * so callers set their listeners on delDialogOk and delDialogCancel right after it returns.
     * The content is set after show() because an AlertDialog builds its own content when first
     * shown, which would replace content set earlier.
     */
    private void initDialog(int layoutId) {
        mDelDialog = new AlertDialog.Builder(this).create();
        mDelDialog.show();
        mDelDialog.setContentView(layoutId);
        Window mWindow = mDelDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = mWindow.getAttributes(); // 获取对话框当前的参值
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        p.width = d.getWidth() / 3 * 2;// 宽度设置为屏幕的2/3
        mWindow.setAttributes(p); // 设置生效
        if (layoutId == R.layout.setting_dialog_delete) {
            delDialogOk = (TextView) mWindow.findViewById(R.id.setting_dialog_delete_ok);
            delDialogCancel = (TextView) mWindow.findViewById(R.id.setting_dialog_delete_cancel);
        } else if (layoutId == R.layout.setting_dialog_add) {
            addDialogOk = (TextView) mWindow.findViewById(R.id.setting_dialog_add_ok);
            addDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelDialog.dismiss();
                }
            });
        }
    }

    private RelativeLayout halfAddr_rl;
    private TextView halfAddr_tv;
    private TextView halfAddr1_et;
    private TextView halfAddr2_et;
    private TextView halfAddr3_et;
    private TextView halfAddr4_et;
    private TextView halfAddr5_et;
    /**
     * Via addresses chosen in this session, keyed by slot 0 to 4. Result 103 stores a pick under
     * the current halfAddr, and toNext sends only these entries.
     */
    Map<Integer, HistoryAddressFile> addressFileList = new HashMap<>();

    /**
     * Opens the via-address dialog with five slots. Slot texts come first from preferences, then
     * from addressFileList wherever a slot has an entry. Tapping a slot opens the picker for it,
     * and a long press offers to clear it. Confirm saves the five texts; cancel empties
     * addressFileList.
     */
    public void showHalfAddrDialog() {
        // textList is rebuilt for each dialog, so result 103 refreshes the views of the dialog now
        // showing.
        textList.clear();
        View layout = View.inflate(this, R.layout.contract_halfaddr_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(layout);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        halfAddr1_et = (TextView) layout.findViewById(R.id.halfAddr1_et);
        halfAddr2_et = (TextView) layout.findViewById(R.id.halfAddr2_et);
        halfAddr3_et = (TextView) layout.findViewById(R.id.halfAddr3_et);
        halfAddr4_et = (TextView) layout.findViewById(R.id.halfAddr4_et);
        halfAddr5_et = (TextView) layout.findViewById(R.id.halfAddr5_et);

        if (!TextUtils.isEmpty(sp.getString("halfAddr1_et", ""))) {
            halfAddr1_et.setText(sp.getString("halfAddr1_et", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("halfAddr2_et", ""))) {
            halfAddr2_et.setText(sp.getString("halfAddr2_et", ""));

        }
        if (!TextUtils.isEmpty(sp.getString("halfAddr3_et", ""))) {
            halfAddr3_et.setText(sp.getString("halfAddr3_et", ""));

        }
        if (!TextUtils.isEmpty(sp.getString("halfAddr4_et", ""))) {
            halfAddr4_et.setText(sp.getString("halfAddr4_et", ""));

        }
        if (!TextUtils.isEmpty(sp.getString("halfAddr5_et", ""))) {
            halfAddr5_et.setText(sp.getString("halfAddr5_et", ""));

        }

        // Each long press opens the delete dialog through initDialog. Confirming clears this
        // slot's text and drops its map entry, while cancel just closes.
        halfAddr1_et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initDialog(R.layout.setting_dialog_delete);
                delDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        halfAddr1_et.setText("");
                        // On the map, 0 is boxed to an Integer key, so entry 0 is removed. On the
                        // list, the slot keeps its view, so later positions do not move.
                        addressFileList.remove(0);
                        textList.set(0, halfAddr1_et);
                        mDelDialog.dismiss();
                    }
                });
                delDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDelDialog.dismiss();

                    }
                });
                return false;
            }
        });

        halfAddr2_et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initDialog(R.layout.setting_dialog_delete);
                delDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        halfAddr2_et.setText("");
                        addressFileList.remove(1);
                        textList.set(1, halfAddr2_et);
                        mDelDialog.dismiss();
                    }
                });
                delDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDelDialog.dismiss();

                    }
                });
                return false;
            }
        });

        halfAddr3_et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initDialog(R.layout.setting_dialog_delete);
                delDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        halfAddr3_et.setText("");
                        addressFileList.remove(2);
                        textList.set(2, halfAddr3_et);
                        mDelDialog.dismiss();
                    }
                });
                delDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mDelDialog.dismiss();

                    }
                });
                return false;
            }
        });

        halfAddr4_et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initDialog(R.layout.setting_dialog_delete);
                delDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        halfAddr4_et.setText("");
                        addressFileList.remove(3);
                        textList.set(3, halfAddr4_et);
                        mDelDialog.dismiss();
                    }
                });
                delDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mDelDialog.dismiss();

                    }
                });
                return false;
            }
        });

        halfAddr5_et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                initDialog(R.layout.setting_dialog_delete);
                delDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        halfAddr5_et.setText("");
                        addressFileList.remove(4);
                        textList.set(4, halfAddr5_et);
                        mDelDialog.dismiss();
                    }
                });
                delDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mDelDialog.dismiss();

                    }
                });
                return false;
            }
        });
        // The views are added in slot order, so list index i matches map key i and the halfAddr
        // value of that slot.
        textList.add(halfAddr1_et);
        textList.add(halfAddr2_et);
        textList.add(halfAddr3_et);
        textList.add(halfAddr4_et);
        textList.add(halfAddr5_et);
        for (int i = 0; i < textList.size(); i++) {
            if (addressFileList.containsKey(i)) {
                textList.get(i).setText(addressFileList.get(i).getAddress());
            }
        }
        // One listener serves all five slots. It records the slot number in halfAddr, which
        // onActivityResult uses as the map key when the picker returns code 103.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.halfAddr1_et:
                        halfAddr = 0;
                        break;
                    case R.id.halfAddr2_et:
                        halfAddr = 1;
                        break;
                    case R.id.halfAddr3_et:
                        halfAddr = 2;
                        break;
                    case R.id.halfAddr4_et:
                        halfAddr = 3;
                        break;
                    case R.id.halfAddr5_et:
                        halfAddr = 4;
                        break;
                }
                Intent i = new Intent(ContractCarActivity.this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "contractCarActivityhalfAddr");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
            }
        };
        halfAddr1_et.setOnClickListener(listener);
        halfAddr2_et.setOnClickListener(listener);
        halfAddr3_et.setOnClickListener(listener);
        halfAddr4_et.setOnClickListener(listener);
        halfAddr5_et.setOnClickListener(listener);
        Button cancel_bn = (Button) layout.findViewById(R.id.cancle_bn);
        Button confirm_bn = (Button) layout.findViewById(R.id.confirm_bn);
        // The label reads as selected only when the map has entries, while the saved slot texts
        // also include any restored from preferences.
        confirm_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addressFileList.size() > 0) {
                    halfAddr_tv.setText("已选择");
                } else {
                    halfAddr_tv.setText("");
                }
                for (int i = 0; i < textList.size(); i++) {
                }

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("halfAddr1_et", halfAddr1_et.getText().toString());
                editor.putString("halfAddr2_et", halfAddr2_et.getText().toString());
                editor.putString("halfAddr3_et", halfAddr3_et.getText().toString());
                editor.putString("halfAddr4_et", halfAddr4_et.getText().toString());
                editor.putString("halfAddr5_et", halfAddr5_et.getText().toString());
                editor.commit();

                dialog.dismiss();
            }
        });
        cancel_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clears every via address picked, including those from before this dialog opened.
                // The saved slot texts are left as they were.
                addressFileList.clear();
            }
        });
    }

    /**
     * Dispatches the form's taps. Address rows start the picker with request code 101 and a
     * fromWhere tag, and the returned result code tells onActivityResult which field to fill.
     * Count rows set tagType before choiseNum.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.callcar_airport_start:
                i = new Intent(this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "contractCarActivityStart");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
                break;
            case R.id.callcar_airport_termini:
                i = new Intent(this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "contractCarActivityEnd");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
                break;
            case R.id.waitTime_rl:
                tagType = 2;
                choiseNum(v);
                break;
            case R.id.long_car_rl:
                i = new Intent(this, LongCarActivity.class);
                i.putExtra("passId", passId);
                i.putExtra("currentCity", currentCity);
                startActivity(i);
                break;
            case R.id.takeCar_rl:
                i = new Intent(this, CallcarChoiceAddressActivity.class);
                i.putExtra("from", "contractCarActivity");
                i.putExtra("fromWhere", "takeAddress");
                i.putExtra("cityName", currentCity);
                startActivityForResult(i, 101);
                break;
            case R.id.choise_peopleNum:
                tagType = 0;
                choiseNum(v);
                break;
            case R.id.carNum_rl:
                tagType = 1;
                choiseNum(v);
                break;
            // The type picker uses request code 1, and onActivityResult acts only on result code 1
            // for it.
            case R.id.carType_rl:
                startActivityForResult(new Intent(this, ChoiseCarActivity.class), 1);
                break;
            case R.id.startTime_ll:
                timeType = 0;
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_main_wheelview_ok:
                // hourList holds only "-" until a day has been selected on the date wheel, and it
                // is empty for today once no hour is left; both cases are refused.
                if (hourList.isEmpty() || hourList.contains("-")) {
                    ToastUtils.showTaost(this, "请选择时间");
                    break;
                }
                String one = wva.getSelectedItem();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // 所选月份小于当前月份时属于下一年
                if (!one.equals("今天") && Integer.parseInt(one.substring(0, one.indexOf("月"))) < calendar.get(Calendar.MONTH) + 1) {
                    year++;
                }
                // Labels become "year-month-day": with year Y, "01月05号" becomes "Y-01-05". "今天" is
                // rebuilt from the calendar without zero padding, so a today in month 3, day 4
                // gives "Y-3-4".
                s = year + "-" + one.replace("月", "-").replace("号", "");
                if (one.equals("今天")) {
                    s = year + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                }
                // The departure branch stores the start date, the raw hour and minute labels in
                // mMinute, the displayed text and the wheel index, and saves them all.
                if (timeType == 0) {
                    begin = wva.getSelectedIndex();
                    mStartTime = s;
                    mDate = s;
                    mMinute = wva1.getSelectedItem() + wva2.getSelectedItem();
                    minute_tv.setText(s + " " + wva1.getSelectedItem() + wva2.getSelectedItem());

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("mStartTime", mStartTime);
                    editor.putString("mMinute", mMinute);
                    editor.putString("minute_tv", minute_tv.getText().toString());
                    editor.putInt("begin", begin);
                    editor.commit();
                } else {
                    // The return branch stores the date index and orderEndTime, then reopens the
                    // return dialog, which reads ss and timeType to fill its time text and
                    // takeBackTime from the wheels. The popup is dismissed after either branch.
                    end = wva.getSelectedIndex();
                    orderEndTime = s;

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("end", end);
                    editor.commit();
                    showEndAddressDialog();
                }
                popupWindow.dismiss();
                break;
            case R.id.halfAddr_rl:
                showHalfAddrDialog();
                break;
            // Tapping the note row focuses the note field and toggles the soft keyboard.
            case R.id.extreInfo_et_layout:
                extreInfo_et.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) extreInfo_et
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on request and result code together. Request 1 with result 1 is the vehicle type.
     * Request 101 carries address picks: 101 is the start, 102 the destination, 104 the pick-up
     * place, 105 and 106 the return leg, and 103 a via address. Coordinates arrive as string
     * extras and are parsed with Double.parseDouble.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // The type result sets the label and seat figures and saves them; the label is saved
            // with its trailing space.
            chartType = data.getStringExtra("chartType");
            chartTypeId = data.getStringExtra("chartTypeId");
            manNum = data.getStringExtra("manNum");
            maxManNum = data.getStringExtra("maxManNum");
            carType_tv.setText(chartType + " ");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("carType_tv", carType_tv.getText().toString());
            editor.putString("chartType", chartType);
            editor.putString("chartTypeId", chartTypeId);
            editor.putString("manNum", manNum);
            editor.putString("maxManNum", maxManNum);
            editor.commit();
        } else if (requestCode == 101 && resultCode == 101) {
            String lon = data.getStringExtra("cityLon");
            String lat = data.getStringExtra("cityLat");
            // The start's longitude and latitude extras are also kept in HALF_DISTRICT_CODE and
            // HALF_DISTRICT_NAME, which are saved and passed on by toNext.
            HALF_DISTRICT_CODE = data.getStringExtra("cityLon");
            HALF_DISTRICT_NAME = data.getStringExtra("cityLat");
            srartLatLonPoint = new LatLonPoint(Double.parseDouble(lat),
                    Double.parseDouble(lon));
            String name = data.getStringExtra("nameResult");
            String cityCode = data.getStringExtra("cityCode") + "00";
            terminiCityName1 = data.getStringExtra("cityName");
            district1 = data.getStringExtra("district");
            areaCode1 = data.getStringExtra("areaCode");
            // address1 joins the picker's address extra with the chosen name. The name alone is
            // what the start field shows and what toNext sends.
            address1 = data.getStringExtra("address") + name;
            district1Name = name;
            callcar_airport_start.setText(name);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("callcar_airport_start", name);
            editor.putString("terminiCityName1", terminiCityName1);
            editor.putString("HALF_DISTRICT_CODE", HALF_DISTRICT_CODE);
            editor.putString("HALF_DISTRICT_NAME", HALF_DISTRICT_NAME);
            editor.putString("district1", district1);
            editor.putString("areaCode1", areaCode1);
            editor.putString("address1", address1);
            editor.putString("district1Name", district1Name);
            editor.commit();
            // Measures the outbound leg. It does nothing until both points are set in this
            // session, so the distance comes from whichever of start or destination is picked
            // second, and is measured again on each later change.
            getDistance("0");
        } else if (requestCode == 101 && resultCode == 102) {
            String lon = data.getStringExtra("cityLon");
            String lat = data.getStringExtra("cityLat");
            endLatLonPoint = new LatLonPoint(Double.parseDouble(lat),
                    Double.parseDouble(lon));
            String name = data.getStringExtra("nameResult");
            String cityCode = data.getStringExtra("cityCode") + "00";
            terminiCityName2 = data.getStringExtra("cityName");
            district2 = data.getStringExtra("district");
            areaCode2 = data.getStringExtra("areaCode");
            address2 = data.getStringExtra("address") + name;
            district2Name = name;
            callcar_airport_termini.setText(name);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("callcar_airport_termini", name);
            editor.putString("terminiCityName2", terminiCityName2);
            editor.putString("district2", district2);
            editor.putString("areaCode2", areaCode2);
            editor.putString("address2", address2);
            editor.putString("district2Name", district2Name);
            editor.commit();
            getDistance("0");
        } else if (requestCode == 101 && resultCode == 104) {
            // The pick-up place only sets the visible text, which toNext sends as takeAddr.
            String name = data.getStringExtra("nameResult");
            take_address_tv.setText(name);
        } else if (requestCode == 101 && resultCode == 105) {
            // The return pick-up reuses srartLatLonPoint, the field the outbound start uses, and
            // starts no route search. The drop-off result 106 then measures from it.
            String lon = data.getStringExtra("cityLon");
            String lat = data.getStringExtra("cityLat");
            srartLatLonPoint = new LatLonPoint(Double.parseDouble(lat),
                    Double.parseDouble(lon));
            String name = data.getStringExtra("nameResult");
            end1_et.setText(name);
        } else if (requestCode == 101 && resultCode == 106) {
            String lon = data.getStringExtra("cityLon");
            String lat = data.getStringExtra("cityLat");
            endLatLonPoint = new LatLonPoint(Double.parseDouble(lat),
                    Double.parseDouble(lon));
            String name = data.getStringExtra("nameResult");
            end2_et.setText(name);
            // Measures the return leg into orderBackMile and orderBackTime.
            getDistance("1");
        } else if (requestCode == 101 && resultCode == 103) {
            String lon = data.getStringExtra("cityLon");
            String lat = data.getStringExtra("cityLat");
            // These values are built in locals, not in the destination fields, so a via address
            // leaves the destination untouched.
            LatLonPoint endLatLonPoint = new LatLonPoint(Double.parseDouble(lat),
                    Double.parseDouble(lon));
            String name = data.getStringExtra("nameResult");
            String cityCode = data.getStringExtra("cityCode") + "00";
            String terminiCityName2 = data.getStringExtra("cityName");
            String district2 = data.getStringExtra("district");
            String areaCode2 = data.getStringExtra("areaCode");
            String address2 = data.getStringExtra("address") + name;
            //添加历史地址文件
            HistoryAddressFile file = new HistoryAddressFile();
            file.setAddress(name);
            file.setCityCode(cityCode);
            file.setCityLat(lat);
            file.setCityLon(lon);
            file.setCityName(terminiCityName2);
            file.setNameResult(district2);
            file.setAreaCode(areaCode2);
            // The pick is stored under the slot that was tapped, so a second pick for the same
            // slot replaces the first. The loop then copies every map entry onto the slot views of
            // the dialog now showing.
            addressFileList.put(halfAddr, file);
            for (int i = 0; i < textList.size(); i++) {
                if (addressFileList.containsKey(i)) {
                    textList.get(i).setText(addressFileList.get(i).getAddress());
                }
            }
        }
    }

    /**
     * Starts an asynchronous AMap drive route search between srartLatLonPoint and endLatLonPoint,
     * skipped while either is null. The roungStatus parameter is a String separate from the field:
     * "0" writes the outbound distance and time, and anything else writes the return pair. Results
     * are kept in fields and saved to preferences.
     */
    private void getDistance(String roungStatus) {
        Log.e("地图返回的预估距离0", " ,,  ");
        if (srartLatLonPoint != null && endLatLonPoint != null) {
            Log.e("地图返回的预估距离000", " ,,  ");
            RouteSearch routeSearch = new RouteSearch(this);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(srartLatLonPoint, endLatLonPoint);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            // The listener is attached after the asynchronous request is sent, and only the drive
            // callback has a body.
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                    // 1000 is AMap's success code. On other codes, or when there are no paths, the
                    // fields keep their previous values.
                    if (i == 1000) {
                        if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                            if (driveRouteResult.getPaths().size() > 0) {
                                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                                float mile = drivePath.getDistance();
                                Log.e("地图返回的预估距离1", " ,,  " + mile);
                                // The distance is rounded half up to two decimals and turned back
                                // into a float: 1532.456 becomes "1532.46", while a whole 1532
                                // prints "1532.0". The duration is sent as returned.
                                BigDecimal b = new BigDecimal(mile);

                                SharedPreferences.Editor editor = sp.edit();
                                if ("0".equals(roungStatus)) {
                                    orderMile = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
                                    orderTime = drivePath.getDuration() + "";
                                    editor.putString("orderMile", orderMile);
                                    editor.putString("orderTime", orderTime);
                                } else {
                                    orderBackMile = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
                                    orderBackTime = drivePath.getDuration() + "";
                                    editor.putString("orderBackMile", orderBackMile);
                                    editor.putString("orderBackTime", orderBackTime);
                                }
                                editor.commit();
                                Log.e("地图返回的预估车费", " ,,  " + driveRouteResult.getTaxiCost());

                            }
                        }
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }
            });

        }
    }

    private PopupWindow popupWindow1;

    /**
     * Fills the date wheel, sets the hour and minute wheels to placeholders, then builds the time
     * popup. The hour and minute lists are rebuilt whenever a day is selected, so nothing can be
     * confirmed before that.
     */
    private void initPopup() {
        // Months listed here have 31 days.
        dayLists.add(1);
        dayLists.add(3);
        dayLists.add(5);
        dayLists.add(7);
        dayLists.add(8);
        dayLists.add(10);
        dayLists.add(12);
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(Calendar.MINUTE);
        // Resets the strings the wheel listeners write. hourOfDay and minuteOfHour are taken again
        // whenever a day is selected.
        this.day = "现在";
        hour = "";
        minutes = "";
        dayList.clear();
        int maxDay = 30;
        if (dayLists.contains(month)) {
            maxDay = 31;
        }
        dayList.add("今天");
        // Builds the 30 days after today as "MM月DD号" labels, after the leading "今天". Each pass
        // moves calendar on one day and takes month and day from it, with day one less than the
        // day of month since the label shows day + 1, so the first entry is tomorrow and month
        // ends follow the calendar.
        for (int i = 0; i < 30; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            if (day < 9) {
                if (month < 10) {
                    dayList.add("0" + month + "月0" + (day + 1) + "号");

                } else {
                    // month comes from the calendar, so it is never past 12 here.
                    if (month > 12) {
                        dayList.add("01月0" + (day + 1) + "号");
                    } else {
                        dayList.add(month + "月0" + (day + 1) + "号");
                    }
                }
            } else {
                if (month < 10) {
                    dayList.add("0" + month + "月" + (day + 1) + "号");

                } else {
                    if (month > 12) {
                        dayList.add("01月" + (day + 1) + "号");
                    } else {
                        dayList.add(month + "月" + (day + 1) + "号");
                    }
                }
            }
        }

        // Each wheel starts with a lone "-" so it is not empty; the OK handler treats it as no
        // time chosen.
        hourList.clear();
        minutesList.clear();
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);
        wva.setItems(dayList);
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean selected, int selectedIndex, String item) {
                Log.e("ssssssssssss  ", "2017-" + item.replace("月", "-").replace("号", ""));
                ContractCarActivity.this.day = item;
                Calendar calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = calendar.get(Calendar.MINUTE);
                // For today, the hour list drops the hours already past, and the minute list drops
                // enough slots that the first offered time lies ahead of now.
                if (ContractCarActivity.this.day.equals("今天")) {
                    hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    minuteOfHour = calendar.get(Calendar.MINUTE);

                    hourList.clear();
                    for (int i = 0; i < HOUR.length; i++) {
                        hourList.add(HOUR[i]);
                    }
                    for (int i = 0; i < hourOfDay; i++) {
                        hourList.remove(0);
                    }
                    minutesList.clear();
                    for (int i = 0; i < MINUTES.length; i++) {
                        if (MINUTES[i].equals("0分")) {
                            minutesList.add("00分");
                        } else {
                            minutesList.add(MINUTES[i]);
                        }
                    }

                    // tt counts the minute slots to skip. At 14:25, tt = 2 + 3 = 5: hours start at
                    // 14点 and only 50分 is left. At 14:35, tt = 6: 14点 is removed and all minutes
                    // stay. At 14:55, tt = 8: hours start at 15点 and minutes at 20分. From 23:30
                    // on, the hour list ends up empty.
                    int tt = minuteOfHour / 10 + 3;
                    if (tt < 6) {
                        for (int i = 0; i < tt; i++) {
                            minutesList.remove(0);
                        }
                    } else if (tt >= 6) {
                        hourList.remove(0);
                        for (int i = 0; i < tt - 6; i++) {
                            minutesList.remove(0);
                        }
                    }

                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    // On today's hour wheel, index 0 is the first hour still offered, so it gets
                    // the trimmed minute list again, and any later hour gets all six minutes. The
                    // trim reuses the minuteOfHour captured when the day was selected.
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex, String item) {
                            hour = item;
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                for (int i = 0; i < MINUTES.length; i++) {
                                    if (MINUTES[i].equals("0分")) {
                                        minutesList.add("00分");
                                    } else {
                                        minutesList.add(MINUTES[i]);
                                    }
                                }
                                wva2.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                for (int i = 0; i < MINUTES.length; i++) {
                                    if (MINUTES[i].equals("0分")) {
                                        minutesList.add("00分");
                                    } else {
                                        minutesList.add(MINUTES[i]);
                                    }
                                }
                                int tt = minuteOfHour / 10 + 3;
                                if (tt < 6) {
                                    for (int i = 0; i < tt; i++) {
                                        minutesList.remove(0);
                                    }
                                } else if (tt >= 6) {
                                    for (int i = 0; i < tt - 6; i++) {
                                        minutesList.remove(0);
                                    }
                                }

                                wva2.setItems(minutesList);
                            }
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else {
                    // Any other day offers every hour and every minute slot.
                    hourList.clear();
                    for (int i = 0; i < HOUR.length; i++) {
                        hourList.add(HOUR[i]);
                    }
                    minutesList.clear();
                    for (int i = 0; i < MINUTES.length; i++) {
                        if (MINUTES[i].equals("0分")) {
                            minutesList.add("00分");
                        } else {
                            minutesList.add(MINUTES[i]);
                        }
                    }

                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex, String item) {
                            hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean selected, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                }
            }
        });
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // Same layout as the count popup: full width, a third of the screen high, focusable.
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    private int halfAddr = 0;
    List<TextView> textList = new ArrayList<>();

    /**
     * Back runs the default handling, then finish and clearView, matching the title bar's back
     * arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        BaseApplication.getInstance().clearView();
    }

    /**
     * The back key is handled on key down: it finishes and calls clearView directly, then returns
     * false. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            BaseApplication.getInstance().clearView();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the form from preferences during onCreate. The radio buttons are checked before
     * initFlag turns true, so no dialog opens. Text set on watched fields is saved again by their
     * watchers. Route coordinates are not restored, so getDistance waits for new picks.
     */
    private void setSaveData() {
        // The car count defaults to "1辆" when it was never saved; the other texts keep the
        // layout's text when nothing is saved.
        carNum_tv.setText(sp.getString("carNum_tv", "1辆"));
        orderBackTakeAddr = sp.getString("orderBackTakeAddr", "");
        orderBackDebusAddr = sp.getString("orderBackDebusAddr", "");
        orderEndTime = sp.getString("orderEndTime", "");
        chartType = sp.getString("chartType", "");
        mStartTime = sp.getString("mStartTime", "");
        mMinute = sp.getString("mMinute", "");
        roungStatus = sp.getInt("roungStatus", 0);
        invoiceSatus = sp.getInt("invoiceSatus", 0);
        orderMile = sp.getString("orderMile", "");
        orderTime = sp.getString("orderTime", "");
        orderBackMile = sp.getString("orderBackMile", "");
        orderBackTime = sp.getString("orderBackTime", "");
        takeBackTime = sp.getString("takeBackTime", "");
        HALF_DISTRICT_CODE = sp.getString("HALF_DISTRICT_CODE", "");
        HALF_DISTRICT_NAME = sp.getString("HALF_DISTRICT_NAME", "");
        begin = sp.getInt("begin", 0);
        end = sp.getInt("end", 0);

        // The via-address label reads as selected when any saved slot text exists, though
        // addressFileList starts empty.
        if (!TextUtils.isEmpty(sp.getString("halfAddr1_et", "")) || !TextUtils.isEmpty(sp.getString("halfAddr2_et", "")) || !TextUtils.isEmpty(sp.getString("halfAddr3_et", "")) || !TextUtils.isEmpty(sp.getString("halfAddr4_et", "")) || !TextUtils.isEmpty(sp.getString("halfAddr5_et", ""))) {
            halfAddr_tv.setText("已选择");
        }
        if (roungStatus == 0) {
            radioButton1.setChecked(true);
        } else {
            radioButton2.setChecked(true);
        }
        if (invoiceSatus == 0) {
            radioButton3.setChecked(true);
        } else {
            radioButton4.setChecked(true);
        }
        initFlag = true;
        if (!TextUtils.isEmpty(sp.getString("peoplenum_tv", ""))) {
            peoplenum_tv.setText(sp.getString("peoplenum_tv", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("minute_tv", ""))) {
            minute_tv.setText(sp.getString("minute_tv", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("userName_tv", ""))) {
            userName_tv.setText(sp.getString("userName_tv", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("phone_number_tv", ""))) {
            phone_number_tv.setText(sp.getString("phone_number_tv", ""));
        }
        // The type id and seat figures are restored only alongside a saved type label; otherwise
        // manNum and maxManNum stay "1".
        if (!TextUtils.isEmpty(sp.getString("carType_tv", ""))) {
            carType_tv.setText(sp.getString("carType_tv", ""));
            chartTypeId = sp.getString("chartTypeId", "");
            manNum = sp.getString("manNum", "");
            maxManNum = sp.getString("maxManNum", "");
        }
        if (!TextUtils.isEmpty(sp.getString("callcar_airport_start", ""))) {
            callcar_airport_start.setText(sp.getString("callcar_airport_start", ""));
            terminiCityName1 = sp.getString("terminiCityName1", "");
            district1 = sp.getString("district1", "");
            areaCode1 = sp.getString("areaCode1", "");
            address1 = sp.getString("address1", "");
            district1Name = sp.getString("district1Name", "");
        }
        if (!TextUtils.isEmpty(sp.getString("callcar_airport_termini", ""))) {
            callcar_airport_termini.setText(sp.getString("callcar_airport_termini", ""));
            terminiCityName2 = sp.getString("terminiCityName2", "");
            district2 = sp.getString("district2", "");
            areaCode2 = sp.getString("areaCode2", "");
            address2 = sp.getString("address2", "");
            district2Name = sp.getString("district2Name", "");
        }
        if (!TextUtils.isEmpty(sp.getString("part_compay_code_tv", ""))) {
            part_compay_code_tv.setText(sp.getString("part_compay_code_tv", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("recommender_tv", ""))) {
            recommender_tv.setText(sp.getString("recommender_tv", ""));
        }
        if (!TextUtils.isEmpty(sp.getString("extreInfo_et", ""))) {
            extreInfo_et.setText(sp.getString("extreInfo_et", ""));
        }


    }

    private String mDate;
    private String mStartTime;//出发时间
    private String mMinute;
    /**
     * Last values reported by the wheel listeners; the time OK handler reads the wheels directly
     * instead.
     */
    private String day;
    private String hour;
    private String minutes;

    private RelativeLayout extreInfo_et_rl;
    private RelativeLayout choise_peopleNum;
    private RelativeLayout carNum_rl;
    private RelativeLayout waitTime_rl;
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup;
    private TextView callcar_airport_start;
    /**
     * Route endpoints for getDistance, set only by picker results in this session and never from
     * preferences. The return-leg results 105 and 106 overwrite these same two fields.
     */
    private LatLonPoint srartLatLonPoint;
    private LatLonPoint endLatLonPoint;
    private TextView callcar_airport_termini;
    private String HALF_DISTRICT_CODE;
    private String HALF_DISTRICT_NAME;
    private String currentCity;//当前城市
    private String currentCityCode;//当前城市代码
    private String passId;
    /**
     * Clock reading taken when a day is selected; it decides how many hours and minute slots
     * today's lists drop.
     */
    private int hourOfDay, minuteOfHour;
    private String address1;//出发得某址详细地址
    private String terminiCityName1;//出发地名
    private String areaCode1;//出发地城市代码
    private String district1Name;//出发地具体地址
    private String address2;//目的得某址详细地址
    private String terminiCityName2;//目的地名
    private String areaCode2;//目的地城市代码
    private String district2Name;//目的地具体地址
    private Button choisecar_bn;
    /**
     * Return pick-up, drop-off and time, kept between return dialogs and restored from
     * preferences.
     */
    private String orderBackTakeAddr;
    private String orderBackDebusAddr;
    private String takeBackTime;
    private EditText part_compay_code_tv;
    private EditText recommender_tv;
    private EditText extreInfo_et;
    private String chartTypeId;
    /**
     * Return date in the same year-month-day form as mStartTime; chartDays is counted between the
     * two.
     */
    private String orderEndTime;
    /**
     * Invoice values from the invoice dialog, also saved to preferences; toNext sends them when
     * invoiceSatus is 1.
     */
    private String invoiceTitle;
    private String invoiceTaxNumber;
    private String invoiceContactName;
    private String invoiceContactMobile;
    private String invoiceEmail;


    /**
     * Umeng session tracking: onResume and onPause report this screen as a pair.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private String orderMile = "";
    int ss = 0;
    /**
     * Date string built by the last wheel OK; the return dialog uses it to build the end3_et text
     * and takeBackTime.
     */
    private String s;

    /**
     * Returns false, so a long press passed here is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
