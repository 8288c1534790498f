/*
 * Builds the passenger invite screen: on creation it makes sure an app icon PNG exists on external
 * storage, binds the share buttons, reports a sharing record to the server and loads the invited
 * and completed counts into two text views. The invite link is assembled in initEvents from the
 * phone number and region codes kept in the "config" preferences, and every share path (WeChat,
 * Moments, QQ, QR code screen, one-key share panel) sends that same link. Share callbacks that
 * reach this activity become Handler messages, so the result toasts run on the main thread.
 * initEvents must run before saveCouponSharingRecords and wxShare1, because both read the
 * preferences field it sets.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the share buttons and as the ShareSDK result listener for the
 * Moments share started in wxShare1.
 */
public class RecommendActivity extends BaseTitleActivity implements View.OnClickListener, PlatformActionListener {
    private TextView qqIv, wxIv, qrCodeIv, ewmTv;
    private Button moreShareBt;
    private ImageView imagPhoto;
    /**
     * QR code for the invite link, produced by qrCodeShare and shown in its popup.
     */
    private Bitmap qrcodeBitmap;
    private TextView textViewYyqcount;//已邀请人数
    private TextView textViewCgyqcount;//成功邀请人数
    private TextView textViewYaoqingjilu;//点击查看邀请记录
    /**
     * Id returned by the server when the sharing record is saved with code 0000; stays null if
     * that call fails.
     */
    private String inviteFriendsRegisterId;
    /**
     * The "config" preferences, created lazily in initEvents or qrCodeShare; null until one of
     * them runs.
     */
    private SharedPreferences sp;
    /**
     * Full invite link carrying invitePhone, userFlag=0 and the inviter's province, city and
     * district codes as query parameters; set in initEvents.
     */
    private String shareWebsite;
    private String shareWebsites;
    private String shareLogo;
    /**
     * Thumbnail attached to the WeChat, Moments and QQ shares, decoded once from the wx_share
     * drawable.
     */
    private Bitmap bitmapShare;
    private IWXAPI api;
    /**
     * Path of the icon copied from assets into the cache dir; only set when the external PNG was
     * missing at startup.
     */
    private String assetsCacheFile;
    private SharedPreferences flagSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity1);
        // Copies the bundled icon to external storage only when p2Name.png is absent: the asset
        // goes to the cache dir, is decoded, then re-encoded on external storage, so later
        // launches skip all three steps.
        if (!new File(Environment
                .getExternalStorageDirectory()
                + "/p2Name" + ".png").exists()) {
            assetsCacheFile = getAssetsCacheFile(this, "iconapp.png");
            Bitmap bitmap = file2Bitmap();
            saveBitmap(bitmap);
        }
        // initViews starts the record query and initEvents fills sp and the invite link;
        // saveCouponSharingRecords reads sp without a null check, so it has to stay after
        // initEvents.
        initViews();
        initEvents();
        initHead("推荐", true, "邀请记录");
        saveCouponSharingRecords();

    }


    @Override
    public void initViews() {
        wxIv = (TextView) findViewById(R.id.wx_btn);
        qqIv = (TextView) findViewById(R.id.qq_btn);
        qrCodeIv = (TextView) findViewById(R.id.pyq_btn);
        ewmTv = (TextView) findViewById(R.id.ewm_btn);
        imagPhoto = (ImageView) findViewById(R.id.imag_iv);
        textViewYyqcount = (TextView) findViewById(R.id.yyq_count);
        textViewCgyqcount = (TextView) findViewById(R.id.cgyq_count);
        textViewYaoqingjilu = (TextView) findViewById(R.id.tv_yaoqingjilu);
        // Safe to run before initEvents because it takes the phone number from the launching
        // Intent, not from sp.
        getCouponSharingRecords();

    }


    @Override
    public void initEvents() {
        wxIv.setOnClickListener(this);
        qqIv.setOnClickListener(this);
        qrCodeIv.setOnClickListener(this);
        ewmTv.setOnClickListener(this);
        textViewYaoqingjilu.setOnClickListener(this);

        // Reuses sp if qrCodeShare already created it.
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        // Missing preferences fall back to an empty phone and the default codes given here, e.g.
        // phone 12345 with no region stored gives a link ending in
        // invitePhone=12345&userFlag=0&inviterPrvCode=340000&inviterCityCode=340100&inviterDistCode=340104.
        shareWebsite = "https://api.ride.example/getCoupon.jsp?invitePhone=" + sp.getString("phoneNumber", "") + "&userFlag=0&inviterPrvCode=" + sp.getString("provinceCode", "340000") + "&inviterCityCode=" + sp.getString("cityCode", "340100") + "&inviterDistCode=" + sp.getString("districtCode", "340104");
        shareWebsites = "?invitePhone=" + sp.getString("phoneNumber", "") + "&userFlag=0&inviterPrvCode=" + sp.getString("provinceCode", "340000") + "&inviterCityCode=" + sp.getString("cityCode", "340100") + "&inviterDistCode=" + sp.getString("districtCode", "340104");
        shareLogo = sp.getString("shareLogo", "");
        //初始化bitmap
        bitmapShare = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.wx_share);

    }

    /**
     * Header action: opens the same invite record screen as the tv_yaoqingjilu text.
     */
    @Override
    public void confirmClick(View v) {
        Intent intent = new Intent(this, CouponSharingDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // share_to_wx belongs to the qrcode_share_view popup layout, whose button qrCodeShare
            // wires to this listener.
            case R.id.share_to_wx:
                wxShare1();
                break;
            case R.id.wx_btn:
                wxShares();
                break;
            case R.id.qq_btn:
                shareToQQ(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.ewm_btn:
                //二维码分享到功能
                Intent intent = new Intent(this, ErWeiMaShareActivity.class);
                // The QR screen receives the full invite link under the "Url" extra.
                intent.putExtra("Url", shareWebsite);
                Log.i("aaaaaa", "shareWebsite---" + shareWebsite);
                startActivity(intent);
                break;
            case R.id.more_share_bt:
                showShare();
                break;
            case R.id.tv_yaoqingjilu://点击查看邀请记录
                Intent intents = new Intent(this, CouponSharingDetailActivity.class);
                startActivity(intents);
                break;
            case R.id.pyq_btn:
                wxPyqShare();
                break;
            default:
                break;
        }
    }

    private void wxShares() {
    }

    /**
     * Shares the invite link directly to a WeChat chat with the wx_share thumbnail, without the
     * one-key panel; its listener ignores every result.
     */
    private void wxShare() {

        Platform plat = ShareSDK.getPlatform(Wechat.NAME);

        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle("星途乘客端");

        sp.setText("星途──开启网约车,享受新体验");

        sp.setImageData(bitmapShare);

        sp.setUrl(shareWebsite);

        sp.setShareType(4);

        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override

            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override

            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override

            public void onCancel(Platform platform, int i) {

            }

        });

        plat.share(sp);
    }

    /**
     * Shares to WeChat Moments with this activity as listener, so the outcome reaches onComplete,
     * onError or onCancel and then the handler. It reads the sp field before the local ShareParams
     * named sp shadows it, so initEvents must already have run.
     */
    private void wxShare1() {
        String phoneNumber2 = sp.getString("phoneNumber", "");
        String shareWebsite2 = shareWebsite;

        Bitmap qrcodeBitmap = null;
        try {
            // A WriterException leaves qrcodeBitmap null and the share still goes ahead.
            qrcodeBitmap = EncodingHandler.createQRCode(shareWebsite2, 400);//二维码
        } catch (WriterException e) {
            e.printStackTrace();
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("星途乘客端");
        sp.setText("星途──开启网约车,享受新体验");
        sp.setImageData(qrcodeBitmap);
        sp.setUrl(shareWebsite);
        sp.setTitleUrl(shareWebsite);
        sp.setImageData(bitmapShare);
        sp.setComment("星途邀请您乘车啦，新用户可享线路乘客优惠");

        sp.setShareType(4);
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(this);
        // 执行分享
        platform.share(sp);
    }

    /**
     * Encodes the invite link as a 400-pixel QR code, shows it in a full-width popup anchored at
     * the bottom of the screen, and routes the popup's share_to_wx button back to onClick.
     */
    private void qrCodeShare(View view) {
        if (sp == null) {
            sp = getSharedPreferences("config", MODE_PRIVATE);
        }
        String phoneNumber = sp.getString("phoneNumber", "");
        String str = shareWebsite;
        // Any encoding failure is printed and the popup still opens, showing the previous
        // qrcodeBitmap or nothing.
        try {
            qrcodeBitmap = EncodingHandler.createQRCode(str, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View contentView = View.inflate(view.getContext(), R.layout.qrcode_share_view, null);
        ImageView erWeiMaIv = (ImageView) contentView.findViewById(R.id.share_ewm_iv);
        ((Button) contentView.findViewById(R.id.share_to_wx)).setOnClickListener(this);
        final PopupWindow qrCodePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qrCodePopupWindow.setOutsideTouchable(true);
        erWeiMaIv.setImageBitmap(qrcodeBitmap);
        qrCodePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        qrCodePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        qrCodePopupWindow.showAtLocation(contentView,
                Gravity.BOTTOM, 0, 0);


        // Tapping the erweima_rl area dismisses the popup; the final parameter lets the anonymous
        // listener reach it.
        qrCodeListener(contentView, qrCodePopupWindow);

    }


    private void qrCodeListener(View contentView, final PopupWindow qrCodePopupWindow) {
        contentView.findViewById(R.id.erweima_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrCodePopupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the one-key share for the given platform in silent mode with the wx_share thumbnail;
     * results are only logged.
     */
    private void shareToWx(Platform plat) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("星途乘客端");
        oks.setText("星途邀请您乘车啦，新用户可享线路乘客优惠");
        oks.setUrl(shareWebsite);
        oks.setTitleUrl(shareWebsite);
        oks.setSite("星途乘客端");
        oks.setSiteUrl(shareWebsite);
        oks.setSilent(true);
        oks.setImageData(bitmapShare);
        oks.setPlatform(plat.getName());
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("ssss", "onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("ssss", "onError" + throwable);
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("ssss", "oncancel");
            }
        });
// 启动分享GUI
        oks.show(this);
    }

    /**
     * Builds a one-key share for QQ with SSO authorization turned off, both the stored shareLogo
     * URL and the local thumbnail as image, and the invite link as title and site link. Any
     * exception while building or showing it is printed and the click does nothing more.
     */
    private void shareToQQ(Platform plat) {
        try {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle("出行用星途，安全方便合法");
            oks.setText("星途邀请您乘车啦，新用户可享线路乘客优惠");
            oks.setTitleUrl(shareWebsite);
            oks.setUrl(shareWebsite);
            oks.setImageUrl(shareLogo);
            oks.setImageData(bitmapShare);
            oks.setComment("星途邀请您乘车啦，新用户可享线路乘客优惠");
            try {
                oks.setSite("出行用星途，安全方便合法");
                oks.setSiteUrl(shareWebsite);
                oks.setSilent(true);
                oks.setPlatform(plat.getName());
// 启动分享GUI
                oks.show(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full one-key share panel for all platforms except Facebook, using the stored
     * shareLogo URL as the only image.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("星途乘客端");
        oks.setTitleUrl(shareWebsite);
        oks.setText("星途邀请您乘车啦，新用户可享线路乘客优惠");
        oks.setImageUrl(shareLogo);
        oks.setUrl(shareWebsite);
        oks.setComment("星途就是牛");
        oks.setSite("星途乘客端");
        oks.setSiteUrl(shareWebsite);
        oks.addHiddenPlatform("Facebook");
// 启动分享GUI
        oks.show(this);

    }

    // 分享监听
    @Override
    public void onCancel(Platform platform, int i) {
        // Message codes sent to the handler: 1 for QQ success, 2 for cancel, 3 for failure with
        // the error text in obj.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only QQ completions produce a toast.
        if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "QQ分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "分享失败" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    //复制assets下的图片到cach目录
    public String getAssetsCacheFile(Context context, String fileName) {
        // Returns the cache path even when the copy failed, so callers may get a missing or
        // partial file.
        File cacheFile = new File(context.getCacheDir(), fileName);
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    // Copies in 1 KB chunks until read returns -1 at end of stream; the nested
                    // finally blocks close both streams even if a write throws.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile.getAbsolutePath();
    }

    //根据path数据转换成bitmap图
    public Bitmap file2Bitmap() {
        // decodeFile returns null when the file is missing or not a decodable image, which
        // saveBitmap tolerates.
        Bitmap bitmap = BitmapFactory.decodeFile(assetsCacheFile);
        return bitmap;
    }

    //bitmap图保存到sd卡
    public void saveBitmap(Bitmap b) {
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(dir, "p2Name" + ".png");
        // Removes any old copy first so the new stream starts from an empty file.
        if (file.exists()) {
            file.delete();

        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // With a null bitmap nothing is written, yet an empty p2Name.png is still created, so
            // onCreate will not retry the copy on the next launch.
            if (b != null) {

                // PNG is lossless, so the encoder ignores the quality value 90.
                b.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            out.flush();
            out.close();
            Log.i("TAG", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存优惠券分享记录
     */

    private void saveCouponSharingRecords() {
        // Posts the inviter's phone and region codes under method
        // passenger.saveCouponSharingRecords; network failures are silent.
        HttpRequestParams requestParams = new HttpRequestParams();
        requestParams.put("invitePhone", sp.getString("phoneNumber", ""));
        requestParams.put("userFlag", "0");
        requestParams.put("inviterPrvCode", sp.getString("provinceCode", "34"));
        requestParams.put("inviterCityCode", sp.getString("cityCode", "3401"));
        requestParams.put("inviterDistCode", sp.getString("districtCode", "340104"));
        requestParams.put("method", "passenger.saveCouponSharingRecords");
        requestParams.addSecret();
        HttpUtil.post("https://api.ride.example",
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // Only the success code 0000 stores the returned id; other codes and
                            // JSON errors leave it unchanged.
                            if (code.equals("0000")) {
                                inviteFriendsRegisterId = jsonObject.getString("inviteFriendsRegisterId");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics pairs this call with the onPause call below to track time on the page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取优惠券分享记录
     */

    private void getCouponSharingRecords() {
        // Queries passenger.getCouponSharingRecords for the phone number passed in the Intent
        // extra "phoneNumber", then fills the two counters.
        HttpRequestParams params = new HttpRequestParams();
        params.put("method", "passenger.getCouponSharingRecords");
        params.put("invitePhone", getIntent().getStringExtra("phoneNumber"));
        params.put("userFlag", "0");
        params.addSecret();
        HttpUtil.post("https://api.ride.example", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    GetNumberBean getCardStatusResponseBean = gson.fromJson(response, GetNumberBean.class);
                    // On code 0000 in any letter case both counters get the number plus 人, e.g.
                    // invitedNum 3 and completedNum 1 give 3人 and 1人; other codes leave the
                    // layout's text as it was.
                    if (getCardStatusResponseBean.getCode().equalsIgnoreCase("0000")) {
                        Log.i("getCouponSharingRecords", getCardStatusResponseBean.toString());
                        textViewYyqcount.setText(getCardStatusResponseBean.getResponse().getInvitedNum() + "人");
                        textViewCgyqcount.setText(getCardStatusResponseBean.getResponse().getCompletedNum() + "人");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 微信朋友圈
     */
    private void wxPyqShare() {
        // Shares the invite link straight to WeChat Moments with the wx_share thumbnail and a
        // listener that ignores every outcome, so no toast follows.
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("星途邀请您乘车啦，新用户可享线路乘车优惠");
        sp.setText("星途──开启网约车,享受新体验");
        sp.setImageData(bitmapShare);
        sp.setUrl(shareWebsite);
        sp.setShareType(4);
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override

            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override

            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override

            public void onCancel(Platform platform, int i) {

            }

        });
        plat.share(sp);
    }

}
