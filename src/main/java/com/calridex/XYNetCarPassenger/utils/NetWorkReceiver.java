/*
 * Watches connectivity broadcasts and, when the network comes back, asks the server whether the
 * passenger still has an unfinished order. onReceive runs reconnectionTask once per loss and
 * recovery, tracked by isWork. reconnectionTask reads the saved passenger id and token and posts
 * the query through HttpUtil. From the first order in the reply it picks a screen, fills its
 * extras and starts it after finishing any open order screens.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkReceiver extends BroadcastReceiver {
    /**
     * True once the recovery query has been sent and false after a disconnect. It only suppresses
     * repeats while the same receiver object handles successive broadcasts.
     */
    private boolean isWork;
    public Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for reconnectionTask and the response handler, which run after onReceive returns
        // and start activities from it.
        mContext = context;
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //连接后的操作
            NetworkInfo info = conMan.getActiveNetworkInfo() ;
            // A null active network, or one that is not available, counts as offline.
            if(info != null && info.isAvailable()) {

                if(!isWork) {
                    //断线恢复后，后台发出查询请求，查询服务器是否有未完成订单，若有，直接进入该页面。

                    reconnectionTask();

                    // Set right after the request is sent, not when it succeeds, so a failed query
                    // is not retried until the network drops again.
                    isWork = true;
                }
            }else{
                isWork=false;
                ToastUtils.showTaost(context, "您的设备处于断网状态！");
            }
        }
    }

    /**
     * 断线后执行的动作
     * 发出查询请求，查询服务器目前的订单状态。
     */

    private void reconnectionTask(){
        SharedPreferences preferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        String passId = "",tocken = "";
        // The token is read only when a passenger id is stored; otherwise both are sent as empty
        // strings.
        if(!TextUtils.isEmpty(preferences.getString("passId",""))){
            passId = preferences.getString("passId","");
            tocken = preferences.getString("tocken","");
        }

        HttpRequestParams params1 = new HttpRequestParams();
        params1.put("method", "passengers.remindPassOrder");
        params1.put("passId", passId);

        params1.put("tokenId", tocken);//密匙
        params1.addSecret();
        //发出查询请求。
        HttpUtil.post("https://api.example", params1, new AsyncHttpResponseHandler() {
            public void onSuccess(String s) {
                if (s != null) {
                    try {
                        s = JSONTokener(s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject1 = null;
                        JSONObject jsonObject2 = null;
                        JSONArray jsonArray1 = null;
                        // Only the first element of "response" supplies orderInfo; jsonObject1
                        // stays null when "response" is null, absent or empty.
                        if (!jsonObject.isNull("response")) {
                            jsonArray1 = jsonObject.getJSONArray("response");
                            if (jsonArray1.length() > 0) {
                                jsonObject2 = jsonArray1.getJSONObject(0);
                                jsonObject1 = jsonObject2.getJSONObject("orderInfo");
                            }
                        }
                        // Any reply code other than 0000 ends here with no action. A missing code,
                        // or any other absent required key, throws JSONException, which aborts the
                        // whole handling.
                        String success_code = jsonObject.getString("code");
                        if (success_code.equals("0000")) {
                            // No open order: if IsForegoundActivity.isForeground reports the
                            // waiting screen, its stored instance is finished.
                            if (jsonArray1 == null || jsonArray1.length() == 0) {
                                TLog.a("TAG",  "rece***没单，路过***r");
                                if(IsForegoundActivity.isForeground(mContext,"com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity")) {
                                    OrderWaitActivity.waitActivityInstance.finish();
                                }
                            } else {
                                Intent intent1;
                                // orderStatus 0 picks between the matching and waiting screens.
                                // Any other status collects driver details from every element of
                                // the response array for the waiting screen.
                                if (jsonObject1.getInt("orderStatus") == 0) {

                                    // E.g. orderType 1 with carBusn 1 and a seatNumber goes to
                                    // OrderMatchingActivity with seatNumber and price. carBusn 0,
                                    // or no seatNumber, goes to OrderWaitActivity.
                                    if (jsonObject1.getInt("orderType") == 1&&jsonObject1.getInt("carBusn")!=0) {
                                        if(!jsonObject1.isNull("seatNumber")) {
                                            intent1 = new Intent(mContext, OrderMatchingActivity.class);
                                            intent1.putExtra("seatNumber", jsonObject1.getString("seatNumber"));
                                            intent1.putExtra("singlePrice", jsonObject1.getString("price"));
                                        }else{
                                            intent1 = new Intent(mContext,OrderWaitActivity.class);
                                        }
                                    } else {
                                        intent1 = new Intent(mContext, OrderWaitActivity.class);
                                    }
                                } else {
                                    List<Response> resDvdInfo = new ArrayList<>();
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject jsonObject3 = jsonArray1.getJSONObject(i);
                                        Response response1 = new Response();
                                        response1.setName(jsonObject3.getString("name"));
                                        response1.setLoginMobile(jsonObject3.getString("loginMobile"));
                                        response1.setPlateNum(jsonObject3.getString("plateNum"));
                                        // imgAvator is optional, and every other driver field must
                                        // be present or the parse fails.
                                        if(!jsonObject3.isNull("imgAvator")) {
                                            response1.setImgAvator(jsonObject3.getString("imgAvator"));
                                        }
                                        response1.setDriverId(jsonObject3.getString("driverId"));
                                        response1.setCasherNum(jsonObject3.getString("casherNum"));
                                        response1.setPlateColor(jsonObject3.getString("carColor"));
                                        response1.setBrand(jsonObject3.getString("brand"));
                                        response1.setAvgEvalStar(jsonObject3.getDouble("level"));
                                        response1.setTripStatus(jsonObject3.getString("tripStatus"));
                                        resDvdInfo.add(response1);
                                    }
                                    intent1 = new Intent(mContext,OrderWaitActivity.class);
                                    intent1.putExtra("checkCode","checkCode");
                                    // The list travels as a Serializable extra, so its Response
                                    // elements must be serializable for the intent to be
                                    // delivered.
                                    intent1.putExtra("resDvdInfo", (Serializable) resDvdInfo);
                                }
                                // Extras mix types: carType, orderType, carNat, endLat, endLon and
                                // orderTime are strings, orderPrescptType and orderStatus are
                                // ints, and startLat and startLon are doubles. The receiving
                                // screen must read each with the matching getter.
                                intent1.putExtra("carType", "" +  jsonObject1.getInt("carType"));
                                intent1.putExtra("orderId", jsonObject1.getString("orderId"));
                                intent1.putExtra("orderPrescptType", jsonObject1.getInt("orderPrescptType"));
                                intent1.putExtra("orderType", "" + jsonObject1.getInt("orderType"));
                                TLog.e("callcarmain  orderType1" + jsonObject1.getInt("orderType"));
                                intent1.putExtra("orderStatus", jsonObject1.getInt("orderStatus"));
                                intent1.putExtra("startString", jsonObject1.getString("orderStartAddress"));
                                intent1.putExtra("startLat", jsonObject1.getDouble("orderStartLat"));
                                intent1.putExtra("startLon", jsonObject1.getDouble("orderStartLng"));
                                intent1.putExtra("terminiString", jsonObject1.getString("orderEndAddress"));
                                intent1.putExtra("endLat", "" + jsonObject1.getDouble("orderEndLat"));
                                intent1.putExtra("endLon", "" + jsonObject1.getDouble("orderEndLng"));
                                intent1.putExtra("orderTime", "" + jsonObject1.getString("orderTime"));
                                // carBusn 0, 1 and 2 each set a screen name in "type", and any
                                // other value adds no type extra.
                                if (jsonObject1.getInt("carBusn") == 0) {
                                    intent1.putExtra("type","CallcarMainActivity");
                                } else if (jsonObject1.getInt("carBusn") == 1) {
                                    intent1.putExtra("type","CallcarIntercityActivity");
                                } else if(jsonObject1.getInt("carBusn") == 2){
                                    intent1.putExtra("type", "CallcarAirportActivity");
                                }
                                intent1.putExtra("carNat", "" + jsonObject1.getInt("carNat"));
                                String LocalContent;
                                if (jsonObject1.getInt("orderPrescptType") == 0) {
                                    LocalContent = "您有未完成订单：" + "起点：" + jsonObject1.getString("orderStartAddress") + ",终点：" + jsonObject1.getString("orderEndAddress");
                                } else {
                                    LocalContent = "您有未完成订单：" + "时间：" + jsonObject1.getString("orderTime") + ",起点：" + jsonObject1.getString("orderStartAddress") + ",终点：" + jsonObject1.getString("orderEndAddress");
                                }
                                TLog.a("TAG", "r***您有未完成订单***r");
                                // Open order screens are finished first, so the new one replaces
                                // them rather than stacking on top.
                                if (OrderWaitActivity.waitActivityInstance != null) {
                                    OrderWaitActivity.waitActivityInstance.finish();
                                }

                                if ( OrderMatchingActivity.instance != null) {
                                    OrderMatchingActivity.instance.finish();
                                }

                                // A receiver's context is not an Activity, so starting one from it
                                // needs FLAG_ACTIVITY_NEW_TASK.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("TAG", e.toString());
                    }
                }
            }

            public void onFailure(Throwable throwable) {
                // Failures go only to the library's default handling, and nothing is retried.
                super.onFailure(throwable);
            }
        });

    }
    String JSONTokener(String in) {

        // Removes a leading byte-order mark so JSONObject can parse the reply. E.g. text beginning
        // with U+FEFF and then an opening brace comes back starting at the brace, while null and
        // other text are returned unchanged.
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
}
