/*
 * Shows a passenger the driver and car of one past intercity trip and, if the trip is not yet
 * rated, collects an anonymous star rating, tag labels and free text and posts them. onCreate
 * reads the trip id and statuses from the launching intent and the passenger id and token from the
 * "config" preferences. It then fills the tag labels from cache or the server and requests the
 * trip record. The reply picks one of three screens: cancellation (tripStatus 3 or 4), a read-only
 * past review (flag 1) or the rating form (flag 0). In the form, star changes swap the tag set,
 * label taps toggle entries in the shared list, and commit joins that list into the ";"-separated
 * string it sends.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.JourneyDetail;
import com.calridex.XYNetCarPassenger.bean.LoadEvaluateData;
import com.calridex.XYNetCarPassenger.bean.orderError;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CommentLabelFile;
import com.calridex.XYNetCarPassenger.controller.journey.activity.ConsumeDetailActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Unicode2Utf8;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the commit button, the call and message icons and the edit
 * area. The six selectable tag labels use lableListener instead, and the rating bar uses
 * RatingBarChangeListener.
 */
public class InterCityCommentActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Hidden on the cancellation screen, where only the driver card and the warning views remain.
     */
    private ScrollView completeOrderSl;
    private ImageView photoIv;
    private TextView nameTv;
    private TextView carNumberTv;
    private TextView carColorTv;
    private TextView carBrandTv;
    private TextView carTypeTv;
    /**
     * Made visible on both the rating form and the read-only review, but not by the cancellation
     * path.
     */
    private LinearLayout visableLl;
    private ImageView callNumber;
    private ImageView sendMessageIv;
    private TextView evaluateNumberTv;
    /**
     * Shows the driver's average level from the trip reply. userEvaluate below is the passenger's
     * own rating for this trip.
     */
    private RatingBar showEvaluate;
    /**
     * Editable only on the rating form (flag 0). It is locked again after a submit and on the
     * read-only review.
     */
    private RatingBar userEvaluate;
    private TextView evaluateTv;
    /**
     * Free text for the review. On the read-only review it instead shows the stored label string
     * and is disabled.
     */
    private EditText evaluateEd;
    private Button commitBt;

    private LinearLayout editBgLl;
    private LinearLayout evaluateAllLl;
    /**
     * Made visible once the passenger picks a star count, together with that count's six labels.
     */
    private LinearLayout initialShowLl;
    private TextView typeTv;
    private LinearLayout shareLl;
    private ImageView waringIv;
    private TextView warinCancleTv;
    /**
     * lableLl2 and lableShow1 to lableShow6 form the read-only label row for an earlier review.
     * lableLl and lable1 to lable6 are the selectable labels of the form.
     */
    private LinearLayout lableLl2;
    private TextView lableShow1;
    private TextView lableShow2;
    private TextView lableShow3;
    private TextView lableShow4;
    private TextView lableShow5;
    private TextView lableShow6;
    private TextView lable1;
    private TextView lable2;
    private TextView lable3;
    private TextView lable4;
    private TextView lable5;
    private TextView lable6;
    private LinearLayout lableLl;

    /**
     * start1 to start5 hold the label sets for one to five stars, filled by loadEvaluate.
     * showEvaluat and initLable read indices 0 to 5, so each set needs at least six entries. They
     * stay null until that request succeeds.
     */
    private String[] start1;
    private String[] start2;
    private String[] start3;
    private String[] start4;
    private String[] start5;
    /**
     * The selected labels joined as "A;B;", built by changeUi and sent as evalLabel. It keeps its
     * value after list is cleared, so a retry after a failed submit sends the same string again.
     */
    private String strIndex;

    /**
     * Each flag is true while its label is unselected, meaning the next tap selects it. The flag
     * flips after every tap and nomalColor resets all six to true. So isSelectN is false exactly
     * while labelN's text sits in list.
     */
    private boolean isSelect1=true;
    private boolean isSelect2=true;
    private boolean isSelect3=true;
    private boolean isSelect4=true;
    private boolean isSelect5=true;
    private boolean isSelect6=true;
    /**
     * Accumulator for the label join in changeUi. It starts as null, so the first concatenation
     * produces a string beginning with "null", which the split there removes.
     */
    private String s;
    /**
     * The "config" preferences. They supply passId and the token and cache the default label texts
     * under commentLabel1 to commentLabel6.
     */
    private SharedPreferences sp;
    private String passId;
    private String tokenId;
    /**
     * Trip id from the intent extra "genId". It is sent with the trip-detail request.
     */
    private String genIdStr;
    /**
     * orderId and driverId are set only by showJourneyDetail. They are sent with the review, and
     * orderId also goes to the consume detail screen. The cancellation path never sets them.
     */
    private String orderId;
    private String driverId;
    /**
     * From the intent, defaulting to 0. Only the value 0 lets the detail click open
     * ConsumeDetailActivity.
     */
    private int carNat;
    Handler handler = new Handler();
    /**
     * Parsed reply of GetCommentTask; only its value5 list is read.
     */
    private CommentLabelFile commentLabelFile;
    private String payStatus;
    private String tripStatus;
    private String loginMobile;//司机手机号
    /**
     * Envelope of the trip-detail reply. Only its code is checked, and "0000" counts as success.
     */
    private CodeData codeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_city_comment);
        // Registers this screen with the application object, which keeps its own list of
        // activities.
        AppApplication.getApp().addActivity(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calridex.XYNetCarPassenger.broadcast.intercity");

        Intent intent = getIntent();
        genIdStr = intent.getStringExtra("genId");
        payStatus = intent.getStringExtra("payStatus");
        tripStatus = intent.getStringExtra("tripStatus");
        // getIntExtra returns 0 when the extra is absent, which is the value that allows the
        // detail screen.
        carNat = intent.getIntExtra("carNat",0);

        initHead(getResources().getString(R.string.journey_anonymity_evaluate),false,"");
        if (sp == null) {
            sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        //乘客id
        passId = sp.getString("passId", "");
        // The token is read under the key "tocken". Both ids default to empty strings, and every
        // request in this class sends the token.
        tokenId = sp.getString("tocken", "");
        // initViews has to run before initEvents, because initEvents attaches listeners to the
        // views it finds.
        initViews();
        initEvents();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initViews() {
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        evaluateAllLl= (LinearLayout) findViewById(R.id.evaluate_all_ll);
        visableLl = (LinearLayout) findViewById(R.id.ll_visable);
        carColorTv = (TextView) findViewById(R.id.car_color_tv);//车颜色
        carBrandTv = (TextView) findViewById(R.id.car_brand_tv);//车品牌
        carTypeTv = (TextView) findViewById(R.id.car_type_tv);//车型号
        nameTv = (TextView) findViewById(R.id.name_tv);//姓名
        carNumberTv = (TextView) findViewById(R.id.car_number_tv);//车牌号
        callNumber = (ImageView) findViewById(R.id.call_number_iv);//联系司机的电话
        sendMessageIv = (ImageView) findViewById(R.id.send_message_iv);//联系司机的信息

        evaluateNumberTv = (TextView) findViewById(R.id.evaluate_number_tv);//服务星数
        showEvaluate = (RatingBar) findViewById(R.id.show_evaluate_rb);//显示服务星数
        userEvaluate = (RatingBar) findViewById(R.id.user_evaluate_rb);//用户评价星数

        evaluateTv = (TextView) findViewById(R.id.evaluate_tv);//评论内容
        evaluateEd = (EditText) findViewById(R.id.evaluate_ed);
        shareLl = (LinearLayout) findViewById(R.id.share_ll);
        commitBt = (Button) findViewById(R.id.commit_bt);

        lable1 = (TextView) findViewById(R.id.label_1);
        lable2 = (TextView) findViewById(R.id.label_2);
        lable3 = (TextView) findViewById(R.id.label_3);
        lable4 = (TextView) findViewById(R.id.label_4);
        lable5 = (TextView) findViewById(R.id.label_5);
        lable6 = (TextView) findViewById(R.id.label_6);

        lableLl = (LinearLayout) findViewById(R.id.lable_ll);
        typeTv = (TextView) findViewById(R.id.type_tv);
        initialShowLl = (LinearLayout) findViewById(R.id.initial_show_ll);
        editBgLl = (LinearLayout) findViewById(R.id.edit_bg_ll);
        completeOrderSl = (ScrollView) findViewById(R.id.complete_order_sl);

        waringIv= (ImageView) findViewById(R.id.warning_iv);
        warinCancleTv= (TextView) findViewById(R.id.warning_cancle_tv);

        //显示评论
        lableShow1 = (TextView) findViewById(R.id.label_show1);
        lableShow2 = (TextView) findViewById(R.id.label_show2);
        lableShow3 = (TextView) findViewById(R.id.label_show3);
        lableShow4 = (TextView) findViewById(R.id.label_show4);
        lableShow5= (TextView) findViewById(R.id.label_show5);
        lableShow6 = (TextView) findViewById(R.id.label_show6);
        lableLl2 = (LinearLayout) findViewById(R.id.lable_ll2);

        // Only commentLabel1 decides whether the cache is used. When present, all six cached texts
        // are read. They stay in place until a star count is picked, which replaces them with that
        // count's server set.
        if (TextUtils.isEmpty(sp.getString("commentLabel1", ""))) {
            GetCommentTask();
        } else {
            lable1.setText(sp.getString("commentLabel1", ""));
            lable2.setText(sp.getString("commentLabel2", ""));
            lable3.setText(sp.getString("commentLabel3", ""));
            lable4.setText(sp.getString("commentLabel4", ""));
            lable5.setText(sp.getString("commentLabel5", ""));
            lable6.setText(sp.getString("commentLabel6", ""));
        }

        // Runs last, so every view the trip reply touches has already been found.
        initShow();
    }

    /**
     * Keeps the whole evaluation area hidden until the trip reply decides which of the three
     * screens to build.
     */
    private void initShow() {
        //评论all隐藏
        evaluateAllLl.setVisibility(View.GONE);

        userJourneyDetail();
    }

    /**
     * 跨城的
     * //订单状态订单完成用户评价
     */
    private void userJourneyDetail() {
        // Builds the trip-detail request. Here and in every other request of this class, addSecret
        // comes after all put calls, so new parameters belong above it.
        final HttpRequestParams httpParams = new HttpRequestParams();
        httpParams.put("method", "order.getPassHistoryTripInfo");
        httpParams.put("genId", genIdStr);
        httpParams.put("tokenId", tokenId);
        httpParams.put("passId", passId);
        httpParams.addSecret();

        HttpUtil.post("https://service.example", httpParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Log.e("市内历史订单详情", "= " + s);
                String tostring = s;
                String unicode = Unicode2Utf8.decodeUnicode(tostring);
                codeData = new Gson().fromJson(unicode, CodeData.class);
                TLog.a("info", "----------------" + unicode);
                // Any code other than "0000" goes to showJourneyFailure, which reads the body as
                // an error object with sub_errors.
                if (codeData.getCode().equals("0000")) {
                    // tripStatus comes from the launching intent. The values "3" and "4" show the
                    // cancellation screen, and every other value shows the completed-trip screen.
                    if (tripStatus.equals("3") || tripStatus.equals("4")) {
                        orderCancel(unicode);
                    } else {
                        JourneyDetail journeyDetail = new Gson().fromJson(s, JourneyDetail.class);
                        // Only the first record of response is shown on the completed-trip screen.
                        JourneyDetail.ResponseBean item = journeyDetail.getResponse().get(0);
                        showJourneyDetail(item);
                    }
                } else {
                    showJourneyFailure(s);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                // A network failure only shows a toast, so the evaluation area stays hidden.
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Shows one toast per sub error, in the order the server lists them.
     */
    protected void showJourneyFailure(String s) {
        orderError journeyError = new Gson().fromJson(s, orderError.class);
        List<orderError.SubErrorsBean> sub_errors = journeyError.getSub_errors();
        for (orderError.SubErrorsBean item : sub_errors) {
            String message = item.getMessage();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the cancellation screen. Each record in response rewrites the same views, so with
     * several records the last one is what remains on screen.
     */
    protected void orderCancel(String s) {
        JourneyDetail journeyDetail = new Gson().fromJson(s, JourneyDetail.class);
        List<JourneyDetail.ResponseBean> response = journeyDetail.getResponse();
        for (JourneyDetail.ResponseBean item : response) {
            String brand = item.getBrand();
            String carModel = item.getCarModel();
            String plateNum = item.getPlateNum();
            String carColor = item.getCarColor();
            String name = item.getName();
            String imgAvator = item.getImgAvator();
            double level = item.getLevel();
            // Kept for the call and message icons, which dial or text this number.
            loginMobile = item.getLoginMobile();

            completeOrderSl.setVisibility(View.GONE);
            shareLl.setVisibility(View.GONE);
            waringIv.setVisibility(View.VISIBLE);
            warinCancleTv.setVisibility(View.VISIBLE);

            // Shows the first character of the name followed by "师傅". For example, a
            // three-character name keeps only its first character. A null or one-character name
            // leaves nameTv as the layout set it.
            if (name != null && name.length() > 1) {
                nameTv.setText(name.substring(0, 1) + "师傅");//姓名   carOwner
            }
            carColorTv.setText(carColor);// 车颜色
            carBrandTv.setText(brand);//carCode
            carTypeTv.setText("" + carModel);//车型号  carLevel
            // The double level is cast to float for the bar. The text view shows Java's double
            // text, so 4.5 reads "4.5" and 5 reads "5.0".
            showEvaluate.setRating((float) level);// 评价星级 level  evaluateNumberTv
            evaluateNumberTv.setText("" + level);
            // The cancellation layout loads the avatar at 50x50, while the normal layout uses
            // 80x80; both fall back to a local image when the URL is empty.
            if (!TextUtils.isEmpty(imgAvator)) {
                Picasso.with(this).load(imgAvator).error(R.drawable.driver_default_icon).resize(50, 50).centerCrop().into(photoIv);
            } else {
                photoIv.setImageResource(R.drawable.balance_photo);
            }
            //车牌号码  pNunber
            carNumberTv.setText(plateNum);

            evaluateAllLl.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Fills the driver card from one trip record and stores orderId, driverId and loginMobile for
     * the submit, detail and contact actions. flag 0 builds the rating form and flag 1 the
     * read-only review. Any other flag leaves the evaluation area hidden.
     */
    protected void showJourneyDetail(JourneyDetail.ResponseBean item) {

        item.getCarType();
        String brand = item.getBrand();
        double level = item.getLevel();
        String carColor = item.getCarColor();
        String carModel = item.getCarModel();
        String evalContent = item.getEvalContent();
        String evalLabel = item.getEvalLabel();
        int evalLevel = item.getEvalLevel();
        String imgAvator = item.getImgAvator();
        loginMobile = item.getLoginMobile();
        String name = item.getName();
        orderId = item.getOrderId();
        String plateNum = item.getPlateNum();
        int flag = item.getFlag();
        driverId = item.getDriverId();

        if (name != null && name.length() > 1) {
            nameTv.setText(name.substring(0, 1) + "师傅");//姓名   carOwner
        }
        carColorTv.setText(carColor);// 车颜色
        carBrandTv.setText(brand);//carCode
        carTypeTv.setText("" + carModel);//车型号  carLevel
        showEvaluate.setRating((float) level);// 评价星级 level  evaluateNumberTv
        evaluateNumberTv.setText("" + level);
        if (!TextUtils.isEmpty(imgAvator)) {
            Picasso.with(this).load(imgAvator).error(R.drawable.driver_default_icon).resize(80, 80).centerCrop().into(photoIv);

        } else {
            photoIv.setImageResource(R.drawable.balance_photo);
        }
        //车牌号码  pNunber
        carNumberTv.setText(plateNum);
        // Rating form. loadEvaluate starts the label-set request, so the bar is editable right
        // away but has no listener until that request succeeds.
        if (flag == 0) {
            loadEvaluate();
            evaluateAllLl.setVisibility(View.VISIBLE);
            commitBt.setVisibility(View.VISIBLE);
            editBgLl.setVisibility(View.VISIBLE);
            // The edit-area click listener is attached only here, so tapping that area does
            // nothing on the other screens.
            editBgLl.setOnClickListener(this);
            //状态显示
            visableLl.setVisibility(View.VISIBLE);
            userEvaluate.setIsIndicator(false);
            waringIv.setVisibility(View.GONE);
            warinCancleTv.setVisibility(View.GONE);

            lableLl2.setVisibility(View.GONE);

        } else if (flag == 1) {

            // Read-only review. evalLabel is split on ";", and String.split drops trailing empty
            // entries, so "A;B;" gives ["A","B"] and two labels are shown. An empty but non-null
            // evalLabel gives one empty entry.
            List<String> list = new ArrayList<String>();
            if (evalLabel != null) {
                String[] split = evalLabel.split(";");
                for (int i = 0; i < split.length; i++) {
                    list.add(split[i]);
                }
                lableLl.setVisibility(View.GONE);
                lableLl2.setVisibility(View.VISIBLE);

            } else {
                lableLl.setVisibility(View.GONE);
                lableLl2.setVisibility(View.GONE);
            }
            // Fills the first n lableShow views with white, disabled, ringed labels and hides the
            // rest. A count of 0 or more than 6 matches no case, so every lableShow keeps its
            // layout state.
            switch (list.size()) {
                case 1:
                    lableShow1.setText(list.get(0));
                    lableShow1.setTextColor(Color.WHITE);
                    lableShow1.setEnabled(false);
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setVisibility(View.GONE);
                    lableShow3.setVisibility(View.GONE);
                    lableShow4.setVisibility(View.GONE);
                    lableShow5.setVisibility(View.GONE);
                    lableShow6.setVisibility(View.GONE);
                    break;
                case 2:
                    lableShow1.setTextColor(Color.WHITE);
                    lableShow2.setTextColor(Color.WHITE);
                    lableShow1.setText(list.get(0));
                    lableShow2.setText(list.get(1));

                    lableShow1.setEnabled(false);
                    lableShow2.setEnabled(false);
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));

                    lableShow3.setVisibility(View.GONE);
                    lableShow4.setVisibility(View.GONE);
                    lableShow5.setVisibility(View.GONE);
                    lableShow6.setVisibility(View.GONE);
                    break;
                case 3:
                    lableShow1.setTextColor(Color.WHITE);
                    lableShow2.setTextColor(Color.WHITE);
                    lableShow3.setTextColor(Color.WHITE);
                    lableShow1.setEnabled(false);
                    lableShow2.setEnabled(false);
                    lableShow3.setEnabled(false);
                    lableShow1.setText(list.get(0));
                    lableShow2.setText(list.get(1));
                    lableShow3.setText(list.get(2));

                    lableShow4.setVisibility(View.GONE);
                    lableShow5.setVisibility(View.GONE);
                    lableShow6.setVisibility(View.GONE);
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 4:
                    lableShow1.setTextColor(Color.WHITE);
                    lableShow2.setTextColor(Color.WHITE);
                    lableShow3.setTextColor(Color.WHITE);
                    lableShow4.setTextColor(Color.WHITE);

                    lableShow1.setEnabled(false);
                    lableShow2.setEnabled(false);
                    lableShow3.setEnabled(false);
                    lableShow4.setEnabled(false);

                    lableShow1.setText(list.get(0));
                    lableShow2.setText(list.get(1));
                    lableShow3.setText(list.get(2));
                    lableShow4.setText(list.get(3));

                    lableShow5.setVisibility(View.GONE);
                    lableShow6.setVisibility(View.GONE);
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 5:
                    lableShow1.setTextColor(Color.WHITE);
                    lableShow2.setTextColor(Color.WHITE);
                    lableShow3.setTextColor(Color.WHITE);
                    lableShow4.setTextColor(Color.WHITE);
                    lableShow5.setTextColor(Color.WHITE);

                    lableShow1.setEnabled(false);
                    lableShow2.setEnabled(false);
                    lableShow3.setEnabled(false);
                    lableShow4.setEnabled(false);
                    lableShow5.setEnabled(false);

                    lableShow1.setText(list.get(0));
                    lableShow2.setText(list.get(1));
                    lableShow3.setText(list.get(2));
                    lableShow4.setText(list.get(3));
                    lableShow5.setText(list.get(4));

                    lableShow6.setVisibility(View.GONE);
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 6:

                    lableShow1.setTextColor(Color.WHITE);
                    lableShow2.setTextColor(Color.WHITE);
                    lableShow3.setTextColor(Color.WHITE);
                    lableShow4.setTextColor(Color.WHITE);
                    lableShow5.setTextColor(Color.WHITE);
                    lableShow6.setTextColor(Color.WHITE);

                    lableShow1.setEnabled(false);
                    lableShow2.setEnabled(false);
                    lableShow3.setEnabled(false);
                    lableShow4.setEnabled(false);
                    lableShow5.setEnabled(false);
                    lableShow6.setEnabled(false);

                    lableShow1.setText(list.get(0));
                    lableShow2.setText(list.get(1));
                    lableShow3.setText(list.get(2));
                    lableShow4.setText(list.get(3));
                    lableShow5.setText(list.get(4));
                    lableShow6.setText(list.get(5));
                    lableShow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    lableShow6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
            }
            // The earlier free-text comment is shown only when it is non-empty.
            if (!TextUtils.isEmpty(evalContent)) {
                evaluateTv.setVisibility(View.VISIBLE);
                evaluateTv.setText(evalContent);
            } else {
                evaluateTv.setVisibility(View.GONE);
            }
            // Maps the stored level 1 to 5 to its caption string. Any other value leaves typeTv as
            // it was.
            switch (evalLevel) {
                case 1:
                    typeTv.setText(getResources().getString(R.string.journey_evaluate_start1));
                    break;
                case 2:
                    typeTv.setText(getResources().getString(R.string.journey_evaluate_start2));
                    break;
                case 3:
                    typeTv.setText(getResources().getString(R.string.journey_evaluate_start3));
                    break;
                case 4:
                    typeTv.setText(getResources().getString(R.string.journey_evaluate_start4));
                    break;
                case 5:
                    typeTv.setText(getResources().getString(R.string.journey_evaluate_start5));
                    break;
            }

            //状态显示
            visableLl.setVisibility(View.VISIBLE);
            waringIv.setVisibility(View.GONE);
            warinCancleTv.setVisibility(View.GONE);
            // Locks the bar and shows the stored level. No rating listener exists on this path,
            // because loadEvaluate runs only for flag 0.
            userEvaluate.setIsIndicator(true);
            userEvaluate.setRating(evalLevel);

            // The disabled edit box shows the raw stored label string, for example "A;B;", rather
            // than the free-text comment.
            evaluateEd.setText(evalLabel);
            evaluateEd.setEnabled(false);
            evaluateEd.setTextColor(Color.BLACK);
            evaluateAllLl.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the label sets for every star count and copies each list into its start array. The
     * rating listener is attached only after all five copies, so a star change can never reach
     * showEvaluat while the arrays are still null.
     */
    private void loadEvaluate() {

        final HttpRequestParams httpParams = new HttpRequestParams();
        httpParams.put("method", "user.getEvaluateLabel");
        httpParams.put("paramType", "passEval");
        httpParams.put("tokenId", tokenId);
        httpParams.addSecret();
        HttpUtil.post("https://service.example", httpParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                LoadEvaluateData loadEvaluateData = new Gson().fromJson(s, LoadEvaluateData.class);
                LoadEvaluateData.ResponseBean loadEvaluateValue = loadEvaluateData.getResponse();
                List<String> value1 = loadEvaluateValue.getValue1();
                List<String> value2 = loadEvaluateValue.getValue2();
                List<String> value3 = loadEvaluateValue.getValue3();
                List<String> value4 = loadEvaluateValue.getValue4();
                List<String> value5 = loadEvaluateValue.getValue5();

                // Each array is sized to its list, so a set with fewer than six entries makes
                // showEvaluat fail later for that star count.
                start1 = new String[value1.size()];
                start2 = new String[value2.size()];
                start3 = new String[value3.size()];
                start4 = new String[value4.size()];
                start5 = new String[value5.size()];

                for (int i = 0; i < value1.size(); i++) {
                    start1[i] = value1.get(i);
                }
                for (int i = 0; i < value2.size(); i++) {
                    start2[i] = value2.get(i);
                }
                for (int i = 0; i < value3.size(); i++) {
                    start3[i] = value3.get(i);
                }
                for (int i = 0; i < value4.size(); i++) {
                    start4[i] = value4.get(i);
                }
                for (int i = 0; i < value5.size(); i++) {
                    start5[i] = value5.get(i);
                }
                // Attaching here, and not in initEvents, ties the star listener to a successful
                // label-set load.
                userEvaluate.setOnRatingBarChangeListener(RatingBarChangeListener);
            }
            // A failure is ignored, so the listener is never attached: the stars still move, but
            // no labels appear.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });


    }

    /**
     * Wires the click handlers and gives all six selectable labels the unselected background they
     * start with.
     */
    @Override
    public void initEvents() {
        commitBt.setOnClickListener(this);
        callNumber.setOnClickListener(this);
        sendMessageIv.setOnClickListener(this);

        lable1.setOnClickListener(lableListener);
        lable2.setOnClickListener(lableListener);
        lable3.setOnClickListener(lableListener);
        lable4.setOnClickListener(lableListener);
        lable5.setOnClickListener(lableListener);
        lable6.setOnClickListener(lableListener);

        lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

        if (payStatus.equals("0")) {
            tripStatus.equals("2");
        }
    }
    /**
     * Toggles one label per tap. It passes the label's current flag to textState and then flips
     * it. For example, the first tap on label_3 selects it and adds its text to list, and the
     * second tap deselects it and removes the text.
     */
    private View.OnClickListener lableListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.label_1:
                    textState(lable1,(String) lable1.getText(), isSelect1, lable1);
                    isSelect1 = !isSelect1;
                    break;
                case R.id.label_2:
                    textState(lable2,(String) lable2.getText(), isSelect2, lable2);
                    isSelect2 = !isSelect2;
                    break;
                case R.id.label_3:
                    textState(lable3,(String) lable3.getText(), isSelect3, lable3);
                    isSelect3 = !isSelect3;
                    break;
                case R.id.label_4:
                    textState(lable4,(String) lable4.getText(), isSelect4, lable4);
                    isSelect4 = !isSelect4;
                    break;
                case R.id.label_5:
                    textState(lable5,(String) lable5.getText(),isSelect5, lable5);
                    isSelect5 = !isSelect5;
                    break;
                case R.id.label_6:
                    textState(lable6,(String) lable6.getText(), isSelect6, lable6);
                    isSelect6 = !isSelect6;
                    break;
            }
        }
    };

    /**
     * Reacts only to the passenger's rating bar and ignores fromUser, so programmatic changes
     * trigger it too. The float is truncated, so 3.5 becomes 3, and values below 1 match no case
     * in showEvaluat.
     */
    private RatingBar.OnRatingBarChangeListener RatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {

            switch (ratingBar.getId()) {
                case R.id.user_evaluate_rb:
                    userEvaluate.setRating(rating);
                    showEvaluat((int) rating);
                    break;
            }
        }
    };

    /**
     * For star counts 1 to 5, clears any earlier selection, re-enables the labels and shows that
     * count's caption and six label texts. Changing the star count therefore discards the labels
     * picked so far. Other values do nothing.
     */
    private void showEvaluat(int i) {
        switch (i) {
            case 1:
                nomalColor();
                // Cleared together with nomalColor so that the selection flags and list stay
                // consistent: every flag true and list empty.
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start1));
                lable1.setText(start1[0]);
                lable2.setText(start1[1]);
                lable3.setText(start1[2]);
                lable4.setText(start1[3]);
                lable5.setText(start1[4]);
                lable6.setText(start1[5]);
                break;
            case 2:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start2));
                lable1.setText(start2[0]);
                lable2.setText(start2[1]);
                lable3.setText(start2[2]);
                lable4.setText(start2[3]);
                lable5.setText(start2[4]);
                lable6.setText(start2[5]);
                break;
            case 3:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start3));
                lable1.setText(start3[0]);
                lable2.setText(start3[1]);
                lable3.setText(start3[2]);
                lable4.setText(start3[3]);
                lable5.setText(start3[4]);
                lable6.setText(start3[5]);
                break;
            case 4:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                typeTv.setText(getResources().getString(R.string.journey_evaluate_start4));
                lable1.setText(start4[0]);
                lable2.setText(start4[1]);
                lable3.setText(start4[2]);
                lable4.setText(start4[3]);
                lable5.setText(start4[4]);
                lable6.setText(start4[5]);
                break;
            case 5:
                nomalColor();
                list.clear();
                resetLable();
                initialShowLl.setVisibility(View.VISIBLE);
                initLable();
                break;
        }


    }

    /**
     * Restores the unselected look of all six labels and sets every selection flag back to true,
     * so the next tap on any label selects it.
     */
    private void nomalColor() {
        lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
        lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));

        lable1.setTextColor(Color.BLACK);
        lable2.setTextColor(Color.BLACK);
        lable3.setTextColor(Color.BLACK);
        lable4.setTextColor(Color.BLACK);
        lable5.setTextColor(Color.BLACK);
        lable6.setTextColor(Color.BLACK);

        isSelect1=true;
        isSelect2=true;
        isSelect3=true;
        isSelect4=true;
        isSelect5=true;
        isSelect6=true;

    }

    /**
     * Tv and labels receive the same view in every call here. tag true selects: white text, ring
     * background, text appended to list. tag false reverses that. list.remove drops the first
     * equal entry, so two labels with the same text share entries.
     */
    protected void textState(TextView Tv,String vauleTv,boolean tag, TextView labels) {
        if (tag) {
            Tv.setTextColor(Color.WHITE);
            labels.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
            list.add(vauleTv);
        } else {
            Tv.setTextColor(Color.BLACK);
            labels.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_btn_bg));
            list.remove(vauleTv);
        }
    }

    /**
     * Re-enables all six labels after doNotClick, when a new star count is chosen.
     */
    private void resetLable() {
        lable1.setEnabled(true);
        lable2.setEnabled(true);
        lable3.setEnabled(true);
        lable4.setEnabled(true);
        lable5.setEnabled(true);
        lable6.setEnabled(true);
    }

    /**
     * Called after a submit so the labels shown as the sent selection cannot be toggled again.
     */
    private void doNotClick() {
        lable1.setEnabled(false);
        lable2.setEnabled(false);
        lable3.setEnabled(false);
        lable4.setEnabled(false);
        lable5.setEnabled(false);
        lable6.setEnabled(false);
    }

    /**
     * Five-star counterpart of the branches in showEvaluat. It needs start5 to hold at least six
     * entries.
     */
    private void initLable() {
        typeTv.setText(getResources().getString(R.string.journey_evaluate_start5));
        lable1.setText(start5[0]);
        lable2.setText(start5[1]);
        lable3.setText(start5[2]);
        lable4.setText(start5[3]);
        lable5.setText(start5[4]);
        lable6.setText(start5[5]);

    }

    /**
     * 用户评论 编辑后更新UI label
     */
    List<String> list = new ArrayList<String>();

    /**
     * Submits the review. It first checks the free text and builds strIndex from list. It then
     * freezes the form to show the chosen labels and posts the rating, labels and text. Success
     * closes the screen, and failure brings the edit area and button back.
     */
    protected void changeUi() {
        // Non-empty text that Util.isInputChinese rejects stops the submit with a toast, before
        // any state changes.
        if (!TextUtils.isEmpty(evaluateEd.getText().toString()) && !Util.isInputChinese(evaluateEd.getText().toString())) {
            ToastUtils.showTaost(InterCityCommentActivity.this, "评价内容里不能含有表情符号");
            return;
        }
        if (list != null && !list.isEmpty()) {
            // Worked join: with list ["A","B"] and s null, s becomes "nullA;" and then "nullA;B;",
            // and the split below yields "A;B;".
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                Object object = it.next();
                String st1 = object + ";";
                s = s + st1;
            }
            // s 初始为 null，拼接后以 "null" 开头，取其后的标签串
            strIndex = s.split("null")[1];
        }
        // With no label chosen and no earlier strIndex, only a toast appears and nothing is sent.
        if (TextUtils.isEmpty(strIndex)) {
            Toast.makeText(getApplicationContext(), "请选择标签",Toast.LENGTH_SHORT).show();

        } else {
            // list is empty here only on a retry, when strIndex survives from the earlier submit.
            // The label row is then hidden.
            if (list.size() == 0) {
                lableLl.setVisibility(View.GONE);
            }

            // Copies the typed text into the read-only view so the frozen form shows what is being
            // sent.
            if (TextUtils.isEmpty(evaluateEd.getText())) {
                evaluateTv.setVisibility(View.GONE);
            } else {
                evaluateTv.setVisibility(View.VISIBLE);
                Editable text = evaluateEd.getText();
                evaluateTv.setText(text);
            }
            // Locking the bar and hiding the edit area and button prevents a second submit from
            // this form while the request is pending.
            userEvaluate.setIsIndicator(true);
            // Reads the rating and writes back the same value, leaving the bar at the value that
            // is then sent.
            float rating = userEvaluate.getRating();
            userEvaluate.setRating(rating);
            editBgLl.setVisibility(View.GONE);
            commitBt.setVisibility(View.GONE);

            // Both calls read list, so they must run before the clear below.
            lableNumber();
            selectLable(list);

            // This local s shadows the join field and holds the typed text sent as evalContent.
            String s = evaluateEd.getText().toString();
            doNotClick();//禁止再选标签
            list.clear();

            //服务星数
            int evaluateNumber = (int) userEvaluate.getRating();

            final HttpRequestParams httpParams = new HttpRequestParams();
            httpParams.put("method", "user.SubmitJujde");
            httpParams.put("evalType", "1");
            httpParams.put("orderId", orderId); //订单号
            httpParams.put("tokenId", tokenId);
            httpParams.put("beUserId", driverId);  //司机ID
            httpParams.put("fromUserId", passId);  //乘客的ID
            httpParams.put("evalLevel", "" + evaluateNumber);
            httpParams.put("anousStatus", "1");//是否匿名  1-匿名
            httpParams.put("evalContent", s);//评论内容
            httpParams.put("evalLabel", strIndex);//label

            httpParams.addSecret();
            // On failure only the edit area and commit button return. The labels stay disabled and
            // the bar locked, so a retry sends the same rating and strIndex.
            HttpUtil.post("https://service.example", httpParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    ToastUtils.showTaost(InterCityCommentActivity.this, "评价成功");
                    finish();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastUtils.showTaost(InterCityCommentActivity.this, "评价提交失败，请重试");
                    editBgLl.setVisibility(View.VISIBLE);
                    commitBt.setVisibility(View.VISIBLE);
                }
            });
        }


    }

    /**
     * Hides the labels past the number selected, so after selectLable only the chosen ones show.
     * For example, two selections hide lable3 to lable6. Counts 0 and 6 hide none, and this class
     * never makes a hidden label visible again.
     */
    private void lableNumber() {    //选择完之后只显示选择的评论
        switch (list.size()) {
            case 1:
                lable2.setVisibility(View.GONE);
                lable3.setVisibility(View.GONE);
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 2:
                lable3.setVisibility(View.GONE);
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 3:
                lable4.setVisibility(View.GONE);
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 4:
                lable5.setVisibility(View.GONE);
                lable6.setVisibility(View.GONE);
                break;
            case 5:
                lable6.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Loads the default label texts shown before any star is picked, using the five-star set
     * value5. The six texts are set on screen and cached under commentLabel1 to commentLabel6.
     */
    private void GetCommentTask() {

        final HttpRequestParams httpParams = new HttpRequestParams();
        httpParams.put("method", "user.getEvaluateLabel");
        httpParams.put("tokenId", tokenId);
        httpParams.put("paramType", "passEval");
        httpParams.addSecret();
        HttpUtil.post("https://service.example", httpParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                TLog.e("设置黑名单    \t" + s);
                commentLabelFile = new GsonFrame<CommentLabelFile>().parseDataWithGson(s, CommentLabelFile.class);
                // If value5 has fewer than six entries, the exception is caught after some labels
                // were already set. No cache entries are written in that case, because every put
                // comes after all six setText calls.
                try {
                    if (commentLabelFile != null) {
                        lable1.setText(commentLabelFile.getResponse().getValue5().get(0));
                        lable2.setText(commentLabelFile.getResponse().getValue5().get(1));
                        lable3.setText(commentLabelFile.getResponse().getValue5().get(2));
                        lable4.setText(commentLabelFile.getResponse().getValue5().get(3));
                        lable5.setText(commentLabelFile.getResponse().getValue5().get(4));
                        lable6.setText(commentLabelFile.getResponse().getValue5().get(5));
                        SharedPreferences.Editor editor = getSharedPreferences("config", Activity.MODE_PRIVATE).edit();
                        editor.putString("commentLabel1", commentLabelFile.getResponse().getValue5().get(0));
                        editor.putString("commentLabel2", commentLabelFile.getResponse().getValue5().get(1));
                        editor.putString("commentLabel3", commentLabelFile.getResponse().getValue5().get(2));
                        editor.putString("commentLabel4", commentLabelFile.getResponse().getValue5().get(3));
                        editor.putString("commentLabel5", commentLabelFile.getResponse().getValue5().get(4));
                        editor.putString("commentLabel6", commentLabelFile.getResponse().getValue5().get(5));
                        // commit writes the cache synchronously; its boolean result is not
                        // checked.
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure leaves the labels with their layout texts and writes nothing to the cache.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });

    }

    /**
     * Rewrites the first labels with the selected texts in tap order and highlights them. For
     * example, tapping label_4 and then label_2 makes lable1 show label_4's text and lable2 show
     * label_2's text. Entries past the sixth are ignored.
     */
    private void selectLable(List<String> list) {

        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            switch (i) {
                case 0:
                    lable1.setText(value);
                    lable1.setTextColor(Color.WHITE);
                    lable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 1:
                    lable2.setText(value);
                    lable2.setTextColor(Color.WHITE);
                    lable2.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 2:
                    lable3.setText(value);
                    lable3.setTextColor(Color.WHITE);
                    lable3.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 3:
                    lable4.setText(value);
                    lable4.setTextColor(Color.WHITE);
                    lable4.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 4:
                    lable5.setText(value);
                    lable5.setTextColor(Color.WHITE);
                    lable5.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
                case 5:
                    lable6.setText(value);
                    lable6.setTextColor(Color.WHITE);
                    lable6.setBackgroundDrawable(getResources().getDrawable(R.drawable.angle_ring_shape_background));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the consume detail screen only when carNat is 0. It passes orderId and the
            // orderType extra from this screen's own launching intent.
            case R.id.check_detail_lay:
                if (carNat ==0){
                    Intent intent = new Intent(this, ConsumeDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", getIntent().getStringExtra("orderType"));
                    startActivity(intent);
                }
                break;
            case R.id.edit_bg_ll:    //编辑评论
                // Focuses the edit box and then toggles the soft keyboard, which shows it if
                // hidden and hides it if shown.
                evaluateEd.requestFocus();                    //获取焦点
                InputMethodManager mInputMethodManager = (InputMethodManager) evaluateEd
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.commit_bt:    //提交评论
                changeUi();
                break;
            case R.id.call_number_iv:  //拨打电话
                // Checks CALL_PHONE before dialing. If missing, it requests it with code 10001,
                // while callPhoneNumber uses request code 1 for its own request.
                if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                    callPhoneNumber();
                } else {
                    requestPermission(10001, Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.send_message_iv:  //发短信
                // Opens a messaging app addressed to the driver's number from the trip reply.
                sendMessage();
                break;
        }
    }
    /**
     * 打开拨号界面
     */
    private void callPhoneNumber() {
        // ACTION_DIAL opens the dialer with the driver's number filled in. The number comes from
        // loginMobile, which the trip reply sets.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + loginMobile);
        intent.setData(data);
        //android 6.0权限判断
        if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE)) {
            startActivity(intent);
        } else {
            // Without the permission, the dialer is not opened. Instead the permission is
            // requested and a toast warns that refusing it affects the app.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 发短信
     */
    private void sendMessage() {
        // The smsto scheme with ACTION_SENDTO limits the choice to messaging apps and fills in the
        // recipient.
        Uri smsToUri = Uri.parse("smsto:" + loginMobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        startActivity(intent);
    }
    /**
     * Overrides the base class hook with no action.
     */
    @Override
    public void confirmClick(View view) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page session. It is paired with onPause below so each visible
        // period is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics session begun in onResume; the pair must stay balanced.
        MobclickAgent.onPause(this);
    }

}
