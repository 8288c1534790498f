/*
 * Shows one FAQ entry passed in by the launching screen, and lets the user vote "helpful" or "not
 * helpful". A vote posts the entry's faqId and the choice to the server. The two option styles
 * change only after a response containing "0000" arrives. No vote state is kept locally, so each
 * tap sends a new request.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PositionInfo;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 常见问题详情界面
 */

public class ProblemDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back,helpfulImage,noHelpfulImage;
    private TextView titleName,problemDetail,mHelpFul,mNoHelpFul;
    private LinearLayout helpfulLin,noHelpfulLin;
    private SharedPreferences sp;
    /**
     * Set once in onCreate from the intent and read both by initView and by every vote request.
     */
    private PositionInfo.ResponseBean.ListBean listBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // The launching intent must carry a serializable "bean" extra of this type; initView
        // dereferences it right away.
        listBean = (PositionInfo.ResponseBean.ListBean) getIntent().getSerializableExtra("bean");
        initView();
        initListener();
    }
    private void initView() {
        back = (ImageView) findViewById(R.id.problem_details_back);
        mHelpFul = (TextView) findViewById(R.id.helpful_tv);
        mNoHelpFul = (TextView) findViewById(R.id.no_helpful_tv);
        helpfulImage = (ImageView) findViewById(R.id.helpful_image);
        noHelpfulImage = (ImageView) findViewById(R.id.no_helpful_image);
        helpfulLin = (LinearLayout)findViewById(R.id.helpful_lin);
        noHelpfulLin = (LinearLayout)findViewById(R.id.no_helpful_lin);
        titleName = (TextView)findViewById(R.id.title_name);
        problemDetail = (TextView)findViewById(R.id.problem_detail);

        // The question comes from getFaq and the body from getAnswer; both are set once and never
        // refreshed.
        titleName.setText(listBean.getFaq());
        problemDetail.setText(listBean.getAnswer());
    }

    private void initListener() {
        back.setOnClickListener(this);
        helpfulLin.setOnClickListener(this);
        noHelpfulLin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem_details_back:
                finish();
                break;
            case R.id.helpful_lin:
                // "1" means helpful and "2" means not helpful, as putInfo's own comment states.
                putInfo("1");
                break;
            case R.id.no_helpful_lin:
                putInfo("2");
                break;

        }
    }


    /**
     * 帮助信息
     * 类型--1:有帮助   2:没帮助
     */
    private  void putInfo(final String tag) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        httpRequestParams.put("method", "user.updateHelpNum");
        // faqId identifies the entry, so votes from different screens for the same entry are told
        // apart only by choice.
        httpRequestParams.put("faqId", listBean.getFaqId());
        httpRequestParams.put("choice", tag);
        httpRequestParams.addSecret();
        HttpUtil.post("https://api.example", httpRequestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(String result) {
                // A null body, a body without "0000", or a network failure leaves both options
                // unchanged, with no message.
                if (result == null || !result.contains("0000"))
                    return;
                // Any tag other than "1" takes the else branch. Only "1" and "2" are ever passed.
                if (tag.equals("1")){
                    // The chosen option turns violet and the other turns deep black. Each choice
                    // uses its own pair of image resources.
                    mHelpFul.setTextColor(getResources().getColor(R.color.text_violet));
                    helpfulImage.setImageDrawable(getResources().getDrawable(R.drawable.youbangzhu));
                    mNoHelpFul.setTextColor(getResources().getColor(R.color.text_deep_black));
                    noHelpfulImage.setImageDrawable(getResources().getDrawable(R.drawable.meibangzhu));
                }else {
                    // This branch uses the "1"-suffixed images, so both icons differ from the
                    // helpful state as well as the colors.
                    mHelpFul.setTextColor(getResources().getColor(R.color.text_deep_black));
                    helpfulImage.setImageDrawable(getResources().getDrawable(R.drawable.youbangzhu1));
                    mNoHelpFul.setTextColor(getResources().getColor(R.color.text_violet));
                    noHelpfulImage.setImageDrawable(getResources().getDrawable(R.drawable.meibangzhu1));
                }
            }
        });
    }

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
}
