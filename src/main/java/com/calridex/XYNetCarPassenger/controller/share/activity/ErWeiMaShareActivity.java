/*
 * Displays a QR code for the Url extra of the launching Intent and lets the user save it to the
 * gallery. initData encodes the text into a 480 by 480 bitmap kept in mBitmap, turns it into PNG
 * bytes and hands those to Glide for the ImageView. The save button writes the same mBitmap to
 * external storage and the MediaStore, and onDestroy recycles it.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("ALL")
public class ErWeiMaShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView textViewSave;
    private ImageView imageViewQr;

    private Bitmap mBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_activity);
        initView();
        initData();
    }

    private void initData() {
        Intent in = getIntent();
        String mUrl = in.getStringExtra("Url");
        try {
            mBitmap=EncodingHandler.createQRCode(mUrl, 480);
        } catch (WriterException e) {
            e.printStackTrace();
            // On an encoding error nothing is shown and mBitmap stays null.
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect here.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray(); // 转换为byte数组
        // Glide decodes its own copy from the bytes, so the displayed image does not depend on
        // mBitmap after this line.
        Glide.with(this).load(bytes).into(imageViewQr);
    }

    private void initView() {
        imageViewQr = (ImageView) findViewById(R.id.qr_image);
        textViewSave = (TextView) findViewById(R.id.save_btn);
        textViewSave.setOnClickListener(this);
        initHead("邀请二维码", false, "");
    }

    public void backClick(View v) {
        // Sets the static time fields of TimeButton and TimeEmailButton to 0 before closing.
        TimeButton.time =0;
        TimeEmailButton.time=0;
        finish();
    }

    /**
     * Writes the bitmap as a JPEG under a fixed folder and file name on external storage, so each
     * save overwrites the previous file, then also inserts it into the MediaStore and broadcasts a
     * media scan. Any exception is only printed, and the success toast is skipped if the failure
     * comes before it.
     */
    public static  void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "示例相册");
        if (!appDir.exists()) {
            // mkdir creates only this last folder and its result is not checked; a failure shows
            // up as an exception when the file is opened.
            appDir.mkdir();
        }
        try {
            File file = new File(appDir, "分享二维码" + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws.
                fos.close();
            }
            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "分享二维码" + ".jpg", null);
            ToastUtils.showTaost(context,"保存成功");
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/示例相册/" + "分享二维码" + ".jpg"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * confirm is a boxed Boolean, so passing null throws on unboxing in the if below.
     */
    public void initHead(String headname, Boolean confirm, String confirmname) {

        TextView topTitle = (TextView) findViewById(R.id.title_tv);
        TextView topright = (TextView) findViewById(R.id.base_confirm_tv);
        topTitle.setText(headname);
        topright.setText(confirmname);
        if (confirm) {
            topright.setVisibility(View.VISIBLE);
        } else {
            topright.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                saveImageToGallery(this, mBitmap);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
