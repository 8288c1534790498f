/*
 * Lets a passenger set up a car rental (pickup and return places, pickup and return times) and
 * passes the choices on to RentGetCarActivity. Address taps open RentCarChoiseAddressActivity for
 * a result with request code 102, and onActivityResult fills the labels and store ids according to
 * the result code. Both time rows open one bottom popup with day, hour and minute wheels built in
 * initPopup, and timeStatusType decides which time the OK tap writes. The OK handler turns wheel
 * text into the startTime and endTime strings and a day count, which the choose-car button checks
 * before launching the next screen.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the two address labels, the two time rows and the popup's OK
 * text.
 */
public class RentCarFragment extends Fragment implements View.OnClickListener {
    private TextView end_address_tv;
    private TextView takeCar_tv;
    private Button choisecar_bn;
    private TextView carType_tv;
    private TextView time_tv;
    private View pView; // popup window view
    private PopupWindow popupWindow; // popup window
    private Activity mActivity;// 上下文
    private TextView starttime_tv;
    private TextView endtime_tv;
    private View rootView; //缓存Fragment view
    private WheelView wva;
    private WheelView wva1;
    private WheelView wva2;
    private int timeStatusType = 0;//0是开始时间，1是结束时间
    private TextView dayNum_tv;
    private TextView minute_tv;

    private int collectCatType = 1;//	预约取/还车形式：1到店取还车 2上门取还车
    private final int COLLECT_INHOME = 2;
    private final int COLLECT_INSHOP = 1;
    /**
     * Each is written by the OK handler as a date, a space and HH:mm:ss, and stays null until that
     * time is picked.
     */
    private String startTime,endTime;//租车时间
    private String day, hour, minutes;
    /**
     * Pickup text sent on as takePosition, set by result 102 or result 103.
     */
    private String takeCarAddress;
    //城市数据
    private String cmpyId,storeId,districtCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is cached so that a later call reuses it and keeps what was entered.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.callcar_fragment_rentcar, container, false);
        }
        // The cached view may still be attached to its old container, and a view that has a parent
        // cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mActivity = getActivity();
        dayNum_tv = (TextView) rootView.findViewById(R.id.dayNum_tv);
        choisecar_bn = (Button) rootView.findViewById(R.id.choisecar_bn);
        choisecar_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on only when both address labels have text and sumDays is set, which
                // happens once both times are picked, so startTime and endTime are non-null below.
                if(!TextUtils.isEmpty(takeCar_tv.getText().toString().trim())
                        &&!TextUtils.isEmpty(end_address_tv.getText().toString().trim())
                        && sumDays!=-1
                        ){
                    if(!startTime.equals("")&&!endTime.equals("")){
                        int compareRet = Util.compareDate(startTime, endTime);
                        // A zero or positive compareDate result means the return time is not after
                        // the pickup time, and the launch is refused.
                        if(compareRet > 0 || compareRet == 0){
                            ToastUtils.showTaost(mActivity, "还车时间不能早于或等于用车时间");
                            return;
                        }
                    }
                    // Each value travels twice, inside a bundle under "bundle" and as a direct
                    // extra; collectCatType is a string in the bundle but an int extra, and
                    // rentDays is a string in both.
                    Bundle bundle = new Bundle();

                    bundle.putString("storeId", storeId);
                    bundle.putString("cmpyId", cmpyId);
                    bundle.putString("districtCode", districtCode);
                    bundle.putString("collectCatType", "" + collectCatType);
                    bundle.putString("takePosition", takeCarAddress);
                    bundle.putString("rentBeginTime", startTime);
                    bundle.putString("rentEndTime", endTime);
                    bundle.putString("rentDays", "" + sumDays);
                    Log.e("startTime", "= " + startTime);
                    Log.e("startTime1", "= " + endTime);
                    Intent intent = new Intent(mActivity,RentGetCarActivity.class);
                    // If RentGetCarActivity is already in the task, the activities above it are
                    // cleared rather than stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("bundle",bundle);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("cmpyId", cmpyId);
                    intent.putExtra("districtCode", districtCode);
                    intent.putExtra("collectCatType", collectCatType);
                    intent.putExtra("takePosition", takeCarAddress);
                    intent.putExtra("rentBeginTime", startTime);
                    intent.putExtra("rentEndTime", endTime);
                    intent.putExtra("rentDays", "" + sumDays);
                    startActivity(intent);
                }else{
                    ToastUtils.showTaost(mActivity,"信息填写不能为空");
                }
            }
        });


        // Fills the spinner from the collection_car string array.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);// xml:spinner
        final String[] arr = getResources().getStringArray(R.array.collection_car);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mActivity, android.R.layout.simple_spinner_dropdown_item,
                arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                String[] arr= getResources().getStringArray(R.array.collection_car);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // initView has to run before initPopup, which sets items on the wheels and builds the
        // popup around pView.
        initView(rootView);
        initPopup();
        return rootView;
    }

    /**
     * Finds the address labels and time rows and sends their taps to onClick; it also inflates the
     * wheel popup layout once and keeps its three wheels, whose OK text also goes to onClick.
     */
    private void initView(View v) {
        end_address_tv = (TextView) v.findViewById(R.id.end_address_tv);
        end_address_tv.setOnClickListener(this);
        takeCar_tv = (TextView) v.findViewById(R.id.takeCar_tv);
        takeCar_tv.setOnClickListener(this);
        LinearLayout getCarTime_ll = (LinearLayout) v.findViewById(R.id.getCarTime_ll);
        LinearLayout endtime_ll = (LinearLayout) v.findViewById(R.id.endtime_ll);
        getCarTime_ll.setOnClickListener(this);
        endtime_ll.setOnClickListener(this);

        // Inflated with no parent because it becomes the popup's content in initPopup.
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        TextView okTv = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        okTv.setOnClickListener(this);

        starttime_tv = (TextView) v.findViewById(R.id.starttime_tv);
        endtime_tv = (TextView) v.findViewById(R.id.endtime_tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_address_tv://还车地址
                Log.e("COLLECT_INHOME", "2");
                Intent intent = new Intent(mActivity, RentCarChoiseAddressActivity.class);
                // Both address taps open the same chooser with request code 102 and differ only in
                // this flag value (1 here, 0 for pickup); onActivityResult tells the results apart
                // by result code.
                intent.setFlags(1);
                this.startActivityForResult(intent, 102);
                break;
            case R.id.takeCar_tv: {//取车地址
                Log.e("COLLECT_INHOME", "2");
                Intent intent1 = new Intent(mActivity, RentCarChoiseAddressActivity.class);
                intent1.setFlags(0);
                this.startActivityForResult(intent1, 102);
                break;
            }
            case R.id.getCarTime_ll: //取车时间
                // Both rows share one popup at the bottom; timeStatusType decides whether the next
                // OK tap writes startTime or endTime.
                timeStatusType = 0;
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.endtime_ll://还车时间
                timeStatusType = 1;
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_main_wheelview_ok://时间的选择
                // hourList holds only the "-" placeholder until a day is scrolled to, and is empty
                // when today has no slot left: from 23:30 on, addTime reaches 6 and the last hour,
                // 23点, is dropped as well. Either way nothing is written.
                if (hourList.isEmpty() || hourList.contains("-")) {
                    ToastUtils.showTaost(mActivity, "请选择时间");
                    break;
                }

                // A wheel label such as "03月08号" becomes "03-08" below; "今天" has no such markers
                // and is replaced later.
                String dayStr = wva.getSelectedItem();

                String dayStr_tmp = dayStr.replace("月", "-");
                dayStr_tmp = dayStr_tmp.replace("号", "");
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                // 列表跨年后的月份小于当前月份，属于下一年
                if (!dayStr.equals("今天") && Integer.parseInt(dayStr.substring(0, 2)) < now.get(Calendar.MONTH) + 1) {
                    year++;
                }
                dayStr_tmp = year + "-" + dayStr_tmp;

                // Today's date is rebuilt from the calendar without zero padding, so month 3 day 5
                // gives year-3-5, while wheel dates keep two digits.
                if(dayStr.equals("今天")){
                    Calendar c = Calendar.getInstance();
                    dayStr_tmp = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DATE);
                }
                if(timeStatusType == 0){
                    // The day's wheel index is kept for the order check below; index 0 is today
                    // and each later index is one day on.
                    beginTime = wva.getSelectedIndex();
                    starttime_tv.setText(dayStr_tmp + "\n" + wva1.getSelectedItem() + wva2.getSelectedItem());
                    // The hour label's 点 is replaced by the minute part, so "09点" with "30分"
                    // becomes "09:30:00" after the date and a space.
                    startTime = dayStr_tmp + " " + wva1.getSelectedItem().replace("点", ":" + wva2.getSelectedItem().replace("分",":")+"00");
                }else{
                    end = wva.getSelectedIndex();
                    endTime = dayStr_tmp + " " + wva1.getSelectedItem().replace("点", ":" + wva2.getSelectedItem().replace("分",":")+"00");
                    endtime_tv.setText(dayStr_tmp + "\n "  + wva1.getSelectedItem() + wva2.getSelectedItem());
                }
                popupWindow.dismiss();
                // Only day indexes are compared here, and order within the same day is left to the
                // choose-car button. When this check fails, sumDays keeps its earlier value.
                if(end != -1 && beginTime != -1 && end< beginTime){
                    ToastUtils.showTaost(mActivity,"用车时间不可大于还车时间");
                    return;
                }
                if(end != -1 && beginTime != -1){
                    // Recomputed whenever either time changes, once both have been picked: the
                    // value Util.getDaysDifference gives for the two parsed times, plus one, shown
                    // with the 天 suffix.
                    sumDays = Util.getDaysDifference(Util.getDateToStr(startTime),Util.getDateToStr(endTime),true)+1;
                    dayNum_tv.setText(sumDays+"天");
                }
                break;
            default:
                break;
        }
    }

    /**
     * -1 means not set yet: for sumDays until both times are picked, and for beginTime and end
     * until the matching time is confirmed. The choose-car button relies on sumDays staying -1
     * until then.
     */
    private int sumDays = -1;
    private int beginTime = -1;
    private int end = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 fills the pickup text and takeCarAddress; the store ids keep their
        // earlier values.
        if (requestCode == 102 && resultCode == 102) {//选择地址
            String cityLon = data.getStringExtra("cityLon");
            String cityLat = data.getStringExtra("cityLat");
            final String nameResult = data.getStringExtra("nameResult");
            String cityCode = data.getStringExtra("cityCode") + "00";
            String cityName = data.getStringExtra("cityName");
            String district = data.getStringExtra("district");
            String areaCode = data.getStringExtra("areaCode");
            // Pickup text is the address extra followed by nameResult, and the return label is
            // left unchanged.
            String address = data.getStringExtra("address") + nameResult;

            takeCar_tv.setText(address);
            takeCarAddress = address;
            takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));
        } else if(requestCode == 102 && resultCode == 103){//选择网点取车
            // Result 103 carries a serializable map for a store: its name fills both the pickup
            // and return labels, and its cmpyId, storeId and districtCode become the values sent
            // on.
            Map<String,String> data1 = (Map)data.getSerializableExtra("address");
            takeCarAddress = data1.get("name");
            takeCar_tv.setText(data1.get("name"));
            takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));
            cmpyId = data1.get("cmpyId");
            storeId = data1.get("storeId");
            districtCode = data1.get("districtCode");


            end_address_tv.setText(data1.get("name"));
            end_address_tv.setTextColor(getResources().getColor(R.color.ff000000));

        } else if(requestCode == 102 && resultCode == 104){//网点还车
            // Result 104 sets only the return label; the pickup text and store ids are untouched.
            Map<String,String> data1 = (Map)data.getSerializableExtra("address");

            end_address_tv.setText(data1.get("name"));
            end_address_tv.setTextColor(getResources().getColor(R.color.ff000000));

        }
    }


    /*******************************时间选择***********************************/

    List<Integer> dayLists = new ArrayList<Integer>();//31天的月份
    /**
     * Day wheel labels: "今天" followed by the next 30 days as MM月DD号.
     */
    List<String> dayList = new ArrayList<String>();
    /**
     * Rebuilt whenever a day is selected; the OK handler checks hourList for the placeholder or
     * for emptiness.
     */
    List<String> hourList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();
    private int hourOfDay;//当前时间的小时
    private int minuteOfHour;//当前时间的分钟

    /**
     * Builds the day list from the current date, starts the hour and minute wheels with
     * placeholders, installs the day listener that fills them, and wraps pView in a focusable
     * bottom popup.
     */
    private void initPopup() {
        dayLists.add(1);
        dayLists.add(3);
        dayLists.add(5);
        dayLists.add(7);
        dayLists.add(8);
        dayLists.add(10);
        dayLists.add(12);

        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;//月
        int date = c.get(Calendar.DATE);//日
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK);//周
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);//24小时
        minuteOfHour = c.get(Calendar.MINUTE);//分钟

        day = "现在";
        hour = "";
        minutes = "";

        dayList.clear();
        // Months listed in dayLists get 31 days; others take their length from the calendar.
        int maxDate = 30;
        if (dayLists.contains(month)) {
            maxDate = 31;
        } else {
            maxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // monthCal starts on day 1 of the current month so that each monthly step lands in the
        // next month before that month's length is read.
        Calendar monthCal = (Calendar) c.clone();
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        dayList.add("今天");

        // Example, with today on the 30th of a 31-day month: the first pass writes day 31, and the
        // second sees 31 >= 31, moves to the next month and writes 01.
        for (int i = 0; i < 30; i++) {
            // Rolls into the next month by resetting date to 0, so this pass writes day 01.
            if (date >= maxDate){
                month++;
                date = 0;
                monthCal.add(Calendar.MONTH, 1);
                maxDate = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // date is tested before it is incremented, so the values that end up 1 to 9 get a
            // leading zero: 8 becomes "09", while 9 takes the other branch and becomes 10.
            if(date < 9){//一位数的日期补0
                date++;
                if (month < 10) {
                    dayList.add("0" + month + "月" + "0" + date + "号");
                } else {
                    // month goes past 12 when the list runs from December into January, and that
                    // month is written as 01.
                    if (month > 12) {
                        dayList.add("01月" + "0" + date + "号");
                    } else {
                        dayList.add(month + "月" + "0" + date + "号");
                    }
                }
            }else{
                if (month < 10) {
                    dayList.add("0" + month + "月" + (++date) + "号");
                } else {
                    if (month > 12) {
                        dayList.add("01月" + (++date) + "号");
                    } else {
                        dayList.add(month + "月" + (++date) + "号");
                    }
                }
            }
        }
        hourList.clear();
        minutesList.clear();
        // Until a day is selected, each of these wheels holds a single "-" placeholder, which the
        // OK handler rejects.
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);
        wva.setItems(dayList);
        // Selecting a day rebuilds the hour and minute lists and replaces the hour and minute
        // listeners, so the limits for today apply only while today is the selected day.
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                Log.e("ssssssssssss  ","2018-"+item.replace("月","-").replace("号",""));
                day = item;
                Calendar c = Calendar.getInstance();

                hourOfDay = c.get(Calendar.HOUR_OF_DAY);//24小时
                minuteOfHour = c.get(Calendar.MINUTE);//分钟
                if (day.equals("今天")) {
                    hourOfDay = c.get(Calendar.HOUR_OF_DAY);//24小时
                    minuteOfHour = c.get(Calendar.MINUTE);//分钟
                    hourList.clear();
                    for (int j = 0; j < HOUR.length; j++) {

                        hourList.add(HOUR[j].toString());
                    }
                    // Drops every hour before the current one, leaving the current hour first; at
                    // 14:xx the list starts at 14点.
                    for (int j = 0; j < hourOfDay; j++) {
                        hourList.remove(0);
                    }
                    minutesList.clear();
                    for (int j = 0; j < MINUTES.length; j++) {
                        minutesList.add(MINUTES[j].toString());
                    }
                    // addTime counts the ten-minute slots to skip, the current slot plus three. At
                    // minute 25 it is 5, leaving only 50分. At minute 47 it is 7, so the current
                    // hour is dropped and the next hour starts at 10分.
                    int addTime = (minuteOfHour / 10) + 3;
                    if (addTime < 6) {
                        for (int j = 0; j < addTime; j++) {
                            minutesList.remove(0);
                        }
                    } else {
                        hourList.remove(0);
                        for (int j = 0; j < (addTime - 6); j++) {
                            minutesList.remove(0);
                        }
                    }
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);

                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            // Only the first hour on the wheel is limited by the current time. It
                            // gets the same minute cut but drops no hour, since that was done when
                            // the day was chosen.
                            if (selectedIndex != 0) {
                                minutesList.clear();
                                for (int j = 0; j < MINUTES.length; j++) {
                                    minutesList.add(MINUTES[j].toString());
                                }
                                wva2.setItems(minutesList);
                            } else {
                                minutesList.clear();
                                for (int j = 0; j < MINUTES.length; j++) {

                                    minutesList.add(MINUTES[j].toString());
                                }
                                int addTime = (minuteOfHour / 10) + 3;
                                if (addTime < 6) {
                                    for (int j = 0; j < addTime; j++) {
                                        minutesList.remove(0);
                                    }
                                } else {
                                    for (int j = 0; j < (addTime - 6); j++) {
                                        minutesList.remove(0);
                                    }
                                }
                                wva2.setItems(minutesList);


                            }

                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else {
                    // Any later day offers every hour and every minute.
                    hourList.clear();
                    for (int j = 0; j < HOUR.length; j++) {
                        hourList.add(HOUR[j].toString());
                    }
                    minutesList.clear();
                    for (int j = 0; j < MINUTES.length; j++) {
                        minutesList.add(MINUTES[j].toString());
                    }
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                }
            }
        });
        /************************************popup window处理**********************************/
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();
        int screenHeight = d.getHeight();
        // 宽度占满，高度为屏幕的三分之一，可获取焦点
        popupWindow = new PopupWindow(pView, LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 3, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);//设置显示隐藏动画

        // Touches on the popup's root view that no child takes close the popup; returning false
        // leaves the event unconsumed.
        pView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });
    }

    /**
     * Hour labels end in 点 and minute labels in 分, and the OK handler replaces these suffixes to
     * build the time. The today logic removes entries by position, so the order must stay
     * ascending.
     */
    public static final String[] HOUR = {"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点",
            "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点", "16点", "17点", "18点",
            "19点", "20点", "21点", "22点", "23点"};

    public static final String[] MINUTES = {"00分", "10分", "20分", "30分", "40分", "50分"};
}
