/*
 * Lets a passenger pick a start and an end city or area for a dedicated-line trip, swap the two,
 * and open a list of matching lines. It also checks for open or unpaid orders each time the page
 * becomes visible. The chosen names and codes are not kept in fields but in the "config"
 * SharedPreferences under startCode, startCityName, endCode and endCityName. The swap, the end
 * picker and the query all read them back from there. Picker results return through
 * onActivityResult with request codes 100 and 101. Once created, each visible hint runs
 * reconnectionTask: if an open order exists it may offer a dialog leading to a waiting or matching
 * screen, and if not it chains to getNoPayOrderTask, which may offer a dialog leading to the
 * journey list.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.NoPayDetailFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderMatchingActivity;
import com.calridex.XYNetCarPassenger.controller.order.activity.OrderWaitActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.WaitingLayer;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专线查询
 *
 */
public class CallCarSpecialLineFragment1 extends Fragment implements View.OnClickListener{

    /**
     * Tapping either field opens the city picker. Their text is set from picker results and from
     * the swap, and the end field's text is what isCheck and the swap test.
     */
    private EditText startCity,endCity;
    private ImageView fanchenBtn;
    private Button queryBtn;
    private TextView baoCheTv;
    /**
     * Set in onCreate. setUserVisibleHint can arrive before the fragment is created, and this flag
     * keeps the order check from running until then.
     */
    protected boolean isCreated = false;
    /**
     * Shared "config" store holding the login values read in onCreateView and the current
     * start/end selection, which outlives this fragment.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Reused for each navigation started from onClick.
     */
    private Intent intent;
    /**
     * Last picker result received in onActivityResult.
     */
    private CityAreaBean responseBean;
    private String start_code,end_code;
    private String passId,tokenId;
    /**
     * Inflated once and reused across onCreateView calls, so the same view tree and its field
     * contents come back when the view is recreated.
     */
    private View rootView;
    private boolean isFirst = true;
    private WaitingLayer waitingLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks that later visibility changes may start the network check.
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isCreated) {
            return;
        }

        // Each time the page turns visible the open-order request is sent again, so repeated
        // visits repeat the check and may show the dialog again.
        if(isVisibleToUser) {
           reconnectionTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call; later calls reuse the cached tree.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.callcar_choice_special_line1,container,false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        // Each time the view is created, the start selection is reset to the city chosen elsewhere
        // in the app (choiceCity and choice_city_code), replacing any start picked earlier. The
        // end keys are left as they were.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        edit = sp.edit();
        passId=sp.getString("passId", "");
        // The token is read from the key "tocken" and sent as tokenId in both requests.
        tokenId=sp.getString("tocken","");
        String startCityName=sp.getString("choiceCity", "");
        String startCityCode=sp.getString("choice_city_code", "");
        edit.putString("startCode",startCityCode);
        edit.putString("startCityName",startCityName);
        edit.commit();
        waitingLayer = new WaitingLayer(getActivity(), R.style.WaitingLayer);
        waitingLayer.setCancelable(true);
        // Registers the hosting activity with the application-wide list kept by AppApplication.
        AppApplication.getApp().addActivity(getActivity());
        startCity=(EditText)rootView.findViewById(R.id.start_city);
        endCity=(EditText)rootView.findViewById(R.id.end_city);
        fanchenBtn=(ImageView)rootView.findViewById(R.id.fanchen_btn);
        queryBtn=(Button)rootView.findViewById(R.id.query_btn);
        baoCheTv=(TextView)rootView.findViewById(R.id.bao_che_tv);
        startCity.setOnClickListener(this);
        endCity.setOnClickListener(this);
        fanchenBtn.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
        baoCheTv.setOnClickListener(this);
        startCity.setText(startCityName);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Each case is chosen by the id of the tapped view; any id not listed does nothing.
        switch (v.getId()) {
            case R.id.start_city:
                //起点城市或区域
                intent = new Intent(getActivity(), SpecialLineSelectCityActivity.class);
                intent.putExtra("type", "start");
                startActivityForResult(intent, 100);
                break;
            case R.id.end_city://终点城市或区域
                // Request code 101 pairs with result code 2 in onActivityResult.
                intent = new Intent(getActivity(), SpecialLineSelectCityActivity.class);
                intent.putExtra("type", "end");
                intent.putExtra("code",sp.getString("startCode","")); //把起点的城市Code传到终点选择界面
                startActivityForResult(intent, 101);
                break;
            case R.id.fanchen_btn://反转按钮
                // The swap needs an end; with an empty end field only a toast is shown and the
                // store is untouched.
                if (endCity.getText().toString().equals("")) {//判断终点城市是否有数据
                    ToastUtils.showTaost(getActivity(), "请选择目的地");
                } else {
                    // The swap reads all four values from preferences, not from the text fields,
                    // and writes them back crosswise in one commit. For example, start A/codeA and
                    // end B/codeB become start B/codeB and end A/codeA. The fields are then
                    // refreshed from the store.
                    String startCityName1 = sp.getString("startCityName", "");
                    String endCityName1 = sp.getString("endCityName", "");
                    String start_code1 = sp.getString("startCode", "");
                    String end_code1 = sp.getString("endCode", "");
                    edit.putString("startCode", end_code1);
                    edit.putString("startCityName", endCityName1);
                    edit.putString("endCode", start_code1);
                    edit.putString("endCityName", startCityName1);
                    edit.commit();
                    startCity.setText(sp.getString("startCityName", ""));
                    endCity.setText(sp.getString("endCityName", ""));
                }
                break;
            case R.id.query_btn://查询
                // Only the end field is validated; the start code is passed as stored, which may
                // be an empty string.
                if (isCheck()) {
                    intent = new Intent(getActivity(), CallCarSpecialLineListActivity.class);
                    intent.putExtra("startCode",sp.getString("startCode","")); //把起点的城市Code传到列表界面
                    intent.putExtra("endCode", sp.getString("endCode", ""));
                    startActivity(intent);
                }
                break;
            case R.id.bao_che_tv://包车
                ToastUtils.showTaost(getActivity(), "此功能暂未开放");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pairs 100/1 and 101/2 are acted on, so a cancelled picker or any other code
        // leaves the selection unchanged. A city name wins over an area name, and when both are
        // null nothing changes.
        if (requestCode == 100 && resultCode == 1) {
            responseBean = (CityAreaBean) data.getSerializableExtra("responseBean");
            if (responseBean != null) {
                // For example, a result with fromCityName set stores fromCityCode as startCode
                // even if an area is also present.
                if (responseBean.getFromCityName() != null) {

                    startCity.setText(responseBean.getFromCityName());
                    String startCode = responseBean.getFromCityCode();
                    String startCityName = responseBean.getFromCityName();
                    edit.putString("startCode", startCode);
                    edit.putString("startCityName", startCityName);
                    edit.commit();
                } else if (responseBean.getFromAreaName() != null) {
                    startCity.setText(responseBean.getFromAreaName());
                    String startCode = responseBean.getFromAreaCode();
                    String startCityName = responseBean.getFromAreaName();
                    edit.putString("startCode", startCode);
                    edit.putString("startCityName", startCityName);
                    edit.commit();

                }
            }
        } else if (requestCode == 101 && resultCode == 2) {
            responseBean = (CityAreaBean) data.getSerializableExtra("responseBean");
            if (responseBean != null) {
                // Same precedence for the end: the to-city fields are used first and the to-area
                // fields only when toCityName is null.
                if (responseBean.getToCityName() != null) {

                    endCity.setText(responseBean.getToCityName());
                    String endCode = responseBean.getToCityCode();
                    String endCityName = responseBean.getToCityName();
                    edit.putString("endCode", endCode);
                    edit.putString("endCityName", endCityName);
                    edit.commit();
                } else if (responseBean.getToAreaName() != null) {
                    endCity.setText(responseBean.getToAreaName());
                    String endCode = responseBean.getToAreaCode();
                    String endCityName = responseBean.getToAreaName();
                    edit.putString("endCode", endCode);
                    edit.putString("endCityName", endCityName);
                    edit.commit();

                }
            }
        }
    }

    /**
     * 检查所填的信息
     */
    private boolean isCheck() {
        // An empty end field blocks the query; the start field is not checked here.
        if (endCity.getText().toString().equals("")) {//判断终点城市是否有数据
            ToastUtils.showTaost(getActivity(), "请选择目的地城市或区域");
            return false;
        }
        return true;
    }

    /**
     * 查询乘客未完成的订单，有则弹窗提示，没有则查询待支付订单
     */
    private void reconnectionTask() {

        // Asks the server for the passenger's open orders, identified by the stored passId and
        // tokenId.
        HttpRequestParams hp = new HttpRequestParams();
        hp.put("method", "passengers.remindPassOrder");
        hp.put("passId",passId);
        hp.put("tokenId", tokenId);
        hp.addSecret();
        HttpUtil.post("https://api.example", hp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.i("TAGdata", response);
                try {
                    // A null body skips parsing and shows a network error toast instead.
                    if (response != null) {
                        // Strips a leading byte order mark so the JSONObject constructor does not
                        // reject the text.
                        response = JSONTokener(response);
                        JSONObject object = new JSONObject(response);
                        JSONObject orderObj = null;
                        JSONArray responseArray=null;
                        // Only the first array element's orderInfo becomes orderObj; the driver
                        // loop below still walks every element.
                        if (!object.isNull("response")) {
                            responseArray = object.getJSONArray("response");
                            if (responseArray.length() > 0) {
                                JSONObject upJsonObj = responseArray.getJSONObject(0);
                                orderObj = upJsonObj.getJSONObject("orderInfo");
                            }
                        }
                        // Code "0000" is success. A missing or empty response array means there is
                        // no open order, so the unpaid-order check runs next.
                        if (object.getString("code").equals("0000")) {
                            if (responseArray==null || responseArray.length() == 0) {
                                //请求待支付订单的接口
                                getNoPayOrderTask();
                            } else {
                                Intent intent = null;
                                //列表中有未完成订单，按第一个订单的状态处理
                                if (orderObj.getInt("orderStatus") == 0) {
                                    if(orderObj.getInt("orderType") == 1 && orderObj.getInt("carBusn") != 0){
                                        //有座位数时进入拼车匹配界面
                                        if(!orderObj.isNull("seatNumber")){
                                            intent = new Intent(getActivity(), OrderMatchingActivity.class);
                                            intent.putExtra("seatNumber", orderObj.getString("seatNumber"));
                                            intent.putExtra("singlePrice", orderObj.getString("price"));
                                        }else {
                                            intent = new Intent(getActivity(), OrderWaitActivity.class);
                                        }
                                    }else{
                                        intent = new Intent(getActivity(), OrderWaitActivity.class);
                                    }
                                } else {
                                    intent = new Intent(getActivity(), OrderWaitActivity.class);
                                    List<Response> resDvdInfo = new ArrayList<Response>();
                                    // Builds one Response per array element. Each field is copied
                                    // only when present, and imgAvator falls back to an empty
                                    // string when it is absent or null.
                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject obj = responseArray.getJSONObject(i);
                                        Response re = new Response();
                                        //司机名称
                                        if (obj.has("name")) {
                                            re.setName(obj.getString("name"));
                                        }
                                        //司机电话
                                        if (obj.has("loginMobile")) {
                                            re.setLoginMobile(obj.getString("loginMobile"));
                                        }
                                        //车牌
                                        if (obj.has("plateNum")) {
                                            re.setPlateNum(obj.getString("plateNum"));
                                        }
                                        //头像
                                        if (!obj.isNull("imgAvator")) {
                                            re.setImgAvator(obj.getString("imgAvator"));
                                        } else {
                                            re.setImgAvator("");
                                        }
                                        if (obj.has("driverId")) {
                                            re.setDriverId(obj.getString("driverId"));
                                        }
                                        // These three keys are detected by searching the element's
                                        // JSON text rather than with has().
                                        if (obj.toString().contains("casherNum")) {
                                            re.setCasherNum(obj.getString("casherNum"));
                                        }
                                        if (obj.toString().contains("carColor")) {
                                            re.setPlateColor(obj.getString("carColor"));
                                        }
                                        if (obj.has("brand")) {
                                            re.setBrand(obj.getString("brand"));
                                        }
                                        if (obj.toString().contains("carModel")) {
                                            re.setCarModel(obj.getString("carModel"));
                                        }
                                        if (obj.has("level")) {
                                            // The driver's level is stored as the average
                                            // evaluation star value.
                                            re.setAvgEvalStar(obj.getDouble("level"));
                                        }
                                        if (obj.has("tripStatus")) {
                                            re.setTripStatus(obj.getString("tripStatus"));
                                        }
                                        resDvdInfo.add(re);
                                    }

                                    intent.putExtra("checkCode", "checkCode");
                                    // The driver list is passed as one Serializable extra;
                                    // ArrayList is Serializable.
                                    intent.putExtra("resDvdInfo",(Serializable) resDvdInfo);
                                }
                                // Extras shared by every target screen. carType, orderType and
                                // carNat are sent as strings, while orderStatus and
                                // orderPrescptType are sent as ints.
                                intent.putExtra("carType",orderObj.getInt("carType")+"");
                                intent.putExtra("orderId", orderObj.getString("orderId"));
                                intent.putExtra("orderPrescptType", orderObj.getInt("orderPrescptType"));
                                //返回订单类型
                                intent.putExtra("orderType", orderObj.getInt("orderType") + "");
                                intent.putExtra("orderStatus", orderObj.getInt("orderStatus"));
                                intent.putExtra("startString", orderObj.getString("orderStartAddress"));
                                intent.putExtra("startLat", orderObj.getDouble("orderStartLat"));
                                intent.putExtra("startLon", orderObj.getDouble("orderStartLng"));
                                intent.putExtra("terminiString", orderObj.getString("orderEndAddress"));
                                intent.putExtra("endLat", orderObj.getDouble("orderEndLat"));
                                intent.putExtra("endLon", orderObj.getDouble("orderEndLng"));
                                intent.putExtra("orderTime", orderObj.getString("orderTime") + "");
                                intent.putExtra("carNat", orderObj.getInt("carNat") + "");
                                // carBusn 0 or 3 gives CallcarMainActivity, 1 gives
                                // CallcarIntercityActivity, and 2 adds type1 as well. Any other
                                // value sets no type extra.
                                if (orderObj.getInt("carBusn") == 0 || orderObj.getInt("carBusn") == 3) {
                                    intent.putExtra("type", "CallcarMainActivity");
                                } else if (orderObj.getInt("carBusn") == 1) {
                                    intent.putExtra("type", "CallcarIntercityActivity");
                                } else if (orderObj.getInt("carBusn") == 2) {
                                    intent.putExtra("type", "CallcarIntercityActivity");
                                    intent.putExtra("type1", "CallcarSpecialLinePayActivity");

                                }

                                String msg = "";
                                // orderPrescptType 0 omits the time from the message; any other
                                // value puts orderTime first.
                                if (orderObj.getInt("orderPrescptType") == 0) {
                                    msg = "您有未完成订单：起点：" + orderObj.getString("orderStartAddress") + ",终点：" + orderObj.getString("orderEndAddress");
                                } else {
                                    msg = "您有未完成订单：时间：" + orderObj.getString("orderTime") + ",起点：" + orderObj.getString("orderStartAddress") + ",终点：" + orderObj.getString("orderEndAddress");
                                }

                                if (!TextUtils.isEmpty(msg)) {
                                    // orderStatus is read as a string here, so an int 1 in the
                                    // JSON compares equal to "1". A dialog appears only for status
                                    // 1 with orderPrescptType 0, status 0, or status 6 with
                                    // carBusn 3; any other combination shows nothing.
                                    if ("1".equals(orderObj.getString("orderStatus")) && (orderObj.getInt("orderPrescptType") == 0)) { //已接单,并且是及时的订单
                                        initDialog2(R.layout.order_reconnection_dialog, msg, intent);
                                    } else if ("0".equals(orderObj.getString("orderStatus"))) {
                                        //已下单
                                        initDialog2(R.layout.order_reconnection_dialog, msg, intent);
                                    } else if ("6".equals(orderObj.getString("orderStatus")) && orderObj.getInt("carBusn") == 3) {
                                        //待支付
                                        initDialog2(R.layout.order_reconnection_dialog, msg, intent);
                                    }
                                }


                            }

                        } else {
                            // With no stored passenger id the failure is not shown, so a
                            // logged-out user sees no error toast.
                            if (passId != null && !passId.equals("")) {
                                ToastUtils.showTaost(getActivity(), "调用后端服务passengers.remindPassOrder错误，服务不可用。");
                            }
                        }
                    } else {
                        ToastUtils.showTaost(getActivity(), "网络错误,请检查网络！");
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a required key missing from orderInfo, ends the handler
                    // here with only a log entry and no dialog.
                    e.printStackTrace();
                    Log.d("TAG", e.toString());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /*
     * 用来判断服务器返回的json中是否有BOM,

     * 如果有就截掉,否则解析数据时会抛异常

     */

    public String JSONTokener(String in) {

        // consume an optional byte order mark (BOM) if it exists

        if (in != null && in.startsWith("\ufeff")) {

            in = in.substring(1);

        }

        return in;

    }

    // 弹起dialog
    private void initDialog2(int layoutResID, String msg, final Intent intent) {
        // Shows a confirmation dialog for the open order; confirming starts the prepared intent.
        try {

            // The content layout is set after show(), so it replaces the layout the AlertDialog
            // installs when shown, and the window exists for the size changes.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.show();
            dialog.setContentView(layoutResID);
            Window window = dialog.getWindow();

            Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

            WindowManager.LayoutParams params = window.getAttributes();
            int height = d.getHeight() / 3;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The width is three quarters of the screen, divided first. For example, 1080 px gives
            // 1080 / 4 = 270, then 270 * 3 = 810.
            params.width = d.getWidth() / 4 * 3;
            window.setAttributes(params);

            // The user must press one of the two buttons to close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            TextView msgTV = (TextView) window.findViewById(R.id.order_reconnection_dialog_info);
            msgTV.setText(msg);
            TextView orderCancle = (TextView) window.findViewById(R.id.order_reconnection_dialog_cancle_btn);
            TextView confClick = (TextView) window.findViewById(R.id.order_reconnection_dialog_btn);
            orderCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screen is started before the dialog is dismissed.
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building the dialog, such as the fragment having lost its
            // activity, is printed and no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * 乘客端待支付订单接口
     */
    private void getNoPayOrderTask() {
        // Asks the server whether the passenger has an unpaid order, using the same identity
        // values as reconnectionTask.
        HttpRequestParams hp = new HttpRequestParams();

        hp.put("method", "passengers.passNoPayOrder");
        hp.put("passId",passId);
        hp.put("tokenId", tokenId);
        hp.addSecret();
        HttpUtil.post("https://api.example", hp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The whole body is mapped with Gson into NoPayDetailFile before its code is
                // checked.
                NoPayDetailFile dataFile = new GsonFrame<NoPayDetailFile>().parseDataWithGson(response, NoPayDetailFile.class);
                if ("0000".equals(dataFile.getCode())) {
                    // Response state "1" means an unpaid order exists; any other state shows
                    // nothing.
                    if ("1".equals(dataFile.getResponse().getState())) { //有待支付订单时弹窗提示
                        initDialog(R.layout.order_nopay_dialog);
                    }
                } else {
                    // On a non-success code, the first sub_errors entry's message is shown if it
                    // is not empty. A body without that array just prints the exception.
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray array = json.getJSONArray("sub_errors");
                        String message = array.getJSONObject(0).getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showTaost(getActivity(), message);
                        }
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

    // 弹起dialog
    private void initDialog(int layoutResID) {
        // The reply can arrive after the fragment has left its activity; returning here avoids
        // building a dialog with no context.
        if (getActivity() == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setContentView(layoutResID);
        Window window = dialog.getWindow();

        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same three-quarter screen width as initDialog2, with the height wrapping the content.
        params.width = d.getWidth() / 4 * 3;

        window.setAttributes(params);
        TextView orderCancle = (TextView) window.findViewById(R.id.order_nopay_dialog_cancle_btn);
        TextView confClick = (TextView) window.findViewById(R.id.order_nopay_dialog_btn);

        orderCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the journey list, where the unpaid order can be reached.
                startActivity(new Intent(getActivity(), MyJourneyActivity.class));
                dialog.dismiss();
            }
        });
    }
}
