/*
 * Shows a post-trip rating screen made of a pager of driver cards with dot indicators, a star
 * rating bar, six toggleable label chips and a short free-text box. On start it reads the driver
 * list from the intent and the passenger id and token from the "config" preferences, then requests
 * the label sets. Once the label sets arrive, the rating bar picks which of five sets fills the
 * chips. Chip selection lives in six boolean fields that are copied into a list only at submit
 * time, then joined with the chip texts and posted with the star count. A successful submit, the
 * back view and the back key each open CallcarMainActivity and finish this screen, while a failed
 * submit restores the input views.
 */
package com.calridex.XYNetCarPassenger.controller.order.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.CommentLabelFile;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.Response;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.calridex.XYNetCarPassenger.view.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class OrderCommentAcitvity extends BaseTitleActivity implements View.OnClickListener, TextWatcher, RatingBar.OnRatingBarChangeListener, ViewPager.OnPageChangeListener {
    private ImageView back;
    private TextView hint1;
    private TextView hint2;
    private TextView hint3;
    private TextView hint4;
    private TextView hint5;
    private TextView hint6;
    private LinearLayout hinta;
    private LinearLayout hintb;
    private LinearLayout shared;
    private EditText comment;
    private View space;
    private TextView submit;
    private LinearLayout ll;
    private LinearLayout ll2;
    private TextView commentTxt;
    private TextView inputHint;
    private String driverNumber;//司机手机号
    private CircleImageView circleImageView;

    private boolean checkBG1 = false;//标签1是否被选中
    private boolean checkBG2 = false;
    private boolean checkBG3 = false;
    private boolean checkBG4 = false;
    private boolean checkBG5 = false;
    private boolean checkBG6 = false;

    private RatingBar ratingBar;
    /**
     * Label sets from the label request. It stays null until that request succeeds, and
     * onRatingChanged ignores ratings until then.
     */
    private CommentLabelFile commentLabelFile;
    /**
     * Chip views in order hint1 to hint6, built by init() at submit. Index i here matches index i
     * of list2.
     */
    private List<TextView> list1;
    /**
     * Snapshot of checkBG1 to checkBG6 taken when init() runs. It holds the selection at that
     * moment, not later toggles.
     */
    private List<Boolean> list2;

    /**
     * Stays zero until submit copies the rating bar value into it.
     */
    private float mNumStars = 0;//评分
    private String passId;//用户ID
    private String tokenId;
    private String phoneNumber;
    /**
     * Driver cards for the pager and indicators, taken from the "driverInfo" intent extra. It must
     * be non-null, since its size is read directly.
     */
    private List<Response> driverInfo;


    private ViewPager vp;
    LinearLayout mVpLayout;
    /**
     * Stays null until the first page change, and onPageSelected uses that to clear dot 0 instead.
     */
    Button mPreSelectedBt;// 当前选中的指示器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_comment);
        AppApplication.getApp().addActivity(this);
        // Views must be looked up before listeners are attached, since initListener dereferences
        // each field.
        initView();
        initListener();
        Intent intent = getIntent();
        // The extra is cast without a check, so it must be a serializable List of Response. It is
        // needed before the adapter and the indicators are built.
        driverInfo = (List<Response>) intent.getSerializableExtra("driverInfo");
        VpAdapter adapter = new VpAdapter(this, driverInfo);
        // Indicators are created before child 0 is fetched below. With an empty driver list there
        // is no child 0, and the next call throws.
        addVpIndicator();
        Button button0 = (Button) mVpLayout.getChildAt(0);
        // Dot 0 gets a distinct drawable because onPageSelected is not called for the initial
        // page. The first page change resets it to gray.
        button0.setBackgroundResource(R.drawable.login_button);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        // Preferences are read before getCommentTask because that request sends tokenId. The token
        // is stored under the key "tocken".
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
        phoneNumber = sp.getString("phoneNumber", "");
        getCommentTask();
    }

    /**
     * Builds one gray dot Button per driver in mVpLayout, each sized to the pixel width and height
     * of the gray slide drawable.
     */
    private void addVpIndicator() {
        // 获取图片对象, 用其宽高作为指示器大小
        Bitmap bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.callcar_slide_gray);
        mVpLayout.removeAllViews(); // 移除所有指示器按钮, 避免出现相同按钮

        // 1 根据页面结果, 动态创建指示器并设置给Bt
        ViewGroup.LayoutParams params = null;
        Button bt = null;
        for (int i = 0; i < driverInfo.size(); i++) {
            bt = new Button(this);
            // 设置宽高
            params = new ViewGroup.LayoutParams(bg.getWidth(), bg.getHeight());
            bt.setLayoutParams(params);
            // 设置背景
            bt.setBackgroundResource(R.drawable.callcar_slide_gray);

            // 2 将BT添加给容器LinearLayout
            mVpLayout.addView(bt);
        }

    }

    /**
     * Snapshots the six chip flags and chip views into parallel lists. The Boolean values are
     * copied at call time, so this runs at each submit to pick up the current selection.
     */
    private void init() {
        list2 = new ArrayList<>();
        list2.add(checkBG1);
        list2.add(checkBG2);
        list2.add(checkBG3);
        list2.add(checkBG4);
        list2.add(checkBG5);
        list2.add(checkBG6);
        list1 = new ArrayList<>();
        list1.add(hint1);
        list1.add(hint2);
        list1.add(hint3);
        list1.add(hint4);
        list1.add(hint5);
        list1.add(hint6);
    }

    /**
     * Looks up every view field from the order_comment layout, so it must run after
     * setContentView.
     */
    private void initView() {
        back = findViewById(R.id.order_comment_back);
        ratingBar = findViewById(R.id.order_comment_ratingbar);
        hint1 = findViewById(R.id.order_comment_hint1);
        hint2 = findViewById(R.id.order_comment_hint2);
        hint3 = findViewById(R.id.order_comment_hint3);
        hint4 = findViewById(R.id.order_comment_hint4);
        hint5 = findViewById(R.id.order_comment_hint5);
        hint6 = findViewById(R.id.order_comment_hint6);
        hinta = findViewById(R.id.order_comment_hinta);
        hintb = findViewById(R.id.order_comment_hintb);
        comment = findViewById(R.id.order_comment_edit);
        space = findViewById(R.id.order_comment_space);
        submit = findViewById(R.id.order_comment_submit);
        ll = findViewById(R.id.order_comment_ll);
        ll2 = findViewById(R.id.order_comment_ll2);
        commentTxt = findViewById(R.id.order_comment_txt);
        inputHint = findViewById(R.id.order_comment_inputHint);
        vp = findViewById(R.id.order_comment_vp);
        mVpLayout = findViewById(R.id.llyt_order_comment_vp);
    }

    /**
     * Routes rating changes, clicks and text edits to this activity's own listener methods.
     */
    private void initListener() {
        ratingBar.setOnRatingBarChangeListener(this);
        back.setOnClickListener(this);
        hint1.setOnClickListener(this);
        hint2.setOnClickListener(this);
        hint3.setOnClickListener(this);
        hint4.setOnClickListener(this);
        hint5.setOnClickListener(this);
        hint6.setOnClickListener(this);
        submit.setOnClickListener(this);
        ll.setOnClickListener(this);
        ll2.setOnClickListener(this);
        comment.addTextChangedListener(this);
    }

    /**
     * These base-class hooks have empty bodies here, and view setup runs from onCreate through
     * initView and initListener.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back view leaves to the main call-car screen and finishes this one, the same as
            // the back key.
            case R.id.order_comment_back:
                Intent intent = new Intent(this, CallcarMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.order_comment_hint1:
                // Each chip's new state is written back to its own flag, since setcheck only
                // returns it. The next tap toggles from that stored value.
                checkBG1 = setcheck(hint1, checkBG1);
                break;
            case R.id.order_comment_hint2:
                checkBG2 = setcheck(hint2, checkBG2);
                break;
            case R.id.order_comment_hint3:
                checkBG3 = setcheck(hint3, checkBG3);
                break;
            case R.id.order_comment_hint4:
                checkBG4 = setcheck(hint4, checkBG4);
                break;
            case R.id.order_comment_hint5:
                checkBG5 = setcheck(hint5, checkBG5);
                break;
            case R.id.order_comment_hint6:
                checkBG6 = setcheck(hint6, checkBG6);
                break;
            case R.id.order_comment_submit:
                // The rating is read at submit rather than tracked in onRatingChanged, so the
                // value sent is whatever the bar shows now.
                mNumStars = ratingBar.getRating();
                // init() must run here so list2 reflects the flags as they stand at this tap.
                init();
                StringBuffer sb = new StringBuffer();
                // Unselected chips are hidden, and the texts of selected chips are joined with a
                // trailing ';' each. With chips 2 and 5 selected and holding "X" and "Y", the
                // label string is "X;Y;".
                for (int i = 0; i < list2.size(); i++) {
                    if (list2.get(i) == false) {
                        list1.get(i).setVisibility(View.GONE);
                    } else {
                        sb.append(list1.get(i).getText().toString() + ";");
                    }
                }
                // The submit is rejected when both the label string and the text are empty. The
                // hidden chips are shown again so the user can choose.
                if (TextUtils.isEmpty(sb.toString()) && TextUtils.isEmpty(comment.getText().toString())) {
                    ToastUtils.showTaost(this, "请进行评价或选择评价标签");
                    for (int i = 0; i < list1.size(); i++) {
                        list1.get(i).setVisibility(View.VISIBLE);
                    }
                    return;
                } else if (!TextUtils.isEmpty(comment.getText().toString())) {
                    // Text is checked by Util.isInputChinese, and a false result rejects the
                    // submit with the emoticon warning and reshows the chips.
                    boolean flag = Util.isInputChinese(comment.getText().toString());
                    if (!flag) {
                        ToastUtils.showTaost(this, "评价内容里不能含有表情符号");
                        for (int i = 0; i < list1.size(); i++) {
                            list1.get(i).setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // From here the input views are hidden and the text is shown read-only in
                // commentTxt while the request runs. restoreCommentInput reverses this when the
                // submit fails.
                comment.setVisibility(View.GONE);
                submit.setVisibility(View.GONE);
                inputHint.setVisibility(View.GONE);
                if (TextUtils.isEmpty(comment.getText().toString())) {
                    commentTxt.setVisibility(View.GONE);
                } else {
                    commentTxt.setVisibility(View.VISIBLE);
                    commentTxt.setText(comment.getText().toString());
                }
                commentTask(sb.toString(), comment.getText().toString());
                break;
        }
    }

    /**
     * Reverses the submit-time view changes and reshows all six chips. The chip flags are
     * untouched, so a retry sends the same labels. It relies on list1, which init() built before
     * the submit request started.
     */
    private void restoreCommentInput() {
        comment.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        inputHint.setVisibility(View.VISIBLE);
        commentTxt.setVisibility(View.GONE);
        for (int i = 0; i < list1.size(); i++) {
            list1.get(i).setVisibility(View.VISIBLE);
        }
        ToastUtils.showTaost(this, "评价提交失败，请重试");
    }

    /**
     * Toggles a chip's look. An unselected chip gets the selected background with white text and
     * the method returns true; a selected one goes back to the plain background with black text
     * and returns false.
     */
    private boolean setcheck(TextView textView, boolean ischeck) {
        if (ischeck == false) {
            textView.setBackgroundResource(R.drawable.background_up_comment_selected);
            textView.setTextColor(getResources().getColor(R.color.white));
            return true;
        } else {
            textView.setBackgroundResource(R.drawable.btnup);
            textView.setTextColor(getResources().getColor(R.color.black));
            return false;
        }
    }

    /**
     * Swaps chip texts to the label set for the new rating band: 0 to 1 uses value1, above 1 to 2
     * uses value2, and so on up to value5 for above 4 to 5. A rating of 3.5 picks value4. Each set
     * must hold at least six entries, and the chip selection flags are not reset when the texts
     * change.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // 标签尚未加载
        if (commentLabelFile == null) {
            return;
        }
        if (rating >= 0 && rating <= 1) {
            hint1.setText(commentLabelFile.getResponse().getValue1().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue1().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue1().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue1().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue1().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue1().get(5));
        } else if (rating > 1 && rating <= 2) {
            hint1.setText(commentLabelFile.getResponse().getValue2().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue2().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue2().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue2().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue2().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue2().get(5));
        } else if (rating > 2 && rating <= 3) {
            hint1.setText(commentLabelFile.getResponse().getValue3().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue3().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue3().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue3().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue3().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue3().get(5));
        } else if (rating > 3 && rating <= 4) {
            hint1.setText(commentLabelFile.getResponse().getValue4().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue4().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue4().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue4().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue4().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue4().get(5));
        } else if (rating > 4 && rating <= 5) {
            hint1.setText(commentLabelFile.getResponse().getValue5().get(0));
            hint2.setText(commentLabelFile.getResponse().getValue5().get(1));
            hint3.setText(commentLabelFile.getResponse().getValue5().get(2));
            hint4.setText(commentLabelFile.getResponse().getValue5().get(3));
            hint5.setText(commentLabelFile.getResponse().getValue5().get(4));
            hint6.setText(commentLabelFile.getResponse().getValue5().get(5));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputes the remaining-character hint from the field length after each edit. With 6
        // characters typed it shows 15 - 6 = 9.
        int a = 15 - comment.length();
        inputHint.setText("您还可输入" + a + "个字符");
    }

    /**
     * Requests the passenger label sets with method user.getEvaluateLabel and paramType passEval.
     * As in commentTask, addSecret runs only after all other parameters are in place.
     */
    private void getCommentTask() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("tokenId", tokenId);
        params.put("paramType", "passEval");
        params.put("method", "user.getEvaluateLabel");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // Storing the parsed result enables onRatingChanged. The chips start with the
                // value5 set, the one for ratings above 4.
                commentLabelFile = new GsonFrame<CommentLabelFile>().parseDataWithGson(content, CommentLabelFile.class);
                hint1.setText(commentLabelFile.getResponse().getValue5().get(0));
                hint2.setText(commentLabelFile.getResponse().getValue5().get(1));
                hint3.setText(commentLabelFile.getResponse().getValue5().get(2));
                hint4.setText(commentLabelFile.getResponse().getValue5().get(3));
                hint5.setText(commentLabelFile.getResponse().getValue5().get(4));
                hint6.setText(commentLabelFile.getResponse().getValue5().get(5));
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure only the trace is printed. commentLabelFile stays null, the chips
                // keep their layout text and rating changes leave them alone.
                error.printStackTrace();
            }
        });
    }

    /**
     * Posts the evaluation with method user.SubmitJujde. It sends the order id from the intent,
     * the passenger id and token, the star count, the joined labels and the free text, with
     * evalType and anousStatus set to "1".
     */
    private void commentTask(String label, String evalContent) {
        HttpRequestParams params = new HttpRequestParams();
        params.put("evalType", "1");
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("fromUserId", passId);
        params.put("tokenId", tokenId);
        // The int cast drops the fraction, so 3.5 stars is sent as "3".
        params.put("evalLevel", "" + (int) mNumStars);
        params.put("evalLabel", label);
        params.put("anousStatus", "1");
        params.put("evalContent", evalContent);
        params.put("method", "user.SubmitJujde");
        params.addSecret();
        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // The submit response is parsed into a local so the loaded labels stay intact. The
                // screen returns to the main call-car activity only when the code is "0000".
                CommentLabelFile result = new GsonFrame<CommentLabelFile>().parseDataWithGson(content, CommentLabelFile.class);
                if (result == null || !"0000".equals(result.getCode())) {
                    restoreCommentInput();
                    return;
                }
                Intent intent = new Intent(OrderCommentAcitvity.this, CallcarMainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // A network failure restores the input views the same way a response without code
                // "0000" does.
                restoreCommentInput();
            }
        });
    }


    /**
     * The back key opens the main call-car screen and finishes this one in place of the default
     * back handling. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, CallcarMainActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Pager adapter that inflates one order_wait_vp card per driver in the list. The page object
     * is the card view itself, which destroyItem removes and isViewFromObject compares by
     * identity.
     */
    class VpAdapter extends PagerAdapter {
        private Context context;
        private List<Response> list;


        public VpAdapter(Context context, List<Response> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_wait_vp, null);
            Button phone = view.findViewById(R.id.order_wait_phone);
            Button message = view.findViewById(R.id.order_wait_message);

            // circleImageView is a single activity field. After each build it points at the avatar
            // of the most recently built page, which is where getImageTask draws.
            circleImageView = view.findViewById(R.id.order_wait_driver_img);
            TextView order_wait_category1_name = view.findViewById(R.id.order_wait_driver_name);
            TextView order_wait_category1_number = view.findViewById(R.id.order_wait_driver_car_id);
            TextView order_wait_category1_color = view.findViewById(R.id.order_wait_driver_car_color);
            TextView order_wait_driver_car_brand = view.findViewById(R.id.order_wait_driver_car_brand);
            RatingBar order_wait_scoreB = view.findViewById(R.id.order_wait_driver_score_ratingbar);
            TextView order_wait_scoreT = view.findViewById(R.id.order_wait_driver_score_txt);
            // driverNumber is a single activity field, also overwritten per page. Each page's call
            // and message listeners use the number captured when that page was built.
            driverNumber = list.get(position).getLoginMobile();
            final String pageNumber = driverNumber;
            // The name shows only its first character followed by 师傅, and only for names longer
            // than one character. A one-character name leaves the layout's text.
            if (list.get(position).getName().length() > 1) {
                order_wait_category1_name.setText(list.get(position).getName().substring(0, 1) + "师傅");
            }
            order_wait_category1_number.setText(list.get(position).getPlateNum());
            if (!TextUtils.isEmpty(list.get(position).getPlateColor())) {
                order_wait_category1_color.setText(list.get(position).getPlateColor() + "·");
            }
            // Shows the brand alone when carModel is empty, otherwise brand and model joined with
            // no space.
            if (TextUtils.isEmpty(list.get(position).getCarModel())) {
                order_wait_driver_car_brand.setText(list.get(position).getBrand());
            } else {
                order_wait_driver_car_brand.setText(list.get(position).getBrand() + list.get(position).getCarModel());
            }
            if (list.get(position).getAvgEvalStar() != null) {
                // Scores whose text is longer than three characters are cut, not rounded, so
                // "4.666" shows and rates as "4.6".
                if (list.get(position).getAvgEvalStar().toString().length() > 3) {
                    order_wait_scoreT.setText(list.get(position).getAvgEvalStar().toString().substring(0, 3));
                    order_wait_scoreB.setRating(Float.parseFloat(list.get(position).getAvgEvalStar().toString().substring(0, 3)));
                } else {
                    order_wait_scoreB.setRating(Float.parseFloat(list.get(position).getAvgEvalStar().toString()));
                    order_wait_scoreT.setText(list.get(position).getAvgEvalStar().toString());
                }
            }
            if (TextUtils.isEmpty(list.get(position).getImgAvator())) {
                circleImageView.setImageResource(R.drawable.balance_photo);
            } else {
                // A driverPhoto.png under external storage is used first and then deleted, so only
                // the first page built while it exists shows it. Later pages load the URL through
                // Picasso at 100 by 100, center-cropped, with a default icon on error.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/crash/XYNetCarPassenger/driverPhoto.png");
                if (file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/crash/XYNetCarPassenger/driverPhoto.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        fis.close();
                        circleImageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    file.delete();
                } else {
                    Picasso.with(OrderCommentAcitvity.this).load(list.get(position).getImgAvator()).resize(100, 100)
                            .centerCrop().error(R.drawable.driver_default_icon).into(circleImageView);
                }

            }
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialer opens only when hasPermission reports CALL_PHONE. Otherwise the
                    // permission is requested with code 10001, and the tap does nothing more.
                    if (hasPermission(Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE))
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pageNumber));
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    else {
                        requestPermission(10001, Manifest.permission.CALL_PHONE);
                    }
                }
            });
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // This opens an SMS compose screen addressed to this page's driver.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + pageNumber));
                    startActivity(intent);
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Loads a bitmap off the main thread with getImageForJava, using the first argument as the
     * URL. When a bitmap comes back, it is set on the current circleImageView on the main thread.
     */
    class getImageTask extends AsyncTask<String, Void, Bitmap> {

        public getImageTask() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getImageForJava(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) circleImageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Fetches a URL with HttpURLConnection and decodes the body. It returns null when the status
     * is not 200, when decoding yields nothing, or on an IOException. The call blocks, so it runs
     * on a background thread such as getImageTask's.
     */
    private Bitmap getImageForJava(String URL) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            if (conn.getResponseCode() == 200) {
                InputStream input = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Moves the green dot. The previous dot turns gray, or dot 0 when none has been tracked yet,
     * since onCreate painted dot 0 with a different drawable. Moving from page 0 to page 2 grays
     * dot 0 and greens dot 2.
     */
    @Override
    public void onPageSelected(int position) {
        if (mPreSelectedBt != null) { // 若当前选中了其他指示器, 将其恢复成未选中状态
            mPreSelectedBt.setBackgroundResource(R.drawable.callcar_slide_gray);
        } else {
            Button bt0 = (Button) mVpLayout.getChildAt(0);
            bt0.setBackgroundResource(R.drawable.callcar_slide_gray);
        }

        // 将当前按钮设置为选中状态
        Button curBt = (Button) mVpLayout.getChildAt(position);
        curBt.setBackgroundResource(R.drawable.callcar_slide_green);
        // Remembered so the next page change knows which dot to clear.
        mPreSelectedBt = curBt;

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session tracking is paired with the lifecycle, with onResume here and
        // onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
