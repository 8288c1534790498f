/*
 * showTripWindow builds the link from the "config" preferences, inflates the panel and shows it at
 * the bottom of the given view's window. The two share rows and the cancel row share one click
 * listener, which shares when asked and then dismisses the panel. The activity and the link are
 * kept in fields so share and the dismiss listener can use them after showTripWindow returns; each
 * call replaces them and makes a new PopupWindow.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Bottom panel for sharing the trip to WeChat friends or Moments. The link is the "shareWebsite"
 * setting, carrying the order and trip ids when they are given. The callers dim the screen before
 * showing it; closing the panel restores the brightness.
 */
public class ShareTripPopup {

    /**
     * Set by the latest showTripWindow call and used by clickListener.
     */
    private PopupWindow shareWindow;
    private Activity mActivity;
    private String shareUrl;

    public void showTripWindow(View view, Activity activity) {
        // Without ids the link is the bare setting.
        showTripWindow(view, activity, null, null);
    }

    public void showTripWindow(View view, Activity activity, String orderId, String tripId) {
        mActivity = activity;
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Empty when the setting is missing.
        shareUrl = sp.getString("shareWebsite", "");
        if (orderId != null) {
            // With the setting "S", orderId "12" and tripId "7", the link is
            // "S?orderId=12&tripId=7".
            shareUrl = shareUrl + "?orderId=" + orderId + "&tripId=" + tripId;
        }
        View contentView = View.inflate(activity, R.layout.share_trip_popup, null);
        // Focusable, so the back key closes the panel; the transparent background together with
        // outside-touchable lets a touch outside close it too.
        shareWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        shareWindow.setBackgroundDrawable(new ColorDrawable(0));
        shareWindow.setOutsideTouchable(true);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the panel closes, so the brightness is always put back.
                Util.backgroundAlpha(mActivity, 1f);
            }
        });
        contentView.findViewById(R.id.share_trip_wechat_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_trip_moments_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.share_trip_cancel_tv).setOnClickListener(clickListener);
        shareWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_trip_wechat_tv:
                    share(ShareSDK.getPlatform(Wechat.NAME));
                    break;
                case R.id.share_trip_moments_tv:
                    share(ShareSDK.getPlatform(WechatMoments.NAME));
                    break;
            }
            // Every row, cancel included, closes the panel after its work.
            shareWindow.dismiss();
        }
    };

    private void share(Platform plat) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("我的行程");
        oks.setText("我正在使用示例约车出行，点击查看我的行程");
        oks.setUrl(shareUrl);
        // Silent, with one platform set, so the share goes straight to WeChat or Moments without
        // the OnekeyShare chooser.
        oks.setSilent(true);
        oks.setPlatform(plat.getName());
        // The callbacks only log; the user sees no message on error or cancel.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("ShareTripPopup", "onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("ShareTripPopup", "onError " + throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("ShareTripPopup", "onCancel");
            }
        });
        oks.show(mActivity);
    }
}
