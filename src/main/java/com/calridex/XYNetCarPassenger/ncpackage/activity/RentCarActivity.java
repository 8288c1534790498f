/*
 * Collects a car-rental request: pick-up and return addresses come back from an address picker
 * activity, and pick-up and return times from a bottom popup with day, hour and minute wheels.
 * Choosing a day refills the hour and minute wheels, and for today it drops hours already past and
 * minutes too close to now. Confirming the popup writes startTime or endTime, chosen by
 * timeStatusType, which is set by the row that opened it; once both are confirmed the day count is
 * computed. The choose-car button checks these fields and forwards them to RentGetCarActivity.
 * initView must run before initPopup, because initPopup fills the wheels that initView finds.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 租车管家
 */
public class RentCarActivity extends BaseActivity implements View.OnClickListener{

    private TextView dayNum_tv; //共几天
    private WheelView wva;
    private WheelView wva1;
    private WheelView wva2;
    private View pView;
    private TextView starttime_tv, endtime_tv;
    /**
     * Set just before the popup is shown, and read when OK is pressed to decide which time the
     * wheels fill.
     */
    private int timeStatusType = 0; // 0 是获车时间。1是还车时间
    private Button choisecar_bn;
    private TextView takeCar_tv, end_address_tv;

    /**
     * Not changed by any code here; sent to the next screen both as text in the bundle and as an
     * int extra.
     */
    private int collectCatType =1;//选择车的地址（店面、上门）
    private final int COLLECT_INHOME=2;
    private final int COLLECT_INSHOP=1;

    /**
     * Filled in initPopup with the month numbers 1, 3, 5, 7, 8, 10 and 12.
     */
    List<Integer> dayLists = new ArrayList<>();
    /**
     * Labels for the day wheel: "今天" followed by 30 "MM月dd号" labels.
     */
    List<String> dayList = new ArrayList<>();
    /**
     * Shared with the wheel listeners and rebuilt in place before each setItems; a lone "-" means
     * no day has been chosen yet.
     */
    List<String> hourList = new ArrayList<>();
    List<String> minutesList = new ArrayList<>();
    /**
     * Both have the form "year-month-day HH:mm:00" and stay null until OK has been pressed for
     * that time.
     */
    private String startTime;
    private String endTime;
    /**
     * Refreshed on every day selection; the hour listener for today reuses minuteOfHour to trim
     * the minute wheel.
     */
    private int hourOfDay;  //小时
    private int minuteOfHour; // 分钟
    /**
     * Written by the wheel listeners; the OK handler reads the wheels directly instead.
     */
    private String day, hour, minutes;
    // 00- 23 小时
    public static final String[] HOUR = {"00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点"
            ,"09点", "10点","11点", "12点", "13点", "14点", "15点","16点", "17点", "18点", "19点","20点","21点"
            , "22点", "23点"};
    public static final String[] MINUTES = {"00分","10分","20分","30分", "40分","50分"};

    private TextView carType_tv;//车的类型 // 未使用
    private TextView time_tv;  // 用车时间

    private String cmpyId;  //公司id
    private String storeId ;//店面
    private String districtCode;//城市id
    /**
     * Left at -1 until both times are confirmed, and the choose button refuses to continue while
     * it is -1.
     */
    private int sumDays= -1;  // 共几天
    private String takeCarAddress; //取车地址

    /**
     * Day-wheel indexes of the confirmed pick-up and return days; the wheel is in date order, so a
     * smaller index is an earlier day.
     */
    private int beginTime = -1;
    private int end  = -1; // 选择时间的下标。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);

        title_tv.setText("汽车租赁");
        dayNum_tv = (TextView) findViewById(R.id.dayNum_tv);
        ImageButton back_bn = (ImageButton) findViewById(R.id.back_bn);
        // Finishes this screen and asks the application to clear the activities it has recorded
        // through addView.
        back_bn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                BaseApplication.getInstance().clearView();
            }
        });
        choisecar_bn = (Button) findViewById(R.id.choisecar_bn);
        choisecar_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sumDays leaves -1 only after both times are confirmed, so startTime and endTime
                // are set once this check passes.
                if(TextUtils.isEmpty(takeCar_tv.getText().toString().trim()) || TextUtils.isEmpty(end_address_tv.getText().toString().trim()) || sumDays==-1){
                    ToastUtils.showTaost(RentCarActivity.this,"信息填写不能为空");
                    return;
                }
                if(!startTime.equals("") && !endTime.equals("")){
                    // A result of zero or more is treated as the return time not being later than
                    // the pick-up time, so equal times are also refused.
                    int timeResult = Util.compareDate(startTime,endTime);
                    if(timeResult>0 || timeResult==0){
                        ToastUtils.showTaost(RentCarActivity.this,"还车时间不能早于或等于用车时间");
                        return;
                    }
                }
               // 注意。传参不要动

                Bundle bundle = new Bundle();
                // The bundle carries every value as a string; the same values are also put as
                // separate extras below, where collectCatType stays an int.
                bundle.putString("storeId",storeId);
                bundle.putString("cmpyId",cmpyId);
                bundle.putString("districtCode",districtCode);
                bundle.putString("collectCatType",collectCatType+"");
                bundle.putString("takePosition",takeCarAddress);
                bundle.putString("rentBeginTime",startTime);
                bundle.putString("rentEndTime",endTime);
                bundle.putString("rentDays",sumDays+"");

                Log.e("startTime","= "+ startTime);
                Log.e("startTime1","= "+ endTime);

                Intent intent = new Intent(RentCarActivity.this,RentGetCarActivity.class);
                // If RentGetCarActivity is already in the task, the activities above it are
                // cleared rather than a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("bundle", bundle);
                intent.putExtra("storeId",storeId);
                intent.putExtra("cmpyId",cmpyId);
                intent.putExtra("districtCode",districtCode);
                intent.putExtra("collectCatType",collectCatType);
                intent.putExtra("takePosition",takeCarAddress);
                intent.putExtra("rentBeginTime",startTime);
                intent.putExtra("rentEndTime",endTime);
                intent.putExtra("rentDays",sumDays+"");
                // Recorded with the application so that a later clearView from the back button or
                // back press can act on it.
                BaseApplication.getInstance().addView(RentCarActivity.this);
                startActivity(intent);
            }
        });
        // The spinner shows the collection_car string array; its selection listener changes no
        // field.
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        String [] countries = getResources().getStringArray(R.array.collection_car);
//将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countries);
//设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
//将adapter 添加到spinner中
        spinner.setAdapter(adapter);
//添加事件Spinner事件监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                getResources().getStringArray(R.array.collection_car);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // initView has to come first: initPopup fills wva, wva1 and wva2 and wraps pView in the
        // popup.
        initView();

        initPopup();

    }

    private void initView(){
        end_address_tv = (TextView) findViewById(R.id.end_address_tv);
        end_address_tv.setOnClickListener(this);
        takeCar_tv = (TextView) findViewById(R.id.takeCar_tv);
        takeCar_tv.setOnClickListener(this);
        LinearLayout getCarTime_ll = (LinearLayout) findViewById(R.id.getCarTime_ll);
        LinearLayout endTime_ll = (LinearLayout) findViewById(R.id.endtime_ll);
        getCarTime_ll.setOnClickListener(this);
        endTime_ll.setOnClickListener(this);

        // Inflated with no parent, because it is shown only inside the popup built in initPopup.
        pView = LayoutInflater.from(this)
                .inflate(
                        R.layout.callcar_main_wheelview,
                        null);
        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        TextView callcar_main_wheelview_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        // The wheel's OK label shares this activity's onClick, together with the time rows and the
        // address fields.
        callcar_main_wheelview_ok.setOnClickListener(this);
        starttime_tv = (TextView) findViewById(R.id.starttime_tv);
        endtime_tv = (TextView) findViewById(R.id.endtime_tv);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCarTime_ll:
                timeStatusType = 0;
                // The same popup serves both times; it is anchored to the bottom of the window
                // through the choose button.
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            case R.id.endtime_ll:
                timeStatusType = 1;
                popupWindow.showAtLocation(choisecar_bn, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;

            case R.id.callcar_main_wheelview_ok:
                // The hour wheel holds only "-" until a day has been picked, and it can be empty
                // when no slot is left today.
                if (hourList.isEmpty() || hourList.contains("-")) {
                    ToastUtils.showTaost(this, "请选择时间");
                    return;
                }
                String dayRs = wva.getSelectedItem(); // 日期
                // A wheel label such as "06月05号" becomes "06-05" after the year prefix. "今天"
                // is rebuilt from the current calendar instead, with month and day not
                // zero-padded.
                Calendar cal_0 = Calendar.getInstance();
                int pickYear = cal_0.get(Calendar.YEAR);
                // A month earlier than the current one belongs to next year: in December, the
                // label "01月05号" gives 1 < 12, so the year is incremented.
                if (!dayRs.equals("今天") && Integer.parseInt(dayRs.substring(0, 2)) < cal_0.get(Calendar.MONTH) + 1) {
                    pickYear++;
                }
                String allTime = pickYear + "-" + dayRs.replace("月", "-").replace("号", "");
                if (dayRs.equals("今天")) {
                    Calendar cal_1 = Calendar.getInstance();
                    int month = cal_1.get(Calendar.MONTH);
                    int day = cal_1.get(Calendar.DAY_OF_MONTH);
                    int year = cal_1.get(Calendar.YEAR);
                    allTime = ""+year + "-" + (month+1) + "-" + day + "";
                }
                String hourRs = wva1.getSelectedItem(); // 小时
                String minutesRs = wva2.getSelectedItem();// 分钟
                if (timeStatusType == 0) {
                    beginTime = wva.getSelectedIndex();
                    starttime_tv.setText(allTime + "\n" + hourRs + minutesRs);
                    // For "08点" and "30分" the time becomes " 08:30:00", appended after the date
                    // part.
                    allTime += " "+hourRs.replace("点", ":"+minutesRs.replace("分", ":")+"00");
                    startTime = allTime ;
                } else {
                    end = wva.getSelectedIndex();
                    endTime = allTime + " " + hourRs.replace("点", ":"+minutesRs.replace("分", ":")+"00") ;
                    endtime_tv.setText(allTime + "\n " + hourRs + minutesRs);
                }

                // Dismissed before the checks below, so the popup closes even when the choice is
                // refused.
                popupWindow.dismiss(); // 关闭popupWindow
                // Only the day indexes are compared here; two times on the same day pass, and
                // their order is checked by the choose button.
                if(end != -1 && beginTime !=-1 && end <beginTime){
                    ToastUtils.showTaost(this,"用车时间不可大于还车时间");
                    return;
                }
                if(end!=-1 && beginTime != -1){
                    // Recomputed after every confirmation once both days are known, so changing
                    // either time updates the day count.
                    sumDays = Util.getDaysDifference(Util.getDateToStr(startTime),Util.getDateToStr(endTime),true);
                    dayNum_tv.setText(sumDays+"天");
                }
                else return;
                break;
            case R.id.takeCar_tv:
                Log.e("COLLECT_INHOME","2");
                Intent takeCarIntent = new Intent(this, RentCarChoiseAddressActivity.class);
                // setFlags replaces all intent flags; the value 0 here against 1 for the return
                // address is the only difference between the two launches, and both use request
                // code 102.
                takeCarIntent.setFlags(0);
                startActivityForResult(takeCarIntent, 102);
                break;
            case R.id.end_address_tv:
                // 目的地
                Log.e("COLLECT_INHOME","2");
                Intent endIntent = new Intent(this, RentCarChoiseAddressActivity.class);
                endIntent.setFlags(1);
                startActivityForResult(endIntent, 102);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both address pickers use request code 102, so the result code tells the cases apart. 102
        // fills the pick-up text and takeCarAddress. 103 sets the store, the company and district
        // ids, and both address fields. 104 only fills the return address text.
        if (requestCode == 102 && resultCode == 102) {
            String cityLon = data.getStringExtra("cityLon");
            String cityLat = data.getStringExtra("cityLat");
            String addName = data.getStringExtra("nameResult");
            String cityCode = data.getStringExtra("cityCode") + "00";
            String cityName = data.getStringExtra("cityName");
            String district = data.getStringExtra("district") ;
            String areaCode = data.getStringExtra("areaCode");
            // The shown address is the "address" extra followed directly by "nameResult", with no
            // separator.
            String addaddressName =data.getStringExtra("address")+addName;
            takeCar_tv.setText(addaddressName);
            takeCarAddress = addaddressName;
            takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));

        }else if(requestCode == 102 && resultCode == 103){

            // The picker must put a Map with String values under "address"; the cast is unchecked,
            // and the keys read are name, cmpyId, storeId and districtCode.
            Map<String, String> map = (Map<String, String>) data.getSerializableExtra("address");
            takeCarAddress = map.get("name");

            takeCar_tv.setText(map.get("name"));
            takeCar_tv.setTextColor(getResources().getColor(R.color.ff000000));
            cmpyId = map.get("cmpyId");
            storeId = map.get("storeId");
            districtCode = map.get("districtCode");
            // A store result also fills the return address with the same name.
            end_address_tv.setText(map.get("name"));
            end_address_tv.setTextColor(getResources().getColor(R.color.ff000000));
        }else if(requestCode == 102 && resultCode == 104){
            Map<String, String> map = (Map<String, String>) data.getSerializableExtra("address");

            // The return address is kept only as text: the choose button checks that it is not
            // empty but does not send it.
            end_address_tv.setText(map.get("name"));
            end_address_tv.setTextColor(getResources().getColor(R.color.ff000000));
        }
    }

    private PopupWindow popupWindow;

    private void initPopup(){
        dayLists.add(1);
        dayLists.add(3);
        dayLists.add(5);
        dayLists.add(7);
        dayLists.add(8);
        dayLists.add(10);
        dayLists.add(12);
        // This calendar is advanced month by month in the loop below, so it no longer holds today
        // afterwards.
        Calendar cal = Calendar.getInstance();
        int month = (cal.get(Calendar.MONTH) + 1); // 获取当前月份
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH); // 获取当前月份中的日期值
        int week = cal.get(Calendar.DAY_OF_WEEK); // 一周中的某一天
        hourOfDay = cal.get(Calendar.HOUR_OF_DAY);  // 小时
        minuteOfHour = cal.get(Calendar.MINUTE); //分钟
        day = "现在";
        hour = "";
        minutes = "";
        dayList.clear();
        boolean isJudge = dayLists.contains(month);
        // The month length comes from the calendar and is updated at each change of month.
        int alldayList = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayList.add("今天");

        // Fills 30 labels for the days after today, with month and day zero-padded to two digits.
        // With alldayList 30, day 30 of month 6 is the last day, so the check at the start of the
        // pass moves on to month 7 and day 0, and the next label is "07月01号".
        for (int i = 0; i < 30; i++) {
            if (dayOfMonth >= alldayList) {
                month = month + 1;
                dayOfMonth = 0;
                cal.add(Calendar.MONTH, 1);
                alldayList = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // Days 1 to 9 get a leading zero: dayOfMonth 8 becomes 9 and gives "09号", while
            // dayOfMonth 9 goes to the else branch and gives "10号".
            if (dayOfMonth < 9) {
                dayOfMonth++;
                if(month<10){
                    dayList.add("0" + month + "月" + "0" + dayOfMonth + "号");
                }else{
                    // month keeps counting past December, so month 13 (January after a December
                    // start) is labelled "01月".
                    if(month >12)
                        dayList.add("01月" + "0" + dayOfMonth + "号");
                    else dayList.add(month + "月" + "0" + dayOfMonth + "号");
                }


            } else {
                if(month<10){
                    dayList.add("0" + month + "月" + (++dayOfMonth) + "号");
                }else{
                    if(month >12)
                        dayList.add("01月" + (++dayOfMonth) + "号");
                    else dayList.add(month + "月" + (++dayOfMonth) + "号");
                }
            }
        }

        hourList.clear();
        minutesList.clear();
        // The "-" placeholders make the OK button refuse a confirmation until a day has been
        // chosen on the day wheel.
        hourList.add("-");
        minutesList.add("-");
        wva1.setItems(hourList);
        wva2.setItems(minutesList);
        wva.setItems(dayList);

        // Each day selection rebuilds the hour and minute lists and replaces the hour and minute
        // listeners, so the trimming for today applies only while today is selected.
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                Log.e("ssssssssssss  ", "2018-" + item.replace("月", "-").replace("号", ""));
                day = item;
                Calendar cal = Calendar.getInstance();
                hourOfDay = cal.get(Calendar.HOUR_OF_DAY);  // 小时
                minuteOfHour = cal.get(Calendar.MINUTE); //分钟

                if(day.equals("今天")){
                    hourOfDay = cal.get(Calendar.HOUR_OF_DAY);  // 小时
                    minuteOfHour = cal.get(Calendar.MINUTE); //分钟
                    hourList.clear();
                    for(int i=0; i<HOUR.length; i++){ // 循环。

                            hourList.add(HOUR[i]);

                    }
                    // Removes the first hourOfDay entries, so at 14:xx the hour wheel starts at
                    // "14点".
                    for(int i=0; i<hourOfDay;i++){ // 清空 小于当前时间的小时
                        hourList.remove(0); // 移除最开始的数
                    }
                    minutesList.clear();
                    for(int i=0; i<MINUTES.length; i++){ // 循环。获取现在分钟数
                        minutesList.add(MINUTES[i]);
                    }
                    // The number of ten-minute slots to drop is minuteOfHour/10 + 3. At 14:25 that
                    // is 5, leaving "14点" and "50分". At 14:45 it is 7, so hour 14 is dropped and 7
                    // − 6 = 1 slot is removed, giving "15点" and "10分". At 23:35 the only hour is
                    // removed and the hour wheel ends up empty.
                    int countTime = (minuteOfHour/10)+2+1;

                    if(countTime <MINUTES.length){
                        for(int i=0; i<countTime; i++){
                            minutesList.remove(0);
                        }
                    }else{
                        hourList.remove(0);
                        for(int i=0; i<countTime-MINUTES.length; i++){
                            minutesList.remove(0);
                        }
                    }
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);
                    // Index 0 is the earliest hour offered, so only that hour has its minutes
                    // trimmed again; any later hour gets all six slots back.
                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                            hour = item;
                            if(selectedIndex!=0){
                                minutesList.clear();
                                for (int i = 0; i < MINUTES.length; i++) {
                                    minutesList.add(MINUTES[i]);
                                }
                                wva2.setItems(minutesList);
                            }else{
                                minutesList.clear();
                                for (int i = 0; i < MINUTES.length; i++) {
                                    minutesList.add(MINUTES[i]);
                                }
                                int countTime = (minuteOfHour/10)+2+1;

                                if(countTime <MINUTES.length){
                                    for(int i=0; i<countTime; i++){
                                        minutesList.remove(0);
                                    }
                                }else{
                                    for(int i=0; i<countTime-MINUTES.length; i++){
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

                }else{
                    // Any later day offers all 24 hours and all six minute slots.
                    hourList.clear(); // 不是当天，小时随便选
                    for(int i=0; i<HOUR.length; i++){
                        hourList.add(HOUR[i]);
                    }
                    minutesList.clear();
                    for(int i=0; i<MINUTES.length; i++){
                        minutesList.add(MINUTES[i]);
                    }

                        wva1.setItems(hourList);
                        wva2.setItems(minutesList);

                    // Replacing the listeners stops the trimming for today from applying after a
                    // different day is chosen.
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
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int height = wm.getDefaultDisplay().getHeight();
        // The popup spans the full width and a third of the display height, and it is created
        // focusable.
        popupWindow = new PopupWindow(pView,
                WindowManager.LayoutParams.MATCH_PARENT, height / 3, true);

        popupWindow.setAnimationStyle(R.style.PopBottom);

        // Touches that reach the wheel layout itself close the popup; returning false leaves the
        // event unconsumed.
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Also clears the activities recorded through addView, in the same way as the title bar's
        // back button.
        super.onBackPressed();
        BaseApplication.getInstance().clearView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the Umeng analytics agent; the two calls are meant to
        // be made as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
