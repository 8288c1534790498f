/*
 * Runs the airport ride booking screen: the passenger picks a start address and an airport, a
 * departure time on three wheels, a passenger count and a ride kind, and the screen shows a fare
 * estimate before the order is placed. Tapping the call button starts a chain of server calls,
 * each begun from the previous one's success handler: unpaid-order check, order-limit check, an
 * optional lookup of an unfinished order, order number fetch, and finally the placement request
 * built by checkOrderInfo. Picker activities report back through onActivityResult, which fills the
 * shared address, coordinate, city and price fields that later requests read, while an
 * asynchronous drive route search stores distance and duration for the fare query. The exchange
 * button toggles tag, which both animates the two address rows and decides which end is sent as
 * the start. A pay broadcast registered in onCreateView re-runs checkOrderInfo, and both receivers
 * are unregistered in onDestroy.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.AirportListFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CallcarFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.OrderIdFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.NetWorkReceiver3;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.WheelView;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.LoginPopup;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.PreMoneyDetailPopup;
import com.calridex.XYNetCarPassenger.push.PushManager;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallcarAirportFragment extends Fragment implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private LinearLayout address1, address2;
    /**
     * Natural heights of the two address rows, measured once in initView; the exchange animation
     * moves each row by its own height, so the rows trade places only while these values match the
     * laid-out rows.
     */
    private int address1Height, address2Height;
    private Context mContext;
    private ImageView together, single, exchange;
    private LinearLayout pnumber, somebody, leaveword, totaltxt;
    private String orderStartAddress;
    private TextView pnum, start, termini, time, leaveword_tv;
    private TextView call, totaltxt1, total1, total ,total3;
    private TextView wheel_cancel, wheel_ok, wheel_cancel1, wheel_ok1, wheel_cancel2, wheel_ok2;
    /**
     * checkTogether becomes "0" after the together button and "1" after the single button, and is
     * only passed on to the two picker activities; cityCode2 and cityName2 hold the start's city,
     * from prefs at creation and then from the start picker.
     */
    private String checkTogether = "0", cityCode, cityName,cityCode2, cityName2 ,districtCode, districtName, addressDetail;
    private WheelView wva, wva1, wva2, wvaPNum, wvaPNum2;
    private PopupWindow popupWindow, popupWindow1, popupWindow2;
    private String terminiString, startString, terminiAddress;
    /**
     * lat2 and lon2 are reread from the "lat2"/"lon2" prefs before use and serve as the route
     * search start and as orderLat/orderLng; endlat and endlon come only from the airport picker
     * and stay null until one is chosen.
     */
    private Double lon2, lat2 , endlon, endlat;
    /**
     * Start coordinates kept as strings, first from prefs (defaulting to "0") and later from the
     * start picker; OrderInfoTask sends them as the start or the end depending on tag.
     */
    private String lon, lat;
    private View pView, pViewPNum ,carPNum;
    private RelativeLayout choiceTime;
    /**
     * day, hour and minutes hold the raw wheel item text, suffixes included, for example "明天",
     * "9点", "30分"; orderTime is assembled from them in checkOrderInfo.
     */
    private String day, hour, minutes, terminiName, orderTime = "";
    private int minuteOfHour, hourOfDay;
    private WaitingLayer waitingLayer;
    /**
     * isOther turns "1" when the somebody screen returns a name or a phone; checkOrderInfo blanks
     * otherName and otherPhone again whenever it is "0".
     */
    private String isOther = "0", otherName = "", otherPhone = "";
    /**
     * Defaults sent unchanged by OrderInfoTask except orderType, which the ride buttons set to "1"
     * (together) or "0" (single), orderPrescptType, which checkOrderInfo sets, and comment, which
     * the message screen sets.
     */
    private String carBusn = "2", carNat = "0", carType = "0", orderPrescptType = "0",
            orderType = "0", isAddFee = "0", feeMoney = "0", comment = "", countPass = "1", carNum = "1";
    private String provinceCode, provinceName;
    private String check;
    /**
     * Each entry is turned back into a number by stripping "人", so "3人" becomes 3 in the fare
     * totals and "3" as countPass.
     */
    private static final String[] PNUM = {"1人", "2人", "3人", "4人", "5人", "6人",};
    private static final String[] CARNUM = {"1辆", "2辆", "3辆", "4辆", "5辆"};
    private Activity mActivity;
    /**
     * p is the passenger item last scrolled to on the count wheel, starting as "1人"; every total
     * on screen is the unit price multiplied by the number in p.
     */
    private String passId, p, c;
    /**
     * preMoney holds the unit price taken from the airport picker's linePrice; preMile and preTime
     * are filled by the drive route search and read by getPrePrice.
     */
    private String preMoney = "0", tokenId = "0", preStartTime = "", preEndTime = "", preMile = "0", preTime = "0";
    /**
     * The order of these entries matters: CheckCanOrderTask uses the index minus one as the day
     * offset, so today adds 0 days, tomorrow 1 and the day after 2.
     */
    public static final String[] DAY = {"现在", "今天", "明天", "后天"};
    public static final String[] HOUR = {"0点", "1点", "2点", "3点", "4点", "5点", "6点", "7点", "8点", "9点", "10点",
            "11点", "12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点"};
    /**
     * Ten-minute slots; the today branch of the day wheel drops a computed number of these slots
     * from the front.
     */
    public static final String[] MINUTES = {"00分", "10分", "20分", "30分", "40分", "50分"};
    private NetWorkReceiver3 netWorkReceiver;
    private PayReceiver3 payReceiver;
    /**
     * Server order number fetched by GetOrderIdTask and sent with the placement request; a pay
     * broadcast reuses whatever value it last held.
     */
    private String orderId;

    private PushManager manager;
    /**
     * true while the rows are in their first order (user address to airport); false after one
     * exchange tap, which makes OrderInfoTask send the airport as the start.
     */
    private boolean tag = true;
    /**
     * These lists are handed to the wheels and then cleared and refilled in place by the wheel
     * listeners, so the wheels and the fallbacks in CheckCanOrderTask and checkOrderInfo read the
     * same content.
     */
    List<String> dayList = new ArrayList<String>();
    List<String> hourList = new ArrayList<String>();
    List<String> minutesList = new ArrayList<String>();

    //判断地区是否有机场业务
    private int aCheck = 1;
    /**
     * aCheck and bCheck start at 1; CityBusnTaskUtils sets one of them to 0 when the server
     * reports no service, which swaps the price row for the out-of-range text.
     */
    private int bCheck = 1;
    private int checkCallBtn = 0;
    private AlertDialog dialog;
    private AlertDialog dialog2;
    private SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is kept in mActivity and used for every dialog, popup, preference read
        // and receiver in this fragment, so it must outlive the fragment's views.
        View rootView = inflater.inflate(R.layout.callcar_fragment_airport, container, false);
        mActivity = getActivity();
        mContext = getActivity();
        AppApplication.getApp().addActivity(mActivity);

        // initView must run before the listener and popup setup, since those read the view and
        // wheel fields it assigns.
        initView(rootView);
        initListener();
        initPopup();
        initPopup1();
        initPopup2();

        //注册网络监听广播
        netWorkReceiver = new NetWorkReceiver3();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Connectivity changes update NetWorkReceiver3's static status, which the call button
        // checks before starting any request.
        mActivity.registerReceiver(netWorkReceiver, filter5);
        //注册支付结果广播
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("com.calridex.XYNetCarPassenger.broadcast.airport");
        payReceiver = new PayReceiver3();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later a receiver registered at runtime needs an export flag; not
            // exported means only this app can deliver the airport pay broadcast.
            mActivity.registerReceiver(payReceiver, filter6, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(payReceiver, filter6);
        }

        manager = PushManager.getInstance();
        // Shared "config" preferences supply the current location, address and city at start-up;
        // coordinates are stored as strings with "0" as the default.
        sp = mActivity.getSharedPreferences("config",
                mActivity.MODE_PRIVATE);
        lat = sp.getString("lat", "0");
        lon = sp.getString("lon", "0");
        orderStartAddress = sp.getString("addressDetail", "");
        cityCode2 = sp.getString("cityCode", "");
        cityName2 = sp.getString("cityName", "");
        start.setText(sp.getString("start", ""));


        // Reads the stored login; the call button later checks the same passId key again before
        // placing anything.
        GetPassInfoTask();
        return rootView;
    }

    /**
     * 获取用户信息
     */
    private void GetPassInfoTask() {
        SharedPreferences sP = mActivity.getSharedPreferences("config",
                mActivity.MODE_PRIVATE);
        // Only overwrites the fields when a passId is stored; otherwise passId stays null and
        // tokenId keeps "0".
        if (!TextUtils.isEmpty(sP.getString("passId", ""))) {
            passId = sP.getString("passId", "");
            tokenId = sP.getString("tocken", "");
        }

    }

    /**
     * =================================================================================
     * 检查未支付订单
     * <p>
     * =================================================================================
     */
    private void GetNoPayOrderTask() {
        // First step of the call chain: asks the server whether the passenger still has an unpaid
        // order before anything else is checked.
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "passengers.passNoPayOrder");
        requestParams.put("passId", passId);
        requestParams.put("tokenId", tokenId);
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The waiting layer shown by the call button is dismissed here, so the later steps
                // of the chain run without it.
                waitingLayer.dismiss();
                GsonFrame<NoPayDetailFile> gsonFrame = new GsonFrame<NoPayDetailFile>();
                NoPayDetailFile detailFile = gsonFrame.parseDataWithGson(content, NoPayDetailFile.class);
                // With code "0000", state "1" means an unpaid order exists and a dialog points to
                // the journey list; any other state moves on to CheckCanOrderTask.
                if (detailFile.getCode().equals("0000")) {
                    //未完成支付订单
                    if (detailFile.getResponse().getState().equals("1")) {
                        initDialog(R.layout.order_nopay_dialog);

                        //没有未支付订单
                    } else {
                        CheckCanOrderTask();
                    }
                } else {
                    // Only this error path turns the call button back on, and the toast shows the
                    // message of the first entry in sub_errors; if that array is missing, the
                    // JSONException is only printed.
                    try {
                        call.setEnabled(true);
                        JSONObject object = new JSONObject(content);
                        JSONArray jsonArray = object.getJSONArray("sub_errors");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                waitingLayer.dismiss();
                ToastUtils.showTaost(mActivity, "网络异常，请检查网络");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen, for example after the order screens or the journey list, makes
        // the call button usable again.
        call.setEnabled(true);
    }

    /**
     * =================================================================================
     * 检查订单合法性
     * <p>
     * =================================================================================
     */
    private void CheckCanOrderTask() {
        // Second step of the chain: asks the server whether this passenger may place an order of
        // this kind, time and phone, and branches on the reply code.
        final HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "passenger.passPayOrderLimit");
        requestParams.put("passId", passId);
        // "0" for an immediate ride and "1" for a booked one, the same split checkOrderInfo later
        // uses.
        requestParams.put("orderPrescptType", day.equals("现在") ? "0" : "1");
        requestParams.put("isOther", isOther);
        requestParams.put("orderPhone", otherPhone);
        // checkOrderInfo sets orderTime only later in this flow, so the time chosen on the wheels
        // is worked out here: now, or the day's date with the hour and minutes picked.
        String checkTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (!day.equals("现在")) {
            Calendar calendar = Calendar.getInstance();
            // Offset is the day's index minus one: for "后天" at index 3 the calendar moves forward
            // 2 days.
            calendar.add(Calendar.DAY_OF_MONTH, Arrays.asList(DAY).indexOf(day) - 1);
            // When no hour was ever scrolled to, hour is "" or "-", so the first entry of the
            // current hour list is used instead; minutes work the same way.
            String hour_t = (hour.contains("点") ? hour : hourList.get(0)).replace("点", "");
            String minute_t = (minutes.contains("分") ? minutes : minutesList.get(0)).replace("分", "");
            // Example: tomorrow with "9点" and "30分" gives tomorrow's date then " 9:30:00"; the
            // hour is not zero-padded.
            checkTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()) + " " + hour_t + ":" + minute_t + ":00";
        }
        requestParams.put("orderTime", checkTime);
        requestParams.put("tokenId", tokenId);
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    Log.d("TAG",content);
                    String code = object.getString("code");
                    // "0000" goes on to fetch an order number; "0009" with the no-place sub code
                    // looks up the unfinished order; any other "0009" sub code ends the chain
                    // without a message.
                    if (code.equals("0000")) {
                        GetOrderIdTask();
                    } else if (code.equals("0009")) {
                        JSONArray array = object.getJSONArray("sub_errors");
                        JSONObject object1 = array.getJSONObject(0);
                        String code1 = object1.getString("code");
                        if (code1.equals("isv.passenger-passPayOrderLimit-service-error:PASS_NO_PLACE")) {
                            //提醒用户先处理未完成订单
                            ReconnectionTask();
                        }
                    } else {
                        ToastUtils.showTaost(mActivity,"网络错误，检查订单失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }



    /**
     * =================================================================================
     * 订单重连
     * <p>
     * =================================================================================
     */
    private void ReconnectionTask() {
        // Fetches the passenger's unfinished order so they can be sent back to it; what happens
        // next depends on the order's status and business type.
        final HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "passengers.remindPassOrder");
        requestParams.put("passId", passId);
        requestParams.put("tokenId", tokenId);
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    if (content != null) {
                        JSONObject object = new JSONObject(content);
                        if (object.getString("code").equals("0000")) {
                            // A null response means there is nothing to resume, so the chain goes
                            // on to fetch an order number; an empty array ends it silently.
                            if(!object.isNull("response")) {
                                JSONArray responseArray = object.getJSONArray("response");
                                if (responseArray != null && responseArray.length() != 0) {
                                    JSONObject obj = responseArray.getJSONObject(0);
                                    JSONObject orderInfo = obj.getJSONObject("orderInfo");
                                    Intent intent;

                                    //先进入订单等待界面
                                    if (orderInfo.getInt("orderStatus") == 0) {

                                        //初始化界面后司机信息没有
                                        if (orderInfo.getInt("orderType") == 1 && orderInfo.getInt("carBusn") != 0) {
                                            if (!orderInfo.isNull("seatNumber")) {
                                                intent = new Intent(mActivity, OrderMatchingActivity.class);
                                                intent.putExtra("seatNumber", orderInfo.getString("seatNumber"));
                                                intent.putExtra("singlePrice", orderInfo.getString("price"));
                                            } else {
                                                intent = new Intent(mActivity, OrderWaitActivity.class);
                                            }
                                        } else {
                                            intent = new Intent(mActivity, OrderWaitActivity.class);
                                        }
                                        //初始化界面后司机信息初始化
                                    } else {
                                        // Any other status builds one driver record per array
                                        // element, and the waiting screen gets the list together
                                        // with the "checkCode" marker.
                                        List<Response> resDvdInfo = new ArrayList<Response>();
                                        for (int i = 0; i < responseArray.length(); i++) {
                                            JSONObject jsonObject = responseArray.getJSONObject(i);
                                            Response response = new Response();
                                            response.setName(jsonObject.getString("name"));
                                            response.setLoginMobile(jsonObject.getString("loginMobile"));
                                            response.setPlateNum(jsonObject.getString("plateNum"));
                                            if (!jsonObject.isNull("imgAvator")) {
                                                response.setImgAvator(jsonObject.getString("imgAvator"));
                                            }
                                            response.setDriverId(jsonObject.getString("driverId"));
                                            response.setCasherNum(jsonObject.getString("casherNum"));
                                            response.setPlateColor(jsonObject.getString("carColor"));
                                            response.setBrand(jsonObject.getString("brand"));
                                            response.setAvgEvalStar(jsonObject.getDouble("level"));
                                            response.setTripStatus(jsonObject.getString("tripStatus"));
                                            resDvdInfo.add(response);

                                        }
                                        intent = new Intent(mActivity, OrderWaitActivity.class);
                                        intent.putExtra("checkCode", "checkCode");
                                        intent.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                    }

                                    // Both branches then get the same order details, read from the
                                    // first element's orderInfo, so the resumed screen can show
                                    // the route and time.
                                    intent.putExtra("carType", orderInfo.getInt("carType") + "");
                                    intent.putExtra("orderId", orderInfo.getString("orderId"));
                                    intent.putExtra("orderPrescptType", orderInfo.getInt("orderPrescptType"));
                                    intent.putExtra("orderType", orderInfo.getInt("orderType") + "");
                                    intent.putExtra("orderStatus", orderInfo.getInt("orderStatus"));
                                    intent.putExtra("startString", orderInfo.getString("orderStartAddress"));
                                    intent.putExtra("startLat", orderInfo.getDouble("orderStartLat"));
                                    intent.putExtra("startLon", orderInfo.getDouble("orderStartLng"));
                                    intent.putExtra("terminiString", orderInfo.getString("orderEndAddress"));
                                    intent.putExtra("endLat", orderInfo.getDouble("orderEndLat"));
                                    intent.putExtra("endLon", orderInfo.getDouble("orderEndLng"));
                                    intent.putExtra("orderTime", orderInfo.getString("orderTime") + "");
                                    intent.putExtra("carBusn", orderInfo.getInt("carBusn"));
                                    if (!orderInfo.isNull("carNat")) {
                                        intent.putExtra("carNat", orderInfo.getInt("carNat") + "");
                                    }
                                    // The type extra names the screen to return to:
                                    // "CallcarMainActivity" for business 0, the airport screen for
                                    // 1 and 2; other values put no type.
                                    if (orderInfo.getInt("carBusn") == 0) {
                                        intent.putExtra("type", "CallcarMainActivity");
                                    } else if (orderInfo.getInt("carBusn") == 1) {
                                        intent.putExtra("type", "CallcarAirportActivity");
                                    } else if (orderInfo.getInt("carBusn") == 2) {
                                        intent.putExtra("type", "CallcarAirportActivity");
                                    }

                                    // Immediate orders (type 0) show only start and end in the
                                    // reminder; booked ones add the order time in front.
                                    String info;
                                    if (orderInfo.getInt("orderPrescptType") == 0) {
                                        info = "您有未完成订单：起点：" + orderInfo.getString("orderStartAddress")
                                                + ",终点：" + orderInfo.getString("orderEndAddress");
                                    } else {
                                        info = "您有未完成订单：时间：" + orderInfo.getString("orderTime") +
                                                ",起点：" + orderInfo.getString("orderStartAddress")
                                                + ",终点：" + orderInfo.getString("orderEndAddress");
                                    }

                                    // Business type 1 skips the reminder entirely and continues to
                                    // fetch a new order number, so an unfinished order of that
                                    // type does not block this booking.
                                    if (orderInfo.getInt("carBusn") != 1) {
                                        initDialog2(R.layout.order_reconnection_dialog, info, intent);

                                    } else {
                                        GetOrderIdTask();
                                    }


                                }

                            }else{
                                GetOrderIdTask();
                            }
                        } else {
                            ToastUtils.showTaost(mActivity,"网络错误，检查订单失败！");
                        }

                    } else {
                        ToastUtils.showTaost(mActivity,"网络错误，检查订单失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });


    }


    private void initDialog2(int orderReconnectionDialog, String info, final Intent intent) {
        // Shows the unfinished-order reminder; show() comes first so the dialog window exists when
        // its content and size are set.
        dialog2 = new AlertDialog.Builder(mActivity).create();
        dialog2.show();
        dialog2.setContentView(orderReconnectionDialog);
        Window dialogWindow = dialog2.getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Three quarters of the display width in integer steps: a 1080-pixel display gives 1080 /
        // 4 = 270, times 3 = 810.
        lp.width = d.getWidth() / 4 * 3; // 宽度
        dialogWindow.setAttributes(lp);

        TextView content = (TextView) dialogWindow.findViewById(R.id.order_reconnection_dialog_info);
        content.setText(info);
        TextView toRepayBtn = (TextView) dialogWindow.findViewById(R.id.order_reconnection_dialog_btn);
        toRepayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity finishes after starting the resumed order's screen, so back
                // does not return to this booking form.
                startActivity(intent);
                dialog2.dismiss();
                mActivity.finish();
            }
        });


    }


    //初始化dialog
    private void initDialog(int id) {
        // Same sizing as the reminder dialog, but its button only opens the journey list and
        // leaves the host activity running.
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        dialog.setContentView(id);
        Window dialogWindow = dialog.getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.width = d.getWidth() / 4 * 3; // 宽度
        dialogWindow.setAttributes(lp);

        TextView toRepayBtn = (TextView) dialogWindow.findViewById(R.id.order_nopay_dialog_btn);
        toRepayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MyJourneyActivity.class));
                dialog.dismiss();
            }
        });
    }


    private void initView(View view) {
        together = (ImageView) view.findViewById(R.id.callcar_airport_together);
        single = (ImageView) view.findViewById(R.id.callcar_airport_single);
        pnumber = (LinearLayout) view.findViewById(R.id.callcar_airport_pnumber);
        pnum = (TextView) view.findViewById(R.id.callcar_airport_p_number);
        start = (TextView) view.findViewById(R.id.callcar_airport_start);
        termini = (TextView) view.findViewById(R.id.callcar_airport_termini);
        somebody = (LinearLayout) view.findViewById(R.id.callcar_airport_somebody);
        leaveword = (LinearLayout) view.findViewById(R.id.callcar_airport_leaveword);
        call = (TextView) view.findViewById(R.id.callcar_airport_call);
        // The three wheel layouts are inflated without a parent because each becomes the content
        // of its own PopupWindow in the initPopup methods.
        pView = LayoutInflater.from(mActivity).inflate(R.layout.callcar_main_wheelview, null);
        wva = (WheelView) pView.findViewById(R.id.main_wv);
        wva1 = (WheelView) pView.findViewById(R.id.main_wv1);
        wva2 = (WheelView) pView.findViewById(R.id.main_wv2);
        pViewPNum = LayoutInflater.from(mActivity).inflate(R.layout.callcar_intercity_wheelview, null);
        wvaPNum = (WheelView) pViewPNum.findViewById(R.id.intercity_wvaPNum);
        carPNum = LayoutInflater.from(mActivity).inflate(R.layout.callcar_intercity_wheelview2, null);
        wvaPNum2 = (WheelView) carPNum.findViewById(R.id.intercity_wvaPNum);
        wheel_cancel = (TextView) pView.findViewById(R.id.callcar_main_wheelview_cancel);
        wheel_ok = (TextView) pView.findViewById(R.id.callcar_main_wheelview_ok);
        wheel_cancel1 = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_cancel);
        wheel_ok1 = (TextView) pViewPNum.findViewById(R.id.callcar_intercity_wheelview_ok);
        wheel_cancel2 = (TextView) carPNum.findViewById(R.id.callcar_intercity_wheelview2_cancel);
        wheel_ok2 = (TextView) carPNum.findViewById(R.id.callcar_intercity_wheelview2_ok);
        time = (TextView) view.findViewById(R.id.callcar_airport_time);
        choiceTime = (RelativeLayout) view.findViewById(R.id.callcar_airport_choice_time);
        leaveword_tv = (TextView) view.findViewById(R.id.leaveword_tv);
        totaltxt = (LinearLayout) view.findViewById(R.id.callcar_airport_totaltxt);
        totaltxtLook = (LinearLayout) view.findViewById(R.id.callcar_airport_totaltxt_look);
        totaltxt1 = (TextView) view.findViewById(R.id.callcar_airport_totaltxt1);
        total1 = (TextView) view.findViewById(R.id.callcar_airport_total1);
        total = (TextView) view.findViewById(R.id.callcar_airport_total);
        total3 = (TextView) view.findViewById(R.id.callcar_airport_total3);

        exchange = (ImageView) view.findViewById(R.id.callcar_airport_exchange);
        address1 = (LinearLayout) view.findViewById(R.id.callcar_airport_start_address1);
        // measure(0,0) passes an unspecified spec, giving each row's natural height before layout
        // so the exchange animation knows how far to move.
        address1.measure(0,0);
        address1Height = address1.getMeasuredHeight();
        address2 = (LinearLayout) view.findViewById(R.id.callcar_airport_start_address2);
        address2.measure(0,0);
        address2Height = address2.getMeasuredHeight();

    }

    /**
     * Every listed view routes to onClick below, which dispatches on the view id.
     */
    private void initListener() {
        together.setOnClickListener(this);
        single.setOnClickListener(this);
        choiceTime.setOnClickListener(this);
        start.setOnClickListener(this);
        termini.setOnClickListener(this);
        somebody.setOnClickListener(this);
        pnumber.setOnClickListener(this);
        leaveword.setOnClickListener(this);
        call.setOnClickListener(this);
        wheel_cancel.setOnClickListener(this);
        wheel_ok.setOnClickListener(this);
        wheel_cancel1.setOnClickListener(this);
        wheel_ok1.setOnClickListener(this);
        wheel_cancel2.setOnClickListener(this);
        wheel_ok2.setOnClickListener(this);
        exchange.setOnClickListener(this);
        totaltxt.setOnClickListener(this);
        totaltxtLook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callcar_airport_together:
                together.setImageResource(R.drawable.intercity_nosingle);
                single.setImageResource(R.drawable.intercity_single1);
                pnumber.setVisibility(View.VISIBLE);
                checkTogether = "0";

                orderType = "1";
                // totaltxt1 is the out-of-service text that CityBusnTaskUtils makes visible, so
                // choosing carpool in an uncovered city greys out and disables the call button.
                if (totaltxt1.getVisibility() == View.VISIBLE) {
                    call.setClickable(false);
                    call.setBackgroundResource(R.drawable.assist_submit_gray);
                    ToastUtils.showTaost(mActivity, "不在服务范围内");
                }
                // The estimate is refreshed on every ride-kind tap; getPrePrice returns early
                // unless both addresses are filled.
                getPrePrice();
                break;
            case R.id.callcar_airport_single:
                together.setImageResource(R.drawable.intercity_nosingle1);
                single.setImageResource(R.drawable.intercity_single);
                pnumber.setVisibility(View.GONE);
                checkTogether = "1";

                orderType = "0";
                // Switching to single undoes the carpool lock, turning the call button back on
                // whatever the service check said.
                if (call.isClickable() == false) {
                    call.setClickable(true);
                    call.setBackgroundResource(R.drawable.assist_submit_green);
                }
                getPrePrice();
                break;
            case R.id.callcar_airport_choice_time:
                popupWindow.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_airport_carnumber:
                popupWindow2.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_airport_start:
                // Opens the address picker with request code 1; onActivityResult accepts its
                // answer only with result code 4.
                Intent startIntent = new Intent(mActivity, CallcarChoiceAddressActivity.class);
                startIntent.putExtra("from", "CallcarAirportActivity");
                startIntent.putExtra("fromWhere", "CallcarAirportActivityStart");
                lat2 = Double.parseDouble(sp.getString("lat2", "0"));
                lon2 = Double.parseDouble(sp.getString("lon2", "0"));
                startIntent.putExtra("lat2", lat2);
                startIntent.putExtra("lon2", lon2);
                startIntent.putExtra("checkTogether", checkTogether);
                startIntent.putExtra("cityName",cityName);
                startActivityForResult(startIntent, 1);
                break;
            case R.id.callcar_airport_termini:
                // Opens the airport picker with request code 2; cityCode and cityName are assigned
                // in checkOrderInfo, so they carry the city read on the last order attempt.
                Intent terminiIntent = new Intent(mActivity, CallcarChoiceAirportActivity.class);
                terminiIntent.putExtra("from", "CallcarAirportActivity");
                terminiIntent.putExtra("fromWhere", "CallcarAirportActivityTermini");
                terminiIntent.putExtra("checkTogether", checkTogether);
                terminiIntent.putExtra("cityCode",cityCode);
                terminiIntent.putExtra("cityName",cityName);
                startActivityForResult(terminiIntent, 2);

                break;
            case R.id.callcar_airport_pnumber:
                popupWindow1.showAtLocation(call, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.callcar_airport_somebody:
                startActivityForResult(new Intent(mActivity, CallcarSomebodyActivity.class), 4);
                break;
            case R.id.callcar_airport_leaveword:
                startActivityForResult(new Intent(mActivity, CallcarMsgActivity.class), 3);
                break;
            case R.id.callcar_intercity_wheelview_cancel:
                popupWindow1.dismiss();
                break;
            case R.id.callcar_intercity_wheelview_ok:
                // Recomputes the total from the unit price: preMoney "50" with "3人" gives 50 * 3 =
                // 150, then formatted by Util.moneyFormat.
                pnum.setText(p);
                int num = Integer.parseInt(p.replace("人",""));
                String totalmoney = Util.moneyFormat(Double.valueOf(Double.parseDouble(preMoney) * num));
                total.setText(totalmoney);
                popupWindow1.dismiss();
                break;
            case R.id.callcar_main_wheelview_cancel:
                popupWindow.dismiss();
                break;
            case R.id.callcar_main_wheelview_ok:
                // For "现在" only the word is shown; otherwise the raw wheel texts are joined, for
                // example "明天 9点:30分".
                if (day.equals("现在")){
                    time.setText(day);
                }else {
                    time.setText(day + " " + hour + ":" + minutes);
                }
                popupWindow.dismiss();
                break;
            case R.id.callcar_intercity_wheelview2_cancel:
                popupWindow2.dismiss();
                break;
            case R.id.callcar_intercity_wheelview2_ok:
                popupWindow2.dismiss();
                break;
            case R.id.callcar_airport_call:
                SharedPreferences sp = mActivity.getSharedPreferences("config", mActivity.MODE_PRIVATE);
                // Without a stored passId the login popup is shown and nothing is sent.
                if (TextUtils.isEmpty(sp.getString("passId", ""))) {
                    new LoginPopup().showLoginPopupWindow(v);
                } else {
                    if (NetWorkReceiver3.networkStatusCode == 0) {
                        ToastUtils.showTaost(mActivity, "网络异常，请检查网络");
                    } else {
                        startString = start.getText().toString();
                        terminiString = termini.getText().toString();
                        // Both addresses are required; only a missing destination gets a toast, an
                        // empty start is ignored silently.
                        if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(terminiString)) {
                            waitingLayer = new WaitingLayer(mActivity, R.style.WaitingLayer);
                            waitingLayer.setCancelable(true);
                            waitingLayer.show();
                            // Starts the server chain; each later step is launched from the
                            // previous step's success handler, ending in OrderInfoTask.
                            GetNoPayOrderTask();

                        } else {
                            if (TextUtils.isEmpty(terminiString)) {
                                ToastUtils.showTaost(mActivity, "请填入目的地！");
                            }
                        }
                    }
                }

                break;

            case R.id.callcar_airport_exchange:
                // First tap slides address2 up by its height and address1 down by its height so
                // the rows trade places; the next tap returns both to 0. The flag also decides
                // start and end in OrderInfoTask.
                if (tag == true) {
                    ObjectAnimator.ofFloat(address2, "TranslationY", -address2Height).setDuration(300).start();
                    ObjectAnimator.ofFloat(address1, "TranslationY", address1Height).setDuration(300).start();
                    tag = false;
                } else {
                    ObjectAnimator.ofFloat(address1, "TranslationY", 0).setDuration(300).start();
                    ObjectAnimator.ofFloat(address2, "TranslationY", 0).setDuration(300).start();
                    tag = true;
                }
                break;
            //计价方式
            case R.id.callcar_airport_totaltxt:
                // The price detail popup opens only for carNat "0" and when total is not "0",
                // which getPrePrice sets after a failed estimate; a missing popup is created empty
                // on first use.
                if("0".equals(carNat)){
                    if (!"0".equals(total.getText().toString())){
                        if (mPreMoneyDetailPopup == null){
                            mPreMoneyDetailPopup = new PreMoneyDetailPopup();
                        }
                        mPreMoneyDetailPopup.showDetailPopupWindow(v,mActivity);
                    }
                }
                break;
            case R.id.callcar_airport_totaltxt_look:
                if("0".equals(carNat)){
                    if (!"0".equals(total.getText().toString())){
                        if (mPreMoneyDetailPopup == null){
                            mPreMoneyDetailPopup = new PreMoneyDetailPopup();
                        }
                        mPreMoneyDetailPopup.showDetailPopupWindow(v,mActivity);
                    }
                }
                break;
        }
    }

    /**
     * =================================================================================
     * 开始检查订单信息
     * <p>
     * =================================================================================
     */
    private void checkOrderInfo() {
        // Last step before placing: fixes the order time and type, freezes the passenger count and
        // region, then hands off to OrderInfoTask.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();

        if (day.equals("现在")) {
            orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            orderPrescptType = "0";
        } else if (day.equals("今天")) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (!hour.contains("点")) hour = hourList.get(0);
            if (!minutes.contains("分")) minutes = minutesList.get(0);
            String hour_t = hour.substring(0, hour.indexOf("点"));
            String minute_t = minutes.substring(0, minutes.indexOf("分"));
            // Month and day come straight from Calendar without padding, so single digits stay
            // single, unlike the formatted dates of the other branches.
            orderTime = year + "-" + month + "-" + day + " " + hour_t + ":" + minute_t + ":00";
            orderPrescptType = "1";

        } else if (day.equals("明天")) {
            // Tomorrow and the day after use the same "yyyy-MM-dd" date plus the hour and minute
            // digits taken before their suffixes.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String hour_t = hour.substring(0, hour.indexOf("点"));
            String minute_t = minutes.substring(0, minutes.indexOf("分"));
            orderTime = sdf.format(calendar.getTime()) + " " + hour_t + ":" + minute_t + ":00";
            orderPrescptType = "1";
        } else if (day.equals("后天")) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            String hour_t = hour.substring(0, hour.indexOf("点"));
            String minute_t = minutes.substring(0, minutes.indexOf("分"));
            orderTime = sdf.format(calendar.getTime()) + " " + hour_t + ":" + minute_t + ":00";
            orderPrescptType = "1";
        }
        // Clears stale contact data so an order for oneself never carries another person's name or
        // phone.
        if (isOther.equals("0")) {
            otherName = "";
            otherPhone = "";
        }

        // preMoney holds whatever the total view shows while the order is built: the formatted
        // estimate already multiplied by the passenger count. The unit price is put back after.
        String unitPrice = preMoney;
        preMoney = total.getText().toString();

        // Takes the text before "人": a pnum showing "3人" gives countPass "3".
        countPass = pnum.getText().toString().substring(0, pnum.getText().toString().indexOf("人"));

        // Region, address and order coordinates are reread from prefs on each attempt, so they
        // reflect whatever other screens stored last.
        provinceCode = sp.getString("provinceCode", "");
        provinceName = sp.getString("provinceName", "");
        cityCode = sp.getString("cityCode", "");
        cityName = sp.getString("cityName", "");
        districtCode = sp.getString("districtCode", "");
        districtName = sp.getString("districtName", "");
        addressDetail = sp.getString("addressDetail", "");
        lat2 = Double.parseDouble(sp.getString("lat2", "0"));
        lon2 = Double.parseDouble(sp.getString("lon2", "0"));
        // OrderInfoTask copies preMoney into its request before returning, so putting the unit
        // price back right after does not change what was sent.
        OrderInfoTask();
        preMoney = unitPrice;
    }

    /**
     * =================================================================================
     * 下订单
     * <p>
     * =================================================================================
     */
    private void OrderInfoTask() {
        // Builds and posts the placement request from the fields gathered by the earlier steps and
        // opens the matching or waiting screen on success.
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("passId", passId);
        requestParams.put("tokenId", tokenId);
        requestParams.put("isOther", isOther);
        requestParams.put("otherName", otherName);
        requestParams.put("otherPhone", otherPhone);
        requestParams.put("provinceCode", provinceCode);
        requestParams.put("provinceName", provinceName);
        requestParams.put("cityCode", cityCode);
        requestParams.put("cityName", cityName);
        requestParams.put("districtCode", districtCode);
        requestParams.put("districtName", districtName);
        requestParams.put("addressDetail", addressDetail);
        requestParams.put("orderLng", lon2 + "");
        requestParams.put("orderLat", lat2 + "");
        // tag true sends the user's address as start and the airport as end with the prefs city;
        // false swaps the two ends and uses the start's city as the end city.
        if (tag == true) {
            requestParams.put("orderStartLng", lon + "");//起点 经度
            requestParams.put("orderStartLat", lat + "");//起点 纬度
            requestParams.put("orderStartAddress", orderStartAddress);//起点地址
            requestParams.put("orderEndLng", endlon + "");//终点 经度
            requestParams.put("orderEndLat", endlat + "");//终点 纬度
            requestParams.put("orderEndCityCode", cityCode);//终点城市编号
            requestParams.put("orderEndCityName", cityName);//终点城市名称
            requestParams.put("orderEndAddress", terminiAddress);//终点地址
        } else {
            requestParams.put("orderStartLng", endlon + "");//起点 经度
            requestParams.put("orderStartLat", endlat + "");//起点 纬度
            requestParams.put("orderStartAddress", terminiAddress);//起点地址
            requestParams.put("orderEndLng", lon + "");//终点 经度
            requestParams.put("orderEndLat", lat + "");//终点 纬度
            requestParams.put("orderEndCityCode", cityCode2);//终点城市编号
            requestParams.put("orderEndCityName", cityName2);//终点城市名称
            requestParams.put("orderEndAddress", orderStartAddress);//终点地址
        }
        requestParams.put("orderTime", orderTime);
        requestParams.put("carBusn", carBusn);
        requestParams.put("carNat", carNat);
        requestParams.put("carType", carType);
        requestParams.put("orderPrescptType", orderPrescptType);
        requestParams.put("orderType", orderType);
        requestParams.put("isAddFee", isAddFee);
        requestParams.put("feeMoney", feeMoney);
        requestParams.put("comment", comment);
        requestParams.put("countPass", countPass);
        requestParams.put("carNum", carNum);
        requestParams.put("preMoney", preMoney);
        requestParams.put("preStartTime", preStartTime);
        requestParams.put("preEndTime", preEndTime);
        requestParams.put("preMile", preMile);
        requestParams.put("orderId", orderId);

        // Client IP from prefs plus MAC, IMEI and IMSI from Util accompany every order; the port
        // is always sent empty.
        requestParams.put("orderIp", sp.getString("ipAddress", ""));
        requestParams.put("orderPort", "");
        requestParams.put("orderMac", Util.getMacAddress());
        requestParams.put("orderImei", Util.getPhoneIMEI(mContext));
        requestParams.put("orderImsi", Util.getPhoneIMSI(mContext));
        requestParams.put("method", "order.placeCarOrder");
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame<CallcarFile> gsonFrame = new GsonFrame<CallcarFile>();
                CallcarFile callcarFile = gsonFrame.parseDataWithGson(content, CallcarFile.class);
                if (callcarFile.getCode().equals("0000")) {
                    Intent intent;
                    // Carpool orders go to the matching screen with the passenger count; single
                    // orders go straight to the waiting screen.
                    if (orderType.equals("1")) {
                        //拼车需要去订单匹配界面
                        intent = new Intent(mActivity, OrderMatchingActivity.class);
                        intent.putExtra("countPass", countPass);
                    } else {
                        //否则去订单等待界面
                        intent = new Intent(mActivity, OrderWaitActivity.class);
                    }
                    intent.putExtra("startCityName", cityName2);
                    intent.putExtra("endCityName", terminiName);
                    intent.putExtra("type", "CallcarAirportActivity");
                    intent.putExtra("startString", startString);
                    intent.putExtra("terminiString", terminiString);
                    intent.putExtra("startTimeString", time.getText().toString());
                    intent.putExtra("startLat", lat2);
                    intent.putExtra("startLon", lon2);
                    intent.putExtra("endLat", endlat);
                    intent.putExtra("endLon", endlon);
                    intent.putExtra("carType", carType);
                    intent.putExtra("carNat", carNat);
                    intent.putExtra("orderType", orderType);
                    intent.putExtra("orderId", callcarFile.getResponse().getOrderId());
                    // The direction flag travels as 1 for the first row order and 2 after an
                    // exchange.
                    intent.putExtra("tag", tag ? 1 : 2);
                    startActivity(intent);
                } else {
                    try {
                        JSONObject object = new JSONObject(content);
                        JSONArray jsonArray = object.getJSONArray("sub_errors");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String message = jsonObject.getString("message");
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TLog.e(requestCode + "\t:::\t\t" + resultCode);
        // Address picker answer: a "performClick" marker switches to single instead of changing
        // the address; otherwise a non-empty name replaces the start and its city.
        if (requestCode == 1 && resultCode == 4) {
            if (intent.getStringExtra("performClick") != null && intent.getStringExtra("performClick").equals("performClick")) {
                single.performClick();
            } else {
                if (!TextUtils.isEmpty(intent.getStringExtra("nameResult"))) {
                    start.setText(intent.getStringExtra("nameResult"));
                    lon = intent.getStringExtra("cityLon");
                    lat = intent.getStringExtra("cityLat");
                    orderStartAddress = intent.getStringExtra("address");
                    cityName2 = intent.getStringExtra("cityName");
                    cityCode2 = intent.getStringExtra("cityCode");
                    // Re-checks whether the new start city has service, flagged "1" so the result
                    // lands in aCheck.
                    CityBusnTaskUtils("1" , intent.getStringExtra("cityName"));
                    if (!TextUtils.isEmpty(termini.getText().toString())) {
                        // The route is recomputed only when a destination is already set, from the
                        // lat2/lon2 read on the last start tap to the airport.
                        initNavi(new LatLonPoint(lat2, lon2), new LatLonPoint(endlat, endlon));
                    }
                }
            }
        } else if (requestCode == 2 && resultCode == 3) {
            if (intent.getStringExtra("performClick") != null && intent.getStringExtra("performClick").equals("performClick")) {
                single.performClick();
            } else {
                if (!TextUtils.isEmpty(intent.getStringExtra("nameResult"))) {
                    termini.setText(intent.getStringExtra("nameResult"));
                    endlon = Double.parseDouble(intent.getStringExtra("cityLon"));
                    endlat = Double.parseDouble(intent.getStringExtra("cityLat"));
                    terminiAddress = intent.getStringExtra("nameResult");
                    // Picking an airport leaves cityName2 and cityCode2 alone: they keep the start's
                    // city, which is sent as the end city when tag is false.
                    terminiName = intent.getStringExtra("nameResult");
                    // linePrice becomes the unit price, and the total is at once multiplied by the
                    // selected passenger count, for example "80" with "2人" shows 160.
                    preMoney = intent.getStringExtra("linePrice");
                    int num = Integer.parseInt(p.replace("人",""));
                    String totalmoney = Util.moneyFormat(Double.valueOf(Double.parseDouble(preMoney) * num));
                    total.setText(totalmoney);
                    // lat2 and lon2 are reread from prefs so the route starts where the stored
                    // location says, before the search runs.
                    lat2 = Double.parseDouble(sp.getString("lat2", "0"));
                    lon2 = Double.parseDouble(sp.getString("lon2", "0"));
                    initNavi(new LatLonPoint(lat2, lon2), new LatLonPoint(endlat, endlon));
                }
            }
        } else if (requestCode == 3 && resultCode == 4) {
            // An empty comment keeps the previous text on screen, while the comment field itself
            // still becomes empty.
            comment = intent.getStringExtra("comment");
            if (!TextUtils.isEmpty(comment)) {
                leaveword_tv.setText(comment);
            }
        } else if (requestCode == 4 && resultCode == 2) {
            otherName = intent.getStringExtra("name");
            otherPhone = intent.getStringExtra("number");
            // isOther is "1" if either name or phone came back, and "0" only when both are empty.
            if (TextUtils.isEmpty(otherName) && TextUtils.isEmpty(otherPhone)) {
                isOther = "0";
            } else {
                isOther = "1";
            }
        }
    }

    //初始化popup,用来选择时间
    private void initPopup() {
        // Sets up the time popup: day starts at "现在" with "-" placeholders on the hour and minute
        // wheels, and wheel listeners rebuild those lists whenever the day changes.
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//得到当前的小时
        minuteOfHour = calendar.get(Calendar.MINUTE);//得到当前的分钟
        day = "现在";
        hour = "";
        minutes = "";

        dayList.clear();
        for (int i = 0; i < DAY.length; i++) {
            dayList.add(DAY[i]);
        }
        hourList.clear();
        minutesList.clear();
        // A single "-" marks that no time applies; it lacks the "点" and "分" suffixes, which is how
        // the time code knows to fall back.
        hourList.add("-");
        minutesList.add("-");


        wva1.setItems(hourList);
        wva2.setItems(minutesList);
        wva.setItems(dayList);
        //滚动监听
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                day = item;

                //获取当前时间
                Calendar calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//得到当前的小时
                minuteOfHour = calendar.get(Calendar.MINUTE);//得到当前的分钟

                if (day.equals("现在")) {
                    //如果选定的是“现在”，先把时分的集合清空，再加入“-”，滚轮用于区分时间的显示。
                    hourList.clear();
                    minutesList.clear();
                    hourList.add("-");
                    minutesList.add("-");
                    wva1.setItems(hourList);
                    wva2.setItems(minutesList);

                    wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isScroll, int selectedIndex, String item) {
                            hour = item;
                        }
                    });
                    wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(boolean isScroll, int selectedIndex, String item) {
                            minutes = item;
                        }
                    });
                } else {
                    //如果选定的是“今天”,就去掉过了的时间
                    if (day.equals("今天")) {
                        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);//得到当前的小时
                        minuteOfHour = calendar.get(Calendar.MINUTE);//得到当前的分钟
                        hourList.clear();
                        for (int i = 0; i < HOUR.length; i++) {
                            hourList.add(HOUR[i]);
                        }
                        // Dropping hourOfDay entries makes the list start at the current hour: at
                        // 14:xx, 14 removals leave "14点" first.
                        for (int j = 0; j < hourOfDay; j++) {
                            hourList.remove(0);
                        }
                        minutesList.clear();
                        for (int k = 0; k < MINUTES.length; k++) {
                            minutesList.add(MINUTES[k]);
                        }

                        // num counts slots to drop: the current ten-minute slot plus 3. At 14:25
                        // num is 5, leaving only "50分"; at 14:35 num is 6, so hour 14 goes and all
                        // minutes stay; at 14:55 num is 8, so hour 14 goes and minutes start at
                        // "20分".
                        int num = (minuteOfHour / 10 + 3);
                        if (num < 6) {
                            for (int k = 0; k < num; k++) {
                                minutesList.remove(0);
                            }
                        } else {
                            //再除去一个小时
                            hourList.remove(0);
                            for (int k = 0; k < num - 6; k++) {
                                minutesList.remove(0);
                            }
                        }
                        wva1.setItems(hourList);
                        wva2.setItems(minutesList);

                        wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                                hour = item;
                                // Any later hour gets all six minute slots back; the first hour
                                // gets the same trim again, using the minute captured when the day
                                // was picked.
                                if (selectedIndex != 0) {
                                    minutesList.clear();
                                    for (int k = 0; k < MINUTES.length; k++) {
                                        minutesList.add(MINUTES[k]);
                                    }
                                    wva2.setItems(minutesList);
                                } else {
                                    minutesList.clear();
                                    for (int k = 0; k < MINUTES.length; k++) {
                                        minutesList.add(MINUTES[k]);
                                    }
                                    int num = (minuteOfHour / 10 + 3);
                                    if (num < 6) {
                                        for (int j = 0; j < num; j++) {
                                            minutesList.remove(0);
                                        }
                                    } else {
                                        //再除去一个小时
                                        hourList.remove(0);
                                        for (int k = 0; k < num - 6; k++) {
                                            minutesList.remove(0);
                                        }
                                    }
                                    wva2.setItems(minutesList);


                                }
                            }
                        });
                        wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                                minutes = item;
                            }
                        });
                    } else {
                        // Tomorrow and the day after offer all 24 hours and all six minute slots.
                        hourList.clear();
                        for (int i = 0; i < HOUR.length; i++) {
                            hourList.add(HOUR[i]);
                        }

                        minutesList.clear();
                        for (int k = 0; k < MINUTES.length; k++) {
                            minutesList.add(MINUTES[k]);
                        }

                        wva1.setItems(hourList);
                        wva2.setItems(minutesList);

                        wva1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                                hour = item;
                            }
                        });
                        wva2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                                minutes = item;
                            }
                        });
                    }
                }
            }
        });

        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        // Bottom popup one third of the display high; focusable so it takes touch and back-key
        // input while shown.
        popupWindow = new PopupWindow(pView, LinearLayout.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        // A touch on the wheel layout itself closes the popup; returning false lets the event
        // continue to the views below.
        pView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    //初始化popup1,用来选择几人单
    private void initPopup1() {
        // Default matches the first wheel entry, so totals work even if the count wheel is never
        // moved.
        p = "1人";
        wvaPNum.setItems(Arrays.asList(PNUM));
        //滚动监听
        wvaPNum.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                p = item;
            }
        });

        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        popupWindow1 = new PopupWindow(pViewPNum, LinearLayout.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow1.setAnimationStyle(R.style.PopBottom);
        pViewPNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                return false;
            }
        });
    }

    //初始化popup2,用来选择几辆车
    private void initPopup2() {
        // c tracks the vehicle-count wheel the same way p tracks passengers, starting at the first
        // entry.
        c = "1辆";
        wvaPNum2.setItems(Arrays.asList(CARNUM));
        //滚动监听
        wvaPNum2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isScroll, int selectedIndex, String item) {
                c = item;
            }
        });

        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        popupWindow2 = new PopupWindow(carPNum, LinearLayout.LayoutParams.MATCH_PARENT, height / 3, true);
        popupWindow2.setAnimationStyle(R.style.PopBottom);
        carPNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //注销广播
        mActivity.unregisterReceiver(payReceiver);
        mActivity.unregisterReceiver(netWorkReceiver);

    }

    private void initNavi(LatLonPoint start, LatLonPoint mEndPoint) {
        //初始化routeSearch 对象
        RouteSearch routeSearch = new RouteSearch(mActivity);
        //设置数据回调监听器
        routeSearch.setRouteSearchListener(this);
        //构造 RouteSearch 类主要参数
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, mEndPoint);
        //驾车路径规划
        // fromAndTo包含路径规划的起点和终点，""表示不避免任何因素。
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                0, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {


    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        /**
         * 驾车结果回调
         *
         * @param driveRouteResult 驾车路线查询返回的结果对象
         * @param i                错误码
         */
        if (i == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null && driveRouteResult.getPaths().size() > 0) {
                DrivePath drivePath = driveRouteResult.getPaths()
                        .get(0);
                float distance = drivePath.getDistance();
                BigDecimal bg = new BigDecimal(distance);
                // The distance is rounded half up to two decimals before storing, for example
                // 8234.567 becomes 8234.57.
                float f3 = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // The stored distance and duration are read by the next getPrePrice call; a
                // finished route search does not refresh the estimate by itself.
                preMile = f3 + "";
                preTime = drivePath.getDuration() + "";
                drivePath.getDuration();
                driveRouteResult.getTaxiCost();
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        /**
         * 步行结果回调
         *
         * @param walkRouteResult 步行路线查询返回的结果对象
         * @param i               错误码
         */

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        /**
         * 骑行结果回调
         *
         * @param rideRouteResult 骑行路线查询返回的结果对象
         * @param i               错误码
         */

    }

    /**
     * =================================================================================
     * 下单获取服务器的订单号
     * <p>
     * =================================================================================
     */
    private void GetOrderIdTask() {
        // Fetches a fresh order number from the server; on success the number is stored and the
        // order is placed through checkOrderInfo.
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "passenger.passGetOrderId");
        requestParams.put("tokenId", tokenId);
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame<OrderIdFile> gsonFrame = new GsonFrame<OrderIdFile>();
                OrderIdFile orderIdFile = gsonFrame.parseDataWithGson(content, OrderIdFile.class);
                if (orderIdFile.getCode().equals("0000")) {
                    orderId = orderIdFile.getResponse().getOrderId();

                    //下单
                    checkOrderInfo();
                } else {
                    try {
                        JSONObject object = new JSONObject(content);
                        JSONArray jsonArray = object.getJSONArray("sub_errors");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String message = jsonObject.getString("message");
                        // Server rejections show the message of the first sub_errors entry; a
                        // network failure shows nothing.
                        ToastUtils.showTaost(mActivity, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Handles the airport pay broadcast by building and sending the order again, with the order
     * number from the last GetOrderIdTask.
     */
    public class PayReceiver3 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkOrderInfo();
        }
    }

    /**
     * Asks the server whether the named city offers this service; check "1" writes the answer to
     * aCheck, anything else to bCheck.
     */
    private void CityBusnTaskUtils(final String check , String cityName) {
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("method", "passager.getCityList");
        requestParams.put("paramType", "passCancel");
        requestParams.put("tokenId", tokenId);
        requestParams.put("cityName", cityName);
        requestParams.addSecret();

        String URL = "https://api.example";
        HttpUtil.post(URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                GsonFrame<AirportListFile> gsonFrame = new GsonFrame<AirportListFile>();
                AirportListFile airportListFile = gsonFrame.parseDataWithGson(content, AirportListFile.class);
                if (airportListFile.getCode().equals("0000")) {
                    List<AirportListFile.Response> response = airportListFile.getResponse();

                    // Only the first city in the response decides: busnStatus 1 marks service
                    // available, any other value marks it missing.
                    if ((response.get(0).getBusnStatus()) == 1) {
                        if (check.equals("1")) {
                            aCheck = 1;
                        } else {
                            bCheck = 1;
                        }
                    } else {
                        if (check.equals("1")) {
                            aCheck = 0;
                        } else {
                            bCheck = 0;
                        }
                    }

                    // One missing flag is enough to hide the price row and show the out-of-range
                    // text, which the together button then treats as a block on calling.
                    if (aCheck == 0 || bCheck == 0) {
                        totaltxt.setVisibility(View.GONE);
                        totaltxt1.setVisibility(View.VISIBLE);
                        checkCallBtn = 1;
                    } else {
                        totaltxt.setVisibility(View.VISIBLE);
                        totaltxt1.setVisibility(View.GONE);
                        checkCallBtn = 0;
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * totaltxtLook is the second tappable price row; mPreMoneyDetailPopup holds the fare breakdown
     * filled by getPrePrice.
     */
    private LinearLayout totaltxtLook;
    private PreMoneyDetailPopup mPreMoneyDetailPopup;

    /**
     * 查询预付款
     */
    private void getPrePrice() {
        // Asks the server for a fare estimate from the stored route distance and duration; skipped
        // when carNat is "1" or either address is empty.
        if("1".equals(carNat)){
            return;
        }
        if (TextUtils.isEmpty(start.getText().toString()) ||
                TextUtils.isEmpty(termini.getText().toString())){
            return;
        }
        HttpRequestParams API = new HttpRequestParams();
        API.put("tokenId", tokenId);
        // The estimate request always sends carNat "2", whatever the field holds.
        API.put("carNat", "2");
        API.put("carType", carType);
        API.put("preMile", preMile);
        API.put("duration", preTime);
        API.put("passId", passId);
        API.put("cityCode", sp.getString("cityCode", ""));
        API.put("distCode", sp.getString("districtCode", ""));
        API.put("method", "order.getFuturePrice");
        API.addSecret();
        String URL = "https://api.example";
        HttpUtil.post(URL, API, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (waitingLayer != null) waitingLayer.dismiss();
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.getString("code").equals("0000")) {
                        JSONObject response = object.getJSONObject("response");
                        // cAddAmount adds the discount back onto aMoney and becomes the popup's
                        // full amount, while aMoney itself is passed as the discounted figure.
                        Double cAddAmount = Double.parseDouble(response.getString("aMoney")) + Double.parseDouble(response.getString("discountMoney"));
                        int num = Integer.parseInt(p.replace("人",""));
                        // The shown total is aMoney times the passenger count; preMoney is left
                        // unchanged, so the count wheel's OK later recomputes from the airport's
                        // line price.
                        String totalmoney = Util.moneyFormat(Double.valueOf(Double.parseDouble(response.getString("aMoney")) * num));
                        total.setText(totalmoney);
                        totaltxtLook.setVisibility(View.VISIBLE);
                        // A new popup replaces any earlier one, and its breakdown is filled only
                        // when the response text contains "startPrice".
                        mPreMoneyDetailPopup = new PreMoneyDetailPopup();
                        if (response.toString().contains("startPrice")){
                            mPreMoneyDetailPopup.setaMoney(Util.moneyFormat(cAddAmount));
                            mPreMoneyDetailPopup.setStartPrice(response.getString("startPrice"));
                            mPreMoneyDetailPopup.setMileagePrice(response.getString("mileagePrice"));
                            mPreMoneyDetailPopup.setFarAwayMoney(response.getString("farAwayMoney"));
                            mPreMoneyDetailPopup.setTimeDurationPrice(response.getString("timeDurationPrice"));
                            mPreMoneyDetailPopup.setDiscountMoney(response.getString("aMoney"));
                            mPreMoneyDetailPopup.setDiscountRate(response.getString("discountRate"));
                            mPreMoneyDetailPopup.setCarType(carType);
                            mPreMoneyDetailPopup.setDrviceType("2");
                        }
                    } else {
                        Toast.makeText(mActivity, "获取预估金额失败", Toast.LENGTH_SHORT).show();
                        // On a failed estimate total shows "0", which also keeps the price detail
                        // popup from opening in onClick.
                        total.setText("0");
                        totaltxtLook.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                if (waitingLayer != null) waitingLayer.dismiss();
                super.onFailure(error);
            }
        });
    }
}
