/*
 * Gives screens a shared title-bar layout and handles forced logout when the same account signs in
 * elsewhere. onCreate sets the common layout, adds the activity to ActivityCollector, and
 * registers MsgReceiver for the "OtherLogin" and "SelectedFragment" actions; onDestroy unregisters
 * it. An "OtherLogin" broadcast opens a dialog the user must answer. Either button stops the
 * socket and calls httpQuit, which posts a signed logout request. The reply then leads to the
 * login screen, or, for the exit choice on success, closes every activity and ends the process.
 * Subclasses supply initViews, initEvents and confirmClick, and can use initHead and the
 * permission helpers.
 */
package com.calridex.XYNetCarPassenger.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

public abstract class BaseTitleActivity extends AppCompatActivity {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as the activity.
     */
    MsgReceiver msgReceiver;
    /**
     * Loaded lazily from the "config" file on the first httpQuit call and reused after that.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Set to this in onCreate; the receiver, the dialog and the HTTP callbacks use it to start the
     * login screen and finish this screen.
     */
    private AppCompatActivity mContext;

    /**
     * 获取类属性和初始化方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain title_tv and base_confirm_tv, because initHead looks both up by
        // id.
        setContentView(R.layout.base_activity_title);
        // Registration lets ActivityCollector.finishAll in httpQuit close this screen along with
        // the others on exit.
        ActivityCollector.addActivity(this);
        mContext = this;
        //初始化接受消息广播。
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OtherLogin");
        // This action is registered, but MsgReceiver ignores it; only "OtherLogin" triggers any
        // behaviour.
        intentFilter.addAction("SelectedFragment");
        msgReceiver = new MsgReceiver();
        registerReceiver(msgReceiver, intentFilter);
    }

    ;

    public abstract void initViews();

    public abstract void initEvents();

    /**
     * Empty hook; subclasses override it when needed.
     */
    public void doYourNeedDo() {
    }

    /**
     * showConfirm is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed in the if.
     */
    public void initHead(String headTitle, Boolean showConfirm, String confirmTitle) {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView confirm_tv = (TextView) findViewById(R.id.base_confirm_tv);
        title_tv.setText(headTitle);
        confirm_tv.setText(confirmTitle);
        if (showConfirm) {
            confirm_tv.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden confirm label takes no space in the title
            // bar.
            confirm_tv.setVisibility(View.GONE);
        }
    }

    public abstract void confirmClick(View view);

    /**
     * 后退方法
     *
     * @param view
     */
    public void backClick(View view) {
        // Sets the static time fields shared by every TimeButton and TimeEmailButton back to 0
        // before closing.
        TimeButton.time = 0;
        TimeEmailButton.time = 0;
        finish();
    }

    public void newBackClick(View view) {
        // Result code 4 reaches the calling activity through onActivityResult.
        setResult(4);
        finish();
    }

    /**
     * Returns true only if every permission is granted and stops at the first one that is not;
     * with no arguments it returns true.
     */
    public boolean hasPermission(String... permissions) {
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    /**
     * 申请权限
     *
     * @param requestCode
     * @param permissions
     */
    protected void requestPermission(int requestCode, String... permissions) {
        // The request is asynchronous, so the toast appears at once, before the user answers; the
        // answers arrive later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
        String tips = "如果拒绝授权,会导致应用无法正常使用";
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }


    /**
     * 界面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(msgReceiver);
    }

    /**
     * 自定义广播
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any action other than "OtherLogin" falls through with no effect.
            if (intent.getAction().equals("OtherLogin")) {
                Log.i("TAG", "MsgReceiverOtherLogin");
                showUpdateDialog(mContext);
            }

        }
    }

    ;

    /**
     * 显示更新对话框
     *
     * @param context
     */
    public void showUpdateDialog(Context context) {
        // 创建Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        // 设置图标
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他设备登录，请退出或重新登录！");
        // Together with setCanceledOnTouchOutside(false) below, this stops back-press or an
        // outside tap from dismissing the dialog, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        // 设置确定按钮
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭提示对话框

                dialog.dismiss();
                // 停止Socket链接，登出
                BaseApplication.getInstance().stopSocket();
                // Type 1 means the login screen opens after the logout reply.
                httpQuit(1);
            }
        });
        // 设置取消按钮
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 退出客户端
                BaseApplication.getInstance().stopSocket();
                // Type 2 means the process ends if the logout succeeds.
                httpQuit(2);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);// 表示按对话框以外的地方不起作用。你也可以设置点击屏幕不会消失
        dialog.show();
    }

    /**
     * 登出的Http请求
     */
    private void httpQuit(final int type) {
        // The null check makes the preferences load only once per activity.
        if (sp == null) {
            sp = mContext.getSharedPreferences("config", MODE_PRIVATE);
            edit = sp.edit();
        }
        String driverTaskUrl = "https://api.example";
        String mUUID = GetUUID.getUDID(mContext);
        HttpRequestParams logoutRP = new HttpRequestParams();
        logoutRP.put("method", "passager.logout");
        logoutRP.put("deviceId", mUUID);
        // The session token is stored under the key "tocken"; if it is absent, an empty string is
        // sent.
        String token = sp.getString("tocken", "");
        logoutRP.put("sessionId", token);
        // Must come after every put, because the sign is computed from the values stored so far.
        logoutRP.addSecret();
        HttpUtil.post(driverTaskUrl, logoutRP, new AsyncHttpResponseHandler() {//异步post请求
            public void onSuccess(String content) {
                Gson gson = new Gson();
                CodeData codd = gson.fromJson(content, CodeData.class);
                String result = codd.getCode();
                // Only the code "0000" counts as a successful logout.
                if (result.equals("0000")) {
                    // 删除临时文件
                    File downloadFolder = new File(Environment.getExternalStorageDirectory(), "/download_test/photo.jpg");
                    // The return value of delete is ignored, so a missing file is not treated as
                    // an error.
                    downloadFolder.delete();
                    if (type == 2) {
                        ActivityCollector.finishAll();
                        System.exit(0);

                    } else {
                        Intent intent = new Intent(mContext, LoginMainActivity.class);
                        mContext.startActivity(intent);
                        mContext.finish();
                    }
                } else {
                    Intent intent = new Intent(mContext, LoginMainActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                }
            }

            // A network failure also opens the login screen, whatever the type.
            public void onFailure(Throwable arg0) {
                Intent intent = new Intent(mContext, LoginMainActivity.class);
                mContext.startActivity(intent);
                mContext.finish();
            }

        });
    }

}
