/*
 * Shows one invoice image whose address comes in the "imageUrl" intent extra, and lets the user
 * save it to the device. onCreate binds the zoomable PhotoView and sets up the header with a save
 * button. init then has Picasso fill the view, showing a network-error drawable while it loads or
 * if it fails. Saving takes a separate path: confirmClick fetches the same address again as a
 * Bitmap through Glide and passes it to saveImageToGallery. That method writes the bitmap to
 * external storage and registers it with the media store.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

public class BillImageActivity extends BaseActivity {
    private String imageUrl;
    private Context context;
    private PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_image);
        imageView = findViewById(R.id.image);
        initHead("发票展示", true, "保存发票");
        // Turns on the PhotoView's touch zoom and pan; without this call the image stays fixed.
        imageView.enable();
        imageUrl = getIntent().getStringExtra("imageUrl");
        // Kept so the Glide callback in confirmClick can pass this activity to saveImageToGallery.
        context = this;
        init();
    }

    /**
     * Sets the header title and confirm text; flag decides whether the confirm (save) text is
     * shown or taken out of the layout with GONE.
     */
    public void initHead(String title, Boolean flag, String confirm) {
        TextView title_black = findViewById(R.id.title_tv);
        TextView ok_tv = findViewById(R.id.base_confirm_tv);

        title_black.setText(title);
        ok_tv.setText(confirm);
        if (flag)
            ok_tv.setVisibility(View.VISIBLE);
        else
            ok_tv.setVisibility(View.GONE);

    }

    public void backClick(View view) {
        // Clears the static time values held by TimeButton and TimeEmailButton before the screen
        // closes.
        TimeButton.time = 0;
        TimeEmailButton.time = 0;
        finish();
    }

    public void confirmClick(View view) {
        // Null and empty addresses are both refused with a toast, so Glide is never asked to load
        // nothing.
        if (imageUrl == null || imageUrl.equals("")) {
            ToastUtils.showTaost(BillImageActivity.this, "发票图片加载失败，请稍后再试");

        } else {
            // Glide downloads the image again as a Bitmap, and onResourceReady runs only when that
            // load succeeds, so a failed download saves nothing and shows no toast.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            saveImageToGallery(context, resource);
                        }
                    });
        }
    }

    private void init() {
        Picasso.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.wangluoerror)
                .error(R.drawable.wangluoerror)
                .into(imageView);
    }


    public void saveImageToGallery(Context context, Bitmap bmp) {
        Log.i("dddddd", "bmp" + bmp.getByteCount()+"");
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "大国出行");
        // mkdir's result is not checked; a folder that could not be made shows up as an exception
        // when the stream opens, which ends in the failure toast.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        try {
            // The file is named after the current time in milliseconds, so saves made in different
            // milliseconds do not overwrite each other.
            String fileame = System.currentTimeMillis() + "";
            File file = new File(appDir, fileame + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG quality setting; the finally block closes the
                // stream even when compress or flush throws.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            //通知更新相册
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, System.currentTimeMillis() + ".jpg", null);
            ToastUtils.showTaost(context,"保存成功");
            // 最后通知图库更新
            context.sendBroadcast((new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))));
        } catch (Exception e) {
            // Any failure while creating, writing or registering the file lands here, and the user
            // sees the failure toast instead of a crash.
            e.printStackTrace();
            ToastUtils.showTaost(context, "保存失败");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
