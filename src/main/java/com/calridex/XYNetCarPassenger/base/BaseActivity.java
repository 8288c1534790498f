package com.calridex.XYNetCarPassenger.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calridex.XYNetCarPassenger.ncpackage.activity.LoginMainActivity;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Base of the FragmentActivity screens. Each instance joins ActivityCollector, so finishAll closes
 * it; it offers the permission helpers, the "logged in elsewhere" dialog and an RxJava 1
 * transformer that ends a stream when the screen is destroyed.
 */
public class BaseActivity extends FragmentActivity {

    /** This screen, set before any subclass field initialiser runs. */
    protected BaseActivity mContext = this;

    /** Emits once, in onDestroy. */
    private final PublishSubject<Object> destroyed = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        destroyed.onNext(this);
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * For Observable.compose: the stream completes when this screen is destroyed, so its
     * subscriber no longer runs against a dead screen.
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(destroyed);
            }
        };
    }

    /**
     * True only if every permission is granted; true as well when none is given.
     */
    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system routes HTTP through a proxy (http.proxyHost and http.proxyPort set).
     */
    public boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && Integer.parseInt(port) != -1;
    }

    /**
     * Asks for the permissions; the answer comes to onRequestPermissionsResult with requestCode.
     */
    protected void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
        Toast.makeText(this, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user the account was logged in on another device. Both choices stop the push
     * socket; "登录" opens the login screen, "退出" closes every collected screen.
     */
    public void showUpdateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他设备登录，请退出或重新登录！");
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseApplication.getInstance().stopSocket();
                startActivity(new Intent(BaseActivity.this, LoginMainActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseApplication.getInstance().stopSocket();
                ActivityCollector.finishAll();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
