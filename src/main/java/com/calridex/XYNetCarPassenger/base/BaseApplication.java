package com.calridex.XYNetCarPassenger.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calridex.XYNetCarPassenger.push.PushService;
import com.iflytek.cloud.SpeechSynthesizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application (the manifest's android:name). It sets up the image loader and the speech
 * synthesizer, starts and stops the push service, and keeps the screens of a booking flow so that
 * clearView can close them together.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Context appContext;
    private static SpeechSynthesizer mySynthesizer;

    /** The booking screens added with addView, closed together by clearView. */
    private final List<Activity> views = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // ImageLoader.displayImage throws until init has run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mySynthesizer = SpeechSynthesizer.createSynthesizer(this, null);
        // The push socket is opened when the app starts: the login screen's PushManager.Connect()
        // and its push login frame need the connector that PushService sets up.
        startSocket();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SpeechSynthesizer getMySynthesizer() {
        return mySynthesizer;
    }

    /**
     * Starts the push socket. PushService reads passId, tocken and phoneNumber from the "config"
     * preferences and connects only when a passId is stored.
     */
    public void startSocket() {
        startService(new Intent(this, PushService.class));
    }

    public void stopSocket() {
        stopService(new Intent(this, PushService.class));
    }

    public void addView(Activity activity) {
        views.add(activity);
    }

    /**
     * Finishes every screen added with addView and forgets them.
     */
    public void clearView() {
        for (Activity activity : views) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        views.clear();
    }
}
