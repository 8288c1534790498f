/*
 * A single Robolectric test used as a screen walker. It opens LoadingActivity, then up to ten
 * times lets the main looper run three seconds, records the screen, and opens the activity the app
 * started next. It stops when nothing starts within five seconds. show prints the shown texts,
 * from the window and from the latest dialog if one is up, and draws the window into a PNG;
 * collect gathers the texts depth first.
 */
package com.calridex.XYNetCarPassenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.ncpackage.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start command (see README): starts the launcher, LoadingActivity, the way Android
 * does, with the stand-in servers running and the setting on, and follows the screens the app
 * opens by itself. For each it prints the activity's name and visible texts and writes a PNG to
 * target/start/. It types and taps nothing. With -Dtoken=... the stored login token is set first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.start();
        String token = System.getProperty("token");
        if (token != null) {
            // Written before LoadingActivity is opened, so the value is in place from its first
            // step.
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                    .putString("tocken", token).commit();
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppRun.open(LoadingActivity.class, launch);
        for (int n = 1; screen != null && n <= 10; n++) {
            // The condition is never true, so this only runs the looper and its clock for three
            // seconds.
            AppRun.waitFor(() -> false, 3000);
            show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
            Intent next = AppRun.nextStarted(5000);
            // The class comes from the started intent's component; one that is not an Activity
            // fails the asSubclass cast.
            screen = next == null ? null : AppRun.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        AppRun.stop();
    }

    private static void show(Activity screen, File png) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append(" | dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + screen.getClass().getName() + "\n  " + texts.toString().trim() + "\n  -> " + png);
        View root = screen.getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap rejects a zero width or
        // height, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
