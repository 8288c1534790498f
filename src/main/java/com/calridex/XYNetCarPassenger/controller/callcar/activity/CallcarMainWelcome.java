/*
 * Splash screen that plays an animation, starts an update check when the animation begins and
 * routes to the next screen when it ends. When the animation ends, routing happens only if the
 * download helper has no dialog open. Otherwise a broadcast with action
 * "com.calridex.XYNetCarPassenger.enterMain" triggers the same routing later. Routing stores a
 * marker under "key" on first launch and opens the guide; later launches go straight to the main
 * screen. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.ncpackage.hyutils.SharedPreferencesUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.DownLoadUtils;

public class CallcarMainWelcome extends Activity implements Animation.AnimationListener {
    private EnterMainReceiver enterMainReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_main_welcome);
        AppApplication.getApp().addActivity(this);
        ImageView img = (ImageView) findViewById(R.id.callcar_main_welcome_img);

        Animation anim = AnimationUtils.loadAnimation(this,R.anim.welcome_anim);
        img.startAnimation(anim);
        anim.setAnimationListener(this);
        /**动态注册广播接收者**/
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calridex.XYNetCarPassenger.enterMain");
        enterMainReceiver = new EnterMainReceiver();
        registerReceiver(enterMainReceiver, filter);
    }



    /**
     * The new thread only posts the update call back to the UI thread, so updateApk itself runs on
     * the main thread.
     */
    private void checkUpdate(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadUtils.updateApk(CallcarMainWelcome.this,"NetcarForPassager");
                    }
                });
            }
        };
        thread.start();
    }

    private void check() {
        // An empty value marks the first launch; the marker saved here sends every later launch to
        // the main screen.
        String key=SharedPreferencesUtils.getString(this, "key", "");
        if(TextUtils.isEmpty(key)){
            SharedPreferencesUtils.saveString(this, "key", "key");
            Intent intent=new Intent(this, CallcarGuideActivity.class);
            startActivity(intent);
            finish();
        }else if(key.equals("key")){
            Intent intent=new Intent(this, CallcarMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(enterMainReceiver);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        checkUpdate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // While an update dialog exists, routing waits for the enterMain broadcast instead.
        if (DownLoadUtils.getDialog() == null)
            check();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public class EnterMainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets other code resume normal routing once the update flow no longer needs the
            // splash screen.
            check();
        }
    }
}
