/*
 * Shows a modal waiting dialog that spins an image with a linear tween animation. If the dialog is
 * still showing 60 seconds later, it dismisses itself, broadcasts a "time_out" intent and shows a
 * timeout toast. show() starts the animation and schedules the timeout; dismiss() cancels both.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calridex.XYNetCarPassenger.R;

public class WaitingLayer extends Dialog {

	private Context context;

	public WaitingLayer(Context context) {
		super(context);
		this.context = context;
	}

	public WaitingLayer(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected WaitingLayer(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	private ImageView waiting;
	private Animation animation;
	// 动画
	private AnimationDrawable mAnimation;
	/**
	 * Set by show and cleared by dismiss, so a timeout message handled after dismissal is ignored.
	 */
	private boolean isShow = false;
	// 处理超时
	private Handler waitingLayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1 && isShow) {
				dismiss();// 销毁dialog
				// 跳出发送广播消息
				Intent intent = new Intent();
				intent.setAction("time_out");
				context.sendBroadcast(intent);
				// 提示网络请求超时
				ToastUtils.showTaost(context, "网络请求超时");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcar_waiting_layer);
		setCanceledOnTouchOutside(false);// 点击别的区域Dialog是否还要dismiss
		// Since the back key can't cancel it either, only dismiss() or the timeout closes the
		// dialog.
		setCancelable(false);

		// 初始化 获取 动画
		waiting = (ImageView) findViewById(R.id.waiting);

		// 补间动画
		animation = AnimationUtils.loadAnimation(context, R.anim.waitting_layer);
		LinearInterpolator lin = new LinearInterpolator();// 该插值器的作用就是使动画以设定的匀速度连续执行
		animation.setInterpolator(lin);
	}

	@Override
	public void show() {
		super.show();
		isShow = true;
		// 设定超时时间
		waitingLayerHandler
				.sendEmptyMessageDelayed(1, 60000L);
		// waiting is assigned in onCreate, which Dialog runs during the first super.show(), so it
		// is set by this point; a dismiss before any show finds it null, hence the check there.
		waiting.startAnimation(animation);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShow = false;
		// 取消未触发的超时消息
		waitingLayerHandler.removeMessages(1);
		if (waiting != null) {
			waiting.clearAnimation();// 关闭动画
		}
	}

}
