/*
 * Shows the details of one blacklisted driver, passed in through the "driver" extra, and lets the
 * passenger lift the block after confirming in a dialog. onCreate binds the views and listeners
 * first, then reads the extra into the response field, which both init and removeBlackList read
 * afterwards. The remove button opens a confirmation dialog. Its OK button posts
 * passager.relieveBlack with the stored passenger id, the token and the driver id. On a success
 * code the activity closes itself.
 */
package com.calridex.XYNetCarPassenger.controller.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.GetBlackListFile;
import com.calridex.XYNetCarPassenger.controller.setting.gsonfile.RemoveBlackListFile;
import com.calridex.XYNetCarPassenger.utils.GsonFrame;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 黑名单司机详情
 */
public class SettingBlackListDetailsActivity extends Activity implements View.OnClickListener {
    private ImageView back;//返回
    private TextView name;//名字
    private TextView carNum;//车牌号
    private TextView carColor;//车身颜色
    private TextView carType;//车型
    private TextView driverScore;
    private TextView time;//服务时间
    private TextView start;//起点
    private TextView termini;//终点
    private TextView reason;//拉黑理由
    /**
     * Driver record taken from the launching Intent; it is set in onCreate before init runs, and
     * removeBlackList reads it again for the driver id.
     */
    private GetBlackListFile.Response response;
    private TextView remove;//解除黑名单
    private AlertDialog dialog;
    private TextView delDialogOk;
    private TextView delDialogCancel;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_blacklist_details);
        // initView must run before initListener and init, since both use the view fields it
        // assigns.
        initView();
        initListener();
        Intent intent = getIntent();
        // The caller must supply a GetBlackListFile.Response under the key "driver"; the log line
        // below and init call methods on it directly.
        response = (GetBlackListFile.Response) intent.getSerializableExtra("driver");
        Log.e("response ", "=  " + response.toString());
        init();
    }

    private void init() {
        name.setText(response.getName());
        carNum.setText(response.getPlateNum());
        carColor.setText(response.getCarColor());
        carType.setText(response.getCarModel());
        driverScore.setText(response.getLevel());
        // A create time exactly 21 characters long is cut to its first 19, so it keeps indices 0
        // to 18 and drops the last two characters; any other length is shown unchanged.
        if (response.getCreateTime().length()==21){
            String s = response.getCreateTime().substring(0, 19);
            time.setText(s);
        }else {
            time.setText(response.getCreateTime());
        }

        start.setText(response.getOrderStartAddress());
        termini.setText(response.getOrderEndAddress());
        reason.setText(response.getBlackDesc());
        // The rating stays 0 when no level is given. The same level string is also shown as text
        // in driverScore, and a non-numeric level makes Float.parseFloat throw
        // NumberFormatException.
        float rating=0;
        if (response.getLevel()!=null){
            rating= Float.parseFloat(response.getLevel());
        }
        ratingBar.setRating(rating);

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.setting_blacklistdetail_back);
        name = (TextView) findViewById(R.id.setting_blacklistdetail_name);
        carNum = (TextView) findViewById(R.id.setting_blacklistdetail_carnum);
        carColor = (TextView) findViewById(R.id.setting_blacklistdetail_carcolor);
        carType = (TextView) findViewById(R.id.setting_blacklistdetail_cartype);
        time = (TextView) findViewById(R.id.setting_blacklistdetail_time);
        start = (TextView) findViewById(R.id.setting_blacklistdetail_start);
        termini = (TextView) findViewById(R.id.setting_blacklistdetail_termini);
        reason = (TextView) findViewById(R.id.setting_blacklistdetail_reason);
        remove = (TextView) findViewById(R.id.setting_blacklistdetail_remove);
        driverScore = (TextView) findViewById(R.id.driver_score);
        ratingBar = (RatingBar) findViewById(R.id.black_detail_driver_score_ratingbar);
    }

    private void initListener() {
        back.setOnClickListener(this);
        remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // initListener registers only the back and remove views here, so only those two ids reach
        // this switch.
        switch (v.getId()) {
            case R.id.setting_blacklistdetail_back:
                finish();
                break;
            case R.id.setting_blacklistdetail_remove:
                initDialog(R.layout.setting_dialog_delete_blacklist);
                break;
            default:
        }
    }

    /**
     * 自定义弹窗
     */
    private void initDialog(int dialogViewLayout) {
        //实例化一个dialog对象
        dialog = new AlertDialog.Builder(this).create();
        // Showing first lets the dialog build its window before the custom layout replaces its
        // content. The width is then set to two thirds of the display with integer division, e.g.
        // 1080 px gives 1080 / 3 * 2 = 720, while 1000 px gives 333 * 2 = 666.
        dialog.show();
        //获取定义好的布局文件
        dialog.setContentView(dialogViewLayout);
        //找到窗体
        Window window = dialog.getWindow();
        //获取设备的尺寸
        Display display = getWindowManager().getDefaultDisplay();
        //获取dialog的属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置dialog的高度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置dialog的宽度
        layoutParams.width = display.getWidth() / 3 * 2;
        //确认这个属性
        window.setAttributes(layoutParams);

        // The OK and Cancel views are looked up in the dialog window, not the activity, because
        // they belong to the dialog layout.
        delDialogOk = (TextView) window.findViewById(R.id.setting_dialog_delete_ok);
        delDialogCancel = (TextView) window.findViewById(R.id.setting_dialog_delete_cancel);
        delDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // removeBlackList only starts an asynchronous request, so the dialog is dismissed
                // at once, without waiting for the server's answer.
                removeBlackList();
                dialog.dismiss();
            }
        });
        delDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads passId and the token (stored under the key "tocken") from the "config" preferences,
     * with empty strings when absent, and posts them with the driver id as passager.relieveBlack.
     */
    private void removeBlackList() {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        String passId = sp.getString("passId", "");
        String tokenId = sp.getString("tocken", "");
        HttpRequestParams params = new HttpRequestParams();
        params.put("passId", passId);
        params.put("tokenId", tokenId);
        params.put("driverId", response.getDrvId());
        params.put("method", "passager.relieveBlack");
        params.addSecret();
        HttpUtil.post("https://api.ridehail.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                TLog.e("解除黑名单\t" + response);
                GsonFrame<RemoveBlackListFile> gsonFrame = new GsonFrame<>();
                RemoveBlackListFile removeBlackFile = gsonFrame.parseDataWithGson(response, RemoveBlackListFile.class);
                // Only the code "0000" counts as success: the activity shows a toast and finishes.
                // Any other code only shows a failure toast and leaves the screen open.
                if (removeBlackFile.getCode().equals("0000")) {
                    ToastUtils.showTaost(SettingBlackListDetailsActivity.this, "解除成功");
                    finish();
                } else {
                    ToastUtils.showTaost(SettingBlackListDetailsActivity.this, "解除失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure only shows a toast containing the error text; the request is
                // not retried.
                Toast.makeText(SettingBlackListDetailsActivity.this, "网络请求超时 " + error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        // MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair
        // for each visible period of the page.
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }
}
