/*
 * Shows the passenger's cached profile and lets the user edit the nickname, gender, email link,
 * phone link and avatar, then push changes to the server. Text fields start from the "config"
 * SharedPreferences. The Save action posts the nickname, gender, email and stored phone number,
 * and only the nickname is written back to preferences on success. The avatar path runs camera or
 * gallery, then a square 480x480 crop, then Base64-style encoding in TranserImageUtils, then an
 * upload call whose first returned file path goes to a second call that binds it to the passenger.
 * Bus events delivered to setMailBox update the phone or email display while the screen is
 * registered.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.CodeData;
import com.calridex.XYNetCarPassenger.bean.ImageBean;
import com.calridex.XYNetCarPassenger.bean.UserStatus;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StringUtils;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TranserImageUtils;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.PhotoUtils;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the bus from onCreate to onDestroy; the shared fields sp, passId, tokenId,
 * imageUri, cropImageUri and bitmap carry state between the click handlers, onActivityResult and
 * the asynchronous HTTP callbacks.
 */
public class PersionMessageActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText userNameEd;
    private TextView numberTv;
    private RelativeLayout photoLl;
    private TextView showSex;
    private TextView photoNumberTv;
    private RelativeLayout sexRl;
    private ImageView myPhoto;
    private PopupWindow sexPopupWindow;
    private PopupWindow photoPopupWindow;
    private TextView manTv;
    private TextView womanTv;
    private Uri imageUri;
    private Uri cropImageUri;

    /**
     * Bitmap last shown as the avatar from cache or capture; saveUserData falls back to it when no
     * local photo.jpg exists.
     */
    private Bitmap myBitmapPhoto;
    private RelativeLayout showMailbox;
    private TextView mailboxTv;
    private SharedPreferences sp;
    private String passId;
    private String tokenId;

    private ProgressBar persionPb;
    /**
     * The cropped avatar from the last crop result, kept so upLoadPhoto can save a local copy
     * after the server accepts it.
     */
    private Bitmap bitmap;
    /**
     * Evaluated once when the class loads, so it reflects external storage at that moment;
     * saveFile and saveUserData both use this folder for photo.jpg.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_test/";
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果
    /**
     * Scratch list for upLoad; it is emptied after each JSON build, so each upload normally
     * carries one image.
     */
    private List<MyImage> files = new ArrayList<MyImage>();
    private String personInfos;
    private String urlEncode4;
    private File outFile;
    /**
     * Fixed camera output target at the storage root; each capture overwrites the previous one,
     * and imageUri is built from it.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Fixed crop output target; the crop result is always read back from here through
     * cropImageUri.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * The three request codes 100, 200 and 3 are distinct, so onActivityResult can tell camera,
     * gallery and crop results apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;

    /**
     * Wires views and listeners before initHead and showUser, because showUser fills the views
     * found in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_persion_message);
        //      注册事件
        BusFactory.getInstance().register(this);

        AppApplication.getApp().addActivity(this);
        initViews();
        initEvents();
        initHead("个人信息", true, "保存");
        // showUser must run before the next two lines, since it is where sp is first created;
        // reading passId first would hit a null sp.
        showUser();
        // Both fall back to an empty string when not logged in, and that value is sent as is in
        // later requests.
        passId = sp.getString("passId", "");
        tokenId = sp.getString("tocken", "");
    }

    @Override
    public void initViews() {
        myPhoto = (ImageView) findViewById(R.id.my_photo_iv);
        photoNumberTv = (TextView) findViewById(R.id.phone_number);
        sexRl = (RelativeLayout) findViewById(R.id.sex_tv);
        showSex = (TextView) findViewById(R.id.show_sex);
        photoLl = (RelativeLayout) findViewById(R.id.photo_ll);
        showMailbox = (RelativeLayout) findViewById(R.id.show_mailbox);
        mailboxTv = (TextView) findViewById(R.id.mailbox_tv);
        userNameEd = (EditText) findViewById(R.id.user_name_ed);
        numberTv = (TextView) findViewById(R.id.number_tv);
        persionPb = (ProgressBar) findViewById(R.id.persion_pb);
    }

    /**
     * 缓存值
     */
    private void showUser() {
        // Created lazily here and in httpTool, so whichever runs first sets it up; both use the
        // same "config" file.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        userNameEd.setText(sp.getString("name", ""));
        String number = sp.getString("phoneNumber", "");
        // Hands the raw number to StringUtils.missNumber, which writes the displayed form into
        // numberTv.
        StringUtils.missNumber(numberTv, number);
        showSex.setText(sp.getString("sex", ""));
        mailboxTv.setText(sp.getString("email", ""));
        String imageUrl = sp.getString("imageUrl", "");
        if (!TextUtils.isEmpty(imageUrl)) {

            // Picasso loads asynchronously, so the placeholder or error drawable covers the slot
            // until the download finishes or fails.
            Picasso.with(this).load(imageUrl)

                    .placeholder(R.drawable.driver_default_icon) // 可选
                    .error(R.drawable.driver_default_icon)         // 可选
                    .into(myPhoto);
            // Takes whatever drawable the view holds right after the load is queued and keeps its
            // bitmap as the current avatar.
            if (myPhoto != null) {
                if (myPhoto.getDrawable() != null) {
                    BitmapDrawable bd = (BitmapDrawable) myPhoto.getDrawable();
                    myBitmapPhoto = bd.getBitmap();
                }
            }

        }
    }

    /**
     * 读取本地资源的图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmp(String url) {
        // Returns null when the file does not exist; BitmapFactory.decodeStream also yields null
        // for data it cannot decode. The stream is closed in the finally block on both the success
        // and failure paths.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initEvents() {
        photoNumberTv.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        photoLl.setOnClickListener(this);
        showMailbox.setOnClickListener(this);
        userNameJudge();
    }

    private void userNameJudge() {
        userNameEd.getText();
    }


    @Override
    public void onClick(View v) {
        // Four tappable rows route here: phone and email open their own screens, while gender and
        // avatar open bottom popups.
        switch (v.getId()) {
            //修改电话号码
            case R.id.phone_number:
                Intent number = new Intent(v.getContext(), PhoneNumberActivity.class);
                // CLEAR_TOP reuses an existing phone-number screen in the task instead of stacking
                // a second one.
                number.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(number);
                break;
            //修改性别
            case R.id.sex_tv:
                showSexPopupWindow(v);
                break;
            //修改头像
            case R.id.photo_ll:
                showPhotoPopupWindow(v);
                break;
            //修改邮箱
            case R.id.show_mailbox:
                Intent mailbox = new Intent(v.getContext(), BindMailboxActivity.class);
                String mailboxValue = sp.getString("email", "");

                // The extra tells BindMailboxActivity which title to show: the first string
                // (change email) when an email is cached, the second (bind email) when the cached
                // value is empty.
                if (!mailboxValue.equals("")) {
                    mailbox.putExtra("BindMailbox", "修改邮箱");
                } else {
                    mailbox.putExtra("BindMailbox", "绑定邮箱");
                }
                startActivity(mailbox);
                break;
        }
    }

    /**
     * Starts SubmitImageActivity for a result with the given request code; its result is not
     * routed by onActivityResult unless the code matches one of the three handled there.
     */
    private void bindPoto(int type) {
        Intent intent = new Intent();
        intent.setClass(this, SubmitImageActivity.class);
        startActivityForResult(intent, type);
    }

    private void showPhotoPopupWindow(View v) {
        View photoView = View.inflate(v.getContext(), R.layout.view_person_photo_popupwindow, null);
        // The popup fills the whole window so its transparent outer layout can catch taps that
        // dismiss it.
        photoPopupWindow = new PopupWindow(photoView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        photoPopupWindow.setOutsideTouchable(true);

        // Color 0 is a fully transparent background, so only the inflated layout's own visuals
        // show.
        photoPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        photoPopupWindow.showAtLocation(photoView, Gravity.BOTTOM, 0, 0);
        showPhotoPopupView(photoView);
    }

    /**
     * 设置相关控件
     *
     * @param v
     */
    private void showPhotoPopupView(View v) {
        LinearLayout popup = (LinearLayout) v.findViewById(R.id.photo_popup);
        TextView photography = (TextView) v.findViewById(R.id.photograph_tv);
        TextView album = (TextView) v.findViewById(R.id.photo_album);
        LinearLayout cancle = (LinearLayout) v.findViewById(R.id.photo_cancle);
        // The root layout, the cancel row and the two actions share one listener that switches on
        // view id.
        popup.setOnClickListener(photopopClickListener);
        photography.setOnClickListener(photopopClickListener);
        album.setOnClickListener(photopopClickListener);
        cancle.setOnClickListener(photopopClickListener);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener photopopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //拍照
                case R.id.photograph_tv:
                    photoPopupWindow.dismiss();
                    // Checks are nested: camera permission first, then storage. Each missing
                    // permission triggers its own request, and the user has to tap again after
                    // granting.
                    if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.CAMERA)) {
                        // Stored in a field because onActivityResult needs the same URI as the
                        // crop input once the camera returns.
                        imageUri = Uri.fromFile(fileUri);
                        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                imageUri = FileProvider.getUriForFile(PersionMessageActivity.this, "com.calridex.XYNetCarPassenger", fileUri);
                            }
                            // The result comes back to onActivityResult under code 100.
                            PhotoUtils.takePicture(PersionMessageActivity.this, imageUri, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        } else {
                            requestPermission(10004, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        requestPermission(10003, Manifest.permission.CAMERA);
                    }
                    break;
                //相册
                case R.id.photo_album:
                    photoPopupWindow.dismiss();
                    if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openAlbum();
                    } else {
                        requestPermission(10004, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                //外部
                case R.id.photo_popup:
                //取消
                case R.id.photo_cancle:
                    // Taps on the background layout fall through to the same dismiss as the cancel
                    // row.
                    photoPopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * 拍照
     */
    public void takePicture() {

        // Both branches build a capture intent that writes to a new timestamped JPEG in the public
        // Pictures folder and remember it in outFile; the unmounted branch adds a quality extra of
        // 1.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
            openCameraIntent.addCategory("android.intent.category.DEFAULT");
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Named by epoch milliseconds, for example 1700000000000.jpg, so successive captures
            // do not overwrite each other.
            outFile = new File(path, System.currentTimeMillis() + ".jpg");
            openCameraIntent.putExtra("output", Uri.fromFile(outFile));
            startActivityForResult(openCameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            if (!path.exists()) {
                path.mkdirs();
            }
            outFile = new File(path, System.currentTimeMillis() + ".jpg");
            openCameraIntent.putExtra("output", Uri.fromFile(outFile));
            // Adds the quality extra with value 1 on the unmounted branch only.
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(openCameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }

    }

    public void openAlbum() {
        Intent intent;
        // Below API 19 a generic GET_CONTENT chooser filtered to images is used; newer versions
        // pick directly from the MediaStore images table.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both lead to a crop request (code 3) into fileCropUri; only
        // the crop result shows and uploads the image. Results other than RESULT_OK are ignored at
        // every stage.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // Arguments request a 1:1 aspect and 480x480 output, so every avatar sent to the
                // server is square.
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, PHOTO_REQUEST_CUT);
            }
        } else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // A gallery URI with no resolvable file path ends the flow quietly, with no crop
                // and no message.
                String path = PhotoUtils.getPath(this, data.getData());
                if (path == null) {
                    return;
                }
                // The path is turned back into a Uri so its getPath() can build a File for
                // FileProvider on newer versions.
                Uri uri = Uri.parse(path);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.calridex.XYNetCarPassenger", new File(uri.getPath()));
                }

                PhotoUtils.cropImageUri(this, uri, cropImageUri, 1, 1, 480, 480, PHOTO_REQUEST_CUT);
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (resultCode == RESULT_OK) {
                // Reads the cropped image from the fixed crop file; a null bitmap stops the flow
                // before any upload.
                bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                if (bitmap != null) {
                    myPhoto.setImageBitmap(bitmap);
                    savePhoto(bitmap);
                }
            }
        }
    }

    /**
     * Requests a 9:11 crop aspect while setting outputX and outputY to the same size, and delivers
     * its result under the same code as the main crop flow.
     */
    private void startPhotoZoom(Uri uri, int size) {
        int width = 9;
        int height = 11;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data true the cropper passes the bitmap back in the result extras under
        // "data", which setPicToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 存储文件名设置
     */
    private String getNowTime() {
        // The pattern gives month, day, hour, minute, second, then milliseconds; for March 5 at
        // 14:07:09.042 it yields "030514070942". Milliseconds of 100 or more print three digits,
        // so the result is 12 or 13 characters.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat format1 = new SimpleDateFormat("MMddHHmmssSS");
        String number = format1.format(date);
        return number;
    }

    /**
     * setPicToView回调图片
     *
     * @param data
     */
    private void setPicToView(Intent data) {
        // Two sources are tried in order: the camera file in outFile, decoded at 1/8 scale, then a
        // "data" bitmap in the result extras. When both exist the extras bitmap wins because it is
        // applied last.
        if (outFile != null) {
            if (outFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 divides each side by 8, so a 4000x3000 photo decodes to 500x375,
                // keeping memory small for an avatar.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(outFile.getPath(), options);
                myBitmapPhoto = bitmap;
                myPhoto.setImageBitmap(bitmap);
                try {
                    saveFile(bitmap, "photo.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //结果返回
        Bundle extras = data.getExtras();
        // data.getExtras is called on the intent directly, so a null intent throws here.
        if (extras != null) {
            //putExtra的图片数据以Bitmap的形式返回
            Bitmap photo = extras.getParcelable("data");
            myBitmapPhoto = photo;
            myPhoto.setImageBitmap(photo);
            try {
                saveFile(photo, "photo.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存文件
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        // The bitmap is written only while a network is connected. The loop writes photo.jpg again
        // for each network entry in CONNECTED state, and nothing is written when none is
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                //判断文件夹是否存在,不存在则新建文件夹
                File files = new File(ALBUM_PATH);
                if (!files.exists()) {
                    // mkdir creates only the last folder level and relies on the storage root
                    // already existing.
                    files.mkdir();
                }


                //调用outputstream和bitmap的compress方法写入到file文件中
                File f = new File(ALBUM_PATH + fileName);
                // The same file name is reused, so each save replaces the earlier avatar copy.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try {
                    // JPEG quality 80 of 100; the stream is flushed and then closed in finally
                    // even if compress throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            }
        }
    }

    /**
     * 显示popupWindow
     *
     * @param v
     */
    private void showSexPopupWindow(View v) {
        // Built like the photo popup: full screen, transparent background and anchored to the
        // bottom, with the option views wired afterwards.
        View sexView = View.inflate(v.getContext(), R.layout.view_person_sex_popupwindow, null);
        sexPopupWindow = new PopupWindow(sexView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        sexPopupWindow.setOutsideTouchable(true);
        sexPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        sexPopupWindow.showAtLocation(sexView, Gravity.BOTTOM, 0, 0);
        showSexPopupView(sexView);
    }

    /**
     * 性别选择弹出层
     *
     * @param v
     */
    private void showSexPopupView(View v) {
        // manTv and womanTv are kept as fields because the shared listener recolors both when
        // either is tapped.
        TextView cancleTv = (TextView) v.findViewById(R.id.cancle_tv);
        TextView baseTv = (TextView) v.findViewById(R.id.base_confirm_tv);
        manTv = (TextView) v.findViewById(R.id.main_tv);
        womanTv = (TextView) v.findViewById(R.id.woman_tv);
        LinearLayout secRv = (LinearLayout) v.findViewById(R.id.ll);
        cancleTv.setOnClickListener(cancleClickListern);
        baseTv.setOnClickListener(cancleClickListern);
        manTv.setOnClickListener(cancleClickListern);
        womanTv.setOnClickListener(cancleClickListern);
        secRv.setOnClickListener(cancleClickListern);
    }

    /**
     * One listener instance lives as long as the activity, so the pending choice in chooseTv
     * carries over between popup openings.
     */
    private View.OnClickListener cancleClickListern = new View.OnClickListener() {
        private String womanText;
        private String mainText;
        // Defaults to the male label, so confirming without tapping an option sets male.
        private String chooseTv = "男";

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll:
                case R.id.cancle_tv:
                    // Dismissing through the background or cancel leaves showSex unchanged; only
                    // confirm copies the pending choice.
                    sexPopupWindow.dismiss();
                    break;
                //确定
                case R.id.base_confirm_tv:
                    sexPopupWindow.dismiss();
                    // Only updates the screen; the server sees the new gender when Save runs
                    // saveUser.
                    showSex.setText(chooseTv);
                    break;
                case R.id.main_tv:
                    manTv.setTextColor(Color.BLACK);
                    womanTv.setTextColor(Color.GRAY);
                    // The cast relies on the label being set as a plain String; the tapped option
                    // turns black and the other gray to mark the selection.
                    mainText = (String) manTv.getText();
                    chooseTv = mainText;
                    break;
                case R.id.woman_tv:
                    manTv.setTextColor(Color.GRAY);
                    womanTv.setTextColor(Color.BLACK);
                    womanText = (String) womanTv.getText();
                    chooseTv = womanText;
                    break;
            }
        }
    };

    /**
     * 点击保存
     *
     * @param v
     */
    @Override
    public void confirmClick(View v) {
        // Validation runs on the trimmed nickname through Util.isInputChinese; if it rejects the
        // name, a "wrong nickname format" toast shows and nothing is sent.
        String userName = userNameEd.getText().toString().trim();
        boolean inputChinese = Util.isInputChinese(userName);
        if (!inputChinese) {
            ToastUtils.showTaost(this, "昵称格式不对");
            return;
        }
        // The progress bar is shown here and hidden in either saveUser callback.
        persionPb.setVisibility(View.VISIBLE);
        saveUser();

    }

    private void saveUser() {
        // Gender and email come from what the screen shows, while the phone number comes from
        // preferences rather than the masked label.
        final String userName = userNameEd.getText().toString().trim();
        final String sexValue = showSex.getText().toString().trim();
        final String mailBox = mailboxTv.getText().toString().trim();
        String number = sp.getString("phoneNumber", "");
        //修改用户信息接口
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passager.uploadPassInfo");
        params.put("passId", passId);
        params.put("nickName", userName);
        params.put("loginMobile", number);
        params.put("email", mailBox);
        // Only the exact male label maps to 0; any other text, including an empty field, is sent
        // as 1.
        if (sexValue.equals("男")) {
            params.put("sex", 0 + "");  //0男 1女
        } else {
            params.put("sex", 1 + "");
        }
        params.put("tokenId", tokenId);
        params.addSecret();

        HttpUtil.post("https://api.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The response must parse to a UserStatus with a non-null code; the code "0000"
                // means success.
                UserStatus userStatus = new Gson().fromJson(response, UserStatus.class);
                String code = userStatus.getCode();
                persionPb.setVisibility(View.GONE);
                if (code.equals("0000")) {
                    ToastUtils.showTaost(PersionMessageActivity.this, "保存成功");
                    // Only the nickname is stored locally on success; the gender and email caches
                    // in preferences are not updated by this call.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("name", userName);
                    edit.commit();
                } else {
                    ToastUtils.showTaost(PersionMessageActivity.this, "保存失败");
                }

            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure only hides the progress bar and shows a toast; the fields keep
                // the user's edits so Save can be retried.
                persionPb.setVisibility(View.GONE);
                ToastUtils.showTaost(PersionMessageActivity.this, "设置失败");
            }
        });
    }

    private void savePhoto(Bitmap bitmap) {
        //编码头像并上传
        urlEncode4 = TranserImageUtils.getString(bitmap);
        upLoad(new MyImage("image.jpg", "jpg", urlEncode4));
    }

    /**
     * On code "0000" it re-uploads the avatar, preferring the saved photo.jpg in the download
     * folder over the in-memory bitmap, then sets result 29 with the nickname after the delay.
     */
    protected void saveUserData(String response, final String userName, String number, String sexValue) {
        UserStatus userStatus = new Gson().fromJson(response, UserStatus.class);
        String code = userStatus.getCode();
        if (code.equals("0000")) {
            // This path matches ALBUM_PATH plus the file name used by saveFile.
            String s = Environment.getExternalStorageDirectory() + "/download_test/" + "photo.jpg";
            File file = new File(s);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(s);
                savePhoto(bitmap);
            } else {
                // With neither a saved file nor a cached bitmap, no image upload is started.
                if (myBitmapPhoto != null) {

                    savePhoto(myBitmapPhoto);
                }
            }
            //延迟1.5秒回调昵称
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("nickName", userNameEd.getText().toString().trim());
                    // Result code 29 with extra "nickName" is what the calling screen receives;
                    // the activity is not finished here.
                    setResult(29, intent);
                }
            }, 1500);

        } else {
            persionPb.setVisibility(View.GONE);
            ToastUtils.showTaost(this, "保存失败");
        }


    }

    /**
     * Created during activity construction on the main thread, so delayed posts run on the UI
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Receives String events from the shared bus; a string that StringUtils accepts as a phone
     * number updates the masked phone label, and any other string is shown as the email.
     */
    @Subscribe
    public void setMailBox(String mailBox) {
        boolean phoneNumberValid = StringUtils.isPhoneNumberValid(mailBox);
        if (phoneNumberValid) {
            StringUtils.missNumber(numberTv, mailBox);
        } else {
            mailboxTv.setText(mailBox);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering balances the registration in onCreate.
        BusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Plain holder serialized by upLoad into the JSON "files" parameter.
     */
    static class MyImage {
        public String name;
        public String content;
        public String suffix;

        /**
         * Parameter order is name, suffix, content, which differs from the field declaration
         * order, so callers must pass the suffix second.
         */
        public MyImage(String name, String suffix, String content) {
            this.name = name;
            this.content = content;
            this.suffix = suffix;
        }
    }

    private void upLoad(MyImage fileName) {
        JSONObject object;
        // Builds a JSON array from every queued entry; one image gives
        // [{"name":"image.jpg","suffix":"jpg","content":"..."}]. A JSONException on one field
        // leaves that object partly filled, but it is still added.
        files.add(fileName);
        JSONArray array = new JSONArray();
        int size = this.files.size();
        for (int i = 0; i < size; i++) {
            object = new JSONObject();
            try {
                object.put("name", this.files.get(i).name);
                object.put("suffix", this.files.get(i).suffix);
                object.put("content", this.files.get(i).content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        // Cleared right after serializing so the next call does not resend earlier images.
        files.clear();
        this.personInfos = array.toString();
        httpTool(personInfos);
    }

    /**
     * 上传头像文件
     */
    public void httpTool(String files) {
        // Posts to the upload endpoint; on code "0000" with a response body it takes the first
        // file's server path and passes it to upLoadPhoto.
        if (sp == null) {
            sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        HttpRequestParams params = new HttpRequestParams();
        params.put("files", files);
        params.put("method", "common.appUpload");
        params.put("tokenId", tokenId);
        params.addSecret();
        HttpUtil.post("https://upload.example", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAGdata", response);
                Gson gson = new Gson();
                ImageBean imageBean = gson.fromJson(response, ImageBean.class);
                String code = imageBean.getCode();
                ImageBean.ResponseBean aResponse = imageBean.getResponse();
                // Any other code or a missing response body makes no further call and shows no
                // message.
                if (code.equals("0000") && aResponse != null) {
                    List<ImageBean.ResponseBean.FilesBean> files1 = aResponse.getFiles();
                    // Takes index 0, so only the first returned file is used and an empty list
                    // throws here.
                    String filePath = files1.get(0).getFilePath();
                    upLoadPhoto(filePath);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                persionPb.setVisibility(View.GONE);
                ToastUtils.showTaost(PersionMessageActivity.this, "保存图像失败");
                ToastUtils.showTaost(PersionMessageActivity.this, "网络错误，请检查网络");
            }
        });
    }

    /**
     * Second step of the avatar change: binds the uploaded file path to the passenger as
     * imgAvator.
     */
    protected void upLoadPhoto(final String filePath) {
        HttpRequestParams params1 = new HttpRequestParams();
        params1.put("method", "passager.uploadImg");
        params1.put("passId", passId);
        params1.put("tokenId", tokenId);
        params1.put("imgAvator", filePath);
        params1.addSecret();
        HttpUtil.post("https://api.example", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAGdata", response);
                persionPb.setVisibility(View.GONE);
                Gson gson = new Gson();
                CodeData codeData = gson.fromJson(response, CodeData.class);
                String code = codeData.getCode();
                // Only code "0000" updates the cached imageUrl, which showUser loads next time the
                // screen opens.
                if (code.equals("0000")) {
                    SharedPreferences.Editor edit = sp.edit();
                    // The server path is stored as is and later passed to Picasso as the URL to
                    // load.
                    edit.putString("imageUrl", filePath);
                    edit.commit();
                    try {
                        // Saves the cropped bitmap as the local photo.jpg; the write depends on
                        // saveFile's network check and its IOException only gets logged.
                        if (bitmap != null) {
                            saveFile(bitmap, "photo.jpg");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showTaost(PersionMessageActivity.this, "修改成功");
                } else {
                    ToastUtils.showTaost(PersionMessageActivity.this, "保存图像失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                persionPb.setVisibility(View.GONE);
                ToastUtils.showTaost(PersionMessageActivity.this, "网络错误，请检查网络");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in pairs so it can track time spent
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
