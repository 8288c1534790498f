/*
 * Shows a safety-centre popup anchored to the bottom of the screen. Its menu shares a trip link to
 * WeChat, opens the one-key police screen, or opens the emergency-contact settings.
 * showSafeCenterWindow must run first. It stores the activity, reads the share URL and logo from
 * the "config" preferences, creates and shows the inner safeCenterWindow, and wires every
 * clickable view to one listener. The listener and shareToWx rely on the fields set there:
 * mActivity, shareWebsite and shareLogo. The class extends PopupWindow, but the window actually
 * shown is the inner safeCenterWindow.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.setting.activity.OneKeyPlicemanActivity;
import com.calridex.XYNetCarPassenger.controller.setting.activity.SettingContactActivity;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.HashMap;

public class SafeCenterPopup extends PopupWindow {

    /**
     * This is the popup that is actually displayed, and it is rebuilt on every call to
     * showSafeCenterWindow.
     */
    private PopupWindow safeCenterWindow;
    private TextView trip_share_tv, one_key_tv;
    private RelativeLayout ugency_linkman_layout;

    private Activity mActivity;

    private SharedPreferences sp;
    private String shareWebsite;
    private String shareLogo;

    public void showSafeCenterWindow(View view, Activity activity) {

        View contentView = View.inflate(view.getContext(), R.layout.safe_center_popup, null);

        mActivity = activity;
        if (sp == null) {
            sp = mActivity.getSharedPreferences("config", android.content.Context.MODE_PRIVATE);
        }
        // The share link is the stored base URL plus invite query parameters. For example, with
        // base "S", phone "P" and no stored region keys, the result is
        // "S?invitePhone=P&userFlag=0&inviterPrvCode=340000&inviterCityCode=340100&inviterDistCode=340104".
        // The numeric defaults apply only when a key is absent.
        shareWebsite = sp.getString("shareWebsite", "") + "?invitePhone=" + sp.getString("phoneNumber", "") +
                "&userFlag=0&inviterPrvCode=" + sp.getString("provinceCode", "340000")
                + "&inviterCityCode=" + sp.getString("cityCode", "340100")
                + "&inviterDistCode=" + sp.getString("districtCode", "340104");
        shareLogo = sp.getString("shareLogo", "");

        WindowManager windowManager = (WindowManager) mActivity
                .getSystemService(mActivity.WINDOW_SERVICE);

        safeCenterWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches do not close this popup, so the close_ll view is the explicit way out.
        safeCenterWindow.setOutsideTouchable(false);
        safeCenterWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
        safeCenterWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // When the inner window goes away, the dismissal is forwarded to this object's own
        // dismiss.
        safeCenterWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                SafeCenterPopup.this.dismiss();
            }
        });
        showView(contentView);
    }


    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_ll:
                    // Closing also resets the activity's background alpha to fully opaque (1f).
                    safeCenterWindow.dismiss();
                    Util.backgroundAlpha(mActivity, 1f);
                    break;
                case R.id.trip_share_tv:
                    // Only the platform's name is used later, to direct the share to WeChat.
                    shareToWx(ShareSDK.getPlatform(Wechat.NAME));
                    break;
                case R.id.one_key_tv:
                    Intent intent = new Intent(mActivity, OneKeyPlicemanActivity.class);
                    mActivity.startActivity(intent);
                    break;
                case R.id.ugency_linkman_layout:
                    Intent intent1 = new Intent(mActivity, SettingContactActivity.class);
                    mActivity.startActivity(intent1);
                    break;
            }
        }
    };

    private void showView(View contentView) {
        LinearLayout closeLL = (LinearLayout) contentView.findViewById(R.id.close_ll);
        trip_share_tv = (TextView) contentView.findViewById(R.id.trip_share_tv);
        one_key_tv = (TextView) contentView.findViewById(R.id.one_key_tv);
        ugency_linkman_layout = (RelativeLayout) contentView.findViewById(R.id.ugency_linkman_layout);

        closeLL.setOnClickListener(closePopupListener);
        trip_share_tv.setOnClickListener(closePopupListener);
        one_key_tv.setOnClickListener(closePopupListener);
        ugency_linkman_layout.setOnClickListener(closePopupListener);

    }

    private void shareToWx(Platform plat) {
        OnekeyShare oks = new OnekeyShare();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("示例约车乘客端");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("示例约车──开启网约车,享受新体验");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareWebsite);
        // imageUrl是图片的网络路径
        oks.setImageUrl(shareLogo);
        // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
        oks.setSite("示例约车乘客端");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
        oks.setSiteUrl(shareWebsite);
        // Silent mode combined with a fixed platform sends the share straight to WeChat, without a
        // platform picker.
        oks.setSilent(true);
        oks.setPlatform(plat.getName());

        // The callbacks only write to the log, so the user gets no in-app feedback on success,
        // error or cancel.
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
        oks.show(mActivity);
    }

}
